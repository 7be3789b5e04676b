/*
 * Keeps build settings for a resource or build target element as entries whose keys start with
 * "BLD::Info" inside its leveled project attributes. Those settings are build specs, tools,
 * macros, global macros, rules, include paths, libraries, defines and commands. The singleton
 * makes a fresh BuildInfo on each request. Each BuildInfo fixes its leveled attributes once,
 * writes only to level 0 and hands out cached tool, macro and rule views that share that store.
 * Reads go through the leveled view, so values held at higher levels show through, and several
 * setters act only when the view has at most one level. Nothing reaches the stored project
 * attributes until saveBuildInfo copies the level 0 "BLD::Info" entries back; the static helpers
 * compare two infos or two tools spec by spec.
 */
package com.belretec.pb.core.build.model;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.project.model.WRAttributesStore;
import com.belretec.pb.core.project.model.WRLeveledAttributes;
import com.belretec.pb.core.project.model.WRProjectAttributesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;

/**
 *	This Class helps the user to read and set build element specific attributes/builderinformations out of the
 *	project attributes. Projectattributes are accessible via the project. The class uses the provided interface of generic 
 *	project attributes
 */

public class WRBuildInterfaces implements IWRBuildInterfaces {

	// Globale Variablen
	
	// Specifies the preferred default spec.
	public final static String PREFERRED_DEFAULT_SPEC     = "BLD-PreferredDefaultSpec" ;

    public final static String BUILDINFO_KNOWN_ISP_LIST = "BLD::Info|KnownISPs"; //$NON-NLS-1$
	/**
	 * Key of the default build spec, read by getDefaultBuildSpec and written by
	 * setDefaultBuildSpec; its "BLD::Info" prefix makes saveBuildInfo clear and copy it together
	 * with the other build entries.
	 */
	public final static String DEFAULTBUILDSPEC         = "BLD::Info|defaultSpec"; //$NON-NLS-1$
	// Private implementation information
	
	// info roots
	private final static String BUILDSPECLIST        = "BLD::Info|specs"; //$NON-NLS-1$
	/**
	 * The value under this key may be a Boolean, as setDefaultDebugMode writes it, or a numeric
	 * String; getDefaultDebugMode accepts both forms.
	 */
	private final static String DEFAULTDEBUGMODE        = "BLD::Info|defaultDebugMode"; //$NON-NLS-1$
	
	/**
	 * Single-value keys sit beside prefixes ending in "|" that take a build spec name, e.g.
	 * REDIRECTIONDIR_ROOT plus "Debug" gives "BLD::Info|redirDir|Debug", so each spec keeps its
	 * own redirection directory.
	 */
	private final static String REDIRECTIONROOTDIR     = "BLD::Info|redirRoot"; //$NON-NLS-1$
	private final static String REDIRECTIONDIR_ROOT     = "BLD::Info|redirDir|"; //$NON-NLS-1$
	/**
	 * Include, library and define keys each hold a List of strings for one build spec; the full
	 * key is the prefix followed by the spec name, e.g. "BLD::Info|Incl|Release".
	 */
	private final static String BUILDINCLUDE_ROOT        = "BLD::Info|Incl|"; //$NON-NLS-1$
	private final static String LIBRARIES_ROOT           = "BLD::Info|Libs|"; //$NON-NLS-1$
	private final static String DEFINES_ROOT             = "BLD::Info|Definess|"; //$NON-NLS-1$
	/**
	 * Spec-independent command and rule keys; the rule getters fall back to fixed defaults ("" for
	 * build rules, "clean" for clean rules, "clean all" for rebuild) when a key is absent.
	 */
	private final static String BUILDCOMMAND     = "BLD::Info|cmd"; //$NON-NLS-1$
	private final static String USERBUILDRULE     = "BLD::Info|buildRule"; //$NON-NLS-1$
	private final static String USERFOLDERBUILDRULE     = "BLD::Info|folderBuildRule"; //$NON-NLS-1$
	private final static String USERCLEANRULE     = "BLD::Info|cleanRule"; //$NON-NLS-1$
	private final static String USERFOLDERCLEANRULE     = "BLD::Info|folderCleanRule"; //$NON-NLS-1$
	private final static String USERREBUILDRULE     = "BLD::Info|rebuildRule"; //$NON-NLS-1$
	private final static String REFRESHTYPE     = "BLD::Info|refreshType"; //$NON-NLS-1$
	/**
	 * Holds the List of registered tool names; fetchBuildTool only returns a view for a name found
	 * in this list, and keysBuildTool returns it as an array.
	 */
	private final static String BUILDTOOL_LIST               = "BLD::Info|Tools"; //$NON-NLS-1$
	/**
	 * Per-tool keys are BUILDTOOL_ROOT plus tool name plus one of the suffixes below, with a spec
	 * name appended to the suffixes ending in "|". For tool "cc" and spec "Debug" the command key
	 * is "BLD::Info|Tool|cc|cmd|Debug", while the signatures key, which has no spec part, is
	 * "BLD::Info|Tool|cc|sigs".
	 */
	private final static String BUILDTOOL_ROOT               = "BLD::Info|Tool|"; //$NON-NLS-1$
	private final static String BUILDTOOL_SIGNATURES         = "|sigs"; //$NON-NLS-1$
	private final static String BUILDTOOL_TARGETISOBJECT     = "|object"; //$NON-NLS-1$
	private final static String BUILDTOOL_TARGETCANBEPASSED  = "|passAble"; //$NON-NLS-1$
	private final static String BUILDTOOL_COMMAND            = "|cmd|"; //$NON-NLS-1$
	private final static String BUILDTOOL_TOOLFLAGS          = "|flags|"; //$NON-NLS-1$
	private final static String BUILDTOOL_DEBUGFLAGS         = "|dbgFlags|"; //$NON-NLS-1$
	private final static String BUILDTOOL_NONDEBUGFLAGS      = "|nonDbgFlags|"; //$NON-NLS-1$
	private final static String BUILDTOOL_DERIVEDFILESIGS    = "|derivedSigs|"; //$NON-NLS-1$
	
	/**
	 * Macro names are listed under BUILDMACRO_LIST; a value key is BUILDMACRO_ROOT plus name plus
	 * BUILDMACRO_VALUE plus spec, e.g. "BLD::Info|Macro|OUT|value|Debug".
	 */
	private final static String BUILDMACRO_LIST              = "BLD::Info|Macros"; //$NON-NLS-1$
	public final static String BUILDMACRO_ROOT              = "BLD::Info|Macro|"; //$NON-NLS-1$
	private final static String BUILDMACRO_VALUE              = "|value|"; //$NON-NLS-1$
	
	/**
	 * A global macro has one value per name, stored directly under GLOBALBUILDMACRO_ROOT plus name
	 * with no spec part, e.g. "BLD::Info|GlobalMacro|OUT".
	 */
	private final static String GLOBALBUILDMACRO_LIST       = "BLD::Info|GlobalMacros"; //$NON-NLS-1$
	public final static String GLOBALBUILDMACRO_ROOT       = "BLD::Info|GlobalMacro|"; //$NON-NLS-1$
	
	/**
	 * Build rule list and per-rule keys; BuildInfo reads and writes these only through its level 0
	 * store, never through the leveled view, so rules are not inherited.
	 */
	private final static String BUILDRULE_LIST                = "BLD::Info|BuildRules"; //$NON-NLS-1$
	private final static String BUILDRULE_ROOT                = "BLD::Info|BuildRule|"; //$NON-NLS-1$
	private final static String BUILDRULE_ISCOMMAND            = "|isCommand"; //$NON-NLS-1$
	private final static String BUILDRULE_VALUE            = "|value"; //$NON-NLS-1$
	private final static String BUILDRULE_REFRESHTYPE       = "|refreshType"; //$NON-NLS-1$


	/**
	 * View over the entries of one named tool. Each method builds its key from fToolName on every
	 * call and keeps no copy of any value, so writes made through other views sharing the same
	 * attributes are seen at once.
	 */
	private static class BuildTool implements IBuildTool {

		private String fToolName;
		private WRLeveledAttributes fAttributes;
		private WRAttributesStore fCurrentLevel;
		private boolean fReadOnly;
		private boolean fProjectAttributes;
		
		protected BuildTool(String name, WRLeveledAttributes attr, boolean readonly) {
			fToolName = name;
			fAttributes = attr;
			// Level 0 is the only store this view writes; every read goes through fAttributes so
			// that values from other levels are visible.
			fCurrentLevel = (WRAttributesStore) fAttributes.getAttributesOfLevel(0);
			fReadOnly = readonly;
			// True when the leveled view has at most one level; several setters below ignore the
			// call when this is false, so those values cannot be overridden at a lower level.
			fProjectAttributes = fAttributes.getNumberOfLevels() <= 1;
		}
		
