/*
 * Represents a build-target tree entry tied to a containing build-target folder and not
 * necessarily to a resource. An entry is either backed by a resource, and then never an exclude,
 * or made from a name with a flag marking it as an exclude pattern. Only exclude entries can be
 * renamed; a rename resets the folder's excluded pattern and marks the project's attributes as
 * needing a save. Equality and hash use the element name and folder, and equality also checks the
 * project.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;

public class WRVirtualBuildTargetElement extends WRBuildTargetElement implements IWRBuildTargetElement.IWRVirtualBuildTargetElement {
	private WRBuildTargetFolder fContainer;
	/**
	 * Fixed at construction; the resource-backed constructor always sets it to false.
	 */
	private boolean fbIsExlude;
		
	protected WRVirtualBuildTargetElement (IProject project, IWRBuildTargetElement.IWRBuildTargetFolder container, IWRBuildTargetElement parent, IResource resource) {
		super (project, parent, resource);
		// The cast requires the folder passed in to be a WRBuildTargetFolder, or construction
		// fails with ClassCastException.
		fContainer = (WRBuildTargetFolder)container;
		fbIsExlude = false;
	}
	
	protected WRVirtualBuildTargetElement (IProject project, IWRBuildTargetElement.IWRBuildTargetFolder container, IWRBuildTargetElement parent, String name, boolean bIsExclude) {
		super (project, parent, name);
		fContainer = (WRBuildTargetFolder)container;
		fbIsExlude = bIsExclude;
	}

	@Override
	public WRBuildTargetFolder getContainingFolder() {
		return fContainer;
	}
	
	@Override
	public boolean isExclude () {
		return fbIsExlude;
	}

	@Override
	public void setElementName (String name) {
		// The name is stored before the folder's pattern is reset, so the reset happens after the
		// change.
		if(fbIsExlude) {
			this.fName = name;
			fContainer.resetExcludedPattern();
			WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(getProject());
		}
		else {
			// With assertions disabled, renaming a non-exclude entry does nothing.
			assert(false);
		}
	}
	
	public void setParent (WRVirtualBuildTargetElement parent) {
		this.fParent = parent;
	}	
	
	/**
	 * The name of an element is normally the same as the last segment of
	 * the path.
	 */
	@Override
	public String getName()
	{
		// A normal entry shows the last path segment, e.g. "src/util/a.c" shows "a.c"; an exclude
		// shows its whole pattern.
		if(isExclude() != true) {
			Path name = new Path (fName);
			return name.lastSegment();
		}
		else {
			return fName;
		}
	}	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof WRVirtualBuildTargetElement)) {
			return false;
		}
		WRVirtualBuildTargetElement other = (WRVirtualBuildTargetElement)obj;
		if (!this.getElementName().equals(other.getElementName())) {
			return false;
		}
		if (!this.getProject().equals(other.getProject())) {
			return false;
		}
		if (!this.getContainingFolder().equals(other.getContainingFolder())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Leaves out the project but stays consistent with equals, since equal entries share name
		// and folder.
		return getElementName().hashCode() + getContainingFolder().hashCode();
	}	
}
