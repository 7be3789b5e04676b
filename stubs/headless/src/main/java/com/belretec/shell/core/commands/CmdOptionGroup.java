/* Stand-in for the vendor's shell plug-in's CmdOptionGroup: a group of mutually exclusive options and flags. */
package com.belretec.shell.core.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of mutually exclusive options and flags; at most one member may be given, and exactly one
 * if the group is required.
 */
public class CmdOptionGroup {

	final boolean fRequired;
	final String fHelp;
	final List<Object> fMembers = new ArrayList<Object>();

	CmdOptionGroup(boolean required, String help) {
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
}
