/* Stand-in for the vendor's UI plug-in's TriggeredProgressMonitorDialog: a progress dialog that shows only for long operations. */
package com.belretec.ui.jface;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress monitor dialog that opens only when the operation is still running after a short
 * delay, so quick operations do not flash a dialog.
 */
public class TriggeredProgressMonitorDialog extends ProgressMonitorDialog {

	/** Milliseconds an operation runs before the dialog shows. */
	private static final int DELAY = 800;

	/**
	 * Creates the dialog.
	 *
	 * @param parent the parent shell
	 */
	public TriggeredProgressMonitorDialog(Shell parent) {
		super(parent);
		setOpenOnRun(false);
	}

	/**
	 * Runs the operation and opens the dialog once it has run for {@link #DELAY} milliseconds.
	 */
	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		boolean[] finished = new boolean[1];
		getParentShell().getDisplay().timerExec(DELAY, () -> {
			if (!finished[0] && getShell() != null && !getShell().isDisposed()) {
				open();
			}
		});
		try {
			super.run(fork, cancelable, runnable);
		}
		finally {
			finished[0] = true;
		}
	}
}
