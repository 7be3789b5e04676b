package com.belretec.pb.ui.console;

import com.belretec.pb.ui.errorparser.WRErrorParserFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Annotation model of the build console document: one {@link MarkerAnnotation}
 * for each marker the error parsers created, placed on the console line the
 * marker was found in. Annotations of markers deleted from the workspace are
 * dropped, and the connected console view is redrawn on every change.
 */
public class WRBuildConsoleMarkerAnnotationModel extends AnnotationModel {

	/** The annotation of each marker in the model. */
	private final Map<IMarker, MarkerAnnotation> fMarkerAnnotations = new HashMap<IMarker, MarkerAnnotation>();

	/** The view showing the annotations, or <code>null</code>. */
	private WRBuildConsoleView fConsoleView;

	/**
	 * Creates the model and starts listening to marker deletions of the
	 * workspace.
	 *
	 * @param workspace the workspace the markers belong to
	 */
	public WRBuildConsoleMarkerAnnotationModel(IWorkspace workspace) {
		// Only POST_CHANGE events are handled, and listeners are notified once per event, only if
		// an annotation was actually removed.
		workspace.addResourceChangeListener(new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				boolean bChanged = false;
				// A null type with subtypes included yields the deltas of every marker type.
				for (IMarkerDelta delta : event.findMarkerDeltas(null, true)) {
					if (delta.getKind() == IResourceDelta.REMOVED) {
						bChanged |= removeMarkerAnnotation(delta.getMarker());
					}
				}
				if (bChanged) {
					fireModelChanged();
				}
			}
		}, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Connects the view that shows the annotations.
	 *
	 * @param view the console view, or <code>null</code> when it is disposed
	 */
	public void setConsoleView(WRBuildConsoleView view) {
		fConsoleView = view;
	}

	/**
	 * Adds the annotation of a marker, or moves it to the marker's current
	 * console line. Listeners are notified by {@link #fireModelChanged()}.
	 *
	 * @param marker a marker created by the error parsers
	 */
	public void updateMarkerAnnotation(IMarker marker) {
		// A marker deleted by a later build keeps no annotation.
		if (!marker.exists()) {
			removeMarkerAnnotation(marker);
			return;
		}
		// With no document connected the annotation gets length 0.
		int offset = WRErrorParserFactory.getMarkerDocumentOffset(marker);
		int length = 0;
		if (fDocument != null) {
			try {
				// The annotation spans the length of the console line holding the offset; an
				// offset outside the document drops the annotation.
				length = fDocument.getLineInformationOfOffset(offset).getLength();
			} catch (BadLocationException e) {
				// not in the document (any more)
				removeMarkerAnnotation(marker);
				return;
			}
		}
		// The map and the inherited annotations change under the model's lock so both always
		// agree.
		synchronized (getLockObject()) {
			MarkerAnnotation annotation = fMarkerAnnotations.get(marker);
			if (annotation == null) {
				annotation = new MarkerAnnotation(marker);
				fMarkerAnnotations.put(marker, annotation);
			} else {
				// Removed and added again with the new position; false defers notification to
				// fireModelChanged().
				removeAnnotation(annotation, false);
			}
			try {
				addAnnotation(annotation, new Position(offset, length), false);
			} catch (BadLocationException e) {
				// Keeps the map holding only annotations that are in the model.
				fMarkerAnnotations.remove(marker);
			}
		}
	}

	/**
	 * Removes the annotation of a marker. Listeners are notified by
	 * {@link #fireModelChanged()}.
	 *
	 * @param marker the marker
	 */
	public void deleteMarkerAnnotation(IMarker marker) {
		removeMarkerAnnotation(marker);
	}

	/**
	 * Removes the annotation of a marker without notifying listeners.
	 *
	 * @return <code>true</code> if the marker had an annotation
	 */
	private boolean removeMarkerAnnotation(IMarker marker) {
		synchronized (getLockObject()) {
			MarkerAnnotation annotation = fMarkerAnnotations.remove(marker);
			if (annotation == null) {
				return false;
			}
			removeAnnotation(annotation, false);
			return true;
		}
	}

	@Override
	protected void removeAllAnnotations(boolean fireModelChanged) {
		synchronized (getLockObject()) {
			// The map is cleared too, so no entry outlives the annotation it maps to.
			fMarkerAnnotations.clear();
		}
		super.removeAllAnnotations(fireModelChanged);
	}

	/**
	 * Notifies the listeners after a batch of updates.
	 */
	@Override
	public void fireModelChanged() {
		// Widens the inherited method to public so callers can notify once after a batch of
		// updates.
		super.fireModelChanged();
	}

	@Override
	protected void fireModelChanged(AnnotationModelEvent event) {
		super.fireModelChanged(event);
		// Read once because setConsoleView may set it to null meanwhile.
		WRBuildConsoleView view = fConsoleView;
		if (view != null) {
			// Every change of the model redraws the view.
			view.scanMarkersChanged();
		}
	}
}
