/*
 * Links selected open projects as sub projects of super projects the user picks, or, in a show
 * mode, selects in the project viewer the projects that reference or are referenced by the
 * selection. Both updateSelection and run turn each selected element into a project the same way,
 * directly or through its IResource adapter, and both skip closed projects. In link mode run
 * gathers candidates from all workspace projects, lets the user pick some in a list dialog, then
 * saves each allowed super/sub link. All structure queries and changes go through the
 * WRProjectStructureManager singleton, and fShow, fixed at construction, picks the mode.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.navigator.actions.WRActionProvider;
import com.belretec.ui.navigator.content.WRDecoratingLabelProvider;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Action to link a single project to one or more others 
 */
public class WRLinkProjectAction extends SelectionListenerAction {
	/**
	 * Show mode that selects the super projects of the selected projects, that is, the projects
	 * that reference them.
	 */
	public static final int SHOW_ALL_REFERENCING= 1;
	/**
	 * Show mode that selects the sub projects of the selected projects; any non-zero fShow other
	 * than SHOW_ALL_REFERENCING also takes this branch in updateSelection and run.
	 */
	public static final int SHOW_ALL_REFERENCED= 2;

	/**
	 * Zero means link mode, where run opens the super project dialog; otherwise one of the SHOW_
	 * constants.
	 */
	private int fShow= 0;
	
	/**
	 * Construct a Link action
	 * @param text The action text
	 */
	public WRLinkProjectAction(String text) {
		super(text);
		// Link mode, in which the action is enabled for any non-empty selection.
		fShow= 0;
	}
	
	/**
	 * Construct a Link action
	 * @param text
	 * @param show
	 */
	public WRLinkProjectAction(String text, int show) {
		super(text);
		// The value is not range checked, so anything other than 0 and SHOW_ALL_REFERENCING
		// behaves as SHOW_ALL_REFERENCED.
		fShow= show;
	}
	
	/**
	 * Returns whether the selection is not empty and, when showing referencing
	 * or referenced projects, whether a selected open project has super or sub projects
	 *
	 * @see SelectionListenerAction#updateSelection(IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		boolean isSubProjectSelection= false;
		boolean isSuperProjectSelection= false;
		
		// Expects a non-null selection; an empty one disables the action in every mode.
		if (selection.size() == 0) {
			return false;
		}
		
		IResource res= null;
		for (Iterator<?> resources= selection.iterator(); resources.hasNext();) {
			// Reset for each element so that an element with no resource is not judged by the
			// previous element's resource.
			res= null;
			Object o= resources.next();
			if (o instanceof IResource) {
				res= (IResource) o;
			}
			else if (o instanceof IAdaptable) {
				IAdaptable a= (IAdaptable) o;
				res= a.getAdapter(IResource.class);
			}
			// instanceof is false for a null adapter result, so elements without a resource are
			// skipped.
			if (res instanceof IProject) {
				IProject project= (IProject) res;
				if (!project.isOpen()) {
					continue;
				}

				// A project that has super projects is itself a sub project, hence the flag name;
				// both flags are the union over all open selected projects.
				if (WRProjectStructureManager.getInstance().hasSuperProjects(project)) {
					isSubProjectSelection= true;
				}
				if (WRProjectStructureManager.getInstance().hasSubProjects(project)) {
					isSuperProjectSelection= true;
				}
			}
		}
		
		boolean enabled= true;
		// In link mode the flags are ignored, so a selection of only closed projects or
		// non-projects still enables the action and run then shows the information dialog.
		if (fShow != 0) {
			if (fShow == SHOW_ALL_REFERENCING) {
				enabled= isSubProjectSelection;
			} else {
				enabled= isSuperProjectSelection;
			}
		}
		
		return enabled;
	}

	/**
	 * If all selected resources are valid projects present a list of
	 * projects that can be linked as super projects
	 *
	 * @see Action#run()
	 */

