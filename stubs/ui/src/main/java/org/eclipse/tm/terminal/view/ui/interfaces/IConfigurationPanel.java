/* Stand-in for the TM terminal view's IConfigurationPanel (no registry serves that bundle): a panel that configures a terminal launch. */
package org.eclipse.tm.terminal.view.ui.interfaces;

/**
 * Panel that configures a terminal launch. The stand-in shows no launch dialog, so no panel is
 * ever asked for.
 */
public interface IConfigurationPanel {
}
