/* Stand-in for the vendor's shell plug-in's CmdBooleanParameter: a declared parameter with a boolean value. */
package com.belretec.shell.core.commands;

/**
 * A declared parameter whose value is a boolean.
 */
public class CmdBooleanParameter {

	private final String fName;
	private final String fHelp;
	private boolean fValue;
	private boolean fExcludedFromHelp;

	/**
	 * Creates the parameter.
	 *
	 * @param name the name
	 * @param help the help text
	 */
	public CmdBooleanParameter(String name, String help) {
		fName = name;
		fHelp = help;
	}

	/**
	 * Returns the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns the help text.
	 *
	 * @return the help text
	 */
	public String getHelp() {
		return fHelp;
	}

	/**
	 * Returns the bound value.
	 *
	 * @return the value, false when not given
	 */
	public boolean getValue() {
		return fValue;
	}

	/**
	 * Binds the value.
	 *
	 * @param value the value
	 */
	public void setValue(boolean value) {
		fValue = value;
	}

	/**
	 * Hides the parameter from the command help.
	 *
	 * @param excluded true to hide it
	 */
	public void setExcludedFromHelp(boolean excluded) {
		fExcludedFromHelp = excluded;
	}

	/**
	 * Returns whether the parameter is hidden from the help.
	 *
	 * @return true if hidden
	 */
	public boolean isExcludedFromHelp() {
		return fExcludedFromHelp;
	}
}
