package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.window.IShellProvider;

/**
 * Adds a clean functionality for the currently selected project(s).
 */
public class WRBuildCleanAction extends WRBuildAction {
    /**
     * The Action constructor.
     *
     * @param provider:   the IShellProvider used for show error messages e.t.c.
     */
    public WRBuildCleanAction(IShellProvider provider) {
        // CLEAN_BUILD kind is fixed here; the selected projects come from the base action's
        // selection handling.
        super(provider, IncrementalProjectBuilder.CLEAN_BUILD);
        setText(Messages.WRBuildActions_Clean);
        setToolTipText(Messages.WRBuildActions_Build_clean_in_selected_Projects);
        setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildCleanProject_disabled));
        setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildCleanProject));
        setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildCleanProject));
    }
}
