package com.belretec.pb.core.api.project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;

/**
 * <font color="#255E55">
 * TEMPORARY API - WILL CHANGE
 * <font color="#000000">
 * <p>
 * The WR resource tree manager is the central entry point for getting all
 * tree containment under folders, projects or the workspace root.
 * For each of the above, we can get elements either as they are on the file
 * system etc (the resource tree), or we can get
 * the resources above following the structure imposed by WR, like the 
 * sub-projects of a project.
 * </p>
 * <p>
 * Finally, we can also get the resources below a certain container, filtered in
 * a certain way (like only folders or only files).
 * </p>
 */
public class WRResourceTreeManager extends WRAbstractManager {

	/**
	 * Protected constructor; use getInstance() to get the shared manager.
	 */
	protected WRResourceTreeManager() {
	}

	/**
	 * Singleton holder pattern (statics are thread safe)
	 */
	private static class LazyWRResourceTreeManager {
		/**
		 * Holder idiom: created once, on the first call to getInstance().
		 */
		public static WRResourceTreeManager fInstance = new WRResourceTreeManager();
	}

	public static WRResourceTreeManager getInstance() {
		return LazyWRResourceTreeManager.fInstance;
	}

	/**
	 * Returns the immediate children of the given container, or an empty list
	 * if they cannot be retrieved.
	 * 
	 * @param container
	 *            the container to get all children for
	 * @return all the children of the given container
	 * @see IContainer#members
	 * @see #getStructuredChildren
	 */
	public List<IResource> getChildren(IContainer container) {
		assert (container != null);

		try {
			// members() throws CoreException for a container that does not exist or is closed;
			// that case yields an empty, immutable list.
			IResource[] resources = container.members();
			List<IResource> children = new ArrayList<IResource>(
					resources.length);
			for (int i = 0; i < resources.length; i++) {
				children.add(resources[i]);
			}

			return children;
		} catch (CoreException e) {
			// Collections.emptyList() is immutable, so callers cannot add to the result on
			// failure, while the success path returns a mutable ArrayList.
			return Collections.emptyList();
		}
	}

	/**
	 * Returns the immediate structured children of the given container. This is
	 * identical to getChildren(IContainer container) except for Workspace Root
	 * and Projects: for the workspace root the root projects are returned, and
	 * for a project its sub-projects are listed before its members.
	 * 
	 * @param container
	 *            the container to get all children for
	 * @return all the children of the given container
	 * @see IContainer#members
	 * @see #getChildren
	 */
	public List<IResource> getStructuredChildren(IContainer container) {
		assert (container != null);

		// The workspace root is answered from the WR project structure, so only root projects
		// appear, not every workspace project.
		if (container instanceof IWorkspaceRoot) {
			// Return the root projects
			List<IResource> children = new ArrayList<IResource>();
			children.addAll(WRProjectStructureManager.getInstance()
					.getRootProjects());
			return children;
		}

		IResource[] resources = new IResource[0];
		try {
			// A members() failure is swallowed and leaves the empty array, so sub-projects of a
			// project are still returned even when its members cannot be read.
			resources = container.members();
		} catch (CoreException e) {
		}

		List<IResource> children;
		if (container instanceof IProject) {
			// If we are in a project, we take the sub-projects as well
			List<IProject> subProjects = WRProjectStructureManager.getInstance()
					.getSubProjects((IProject) container);

			// Files are not filtered here; the content provider is expected
			// to deal with that
			children = new ArrayList<IResource>(resources.length
					+ subProjects.size());
			// Sub-projects are added first, so they always come before the regular members in the
			// result.
			children.addAll(subProjects);
		} else {
			children = new ArrayList<IResource>(resources.length);
		}
		for (int i = 0; i < resources.length; i++) {
			children.add(resources[i]);
		}

		return children;
	}

