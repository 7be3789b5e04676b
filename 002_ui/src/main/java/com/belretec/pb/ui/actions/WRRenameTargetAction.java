package com.belretec.pb.ui.actions;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetReference;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetContainerNode;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetFolderNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRVirtualBuildTargetElementNode;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.validators.WRBuildNameValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Rename action for a single item in a target-centric build tree. It is enabled only for container
 * nodes that are not folders, or for virtual element nodes marked as excluded.
 */
public class WRRenameTargetAction extends SelectionListenerAction {
	private static String fUserDefined = Messages.WRSetupBuildTargetPage_User_defined;
	private WRBuildTargetElementNode fTargetCentricItemToRename;
	/** Old Target name */
	protected String oldTargetName;
	/** List of existing targets */
	protected List<String> existingTargets;
	/** List of existing target-centric items */
	protected List<String> existingTargetCentricItems;
	/** True if new name must be valid build target name */
	protected boolean validateName;
	
	/** The shell in which to show any dialogs. */
	private Shell fShell;

	/** The id of this action. */
	private static final String ID = "com.belretec.pb.ui.WRRenameTargetAction";//$NON-NLS-1$

	/**
	 * Creates a new <code>WRRenameTargetAction</code>.
	 * 
	 * @param shell
	 *            the shell for any dialogs
	 */
	public WRRenameTargetAction(Shell shell) {
		super(Messages.WRRenameResourceAction_text);
		fShell = shell;
		setId(ID);
		setToolTipText(Messages.WRRenameResourceAction_toolTip);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "org.eclipse.ui.ide.rename_resource_action_context"); //$NON-NLS-1$
	}

	/**
	 * Internal method to display an error
	 * 
	 * @param message
	 *            the error string to be displayed
	 */
	void displayError(String message) {
		if (message == null) {
			message = Messages.WRRenameResourceAction_internalError;
		}
		MessageDialog.openError(fShell, Messages.WRRenameResourceAction_problemTitle, message);
	}

	/**
	 * Opens an input dialog to query the user for the new target name.
	 * 
	 * @return the new target name entered by the user, or
	 *         <code>null</code> if the user cancelled the dialog
	 */
	protected String queryNewTargetName() {
		IInputValidator validator = new IInputValidator() {
			public String isValid(String string) {
				if (string == null || string.length() == 0) {
					return Messages.WRRenameTargetAction_Build_Target_name_cannot_be_empty;
				}

				// Keeping the current name is always accepted, so the dialog opens valid on its
				// initial text. run() then treats that result as "not renamed".
				if (oldTargetName.equals(string)) {
					return null;
				}
				// Build-name syntax is checked only when run() has set validateName, which happens
				// for a build target whose tool yields a command for the default build spec.
				if (validateName) {
					IStatus status = WRBuildNameValidator.validateBuildName(string);
					if (!status.isOK()) {
						return status.getMessage();
					}
				}
				if (existingTargets.contains(string)) {
					return Messages.WRRenameTargetAction_A_Build_Target_with_that_name_already_exists;
				}
				// Sibling names are compared as given, so a match must have exactly the same
				// spelling and case.
				if (existingTargetCentricItems.contains(string)) {
					return Messages.WRRenameTargetAction_A_Build_Target_Item_with_that_name_already_exists;
				}
				return null;
			}
		};
		InputDialog dialog = new InputDialog(fShell, Messages.WRRenameTargetAction_Rename_Build_Target,
				Messages.WRRenameTargetAction_Enter_the_new_Build_Target_name, oldTargetName, validator);
		dialog.setBlockOnOpen(true);
		dialog.open();
		if (dialog.getReturnCode() == Window.OK) {
			return dialog.getValue();
		}
		return null;
	}

	/**
	 * The <code>WRRenameTargetAction</code> implementation of this
	 * <code>IAction</code> method asks the user for the new target name. and
	 * renames the target element. Does nothing if the selection is not a
	 * target element or if the user cancels the dialog.
	 */
	public void run() {
		// Target centric items handled differently
		if (fTargetCentricItemToRename != null) {
			IWRBuild bld = fTargetCentricItemToRename.getWRBuild();
			IWRBuildTargetElement bldTarget = fTargetCentricItemToRename.getWRBuildTargetElement();
			// The dialog fields are refilled on every run, so nothing from an earlier selection or
			// rename carries over.
			oldTargetName = bldTarget.getElementName();
			validateName = false;
			existingTargets = new ArrayList<String>();
			existingTargetCentricItems = new ArrayList<String>();

			// A build target must not clash with another build target of the project. Any other
			// item must not clash with its siblings under the same parent.
			if (fTargetCentricItemToRename instanceof WRBuildTargetNode) {
				// Get user-defined build targets
				List<IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(bldTarget.getProject());
				for (int i = 0; i < targets.size(); i++) {
					IWRBuildTarget target = targets.get(i);
					// Filter out old target name
					if (!target.getElementName().equals(oldTargetName)) {
						existingTargets.add(target.getElementName());
					}
				}
				// Check for generated build target
				if (bld.isManagedBuildSupportEnabled("")) { //$NON-NLS-1$
					String toolName = bldTarget.getBuildToolName();
					if (toolName == null || toolName.length() == 0 || toolName.equals(fUserDefined)) {
						// Do nothing
					} else {
						IWRBuildInterfaces.IBuildTool tool = bld.getBuildInfo().fetchBuildTool(toolName);
						if (tool != null && bld.getBuildInfo().getDefaultBuildSpec() != null && bld.getBuildInfo().getDefaultBuildSpec().length() != 0) {
							String cmd = tool.fetchCommand(bld.getBuildInfo().getDefaultBuildSpec());
							if (cmd != null && cmd.length() != 0) {
								validateName = true;
							}
						}
					}
				}
			} else {
				IWRBuildTargetElement parent = bldTarget.getParent();
				List<IWRBuildTargetElement> currentContent = new ArrayList<IWRBuildTargetElement>();
				if (parent != null) {
					// An item with no parent has no siblings to check against.
					currentContent = parent.getRawChildren();
				}
				for (Iterator<IWRBuildTargetElement> itCurrent = currentContent.iterator(); itCurrent.hasNext();) {
					IWRBuildTargetElement current = itCurrent.next();
					IResource res = current.getResource();
					// Siblings backed by a resource are listed under the resource name, and
					// references under the element name, because those are the names a rename can
					// collide with.
					if (res != null && !(current instanceof IWRBuildTargetReference)) {
						existingTargetCentricItems.add(res.getName());
					} else {
						existingTargetCentricItems.add(current.getElementName());
					}
				}
			}
			// Only reached after validation has passed; a null result means the user cancelled.
			String newTargetName = queryNewTargetName();
			if (newTargetName == null) {
				// action has been cancelled
				return;
			} else if (oldTargetName.equals(newTargetName)) {
				// not renamed
				return;
			}
			renameTargetCentricItem(newTargetName);
		}
	}

	/**
	 * Renames item in target-centric project.
	 * @param newItemName
	 */
	private void renameTargetCentricItem(String newItemName) {
		final IWRBuildTargetElement elem = fTargetCentricItemToRename.getWRBuildTargetElement();
		if (elem instanceof IWRBuildTarget) {
			IWRBuildTarget target = (IWRBuildTarget) elem;
			String name = target.getElementName();
			String targetName = target.getTargetName();
			// rename target name too if necessary
			if (targetName != null && targetName.length() != 0) {
				if (targetName.equals(name)) {
					target.setTargetName(newItemName);
				}
			}
			// Get list of build targets
			List<IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(target.getProject());
			// Children are matched by project-relative full path. For example, project /p and name
			// a gives "/p/a", which becomes "/p/b".
			String oldName = target.getProject().getFullPath().append(name).toString();
			String newName = target.getProject().getFullPath().append(newItemName).toString();
			// For each target
			for (int i = 0; i < targets.size(); i++) {
				IWRBuildTarget otherTarget = targets.get(i);
				// Filter out renamed target
				if (!otherTarget.equals(target)) {
					otherTarget.renameChild(oldName, newName);
				}
			}
		}
		// Applies to non-target items too, which take only this rename and skip the updates above.
		elem.setElementName(newItemName);
		// Save everything
		UIProjectBuildPlugin.saveAllResources(fShell);
	}

	/**
	 * The <code>WRRenameTargetAction</code> implementation of this
	 * <code>SelectionListenerAction</code> method enables the action if the
	 * selection is a single target element.
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		// Cleared first so that a rejected selection cannot leave a stale item for run().
		fTargetCentricItemToRename = null;
		// Multi-selection is rejected before the superclass check.
		if (selection.size() > 1) {
			return false;
		}
		if (!super.updateSelection(selection)) {
			return false;
		}

		List<?> nonResources = getSelectedNonResources();
		if (nonResources.size() == 1) {
			Object nonRes = nonResources.get(0);
			if (nonRes instanceof WRBuildTargetElementNode) { // selection is a
																// target
																// element
				// Target centric projects
				if (nonRes instanceof WRBuildTargetContainerNode && !(nonRes instanceof WRBuildTargetFolderNode)) {
					fTargetCentricItemToRename = (WRBuildTargetElementNode) nonRes;
				} else if (nonRes instanceof WRVirtualBuildTargetElementNode) {
					if (((WRVirtualBuildTargetElementNode) nonRes).isExclude()) {
						fTargetCentricItemToRename = (WRBuildTargetElementNode) nonRes;
					}
				}
			}
		}
		if (fTargetCentricItemToRename != null) {
			return true;
		}
		return false;
	}
}
