/*
 * Command handler that runs whichever of two WRBuildEnabledTester actions is enabled and labels
 * the menu item after it, trying the build-target action first and the build-folder action second.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.internal.WRBuildEnabledTester;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class WRBuildContextHandler extends AbstractHandler implements IElementUpdater {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // When neither action is enabled nothing runs, and null is returned in every case.
        if (WRBuildEnabledTester.getBuildTargetAction().isEnabled()) {
            WRBuildEnabledTester.getBuildTargetAction().run();
        } else if (WRBuildEnabledTester.getBuildFolderAction().isEnabled()) {
            WRBuildEnabledTester.getBuildFolderAction().run();
        }
        return null;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void updateElement(UIElement element, Map parameters) {
        // Uses the same order as execute, so the label and tooltip match the action that would
        // run. With neither enabled, the element keeps its current text.
        if (WRBuildEnabledTester.getBuildTargetAction().isEnabled()) {
            element.setText(WRBuildEnabledTester.getBuildTargetAction().getText());
            element.setTooltip(WRBuildEnabledTester.getBuildTargetAction().getToolTipText());
        } else if (WRBuildEnabledTester.getBuildFolderAction().isEnabled()) {
            element.setText(WRBuildEnabledTester.getBuildFolderAction().getText());
            element.setTooltip(WRBuildEnabledTester.getBuildFolderAction().getToolTipText());
        }
    }

}