	/**
	 * Returns the child folders of the given container.
	 * 
	 * @param container
	 *            the folder parent to get all child folders for (either an
	 *            IFolder or IProject)
	 * @return the child folders of the given container
	 */
	public List<IFolder> getSubFolders(IContainer container) {
		assert (container instanceof IProject || container instanceof IFolder);

		// In builds without assertions, the workspace root or other containers skip the listing
		// and get an empty list.
		if (container instanceof IProject || container instanceof IFolder) {
			try {
				IResource[] resources = container.members();
				List<IFolder> folders = new ArrayList<IFolder>();

				for (int i = 0; i < resources.length; i++) {
					if (resources[i] instanceof IFolder) {
						folders.add((IFolder) resources[i]);
					}
				}

				return folders;
			} catch (CoreException e) {
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Returns all the sub folders of the given project.
	 * 
	 * @param project
	 *            the project to get all sub folders for
	 * @return all the sub folders of the given project
	 */
	public List<IFolder> getAllSubFolders(IProject project) {
		assert (project != null);
		
		return getSubFoldersRecursively(project);
	}

	/**
	 * Returns recursively the child folders of the given container.
	 * 
	 * @param container
	 *            the folder parent to get all child folders for (either an
	 *            IFolder or IProject)
	 * @return the child folders of the given container
	 */
	private List<IFolder> getSubFoldersRecursively(IContainer container) {
		assert (container instanceof IProject || container instanceof IFolder);

		if (container instanceof IProject || container instanceof IFolder) {
			try {
				IResource[] resources = container.members();
				List<IFolder> folders = new ArrayList<IFolder>();

				for (int i = 0; i < resources.length; i++) {
					if (resources[i] instanceof IFolder) {
						folders.add((IFolder) resources[i]);
						// Depth-first, pre-order: each folder is followed immediately by its own
						// descendants. A failure in one subfolder only drops that branch, not the
						// whole result.
						folders.addAll(getSubFoldersRecursively((IFolder) resources[i]));
					}
				}

				return folders;
			} catch (CoreException e) {
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Returns the files directly contained in the given container.
	 * 
	 * @param container
	 *            the folder parent to get all child files for (either an IFolder
	 *            or IProject)
	 * @return the child files of the given container
	 */
	public List<IFile> getFiles(IContainer container) {
		assert (container instanceof IProject || container instanceof IFolder);

		if (container instanceof IProject || container instanceof IFolder) {
			try {
				IResource[] resources = container.members();
				List<IFile> files = new ArrayList<IFile>();

				for (int i = 0; i < resources.length; i++) {
					if (resources[i] instanceof IFile) {
						files.add((IFile) resources[i]);
					}
				}

				return files;
			} catch (CoreException e) {
			}
		}
		
		return Collections.emptyList();
	}

	/**
	 * Returns all the files contained recursively in the given project.
	 * 
	 * @param project
	 *            the project parent to get all files for
	 * @return all the files of the given project
	 */
	public List<IFile> getAllFiles(IProject project) {
		assert (project != null);
		
		return getFilesRecursively(project);
	}

	/**
	 * Returns recursively the files contained in the given container.
	 * 
	 * @param container
	 *            the folder parent to get all child files for (either an IFolder
	 *            or IProject)
	 * @return the files contained in the given container
	 */
	private List<IFile> getFilesRecursively(IContainer container) {
		assert (container instanceof IProject || container instanceof IFolder);

		if (container instanceof IProject || container instanceof IFolder) {
			try {
				IResource[] resources = container.members();
				List<IFile> files = new ArrayList<IFile>();

				for (int i = 0; i < resources.length; i++) {
					if (resources[i] instanceof IFile) {
						files.add((IFile) resources[i]);
					} else if (resources[i] instanceof IFolder) {
						// Files at each level keep the order of members(), with the contents of
						// subfolders spliced in where those folders appear.
						files.addAll(getFilesRecursively((IFolder) resources[i]));
					}
				}

				return files;
			} catch (CoreException e) {
			}
		}
		
		return Collections.emptyList();
	}

}
