/*
 * Edits the tool flags, debug-mode flags and non-debug-mode flags of one build tool, for the
 * active build spec of the selected build-target node. updateSelection clears every cached field
 * and checks the single selection. It then resolves the project, build, active spec, build info
 * and tool, and prebuilds the options dialog seeded with the three current flag strings. The
 * action is enabled only when that dialog exists. run relies on those cached fields: it may make
 * the save location writable and refresh them, opens the dialog, writes the edited flags back,
 * stores the build info and saves the containing resource.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.buildtooloptions.WRBuildToolOptionsManager;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetFileNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRBuildTargetReferenceNode;
import com.belretec.pb.ui.content.build.WRVirtualBuildTargetFileNode;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog;
import com.belretec.pb.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

public class WRBuildToolOptionsAction extends SelectionListenerAction
{
	// actual values
	private String fActiveSpec;
	/**
	 * These fields are filled by updateSelection and read by run, so run always acts on the most
	 * recent selection; each selection change resets them all to null first.
	 */
	private IResource fResource;
	private IWRBuildTargetElement fBTElement;
	private IWRBuildInterfaces.IBuildInfo fBuildInfo;
	private IWRBuildInterfaces.IBuildTool fTool;
	private IWRBuildToolOptionsDialog fOptionDialog;

	// SWT
	private Shell fShell;

	
	public WRBuildToolOptionsAction(IShellProvider provider)
	{
		// No label is set here; updateSelection sets it to the tool name followed by the options
		// suffix once a tool is resolved.
		super((String) null);
		
	    // The shell is taken once and later used as the parent for the options dialog and for the
	    // writable-location prompt.
	    fShell = provider.getShell();
		
	    fActiveSpec = null;
		fResource = null;
		fBTElement = null;
		fBuildInfo = null;
		fTool = null;
		fOptionDialog = null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection)
	{
		// The reset comes before any early return, so a rejected selection never leaves the values
		// of an earlier selection for run to use.
		fActiveSpec = null;
		fResource = null;
		fBTElement = null;
		fBuildInfo = null;
		fTool = null;
		fOptionDialog = null;
		
		// Zero or several selected elements disable the action.
		if (selection.size() != 1)
			return false;
		
		Object o = selection.getFirstElement();
		IResource resource = null;
		IProject project = null;
		if (o instanceof IFile)
		{
		    resource = (IFile)o;
		    if (!resource.exists())
		        return false;
			project = resource.getProject();
		}
		else if (o instanceof WRBuildTargetNode || o instanceof WRBuildTargetReferenceNode 
		        || o instanceof WRBuildTargetFileNode || o instanceof WRVirtualBuildTargetFileNode)
		{
	        // The cast assumes each of the four node classes is a WRBuildTargetElementNode.
	        fBTElement = ((WRBuildTargetElementNode)o).getWRBuildTargetElement();
	        // A virtual element marked as excluded disables the action.
	        if (fBTElement instanceof IWRBuildTargetElement.IWRVirtualBuildTargetElement
	                && ((IWRBuildTargetElement.IWRVirtualBuildTargetElement)fBTElement).isExclude())
	            return false;
	        
	        // For a reference node, the referenced build target replaces the element, so the
	        // options edited are the target's own; the exclude check above ran on the reference's
	        // element.
	        if (o instanceof WRBuildTargetReferenceNode)
	            fBTElement = ((WRBuildTargetReferenceNode)o).getWRBuildTarget();
	        if (fBTElement == null)
	            return false;
			// In the node branch the resource is the element's project, which is also what
			// saveResource later saves.
			resource = fBTElement.getProject();
			project = resource.getProject();
		}
		else if (o instanceof IAdaptable)
		{
			// An adaptable selection counts only if it adapts to an existing file.
			resource = ((IAdaptable)o).getAdapter(IResource.class);
			if (resource == null || !(resource instanceof IFile) || !resource.exists()) 
			    return false;
			project = resource.getProject(); 
		}
		
		// may not work on invalid projects
		if (resource == null || project == null || !project.isOpen() )
			return false;

		// may not work on projects with no builder
		if (!hasBuilder(project))
			return false;
		
		// get more relevant information
		IWRBuild build = null;
		String spec = null;
		String toolName = null;
		if (o instanceof WRBuildTargetNode || o instanceof WRBuildTargetReferenceNode 
		        || o instanceof WRBuildTargetFileNode || o instanceof WRVirtualBuildTargetFileNode)
		{
	        build = WRBuildManager.getInstance().getBuild(resource.getProject());
	        if (build == null)
	            return false;

	        spec = build.getActiveBuildSpec();
	        // Tool options are edited only for a spec with managed build support enabled.
	        if (!build.isManagedBuildSupportEnabled(spec))
	            return false;
	        
	        if (fBTElement != null)
	        {
	            toolName = fBTElement.getBuildToolName();
	            fBuildInfo = WRBuildManager.getBuildInfo(fBTElement);
	        }
		}		
		
		// toolName is set only in the node branch, so a plain file or adaptable selection builds
		// no dialog and the method returns false below.
		if (toolName != null)
		{
	        fActiveSpec = spec;
	        fResource = resource;
	        // A tool name the build info does not know disables the action.
	        fTool = fBuildInfo.fetchBuildTool(toolName);
	        if (fTool == null)
	            return false;

            // The map keys are the localized message strings; run reads the edited values back
            // with the same three keys, so they must stay identical.
            HashMap<String, String> toolOptions = new HashMap<String, String>();
	        toolOptions.put(Messages.WRBuildPropertyTab_Edit_ToolFlags, fTool.fetchToolFlags(fActiveSpec));
            toolOptions.put(Messages.WRBuildPropertyTab_Edit_Debug_mode_flags, fTool.fetchDebugFlags(fActiveSpec));
            toolOptions.put(Messages.WRBuildPropertyTab_Edit_Non_debug_mode_flags, fTool.fetchNonDebugFlags(fActiveSpec));	                
	        // The tool-flags entry is passed to the dialog as its default command line.
	        String defaultCMDLine = Messages.WRBuildPropertyTab_Edit_ToolFlags; 
            fOptionDialog = WRBuildToolOptionsManager.getInstance().getBuildToolOptionsDialog(
            		fShell, toolOptions, defaultCMDLine, WRProjectPropertyManager.getInstance().getPlatform(fResource.getProject()), 
            		WRProjectPropertyManager.getInstance().getProjectType(fResource.getProject()), fActiveSpec, toolName);
	        // For a tool named "cc" the label becomes "cc" followed by the options suffix.
	        setText(toolName + Messages.WRBuildToolOptionsAction_Options);
		}
		// Both the base class check and a created dialog are needed to enable the action.
		return (super.updateSelection(selection) && fOptionDialog != null) ? true : false;
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run()
	{
		// The action does nothing if any cached value is missing.
		if (fActiveSpec == null || fResource == null || 
			fBuildInfo == null || fTool == null ||
		    fOptionDialog == null)
			return;

		if (WRResourcePropertyManager.getInstance().isSaveLocationReadOnly(fResource))
		{
			if (!WRResourcePropertyManager.getInstance().makeSaveLocationWritable(fResource, fShell))
				return;
			
			// Making the location writable can change project state, so the selection is evaluated
			// again; this also rebuilds the dialog from the current flags, and the guard is
			// repeated.
			updateSelection(getStructuredSelection());
			if (fActiveSpec == null || fResource == null || 
				fBuildInfo == null || fTool == null ||
			    fOptionDialog == null)
				return;
		}
		
		// The flags are written back only when the dialog is closed with OK; cancelling leaves the
		// tool untouched.
		if (fOptionDialog.openAndOk())
		{	       
	        HashMap<String, String> toolOptions = fOptionDialog.getCommandLines();			
	        fTool.putToolFlags(fActiveSpec, toolOptions.get(Messages.WRBuildPropertyTab_Edit_ToolFlags));
            fTool.putDebugFlags(fActiveSpec, toolOptions.get(Messages.WRBuildPropertyTab_Edit_Debug_mode_flags));
            fTool.putNonDebugFlags(fActiveSpec, toolOptions.get(Messages.WRBuildPropertyTab_Edit_Non_debug_mode_flags));

	        // Without an element the build info is saved on its own; with one, it is saved into
	        // the element's attribute store and that store is set back on the element.
	        if (fBTElement == null)	        
	            fBuildInfo.saveBuildInfo();
	        else
	        {
	            IWRAttributesStore attr = fBuildInfo.saveBuildInfo(fBTElement.getAttributes());
	            fBTElement.setAttributes(attr);
	            // A virtual element stays in its folder's raw children only while it has
	            // attributes. Empty attributes with the element present remove it; non-empty
	            // attributes with it absent add it; otherwise nothing changes.
	            if (fBTElement instanceof IWRBuildTargetElement.IWRVirtualBuildTargetElement)
	            {
	                IWRBuildTargetElement.IWRBuildTargetFolder container = ((IWRBuildTargetElement.IWRVirtualBuildTargetElement)fBTElement).getContainingFolder();
	                List<IWRBuildTargetElement> children = container.getRawChildren();
	                boolean bContainsChild = children.contains(fBTElement);
	                if (!attr.isEmpty() && !bContainsChild)
	                    container.addContents(fBTElement);
	                else if (attr.isEmpty() && bContainsChild)
	                    container.removeContents(fBTElement);
	            }	            
	        }
	        // The changed build information is saved explicitly after the in-memory updates.
	        saveResource();	        
		}
	}
	
	/*
	 * Returns if the project has any build commands 
	 */
	private boolean hasBuilder(IProject project)
	{
		try {
			// Any build command counts as a builder; a CoreException from reading the description
			// is treated as no builder.
			ICommand[] commands = project.getDescription().getBuildSpec();
			if (commands.length > 0) {
				return true;
			}
		} catch (CoreException e) { }
		return false;
	}
    /*
     * Explicitly saves the resource holding the changed build information.
     */
    private void saveResource()
    {
		IContainer toSave = null;
		
		// The parent folder is saved only when there is no element and the resource is not a
		// container; otherwise the resource itself is cast and saved, which in the node path is
		// the project.
		if (fBTElement == null && !(fResource instanceof IContainer))
		    toSave = fResource.getParent();
		else		    
		    toSave = (IContainer)fResource;		
		    
		if (toSave != null)
		{
			final IContainer finalToSave = toSave;
			IRunnableWithProgress r = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						WRResourcePropertyManager.getInstance().save(finalToSave, IWorkspace.VALIDATE_PROMPT, new NullProgressMonitor());		
					} catch (CoreException e) {
						// Wrapping the CoreException lets the progress service pass it out to the
						// catch block below.
						throw new InvocationTargetException(e);
					}
				}	
			};
			try {
				// The save runs forked and cannot be cancelled.
				PlatformUI.getWorkbench().getProgressService().run(true, false, r);
			} catch (InvocationTargetException e) {
				// A CoreException also opens an error dialog showing its status; every failure is
				// logged, and an interruption is ignored.
				Throwable t = e.getTargetException();
				if (t instanceof CoreException) {
					ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						Messages.WRBuildPropertyPage_Error, 
						Messages.WRBuildPropertyPage_Error_saving_project,										
						((CoreException)t).getStatus());
				}
				UIProjectBuildPlugin.getDefault().logError(
					Messages.WRBuildPropertyPage_Error_saving_project + " " + e.getMessage(), e); //$NON-NLS-1$
			} catch (InterruptedException ex) {}
		}
    }
}
