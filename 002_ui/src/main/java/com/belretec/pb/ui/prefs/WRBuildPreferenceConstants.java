package com.belretec.pb.ui.prefs;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * Constants used in the WRBuild plug-in preferences
 */
public class WRBuildPreferenceConstants {

	final public static String WR_BUILD_CONSOLE_PREF_PAGE_ID = "com.belretec.pb.ui.prefs.WRBuildPrefPage"; //$NON-NLS-1$

	final public static String KEY_ClearBuildConsole = "wrbuild.clearconsole"; //$NON-NLS-1$
	final public static String KEY_BringConsoleOnTopLevel = "wrbuild.bringconsoleontoplevel"; //$NON-NLS-1$
	final public static String KEY_BuildConsoleSize = "wrbuild.consolesize"; //$NON-NLS-1$
	final public static String KEY_BuildConsoleLineWrap = "wrbuild.consolelinewrap"; //$NON-NLS-1$
	final public static String KEY_BuildConsoleLineWrapSize = "wrbuild.consolelinewrapsize"; //$NON-NLS-1$
	final public static String KEY_BuildConsoleLogToFile = "wrbuild.consolelogtofile"; //$NON-NLS-1$
	final public static String KEY_BuildConsoleLogFileLocation = "wrbuild.consolelogfilelocation"; //$NON-NLS-1$
	final public static String KEY_BuildConsoleLogFileMaxSize = "wrbuild.consolelogfilemaxsize"; //$NON-NLS-1$

	final public static String KEY_OutputHighlighterList = "wrbuild.outputhighlighters"; //$NON-NLS-1$
	final public static String KEY_OutputHighlighter_Prefix = "wrbuild.outputhighlighter."; //$NON-NLS-1$
	final public static String KEY_OutputHighlighterRexp = ".rexp"; //$NON-NLS-1$
	final public static String KEY_OutputHighlighterColor = ".color"; //$NON-NLS-1$
	final public static String KEY_OutputHighlighterStyle = ".style"; //$NON-NLS-1$

	final public static String KEY_Order_ErrorParser_IDs = "wrbuild.errors_parser_ids"; //$NON-NLS-1$
	final public static String KEY_Disabled_ErrorParser_IDs = "wrbuild.disabled_errors_parser_ids"; //$NON-NLS-1$
	final public static String KEY_Disabled_ProjTypesParser_IDs = "wrbuild.disabled_projtype_errorparser_ids"; //$NON-NLS-1$

	final public static String KEY_CreateDefaultBuildTargets = "wrbuild.createdefaultbuildtargets"; //$NON-NLS-1$

	final public static String KEY_RemoveDisabledBuildSpecs = "wrbuild.removedisabledbuildspecs"; //$NON-NLS-1$

	final public static String PREF_CONSOLE_FONT = "com.belretec.pb.ui.build.console.font"; //$NON-NLS-1$

	final public static int VALUE_BringConsoleOnTopLevel_Disabled = 0;
	final public static int VALUE_BringConsoleOnTopLevel_Always = 1;
	final public static int VALUE_BringConsoleOnTopLevel_Error = 2;

