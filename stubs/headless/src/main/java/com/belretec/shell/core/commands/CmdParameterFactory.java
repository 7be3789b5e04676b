/* Stand-in for the vendor's shell plug-in's CmdParameterFactory: creates and records the parameters a command declares. */
package com.belretec.shell.core.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Creates the parameters of a command and records them in the order they are declared.
 */
public class CmdParameterFactory {

	private final List<Object> fParameters = new ArrayList<Object>();

	/**
	 * Declares a positional parameter.
	 *
	 * @param name the parameter name, e.g. <code>&lt;project&gt;</code>
	 * @param required whether it must be given
	 * @param help the help text
	 * @return the parameter
	 */
	public CmdParameter parameter(String name, boolean required, String help) {
		return add(new CmdParameter(name, null, required, help));
	}

	/**
	 * Declares a positional parameter whose value may contain wildcards and spaces.
	 *
	 * @param name the parameter name
	 * @param required whether it must be given
	 * @param help the help text
	 * @return the parameter
	 */
	public CmdParameter wildcard(String name, boolean required, String help) {
		return add(new CmdParameter(name, null, required, help));
	}

	/**
	 * Declares a named option with an argument.
	 *
	 * @param name the option name, e.g. <code>-buildspec</code>
	 * @param argName the argument name
	 * @param required whether it must be given
	 * @param help the help text
	 * @return the option
	 */
	public CmdOption option(String name, String argName, boolean required, String help) {
		return add(new CmdOption(name, argName, required, help));
	}

	/**
	 * Declares a flag.
	 *
	 * @param name the flag name, e.g. <code>-force</code>
	 * @param help the help text
	 * @return the flag
	 */
	public CmdFlag flag(String name, String help) {
		return add(new CmdFlag(name, help));
	}

	/**
	 * Declares an option that may be repeated.
	 *
	 * @param name the option name
	 * @param argName the argument name
	 * @param required whether it must be given
	 * @param help the help text
	 * @return the option
	 */
	public CmdMultiOption multiOption(String name, String argName, boolean required, String help) {
		return add(new CmdMultiOption(name, argName, required, help));
	}

	/**
	 * Declares a group of mutually exclusive options and flags.
	 *
	 * @param required whether one member must be given
	 * @param help the help text
	 * @return the group
	 */
	public CmdOptionGroup optionGroup(boolean required, String help) {
		return add(new CmdOptionGroup(required, help));
	}

	/**
	 * Declares a parameter that collects all arguments after a separator.
	 *
	 * @param separator the separator, e.g. <code>--</code>
	 * @param argName the argument name
	 * @param help the help text
	 * @return the parameter
	 */
	public CmdVarargParameter trailingArguments(String separator, String argName, String help) {
		return add(new CmdVarargParameter(separator, null, argName, 0, Integer.MAX_VALUE, help));
	}

	/**
	 * Declares a parameter that collects all arguments matching a pattern.
	 *
	 * @param pattern the pattern of the arguments
	 * @param argName the argument name
	 * @param min the least number of arguments
	 * @param max the largest number of arguments
	 * @param help the help text
	 * @return the parameter
	 */
	public CmdVarargParameter argumentMatcher(Pattern pattern, String argName, int min, int max, String help) {
		return add(new CmdVarargParameter(null, pattern, argName, min, max, help));
	}

	/**
	 * Returns the declared parameters in declaration order.
	 *
	 * @return the parameters, options, flags and groups
	 */
	public List<Object> getParameters() {
		return fParameters;
	}

	private <T> T add(T parameter) {
		fParameters.add(parameter);
		return parameter;
	}
}
