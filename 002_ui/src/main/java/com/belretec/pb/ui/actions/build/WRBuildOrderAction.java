/*
 * Opens the workbench's Build Order preference page in a preference dialog whose parent is the
 * active workbench window's shell.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Action that opens the Build Order preference page.
 */
public class WRBuildOrderAction extends Action {
    public WRBuildOrderAction() {
        setText(Messages.WRBuildActions_Build_order);
        setToolTipText(Messages.WRBuildActions_Build_order_tooltip);
    }
    
    @Override
    public void run() {
        // The id of the standard Eclipse Build Order preference page, which selects the page the
        // dialog opens on.
        String pageId = "org.eclipse.ui.preferencePages.BuildOrder";
        PreferenceDialog propertyDialog = PreferencesUtil.createPreferenceDialogOn(UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
                pageId,
                null,
                null);
        propertyDialog.open();
    }
}
