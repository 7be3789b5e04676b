/*
 * Adds a file to an open workspace project by copying an existing file, creating a new empty one,
 * or with -link creating a linked resource to it. execute resolves the project, then the
 * destination folder and optional new name, then the source, each through setPath, which replaces
 * the one path and resource held by the base class, so getPath() and getProject() are read right
 * after their own setPath call. Every failure is reported through the callback and ends the
 * command.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.runtime.jni.FileUtilities;
import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Adds a file and optional folders to a WR shell project.
 */
public class AddFileCommand extends AbstractProjectCommand {
	
	private CmdParameter fFile, fDestination, fProject, fLinkName;
	private CmdFlag fLink;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fLink = factory.flag("-link", "create linked resource to file");
		fFile = factory.parameter("< file>", true, 
					"the path to the file to add, may use Eclipse Linked Resource Variables with -link");
		fLinkName = factory.option("-linkName", "<name>", false, 
				   "use as name for linked resource");
		fLinkName.setExcludedFromHelp(true);
		fDestination = factory.option("-destination", "<tgt>", false,
				"new name or parent folder (default: project root)");
		fProject = declareProject(factory, false);
	}

	@Override
	public void execute(ICommand.DoneExecute callback) {
		IProject project = getProject();
		IPath destination = getPath(), file = null;
		String destinationPath = fDestination.getValue();
		String filePath = fFile.getValue();
		String projectPath = fProject.getValue();
		String linkName = fLinkName.getValue();
		boolean link = fLink.getValue();
		String destinationFile = null;

		// -linkName only counts together with -link.
		if (!link) {
			linkName = null;
		}
		// A project argument is first resolved as a path to a workspace resource, then as a
		// project name that must validate and exist.
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		// A destination is taken relative to the project location: an existing folder keeps the
		// source's name, otherwise the parent must be a folder and the last segment is the new
		// name, e.g. src/b.c with src present gives folder <project>/src and name b.c.
		if (destinationPath != null) {
			if (new Path(destinationPath).isAbsolute()) {
				reportError(callback, "Invalid absolute destination path.");
				return;
			}
			destination = null;
			if (project != null && project.exists()) {
				IPath destTarget = project.getLocation().append(destinationPath);
				setPath(destTarget.toString(), true, true);
				destination = getPath();
				if (destination != null) {
					// An existing non-folder means the name is taken.
					if (!destination.toFile().isDirectory()) {
						reportError(callback, "Destination path exists.");
						return;
					}
					destinationFile = null;
				}
				else {
					if (!destTarget.removeLastSegments(1).toFile().exists() ||
						!destTarget.removeLastSegments(1).toFile().isDirectory()) {
						reportError(callback, "Destination path does not exist.");
						return;						
					}
					destinationFile = destTarget.lastSegment();
					destination = destTarget.removeLastSegments(1);
				}
			}
		}
		else {
			// Without -destination the working directory is kept if it lies inside the project,
			// else the project root is used.
			if (project != null && project.exists() && 
					(destination == null || !project.getLocation().isPrefixOf(destination))) {
				destination = project.getLocation();
				destinationFile = null;
			}
		}
		// An unresolved source keeps the literal argument as link target or new file name; one
		// that resolves to a non-file, such as a folder, is rejected.
		setPath(filePath, true, false);
		file = getPath();
		if (file == null) {
			file = new Path(filePath);
		}
		else if (!file.toFile().isFile()) {
			file = null;
		}
		
		// Reported in this order, so a missing file shows before a missing or closed project.
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;			
		}
		if (file == null) {
			reportError(callback, "File does not exist.");
			return;
		}
		if (destination == null) {
			reportError(callback, "Destination does not exist.");
			return;					
		}
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return;
		}

		IPath fileLocation = destination.append(
				destinationFile == null ? file.lastSegment() : destinationFile);
		// createLinkToFile reports its own errors.
		if (link) {
			if (createLinkToFile(callback, project, fileLocation, file, linkName, false, 
					             new NullProgressMonitor())) {				
				reportSuccess(callback, "");
			}
			return;
		}
		try {
			// An absolute source is copied, then the project is refreshed so the copy becomes a
			// workspace resource before saving.
			if (file.isAbsolute()) {
				if (!file.toFile().exists()) {
					reportError(callback, "File does not exist.");
					return;
				}
				if (fileLocation.toFile().exists()) {
					reportError(callback, "File already exists in folder.");
					return;
				}
				FileUtilities.copyFile(file.toFile(), fileLocation.toFile());
				project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				saveWorkspace();
				reportSuccess(callback, "");
			}
			else {
				// A relative source names a new empty file in the destination, created along with
				// any missing parent folders.
				if (fileLocation.toFile().exists()) {
					reportError(callback, "File already exists.");
					return;					
				}
				if (!fileLocation.toFile().getParentFile().exists()) {
					if (!fileLocation.toFile().getParentFile().mkdirs()) {
						reportError(callback, "Failed to create parent folder.");
						return;						
					}
				}
				if (fileLocation.toFile().createNewFile()) {
					project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					saveWorkspace();
					reportSuccess(callback, "");
					return;					
				}
				reportError(callback, "Failed to create file.");
			}
		} catch (Exception e) {
			reportError(callback, e);
			return;
		}
	}

	/**
	 * Creates a linked file at linkFromFile pointing at linkToFile and returns whether that
	 * worked, reporting errors itself. A path under the project location is made project-relative,
	 * e.g. /ws/p/src/a.c in project /ws/p becomes src/a.c, and linkName replaces its last segment.
	 */
	private boolean createLinkToFile(ICommand.DoneExecute callback, IProject project, IPath linkFromFile, IPath linkToFile, 
									 String linkName, boolean force, IProgressMonitor monitor) {
		IPath relLinkFile = linkFromFile;
		if (project.getLocation().isPrefixOf(relLinkFile)) {
			int c = project.getLocation().matchingFirstSegments(relLinkFile);
			relLinkFile = relLinkFile.removeFirstSegments(c);
		}
		if (linkName != null) {
			relLinkFile = relLinkFile.removeLastSegments(1).append(linkName);
		}
		IFile linkFile = project.getFile(relLinkFile);
		try {
			if (linkFile.exists()) {
				// An existing resource is an error unless force is set, when it is deleted first.
				if (!force) {
					reportError(callback, "File " + linkFile.getProjectRelativePath().toString() + " already exists.");
					return false;
				}
				linkFile.delete(true, false, monitor);
				linkFile = project.getFile(relLinkFile);
			}

			// Only an ERROR severity stops the link; warnings pass.
			IStatus status = ResourcesPlugin.getWorkspace().validateLinkLocation(linkFile, linkToFile);
			if (status.getSeverity() == IStatus.ERROR) {
				reportError(callback, status.getMessage());
				return false;
			}
			linkFile.createLink(linkToFile, 128, monitor);
			return true;
		}
		catch (CoreException e) {
			reportError(callback, e);
		}
		return false;
	}

}
