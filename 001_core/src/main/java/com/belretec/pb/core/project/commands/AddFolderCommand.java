/*
 * Adds a folder to an open workspace project, either as a new empty folder or with -link as a
 * linked resource pointing at an existing folder; it never copies folder contents. execute
 * resolves the project, then the destination and optional new name, then the source folder, each
 * through setPath, which overwrites the one path and resource kept by the base class, so each
 * getPath() or getProject() belongs to the setPath just before it.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IFolder;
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
 * Adds a new folder, or a link to an existing folder, to a WR shell project.
 */
public class AddFolderCommand extends AbstractProjectCommand {

	private CmdParameter fFolder, fDestination, fProject, fLinkName;
	private CmdFlag fLink;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fLink = factory.flag("-link", "create linked resource to folder");
		fFolder = factory.parameter("<folder>", true, 
					"the path to the folder to add, may use Eclipse Linked Resource Variables with -link");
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
		IPath folder = null, destination = getPath();
		String destinationPath = fDestination.getValue();
		String folderPath = fFolder.getValue();
		String projectPath = fProject.getValue();
		boolean link = fLink.getValue();
		String linkName = fLinkName.getValue();
		String destinationFolder = null;

		// -linkName is dropped unless -link is set.
		if (!link) {
			linkName = null;
		}
		// Resolved as a resource path first, then as a workspace project name.
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		// Relative to the project location: an existing folder becomes the parent, otherwise the
		// parent must exist and the last segment names the new folder, e.g. lib/ext with lib
		// present gives parent <project>/lib and name ext.
		if (destinationPath != null) {
			if (new Path(destinationPath).isAbsolute()) {
				reportError(callback, "Invalid destination path.");
				return;
			}
			destination = null;
			if (project != null && project.exists()) {
				IPath destTarget = project.getLocation().append(destinationPath);
				setPath(destTarget.toString(), true, true);
				destination = getPath();
				if (destination != null) {
					if (!destination.toFile().isDirectory()) {
						reportError(callback, "Invalid destination path.");
						return;
					}
					destinationFolder = null;
				}
				else {
					if (!destTarget.removeLastSegments(1).toFile().exists() ||
						!destTarget.removeLastSegments(1).toFile().isDirectory()) {
						reportError(callback, "Destination path does not exist.");
						return;						
					}
					destinationFolder = destTarget.lastSegment();
					destination = destTarget.removeLastSegments(1);
				}
			}
		}
		else {
			// With no -destination, a working directory outside the project falls back to the
			// project root.
			if (project != null && project.exists() && 
					(destination == null || !project.getLocation().isPrefixOf(destination))) {
				destination = project.getLocation();
			}
		}
		// An unresolved argument is kept literally as the new folder or link target; a path that
		// resolves to something other than a folder is rejected.
		setPath(folderPath, true, false);
		folder = getPath();
		if (folder == null) {
			folder = new Path(folderPath);
		}
		else if (!folder.toFile().isDirectory()) {
			folder = null;
		}
		
		// Checks run in this order, so a missing folder is reported before a missing or closed
		// project.
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;			
		}
		if (folder == null) {
			reportError(callback, "Folder does not exist.");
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

		// For example, parent <project>/lib and source new/ext with no new name give
		// <project>/lib/ext.
		IPath folderLocation = destination.append(
								destinationFolder == null ? folder.lastSegment() : destinationFolder);
		if (link) {
			if (createLinkToFolder(callback, project, folderLocation, folder, linkName, false,
								   new NullProgressMonitor())) {
				reportSuccess(callback, "");
			}
			return;
		}
		try {
			// Without -link only a new folder is made: an existing target, or any absolute source,
			// is refused, the latter with a hint to copy with OS tools when it exists.
			if (folderLocation.toFile().exists()) {
				reportError(callback, "Folder already exists.");
				return;					
			}
			if (new Path(folderPath).isAbsolute()) {
				if (new Path(folderPath).toFile().exists()) {
					reportError(callback, "This command won't copy folder hierarchies, please use OS tools to copy instead.");
					return;										
				}
				reportError(callback, "New folder must be project relative.");
				return;										
			}
			// mkdirs also creates missing parents and returns false if the folder could not be
			// made; the refresh then registers it in the workspace before saving.
			if (folderLocation.toFile().mkdirs()) {
				project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				saveWorkspace();
				reportSuccess(callback, "");
				return;					
			}
			reportError(callback, "Failed to create folder.");
		} catch (Exception e) {
			reportError(callback, e);
			return;
		}
	}

	/**
	 * Creates a linked folder at linkFromFolder pointing at linkToFolder and returns whether that
	 * worked, reporting errors itself. A path under the project location is stripped to a
	 * project-relative one, and linkName, when set, replaces its last segment, e.g. /ws/p/lib/ext
	 * with linkName x becomes lib/x.
	 */
	private boolean createLinkToFolder(ICommand.DoneExecute callback, IProject project, IPath linkFromFolder, IPath linkToFolder, 
			 String linkName, boolean force, IProgressMonitor monitor) {
		IPath relLinkFolder = linkFromFolder;
		if (project.getLocation().isPrefixOf(relLinkFolder)) {
			int c = project.getLocation().matchingFirstSegments(relLinkFolder);
			relLinkFolder = relLinkFolder.removeFirstSegments(c);
		}
		if (linkName != null) {
			relLinkFolder = relLinkFolder.removeLastSegments(1).append(linkName);
		}
		IFolder linkFolder = project.getFolder(relLinkFolder);
		try {
			if (linkFolder.exists()) {
				if (!force) {
					reportError(callback, "Folder " + linkFolder.getProjectRelativePath().toString() + " already exists.");
					return false;
				}
				linkFolder.delete(true, false, monitor);
				linkFolder = project.getFolder(relLinkFolder.append(linkToFolder.lastSegment()));
			}

			// Only ERROR severity blocks the link; warnings are accepted.
			IStatus status = ResourcesPlugin.getWorkspace().validateLinkLocation(linkFolder, linkToFolder);
			if (status.getSeverity() == IStatus.ERROR) {
				reportError(callback, status.getMessage());
				return false;
			}
			linkFolder.createLink(linkToFolder, 128, monitor);
			return true;
		}
		catch (CoreException e) {
			reportError(callback, e);
		}
		return false;
	}

}
