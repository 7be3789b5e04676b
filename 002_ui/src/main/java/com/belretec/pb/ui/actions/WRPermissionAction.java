/*
 * Sets or clears the read-only attribute on the files in the current selection, and reports all
 * failures together in one error dialog. The constructor fixes the direction. run passes it to
 * setAccessPermision, which walks getSelectedResources, changes each file's attributes and merges
 * every CoreException status into one MultiStatus. It then posts a permissions-changed event
 * through WRResourceEventManager. updateSelection decides enablement each time the selection
 * changes.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.core.api.project.WRResourceEventManager;
import com.belretec.pb.ui.nls.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Action that sets the selected files read only or writable.
 *
 */
public class WRPermissionAction extends SelectionListenerAction {

	/**
	 * True makes run clear the read-only flag, false sets it; only the constructor assigns it.
	 */
	private boolean fSetWritable = false;

	/**
	 * Constructor
	 * 
	 * @param text
	 *            action description
	 * @param setWritable
	 *            is to set writable or read only
	 */
	public WRPermissionAction(String text, boolean setWritable) {
		super(text);

		this.fSetWritable = setWritable;
	}

	public void run() {
		setAccessPermision(fSetWritable);
	}

	protected boolean updateSelection(IStructuredSelection selection) {
		// Enabled only for a non-empty selection whose resources are all files; one file plus one
		// folder disables the action.
		if (!selection.isEmpty() && this.selectionIsOfType(IResource.FILE))

			return true;

		return false;
	}

	private void setAccessPermision(boolean writable) {
		MultiStatus errorStatus = null;
		IResource res;
		List resources = getSelectedResources();
		for (Iterator nextResource = resources.iterator(); nextResource
				.hasNext();) {
			res = (IResource) nextResource.next();
			// Folders and projects in the selection are skipped, so only files have their
			// attributes changed.
			if (res instanceof IFile) {
				ResourceAttributes attrs = res.getResourceAttributes();
				// A null result means the attributes are not available for this resource, and the
				// file is left unchanged without any error.
				if (attrs != null) {
					// Read-only is the inverse of writable, so setWritable=true clears the flag.
					attrs.setReadOnly(!writable);
					try {
						res.setResourceAttributes(attrs);
					} catch (CoreException e) {
						// The MultiStatus is created on the first failure only, so a non-null
						// value later means at least one file failed; the loop still goes on to
						// the remaining files.
						if (errorStatus == null)
							errorStatus = new MultiStatus(
									"com.belretec.pb.ui", IStatus.ERROR,//$NON-NLS-1$
									Messages.WRPermissionAction_problems_setting_attributes, null);
						IStatus status = e.getStatus();
						errorStatus.merge(status);
					}
				}
			}
		}
		// The dialog opens once, after all files are processed, and lists every merged failure.
		if (errorStatus != null)
			ErrorDialog.openError(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(),
					Messages.WRPermissionAction_problems, null, errorStatus);

		// notify listeners about the changed permissions
		WRResourceEventManager.getInstance()
				.postResourcePermissionsChangedEvent(null);
	}
}
