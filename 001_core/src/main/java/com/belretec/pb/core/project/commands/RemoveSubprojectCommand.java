/*
 * Removes one project reference from a project's description. execute resolves the subproject
 * first, then the project. Both steps go through setPath, which changes the shared context.
 * Because the context project is captured before either setPath call, omitting the project
 * argument targets the project of the original working context. After the existence and open-state
 * checks, the referenced projects are copied, the subproject is dropped, the description is
 * written back, and the project is refreshed and the workspace saved.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class implements a RemoveSubproject command.
 */
public class RemoveSubprojectCommand extends AbstractProjectCommand {
	// Command arguments.
	private CmdParameter fProject;
	private CmdParameter fSubProject;

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declareParameters(CmdParameterFactory paramFactory) {
		fSubProject = paramFactory.parameter(
				"<subproject>",
				true,
				"name or directory of the project reference to be removed");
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
		IProject subProject = null;
		String subProjectPath = fSubProject.getValue();

		// This must run after the context project is captured above, because setPath changes what
		// getProject returns.
		setPath(subProjectPath, true, true);
		subProject = getProject();
		if (subProject == null) {
			// Falls back to looking up the argument as a project name when the path does not
			// resolve to a project.
			subProject = getProject(subProjectPath);
		}

		String projectPath = fProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		// The error checks are ordered so that the most basic missing input is reported first. For
		// example, with no project at all, "No project specified." wins even if the subproject is
		// also unknown.
		if (project == null && projectPath == null) {
			reportError(doneCallback, "No project specified.");
		} else if (subProject == null) {
			reportError(doneCallback, "No subproject specified.");
		} else if ((project == null) || !project.exists()) {
			reportError(doneCallback, "Project does not exist.");
		} else if (!project.isOpen()) {
			reportError(doneCallback, "Project is not open.");
		} else if (!subProject.exists()) {
			reportError(doneCallback, "Subproject does not exist.");
		} else if (!subProject.isOpen()) {
			reportError(doneCallback, "Subproject is not open.");
		} else {
			try {
				IProjectDescription description = project.getDescription();
				// Arrays.asList gives a fixed-size list, so it is wrapped in an ArrayList to allow
				// remove.
				List<IProject> subProjects = new ArrayList<IProject>(Arrays
						.asList(description.getReferencedProjects()));

				// The comparison uses IProject equality. An unreferenced subproject is reported
				// with the raw argument text, not the resolved name.
				if (subProjects.contains(subProject)) {
					// remove(Object) drops only the first matching entry, so a duplicate reference
					// would survive.
					subProjects.remove(subProject);
					description.setReferencedProjects(subProjects
							.toArray(new IProject[subProjects.size()]));
					// setDescription persists the reduced reference list; the refresh and save
					// follow only if it succeeds.
					project.setDescription(description,
							new NullProgressMonitor());
					project.refreshLocal(IResource.DEPTH_INFINITE,
							new NullProgressMonitor());
					saveWorkspace();
					reportSuccess(doneCallback, "");
				} else {
					reportError(doneCallback,
							"Project does not contain project reference "
									+ fSubProject.getValue());
				}
			} catch (CoreException e) {
				// A CoreException from reading or writing the description, or from the refresh,
				// ends the command before the workspace is saved.
				reportError(doneCallback, e);
			}
		}
	}
}
