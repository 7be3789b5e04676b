/*
 * Deletes the resources selected in a navigator view and keeps build-target settings in step with
 * the deletion. updateSelection enables the action only for a non-empty selection that is all
 * projects or all non-projects, holds no phantom resource, and has no existing project that
 * WRProjectStructureManager rejects as a root project. run hands the selection to superRun, which
 * asks for confirmation, filters out read-only resources, removes matching entries from the
 * project's build targets, and then deletes inside a WorkspaceModifyOperation shown in a
 * ProgressMonitorDialog. The confirmation dialogs record the user's choices in fDeleteContent and
 * fKeepHistory, and the delete methods read them later. fForceOutOfSyncDelete lives only for one
 * batch and remembers a "Yes to All" answer for out-of-sync files.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetContainer;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.navigator.actions.WRActionProvider;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ReadOnlyStateChecker;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Standard action for deleting the currently selected resources.
 */
public class WRDeleteResourceAction extends SelectionListenerAction {
    // true = delete content of projects (does not actually delete projects)
    private boolean fDeleteContent = false;

    /**
     * Parent for every dialog this action opens; the constructor rejects null, so it is never null
     * afterwards.
     */
    private Shell fShell;

    /**
     * The id of this action.
     */
    public static final String ID = "com.belretec.pb.ui.WRDeleteResourceAction"; //$NON-NLS-1$      
    
    /**
     * Update flags passed to IResource.delete for non-project resources. run and updateSelection
     * reset it to KEEP_HISTORY, and confirmDeleteNonProjects may lower it to NONE when the
     * keep-history toggle is cleared.
     */
    private int fKeepHistory = IResource.KEEP_HISTORY;
    
    /**
     * Set by a "Yes to All" answer in the out-of-sync prompt, so later out-of-sync files in the
     * same batch are force-deleted without asking; the batch delete resets it on entry.
     */
    private boolean fForceOutOfSyncDelete = false;
    
    /**
     * Creates a new action.
     * 
     * @param shell the shell for any dialogs
     */
    public WRDeleteResourceAction(Shell shell) {
        // The label and tooltip set here are set again in updateSelection each time the selection
        // changes.
        super(Messages.WRDeleteResourceAction_text);
        setToolTipText(Messages.WRDeleteResourceAction_toolTip);
        // Binds this action to the standard workbench help context for resource deletion.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this,"org.eclipse.ui.ide.delete_resource_action_context"); 
        setId(WRDeleteResourceAction.ID);
        // The check runs after the superclass and help setup, so a null shell fails only after
        // those calls have been made.
        if (shell == null) {
            throw new IllegalArgumentException();
        }
        fShell = shell;
        setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
    }

    public void run() {
        List<?> selection = getSelectedResources();
        // Restores history keeping before each run, because a previous confirmation may have left
        // the flag at NONE.
        fKeepHistory = IResource.KEEP_HISTORY;
        if (selection.size() > 0) {
            superRun(selection);
        }
        // Runs even when nothing was selected or the user cancelled, so all open editors are saved
        // on every invocation.
        UIProjectBuildPlugin.saveAllResources(fShell);
        // The viewer refresh is queued on the UI thread and runs after this method returns, not
        // during it.
        Display.getDefault().asyncExec(new Runnable(){
            public void run(){
                WRActionProvider.refreshProjectViewers();
            }
        });
    }
    
    /* (non-Javadoc)
     * Method declared on SelectionListenerAction.
     */ 
    protected boolean updateSelection(IStructuredSelection selection) {
        // Text and tooltip are reset on every selection change, so any label change made elsewhere
        // does not persist.
        setText(Messages.WRDeleteResourceAction_text);
        setToolTipText(Messages.WRDeleteResourceAction_toolTip);
        List<?> resources = getSelectedResources();
        IResource[] resourcesArray = new IResource[resources.size()];
        resources.toArray(resourcesArray);
    
        // Enablement checks reset the history flag too, so a stale NONE from an earlier
        // confirmation never reaches the next deletion.
        fKeepHistory = IResource.KEEP_HISTORY;
        // All three tests must pass. For example, a selection holding one project and one file
        // fails canDelete, and a selection holding a nested project that is not a root project
        // fails canProjectDelete.
        return super.updateSelection(selection) && canDelete(resourcesArray)
                && canProjectDelete(Arrays.asList(resourcesArray));
    }
    
