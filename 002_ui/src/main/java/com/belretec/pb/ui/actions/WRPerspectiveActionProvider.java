package com.belretec.pb.ui.actions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Extend the new menue item 'project' to the WR new project wizards.
 * 
 * It is only displayed in the SD Perspective. 
 * 
 *
 */
public class WRPerspectiveActionProvider extends CommonActionProvider {

	private IPerspectiveListener fPerspectiveListener;

	private IWorkbenchWindow fWindow = null;

	private IToolBarManager fToolBar; 

	private IContributionItem fWRNewProjectToolItem;

	private IContributionItem fWRNewProjectMenuItem;

	public WRPerspectiveActionProvider() {
		super();
	}

	public void init(ICommonActionExtensionSite aSite) {
		ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) aSite
				.getViewSite();
		if (workbenchSite.getPart() != null
				&& workbenchSite.getPart() instanceof IViewPart) {
			IViewPart part = (IViewPart) workbenchSite.getPart();
			contribute(part.getSite().getWorkbenchWindow(), part);
		}
	}

	/**
	 * Cleanup.
	 */
	public void dispose() {
		// fWindow is set whenever fPerspectiveListener is, because contribute assigns both
		// together.
		if (fPerspectiveListener != null)
			fWindow.removePerspectiveListener(fPerspectiveListener);
		super.dispose();
	}

	/**
	 * Contribute the menu item.
	 * 
	 * @param window
	 * @param vpart
	 */
	public void contribute(IWorkbenchWindow window, IViewPart vpart) {
		// A non-null window means contribute already ran, so the listener and the menu and toolbar
		// items are added only once per provider.
		if (this.fWindow != null) {
			return;
		}
		/**
		 * Add a listener to switch the menu items display status on
		 * perspective changed events. Menu item shall only be visible in
		 * WR SD perspective.
		 */
		fPerspectiveListener = new IPerspectiveListener() {

			public void perspectiveActivated(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
				visibleToPerspective(perspective);
			}

			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective, String changeId) {
				visibleToPerspective(perspective);
			}
		};
		
		// The window is stored before the listener is added so that dispose can remove the
		// listener from the same window.
		this.fWindow = window;
		fWindow.addPerspectiveListener(fPerspectiveListener);

		/**
		 * Insert the WR new project wizard into the new menu
		 * 
		 * Assumes the project wizard is inserted after 'New' menu, Remove
		 * it when the eclipse design changes.
		 */
		if (fWindow instanceof WorkbenchWindow) {
			IMenuManager fileMenu = ((WorkbenchWindow) fWindow)
					.getMenuBarManager().findMenuUsingPath("file"); //$NON-NLS-1$
			if (fileMenu != null) {
				IMenuManager newMenu = fileMenu.findMenuUsingPath(ActionFactory.NEW.getId());
				if (newMenu != null) {
					// Find reference item
					fWRNewProjectMenuItem = newMenu.find(ActionFactory.NEW.getId());
					// The generic project action is inserted after the New entry only if it is not
					// already present, which keeps repeated calls from duplicating it.
					if (fWRNewProjectMenuItem != null) {
						// Add a WR menu item
						ActionContributionItem item = (ActionContributionItem) newMenu
								.findUsingPath("com.belretec.pb.ui.WRNewGenericProjectAction"); //$NON-NLS-1$
						if (item == null) {
							newMenu.insertAfter(fWRNewProjectMenuItem.getId(),
									new WRNewGenericProjectAction());
						}

					}
					// get the menu item, it shall be WRNewGenericProjectAction
					fWRNewProjectMenuItem = newMenu
							.find("com.belretec.pb.ui.WRNewGenericProjectAction");
				}
			}

			/**
			 * Insert the WR new project wizard into the new menu in coolbar
			 * 
			 * Assumes the new project wizard is inserted before 'New' menu,
			 * Remove if the eclipse design changes.
			 */
			ICoolBarManager coolBar = ((WorkbenchWindow) fWindow)
					.getCoolBarManager2();
			if (coolBar != null) {
				IContributionItem fileBar = coolBar
						.find("org.eclipse.ui.workbench.file"); //$NON-NLS-1$
				if (fileBar != null
						&& fileBar instanceof ToolBarContributionItem) {
					fToolBar = ((ToolBarContributionItem) fileBar)
							.getToolBarManager();
					// Add a WR project
					fWRNewProjectToolItem = fToolBar
							.find(ActionFactory.NEW_WIZARD_DROP_DOWN.getId());
					// The same no-duplicate check as the menu applies here, but the tool item goes
					// before the new wizard drop-down.
					if (fWRNewProjectToolItem != null) {
						ActionContributionItem item = (ActionContributionItem) fToolBar
								.find("com.belretec.pb.ui.WRNewGenericProjectAction"); //$NON-NLS-1$
						if (item == null) {
							fToolBar.insertBefore(fWRNewProjectToolItem.getId(),
									new WRNewGenericProjectAction());
						}
					}
					// Get the menu item, shall be WRNewGenericProjectAction
					fWRNewProjectToolItem = fToolBar
							.find("com.belretec.pb.ui.WRNewGenericProjectAction");
					// A forced toolbar update is needed for the newly inserted item to appear.
					fToolBar.update(true);
				}
			}
		}
	}

	/**
	 * Update project menu item display status on Perspective changed event.
	 *
	 * @param perspective
	 */
	protected void visibleToPerspective(IPerspectiveDescriptor perspective) {
		// A null perspective is ignored, leaving the current visibility unchanged.
		if (perspective == null)
			return;
		String perspectiveIdSimple = "com.belretec.sd.perspective.SDE"; //$NON-NLS-1$

		// Both items are shown only in the perspective with this id and hidden in every other one;
		// a null item is simply skipped.
		if (perspectiveIdSimple.equals(perspective.getId())) {
			if (fWRNewProjectMenuItem != null)
				fWRNewProjectMenuItem.setVisible(true);
			if (fWRNewProjectToolItem != null)
				fWRNewProjectToolItem.setVisible(true);
		} else {
			if (fWRNewProjectMenuItem != null)
				fWRNewProjectMenuItem.setVisible(false);
			if (fWRNewProjectToolItem != null)
				fWRNewProjectToolItem.setVisible(false);
		}
		// Visibility changes on toolbar items take effect only after the toolbar is updated.
		if (fToolBar != null)
			fToolBar.update(true);		
	}
}
