/* Stand-in for the vendor's shell plug-in's CmdFlag: a flag that is either given or not. */
package com.belretec.shell.core.commands;

/**
 * A flag such as <code>-force</code>; its value is true when it was given.
 */
public class CmdFlag extends CmdBooleanParameter {

	String fAlias;

	CmdFlag(String name, String help) {
		super(name, help);
	}

	/**
	 * Returns whether this flag was given on the command line (for a flag of an option group: whether
	 * it was the member chosen).
	 *
	 * @return the value of the flag
	 */
	public boolean isMatched() {
		return fValue;
	}

	/**
	 * Sets a documented alternative name.
	 *
	 * @param alias the alternative name, e.g. <code>-dc</code>
	 */
	public void setAlias(String alias) {
		fAlias = alias;
	}
}
