/*
 * Supplies the tree node that sits under a project and lists its build targets, labelled with the
 * active build spec. getChildren reads the project's targets from the property manager and turns
 * each one into a node through the element node manager, passing this node as parent. refresh
 * walks those children and refreshes each. The build looked up in the constructor feeds the label
 * and is available to child nodes through getWRBuild. Equality and hashing rest on the project
 * alone, since the label text is the same for every instance.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.IWRProjectNode;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class WRBuildTargetRootNode extends PlatformObject implements IWorkbenchAdapter, IWRProjectNode, IWRBuildNode {

	private IProject fProject;
	protected IWRBuild  fWRBuild = null;
	private final String fLabel = Messages.WRBuildTargetRootNode_description;
	
	public WRBuildTargetRootNode(IProject project) {
		fProject = project;
		fWRBuild = WRBuildManager.getInstance().getBuild(fProject);      
		// Assertions run only when enabled, so fWRBuild can still be null at runtime; getLabel
		// checks for it before use.
		assert(fWRBuild != null);
	}
	
	public Object[] getChildren(Object o) {
		List<IWRBuildTargetElement.IWRBuildTarget> buildTargets = WRProjectPropertyManager.getInstance().getBuildTargets(fProject);
		
		// A project with no targets yields an empty array rather than null, so callers can loop
		// without a null check.
		if (buildTargets.size() == 0) {
			return new Object[0];
		}
		
		List<WRBuildTargetElementNode> children = new ArrayList<WRBuildTargetElementNode>(buildTargets.size());
		for (int i=0; i < buildTargets.size(); i++) {
			IWRBuildTargetElement.IWRBuildTarget buildTarget = buildTargets.get(i);
			WRBuildTargetElementNode node = WRBuildTargetElementNodeManager.getInstance().createBuildTargetNode(buildTarget, this);
			children.add(node);
		}
		
		return children.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return UIProjectBuildPlugin.getDefault()
		       .getImageDescriptor(PBImageRegistry.ICON_BuildTargetRootNode);
	}

	public String getLabel(Object o) {
	String spec = "";//$NON-NLS-1$
    
	 if(fWRBuild != null) {              
		 // The suffix is added only when the build has at least one build spec; for example,
		 // active spec "ARM" with managed build support and debug mode on gives the label, then "
		 // (ARM", the debug text and ")".
		 if(fWRBuild.getBuildInfo().getBuildSpec().length > 0) {
			 spec = " ("+fWRBuild.getActiveBuildSpec(); //$NON-NLS-1$
             if(fWRBuild.isManagedBuildSupportEnabled("") && fWRBuild.getDebugMode()) { //$NON-NLS-1$
					spec += Messages.WRBuildTargetRootNode_debug;
             }              
			 spec += ")";//$NON-NLS-1$ 
		 }                
	 }
       
	 return fLabel + spec;
	}

	public Object getParent(Object o) {
		return fProject;
	}
	
	public boolean equals(Object obj){
		if (this == obj) return true;
		
		if (obj == null || !(obj instanceof WRBuildTargetRootNode)){
			return false;
		}
		
		WRBuildTargetRootNode node = (WRBuildTargetRootNode)obj;
		
		if (!fProject.equals(node.getProject())){
			return false;
		}
		
		return true;
	}

	public IProject getProject() {
		return fProject;
	}

	public IWRBuild getWRBuild() {
	    return fWRBuild;
	}
	
	public int hashCode(){
		// fLabel is the same for all instances, so this stays consistent with equals, which
		// compares only the projects.
		return fProject.hashCode() + fLabel.hashCode();
	}
	
	public void refresh(IProgressMonitor pm) throws CoreException {
		// The argument is ignored by getChildren; only this node's project decides which children
		// are refreshed.
		Object[] children = getChildren(this);
		
		for (int i=0; i < children.length; i++) {
			Object o = children[i];
			if (o instanceof WRBuildTargetElementNode) {
				WRBuildTargetElementNode node = (WRBuildTargetElementNode)o;
				node.refresh(pm);
			}
		}
	}
}
