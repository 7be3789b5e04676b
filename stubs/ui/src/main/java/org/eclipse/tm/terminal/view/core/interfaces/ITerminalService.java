/* Stand-in for the TM terminal view's ITerminalService (no registry serves that bundle): opens terminal consoles. */
package org.eclipse.tm.terminal.view.core.interfaces;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Opens terminal consoles.
 */
public interface ITerminalService {

	/**
	 * Callback told when an operation of the service has ended.
	 */
	interface Done {

		/**
		 * Called when the operation has ended.
		 *
		 * @param status the outcome; a failure has a non-zero code
		 */
		void done(IStatus status);
	}

	/**
	 * Opens a console. The property <code>delegateId</code> names the launcher delegate that makes
	 * the terminal connector from the properties.
	 *
	 * @param properties the console properties
	 * @param done told when the console is open or has failed, may be null
	 */
	void openConsole(Map<String, Object> properties, Done done);
}
