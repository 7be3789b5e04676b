/*
 * Contributes the shared drop-down build spec action, taken from the action manager, as a single
 * item at the menu location this factory is registered for.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class WRBuildSpecMenuContributionFactory extends ExtensionContributionFactory
{

   public WRBuildSpecMenuContributionFactory()
   {
      super();
   }

   @Override
   public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions)
   {
      WRBuildSpecDropDownAction bsAction = WRBuildActionManager.getInstance().getWRBuildSpecDropDownAction();

      // Marking the item dynamic makes the menu manager refill it whenever the menu is updated,
      // instead of keeping a cached widget.
      ActionContributionItem item = new ActionContributionItem(bsAction)
      {
         @Override
         public boolean isDynamic()
         {
            return true;
         }
      };
      
      additions.addContributionItem(item, null);
   }
}
