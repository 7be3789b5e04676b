/* Stand-in for the vendor's Tcl plug-in's JTCLException: the checked exception of the Tcl project model. */
package com.belretec.tcl.core;

/**
 * Failure of an operation of the Tcl project model.
 */
public class JTCLException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public JTCLException(String message, Throwable cause) {
		super(message, cause);
	}
}
