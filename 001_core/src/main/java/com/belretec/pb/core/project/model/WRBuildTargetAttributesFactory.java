package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class WRBuildTargetAttributesFactory {

	/**
	 * Holder of instances created by the factory.
	 */
	private static class WRBuildTargetAttributesFactoryHolder {
		/**
		 * One factory per project. A plain HashMap, so getInstance relies on its own
		 * synchronization while the other static methods do not.
		 */
		static final HashMap<IProject, WRBuildTargetAttributesFactory> fcInstances = new HashMap<IProject, WRBuildTargetAttributesFactory>();
	}

	/**
	 * Get the WRBuildTargetAttributesFactory instance given a project.
	 * Creates and initializes such instance if does not exist already.
	 * 
	 * @param proj The project
	 * 
	 * @return The WRBuildTargetAttributesFactory instance.
	 */
	public static synchronized WRBuildTargetAttributesFactory getInstance(IProject proj){
		// Check-then-put runs inside the synchronized method, so two callers for the same project
		// both get the same instance.
		WRBuildTargetAttributesFactory factory = getExistingInstance(proj);
		if (factory == null){
			WRBuildTargetAttributesFactory newInstance = new WRBuildTargetAttributesFactory();
			WRBuildTargetAttributesFactoryHolder.fcInstances.put(proj, newInstance);
			return newInstance;
		}
		
		return factory;
	}

	/**
	 * Give the factory instance already registered for the given project.
	 * 
	 * @param proj - The workspace project.
	 * 
	 * @return The registered instance, or null if none was created yet.
	 */
	protected static WRBuildTargetAttributesFactory getExistingInstance(IProject proj){
		return WRBuildTargetAttributesFactoryHolder.fcInstances.get(proj);
	}

	
	/**
	 * Drops the project's entry so the next getInstance call for it builds a fresh, empty factory.
	 * Unlike getInstance this method is not synchronized.
	 */
	public static void cleanupInstance(IProject proj){
		WRBuildTargetAttributesFactoryHolder.fcInstances.remove(proj);
	}
	
	/**
	 * HashMap to link childs that has attributes associated with him or his children. This addressed to avoid a
	 * extensive find in the tree. 
	 */
	private HashMap<IWRBuildTargetElement, ArrayList<IWRBuildTargetElement>> fChildsWithAttributes = null;
	
	/**
	 * HashMap of virtual folders per containing folder.
	 */
	private HashMap<WRBuildTargetFolder, ArrayList<WRVirtualBuildTargetFolder>> fVirtualChildren = null;
	
	/**
	 * Default constructor.
	 */
	protected WRBuildTargetAttributesFactory(){
		this.fChildsWithAttributes = new HashMap<IWRBuildTargetElement, ArrayList<IWRBuildTargetElement>>();
		fVirtualChildren = new HashMap<WRBuildTargetFolder, ArrayList<WRVirtualBuildTargetFolder>>();
	}
	
	/**
	 * Notify to the factory that parent has a child with any attribute associated with it. The factory 
	 * doesn't care if the attribute was removed or not, only register the reference in internal HashMap.
	 * 
	 * @param add - Add or remove the child from the list of childs with attributes associated with it.
	 * @param parent - The parent of the child with attributes.
	 * @param child - The child with attributes.
	 */
	protected void updateChildsWithAttributes(boolean add, IWRBuildTargetElement parent, IWRBuildTargetElement child){
		
		// Avoid attaching the parent as a child of itself
		if (parent.equals(child)){
			return;
		}
		
		//Add the child to the parent list of childs with attributes
		if (add){
			ArrayList<IWRBuildTargetElement> children = this.fChildsWithAttributes.get(parent);
			if (children == null){
				children = new ArrayList<IWRBuildTargetElement>();
				this.fChildsWithAttributes.put(parent, children);
			}
			
			// Duplicates are skipped, so repeated add calls for the same pair leave one entry and
			// a single remove clears it.
			if (!children.contains(child)){
				children.add(child);
			}
	
			// Register the virtual parent with its containing folder
			if (parent instanceof WRVirtualBuildTargetFolder){
				WRBuildTargetFolder cont = ((WRVirtualBuildTargetFolder) parent).getContainingFolder();
				addVirtualChild(cont, (WRVirtualBuildTargetFolder) parent);
			}
		} else {
			// Removing a child that was never registered is a no-op, and the parent's list stays
			// in the map even when it becomes empty.
			ArrayList<IWRBuildTargetElement> children = this.fChildsWithAttributes.get(parent);
			//Remove the child from the parent list of childs with attributes
			if (children != null){
				children.remove(child);
			}
			
			//If the parent is a virtual folder, we must verify if we removed the last child of 
			//this virtual parent. In that case the folder must be removed too.
			if (parent instanceof WRVirtualBuildTargetFolder && (children != null && children.isEmpty())){
				//If the virtual folder stayed with no childs, we must remove it
				WRBuildTargetFolder cont = ((WRVirtualBuildTargetFolder) parent).getContainingFolder();
				removeVirtualChild(cont, (WRVirtualBuildTargetFolder) parent);
			}
		}		
	}
	
	/**
	 * Get if the given element has any children with attributes associated with them.
	 * 
	 * @param parent - The element to verify.
	 * 
	 * @return True if the element has at least one child with attributes.
	 */
	protected boolean hasChildsWithSpecificAttributes(WRBuildTargetElement parent) {
		ArrayList<IWRBuildTargetElement> children = this.fChildsWithAttributes.get(parent);
		// An empty list left behind by removals counts the same as no entry.
		if (children == null || children.isEmpty()){
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Get the list of childs with specific attributes associated with it. Use with care.
	 * 
	 * @param parent The parent from which get the list of childs with attributes associated.
	 * 
	 * @return The list of childs or null.
	 */
	protected List<IWRBuildTargetElement> getChildsWithSpecificAttributes(WRBuildTargetElement parent){
		// Returns the live internal list, or null when nothing was ever added, so callers should
		// not modify it.
		return fChildsWithAttributes.get(parent);
	}

	/**
	 * Save the relation between the given virtual folder and the container.
	 * 
	 * @param cont - The containing folder.
	 * @param child - The virtual child of the container.
	 */
	protected void addVirtualChild(WRBuildTargetFolder cont, WRVirtualBuildTargetFolder child){
		ArrayList<WRVirtualBuildTargetFolder> virtualChilds = this.fVirtualChildren.get(cont);
		if (virtualChilds == null){
			virtualChilds = new ArrayList<WRVirtualBuildTargetFolder>();
			this.fVirtualChildren.put(cont, virtualChilds);
		}
		
		// Keeps each virtual folder listed at most once per container.
		if (!virtualChilds.contains(child)){
			virtualChilds.add(child);
		}
	}
	
	/**
	 * Remove the link between the container and the virtual child that it structured before.
	 * 
	 * @param cont - The containing folder.
	 * @param child - The virtual child.
	 */
	private void removeVirtualChild(WRBuildTargetFolder cont, WRVirtualBuildTargetFolder child){
		ArrayList<WRVirtualBuildTargetFolder> virtualChilds = this.fVirtualChildren.get(cont);
		if (virtualChilds != null){
			virtualChilds.remove(child);
		}
	}
	
	/**
	 * Get the list of virtual children of the given container.
	 * 
	 * @param cont - The folder to get the children
	 * 
	 * @return The list of virtual children.
	 */
	public List<WRVirtualBuildTargetFolder> getVirtualChildren(WRBuildTargetFolder cont){
		ArrayList<WRVirtualBuildTargetFolder> virtualChilds = this.fVirtualChildren.get(cont);
		if (virtualChilds == null){
			// Returns an immutable empty list when nothing is registered; otherwise the live
			// internal list is returned.
			return Collections.emptyList();
		} else {
			return virtualChilds;
		}
	}
}
