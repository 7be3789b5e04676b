/*
 * Tracks a single selected resource in an open project and enables itself when that project's
 * build info defines at least one build rule. updateSelection records the build, the project and
 * the resource, and both addActions variants then read them to create one WRBuildBuildRuleAction
 * for each rule name whose rule can be fetched. One variant fills a menu manager and ends with a
 * separator; the other adds dynamic contribution items to a menu contribution root.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.menus.IContributionRoot;

/**
 * Contributes an action for each build rule of the selected resource's project.
 */
public class WRBuildRulesManagerAction extends SelectionListenerAction {
    private IWRBuild fWRBuild;
    private IProject fProject;
    private IResource fResource;
    private IShellProvider fProvider;

    public WRBuildRulesManagerAction(IShellProvider provider) {
        // Created without text; the shell provider is kept for the rule actions created later.
        super(null);
        fProvider = provider;
    }
    
    @Override
    protected boolean updateSelection(IStructuredSelection selection) {
        // All state is reset first, so a rejected selection leaves fWRBuild null and addActions
        // then adds no rule actions.
        fWRBuild = null;
        fProject = null;
        fResource = null;

        if(selection.size() != 1)
            return false;

        // Check if we have a resource which belongs to an open project.
        Object o = selection.getFirstElement();
        // Non-resource elements are turned into resources through their IResource adapter; if the
        // adapter gives null, the selection is rejected.
        if(o instanceof IAdaptable)
            o = ((IAdaptable)o).getAdapter(IResource.class);
        if(o instanceof IResource) {
            fResource = (IResource)o;
            fProject = fResource.getProject();
            // Rejects closed projects, projects with no build and builds with zero rule keys.
            if (fProject != null && fProject.isOpen()) {
                fWRBuild = WRBuildManager.getInstance().getBuild(fProject);
                if (fWRBuild != null) {
                    if (fWRBuild.getBuildInfo().keysBuildRule().length > 0)
                        return true;
                }
            }
            return false;
        }

        return false;
    }

    public void addActions(IMenuManager manager) {
        if (fWRBuild != null) {
            String buildRules[] = fWRBuild.getBuildInfo().keysBuildRule();
            for (int iRule=0; iRule<buildRules.length; iRule++) {
                String ruleName = buildRules[iRule];
                // Rule keys whose rule fetches as null are skipped, so there can be fewer actions
                // than keys.
                if (fWRBuild.getBuildInfo().fetchBuildRule(ruleName) != null) {
                    WRBuildBuildRuleAction action = new WRBuildBuildRuleAction(fProvider, ruleName, fResource);
                    manager.add(action);
                }
            }
        }

        // Add separator-group
        manager.add(new Separator());
    }
    
    public void addActions(IContributionRoot additions) {
        if (fWRBuild != null) {
            String buildRules[] = fWRBuild.getBuildInfo().keysBuildRule();
            for (int iRule=0; iRule<buildRules.length; iRule++) {
                String ruleName = buildRules[iRule];
                if (fWRBuild.getBuildInfo().fetchBuildRule(ruleName) != null) {
                    WRBuildBuildRuleAction action = new WRBuildBuildRuleAction(fProvider, ruleName, fResource);
                    
                    // Marked dynamic so that the menu treats these items as depending on changing
                    // state rather than as fixed entries.
                    ActionContributionItem item = new ActionContributionItem(action) {
                        @Override
                        public boolean isDynamic() {
                            return true;
                        }
                    };
                    
                    additions.addContributionItem(item, null);
                }
            }
        }
    }
}
