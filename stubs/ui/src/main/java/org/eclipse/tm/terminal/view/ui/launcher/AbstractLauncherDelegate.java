/* Stand-in for the TM terminal view's AbstractLauncherDelegate (no registry serves that bundle): base of contributed launcher delegates. */
package org.eclipse.tm.terminal.view.ui.launcher;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.tm.terminal.view.ui.interfaces.ILauncherDelegate;

/**
 * Base of launcher delegates: takes the id and label from the contribution and adapts through
 * the platform's adapter manager.
 */
public abstract class AbstractLauncherDelegate extends PlatformObject implements ILauncherDelegate, IExecutableExtension {

	private String fId;
	private String fLabel;

	/**
	 * Reads the <code>id</code> and <code>label</code> attributes of the contribution.
	 */
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		fId = config.getAttribute("id"); //$NON-NLS-1$
		fLabel = config.getAttribute("label"); //$NON-NLS-1$
	}

	/**
	 * Returns the id of the contribution.
	 */
	@Override
	public String getId() {
		return fId;
	}

	/**
	 * Returns the label of the contribution.
	 */
	@Override
	public String getLabel() {
		return fLabel;
	}
}
