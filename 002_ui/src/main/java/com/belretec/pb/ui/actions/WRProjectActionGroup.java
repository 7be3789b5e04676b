/*
 * Adds project link actions to the workbench Project menu, as a References submenu of seven
 * actions, and an Unlink entry to the context menu. fillActionBars must run first: it creates or
 * reuses the action fields, and until then fUnlinkProjectAction is null, so fillContextMenu adds
 * nothing. For each action the Project menu is first searched by id. A found action is reused,
 * otherwise a create method builds a new one. Every action is then registered as a selection
 * listener, so its enablement follows the selection.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.navigator.actions.WRActionGroup;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Action group for project actions.
 *
 */
public class WRProjectActionGroup extends WRActionGroup {

	/**
	 * All seven actions stay null until fillActionBars finds a Project menu.
	 */
	private WRLinkProjectAction fLinkProjectAction;
	private WRUnlinkProjectAction fUnlinkProjectAction;
	private WRLinkProjectAction fShowSuperProjectLinksAction;
	private WRLinkProjectAction fShowSubProjectLinksAction;
	private WRUnlinkProjectAction fUnlinkSuperProjectsAction;
	private WRUnlinkProjectAction fUnlinkSubProjectsAction;
	private WRUnlinkProjectAction fUnlinkAllAction;
	/**
	 * Set by the first fillActionBars call, so later calls return at once and do not register
	 * listeners or add the submenu again.
	 */
	private boolean fContributedToActionBars;

	public WRProjectActionGroup(IViewPart viewPart) {
		super(viewPart);
	}

	/**
	 * Creates the Link Project action.
	 * 
	 */
	protected void createLinkProjectAction() {
		// Built from a title only, while the other six pass an integer as well: 1 for both
		// super-project actions, 2 for both sub-project actions and 3 for Unlink All.
		fLinkProjectAction = new WRLinkProjectAction(
				Messages.WRLinkProjectAction_Link_title);
		// fillActionBars looks for a Project menu item with this id before it calls this method.
		fLinkProjectAction.setId("linkProject"); //$NON-NLS-1$
		fLinkProjectAction.setToolTipText(Messages.WRLinkProjectAction_Link_tooltip);
		// Ties the action to a help context, so context help on the menu item opens the matching
		// topic.
		PlatformUI.getWorkbench()
			.getHelpSystem()
			.setHelp(fLinkProjectAction,"com.belretec.pb.ui.link_project_context"); //$NON-NLS-1$
	}

	/**
	 * Creates the Unlink Project action.
	 * 
	 */
	protected void createUnlinkProjectAction() {
		fUnlinkProjectAction = new WRUnlinkProjectAction(
				Messages.WRLinkProjectAction_Unlink_title);
		fUnlinkProjectAction.setId("unlinkProject"); //$NON-NLS-1$
		fUnlinkProjectAction.setToolTipText(Messages.WRLinkProjectAction_Unlink_tooltip);
		PlatformUI.getWorkbench()
			.getHelpSystem()
			.setHelp(fUnlinkProjectAction,"com.belretec.pb.ui.unlink_project_context"); //$NON-NLS-1$
	}

	 /**
	 * Creates the Show Super Project Links action.
	 * 
	 */
	 protected void createShowSuperProjectLinksAction() {
	 	fShowSuperProjectLinksAction = new WRLinkProjectAction(
	 			Messages.WRLinkProjectAction_Show_Super_title, 
	 			1);
	 	fShowSuperProjectLinksAction.setId("showLinks"); //$NON-NLS-1$
	 	fShowSuperProjectLinksAction.setToolTipText(
	 			Messages.WRLinkProjectAction_Show_Super_tooltip);
	 	PlatformUI.getWorkbench()
			.getHelpSystem()
	 		.setHelp(fShowSuperProjectLinksAction, "com.belretec.pb.ui.link_project_context"); //$NON-NLS-1$
	}	
	
	/**
	 * Creates the Show Sub Project Links action.
	 * 
	 */
	protected void createShowSubProjectLinksAction() {
		fShowSubProjectLinksAction = new WRLinkProjectAction(
				Messages.WRLinkProjectAction_Show_Sub_title, 
				2);
		fShowSubProjectLinksAction.setId("showLinks"); //$NON-NLS-1$
		fShowSubProjectLinksAction.setToolTipText(
				Messages.WRLinkProjectAction_Show_Sub_tooltip);
		PlatformUI.getWorkbench()
			.getHelpSystem()
			.setHelp(fShowSubProjectLinksAction, "com.belretec.pb.ui.link_project_context"); //$NON-NLS-1$
	}	
	
