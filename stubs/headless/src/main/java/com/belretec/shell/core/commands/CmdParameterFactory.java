/* Stand-in for the vendor's shell plug-in's CmdParameterFactory: declares a command's parameters and binds a command line to them. */
package com.belretec.shell.core.commands;

import com.belretec.shell.core.interfaces.ICommand.UnsuccessfulCommandException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Creates the parameters of a command, records them in declaration order, binds the arguments of a
 * command line to them and builds the usage text from them.
 */
public class CmdParameterFactory {

	private final List<Object> fDeclared = new ArrayList<Object>();

	/**
	 * Declares a positional parameter.
	 *
	 * @param name the parameter name, e.g. <code>&lt;project&gt;</code>
	 * @param required whether it must be given
	 * @param help the help text
	 * @return the parameter
	 */
	public CmdParameter parameter(String name, boolean required, String help) {
		return add(new CmdParameter(name, null, required, false, help));
	}

	/**
	 * Declares a positional parameter whose value may start with a dash, e.g. <code>-DDEBUG</code>.
	 *
	 * @param name the parameter name
	 * @param required whether it must be given
	 * @param help the help text
	 * @return the parameter
	 */
	public CmdParameter wildcard(String name, boolean required, String help) {
		return add(new CmdParameter(name, null, required, true, help));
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
	 * Declares a parameter that collects the arguments matching a pattern.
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

	private <T> T add(T parameter) {
		fDeclared.add(parameter);
		return parameter;
	}

	/**
	 * Binds the arguments of a command line to the declared parameters, after clearing the values of
	 * the last run. Named options and flags may come in any order; an argument after a trailing
	 * separator goes to its vararg parameter, an argument matching a pattern to its matcher, any
	 * other to the next positional parameter (a dash only for a wildcard one).
	 */
	void bind(List<String> args) throws UnsuccessfulCommandException {
		Map<String, Object> named = new HashMap<String, Object>();
		Map<Object, CmdOptionGroup> groups = new HashMap<Object, CmdOptionGroup>();
		List<Object> flat = new ArrayList<Object>();
		for (Object declared : fDeclared) {
			if (declared instanceof CmdOptionGroup) {
				for (Object member : ((CmdOptionGroup) declared).fMembers) {
					groups.put(member, (CmdOptionGroup) declared);
					flat.add(member);
				}
			} else {
				flat.add(declared);
			}
		}
		for (Object p : flat) {
			if (p instanceof CmdParameter) {
				CmdParameter parameter = (CmdParameter) p;
				parameter.fValue = null;
				if (parameter.fArgName != null) {
					named.put(parameter.fName, p);
				}
				if (p instanceof CmdOption && ((CmdOption) p).fHiddenAlias != null) {
					named.put(((CmdOption) p).fHiddenAlias, p);
				}
				if (p instanceof CmdMultiOption) {
					((CmdMultiOption) p).fValues = null;
				}
			} else if (p instanceof CmdBooleanParameter) {
				((CmdBooleanParameter) p).fValue = false;
				named.put(((CmdBooleanParameter) p).fName, p);
				if (((CmdFlag) p).fAlias != null) {
					named.put(((CmdFlag) p).fAlias, p);
				}
			} else {
				((CmdVarargParameter) p).fValues = null;
			}
		}
		Map<CmdOptionGroup, String> chosen = new HashMap<CmdOptionGroup, String>();
		next: for (int i = 0; i < args.size(); i++) {
			String arg = args.get(i);
			for (Object p : flat) {
				if (p instanceof CmdVarargParameter && arg.equals(((CmdVarargParameter) p).fSeparator)) {
					((CmdVarargParameter) p).fValues = new ArrayList<String>(args.subList(i + 1, args.size()));
					break next;
				}
			}
			Object option = named.get(arg);
			if (option != null) {
				CmdOptionGroup group = groups.get(option);
				if (group != null && chosen.containsKey(group) && !chosen.get(group).equals(arg)) {
					throw error("Options " + chosen.get(group) + " and " + arg + " cannot be used together."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				chosen.put(group, arg);
				if (option instanceof CmdBooleanParameter) {
					((CmdBooleanParameter) option).fValue = true;
					continue;
				}
				CmdParameter parameter = (CmdParameter) option;
				if (++i == args.size()) {
					throw error("Option " + arg + " needs an argument " + parameter.fArgName + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				if (option instanceof CmdMultiOption) {
					CmdMultiOption multi = (CmdMultiOption) option;
					if (multi.fValues == null) {
						multi.fValues = new ArrayList<String>();
					}
					multi.fValues.add(args.get(i));
				} else if (parameter.fValue != null) {
					throw error("Option " + arg + " is given more than once."); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					parameter.fValue = args.get(i);
				}
				continue;
			}
			for (Object p : flat) {
				if (p instanceof CmdVarargParameter) {
					CmdVarargParameter matcher = (CmdVarargParameter) p;
					if (matcher.fPattern != null && matcher.fPattern.matcher(arg).matches()
							&& (matcher.fValues == null || matcher.fValues.size() < matcher.fMax)) {
						if (matcher.fValues == null) {
							matcher.fValues = new ArrayList<String>();
						}
						matcher.fValues.add(arg);
						continue next;
					}
				}
			}
			for (Object p : flat) {
				if (p instanceof CmdParameter && ((CmdParameter) p).fArgName == null && ((CmdParameter) p).fValue == null) {
					if (arg.startsWith("-") && !((CmdParameter) p).fWildcard) { //$NON-NLS-1$
						break;
					}
					((CmdParameter) p).fValue = arg;
					continue next;
				}
			}
			throw error(arg.startsWith("-") ? "Unknown option: " + arg : "Too many arguments: " + arg); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		for (Object p : fDeclared) {
			if (p instanceof CmdParameter && ((CmdParameter) p).fRequired && ((CmdParameter) p).fValue == null
					&& !(p instanceof CmdMultiOption && ((CmdMultiOption) p).fValues != null)) {
				CmdParameter parameter = (CmdParameter) p;
				throw error(parameter.fArgName == null ? "Missing parameter " + parameter.fName + "." //$NON-NLS-1$ //$NON-NLS-2$
						: "Missing option " + parameter.fName + " " + parameter.fArgName + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			if (p instanceof CmdOptionGroup && ((CmdOptionGroup) p).fRequired && !chosen.containsKey(p)) {
				throw error("One of " + syntax(p, false) + " is required."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (p instanceof CmdVarargParameter && ((CmdVarargParameter) p).fMin > 0
					&& (((CmdVarargParameter) p).fValues == null || ((CmdVarargParameter) p).fValues.size() < ((CmdVarargParameter) p).fMin)) {
				throw error("Missing arguments " + ((CmdVarargParameter) p).fArgName + "."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private static UnsuccessfulCommandException error(String message) {
		return new UnsuccessfulCommandException(message);
	}

	/**
	 * Builds the usage text: the synopsis line, then one line per parameter shown in the help.
	 */
	String getUsage(String command) {
		StringBuilder synopsis = new StringBuilder("Usage: " + command); //$NON-NLS-1$
		StringBuilder lines = new StringBuilder();
		for (Object p : fDeclared) {
			if (isHidden(p)) {
				continue;
			}
			boolean required = p instanceof CmdParameter ? ((CmdParameter) p).fRequired
					: p instanceof CmdOptionGroup && ((CmdOptionGroup) p).fRequired;
			String syntax = syntax(p, true);
			synopsis.append(' ').append(required ? syntax : "[" + syntax + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			String help = p instanceof CmdParameter ? ((CmdParameter) p).fHelp : p instanceof CmdBooleanParameter
					? ((CmdBooleanParameter) p).fHelp : p instanceof CmdOptionGroup ? ((CmdOptionGroup) p).fHelp : ((CmdVarargParameter) p).fHelp;
			lines.append(String.format("%n  %-28s %s", syntax, help)); //$NON-NLS-1$
		}
		return synopsis.append(lines).toString();
	}

	private static boolean isHidden(Object p) {
		return p instanceof CmdParameter ? ((CmdParameter) p).fExcludedFromHelp : p instanceof CmdBooleanParameter
				? ((CmdBooleanParameter) p).fExcludedFromHelp : p instanceof CmdVarargParameter && ((CmdVarargParameter) p).fExcludedFromHelp;
	}

	private static String syntax(Object p, boolean withArg) {
		if (p instanceof CmdOptionGroup) {
			StringBuilder members = new StringBuilder();
			for (Object member : ((CmdOptionGroup) p).fMembers) {
				members.append(members.length() == 0 ? "" : withArg ? " | " : ", ").append(syntax(member, withArg)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return members.toString();
		}
		if (p instanceof CmdFlag) {
			CmdFlag flag = (CmdFlag) p;
			return flag.fAlias == null ? flag.fName : flag.fName + "|" + flag.fAlias; //$NON-NLS-1$
		}
		if (p instanceof CmdParameter) {
			CmdParameter parameter = (CmdParameter) p;
			return parameter.fArgName == null || !withArg ? parameter.fName
					: parameter.fName + " " + parameter.fArgName + (p instanceof CmdMultiOption ? " ..." : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		CmdVarargParameter vararg = (CmdVarargParameter) p;
		return (vararg.fSeparator == null ? "" : vararg.fSeparator + " ") + vararg.fArgName + " ..."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
