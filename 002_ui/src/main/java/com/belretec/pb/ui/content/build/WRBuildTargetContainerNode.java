package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Node for build target elements that hold other elements; its children come from the build model
 * on each call, not from a cached list.
 */
public class WRBuildTargetContainerNode extends WRBuildTargetElementNode {
	public WRBuildTargetContainerNode(IWRBuildTargetElement.IWRBuildTargetContainer buildTargetContainer, Object parent) {
		super(buildTargetContainer, parent);
	}

	/**
	 * Get the children of this target element.
	 * @param o
	 * @return Object[]
	 */
	public Object[] getChildren(Object o) {
		// A null list from the build model is returned as an empty array, so viewers never see
		// null children.
		List<IWRBuildTargetElement> children = fWRBuild.getChildren(fElement);
		if (children != null) {
			return children.toArray();
		}
		return new Object[0];
	}

	/**
	 * Containers with no backing resource get the virtual folder icon instead of the resource's
	 * own icon.
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		//If the element is not associated with an actual resource then 
		//we fetch the virtual folder image.
		
		if (fElement.getResource() == null) {
			return UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_VirtualBuildTargetFolder);
		}
		
		return super.getImageDescriptor(object);
	}
}
