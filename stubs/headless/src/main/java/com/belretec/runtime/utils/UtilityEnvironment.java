/* Stand-in for the vendor's runtime plug-in's UtilityEnvironment: facts about the host and the running platform. */
package com.belretec.runtime.utils;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Facts about the host and the running platform.
 */
public class UtilityEnvironment {

	private UtilityEnvironment() {
	}

	/**
	 * Returns whether the host runs Windows.
	 *
	 * @return true on Windows
	 */
	public static boolean isWindowsHost() {
		return System.getProperty("os.name", "").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Returns whether a workbench user interface is running. This headless bundle cannot ask the
	 * workbench itself, so it checks that the platform runs and the workbench bundle
	 * <code>org.eclipse.ui.workbench</code> is active: the workbench bundle is activated when the
	 * workbench starts and stays inactive in headless applications.
	 *
	 * @return true if the workbench bundle is active
	 */
	public static boolean isInteractive() {
		if (!Platform.isRunning()) {
			return false;
		}
		Bundle workbench = Platform.getBundle("org.eclipse.ui.workbench"); //$NON-NLS-1$
		return workbench != null && workbench.getState() == Bundle.ACTIVE;
	}
}
