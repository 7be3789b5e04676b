/*
 * Tree node for a virtual build target file: getImageDescriptor shows the virtual-file icon when
 * no workspace resource backs the element, and otherwise uses the inherited image.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;

import org.eclipse.jface.resource.ImageDescriptor;

public class WRVirtualBuildTargetFileNode extends WRVirtualBuildTargetElementNode{

	public WRVirtualBuildTargetFileNode(IWRBuildTargetElement.IWRVirtualBuildTargetFile file, Object parent) {
		super(file, parent);
	}
	
	public ImageDescriptor getImageDescriptor(Object object) {
		if (fElement.getResource() == null){
			return UIProjectBuildPlugin.getDefault()
		       .getImageDescriptor(PBImageRegistry.ICON_VirtualBuildTargetFile);
		}
		else{
			return super.getImageDescriptor(object);
		}
	}

}
