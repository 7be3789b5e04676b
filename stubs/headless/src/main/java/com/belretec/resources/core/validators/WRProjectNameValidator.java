/* Stand-in for the vendor's resources plug-in's WRProjectNameValidator: rules for project names and locations. */
package com.belretec.resources.core.validators;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validates project names and locations on top of the workspace's own rules. Project names end up
 * in make variables, macro names such as <code>%Proj-name%</code> and build directories, so they
 * consist of letters, digits, <code>_</code>, <code>-</code>, <code>.</code> and <code>+</code>,
 * and start with a letter, digit or <code>_</code>. Locations must be absolute and must not
 * contain the characters that make and the substitutions treat specially: <code>$ # % "</code>.
 */
public class WRProjectNameValidator {

	private static final String PLUGIN_ID = "com.belretec.stubs.headless"; //$NON-NLS-1$

	/** Characters a project or workspace location must not contain. */
	private static final String INVALID_PATH_CHARS = "$#%\""; //$NON-NLS-1$

	private WRProjectNameValidator() {
	}

	/**
	 * Validates a project name.
	 *
	 * @param name the name
	 * @return {@link Status#OK_STATUS} itself, or an error status whose message says what is wrong
	 */
	public static IStatus validateProjectName(String name) {
		if (name == null || name.length() == 0) {
			return error("The project name is empty."); //$NON-NLS-1$
		}
		char first = name.charAt(0);
		if (!Character.isLetterOrDigit(first) && first != '_') {
			return error("The project name \"" + name //$NON-NLS-1$
					+ "\" must start with a letter, a digit or an underscore."); //$NON-NLS-1$
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && "_-.+".indexOf(c) < 0) { //$NON-NLS-1$
				return error("The project name \"" + name //$NON-NLS-1$
						+ "\" contains the invalid character \"" + c + "\"."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Validates the location of a project's contents.
	 *
	 * @param path the location
	 * @return {@link Status#OK_STATUS}, or an error status
	 */
	public static IStatus validateProjectPath(IPath path) {
		return validatePath(path, "project location"); //$NON-NLS-1$
	}

	/**
	 * Validates the location of the workspace.
	 *
	 * @param path the location
	 * @return {@link Status#OK_STATUS}, or an error status
	 */
	public static IStatus validateWorkspacePath(IPath path) {
		return validatePath(path, "workspace location"); //$NON-NLS-1$
	}

	private static IStatus validatePath(IPath path, String what) {
		if (path == null || !path.isAbsolute()) {
			return error("The " + what + " must be an absolute path."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String text = path.toString();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (INVALID_PATH_CHARS.indexOf(c) >= 0) {
				return error("The " + what + " \"" + text + "\" contains the invalid character \"" + c + "\"."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		return Status.OK_STATUS;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}
}
