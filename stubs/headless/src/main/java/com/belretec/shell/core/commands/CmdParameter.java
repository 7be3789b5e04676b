/* Stand-in for the vendor's shell plug-in's CmdParameter: a declared command parameter with a String value. */
package com.belretec.shell.core.commands;

/**
 * A declared parameter of a shell command; holds the String value bound to it.
 */
public class CmdParameter {

	private final String fName;
	private final String fArgName;
	private final boolean fRequired;
	private final String fHelp;
	private String fValue;
	private boolean fExcludedFromHelp;

	/**
	 * Creates the parameter.
	 *
	 * @param name the parameter or option name
	 * @param argName the argument name shown in the help, or null
	 * @param required whether it must be given
	 * @param help the help text
	 */
	public CmdParameter(String name, String argName, boolean required, String help) {
		fName = name;
		fArgName = argName;
		fRequired = required;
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
	 * Returns the argument name shown in the help.
	 *
	 * @return the argument name, or null
	 */
	public String getArgName() {
		return fArgName;
	}

	/**
	 * Returns whether the parameter must be given.
	 *
	 * @return true if required
	 */
	public boolean isRequired() {
		return fRequired;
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
	 * @return the value, or null if the parameter was not given
	 */
	public String getValue() {
		return fValue;
	}

	/**
	 * Binds a value.
	 *
	 * @param value the value, or null to unbind
	 */
	public void setValue(String value) {
		fValue = value;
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

	/**
	 * Returns whether the parameter is hidden from the help.
	 *
	 * @return true if hidden
	 */
	public boolean isExcludedFromHelp() {
		return fExcludedFromHelp;
	}
}
