package com.belretec.pb.core.api.project;

import com.belretec.pb.core.project.model.WRAttributesStore;
import com.belretec.pb.core.project.model.WRElementSaveManager;
import com.belretec.pb.core.project.model.WRLeveledAttributes;
import com.belretec.pb.core.project.model.WRProjectAttributesManager;
import com.belretec.pb.core.project.model.WRProjectModel;
import com.belretec.pb.core.project.model.WRProjectStructureHandler;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <font color="#255E55">
 * TEMPORARY API - WILL CHANGE
 * <font color="#000000">
 * <p>
 * The WR resource property manager is the central entry point for accessing resource properties.
 * </p>
 */
public class WRResourcePropertyManager extends WRAbstractManager {

	/**
	 * Shared across all callers; because it is static and mutable, code using it must not write to
	 * it.
	 */
	protected final static WRAttributesStore fEmptyAttributesStore = new WRAttributesStore();
	protected final static WRLeveledAttributes fEmptyLeveledAttributes = new WRLeveledAttributes(
			fEmptyAttributesStore);

	/**
	 * One-letter codes per resource kind; files use "L" because "F" is already taken by folders.
	 */
	protected static final String ROOT_TYPE_STRING = "R";
	protected static final String PROJECT_TYPE_STRING = "P";
	protected static final String FOLDER_TYPE_STRING = "F";
	protected static final String FILE_TYPE_STRING = "L";

	public static final String CDT_PROJECT_DESCRIPTION_FILE_NAME = ".cproject";
	public static final String PROJECT_DESCRIPTION_FILE_NAME = ".wrproject";

	/**
	 * Gets the type string corresponding to the given resource.
	 * 
	 * @param resource
	 *            the resource for which type string is needed
	 * @return type string
	 */
	public static String getTypeString(IResource resource) {
		assert (resource != null);

		// Resource types outside the four handled cases fall through to an empty string rather
		// than throwing.
		switch (resource.getType()) {
		case IResource.FILE:
			return FILE_TYPE_STRING;
		case IResource.FOLDER:
			return FOLDER_TYPE_STRING;
		case IResource.PROJECT:
			return PROJECT_TYPE_STRING;
		case IResource.ROOT:
			return ROOT_TYPE_STRING;
		}
		return "";
	}
	
	/**
	 * Checks if the resource is the WR Project description file (not the CDT project description file).
	 * The WR Project description file resides at <project>/.wrproject and will always be an IFile.
	 * Note that this method does not, at this level, attempt to discriminate between the CDT content type and the
	 * WR project content type.
	 * @return true if the resource is the WR project file at <project>/.wrproject, else false
	 */
	public static boolean bIsWRProjectDescriptionFile(IResource res) {
		// Only a file sitting directly under a project qualifies; a ".wrproject" in a subfolder
		// returns false.
		if( res instanceof IFile && res.getParent() instanceof IProject )
		{
			return res.getName().equals(PROJECT_DESCRIPTION_FILE_NAME);
		}
		return false;
	}

	/**
	 * Protected so that the instance comes only from getInstance() or from subclasses.
	 */
	protected WRResourcePropertyManager() {
	}

	/**
	 * Singleton holder pattern (statics are thread safe)
	 */
	private static class LazyWRResourcePropertyManager {
		/**
		 * Lazily created on the first getInstance() call; JVM class initialization guarantees a
		 * single instance.
		 */
		public static WRResourcePropertyManager fInstance = new WRResourcePropertyManager();
	}

	public static WRResourcePropertyManager getInstance() {
		return LazyWRResourcePropertyManager.fInstance;
	}

	/**
	 * Returns a new wr attributes store that holds no properties. Convenience
	 * method.
	 * 
	 * @return The new wr attributes store that holds no properties
	 */
	public static IWRAttributesStore getEmptyAttributesStore() {
		// A fresh store on every call, so callers may modify it without affecting anyone else,
		// unlike the shared static fEmptyAttributesStore.
		return new WRAttributesStore();
	}