		/**
		 * the signatures of the output of the build tool
		 * @return the signature concatenation
		 */
		public String getSignatures() {
			// Absence yields "" instead of null, so callers can compare or concatenate the result
			// directly.
			String sigs = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_SIGNATURES);
				if (sigs == null)
					return ""; //$NON-NLS-1$
				return sigs;
		}
	
		/**
		 * Sets the signatures of the output
		 * @param signatures 
		 */
		public void setSignatures(String signatures) {
			// The assertion only runs when assertions are enabled; without them a read-only view
			// still reaches the write below.
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$	
			// Signatures are only stored at a single level; with more levels the call returns
			// silently and the inherited value stays in effect.
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_SIGNATURES, signatures);
		}
		
		/**
		 * the command for the build spec
		 * @param buildSpec 
		 * @return the command
		 */
		public String fetchCommand(String buildSpec) {
			// The spec name ends the key, so every spec has its own command; a missing command
			// gives "", which lets equalsBuildToolCMD call equals without null checks.
			String cmd = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_COMMAND+buildSpec);
			if (cmd == null)
				return ""; //$NON-NLS-1$
			return cmd;
		}

		/**
		 * Sets the command for the build spec
		 * @param buildSpec 
		 * @param command 
		 */
		public void putCommand(String buildSpec, String command) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// With a single level there is nothing to inherit from, so the command, null included,
			// is written as given.
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_COMMAND+buildSpec, command);
			} else {
				// Clearing the level 0 entry first makes the following read return only what the
				// other levels provide, that is, the inherited command.
				fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_COMMAND+buildSpec, null);
				String oldCmd = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_COMMAND+buildSpec);				
				// An override is kept only when an inherited command exists and differs from the
				// new one. Example: inherited "make" and new "make" leave level 0 empty so the
				// value stays inherited; new "gmake" stores "gmake". With no inherited command,
				// nothing is stored at level 0.
				if (oldCmd != null && !oldCmd.equals(command))
					fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_COMMAND+buildSpec, command);
			}
		}

		/**
		 * verifies if the command is inherited from workspace attributes for the build spec
		 * @param buildSpec 
		 */
		public boolean isCommandInherited(String buildSpec) {
			// A command counts as inherited only when it exists and the level reported for it is
			// above 0; an absent command and one held at level 0 both give false.
			if (fAttributes.hasAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_COMMAND+buildSpec)) {
				if (fAttributes.getLevelOfAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_COMMAND+buildSpec)>0)
					return true;
				else
					return false;
			} else {
				return false;
			} 
		}

		/**
		 * the toolflags for the build spec
		 * @param buildSpec 
		 * @return the tool flags
		 */
		public String fetchToolFlags(String buildSpec) {
			// Same lookup as fetchCommand but under the "|flags|" suffix; absent flags give "".
			String toolFlags = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TOOLFLAGS+buildSpec);
			if (toolFlags == null)
				return ""; //$NON-NLS-1$
			return toolFlags;
		}

		/**
		 * sets the toolflags for the build spec
		 * @param buildSpec 
		 * @param toolflags 
		 */
		public void putToolFlags(String buildSpec, String toolflags) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Same override rule as putCommand: at more than one level, a value is only kept at
			// level 0 when an inherited value exists and differs.
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TOOLFLAGS+buildSpec, toolflags);
			} else {
				fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TOOLFLAGS+buildSpec, null);
				String oldToolFlags = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TOOLFLAGS+buildSpec);
				if (oldToolFlags != null && !oldToolFlags.equals(toolflags))
					fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TOOLFLAGS+buildSpec, toolflags);
			}
		}

		/**
		 * verifies if the toolflags are inherited from workspace attributes for the build spec
		 * @param buildSpec 
		 */
		public boolean isToolFlagsInherited(String buildSpec) {
			// Inherited means present and found at a level above 0; absent flags report false.
			if (fAttributes.hasAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TOOLFLAGS+buildSpec)) {
				if (fAttributes.getLevelOfAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TOOLFLAGS+buildSpec)>0)
					return true;
				else
					return false;
			} else {
				return false;
			} 
		}

		/**
		 * the debugflags for the build spec
		 * @param buildSpec 
		 * @return the debug flags
		 */
		public String fetchDebugFlags(String buildSpec) {
			// Debug flags are read per spec under "|dbgFlags|"; absent flags give "".
			String dbgFlags = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_DEBUGFLAGS+buildSpec);
			if (dbgFlags == null)
				return ""; //$NON-NLS-1$
			return dbgFlags;
		}

		/**
		 * Sets the debugflags for the build spec
		 * @param buildSpec 
		 * @param debugflags 
		 */
		public void putDebugFlags(String buildSpec, String debugflags) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// At a single level the flags are written directly; otherwise the putCommand override
			// rule applies.
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_DEBUGFLAGS+buildSpec, debugflags);
			} else {
				fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_DEBUGFLAGS+buildSpec, null);
				String oldDbgFlags = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_DEBUGFLAGS+buildSpec);
				if (oldDbgFlags != null && !oldDbgFlags.equals(debugflags))
					fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_DEBUGFLAGS+buildSpec, debugflags);
			}
		}

		/**
		 * verifies if the debugflags are inherited from workspace attributes for the build spec
		 * @param buildSpec 
		 */
		public boolean isDebugFlagsInherited(String buildSpec) {
			// Same inheritance test as isCommandInherited, applied to the debug flag key.
			if (fAttributes.hasAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_DEBUGFLAGS+buildSpec)) {
				if (fAttributes.getLevelOfAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_DEBUGFLAGS+buildSpec)>0)
					return true;
				else
					return false;
			} else {
				return false;
			} 
		}

		/**
		 * the non debug flags for the build spec
		 * @param buildSpec 
		 * @return the non debug flags
		 */
		public String fetchNonDebugFlags(String buildSpec) {
			// Non-debug flags are read per spec under "|nonDbgFlags|"; absent flags give "".
			String nonDbgFlags = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_NONDEBUGFLAGS+buildSpec);
			if (nonDbgFlags == null)
				return ""; //$NON-NLS-1$
			return nonDbgFlags;
		}

		/**
		 * Sets the non debug flags for the build spec
		 * @param buildSpec 
		 * @param nonDebugflags 
		 */
		public void putNonDebugFlags(String buildSpec, String nonDebugflags) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Written directly at a single level; otherwise level 0 is cleared and refilled only
			// for a differing value over an existing inherited one.
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_NONDEBUGFLAGS+buildSpec, nonDebugflags);
			} else {
				fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_NONDEBUGFLAGS+buildSpec, null);
				String oldNonDbgFlags = (String) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_NONDEBUGFLAGS+buildSpec);
				if (oldNonDbgFlags != null && !oldNonDbgFlags.equals(nonDebugflags))
					fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_NONDEBUGFLAGS+buildSpec, nonDebugflags);
			}
		}

		/**
		 * verifies if the non debug flags are inherited from workspace attributes for the build spec
		 * @param buildSpec 
		 */
		public boolean isNonDebugFlagsInherited(String buildSpec) {
			// Same inheritance test as isCommandInherited, applied to the non-debug flag key.
			if (fAttributes.hasAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_NONDEBUGFLAGS+buildSpec)) {
				if (fAttributes.getLevelOfAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_NONDEBUGFLAGS+buildSpec)>0)
					return true;
				else
					return false;
			} else {
				return false;
			} 
		}

		/**
		 * the derived file signatures for the build spec
		 * @param buildSpec 
		 * @return the derived file signatures
		 */
		public String fetchDerivedFileSignatures(String buildSpec) {
			// Derived file signatures are kept per spec under "|derivedSigs|"; absent signatures
			// give "".
			String derivedSigs = (String) fAttributes.getAttribute(
				BUILDTOOL_ROOT+fToolName+BUILDTOOL_DERIVEDFILESIGS+buildSpec);
			if (derivedSigs == null)
				return ""; //$NON-NLS-1$
			return derivedSigs;
		}

		/**
		 * Sets the derived file signatures for the build spec
		 * @param buildSpec 
		 * @param derivedsig 
		 */
		public void putDerivedFileSignatures(String buildSpec, String derivedsig) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Like setSignatures, this only writes at a single level and is silently ignored
			// otherwise.
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_DERIVEDFILESIGS+buildSpec, derivedsig);
		}
	
		/**
		 * verifies if the tools works on objects
		 * @return if the tool works on objects
		 */
		public boolean isTargetObject() {
			// The flag is stored as a Boolean; an absent entry means false.
			Boolean isObject = (Boolean) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TARGETISOBJECT);
			if (isObject == null)
				return false;
			return isObject.booleanValue();
		}

		/**
		 * Sets if the tools works on objects
		 * @param isObject 
		 */
		public void setTargetObject(boolean isObject) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// The boolean is autoboxed to the Boolean that isTargetObject casts back; as with the
			// other flags, it is only set at a single level.
			fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TARGETISOBJECT, isObject);
		}

		/**
		 * verifies if the tool accepts filenames as arguments
		 * @return if the tool accepts filenames
		 */
		public boolean isTargetPassAble() {
			// Stored as a Boolean like the object flag; absence means false.
			Boolean isPassAble = (Boolean) fAttributes.getAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TARGETCANBEPASSED);
			if (isPassAble == null)
				return false;
			return isPassAble.booleanValue();
		}

		/**
		 * Sets if the tool accepts filenames as arguments
		 * @param isPassAble 
		 */
		public void setTargetPassAble(boolean isPassAble) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// Only written at a single level; with more levels the inherited flag is left as it
			// is.
			fCurrentLevel.setAttribute(BUILDTOOL_ROOT+fToolName+BUILDTOOL_TARGETCANBEPASSED, isPassAble);
		}
		
	}

	
	/**
	 * View over one global macro, whose single value is not tied to a build spec; it uses the same
	 * read-through and override rules as the tool views.
	 */
	private static class GlobalBuildMacro implements IGlobalBuildMacro {
					
		private String fMacroName;
		private WRLeveledAttributes fAttributes;
		private WRAttributesStore fCurrentLevel;
		private boolean fReadOnly;
		private boolean fProjectAttributes;
		
		protected GlobalBuildMacro(String name, WRLeveledAttributes attr, boolean readonly) {
			fMacroName = name;
			fAttributes = attr;
			fCurrentLevel = (WRAttributesStore) fAttributes.getAttributesOfLevel(0);
			fReadOnly = readonly;
			fProjectAttributes = fAttributes.getNumberOfLevels() <= 1;
		}

		/**
		 * the value of the macro
		 * @return the value 
		 */
		public String getValue() {	
			// The key has no spec part, so one value serves every spec; absence gives "".
			String value = (String) fAttributes.getAttribute(GLOBALBUILDMACRO_ROOT+fMacroName);
			if (value == null)
				return ""; //$NON-NLS-1$
			return value;		
		}
	
		/**
		 * Sets the value of the macro
		 * @param value 
		 */
		public void setValue(String value) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// At a single level the value is written as given.
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(GLOBALBUILDMACRO_ROOT+fMacroName, value);
			} else {
				// Clearing level 0 first exposes the inherited value for the comparison that
				// follows.
				fCurrentLevel.setAttribute(GLOBALBUILDMACRO_ROOT+fMacroName, null);
				String oldValue = (String) fAttributes.getAttribute(GLOBALBUILDMACRO_ROOT+fMacroName);
				// Only a value that differs from an existing inherited one is kept, e.g. inherited
				// "bin" and new "out" stores "out", while new "bin" leaves the entry cleared and
				// inherited.
				if (oldValue != null && !oldValue.equals(value))
					fCurrentLevel.setAttribute(GLOBALBUILDMACRO_ROOT+fMacroName, value);
			}
		}

		/**
		 * verifies if the macro value is inherited from workspace attributes
		 */
		public boolean isValueInherited() {
			// Inherited means present and found at a level above 0.
			if (fAttributes.hasAttribute(GLOBALBUILDMACRO_ROOT+fMacroName)) {
				if (fAttributes.getLevelOfAttribute(GLOBALBUILDMACRO_ROOT+fMacroName)>0)
					return true;
				else
					return false;
			} else {
				return false;
			} 
		}
			
	}

	
	/**
	 * View over one macro whose value is kept separately for each build spec under the "|value|"
	 * suffix.
	 */
	private static class BuildMacro implements IBuildMacro {
					
		private String fMacroName;
		private WRLeveledAttributes fAttributes;
		private WRAttributesStore fCurrentLevel;
		private boolean fReadOnly;
		private boolean fProjectAttributes;

		protected BuildMacro(String name, WRLeveledAttributes attr, boolean readonly) {
			fMacroName = name;
			fAttributes = attr;
			fCurrentLevel = (WRAttributesStore) fAttributes.getAttributesOfLevel(0);
			fReadOnly = readonly;
			fProjectAttributes = fAttributes.getNumberOfLevels() <= 1;
		}

		/**
		 * the value of the macro
		 * @param buildSpec 
		 * @return the value 
		 */
		public String fetchValue(String buildSpec) {
			// The spec name ends the key; absence gives "", which calculateOverriddenMacros
			// compares directly.
			String value = (String) fAttributes.getAttribute(BUILDMACRO_ROOT+fMacroName+BUILDMACRO_VALUE+buildSpec);
			if (value == null)
				return ""; //$NON-NLS-1$
			return value;		
		}
	
		/**
		 * Sets the value of the macro
		 * @param buildSpec 
		 * @param value 
		 */
		public void putValue(String buildSpec, String value) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// At a single level the value for this spec is written as given.
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(BUILDMACRO_ROOT+fMacroName+BUILDMACRO_VALUE+buildSpec, value);
			} else {
				// Clearing level 0 first lets the next read return the inherited value for this
				// spec.
				fCurrentLevel.setAttribute(BUILDMACRO_ROOT+fMacroName+BUILDMACRO_VALUE+buildSpec, null);
				String oldValue = (String) fAttributes.getAttribute(BUILDMACRO_ROOT+fMacroName+BUILDMACRO_VALUE+buildSpec);
				// Kept only when an inherited value exists and differs; an equal value leaves the
				// spec inheriting.
				if (oldValue != null && !oldValue.equals(value))
					fCurrentLevel.setAttribute(BUILDMACRO_ROOT+fMacroName+BUILDMACRO_VALUE+buildSpec, value);
			}
		}

		/**
		 * verifies if the macro value is inherited from workspace attributes for a certain build spec
		 * @param buildSpec 
		 */
		public boolean isValueInherited(String buildSpec) {
			// Inherited means present for this spec and found at a level above 0.
			if (fAttributes.hasAttribute(BUILDMACRO_ROOT+fMacroName+BUILDMACRO_VALUE+buildSpec)) {
				if (fAttributes.getLevelOfAttribute(BUILDMACRO_ROOT+fMacroName+BUILDMACRO_VALUE+buildSpec)>0)
					return true;
				else
					return false;
			} else {
				return false;
			} 
		}
		
	}

	
	/**
	 * Rule view bound to a plain WRAttributesStore instead of the leveled attributes. BuildInfo
	 * passes its level 0 store, so rule values are never inherited, and the setters write without
	 * the single-level check the other views use.
	 */
	private static class BuildRule implements IBuildRule {
					
		private String fRuleName;
		private WRAttributesStore fAttributes;
		private boolean fReadOnly;

		protected BuildRule(String name, WRAttributesStore attr, boolean readonly) {
			fRuleName = name;
			fAttributes = attr;
			fReadOnly = readonly;
		}

		public String getValue() {	
			// Absence gives "".
			String value = (String) fAttributes.getAttribute(BUILDRULE_ROOT+fRuleName+BUILDRULE_VALUE);
			if (value == null)
				return ""; //$NON-NLS-1$
			return value;		
		}
	
		public void setValue(String value){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Writes straight to the store it was given; there is no inherited value to compare
			// with.
			fAttributes.setAttribute(BUILDRULE_ROOT+fRuleName+BUILDRULE_VALUE, value);
		}

		public boolean isCommand(){
			// Stored as a Boolean; absence means false.
			Boolean isCommand = (Boolean) fAttributes.getAttribute(BUILDRULE_ROOT+fRuleName+BUILDRULE_ISCOMMAND);
			if (isCommand == null)
				return false;
			return isCommand.booleanValue();		
		}

		public void setCommand(boolean bExternal){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			fAttributes.setAttribute(BUILDRULE_ROOT+fRuleName+BUILDRULE_ISCOMMAND, Boolean.valueOf(bExternal));
		}

		public int getRefreshType() {
			// An absent entry and a stored -1 both give 4, so -1 stands for the default; e.g.
			// stored 2 gives 2 and stored -1 gives 4.
			Integer iType = (Integer) fAttributes.getAttribute(BUILDRULE_ROOT+fRuleName+BUILDRULE_REFRESHTYPE);
			if ((iType == null) || (iType.intValue() == -1))
				return 4;
			return iType.intValue();
		}

		public void setRefreshType(int iType){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// -1 is replaced by 4 before storing, so this setter never leaves -1 in the store.
			if (iType == -1) iType = 4;
			fAttributes.setAttribute(BUILDRULE_ROOT+fRuleName+BUILDRULE_REFRESHTYPE, Integer.valueOf(iType));
		}
	}

	
	/**
	 * Settings view for one resource or build target element. It keeps the leveled attributes
	 * chosen at construction and caches one view object per tool, macro, global macro and rule
	 * name, so repeated fetches of a name on the same BuildInfo return the same object.
	 */
	private static class BuildInfo implements IBuildInfo {
		
		// private helpers for data access & caching for hashes of objects
		private WRLeveledAttributes fAttributes;
		private WRAttributesStore fCurrentLevel;
		private IResource fResource;
		private IWRBuildTargetElement fElement;
		/**
		 * These caches are filled lazily by the create and fetch methods and live only in this
		 * BuildInfo; another BuildInfo for the same resource builds its own views over its own
		 * attributes.
		 */
		private HashMap<String,BuildTool> fBuildTools;
		private HashMap<String,BuildMacro> fBuildMacros;
		private HashMap<String,GlobalBuildMacro> fGlobalBuildMacros;
		private HashMap<String,BuildRule> fBuildRules;
		private boolean fReadOnly;
		/**
		 * Fixed at construction and also passed on to each child view; when false, most setters
		 * and the create and remove methods do nothing.
		 */
		private boolean fProjectAttributes;
		/**
		 * Set for the workspace root, which saveBuildInfo asserts is never saved; the element
		 * constructor leaves it false.
		 */
		private boolean fRootResource;
		
		protected BuildInfo(IResource res, boolean readonly) {
			fResource = res;
			fElement = null;
			// The workspace root is always opened writable, whatever readonly says.
			fRootResource = fResource instanceof IWorkspaceRoot;
			if (fRootResource)
				fReadOnly = false;
			else
				fReadOnly = readonly;
			// deliver attribute configuration for element
			if (fReadOnly) {
				// A resource inside a project gets its leveled attributes from the project
				// manager, read-only or writable according to fReadOnly. A resource without a
				// project, such as the workspace root, gets a new empty store wrapped in
				// WRLeveledAttributes.
				if (fResource.getProject() != null) {
					fAttributes = WRProjectAttributesManager.getInstance(fResource.getProject()). getReadOnlyLeveledAttributes(fResource);
				} else {
					fAttributes = new WRLeveledAttributes(new WRAttributesStore());
				}
			} else {// deliver attribute configuration for element
				if (fResource.getProject() != null) {
					fAttributes = WRProjectAttributesManager.getInstance(fResource.getProject()).getLeveledAttributes(fResource);
				} else {
					fAttributes = new WRLeveledAttributes(new WRAttributesStore());
				}
			}
			// Level 0 and the single-level flag are taken once here; every child view receives
			// this same fAttributes.
			fCurrentLevel = (WRAttributesStore)fAttributes.getAttributesOfLevel(0);
			fProjectAttributes = fAttributes.getNumberOfLevels() <= 1;
			// init hashes
			fBuildTools = new HashMap<String,BuildTool>();
			fBuildMacros = new HashMap<String,BuildMacro>();
			fGlobalBuildMacros = new HashMap<String,GlobalBuildMacro>();
			fBuildRules = new HashMap<String,BuildRule>();
		}

		protected BuildInfo(IWRBuildTargetElement elem, boolean readonly) {
			fElement = elem;
			fResource = null;
			// Element views honour readonly as given and take their leveled attributes from the
			// element itself, read-only or writable as requested.
			fReadOnly = readonly;
			// deliver attribute configuration for element
			if (fReadOnly)
				fAttributes = (WRLeveledAttributes) fElement.getReadOnlyLeveledAttributes();
			else
				fAttributes = (WRLeveledAttributes) fElement.getLeveledAttributes();
			fCurrentLevel = (WRAttributesStore)fAttributes.getAttributesOfLevel(0);
			fProjectAttributes = fAttributes.getNumberOfLevels() <= 1;
			// init hashes
			fBuildTools = new HashMap<String,BuildTool>();
			fBuildMacros = new HashMap<String,BuildMacro>();
			fGlobalBuildMacros = new HashMap<String,GlobalBuildMacro>();
			fBuildRules = new HashMap<String,BuildRule>();
		}

		protected BuildInfo(IResource res, Map<String,Object> additionalInfo) {
			fResource = res;
			fElement = null;
			// Always writable; the resource's project goes straight to the manager, so this
			// constructor needs a resource that belongs to a project.
			fReadOnly = false;
			// deliver attribute configuration for element
			fAttributes = WRProjectAttributesManager.getInstance(fResource.getProject()).getLeveledAttributes(fResource);
			fCurrentLevel = (WRAttributesStore)fAttributes.getAttributesOfLevel(0);
			fProjectAttributes = fAttributes.getNumberOfLevels() <= 1;
			fRootResource = fResource instanceof IWorkspaceRoot;
			// set additional information in attributestore
			Iterator<Map.Entry<String, Object>> itAdditionalInfo = additionalInfo.entrySet().iterator();
			while (itAdditionalInfo.hasNext()) {
				Map.Entry<String, Object> key = itAdditionalInfo.next();
				if (key.getKey() != null)
					fCurrentLevel.setAttribute(key.getKey(), key.getValue());
			}

			// init hashes
			fBuildTools = new HashMap<String,BuildTool>();
			fBuildMacros = new HashMap<String,BuildMacro>();
			fGlobalBuildMacros = new HashMap<String,GlobalBuildMacro>();
			fBuildRules = new HashMap<String,BuildRule>();
		}
		protected BuildInfo(IResource res, IWRAttributesStore attr) {
			fResource = res;
			fElement = null;
			fReadOnly = false;
			// Same fallback as the first resource constructor: without a project, a new empty
			// store is wrapped instead.
			if (fResource.getProject() != null) {
				fAttributes = WRProjectAttributesManager.getInstance(fResource.getProject()).getLeveledAttributes(fResource);
			} else {
				fAttributes = new WRLeveledAttributes(new WRAttributesStore());
			}
			fCurrentLevel = (WRAttributesStore)fAttributes.getAttributesOfLevel(0);			
			fProjectAttributes = fAttributes.getNumberOfLevels() <= 1;
			fRootResource = fResource instanceof IWorkspaceRoot;
			// set additional information in attributestore
			if (attr != null) {
				// A null store adds nothing; otherwise each non-null key and its value are copied
				// into level 0, as in the Map constructor.
				Iterator<String> itAdditionalInfo = attr.keyIterator();
				while (itAdditionalInfo.hasNext()) {
					String key = itAdditionalInfo.next();
					if (key != null)
						fCurrentLevel.setAttribute(key, attr.getAttribute(key));
				}
			}
			// init hashes
			fBuildTools = new HashMap<String,BuildTool>();
			fBuildMacros = new HashMap<String,BuildMacro>();
			fGlobalBuildMacros = new HashMap<String,GlobalBuildMacro>();
			fBuildRules = new HashMap<String,BuildRule>();
		}
	// Zugriffsmethoden
		
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#saveBuildInfo()
		 */
		public void saveBuildInfo() {
			// Saving needs a writable view, and the workspace root is not meant to be saved.
			assert !fReadOnly : "Trying to save READONLY BuildInterfaces"; //$NON-NLS-1$		
			assert !fRootResource : "Trying to save Settings for WRRoot"; //$NON-NLS-1$		
			IWRAttributesStore resourceAttr = null;
			Iterator<String> itKeys = null;
			// The target store comes from the project manager for a resource view or from the
			// element for an element view; a view with neither returns without saving.
			if(fResource != null ) {
				resourceAttr = WRProjectAttributesManager.getInstance(fResource.getProject()).getAttributes(fResource);
				itKeys = WRProjectAttributesManager.getInstance(fResource.getProject()).getAttributes(fResource).keyIterator();
			} else {
				if (fElement != null) {
					resourceAttr = fElement.getAttributes();
					itKeys = fElement.getAttributes().keyIterator();
				} else {
					return;
				}
			}						
			// remove all old build information
			while (itKeys.hasNext()) {
				// Every "BLD::Info" key in the target is cleared first, so settings removed from
				// level 0 also vanish from the saved attributes; keys with other prefixes,
				// including PREFERRED_DEFAULT_SPEC, are left alone.
				String key = itKeys.next();
				if (key.startsWith("BLD::Info")) {				 //$NON-NLS-1$
					resourceAttr.setAttribute(key, null);
				}
			}
			// store current build information
			itKeys = fCurrentLevel.keyIterator();
			while (itKeys.hasNext()) {
				String key = itKeys.next();
				if (key.startsWith("BLD::Info")) {				 //$NON-NLS-1$
					resourceAttr.setAttribute(key, fCurrentLevel.getAttribute(key));
				}
			}
			// The updated store is handed back to the manager or the element, which is what makes
			// the changes take effect.
			if(fResource != null ) {
				WRProjectAttributesManager.getInstance(fResource.getProject()).setAttributes(fResource, resourceAttr);
			} else {
				if (fElement != null) {
					fElement.setAttributes(resourceAttr);
				} else {
					return;
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#saveBuildInfo(com.belretec.pb.core.api.project.IWRAttributesStore)
		 */
		public IWRAttributesStore saveBuildInfo(IWRAttributesStore attributes) {
			assert !fReadOnly : "Trying to save READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Works on the store returned by getCopy and returns it, instead of going through the
			// project manager or element; the workspace-root assertion of the other overload is
			// not made here.
			IWRAttributesStore attributeCopy = attributes.getCopy();
			// remove all old build information
			Iterator<String> itKeys = attributeCopy.getCopy().keyIterator();
			while (itKeys.hasNext()) {
				String key = itKeys.next();
				if (key.startsWith("BLD::Info")) {				 //$NON-NLS-1$
					attributeCopy.setAttribute(key, null);
				}
			}
			// store current build information
			itKeys = fCurrentLevel.keyIterator();
			while (itKeys.hasNext()) {
				String key = itKeys.next();
				if (key.startsWith("BLD::Info")) {				 //$NON-NLS-1$
					attributeCopy.setAttribute(key, fCurrentLevel.getAttribute(key));
				}
			}
			return attributeCopy;
		}
		
		
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getBuildSpec()
		 */
		public String[] getBuildSpec() {
			// The spec list is read through the leveled view and turned into an array; absence
			// gives an empty array, e.g. a stored [Debug, Release] gives {"Debug", "Release"}.
			@SuppressWarnings("unchecked") List<String> buildSpecs = (List<String>) fAttributes.getAttribute(BUILDSPECLIST);
			String[] specs = new String[0]; 
			if (buildSpecs != null)
				specs = buildSpecs.toArray(specs);
			return specs;
		}
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setBuildSpec(java.lang.String[])
		 */
		public void setBuildSpec(String[] specs) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Build specs are only set at a single level; otherwise the call is ignored.
			if (!fProjectAttributes)
				return;
			ArrayList<String> buildSpecs = null;
			// The array is copied into a new ArrayList; a null array stores null, after which
			// getBuildSpec returns an empty array.
			if (specs != null) {
				buildSpecs = new ArrayList<String>(Arrays.asList(specs));
			} 
			fCurrentLevel.setAttribute(BUILDSPECLIST, buildSpecs);
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#addBuildSpec(java.lang.String)
		 */
		public void addBuildSpec(String spec) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// Null or empty names are ignored. A new list is built from the current one plus the
			// name, e.g. [Debug] and "Release" give [Debug, Release]; the list read from the
			// attributes is not changed in place.
			if (spec != null && spec.length()>0) {
				ArrayList<String> newSpecs = new ArrayList<String>();
				@SuppressWarnings("unchecked") List<String> buildSpecs = (List<String>) fAttributes.getAttribute(BUILDSPECLIST);
				if (buildSpecs != null)
					newSpecs.addAll(buildSpecs);
				newSpecs.add(spec);
				fCurrentLevel.setAttribute(BUILDSPECLIST, newSpecs);
			} 
		}

		/** 
		 * retrieves the default build spec 
		 * @return the build spec 
		 */
		public String getDefaultBuildSpec() {
			// Absence gives "".
			String spec = (String)fAttributes.getAttribute(DEFAULTBUILDSPEC);
			if (spec == null)
				return ""; //$NON-NLS-1$
			return spec;
		}

		/** 
		 * sets the default build spec 
		 * @param spec the build spec 
		 */
		public void setDefaultBuildSpec(String spec) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(DEFAULTBUILDSPEC, spec);
		}


		/** 
		 * retrieves the default debugmode
		 * 
		 * A missing or unparsable value counts as debug mode; a numeric
		 * string value is debug mode unless it is 0.
		 * 
		 * @return the default debugmode 
		 */
		public boolean getDefaultDebugMode() {
			// Example: an absent entry gives true, "0" gives false, "2" gives true, and "yes"
			// throws NumberFormatException, which the catch turns into true.
			Object value = fAttributes.getAttribute(DEFAULTDEBUGMODE);
			if (value == null)
				return true;
			if (value instanceof String) {
				try {
					if (Integer.parseInt((String) value) == 0)
						return false;
					return true;
				} catch (NumberFormatException ex) {
					return true;
				}
			}
			// Any value that is neither null nor a String is taken as the Boolean that
			// setDefaultDebugMode stores.
			return ((Boolean) value).booleanValue();
		}

		/** 
		 * sets the default debugmode
		 * 
		 * @param bMode
		 *            the debugmode = true
		 */
		public void setDefaultDebugMode(boolean bMode) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// Stored as an autoboxed Boolean, only at a single level.
			fCurrentLevel.setAttribute(DEFAULTDEBUGMODE, bMode);
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#createBuildTool(java.lang.String)
		 */
		public IBuildTool createBuildTool(String name) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// A cached view is returned as is, even when fProjectAttributes is false.
			BuildTool tool = fBuildTools.get(name);
			// Without a cached view, a new one is made only at a single level; otherwise the
			// method returns null, so callers have to check the result.
			if (tool == null && fProjectAttributes) {
				tool = new BuildTool(name, fAttributes, fReadOnly);
				fBuildTools.put(name, tool);	
				// The name list is read through the leveled view, and a fresh ArrayList with the
				// name appended is written to level 0; a name already listed causes no write.
				@SuppressWarnings("unchecked") List<String> tools = (List<String>) fAttributes.getAttribute(BUILDTOOL_LIST);
				if (tools == null) {
					tools = new ArrayList<String>();
				} 
				if (!tools.contains(name)){
					ArrayList<String> newTools = new ArrayList<String>(tools);
					newTools.add(name);
					fCurrentLevel.setAttribute(BUILDTOOL_LIST, newTools);
				}
			}
			return tool;
		}
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#fetchBuildTool(java.lang.String)
		 */
		public IBuildTool fetchBuildTool(String name) {
			// Works at any number of levels, but only for names already in the tool list; an
			// unknown name gives null and nothing is cached.
			BuildTool tool = fBuildTools.get(name);
			if (tool == null) {
				@SuppressWarnings("unchecked") List<String> tools = (List<String>) fAttributes.getAttribute(BUILDTOOL_LIST);
				if (tools != null && tools.contains(name)) {
					tool = new BuildTool(name, fAttributes, fReadOnly);
					fBuildTools.put(name, tool);	
				} 
			}
			return tool;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#removeBuildTool(java.lang.String)
		 */
		public void removeBuildTool(String name) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// The cached view is dropped first; a view a caller already holds still points at the
			// same keys, which are cleared below.
			fBuildTools.remove(name);
			// The list is rewritten without the name only when it contains the name.
			@SuppressWarnings("unchecked") List<String> tools = (List<String>) fAttributes.getAttribute(BUILDTOOL_LIST);
			if (tools != null && tools.contains(name)) {
				ArrayList<String> newTools = new ArrayList<String>(tools);
				newTools.remove(name);
				fCurrentLevel.setAttribute(BUILDTOOL_LIST, newTools);
			} 
			// remove settings for tool
			Iterator<String> itKeys = fCurrentLevel.getCopy().keyIterator();
			// The trailing "|" limits the match to this tool: for "cc" it clears
			// "BLD::Info|Tool|cc|cmd|Debug" but not "BLD::Info|Tool|cc2|sigs". Only level 0 keys
			// are cleared, and they are listed from a copy of the store.
			String buildToolRootSlot = BUILDTOOL_ROOT+name+"|"; //$NON-NLS-1$
			while (itKeys.hasNext()) {
				String key = itKeys.next();
				if (key.startsWith(buildToolRootSlot))
					fCurrentLevel.setAttribute(key, null);
			}	
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#keysBuildTool()
		 */
		public String[] keysBuildTool() {
			// Returns the tool names in list order, or an empty array when no list exists.
			String[] keys = new String[0];
			@SuppressWarnings("unchecked") List<String> tools = (List<String>) fAttributes.getAttribute(BUILDTOOL_LIST);
			if (tools != null)
				keys = tools.toArray(keys);
			return keys;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#createBuildMacro(java.lang.String)
		 */
		public IBuildMacro createBuildMacro(String name) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Same create pattern as createBuildTool: a cached view is returned, a new one is made
			// only at a single level, otherwise the result is null.
			BuildMacro macro = fBuildMacros.get(name);
			if (macro == null && fProjectAttributes) {
				macro = new BuildMacro(name, fAttributes, fReadOnly);
				fBuildMacros.put(name, macro);	
				// The macro name is appended to a fresh copy of the list and written to level 0,
				// and only when it is not listed yet.
				@SuppressWarnings("unchecked") List<String> macros = (List<String>) fAttributes.getAttribute(BUILDMACRO_LIST);
				if (macros == null) {
					macros = new ArrayList<String>();
				} 
				if (!macros.contains(name)){
					ArrayList<String> newMacros = new ArrayList<String>(macros);
					newMacros.add(name);
					fCurrentLevel.setAttribute(BUILDMACRO_LIST, newMacros);
				}
			}
			return macro;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#fetchBuildMacro(java.lang.String)
		 */
		public IBuildMacro fetchBuildMacro(String name) {
			// Only names in the macro list produce a view; anything else gives null.
			BuildMacro macro = fBuildMacros.get(name);
			if (macro == null) {
				@SuppressWarnings("unchecked") List<String> macros = (List<String>) fAttributes.getAttribute(BUILDMACRO_LIST);
				if (macros != null && macros.contains(name)) {
					macro = new BuildMacro(name, fAttributes, fReadOnly);
					fBuildMacros.put(name, macro);	
				} 
			}
			return macro;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#removeBuildMacro(java.lang.String)
		 */
		public void removeBuildMacro(String name) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// Drops the cached view, rewrites the list without the name, then clears the macro's
			// level 0 keys.
			fBuildMacros.remove(name);
			@SuppressWarnings("unchecked") List<String> macros = (List<String>) fAttributes.getAttribute(BUILDMACRO_LIST);
			if (macros != null && macros.contains(name)) {
				ArrayList<String> newMacros = new ArrayList<String>(macros);
				newMacros.remove(name);
				fCurrentLevel.setAttribute(BUILDMACRO_LIST, newMacros);
			} 
			// remove settings for macro
			Iterator<String> itKeys = fCurrentLevel.getCopy().keyIterator();
			// The trailing "|" keeps macro "OUT" from matching "OUT2"; for example,
			// "BLD::Info|Macro|OUT|value|Debug" is cleared.
			String buildMacroRootSlot = BUILDMACRO_ROOT+name+"|"; //$NON-NLS-1$
			while (itKeys.hasNext()) {
				String key = itKeys.next();
				if (key.startsWith(buildMacroRootSlot))
					fCurrentLevel.setAttribute(key, null);
			}	
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#keysBuildMacro()
		 */
		public String[] keysBuildMacro() {
			// Macro names in list order, or an empty array when none are listed.
			String[] keys = new String[0];
			@SuppressWarnings("unchecked") List<String> macros = (List<String>) fAttributes.getAttribute(BUILDMACRO_LIST);
			if (macros != null)
				keys = macros.toArray(keys);
			return keys;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#fetchBuildInclude(java.lang.String)
		 */
		public String[] fetchBuildInclude(String spec) {
			// The spec's include list is read through the leveled view and returned as an array;
			// absence gives an empty array, never null.
			String[] includes = new String[0];
			@SuppressWarnings("unchecked") List<String> inclPaths = (List<String>) fAttributes.getAttribute(BUILDINCLUDE_ROOT+spec);
			if (inclPaths != null)
				includes = inclPaths.toArray(includes);
			return includes;
		}
		
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#putBuildInclude(java.lang.String, java.lang.String[])
		 */
		public void putBuildInclude(String spec, String[] includes) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Each element is copied in order; a null array becomes a null list.
			ArrayList<String> inclPaths = new ArrayList<String>();
			if (includes != null ) {
				for (int iInc = 0; iInc < includes.length; iInc++) {
					inclPaths.add(includes[iInc]);
				}
			} else {
				inclPaths = null;
			}
			// At a single level the list, or null, is written as given.
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(BUILDINCLUDE_ROOT+spec, inclPaths);
			} else {
				// Level 0 is cleared and the inherited list read back. Unlike the string setters,
				// the new list is also stored when nothing is inherited. Example: inherited [inc]
				// and new [inc] leave level 0 empty, while new [inc, gen] is stored.
				fCurrentLevel.setAttribute(BUILDINCLUDE_ROOT+spec, null);
				@SuppressWarnings("unchecked") List<String> oldInclPaths = (List<String>) fAttributes.getAttribute(BUILDINCLUDE_ROOT+spec);				
				if (oldInclPaths == null || !oldInclPaths.equals(inclPaths))
					fCurrentLevel.setAttribute(BUILDINCLUDE_ROOT+spec, inclPaths);
			}
		}	

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#isBuildIncludeInherited(java.lang.String)
		 */
		public boolean isBuildIncludeInherited(String buildSpec) {
			// An absent include list counts as not inherited.
			if (fAttributes.hasAttribute(BUILDINCLUDE_ROOT+buildSpec)) {
				if (fAttributes.getLevelOfAttribute(BUILDINCLUDE_ROOT+buildSpec)>0)
					return true;
				else
					return false;
			} else {
				return false;
			} 
		}
		
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#fetchLibraries(java.lang.String)
		 */
		public String[] fetchLibraries(String spec) {
			// Library directives for the spec as an array, empty when absent.
			String[] libraries = new String[0];
			@SuppressWarnings("unchecked") List<String> libDirectives = (List<String>) fAttributes.getAttribute(LIBRARIES_ROOT+spec);
			if (libDirectives != null)
				libraries = libDirectives.toArray(libraries);
			return libraries;
		}
		
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#putLibraries(java.lang.String, java.lang.String[])
		 */
		public void putLibraries(String spec, String[] libraries) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Copies the array in order; null becomes a null list.
			ArrayList<String> libs = new ArrayList<String>();
			if (libraries != null ) {
				for (int iInc = 0; iInc < libraries.length; iInc++) {
					libs.add(libraries[iInc]);
				}
			} else {
				libs = null;
			}
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(LIBRARIES_ROOT+spec, libs);
			} else {
				// Same override rule as putBuildInclude: the list is stored when nothing is
				// inherited or the inherited list differs element by element.
				fCurrentLevel.setAttribute(LIBRARIES_ROOT+spec, null);
				@SuppressWarnings("unchecked") List<String> oldLibs = (List<String>) fAttributes.getAttribute(LIBRARIES_ROOT+spec);				
				if (oldLibs == null || !oldLibs.equals(libs))
					fCurrentLevel.setAttribute(LIBRARIES_ROOT+spec, libs);
			}
		}	
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#isLibrariesInherited(java.lang.String)
		 */
		public boolean isLibrariesInherited(String buildSpec) {
			// Unlike isBuildIncludeInherited, an absent library list counts as inherited.
			if (fAttributes.hasAttribute(LIBRARIES_ROOT+buildSpec)) {
				if (fAttributes.getLevelOfAttribute(LIBRARIES_ROOT+buildSpec)>0)
					return true;
				else
					return false;
			} else 
				return true;
		}
		
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#fetchDefines(java.lang.String)
		 */
		public String[] fetchDefines(String spec) {
			// Defines for the spec as an array, empty when absent.
			String[] defines = new String[0];
			@SuppressWarnings("unchecked") List<String> definesDirectives = (List<String>) fAttributes.getAttribute(DEFINES_ROOT+spec);
			if (definesDirectives != null)
				defines = definesDirectives.toArray(defines);
			return defines;
		}
		
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#putDefines(java.lang.String, java.lang.String[])
		 */
		public void putDefines(String spec, String[] defines) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Copies the array in order; null becomes a null list.
			ArrayList<String> defs = new ArrayList<String>();
			if (defines != null ) {
				for (int iInc = 0; iInc < defines.length; iInc++) {
					defs.add(defines[iInc]);
				}
			} else {
				defs = null;
			}
			if (fProjectAttributes) {
				fCurrentLevel.setAttribute(DEFINES_ROOT+spec, defs);
			} else {
				// Same override rule as putBuildInclude, applied to the defines key.
				fCurrentLevel.setAttribute(DEFINES_ROOT+spec, null);
				@SuppressWarnings("unchecked") List<String> oldDefines = (List<String>) fAttributes.getAttribute(DEFINES_ROOT+spec);				
				if (oldDefines == null || !oldDefines.equals(defs))
					fCurrentLevel.setAttribute(DEFINES_ROOT+spec, defs);
			}
		}	
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#isDefinesInherited(java.lang.String)
		 */
		public boolean isDefinesInherited(String buildSpec) {
			// As with libraries, an absent define list counts as inherited.
			if (fAttributes.hasAttribute(DEFINES_ROOT+buildSpec)) {
				if (fAttributes.getLevelOfAttribute(DEFINES_ROOT+buildSpec)>0)
					return true;
				else
					return false;
			} else {
				return true;
			} 
		}
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getRedirectionDirRoot()
		 */
		public String getRedirectionDirRoot() {
			// Absence gives "".
			String rootDir = (String)fAttributes.getAttribute(REDIRECTIONROOTDIR);
			if (rootDir == null)
				return ""; //$NON-NLS-1$
			return rootDir;
		}
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setRedirectionDirRoot(java.lang.String)
		 */
		public void setRedirectionDirRoot(String rootDir) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Only written at a single level.
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(REDIRECTIONROOTDIR, rootDir);
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#fetchRedirectionDir(java.lang.String)
		 */
		public String fetchRedirectionDir(String spec) {
			// Redirection directory for one spec; absence gives "".
			String dir = (String)fAttributes.getAttribute(REDIRECTIONDIR_ROOT+spec);
			if (dir == null)
				return ""; //$NON-NLS-1$
			return dir;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#putRedirectionDir(java.lang.String, java.lang.String)
		 */
		public void putRedirectionDir(String spec, String redirectionDir) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Only written at a single level; with more levels the inherited directory stays in
			// place.
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(REDIRECTIONDIR_ROOT+spec, redirectionDir);
		}
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getBuildCommand()
		 */
		public String getBuildCommand() {	
			// Absence gives "".
			String cmd = (String) fAttributes.getAttribute(BUILDCOMMAND);
			if (cmd == null)
				return ""; //$NON-NLS-1$
			return cmd;		
		}
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setBuildCommand(java.lang.String)
		 */
		public void setBuildCommand(String command) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Only written at a single level.
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(BUILDCOMMAND, command);
		}
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#createGlobalBuildMacro(java.lang.String)
		 */
		public IGlobalBuildMacro createGlobalBuildMacro(String name) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// Same create pattern as createBuildTool: a cached view is returned, a new one only at
			// a single level, otherwise null.
			GlobalBuildMacro macro = fGlobalBuildMacros.get(name);
			if (macro == null && fProjectAttributes) {
				macro = new GlobalBuildMacro(name, fAttributes, fReadOnly);
				fGlobalBuildMacros.put(name, macro);	
				// The name is appended to a fresh copy of the global macro list, and only when it
				// is not listed yet.
				@SuppressWarnings("unchecked") List<String> macros = (List<String>) fAttributes.getAttribute(GLOBALBUILDMACRO_LIST);
				if (macros == null) {
					macros = new ArrayList<String>();
				} 
				if (!macros.contains(name)){
					ArrayList<String> newMacros = new ArrayList<String>(macros);
					newMacros.add(name);
					fCurrentLevel.setAttribute(GLOBALBUILDMACRO_LIST, newMacros);
				}
			}
			return macro;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#fetchGlobalBuildMacro(java.lang.String)
		 */
		public IGlobalBuildMacro fetchGlobalBuildMacro(String name) {
			// Only names in the global macro list produce a view; others give null.
			GlobalBuildMacro macro = fGlobalBuildMacros.get(name);
			if (macro == null) {
				@SuppressWarnings("unchecked") List<String> macros = (List<String>) fAttributes.getAttribute(GLOBALBUILDMACRO_LIST);
				if (macros != null && macros.contains(name)) {
					macro = new GlobalBuildMacro(name, fAttributes, fReadOnly);
					fGlobalBuildMacros.put(name, macro);	
				} 
			}
			return macro;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#removeGlobalBuildMacro(java.lang.String)
		 */
		public void removeGlobalBuildMacro(String name) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// Drops the cached view and rewrites the list without the name before the value key is
			// cleared.
			fGlobalBuildMacros.remove(name);
			@SuppressWarnings("unchecked") List<String> macros = (List<String>) fAttributes.getAttribute(GLOBALBUILDMACRO_LIST);
			if (macros != null && macros.contains(name)) {
				ArrayList<String> newMacros = new ArrayList<String>(macros);
				newMacros.remove(name);
				fCurrentLevel.setAttribute(GLOBALBUILDMACRO_LIST, newMacros);
			} 
			// remove settings for macro
			Iterator<String> itKeys = fCurrentLevel.getCopy().keyIterator();
			// A global macro has exactly one key, so the loop compares for equality; a prefix test
			// on "BLD::Info|GlobalMacro|OUT" would also clear "OUT2".
			String buildMacroRootSlot = GLOBALBUILDMACRO_ROOT+name;
			while (itKeys.hasNext()) {
				String key = itKeys.next();
				if (key.equals(buildMacroRootSlot))
					fCurrentLevel.setAttribute(key, null);
			}	
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#keysGlobalBuildMacro()
		 */
		public String[] keysGlobalBuildMacro() {
			String[] keys = new String[0];
			@SuppressWarnings("unchecked") List<String> macros = (List<String>) fAttributes.getAttribute(GLOBALBUILDMACRO_LIST);
			if (macros != null)
				keys = macros.toArray(keys);
			return keys;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getUserBuildRule()
		 */
		public String getUserBuildRule() {	
			// Absence gives "".
			String rule = (String) fAttributes.getAttribute(USERBUILDRULE);
			if (rule == null)
				return ""; //$NON-NLS-1$
			return rule;		
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setUserBuildRule(java.lang.String)
		 */
		public void setUserBuildRule(String rule){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(USERBUILDRULE, rule);
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getUserFolderBuildRule()
		 */
		public String getUserFolderBuildRule() {	
			String rule = (String) fAttributes.getAttribute(USERFOLDERBUILDRULE);
			if (rule == null)
				return ""; //$NON-NLS-1$
			return rule;		
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setUserFolderBuildRule(java.lang.String)
		 */
		public void setUserFolderBuildRule(String rule){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(USERFOLDERBUILDRULE, rule);
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getUserCleanRule()
		 */
		public String getUserCleanRule() {
			// An absent clean rule defaults to "clean".
			String rule = (String) fAttributes.getAttribute(USERCLEANRULE);
			if (rule == null)
				return "clean"; //$NON-NLS-1$
			return rule;		
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setUserCleanRule(java.lang.String)
		 */
		public void setUserCleanRule(String rule){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(USERCLEANRULE, rule);
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getUserFolderCleanRule()
		 */
		public String getUserFolderCleanRule() {	
			// An absent folder clean rule also defaults to "clean".
			String rule = (String) fAttributes.getAttribute(USERFOLDERCLEANRULE);
			if (rule == null)
				return "clean"; //$NON-NLS-1$
			return rule;		
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setUserFolderCleanRule(java.lang.String)
		 */
		public void setUserFolderCleanRule(String rule){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(USERFOLDERCLEANRULE, rule);
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getUserRebuildRule()
		 */
		public String getUserRebuildRule() {
			// An absent rebuild rule defaults to "clean all".
			String rule = (String) fAttributes.getAttribute(USERREBUILDRULE);
			if (rule == null)
				return "clean all"; //$NON-NLS-1$
			return rule;		
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setUserRebuildRule(java.lang.String)
		 */
		public void setUserRebuildRule(String rule){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			fCurrentLevel.setAttribute(USERREBUILDRULE, rule);
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#getRefreshType()
		 */
		public int getRefreshType() {
			// An absent entry and a stored -1 both give 0 here, whereas a BuildRule defaults to 4.
			Integer iType = (Integer) fAttributes.getAttribute(REFRESHTYPE);
			if ((iType == null) || (iType.intValue() == -1))
				return 0;
			return iType.intValue();
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#setRefreshType(int)
		 */
		public void setRefreshType(int iType){
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// -1 is stored as 0, matching the default that getRefreshType returns.
			if (iType == -1) iType = 0;
			fCurrentLevel.setAttribute(REFRESHTYPE, Integer.valueOf(iType));
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#createBuildRule(java.lang.String)
		 */
		public IBuildRule createBuildRule(String name) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			// A cached rule is returned as is; a new one is made only at a single level, otherwise
			// the result is null.
			BuildRule rule = fBuildRules.get(name);
			if (rule == null && fProjectAttributes) {
				// The rule is bound to level 0, and the rule list below is read from level 0 too,
				// so rules present only at other levels are not seen here.
				rule = new BuildRule(name, fCurrentLevel, fReadOnly);
				fBuildRules.put(name, rule);	
				@SuppressWarnings("unchecked") List<String> rules = (List<String>) fCurrentLevel.getAttribute(BUILDRULE_LIST);
				if (rules == null) {
					rules = new ArrayList<String>();
				} 
				if (!rules.contains(name)){
					ArrayList<String> newRules = new ArrayList<String>(rules);
					newRules.add(name);
					fCurrentLevel.setAttribute(BUILDRULE_LIST, newRules);
				}
			}
			return rule;
		}
	
		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#fetchBuildRule(java.lang.String)
		 */
		public IBuildRule fetchBuildRule(String name) {
			// The list is read from level 0 only; a name listed only at other levels gives null.
			BuildRule rule = fBuildRules.get(name);
			if (rule == null) {
				@SuppressWarnings("unchecked") List<String> rules = (List<String>) fCurrentLevel.getAttribute(BUILDRULE_LIST);
				if (rules != null && rules.contains(name)) {
					rule = new BuildRule(name, fCurrentLevel, fReadOnly);
					fBuildRules.put(name, rule);	
				} 
			}
			return rule;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#keysBuildRule()
		 */
		public String[] keysBuildRule() {
			// Rule names from level 0 in list order, or an empty array.
			String[] keys = new String[0];
			@SuppressWarnings("unchecked") List<String> rules = (List<String>) fCurrentLevel.getAttribute(BUILDRULE_LIST);
			if (rules != null)
				keys = rules.toArray(keys);
			return keys;
		}

		/* (non-Javadoc)
		 * @see com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo#removeBuildRule(java.lang.String)
		 */
		public void removeBuildRule(String name) {
			assert !fReadOnly : "Trying to set attributes in READONLY BuildInterfaces"; //$NON-NLS-1$		
			if (!fProjectAttributes)
				return;
			// Drops the cached rule and rewrites the level 0 list without the name.
			fBuildRules.remove(name);
			@SuppressWarnings("unchecked") List<String> rules = (List<String>) fCurrentLevel.getAttribute(BUILDRULE_LIST);
			if (rules != null && rules.contains(name)) {
				ArrayList<String> newRules = new ArrayList<String>(rules);
				newRules.remove(name);
				fCurrentLevel.setAttribute(BUILDRULE_LIST, newRules);
			} 
			// remove settings for rule
			Iterator<String> itKeys = fCurrentLevel.getCopy().keyIterator();
			// The trailing "|" keeps rule "all" from matching "allDebug"; every level 0 key under
			// "BLD::Info|BuildRule|all|" is cleared.
			String buildRuleRootSlot = BUILDRULE_ROOT+name+"|"; //$NON-NLS-1$
			while (itKeys.hasNext()) {
				String key = itKeys.next();
				if (key.startsWith(buildRuleRootSlot))
					fCurrentLevel.setAttribute(key, null);
			}	
		}

	}

	/**
	 * Eagerly created singleton with no state of its own; each getter below builds a new
	 * BuildInfo, so caches are never shared between calls.
	 */
	private static WRBuildInterfaces fInstance = new WRBuildInterfaces();
	
	public static WRBuildInterfaces getInstance() {
		return fInstance;		
	}

	/** 
	 * Private constructor, to be used internally
	 */
	private WRBuildInterfaces() {}

	/** 
	 * Delivers a readonly view onto the buildinfo for one resource.
	 * @param res the resource for which the buildinfo is requested
	 * @return the buildinfo for the requested resource
	 */
	public IBuildInfo getReadOnlyBuildInfo(IResource res) {
		// Read-only view; for the workspace root the BuildInfo constructor still makes it
		// writable.
		return new BuildInfo(res, true);
	}

	/** 
	 * Delivers a readonly view onto the buildinfo for one build target element.
	 * @param elem the element for which the buildinfo is requested
	 * @return the buildinfo for the requested element
	 */
	public IBuildInfo getReadOnlyBuildInfo(IWRBuildTargetElement elem) {
		// Read-only view built from the element's read-only leveled attributes.
		return new BuildInfo(elem, true);
	}

	/** 
	 * Delivers a view onto the buildinfo for one resource.
	 * @param res the resource for which the buildinfo is requested
	 * @return the buildinfo for the requested resource
	 */
	public IBuildInfo getBuildInfo(IResource res) {
		// Writable view; changes stay in level 0 until saveBuildInfo is called.
		return new BuildInfo(res, false);
	}

	/** 
	 * Delivers a view onto the buildinfo for one build target element.
	 * @param elem the element for which the buildinfo is requested
	 * @return the buildinfo for the requested element
	 */
	public IBuildInfo getBuildInfo(IWRBuildTargetElement elem) {
		// Writable view over the element's leveled attributes.
		return new BuildInfo(elem, false);
	}

	/** 
	 * Delivers a view onto the buildinfo for one resource.
	 * @param res the resource for which the buildinfo is requested
	 * @param attr the additional attributes for the buildinfo
	 * @return the buildinfo for the requested resource
	 */
	public IBuildInfo getBuildInfo(IResource res, IWRAttributesStore attr) {
		// Writable view with the entries of attr copied into level 0; a null attr adds nothing.
		return new BuildInfo(res, attr);
	}

	/** 
	 * Delivers a view onto the buildinfo for one resource.
	 * @param res the resource for which the buildinfo is requested
	 * @param additionalInfo
	 * @return the buildinfo for the requested resource
	 */
	public IBuildInfo getBuildInfo(IResource res, Map<String,Object> additionalInfo) {
		// Writable view with the map entries copied into level 0; the resource must belong to a
		// project.
		return new BuildInfo(res, additionalInfo);
	}


	/**
	 * checks if two tool definitions have identical build statements  
	 */
	public static boolean equalsBuildToolCMD(
		String[] buildSpecs,
		IBuildTool tool1,
		IBuildTool tool2) {
			boolean result = true;
			// The loop stops at the first spec where any value differs; an empty spec array gives
			// true.
			for (int iSpec = 0; iSpec < buildSpecs.length && result; iSpec++) {
				String spec = buildSpecs[iSpec];
				// Debug flags, non-debug flags, command and tool flags are compared in that order,
				// each only if the previous one matched; absent values are "" on both sides and so
				// count as equal. Signatures and the target flags are not compared.
				result = tool1.fetchDebugFlags(spec).equals(tool2.fetchDebugFlags(spec));
				if (result) {
					result = tool1.fetchNonDebugFlags(spec).equals(tool2.fetchNonDebugFlags(spec));
					if (result) {
						result = tool1.fetchCommand(spec).equals(tool2.fetchCommand(spec));
						if (result) {
							result = tool1.fetchToolFlags(spec).equals(tool2.fetchToolFlags(spec));
						}
					}
				}
			}
			return result;
	}

	/**
	 * checks if two file infos are identical for build purpose  
	 */
	public static boolean equalsBuildIncludes(
		String[] buildSpecs,
		IBuildInfo info1,
		IBuildInfo info2) {
		boolean result = true;
		for (int iSpec = 0; iSpec < buildSpecs.length && result; iSpec++) {
			String spec = buildSpecs[iSpec];
			// Arrays.equals is order-sensitive, so {a, b} and {b, a} differ; absent lists come
			// back as empty arrays and match each other.
			result = Arrays.equals(info1.fetchBuildInclude(spec),info2.fetchBuildInclude(spec));
		}
		return result;
	}

	/**
	 * checks if two file infos are identical for build purpose  
	 */
	public static boolean equalsBuildDefines(
		String[] buildSpecs,
		IBuildInfo info1,
		IBuildInfo info2) {
		boolean result = true;
		for (int iSpec = 0; iSpec < buildSpecs.length && result; iSpec++) {
			String spec = buildSpecs[iSpec];
			// Same spec-by-spec, order-sensitive comparison as equalsBuildIncludes, applied to
			// defines.
			result = Arrays.equals(info1.fetchDefines(spec),info2.fetchDefines(spec));
		}
		return result;
	}

	
	/**
	 * Calculates a list of global BuildMacro names that overridden a buildtool setting in buildinfo1
	 * @param info1 buildinfo that may or may not override settings of buildinfo2, never return values
	 * @param info2 buildinfo that may or may not be overriden by settings in buildinfo1, can return values
	 */
	public static ArrayList<String> calculateOverriddenGlobalMacros(
		IBuildInfo info1, 
		IBuildInfo info2) {
			
		ArrayList<String> changedGlobalMacros = new ArrayList<>();
		// Only names listed in info1 are checked; names found only in info2 never appear in the
		// result.
		String[] globalMacros = info1.keysGlobalBuildMacro();
		for (int iGlobalMacros = 0; iGlobalMacros < globalMacros.length; iGlobalMacros++) {
			String macro = globalMacros[iGlobalMacros];
			IGlobalBuildMacro macro2 = info2.fetchGlobalBuildMacro(macro);
			// A name is added when info2 lacks it or the values differ, in info1's list order.
			// Example: info1 has OUT=bin and CC=gcc; if info2 has only OUT=bin the result is [CC],
			// and if info2 has only OUT=obj it is [OUT, CC].
			if (macro2 == null || !info1.fetchGlobalBuildMacro(macro).getValue().equals(macro2.getValue())){
				changedGlobalMacros.add(macro);
			}
		}
		return changedGlobalMacros;
	}

	/**
	 * Calculates a tree of BuildMacro names that overridden a buildtool setting in buildinfo1
	 * @param buildSpecs sets of build specs that are considered
	 * @param info1 buildinfo that may or may not override settings of buildinfo2, never return values
	 * @param info2 buildinfo that may or may not be overriden by settings in buildinfo1, can return values
	 */
	public static HashMap<String, List<String>> calculateOverriddenMacros(
		String[] buildSpecs, 
		IBuildInfo info1, 
		IBuildInfo info2) {

		HashMap<String, List<String>> result = new HashMap<>();
		// Macro names come from info1 once and are checked again for every spec.
		String[] specMacros = info1.keysBuildMacro();
		for (int iSpec = 0; iSpec < buildSpecs.length; iSpec++) {
			String spec = buildSpecs[iSpec];
			ArrayList<String> changedMacros = new ArrayList<>();
			for (int iMacro = 0; iMacro < specMacros.length; iMacro++) {
				String macro = specMacros[iMacro];
				IBuildMacro macro2 = info2.fetchBuildMacro(macro);
				// A macro is reported for a spec when info2 lacks it or its value for that spec
				// differs; absent values are "" on both sides. Example: specs [Debug, Release],
				// with OUT as bin/obj in info1 and bin/bin in info2, gives {Release=[OUT]}.
				if (macro2 == null || !info1.fetchBuildMacro(macro).fetchValue(spec).equals(macro2.fetchValue(spec))){
					changedMacros.add(macro);
				}
			}
			// Specs without differences are left out, so an empty map means no macro of info1
			// differs in any of the given specs.
			if (!changedMacros.isEmpty()) {
				result.put(spec, changedMacros);
			}
		}
		return result;
	}

}
