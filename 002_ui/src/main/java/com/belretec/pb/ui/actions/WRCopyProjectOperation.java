package com.belretec.pb.ui.actions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyProjectOperation;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ProjectLocationSelectionDialog;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.nls.Messages;

/**
 * Copies a project under a new name and location that the user chooses.
 */
public class WRCopyProjectOperation extends CopyProjectOperation {

	private final Shell fShell;

	/**
	 * Creates the operation.
	 *
	 * @param shell the shell for the dialog and the progress
	 */
	public WRCopyProjectOperation(Shell shell) {
		super(shell);
		fShell = shell;
	}

	/**
	 * Copies a project that was pasted onto a resource, under the name and
	 * location the user chooses, through
	 * {@link WRProjectPropertyManager#copy}: the copy keeps its build settings
	 * and becomes a subproject of the paste target's project.
	 *
	 * @param project the project to copy
	 * @param target the selected paste target, may be <code>null</code>
	 */
	public void copyProject(final IProject project, IResource target) {
		ProjectLocationSelectionDialog dialog = new ProjectLocationSelectionDialog(fShell, project);
		dialog.setTitle(Messages.WRCopyProjectOperation_copyProject);
		// A cancelled dialog, or one with no result, copies nothing.
		if (dialog.open() != Window.OK || dialog.getResult() == null) {
			return;
		}
		// The first result is the new name; the second is the location as an OS path string.
		final String name = (String) dialog.getResult()[0];
		final IPath location = IPath.fromOSString((String) dialog.getResult()[1]);
		// Without a paste target, no project is passed on to the property manager.
		final IProject targetProject = target != null ? target.getProject() : null;
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException {
				monitor.setTaskName(Messages.WRCopyProjectOperation_progressTitle);
				IProjectDescription description = project.getDescription();
				description.setName(name);
				// The workspace location stands for the default location of the copy.
				description.setLocation(location.equals(Platform.getLocation()) ? null : location);
				// FORCE and SHALLOW are handed to the property manager together with the new
				// description.
				WRProjectPropertyManager.getInstance().copy(project, description,
						IResource.FORCE | IResource.SHALLOW, monitor, targetProject);
			}
		};
		try {
			// The copy is forked and cancelable, so it runs outside the UI thread and the user can
			// stop it.
			new ProgressMonitorDialog(fShell).run(true, true, operation);
		} catch (InterruptedException e) {
			// cancelled
		} catch (InvocationTargetException e) {
			// A CoreException shows its status. Any other failure shows its message after the
			// internal error text.
			if (e.getTargetException() instanceof CoreException) {
				ErrorDialog.openError(fShell, Messages.WRCopyProjectOperation_copyFailedTitle,
						Messages.WRCopyProjectOperation_copyFailedMessage,
						((CoreException) e.getTargetException()).getStatus());
			} else {
				MessageDialog.openError(fShell, Messages.WRCopyProjectOperation_copyFailedTitle,
						Messages.WRCopyProjectOperation_internalError + ' ' + e.getTargetException().getMessage());
			}
		}
	}
}