	 /**
	 * Creates the Unlink Super Projects action.
	 * 
	 */
	 protected void createUnlinkSuperProjectsAction() {
	 	fUnlinkSuperProjectsAction = new WRUnlinkProjectAction(
	 			Messages.WRLinkProjectAction_Unlink_Super_title, 
	 			1);
	 	fUnlinkSuperProjectsAction.setId("unlinkSuperProjects"); //$NON-NLS-1$
	 	fUnlinkSuperProjectsAction.setToolTipText(
	 			Messages.WRLinkProjectAction_Unlink_Super_tooltip);
	 	PlatformUI.getWorkbench()
			.getHelpSystem()
			.setHelp(fUnlinkSuperProjectsAction, 
					"com.belretec.pb.ui.unlink_project_context"); //$NON-NLS-1$
	}	
	
	/**
	 * Creates the Unlink Sub Projects action.
	 * 
	 */
	protected void createUnlinkSubProjectsAction() {
		fUnlinkSubProjectsAction = new WRUnlinkProjectAction(
				Messages.WRLinkProjectAction_Unlink_Sub_title, 
				2);
		fUnlinkSubProjectsAction.setId("unlinkSubProjects"); //$NON-NLS-1$
		fUnlinkSubProjectsAction.setToolTipText(
				Messages.WRLinkProjectAction_Unlink_Sub_tooltip);
		PlatformUI.getWorkbench()
			.getHelpSystem()
			.setHelp(fUnlinkSubProjectsAction, "com.belretec.pb.ui.unlink_project_context"); //$NON-NLS-1$
	}	

	/**
	 * Creates the Unlink All action.
	 * 
	 */
	protected void createUnlinkAllAction() {
		// Only this action among the seven is given 3.
		fUnlinkAllAction = new WRUnlinkProjectAction(
				Messages.WRLinkProjectAction_Unlink_All_title,
				3);
		fUnlinkAllAction.setId("unlinkAll"); //$NON-NLS-1$
		fUnlinkAllAction.setToolTipText(
				Messages.WRLinkProjectAction_Unlink_All_tooltip);
		PlatformUI.getWorkbench()
			.getHelpSystem()
			.setHelp(fUnlinkAllAction, "com.belretec.pb.ui.unlink_project_context"); //$NON-NLS-1$
	}
	
