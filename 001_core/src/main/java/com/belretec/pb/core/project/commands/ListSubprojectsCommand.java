package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This class implements a ListSubprojects command.
 */
public class ListSubprojectsCommand extends ListProjectsCommand {
	// Command arguments.
	private CmdParameter fProject;

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declareParameters(CmdParameterFactory paramFactory) {
		// -root is not declared here, so the fRoot field inherited from ListProjectsCommand stays
		// unset.
		super.declaseCommonParameters(paramFactory);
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
		if (project == null && projectPath == null) {
			reportError(doneCallback, "No project specified.");
		} else if ((project == null) || !project.exists()) {
			reportError(doneCallback, "Project does not exist.");
		} else if (!project.isOpen()) {
			reportError(doneCallback, "Project is not open.");
		} else {
			try {
				StringBuilder result = new StringBuilder();
				// Subprojects are the projects referenced by this project's description; the
				// description can only be read while the project is open, which is checked above.
				IProject[] subProjects = project.getDescription()
						.getReferencedProjects();
				if (subProjects.length != 0) {
					for (IProject subProject : subProjects) {
						printProject(subProject, result);
					}
				} else {
					result.append("(None)");
				}
				reportSuccess(doneCallback, result.toString());
			} catch (CoreException e) {
				reportError(doneCallback, e);
			}
		}
	}
}
