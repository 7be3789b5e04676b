/*
 * During init, creates a WRPermissionActionGroup for the hosting view and passes it to the
 * inherited setGroup.
 */
package com.belretec.pb.ui.actions;

import com.belretec.ui.navigator.actions.WRActionProvider;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Action provider.
 * 
 *
 */
public class WRPermissionActionProvider extends WRActionProvider {
	private WRPermissionActionGroup fPermissionGroup;

	/**
	 * @see CommonActionProvider#init(ICommonActionExtensionSite).
	 * @param site
	 *            the common action extension site representing the View part
	 */
	public void init(ICommonActionExtensionSite site) {
		super.init(site);
		// The group is created only when the site is a common viewer workbench site whose part is
		// a view; otherwise no group is set and fPermissionGroup stays null.
		if (site.getViewSite() != null
				&& site.getViewSite() instanceof ICommonViewerWorkbenchSite) {
			ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) site
					.getViewSite();
			if (workbenchSite.getPart() != null
					&& workbenchSite.getPart() instanceof IViewPart) {
				IViewPart viewPart = (IViewPart) workbenchSite.getPart();
				fPermissionGroup = new WRPermissionActionGroup(viewPart);
				setGroup(fPermissionGroup);
			}
		}

	}

}
