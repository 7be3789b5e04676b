/*
 * Wraps one build target element as a workbench tree node and gives it a label, icon, parent,
 * children and an action-filter test. The constructor builds a path of names from the top down,
 * either copying the parent node's list or starting from the project name. It also looks up the
 * project's build once, and labels, the disabled check and subclasses all read that cached build.
 * A node counts as disabled when the active build spec is switched off in its own leveled
 * attributes or in any enclosing node's, unless its build has user build support enabled for that
 * spec. Subclasses override children, labels and icons.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.content.IWRProjectNode;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IResourceActionFilter;
import org.eclipse.ui.model.IWorkbenchAdapter;

public abstract class WRBuildTargetElementNode extends PlatformObject implements IResourceActionFilter, IWorkbenchAdapter, IWRProjectNode, IWRBuildNode {
	protected IWRBuildTargetElement 	fElement = null;
	protected Object						fParent = null;
	/**
	 * Names from the project down to this element; for example a parent path [proj, src] plus
	 * element main.c gives [proj, src, main.c].
	 */
	protected List<String>					fPath = null;
	protected IWRBuild						fWRBuild = null;
	protected IResource					fResource = null;

	/**
	 * Constructor for WRBuildTargetElementNode.
	 */
	public WRBuildTargetElementNode(IWRBuildTargetElement element, Object parent) {
		super();
		fElement = element;
		fParent = parent;
		
		fResource = fElement.getResource();
		fPath = new ArrayList<String>();
		// Under another element node the path extends the parent's path; otherwise the project
		// name starts it, so top nodes in different projects get distinct paths.
		if ((parent != null) && (parent instanceof WRBuildTargetElementNode)) {
			fPath.addAll(((WRBuildTargetElementNode)parent).getPathList());
		}
		else {
			fPath.add(element.getProject().getName());
		}
		fPath.add(element.getElementName());
		
		// Fetched once per node; the assert only fires when assertions are enabled, so with them
		// off a null build is kept and the null checks below guard against it.
		fWRBuild = WRBuildManager.getInstance().getBuild(fElement.getProject());
		assert(fWRBuild != null);
	}
	
	public IProject getProject() { return fElement.getProject(); }

	public IWRBuildTargetElement getWRBuildTargetElement() { return fElement; }
	
	public Object getParent() { return fParent; }
	
	public IResource getResource() { return fResource; }
	
	public IWRBuild getWRBuild() {
		return fWRBuild;
	}
	
	/**
	 * Renders through List.toString, e.g. "[proj, src, main.c]"; the manager uses this exact
	 * string as a lookup key, so its format must stay stable.
	 */
	public String getPath() {
		if (fPath != null) {
			return fPath.toString();
		}
		return "";
	}
	
	protected List<String> getPathList() { return fPath; }
	
	public String toString() {
		return fElement.toString();
	}
	
	/**
	 * Equal when project and element match and, only if both parents are non-null, the parents
	 * match too; a null parent on either side matches any parent.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj != null) && (obj instanceof WRBuildTargetElementNode)) {
			WRBuildTargetElementNode node = (WRBuildTargetElementNode)obj;
			if (!fElement.getProject().equals(node.getWRBuildTargetElement().getProject())) {
				return false;
			}
			if (!fElement.equals(node.fElement)) {
				return false;
			}
			if (fParent != null) {
				if ((node.getParent() != null) && !fParent.equals(node.getParent())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Sums the project, element and parent hashes, leaving the parent out when it is null.
	 */
	public int hashCode() {
		if (fParent != null) {
			return (fElement.getProject().hashCode() + fElement.hashCode() + fParent.hashCode());
		}
		return (fElement.getProject().hashCode() + fElement.hashCode());
	}
	
	//
	//IResourceActionFilter
	//

	public boolean testAttribute(Object target, String name, String value) {
		// Only the projectNature attribute is handled: true when the project is open and has the
		// nature whose id is passed as value; any other name, or a CoreException, gives false.
		if (name.equals("projectNature")) {
			try {
				IProject project = fElement.getProject();
				if (project.isAccessible() && project.hasNature(value)) {
					return true;
				}
			}
			catch (CoreException e) {
				return false;
			}
		}
		return false;
	}

	//
	//IWorkbenchAdapter
	//
		
	public Object getParent(Object o) {
		return fParent;
	}

	public Object[] getChildren(Object o) {
		//WRBuildTargetElement does not have any children, but
		//subclasses may.
		
		return new Object[0];
	}

	public String getName() {
		// Last segment of the element name, e.g. "src/util/main.c" gives "main.c".
		return new Path(fElement.getName()).lastSegment();
	}
	
	public boolean isExclude() {
		return false;
	}
	
	public boolean isDisabled() {
		String activeSpec = null;
    	if (fWRBuild != null) {
    		activeSpec = fWRBuild.getActiveBuildSpec();
    		// User build support on the active spec ends the check at once, before this node's or
    		// any ancestor's attributes are read.
    		if (fWRBuild.isUserBuildSupportEnabled(activeSpec)) {
    			return false;
    		}
    	}
		
		// Without a build there is no active spec, so the node's own attributes are skipped and
		// only the ancestors decide.
		if ((activeSpec != null) && !WRBuildManager.getInstance().isBuildSpecEnabled(fElement.getReadOnlyLeveledAttributes(), activeSpec)) {
		    return true;
		}
		
		//Check parent restriction if current node has no restriction, that means if parent node was
		//not restricted for current build spec.
		WRBuildTargetElementNode node = this;
		// Each ancestor's isDisabled walks its own ancestors in turn, so the first disabled node
		// on the way up decides.
		while ((node.getParent() != null) && (node.getParent() instanceof WRBuildTargetElementNode)) {
			node = (WRBuildTargetElementNode) node.getParent();
			if (node.isDisabled()) {
				return true;
			}
		}
		return false;
	}
	
	protected String getDisabledNote() {
		String note = "";
		
		if (isDisabled()) {
			// The note is the localized prefix followed by the active spec name; it stays empty
			// for an enabled node.
			note = (new StringBuilder(String.valueOf(Messages.WRBuildTargetFolderNode_disabled)).append(fWRBuild.getActiveBuildSpec())).toString(); 
	    }
		
		return note;
	}
	
	public String getLabel(Object o) {
		return (new StringBuilder(String.valueOf(getName())).append(getDisabledNote())).toString();
	}
	
	public ImageDescriptor getImageDescriptor(Object object) {
		//If there is an associated resource, we appropriate its
		//workbench adapter and return the icon descriptor.
		
		if (fResource != null) {
			// Borrows the icon from the resource's own workbench adapter; with no resource or no
			// adapter the node has no icon (null).
			IWorkbenchAdapter adaptor = fResource.getAdapter(IWorkbenchAdapter.class);
			if (adaptor != null) {
				return adaptor.getImageDescriptor(fResource);
			}
		}
		return null;
	}
	
	/**
	 * @param monitor
	 * @throws CoreException
	 */
	public void refresh(IProgressMonitor monitor)throws CoreException {
		// Only children that are build target elements are refreshed, each before this node's own
		// element; in this class the list is empty, so only the element itself is refreshed.
		Object[] children = getChildren(this);
		for (int i = 0; i < children.length; i++) {
			Object o = children[i];
			if (o instanceof IWRBuildTargetElement) {
				IWRBuildTargetElement wrbtElement = (IWRBuildTargetElement)o;
				wrbtElement.refresh(monitor);
			}
		}
		
		getWRBuildTargetElement().refresh(monitor);
	}
}
