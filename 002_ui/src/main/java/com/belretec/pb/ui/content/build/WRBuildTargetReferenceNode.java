/*
 * Tree node for a reference to a build target, possibly in another project, holding the resolved
 * target or null when the manager could not resolve it. Its children, label and extra disabled
 * check come from the referenced target, while its name is the reference's own name minus its
 * first segment. The label uses the referenced project's build tool together with this node's
 * active build spec.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;

import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;

public class WRBuildTargetReferenceNode extends WRBuildTargetElementNode {
	/**
	 * Null when the manager found no target for the reference.
	 */
	private IWRBuildTargetElement.IWRBuildTarget	fReferencedTargetElement;
	
	public WRBuildTargetReferenceNode(IWRBuildTargetElement.IWRBuildTargetReference reference, IWRBuildTargetElement.IWRBuildTarget referencedTargetElement, Object parent) {
		super(reference, parent);
		fReferencedTargetElement = referencedTargetElement;
	}
	
	public IWRBuildTargetElement.IWRBuildTarget getWRBuildTarget() {
		return fReferencedTargetElement;
	}
	
	public boolean hasReferencedTarget() {
		if (fReferencedTargetElement != null) {
			return true;
		}
		return false;
	}

	/**
	 * Get the children of this build element.
	 * @param o
	 * @return Object[]
	 */
	public Object[] getChildren(Object o) {
		if (fReferencedTargetElement != null) {
			// This node's build model is asked for the children of the referenced target; an
			// unresolved reference has none.
			List<IWRBuildTargetElement> children = fWRBuild.getChildren(fReferencedTargetElement);
			if (children != null) {
				return children.toArray();
			}
		}
		return new Object[0];
	}

    /**
     * Disabled when this node or an ancestor is disabled, or when the referenced target is
     * switched off for this node's active spec.
     */
    public boolean isDisabled() {
    	if (super.isDisabled()) {
    		return true;
    	}

    	return isReferenceDisabled();
    }
    
    private boolean isReferenceDisabled() {
    	String activeSpec = null;
    	if (fWRBuild != null) {
    		activeSpec = fWRBuild.getActiveBuildSpec();
    	}
    	if ((fReferencedTargetElement != null) && (activeSpec != null) && !WRBuildManager.getInstance().isBuildSpecEnabled(fReferencedTargetElement.getReadOnlyLeveledAttributes(), activeSpec)) {
		    return true;
    	}
    	return false;
    }
	
	public String getName() {
		// Drops the first segment, e.g. "proj/lib" gives "lib".
		return (new Path(fElement.getName())).removeFirstSegments(1).toString();
	}

	public String getLabel(Object o) {
		if ((fReferencedTargetElement != null) && (fReferencedTargetElement.getTargetName() != null)) {
			if ((fReferencedTargetElement.getBuildToolName() != null) && (fReferencedTargetElement.getProject() != null)) {
				// The tool is looked up in the referenced project's build, while the spec comes
				// from this node's build.
				IWRBuild build = WRBuildManager.getInstance().getBuild(fReferencedTargetElement.getProject());
				if (build != null && fWRBuild != null) {
					IWRBuildInterfaces.IBuildTool tool = build.getBuildInfo().fetchBuildTool(fReferencedTargetElement.getBuildToolName());
					if (tool != null) {
						String signature = tool.fetchDerivedFileSignatures(fWRBuild.getActiveBuildSpec());
						if ((signature != null) && (signature.length() != 0)) {
							String extension = signature.substring(signature.lastIndexOf("*") + 1);
									
							if (extension.length() != 0) {
								return (new StringBuilder(String.valueOf(getName())).append(" (").append(fReferencedTargetElement.getTargetName()).append(extension).append(")").append(getDisabledNote())).toString();
							}
						}
							
					}
				}
			}
			// Used when there is no tool or signature extension, e.g. "lib (lib)" followed by any
			// disabled note.
			return (new StringBuilder(String.valueOf(getName())).append(" (").append(fReferencedTargetElement.getTargetName()).append(")").append(getDisabledNote())).toString();
		}
		return super.getLabel(o);
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		// Always the target icon, whatever the referenced target's tool name.
		return UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildTargetNode);
	}
}
