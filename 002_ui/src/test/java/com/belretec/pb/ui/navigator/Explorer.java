package com.belretec.pb.ui.navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.WRBuildDataAdapter;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRCLIAppProjectCreationInput;
import com.belretec.pb.core.api.project.WRDefaultMakefileProjectCreationInput;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.pb.core.project.extensions.WRPlatformManager;

/**
 * Test helper: native projects created as the wizards' strategies create them, the Project
 * Explorer, the actions its registered providers put in the context menu, and answers to the
 * dialogs those actions open.
 */
final class Explorer {

	/**
	 * These are the group markers the navigator's action providers fill, in menu order. An action
	 * aimed at a missing group has no place in the menu.
	 */
	private static final String[] GROUPS = { "group.new", "group.goto", "group.open", "group.openWith", "group.show", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"group.edit", "group.reorganize", "group.port", "group.generate", "group.search", "group.build", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"additions", "group.properties" }; //$NON-NLS-1$ //$NON-NLS-2$

	private Explorer() {
	}

	/**
	 * Returns a native project, created on first use by the project type's strategy.
	 *
	 * @param name the project name
	 * @param type <code>UserProject</code> or <code>ApplicationProject</code>
	 * @return the open project
	 */
	static IProject project(String name, String type) throws Exception {
		// An existing project is returned as it is, so tests can share one project of that name.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			return project;
		}
		WRProjectCreationStrategy strategy = WRPlatformManager.getInstance().getProjectType("native", type) //$NON-NLS-1$
				.getProjectCreationStrategyCopy();
		// UserProject takes the makefile input, and any other type takes the CLI application
		// input.
		var input = "UserProject".equals(type) ? new WRDefaultMakefileProjectCreationInput() : new WRCLIAppProjectCreationInput(); //$NON-NLS-1$
		input.init(name, null, null, WRInstallRegistryFactory.getInstance().getDefaultPlatform("native"), strategy.getProjectTypeID()); //$NON-NLS-1$
		strategy.setInput(input);
		// The first projectSaved of any project releases the latch, not only this one.
		CountDownLatch saved = new CountDownLatch(1);
		WRBuildDataAdapter listener = new WRBuildDataAdapter() {
			@Override
			public void projectSaved(IProject p) {
				saved.countDown();
			}
		};
		// The listener is added before creation, so a save during doPerform is not missed.
		WRBuildManager.addBuildDataListener(listener);
		project = strategy.doPerform(null, new NullProgressMonitor());
		Display display = Display.getCurrent();
		// This waits up to 30 s, dispatching UI events between 10 ms waits so work queued for the
		// display can run. On timeout the project is returned anyway.
		long end = System.currentTimeMillis() + 30000;
		while (!saved.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		// The listener is removed, so later saves do not reach this latch.
		WRBuildManager.removeBuildDataListener(listener);
		return project;
	}

