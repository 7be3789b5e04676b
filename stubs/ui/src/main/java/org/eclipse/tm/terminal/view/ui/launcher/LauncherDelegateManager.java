/* Stand-in for the TM terminal view's LauncherDelegateManager (no registry serves that bundle): finds contributed launcher delegates. */
package org.eclipse.tm.terminal.view.ui.launcher;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tm.terminal.view.ui.interfaces.ILauncherDelegate;

/**
 * Finds the launcher delegates contributed to
 * <code>org.eclipse.tm.terminal.view.ui.launcherDelegates</code>.
 */
public final class LauncherDelegateManager {

	/** Id of the extension point of launcher delegates. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.tm.terminal.view.ui.launcherDelegates"; //$NON-NLS-1$

	private static final LauncherDelegateManager INSTANCE = new LauncherDelegateManager();

	private final Map<String, ILauncherDelegate> fDelegates = new HashMap<>();

	private LauncherDelegateManager() {
	}

	/**
	 * Returns the single instance.
	 *
	 * @return the manager
	 */
	public static LauncherDelegateManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns a launcher delegate.
	 *
	 * @param id the id of the contribution
	 * @param unique true for a new instance, false for the shared one
	 * @return the delegate, or null if none is contributed under the id or it cannot be created
	 */
	public synchronized ILauncherDelegate getLauncherDelegate(String id, boolean unique) {
		if (!unique && fDelegates.containsKey(id)) {
			return fDelegates.get(id);
		}
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			if (id.equals(element.getAttribute("id"))) { //$NON-NLS-1$
				try {
					ILauncherDelegate delegate = (ILauncherDelegate) element.createExecutableExtension("class"); //$NON-NLS-1$
					if (!unique) {
						fDelegates.put(id, delegate);
					}
					return delegate;
				}
				catch (CoreException e) {
					Platform.getLog(LauncherDelegateManager.class).log(e.getStatus());
					return null;
				}
			}
		}
		return null;
	}
}
