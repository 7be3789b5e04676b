/*
 * Connects WREditActionGroup to a common navigator view. init creates and sets the group only when
 * the view site is an ICommonViewerWorkbenchSite whose part is an IViewPart, and returns early
 * without a group in every other case.
 */
package com.belretec.pb.ui.actions;

import com.belretec.ui.navigator.actions.WRActionProvider;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class WREditActionProvider extends WRActionProvider {

    private WREditActionGroup fEditGroup;

    /* (non-Javadoc)
     * @see org.eclipse.ui.navigator.CommonActionProvider#init(org.eclipse.ui.navigator.ICommonActionExtensionSite)
     */
    public void init(ICommonActionExtensionSite site) {
        super.init(site);
        // A missing view site or part ends init after the superclass setup, so fEditGroup stays
        // null.
        if(site.getViewSite() == null) 
            return;
        if(site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
            ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) site.getViewSite();
            if(workbenchSite.getPart() == null)
                return;
            if(workbenchSite.getPart() instanceof IViewPart){
                IViewPart viewPart = (IViewPart) workbenchSite.getPart();
                fEditGroup = new WREditActionGroup(viewPart);
                setGroup(fEditGroup);
            }
        }        
    }
}
