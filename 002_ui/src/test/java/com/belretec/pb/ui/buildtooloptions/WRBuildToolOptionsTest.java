/*
 * Opens the compiler options dialog for a C file through the Project Explorer's context menu and
 * checks what it saves. The test walks the explorer content provider from the project down to the
 * file's build target node, selects that node, and fills a context menu from the menu service to
 * find the options action. A dialog handler records the dialog's title, ticks -Wextra and presses
 * OK, and is registered before the action runs. The flags are then read back from the build info
 * of the target element and from the .wrproject file on disk.
 */
package com.belretec.pb.ui.buildtooloptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRCLIAppProjectCreationInput;
import com.belretec.pb.ui.actions.build.BuildUI;
import com.belretec.pb.ui.actions.build.WRBuildToolOptionsAction;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.navigator.WRProjectExplorerContentProvider;
import com.belretec.pb.test.EquinoxRunner;

/**
 * The tool options entry of the Project Explorer's context menu opens the options dialog that
 * the installation's OptionMappings.xml names for a tool, and OK saves the flags.
 */
@RunWith(EquinoxRunner.class)
@SuppressWarnings("nls")
public class WRBuildToolOptionsTest {

	/**
	 * A C file of the native application's build target offers "C-Compiler Options..."; ticking
	 * -Wextra in its dialog sets the file's tool flags of the spec, saved in the .wrproject.
	 */
	@Test
	public void optionsDialogSetsToolFlags() throws Exception {
		IProject project = BuildUI.create("optionsApp", "ApplicationProject", new WRCLIAppProjectCreationInput());
		BuildUI.file(project, "hello.c", "int main(void) { return 0; }\n");
		IFile file = project.getFile("hello.c");
		WRProjectExplorerContentProvider content = new WRProjectExplorerContentProvider();
		// Picks the build target root among the project's explorer children; get() fails the test
		// if there is none.
		Object root = Arrays.stream(content.getChildren(project)).filter(WRBuildTargetRootNode.class::isInstance).findFirst().get();
		// the target holds the project's folder, which holds the file
		Object folder = content.getChildren(content.getChildren(root)[0])[0];
		// Finds the node whose resource is hello.c; the cast expects every child of the folder
		// node to be a WRBuildTargetElementNode.
		Object node = Arrays.stream(content.getChildren(folder))
				.filter(child -> file.equals(((WRBuildTargetElementNode) child).getResource())).findFirst().get();
		BuildUI.select(node);

		// The menu needs a group.build marker for the build contributions to land in when the menu
		// service fills it for the Project Explorer's popup location.
		MenuManager menu = new MenuManager();
		menu.add(new GroupMarker("group.build"));
		PlatformUI.getWorkbench().getService(IMenuService.class).populateContributionManager(menu,
				"popup:org.eclipse.ui.navigator.ProjectExplorer#PopupMenu");
		// Takes the first item whose action is a WRBuildToolOptionsAction; get() throws if the
		// popup offers none.
		WRBuildToolOptionsAction action = (WRBuildToolOptionsAction) Arrays.stream(menu.getItems())
				.filter(item -> item instanceof ActionContributionItem
						&& ((ActionContributionItem) item).getAction() instanceof WRBuildToolOptionsAction)
				.map(item -> ((ActionContributionItem) item).getAction()).findFirst().get();
		assertEquals("C-Compiler Options...", action.getText());
		String[] title = new String[1];
		// Registered before action.run() so it answers the dialog the action opens; the title is
		// stored for the check after run returns.
		BuildUI.onDialog(shell -> {
			title[0] = shell.getText();
			BuildUI.press(shell, "Extra warnings (-Wextra)");
			BuildUI.press(shell, IDialogConstants.OK_LABEL);
		});
		action.run();

		assertEquals("GNU C Compiler Options", title[0]);
		IWRBuildTargetElement element = ((WRBuildTargetElementNode) node).getWRBuildTargetElement();
		String spec = WRBuildManager.getInstance().getBuild(project).getActiveBuildSpec();
		// Only -Wextra was ticked, so -Wall was already in the spec's flags and the new flag is
		// added after it.
		assertEquals("-Wall -Wextra", WRBuildManager.getBuildInfo(element).fetchBuildTool("C-Compiler").fetchToolFlags(spec));
		// Refreshes the project so the workspace reads the .wrproject as it now is on disk.
		project.refreshLocal(IResource.DEPTH_ONE, null);
		// try-with-resources closes the content stream even when the assertion fails.
		try (var in = project.getFile(".wrproject").getContents()) {
			assertTrue(new String(in.readAllBytes()).contains("-Wall -Wextra"));
		}
	}
}
