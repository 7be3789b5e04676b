/* Stand-in for the vendor's shell plug-in's CmdMultiOption: an option that may be repeated. */
package com.belretec.shell.core.commands;

import java.util.List;

/**
 * An option that may be given several times, e.g. <code>-target &lt;name&gt;</code>.
 */
public class CmdMultiOption {

	private final String fName;
	private final String fArgName;
	private final boolean fRequired;
	private final String fHelp;
	private List<String> fValues;

	/**
	 * Creates the option.
	 *
	 * @param name the option name
	 * @param argName the argument name
	 * @param required whether it must be given
	 * @param help the help text
	 */
	public CmdMultiOption(String name, String argName, boolean required, String help) {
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
	 * Returns the argument name.
	 *
	 * @return the argument name
	 */
	public String getArgName() {
		return fArgName;
	}

	/**
	 * Returns whether the option must be given.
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
	 * Returns all values given.
	 *
	 * @return the values, or null if the option was not given
	 */
	public List<String> getValues() {
		return fValues;
	}

	/**
	 * Binds the values.
	 *
	 * @param values the values, or null
	 */
	public void setValues(List<String> values) {
		fValues = values;
	}
}
