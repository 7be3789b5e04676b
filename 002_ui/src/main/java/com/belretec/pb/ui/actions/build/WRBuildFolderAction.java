/*
 * Builds one selected folder by passing the folder's workspace path, and optionally a build mode,
 * as build arguments. isWRBuildEnabled records the folder in fFolder, which getBuildArgs and
 * getActionResources then read, so both rely on a successful enablement check first. Only the
 * folder's own project is handed to the build, and no dependent projects are added.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;

/**
 * Action for building files of a folder.
 */
public class WRBuildFolderAction extends WRBuildAction {
    private IFolder fFolder;
    /**
     * -1 means no mode was given, and in that case getBuildArgs leaves out the BuildMode argument.
     */
    private int fFolderKind = -1;

    public WRBuildFolderAction(IShellProvider provider) {
        super(provider);
        setText(Messages.WRBuildActions_Build_Folder);
        setToolTipText(Messages.WRBuildActions_Build_all_in_selected_Folder);
    }

    public WRBuildFolderAction(IShellProvider provider, int kind) {
        super(provider);
        fFolderKind = kind;
        setText(Messages.WRBuildActions_Build_Folder);
        setToolTipText(Messages.WRBuildActions_Build_all_in_selected_Folder);
    }

    protected boolean isWRBuildEnabled(IStructuredSelection sel, boolean bRequireManagedBuild) {
    	fFolder = null;
        if (!super.isWRBuildEnabled(sel, false))
            return false;
        
        // The selection must pass the base check without the managed-build requirement but fail it
        // with that requirement, so selections that qualify under managed build disable this
        // action.
        if (super.isWRBuildEnabled(sel, true))
            return false;
        
        // Single selection only.
        if (sel.size() != 1)
            return false;

        // Check selected resource for folder.
        for(Object obj : getSelectedResources()) {
            if(obj instanceof IFolder) {
            	fFolder = (IFolder)obj;
            	return true;
            }
        }
        return false;
    }

    @Override
    protected Map<String, String> getBuildArgs() {
        HashMap<String, String> args = new HashMap<String, String>();
        // Uses the full workspace path, for example /proj/src for folder src in project proj.
        args.put("CustomResource", fFolder.getFullPath().toString()); //$NON-NLS-1$
        if (fFolderKind != -1) {
            // The kind given to the second constructor is sent as its decimal string, for example
            // 2 becomes "2".
            args.put("BuildMode", Integer.toString(fFolderKind)); //$NON-NLS-1$
        }

        return args;
    }

    @Override
    protected List<IProject> getActionResources() {
        ArrayList<IProject> projects = new ArrayList<IProject>();
        projects.add(fFolder.getProject());
        return projects;
    }

    @Override
    protected List<IProject> getRecursiveProjectsToBuildExplicit(List<IProject> projectList) {
        return projectList;
    }
}
