/*
 * Reads build-default lines of the form key=value, one per call to parseLine, and writes what they
 * describe into a build info model and an attributes store. Macros, build tools, custom build
 * targets, build specs and build targets are first introduced by a "....Name" line, which
 * registers them in this reader's lookup tables. Later property lines name the entity and are
 * rejected if it is not yet known, so line order matters. Build spec lines address one spec by
 * name or several by a quoted regular expression, and carry nested macro and build tool properties
 * that are applied once per addressed spec. Values written into flags, macros, includes, libraries
 * and symbols have #NAME# placeholders rewritten to $(NAME), and each call returns null when the
 * line was accepted or skipped and an error message otherwise.
 */
package com.belretec.pb.core.build.model;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRAttributesStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * One instance holds the lookup tables for a single pass over the lines; what earlier lines
 * registered decides whether later property lines are accepted, so all lines of one pass go
 * through the same instance.
 */
public class WRBuildDefaultsReader
{
	// well known handlers
	private static final String BDP_VERSION = "Version";
	
	private static final String BDP_BUILDSUPPORT = "BuildSupport";
	private static final String BDP_BUILDSUPPORT_MANAGED = "Managed";
	private static final String BDP_BUILDSUPPORT_MANUAL = "Manual";
	
	private static final String BDP_BUILDCOMMAND = "BuildCommand";
	private static final String BDP_REFRESHTYPE = "RefreshType";
	private static final String BDP_REFRESHTYPE_NONE = "None";
	private static final String BDP_REFRESHTYPE_CURRENT = "Current";
	private static final String BDP_REFRESHTYPE_CURRENT_RECURSIVE = "CurrentRecursive";
	private static final String BDP_REFRESHTYPE_PROJECT = "Project";
	private static final String BDP_BUILDRULE = "BuildRule";
	private static final String BDP_FOLDERBUILDRULE = "FolderBuildRule";
	private static final String BDP_CLEANRULE = "CleanRule";
	private static final String BDP_FOLDERCLEANRULE = "FolderCleanRule";
	private static final String BDP_REBUILDRULE = "RebuildRule";

	protected static final String BDP_PREFERREDBUILDSPECS = "PreferredBuildSpecs";
	
	/**
	 * Exact "....Name" keys such as this one also start with their own prefix, so parseLine tests
	 * them before the prefix branches; otherwise BuildSpec.Name=x would reach the prefix parser
	 * and be rejected for lacking a second dot.
	 */
	private static final String BDP_BUILDSPEC_NAME = "BuildSpec.Name";
	private static final String BDP_BUILDSPEC_PREFIX = "BuildSpec.";
	protected static final String BDP_BUILDSPEC_ENABLED = "Enabled";
	protected static final String BDP_BUILDSPEC_DEFAULT = "Default";
	private static final String BDP_BUILDSPEC_BUILDTOOLCHAIN = "BuildToolChain";
	
	private static final String BDP_GLOBALMACRO_NAME = "GlobalMacro.Name";
	private static final String BDP_GLOBALMACRO_PREFIX = "GlobalMacro.";
	
	private static final String BDP_MACRO_NAME = "Macro.Name";
	private static final String BDP_MACRO_PREFIX = "Macro.";
	
	private static final String BDP_VALUE = "Value";
	
	private static final String BDP_CUSTOM_BUILDTARGET_NAME = "CustomBuildTarget.Name";
	private static final String BDP_CUSTOM_BUILDTARGET_PREFIX = "CustomBuildTarget.";
	/**
	 * Same text as BDP_VALUE; both are compared only against the part of the key left after the
	 * entity name has been cut off.
	 */
	private static final String BDP_CUSTOM_BUILDTARGET_VALUE = "Value";
	private static final String BDP_CUSTOM_BUILDTARGET_TYPE = "Type";
	private static final String BDP_CUSTOM_BUILDTARGET_TYPE_COMMAND = "Command";
	/**
	 * Same text as the top-level RefreshType key, but reached only after the
	 * CustomBuildTarget.name. part, where it has an extra None value and a fallback of 4.
	 */
	private static final String BDP_CUSTOM_BUILDTARGET_REFRESHTYPE = "RefreshType";

	/**
	 * These four keys are build spec properties, compared after the spec name or quoted expression
	 * has been removed.
	 */
	private static final String BDP_INCLUDESEARCHPATH = "IncludeSearchPath";
	private static final String BDP_LIBRARIES = "Libraries";
	private static final String BDP_SYMBOLS = "Symbol";
	private static final String BDP_SYMBOLLIST = "SymbolList";
	
