/*
 * Creates rename and move actions for a view part and registers them for selection changes. It
 * puts them in the view's context menu and sets them as the workbench Rename and Move global
 * action handlers.
 */
package com.belretec.pb.ui.actions;

import com.belretec.ui.navigator.actions.WRActionGroup;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

public class WRRefactorActionGroup extends WRActionGroup {

    protected WRRenameResourceAction fRenameAction;
    protected WRMoveResourceAction fMoveAction;

    public WRRefactorActionGroup(IViewPart aViewPart) {
        super(aViewPart);
        createRenameAction();
    }

    private void createRenameAction() {
        fRenameAction = new WRRenameResourceAction(getSite().getShell());
        // As selection listeners, both actions update their enablement whenever the view selection
        // changes.
        addSelectionChangedListener(fRenameAction);

        fMoveAction = new WRMoveResourceAction(getSite().getShell());
        addSelectionChangedListener(fMoveAction);

    }

    public void fillContextMenu(IMenuManager aMenu) {
        // Move is appended to the "group.reorganize" group, and Rename is inserted right after
        // Move by its id.
        aMenu.appendToGroup("group.reorganize", fMoveAction);
        aMenu.insertAfter(fMoveAction.getId(), fRenameAction);

    }

    public void fillActionBars(IActionBars bars) {
        bars.setGlobalActionHandler(ActionFactory.RENAME.getId(), fRenameAction);
        bars.setGlobalActionHandler(ActionFactory.MOVE.getId(), fMoveAction);
        // Refreshes the action bars so the new handlers take effect.
        bars.updateActionBars();
    }
}
