/* Stand-in for the vendor's shell plug-in's CmdOption: a named option with an argument. */
package com.belretec.shell.core.commands;

/**
 * A named option that takes an argument, e.g. <code>-buildspec &lt;spec&gt;</code>.
 */
public class CmdOption extends CmdParameter {

	String fHiddenAlias;

	CmdOption(String name, String argName, boolean required, String help) {
		super(name, argName, required, false, help);
	}

	/**
	 * Sets an undocumented alternative name, accepted on the command line but not shown in the help.
	 *
	 * @param alias the alternative name
	 */
	public void setHiddenAlias(String alias) {
		fHiddenAlias = alias;
	}
}
