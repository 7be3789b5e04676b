package com.belretec.pb.core.build.model;

import com.belretec.pb.core.api.build.IWRMakeGenerator;
import com.belretec.pb.core.build.extensions.WRBuildExtensionFactory;
import com.belretec.runtime.jni.Env;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WRGnuMakeGenerator implements IWRMakeGenerator {

	
	/*
	 * Some helpers to generate path aliased paths
	 */
	private static boolean fbPathsInit = false;
	private static IPath fSrcRoot = null;
	private static IPath fWsRoot = null;
	
	/**
	 * Runs once per JVM. SRC_ROOT_DIR is read only on the first call, so later changes to the
	 * environment are ignored, and if it was unset then SRC_ROOT_DIR aliasing stays off.
	 */
	private static void initializePaths()
	{
		if (!fbPathsInit)
		{
			fWsRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
			String srcEnv = Env.getEnv("SRC_ROOT_DIR");
			if (srcEnv!=null)
				fSrcRoot=new Path(srcEnv);
			fbPathsInit=true;
		}
	}
	
	
	
	/**
	 * Utility method used by WR build targets and commands to convert source file
	 * paths into paths relative to aliased roots that use variables like $(WS_ROOT_DIR),
	 * $(PRJ_ROOT_DIR), and $(SRC_ROOT_DIR).
	 * 
	 * An aliased path always contains a variable like $(SRC_ROOT_DIR)/..../etc and can be used
	 * anywhere the original filesystem path could be used.  Aliased paths have the advantage of remaining
	 * fixed even if the project is moved to another location.
	 * 
	 * The path itself will be returned if the target path is not a descendent of any of the three
	 * aliased paths.  The order of evaluation is SRC_ROOT_DIR, PRJ_ROOT_DIR and then WS_ROOT_DIR.
	 * 
	 * If the resource is null, the path is returned unchanged.
	 * 
	 * @param res The resource for which the the path is to be generated or null if the path is not associated with a project.
	 * @param srcPath The path to be converted to a project relative path.
	 * @param bIgnorePrjRoot <tt>true</tt> if the path should never be made relative to PRJ_ROOT_DIR.
	 * @return A project relative path string or the path itself if it is not a descendent of any aliased roots.
	 */
	static protected String makePathRelative(IResource res, IPath srcPath, boolean bIgnorePrjRoot)
	{
	
		if (res == null)
		{
			return srcPath.toString();	
		}
		else
		{
			initializePaths();
			IProject prj = res.getProject();
			IPath prjRoot = prj.getLocation();
			
			// The order matters when roots are nested: a source root inside the project wins over
			// the project and workspace roots. For example, /ws/prj/src/a.c with
			// SRC_ROOT_DIR=/ws/prj/src becomes $(SRC_ROOT_DIR)/a.c.
			if ((fSrcRoot!=null) && (fSrcRoot.isPrefixOf(srcPath)))
			{
				int matchCt = srcPath.matchingFirstSegments(fSrcRoot);
				// The device is cleared so that a Windows drive letter does not end up after the
				// macro.
				return "$(SRC_ROOT_DIR)/" + srcPath.removeFirstSegments(matchCt).setDevice(null);
			}
			else if ((bIgnorePrjRoot==false) && (prjRoot!=null) && (prjRoot.isPrefixOf(srcPath)))
			{
				int matchCt = srcPath.matchingFirstSegments(prjRoot);
				return "$(PRJ_ROOT_DIR)/" + srcPath.removeFirstSegments(matchCt).setDevice(null);
			}
			else if ((fWsRoot!=null) && (fWsRoot.isPrefixOf(srcPath)))
			{
				int matchCt = srcPath.matchingFirstSegments(fWsRoot);
				return "$(WS_ROOT_DIR)/" + srcPath.removeFirstSegments(matchCt).setDevice(null);				
			}
		}
		
		return srcPath.toString();					
	}

	
	/**
	 * Optional, associated resource.
	 */
	protected IResource 	fResource	= null;

	
	public WRGnuMakeGenerator() { }
	
	public WRGnuMakeGenerator(IResource resource) {
		fResource = resource;		
	}

	protected String convertCommand(String command,
									String toolFlags,
									String debugFlagsMacro,
									String includesMacro,
									String definesMacro,
									String objTgtRefs,
									IResource resource) 
	{
		
		// Each <BR> becomes a make line continuation, a backslash and newline followed by a tab.
		StringBuffer convertedCommand = new StringBuffer(command.replaceAll("<BR>", " \\\\\n\t"));
		
		// Convert the tool flags.
		Pattern pat = Pattern.compile(".*(%ToolFlags%).*", Pattern.DOTALL);
		Matcher matcher = pat.matcher(convertedCommand);
		// matches() is anchored to the whole buffer and DOTALL lets '.' match newlines, so a
		// command that has been split by <BR> has its %ToolFlags% converted as well. The greedy
		// prefix finds the last occurrence, and one is replaced per pass. If toolFlags itself held
		// %ToolFlags%, the loop would never end.
		while(matcher.matches()) {
			int startPos = matcher.start(1);
			int endPos = matcher.end(1);
			convertedCommand.replace(startPos, endPos, toolFlags);
			matcher.reset(convertedCommand);
		}

		// restring
		command = convertedCommand.toString();
		
		// Convert the %DebugModeFlags%
		command = command.replaceAll("%DebugModeFlags%", debugFlagsMacro);
		
		// Convert the %OutFile%
		command = command.replaceAll("%OutFile%", "\"\\$@\"");
		
		// Convert the %InFile%
		command = command.replaceAll("%InFile%", "\"\\$<\"");

		// Convert the %Includes%
		command = command.replaceAll("%Includes%", includesMacro);
		
		// Convert the %Defines%
		command = command.replaceAll("%Defines%", definesMacro);
		
		// Convert the %Objects% and %Libraries%
		if (objTgtRefs.length()>0)
		{
			// An explicit %Objects% slot takes objTgtRefs; otherwise the references are appended
			// to %Libraries% instead.
			if (command.indexOf("%Objects%")!=-1)
			{
				command = command.replaceAll("%Objects%", objTgtRefs);	
				command = command.replaceAll("%Libraries%", "\\$(IDE_LIBRARIES)");	

			}
			else
			{
				// Libraries sources => objTgtRefs + IDE_LIBRARIES
				command = command.replaceAll("%Libraries%", objTgtRefs + " \\$(IDE_LIBRARIES)");	
			}
		}
		else
		{
			// No explicit references: use the default object and library macros
			command = command.replaceAll("%Objects%", "\\$(OBJECTS) \\$(SUB_OBJECTS)");
			command = command.replaceAll("%Libraries%", "\\$(SUB_TARGETS) \\$(IDE_LIBRARIES)");	
		}
			
		
		// Expand the instrumentation keywords.
		if (resource!=null)
			command = WRBuildExtensionFactory.getInstance().expandBuildToolInstrumentation(resource,command);
			
		return command;
	}

	
	protected String convertLinkRtpCommand(String command,
        								   String toolFlags,
										   String debugFlagsMacro,
        								   String objTgtRefs,
        								   IResource resource,
        								   String tgtOutput, 
        								   String vsbObj) 
	{
		/*
		 * Remove everything up to and past the "building $@" echo so the
		 * output does not contain the echo statements.
		 */
		int index = command.indexOf("\"building $@\";");
		if (-1!=index)
		{
			// 14 is the length of "building $@"; (quotes included), so the cut begins just after
			// the semicolon.
			command = command.substring(index+14);
		}
		
		StringBuffer convertedCommand = new StringBuffer(command.replaceAll("<BR>", " \\\\\n\t"));
		
		// Convert the tool flags.
		Pattern pat = Pattern.compile(".*(%ToolFlags%).*", Pattern.DOTALL);
		Matcher matcher = pat.matcher(convertedCommand);
		while(matcher.matches()) {
			int startPos = matcher.start(1);
			int endPos = matcher.end(1);
			convertedCommand.replace(startPos, endPos, toolFlags);
			matcher.reset(convertedCommand);
		}

		// restring
		command = convertedCommand.toString();
		
		// Convert the %DebugModeFlags%
		command = command.replaceAll("%DebugModeFlags%", debugFlagsMacro);
		
		// Convert the %OutFile%
		command = command.replace("%OutFile%", tgtOutput);
		
		// Convert the %InFile%
		command = command.replaceAll("%InFile%", "\"\\$<\"");

		// Convert the %Objects% and %Libraries%
		if (command.indexOf("%Objects%")!=-1)
		{
			command = command.replace("%Objects%", objTgtRefs);	
			command = command.replaceAll("%Libraries%", "\\$(IDE_LIBRARIES)");	
		}
		else
		{
			// Libraries sources => objTgtRefs + IDE_LIBRARIES
			command = command.replaceAll("%Libraries%", objTgtRefs + " \\$(IDE_LIBRARIES)");	
		}
		
		// Remove any includes or defines
		command = command.replaceAll(  "-I[^ ]*", ""  );
		command = command.replaceAll(  "-D[^ ]*", ""  );

		// Remove things we don't want
		command = command.replace(  "-L$(VSB_DIR)/usr/lib/common", ""  );

		// $(LIBS) becomes a response-file reference, @ followed by vsbObj.
		command = command.replace(  "$(LIBS)", "@"+vsbObj  );
		
		// Make stripping unconditional by removing its DO_STRIP guard.
		int stripIndex = command.indexOf("&& if [ \"$(DO_STRIP)\" = \"1\" ]; then");
		if (-1!=stripIndex)
		{
			// This removes every copy of the guard, but only the first ";fi" after the first guard
			// is cut. If there is no ";fi", indexOf returns -1 and substring throws.
			command = command.replace("if [ \"$(DO_STRIP)\" = \"1\" ]; then","");
			int fiIndex = command.indexOf(";fi",stripIndex);
			String temp = command.substring(0,fiIndex);
			command = temp + command.substring(fiIndex+3);
		}
		
		// Remove the EXPAND_DBG block entirely.
		int plinkIndex = command.indexOf("&& if [ \"$(EXPAND_DBG)\" = \"1\" ]; then");
		if (-1!=plinkIndex)
		{
			int fiIndex = command.indexOf(";fi",plinkIndex);
			String temp = command.substring(0,plinkIndex);
			command = temp + command.substring(fiIndex+3);
		}
		
		
		// Escape all double quotes within the command string.
		command = command.replace("\"", "\\\"");
		
		// Replace the output file
		command = command.replace("$@", tgtOutput);

		// Expand the instrumentation keywords.
		if (resource!=null)
			command = WRBuildExtensionFactory.getInstance().expandBuildToolInstrumentation(resource,command);
		
		return command;

	}
	
	protected String convertName(String name) {
		return name.replace(' ', '-');
	}
	
	public String generateMacro(String macro, String value) {
		return macro + " = " + value + "\n";
	}

	public String generateFinalMacro(String macro, String value) {
		return macro + " := " + value + "\n";
	}

	
	
	/**
	 * For example, items a,b,c with wrapAt 2 give "M = a b \\\n\t c". A continuation is never
	 * placed after the last item. A wrapAt of 0 or less never wraps.
	 */
	public String generateMacro(String macro, List<String> value, int wrapAt) {
		StringBuffer result = new StringBuffer(248);
		result.append(macro + " =");
		int iWrap = 0;
		String[] valueArray = value.toArray(new String[value.size()]);
		for (int iVal=0; iVal < valueArray.length - 1; iVal++) {
			String simpleValue = valueArray[iVal];
			result.append(" " + simpleValue);
			if (++iWrap == wrapAt) {
				result.append(" \\\n\t");
				// The counter restarts after each continuation, so every line holds wrapAt items.
				iWrap = 0;
			}
		}
		if (valueArray.length > 0) {
			result.append(" " + valueArray[valueArray.length-1]);
		}
		result.append("\n");
		
		return result.toString(); 
	}

	/**
	 * 
	 * @param macro The name of the macro.
	 * @param value The list of values for the macro.
     * @param wrapAt The number of macro list items to write before wrapping to the next output line.
	 * @param quote <tt>true</tt> if entries containing spaces should be surrounded by quotes, <tt>false</tt> otherwise.
	 * @return A <tt>String</tt> containing the macro command.
	 */
	public String generateFinalMacro(String macro, List<String> value, int wrapAt, boolean quote) {
		StringBuffer result = new StringBuffer(248);
		result.append(macro + " :=");
		int iWrap = 0;
		String[] valueArray = value.toArray(new String[value.size()]);
		for (int iVal=0; iVal < valueArray.length - 1; iVal++) {
			String simpleValue = valueArray[iVal];
            // Only values containing a space are quoted; embedded quotes are not escaped.
            if (quote && simpleValue.contains(" ")) {
                simpleValue = "\"" + simpleValue + "\"";
            }
            result.append(" " + simpleValue);
            if (++iWrap == wrapAt) {
				result.append(" \\\n\t");
				iWrap = 0;
			}
		}
        if (valueArray.length > 0) {
            String simpleValue = valueArray[valueArray.length-1];
            if (quote && simpleValue.contains(" ")) {
                simpleValue = "\"" + simpleValue + "\"";
            }
            result.append(" " + simpleValue);
        }
		result.append("\n");
		
		return result.toString(); 
	}

	protected String generateRule(String target,
								  String dependencies,
								  String command) 
	{
		StringBuffer rule = new StringBuffer(248);
		rule.append(target + " : " + dependencies + "\n");
		if (command != null && command.length() > 0) {
			// $(TRACE_FLAG) expands to @ when TRACE is 0, which silences make's echo of the
			// command.
			rule.append("\t$(TRACE_FLAG)" + command + "\n");
		}
		return rule.toString();
	}

	public String generateTraceMacro() {
		// With TRACE=0, TRACEON becomes @; with TRACE=1 it becomes 1, and TRACE_FLAG becomes empty
		// so commands are echoed.
		return "TRACE=0\nTRACEON=$(TRACE:0=@)\nTRACE_FLAG=$(TRACEON:1=)\n\n";
	}
	
	public String generateJobsMacro()
	{
		// ?= lets a value given on the command line or in the environment override these defaults.
		return "JOBS?=1\nTARGET_JOBS?=$(JOBS)\n\n";
	}

	public String equalConditional(String arg1, String arg2) {
		// A null arg2 is written as an empty comparand instead of the text "null".
		if (arg2 == null || arg2.length() == 0) {
			return "ifeq (" + arg1 + "," + ")\n";
		} else {
			return "ifeq (" + arg1 + "," + arg2 + ")\n";
		}
	}

	public String notEqualConditional(String arg1, String arg2) {
		if (arg2 == null || arg2.length() == 0) {
			return "ifneq (" + arg1 + "," + ")\n";
		} else {
			return "ifneq (" + arg1 + "," + arg2 + ")\n";
		}
	}

	public String definedConditional(String variable) {
		return "ifdef " + variable + "\n";
	}

	public String notDefinedConditional(String variable) {
		return "ifndef " + variable + "\n";
	}

	public String elseCondition() {
		return "else\n";
	}

	public String endCondition() {
		return "endif\n";
	}

}
