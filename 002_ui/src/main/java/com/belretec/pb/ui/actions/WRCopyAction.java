package com.belretec.pb.ui.actions;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.dnd.WRTargetCentricTransfer;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Copies the selected resources, or the selected build targets, to the
 * clipboard and updates the paste action. Resources go on the clipboard as
 * resources, file locations and names; build targets through
 * {@link WRTargetCentricTransfer}.
 */
public class WRCopyAction extends SelectionListenerAction {

	/** Id of the action. */
	public static final String ID = "com.belretec.pb.ui.CopyAction"; //$NON-NLS-1$

	private final Shell fShell;
	private final Clipboard fClipboard;
	private final WRPasteAction fPasteAction;

	/**
	 * Creates the action.
	 *
	 * @param shell the shell for dialogs
	 * @param clipboard the clipboard shared with the paste action
	 * @param pasteAction the paste action to update after a copy
	 */
	public WRCopyAction(Shell shell, Clipboard clipboard, WRPasteAction pasteAction) {
		super(Messages.WRCopyAction_title);
		setToolTipText(Messages.WRCopyAction_toolTip);
		setId(ID);
		setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
		fShell = shell;
		fClipboard = clipboard;
		fPasteAction = pasteAction;
	}

	@Override
	public void run() {
		// A selection made only of build targets, or their navigator nodes, is copied as targets;
		// anything else is copied as resources.
		List<?> targets = getSelectedTargets();
		if (targets != null) {
			WRTargetCentricTransfer transfer = WRTargetCentricTransfer.getInstance();
			transfer.setElements(targets);
			// The list itself is the one data object, matching the single transfer one-to-one.
			setClipboard(new Object[] { targets }, new Transfer[] { transfer });
		} else {
			IResource[] resources = getSelectedResources().toArray(new IResource[0]);
			List<String> locations = new ArrayList<String>();
			StringBuilder names = new StringBuilder();
			for (IResource resource : resources) {
				IPath location = resource.getLocation();
				// A resource with no local file system location contributes no file path, only its
				// resource and name.
				if (location != null) {
					locations.add(location.toOSString());
				}
				// Names are joined by the line separator, with none before the first: "a.c" and
				// "b.h" give "a.c", newline, "b.h".
				if (names.length() > 0) {
					names.append(System.lineSeparator());
				}
				names.append(resource.getName());
			}
			// File paths are offered only when every resource has one, so the file list never
			// covers only part of the resources.
			if (locations.size() == resources.length) {
				setClipboard(new Object[] { resources, locations.toArray(new String[0]), names.toString() },
						new Transfer[] { ResourceTransfer.getInstance(), FileTransfer.getInstance(), TextTransfer.getInstance() });
			} else {
				setClipboard(new Object[] { resources, names.toString() }, new Transfer[] { ResourceTransfer.getInstance(), TextTransfer.getInstance() });
			}
		}
		// the clipboard changed, so the paste action re-checks its selection
		fPasteAction.selectionChanged(fPasteAction.getStructuredSelection());
	}

	/**
	 * Puts the data on the clipboard; offers a retry when another application
	 * holds the clipboard.
	 */
	private void setClipboard(Object[] data, Transfer[] transfers) {
		try {
			fClipboard.setContents(data, transfers);
		} catch (SWTError e) {
			// Only a clipboard held by another application is retried; every other SWT error
			// propagates.
			if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
				throw e;
			}
			if (MessageDialog.openQuestion(fShell, Messages.WRCopyToClipboardProblemDialog_title, Messages.WRCopyToClipboardProblemDialog_message)) {
				// Each retry may fail again and ask again, until the copy succeeds or the user
				// declines.
				setClipboard(data, transfers);
			}
		}
	}

	/**
	 * Returns the selected build targets if the selection is made of build
	 * targets only, otherwise <code>null</code>. The navigator's build-target
	 * nodes stand for their targets.
	 */
	private List<?> getSelectedTargets() {
		List<?> selected = getStructuredSelection().toList();
		// An empty selection is not a target selection, so run falls back to copying resources.
		if (selected.isEmpty()) {
			return null;
		}
		List<Object> targets = new ArrayList<Object>();
		for (Object element : selected) {
			if (element instanceof WRBuildTargetNode) {
				element = ((WRBuildTargetNode) element).getWRBuildTargetElement();
			}
			if (!(element instanceof IWRBuildTargetElement.IWRBuildTarget)) {
				// One element that is not a build target makes the whole selection a resource
				// copy.
				return null;
			}
			targets.add(element);
		}
		return targets;
	}

	/**
	 * Enabled for build targets only, or for resources only that are either
	 * all projects or all share one parent.
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		if (!super.updateSelection(selection) || selection.isEmpty()) {
			return false;
		}
		if (getSelectedTargets() != null) {
			return true;
		}
		// Resources mixed with other elements cannot be copied.
		if (getSelectedNonResources().size() > 0) {
			return false;
		}
		List<?> resources = getSelectedResources();
		IResource first = (IResource) resources.get(0);
		// The workspace root itself is never copied.
		if (first.getType() == IResource.ROOT) {
			return false;
		}
		for (Object element : resources) {
			IResource resource = (IResource) element;
			// If the first resource is a project, all must be projects. Otherwise none may be a
			// project, and all must share the first one's parent.
			if (first.getType() == IResource.PROJECT ? resource.getType() != IResource.PROJECT
					: resource.getType() == IResource.PROJECT || !first.getParent().equals(resource.getParent())) {
				return false;
			}
		}
		return true;
	}
}
