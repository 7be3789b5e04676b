/* Stand-in for the vendor's runtime plug-in's WRIndeterminateProgressMonitor: a monitor wrapper that reports unknown total work. */
package com.belretec.runtime.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Wraps a progress monitor so that tasks are reported with an unknown amount of work; task names,
 * sub-tasks and cancellation are passed on.
 */
public class WRIndeterminateProgressMonitor extends ProgressMonitorWrapper {

	/**
	 * Creates the wrapper.
	 *
	 * @param monitor the monitor to wrap
	 */
	public WRIndeterminateProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	/**
	 * Begins the task with an unknown amount of work.
	 *
	 * @param name the task name
	 * @param totalWork ignored
	 */
	@Override
	public void beginTask(String name, int totalWork) {
		super.beginTask(name, IProgressMonitor.UNKNOWN);
	}

	/**
	 * Ignored: the amount of work is unknown.
	 *
	 * @param work ignored
	 */
	@Override
	public void worked(int work) {
	}

	/**
	 * Ignored: the amount of work is unknown.
	 *
	 * @param work ignored
	 */
	@Override
	public void internalWorked(double work) {
	}
}
