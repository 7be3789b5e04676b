package com.belretec.pb.ui.actions.build;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * A view whose list shows and selects what a test gives it, publishing the selection as the
 * Project Explorer does.
 */
public class SelectionView extends ViewPart {

	private ListViewer fViewer;

	@Override
	public void createPartControl(Composite parent) {
		fViewer = new ListViewer(parent, SWT.MULTI);
		fViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Registering the viewer as the site's selection provider makes the list's selection the
		// one commands and menus see when this view is active, as with the Project Explorer.
		getSite().setSelectionProvider(fViewer);
	}

	/**
	 * Shows and selects the elements.
	 *
	 * @param elements the elements
	 */
	public void select(Object... elements) {
		// The input is set before the selection, because a viewer selects only elements it already
		// shows.
		fViewer.setInput(elements);
		fViewer.setSelection(new StructuredSelection(elements));
	}

	@Override
	public void setFocus() {
		fViewer.getControl().setFocus();
	}
}
