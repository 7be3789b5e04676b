/* Stand-in for the TM terminal view's ILauncherDelegate (no registry serves that bundle): a contributed way of launching terminals. */
package org.eclipse.tm.terminal.view.ui.interfaces;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;

/**
 * A way of launching terminals, contributed to the extension point
 * <code>org.eclipse.tm.terminal.view.ui.launcherDelegates</code> as a <code>delegate</code>
 * element with <code>id</code>, <code>label</code> and <code>class</code>.
 */
public interface ILauncherDelegate extends IAdaptable {

	/**
	 * Returns the id of the contribution.
	 *
	 * @return the id
	 */
	String getId();

	/**
	 * Returns the label of the contribution.
	 *
	 * @return the label
	 */
	String getLabel();

	/**
	 * Returns whether the user must configure the launch in a panel.
	 *
	 * @return true if a configuration panel is needed
	 */
	boolean needsUserConfiguration();

	/**
	 * Returns the configuration panel.
	 *
	 * @param container the container of the panel
	 * @return the panel, or null for none
	 */
	IConfigurationPanel getPanel(IConfigurationPanelContainer container);

	/**
	 * Launches a terminal.
	 *
	 * @param properties the launch properties
	 * @param done told when the launch has ended, may be null
	 */
	void execute(Map<String, Object> properties, ITerminalService.Done done);

	/**
	 * Makes the connector of a terminal.
	 *
	 * @param properties the launch properties
	 * @return the connector, or null if none can be made
	 */
	ITerminalConnector createTerminalConnector(Map<String, Object> properties);
}
