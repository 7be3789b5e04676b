/* Stand-in for the TM terminal view's local launcher delegate (no registry serves that bundle): runs a local program in a terminal. */
package org.eclipse.tm.terminal.view.ui.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tm.internal.terminal.connector.TerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.terminal.view.core.TerminalServiceFactory;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.tm.terminal.view.ui.interfaces.IConfigurationPanel;
import org.eclipse.tm.terminal.view.ui.interfaces.IConfigurationPanelContainer;
import org.eclipse.tm.terminal.view.ui.launcher.AbstractLauncherDelegate;

/**
 * Launcher delegate whose terminals run a local program, described by the properties that
 * {@link ProcessConnector} reads. It is contributed under the id of the local launcher,
 * <code>org.eclipse.tm.terminal.connector.local.launcher.local</code>.
 */
public class ProcessLauncherDelegate extends AbstractLauncherDelegate {

	/**
	 * Returns false: the properties say everything.
	 */
	@Override
	public boolean needsUserConfiguration() {
		return false;
	}

	/**
	 * Returns null: there is no configuration panel.
	 */
	@Override
	public IConfigurationPanel getPanel(IConfigurationPanelContainer container) {
		return null;
	}

	/**
	 * Opens a console of this delegate through the terminal service.
	 */
	@Override
	public void execute(Map<String, Object> properties, ITerminalService.Done done) {
		Map<String, Object> launch = new HashMap<>(properties);
		launch.put(TerminalService.PROP_DELEGATE_ID, getId());
		TerminalServiceFactory.getService().openConsole(launch, done);
	}

	/**
	 * Makes a connector that runs the program of the properties.
	 */
	@Override
	public ITerminalConnector createTerminalConnector(Map<String, Object> properties) {
		Map<String, Object> launch = new HashMap<>(properties);
		return new TerminalConnector(() -> new ProcessConnector(launch), getId(), getLabel(), false);
	}
}