	private static final String BDP_BUILDTOOL_NAME = "BuildTool.Name";
	private static final String BDP_BUILDTOOL_PREFIX = "BuildTool.";
	/**
	 * InputSuffixes, OutputIsObject and OutputCanBePassed apply to a tool as a whole and are
	 * accepted at top level; the remaining tool keys are set per build spec and are accepted only
	 * inside BuildSpec lines.
	 */
	private static final String BDP_BUILDTOOL_INPUTSUFFIXES = "InputSuffixes";
	private static final String BDP_BUILDTOOL_OUTPUTISOBJECT = "OutputIsObject";
	private static final String BDP_BUILDTOOL_OUTPUTCANBEPASSED = "OutputCanBePassed";
	private static final String BDP_BUILDTOOL_DERIVEDFILESIGNATURES = "DerivedFileSignatures";
	private static final String BDP_BUILDTOOL_DEBUGFLAGS = "DebugFlags";
	private static final String BDP_BUILDTOOL_NONDEBUGFLAGS = "NonDebugFlags";
	private static final String BDP_BUILDTOOL_TOOLFLAGS = "ToolFlags";
	private static final String BDP_BUILDTOOL_COMMAND = "Command";
	
	// build target tags, collected into the attributes store
	private static final String BDP_BUILDTARGET_NAME = "BuildTarget.Name";
	private static final String BDP_BUILDTARGET_PREFIX = "BuildTarget.";
	private static final String BDP_BUILDTARGET_BUILDTOOL = "BuildTool";
	private static final String BDP_BUILDTARGET_PASSED = "Passed";
	/**
	 * Contents may occur several times for one target; its values are joined with semicolons.
	 */
	private static final String BDP_BUILDTARGET_CONTENTS = "Contents";
	
	// tags to be ignored
	private static final String DEFAULT_SOURCE_TAG = "defaultSource";
	/**
	 * Both tags are matched as key prefixes, so a key such as makefile_anything is skipped.
	 */
	private static final String MAKEFILE_TAG = "makefile_";

	// fields
	private final IWRBuildInterfaces.IBuildInfo fBuildInfo;
	private final IWRAttributesStore fAttributes;

	/**
	 * Names of known build specs in declaration order, duplicates kept; used to check spec names
	 * and to match quoted expressions.
	 */
	private final ArrayList<String> fBuildSpecs;
	
	/**
	 * These four tables map a name to the object created or seeded for it, so property lines can
	 * find their entity; a repeated name replaces the earlier entry.
	 */
	private final HashMap<String, IWRBuildInterfaces.IGlobalBuildMacro> fGlobalBuildMacros;
	private final HashMap<String, IWRBuildInterfaces.IBuildMacro> fBuildMacros;
	private final HashMap<String, IWRBuildInterfaces.IBuildRule> fBuildRules;
	private final HashMap<String, IWRBuildInterfaces.IBuildTool> fBuildTools;
	
	/**
	 * Each inner map holds the BuildTool, Passed and Contents strings of one target, keyed by
	 * those property names.
	 */
	private final HashMap<String, HashMap<String, String>> fBuildTargets; // maps name to target

	/**
	 * Extra key prefixes to skip silently, consulted only for keys that no other branch
	 * recognises; null means none.
	 */
	private final List<String> fIgnoreKeys;
	
	/**
	 * Only used to report which build spec is being parsed.
	 */
	private final IProgressMonitor fMonitor;
	
	/**
	 * Starts with empty tables, so every entity must be declared by a Name line in the input
	 * before its properties appear; no extra ignore keys apply.
	 */
	public WRBuildDefaultsReader(IWRAttributesStore attributes, IWRBuildInterfaces.IBuildInfo bInfo, IProgressMonitor monitor)
	{
		fAttributes = attributes;
		fBuildInfo = bInfo;
		fMonitor = monitor;
		fIgnoreKeys = null;
		
		fBuildSpecs = new ArrayList<String>();
		fGlobalBuildMacros = new HashMap<String, IWRBuildInterfaces.IGlobalBuildMacro>();
		fBuildMacros = new HashMap<String, IWRBuildInterfaces.IBuildMacro>();
		fBuildRules = new HashMap<String, IWRBuildInterfaces.IBuildRule>();
		fBuildTools = new HashMap<String, IWRBuildInterfaces.IBuildTool>();
		fBuildTargets = new HashMap<String, HashMap<String, String>>();
	}
	
