/* Stand-in for the TM terminal view's TerminalServiceFactory (no registry serves that bundle): access to the terminal service. */
package org.eclipse.tm.terminal.view.core;

import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.tm.terminal.view.ui.internal.TerminalService;

/**
 * Gives the terminal service.
 */
public final class TerminalServiceFactory {

	private static final ITerminalService SERVICE = new TerminalService();

	private TerminalServiceFactory() {
	}

	/**
	 * Returns the terminal service.
	 *
	 * @return the service
	 */
	public static ITerminalService getService() {
		return SERVICE;
	}
}
