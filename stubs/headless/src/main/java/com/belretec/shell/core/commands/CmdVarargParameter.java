/* Stand-in for the vendor's shell plug-in's CmdVarargParameter: a parameter that collects several arguments. */
package com.belretec.shell.core.commands;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A parameter that collects several arguments: either all arguments after a separator, or all
 * arguments matching a pattern.
 */
public class CmdVarargParameter {

	private final String fSeparator;
	private final Pattern fPattern;
	private final String fArgName;
	private final int fMin;
	private final int fMax;
	private final String fHelp;
	private List<String> fValues;
	private boolean fExcludedFromHelp;

	/**
	 * Creates the parameter.
	 *
	 * @param separator the separator after which all arguments are collected, or null
	 * @param pattern the pattern the collected arguments match, or null
	 * @param argName the argument name shown in the help
	 * @param min the least number of arguments
	 * @param max the largest number of arguments
	 * @param help the help text
	 */
	public CmdVarargParameter(String separator, Pattern pattern, String argName, int min, int max, String help) {
		fSeparator = separator;
		fPattern = pattern;
		fArgName = argName;
		fMin = min;
		fMax = max;
		fHelp = help;
	}

	/**
	 * Returns the separator.
	 *
	 * @return the separator, or null
	 */
	public String getSeparator() {
		return fSeparator;
	}

	/**
	 * Returns the pattern of the collected arguments.
	 *
	 * @return the pattern, or null
	 */
	public Pattern getPattern() {
		return fPattern;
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
	 * Returns the least number of arguments.
	 *
	 * @return the minimum
	 */
	public int getMin() {
		return fMin;
	}

	/**
	 * Returns the largest number of arguments.
	 *
	 * @return the maximum
	 */
	public int getMax() {
		return fMax;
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
	 * Returns the collected arguments.
	 *
	 * @return the arguments, or null if none were given
	 */
	public List<String> getValues() {
		return fValues;
	}

	/**
	 * Binds the collected arguments.
	 *
	 * @param values the arguments, or null
	 */
	public void setValues(List<String> values) {
		fValues = values;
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
