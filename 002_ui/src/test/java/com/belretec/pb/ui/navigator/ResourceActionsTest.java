/*
 * Runs the Project Explorer's context-menu actions end to end. Each test creates projects and
 * files, fetches an action bound to a resource or build-target node, and sets up the dialog
 * answers before the action runs. It then runs the action and checks the workspace, the property
 * and structure managers, and the text of the .wrproject file. The helpers reach nodes by walking
 * the viewer's content provider from a project to its build-target root and then to a named
 * target. They read .wrproject after a refresh and build a drag-enter event by reflection for the
 * drop adapter. Properties written by pastes are read only after waiting for jobs.
 */
package com.belretec.pb.ui.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.jface.action.GroupMarker;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.actions.WRCopyAction;
import com.belretec.pb.ui.actions.WRDeleteResourceAction;
import com.belretec.pb.ui.actions.WRMoveResourceAction;
import com.belretec.pb.ui.actions.WRNewGenericProjectAction;
import com.belretec.pb.ui.actions.WROpenFileAction;
import com.belretec.pb.ui.actions.WRPasteAction;
import com.belretec.pb.ui.actions.WRPermissionAction;
import com.belretec.pb.ui.actions.WRPerspectiveActionProvider;
import com.belretec.pb.ui.actions.WRRenameResourceAction;
import com.belretec.pb.ui.actions.build.WRRemoveBuildTargetEntityAction;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.dnd.WRNavigatorDropAdapterAssistant;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.test.UITestSupport;

/**
 * The resource and build-target actions the registered providers put in the Project Explorer's
 * context menu, the drop assistant and the perspective
 * provider's New Generic Project entry change the workspace and the .wrproject as their code says.
 */
@RunWith(EquinoxRunner.class)
@SuppressWarnings("nls")
public class ResourceActionsTest {

	/**
	 * Copy and paste put a file with its build settings into another folder, a project onto a
	 * project as its subproject, and a build target, under the name the paste proposes, into its
	 * project; renaming that target refuses an empty and a taken name with the code's messages and
	 * then renames it; removing it takes it out of the .wrproject.
	 */
	@Test
	public void copiesRenamesAndRemovesFilesAndBuildTargets() throws Exception {
		IProject app = Explorer.project("app", "ApplicationProject");
		IFile main = file(app, "copy/main.c");
		WRResourcePropertyManager properties = WRResourcePropertyManager.getInstance();
		// The build settings are put into the file's attribute store and saved for the project
		// before copying, so the paste has settings to carry to the new file.
		IWRAttributesStore settings = properties.getAttributes(main);
		settings.setAttribute("Pasted", "kept");
		properties.setAttributes(main, settings);
		properties.save(app, null, null);
		IFolder dst = app.getFolder("dst");
		dst.create(true, true, null);
		// The copy must run before the paste; the paste's target is the folder the file is placed
		// into.
		Explorer.action(WRCopyAction.class, main).run();
		Explorer.action(WRPasteAction.class, dst).run();
		assertTrue(dst.getFile("main.c").exists());
		// Waiting for jobs lets work scheduled by the paste finish before the new file's
		// attributes and the .wrproject text are read.
		UITestSupport.waitForJobs();
		assertEquals("kept", properties.getAttributes(dst.getFile("main.c")).getStringAttribute("Pasted", null));
		// The .wrproject text names the pasted file by its project-relative path.
		assertTrue(wrproject(app).contains("dst/main.c"));

		IProject pasted = Explorer.project("pasted", "UserProject");
		Explorer.action(WRCopyAction.class, pasted).run();
		// Pasting a project onto itself asks how to proceed. Answering Copy yields a new project
		// named "pasted2", which becomes pasted's subproject.
		Explorer.answer(null, "Copy");
		Explorer.action(WRPasteAction.class, pasted).run();
		UITestSupport.waitForJobs();
		IProject copy = pasted.getWorkspace().getRoot().getProject("pasted2");
		assertTrue(copy.exists());
		assertEquals(List.of(copy), WRProjectStructureManager.getInstance().getSubProjects(pasted));
		// Both projects are deleted with their contents, so the target steps below work on app
		// alone.
		copy.delete(true, true, null);
		pasted.delete(true, true, null);

		Explorer.action(WRCopyAction.class, target(app, "app")).run();
		// The copied target is pasted on app's build-target root, and the action must be enabled
		// there before it runs.
		WRPasteAction paste = Explorer.action(WRPasteAction.class, root(app));
		assertTrue(paste.isEnabled());
		// The paste proposes "Copy of app" as the target name, and answering OK accepts it.
		Explorer.answer(null, "OK");
		paste.run();
		assertTrue(targetNames(app).contains("Copy of app"));

		WRRenameResourceAction rename = Explorer.action(WRRenameResourceAction.class, target(app, "Copy of app"));
		// The list returned for each answer is expected to hold the messages the dialog showed. An
		// empty name and the existing name "app" are both refused and then cancelled, so the
		// target keeps the name "Copy of app".
		List<String> empty = Explorer.answer(Explorer.type(""), "Cancel");
		rename.run();
		assertTrue(empty.contains(Messages.WRRenameTargetAction_Build_Target_name_cannot_be_empty));
		List<String> taken = Explorer.answer(Explorer.type("app"), "Cancel");
		rename.run();
		assertTrue(taken.contains(Messages.WRRenameTargetAction_A_Build_Target_with_that_name_already_exists));
		Explorer.answer(Explorer.type("second"), "OK");
		rename.run();
		assertTrue(targetNames(app).contains("second"));
		assertTrue(wrproject(app).contains("second"));

		WRRemoveBuildTargetEntityAction remove = Explorer.action(WRRemoveBuildTargetEntityAction.class, target(app, "second"));
		// Removal asks for confirmation; Yes takes the target out of the property manager's
		// targets and out of the .wrproject text.
		Explorer.answer(null, "Yes");
		remove.run();
		assertFalse(targetNames(app).contains("second"));
		assertFalse(wrproject(app).contains("second"));
	}

