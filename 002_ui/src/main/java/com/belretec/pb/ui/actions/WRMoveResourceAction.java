/*
 * Moves workspace resources, handing the work to a standard project move action whenever that
 * action accepts the current selection. updateSelection forwards each selection to the inner
 * action first so its enablement is current, and run relies on that state to choose between moving
 * the project and moving the selected resources.
 */
package com.belretec.pb.ui.actions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.MoveProjectAction;
import org.eclipse.ui.actions.MoveResourceAction;

/**
 * Action for moving resources. Moves a project if the project move is enabled, otherwise the selected resources
 */
public class WRMoveResourceAction extends MoveResourceAction {
	/**
	 * Inner project mover; updateSelection feeds it every selection and run runs it when it is
	 * enabled.
	 */
	private MoveProjectAction moveProjectAction;

	/**
	 * Constructor for MoveResourceAction.
	 * @param shell The associated shell
	 */
	public WRMoveResourceAction(Shell shell) {
		super(shell);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(this, "org.eclipse.ui.resource_navigator_move_action_context"); //$NON-NLS-1$
		moveProjectAction = new MoveProjectAction(shell);
		// Create the action with the standard retarget name since we are
		// overriding the action
		setActionDefinitionId("org.eclipse.ui.edit.move"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Action#run()
	 */
	public void run() {
		if (moveProjectAction.isEnabled()) {
			moveProjectAction.run();
		} else {
			// Moves the selected resources through the base action, whose destination paths are
			// read back below.
			super.run();
			List<?> destList = getDestinations();
			// Null or empty destinations end run here.
			if (destList == null || destList.isEmpty()) {
				return;
			}
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			List<IResource> resources = new ArrayList<>();
			for (Iterator<?> iterator = destList.iterator(); iterator.hasNext();) {
				IPath newPath = (IPath) iterator.next();
				// findMember gives null for a path with no workspace resource, and such paths are
				// skipped.
				IResource newResource = root.findMember(newPath);
				if (newResource != null) {
					resources.add(newResource);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse
	 * .jface.viewers.IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		// Must come first, because the isEnabled checks below and in run read the inner action's
		// state for this selection.
		moveProjectAction.selectionChanged(selection);
		if (moveProjectAction.isEnabled()) {
			List<?> selectedResources = getSelectedResources();

			// While the project move is enabled, a selection of more than one resource disables
			// the action.
			if (selectedResources.size() == 1) {
				IResource res = (IResource) selectedResources.get(0);
				if (res instanceof IProject) {
					IWRInstallRegistry.IWRPlatform plt = WRProjectPropertyManager
							.getInstance().getPlatform((IProject) res);

					if (plt != null) {
						String platformSubType = plt.getSubType();
						WRPlatformManager.WRPlatformType platformType = WRPlatformManager
								.getInstance().getPlatformType(platformSubType);
						if (platformType != null) {
							// A single project is movable only if its platform type allows
							// refactoring its project type; with no platform or unknown type the
							// check falls through and the action ends up enabled.
							return platformType
									.canRefactorProject(WRProjectPropertyManager
											.getInstance()
											.getProjectType((IProject) res));

						}
					}
				}
			} else {
				return false;
			}
		}
		// With the project move enabled this is reached only by fall-through and returns true;
		// otherwise the base action's own check decides.
		if (!super.updateSelection(selection) && !moveProjectAction.isEnabled()) {
			return false;
		}

		return true;
	}
}