	/**
	 * Shows the Project Explorer.
	 *
	 * @return the view
	 */
	static CommonNavigator view() throws Exception {
		CommonNavigator view = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER);
		// The IDE's advisor registers the resource adapters and makes the workspace root the page
		// input; the test workbench does neither.
		if (view.getCommonViewer().getInput() == null) {
			IDE.registerAdapters();
			view.getCommonViewer().setInput(ResourcesPlugin.getWorkspace().getRoot());
		}
		return view;
	}

	/**
	 * Returns the Project Explorer's viewer, refreshed.
	 *
	 * @return the viewer
	 */
	static CommonViewer viewer() throws Exception {
		CommonViewer viewer = view().getCommonViewer();
		// The refresh makes the viewer show resources created since it was last filled.
		viewer.refresh();
		return viewer;
	}

	/**
	 * Selects elements in the Project Explorer and fills its context menu and action bars from
	 * the registered action providers.
	 *
	 * @param elements the elements
	 * @return the context menu
	 */
	static MenuManager menu(Object... elements) throws Exception {
		CommonNavigator view = view();
		StructuredSelection selection = new StructuredSelection(elements);
		view.getCommonViewer().setSelection(selection, true);
		MenuManager menu = new MenuManager();
		for (String group : GROUPS) {
			menu.add(new GroupMarker(group));
		}
		// The context is set before filling, so the providers see this selection.
		view.getNavigatorActionService().setContext(new ActionContext(selection));
		view.getNavigatorActionService().fillContextMenu(menu);
		// The action bars are filled too, so the providers' global handlers follow the selection.
		view.getNavigatorActionService().fillActionBars(view.getViewSite().getActionBars());
		return menu;
	}

	/**
	 * Returns the action of a type that the registered providers offer for a selection.
	 *
	 * @param type the action class
	 * @param elements the selected elements
	 * @return the action, or null if the context menu has none of that type
	 */
	static <T extends IAction> T action(Class<T> type, Object... elements) throws Exception {
		// Casting null gives null when no action matches.
		return type.cast(find(menu(elements), type::isInstance));
	}

	/**
	 * Finds an action in a menu and its submenus.
	 *
	 * @param menu the menu
	 * @param test what the action must satisfy
	 * @return the action, or null
	 */
	static IAction find(IMenuManager menu, Predicate<IAction> test) {
		for (IContributionItem item : menu.getItems()) {
			if (item instanceof ActionContributionItem && test.test(((ActionContributionItem) item).getAction())) {
				return ((ActionContributionItem) item).getAction();
			}
			// Submenus are searched depth first, and the first match in menu order wins.
			if (item instanceof IMenuManager) {
				IAction found = find((IMenuManager) item, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Answers the next dialog that opens: records its labels, lets the caller fill it, then
	 * presses the button with the given label. Queued before the action runs, so the action's
	 * modal loop runs it and nothing blocks.
	 *
	 * @param fill fills the dialog's shell, or null
	 * @param button the label of the button to press
	 * @return the texts of the dialog's labels, filled in when it opened
	 */
	static List<String> answer(Consumer<Shell> fill, String button) {
		List<String> texts = new ArrayList<>();
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		int[] tries = { 0 };
		// JFace stores a dialog in its shell's data, which marks the shell to answer. The labels
		// are collected after filling, so they show the dialog as answered.
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && shell.getData() instanceof Dialog) {
					if (fill != null) {
						fill.accept(shell);
					}
					collect(shell, texts);
					Button pressed = button(shell, button);
					if (pressed != null) {
						// notifyListeners builds an event itself when given null.
						pressed.notifyListeners(SWT.Selection, null);
					}
					else {
						// With no button of that label, closing the shell still ends the dialog
						// and its modal loop.
						shell.close();
					}
					return;
				}
			}
			// Polling stops after 200 tries of 50 ms, about 10 s, leaving the texts empty.
			if (tries[0]++ < 200) {
				display.timerExec(50, poll[0]);
			}
		};
		// timerExec runs on the UI thread, inside the modal loop the action starts.
		display.timerExec(50, poll[0]);
		// The list is empty until the dialog opens and is filled when it is answered.
		return texts;
	}

	/**
	 * Types into the first text field of a dialog.
	 *
	 * @param text the text
	 * @return the filler for {@link #answer(Consumer, String)}
	 */
	static Consumer<Shell> type(String text) {
		return shell -> first(shell, Text.class).setText(text);
	}

	private static void collect(Composite parent, List<String> texts) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Label) {
				texts.add(((Label) child).getText());
			}
			else if (child instanceof Text && (child.getStyle() & SWT.READ_ONLY) != 0) {
				texts.add(((Text) child).getText());
			}
			if (child instanceof Composite) {
				collect((Composite) child, texts);
			}
		}
	}

	private static Button button(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			// Mnemonic markers are removed, and the label must then match exactly.
			if (child instanceof Button && label.equals(((Button) child).getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = button((Composite) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * This returns the first control of the type, depth first, or null.
	 */
	static <T extends Control> T first(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = first((Composite) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
