/* Stand-in for the vendor's shell plug-in's CmdBooleanParameter: a declared parameter with a boolean value. */
package com.belretec.shell.core.commands;

/**
 * A declared parameter whose value is a boolean.
 */
public class CmdBooleanParameter {

	final String fName;
	final String fHelp;
	boolean fValue;
	boolean fExcludedFromHelp;

	CmdBooleanParameter(String name, String help) {
		fName = name;
		fHelp = help;
	}

	/**
	 * Returns the bound value.
	 *
	 * @return true if the parameter was given
	 */
	public boolean getValue() {
		return fValue;
	}

	/**
	 * Hides the parameter from the command help.
	 *
	 * @param excluded true to hide it
	 */
	public void setExcludedFromHelp(boolean excluded) {
		fExcludedFromHelp = excluded;
	}
}
