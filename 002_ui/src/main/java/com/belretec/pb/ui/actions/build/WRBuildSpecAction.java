/*
 * Menu action bound to one build and one build spec name; running it makes that name the build's
 * active spec. The name serves as the label and is appended to the localized prefix for both the
 * description and the tooltip.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.ui.nls.Messages;

import org.eclipse.jface.action.Action;

/**
 * Action that selects the active build spec.
 */
public class WRBuildSpecAction extends Action {
    private IWRBuild fWRBuild;
    private String fBuildSpec;

    public WRBuildSpecAction(IWRBuild build, String buildSpec) {
        fWRBuild = build;
        fBuildSpec = buildSpec;
        setText(buildSpec);
        setDescription(Messages.WRBuildSpecAction_Select_Active_Build_Spec + buildSpec);
        setToolTipText(Messages.WRBuildSpecAction_Select_Active_Build_Spec + buildSpec);
    }

    @Override
    public void run() {
        fWRBuild.setActiveBuildSpec(fBuildSpec);
    }
}
