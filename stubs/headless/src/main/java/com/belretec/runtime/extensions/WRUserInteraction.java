/* Stand-in for the vendor's runtime plug-in's WRUserInteraction: dialogs while a workbench runs, else logged and answered with the default. */
package com.belretec.runtime.extensions;

import com.belretec.runtime.utils.UtilityEnvironment;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Messages and questions for the user. While a workbench runs they are shown in dialogs on the UI
 * thread and the button the user chose is returned; headless, every message is written to the
 * Eclipse log and every question is answered with its default (first) button.
 */
public class WRUserInteraction {

	/** Kind of an error message. */
	private static final int KIND_ERROR = 1;
	/** Kind of a yes/no question. */
	private static final int KIND_QUESTION = 2;
	/** Kind of a yes/no question about a warning. */
	private static final int KIND_WARNING_QUESTION = 4;
	/** Kind of a warning message. */
	private static final int KIND_WARNING = 5;

	private static final String PLUGIN_ID = "com.belretec.stubs.headless"; //$NON-NLS-1$

	private WRUserInteraction() {
	}

	/**
	 * Shows a message or question; headless it is logged and the default button is chosen.
	 *
	 * @param title the title
	 * @param message the message
	 * @param kind the kind of dialog (1 error, 2 and 4 yes/no questions, 5 warning)
	 * @param base the value of the first button
	 * @return <code>base</code> plus the index of the chosen button (0 for OK and Yes, 1 for No)
	 */
	public static int userInteraction(String title, String message, int kind, int base) {
		if (isInteractiveMode()) {
			return base + Dialogs.open(title, message, null, kind);
		}
		log(kind, title + ": " + message); //$NON-NLS-1$
		return base;
	}

	/**
	 * Shows a message with details; headless it is logged with the details.
	 *
	 * @param title the title
	 * @param message the message
	 * @param details the details text
	 * @param kind the kind of dialog
	 * @return 0, the index of the OK button
	 */
	public static int userInteraction(String title, String message, String details, int kind) {
		if (isInteractiveMode()) {
			MultiStatus status = new MultiStatus(PLUGIN_ID, 0, message, null);
			for (String line : details.split("\\R")) { //$NON-NLS-1$
				status.add(new Status(severity(kind), PLUGIN_ID, line));
			}
			return Dialogs.open(title, message, status, kind);
		}
		log(kind, title + ": " + message + "\n" + details); //$NON-NLS-1$ //$NON-NLS-2$
		return 0;
	}

	/**
	 * Shows an error for a status; headless the status is logged under the title and message.
	 *
	 * @param title the title
	 * @param message the message
	 * @param status the status to show
	 * @return 0, the index of the OK button
	 */
	public static int userInteraction(String title, String message, IStatus status) {
		if (isInteractiveMode()) {
			return Dialogs.open(title, message, status, KIND_ERROR);
		}
		ILog.of(WRUserInteraction.class).log(new MultiStatus(PLUGIN_ID, 0, new IStatus[] { status },
				title + ": " + message, null)); //$NON-NLS-1$
		return 0;
	}

	/**
	 * Returns whether a user interface is available.
	 *
	 * @return see {@link UtilityEnvironment#isInteractive()}
	 */
	public static boolean isInteractiveMode() {
		return UtilityEnvironment.isInteractive();
	}

	/**
	 * Runs the runnable asynchronously; without a UI thread it runs on a new thread.
	 *
	 * @param runnable the runnable
	 */
	public static void runAsync(Runnable runnable) {
		new Thread(runnable, "WRUserInteraction.runAsync").start(); //$NON-NLS-1$
	}

	/**
	 * Marks a job, before it is scheduled, as one whose progress the user follows. There is no
	 * progress dialog here; the caller schedules the job itself.
	 *
	 * @param job the job, not yet scheduled
	 */
	public static void showInProgressDialog(Job job) {
		job.setUser(true);
	}

	private static void log(int kind, String text) {
		ILog.of(WRUserInteraction.class).log(new Status(severity(kind), PLUGIN_ID, text));
	}

	private static int severity(int kind) {
		return kind == KIND_ERROR ? IStatus.ERROR : kind == KIND_WARNING ? IStatus.WARNING : IStatus.INFO;
	}

	/**
	 * The dialogs, on the UI thread; this class, and with it SWT and JFace, is loaded only while a
	 * workbench runs.
	 */
	private static final class Dialogs {

		/**
		 * Opens a message dialog by kind, or an error dialog for a status, and waits for it.
		 *
		 * @return the index of the chosen button; a question closed without an answer is No
		 */
		static int open(String title, String message, IStatus status, int kind) {
			int[] chosen = { 0 };
			Display display = Display.getDefault();
			display.syncExec(() -> {
				if (status != null) {
					ErrorDialog.openError(display.getActiveShell(), title, message, status);
					return;
				}
				boolean question = kind == KIND_QUESTION || kind == KIND_WARNING_QUESTION;
				String[] buttons = question ? new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }
						: new String[] { IDialogConstants.OK_LABEL };
				int type = kind == KIND_ERROR ? MessageDialog.ERROR : kind == KIND_WARNING || kind == KIND_WARNING_QUESTION
						? MessageDialog.WARNING : question ? MessageDialog.QUESTION : MessageDialog.INFORMATION;
				int index = new MessageDialog(display.getActiveShell(), title, null, message, type, 0, buttons).open();
				chosen[0] = index < 0 ? buttons.length - 1 : index;
			});
			return chosen[0];
		}
	}
}
