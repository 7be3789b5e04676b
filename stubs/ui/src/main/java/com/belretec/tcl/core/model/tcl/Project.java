/* Stand-in for the vendor's Tcl plug-in's Project: the Tcl-model view of a workspace project. */
package com.belretec.tcl.core.model.tcl;

import com.belretec.tcl.core.JTCLException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Tcl-model project. Its configuration is the content of the project folder on disk.
 */
public class Project {

	private final IProject fProject;

	/**
	 * Creates the model project.
	 *
	 * @param project the workspace project
	 */
	Project(IProject project) {
		fProject = project;
	}

	/**
	 * Re-reads the configuration of a source build project: the project is refreshed from disk, so
	 * configuration files changed outside the workbench are seen by the build.
	 *
	 * @param force whether to force the refresh; the refresh always covers the whole project, so
	 *            the value changes nothing
	 * @throws JTCLException if the refresh fails
	 */
	public void refreshVSBConfig(boolean force) throws JTCLException {
		try {
			fProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		}
		catch (CoreException e) {
			throw new JTCLException(e.getMessage(), e);
		}
	}
}
