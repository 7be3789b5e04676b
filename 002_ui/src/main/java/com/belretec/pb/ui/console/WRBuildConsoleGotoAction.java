package com.belretec.pb.ui.console;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.errorparser.IWBErrorParserManager;
import com.belretec.pb.ui.nls.Messages;

import java.util.Iterator;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Opens the source location of the error or warning on the console line at
 * the caret: the marker's file, the external file it names, or a file the
 * user selects in the marker's folder or project.
 */
public class WRBuildConsoleGotoAction extends Action {

	private final WRBuildConsoleMarkerAnnotationModel fAnnotationModel;
	private final IWorkbenchPage fPage;
	/** The marker of the current console line, or <code>null</code>. */
	private IMarker fMarker;

	/**
	 * Creates the action.
	 *
	 * @param model the annotation model of the console
	 * @param page the page to open editors in
	 */
	public WRBuildConsoleGotoAction(WRBuildConsoleMarkerAnnotationModel model, IWorkbenchPage page) {
		super(Messages.WRBuildConsoleGotoAction_Text);
		setToolTipText(Messages.WRBuildConsoleGotoAction_ToolTip);
		fAnnotationModel = model;
		fPage = page;
		setEnabled(false);
	}

	/**
	 * Enables the action if a marker other than a scan marker starts at the
	 * given line offset.
	 *
	 * @param offset the start offset of a console line, -1 for none
	 */
	public void checkAnnotations(int offset) {
		// Cleared first so a marker from the previous line never keeps the action enabled; an
		// offset of -1 leaves it null and the action disabled.
		fMarker = null;
		Iterator<?> itAnno = fAnnotationModel.getAnnotationIterator();
		// Stops at the first openable marker at the offset, so when several share it the one the
		// iterator yields first wins.
		while (offset != -1 && itAnno.hasNext() && fMarker == null) {
			Object annotation = itAnno.next();
			if (annotation instanceof MarkerAnnotation) {
				IMarker marker = ((MarkerAnnotation) annotation).getMarker();
				Position position = fAnnotationModel.getPosition((MarkerAnnotation) annotation);
				if (position != null && position.offset == offset && isOpenable(marker)) {
					fMarker = marker;
				}
			}
		}
		setEnabled(fMarker != null);
	}

	/**
	 * Scan markers are handled by the scan action; a deleted marker or one
	 * whose type cannot be read is not opened.
	 */
	private static boolean isOpenable(IMarker marker) {
		try {
			return !IWBErrorParserManager.WR_MODEL_PROBLEM_MARKER_SCAN.equals(marker.getType());
		} catch (CoreException e) {
			// A marker whose type cannot be read counts as not openable.
			return false;
		}
	}

	@Override
	public void run() {
		// Read once, so the checks and the open below all use the same marker.
		IMarker marker = fMarker;
		// A marker deleted since the caret moved opens nothing.
		if (marker == null || !marker.exists()) {
			return;
		}
		try {
			IEditorPart editor = null;
			String externalPath = marker.getAttribute(IWBErrorParserManager.WR_MODEL_MARKER_EXTERNALPATH, null);
			IResource resource = marker.getResource();
			// Opening on the marker already goes to its line, so no gotoMarker follows.
			if (resource instanceof IFile) {
				IDE.openEditor(fPage, marker);
				return;
			}
			// A file outside the workspace gets its marker on the project with the external path
			// set, so the path is checked before the container case.
			if (externalPath != null) {
				editor = IDE.openEditorOnFileStore(fPage, EFS.getLocalFileSystem().getStore(new Path(externalPath)));
			} else if (resource instanceof IContainer) {
				ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(fPage.getWorkbenchWindow().getShell(), (IContainer) resource, IResource.FILE);
				dialog.setTitle(Messages.WRBuildConsoleGotoAction_Select_Resource);
				// Cancel or an empty selection opens nothing.
				if (dialog.open() != Window.OK || dialog.getResult().length == 0) {
					return;
				}
				editor = IDE.openEditor(fPage, (IFile) dialog.getResult()[0]);
			}
			// Stays null when the resource is neither a file nor a container and no external path
			// is set.
			if (editor != null) {
				IDE.gotoMarker(editor, marker);
			}
		} catch (PartInitException e) {
			// A failure to open is only logged.
			UIProjectBuildPlugin.getDefault().getLog().log(e.getStatus());
		}
	}
}