	/**
	 * Seeds the spec list and the global macro, macro, rule and tool tables from what bInfo
	 * already holds, so property lines may refer to entities created before this reader existed;
	 * build targets still start empty and ignoreKeys may be null.
	 */
	public WRBuildDefaultsReader(IWRAttributesStore attributes, IWRBuildInterfaces.IBuildInfo bInfo, IProgressMonitor monitor, List<String> ignoreKeys)
	{
		fAttributes = attributes;
		fBuildInfo = bInfo;
		fMonitor = monitor;
		fIgnoreKeys = ignoreKeys;
		fBuildSpecs = new ArrayList<String>();
		
		fBuildSpecs.addAll(Arrays.asList(bInfo.getBuildSpec()));
		
		fGlobalBuildMacros = new HashMap<String, IWRBuildInterfaces.IGlobalBuildMacro>();
		for (String globalMacro : bInfo.keysGlobalBuildMacro())
		{
			fGlobalBuildMacros.put(globalMacro, bInfo.fetchGlobalBuildMacro(globalMacro));
		}
		fBuildMacros = new HashMap<String, IWRBuildInterfaces.IBuildMacro>();
		for (String macro : bInfo.keysBuildMacro())
		{
			fBuildMacros.put(macro, bInfo.fetchBuildMacro(macro));
		}
		fBuildRules = new HashMap<String, IWRBuildInterfaces.IBuildRule>();
		for (String rule : bInfo.keysBuildRule())
		{
			fBuildRules.put(rule, bInfo.fetchBuildRule(rule));
		}
		fBuildTools = new HashMap<String, IWRBuildInterfaces.IBuildTool>();
		for (String tool : bInfo.keysBuildTool())
		{
			fBuildTools.put(tool, bInfo.fetchBuildTool(tool));
		}
		
		fBuildTargets = new HashMap<String, HashMap<String, String>>();
	}
	
