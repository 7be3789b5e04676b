/*
 * Attaches a refactor action group to a navigator view. init creates the group and sets it only
 * when the view site is a common viewer workbench site whose part is a view part; otherwise no
 * group is set and fRefactorGroup stays null.
 */
package com.belretec.pb.ui.actions;

import com.belretec.ui.navigator.actions.WRActionProvider;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class WRRefactorActionProvider extends WRActionProvider {
    private WRRefactorActionGroup fRefactorGroup;

    public void init(ICommonActionExtensionSite aSite) {
        super.init(aSite);
        if (aSite.getViewSite() == null
                || !(aSite.getViewSite() instanceof ICommonViewerWorkbenchSite)) {
            return;
        }
        ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) aSite
                .getViewSite();
        if (workbenchSite.getPart() == null
                || !(workbenchSite.getPart() instanceof IViewPart)) {
            return;
        }
        IViewPart viewPart = (IViewPart) workbenchSite.getPart();
        // The group's actions take their dialog shell from this part's site.
        fRefactorGroup = new WRRefactorActionGroup(viewPart);
        setGroup(fRefactorGroup);
    }
}
