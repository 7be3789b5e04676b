/*
 * Tree node for a build target. The label shows the node name and target name, plus an extension
 * taken from the build tool's derived-file signatures for the active spec. The icon depends on
 * whether a build tool name is set.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;

import org.eclipse.jface.resource.ImageDescriptor;

public class WRBuildTargetNode extends WRBuildTargetContainerNode {
	public WRBuildTargetNode(IWRBuildTargetElement.IWRBuildTarget buildTarget, Object parent) {
		super(buildTarget, parent);
	}

	public String getLabel(Object o) {
		if (fElement instanceof IWRBuildTargetElement.IWRBuildTarget) {
			if (fElement.getBuildToolName() != null) {
				if (fWRBuild != null) {
					IWRBuildInterfaces.IBuildTool tool = fWRBuild.getBuildInfo().fetchBuildTool(fElement.getBuildToolName());
					if (tool != null) {
						String signature = tool.fetchDerivedFileSignatures(fWRBuild.getActiveBuildSpec());
						if ((signature != null) && (signature.length() != 0)) {
							// The extension is whatever follows the last '*': "*.o" gives ".o",
							// and a signature with no '*' is used whole; one ending in '*' gives
							// an empty extension and the plain form below.
							String extension = signature.substring(signature.lastIndexOf("*") + 1);
							
							if (extension.length() != 0) {
								// For example, name "app", target "app" and extension ".out" give
								// "app (app.out)" followed by any disabled note.
								return (new StringBuilder(String.valueOf(getName())).append(" (").append(((IWRBuildTargetElement.IWRBuildTarget)fElement).getTargetName()).append(extension).append(")").append(getDisabledNote())).toString();
							}
						}
						
					}
				}
				return (new StringBuilder(String.valueOf(getName())).append(" (").append(((IWRBuildTargetElement.IWRBuildTarget)fElement).getTargetName()).append(")").append(getDisabledNote())).toString();
			}
			// With no build tool the label is the bare name, without the disabled note the other
			// forms carry.
			return getName();
		}
		return super.getLabel(o);
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		String toolName = fElement.getBuildToolName();
		// A null or empty tool name selects the rule icon.
		if ((toolName == null) || (toolName.length() == 0)) {
			return UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildTargetNodeRule);
		}
		return UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildTargetNode);
	}
}