	/**
	 * Nothing is trimmed, so surrounding whitespace becomes part of the key or value and defeats
	 * the exact comparisons below; line must be non-null.
	 */
	public String parseLine(String line)
	{
		// skip comments and empty lines
		if (line.startsWith("#") || line.length() == 0)
		{
			return null;
		}
		// skip make's "nothing to be done for" output
		if (line.indexOf("othing to be done for") != -1)
		{
			return null;
		}
		// Only the first equals sign splits, so a value may itself contain '='; for example A=b=c
		// gives key A and value b=c.
		int iPosEqual = line.indexOf('=');
		if (iPosEqual == -1)
		{
			return "Error generating build defaults: " + line;
		}
		String error = null;
		String key = line.substring(0, iPosEqual);
		String value = line.substring(iPosEqual+1);
		// The version line is accepted without any check of its value.
		if (key.equals(BDP_VERSION))
		{
			return null;
		}
		if (key.equals(BDP_BUILDSUPPORT))
		{
			// 0 = unknown, 1 = managed, 2 = manual
			int iBuildSupport = 0;
			if (value.equals(BDP_BUILDSUPPORT_MANAGED))
			{
				iBuildSupport = 1;
			}
			else
			if (value.equals(BDP_BUILDSUPPORT_MANUAL))
			{
				iBuildSupport = 2;
			}
			fAttributes.setAttribute("BuildSupportEnabled", iBuildSupport);
		}
		else
		if (key.equals(BDP_PREFERREDBUILDSPECS))
		{
			// format: Platform specific:build spec
			String os = Platform.getOS() + ":";
			// Only the entry for the running platform is kept: with getOS() returning linux, the
			// value linux:specA stores specA, while win32:specB is dropped without an error.
			if (value.startsWith(os))
			{
				value = value.substring(os.length());
				fAttributes.setAttribute("PreferredBuildSpecs", value);
			}
		}
		else
		if (key.equals(BDP_BUILDCOMMAND))
		{
			fBuildInfo.setBuildCommand(value);
		}
		else
		if (key.equals(BDP_REFRESHTYPE))
		{
			// 0 = default, 1 = current folder, 2 = current folder recursive, 3 = whole project
			int iVal = 0;
			// The top-level refresh type has no None branch; None, like any unknown text, falls
			// through to 0.
			if (value.equals(BDP_REFRESHTYPE_CURRENT))
			{
				iVal = 1;
			}
			else
			if (value.equals(BDP_REFRESHTYPE_CURRENT_RECURSIVE))
			{
				iVal = 2;
			}
			else
			if (value.equals(BDP_REFRESHTYPE_PROJECT))
			{
				iVal = 3;
			}
			fBuildInfo.setRefreshType(iVal);
		}
		else
		if (key.equals(BDP_BUILDRULE))
		{
			fBuildInfo.setUserBuildRule(value);
		}
		else
		if (key.equals(BDP_FOLDERBUILDRULE))
		{
			fBuildInfo.setUserFolderBuildRule(value);
		}
		else
		if (key.equals(BDP_CLEANRULE))
		{
			fBuildInfo.setUserCleanRule(value);
		}
		else
		if (key.equals(BDP_FOLDERCLEANRULE))
		{
			fBuildInfo.setUserFolderCleanRule(value);
		}
		else
		if (key.equals(BDP_REBUILDRULE))
		{
			fBuildInfo.setUserRebuildRule(value);
		}
		else
		if (key.equals(BDP_GLOBALMACRO_NAME))
		{
			// Global macro
			IWRBuildInterfaces.IGlobalBuildMacro globalMacro = fBuildInfo.createGlobalBuildMacro(value);
			// A repeated name creates a new macro through fBuildInfo and replaces the earlier one
			// in this table.
			fGlobalBuildMacros.put(value, globalMacro);
		}
		else
		if (key.equals(BDP_MACRO_NAME))
		{
			// Macro 
			IWRBuildInterfaces.IBuildMacro macro = fBuildInfo.createBuildMacro(value);
			fBuildMacros.put(value, macro);
		}
		else
		if (key.equals(BDP_CUSTOM_BUILDTARGET_NAME))
		{
			// Rule
			IWRBuildInterfaces.IBuildRule rule = fBuildInfo.createBuildRule(value);
			fBuildRules.put(value, rule);
		}
		else
		if (key.equals(BDP_BUILDSPEC_NAME))
		{
			// Build Specs
			fMonitor.subTask("Parsing build spec '" + value + "'");
			fBuildInfo.addBuildSpec(value);
			fBuildInfo.putRedirectionDir(value, value); // redirection dir is named after the build spec
			// Recording the name here lets later BuildSpec.name lines and quoted expressions find
			// this spec.
			fBuildSpecs.add(value);
		}
		else
		if (key.equals(BDP_BUILDTOOL_NAME))
		{
			// Build Tool
			IWRBuildInterfaces.IBuildTool tool = fBuildInfo.createBuildTool(value);
			fBuildTools.put(value, tool);
		}
		else
		if (key.equals(BDP_BUILDTARGET_NAME))
		{
			// build targets are not created here, only collected in the attributes store
			fBuildTargets.put(value, new HashMap<String, String>());
			// The whole target table, not just the new target, is stored under the attribute each
			// time; a repeated name resets that target to an empty map.
			fAttributes.setAttribute("Create_BuildTargets", fBuildTargets);
		}
		else
		if (key.startsWith(BDP_GLOBALMACRO_PREFIX))
		{
			// Global macro specific properties
			error = parseGlobalMacro(key, value, line);
		}
		else
		if (key.startsWith(BDP_CUSTOM_BUILDTARGET_PREFIX))
		{
			// Rule specific properties
			error = parseBuildRule(key, value, line);
		}
		else
		if (key.startsWith(BDP_BUILDTOOL_PREFIX))
		{
			// Build Tool specific properties
			error = parseBuildToolGeneral(key, value, line);
		}
		else
		if (key.startsWith(BDP_BUILDSPEC_PREFIX))
		{
			// Build Spec specific properties
			error = parseBuildSpec(key, value, line);
		}
		else
		if (key.startsWith(BDP_BUILDTARGET_PREFIX))
		{
			// Build Target specific properties
			error = parseBuildTarget(key, value, line);
		}
		else
		if (key.startsWith(MAKEFILE_TAG) || key.startsWith(DEFAULT_SOURCE_TAG))
		{
			// makefile_ and defaultSource properties are ignored
			return null;
		}
		else
		if (fIgnoreKeys != null)
		{
			// check for internally ignored lines
			for (String ignore : fIgnoreKeys)
			{
				// Ignore keys are prefixes, so an entry X skips keys X, X.a and Xyz alike.
				if (key.startsWith(ignore))
				{
					return null;
				}
			}
			return "Error generating build defaults: Invalid line: " + line;
		}
		else
		{
			return "Error generating build defaults: Invalid line: " + line;
		}
		// Reached only by the prefix branches, whose helper result is passed on; every exact-key
		// branch leaves error null.
		return error;
	}
	
