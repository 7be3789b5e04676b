package com.belretec.pb.core.project.model;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A model change that runs as one workspace operation
 * (<code>IWorkspace.run(operation, monitor)</code>). Subclasses implement {@link #execute()}; the
 * model manager reports progress through the helpers, which forward to the monitor the operation
 * was run with.
 */
public abstract class WRModelOperation implements IWorkspaceRunnable {

	/** The monitor of the current run; a null monitor until the operation runs. */
	private IProgressMonitor fMonitor = new NullProgressMonitor();

	/**
	 * Creates the operation.
	 */
	public WRModelOperation() {
		super();
	}

	/**
	 * Performs the work of this operation inside the workspace operation.
	 *
	 * @throws CoreException if the work fails
	 */
	public abstract void execute() throws CoreException;

	/**
	 * Keeps the given monitor for the progress helpers and calls {@link #execute()}.
	 *
	 * @param monitor the progress monitor, or <code>null</code> for none
	 * @throws CoreException if {@link #execute()} fails
	 */
	@Override
	public void run(IProgressMonitor monitor) throws CoreException {
		// A null monitor is replaced here, so the progress helpers never have to check for null.
		fMonitor = (monitor != null) ? monitor : new NullProgressMonitor();
		// The monitor is not reset after execute returns, so later calls to the helpers still
		// reach this run's monitor.
		execute();
	}

	/**
	 * Forwards to {@link IProgressMonitor#beginTask(String, int)}.
	 *
	 * @param name the task name
	 * @param totalWork the total number of work units
	 */
	protected void beginTask(String name, int totalWork) {
		fMonitor.beginTask(name, totalWork);
	}

	/**
	 * Forwards to {@link IProgressMonitor#worked(int)}.
	 *
	 * @param work the number of work units just completed
	 */
	protected void worked(int work) {
		fMonitor.worked(work);
	}

	/**
	 * Forwards to {@link IProgressMonitor#done()}.
	 */
	protected void done() {
		fMonitor.done();
	}

	/**
	 * Forwards to {@link IProgressMonitor#isCanceled()}.
	 *
	 * @return true if cancellation was requested
	 */
	protected boolean isCanceled() {
		return fMonitor.isCanceled();
	}
}
