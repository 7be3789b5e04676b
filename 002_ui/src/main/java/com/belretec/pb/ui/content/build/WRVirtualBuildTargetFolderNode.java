/*
 * Tree node for a virtual build target folder, whose icon follows the same rule as virtual files:
 * the folder icon when no resource backs it, otherwise the inherited image.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

public class WRVirtualBuildTargetFolderNode extends WRVirtualBuildTargetElementNode{
	
	public WRVirtualBuildTargetFolderNode(IWRBuildTargetElement.IWRVirtualBuildTargetFolder folder, Object parent) {
		super(folder, parent);
	}
	
	
	public Object[] getChildren(Object o) {

		// Children come from the inherited build as raw element objects, not wrapped in nodes, and
		// a null list from the build becomes an empty array.
		List<IWRBuildTargetElement> children = fWRBuild.getChildren(fElement);
		if (children != null){
			return children.toArray();
		}
		else{
			return new Object[0];
		}
	}
	
	public ImageDescriptor getImageDescriptor(Object object) {
		if (fElement.getResource() == null){
			return UIProjectBuildPlugin.getDefault()
		       .getImageDescriptor(PBImageRegistry.ICON_VirtualBuildTargetFolder);
		}
		else {
			return super.getImageDescriptor(object);		
		}
	}


}