	/**
	 * Rewrites each #NAME# into $(NAME), copying the text between matches unchanged. Example:
	 * A#X#B matches #X# at indices 1 to 3, copies A, appends $(X), then the tail B, giving A$(X)B.
	 * A lone # or ## is left as is, since the pattern needs at least one non-# character between
	 * two #.
	 */
	private String expandMacroPlaceHolders(String toExpand)
	{
		// Null and text without any # are returned unchanged, skipping the regex work.
		if (toExpand == null || toExpand.indexOf("#") == -1)
		{
			return toExpand;
		}
		Pattern regex = Pattern.compile("#([^#]+)#");
		Matcher m = regex.matcher(toExpand);
		StringBuffer result = new StringBuffer();
		
		int iAppendStart = 0; // end of previous match, or zero before the first match
		while(m.find())
		{
			// start(1) is just after the opening #, so one less is where the placeholder begins.
			int macroStart = m.start(1) - 1;
			if (iAppendStart < macroStart)
			{
				result.append(toExpand.substring(iAppendStart, macroStart));
			}
			// end(1) is the closing #, so the next copy starts after it. The search also resumes
			// past that #, so in #a#b# the b# stays literal and the result is $(a)b#.
			iAppendStart = m.end(1) + 1;
			result.append("$(");
			result.append(m.group(1));
			result.append(")");
		}
		// Appends whatever follows the last placeholder, or the whole text when nothing matched.
		if (iAppendStart < toExpand.length())
		{
			result.append(toExpand.substring(iAppendStart));
		}
		return result.toString();
	}
	
	/**
	 * Handles GlobalMacro.name.Value: the name runs up to the first dot after the prefix and must
	 * be known from a GlobalMacro.Name line or the constructor; Value is the only accepted
	 * property and is stored with placeholders expanded.
	 */
	private String parseGlobalMacro(String key, String value, String line)
	{
		// Format:
		// GlobalMacro.name.property
		key = key.substring(BDP_GLOBALMACRO_PREFIX.length());
		int iPosDot = key.indexOf('.');
		if (iPosDot == -1)
		{
			return "Error generating build defaults: " + line;
		}
		String macroName = key.substring(0, iPosDot);
		IWRBuildInterfaces.IGlobalBuildMacro globalMacro = fGlobalBuildMacros.get(macroName);
		if (globalMacro == null)
		{
			return "Error generating build defaults: Global macro '" + macroName + "' not yet defined!";
		}
		key = key.substring(iPosDot + 1);
		if (key.equals(BDP_VALUE))
		{
			globalMacro.setValue(expandMacroPlaceHolders(value));
		}
		else
		{
			return "Error generating build defaults: Invalid line: " + line;
		}
		return null;
	}
	
	/**
	 * Called only from parseBuildSpec with the key left after the spec part, such as
	 * Macro.M.Value; stores the expanded value under each spec in specs, so an empty list stores
	 * nothing and still returns null.
	 */
	private String parseMacro(List<String> specs, String key, String value, String line)
	{
		// Format:
		// Macro.name.property
		key = key.substring(BDP_MACRO_PREFIX.length());
		int iPosDot = key.indexOf('.');
		if (iPosDot == -1)
		{
			return "Error generating build defaults: " + line;
		}
		String macroName = key.substring(0, iPosDot);
		IWRBuildInterfaces.IBuildMacro macro = fBuildMacros.get(macroName);
		if (macro == null)
		{
			return "Error generating build defaults: Macro '" + macroName + "' not yet defined!";
		}
		key = key.substring(iPosDot + 1);
		if (key.equals(BDP_VALUE))
		{
			Iterator<String> itSpecs = specs.iterator();
			while (itSpecs.hasNext())
			{
				String spec = itSpecs.next();
				macro.putValue(spec, expandMacroPlaceHolders(value));
			}
		}
		else
		{
			return "Error generating build defaults: Invalid line: " + line;
		}
		return null;
	}
	
	/**
	 * Sets properties of a custom build target declared by CustomBuildTarget.Name; its Value is
	 * stored as written, without placeholder expansion.
	 */
	private String parseBuildRule(String key, String value, String line)
	{
		// Format:
		// CustomBuildTarget.name.property
		key = key.substring(BDP_CUSTOM_BUILDTARGET_PREFIX.length());
		int iPosDot = key.indexOf('.');
		if (iPosDot == -1)
		{
			return "Error generating build defaults: " + line;
		}
		String ruleName = key.substring(0, iPosDot);
		IWRBuildInterfaces.IBuildRule rule = fBuildRules.get(ruleName);
		if (rule == null)
		{
			return "Error generating build defaults: Custom build target '" + ruleName + "' not yet defined!";
		}
		key = key.substring(iPosDot + 1);
		if (key.equals(BDP_CUSTOM_BUILDTARGET_VALUE))
		{
			rule.setValue(value);
		}
		else
		if (key.equals(BDP_CUSTOM_BUILDTARGET_TYPE))
		{
			// Only the exact text Command marks the rule as a command; any other type, including a
			// different case, clears the flag.
			boolean bIsCommand = false;
			if (value.equals(BDP_CUSTOM_BUILDTARGET_TYPE_COMMAND))
			{
				bIsCommand = true;
			}
			rule.setCommand(bIsCommand);
		}
		else
		if (key.equals(BDP_CUSTOM_BUILDTARGET_REFRESHTYPE))
		{
			// 0 = none, 1 = current folder, 2 = current folder recursive, 3 = whole project, 4 = other
			int iVal = 4;
			// Unrecognised values keep 4 here, unlike the top-level refresh type where they give
			// 0.
			if (value.equals(BDP_REFRESHTYPE_NONE))
			{
				iVal = 0;
			}
			else
			if (value.equals(BDP_REFRESHTYPE_CURRENT))
			{
				iVal = 1;
			}
			else
			if (value.equals(BDP_REFRESHTYPE_CURRENT_RECURSIVE))
			{
				iVal = 2;
			}
			else
			if (value.equals(BDP_REFRESHTYPE_PROJECT))
			{
				iVal = 3;
			}
			rule.setRefreshType(iVal);
		}
		else
		{
			return "Error generating build defaults: Invalid line: " + line;
		}
		return null;
	}
	
