/*
 * Base tree node for virtual build target elements: an element flagged as excluded is labelled
 * with its plain name plus an excluded marker instead of the inherited label.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.nls.Messages;

public class WRVirtualBuildTargetElementNode extends WRBuildTargetElementNode {

	public WRVirtualBuildTargetElementNode(IWRBuildTargetElement.IWRVirtualBuildTargetElement element, Object parent) {
		super(element, parent);
	}
	
	public boolean isExclude(){
		return ((IWRBuildTargetElement.IWRVirtualBuildTargetElement)fElement).isExclude();
	}

	public String getLabel(Object o) {
		String label = isExclude() ? fElement.getName() + Messages.WRBuildTargetFolderNode_excluded : super.getLabel(o);
		return label;
	}
}
