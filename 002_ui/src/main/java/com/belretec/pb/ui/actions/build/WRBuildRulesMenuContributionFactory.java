/*
 * Fills a menu contribution root with build rule items through the shared rules manager action
 * from WRBuildActionManager, and adds nothing when that action is disabled because its last
 * selection update rejected the selection.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class WRBuildRulesMenuContributionFactory
    extends ExtensionContributionFactory {

    @Override
    public void createContributionItems(final IServiceLocator serviceLocator,
            final IContributionRoot additions) {
        
        WRBuildRulesManagerAction rulesAction = WRBuildActionManager.getInstance().getWRBuildRulesManagerAction();
        if (rulesAction.isEnabled()) {
            rulesAction.addActions(additions);
        }
    }
}