	/**
	 * Gets the attributes store for a given resource, or null if none exist.
	 * <p>
	 * The returned attributes store is a snapshot of the current WR attributes
	 * for the given resource and is therefore only valid until the resource
	 * changes, namely when: <li>the resource or one of its parents is moved or
	 * deleted through the Eclipse core API (ex. IResource.move) <li>the
	 * attributes of the resource change as a result of checking out or in or
	 * changing the WR project scoping <li>a open model operation is performed
	 * <p>
	 * 
	 * @param resource
	 *            The resource to get the attributes for
	 * @return The current WR attributes for the given resource
	 * @see #getReadOnlyAttributes
	 * @see #setAttributes
	 * @see IOpenModelOperation
	 * @see IWRElementChangedListener
	 */
	public IWRAttributesStore getAttributes(IResource resource) {
		assert (resource != null);

		// Attributes are held per project, so the lookup goes through the manager for the
		// resource's own project; the workspace root has no project.
		return WRProjectAttributesManager.getInstance(resource.getProject())
				.getAttributes(resource);
	}

	/**
	 * Gets the leveled attributes store for a given resource.
	 * <p>
	 * The returned attributes store is a snapshot of the current WR attributes
	 * for the given resource and is therefore only valid until the resource
	 * changes, namely when: <li>the resource or one of its parents is moved or
	 * deleted through the Eclipse core API (ex. IResource.move) <li>the
	 * attributes of the resource change as a result of checking out or in or
	 * changing the WR project scoping <li>a open model operation is performed
	 * <p>
	 * 
	 * @param resource
	 *            The resource for which to get the attributes
	 * @return The current WR leveled attributes for the given resource
	 * @see #getReadOnlyAttributes
	 * @see #setAttributes
	 * @see IOpenModelOperation
	 * @see IWRElementChangedListener
	 */
	public IWRLeveledAttributes getLeveledAttributes(IResource resource) {
		assert (resource != null);

		return WRProjectAttributesManager.getInstance(resource.getProject())
				.getLeveledAttributes(resource);
	}

	/**
	 * <p>
	 * Gets the attributes store for a given resource, or null if none exist.
	 * <p>
	 * Note: the reference returned should be handled as a read-only reference.
	 * Modifications will not be persisted.
	 * <p>
	 * The returned attributes store is a snapshot of the current WR attributes
	 * for the given resource and is therefore only valid until the resource
	 * changes, namely when: <li>the resource or one of its parents is moved or
	 * deleted through the Eclipse core API (ex. IResource.move) <li>the
	 * attributes of the resource change as a result of checking out or in or
	 * changing the WR project scoping <li>a open model operation is performed
	 * <p>
	 * 
	 * @param resource
	 *            The resource for which to get the attributes
	 * @return The current WR attributes for the given resource
	 * @see #getAttributes
	 * @see #setAttributes
	 * @see IOpenModelOperation
	 * @see IWRElementChangedListener
	 * 
	 */
	public IWRAttributesStore getReadOnlyAttributes(IResource resource) {
		assert (resource != null);

		return WRProjectAttributesManager.getInstance(resource.getProject())
				.getReadOnlyAttributes(resource);
	}

	/**
	 * <p>
	 * Gets the leveled attributes store for a given resource, or null if none exist.
	 * <p>
	 * Note: the reference returned should be handled as a read-only reference.
	 * Modifications are not persisted
	 * <p>
	 * The returned attributes store is a snapshot of the current WR attributes
	 * for the given resource and is therefore only valid until the resource
	 * changes, namely when: <li>the resource or one of its parents is moved or
	 * deleted through the Eclipse core API (ex. IResource.move) <li>the
	 * attributes of the resource change as a result of checking out or in or
	 * changing the WR project scoping <li>a open model operation is performed
	 * <p>
	 * 
	 * @param resource
	 *            The resource for which to get the attributes
	 * @return The current WR leveled attributes for the given resource
	 * @see #getAttributes
	 * @see #setAttributes
	 * @see IOpenModelOperation
	 * @see IWRElementChangedListener
	 * 
	 */
	public IWRLeveledAttributes getReadOnlyLeveledAttributes(IResource resource) {
		assert (resource != null);

		return WRProjectAttributesManager.getInstance(resource.getProject())
				.getReadOnlyLeveledAttributes(resource);
	}

	/**
	 * Modifies the attributes store for a given resource. The resource is
	 * assumed to exist.
	 * 
	 * @param resource
	 *            the resource to modify the attributes for
	 * @param attributesStore
	 *            the attributes store to set for this resource
	 * @see #getAttributes
	 * @see #getReadOnlyAttributes
	 */
	public void setAttributes(IResource resource,
			IWRAttributesStore attributesStore) {
		assert (resource != null);
		// Only the concrete WRAttributesStore implementation is accepted; other implementations of
		// the interface fail the assertion when assertions are enabled.
		assert (attributesStore instanceof WRAttributesStore);

		WRProjectAttributesManager.getInstance(resource.getProject())
				.setAttributes(resource, attributesStore);
	}

