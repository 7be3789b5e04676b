package com.belretec.pb.ui.actions;

import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetFileNode;
import com.belretec.pb.ui.content.build.WRVirtualBuildTargetFileNode;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.ide.IDE;

/**
 * Opens the selected files, and the files of selected build target file
 * nodes, in editors of a workbench page.
 */
public class WROpenFileAction extends SelectionListenerAction {

	private final IWorkbenchPage fPage;

	/**
	 * Creates the action.
	 *
	 * @param page the page to open the editors in
	 */
	public WROpenFileAction(IWorkbenchPage page) {
		super(Messages.OpenFileAction_text);
		setToolTipText(Messages.OpenFileAction_toolTip);
		fPage = page;
	}

	/**
	 * Returns the files of the current selection, or <code>null</code> if an
	 * element has none.
	 */
	private static List<IFile> getFiles(IStructuredSelection selection) {
		List<IFile> files = new ArrayList<IFile>();
		for (Iterator<?> it = selection.iterator(); it.hasNext();) {
			Object element = it.next();
			// Both node kinds are cast to WRBuildTargetElementNode and stand for their resource.
			if (element instanceof WRBuildTargetFileNode || element instanceof WRVirtualBuildTargetFileNode) {
				element = ((WRBuildTargetElementNode) element).getResource();
			}
			if (!(element instanceof IFile)) {
				// One element that is not a file disables the action for the whole selection.
				return null;
			}
			files.add((IFile) element);
		}
		return files;
	}

	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		// An empty selection leaves the action disabled.
		return super.updateSelection(selection) && !selection.isEmpty() && getFiles(selection) != null;
	}

	@Override
	public void run() {
		List<IFile> files = getFiles(getStructuredSelection());
		// The selection may have changed since enabling, so run checks again.
		if (files == null) {
			return;
		}
		for (IFile file : files) {
			try {
				IDE.openEditor(fPage, file);
			} catch (PartInitException e) {
				// A file that fails to open reports an error; the remaining files are still
				// opened.
				ErrorDialog.openError(fPage.getWorkbenchWindow().getShell(), Messages.OpenFileAction_openFileShellTitle, e.getMessage(), e.getStatus());
			}
		}
	}
}
