/* Stand-in for the vendor's resources plug-in's WRBuildNameValidator: rules for build target and spec names. */
package com.belretec.resources.core.validators;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validates names of build targets and build specs. The names end up as make targets, file names
 * and directory names, so they consist of letters, digits, <code>_</code>, <code>-</code>,
 * <code>.</code> and <code>+</code>, and start with a letter, digit or <code>_</code>.
 */
public class WRBuildNameValidator {

	private static final String PLUGIN_ID = "com.belretec.stubs.headless"; //$NON-NLS-1$

	private WRBuildNameValidator() {
	}

	/**
	 * Validates a build name.
	 *
	 * @param name the name
	 * @return {@link Status#OK_STATUS}, or an error status whose message says what is wrong
	 */
	public static IStatus validateBuildName(String name) {
		if (name == null || name.length() == 0) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "The build name is empty."); //$NON-NLS-1$
		}
		char first = name.charAt(0);
		if (!Character.isLetterOrDigit(first) && first != '_') {
			return new Status(IStatus.ERROR, PLUGIN_ID, "The build name \"" + name //$NON-NLS-1$
					+ "\" must start with a letter, a digit or an underscore."); //$NON-NLS-1$
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && "_-.+".indexOf(c) < 0) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, PLUGIN_ID, "The build name \"" + name //$NON-NLS-1$
						+ "\" contains the invalid character \"" + c + "\"."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return Status.OK_STATUS;
	}
}