	/**
	 * Delete asks before it deletes a project file and keeps it when refused; it deletes files and
	 * folders, and a project with its contents when chosen in the project dialog; it is not offered
	 * for a project that is a subproject of another.
	 */
	@Test
	public void deletesFilesFoldersAndProjects() throws Exception {
		IProject gone = Explorer.project("gone", "UserProject");
		IFile wrproject = gone.getFile(".wrproject");
		// The .wrproject gets its own question that names the file; answering No must leave the
		// file in place.
		List<String> asked = Explorer.answer(null, "No");
		Explorer.action(WRDeleteResourceAction.class, wrproject).run();
		assertTrue(asked.contains(MessageFormat.format(Messages.WRDeleteResourceAction_deleteProjectFile, ".wrproject")));
		assertTrue(wrproject.exists());

		IFile file = file(gone, "a.c");
		// The folder comes into being when dir/b.c is created and is then taken as that file's
		// parent adapted to IFolder.
		IFolder folder = file(gone, "dir/b.c").getParent().getAdapter(IFolder.class);
		Explorer.answer(null, "Yes");
		Explorer.action(WRDeleteResourceAction.class, file).run();
		assertFalse(file.exists());
		Explorer.answer(null, "Yes");
		Explorer.action(WRDeleteResourceAction.class, folder).run();
		assertFalse(folder.exists());

		IProject nested = Explorer.project("nested", "UserProject");
		WRProjectStructureManager.getInstance().addSubProject(gone, nested, true);
		// For a project that is a subproject of another, no delete action is offered, so the
		// lookup yields null rather than a disabled action.
		assertNull(Explorer.action(WRDeleteResourceAction.class, nested));

		// The location is taken before deletion, because a project that no longer exists has no
		// location to ask for.
		java.io.File location = gone.getLocation().toFile();
		// The first button of the project delete dialog is selected and then given a Selection
		// event, since setSelection alone fires no listener and the dialog would not see the
		// choice.
		Explorer.answer(shell -> {
			Button contents = Explorer.first(shell, Button.class);
			contents.setSelection(true);
			contents.notifyListeners(SWT.Selection, new Event());
		}, "Yes");
		Explorer.action(WRDeleteResourceAction.class, gone).run();
		assertFalse(gone.exists());
		// The directory on disk is gone as well, which shows that the contents option took effect.
		assertFalse(location.exists());
	}