	public void run() {
		IStructuredSelection selection= getStructuredSelection();
		if (selection.size() == 0) {
			return;
		}
		IResource res= null;

		// Fetched once before the loop because link mode scans it for every selected project.
		List<IProject> allProjects= WRProjectStructureManager.getInstance().getAllProjects();
		
		// projects holds the open selected projects, projectReferences their super or sub projects
		// in show mode, and possibleSuperProjects the link candidates; the sets drop duplicates
		// when selected projects share a reference or candidate.
		Set<IProject> projects= new HashSet<>();
		Set<IProject> projectReferences= new HashSet<>();
		Set<IProject> possibleSuperProjects= new HashSet<>();
		
		for (Iterator<?> resources= selection.iterator(); resources.hasNext();) {
			res= null;
			Object o= resources.next();

			if (o instanceof IResource) {
				res= (IResource) o;
			}
			else if (o instanceof IAdaptable) {
				IAdaptable a= (IAdaptable) o;
				res= a.getAdapter(IResource.class);
			}
			
			if (res instanceof IProject) {
				IProject project= (IProject) res;
				if (!project.isOpen()) {
					continue;
				}
				
				projects.add(project);
				
				if (fShow != 0) {
					if (fShow == SHOW_ALL_REFERENCING) {
						projectReferences.addAll( WRProjectStructureManager.getInstance().getSuperProjects(project) );
					}
					else {
						projectReferences.addAll( WRProjectStructureManager.getInstance().getSubProjects(project) );
					}
				} else {
					// Accumulate the list of all projects that this one could be
					// possibly be a
					// superproject of
					for (Iterator<IProject> iter= allProjects.iterator(); iter.hasNext();) {
						IProject possibleSuperProject= iter.next();
						if (!possibleSuperProject.isOpen()) {
							continue;
						}
						// The candidate set is a union over the selected projects, so a candidate
						// may be valid for only some of them; the link loop below checks each pair
						// again.
						if (WRProjectStructureManager.getInstance().canAddSubProject(possibleSuperProject, project)) {
							possibleSuperProjects.add(possibleSuperProject);
						}
					}
				}
			}
		}

		if (fShow != 0) {
			// With no references nothing is selected and the viewer selection stays unchanged.
			if (projectReferences.size() != 0) {
				IStructuredSelection o= null;
				// In a tree viewer the new selection is built from tree paths, placing each
				// referenced project relative to where the selected project appears.
				if (selection instanceof TreeSelection) {
					Set<TreePath> pathReferences= new HashSet<>();

					TreeSelection treeSelection= (TreeSelection) selection;
					
					for (Iterator<IProject> iter= projects.iterator(); iter.hasNext();) {
						IProject project= iter.next();
						// A project can appear under several tree paths, for example at the root
						// and under each super project; each path is handled.
						TreePath[] paths= (treeSelection).getPathsFor(project);
						if (paths.length == 0) {
							continue;
						}

						for (int i= 0; i<paths.length; i++) {
							if (fShow == SHOW_ALL_REFERENCING) {
								// For a one-segment path the parent is the empty path, so the
								// child path built below selects the super project at the root.
								TreePath parent= paths[i].getParentPath();
								
								List<IProject> superProjects= WRProjectStructureManager.getInstance().getSuperProjects(project);
								
								for (IProject superProject: superProjects) {
									// If a parent path exists use it
									if (parent != null) {
										// If the project is shown under this very super project,
										// that parent path is selected; otherwise a sibling path
										// under the same parent is built. Example: path [A, P]
										// with super project A gives [A]; with super project B it
										// gives [A, B].
										if (superProject.equals(parent.getLastSegment())) {
											pathReferences.add(parent);
										}
										else {
											pathReferences.add(parent.createChildPath(superProject));
										}
									}
								}
							} else {							
								List<IProject> subProjects= WRProjectStructureManager.getInstance().getSubProjects(project);
								
								for (IProject subProject: subProjects) {
									// Sub projects are selected as children below each path of the
									// selected project.
									pathReferences.add(paths[i].createChildPath(subProject));
								}
							}
						}
					}
					o= new TreeSelection(pathReferences.toArray(new TreePath[pathReferences.size()]));
				}
				else {
					// Viewers without tree selections get a flat selection of the referenced
					// projects.
					o= new StructuredSelection(projectReferences.toArray());
				}
								
				// Select the proper projects
				WRActionProvider.setProjectViewerSelection(o, false);
			}
		} else {
	
			// If no projects, warn and fail
			if (projects.size() == 0 || possibleSuperProjects.size() == 0) {
				// Shown when no open project is selected or no open project can take any of them
				// as a sub project.
				MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.WRLinkProjectAction_Link_Project, Messages.WRLinkProjectAction_Link_no_superprojects_info);
				return;
			}
	
			// Choose superprojects via a selection dialog
			ListSelectionDialog ld= new ListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), possibleSuperProjects.toArray(), new ArrayContentProvider(), new WRDecoratingLabelProvider(new WorkbenchLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()), Messages.WRLinkProjectAction_Select_projects_to_link);
			ld.setTitle(Messages.WRLinkProjectAction_Link_Project);
			// A cancelled dialog links nothing.
			if (ld.open() == Window.OK) {
				Object[] result= ld.getResult();
	
				// Add each selected project as a subproject of each chosen superproject,
				// if that is allowed
				for (int i= 0; i<result.length; i++) {
					// Every chosen super project is paired with every selected project; links
					// saved before a later cancel or error stay in place.
					IProject superProject= (IProject) result[i];
	
					for (Iterator<IProject> iter= projects.iterator(); iter.hasNext();) {
						IProject project= iter.next();
						// Validate that we can add project as a SubProject,
						// and add it if we can
						if (WRProjectStructureManager.getInstance().canAddSubProject(superProject, project)) {
							try {
								// Need to save in a file that may be in synch
								// but not checked out
								if (WRResourcePropertyManager.getInstance().makeSaveLocationWritable(superProject, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())) {
									// Runs only when the save location could be made writable; a
									// false result is treated as a cancel and stops all remaining
									// links.
									WRProjectStructureManager.getInstance().addSubProjectWithSave(superProject, project, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
									
									// Refreshes the super project and its direct children so the
									// workspace sees the file written by the save.
									superProject.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
								}
								// cancel				
								else {
									return;
								}
							} catch (CoreException e) {
								// Shows the failure status, logs it with the exception message,
								// and stops the remaining links.
								ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.WRBuildPropertyPage_Error, Messages.WRBuildPropertyPage_Error_saving_project, e.getStatus());
								UIProjectBuildPlugin.getDefault().logError(MessageFormat.format(Messages.WRBuildPropertyPage_Error_saving_projects, new Object[] { e.getMessage() }), e);
								return;
							}
						}
					}
				}
			}
		}
	}
}
