package com.belretec.pb.core.api.project;

import com.belretec.pb.core.project.model.WRProjectModel;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * <font color="#255E55">
 * TEMPORARY API - WILL CHANGE
 * <font color="#000000">
 * <p>
 * The resource event manger exposes a way to register and unregister for resource events.
 * </p>
 * <p>
 * A event delegate notification mechanism allows clients to register for notifications when changes
 * are happening to any WR project element in the model, thus allowing the client to react when the
 * WR project model changes. In the same way as the IResourceChangeListener allows to be called from
 * a resource delta visitor, the event delegate mechanism provides the clients with a callback
 * mechanism giving information about the project element model deltas that occurred when the event
 * was posted.
 * </p>
 * <p>
 * The recommended usage for the event delegate is to register a post-change listener or a pre-change
 * listener. These listeners take some event delegate and do sophisticated analysis on the model
 * delta then act on the content. Since the scheduling mechanism is global, any problem in your
 * listener may produce adverse effects into the platform and/or other listeners.
 * </p>
 * 
 * @see IWRElementChangedEvent
 * @see IWRElementChangedListener
 */
public class WRResourceEventManager extends WRAbstractManager {

	/**
	 * Protected so that only subclasses and this package can create instances; clients obtain the
	 * shared one through getInstance().
	 */
	protected WRResourceEventManager() {
	}

	/**
	 * Singleton holder pattern (statics are thread safe)
	 */
	private static class LazyWRResourceEventManager {
		/**
		 * The JVM loads this holder class only on the first call to getInstance(), and class
		 * initialization is serialized by the JVM, so exactly one instance is created without
		 * explicit locking.
		 */
		public static WRResourceEventManager fInstance = new WRResourceEventManager();
	}

	public static WRResourceEventManager getInstance() {
		return LazyWRResourceEventManager.fInstance;
	}

	/**
	 * Adds the given listener for pre-change events.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addPreResourceChangedListener(
			IWRElementChangedListener listener) {
		// Checked only when assertions are enabled; otherwise a null listener is passed on to the
		// model unchanged.
		assert (listener != null);
		// Pre-change listeners are kept in a separate list in the model from post-change
		// listeners, so a listener must be removed with the matching remove method.
		WRProjectModel.getInstance().addPreElementChangedListener(listener);
	}

	/**
	 * Removes the given listener for pre-change events.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removePreResourceChangedListener(
			IWRElementChangedListener listener) {
		assert (listener != null);
		WRProjectModel.getInstance().removePreElementChangedListener(listener);
	}

	/**
	 * Adds the given listener for post-change events. Once registered, a
	 * listener starts receiving notification of changes to any project element
	 * in the model. The listener continues to receive notifications until it is
	 * removed.
	 * <p>
	 * Listeners must properly care about too much usage (adding listeners and
	 * forgetting to remove them create memory leaks).
	 * </p>
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addPostResourceChangedListener(
			IWRElementChangedListener listener) {
		assert (listener != null);
		// Post-change registration maps to the model's plain element-changed listener list, not to
		// a list named "post".
		WRProjectModel.getInstance().addElementChangedListener(listener);
	}

	/**
	 * Removes the given listener for post-change events.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removePostResourceChangedListener(
			IWRElementChangedListener listener) {
		assert (listener != null);
		WRProjectModel.getInstance()
				.removeElementChangedListener(listener);
	}

	/**
	 * Adds the given listener for POST_CHANGE event notification of changes to
	 * only one depth in the model. The listener only receives first order
	 * notifications (ex. projects being added/removed would appear)
	 * <p>
	 * Listeners must properly care about too much usage (adding listeners and
	 * forgetting to remove them create memory leaks).
	 * </p>
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addFirstOrderPostResourceChangedListener(
			IWRElementChangedListener listener) {
		assert (listener != null);
		// First-order listeners live in their own list, so registering here does not also deliver
		// the full-depth post-change events.
		WRProjectModel.getInstance()
				.addFirstOrderElementChangedListener(listener);
	}

	/**
	 * Removes the given listener for post-change events of changes to only one
	 * depth in the model.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeFirstOrderPostResourceChangedListener(
			IWRElementChangedListener listener) {
		assert (listener != null);
		WRProjectModel.getInstance()
				.removeFirstOrderElementChangedListener(listener);
	}

	/**
	 * Adds the given listener for POST_CHANGE event notification of changes to
	 * the sub-projects in the model.
	 * <p>
	 * Listeners must properly care about too much usage (adding listeners
	 * and forgetting to remove them create memory leaks).
	 * </p>
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addSubProjectsChangedListener(
			IWRElementChangedListener listener) {
		assert (listener != null);
		// Sub-project listeners form a fourth, independent list; removal must use
		// removeSubProjectsChangedListener.
		WRProjectModel.getInstance().addSubProjectsChangedListener(listener);
	}

	/**
	 * Removes the given listener for POST_CHANGE event of changes to the
	 * sub-projects.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeSubProjectsChangedListener(
			IWRElementChangedListener listener) {
		assert (listener != null);
		WRProjectModel.getInstance().removeSubProjectsChangedListener(listener);
	}

	/**
	 * Posts an event indicating that the permission on the given resource may
	 * have changed. If no resource is given, the workspace root is used.
	 * 
	 * @param resource
	 *            The resource on which is the permission has changed
	 */
	public void postResourcePermissionsChangedEvent(IResource resource) {
		// A null resource widens the event to the whole workspace instead of failing, so callers
		// may pass null when the affected scope is unknown.
		if (resource == null) {
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}

		WRProjectModel.getInstance().postPermissionsChanged(resource);
	}

}
