package com.belretec.pb.ui.actions.build;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.WRBuildDataAdapter;
import com.belretec.pb.core.api.build.WRBuildJob;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRAbstractProjectCreationInput;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.ui.jface.WROptionalMessageDialog;

/**
 * What the build UI tests share: native projects made the way the create commands make them
 * behind their licence check, a selection in the Project Explorer, commands run through the
 * handler service and waits that keep the display running.
 */
public final class BuildUI {

	private BuildUI() {
	}

	/**
	 * Creates a native project and waits until its save is announced.
	 */
	public static IProject create(String name, String projectType, WRAbstractProjectCreationInput input) throws Exception {
		// the build actions are off while the workspace builds automatically, as the platform's are
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		description.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(description);
		// the console's lines, whose default the preference initializer of another area sets
		UIProjectBuildPlugin.getDefault().getPreferenceStore().setValue("wrbuild.consolesize", 50000); //$NON-NLS-1$
		WRProjectCreationStrategy strategy = WRPlatformManager.getInstance().getProjectType("native", projectType) //$NON-NLS-1$
				.getProjectCreationStrategyCopy();
		input.init(name, null, null, WRInstallRegistryFactory.getInstance().getDefaultPlatform("native"), strategy.getProjectTypeID()); //$NON-NLS-1$
		strategy.setInput(input);
		CountDownLatch saved = new CountDownLatch(1);
		WRBuildDataAdapter listener = new WRBuildDataAdapter() {
			@Override
			public void projectSaved(IProject project) {
				saved.countDown();
			}
		};
		// The listener is added before the project is created so the save event cannot be missed.
		WRBuildManager.addBuildDataListener(listener);
		IProject project = strategy.doPerform(null, new NullProgressMonitor());
		// This throws after a minute if the save is never announced.
		waitFor(() -> saved.getCount() == 0);
		WRBuildManager.removeBuildDataListener(listener);
		return project;
	}

	/**
	 * Creates a file with the given text.
	 */
	public static void file(IProject project, String path, String text) throws Exception {
		// With force true, the file is created even if the workspace is out of sync. It fails if
		// the file already exists.
		project.getFile(path).create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	/**
	 * Selects the elements in the test's selection view, which is the active part then.
	 */
	public static void select(Object... elements) throws Exception {
		// the parallel build notice was answered "do not show again"
		WROptionalMessageDialog.setDialogResult("WRBuild.InfoParallelBuild", 0); //$NON-NLS-1$
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		SelectionView view = (SelectionView) page.showView("com.belretec.pb.ui.tests.SelectionView"); //$NON-NLS-1$
		page.activate(view);
		// the action manager and the build context tester listen to selections from their first use on
		WRBuildActionManager.getInstance();
		// The handler's enablement is evaluated against the current state. Before this, the
		// context tester has not seen the selection.
		PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.belretec.pb.ui.command.buildContext") //$NON-NLS-1$
				.setEnabled(PlatformUI.getWorkbench().getService(IHandlerService.class).getCurrentState());
		view.select(elements);
		spin(100);
	}

	/**
	 * Runs a command through the handler service when its handler is enabled.
	 *
	 * @return whether it was enabled
	 */
	public static boolean run(String commandId) throws Exception {
		Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId);
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// Handler enablement is cached, so it is recomputed for the current selection before it is
		// checked.
		command.setEnabled(handlers.getCurrentState());
		if (!command.isEnabled()) {
			return false;
		}
		command.executeWithChecks(new ExecutionEvent(command, java.util.Collections.emptyMap(), null, handlers.getCurrentState()));
		return true;
	}

	/**
	 * Presses the button of the given label in the next dialog that shows one.
	 */
	public static void answer(String label) {
		onDialog(shell -> press(shell, label));
	}

	/**
	 * Hands the next dialog that opens to the handler, which closes it.
	 */
	public static void onDialog(Consumer<Shell> handler) {
		Display display = Display.getCurrent();
		// A modal dialog runs its own event loop, so this timer fires while the dialog is open.
		// Call this before the step that opens the dialog.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						handler.accept(shell);
						return;
					}
				}
				// This keeps polling every 50 ms until a visible dialog shell appears.
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Presses a button, or ticks a check box, of the given label.
	 */
	public static void press(Composite composite, String label) {
		// A label that matches no button leaves this null, and the next line throws.
		Button button = find(composite, Button.class, b -> label.equals(b.getText()));
		// setSelection sends no Selection event. The explicit notify makes push buttons act and
		// check boxes report the tick.
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Finds the first control of a type that passes the test.
	 */
	public static <T extends Control> T find(Composite composite, Class<T> type, Predicate<T> test) {
		// The search is depth-first in child order. The composite itself is not tested.
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control) && test.test(type.cast(control))) {
				return type.cast(control);
			}
			if (control instanceof Composite) {
				T found = find((Composite) control, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		// null means no control in the tree matched.
		return null;
	}

	/**
	 * Clears the build console.
	 */
	public static void clearConsole() {
		UIProjectBuildPlugin.getDefault().getConsoleManager().clear(true);
	}

	/**
	 * Waits until the build jobs are done and the console shows their end.
	 *
	 * @return the console's text
	 */
	public static String builds() {
		// This counts only jobs whose family includes WRBuildJob.class.
		waitFor(() -> Job.getJobManager().find(WRBuildJob.class).length == 0);
		// The console receives a build's last lines after its job ends.
		spin(300);
		return UIProjectBuildPlugin.getDefault().getConsoleManager().getConsoleDocument().get();
	}

	/**
	 * Runs the display until the condition holds, for at most a minute.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out"); //$NON-NLS-1$
			}
			spin(20);
		}
	}

	/**
	 * Runs the display for a while.
	 */
	public static void spin(long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// This restores the interrupt flag, and the loop goes on until the time has
					// passed.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
