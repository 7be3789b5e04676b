/*
 * Deletes a workspace project, either one named by the optional project argument or the one taken
 * from the current context. execute resolves the project and rejects arguments that name a folder,
 * or a file that does not sit directly under a project. It then deletes the project through
 * IProject.delete, saves the workspace and reports the outcome through the callback.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class implements a DeleteProject command.
 */
public class DeleteProjectCommand extends AbstractProjectCommand {
	// Command arguments.
	private CmdParameter fProject;
	private CmdFlag fDeleteContents;
	private CmdFlag fForce;

	@Override
	protected int getLicenseOptions() {
		// ORs bit 2 into the inherited license options, keeping every bit the superclass already
		// sets.
		return super.getLicenseOptions() | 2;
	}

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declareParameters(CmdParameterFactory paramFactory) {
		fProject = declareProject(paramFactory, false);

		fDeleteContents = paramFactory
				.flag("-deletecontents",
						"delete contents (the project is removed from the file system)");
		fDeleteContents.setAlias("-dc");

		fForce = paramFactory.flag("-force", "delete contents");
		// Hidden from help, but at execution it has exactly the same effect as -deletecontents.
		fForce.setExcludedFromHelp(true);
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
			// setPath updates the shared context that getProject reads. If the argument does not
			// resolve as a path, it is looked up as a project name instead.
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}

		// A path that resolves to a folder, or to a file nested below a folder, such as a path
		// ending in a project's src folder, is reported as a missing project rather than deleting
		// that folder's project.
		if (project == null && projectPath == null)
			reportError(doneCallback, "No project specified.");
		else if (getResource() != null
				&& (getResource() instanceof IFolder || (getResource() instanceof IFile && !(getResource()
						.getParent() instanceof IProject)))) {
			reportError(doneCallback, "Project does not exist.");
		} else if ((project == null) || !project.exists())
			reportError(doneCallback, "Project does not exist.");
		else {
			try {
				// If either flag is set, the project's files are removed from disk; otherwise only
				// the workspace entry goes. The second argument forces the delete even if
				// resources are out of sync.
				project.delete(fDeleteContents.getValue() || fForce.getValue(),
						true, new NullProgressMonitor());
				// Runs only after a successful delete; a CoreException skips the save and is
				// reported instead.
				saveWorkspace();
				reportSuccess(doneCallback, "");
			} catch (CoreException e) {
				reportError(doneCallback, e);
			}
		}
	}
}
