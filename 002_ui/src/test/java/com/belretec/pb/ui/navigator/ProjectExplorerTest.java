/*
 * Drives the Project Explorer's common viewer against projects made through Explorer.project. It
 * reads the tree through the viewer's content and label providers, runs the link, show and unlink
 * actions on selections, and evaluates property-tester expressions parsed from XML. The second
 * test depends on call order: linking comes before the structured-layout check. The Flat action
 * then changes the navigator's extension state model, which the Structured action switches back.
 * The sub-project must be selected under the app path before Unlink runs. Marker and tester checks
 * work directly on the created project and its .wrproject file.
 */
package com.belretec.pb.ui.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.IExtensionStateModel;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.actions.WRLinkProjectAction;
import com.belretec.pb.ui.actions.WRUnlinkProjectAction;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.decorators.WRPlatformLabelDecorator;

/**
 * The Project Explorer shows the build-target tree with labels and decorations, switches
 * between the structured and the flat layout, links and unlinks sub-projects; the
 * decorator, markers and property testers are registered.
 */
@RunWith(EquinoxRunner.class)
@SuppressWarnings("nls")
public class ProjectExplorerTest {

	/**
	 * Each project with build support gets a build-target root node holding its targets and their
	 * contents, labelled by the registered label provider and decorated with the platform.
	 */
	@Test
	public void showsBuildTargetTree() throws Exception {
		// Both the "ApplicationProject" and the "UserProject" type must yield a build-target root
		// node, as the assertion on user further down checks.
		IProject app = Explorer.project("app", "ApplicationProject");
		IProject user = Explorer.project("user", "UserProject");
		CommonViewer viewer = Explorer.viewer();
		ITreeContentProvider content = (ITreeContentProvider) viewer.getContentProvider();
		// The label provider comes from the navigator content service, so it answers with the
		// labels of the content extensions bound to this viewer, not of a single provider.
		ILabelProvider labels = viewer.getNavigatorContentService().createCommonLabelProvider();
		// A project's children mix resources and contributed nodes, so the root is picked by type;
		// get() fails the test when no build-target root is present.
		WRBuildTargetRootNode root = (WRBuildTargetRootNode) Arrays.stream(content.getChildren(app))
				.filter(WRBuildTargetRootNode.class::isInstance).findFirst().get();
		assertEquals(app, content.getParent(root));
		// The first target under the root is expected to carry the project's name, which gives the
		// label "app (app)" asserted below.
		WRBuildTargetNode target = (WRBuildTargetNode) content.getChildren(root)[0];
		assertEquals("app (app)", labels.getText(target));
		assertTrue(content.getChildren(target).length > 0);
		assertTrue(Arrays.stream(content.getChildren(user)).anyMatch(WRBuildTargetRootNode.class::isInstance));
		// Decorating an empty label leaves only the suffix the decorator appends, leading space
		// included.
		assertEquals(" (Native Application Project)", new WRPlatformLabelDecorator().decorateText("", app));
		// The decorator must also be enabled under its class-name id in the workbench's decorator
		// manager; a disabled decorator would leave the viewer's labels undecorated.
		assertTrue(PlatformUI.getWorkbench().getDecoratorManager().getEnabled("com.belretec.pb.ui.decorators.WRPlatformLabelDecorator"));
	}

	/**
	 * Link puts the chosen super project's reference in place and the structured layout shows the
	 * sub-project under it only; the view menu's Project Presentation switches the shared layout
	 * state.
	 */
	@Test
	public void linksAndSwitchesLayout() throws Exception {
		IProject app = Explorer.project("app", "ApplicationProject");
		IProject user = Explorer.project("user", "UserProject");
		WRLinkProjectAction link = new WRLinkProjectAction("Link");
		// The action acts on the selection it was last given, so selectionChanged must come before
		// run().
		link.selectionChanged(new StructuredSelection(user));
		// The dialog callback ticks only the table row whose data is app, which makes app the
		// chosen super project, and then OK is pressed.
		Explorer.answer(shell -> Arrays.stream(Explorer.first(shell, org.eclipse.swt.widgets.Table.class).getItems())
				.filter(item -> app.equals(item.getData())).forEach(item -> item.setChecked(true)), "OK");
		link.run();
		assertEquals(List.of(user), WRProjectStructureManager.getInstance().getSubProjects(app));
		// The link is persisted: app's .wrproject must exist in the workspace after run().
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getFile(app.getFullPath().append(".wrproject")).exists());