	/**
	 * <p>
	 * Copies the given resource to the destination defined by the path,
	 * including its properties and/or children if it is a
	 * container.
	 * 
	 * @param resource
	 * 			the resource to copy (must exist)
	 * @param destination
	 *            the path to the destination (must be a valid path in its workspace)
	 * @param updateFlags
	 *            one or more update flags OR'ed together
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress
	 *            reporting is not desired
	 * @throws CoreException if copy fails
	 * @see #move
	 */
	public void copy(IResource resource, IPath destination, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		assert (resource != null && destination != null);

		// Containers and files take different handler paths; any other resource type is silently
		// ignored and nothing is copied.
		if (resource instanceof IContainer)
			WRProjectStructureHandler.copy((IContainer) resource, destination,
					updateFlags, monitor);
		else if (resource instanceof IFile)
			WRProjectStructureHandler.copyFile((IFile)resource, destination, updateFlags, monitor);
	}

	/**
	 * Moves the given resource to the destination defined by the path, including
	 * its properties and/or children if it is a container.
	 * 
	 * @param resource
	 * 			the resource to move (must exist)
	 * @param destination
	 *            the path to the destination
	 * @param updateFlags
	 *            one or more update flags OR'ed together
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress
	 *            reporting is not desired
	 * @throws CoreException if move fails
	 * @see #copy
	 */
	public void move(IResource resource, IPath destination, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		assert (resource != null && destination != null);

		// As in copy, resources that are neither containers nor files are left where they are
		// without any error.
		if (resource instanceof IContainer)
			WRProjectStructureHandler.move((IContainer) resource, destination,
					updateFlags, monitor);
		else if (resource instanceof IFile)
			WRProjectStructureHandler.moveFile((IFile)resource, destination, updateFlags, monitor);
	}

	/**
	 * Tests whether the given resources save location is read only or not.
	 * 
	 * @param resource
	 *            the resource to test
	 * @return true if the resource is read only at its save location
	 */
	public boolean isSaveLocationReadOnly(IResource resource) {
		assert (resource != null);

		return WRElementSaveManager.isSaveLocationReadOnly(resource);
	}

	/**
	 * Makes the given resources save location writable.
	 * 
	 * @param resource
	 *            the resource for which the save location should be writable
	 * @param computationContext
	 *            the computation context controlling how the operation is
	 *            carried out
	 * @return true if no need to make writable or it can be made writable
	 */
	public boolean makeSaveLocationWritable(IResource resource,
			Object computationContext) {
		assert (resource != null);

		return WRElementSaveManager.makeSaveLocationWritable(resource,
				computationContext);
	}

	/**
	 * Checks whether the project needs saving.
	 * 
	 * @param project
	 *            the project whose model is needed to check for changes and
	 *            saved
	 * @return true if some model image belonging to the project needs saving
	 */
	public boolean needsSave(IProject project) {
		assert (project != null);

		return WRProjectAttributesManager.getInstance(project).needsSave(
				project);
	}

	/**
	 * Saves the attributes file changes relative to the given container.
	 * Only projects and folders are saved.
	 * 
	 * @param container
	 *            the container to be saved
	 * @param computationContext
	 *            the computation context controlling how the operation is
	 *            carried out
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress reporting
	 *            is not desired
	 * @throws CoreException
	 */
	public void save(IContainer container, Object computationContext,
			IProgressMonitor monitor) throws CoreException {
		// The assertion documents the precondition, but the if below still guards release builds,
		// where a workspace root is skipped silently.
		assert (container instanceof IProject || container instanceof IFolder);

		if (container instanceof IProject || container instanceof IFolder) {
			// The true flag is passed the same way by saveAll, so single-container and full saves
			// follow the same mode.
			WRProjectModel.getInstance().save(monitor, container, true, computationContext);
		}
	}

	/**
	 * Saves the attributes file changes relative to all workspace containers
	 * 
	 * @param computationContext
	 *            the computation context controlling how the operation is
	 *            carried out
	 * @param monitor
	 *            a progress monitor, or <code>null</code> if progress reporting
	 *            is not desired
	 * @throws CoreException
	 */
	public void saveAll(Object computationContext, IProgressMonitor monitor)
			throws CoreException {
		WRProjectModel.getInstance().saveAll(monitor, true, computationContext);
	}

}
