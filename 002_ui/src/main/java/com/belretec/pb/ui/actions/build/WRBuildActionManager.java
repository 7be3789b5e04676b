package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.actions.WRGenerateIncludesAction;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.ResourceUtil;

/**
 * Singleton class for the Wind River build actions. <p/> This class registers itself
 * as a selection listener and dispatches the selection to the other actions. <p/> In addition
 * this class provides an Action getter for each managed action instance, so it serves as one
 * central repository for the instances.
 */
public class WRBuildActionManager implements ISelectionListener {
    /**
     * The shell is looked up on every call, so actions always get the shell of whichever workbench
     * window is active when they ask, not the one active at creation.
     */
    private static final IShellProvider prov = new IShellProvider() {
        public Shell getShell() {
            return UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
        }
    };
    /**
     * The managed build file action
     */
    private WRBuildFileAction fBuildFileAction = new WRBuildFileAction(prov);
    /**
     * The managed build target action
     */
    private WRBuildTargetAction fBuildTargetAction = new WRBuildTargetAction(prov);
    /**
     * The managed build all in folder action
     */
    private WRBuildFolderAction fBuildFolderAction = new WRBuildFolderAction(prov);
    /**
     * The managed clean file action
     */
    private WRCleanTargetAction fCleanTargetAction = new WRCleanTargetAction(prov);
    /**
     * The managed clean action
     */
    private WRBuildCleanAction fCleanProjectAction = new WRBuildCleanAction(prov);
    /**
     * The managed clean all in folder action
     */
    private WRCleanFolderAction fCleanFolderAction = new WRCleanFolderAction(prov);
    /**
     * The managed rebuild action
     */
    private WRRebuildAction fRebuildProjectAction = new WRRebuildAction(prov);
    /**
     * The managed target rebuild aciton
     */
    private WRRebuildTargetAction fRebuildTargetAction = new WRRebuildTargetAction(prov);
    /**
     * The managed generate dependency action
     */
    private WRGenerateIncludesAction fGenerateIncludesAction = new WRGenerateIncludesAction();
    /**
     * The managed manage(/edit) build specs action
     */
    private WRManageBuildSpecsAction fManageBuildSpecsAction = new WRManageBuildSpecsAction();
    /**
     * The managed project build action
     */
    private WRBuildProjectAction fBuildProjectAction = new WRBuildProjectAction(prov);
    /**
     * The managed build spec drop-down action
     */
    private WRBuildSpecDropDownAction fBuildSpecDropDownAction = new WRBuildSpecDropDownAction();

    /**
     * The managed build rules manager action
     */
    private WRBuildRulesManagerAction fBuildRulesManagerAction = new WRBuildRulesManagerAction(prov);

    /**
     * The managed build enabled specs action
     */
    private WRBuildEnabledSpecsAction fBuildEnabledSpecsAction = new WRBuildEnabledSpecsAction(prov);

    /**
     * The managed build tool options action
     */
    private WRBuildToolOptionsAction fBuildToolOptionsAction = new WRBuildToolOptionsAction(prov);

    /**
     * Lazy "initialized" WRBuildActionManager static hook
     */
    private static class LazyWRBuildActionManager {
        /**
         * Initialised only when getInstance first touches this holder class; the JVM class-init
         * lock makes that creation happen once even under concurrent calls.
         */
        public static WRBuildActionManager fInstance = new WRBuildActionManager();
    }

    /**
     * Returns a reference to the singleton pattern.
     */
    public static WRBuildActionManager getInstance() {
        return LazyWRBuildActionManager.fInstance;
    }

    /**
     * protected constructor, this is a singleton.
     */
    protected WRBuildActionManager() {
        // Registration happens once, at construction; if no workbench window is active yet, the
        // manager never listens and the actions keep their initial enablement.
        initListeners();
    }

    /**
     * Removes listener when the Manager is destroyed.
     */
    protected void finalize() throws Throwable {
        // Only removes the listener from the window active at finalisation, which need not be the
        // one it was added to.
        removeListeners();
        super.finalize();
    }

    /**
     * Registers as selection listener on the platform.
     */
    private void initListeners() {
        // register selection update service        
        if (UIProjectBuildPlugin.getDefault() != null && UIProjectBuildPlugin.getDefault().getWorkbench() != null &&
            UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow() != null) {
            // Listens on the active window's selection service only, so selections in other
            // workbench windows are not seen.
            ISelectionService selectionService = UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService();
            if (selectionService != null) {
                selectionService.addSelectionListener(this);
            }
        }
    }

