package com.belretec.pb.ui.actions;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.properties.build.WRGenerateIncludesWizardWrapper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Generates make include file for a {@link IWRBuild}.
 */
public class WRGenerateIncludesAction extends SelectionListenerAction {
	public WRGenerateIncludesAction() {
		super(Messages.WRBuildActions_Generate_Includes);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		// Enabled only for a single selected element; an empty or multiple selection falls through
		// to false.
		if (selection!= null && selection.size()==1) {
			IProject proj = getProject(selection);
			
			if (proj != null && proj.isOpen()) {
				String projectType= WRProjectPropertyManager.getInstance().getProjectType(proj);

				// Platform projects never get this action, whatever their build says. projectType
				// must be non-null here or this line throws.
				if(projectType.equals("PlatformProject")) { //$NON-NLS-1$
					return(false);
				}
				
				IWRBuild build = getBuild(selection);
				// The check is repeated as the return value, so the action is enabled exactly when
				// a build exists and managed build support is on for the empty-string key.
				if (build != null && build.isManagedBuildSupportEnabled("")) { //$NON-NLS-1$
					return build.isManagedBuildSupportEnabled(""); //$NON-NLS-1$
				}
			}
		}
		
		return(false);
	}
	
	/**
	 * Retrieves the associated build, null if no build associated
	 * @param selection Current selection
	 * @return The build associated with this action
	 */
	protected IWRBuild getBuild(IStructuredSelection selection) {
		IProject proj = getProject(selection);
		// Only open when project is open
		if (proj != null && proj.isOpen()) {
			return WRBuildManager.getInstance().getBuild(proj);
		}
		return null;
	}
	
	/**
	 * Get associated project from the selection.
	 * A project will only be returned when the selection holds a single object that is
	 *   or adapts to an open IProject
	 * @param selection Current selection to check
	 * @return The project associated with this selection, or null if no open project can be found
	 */
	protected IProject getProject(IStructuredSelection selection) {
		IProject proj = null;
		
		if (selection != null && selection.size()==1) {
			Object item = selection.getFirstElement();
			//An IProject is already passed in
			if (item instanceof IProject) {
				proj = (IProject)item;
				
			//Else must find IResource if it's an IAdaptable and check it is a project
			} else if (item instanceof IAdaptable) {
				IResource r = ((IAdaptable)item).getAdapter(IResource.class);
				if (r!=null && r instanceof IProject) {
					proj = (IProject)r;
				}
			}
		}
		
		//Namely. the project needs to exist and be open for there to be a valid project
		if (proj != null && proj.isOpen()) {
			return proj;
		}
		return null;
	}
	
	/**
	 * Validate selection and run wizard
	 */
	public void run() {
		//Validate the selection
		IStructuredSelection selection = getStructuredSelection();
		if (selection!= null && selection.size()==1) {
			IProject proj = null;
			Object item = selection.getFirstElement();
			//An IResource or IProject(which extents IResource) is already passed in
			if (item instanceof IResource) {
				proj = ((IResource)item).getProject();
			//Else must find IResource if it's an IAdaptable and check it is a project
			} else if (item instanceof IAdaptable) {
				IResource r = ((IAdaptable)item).getAdapter(IResource.class);
				if (r!=null && r instanceof IProject) {
					proj = (IProject)r;
				}
			}
			//Namely. the project needs to exist and be open for there to be a valid project
			if (proj != null && proj.isOpen()) {
				// Always true, so the wizard runs whenever an open project with a build is found.
				boolean bGenerate = true;
				
				if (bGenerate) {
					IWRBuild build = WRBuildManager.getInstance().getBuild(proj);
					if (build != null) {
						// Assumes an active workbench window; with none, getActiveWorkbenchWindow
						// returns null and this line throws.
						Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
						WRGenerateIncludesWizardWrapper wrapper = new WRGenerateIncludesWizardWrapper(shell, build);
						wrapper.runWizard();
					}
				}
			}
		}
	}
}
