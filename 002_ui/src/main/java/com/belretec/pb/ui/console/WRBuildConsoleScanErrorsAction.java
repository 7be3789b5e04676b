package com.belretec.pb.ui.console;

import com.belretec.pb.ui.errorparser.WRErrorParserFactory;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 *         Responsible for scanning and processing all errors reported after a
 *         project build, using the same error parsers used for console output
 *         processing. The point here is to fix a limitation of the console
 *         error processing due to the limited console buffer. When console
 *         errors scrolls out of console buffer, console errors are lost.
 *         Another situation is when the console is not in visible mode. For the
 *         two situations mentioned above, errors may be lost therefore the need
 *         for rescanning and processing according to the very same error parsers
 *         applied by default for console output processing.
 */
public class WRBuildConsoleScanErrorsAction extends Action {

	/**
	 * Annotation model of the console document; its positions are matched against the offset
	 * passed to checkAnnotations.
	 */
	protected WRBuildConsoleMarkerAnnotationModel fAnnotationModel;
	private WRBuildConsoleView fView;
	private IMarker fMarker = null;

	public WRBuildConsoleScanErrorsAction(WRBuildConsoleMarkerAnnotationModel model, WRBuildConsoleView view) {
		super(Messages.WRBuildConsoleScanErrorsAction_Text);
		setToolTipText(Messages.WRBuildConsoleScanErrorsAction_Tooltip);
		fAnnotationModel = model;
		fView = view;
	}

	/**
	 * Enables the action only when a marker of type scanErrorMarker sits exactly at the given
	 * offset; -1 means no position and always disables it.
	 */
	public void checkAnnotations(int offset) {

		if (offset == -1) {
			setEnabled(false);
			return;
		}

		// Search for annotation for offset location
		@SuppressWarnings("unchecked")
		Iterator<?> itAnno = fAnnotationModel.getAnnotationIterator();
		// Reset so a marker found by an earlier call cannot keep the action enabled at a new
		// offset.
		fMarker = null;
		// Stops at the first annotation whose position starts exactly at offset; later matches at
		// the same offset are ignored.
		while (itAnno.hasNext() && (fMarker == null)) {
			Object annotation = itAnno.next();
			if (annotation instanceof MarkerAnnotation) {
				MarkerAnnotation markerAnnotation = (MarkerAnnotation) annotation;
				Position position = fAnnotationModel.getPosition(markerAnnotation);
				if (position != null && position.offset == offset) {
					fMarker = markerAnnotation.getMarker();
				}
			}
		}

		// Enable action if we have a "scanErrorMarker" at that position
		boolean bMarkerOk = false;
		// A marker whose type cannot be read is treated as not matching, leaving the action
		// disabled.
		try {
			if ((fMarker != null)) {
				bMarkerOk = fMarker.getType().equals("com.belretec.pb.ui.scanErrorMarker"); //$NON-NLS-1$
			}
		} catch (CoreException e) {
		}
		setEnabled(bMarkerOk);
	}

	/**
	 * Assumes checkAnnotations last found a marker, since fMarker is used without a null check.
	 */
	public void run() {

		try {
			// One-element array so the anonymous runnable can write the highest document offset
			// back to this method; -1 means nothing was converted.
			final int[] lastMarkerPos = new int[1];
			final IResource projToScan = fMarker.getResource();

			final IWorkspace workspace = ResourcesPlugin.getWorkspace();

			// Long running task.. use workspace.run() with monitor
			workspace.run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {

					// First retrieve list of problem-holder markers
					// for the current projToScan, and save them for later delete..

					final ArrayList<IMarker> projectMarkers = new ArrayList<IMarker>();
					lastMarkerPos[0] = -1;
					final ArrayList<IMarker> markers = new ArrayList<IMarker>();
					// Searches the whole workspace, so placeholders of every project are seen and
					// filtered by the error.projectname attribute below.
					markers.addAll(Arrays.asList(workspace.getRoot().findMarkers(
							"com.belretec.pb.ui.problem_pholder", true, //$NON-NLS-1$
							IResource.DEPTH_INFINITE)));
					for (IMarker marker : markers) {
						IResource resource = marker.getResource();
						if (resource != null) {
							IProject contextProject = null;
							final String name = marker
											.getAttribute("error.projectname", null); //$NON-NLS-1$
									if (name != null) {
										contextProject = workspace.getRoot().getProject(name);
									}

									// Treat only "problemplaceholder" markers related to
									// current projToScan
									if (contextProject != null && contextProject.equals(projToScan)) {

										// Save "offset" attribute and remove offset change
										// listener
										int offset = WRErrorParserFactory.getMarkerOffset(marker);
										// The offset is read before the listener is removed so it
										// can be handed to the replacement marker.
										WRErrorParserFactory.removeOffSetChangeListener(marker);
										projectMarkers.add(marker);

										// Create real marker replicating original marker
										// attributes
										IMarker realMarker = resource
												.createMarker("com.belretec.pb.ui.problem"); //$NON-NLS-1$
										// The real problem marker copies every attribute of the
										// placeholder, including error.projectname.
										realMarker.setAttributes(marker.getAttributes());
										// restore offset change listener
										WRErrorParserFactory.addOffSetChangeListener(realMarker, offset);
										int docOffset = WRErrorParserFactory.getMarkerDocumentOffset(realMarker);
										// Keeps the largest document offset among the converted
										// markers, so the view later reveals the last problem.
										lastMarkerPos[0] = Math.max(lastMarkerPos[0], docOffset);
									}
						} // resource not null
					} // marker iteration end

					// Delete all the "problemplaceholder" markers
					if (projectMarkers.size() != 0) {
						// Placeholders are deleted only after the loop, never while the list being
						// iterated is still in use.
						IMarker[] markerArray = projectMarkers.toArray(new IMarker[projectMarkers.size()]);
						workspace.deleteMarkers(markerArray);
					}
				}
			}, new NullProgressMonitor());

			// Cleanup
			fMarker.delete();

			// Display feedback to user
			if (lastMarkerPos[0] != -1) {
				// Trigger all .. scanned errors by placeholders processing
				WRErrorParserFactory.notifyBuildFinished(fAnnotationModel);

				// Reveal last problem
				fView.revealPosition(lastMarkerPos[0], true);
			} else {
				// Display "no error found" message to user
				MessageDialog.openInformation(fView.getSite().getShell(), getText(),
						Messages.WRBuildConsoleScanErrorsAction_NoErrorsFound);
			}

		} catch (CoreException e) {
		}
	}

}
