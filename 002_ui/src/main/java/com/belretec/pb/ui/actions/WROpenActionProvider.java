package com.belretec.pb.ui.actions;

import com.belretec.ui.navigator.actions.WRActionProvider;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Adds the open actions to the context menu and the open action to the global 'Open' handler
 */
public class WROpenActionProvider extends WRActionProvider {
	private WROpenActionGroup fOpenGroup;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.CommonActionProvider#init(org.eclipse.ui.navigator
	 * .ICommonActionExtensionSite)
	 */
	public void init(ICommonActionExtensionSite site) {			
		super.init(site);

		// Outside a workbench view there is no view part to build the group from, so fOpenGroup
		// stays null.
		if ( 	site.getViewSite() == null || 
				!(site.getViewSite() instanceof ICommonViewerWorkbenchSite) ) {
			return;
		}
		ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) site.getViewSite();
		if (  workbenchSite.getPart() == null ||  !(workbenchSite.getPart() instanceof IViewPart) )  {
			return;
		}
		IViewPart viewPart = (IViewPart) workbenchSite.getPart();

		fOpenGroup = new WROpenActionGroup(viewPart);
		setGroup(fOpenGroup);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse.
	 * ui.IActionBars)
	 */
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		// Retarget the 'Double-Click or Enter' to using the open action
		// appropriate
		// for the selected element
		if (fOpenGroup != null) {
			ActionContext ctx = getContext();
			SelectionListenerAction openAction = fOpenGroup.getOpenAction();
			ISelection selection = ctx.getSelection();
			// A null selection is passed through and cast as null; any other non-structured
			// selection leaves the action's state unchanged.
			if (selection instanceof IStructuredSelection || selection == null) {
				openAction.selectionChanged((IStructuredSelection) selection);
			}
			// Double-click and Enter are bound to the open action only while it is enabled for
			// this selection.
			if (openAction.isEnabled()) {
				actionBars.setGlobalActionHandler("org.eclipse.ui.navigator.Open", //$NON-NLS-1$
						openAction);
			}
		}
	}
}