	/**
	 * Handles the spec-independent tool properties reached from top-level BuildTool. keys;
	 * per-spec tool keys such as DebugFlags arriving here are rejected as invalid lines.
	 */
	private String parseBuildToolGeneral(String key, String value, String line)
	{
		// Format:
		// BuildTool.name.property
		key = key.substring(BDP_BUILDTOOL_PREFIX.length());
		int iPosDot = key.indexOf('.');
		if (iPosDot == -1)
		{
			return "Error generating build defaults: " + line;
		}
		String toolName = key.substring(0, iPosDot);
		IWRBuildInterfaces.IBuildTool tool = fBuildTools.get(toolName);
		if (tool == null)
		{
			return "Error generating build defaults: Build tool '" + toolName + "' not yet defined!";
		}
		key = key.substring(iPosDot + 1);
		if (key.equals(BDP_BUILDTOOL_INPUTSUFFIXES))
		{
			tool.setSignatures(value);
		}
		else
		if (key.equals(BDP_BUILDTOOL_OUTPUTISOBJECT))
		{
			// Boolean.valueOf yields true only for true in any letter case; any other text,
			// including an empty value, gives false.
			tool.setTargetObject(Boolean.valueOf(value));
		}
		else
		if (key.equals(BDP_BUILDTOOL_OUTPUTCANBEPASSED))
		{
			tool.setTargetPassAble(Boolean.valueOf(value));
		}
		else
		{
			return "Error generating build defaults: Invalid line: " + line;
		}
		return null;
	}

	/**
	 * Handles tool properties nested in a BuildSpec line, storing one value per addressed spec;
	 * the tool must already be known, and the spec-independent keys handled by
	 * parseBuildToolGeneral are rejected here.
	 */
	private String parseBuildTool(List<String> specs, String key, String value, String line)
	{
		// Format:
		// BuildTool.name.property
		key = key.substring(BDP_BUILDTOOL_PREFIX.length());
		int iPosDot = key.indexOf('.');
		if (iPosDot == -1)
		{
			return "Error generating build defaults: " + line;
		}
		String toolName = key.substring(0, iPosDot);
		IWRBuildInterfaces.IBuildTool tool = fBuildTools.get(toolName);
		if (tool == null)
		{
			return "Error generating build defaults: Build tool '" + toolName + "' not yet defined!";
		}
		key = key.substring(iPosDot + 1);
		if (key.equals(BDP_BUILDTOOL_DERIVEDFILESIGNATURES))
		{
			Iterator<String> itSpecs = specs.iterator();
			while (itSpecs.hasNext())
			{
				String spec = itSpecs.next();
				// Derived file signatures are stored as written, unlike the flags and command
				// below, which have placeholders expanded.
				tool.putDerivedFileSignatures(spec, value);
			}
		}
		else
		if (key.equals(BDP_BUILDTOOL_DEBUGFLAGS))
		{
			Iterator<String> itSpecs = specs.iterator();
			while (itSpecs.hasNext())
			{
				String spec = itSpecs.next();
				tool.putDebugFlags(spec, expandMacroPlaceHolders(value));
			}
		}
		else
		if (key.equals(BDP_BUILDTOOL_NONDEBUGFLAGS))
		{
			Iterator<String> itSpecs = specs.iterator();
			while (itSpecs.hasNext())
			{
				String spec = itSpecs.next();
				tool.putNonDebugFlags(spec, expandMacroPlaceHolders(value));
			}
		}
		else
		if (key.equals(BDP_BUILDTOOL_TOOLFLAGS))
		{
			Iterator<String> itSpecs = specs.iterator();
			while (itSpecs.hasNext())
			{
				String spec = itSpecs.next();
				tool.putToolFlags(spec, expandMacroPlaceHolders(value));
			}
		}
		else
		if (key.equals(BDP_BUILDTOOL_COMMAND))
		{
			Iterator<String> itSpecs = specs.iterator();
			while (itSpecs.hasNext())
			{
				String spec = itSpecs.next();
				tool.putCommand(spec, expandMacroPlaceHolders(value));
			}
		}
		else
		{
			return "Error generating build defaults: Invalid line: " + line;
		}
		return null;
	}

