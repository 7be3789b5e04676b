/*
 * Builds the edit actions for a navigator view part: copy, paste, resource deletion, removal of
 * build-target entries, and adding virtual containers to build targets. The constructor creates
 * all of them at once and registers each one as a selection listener, so they track the view's
 * selection. Copy and paste share one Clipboard that this group owns and releases in dispose. The
 * context menu always offers copy and paste, and shows the other three only while they are
 * enabled. The global Delete key is routed to resource deletion first and falls back to
 * build-target entry removal.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.ui.actions.build.WRBuildTargetAddVirtualContainerAction;
import com.belretec.pb.ui.actions.build.WRRemoveBuildTargetEntityAction;
import com.belretec.ui.navigator.actions.WRActionGroup;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;

public class WREditActionGroup extends WRActionGroup {
     
    protected WRCopyAction fCopyAction;
    protected WRPasteAction fPasteAction;
    /**
     * Created on the view shell's display and shared by the copy and paste actions. It stays
     * non-null until dispose.
     */
    private Clipboard fClipboard;
    protected WRDeleteResourceAction fDeleteAction;
    private WRRemoveBuildTargetEntityAction fRemoveBuildTargetEntityAction;
    private WRBuildTargetAddVirtualContainerAction fAddVirtualContainerAction;
    
    public WREditActionGroup(IViewPart viewPart) {
        super(viewPart);
        makeActions();
    }

    public void dispose() {
        // The null check and reset make a second dispose call harmless for the clipboard.
        if (fClipboard != null) {
            fClipboard.dispose();
            fClipboard= null;
        }
        super.dispose();
    }

    private void makeActions() {
        // The guard keeps an existing clipboard. makeActions runs only from the constructor, where
        // the field is still null.
        if (fClipboard == null) {
            fClipboard= new Clipboard(getSite().getShell().getDisplay());
        }
        
        // Paste is created before copy because the copy action receives the paste action as an
        // argument.
        fPasteAction= new WRPasteAction(
            getSite().getShell(),
            fClipboard);
        fPasteAction.setDisabledImageDescriptor(
            PlatformUI
            .getWorkbench()
            .getSharedImages()
            .getImageDescriptor("IMG_TOOL_PASTE_DISABLED")); //$NON-NLS-1$
        fPasteAction.setImageDescriptor(
            PlatformUI
            .getWorkbench()
            .getSharedImages()
            .getImageDescriptor("IMG_TOOL_PASTE")); //$NON-NLS-1$
        
        addSelectionChangedListener(fPasteAction);
        
        fCopyAction= new WRCopyAction(
            getSite().getShell(),
            fClipboard,
            fPasteAction);
        fCopyAction.setDisabledImageDescriptor(
            PlatformUI
            .getWorkbench()
            .getSharedImages()
            .getImageDescriptor("IMG_TOOL_COPY_DISABLED")); //$NON-NLS-1$
        fCopyAction.setImageDescriptor(
            PlatformUI
            .getWorkbench()
            .getSharedImages()
            .getImageDescriptor("IMG_TOOL_COPY")); //$NON-NLS-1$
        
        addSelectionChangedListener(fCopyAction);
        
        // The delete action requires a non-null shell and throws IllegalArgumentException
        // otherwise.
        fDeleteAction = new WRDeleteResourceAction(getSite().getShell());
        fDeleteAction.setDisabledImageDescriptor(
            PlatformUI
            .getWorkbench()
            .getSharedImages()
            .getImageDescriptor("IMG_TOOL_DELETE_DISABLED")); //$NON-NLS-1$
        fDeleteAction.setImageDescriptor(
            PlatformUI
            .getWorkbench()
            .getSharedImages()
            .getImageDescriptor("IMG_TOOL_DELETE")); //$NON-NLS-1$
        fDeleteAction.setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
        addSelectionChangedListener(fDeleteAction);

        // Build-target nodes are not resources: they are removed and given virtual containers by
        // these two actions.
        fRemoveBuildTargetEntityAction = new WRRemoveBuildTargetEntityAction(getSite().getShell());
        addSelectionChangedListener(fRemoveBuildTargetEntityAction);
        fAddVirtualContainerAction = new WRBuildTargetAddVirtualContainerAction(getSite());
        addSelectionChangedListener(fAddVirtualContainerAction);
    }

    public void fillContextMenu(IMenuManager manager) {
        manager.appendToGroup("group.edit", fCopyAction); //$NON-NLS-1$
        manager.appendToGroup("group.edit", fPasteAction); //$NON-NLS-1$
        // Disabled delete, removal and add-container actions are left out of the menu entirely
        // rather than shown greyed out.
        if (fDeleteAction.isEnabled()) {
            manager.appendToGroup("group.edit", fDeleteAction); //$NON-NLS-1$
        }
        if (fRemoveBuildTargetEntityAction.isEnabled()) {
            manager.appendToGroup("group.edit", fRemoveBuildTargetEntityAction); //$NON-NLS-1$
        }
        if (fAddVirtualContainerAction.isEnabled()) {
            manager.appendToGroup("group.edit", fAddVirtualContainerAction); //$NON-NLS-1$
        }
    }

    public void fillActionBars(IActionBars bars) {
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), fCopyAction);
        bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), fPasteAction);
        // Resource deletion gets the global Delete handler when it is enabled after
        // updateSelection. Otherwise build-target entry removal gets it if enabled. If neither is
        // enabled, this method does not set the Delete handler.
        updateSelection(fDeleteAction); 
        if (fDeleteAction.isEnabled()) {
            bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), fDeleteAction);
        } else {
            updateSelection(fRemoveBuildTargetEntityAction);
            if (fRemoveBuildTargetEntityAction.isEnabled()) {
                bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), fRemoveBuildTargetEntityAction);
            }
        }
        
        bars.updateActionBars();
    }

    public void setContext(ActionContext context) {
        super.setContext(context);
    }

    public void updateActionBars() {
        super.updateActionBars();
    }
    
    /**
     * Lets subclasses reach the delete action that this group created and registered.
     */
    protected WRDeleteResourceAction getDeleteAction(){
        return fDeleteAction;
    }
    
    /**
     * @return Returns the fCopyAction.
     */
    protected WRCopyAction getCopyAction() {
        return fCopyAction;
    }
}
