package com.belretec.pb.core.api.build;

import com.belretec.pb.core.api.project.IWRAttributesStore;

/**
 * Internal interfaces, used to get and set the different elements<br />
 * of the ProgramBuilder build data.
 * 
 */
public interface IWRBuildInterfaces {
	// File Build Info interface

	/**
	 * Hold gathered data about a given buildtarget of specified build spec.
	 * 
	 */

	static public interface IBuildInfo {
		/**
		 * Save the project properties on disk. To use this function, flush
		 * parameter of the setters must be set to false or it will save
		 * properties after each set
		 * 
		 * @see setDefaultDebugMode, setDefaultBuildSpec
		 */
		public void saveBuildInfo();

		/**
		 * Save the project properties The get method changed for the interation
		 * with PDT. To use this function, flush parameter of the setters must
		 * be set to false or it will save properties after each set. In
		 * addition it will write the active buildspec first
		 * 
		 * @param IWRAttributesStore
		 *            projAttr
		 * @see setDefaultDebugMode, setDefaultBuildSpec
		 */
		public IWRAttributesStore saveBuildInfo(IWRAttributesStore projAttr);

		/**
		 * Returns the array containing the name of all user-defined buildspecs.
		 * 
		 * @return the array containing the name of all user-defined buildspecs
		 */
		public String[] getBuildSpec();

		/**
		 * Sets the array containing the name of all user-defined buildspecs
		 * 
		 * @param buildSpecs
		 *            the array containing the name of all user-defined
		 *            buildspecs
		 */
		public void setBuildSpec(String[] buildSpecs);

		/**
		 * Adds a user-defined buildspec.
		 * 
		 * @param buildSpec
		 *            the name of the user-defined buildspec to add
		 */
		public void addBuildSpec(String buildSpec);

		/**
		 * Default build spec name; build specs that do not set a value themselves take it from
		 * this one.
		 */
		public String getDefaultBuildSpec();

		/**
		 * Sets the default build spec; the parameter is the spec name.
		 */
		public void setDefaultBuildSpec(String parent);

		/**
		 * The default debug mode, set through setDefaultDebugMode.
		 */
		public boolean getDefaultDebugMode();

		public void setDefaultDebugMode(boolean selected);

		/**
		 * Create a build tool with a given name on a given buildspec. A
		 * BuildTool name is a key that permits to retrieve a set of ITool main
		 * data.
		 * 
		 * In case of target library a name must be unique before the convertion
		 * is done
		 * 
		 * @param name
		 *            the name of the tool to be created.
		 * @return The created ITool.
		 */
		public IBuildTool createBuildTool(String name);

		/**
		 * Create ITool object for provided a buildtool name. Please note there
		 * is no persistent access to data since the interface implementation
		 * will call this method every time a data needs to be saved.
		 * 
		 * @param name
		 *            the name of the tool to be retrieved.
		 * @return The requested ITool.
		 */
		public IBuildTool fetchBuildTool(String name);

		/**
		 * Remove specific Buildtool from current project properties.
		 * 
		 * @param name
		 *            the buildtool key to remove.
		 */
		public void removeBuildTool(String name);

		/**
		 * Return all buildtool Names that correspond to a ITool
		 * 
		 * @return an array of buildtool names
		 */
		public String[] keysBuildTool();

		/**
		 * Create a new global build macro for given name.
		 * 
		 * @param name
		 * @return the created IGlobalBuildMacro
		 */
		public IGlobalBuildMacro createGlobalBuildMacro(String name);

		/**
		 * Creates an IGlobalBuiltMacro for the specified macroName
		 * 
		 * @param name
		 *            the name of the macro
		 * @return the IGlobalBuiltMacro for the macroName
		 */
		public IGlobalBuildMacro fetchGlobalBuildMacro(String name);

		/**
		 * Remove given macro from current project properties.
		 * 
		 * @param name
		 */
		public void removeGlobalBuildMacro(String name);

		/**
		 * Retrieve all project global build macro names.
		 * 
		 * @return array of macro names.
		 */
		public String[] keysGlobalBuildMacro();

		/**
		 * Create build macro for a given name.
		 * 
		 * In case of target library a name must be unique before the convertion
		 * is done
		 * 
		 * @param name
		 * @return the created IBuildMacro
		 */
		public IBuildMacro createBuildMacro(String name);

		/**
		 * Creates an IBuildMacro for the specified macroName
		 * 
		 * @param name
		 *            the name of the macro
		 * @return the IBuildMacro for the macroName
		 */
		public IBuildMacro fetchBuildMacro(String name);

		/**
		 * Remove given macro from current project properties.
		 * 
		 * @param name
		 */
		public void removeBuildMacro(String name);

		/**
		 * Retrieve all project build macro names.
		 * 
		 * @return array of all given macro names.
		 */
		public String[] keysBuildMacro();

