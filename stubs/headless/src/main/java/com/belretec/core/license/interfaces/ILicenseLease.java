/* Stand-in for the vendor's licence plug-in's ILicenseLease: the outcome of a licence check. */
package com.belretec.core.license.interfaces;

/**
 * The outcome of a licence check.
 */
public interface ILicenseLease {

	/**
	 * Returns whether the licence check succeeded.
	 *
	 * @return true if a licence was granted
	 */
	boolean isOk();

	/**
	 * Returns the full error text for the user when the check failed.
	 *
	 * @return the error text
	 */
	String getCompleteErrorMessage();
}