    /**
     * Initializes the default preference values for this plugin.
     * 
     * @param prefs The plugin preference store
     */
	public static void initializeDefaultValues(IPreferenceStore prefs) {
	    // Default color used for highlighting output
		RGB[] defaultColors = {
			new RGB(120,   0,   0), // Dark red
			new RGB(200,   0,   0), // Red
			new RGB(255, 128,   0), // Orange
			new RGB( 64, 128, 128), // Greyish cyan
			new RGB( 30,  90, 200), // Blue
			new RGB( 90, 135, 165), // Bluish grey
			new RGB(  0, 130,  65), // Green
			new RGB(  0,   0,   0), // Black
			new RGB(200,   0,   0), // Red
			new RGB(  0,   0,   0), // Black
			new RGB(200,   0,   0), // Red
		};

		// Default font style used for highlighting output
		int[] defaultStyles = {SWT.NONE, SWT.NONE, SWT.NONE, SWT.NONE,
				SWT.BOLD, SWT.BOLD, SWT.NONE, SWT.BOLD, SWT.BOLD, SWT.BOLD, SWT.BOLD};

		// Default regular expressions used for highlighting output
		String[] defaultRexp = {"", "", "", "", "((Platform:)|(Command:)|(Working Directory:)).*", //$NON-NLS-1$ //$NON-NLS-2$
						"((building)|(Copying Host-file)).*", //$NON-NLS-1$
						".*((Changing to Directory)|(Changing back to Directory)).*", //$NON-NLS-1$
						"Build Started.*", "Build Aborted.*", //$NON-NLS-1$ //$NON-NLS-2$
						"Build Finished.*", "Build Failed.*"}; //$NON-NLS-1$ //$NON-NLS-2$

		// Default highlighter names used for highlighting output
		String[] highlighters = {
			"Std Error", "Error", "Warning", "Info", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Command", "BuildInfo", "Directory", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"InfoBuildStarted", "InfoBuildAborted", //$NON-NLS-1$ //$NON-NLS-2$
			"InfoBuildFinished", "InfoBuildFailed" //$NON-NLS-1$ //$NON-NLS-2$
		};

		// Defaults for the highlighter list
		StringBuffer highlightersList = new StringBuffer();
		// The colors, styles, regular expressions and names arrays are matched by index, so all
		// four must keep the same length and order.
		for (int iHL = 0; iHL < highlighters.length; iHL++) {
			String highLighterName = highlighters[iHL];
			String sep = ";"; //$NON-NLS-1$
			highlightersList.append(highLighterName + sep);

			// Per-highlighter keys take the form prefix + name + suffix, for example
			// "wrbuild.outputhighlighter.Error.color".
			String highLighterRoot = KEY_OutputHighlighter_Prefix + highLighterName;

			// Build the default value for the highlighter color
			prefs.setDefault(highLighterRoot+KEY_OutputHighlighterColor,
								StringConverter.asString(defaultColors[iHL]));

			// Build the default value for the highlighter style
			prefs.setDefault(highLighterRoot+KEY_OutputHighlighterStyle,
								defaultStyles[iHL]);

			// Build the default value for the highlighters regular expressions
			prefs.setDefault(highLighterRoot+KEY_OutputHighlighterRexp,
								defaultRexp[iHL]);
		}

		// remove the last separator character
		String highlighterListString = highlightersList.substring(0, highlightersList.length()-1);
		prefs.setDefault(KEY_OutputHighlighterList, highlighterListString);

		prefs.setDefault(KEY_ClearBuildConsole, true);
		// This uses 2 from the VALUE_BringConsoleOnTopLevel_* set, which brings the console
		// forward on errors.
		prefs.setDefault(KEY_BringConsoleOnTopLevel, VALUE_BringConsoleOnTopLevel_Error);
		prefs.setDefault(KEY_BuildConsoleSize, 50000);
		prefs.setDefault(KEY_BuildConsoleLineWrap, false);
		prefs.setDefault(KEY_BuildConsoleLineWrapSize, 200);
		prefs.setDefault(KEY_BuildConsoleLogToFile, false);
		// The workspace must be available when the defaults are set, because the default log
		// location is the workspace root.
		prefs.setDefault(KEY_BuildConsoleLogFileLocation,
						ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		// The cast makes this call the long overload of setDefault.
		prefs.setDefault(KEY_BuildConsoleLogFileMaxSize, (long)100);
		// The IDs are joined with ";", and their order sets the order in which the error parsers
		// are listed.
		prefs.setDefault(KEY_Order_ErrorParser_IDs,
				"com.belretec.pb.ui.WBGnuErrorParser;" + //$NON-NLS-1$
				"com.belretec.pb.ui.WBDiabErrorParser;" + //$NON-NLS-1$
				"com.belretec.pb.ui.WBIntelErrorParser;" + //$NON-NLS-1$
				"com.belretec.pb.ui.WBMakeErrorParser;" + //$NON-NLS-1$
				"com.belretec.pb.ui.WBSPCErrorParser;" + //$NON-NLS-1$
				"com.belretec.pb.ui.WBMSVCErrorParser"); //$NON-NLS-1$
		prefs.setDefault(KEY_Disabled_ErrorParser_IDs,
				"com.belretec.pb.ui.WBMSVCErrorParser;" + //$NON-NLS-1$
				"org.eclipse.cdt.core.CWDLocator;" + //$NON-NLS-1$
				"org.eclipse.cdt.core.MakeErrorParser;" + //$NON-NLS-1$
				"org.eclipse.cdt.core.VCErrorParser"); //$NON-NLS-1$
		prefs.setDefault(KEY_Disabled_ProjTypesParser_IDs,
				"Default"); //$NON-NLS-1$
		prefs.setDefault(KEY_CreateDefaultBuildTargets, true);
		prefs.setDefault(KEY_RemoveDisabledBuildSpecs, true);
	}
}