	/**
	 * Resolves which specs a BuildSpec line addresses, then applies the property to each of them.
	 * BuildSpec.S.Symbol=X addresses the declared spec S; BuildSpec."S.*".Symbol=X addresses every
	 * known spec whose whole name matches S.*.
	 */
	private String parseBuildSpec(String key, String value, String line)
	{
		// Format:
		// BuildSpec.name.property
		key = key.substring(BDP_BUILDSPEC_PREFIX.length());
		ArrayList<String> modifySpecs = new ArrayList<String>();
		
		int iPosDot = key.indexOf('.');
		int iPosQuoteStart = key.indexOf('"');
		if (iPosQuoteStart != -1)
		{
			// regular expression contained
			int iPosQuoteEnd = key.indexOf('"', iPosQuoteStart+1);
			if (iPosQuoteEnd == -1)
			{
				return "Error generating build defaults (invalid expression): " + line;
			}
			String regEx = key.substring(iPosQuoteStart+1, iPosQuoteEnd);
			// Searching for the dot from the closing quote lets the expression itself contain
			// dots, so "a.b".Enabled keeps a.b whole.
			iPosDot = key.indexOf('.', iPosQuoteEnd);
			if (iPosDot == -1)
			{
				return "Error generating build defaults: " + line;
			}
			key = key.substring(iPosDot+1);
			// An invalid expression makes Pattern.compile throw PatternSyntaxException, which is
			// not caught here and leaves parseLine.
			Pattern rexSpec = Pattern.compile(regEx);
			Iterator<String> knownSpecs = fBuildSpecs.iterator();
			while (knownSpecs.hasNext())
			{
				String spec = knownSpecs.next();
				Matcher m = rexSpec.matcher(spec);
				// matches() requires the whole spec name to match; an expression matching no known
				// spec leaves modifySpecs empty.
				if (m.matches())
				{
					modifySpecs.add(spec);
				}
			}
		}
		else
		{
			if (iPosDot == -1)
			{
				return "Error generating build defaults: " + line;
			}
			// Without quotes the spec name ends at the first dot, so a spec whose name contains a
			// dot can only be addressed through an expression.
			String specName = key.substring(0, iPosDot);
			if (!fBuildSpecs.contains(specName))
			{
				return "Error generating build defaults: Build spec '" + specName + "' not yet defined!";
			}
			modifySpecs.add(specName);
			key = key.substring(iPosDot + 1);
		}
		if (key.equals(BDP_BUILDSPEC_ENABLED))
		{
			if (Boolean.valueOf(value).booleanValue())
			{
				// The Enabled attribute holds a list of spec names that this branch extends or
				// shrinks; a true value may add a name that is already present.
				ArrayList<String> specs = (ArrayList<String>) fAttributes.getAttribute("Enabled");
				if (specs == null)
				{
					specs = new ArrayList<String>();
				}
				specs.addAll(modifySpecs);
				fAttributes.setAttribute("Enabled", specs);
			}
			else
			{
				ArrayList<String> specs = (ArrayList<String>) fAttributes.getAttribute("Enabled");
				if (specs != null)
				{
					// removeAll drops every occurrence of each addressed spec; with no list stored
					// yet, a false value has nothing to remove.
					specs.removeAll(modifySpecs);
					fAttributes.setAttribute("Enabled", specs);
				}
			}
		}
		else
		if (key.equals(BDP_BUILDSPEC_DEFAULT))
		{
			// Default needs exactly one addressed spec, so an expression matching zero or several
			// specs is an error; a false value is accepted but changes nothing.
			if (modifySpecs.size() != 1)
			{
				return "Error generating build defaults: " + line;
			}
			if (Boolean.valueOf(value).booleanValue())
			{
				fAttributes.setAttribute("Default", modifySpecs.get(0));
			}
		}
		else
		if (key.equals(BDP_BUILDSPEC_BUILDTOOLCHAIN))
		{
			// not stored
		}
		else
		if (key.equals(BDP_INCLUDESEARCHPATH))
		{
			// An empty value is accepted and adds nothing, for this and the other list properties
			// below.
			if (value.length() == 0)
			{
				return null;
			}
			Iterator<String> itSpecs = modifySpecs.iterator();
			while (itSpecs.hasNext())
			{
				String specName = itSpecs.next();
				String[] isp = fBuildInfo.fetchBuildInclude(specName);
				// Each line appends one expanded entry to the spec's current array: with two
				// include paths present, the new array has length three and the value lands at
				// index 2.
				String[] newIsp = new String[isp.length + 1];
				System.arraycopy(isp, 0, newIsp, 0, isp.length);
				newIsp[isp.length] = expandMacroPlaceHolders(value);
				fBuildInfo.putBuildInclude(specName, newIsp);
			}
		}
		else
		if (key.equals(BDP_LIBRARIES))
		{
			if (value.length() == 0)
			{
				return null;
			}
			Iterator<String> itSpecs = modifySpecs.iterator();
			while (itSpecs.hasNext())
			{
				String specName = itSpecs.next();
				String[] libs = fBuildInfo.fetchLibraries(specName);
				String[] newLibs = new String[libs.length + 1];
				System.arraycopy(libs, 0, newLibs, 0, libs.length);
				newLibs[libs.length] = expandMacroPlaceHolders(value);
				fBuildInfo.putLibraries(specName, newLibs);
			}
		}
		else
		if (key.equals(BDP_SYMBOLS))
		{
			if (value.length() == 0)
			{
				return null;
			}
			Iterator<String> itSpecs = modifySpecs.iterator();
			while (itSpecs.hasNext())
			{
				String specName = itSpecs.next();
				String[] syms = fBuildInfo.fetchDefines(specName);
				String[] newSyms = new String[syms.length + 1];
				System.arraycopy(syms, 0, newSyms, 0, syms.length);
				newSyms[syms.length] = expandMacroPlaceHolders(value);
				fBuildInfo.putDefines(specName, newSyms);
			}
		}
		else
		if (key.equals(BDP_SYMBOLLIST))
		{
			if (value.length() == 0)
			{
				return null;
			}
			// The list is expanded once and split on single spaces: A B gives two symbols, while A
			// B with two spaces also yields an empty string between them; the same array is
			// appended to every addressed spec.
			String[] values = expandMacroPlaceHolders(value).split(" ");
			Iterator<String> itSpecs = modifySpecs.iterator();
			while (itSpecs.hasNext())
			{
				String specName = itSpecs.next();
				String[] syms = fBuildInfo.fetchDefines(specName);
				String[] newSyms = new String[syms.length + values.length];
				System.arraycopy(syms, 0, newSyms, 0, syms.length);
				System.arraycopy(values, 0, newSyms, syms.length, values.length);
				fBuildInfo.putDefines(specName, newSyms);
			}
		}
		else
		if (key.startsWith(BDP_MACRO_PREFIX))
		{
			// The key still starts with Macro., which parseMacro removes before looking up the
			// macro name.
			return parseMacro(modifySpecs, key, value, line);
		}
		else
		if (key.startsWith(BDP_BUILDTOOL_PREFIX))
		{
			return parseBuildTool(modifySpecs, key, value, line);
		}
		else
		{
			return "Error generating build defaults: Invalid line: " + line;
		}
		return null;
	}
	
