/* Stand-in for the vendor's shell plug-in's CmdOption: a named option with an argument. */
package com.belretec.shell.core.commands;

/**
 * A named option that takes an argument, e.g. <code>-buildspec &lt;spec&gt;</code>.
 */
public class CmdOption extends CmdParameter {

	private String fHiddenAlias;

	/**
	 * Creates the option.
	 *
	 * @param name the option name
	 * @param argName the argument name
	 * @param required whether it must be given
	 * @param help the help text
	 */
	public CmdOption(String name, String argName, boolean required, String help) {
		super(name, argName, required, help);
	}

	/**
	 * Sets an undocumented alternative name.
	 *
	 * @param alias the alternative name
	 */
	public void setHiddenAlias(String alias) {
		fHiddenAlias = alias;
	}

	/**
	 * Returns the undocumented alternative name.
	 *
	 * @return the alias, or null
	 */
	public String getHiddenAlias() {
		return fHiddenAlias;
	}
}
