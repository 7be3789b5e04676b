package com.belretec.pb.ui.test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.belretec.pb.ui.wizards.project.WRProjectWizard;

/**
 * Opens the registered wizards and pages of the UI plug-in without blocking, and answers the
 * modal dialogs they open.
 */
public final class UITestSupport {

	/** Id of the application project wizard (the ApplicationProject type's NewProjectSetup). */
	public static final String APPLICATION_WIZARD = "com.belretec.pb.ui.wizards.project.ApplicationProjectWizard"; //$NON-NLS-1$

	private UITestSupport() {
	}

	/**
	 * Creates the wizard registered under an id, initializes it and opens it in a dialog.
	 *
	 * @param id the new or import wizard id
	 * @param selection the selection the wizard starts from
	 * @return the open dialog
	 */
	public static WizardDialog openWizard(String id, IStructuredSelection selection) throws CoreException {
		// The new-wizard registry is tried first, then the import registry. An id found in neither
		// throws NullPointerException.
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id) != null
				? PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard()
				: PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id).createWizard();
		wizard.init(PlatformUI.getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(shell(), wizard);
		// Not blocking leaves the test thread free to drive the open dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Creates a project through a project wizard with its defaults, as Finish does.
	 *
	 * @param id the wizard id
	 * @param name the project name
	 * @return the project
	 */
	public static IProject createProject(String id, String name) throws CoreException {
		WizardDialog dialog = openWizard(id, StructuredSelection.EMPTY);
		// The id must name a WRProjectWizard, or the cast fails.
		WRProjectWizard wizard = (WRProjectWizard) dialog.getCurrentPage().getWizard();
		wizard.getCreationPage().updateProjectName(name);
		if (!wizard.performFinish()) {
			throw new IllegalStateException("finish refused: " + name); //$NON-NLS-1$
		}
		dialog.close();
		// Waits for jobs the finish started, so tests start from a settled project. Timing out
		// here is not reported.
		waitForJobs();
		return wizard.getProject();
	}

	/**
	 * Opens the properties dialog of an element on one registered property page.
	 *
	 * @param element the element
	 * @param pageId the page id
	 * @return the open dialog, its selected page the one asked for
	 */
	public static PreferenceDialog openProperties(IAdaptable element, String pageId) {
		// Only the page asked for is offered in the dialog.
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell(), element, pageId, new String[] { pageId }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// A dialog answered next must not be taken for this one.
		waitUntil(() -> Display.getCurrent().getActiveShell() == dialog.getShell());
		return dialog;
	}

	/**
	 * Opens the preferences dialog on one registered preference page.
	 *
	 * @param pageId the page id
	 * @return the open dialog
	 */
	public static PreferenceDialog openPreferences(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), pageId, new String[] { pageId }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Lets the next modal dialog that opens be answered: the answer runs inside its event loop.
	 *
	 * @param answer gets the dialog's shell
	 */
	public static void answerNextDialog(Consumer<Shell> answer) {
		// The shell active now is remembered. The answer runs on the first later tick at which a
		// different, non-null shell is active. It polls every 200 ms for as long as no such shell
		// appears.
		Shell before = Display.getCurrent().getActiveShell();
		Display.getCurrent().timerExec(200, new Runnable() {
			public void run() {
				Shell active = Display.getCurrent().getActiveShell();
				if (active == null || active == before) {
					Display.getCurrent().timerExec(200, this);
				} else {
					answer.accept(active);
				}
			}
		});
	}

	/**
	 * Presses the button with a label in a composite.
	 *
	 * @param parent the composite searched
	 * @param label the button label, mnemonics ignored
	 */
	public static void press(Composite parent, String label) {
		Button button = findButton(parent, label);
		if (button == null) {
			throw new IllegalStateException("no button " + label); //$NON-NLS-1$
		}
		// With a null event, SWT creates an empty one. The Selection event reaches listeners
		// without changing the button's own state.
		button.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Finds the button with a label in a composite.
	 *
	 * @param parent the composite searched
	 * @param label the button label, mnemonics ignored
	 * @return the button or null
	 */
	public static Button findButton(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			// '&' is removed from the button text only, so callers pass labels already free of it.
			if (child instanceof Button && label.equals(((Button) child).getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = findButton((Composite) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the event loop until the condition holds or ten seconds passed.
	 *
	 * @param condition the condition
	 * @return whether it holds
	 */
	public static boolean waitUntil(BooleanSupplier condition) {
		// Gives up after ten seconds. The condition is checked once more at the end, so false
		// means it never held.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// readAndDispatch() returns false when no event is pending; sleeping 20 ms then avoids
			// a busy loop.
			if (!Display.getCurrent().readAndDispatch()) {
				sleep();
			}
		}
		return condition.getAsBoolean();
	}

	/**
	 * Runs the event loop until no job is running or waiting.
	 */
	public static void waitForJobs() {
		waitUntil(() -> Job.getJobManager().isIdle());
	}

	/**
	 * Reads a file of a project from disk.
	 *
	 * @param project the project
	 * @param path the path in it
	 * @return the text
	 */
	public static String read(IProject project, String path) throws Exception {
		// Reads the file straight from disk as UTF-8, bypassing the workspace.
		return new String(Files.readAllBytes(project.getLocation().append(path).toFile().toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the workbench window's shell.
	 *
	 * @return the shell
	 */
	public static Shell shell() {
		// Needs an active workbench window; without one this throws NullPointerException.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, since the exception cleared it.
			Thread.currentThread().interrupt();
		}
	}
}
