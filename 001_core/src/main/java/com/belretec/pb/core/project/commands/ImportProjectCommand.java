package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdBooleanParameter;
import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class implements an ImportProject command.
 */
public class ImportProjectCommand extends AbstractProjectCommand {
	// Command arguments.
	private CmdParameter fDirectory;
	private CmdBooleanParameter fDeep;
	private CmdFlag fIgnoreExisting;

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declareParameters(CmdParameterFactory paramFactory) {
		fDirectory = paramFactory.parameter("<directory>",
				false,
				"the directory to import the project from");
		fDeep = paramFactory.flag("-deep",
				"consider projects found in sub-directories");
		fIgnoreExisting = paramFactory.flag("-ignoreexisting",
				"ignore existing projects");
	}

	/**
	 * Execute the command and return any result via the callback method.
	 * 
	 * @param doneCallback
	 *            The callback to be called on exit.
	 */
	public void execute(ICommand.DoneExecute doneCallback) {
		IPath directory = getPath();
		if (fDirectory.hasValue()) {
			// With no argument, the current shell path is used as the directory.
			setPath(fDirectory.getValue(), true, false);
			directory = getPath();
		}
		if ((directory == null) || !directory.toFile().exists()
				|| !directory.toFile().isDirectory()) {
			reportError(doneCallback, "Directory does not exist.");
		} else {
			List<IPath> projectFiles = new ArrayList<IPath>();
			collectProjectFiles(projectFiles, directory.toFile(),
					fDeep.getValue());
			if (projectFiles.size() == 0) {
				reportError(doneCallback, "No project to import found.");
			} else {
				for (IPath projectFile : projectFiles) {
					try {
						IProjectDescription description = ResourcesPlugin
								.getWorkspace().loadProjectDescription(
										projectFile);
						IProject project = ResourcesPlugin.getWorkspace()
								.getRoot().getProject(description.getName());
						// An existing project of the same name is skipped with -ignoreexisting;
						// otherwise it is removed from the workspace while its files stay on disk,
						// then recreated from the found description.
						if (project.exists()) {
							if (fIgnoreExisting.getValue()) {
								continue;
							}
							project.delete(false, true, null);
						}
						project.create(description, null);
						project.open(
								IResource.BACKGROUND_REFRESH, null);
					} catch (CoreException e) {
						// The first failure stops the loop; projects already imported stay
						// imported and the workspace is not saved.
						reportError(doneCallback, e);
						return;
					}
				}
				saveWorkspace();
				reportSuccess(doneCallback, "");
			}
		}
	}

	/**
	 * Collect all files named .project in the given directory and its sub
	 * directories. Unless deep is true, sub directories of a directory that
	 * contains a project file are not searched.
	 * 
	 * @param projectFiles
	 *            The list of project files
	 * @param directory
	 *            The directory to check.
	 * @param deep
	 *            If true, the method also recurses below directories
	 *            containing a project file.
	 */
	protected void collectProjectFiles(List<IPath> projectFiles, File directory, boolean deep) {
		// listFiles returns null for unreadable directories, which are skipped silently.
		File[] contents = directory.listFiles();
		if (contents != null) {
			for (File file : contents) {
				// Without deep, the first .project found ends the search of this directory,
				// including its subdirectories.
				if (file.isFile() && file.getName().equals(".project")) {
					projectFiles.add(new Path(file.getAbsolutePath()));
					if (!deep) {
						return;
					}
				}
			}
			for (File file : contents) {
				if (file.isDirectory()) {
					collectProjectFiles(projectFiles, file, deep);
				}
			}
		}
	}
}
