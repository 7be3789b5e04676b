/* Stand-in for the vendor's UI plug-in's WRIndeterminedWorkspaceModifyOperation: runs a workspace operation with indeterminate progress. */
package com.belretec.ui.util;

import com.belretec.runtime.utils.WRIndeterminateProgressMonitor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Runs a workspace operation with a progress monitor that reports unknown total work, so the
 * progress bar moves back and forth instead of showing a fraction.
 */
public class WRIndeterminedWorkspaceModifyOperation implements IRunnableWithProgress {

	private final WorkspaceModifyOperation fOperation;

	/**
	 * Wraps an operation.
	 *
	 * @param operation the operation
	 */
	public WRIndeterminedWorkspaceModifyOperation(WorkspaceModifyOperation operation) {
		fOperation = operation;
	}

	/**
	 * Runs the operation with an indeterminate monitor.
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		fOperation.run(new WRIndeterminateProgressMonitor(monitor));
	}
}
