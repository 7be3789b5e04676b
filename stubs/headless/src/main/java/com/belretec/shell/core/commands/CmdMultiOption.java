/* Stand-in for the vendor's shell plug-in's CmdMultiOption: an option that may be repeated. */
package com.belretec.shell.core.commands;

import java.util.List;

/**
 * An option that may be given several times, e.g. <code>-target &lt;name&gt;</code>.
 */
public class CmdMultiOption extends CmdParameter {

	List<String> fValues;

	CmdMultiOption(String name, String argName, boolean required, String help) {
		super(name, argName, required, false, help);
	}

	/**
	 * Returns all values given, in command-line order.
	 *
	 * @return the values, or null if the option was not given
	 */
	public List<String> getValues() {
		return fValues;
	}
}
