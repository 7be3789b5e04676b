package com.belretec.pb.core.project.commands;

import com.belretec.runtime.jni.FileUtilities;
import com.belretec.runtime.jni.Stat;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * This class implements a DeleteFolder command.
 */
public class DeleteFolderCommand extends AbstractProjectCommand {
	// Command arguments.
	private CmdParameter fFolder;
	private CmdParameter fProject;

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declareParameters(CmdParameterFactory paramFactory) {
		fFolder = paramFactory.parameter(
				"<folder>",
				true,
				"the path to the folder to be deleted");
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
		IFolder prjFolder = null;
		IPath folder = null;
		String folderPath = fFolder.getValue();
		String projectPath = fProject.getValue();

		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		// The folder argument is resolved after the project argument, so the resource and path
		// state left by setPath describe the folder from here on.
		setPath(folderPath, true, true);
		if (project == null) {
			project = getProject();
		}
		// An absolute path or a path the shell can resolve is taken directly; otherwise a relative
		// path is looked up as a member of an open project.
		if ((getResource() != null) && (getResource() instanceof IFolder)) {
			prjFolder = (IFolder) getResource();
			folder = getPath();
		} else if (!new Path(folderPath).isAbsolute()) {
			if ((project != null) && project.exists() && project.isOpen()) {
				IResource resource = project.findMember(folderPath);
				if ((resource != null) && (resource instanceof IFolder)) {
					prjFolder = (IFolder) resource;
					folder = prjFolder.getLocation();
				}
			}
		}
		// Check order decides which error the user sees; a missing folder is reported before a
		// missing or closed project.
		if (project == null && projectPath == null) {
			reportError(doneCallback, "No project specified.");
		} else if (folder == null) {
			reportError(doneCallback, "Folder does not exist.");
		} else if ((project == null) || !project.exists()) {
			reportError(doneCallback, "Project does not exist.");
		} else if (!project.isOpen()) {
			reportError(doneCallback, "Project is not open.");
		} else {
			// A linked folder is removed only through the workspace, so its target directory on
			// disk is left in place.
			boolean isLink = prjFolder.isLinked();
			try {
				if (!isLink) {
					// A symlinked folder is deleted as a resource rather than by walking the tree,
					// so the directory it points to is not recursed into.
					if (isSymlink(folder)) {
						prjFolder.delete(true,
								new NullProgressMonitor());
						done(doneCallback, project);
					} else if (FileUtilities.deleteDirTree(folder.toFile())) {
						done(doneCallback, project);
					} else {
						reportError(doneCallback, "Failed to delete folder.");
					}
				} else {
					if (prjFolder.exists()) {
						prjFolder.delete(true,
								new NullProgressMonitor());
						done(doneCallback, project);
					} else {
						reportError(doneCallback, "Folder does not exist.");
					}
				}
			} catch (Exception e) {
				reportError(doneCallback, e);
			}
		}
	}

	/**
	 * This method determines whether a path is a symlink.
	 * 
	 * @param folder
	 *            The folder to be checked.
	 * @return True if the path is a symlink.
	 */
	private boolean isSymlink(IPath folder) {
		// Symlinks are never detected on Windows hosts, so such folders always take the tree
		// deletion path there.
		if (UtilityEnvironment.isWindowsHost()) {
			return false;
		}

		// lstat looks at the link itself rather than its target; a null result counts as not a
		// link.
		int[] stats = Stat.lstat(folder.toString());
		if (stats != null) {
			int mode = stats[0];
			// File type bits of the mode denote a symbolic link
			if ((mode & 0xf000) == 0xa000) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method is called on exit of the command. It refreshed the resources
	 * and saves the workspace.
	 * 
	 * @param doneCallback
	 *            The callback to be called on exit.
	 * @param project
	 *            The project the folder has been deleted from.
	 * @throws CoreException
	 */
	private void done(ICommand.DoneExecute doneCallback, IProject project)
			throws CoreException {
		// Refresh first so the workspace matches the file system after a direct disk deletion,
		// then persist it.
		project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		saveWorkspace();
		reportSuccess(doneCallback, "");
	}
}