	/*
	 * (non-Javadoc) Method declared on ActionGroup.
	 */
	public void fillContextMenu(IMenuManager manager) {
		// The context must be set before the menu is filled, and the cast expects a structured
		// selection.
		IStructuredSelection selection = (IStructuredSelection) getContext()
				.getSelection();
		
		// Starts true for any non-empty selection and is cleared at the first element that is
		// neither an IProject nor adapts to one. An empty selection stays false. Two projects
		// followed by a file give false at the file, and no entry is added.
		boolean isProjectSelection = !selection.isEmpty();
		for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if (o instanceof IProject)
				continue;
			// Navigator elements that wrap a project count as projects through their IResource
			// adapter.
			if (o instanceof IAdaptable) {
				IResource res = 
				    ((IAdaptable) o).getAdapter(IResource.class);
				if (res instanceof IProject)
					continue;
			}
			isProjectSelection = false;
			break;
		}
		// fUnlinkProjectAction is still null if fillActionBars has not run or found no Project
		// menu, and then the context menu gets nothing from this group.
		if (isProjectSelection && fUnlinkProjectAction != null) {
			// Only an enabled action is added, so the entry is left out instead of showing greyed
			// out when the selection disables it.
			if (fUnlinkProjectAction.isEnabled()) {
				// This expects the context menu to contain a "group.build" group.
				manager.appendToGroup(
						"group.build", //$NON-NLS-1$
						fUnlinkProjectAction);
			}
		} 
	}
	
	/**
	 * Fills the action bars.
	 * 
	 * @param actionBars
	 *            the action bar manager to add the action to
	 */
	public void fillActionBars(IActionBars actionBars) {
		if (fContributedToActionBars)
			return;
		// The flag is set before the Project menu is looked up, so if no menu is found, later
		// calls still return without trying again.
		fContributedToActionBars = true;
		IWorkbenchWindow window = getSite().getPage().getWorkbenchWindow();
		IMenuManager projectMenu = null;
		// Only the WorkbenchWindow class exposes getMenuBarManager here; any other window type
		// leaves projectMenu null, and nothing is contributed.
		if (window instanceof WorkbenchWindow) {
			projectMenu = ((WorkbenchWindow) window).getMenuBarManager()
					.findMenuUsingPath("project"); //$NON-NLS-1$
		}
		// Without a Project menu none of the seven actions is created, which also keeps the
		// context menu entry out.
		if (projectMenu != null) {
			// The same pattern repeats for each of the seven ids: reuse the action of an existing
			// Project menu item with that id, or build a new one. The casts expect the found item
			// to be an ActionContributionItem that holds the matching action class.
			ActionContributionItem item = (ActionContributionItem)
					projectMenu.findUsingPath("linkProject");
			if (item == null) {
				createLinkProjectAction();
			} else {
				fLinkProjectAction = (WRLinkProjectAction) item.getAction();
			}
			
			item = (ActionContributionItem)
					projectMenu.findUsingPath("unlinkProject");
			if (item == null) {
				createUnlinkProjectAction();
			} else {
				fUnlinkProjectAction = (WRUnlinkProjectAction) item.getAction();
			}
			
			item = (ActionContributionItem)
					projectMenu.findUsingPath("showSuperProjectLinks");
			if (item == null) {
				createShowSuperProjectLinksAction();
			} else {
				fShowSuperProjectLinksAction = (WRLinkProjectAction) item.getAction();
			}
			
			item = (ActionContributionItem)
					projectMenu.findUsingPath("showSubProjectLinks");
			if (item == null) {
				createShowSubProjectLinksAction();
			} else {
				fShowSubProjectLinksAction = (WRLinkProjectAction) item.getAction();
			}
			
			item = (ActionContributionItem)
					projectMenu.findUsingPath("unlinkSuperProjects");
			if (item == null) {
				createUnlinkSuperProjectsAction();
			} else {
				fUnlinkSuperProjectsAction = (WRUnlinkProjectAction) item.getAction();
			}
			
			item = (ActionContributionItem)
					projectMenu.findUsingPath("unlinkSubProjects");
			if (item == null) {
				createUnlinkSubProjectsAction();
			} else {
				fUnlinkSubProjectsAction = (WRUnlinkProjectAction) item.getAction();
			}
			
			item = (ActionContributionItem)
					projectMenu.findUsingPath("unlinkAll");
			if (item == null) {
				createUnlinkAllAction();
			} else {
				this.fUnlinkAllAction = (WRUnlinkProjectAction) item.getAction();
			}
			// Reused and new actions are both registered, so all seven follow this group's
			// selection.
			this.addSelectionChangedListener(fLinkProjectAction);
			this.addSelectionChangedListener(fUnlinkProjectAction);
			this.addSelectionChangedListener(fShowSuperProjectLinksAction);
			this.addSelectionChangedListener(fShowSubProjectLinksAction);
			this.addSelectionChangedListener(fUnlinkSuperProjectsAction);
			this.addSelectionChangedListener(fUnlinkSubProjectsAction);
			this.addSelectionChangedListener(fUnlinkAllAction);
			
			// add to the project menu
			MenuManager referencesMenu = new MenuManager(Messages.WRLinkProjectAction_References, "references"); //$NON-NLS-1$

			// Submenu order is link and unlink, a separator, the two show-links actions, a
			// separator, then the three bulk unlink actions.
			referencesMenu.add(fLinkProjectAction);
			referencesMenu.add(fUnlinkProjectAction);
			referencesMenu.add(new Separator());
			referencesMenu.add(fShowSuperProjectLinksAction);
			referencesMenu.add(fShowSubProjectLinksAction);
			referencesMenu.add(new Separator());
			referencesMenu.add(this.fUnlinkSuperProjectsAction);
			referencesMenu.add(this.fUnlinkSubProjectsAction);
			referencesMenu.add(this.fUnlinkAllAction);
			
			
			// insert after "open project" if present, otherwise append to the "projStart" group
			if (projectMenu.find(IDEActionFactory.OPEN_PROJECT.getId()) != null && projectMenu.find("references") == null) { //$NON-NLS-1$
				// Both branches skip when a "references" item already exists, so the submenu is
				// added to the Project menu at most once. If neither "open project" nor
				// "projStart" is present, it is not added at all.
				projectMenu.insertAfter(IDEActionFactory.OPEN_PROJECT.getId(), referencesMenu);
			} else if (projectMenu.find("projStart") != null && projectMenu.find("references") == null) { //$NON-NLS-1$ //$NON-NLS-1$
				projectMenu.appendToGroup("projStart", referencesMenu); //$NON-NLS-1$
			}
		}
	}
}
