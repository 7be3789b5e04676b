package com.belretec.pb.ui.actions.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRCLIAppProjectCreationInput;
import com.belretec.pb.core.api.project.WRDefaultMakefileProjectCreationInput;
import com.belretec.pb.test.EquinoxRunner;

/**
 * The build entries of the Project Explorer's context menu that its factories contribute: the
 * active build spec and debug mode and the build actions.
 */
@RunWith(EquinoxRunner.class)
public class WRBuildMenusTest {

	private static final String POPUP = "popup:org.eclipse.ui.navigator.ProjectExplorer#PopupMenu"; //$NON-NLS-1$

	/** The context menu's items as the menu service fills it. */
	private static List<IContributionItem> popup(String location) {
		MenuManager menu = new MenuManager();
		// Contributions placed relative to group.build need this marker in the manager, or they
		// have nowhere to go.
		menu.add(new GroupMarker("group.build")); //$NON-NLS-1$
		PlatformUI.getWorkbench().getService(IMenuService.class).populateContributionManager(menu, location);
		List<IContributionItem> items = new ArrayList<IContributionItem>();
		for (IContributionItem item : menu.getItems()) {
			items.add(item);
		}
		return items;
	}

	private static IAction action(List<IContributionItem> items, Class<?> type) {
		for (IContributionItem item : items) {
			// Only action items count, and the first action of the type wins.
			if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		// Failing with the class name shows which entry the menu lacked.
		throw new AssertionError(type.getName());
	}

	private static void choose(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			// Mnemonic markers are removed, and a prefix match lets an item carry text after the
			// name.
			if (item.getText().replace("&", "").startsWith(text)) { //$NON-NLS-1$ //$NON-NLS-2$
				// Sending Selection straight to the item runs its listeners without opening the
				// menu.
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * The spec drop-down of a project lists its specs: choosing one makes it active, and its
	 * debug mode entry switches the debug mode.
	 */
	@Test
	public void specDropDownSwitchesSpecAndDebugMode() throws Exception {
		IProject project = BuildUI.create("menuApp", "ApplicationProject", new WRCLIAppProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		// This derives a second spec from the active one, for example A gives A_second, so the
		// drop-down has a spec to switch to.
		String other = build.getActiveBuildSpec() + "_second"; //$NON-NLS-1$
		build.getBuildInfo().addBuildSpec(other);
		BuildUI.select(project);
		IAction dropDown = action(popup(POPUP), WRBuildSpecDropDownAction.class);
		Menu menu = dropDown.getMenuCreator().getMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		choose(menu, other);
		assertEquals(other, build.getActiveBuildSpec());
		// The mode is read before toggling, so the check holds whichever mode the project starts
		// in.
		boolean debug = build.getDebugMode();
		// The menu is taken again rather than reusing the one from before the spec changed.
		menu = dropDown.getMenuCreator().getMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		choose(menu, com.belretec.pb.ui.nls.Messages.WRDebugModeAction_Debug_Mode);
		assertNotEquals(debug, build.getDebugMode());
	}

	/**
	 * A build action of the selected project is offered in the Build Actions menu and starts the
	 * builder.
	 */
	@Test
	public void buildActionStartsBuilder() throws Exception {
		IProject project = BuildUI.create("menuUser", "UserProject", new WRDefaultMakefileProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		// The rule's name and value are both greet, and greet is the text the menu entry must
		// show.
		build.getBuildInfo().createBuildRule("greet").setValue("greet"); //$NON-NLS-1$ //$NON-NLS-2$
		BuildUI.select(project);
		IAction greet = action(popup("popup:com.belretec.pb.ui.menu.buildActions"), WRBuildBuildRuleAction.class); //$NON-NLS-1$
		assertEquals("greet", greet.getText().replace("&", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only output from this action's build should meet the check below.
		BuildUI.clearConsole();
		greet.run();
		assertTrue(BuildUI.builds().contains("Build Started in Project 'menuUser'")); //$NON-NLS-1$
	}
}
