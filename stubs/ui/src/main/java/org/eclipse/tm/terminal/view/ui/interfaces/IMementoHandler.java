/* Stand-in for the TM terminal view's IMementoHandler (no registry serves that bundle): saves and restores the launch properties of a terminal. */
package org.eclipse.tm.terminal.view.ui.interfaces;

import java.util.Map;

import org.eclipse.ui.IMemento;

/**
 * Saves the launch properties of a terminal in a memento and restores them from it. A launcher
 * delegate offers it through <code>getAdapter(IMementoHandler.class)</code>.
 */
public interface IMementoHandler {

	/**
	 * Saves launch properties.
	 *
	 * @param memento the memento to write
	 * @param properties the launch properties
	 */
	void saveState(IMemento memento, Map<String, Object> properties);

	/**
	 * Restores launch properties.
	 *
	 * @param memento the memento to read
	 * @param properties the launch properties to fill
	 */
	void restoreState(IMemento memento, Map<String, Object> properties);
}
