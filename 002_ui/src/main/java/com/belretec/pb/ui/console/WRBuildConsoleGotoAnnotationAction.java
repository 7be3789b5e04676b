package com.belretec.pb.ui.console;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Moves the console caret to the next or previous error or warning line and
 * reveals it, which opens its source when the console is linked.
 */
public class WRBuildConsoleGotoAnnotationAction extends Action {

	/** Direction value of the "next error" action. */
	private static final int NEXT = 0;

	private final WRBuildConsoleView fView;
	private final WRBuildConsoleMarkerAnnotationModel fAnnotationModel;
	private final int fDirection;
	/** The line offset enablement was last computed for. */
	private int fOffset = -1;
	/** Re-checks the enablement at the caret when the annotations change. */
	private final IAnnotationModelListener fModelListener = new IAnnotationModelListener() {
		public void modelChanged(IAnnotationModel model) {
			// The model also fires from workspace change events, which need not arrive on the UI
			// thread, so the check is posted to the display thread and skipped once the viewer is
			// gone.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (fView.fTextViewer != null && !fView.fTextViewer.getTextWidget().isDisposed()) {
						checkAnnotations(fView.getCaretLineOffset());
					}
				}
			});
		}
	};

	/**
	 * Creates the action.
	 *
	 * @param view the console view
	 * @param model the annotation model of the console
	 * @param direction <code>0</code> for the next error, <code>1</code> for the previous one
	 */
	public WRBuildConsoleGotoAnnotationAction(WRBuildConsoleView view, WRBuildConsoleMarkerAnnotationModel model, int direction) {
		super(direction == NEXT ? Messages.WRBuildConsoleGotoAnnotationAction_Next_Text : Messages.WRBuildConsoleGotoAnnotationAction_Previous_Text);
		setToolTipText(direction == NEXT ? Messages.WRBuildConsoleGotoAnnotationAction_Next_ToolTip : Messages.WRBuildConsoleGotoAnnotationAction_Previous_ToolTip);
		setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(direction == NEXT ? PBImageRegistry.ICON_NextError : PBImageRegistry.ICON_PreviousError));
		fView = view;
		fAnnotationModel = model;
		fDirection = direction;
		fAnnotationModel.addAnnotationModelListener(fModelListener);
		setEnabled(false);
	}

	/**
	 * Enables the action if an error or warning line lies after (next) or
	 * before (previous) the given line offset.
	 *
	 * @param offset the start offset of the current console line, -1 for none
	 */
	public void checkAnnotations(int offset) {
		// Kept for run(), which searches from this offset, so it must be refreshed whenever the
		// caret line changes.
		fOffset = offset;
		setEnabled(offset != -1 && findTarget() != -1);
	}

	/**
	 * Returns the offset of the nearest annotation in this action's
	 * direction, or -1.
	 */
	private int findTarget() {
		int target = -1;
		Iterator<?> itAnno = fAnnotationModel.getAnnotationIterator();
		while (itAnno.hasNext()) {
			Object annotation = itAnno.next();
			if (annotation instanceof MarkerAnnotation) {
				Position position = fAnnotationModel.getPosition((MarkerAnnotation) annotation);
				if (position == null) {
					continue;
				}
				int candidate = position.offset;
				// Next takes the smallest offset above fOffset, previous the largest below it;
				// offsets are never negative, so the initial -1 accepts the first lower candidate.
				// Example: fOffset 50, annotations at 10, 40, 80, 120: next gives 80, previous 40.
				if (fDirection == NEXT ? candidate > fOffset && (target == -1 || candidate < target)
						: candidate < fOffset && candidate > target) {
					target = candidate;
				}
			}
		}
		return target;
	}

	@Override
	public void run() {
		int target = findTarget();
		if (target != -1) {
			fView.revealPosition(target, true);
		}
	}

	/**
	 * Stops following the annotation model.
	 */
	public void cleanup() {
		// Until this is called the model keeps this action and its view reachable and keeps
		// posting checks.
		fAnnotationModel.removeAnnotationModelListener(fModelListener);
	}
}
