/* Stand-in for the vendor's shell plug-in's CmdOptionGroup: a group of mutually exclusive options and flags. */
package com.belretec.shell.core.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of mutually exclusive options and flags.
 */
public class CmdOptionGroup {

	private final boolean fRequired;
	private final String fHelp;
	private final List<Object> fMembers = new ArrayList<Object>();

	/**
	 * Creates the group.
	 *
	 * @param required whether one member must be given
	 * @param help the help text
	 */
	public CmdOptionGroup(boolean required, String help) {
		fRequired = required;
		fHelp = help;
	}

	/**
	 * Adds a flag to the group.
	 *
	 * @param name the flag name
	 * @param help the help text
	 * @return the flag
	 */
	public CmdFlag flag(String name, String help) {
		CmdFlag flag = new CmdFlag(name, help);
		fMembers.add(flag);
		return flag;
	}

	/**
	 * Adds an option with an argument to the group.
	 *
	 * @param name the option name
	 * @param argName the argument name
	 * @param help the help text
	 * @return the option
	 */
	public CmdParameter option(String name, String argName, String help) {
		CmdOption option = new CmdOption(name, argName, false, help);
		fMembers.add(option);
		return option;
	}

	/**
	 * Returns whether one member must be given.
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
	 * Returns the members in the order they were added.
	 *
	 * @return the flags and options of the group
	 */
	public List<Object> getMembers() {
		return fMembers;
	}
}