		/**
		 * Include paths for the given build spec; isBuildIncludeInherited tells whether they come
		 * from the default spec.
		 */
		public String[] fetchBuildInclude(String buildSpec);

		public void putBuildInclude(String buildSpec, String[] includes);

		public boolean isBuildIncludeInherited(String buildSpec);

		/**
		 * Libraries for the given build spec; putLibraries takes the spec name as its first
		 * argument.
		 */
		public String[] fetchLibraries(String buildSpec);

		public void putLibraries(String string, String[] libraries);

		public boolean isLibrariesInherited(String buildSpec);

		/**
		 * Defines for the given build spec, with inheritance reported by isDefinesInherited.
		 */
		public String[] fetchDefines(String buildSpec);

		public void putDefines(String buildSpec, String[] defines);

		public boolean isDefinesInherited(String buildSpec);

		/**
		 * The redirection root is one value for the project, while the redirection dir below is
		 * stored per build spec.
		 */
		public String getRedirectionDirRoot();

		public void setRedirectionDirRoot(String rootDir);

		public String fetchRedirectionDir(String buildSpec);

		public void putRedirectionDir(String buildSpec, String path);

		/**
		 * Gets the current Build Command
		 * 
		 * @return the commandline
		 */

		String getBuildCommand();

		/**
		 * Sets the current Build Command that is shared for all buildspecs
		 * 
		 * @param command
		 *            the buildCommand
		 */
		void setBuildCommand(String command);

		/**
		 * Gets the user commandline which corresponds to the currently active
		 * Build-Spec
		 * 
		 * @return the commandline to execute the build
		 */
		String getUserBuildRule();
		
		/**
		 * Sets the user commandline which corresponds to the currently active
		 * Build-Spec
		 * 
		 * @param the
		 *            user commandline to execute the build
		 */
		public void setUserBuildRule(String rule);

		/**
		 * Sets the rule which will be used to launch a clean in the currently
		 * active Build-Spec
		 * 
		 * @param the
		 *            clean rule
		 */
		public void setUserCleanRule(String rule);

		/**
		 * Gets the rule which will be used to launch a clean in the currently
		 * active Build-Spec
		 * 
		 * @return the clean rule
		 */
		public String getUserCleanRule();

		/**
		 * Sets the rule which will be used to launch a rebuild in the currently
		 * active Build-Spec
		 * 
		 * @param the
		 *            rebuild rule
		 */
		public void setUserRebuildRule(String rule);

		/**
		 * Gets the rule which will be used to launch a rebuild in the currently
		 * active Build-Spec
		 * 
		 * @return the rebuild rule
		 */
		public String getUserRebuildRule();

		/**
		 * Sets the rule which will be used to launch a build on a folder
		 * selection
		 * 
		 * @param the
		 *            build rule
		 */
		public void setUserFolderBuildRule(String rule);

		/**
		 * Gets the rule which will be used to launch a build on a folder
		 * selection
		 * 
		 * @return the build rule
		 */
		public String getUserFolderBuildRule();

		/**
		 * Sets the rule which will be used to launch a clean on a folder
		 * selection
		 * 
		 * @param the
		 *            clean rule
		 */
		public void setUserFolderCleanRule(String rule);

		/**
		 * Gets the rule which will be used to launch a clean on a folder
		 * selection
		 * 
		 * @return the clean rule
		 */
		public String getUserFolderCleanRule();

		/**
		 * Hold the refresh policy for a given BuildTarget Element
		 */

		
		public int getRefreshType();
		/**
		 * Refresh policy as an integer code; the meaning of each value is set by the
		 * implementation.
		 */
		public void setRefreshType(int type);


		/**
		 * Build rules are keyed by name, like build tools and macros: create, fetch, remove and
		 * list keys.
		 */
		public IBuildRule createBuildRule(String name);


		public IBuildRule fetchBuildRule(String name);


		public void removeBuildRule(String name);


		public String[] keysBuildRule();

		

	}

	/**
	 * Interface describing a build macro whose value may differ<br />
	 * per build spec.
	 */

	static public interface IBuildMacro {
		/**
		 * Returns the  build macro value.
		 * 
		 * @return the  value
		 */
		public String fetchValue(String buildSpec);

		/**
		 * Sets the  build macro value.
		 * 
		 * @param value
		 *            new build macro value
		 */
		public void putValue(String buildSpec, String value);

		/**
		 * Check if the local buildspec needs to overload current configuration
		 * 
		 * @return false when value has no local correspondence in current
		 *         buildspec
		 */
		public boolean isValueInherited(String buildSpec);
	}


	/**
	 * A named rule whose value is either a command line or an integrated build rule, as isCommand
	 * says.
	 */
	static public interface IBuildRule {

	    void setRefreshType(int type); 
		
