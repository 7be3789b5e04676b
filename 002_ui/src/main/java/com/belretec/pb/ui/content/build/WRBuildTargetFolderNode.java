/*
 * Tree node for a build target folder; when the folder takes its contents recursively, its label
 * adds a recursive marker before the disabled note, and otherwise it is labelled like any other
 * container.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.nls.Messages;

public class WRBuildTargetFolderNode extends WRBuildTargetContainerNode {
	public WRBuildTargetFolderNode(IWRBuildTargetElement.IWRBuildTargetFolder buildTargetFolder, Object parent) {
		super(buildTargetFolder, parent);
	}

	public String getLabel(Object o) {
		if (((IWRBuildTargetElement.IWRBuildTargetFolder)getWRBuildTargetElement()).isRecursiveContents()) {
			return (new StringBuilder(String.valueOf(getName())).append(Messages.WRBuildTargetFolderNode_recursive).append(getDisabledNote())).toString();
		}
		
		return super.getLabel(o);
	}
}
