/* Stand-in for the vendor's Tcl plug-in's TCLProjectManagement: finds the Tcl-model project of a workspace project. */
package com.belretec.tcl.core.model.tcl;

import org.eclipse.core.resources.IProject;

/**
 * Access to the Tcl-model projects.
 */
public final class TCLProjectManagement {

	private TCLProjectManagement() {
	}

	/**
	 * Returns the Tcl-model project of a workspace project.
	 *
	 * @param project the workspace project
	 * @return the model project, or null if the project is not open
	 */
	public static Project getProject(IProject project) {
		return project.isOpen() ? new Project(project) : null;
	}
}
