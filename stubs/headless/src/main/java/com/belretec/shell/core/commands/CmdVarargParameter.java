/* Stand-in for the vendor's shell plug-in's CmdVarargParameter: a parameter that collects several arguments. */
package com.belretec.shell.core.commands;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A parameter that collects several arguments: either all arguments after a separator such as
 * <code>--</code>, or all arguments matching a pattern such as <code>key=value</code>.
 */
public class CmdVarargParameter {

	final String fSeparator;
	final Pattern fPattern;
	final String fArgName;
	final int fMin;
	final int fMax;
	final String fHelp;
	List<String> fValues;
	boolean fExcludedFromHelp;

	CmdVarargParameter(String separator, Pattern pattern, String argName, int min, int max, String help) {
		fSeparator = separator;
		fPattern = pattern;
		fArgName = argName;
		fMin = min;
		fMax = max;
		fHelp = help;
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
	 * Hides the parameter from the command help.
	 *
	 * @param excluded true to hide it
	 */
	public void setExcludedFromHelp(boolean excluded) {
		fExcludedFromHelp = excluded;
	}
}
