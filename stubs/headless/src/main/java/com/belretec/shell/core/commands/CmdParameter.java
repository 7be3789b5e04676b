/* Stand-in for the vendor's shell plug-in's CmdParameter: a declared command parameter with a String value. */
package com.belretec.shell.core.commands;

/**
 * A declared parameter of a shell command: a positional parameter, or (as {@link CmdOption}) a
 * named option with an argument. Holds the String value bound to it.
 */
public class CmdParameter {

	final String fName;
	final String fArgName;
	final boolean fRequired;
	final boolean fWildcard;
	final String fHelp;
	String fValue;
	boolean fExcludedFromHelp;

	CmdParameter(String name, String argName, boolean required, boolean wildcard, String help) {
		fName = name;
		fArgName = argName;
		fRequired = required;
		fWildcard = wildcard;
		fHelp = help;
	}

	/**
	 * Returns the bound value.
	 *
	 * @return the value, or null if the parameter was not given
	 */
	public String getValue() {
		return fValue;
	}

	/**
	 * Returns whether a value is bound.
	 *
	 * @return true if the parameter was given
	 */
	public boolean hasValue() {
		return fValue != null;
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
