/*
 * Decides whether the build entries of the context menu are enabled by asking four shared build
 * actions whose enablement follows the workbench selection. Each tester registers itself as a
 * selection listener on the active window and as a window listener on the workbench. Selection
 * events are turned into a structured selection and pushed to all four actions, and activating a
 * window replays that window's current selection. When the expression framework calls test, the
 * answer comes from the actions' current enabled state, so it reflects the last selection that
 * reached them.
 */
package com.belretec.pb.ui.internal;

import com.belretec.pb.ui.actions.build.WRBuildFileAction;
import com.belretec.pb.ui.actions.build.WRBuildFolderAction;
import com.belretec.pb.ui.actions.build.WRBuildTargetAction;
import com.belretec.pb.ui.actions.build.WRBuildUDPFileAction;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.ResourceUtil;

/**
 * This class enables or disables the build commands
 * (Build Target, Build Folder, Build File)
 * in the context menu based on what is selected in the workbench.
 * 
 *  If Build Target is enabled
 *  (context) - Build Target (or Target Group or Sub Context Folder etc)
 *  (file) - Build File (only possible if the selected file can be build)
 *  
 */
public class WRBuildEnabledTester extends PropertyTester implements ISelectionListener, IWindowListener {

    /**
     * Resolves the shell on every call from whichever workbench window is active at that moment,
     * so the static actions below are not tied to one window's shell.
     */
    private static final IShellProvider shellProvider = new IShellProvider() {
        @Override
        public Shell getShell() {
            return UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
        }
    };

    /**
     * The four actions are static, so every tester instance feeds and reads the same objects; the
     * getters below hand them to other code that runs them.
     */
    private static WRBuildFileAction fBuildFileAction = new WRBuildFileAction(shellProvider);
    private static WRBuildTargetAction fBuildTargetAction = new WRBuildTargetAction(shellProvider);
    private static WRBuildFolderAction fBuildFolderAction = new WRBuildFolderAction(shellProvider);
    private static WRBuildUDPFileAction fBuildUDPFileAction = new WRBuildUDPFileAction(shellProvider);

    public WRBuildEnabledTester() {
        super();
        // Registration happens in the constructor, so a tester only hears selections once the
        // expression framework creates it; if the plugin, workbench or active window is missing at
        // that point, nothing is registered.
        initListeners();
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters from the selection service of the currently active window and from the
        // workbench window listeners.
        removeListeners();
        super.finalize();
    }

    private void initListeners() {
        if (UIProjectBuildPlugin.getDefault()!=null&&UIProjectBuildPlugin.getDefault().getWorkbench()!=null&&UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()!=null) {
            ISelectionService selectionService = UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService();
            if (selectionService != null)
                selectionService.addSelectionListener(this);
            UIProjectBuildPlugin.getDefault().getWorkbench().addWindowListener(this);
        }
    }

    private void removeListeners() {
        if (UIProjectBuildPlugin.getDefault()!=null&&UIProjectBuildPlugin.getDefault().getWorkbench()!=null&&UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()!=null) {
        ISelectionService selectionService = UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getSelectionService();
        if (selectionService != null)
            selectionService.removeSelectionListener(this);
        UIProjectBuildPlugin.getDefault().getWorkbench().removeWindowListener(this);
        }
    }

    /**
     * @return the fBuildFileAction
     */
    public static WRBuildFileAction getBuildFileAction() {
        return fBuildFileAction;
    }

    /**
     * @return the fBuildTargetAction
     */
    public static WRBuildTargetAction getBuildTargetAction() {
        return fBuildTargetAction;
    }

    /**
     * @return the fBuildFolderAction
     */
    public static WRBuildFolderAction getBuildFolderAction() {
        return fBuildFolderAction;
    }

    /**
     * @return the fBuildUDPFileAction
     */
    public static WRBuildUDPFileAction getBuildUDPFileAction() {
        return fBuildUDPFileAction;
    }

    /**
     * The property "file" is true when either file action is enabled, and "context" is true when
     * either the target or the folder action is enabled; any other property gives false. The
     * receiver, args and expectedValue do not change the result.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (property.equals("file")) {
            if (!fBuildFileAction.isEnabled() && !fBuildUDPFileAction.isEnabled())
                return false;
            return true;
        } else if (property.equals("context")) {
            if (!fBuildTargetAction.isEnabled() && !fBuildFolderAction.isEnabled())
                return false;
            return true;
        }
        return false;
    }

    /**
     * Tries to resolve the elements selected in the workbench.
     * 
     * @param part
     * @param selection
     * @return the selection
     */
    private IStructuredSelection getSelectedItem(Object part, Object selection) {
        // A structured selection is used as is; any other selection type falls through to the part
        // check.
        if (selection != null) {
            if (selection instanceof IStructuredSelection) {
                return (IStructuredSelection) selection;
            }
        }
        if (part != null) {
            // For an editor, the resource behind its input is wrapped as a one-element selection,
            // so an open file editor yields that file.
            if (part instanceof IEditorPart) {
                Object selItem = null;
                selItem = ResourceUtil.getResource(((IEditorPart) part).getEditorInput());
                if (selItem != null)
                    return new StructuredSelection(selItem);
            }
        }
        // Null when neither the selection nor the part gives anything usable.
        return null;

    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        IStructuredSelection sel = getSelectedItem(part, selection);
        // When nothing could be resolved, the actions keep their previous selection and
        // enablement.
        if (sel != null) {
            fBuildFileAction.selectionChanged(sel);
            fBuildTargetAction.selectionChanged(sel);
            fBuildFolderAction.selectionChanged(sel);
            fBuildUDPFileAction.selectionChanged(sel);
        }
    }

    @Override
    public void windowActivated(IWorkbenchWindow window) {
        ISelectionService selectionService = window.getSelectionService();
        if (selectionService != null) {
            ISelection sel = selectionService.getSelection();
            // Passing a null part means only a structured selection from the window can update the
            // actions here.
            selectionChanged(null, sel);
        }
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {
        // not needed
    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
        // A closing window stops delivering selections to this tester; windowOpened below
        // registers the tester with each newly opened window.
        ISelectionService selectionService = window.getSelectionService();
        if (selectionService != null)
            selectionService.removeSelectionListener(this);
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
        ISelectionService selectionService = window.getSelectionService();
        if (selectionService != null)
            selectionService.addSelectionListener(this);
    }

}
