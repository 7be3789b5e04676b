/* Stand-in for the vendor's runtime plug-in's WRUserInteraction: headless user interaction that logs and answers with the default. */
package com.belretec.runtime.extensions;

import com.belretec.runtime.utils.UtilityEnvironment;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Messages and questions for the user. This headless bundle has no dialogs: every message is
 * written to the Eclipse log and every question is answered with its default (first) button.
 */
public class WRUserInteraction {

	/** Kind of an error message. */
	private static final int KIND_ERROR = 1;
	/** Kind of a warning message. */
	private static final int KIND_WARNING = 5;

	private static final String PLUGIN_ID = "com.belretec.stubs.headless"; //$NON-NLS-1$

	private WRUserInteraction() {
	}

	/**
	 * Shows a message or question; here it is logged and the default button is chosen.
	 *
	 * @param title the title
	 * @param message the message
	 * @param kind the kind of dialog (1 error, 2 and 4 questions, 5 warning)
	 * @param base the value of the first button
	 * @return <code>base</code>, the index 0 of the default button added to the base
	 */
	public static int userInteraction(String title, String message, int kind, int base) {
		log(kind, title + ": " + message); //$NON-NLS-1$
		return base;
	}

	/**
	 * Shows a message with details; here it is logged with the details and the default button is
	 * chosen.
	 *
	 * @param title the title
	 * @param message the message
	 * @param details the details text
	 * @param kind the kind of dialog
	 * @return 0, the index of the default button
	 */
	public static int userInteraction(String title, String message, String details, int kind) {
		log(kind, title + ": " + message + "\n" + details); //$NON-NLS-1$ //$NON-NLS-2$
		return 0;
	}

	/**
	 * Shows an error for a status; here the status is logged under the title and message.
	 *
	 * @param title the title
	 * @param message the message
	 * @param status the status to show
	 * @return 0, the index of the default button
	 */
	public static int userInteraction(String title, String message, IStatus status) {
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
		int severity = kind == KIND_ERROR ? IStatus.ERROR : kind == KIND_WARNING ? IStatus.WARNING : IStatus.INFO;
		ILog.of(WRUserInteraction.class).log(new Status(severity, PLUGIN_ID, text));
	}
}