		int getRefreshType();

		void setValue(String value);

		String getValue();
		
		// true: the value is a command, else an integrated build rule 
		void setCommand(boolean command);

		boolean isCommand();

	}

	static public interface IBuildTool {

		/**
		 * Set the signatures cause of rebuild (CR DEbug allowed Non DebugFlags)
		 * Debug flags are record under buildspec name
		 * 
		 * @param name
		 */
		void setSignatures(String name);

		/**
		 * Get the signatures cause of rebuild (CR DEbug allowed Non DebugFlags)
		 * Debug flags are record under buildspec name
		 * 
		 * @return the signatures
		 */
		String getSignatures();

		/**
		 * Set the commandline for a given buildtool (generation of Makefile)
		 * 
		 * @param value
		 *            the formated command
		 */
		public void putCommand(String buildSpec, String value);

		/**
		 * Get the commandline field from buildInfo info
		 * 
		 * @param buildSpec
		 *            the buildspec to query
		 * @return the command; the raw value stored
		 *         in .build file
		 */
		public String fetchCommand(String buildSpec);

		/**
		 * True when this spec has no own command and takes the default spec's value.
		 */
		public boolean isCommandInherited(String buildSpec);

		/**
		 * Set the ToolFlags, the contributors that are not attached to a
		 * ProgramBuilder Target
		 * 
		 * @param value
		 */
		public void putToolFlags(String buildSpec, String value);

		/**
		 * Getter for the ToolFlags, the contributors that are not attached to a
		 * ProgramBuilder Target
		 * 
		 * @return the raw value stored in .build file
		 */
		public String fetchToolFlags(String buildSpec);

		/**
		 * True when the tool flags come from the default build spec.
		 */
		public boolean isToolFlagsInherited(String buildSpec);

		/**
		 * Set the signatures cause of rebuild (CR DEbug allowed Non DebugFlags)
		 * Debug flags are record under buildspec name
		 * 
		 * @param buildSpec
		 * @param fetchKey
		 */
		public void putDerivedFileSignatures(String buildSpec, String fetchKey);

		/**
		 * Get the signatures cause of rebuild (CR DEbug allowed Non DebugFlags)
		 * Debug flags are record under buildspec name
		 * 
		 * @param buildSpec
		 * @return the raw value stored in .build file
		 */
		public String fetchDerivedFileSignatures(String buildSpec);

		/**
		 * Set the deb ugs data
		 * 
		 * @param buildSpec
		 * @param value
		 */
		public void putDebugFlags(String buildSpec, String value);

		/**
		 * Get the DEBUG_FLAGS field from buildInfo info
		 * 
		 * @param buildSpec
		 * @return the raw value stored in .build file
		 */
		public String fetchDebugFlags(String buildSpec);

		/**
		 * Check if the fields of default-buildspec will be inherited
		 * 
		 * @return if the value needs to be inherited
		 */
		public boolean isDebugFlagsInherited(String buildSpec);

		/**
		 * Set the non debugs flags data
		 * 
		 * @param buildSpec
		 * @param value
		 */
		public void putNonDebugFlags(String buildSpec, String value);

		/**
		 * Get the non DEBUG_FLAGS field from buildInfo info
		 * 
		 * @param buildSpec
		 * @return the raw value stored in .build file
		 */
		public String fetchNonDebugFlags(String buildSpec);

		/**
		 * Check if the fields of default-buildspec will be inherited
		 * 
		 * @return if the value needs to be inherited
		 */
		public boolean isNonDebugFlagsInherited(String buildSpec);

		/** 
	     * Set the builttool status for this kind of build target
	     * Some are passable from command line or not -subtargets feature
	     * @param isCommand
	     */
	    public void setTargetPassAble(boolean isCommand);
	    
	    
	    
	    
	    /**
	     * Reports the flag set by setTargetPassAble.
	     */
	    public boolean isTargetPassAble();
	  

	    /**
	     * Set the builttool status for this kind of build target
	     * Depending of the build tool status, name is transfored with library extension
	     * @param isCommand
	     */
	    public void setTargetObject(boolean isCommand);
	    
	    /**
	     * Reports the flag set by setTargetObject.
	     */
	    public boolean isTargetObject();
		
	}

	/**
	 * Interface that identifies data which defines the effetive value for build
	 * macros.
	 */
	static public interface IGlobalBuildMacro {
		/**
		 * Returns the current build macro value.
		 * 
		 * @return the current build macro value
		 */
		public String getValue();

		/**
		 * Sets the build macro value.
		 * 
		 * @param value
		 *            the new build macro value
		 */
		public void setValue(String value);

		/**
		 * Check if the local buildspec needs to overload current configuration
		 * 
		 * @return false when value is overloaded in local buildspec
		 */
		public boolean isValueInherited();
	}

}
