/*
 * Declares a change event carrying a resource delta, its resource, and flags for sub-project and
 * permission changes.
 */
package com.belretec.pb.core.api.project;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;

public interface IWRElementChangedEvent {
	
	public IResourceDelta getDelta();
	
	public IResource getResource();
	
	public boolean haveSubProjectsChanged();
	
	public boolean havePermissionsChanged();
	
}
