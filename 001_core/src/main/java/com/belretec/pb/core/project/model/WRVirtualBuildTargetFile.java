/*
 * File kind of a virtual build-target entry, built either from a name with an exclude flag or from
 * a resource. Both constructors take the project from the containing folder.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import org.eclipse.core.resources.IResource;

public class WRVirtualBuildTargetFile extends WRVirtualBuildTargetElement implements IWRBuildTargetElement.IWRVirtualBuildTargetFile{
	public WRVirtualBuildTargetFile(IWRBuildTargetElement.IWRBuildTargetFolder container, IWRBuildTargetElement parent, String name, boolean bIsExclude) {
		super(container.getProject(), container, parent, name, bIsExclude);

	}

	public WRVirtualBuildTargetFile(IWRBuildTargetElement.IWRBuildTargetFolder container, IWRBuildTargetElement parent, IResource resource) {
		super(container.getProject(), container, parent, resource);
	}

}
