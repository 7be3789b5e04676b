/* Stand-in for the TM terminal view's IConfigurationPanelContainer (no registry serves that bundle): the dialog that holds configuration panels. */
package org.eclipse.tm.terminal.view.ui.interfaces;

/**
 * Container of {@link IConfigurationPanel}s. The stand-in shows no launch dialog, so there is no
 * container.
 */
public interface IConfigurationPanelContainer {
}
