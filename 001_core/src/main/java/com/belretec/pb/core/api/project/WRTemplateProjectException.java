package com.belretec.pb.core.api.project;

import org.eclipse.core.runtime.IStatus;

/**
 * Exception used if a template project is invalid
 *
 */
public class WRTemplateProjectException extends Exception {

	/**
	 * The serial form is only the message, cause and severity, all carried by this class and
	 * Exception.
	 */
	private static final long serialVersionUID = 1L;
	
	private final int fSeverity;
	
	/**
	 * Constructor taking the message and cause as input and defaults
	 * the message severity to <code>IStatus.ERROR</code>
	 */
	public WRTemplateProjectException(String msg, Throwable cause) {
		super(msg, cause);
		// Defaults to ERROR so that an exception wrapping a cause is always treated as a failure.
		fSeverity = IStatus.ERROR;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param severity
	 *            The severity of this exception/class of exceptions
	 * @param msg
	 *            The message for this exception
	 * @see IStatus
	 */
	public WRTemplateProjectException(int severity, String msg) {
		super(msg);
		// The value is expected to be an IStatus severity constant; it is not validated.
		fSeverity = severity;
	}
	
	/**
	 * Constructor which set the severity of the exception to
	 * <code>IStatus.ERROR</code>
	 * 
	 * @param msg
	 * 			The message for this exception
	 */
	public WRTemplateProjectException(String msg) {
		this(IStatus.ERROR, msg);
	}
	
	/**
	 * Returns the severity of this exception
	 * 
	 * @return the severity of this exception
	 * @see IStatus
	 */
	public int getSeverity(){
		return fSeverity;
	}
}