	/**
	 * Records a property of a build target declared by BuildTarget.Name into its string map.
	 * BuildTool and Passed keep the last value given, while Contents accumulates: a.c followed by
	 * b.c yields a.c;b.c.
	 */
	private String parseBuildTarget(String key, String value, String line)
	{
		// Format:
		// BuildTarget.name.property
		key = key.substring(BDP_BUILDTARGET_PREFIX.length());
		int iPosDot = key.indexOf('.');
		if (iPosDot == -1)
		{
			return "Error generating build defaults: " + line;
		}
		String targetName = key.substring(0, iPosDot);
		HashMap<String, String> target = fBuildTargets.get(targetName);
		if (target == null)
		{
			return "Error generating build defaults: Build target '" + targetName + "' not yet defined!";
		}
		key = key.substring(iPosDot + 1);
		if (key.equals(BDP_BUILDTARGET_BUILDTOOL))
		{
			target.put(BDP_BUILDTARGET_BUILDTOOL, value);
		}
		else
		if (key.equals(BDP_BUILDTARGET_PASSED))
		{
			target.put(BDP_BUILDTARGET_PASSED, value);
		}
		else
		if (key.equals(BDP_BUILDTARGET_CONTENTS))
		{
			String contents = target.get(BDP_BUILDTARGET_CONTENTS);
			if (contents == null)
			{
				contents = new String();
			}
			else
			{
				contents += ";";
			}
			contents += value;
			target.put(BDP_BUILDTARGET_CONTENTS, contents);
		}
		else
		{
			return "Error generating build defaults: Invalid line: " + line;
		}
		return null;
	}
}
