package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class implements an OpenProject command.
 */
public class OpenProjectCommand extends AbstractProjectCommand {
	// Command arguments.
	private CmdParameter fProject;

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declareParameters(CmdParameterFactory paramFactory) {
		fProject = declareProject(paramFactory, false);
	}

	/**
	 * Execute the command and return any result via the callback method.
	 * 
	 * @param doneCallback
	 *            The callback to be called on exit.
	 */
	public void execute(ICommand.DoneExecute doneCallback) {
		IProject project = getProject();
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		// An argument that could not be resolved gives "Project does not exist." rather than "No
		// project specified."
		if (project == null && projectPath == null) {
			reportError(doneCallback, "No project specified.");
		} else if ((project == null) || !project.exists()) {
			reportError(doneCallback, "Project does not exist.");
		} else if (project.isOpen()) {
			reportError(doneCallback, "Project is already open.");
		} else {
			try {
				project.open(new NullProgressMonitor());
				saveWorkspace();
				reportSuccess(doneCallback, "");
			} catch (CoreException e) {
				reportError(doneCallback, e);
			}
		}
	}

}
