/*
 * Pastes clipboard contents into the explorer selection. run tries three formats in order:
 * workspace resources, where projects are copied with WRCopyProjectOperation and other resources
 * go into the selected container; then file system paths; then build targets pasted onto a
 * selected build target root node. updateSelection enables the action only when the selection and
 * the clipboard fit one of these cases, and getContainer depends on that check. A build target
 * pasted into its own project needs a new name. Into another project it keeps its name, asks
 * before overwriting, and offers a tool choice when its build tool is missing. Every dialog and
 * clipboard read inside updateSelection runs through syncExec on the shell's display.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.dnd.WRTargetCentricTransfer;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.validators.WRBuildNameValidator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.part.ResourceTransfer;

public class WRPasteAction extends SelectionListenerAction {

	public static final String ID = "com.belretec.pb.ui.PasteAction"; //$NON-NLS-1$

	protected Shell fShell;
	protected Clipboard clipboard;

	/**
	 * The shell and clipboard are required, as the asserts show, and are kept for dialogs and
	 * clipboard reads; this class never disposes the clipboard.
	 */
	public WRPasteAction(Shell shell, Clipboard clipboard) {
		super(Messages.WRPasteAction_title);
		assert shell != null;
		assert clipboard != null;
		this.fShell = shell;
		this.clipboard = clipboard;
		this.setToolTipText(Messages.WRPasteAction_toolTip);
		this.setId(ID);
		this.setActionDefinitionId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this,
				"org.eclipse.ui.resource_navigator_paste_action_context"); //$NON-NLS-1$
	}

	/**
	 * The first selected resource is the paste destination, with a file replaced by its parent
	 * folder; a closed project there gives null. Only a file whose parent is null lets the loop go
	 * on to the next element.
	 */
	private IResource getTarget() {
		List<?> selectedResources = this.getSelectedResources();
		for (int i = 0; i < selectedResources.size(); ++i) {
			IResource resource = (IResource) selectedResources.get(i);
			if (resource instanceof IProject && !((IProject) resource).isOpen()) {
				return null;
			}
			if (resource.getType() == IResource.FILE) {
				resource = resource.getParent();
			}
			if (resource != null) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * First build target root node among the non-resource selections, or null when none is
	 * selected.
	 */
	private WRBuildTargetRootNode getBuildTargetRoot() {
		List<?> selectedNonResources = this.getSelectedNonResources();
		for (int i = 0; i < selectedNonResources.size(); ++i) {
			Object element = selectedNonResources.get(i);
			if (element instanceof WRBuildTargetRootNode) {
				return (WRBuildTargetRootNode) element;
			}
		}
		return null;
	}

	/**
	 * Returns whether any of the given resources is linked.
	 */
	private boolean isLinked(IResource[] resources) {
		// A null array counts as not linked.
		if (resources != null) {
			for (int i = 0; i < resources.length; ++i) {
				if (resources[i].isLinked()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc) Method declared on IAction.
	 */
	public void run() {
		// try resource transfer
		ResourceTransfer resTransfer = ResourceTransfer.getInstance();
		// Resources take priority: once they are found and handled, the method returns without
		// looking at the other formats.
		IResource[] resourceData = (IResource[]) clipboard.getContents(resTransfer);
		if (resourceData != null && resourceData.length > 0) {
			// The first element alone picks the project branch; updateSelection has already
			// required every element to be an open project in that case.
			if (resourceData[0].getType() == IResource.PROJECT) {
				// import operation
				for (int i = 0; i < resourceData.length; ++i) {
					WRCopyProjectOperation operation = new WRCopyProjectOperation(fShell);
					operation.copyProject((IProject) resourceData[i], this.getTarget());
					// All resources are saved after each project copy rather than once at the end.
					UIProjectBuildPlugin.saveAllResources(this.fShell);
				}
			} else {
				// getContainer assumes the selection was validated by updateSelection.
				IContainer container = this.getContainer();
				WRCopyFilesAndFoldersOperation operation = new WRCopyFilesAndFoldersOperation(this.fShell);
				operation.copyResources(resourceData, container);
				UIProjectBuildPlugin.saveAllResources(this.fShell);
			}
			return;
		}
		// try file transfer
		FileTransfer fileTransfer = FileTransfer.getInstance();
		String[] fileData = (String[]) this.clipboard.getContents(fileTransfer);
		// There is no return after copying files, so the build target format below is still tried.
		if (fileData != null) {
			IContainer container = this.getContainer();
			WRCopyFilesAndFoldersOperation operation = new WRCopyFilesAndFoldersOperation(this.fShell);
			operation.copyFiles(fileData, container);
			UIProjectBuildPlugin.saveAllResources(this.fShell);
		}
		// try target transfer
		WRTargetCentricTransfer tgtTransfer = WRTargetCentricTransfer.getInstance();
		@SuppressWarnings("unchecked")
		List<IWRBuildTargetElement.IWRBuildTarget> targets = (List<IWRBuildTargetElement.IWRBuildTarget>) this.clipboard.getContents(tgtTransfer);
		if (targets == null || targets.size() == 0) {
			return;
		}
		// Only the first target on the clipboard is pasted; any others are ignored.
		IWRBuildTargetElement.IWRBuildTarget target = targets.get(0);
		if (target != null) {
			WRBuildTargetRootNode root = this.getBuildTargetRoot();
			if (root == null) {
				return;
			}
			IProject targetProject = root.getProject();
			// Stops without changes when the project's save location cannot be made writable.
			if (!WRResourcePropertyManager.getInstance().makeSaveLocationWritable(targetProject, fShell)) {
				return;
			}
			boolean bCopied = false;
			// Within the same project the name would clash, so the user picks a new one; for
			// another project the name is kept and an existing target may be overwritten after
			// confirmation.
			if (targetProject.equals(target.getProject())) {
				bCopied = this.copyTargetWithAutoRename(target, targetProject);
			}
			else {
				bCopied = this.copyTarget(target, targetProject);
			}
			// Resources are saved only when a target was actually added.
			if (bCopied) {
				UIProjectBuildPlugin.saveAllResources(fShell);
			}
		}
	}

	// only called after updateSelection has validated the selection
	private IContainer getContainer() {
		List<?> selection = this.getSelectedResources();
		// Precondition: the selection is non-empty and its first element is a file or a container;
		// a file means pasting into its parent.
		if (selection.get(0) instanceof IFile) {
			return ((IFile) selection.get(0)).getParent();
		}
		return (IContainer) selection.get(0);
	}

	/*
	 * (non-Javadoc) Method declared on SelectionListenerAction.
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		if (!super.updateSelection(selection)) {
			return false;
		}
		// retrieve the resources from the clipboard
		final IResource[][] clipboardData = new IResource[1][];
		// The clipboard is read on the display thread with syncExec; the one-element array carries
		// the result out of the Runnable.
		this.fShell.getDisplay().syncExec(new Runnable() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				ResourceTransfer resTransfer = ResourceTransfer.getInstance();
				clipboardData[0] = (IResource[]) clipboard.getContents(resTransfer);
			}
		});
		IResource[] resourceData = clipboardData[0];
		IResource targetResource;
		targetResource = this.getTarget();
		// With no resource destination, the action is enabled only when a build target root node
		// is selected and the clipboard offers the target-centric format.
		if (targetResource == null) {
			WRBuildTargetRootNode root = this.getBuildTargetRoot();
			if (root != null) {
				TransferData[] transfers = this.clipboard.getAvailableTypes();
				WRTargetCentricTransfer tgtTransfer = WRTargetCentricTransfer.getInstance();
				for (int i = 0; i < transfers.length; i++) {
					if (tgtTransfer.isSupportedType(transfers[i])) {
						return true;
					}
				}
			}
			return false;
		}
		// For projects the destination does not matter, but every clipboard item must be an open
		// project; one folder or closed project disables the action.
		boolean isProjectRes = resourceData != null && resourceData.length > 0 && resourceData[0].getType() == IResource.PROJECT;
		if (isProjectRes) {
			for (int i = 0; i < resourceData.length; i++) {
				IResource res = resourceData[i];
				if (res.getType() != IResource.PROJECT || !((IProject) res).isOpen()) {
					return false;
				}
			}
			return true; // projects can be pasted anywhere
		}
		// Do not allow pasting when non-resources are selected
		if (this.getSelectedNonResources().size() > 0) {
			return false;
		}
		List<?> selectedResources = this.getSelectedResources();
		// multiple selected resources must all be files in the target folder
		if (selectedResources.size() > 1) {
			for (int i = 0; i < selectedResources.size(); ++i) {
				IResource resource = (IResource) selectedResources.get(i);
				if (resource.getType() != IResource.FILE) {
					return false;
				}
				if (!targetResource.equals(resource.getParent())) {
					return false;
				}
			}
		}
		if (resourceData != null) {
			// Linked resources may only be pasted directly into a project.
			if (isLinked(resourceData) && targetResource.getType() != IResource.PROJECT) {
				return false;
			}
			// A folder cannot be pasted into itself; every other destination accepts the
			// resources.
			if (targetResource.getType() == IResource.FOLDER) {
				for (int i = 0; i < resourceData.length; i++) {
					if (targetResource.equals(resourceData[i])) {
						return false;
					}
				}
				return true;
			} else {
				return true;
			}
		} else {
			// With no workspace resources on the clipboard, the action is enabled only if file
			// system paths are available.
			TransferData[] transfers = this.clipboard.getAvailableTypes();
			FileTransfer fileTransfer = FileTransfer.getInstance();
			for (int i = 0; i < transfers.length; i++) {
				if (fileTransfer.isSupportedType(transfers[i])) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkOverwrite(final IWRBuildTargetElement.IWRBuildTarget target) {
		// The array carries the dialog answer out of the Runnable; it stays FALSE unless the user
		// confirms.
		final Boolean[] result = new Boolean[] {Boolean.FALSE};
		Runnable query = new Runnable() {

			public void run() {
				result[0] = MessageDialog.openConfirm(fShell, Messages.WRPasteAction_build_target_title, MessageFormat.format(
						Messages.WRPasteAction_build_target_exists_overwrite, target.getElementName()));
			}

		};
		this.fShell.getDisplay().syncExec(query);
		return result[0].booleanValue();
	}

	/**
	 * Proposes a copy name that is not already taken: first the one-argument pattern, then the
	 * two-argument pattern with counter 2, 3 and so on. If the first two candidates both exist,
	 * the counter-3 name is returned; the list is finite, so the loop ends.
	 */
	protected String getAutoNewNameFor(IWRBuildTargetElement.IWRBuildTarget target, List<String> existingTargets) {
		int counter = 1;
		String originalName = target.getElementName();
		String name;
		while (true) {
			if (counter > 1) {
				name = MessageFormat.format(Messages.WRPasteAction_copyNameTwoArgs, counter, originalName);
			} else {
				name = MessageFormat.format(Messages.WRPasteAction_copyNameOneArg, originalName);
			}
			if (existingTargets.contains(name)) {
				++counter;
			} else {
				break;
			}
		}
		return name;
	}

	@SuppressWarnings("unchecked")
	private String getNewNameFor(final IWRBuildTargetElement.IWRBuildTarget target, IProject targetProject) {
		// Names of the project's current targets, used by both the validator and the proposed
		// default name.
		List<String> currentTargets = new ArrayList<String>();
		List<IWRBuildTargetElement.IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(targetProject);
		for (int i = 0; i < targets.size(); ++i) {
			IWRBuildTargetElement.IWRBuildTarget tgt = targets.get(i);
			currentTargets.add(tgt.getElementName());
		}
		final List<String> existingTargets = currentTargets;
		final String[] returnValue = new String[1];
		this.fShell.getDisplay().syncExec(new Runnable() {

			public void run() {
				IInputValidator validator = new IInputValidator() {

					// Rejects the original name, any name WRBuildNameValidator refuses and any
					// existing target name; returning null marks the input valid and enables OK.
					public String isValid(String string) {
						if (target.getElementName().equals(string)) {
							return Messages.WRPasteAction_build_target_nameMustBeDifferent;
						}
						IStatus status = WRBuildNameValidator.validateBuildName(string);
						if (!status.isOK()) {
							return status.getMessage();
						} else if (existingTargets.contains(string)) {
							return Messages.WRPasteAction_build_target_exists;
						} else {
							return null;
						}
					}

				};
				InputDialog dialog = new InputDialog(fShell, Messages.WRPasteAction_build_target_title, MessageFormat.format(
						Messages.WRPasteAction_build_target_name_input_message, target.getElementName()), getAutoNewNameFor(target, existingTargets),
						validator);
				dialog.setBlockOnOpen(true);
				dialog.open();
				// Cancel yields null, which copyTargetWithAutoRename treats as nothing copied.
				if (dialog.getReturnCode() == Window.CANCEL) {
					returnValue[0] = null;
				} else {
					returnValue[0] = dialog.getValue();
				}
			}

		});
		return returnValue[0];
	}

	/**
	 * Message dialog with a read-only combo of build tools, shown when a pasted target's tool does
	 * not exist in the destination project.
	 */
	private static class BuildToolInputDialog extends MessageDialog {

		private Combo fBuildTool = null;
		private String fBuildToolName = ""; //$NON-NLS-1$
		private String[] fTools = null;

		public BuildToolInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, IWRBuildInterfaces.IBuildInfo info,
				IWRBuildInterfaces.IBuildTool originalTool) {
			// Kind 3 is MessageDialog.QUESTION; button 0 is OK, and it is the default.
			super(parentShell, dialogTitle, null, dialogMessage, 3, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
			// Candidate order: non-object tools whose passable flag matches the original, then any
			// non-object tool, then all tools. With A non-object and passable, B non-object and
			// not passable, and C an object tool, a passable original offers [A]; if A is absent,
			// [B].
			boolean bPassAble = originalTool.isTargetPassAble();
			ArrayList<String> allNonObjectTools = new ArrayList<String>();
			ArrayList<String> allMatchingTools = new ArrayList<String>();
			Iterator<String> itTools = java.util.Arrays.asList(info.keysBuildTool()).iterator();
			while (itTools.hasNext()) {
				String toolName = itTools.next();
				IWRBuildInterfaces.IBuildTool tool = info.fetchBuildTool(toolName);
				if (!tool.isTargetObject()) {
					allNonObjectTools.add(toolName);
					if (tool.isTargetPassAble() == bPassAble)
						allMatchingTools.add(toolName);
				}
			}
			if (!allMatchingTools.isEmpty()) {
				fTools = allMatchingTools.toArray(new String[allMatchingTools.size()]);
			}
			else if (!allNonObjectTools.isEmpty()) {
				fTools = allNonObjectTools.toArray(new String[allNonObjectTools.size()]);
			}
			else {
				fTools = info.keysBuildTool();
			}
		}

		protected Control createDialogArea(Composite parent) {
			this.createMessageArea(parent);
			new Label(parent, SWT.NONE);
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			Label label = new Label(composite, SWT.WRAP);
			label.setText(Messages.WRPasteAction_build_tool_name);
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			label.setFont(parent.getFont());
			// Read-only, with the first entry preselected, so OK yields a listed tool whenever the
			// list has any.
			fBuildTool = new Combo(composite, SWT.READ_ONLY);
			fBuildTool.setVisibleItemCount(10);
			if (fTools != null) {
				fBuildTool.setItems(fTools);
				fBuildTool.select(0);
			}
			fBuildTool.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			return composite;
		}

		protected void buttonPressed(int buttonId) {
			// The combo text is read before super.buttonPressed closes the dialog and disposes the
			// widgets; Cancel sets null.
			if (buttonId == 0)
				fBuildToolName = fBuildTool.getText();
			else
				fBuildToolName = null;
			super.buttonPressed(buttonId);
		}

		public String getBuildToolName() {
			return fBuildToolName;
		}

	}

	/**
	 * Shows the tool dialog on the display thread and returns the chosen tool, or null when
	 * cancelled.
	 */
	private String getOtherTool(final IWRBuildInterfaces.IBuildInfo info, final String buildTool, final IWRBuildInterfaces.IBuildTool originalTool) {
		final String[] returnValue = new String[1];
		this.fShell.getDisplay().syncExec(new Runnable() {

			public void run() {
				BuildToolInputDialog dialog = new BuildToolInputDialog(fShell, Messages.WRPasteAction_build_target_title, MessageFormat.format(
						Messages.WRPasteAction_build_tool_missing_message, buildTool), info, originalTool);
				dialog.setBlockOnOpen(true);
				dialog.open();
				if (dialog.getReturnCode() == Window.CANCEL) {
					returnValue[0] = null;
				} else {
					returnValue[0] = dialog.getBuildToolName();
				}
			}

		});
		return returnValue[0];
	}

	@SuppressWarnings("unchecked")
	private boolean copyTarget(IWRBuildTargetElement.IWRBuildTarget target, IProject targetProject) {
		// A target with the same element name needs confirmation to overwrite; declining returns
		// before anything changes.
		List<IWRBuildTargetElement.IWRBuildTarget> existingTargets = WRProjectPropertyManager.getInstance().getBuildTargets(targetProject);
		IWRBuildTargetElement.IWRBuildTarget toRemove = null;
		for (int i = 0; i < existingTargets.size(); ++i) {
			IWRBuildTargetElement.IWRBuildTarget tgt = existingTargets.get(i);
			if (tgt.getElementName().equals(target.getElementName())) {
				if (!this.checkOverwrite(target)) {
					return false;
				}
				toRemove = tgt;
				// there should be no others with the same name, we check before adding
				break;
			}
		}
		String buildTool = target.getBuildToolName();
		boolean bPassed = target.isTargetPassed();
		// The build tool is checked only when the target names one; if the destination lacks it,
		// the user picks a replacement or cancels the paste.
		if (buildTool != null) {
			// validate the build tool, if a different platform
			IWRBuild bld = WRBuildManager.getInstance().getBuild(targetProject);
			// Without a build for the destination project, nothing is copied.
			if (bld == null) {
				return false;
			}
			IWRBuildInterfaces.IBuildInfo info = bld.getBuildInfo();
			List<String> tools = java.util.Arrays.asList(info.keysBuildTool());
			if (!tools.contains(buildTool)) {
				IWRBuild originalBuild = WRBuildManager.getInstance().getBuild(target.getProject());
				if (originalBuild == null) {
					return false; /* can this ever happen? */
				}
				IWRBuildInterfaces.IBuildTool originalTool = originalBuild.getBuildInfo().fetchBuildTool(buildTool);
				buildTool = this.getOtherTool(info, buildTool, originalTool);
				if (buildTool == null) {
					return false;
				}
			}
		}
		// Removal comes only after every check, so a cancelled tool choice leaves the existing
		// target intact.
		if (toRemove != null) {
			WRProjectPropertyManager.getInstance().removeBuildTarget(targetProject, toRemove);
		}
		IWRBuildTargetElement.IWRBuildTarget newTarget = WRProjectPropertyManager.getInstance().addBuildTarget(targetProject,
				target.getElementName(), target.getTargetName(), buildTool, bPassed);
		// this should always work now
		if (newTarget != null) {
			// The new target receives the raw children copied from the source target.
			newTarget.setRawChildren(WRProjectPropertyManager.copyRawChildren(newTarget, target));
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean copyTargetWithAutoRename(IWRBuildTargetElement.IWRBuildTarget target, IProject targetProject) {
		// A null name means the rename dialog was cancelled, so nothing is added.
		String name = this.getNewNameFor(target, targetProject);
		if (name != null) {
			// The original build tool is kept without validation, since the target stays in its
			// own project.
			IWRBuildTargetElement.IWRBuildTarget newTarget = WRProjectPropertyManager.getInstance().addBuildTarget(targetProject, name,
					target.getTargetName(), target.getBuildToolName(), target.isTargetPassed());
			// this should always work now
			if (newTarget != null) {
				newTarget.setRawChildren(WRProjectPropertyManager.copyRawChildren(newTarget, target));
			}
			return true;
		}
		return false;
	}

}
