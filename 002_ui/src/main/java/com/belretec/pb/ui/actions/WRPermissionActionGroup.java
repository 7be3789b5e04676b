/*
 * Creates one read-only action and one writable action per group and shows both in an attributes
 * submenu of the context menu whenever something is selected. Both actions are registered as
 * selection listeners at construction, so their enablement follows the viewer's selection apart
 * from the menu itself.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.navigator.actions.WRActionGroup;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

/**
 * Action group that adds the attribute actions to the context menu.
 * 
 *
 */
public class WRPermissionActionGroup extends WRActionGroup {

	private WRPermissionAction fSetReadOnlyAction;

	private WRPermissionAction fSetWritableAction;

	public WRPermissionActionGroup(IViewPart viewPart) {
		super(viewPart);

		createPermissionActions();
	}

	/**
	 * Create Attribute Actions
	 */
	private void createPermissionActions() {
		// Passing false makes this action mark files read-only; the writable action below passes
		// true.
		fSetReadOnlyAction = new WRPermissionAction(
				Messages.WRPermissionAction_Set_ro, false);
		// Without this registration updateSelection would never run, and the action's enabled
		// state would not follow the selection.
		addSelectionChangedListener(fSetReadOnlyAction);

		fSetWritableAction = new WRPermissionAction(
				Messages.WRPermissionAction_Set_wr, true);
		addSelectionChangedListener(fSetWritableAction);
	}

	/**
	 * Extend the context menue
	 */
	public void fillContextMenu(IMenuManager manager) {
		IStructuredSelection selection = (IStructuredSelection) getContext()
				.getSelection();

		// The submenu is added for any non-empty selection, so folders or projects still see it,
		// with both actions disabled by their file-only check.
		if (!selection.isEmpty()) {
			MenuManager permissionMenu = new MenuManager(
					Messages.WRPermissionAction_Attributes, "attrSubMenu"); //$NON-NLS-1$

			// This expects the context menu to already contain a "group.edit" group.
			manager.appendToGroup("group.edit", //$NON-NLS-1$
					permissionMenu);

			permissionMenu.add(fSetReadOnlyAction);
			permissionMenu.add(fSetWritableAction);
		}
	}

}
