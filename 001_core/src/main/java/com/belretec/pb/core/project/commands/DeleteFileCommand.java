package com.belretec.pb.core.project.commands;

import com.belretec.runtime.jni.FileUtilities;
import com.belretec.runtime.jni.Stat;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Deletes files and symlinks.
 *
 */
public class DeleteFileCommand extends AbstractProjectCommand {
	
	private CmdParameter fFile;
	private CmdParameter fProject;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fFile = factory.parameter("< file>", true, "the path to the file to be deleted");
		fProject = declareProject(factory, false);
	}
	
	@Override
	public void execute(ICommand.DoneExecute callback) {
		IProject project = getProject();
		IFile prjFile = null;
		IPath file = null;
		String filePath = fFile.getValue();
		String projectPath = fProject.getValue();
		
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if(project == null) {
				project = getProject(projectPath);
			}
		}
		
		// The file path is resolved in the context of the project just set, so this must follow
		// the project lookup.
		setPath(filePath, true, true);
		
		// With no project given, the project owning the resolved file is used.
		if(project == null) {
			project = getProject();
		}
		
		if(getResource() != null && getResource() instanceof IFile) {
			prjFile = (IFile)getResource();
			file = getPath();
		} else {
			// Relative paths not resolved directly are looked up inside the open project.
			if (!new Path(filePath).isAbsolute() && project != null && project.exists() && project.isOpen()) {
				IResource resource = project.findMember(filePath);
				if (resource != null && resource instanceof IFile) {
					prjFile = (IFile)resource;
					file = prjFile.getLocation();
				}
			}
		}
		
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}	
		
		if (file == null) {
			reportError(callback, "File does not exist.");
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
		
		// prjFile is non-null here, since file is set only together with it.
		boolean isLink = prjFile.isLinked();
		
		try {			
			// Linked resources are deleted through the workspace; plain files and symlinks are
			// handled on disk.
			if (!isLink) {
				if (isSymlink(file)) {
					// A symlink is removed as a resource so the link itself goes, not its target.
					prjFile.delete(true, new NullProgressMonitor());
					done(callback, project);
				} else {
					// Regular files are deleted directly; the refresh in done then syncs the
					// workspace.
					if (FileUtilities.deleteFile(file.toFile())) {
						done(callback, project);
					} else {
						reportError(callback, "Failed to delete file.");
					}
				}
			} else {
				if (prjFile.exists()) {
					prjFile.delete(true, new NullProgressMonitor());
					done(callback, project);
				} else {
					reportError(callback, "File does not exist.");
				}
			}
		} catch (Exception e) {
			reportError(callback, e);
		}
	}
	
	/**
	 * Checks whether the file system path is a symbolic link (always return false in Windows host)
	 * 
	 * @param file the resource path of the file
	 * @return whether the file system path is a symbolic link
	 */
    private boolean isSymlink(IPath file) {
		if (UtilityEnvironment.isWindowsHost()) return false;
		// Uses lstat so the link itself is examined rather than what it points to.
		int[] stats = Stat.lstat(file.toString());
		if (stats != null) {
			int mode = stats[0];
			// file type bits of the mode equal the symbolic link type
			if ((mode & 0xf000) == 0xa000) { return true; }
			return false;
		}
        return false;
	}
    
	/**
	 * Refreshes the project, saves the workspace and reports success
	 * 
	 * @param callback the callback to report to
	 * @param project the project to refresh
	 * @throws CoreException if the refresh fails
	 */
    private void done(ICommand.DoneExecute callback, IProject project) throws CoreException {
		// Full-depth refresh makes the workspace reflect the on-disk deletion before saving.
		project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		saveWorkspace();
		reportSuccess(callback,"");
    }
}
