/*
 * Closes one workspace project, taken from the command argument or from context, after checking
 * that it exists and is still open, and then saves the workspace.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Close a specified project.
 *
 */
public class CloseProjectCommand extends AbstractProjectCommand {
	
	private CmdParameter fProject;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fProject = declareProject(factory, false);
	}
	
	@Override
	public void execute(ICommand.DoneExecute callback) {
		IProject project = getProject();
		String projectPath = fProject.getValue();
		// An explicit project argument overrides the context project. If setPath finds none, the
		// code falls back to getProject(projectPath).
		if (projectPath != null) {
			setPath(projectPath, true, true );
			project = getProject();
			if(project == null) {
				project = getProject(projectPath);
			}
		}

		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}	
		
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}

		if (!project.isOpen()) {
			reportError(callback, "Project is already closed.");
			return;
		}
	
		// The workspace is saved and success reported only if the close succeeds; otherwise the
		// CoreException is reported.
		try {
			project.close(new NullProgressMonitor());
			saveWorkspace();
			reportSuccess(callback,"");
		} catch (CoreException e) {
			reportError(callback,e);
		}
	}
}
