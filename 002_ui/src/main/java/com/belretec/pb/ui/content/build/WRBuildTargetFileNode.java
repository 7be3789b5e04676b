package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;

import org.eclipse.jface.resource.ImageDescriptor;

public class WRBuildTargetFileNode extends WRBuildTargetElementNode {
	public WRBuildTargetFileNode(IWRBuildTargetElement.IWRBuildTargetFile buildTargetFile, Object parent) {
		super(buildTargetFile, parent);
	}

	/**
	 * Files with no backing resource get the virtual file icon.
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		//If the element is not associated with an actual resource then 
		//we fetch the virtual file image.
		if (fElement.getResource() == null) {
			return UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_VirtualBuildTargetFile);
		}
		
		return super.getImageDescriptor(object);
	}
}
