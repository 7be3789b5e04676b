/* Stand-in for the vendor's UI plug-in's WRActionGroup: an action group of a navigator view that keeps its actions in step with the selection. */
package com.belretec.ui.navigator.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

/**
 * Action group of a navigator view part. Actions registered with
 * {@link #addSelectionChangedListener(ISelectionChangedListener)} receive the selection of every
 * context set on the group.
 */
public abstract class WRActionGroup extends ActionGroup {

	private final IViewPart fViewPart;
	private final List<ISelectionChangedListener> fListeners = new ArrayList<>();

	/**
	 * Creates the group.
	 *
	 * @param viewPart the view part the actions work in
	 */
	protected WRActionGroup(IViewPart viewPart) {
		fViewPart = viewPart;
	}

	/**
	 * Returns the view part.
	 *
	 * @return the view part given to the constructor
	 */
	public IViewPart getViewPart() {
		return fViewPart;
	}

	/**
	 * Returns the site of the view part.
	 *
	 * @return the site
	 */
	public IWorkbenchPartSite getSite() {
		return fViewPart.getSite();
	}

	/**
	 * Registers an action that follows the selection of the group's context.
	 *
	 * @param listener the action
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.add(listener);
	}

	/**
	 * Passes the selection of the current context to one action.
	 *
	 * @param listener the action
	 */
	public void updateSelection(ISelectionChangedListener listener) {
		ISelection selection = getContext() != null ? getContext().getSelection() : null;
		IStructuredSelection structured = selection instanceof IStructuredSelection
				? (IStructuredSelection) selection : StructuredSelection.EMPTY;
		if (listener instanceof BaseSelectionListenerAction) {
			((BaseSelectionListenerAction) listener).selectionChanged(structured);
		}
		else {
			listener.selectionChanged(new SelectionChangedEvent(getSite().getSelectionProvider(), structured));
		}
	}

	/**
	 * Sets the context and passes its selection to the registered actions; clearing the context
	 * leaves the actions as they are.
	 */
	@Override
	public void setContext(ActionContext context) {
		super.setContext(context);
		if (context == null) {
			return;
		}
		for (ISelectionChangedListener listener : fListeners) {
			updateSelection(listener);
		}
	}

	/**
	 * Forgets the registered actions.
	 */
	@Override
	public void dispose() {
		fListeners.clear();
		super.dispose();
	}
}