		CommonNavigator view = Explorer.view();
		CommonViewer viewer = Explorer.viewer();
		// In the structured layout the linked sub-project is not a top-level element of the viewer
		// input; it appears only as a child of app.
		assertFalse(Arrays.asList(((ITreeContentProvider) viewer.getContentProvider()).getElements(viewer.getInput())).contains(user));
		assertTrue(Arrays.asList(((ITreeContentProvider) viewer.getContentProvider()).getChildren(app)).contains(user));
		MenuManager viewMenu = (MenuManager) view.getViewSite().getActionBars().getMenuManager();
		// The Flat entry is checked before it runs, as a click on a radio menu entry would do.
		IAction flat = Explorer.find(viewMenu, a -> "Flat".equals(a.getText()));
		flat.setChecked(true);
		flat.run();
		// The layout flag is read from the extension state model the view's content service holds
		// for the navigator content id, so the value shows what the action switched.
		IExtensionStateModel state = view.getNavigatorContentService().findStateModel("com.belretec.pb.ui.navigator.content");
		assertFalse(state.getBooleanProperty("isProjectLayoutStructured"));
		assertTrue(Arrays.asList(((ITreeContentProvider) viewer.getContentProvider()).getElements(viewer.getInput())).contains(user));
		// Running Structured restores the structured flag, so that the app-to-user path exists
		// again for the Show and Unlink steps below.
		Explorer.find(viewMenu, a -> "Structured".equals(a.getText())).run();
		assertTrue(state.getBooleanProperty("isProjectLayoutStructured"));

		// Show Sub Project Links selects the sub-project under the selected project; Unlink
		// removes the reference to the parent it is shown under.
		viewer.setSelection(new TreeSelection(new TreePath(new Object[] { app })));
		// With SHOW_ALL_REFERENCED the action selects the sub-projects of the selected project;
		// the result is checked as the single tree path app > user.
		WRLinkProjectAction showSub = new WRLinkProjectAction("Show", WRLinkProjectAction.SHOW_ALL_REFERENCED);
		showSub.selectionChanged(viewer.getStructuredSelection());
		showSub.run();
		assertEquals(List.of(new TreePath(new Object[] { app, user })), List.of(((ITreeSelection) viewer.getSelection()).getPaths()));
		// Unlink is given the viewer's selection after Show changed it, so it receives the tree
		// path and with it the parent user is shown under.
		WRUnlinkProjectAction unlink = new WRUnlinkProjectAction("Unlink");
		unlink.selectionChanged(viewer.getStructuredSelection());
		assertTrue(unlink.isEnabled());
		unlink.run();
		assertEquals(List.of(), WRProjectStructureManager.getInstance().getSubProjects(app));
		// Unlinking clears both the structure manager's sub-project list and the referenced
		// projects in app's description.
		assertEquals(0, app.getDescription().getReferencedProjects().length);
	}

	/**
	 * The markers and property testers are registered.
	 */
	@Test
	public void registersMarkersTestersAndNewProjectEntry() throws Exception {
		IProject app = Explorer.project("app", "ApplicationProject");
		assertTrue(app.getWorkspace().getRoot().getFile(app.getFullPath().append(".wrproject")).exists());
		// Marker ids are checked by supertype: the problem marker counts as a problem, the
		// placeholder marker does not, and the scan error marker is a text marker.
		IMarker marker = app.createMarker("com.belretec.pb.ui.problem");
		assertTrue(marker.isSubtypeOf(IMarker.PROBLEM));
		assertFalse(app.createMarker("com.belretec.pb.ui.problem_pholder").isSubtypeOf(IMarker.PROBLEM));
		assertTrue(app.createMarker("com.belretec.pb.ui.scanErrorMarker").isSubtypeOf(IMarker.TEXT));
		// A null type with subtypes and depth zero deletes all markers on app itself, so the
		// markers made above do not remain.
		app.deleteMarkers(null, true, 0);
		WRBuildTargetRootNode root = new WRBuildTargetRootNode(app);
		// A root node built directly from app, outside the viewer, must match ApplicationProject
		// for the project-type tester.
		assertEquals(EvaluationResult.TRUE, test("<test property=\"com.belretec.pb.ui.projectType\" value=\"ApplicationProject\"/>", root));
		assertEquals(EvaluationResult.FALSE, test("<test property=\"com.belretec.pb.ui.resource.readOnlyContent\"/>", app.getFile(".wrproject")));
	}

	/**
	 * Parses the XML fragment into a DOM element, converts it to a core expression and evaluates
	 * it with the receiver as the default variable; the null parent context supplies no further
	 * variables.
	 */
	private static EvaluationResult test(String xml, Object receiver) throws CoreException, Exception {
		var element = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.getBytes())).getDocumentElement();
		return ExpressionConverter.getDefault().perform(element).evaluate(new EvaluationContext(null, receiver));
	}
}
