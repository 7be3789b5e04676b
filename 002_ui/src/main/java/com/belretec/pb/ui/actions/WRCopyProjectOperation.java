package com.belretec.pb.ui.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyProjectOperation;

/**
 * Copies a project under a new name and location that the user chooses.
 */
public class WRCopyProjectOperation extends CopyProjectOperation {

	/**
	 * Creates the operation.
	 *
	 * @param shell the shell for the dialog and the progress
	 */
	public WRCopyProjectOperation(Shell shell) {
		super(shell);
	}

	/**
	 * Copies a project that was pasted onto a resource. Projects are always
	 * copied into the workspace root, so the paste target does not change
	 * where the copy goes.
	 *
	 * @param project the project to copy
	 * @param target the selected paste target, may be <code>null</code>
	 */
	public void copyProject(IProject project, IResource target) {
		copyProject(project);
	}
}
