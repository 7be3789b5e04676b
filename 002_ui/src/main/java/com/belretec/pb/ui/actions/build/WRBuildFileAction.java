/*
 * Decides whether a single selected item maps to buildable file elements and, when run, supplies
 * the file rule of one chosen element as the build argument. isWRBuildEnabled fills
 * fFileElementList from selected build tree nodes or, if there are none, from the build target
 * elements that match a selected workspace file. getBuildArgs reads that list later, so the
 * enablement check must run before the build arguments are requested. When the list holds several
 * elements, a dialog lets the user pick which target's element to build.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFile;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetFile;
import com.belretec.pb.ui.content.build.WRBuildTargetFileNode;
import com.belretec.pb.ui.content.build.WRVirtualBuildTargetFileNode;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class WRBuildFileAction extends WRBuildAction {
    /**
     * Candidates collected by the latest enablement check; it is cleared at the start of each
     * check and read by getBuildArgs, so it reflects only the most recent selection.
     */
    private ArrayList< IWRBuildTargetElement > fFileElementList = new ArrayList< IWRBuildTargetElement >();

    public WRBuildFileAction(IShellProvider provider) {
        super(provider);
        setText(Messages.WRBuildActions_Compile_file);
        setToolTipText(Messages.WRBuildActions_Build_the_selected_Build_File);
    }

    protected boolean isWRBuildEnabled(IStructuredSelection sel, boolean bRequireManagedBuild) {
    	// Cleared before any early return so that a rejected selection leaves no stale candidates
    	// for getBuildArgs.
    	fFileElementList.clear();
        // The base check is run with the managed-build requirement set to true.
        if (!super.isWRBuildEnabled(sel, true))
            return false;
      
    	if(sel.size() != 1)
    		return false;

        //Check target files checked for building
        for(Object obj : getSelectedNonResources()) {
        	if (obj instanceof WRBuildTargetFileNode) {
        		// This is a concrete file used by at least one target.
        		fFileElementList.add(((WRBuildTargetFileNode)obj).getWRBuildTargetElement());
        	}
        	else if (obj instanceof WRVirtualBuildTargetFileNode) {
        		// This is a virtual file used by at least one target.
                IWRBuildTargetElement fileElement = ((WRVirtualBuildTargetFileNode)obj).getWRBuildTargetElement();
                // Excluded virtual files are skipped, so a selection holding only an excluded
                // virtual node leaves the list empty and falls through to the resource lookup
                // below.
                if(!((IWRVirtualBuildTargetFile) fileElement).isExclude()){
                    fFileElementList.add(fileElement);
                }
        	}
        }
            
        //Check resources for Selected status
        if(fFileElementList.isEmpty()){
            // Used only when no build tree node yielded a candidate: each selected IFile is looked
            // up in its project's build, and only file and virtual-file elements among the matches
            // are kept, so one file used by two targets gives two candidates.
            for(Object obj : getSelectedResources()) {
                if(obj instanceof IFile) {
                    IWRBuild bld = WRBuildManager.getInstance().getBuild(((IFile)obj).getProject());
                    IWRBuildTargetElement matches[] = bld.getBuildTargetElements((IFile)obj);
                    if(matches != null && matches.length > 0) {
                        for (int i = 0 ; i < matches.length; i++) {
                            IWRBuildTargetElement fileElem = matches[i];
                            if(fileElem instanceof IWRBuildTargetFile || fileElem instanceof IWRVirtualBuildTargetFile)
                                fFileElementList.add(fileElem);
                        }
                    }
                }
            }
        }
        
        if (!fFileElementList.isEmpty()) {

            // Enables the action as soon as one candidate's attributes are enabled under its
            // project's active build spec; the list itself is not filtered, so candidates that
            // fail this test can still appear in the selection dialog.
            for (IWRBuildTargetElement fileElem : fFileElementList) {
                // Enable the command if the file is supported within the active build spec.
                IWRBuild bld = WRBuildManager.getInstance().getBuild(
                		fileElem.getProject());
                if (WRBuildManager.getInstance().isBuildSpecEnabled(
                		fileElem.getReadOnlyLeveledAttributes(), bld.getActiveBuildSpec())) {
                	return true;
                }
            }
        }

        return false;
    	
    }

    @Override
    protected List<IProject> getRecursiveProjectsToBuildExplicit(List<IProject> projectList) {
        // Returning the given list unchanged adds no dependent projects to the build.
        return projectList;
    }

    @Override
    protected Map<String, String> getBuildArgs() {
        // This may open a modal dialog; a null result, from an empty list or a cancelled dialog,
        // leaves args empty, so no BuildRule entry is passed.
        IWRBuildTargetElement fileElem = getFileElement(fFileElementList);

        HashMap<String, String> args = new HashMap<String, String>();
        if (fileElem != null) {
            // The element's file rules are joined into one string by
            // WRAbstractBuilder.rulesToString and passed under the BuildRule key.
            List<String> targetRules = WRBuildManager.getObjectAndFileRule(fileElem).getFileRule();
            args.put("BuildRule", WRAbstractBuilder.rulesToString(targetRules)); //$NON-NLS-1$
        }
        
        return args;
    }
    
    /**
     * Returns the only candidate directly, asks the user when there are several, and returns null
     * when there is none or the dialog is cancelled; it works on fFileElementList.
     */
    private IWRBuildTargetElement getFileElement(ArrayList<IWRBuildTargetElement> fileElemList) {
        if (fFileElementList.size() == 1) {
            return fFileElementList.get(0);
            
        } else if (fFileElementList.size() > 1) {
            ListDialog dialog = new ListDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            ArrayContentProvider provider = new ArrayContentProvider();
            dialog.setContentProvider(provider);
            dialog.setLabelProvider(new LabelProvider() {
                public String getText(Object element) {
                    if (element instanceof IWRBuildTargetElement) {
                        IWRBuildTargetElement targetElement = (IWRBuildTargetElement)element;
                        // Walks up to the root element, which is cast to IWRBuildTarget below; for
                        // example, a file under a folder under target T is shown as T's name
                        // followed by T's target name in parentheses.
                        IWRBuildTargetElement parent = targetElement.getParent();
                        while (parent.getParent() != null)
                            parent = parent.getParent();
                        return parent.getName() + " (" + ((IWRBuildTarget)parent).getTargetName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }

                    return super.getText(element);
                }
            });
            dialog.setTitle(Messages.WRBuildActions_Build_file_Select_Target);
            dialog.setInput(fFileElementList.toArray());
            // The first candidate is preselected, so pressing OK without choosing builds it.
            dialog.setInitialSelections(new Object[] {fFileElementList.get(0)});
            if (dialog.open() == Window.OK) {
                // Only the first selected result is used.
                return (IWRBuildTargetElement)dialog.getResult()[0];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
		if (!enabled) {
			enabled = false;
		}
		
		super.setEnabled(enabled);
    }
}
