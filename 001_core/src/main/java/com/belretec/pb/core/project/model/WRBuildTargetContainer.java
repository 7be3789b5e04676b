package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class WRBuildTargetContainer extends WRBuildTargetElement implements
		IWRBuildTargetElement.IWRBuildTargetContainer {

	
	public WRBuildTargetContainer(IProject project, IWRBuildTargetElement parent, String name) {
		super(project, parent, name);
	}
	
	public WRBuildTargetContainer(IProject project, IWRBuildTargetElement parent, IResource resource) {
		super(project, parent, resource);
	}

	/**
	 * @return a description including the name.
	 */
	@Override
	public String toString() {
		return "BuildTarget Container - " + fName;
	}
	
	

	@Override
	public void setElementName(String name) {
		fName = name;
		WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(
				getProject());
	}

	@Override
	public boolean addContents(IWRBuildTargetElement child) {
		// Returns false and leaves the save flag untouched when the child is already present.
		if (this.getRawChildren().contains(child)){
			return false;
		} else {
			addChild(child);
			WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(
					getProject());
			return true;
		}
	}
	
	@Override
	public void removeContents(IWRBuildTargetElement child) {
		// Only an actual removal marks the project as needing a save.
		if (this.getRawChildren().contains(child)){
			this.getRawChildren().remove(child);
			WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(
					getProject());
		}
		
	}
	
	/**
	 * Rename the child path. This is used to rename any folder that serves as 
	 * a container for real modules.
	 * 
	 * Example. We have the folder A/B/C/D with modules in it. Now we rename 
	 * the folder B to L (A/L/C/D). The rename of the child should erase all
	 * other folder starting with A/L and set the link between A/L/C/D and the
	 * modules before referenced by A/B/C/D.
	 * 
	 * @param from The rename from.
	 * @param to The rename to.
	 */
	@Override
	public void renameChild(String from, String to){
		// A null name on either side makes the rename do nothing.
		if (from == null || to == null)
			return;
		
		// Very special case: clean up in case of the rename collides with another
		// modules, folders or everything. This is very special. 
		List<IWRBuildTargetElement> rawClds = new ArrayList<IWRBuildTargetElement>();
		// Works on a copy because removeContents changes the raw children list during this loop.
		rawClds.addAll(this.getRawChildren());
		
		Iterator<IWRBuildTargetElement> itChilds = rawClds.iterator();
		while(itChilds.hasNext()){
			WRBuildTargetElement child = (WRBuildTargetElement) itChilds.next();
			
			// Clears elements that the rename would collide with. With to "A/L", both "A/L" and
			// "A/L/C" are dropped, but "A/LX" is kept.
			if (child.getElementName().equals(to)){
				removeContents(child);
			} else if (child.getElementName().startsWith(to + "/")){
				removeContents(child);
			}
		}
		
		// Artificially set the path for childs to be a cleaner rename
		
		itChilds = this.getRawChildren().iterator();
		while(itChilds.hasNext()){
			WRBuildTargetElement child = (WRBuildTargetElement) itChilds.next();
			
			if (child.getElementName().equals(from)){
				child.rename(from, to);
			} else if (child.getElementName().startsWith(from + "/")){
				child.rename(from + "/", to + "/");
			}
			
			// Nested containers get the same full paths, so the rename applies through the whole
			// tree.
			if (child instanceof WRBuildTargetContainer){
				((WRBuildTargetContainer)child).renameChild(from, to);
			}
		}
	}
}
