/*
 * Creates and caches the tree nodes for build target elements, so the same element under the same
 * parent yields the same node object. Two maps are kept: one keyed by element, and one keyed by a
 * node's path string, which reference nodes use to find the target they point at. The single
 * instance registers for post-change resource events when it is created. A description change, a
 * project descriptor change, or a delta on a project, folder or file sets a flag during the delta
 * walk. After the walk, when the flag is set, both caches are emptied and nodes are rebuilt lazily
 * on the next create call.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRElementChangedEvent;
import com.belretec.pb.core.api.project.IWRElementChangedListener;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourceEventManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * This class manages the construction and organization of the build target
 * UI elements. 
 */
public class WRBuildTargetElementNodeManager implements IWRElementChangedListener, IResourceDeltaVisitor {
	/**
	 * One entry per element, so placing the same element under a second parent replaces the first
	 * entry.
	 */
	Map<IWRBuildTargetElement, WRBuildTargetElementNode>	fNodes = null;
	/**
	 * Keyed by WRBuildTargetElementNode.getPath strings; this lets references be resolved by name.
	 */
	Map<String, WRBuildTargetElementNode>					fNodes1 = null;
	/**
	 * Set during a delta walk when the caches must be dropped; cleared at the start of each event.
	 */
	private boolean										fSyncStructure = false;
	
	/**
	 * Holder class: the instance, and with it the listener registration, is created on the first
	 * getInstance call, and class initialization makes that thread-safe.
	 */
	private static class LazyWRBuildElementElementNodeManager {
		public static WRBuildTargetElementNodeManager fInstance = new WRBuildTargetElementNodeManager();
	}
	
	public static WRBuildTargetElementNodeManager getInstance() {
		return LazyWRBuildElementElementNodeManager.fInstance;
	}
	
	WRBuildTargetElementNodeManager() {
		WRResourceEventManager.getInstance().addFirstOrderPostResourceChangedListener(this);
		initStructure();
	}
	
	public void init() { }
	
	public void elementChanged(IWRElementChangedEvent event) {
		try {
			// Cleared first, so a flag left over from an earlier event cannot trigger a rebuild.
			fSyncStructure = false;
			if (event.getDelta() != null) {
				event.getDelta().accept(this);
			}
			if (fSyncStructure) {
				syncStructure();
	 		}
		}
		catch (CoreException e) {
			
		}
	}
	
	/**
	 * Returning false stops descent once one change is found, because a single hit is enough to
	 * rebuild; true keeps the walk going into the children.
	 */
	public boolean visit(IResourceDelta delta) {
		IResource res = delta.getResource();
		
		//Check for project description changes. 
		if ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0) {
			fSyncStructure = true;
			return false;
		}
		
		//If the build system descriptor file has changed memory structures
		//may be stale at this point. 
		if (WRResourcePropertyManager.bIsWRProjectDescriptionFile(res)) {
			fSyncStructure = true;
			return false;
		}
		
		// Each of the three kinds treats projects, folders and files alike, so in practice any
		// such resource sets the flag; only the workspace root and other kinds fall through to
		// true.
		switch(delta.getKind()) {
		    case IResourceDelta.ADDED: {
		    	switch (res.getType()) {
			    	case IResource.PROJECT:
			    	case IResource.FOLDER:
			    	case IResource.FILE: {
			    		fSyncStructure = true;
			    		return false;
			    	}
		    	}
		    	break;
		    }
		    
		    case IResourceDelta.REMOVED: {
		    	switch (res.getType()) {
			    	case IResource.PROJECT:
			    	case IResource.FOLDER:
			    	case IResource.FILE: {
			    		fSyncStructure = true;
			    		return false;
			    	}
		    	}
		    	break;
		    }
		    
		    case IResourceDelta.CHANGED: {
		    	switch (res.getType()) {
			    	case IResource.PROJECT:
			    	case IResource.FOLDER:
			    	case IResource.FILE: {
			    		fSyncStructure = true;
			    		return false;
			    	}
		    	}
		    	break;
		    }
		}
		
