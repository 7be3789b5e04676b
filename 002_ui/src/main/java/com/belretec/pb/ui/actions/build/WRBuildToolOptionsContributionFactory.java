/*
 * Adds the shared tool-options action to a menu only while the action is enabled. The item is
 * marked dynamic, so the menu rebuilds it each time it is shown.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class WRBuildToolOptionsContributionFactory extends ExtensionContributionFactory {

	public WRBuildToolOptionsContributionFactory() {
		super();
	}

	@Override
	public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {

		// The shared action's enablement reflects the last selection it received.
		WRBuildToolOptionsAction boAction = WRBuildActionManager.getInstance().getWRBuildToolOptionsAction();
		if (boAction.isEnabled()) {
			ActionContributionItem item = new ActionContributionItem(boAction) {

				@Override
				public boolean isDynamic() {
					return true;
				}					
			};					
			additions.addContributionItem(item, null);
		}
	}

}
