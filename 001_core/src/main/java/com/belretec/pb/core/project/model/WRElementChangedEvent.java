package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRElementChangedEvent;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;

/**
 * Element changed event sent by the model manager, either for a workspace resource delta or for a
 * single resource whose sub-projects or permissions changed.
 */
public class WRElementChangedEvent implements IWRElementChangedEvent {

	/**
	 * This is null for an event created for a single resource.
	 */
	private IResourceDelta fDelta;

	private IResource fResource;

	/**
	 * Both flags start false and change only through the setters, so an event reports no such
	 * change unless its sender sets one.
	 */
	private boolean fSubProjectsChanged = false;

	private boolean fPermissionsChanged = false;

	/**
	 * Creates an event for a resource delta; its resource is the delta's resource.
	 *
	 * @param delta the resource delta
	 */
	public WRElementChangedEvent(IResourceDelta delta) {
		fDelta = delta;
		fResource = delta.getResource();
	}

	/**
	 * Creates an event for a single resource; it carries no delta.
	 *
	 * @param resource the resource
	 */
	public WRElementChangedEvent(IResource resource) {
		// The delta stays null here, so a listener has to check getDelta before walking it.
		fResource = resource;
	}

	/**
	 * Returns the resource delta of this event.
	 *
	 * @return the delta, or <code>null</code> for an event on a single resource
	 */
	@Override
	public IResourceDelta getDelta() {
		return fDelta;
	}

	/**
	 * Returns the resource of this event.
	 *
	 * @return the resource
	 */
	@Override
	public IResource getResource() {
		return fResource;
	}

	/**
	 * Tells whether the sub-projects of the resource changed.
	 *
	 * @return true if the sub-projects changed
	 */
	@Override
	public boolean haveSubProjectsChanged() {
		return fSubProjectsChanged;
	}

	/**
	 * Tells whether the permissions of the resource changed.
	 *
	 * @return true if the permissions changed
	 */
	@Override
	public boolean havePermissionsChanged() {
		return fPermissionsChanged;
	}

	/**
	 * Marks whether the sub-projects of the resource changed.
	 *
	 * @param changed true if the sub-projects changed
	 */
	public void setSubProjectsChanged(boolean changed) {
		fSubProjectsChanged = changed;
	}

	/**
	 * Marks whether the permissions of the resource changed.
	 *
	 * @param changed true if the permissions changed
	 */
	public void setPermissionsChanged(boolean changed) {
		fPermissionsChanged = changed;
	}
}
