/* Stand-in for the vendor's UI plug-in's WRActionProvider: a Common Navigator action provider that hands its work to an action group. */
package com.belretec.ui.navigator.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Navigator action provider whose menus and action bars come from the {@link WRActionGroup} set
 * with {@link #setGroup(WRActionGroup)}. The provider's context is passed to the group before it
 * contributes.
 */
public abstract class WRActionProvider extends CommonActionProvider {

	private WRActionGroup fGroup;

	/**
	 * Sets the group that contributes the actions.
	 *
	 * @param group the group
	 */
	public void setGroup(WRActionGroup group) {
		fGroup = group;
	}

	/**
	 * Sets the context of this provider and of its group.
	 */
	@Override
	public void setContext(ActionContext context) {
		super.setContext(context);
		if (fGroup != null) {
			fGroup.setContext(context);
		}
	}

	/**
	 * Lets the group fill the context menu.
	 */
	@Override
	public void fillContextMenu(IMenuManager menu) {
		if (fGroup != null) {
			fGroup.setContext(getContext());
			fGroup.fillContextMenu(menu);
		}
	}

	/**
	 * Lets the group fill the action bars.
	 */
	@Override
	public void fillActionBars(IActionBars actionBars) {
		if (fGroup != null) {
			fGroup.setContext(getContext());
			fGroup.fillActionBars(actionBars);
		}
	}

	/**
	 * Lets the group update the action bars.
	 */
	@Override
	public void updateActionBars() {
		if (fGroup != null) {
			fGroup.setContext(getContext());
			fGroup.updateActionBars();
		}
	}

	/**
	 * Disposes the group.
	 */
	@Override
	public void dispose() {
		if (fGroup != null) {
			fGroup.dispose();
		}
		super.dispose();
	}

	/**
	 * Refreshes the viewers of all open navigator views.
	 */
	public static void refreshProjectViewers() {
		for (CommonNavigator navigator : getNavigators()) {
			navigator.getCommonViewer().refresh();
		}
	}

	/**
	 * Selects elements in the viewers of all open navigator views.
	 *
	 * @param selection the elements
	 * @param reveal true to scroll the selection into view
	 */
	public static void setProjectViewerSelection(IStructuredSelection selection, boolean reveal) {
		for (CommonNavigator navigator : getNavigators()) {
			navigator.getCommonViewer().setSelection(selection, reveal);
		}
	}

	private static List<CommonNavigator> getNavigators() {
		List<CommonNavigator> navigators = new ArrayList<>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IViewReference reference : page.getViewReferences()) {
					IWorkbenchPart part = reference.getPart(false);
					if (part instanceof CommonNavigator) {
						navigators.add((CommonNavigator) part);
					}
				}
			}
		}
		return navigators;
	}
}