	/**
	 * Rename gives a file and a project their new names, and Move puts a file into the folder
	 * chosen in the dialog.
	 */
	@Test
	public void renamesAndMovesResources() throws Exception {
		IProject app = Explorer.project("app", "ApplicationProject");
		IFile old = file(app, "move/old.c");
		// The new name is typed into the rename dialog and confirmed before the action runs.
		Explorer.answer(Explorer.type("new.c"), "OK");
		Explorer.action(WRRenameResourceAction.class, old).run();
		IFile renamed = app.getFile("move/new.c");
		assertTrue(renamed.exists());
		assertFalse(old.exists());

		IFolder into = app.getFolder("into");
		into.create(true, true, null);
		// The move dialog's tree is searched for "into" and the item is selected; the Selection
		// event carries that item, so the dialog takes it as the destination.
		Explorer.answer(shell -> {
			Tree tree = Explorer.first(shell, Tree.class);
			TreeItem item = find(tree.getItems(), "into");
			tree.setSelection(item);
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Selection, event);
		}, "OK");
		Explorer.action(WRMoveResourceAction.class, renamed).run();
		assertTrue(into.getFile("new.c").exists());

		// Renaming a project gives a new handle; the project under the new name must keep its
		// .wrproject and its project type.
		IProject user = Explorer.project("named", "UserProject");
		Explorer.answer(Explorer.type("renamed"), "OK");
		Explorer.action(WRRenameResourceAction.class, user).run();
		IProject now = user.getWorkspace().getRoot().getProject("renamed");
		assertTrue(now.exists());
		assertTrue(now.getFile(".wrproject").exists());
		assertEquals("UserProject", WRProjectPropertyManager.getInstance().getProjectType(now));
	}

	/**
	 * Open opens the file in an editor and Open With is offered; the Attributes entries make a
	 * file read-only and writable again.
	 */
	@Test
	public void opensFilesAndSetsAttributes() throws Exception {
		IProject app = Explorer.project("app", "ApplicationProject");
		IFile file = file(app, "open/open.c");
		// The file's context menu must hold the open action and an Open With submenu, found by its
		// menu text.
		MenuManager menu = Explorer.menu(file);
		assertNotNull(Explorer.find(menu, WROpenFileAction.class::isInstance));
		assertTrue(Arrays.stream(menu.getItems()).anyMatch(item -> item instanceof MenuManager
				&& Messages.ResourceNavigator_openWith.equals(((MenuManager) item).getMenuText())));
		Explorer.action(WROpenFileAction.class, file).run();
		// The opened editor is the active one of the active page, and its input maps back to the
		// file; all editors are closed without saving before the attributes change.
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertEquals(file, ResourceUtil.getFile(editor.getEditorInput()));
		editor.getSite().getPage().closeAllEditors(false);

		// Both permission entries are WRPermissionAction, so they are told apart by their text;
		// each must be enabled before it runs.
		permission(file, Messages.WRPermissionAction_Set_ro).run();
		assertTrue(file.getResourceAttributes().isReadOnly());
		permission(file, Messages.WRPermissionAction_Set_wr).run();
		assertFalse(file.getResourceAttributes().isReadOnly());
	}

	/**
	 * A folder and a file dropped on a build target become its contents, and removing the folder
	 * takes it out again; the .wrproject follows.
	 */
	@Test
	public void dropsIntoBuildTargetAndRemovesContent() throws Exception {
		IProject app = Explorer.project("app", "ApplicationProject");
		IFile file = file(app, "drop/dropped.c");
		WRBuildTargetNode target = target(app, "app");
		IWRBuildTargetElement element = target.getWRBuildTargetElement();
		CommonNavigator view = Explorer.view();
		// The first type supported by the local selection transfer serves both to find the
		// assistant and as the drag event's data type.
		TransferData transfer = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
		// The adapter is built over the view's content service and viewer; dragEnter gives it the
		// transfer type, and both drops go through it.
		CommonDropAdapter adapter = new CommonDropAdapter(view.getNavigatorContentService(), view.getCommonViewer());

		// The local selection transfer carries the dragged selection within the process: the
		// folder for the first drop and the file for the second.
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(file.getParent()));
		WRNavigatorDropAdapterAssistant assistant = assistant(view, target, transfer);
		adapter.dragEnter(dragEvent(view, transfer));
		assertTrue(assistant.validateDrop(target, DND.DROP_COPY, transfer).isOK());
		// Dropping a folder asks how to add it, and the answer is the recursive choice.
		Explorer.answer(null, Messages.WRNavigatorDropAdapterAssistant_answerRecursive);
		assertTrue(assistant.handleDrop(adapter, null, target).isOK());
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(file));
		IStatus status = assistant.handleDrop(adapter, null, target);
		// The status text is the failure message, so a refused drop shows its reason.
		assertTrue(status.toString(), status.isOK());
		// The target element's raw children hold the folder and the file as separate entries.
		List<IResource> contents = element.getRawChildren().stream().map(IWRBuildTargetElement::getResource).collect(Collectors.toList());
		assertTrue(contents.containsAll(List.of(file.getParent(), file)));
		assertTrue(wrproject(app).contains("drop/dropped.c"));

		// The node under the target whose resource is the drop folder is picked out.
		WRBuildTargetElementNode folderNode = (WRBuildTargetElementNode) Arrays.stream(content().getChildren(target))
				.filter(node -> file.getParent().equals(((WRBuildTargetElementNode) node).getResource())).findFirst().get();
		WRRemoveBuildTargetEntityAction remove = Explorer.action(WRRemoveBuildTargetEntityAction.class, folderNode);
		// On a target content node the action is labelled as a removal from the target, not as a
		// delete.
		assertEquals(Messages.WRDeleteResourceAction_remove_from_target_text, remove.getText());
		Explorer.answer(null, "Yes");
		remove.run();
		assertFalse(element.getRawChildren().stream().anyMatch(child -> file.getParent().equals(child.getResource())));
		// Removing from the target leaves the folder itself in the workspace.
		assertTrue(app.getFolder("drop").exists());
	}

	/**
	 * The perspective provider puts New Generic Project after the File > New entry of the window,
	 * and the entry opens the generic project wizard.
	 */
	@Test
	public void contributesNewGenericProject() throws Exception {
		// The provider's entry goes after the New group marker. A File menu holding a New submenu
		// with that marker is therefore added to the window's menu bar, and the finally block
		// removes it again.
		WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		MenuManager file = new MenuManager("File", "file");
		MenuManager newMenu = new MenuManager("New", ActionFactory.NEW.getId());
		newMenu.add(new GroupMarker(ActionFactory.NEW.getId()));
		file.add(newMenu);
		window.getMenuBarManager().add(file);
		try {
			new WRPerspectiveActionProvider().contribute(window, Explorer.view());
			IAction action = Explorer.find(newMenu, WRNewGenericProjectAction.class::isInstance);
			assertNotNull(action);
			// The wizard is cancelled; a non-empty list shows that running the entry opened a
			// dialog.
			List<String> wizard = Explorer.answer(null, "Cancel");
			action.run();
			assertFalse(wizard.isEmpty());
		}
		finally {
			window.getMenuBarManager().remove(file);
		}
	}

	/**
	 * Creates the file with a small C source, creating only its immediate parent folder when that
	 * is missing; a deeper missing path would make the folder creation fail.
	 */
	private static IFile file(IProject project, String path) throws Exception {
		IFile file = project.getFile(path);
		if (file.getParent() instanceof IFolder && !file.getParent().exists()) {
			((IFolder) file.getParent()).create(true, true, null);
		}
		file.create(new ByteArrayInputStream("int main(void) { return 0; }\n".getBytes()), true, null);
		return file;
	}

	/**
	 * The content provider is read from the current viewer on every call.
	 */
	private static ITreeContentProvider content() throws Exception {
		return (ITreeContentProvider) Explorer.viewer().getContentProvider();
	}

	/**
	 * get() fails when the project has no build-target root among its children.
	 */
	private static WRBuildTargetRootNode root(IProject project) throws Exception {
		return (WRBuildTargetRootNode) Arrays.stream(content().getChildren(project))
				.filter(WRBuildTargetRootNode.class::isInstance).findFirst().get();
	}

	/**
	 * Targets are matched by element name; get() fails when no target has the name.
	 */
	private static WRBuildTargetNode target(IProject project, String name) throws Exception {
		return (WRBuildTargetNode) Arrays.stream(content().getChildren(root(project)))
				.filter(node -> name.equals(((WRBuildTargetNode) node).getWRBuildTargetElement().getElementName())).findFirst().get();
	}

	/**
	 * Names come from the property manager, not from the viewer's tree.
	 */
	private static List<String> targetNames(IProject project) {
		return WRProjectPropertyManager.getInstance().getBuildTargets(project).stream()
				.map(IWRBuildTargetElement::getElementName).collect(Collectors.toList());
	}

	/**
	 * Refreshes one level deep so the current file on disk is read, then decodes the bytes with
	 * the platform default charset.
	 */
	private static String wrproject(IProject project) throws Exception {
		project.refreshLocal(IResource.DEPTH_ONE, null);
		try (var in = project.getFile(".wrproject").getContents()) {
			return new String(in.readAllBytes());
		}
	}

	private static IAction permission(IFile file, String text) throws Exception {
		IAction action = Explorer.find(Explorer.menu(file), a -> a instanceof WRPermissionAction && text.equals(a.getText()));
		assertTrue(action.isEnabled());
		return action;
	}

	/**
	 * Returns the first drop assistant of this class among those the DnD service finds for the
	 * target and transfer type.
	 */
	private static WRNavigatorDropAdapterAssistant assistant(CommonNavigator view, Object target, TransferData transfer) {
		for (CommonDropAdapterAssistant assistant : view.getNavigatorContentService().getDnDService()
				.findCommonDropAdapterAssistants(target, transfer)) {
			if (assistant instanceof WRNavigatorDropAdapterAssistant) {
				return (WRNavigatorDropAdapterAssistant) assistant;
			}
		}
		assertNull("no drop assistant", target);
		return null;
	}

	/**
	 * A drag entering the viewer, which gives a drop adapter the transfer type its assistants'
	 * drops read; SWT creates these events only from native drags.
	 */
	private static DropTargetEvent dragEvent(CommonNavigator view, TransferData transfer) throws Exception {
		// DNDEvent is not public in SWT, so its no-argument constructor is opened by reflection;
		// the public DropTargetEvent constructor that takes it is then used.
		Class<?> type = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		var constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event dnd = (Event) constructor.newInstance();
		dnd.widget = view.getCommonViewer().getControl();
		// DROP_COPY matches the operation validated later, and only the local selection type is
		// offered as data type.
		dnd.detail = DND.DROP_COPY;
		DropTargetEvent drag = DropTargetEvent.class.getConstructor(type).newInstance(dnd);
		drag.currentDataType = transfer;
		drag.dataTypes = new TransferData[] { transfer };
		return drag;
	}

	/**
	 * Depth-first search that expands each item before reading its children, so children added on
	 * expansion are present; returns null when no item has the text.
	 */
	private static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			item.setExpanded(true);
			if (text.equals(item.getText())) {
				return item;
			}
			TreeItem found = find(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
