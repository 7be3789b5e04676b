package com.belretec.pb.ui.actions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.validators.WRProjectNameValidator;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Standard action for renaming the selected resource.
 * <p>
 * This class may be instantiated.
 * </p>
 */
public class WRRenameResourceAction extends SelectionListenerAction {
	/**
	 * Id for this action.
	 */
	private static final String ID = "com.belretec.pb.ui.WRRenameResourceAction";

	/**
	 * Message: checked rename (message).
	 */
	protected static final String CHECK_RENAME_MESSAGE = Messages.WRRenameResourceAction_readOnlyCheck;

	/**
	 * Message: checked rename (title).
	 */
	protected static final String CHECK_RENAME_TITLE = Messages.WRRenameResourceAction_checkTitle;

	/**
	 * Message: already exists (message).
	 */
	protected static final String RESOURCE_EXISTS_MESSAGE = Messages.WRRenameResourceAction_overwriteQuestion;

	/**
	 * Message: already exists (title).
	 */
	protected static final String RESOURCE_EXISTS_TITLE = Messages.WRRenameResourceAction_resourceExists;

	/**
	 * Message: renaming (message).
	 */
	protected static final String RENAMING_MESSAGE = Messages.WRRenameResourceAction_progressMessage;

	/**
	 * Action used instead when a build target is selected.
	 */
	private WRRenameTargetAction fRenameTargetAction;

	/**
	 * The new path we are renaming to.
	 */
	private IPath newPath;

	/**
	 * Error status to use in case of failure.
	 */
	private MultiStatus fErrorStatus;

	/**
	 * The shell in which to show any dialogs.
	 */
	private Shell fShell;