		return true;
	}

	public synchronized void initStructure() {
		// Fresh empty maps drop every earlier node, so later lookups construct new node objects.
		fNodes = new HashMap<IWRBuildTargetElement, WRBuildTargetElementNode>();
		fNodes1 = new HashMap<String, WRBuildTargetElementNode>();
	}
	
	public synchronized void syncStructure() {
		initStructure();
	}
	
	public WRBuildTargetElementNode getBuildTargetElementNodeOfBuildTargetElement(IWRBuildTargetElement element, Object parent) {
		// Returns the cached node only when its parent equals the given one; the same element
		// under a different parent gets a new node.
		Object o = fNodes.get(element);
		if (o != null) {
			if (((WRBuildTargetElementNode)o).getParent().equals(parent)) {
				return (WRBuildTargetElementNode)o;
			}
		}
		return null;
	}
	
	public WRBuildTargetElementNode getBuildTargetElementNodeOfPath(String path) {
		Object o = fNodes1.get(path);
		if (o != null) {
			return (WRBuildTargetElementNode)o;
		}
		return null;
	}
	
	public Object createBuildTargetElementNode(IWRBuildTargetElement element, Object parent) {
		WRBuildTargetElementNode node = null;
		IWRBuildTargetElement.IWRBuildTarget referencedTargetElement = null;

		// Special case for references.
		if (element instanceof IWRBuildTargetElement.IWRBuildTargetReference) {
			// The key is built like a node path: resource name, then target name. For example,
			// resource proj and reference "x/lib" give "[proj, lib]", matching a node whose path
			// is the project name followed by the target name.
			List<String> path = new ArrayList<String>();

			IResource elem = element.getResource();
			if (elem != null) {
				path.add(elem.getName());
			}
			
			// Extract the target name from the reference name.
			String refTargetName = (new Path(element.getElementName())).lastSegment();
			path.add(refTargetName);
			
			WRBuildTargetElementNode buildTarget = getBuildTargetElementNodeOfPath(path.toString());
			if (buildTarget != null) {
				referencedTargetElement = (IWRBuildTargetElement.IWRBuildTarget)buildTarget.getWRBuildTargetElement();
			} else {
				// Could be a reference to a target from another project
				if (elem instanceof IProject) {
					IWRBuild bld = WRBuildManager.getInstance().getBuild((IProject)elem);
					if ( bld == null ) {
						// Returning here creates no node and caches nothing.
						return null; // no build associated with project
					}
					if (elem instanceof IFolder) {
						return null;
					}
					List<IWRBuildTargetElement.IWRBuildTarget> tgts = WRProjectPropertyManager.getInstance().getBuildTargets( (IProject)elem );
					for (int iTgt = 0; iTgt < tgts.size(); iTgt++) {
						IWRBuildTargetElement.IWRBuildTarget refTgt = tgts.get(iTgt);
						if (refTgt.getElementName().equals(refTargetName) ) {
							referencedTargetElement = refTgt;
							break;
						}
					}
				}
			}
		}
	
		//Returns a build target element node in its proper place 
		//on the tree for the active build spec. Internal lookup tables for
		//referencing entries make this resolution easier. 
		
		node = getBuildTargetElementNodeOfBuildTargetElement(element, parent);
		// Target and folder elements are also containers, since their nodes pass them to the
		// container node constructor, so they must be tested before the container case; an element
		// matching no case yields null and is not cached.
		if (node == null) {
			if (element instanceof IWRBuildTargetElement.IWRBuildTarget) {
				node = new WRBuildTargetNode((IWRBuildTargetElement.IWRBuildTarget)element, parent);
			}
			else if (element instanceof IWRBuildTargetElement.IWRBuildTargetReference) {
				// The referenced target stays null when the reference could not be resolved above.
				node = new WRBuildTargetReferenceNode((IWRBuildTargetElement.IWRBuildTargetReference)element, referencedTargetElement, parent);
			}
			else if (element instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
				node = new WRBuildTargetFolderNode((IWRBuildTargetElement.IWRBuildTargetFolder)element, parent);
			}
			else if (element instanceof IWRBuildTargetElement.IWRBuildTargetContainer) {
				node = new WRBuildTargetContainerNode((IWRBuildTargetElement.IWRBuildTargetContainer)element, parent);
			}
			else if (element instanceof IWRBuildTargetElement.IWRBuildTargetFile) {
				node = new WRBuildTargetFileNode((IWRBuildTargetElement.IWRBuildTargetFile)element, parent);
			}
			else if (element instanceof IWRBuildTargetElement.IWRVirtualBuildTargetFile) {
				node = new WRVirtualBuildTargetFileNode((IWRBuildTargetElement.IWRVirtualBuildTargetFile)element, parent);
			}
			else if (element instanceof IWRBuildTargetElement.IWRVirtualBuildTargetFolder) {
				node = new WRVirtualBuildTargetFolderNode((IWRBuildTargetElement.IWRVirtualBuildTargetFolder)element, parent);
			}
			
			if (node != null) {
				fNodes.put(element, node);
				// Both maps are filled together so later path lookups can find this node when
				// resolving references.
				fNodes1.put(node.getPath(), node);
			}
		}
		return node;
	}
	
	/**
	 * Uses the same caching as createBuildTargetElementNode but always builds a target node, with
	 * no reference resolution or type dispatch.
	 */
	public WRBuildTargetElementNode createBuildTargetNode(IWRBuildTargetElement.IWRBuildTarget element, Object parent) {
		WRBuildTargetElementNode node = null;
	
		node = getBuildTargetElementNodeOfBuildTargetElement(element, parent);
		if (node == null) {
			node = new WRBuildTargetNode(element, parent);
			fNodes.put(element, node);
			fNodes1.put(node.getPath(), node);
		}
		return node;
	}	
}