    /**
     * Check the resources in the selection for the case that a selected project
     * is not a root project. If this is the case, the delete function will be
     * disabled because the hierarchical project structure is not allowed to be
     * changed in the UI. If there are cases of projects in the selection that
     * are not located directly in the Projects folder of the Navigator view,
     * they are represented by a root project (except of the root node itself).
     * Under this condition we have the desired behaviour.
     * 
     * @return true if all selected projects are root project, false otherwise
     */
    boolean canProjectDelete(List<IResource> resources) {
        // Non-project resources are ignored here; only projects can make the result false.
        for (Iterator<IResource> e = resources.iterator(); e.hasNext();) {
            IResource next = e.next();
            if (next instanceof IProject) {
                IProject currentResource = (IProject) next;
                // Projects that no longer exist are skipped, so they never block deletion.
                if (currentResource.exists()) {
                    if (!WRProjectStructureManager.getInstance().isRootProject(
                            currentResource)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Takes the critical files found by checkForCriticalFiles and returns true only when the user
     * answers yes. The list must be non-empty, because the multi-file branch calls next() once
     * without checking.
     */
    private boolean confirmDeleteProjectFiles(List<IFile> criticalFiles) {
        String title = Messages.WRDeleteResourceAction_title1;
        String msg = null;
        // For several files the names are joined into one quoted string. For example, .project and
        // .cproject become " '.project, .cproject'", which is inserted into the plural message.
        if (criticalFiles.size() != 1){
            Iterator<IFile> nextFile = criticalFiles.iterator();
            StringBuffer files = new StringBuffer();
            files.append(" '" + nextFile.next().getName()); //$NON-NLS-1$
            while (nextFile.hasNext()) {
                files.append(", " + nextFile.next().getName()); //$NON-NLS-1$
            }
            files.append("'"); //$NON-NLS-1$
            msg = MessageFormat.format(
                    Messages.WRDeleteResourceAction_deleteProjectFiles, files.toString());    
        } else {
            msg = MessageFormat.format(
                    Messages.WRDeleteResourceAction_deleteProjectFile, 
                    criticalFiles.get(0).getName());
        }
        return MessageDialog.openQuestion(fShell, title, msg);
    }
    
    /**
     * Collects the existing selected files whose names exactly match one of four project metadata
     * names. Folders, projects and missing files are never included.
     */
    private List<IFile> checkForCriticalFiles(IResource[] resources) {
        List<IFile> criticalFiles = new ArrayList<IFile>();
        for (int i = 0; i < resources.length; i++) {
            IResource next = resources[i];
            if (next instanceof IFile){
                IFile currentFile = (IFile) next;
                if (currentFile.exists()) {
                    if ((currentFile.getName().equals(".project"))//$NON-NLS-1$
                        || (currentFile.getName().equals(".cproject")) //$NON-NLS-1$
                        || (currentFile.getName().equals(".wrproject")) //$NON-NLS-1$
                        || (currentFile.getName().equals(".wrmakefile"))) { //$NON-NLS-1$
                        criticalFiles.add(currentFile);
                    }
                }                   
            }
        }
        return criticalFiles;
    }
    
    /**
     * Rejects mixed selections. FILE|PROJECT, for instance, is neither only projects nor only
     * non-projects. An empty array gives type mask 0, which fails both tests, so it returns false
     * at the first check.
     */
    private boolean canDelete(IResource[] resources) {
        if (!containsOnlyProjects(resources) && !containsOnlyNonProjects(resources)) {
            return false;
        }
    
        if (resources.length == 0) {
            return false;
        }
        for (int i = 0; i < resources.length; i++) {
            IResource resource = resources[i];
            // phantom resources cannot be deleted
            if (resource.isPhantom()) {
                return false;
            }
            
        }
    
        return true;
    }
    
    /**
     * Tests every entry of the array it is given. confirmDeleteNonProjects passes the full
     * selection, including any critical files.
     */
    private boolean containsLinkedResource(IResource[] resources) {
        for (int i = 0; i < resources.length; i++) {
            IResource resource = resources[i];
            if (resource.isLinked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A mask of 0 (empty selection) counts as false. Otherwise the PROJECT bit must be clear; for
     * example, a folder plus a file gives FOLDER|FILE with no PROJECT bit.
     */
    private boolean containsOnlyNonProjects(IResource[] resources) {
        int types = getSelectedResourceTypes(resources);
        if (types == 0) {
            return false;
        }
        return (types & IResource.PROJECT) == 0;
    }

    /**
     * True only when every entry is a project. An empty selection gives 0, which is not PROJECT.
     */
    private boolean containsOnlyProjects(IResource[] resources) {
        int types = getSelectedResourceTypes(resources);
        return types == IResource.PROJECT;
    }
    
    /**
     * The same type test as canDelete picks the dialog, so a mixed selection that still reached
     * this method would get the non-project dialog.
     */
    private boolean confirmDelete(IResource[] resources) {
        boolean confirm;
        if (containsOnlyProjects(resources)) {
            confirm= confirmDeleteProjects(resources);
        } else {
            confirm= confirmDeleteNonProjects(resources);
        }
        return confirm;
    }

    /**
     * Asks about critical metadata files first, then asks about the rest with a single or plural
     * message. When the first non-linked, non-derived folder has members, it offers a keep-history
     * toggle.
     */
    private boolean confirmDeleteNonProjects(IResource[] resources) {
        List<IResource> resourcesList = new ArrayList<IResource>();
        resourcesList.addAll(Arrays.asList(resources));
        
        List<IFile> criticalFiles = checkForCriticalFiles(resources);
        // Declining the critical-file question cancels the whole deletion. Accepting it removes
        // those files from the list that later decides the dialog's count and wording.
        if (criticalFiles.size() != 0){
            if (!confirmDeleteProjectFiles(criticalFiles)){
                return false;
            }
            resourcesList.removeAll(criticalFiles);
        }

        // if there are no more files to be deleted, return
        if (resourcesList.size() == 0){
            // When only critical files were selected, their confirmation is the only question
            // asked.
            return true;
        }
                    
        // check whether the first non-linked, non-derived folder has members
        boolean askKeepHistory = false;
        // Only the first non-linked, non-derived folder decides whether the history toggle is
        // shown. For [linked folder A, folder B with files, empty folder C], B is checked, the
        // toggle is offered, and C is never examined.
        for (int i = 0; i < resourcesList.size(); i++) {
            IResource resource = resourcesList.get(i);
            if (resource.getType() == IResource.FOLDER && !resource.isLinked()) {
                if (!resource.isDerived()) {
                    IResource[] members = null;
                    try {
                        members = ((IFolder) resource).members();
                    } catch (CoreException e) {
                        // members unavailable; treated as empty
                    }
                    // A folder whose members cannot be read counts as empty, so it does not
                    // trigger the toggle.
                    if (members != null && members.length != 0) {
                        askKeepHistory = true;
                    }
                    break;
                }
            }
        }
    
        String title;
        String msg;
    
        // The count used here excludes critical files already confirmed. Two .project files plus
        // one ordinary file therefore get the single-resource message for that file.
        if (resourcesList.size() == 1) {
            title = Messages.WRDeleteResourceAction_title1;
            IResource resource = resourcesList.get(0);
            if (resource.isLinked()) {
                msg = NLS.bind(Messages.WRDeleteResourceAction_confirmLinkedResource1,
                        resource.getName());
            } else {
                msg = NLS
                        .bind(Messages.WRDeleteResourceAction_confirm1, resource.getName());
            }
        } else {
            title = Messages.WRDeleteResourceAction_titleN;
            if (containsLinkedResource(resources)) {
                msg = NLS.bind(Messages.WRDeleteResourceAction_confirmLinkedResourceN,
                        Integer.valueOf(resourcesList.size()));
            } else {
                msg = NLS.bind(Messages.WRDeleteResourceAction_confirmN, Integer
                        .valueOf(resourcesList.size()));
            }
        }
        if (!askKeepHistory) {
            return MessageDialog.openQuestion(fShell, title, msg);
        }
    
        // Create dialog with toggle for keeping the local history.
        MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(fShell,
                title, msg, Messages.WRDeleteResourceAction_keepHistory, true,
                null, null);
        // The toggle starts checked. Clearing it lowers fKeepHistory to NONE for every non-project
        // resource in this deletion.
        if (!dialog.getToggleState()) {
            fKeepHistory = IResource.NONE;
        }
        // 2 matches IDialogConstants.YES_ID, the code the yes/no toggle dialog returns for Yes.
        return dialog.getReturnCode() == 2;
    }

    /**
     * The delete-content choice is copied from the dialog even when the user cancels. It is read
     * later by getResourcesToDelete and by project deletion.
     */
    private boolean confirmDeleteProjects(IResource[] resources) {
        WRDeleteProjectDialog dialog = new WRDeleteProjectDialog(fShell, resources);
        int code = dialog.open();
        fDeleteContent = dialog.getDeleteContent();
        if (code == Window.OK)
            return true;
    
        return false;
    }

    /**
     * Delete the resources, collecting all failures into one
     * <code>CoreException</code>.
     */
    protected void delete(IResource[] resourcesToDelete, IProgressMonitor monitor)
            throws CoreException {
        // Runs each deletion in turn and collects the failures, so one failing resource does not
        // stop the others. The collected failures are turned into a single CoreException at the
        // end.
        List<CoreException> exceptions = new ArrayList<CoreException>();
    
        // reset the force state for out of synch deletion.
        fForceOutOfSyncDelete = false;
    
        // Each resource gets one unit of work through its own SubProgressMonitor. Five resources,
        // for example, give a five-unit task.
        monitor.beginTask("", resourcesToDelete.length); //$NON-NLS-1$
        try {
            for (int i = 0; i < resourcesToDelete.length; i++) {
                // Cancellation is checked only between resources, so a deletion already in
                // progress finishes first.
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
    
                try {
                    delete(resourcesToDelete[i], new SubProgressMonitor(monitor, 1,
                            SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                } catch (CoreException e) {
                    exceptions.add(e);
                }
            }
            // createResult returns OK for no failures, the original status for one failure, and a
            // MultiStatus for several.
            IStatus result = createResult(exceptions);
            if (!result.isOK()) {
                throw new CoreException(result);
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Create the exception status.
     *
     * @param exceptions The exceptions to be added.
     * 
     * @return The status.
     */
    private IStatus createResult(List<CoreException> exceptions) {
        // With no failures the shared OK status is returned, and the caller throws nothing.
        if (exceptions.isEmpty()) {
            return Status.OK_STATUS;
        }

        int exceptionCount = exceptions.size();
        // A single failure keeps its own status, so its children are what superRun later inspects
        // for out-of-sync codes.
        if (exceptionCount == 1) {
            return (exceptions.get(0)).getStatus();
        }

        CoreException[] children = exceptions
                .toArray(new CoreException[exceptionCount]);

        // One out-of-sync child among several failures is enough to choose the out-of-sync title
        // for the whole MultiStatus.
        boolean outOfSync = false;
        for (int i = 0; i < children.length; i++) {
            if (children[i].getStatus().getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL) {
                outOfSync = true;
                break;
            }
        }

        String title;
        if (outOfSync) {
            title = Messages.WRDeleteResourceAction_outOfSyncError;
        } else {
            title = Messages.WRDeleteResourceAction_deletionExceptionMessage;
        }
        MultiStatus multi = new MultiStatus("com.belretec.pb.ui", 0, //$NON-NLS-1$
                title, null);
        for (int i = 0; i < exceptionCount; i++) {
            CoreException exception = children[i];
            IStatus status = exception.getStatus();
            // Each child status is rebuilt with the same severity, plugin, code and message, and
            // the exception is attached so the error dialog can show its details.
            multi.add(new Status(status.getSeverity(), status.getPlugin(), status
                    .getCode(), status.getMessage(), exception));
        }
        return multi;
    }

    private void delete(IResource resourceToDelete, IProgressMonitor monitor)
            throws CoreException {
        // Project deletion always runs without force. fDeleteContent decides whether the project's
        // contents are removed from disk.
        boolean force = false;
        try {
            if (resourceToDelete.getType() == IResource.PROJECT) {
                IProject project = (IProject) resourceToDelete;
                project.delete(fDeleteContent, force, monitor);
            } else {
                // Starts from the batch-wide history choice and may lower it per resource. For
                // example, a linked folder is deleted with NONE even when KEEP_HISTORY was chosen.
                int history = fKeepHistory;
                // no local history for linked or derived resources
                if (history != IResource.NONE
                        && (resourceToDelete.isLinked() || resourceToDelete.isDerived())) {
                    history = IResource.NONE;
                }
                // no local history for empty folders
                if (history != IResource.NONE && resourceToDelete.getType() == IResource.FOLDER) {
                    // An empty folder, or one whose members cannot be read, is deleted without
                    // history.
                    IResource[] members = null;
                    try {
                        members = ((IFolder) resourceToDelete).members();
                    } catch (CoreException e) {
                        // members unavailable; treated as empty
                    }
                    if (members == null || members.length == 0) {
                        history = IResource.NONE;
                    }
                }
                resourceToDelete.delete(history, monitor);
            }
        } catch (CoreException exception) {
            // Deletion of files that are out of synch may be retried with force
            if (resourceToDelete.getType() != IResource.FILE) {
                throw exception;
            }
        
            // The force retry applies only to files whose failure status has exactly one child,
            // and that child's code must be OUT_OF_SYNC_LOCAL. Any other failure is rethrown into
            // the batch's failure list.
            IStatus[] children = exception.getStatus().getChildren();
            if (children.length != 1
                    || children[0].getCode() != IResourceStatus.OUT_OF_SYNC_LOCAL) {
                throw exception;
            }
            // force flag allows deletion of out-of-sync files
            if (fForceOutOfSyncDelete) {
                // A forced retry always keeps local history, whatever fKeepHistory holds.
                resourceToDelete.delete(IResource.FORCE | IResource.KEEP_HISTORY, monitor);
                return;
            }
        
            // Answering No leaves the file in place and returns normally, so that file adds
            // nothing to the batch's failures.
            int result = queryDeleteOutOfSync(resourceToDelete);
            if (result == IDialogConstants.YES_ID) {
                resourceToDelete.delete(IResource.FORCE | IResource.KEEP_HISTORY, monitor);
            } else if (result == IDialogConstants.YES_TO_ALL_ID) {
                // Later out-of-sync files in this batch skip the prompt and go straight to the
                // forced delete.
                fForceOutOfSyncDelete = true;
                resourceToDelete.delete(IResource.FORCE | IResource.KEEP_HISTORY, monitor);
            } else if (result == IDialogConstants.CANCEL_ID) {
                // Cancel ends the whole batch: the exception escapes the per-resource catch in the
                // batch delete.
                throw new OperationCanceledException();
            }
        }
    }

    /**
     * Returns the resource types that the given resources contain. See
     * <code>IResource.getType()</code> for possible resource types.
     *
     * @param resources the resources to examine
     * 
     * @return a bit-wise or of the resource type constants (<code>IResource.FILE</code>,
     * <code>IResource.PROJECT</code>, etc.) representing the types of all of the resources
     */
    private int getSelectedResourceTypes(IResource[] resources) {
        // OR-combines the IResource type bits. For example, two files and a folder give
        // FILE|FOLDER, and an empty array gives 0.
        int types = 0;
        for (int i = 0; i < resources.length; i++) {
            types |= resources[i].getType();
        }
        return types;
    }

    /**
     * Called from run with the current selection, whose entries must all be IResource because the
     * list is copied into an IResource array.
     */
    public void superRun(List<?> selection) {
        IResource[] resources = new IResource[selection.size()];
        selection.toArray(resources);
    
        // Returning here skips the read-only check and the build-target update, so a cancelled
        // confirmation changes nothing.
        if (!confirmDelete(resources)) {
            return;
        }
    
        final IResource[] resourcesToDelete = getResourcesToDelete(resources);
        // Build targets are updated before the length check and before deletion. If the deletion
        // later fails or is cancelled, the build-target entries have already been changed.
        updateBuildTargetSettings(resourcesToDelete);
    
        if (resourcesToDelete.length == 0)
           return;

        try {
            // The deletion runs as a workspace operation inside a forked, cancelable progress
            // dialog. The out-of-sync prompt in delete therefore has to reach the UI thread
            // itself.
            WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
                protected void execute(IProgressMonitor monitor) throws CoreException,
                        InvocationTargetException, InterruptedException {
                    delete(resourcesToDelete, monitor);
                }
            };
            new ProgressMonitorDialog(fShell).run(true, true, op);
    
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof CoreException) {
                CoreException exception = (CoreException) t;
                IStatus status = exception.getStatus();
                // Out-of-sync detection looks only at direct children, so a lone failure whose own
                // code is OUT_OF_SYNC_LOCAL but that has no children falls through to the generic
                // error dialog.
                IStatus[] children = status.getChildren();
                boolean outOfSyncError = false;
                for (int i = 0; i < children.length; i++) {
                    if (children[i].getCode() == IResourceStatus.OUT_OF_SYNC_LOCAL) {
                        outOfSyncError = true;
                        break;
                    }
                }
                if (outOfSyncError) {
                    ErrorDialog.openError(fShell, Messages.WRDeleteResourceAction_deleteProblem,
                            Messages.WRDeleteResourceAction_outOfSyncError,
                            status);
                    return;
                }
                // A null message lets the error dialog show the status's own message.
                ErrorDialog.openError(fShell, Messages.WRDeleteResourceAction_deleteProblem, null,
                        status);
            } else {
                // CoreExceptions are collected above, but unexpected runtime exceptions and
                // errors may still occur.
                UIProjectBuildPlugin.getDefault().logError(
                        MessageFormat.format(
                                "Exception in {0}.run: {1}", getClass().getName(), t), e.getTargetException()); //$NON-NLS-1$
                // Non-CoreException failures are logged with their stack trace and then shown in a
                // plain error box that contains only the exception message.
                displayError(t.getMessage());
            }
        } catch (InterruptedException e) {
            // Do nothing. Operation has been canceled by user.
        }
    }

    /**
     * Only non-project resources are processed, checked by identity against their own project.
     * Each build target of that project is scanned for entries that point at the deleted resource
     * or lie below it.
     */
    private void updateBuildTargetSettings(final IResource[] resourcesToDelete) {
        for (int i = 0; i < resourcesToDelete.length; i++) {
            IResource res = resourcesToDelete[i];
            IProject proj = res.getProject();
            if (res != proj){
                // This flag starts false for every build target. Because it is passed by value,
                // makeSaveLocationWritable can be asked once per build target.
                boolean bAsked = false;
                Iterator<IWRBuildTarget> itBuildTargets;
                List<IWRBuildTarget> buildTargets = WRProjectPropertyManager.
                        getInstance().getBuildTargets(proj);
                if (!buildTargets.isEmpty()){
                    itBuildTargets = buildTargets.iterator();
                    while (itBuildTargets.hasNext()) {
                        IWRBuildTarget buildTarget = itBuildTargets.next();
                        removeChildren(buildTarget, res, bAsked);
                    }
                }
            }
        }

    }

    /**
     * Iterates over a copy of the raw children, so removeContents can change the container during
     * the scan. Container children are scanned recursively with the same rules.
     */
    private void removeChildren(IWRBuildTargetContainer elem, IResource removed, boolean bAsked) {
        List<IWRBuildTargetElement> children = new ArrayList<IWRBuildTargetElement>(elem.getRawChildren());
        Iterator<IWRBuildTargetElement> itChilds = children.iterator();
        while (itChilds.hasNext()) {
            IWRBuildTargetElement child = itChilds.next();
            IResource childRes = child.getResource();
            if (childRes != null){
                // An entry matches when it equals the deleted resource or its path starts with the
                // deleted path plus "/". Deleting /p/src removes /p/src/a.c but not /p/src2/x.c.
                if (childRes.equals(removed)){
                    if (!bAsked){
                        // If the save location cannot be made writable, scanning of this container
                        // stops. The callers still go on to other children and build targets.
                        if (! WRResourcePropertyManager.getInstance().makeSaveLocationWritable(removed.getProject(), fShell)){
                            return;
                        }
                        bAsked = true;
                    }
                    // The bAsked flag is set before removal, so later matches at this level and in
                    // recursive calls made after this point do not ask again.
                    elem.removeContents(child);
                } else if (childRes.getFullPath().toString().startsWith(removed.getFullPath().toString() + "/")){ //$NON-NLS-1$
                    if (!bAsked){
                        if (! WRResourcePropertyManager.getInstance().makeSaveLocationWritable(removed.getProject(), fShell)){
                            return;
                        }
                        bAsked = true;
                    }
                    elem.removeContents(child);
                } 
            }
            // Recursion also happens for a container that was just removed, with the current value
            // of the asked flag.
            if (child instanceof IWRBuildTargetContainer){
                removeChildren((IWRBuildTargetContainer) child, removed, bAsked);
            }
        }
    }

    /**
     * Shows a plain error box with the message text, which may be null when the exception has no
     * message.
     */
    private void displayError(String message) {
        MessageDialog.openError(fShell, Messages.WRDeleteResourceAction_messageTitle,
                message);
    }

    /**
     * Asks the user if it is acceptable to delete the given resource even though its
     * content is out-of-sync with the local file system. Returns one of the
     * following response codes:
     * <ul>
     * <li><code>YES</code> - delete the out-of-sync resource</li>
     * <li><code>NO</code> - do not delete the resource</li>
     * <li><code>YES_TO_ALL</code> - delete this and all subsequent out-of-sync resources</li>
     * <li><code>CANCEL</code> - cancel the delete operation
     * </ul>
     * 
     * @param resource the resource
     * 
     * @return one of the response codes defined above
     */
    private int queryDeleteOutOfSync(IResource resource) {
        // Button order is Yes, Yes to All, No, Cancel, with Yes as the default. The index checks
        // below depend on that order.
        final MessageDialog dialog = new MessageDialog(fShell,
                Messages.WRDeleteResourceAction_messageTitle, null, NLS.bind(
                        Messages.WRDeleteResourceAction_outOfSyncQuestion, resource
                                .getName()), MessageDialog.QUESTION, new String[] {
                        IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
                        IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL },
                0);
        // The delete runs on a forked progress thread, and SWT dialogs must open on the display
        // thread, so the dialog is opened synchronously there.
        fShell.getDisplay().syncExec(new Runnable() {
            public void run() {
                dialog.open();
            }
        });
        // Button indices 0 to 3 map to YES, YES_TO_ALL, NO and CANCEL. Any other code, such as
        // closing the dialog without pressing a button, is treated as CANCEL.
        int result = dialog.getReturnCode();
        if (result == 0) {
            return IDialogConstants.YES_ID;
        }
        if (result == 1) {
            return IDialogConstants.YES_TO_ALL_ID;
        }
        if (result == 2) {
            return IDialogConstants.NO_ID;
        }
        return IDialogConstants.CANCEL_ID;
    }

    /**
     * Returns the resources to delete. This methods performs any UI interaction, 
     * and returns the resources to delete. This method may return an array with 
     * zero elements if there is nothing to delete.
     * 
     * @param resources the potentially unaccessible resources specified by the user
     * 
     * @return the resources to delete
     */
    private IResource[] getResourcesToDelete(IResource[] resources) {
        // If we have only project selected, we warn about 
        // the project content only if the user wants.
        if (containsOnlyProjects(resources) && !fDeleteContent) {
            // When projects are deleted without their contents, nothing on disk is removed, so the
            // read-only check is skipped and the selection is returned unchanged.
            return resources;
        }
    
        // Otherwise the read-only checker may ask about read-only resources, and it can return
        // fewer resources or an empty array. superRun then stops without deleting.
        ReadOnlyStateChecker checker = new ReadOnlyStateChecker(fShell, Messages.WRDeleteResourceAction_title1,
                Messages.WRDeleteResourceAction_readOnlyQuestion);
        // Linked resources are exempt from the read-only check.
        checker.setIgnoreLinkedResources(true);
        IResource[] resToDelete = checker.checkReadOnlyResources(resources);
        return resToDelete;
    }
    
}