	/**
	 * Creates a new action.
	 *
	 * @param shell the shell for any dialogs
	 */
	public WRRenameResourceAction(Shell shell) {
		super(Messages.WRRenameResourceAction_text);
		fShell = shell;
		setToolTipText(Messages.WRRenameResourceAction_toolTip);
		setId(ID);
		// Links the action to the rename command so that command's key binding reaches it.
		setActionDefinitionId("org.eclipse.ui.edit.rename");
		PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "org.eclipse.ui.ide.rename_resource_action_context");
		// Shares the shell with this action; updateSelection forwards every selection to it, and
		// run prefers it whenever it is enabled.
		fRenameTargetAction = new WRRenameTargetAction(shell);
	}

	/**
	 * Returns the shell in which to show any dialogs.
	 */
	private Shell getShell() {
		return fShell;
	}

	private boolean checkOverwrite(Shell shell, final IResource destination) {
		// A one-element array carries the answer out of the anonymous Runnable.
		final boolean[] result = new boolean[1];

		Runnable query = new Runnable() {
			public void run() {
				String pathName = destination.getFullPath().makeRelative().toString();
				result[0] = MessageDialog.openQuestion(shell, RESOURCE_EXISTS_TITLE, MessageFormat.format(RESOURCE_EXISTS_MESSAGE, new Object[] {pathName}));
			}
		};

		// syncExec waits for the question to be answered, so result[0] is set before it is read.
		shell.getDisplay().syncExec(query);

		return result[0];
	}

	/**
	 * Query whether the currently selected read-only resource is okay to rename.
	 */
	private boolean checkReadOnly(IResource currentResource) {
		// Null attributes count as writable, and no question is asked.
		if (currentResource.getResourceAttributes() != null && currentResource.getResourceAttributes().isReadOnly()) {
			return MessageDialog.openQuestion(getShell(), CHECK_RENAME_TITLE, MessageFormat.format(CHECK_RENAME_MESSAGE, new Object[] {currentResource.getName()}));
		}

		return true;
	}

	/**
	 * Returns the message for the problems dialog when errors occur.
	 *
	 * @return the message
	 */
	private String getProblemsMessage() {
		return Messages.WRRenameResourceAction_problemMessage;
	}

	/**
	 * Returns the title for the problems dialog when errors occur.
	 *
	 * @return the title
	 */
	private String getProblemsTitle() {
		return Messages.WRRenameResourceAction_problemTitle;
	}

	/**
	 * Renames the given resource.
	 */
	protected void invokeOperation(IResource resource, IProgressMonitor monitor) throws CoreException {
		// The task has 100 units; each early return reports all 100 so the progress bar completes.
		monitor.beginTask(RENAMING_MESSAGE, 100);
		IWorkspaceRoot workspaceRoot = resource.getWorkspace().getRoot();
		IResource newResource = workspaceRoot.findMember(newPath);

		/* the destination already exists: ask before overwriting it */
		if (newResource != null) {
			// If the user declines, nothing is changed and no rename happens.
			if (!checkOverwrite(getShell(), newResource)) {
				monitor.worked(100);
				return;
			} else {
				// File over file: the existing file keeps its identity, receives the source
				// contents and attributes, and the source is deleted.
				if (resource.getType() == IResource.FILE && newResource.getType() == IResource.FILE) {
					IFile file = (IFile) resource;
					IFile newFile = (IFile) newResource;
					// If the edit is refused, neither file is changed and the method returns
					// without renaming.
					if (validateEdit(file, newFile, getShell())) {
						IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 50);
						newFile.setContents(file.getContents(), 2, subMonitor);
						WRResourcePropertyManager.getInstance().setAttributes(newFile, WRResourcePropertyManager.getInstance().getAttributes(file));
						file.delete(2, subMonitor);
					}
					monitor.worked(100);
					return;
				} else {
					// Any other existing destination is deleted first so the move below does not
					// collide with it.
					newResource.delete(2, new SubProgressMonitor(monitor, 50));
				}
			}
		}

		if (resource.getType() == IResource.PROJECT) {
			IProject project = (IProject) resource;

			IFile projectDescFile = project.getFile(IProjectDescription.DESCRIPTION_FILE_NAME);
			// A read-only project description must be made editable before the description can
			// change; a refusal is logged and thrown as a CoreException, which doRun records.
			if (projectDescFile.exists() && projectDescFile.isReadOnly()) {
				IStatus status = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] {projectDescFile}, getShell());
				if (!status.isOK()) {
					UIProjectBuildPlugin.getDefault().logError(MessageFormat.format(Messages.WRRenameResourceAction_not_writable, new Object[] { projectDescFile.getLocation() }), null);
					throw new CoreException(status);
				}
			}

			IProjectDescription description = project.getDescription();
			// A project path has a single segment, e.g. "/newName", so segment 0 is the new
			// project name.
			description.setName(newPath.segment(0));
			WRProjectPropertyManager.getInstance().move(project, description, getProjectRenameFlags(), monitor);
		} else {
			/*
			 * Rename via move.
			 */
			WRResourcePropertyManager.getInstance().move(resource, newPath, getRenameFlags(), new SubProgressMonitor(monitor, 50));
		}
	}

	/**
	 * Returns the project move flags.
	 *
	 * @return corresponding flags
	 */
	private int getProjectRenameFlags() {
		int updateFlags = 33;
		return updateFlags;
	}

	private int getRenameFlags() {
		return 32;
	}

	/**
	 * Queries the user for a new resource name.
	 */
	private String queryNewResourceName(final IResource resource) {
		IInputValidator validator = new IInputValidator() {
			public String isValid(String string) {
				return isNameValid(resource, string);
			}
		};
		// InputDialog keeps OK disabled while isNameValid returns a message; cancel yields null.
		InputDialog dialog = new InputDialog(getShell(), Messages.WRRenameResourceAction_inputDialogTitle, Messages.WRRenameResourceAction_inputDialogMessage, resource.getName(), validator);
		dialog.setBlockOnOpen(true);
		dialog.open();
		if (dialog.getReturnCode() == InputDialog.OK) {
			return dialog.getValue();
		}
		return null;
	}

	/**
	 * Renames the selected build target, or queries the user for a new
	 * name of the selected resource and renames it.
	 */
	public void run() {
		// A renamable build target takes precedence over resource renaming.
		if (fRenameTargetAction.isEnabled()) {
			fRenameTargetAction.run();
		} else {
			IResource currentResource = getSelectionAsResource();
			if (currentResource != null) {
				if (!checkReadOnly(currentResource))
					return;
				String newName = queryNewResourceName(currentResource);
				// A null name means cancel; an empty name is also ignored.
				if (newName == null || newName.equals(""))
					return;
				// The new path stays in the same parent, e.g. renaming "/proj/src/a.c" to "b.c"
				// gives "/proj/src/b.c"; for a project, "/old" becomes "/new".
				newPath = currentResource.getFullPath().removeLastSegments(1).append(newName);
				doRun(currentResource);
			}
		}
	}

	private void doRun(final IResource resource) {
		try {
			// perform the rename with some progress feedback
			final WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				public void execute(IProgressMonitor monitor) {
					monitor.beginTask("Renaming "+resource.getName(), 1);
					try {
						try {
							// CoreExceptions are collected rather than rethrown, so the operation
							// finishes and every problem appears in one dialog afterwards.
							invokeOperation(resource, monitor);
						} catch (CoreException e) {
							recordError(e);
						}
						// Cancellation is turned into OperationCanceledException, which the dialog
						// reports as InterruptedException, and that ends the run silently.
						if (monitor.isCanceled())
							throw new OperationCanceledException();
					} finally {
						monitor.done();
					}
				}
			};
			// Runs on the UI thread (fork false) and can be cancelled.
			new ProgressMonitorDialog(fShell).run(false, true, op);
		} catch (InterruptedException e) {
			return;
		} catch (InvocationTargetException e) {
			// CoreExceptions are collected above, but unexpected runtime
			// exceptions and errors may still occur.
			UIProjectBuildPlugin.getDefault().logError(MessageFormat.format("Exception in {0}.run: {1}", new Object[] {getClass().getName(), e.getTargetException()}), e.getTargetException());
			displayError(e.getTargetException().getMessage());
			return;
		}

		UIProjectBuildPlugin.saveAllResources(fShell);

		if (fErrorStatus != null && !fErrorStatus.isOK()) {
			ErrorDialog.openError(fShell, getProblemsTitle(), null, fErrorStatus);
			// The status is reset so the next run starts without earlier errors.
			fErrorStatus = null;
			return;
		}
		IWorkspaceRoot root = resource.getProject().getWorkspace().getRoot();
		IResource newResource = root.findMember(newPath);
		// The renamed project's immediate members are refreshed; a refresh failure is ignored.
		if (newResource != null && newResource instanceof IProject) {
			try {
				newResource.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			} catch (CoreException e) {
				/* IGNORE */
			}
		}
	}

	/**
	 * Returns the selection as a single resource.
	 *
	 * @return the selected resource, or <code>null</code>
	 */
	private IResource getSelectionAsResource() {
		List<?> selectedResources= getSelectedResources();

		// Anything other than exactly one selected resource yields null, and run then does
		// nothing.
		if (selectedResources != null && selectedResources.size() == 1)
			return (IResource) selectedResources.get(0);

		return null;
	}

	/**
	 * Skips the read-only question and the name dialog; the caller supplies the full destination
	 * path.
	 */
	protected void runWithNewPath(IPath destinationPath, IResource resource) {
		newPath  = destinationPath;
		doRun(resource);
	}

	/**
	 * Enables this action if a single accessible resource or a renamable
	 * build target is selected.
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		// Forwarded before any early return so the target action's enablement is current when run
		// checks it.
		fRenameTargetAction.selectionChanged(selection);

		if (selection.size() > 1)
			return false;
		if (!super.updateSelection(selection))
			return false;


		// Every selected resource must be accessible; a closed project or a missing resource
		// disables the action.
		for (Iterator<?> i = getSelectedResources().iterator(); i.hasNext();) {
			IResource r = (IResource) i.next();

			if (!r.isAccessible())
				return false;
		}

		List<?> resources = getSelectedResources();
		if (resources.size() == 1) {
			IResource resource = (IResource)resources.get(0);
			// An open project is renamable unless its platform type forbids refactoring that
			// project type; without a known platform or type, it is allowed.
			if (resource instanceof IProject && resource.exists()) {
				if (((IProject)resource).isOpen()) {
					IWRInstallRegistry.IWRPlatform plt = WRProjectPropertyManager.getInstance().getPlatform((IProject)resource);
					if (plt != null) {
						String pt = plt.getSubType();
						WRPlatformManager.WRPlatformType ept = WRPlatformManager.getInstance().getPlatformType(pt);
						if (ept != null) {
							return ept.canRefactorProject(WRProjectPropertyManager.getInstance().getProjectType((IProject)resource));
						}
					}
				} else {
					return false;
				}
			}
			return true;
		} else {
			// With no resource selected, a single build target node enables the action only if the
			// target action allows it.
			List<?> obj = getSelectedNonResources();
			if (obj.size() == 1 && obj.get(0) instanceof WRBuildTargetElementNode) {
				return fRenameTargetAction.isEnabled();
			}
		}

		return false;

	}

	private boolean validateEdit(IFile source, IFile destination, Shell fShell) {

		// Only a read-only destination needs approval; the source is included when it is read-only
		// too, since it is deleted after the copy.
		if (destination.isReadOnly()) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IStatus valStatus;
			if (source.isReadOnly()) {
				valStatus = workspace.validateEdit(new IFile[] { source, destination }, fShell);
			} else {
				valStatus = workspace.validateEdit(new IFile[] { destination }, fShell);
			}
			if (!valStatus.isOK()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Records the core exception to be displayed to the user
	 * once the action is finished.
	 *
	 * @param error a <code>CoreException</code>
	 */
	protected void recordError(CoreException error) {
		// The status is created on first use; later errors are merged into the same status.
		if (fErrorStatus == null) {
			fErrorStatus = new MultiStatus("com.belretec.pb.ui", IStatus.ERROR, getProblemsMessage(), null);
		}
		fErrorStatus.merge(error.getStatus());
	}

	/**
	 * Displays an error dialog with the given message.
	 *
	 * @param message the message
	 */
	private void displayError(String message) {
		// Falls back to a generic message when the exception carried none.
		if (message == null) message = Messages.WRRenameResourceAction_internalError;
		MessageDialog.openError(fShell, getProblemsTitle(), message);
	}

	/**
	 * The resource name entered is valid if it meets the following
	 * conditions:
	 * <ul>
	 * <li> the resource name must not be the same name as the current one</li>
	 * <li> the resource name must be valid</li>
	 * <li> for projects, the project must not already exist and the name
	 * must pass the project name validator</li>
	 * </ul>
	 *
	 * @return an error message, or <code>null</code> if the name is valid
	 */
	protected String isNameValid(IResource resource, String newName) {
		// check whether the new name is the same as the old name
		IWorkspace workspace = resource.getProject().getWorkspace();
		IPath prefix = resource.getFullPath().removeLastSegments(1);
		// The comparison is exact, so a change of case alone counts as a different name.
		if (resource.getName().equals(newName))
			return Messages.WRRenameResourceAction_nameMustBeDifferent;
		IStatus nameStatus = workspace.validateName(newName, resource.getType());
		if (!nameStatus.isOK()) {
			return nameStatus.getMessage();
		}

		if (resource.getType() == IResource.PROJECT) {

			// Only projects are checked for an existing target here; an existing file or folder is
			// handled by the overwrite question in invokeOperation.
			if (workspace.getRoot().exists(prefix.append(newName))) {
				return MessageFormat.format(Messages.WRRenameResourceAction_project, new Object[] { newName });
			}

			nameStatus = WRProjectNameValidator.validateProjectName(newName);
			if (!nameStatus.isOK()) {
				return nameStatus.getMessage();
			}

		}
		return null;
	}
}