    /**
     * Removes the selection listener from the platform.
     */
    private void removeListeners() {
        if (UIProjectBuildPlugin.getDefault() != null && UIProjectBuildPlugin.getDefault().getWorkbench() != null &&
            UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow() != null) {
        	ISelectionService selectionService = UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService();
            if (selectionService != null) {
                selectionService.removeSelectionListener(this);
            }
        }
    }

    /**
     * @return the build file action
     */
    public WRBuildFileAction getBuildFileAction() {
        return fBuildFileAction;
    }

    /**
     * @return the build target action
     */
    public WRBuildTargetAction getBuildTargetAction() {
        return fBuildTargetAction;
    }

    /**
     * @return the build all in folder action
     */
    public WRBuildFolderAction getBuildFolderAction() {
        return fBuildFolderAction;
    }

    /**
     * @return the clean file action
     */
    public WRCleanTargetAction getWRCleanTargetAction() {
        return fCleanTargetAction;
    }

    /**
     * @return the clean all in folder action
     */
    public WRCleanFolderAction getWRCleanFolderAction() {
        return fCleanFolderAction;
    }

    /**
     * @return the clean action
     */
    public WRBuildCleanAction getWRCleanProjectAction() {
        return fCleanProjectAction;
    }

    /**
     * @return the rebuild action
     */
    public WRRebuildAction getWRRebuildProjectAction() {
        return fRebuildProjectAction;
    }

    /**
     * @return the rebuild target action
     */
    public WRRebuildTargetAction getWRRebuildTargetAction() {
        return fRebuildTargetAction;
    }

    /**
     * @return the generate dependency action
     */
    public WRGenerateIncludesAction getWRGenerateIncludesAction() {
        return fGenerateIncludesAction;
    }

    /**
     * @return the manage(/edit) build spec action
     */
    public WRManageBuildSpecsAction getWRManageBuildSpecsAction() {
        return fManageBuildSpecsAction;
    }

    /**
     * @return the build spec drop-down action
     */
    public WRBuildSpecDropDownAction getWRBuildSpecDropDownAction() {
        return fBuildSpecDropDownAction;
    }

    /**
     * @return the build project action
     */
    public WRBuildProjectAction getWRBuildProjectAction() {
        return fBuildProjectAction;
    }

    /**
     * @return the manage build rules action
     */
    public WRBuildRulesManagerAction getWRBuildRulesManagerAction() {
        return fBuildRulesManagerAction;
    }

    /**
     * @return the build enabled specs action.
     */
    public WRBuildEnabledSpecsAction getWRBuildEnabledSpecsAction() {
        return fBuildEnabledSpecsAction;
    }

    /**
     * @return the build tool options action.
     */
    public WRBuildToolOptionsAction getWRBuildToolOptionsAction() {
        return fBuildToolOptionsAction;
    }

    /**
     * @param part:      the selection updating workbench part
     * @param selection: the updating selection
     * @return the selection as structured selection, or null
     */
    private IStructuredSelection getSelectedItem(Object part, Object selection) {
        //if the item is already in the correct format
        if (selection != null && selection instanceof IStructuredSelection) {
            // A structured selection is passed through as is, even when empty; an empty one still
            // reaches every action.
            return (IStructuredSelection) selection;
        }//if the event is from an editor, use the edited resource
        else if (part != null && part instanceof IEditorPart) {
            Object selItem = null;
            // Text selections inside an editor are not structured, so the editor's input resource
            // stands in for the selection.
            selItem = ResourceUtil.getResource(((IEditorPart) part).getEditorInput());
            if (selItem != null) {
                return new StructuredSelection(selItem);
            }
        }
        // Null means no usable selection; the caller then leaves all actions in their previous
        // state.
        return null;
    }

    /**
     * This Method implements the propagation of the current selection to the managed actions.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // retrieve correct object format
        IStructuredSelection sel = getSelectedItem(part, selection);

        // Every managed action must be listed here, or it will never see selection changes and its
        // enablement goes stale.
        if (sel != null) {
            fBuildFileAction.selectionChanged(sel);
            fBuildTargetAction.selectionChanged(sel);
            fBuildFolderAction.selectionChanged(sel);
            fCleanTargetAction.selectionChanged(sel);
            fCleanFolderAction.selectionChanged(sel);
            fCleanProjectAction.selectionChanged(sel);
            fRebuildProjectAction.selectionChanged(sel);
            fRebuildTargetAction.selectionChanged(sel);
            fGenerateIncludesAction.selectionChanged(sel);
            fManageBuildSpecsAction.selectionChanged(sel);
            fBuildProjectAction.selectionChanged(sel);
            fBuildSpecDropDownAction.selectionChanged(sel);
            fBuildEnabledSpecsAction.selectionChanged(sel);
            fBuildRulesManagerAction.selectionChanged(sel);
            fBuildToolOptionsAction.selectionChanged(sel);
        }
    }
}
