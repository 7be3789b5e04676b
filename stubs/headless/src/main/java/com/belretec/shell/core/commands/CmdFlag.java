/* Stand-in for the vendor's shell plug-in's CmdFlag: a flag that is either given or not. */
package com.belretec.shell.core.commands;

/**
 * A flag such as <code>-force</code>; its value is true when it was given.
 */
public class CmdFlag extends CmdBooleanParameter {

	private String fAlias;

	/**
	 * Creates the flag.
	 *
	 * @param name the flag name
	 * @param help the help text
	 */
	public CmdFlag(String name, String help) {
		super(name, help);
	}

	/**
	 * Returns whether this flag was given on the command line.
	 *
	 * @return the value of the flag
	 */
	public boolean isMatched() {
		return getValue();
	}

	/**
	 * Sets a documented alternative name.
	 *
	 * @param alias the alternative name
	 */
	public void setAlias(String alias) {
		fAlias = alias;
	}

	/**
	 * Returns the documented alternative name.
	 *
	 * @return the alias, or null
	 */
	public String getAlias() {
		return fAlias;
	}
}
