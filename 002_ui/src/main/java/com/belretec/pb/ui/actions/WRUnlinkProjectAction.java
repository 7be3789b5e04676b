/*
 * Removes super/sub project links for the selected open projects, using WRProjectStructureManager
 * as the record of which projects are linked. The mode given at construction picks the links to
 * remove: those up to super projects, those down to sub projects, both, or, in mode 0, only the
 * link to the open project that is the item's parent in the tree view. updateSelection decides
 * enablement with the same per-mode rules. run collects, for each selected project, the set of
 * partner projects into two maps and then removes each super/sub pair with a save, stopping at the
 * first failure.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

public class WRUnlinkProjectAction extends SelectionListenerAction {
	/**
	 * The mode values are bit flags, so UNLINK_ALL combines both of them and equals 3.
	 */
	public static final int UNLINK_ALL_REFERENCING = 1;
	public static final int UNLINK_ALL_REFERENCED = 2;
	public static final int UNLINK_ALL = UNLINK_ALL_REFERENCING
			| UNLINK_ALL_REFERENCED;
	/**
	 * Mode 0 is the tree context-menu case, where the parent shown in the tree decides which link
	 * is removed.
	 */
	private int fMode = 0;

	public WRUnlinkProjectAction(String text) {
		super(text);
	}

	public WRUnlinkProjectAction(String text, int mode) {
		super(text);
		fMode = mode;
	}

	/**
	 * The flags are gathered across the whole selection, so one qualifying project is enough to
	 * enable the action for all selected items.
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		boolean isSubProjectSelection = false;
		boolean isSuperProjectSelection = false;
		boolean isParentAvailable = false;

		// Check selection
		if (selection.size() == 0) {
			return false;
		}

		IResource res = null;
		// For each resource in selection
		for (Iterator<?> resources = selection.iterator(); resources.hasNext();) {
			// Reset on each element so that an element which is neither a resource nor adaptable
			// does not reuse the previous element's project.
			res = null;
			Object o = resources.next();
			if (o instanceof IResource) {
				res = (IResource) o;
			} else if (o instanceof IAdaptable) {
				// Adapt resource from AdaptableList
				res = ((IAdaptable) o).getAdapter(IResource.class);
			}
			// A null result fails this instanceof check, so non-project items are skipped without
			// a separate null test.
			if (res instanceof IProject) {
				IProject project = (IProject) res;
				// Closed projects add nothing to any flag.
				if (!project.isOpen()) {
					continue;
				}
				if (WRProjectStructureManager.getInstance().hasSuperProjects(
						project)) {
					// The project has super references
					isSubProjectSelection = true;
				}
				if (WRProjectStructureManager.getInstance().hasSubProjects(
						project)) {
					// The project has sub references
					isSuperProjectSelection = true;
				}

				// Check context menu
				if (fMode == 0 && selection instanceof TreeSelection) {
					// getPathsFor returns every path at which the element appears, so a project
					// shown under several parents is checked under each of them.
					TreeSelection treeSelection = (TreeSelection) selection;

					// For each path
					TreePath[] paths = treeSelection.getPathsFor(o);
					if (paths.length != 0) {
						for (int i = 0; i < paths.length; i++) {
							TreePath parentPath = paths[i].getParentPath();
							if (parentPath != null) {
								// Get path parent
								Object path = parentPath.getLastSegment();
								if (path instanceof IAdaptable) {
									IResource parent = ((IAdaptable) path)
											.getAdapter(IResource.class);
									if (parent != null
											&& parent instanceof IProject) {
										if (((IProject) parent).isOpen()) {
											// Found parent project
											isParentAvailable = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Example: in mode 0, a project that has super projects but is shown at the top level of
		// the tree has no parent path, so isParentAvailable stays false and the action is
		// disabled. A mode value outside the four handled ones leaves the action enabled.
		boolean enabled = true;
		if (fMode == UNLINK_ALL_REFERENCING) {
			enabled = isSubProjectSelection;
		} else if (fMode == UNLINK_ALL_REFERENCED) {
			enabled = isSuperProjectSelection;
		} else if (fMode == UNLINK_ALL) {
			// Both-direction mode requires the selection to have super or sub links, at least one
			// of them.
			enabled = isSubProjectSelection || isSuperProjectSelection;
		} else if (fMode == 0) {
			enabled = isSubProjectSelection && isParentAvailable;
		}
		return enabled;
	}

	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		// Check selection
		if (selection.size() == 0) {
			return;
		}

		IResource res = null;
		// referencingProjects maps a selected sub project to the super projects it will be
		// detached from. referencedProjects maps a selected super project to the sub projects it
		// will drop.
		Map<IProject, Set<IProject>> referencingProjects = new HashMap<IProject, Set<IProject>>();
		Map<IProject, Set<IProject>> referencedProjects = new HashMap<IProject, Set<IProject>>();

		// For each resource in selection
		for (Iterator<?> resources = selection.iterator(); resources.hasNext();) {
			res = null;
			Object o = resources.next();
			if (o instanceof IResource) {
				res = (IResource) o;
			} else if (o instanceof IAdaptable) {
				// Adapt resource from AdaptableList
				res = ((IAdaptable) o).getAdapter(IResource.class);
			}
			if (res instanceof IProject) {
				IProject project = (IProject) res;
				if (project.isOpen()) {
					if (fMode == UNLINK_ALL_REFERENCING
							|| fMode == UNLINK_ALL) {
						Set<IProject> superReferences = new HashSet<IProject>();
						// Get the parent projects
						List<IProject> superProjects = WRProjectStructureManager
								.getInstance().getSuperProjects(project);
						for (IProject superProject : superProjects) {
							if (superProject.isOpen()) {
								superReferences.add(superProject);
							}
						}
						// The set is stored even when it is empty; an empty set simply leads to no
						// removals.
						referencingProjects.put(project, superReferences);
					}
					if (fMode == UNLINK_ALL_REFERENCED
							|| fMode == UNLINK_ALL) {
						Set<IProject> subReferences = new HashSet<IProject>();
						// Get the sub projects
						List<IProject> subProjects = WRProjectStructureManager
								.getInstance().getSubProjects(project);
						for (IProject subProject : subProjects) {
							if (subProject.isOpen()) {
								if (subProject.isOpen()) {
									subReferences.add(subProject);
								}
							}
						}
						referencedProjects.put(project, subReferences);
					}
					// Mode 0 ignores the structure manager and uses only the open parents visible
					// in the tree. Other super links of the project are kept.
					if (fMode == 0) {
						Set<IProject> superReferences = new HashSet<IProject>();
						if (selection instanceof TreeSelection) {
							TreeSelection treeSelection = (TreeSelection) selection;

							// For each path
							TreePath[] paths = treeSelection.getPathsFor(o);
							if (paths.length != 0) {
								for (int i = 0; i < paths.length; i++) {
									TreePath parentPath = paths[i]
											.getParentPath();
									if (parentPath != null) {
										// Get path parent
										Object path = parentPath
												.getLastSegment();
										if (path instanceof IAdaptable) {
											IResource parent = ((IAdaptable) path)
													.getAdapter(IResource.class);
											if (parent != null
													&& parent instanceof IProject) {
												if (((IProject) parent).isOpen()) {
													// Found parent project
													superReferences
															.add((IProject) parent);
												}
											}
										}
									}
								}
							}
						}
						referencingProjects.put(project, superReferences);
					}
				}
			}
		}

		// Nothing was collected, for example when every selected item was closed or not a project.
		if (referencingProjects.size() == 0 && referencedProjects.size() == 0) {
			return;
		}
		// Two passes share one loop body: pass 0 reads referencingProjects, where the map value is
		// the super project; pass 1 reads referencedProjects, where the key is the super project.
		for (int i = 0; i < 2; i++) {
			Iterator<Map.Entry<IProject, Set<IProject>>> iter;
			if (i == 0) {
				iter = referencingProjects.entrySet().iterator();
			} else {
				iter = referencedProjects.entrySet().iterator();
			}
			while (iter.hasNext()) {
				Map.Entry<IProject, Set<IProject>> entry = iter
						.next();
				IProject project = entry.getKey();
				Iterator<IProject> iter2 = entry.getValue()
						.iterator();
				while (iter2.hasNext()) {
					IProject projectReference = iter2.next();
					IProject superProject;
					IProject subProject;
					if (i == 0) {
						superProject = projectReference;
						subProject = project;
					} else {
						superProject = project;
						subProject = projectReference;
					}
					// If the super project's save location cannot be made writable, the whole run
					// stops. Pairs already removed in earlier iterations stay removed.
					try {
						// do nothing if make writable failed
						if (!WRResourcePropertyManager.getInstance()
								.makeSaveLocationWritable(
										superProject,
										PlatformUI.getWorkbench()
												.getActiveWorkbenchWindow()
												.getShell()))
							return;
						WRProjectStructureManager.getInstance()
								.removeSubProjectWithSave(
										superProject,
										subProject,
										PlatformUI.getWorkbench()
												.getActiveWorkbenchWindow()
												.getShell());
						// Refreshes the super project and its direct members after the removal has
						// been saved.
						superProject
								.refreshLocal(IProject.DEPTH_ONE,
										new NullProgressMonitor());
					} catch (CoreException e) {
						// On failure the error is shown and logged, and every remaining pair is
						// skipped.
						ErrorDialog
								.openError(
										PlatformUI.getWorkbench()
												.getActiveWorkbenchWindow()
												.getShell(),
										Messages.WRBuildPropertyPage_Error,
										Messages.WRBuildPropertyPage_Error_saving_project,
										e.getStatus());
						UIProjectBuildPlugin.getDefault().logError(
								MessageFormat
										.format(
												Messages.WRBuildPropertyPage_Error_saving_projects,
												e.getMessage()), e);
						return;
					}
				}
			}
		}
	}

}
