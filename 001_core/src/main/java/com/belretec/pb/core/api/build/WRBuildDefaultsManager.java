package com.belretec.pb.core.api.build;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRWorkbench;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.nls.Messages;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager.WRPlatformType;
import com.belretec.pb.core.project.extensions.WRPlatformManager.WRProjectType;
import com.belretec.pb.core.project.model.WRAttributesStore;
import com.belretec.pb.core.project.model.WRTemplateProject;
import com.belretec.runtime.jni.FileUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class WRBuildDefaultsManager {

	
	/****************************************************************************
	 * This control is used for converting Build Data Packages to a standardized
	 * Attribute Store for each platform or platform/architecture pair. The 
	 * components that have the best understanding of these Build Data
	 * Packages must register their build types and project build defaults for
	 * each platform or platform/architecture pair.
	 * 
	 * This control also caches and optionally loads static BDPs that are
	 * packaged with the PB plug-in.
	 */

	
	/****************************************************************************
	 * This inner class is used to store a compiler inspection configuration 
	 * object.
	 */
	public static class WRCompilerInspectionConfig {
		/**
		 * The Toolchain that is used for the configuration
		 */
		public enum ToolChainVariant { DIAB, GNU, UNKNOWN}

		/**
		 * The name of the configuration
		 */
		private String fName;
		/**
		 * The toolchain variant
		 */
		private ToolChainVariant fToolChainVariant;

		/**
		 * The command prefix for querying for include file paths
		 */
		private String fCommandIncludes;
		/**
		 * The command prefix for querying for macro definitions
		 */
		private String fCommandDefines;
		/**
		 * All compiler command names that are supported
		 */
		private String[] fToolNames;
		
		/**
		 * Constructor
		 * @param name Configuration name
		 * @param toolChainVariant Toolchain variant
		 * @param commandIncludes prefix for query for include file paths
		 * @param commandDefines prefix for query for macro definitions
		 * @param toolNames String array containing all compiler command names
		 */
		public WRCompilerInspectionConfig(String name, ToolChainVariant toolChainVariant, String commandIncludes, 
			String commandDefines, String[] toolNames) {
			fName = name;
			fToolChainVariant = toolChainVariant;
			fCommandIncludes = commandIncludes;
			fCommandDefines = commandDefines;
			fToolNames = toolNames;
		}
		/**
		 * Accessor to retrieve the configuration name.
		 * @return The name of the configuration
		 */
		public String getName() {
			return fName;
		}
		
		/**
		 * Accessor to retrieve the toolchain variant.
		 * @return The Toolchain variant
		 */
		public ToolChainVariant getToolChainVariant() {
			return fToolChainVariant;
		}

		/**
		 * Accessor to retrieve the command prefix to query for include file paths.
		 * e.g. ccarm -#
		 * @return The command prefix to query for include file paths
		 */
		public String getCommandIncludes() {
			return fCommandIncludes;
		}

		/**
		 * Accessor to retrieve the command prefix to query for macro definitions.
		 * e.g. ccarm -#
		 * @return The command prefix to query for macro definitions
		 */
		public String getCommandDefines() {
			return fCommandDefines;
		}

		/**
		 * Accessor to retrieve the list of compiler commands.
		 * e.g. ccarm
		 * @return The list of supported compiler commands
		 */
		public String[] getToolNames() {
			return fToolNames;
		}
		
		/**
		 * Helper method to retrieve configuration object from given map.
		 * @param configName Name of the configuration
		 * @param data Map containing attributes of configuration
		 * @return the inspection configuration built from the given data
		 */
		public static WRCompilerInspectionConfig parseFromMap(String configName, Map<?,?> data) {
			ToolChainVariant toolChainVariant = ToolChainVariant.UNKNOWN;
			// A missing or unrecognised ToolChainVariant stays UNKNOWN; only "diab" and "gnu",
			// matched in any case, are recognised, and a non-string value fails the cast.
			if(data.containsKey(CI_TOOLCHAINVARIANT)){
				String tcVariant = (String) data.get(CI_TOOLCHAINVARIANT);
				if("diab".equals(tcVariant.toLowerCase())){ //$NON-NLS-1$
					toolChainVariant = ToolChainVariant.DIAB;
				} else if("gnu".equals(tcVariant.toLowerCase())){ //$NON-NLS-1$
					toolChainVariant = ToolChainVariant.GNU;
				}
			}
			String commandIncludes = null;
			if(data.containsKey(CI_COMMAND_INCL)){
				commandIncludes = (String) data.get(CI_COMMAND_INCL);
			}
			String commandDefines = null;
			if(data.containsKey(CI_COMMAND_DEF)){
				commandDefines = (String)data.get(CI_COMMAND_DEF);
			}
			String[] toolNames = null;
			if(data.containsKey(CI_TOOLNAMES)){
				String toolList = (String) data.get(CI_TOOLNAMES);
				if(toolList != null){
					// ToolNames is a "|"-separated list, e.g. "gcc|g++" gives ["gcc", "g++"]; a
					// missing key leaves toolNames null, not empty.
					toolNames = toolList.split("\\|");
				}
			}
			return new WRCompilerInspectionConfig(configName, toolChainVariant, commandIncludes, commandDefines, toolNames);
		}
	}

	private static HashMap<String, Map<String, Object>> fBuildTypeMap = new HashMap<String, Map<String, Object>>();

	// Keys of the maps stored in the project build defaults
	public static final String PROJ_TYPE = "project_type"; //$NON-NLS-1$
	public static final String PROJ_PLATFORM = "project_platform"; //$NON-NLS-1$
	public static final String PROJ_PLATFORMTYPE = "project_platform_type"; //$NON-NLS-1$
	
	private static void setBuildType(IWRPlatform platform, String projectType, int buildType) {
		String platformName = "workbench"; //$NON-NLS-1$
		
		// A null, empty or "workbench"-prefixed platform name collapses to the single "workbench"
		// bucket, and the bucket key is lower-cased, so "VxWorks" and "vxworks" share one map.
		// getBuildTypeInternal must keep this exact rule or lookups miss.
		if ((platform != null) && (platform.getName() != null) && (platform.getName().length() != 0) && !platform.getName().toLowerCase().startsWith("workbench".toLowerCase())) { //$NON-NLS-1$
			platformName = platform.getName();
		}
		
		Map<String, Object> platformMap = fBuildTypeMap.get(platformName.toLowerCase());
		
		if (platformMap == null) {
			platformMap = new HashMap<String, Object>();
			fBuildTypeMap.put(platformName.toLowerCase(), platformMap);
		}
		
		platformMap.put(projectType, Integer.valueOf(buildType));
	}

	private static Integer getBuildTypeInternal(IWRPlatform platform, String projectType) {
		String platformName = "workbench"; //$NON-NLS-1$
		
		// Same name normalisation as setBuildType; the two must stay identical so a stored build
		// type can be found again.
		if ((platform != null) && (platform.getName() != null) && (platform.getName().length() != 0) && !platform.getName().toLowerCase().startsWith("workbench".toLowerCase())) { //$NON-NLS-1$
			platformName = platform.getName();
		}
		
		Map<String, Object> platformMap = fBuildTypeMap.get(platformName.toLowerCase());
		
		if (platformMap != null) {
			// Returns null both when the project type was never registered and when the platform
			// has no bucket; callers treat null as "not registered".
			return (Integer) platformMap.get(projectType);
		}
		
		return null;
	}

	/**
	 * Retrieves the <code>IWRBuildConstants#BUILD_TYPE_*</code> for the given
	 * platform and project type.
	 * 
	 * @param platform
	 * @param projectType
	 * @return Int - one of <code>IWRBuildConstants#BUILD_TYPE_*</code>.
	 */
	public static int getBuildType(IWRPlatform platform, String projectType) {
		// Unregistered combinations answer 0, the same as "no build type", so callers cannot tell
		// an unknown project type from one without build defaults.
		initialize();
		
		Integer buildType = getBuildTypeInternal(platform, projectType);
		
		if (buildType != null) {
			return buildType.intValue();
		}
		
		return 0;
	}
	
	
	/***************************************************************************
	 * Loading and caching of the build data packages for all
	 * platform/architecture pairs.
	 */

	// Contains key = label, val = map containing project type, platform
	// object, and platform type.
	private static HashMap<String, Map<String, Object>> fProjectBuildDefaults = new HashMap<String, Map<String, Object>>();
	
	private static boolean fbInitialized = false;
	private static void initialize() {
		// Registration only fills gaps: each setBuildType is guarded by a null lookup, so a
		// platform that shares a lower-cased name (or a "workbench" prefix) with an earlier one
		// keeps the first registration.
		if (!fbInitialized) {
		
			HashMap<String, Object> defaultsMap = null;
			String label = ""; //$NON-NLS-1$
			
			IWRPlatform[] platforms = WRInstallRegistryFactory.getInstance().getPlatforms(null, null, false) ;
			for (int iPlt = 0; iPlt < platforms.length; ++iPlt) {
	
				IWRPlatform platform = platforms[iPlt];
				
				if (platform == null) {
					continue;
				}
				
				// Register the empty project type without a build type.
				if (getBuildTypeInternal(platform, "") == null) { //$NON-NLS-1$
					// Registers the empty project type with build type 0 so that the "" key always
					// has an entry and later lookups for it return 0 rather than falling through.
					setBuildType(platform, "", 0); //$NON-NLS-1$
				}
				
				String platformSubType = platform.getSubType();
				WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);
	
				// Only add the default 'User Project...' type if the platform
				// type is null OR supports the standard user defined project.
				if ((platformType == null) || platformType.supportsStandardUserDefinedProject()) {
					if (getBuildTypeInternal(platform, "UserProject") == null) { //$NON-NLS-1$
						// 2 is the unmanaged build type (see the 1/2/0 legend below), so the
						// generic makefile project is always unmanaged.
						setBuildType(platform, "UserProject", 2); //$NON-NLS-1$
						
						// register preference build defaults for this project type
						String bdp_type = platform.get_BDP_Type();
						// Only platforms whose BDP type is unset or "preference" get an entry in
						// the defaults map; "project" platforms generate their defaults per
						// project instead.
						if (bdp_type == null || bdp_type.equals("preference")) { //$NON-NLS-1$
							defaultsMap = new HashMap<String, Object>();
							defaultsMap.put(PROJ_TYPE, "UserProject"); //$NON-NLS-1$
							defaultsMap.put(PROJ_PLATFORM, platform);
							defaultsMap.put(PROJ_PLATFORMTYPE, (platformType != null ? platformType.getID() : platformSubType));
							// The label is the map key, so two platforms with the same label and
							// platform type name overwrite each other's entry; the last one
							// scanned wins.
							label  = "Makefile Project (" + platform.getLabel() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
							if (platformType != null && platformType.getName() != null && platformType.getName().length() != 0) {
								label = platformType.getName() + " Makefile Project (" + platform.getLabel() + ")";  //$NON-NLS-1$ //$NON-NLS-2$
							}
							// Each entry stores project type, platform object and platform type
							// (the type ID, or the raw subtype when no type is registered), which
							// is what generateBuildDefaults unpacks.
							fProjectBuildDefaults.put(label, defaultsMap);
						}
					}
				}
				
				Map<String, WRProjectType> projectTypes = WRPlatformManager.getInstance().getProjectTypes(platformSubType);
				
				if (projectTypes != null) {
					Iterator<String> projectTypeIterator = projectTypes.keySet().iterator();
					while (projectTypeIterator.hasNext()) {
						// Map iteration order is unspecified, so the order in which project types
						// register is not defined; it only matters for label collisions.
						WRProjectType projectType = projectTypes.get(projectTypeIterator.next());
						
						if (getBuildTypeInternal(platform, projectType.getID()) == null) {
							
							// 1 = managed, 2 = unmanaged, 0 = none
							setBuildType(platform, 
									projectType.getID(), 
									projectType.hasBuildDefaults() ? 
											(projectType.hasManagedBuild() ? 
												1 : 
												2) : 
												0);
							
							// Project types without build defaults still get a build type of 0
							// above, which marks them as registered and stops every later
							// build-defaults request early.
							if (projectType.hasBuildDefaults()) {
								// register preference build defaults for this project type
								String bdp_type = platform.get_BDP_Type();
								if (bdp_type == null || bdp_type.equals("preference")) { //$NON-NLS-1$
									defaultsMap = new HashMap<String, Object>();
									defaultsMap.put(PROJ_TYPE, projectType.getID());
									defaultsMap.put(PROJ_PLATFORM, platform);
									defaultsMap.put(PROJ_PLATFORMTYPE, (platformType != null ? platformType.getID() : platformSubType));
									// Example: project type "Kernel Module" on platform label
									// "Linux 5" gives "Kernel Module (Linux 5)", or "Wind River
									// Kernel Module (Linux 5)" when the platform type has the name
									// "Wind River".
									label = projectType.getName() + " (" + platform.getLabel() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
									if (platformType != null && platformType.getName() != null && platformType.getName().length() != 0) {
										label = platformType.getName() + " " + projectType.getName() + " (" + platform.getLabel() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									}
									fProjectBuildDefaults.put(label, defaultsMap);
								}
							}
						}
					}
				}
	
			}
		}
		
		fbInitialized = true;
	}
	
	/**
	 * Returns the live internal map, not a copy; changes made by callers affect every later lookup
	 * and generateBuildDefaults.
	 */
	public static HashMap<String, Map<String, Object>> getDefaultsMap() {
		initialize();
		return fProjectBuildDefaults;
	}
	
	/**
	 * Runs the preference generation for every registered default. The monitor must not be null,
	 * because it is checked after each entry; cancellation is seen only between entries, so the
	 * current one always completes.
	 */
	public static void generateBuildDefaults(IProgressMonitor monitor) {
		initialize();
		Iterator<String> itDefaults = fProjectBuildDefaults.keySet().iterator();
		while (itDefaults.hasNext()) {
			String defaultsName = itDefaults.next();
			Map<String, Object> defaultMap = fProjectBuildDefaults.get(defaultsName);
			String projectType = (String) defaultMap.get(PROJ_TYPE);
			IWRPlatform platform = (IWRPlatform) defaultMap.get(PROJ_PLATFORM);
			String platformType = (String) defaultMap.get(PROJ_PLATFORMTYPE);
			// The returned store is discarded; the call is made for its side effect of producing
			// the defaults.
			getPreferenceBuildDefaults(projectType, platform, platformType, monitor);
			// Allows cancelling the build defaults generation.
			if (monitor.isCanceled()) {
				break;
			}
		}
	}

	/**
	 * Receipt for Build Data Package Import during New Project Wizards.
	 * Loads and converts the Build Data Package for the specified platform 
	 * and platform type.
	 * 
	 * Sample created from a BDP
	 * Does any translation needed from the generated xml to a more readable xml
	 */
	public static IWRAttributesStore getProjectBuildDefaults(String projectType, IWRPlatform platform, String platformType, 
															 String param,
															 StringBuffer buildDefaults,
															 IProgressMonitor monitor) {
		// Dispatch is by BDP type: "preference" and "project" have dedicated paths, while a null
		// or unrecognised type falls back to the static file copy, which ignores param and
		// buildDefaults.
		initialize();
		String bdp_type = null;
		if (platform != null) {
			bdp_type = platform.get_BDP_Type();
		}

		if (bdp_type != null) {
			if (bdp_type.equals("preference")) { //$NON-NLS-1$
				return doGetPrefsBuildDefaults(projectType, platform, platformType, monitor);
			} else if (bdp_type.equals("project")) { //$NON-NLS-1$
				return doGetProjectBuildDefaults(projectType, platform, platformType, param, buildDefaults, monitor);
			}
		}
		
		// Default behavior current assumes BDP type as project
		return doGetBuildDefaults(projectType, platform, platformType, null);
	}

	/**
	 * Unlike the other entry points, any non-null BDP type other than "preference" returns null
	 * instead of falling back, so "project" platforms yield nothing here.
	 */
	public static IWRAttributesStore getPreferenceBuildDefaults(String projectType, IWRPlatform platform, String platformType, IProgressMonitor monitor) {
		initialize();
		String bdp_type = null;
		if (platform != null) {
			bdp_type = platform.get_BDP_Type();
		}
		
		if (bdp_type != null) {
			if (bdp_type.equals("preference")) { //$NON-NLS-1$
				return doGetPrefsBuildDefaults(projectType, platform, platformType, monitor);
			}
			
			// Not a preference type. Return empty build defaults
			return null;
		}
		// Default behavior current assumes BDP type as project (not preference)
		return doGetBuildDefaults(projectType, platform, platformType, monitor);
	}
	
	/**
	 * Starts from an empty store so that an unknown or null BDP type still passes a non-null store
	 * on; the sample properties step then fills it from the static files.
	 */
	public static IWRAttributesStore getSampleBuildDefaults(String projectType, IWRPlatform platform, String platformType, 
			String sampleLocation, String param, StringBuffer buildDefaults, File propertiesFile, IProgressMonitor monitor) {
		initialize();
		String bdp_type = null;
		if (platform != null) {
			bdp_type = platform.get_BDP_Type();
		}
		
		IWRAttributesStore attributes = new WRAttributesStore();
		if (bdp_type != null) {
			if (bdp_type.equals("preference")) { //$NON-NLS-1$
				// generate the preference build defaults first
				attributes = doGetPrefsBuildDefaults(projectType, platform, platformType, monitor);
			} else if (bdp_type.equals("project")) { //$NON-NLS-1$
				// generate the sample (project) build defaults first
				attributes = doGetSampleBuildDefaults(projectType, platform, platformType, sampleLocation, param,  buildDefaults, monitor);
			}			
		}
		
		if (attributes == null) {
			attributes = new WRAttributesStore();
		}
		
		// now read in the sample properties file to override the initial build defaults
		return doGetBuildDefaultsFromSampleProperties(projectType, platform, platformType, attributes, propertiesFile, monitor);
	}
	
	/**
	 * Receipt for Build Data Package when importing build defaults.
	 * Loads and converts the Build Data Package for the specified platform 
	 * and platform type.
	 * 
	 * Sample created from a BDP
	 * Does any translation needed from the generated xml to a more readable xml
	 */
	public static IWRAttributesStore getImportBuildDefaults(String projectType, IWRPlatform platform, String platformType, 
															 String param, IProgressMonitor monitor) {
		initialize();
		String bdp_type = null;
		if (platform != null) {
			bdp_type = platform.get_BDP_Type();
		}

		if (bdp_type != null) {
			if (bdp_type.equals("preference")) { //$NON-NLS-1$
				return doGetPrefsBuildDefaults(projectType, platform, platformType, monitor);
			} else if (bdp_type.equals("project")) { //$NON-NLS-1$
				// Passes null for buildDefaults, so no generated text is handed back to the caller
				// on the import path.
				return doGetProjectBuildDefaults(projectType, platform, platformType, param, null, monitor);
			}
		}
		
		// Default behavior current assumes BDP type as project
		return doGetBuildDefaults(projectType, platform, platformType, null);
	}
	
	/**
	 * Returns null only when the project type has build type 0; in every other case the result is
	 * a store, which may be empty if both loading and generation failed.
	 */
	private static IWRAttributesStore doGetPrefsBuildDefaults(String projectType, IWRPlatform platform, String platformType, IProgressMonitor monitor) {
		initialize();
		IWRAttributesStore projectBuildDefaults = null;

		int iBuildType = getBuildType(platform, projectType);
		
		if (iBuildType == 0) {
			return null;
		}
	
		IWRAttributesStore buildDefaults = new WRAttributesStore();
		String platformDir = getPlatformDir(platform, platformType);
		
		// A copy of the static file for this platform is tried first; generation runs only when no
		// static file could be loaded.
		if (loadStaticBuildDefaults(buildDefaults, projectType, projectType, platform, platformDir, null)) {
			projectBuildDefaults = buildDefaults;
		}

		if (projectBuildDefaults == null) {
			if (platformDir == null) {
				// With a null platform directory the static load has already failed and logged the
				// same message, so it is logged twice on this path.
				CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_getting_generated_build_data_directory, null);
			} else {
				try {
					// Any exception from the importer is logged and swallowed, and the caller
					// receives an empty store instead.
					projectBuildDefaults = WRBuildManager.getBuildDefaultsImporter().generatePreferenceBuildDefaults(projectType, platform, monitor);
				}
				catch (Exception e) {
					CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_converting_build_data, e);
				}
			} 
		}
		
		if (projectBuildDefaults == null) {
			projectBuildDefaults = new WRAttributesStore();
		}

		return projectBuildDefaults;
	}

	/**
	 * Loads and converts the build defaults for the specified project type, platform
	 * and platform type as an attribute store.
	 * Sample built from a BDP. Does any translation
	 * needed from the generated xml to a more readable xml.
	 */
	private static IWRAttributesStore doGetProjectBuildDefaults(String projectType,
			IWRPlatform platform,
			String platformType,
			String param,
			StringBuffer buildDefaults,
			IProgressMonitor monitor) {
		// Like the preference path it never consults the static files; it always generates through
		// the importer.
		initialize();
		IWRAttributesStore projectBuildDefaults = null;

		int iBuildType = getBuildType(platform, projectType);
		
		if (iBuildType == 0) {
			return null;
		}

		String platformDir = getPlatformDir(platform, platformType);

		if (platformDir == null) {
				CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_getting_generated_build_data_directory, null);
		} else {
			try {
				// buildDefaults, when not null, is passed to the importer, which may append the
				// generated text to it.
				projectBuildDefaults = WRBuildManager.getBuildDefaultsImporter().generateProjectBuildDefaults(projectType, platform, monitor, param, 
							Messages.WRBuildDefaultsManager_Generating_build_defaults_for, buildDefaults);
			}
			catch (Exception e) {
				CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_converting_build_data, e);
			}
		} 
		
		if (projectBuildDefaults == null) {
			projectBuildDefaults = new WRAttributesStore();
		}
		
		return projectBuildDefaults;
	}

	private static IWRAttributesStore doGetBuildDefaults(String projectType,
			IWRPlatform platform,
			String platformType,
			IProgressMonitor monitor) {
		initialize();
		IWRAttributesStore projectBuildDefaults = null;

		// This path never generates anything; it succeeds only if a static file exists or can be
		// copied into the state location.
		int iBuildType = getBuildType(platform, projectType);
		
		if (iBuildType == 0) {
			return null;
		}
	
		IWRAttributesStore buildDefaults = new WRAttributesStore();
		String platformDir = getPlatformDir(platform, platformType);
		String platformSourceDir = getPlatformSubTypeDir(platform);
				
		if (platform != null) {
			if (loadStaticBuildDefaults(buildDefaults, projectType, projectType, platform, platformDir, platformSourceDir)) {
				projectBuildDefaults = buildDefaults;
			}
		} else {
			// Only the native makefile project can support 'none' as a platform.
			if ((platformType == null) || (platformType.length() == 0) || platformType.toLowerCase().equals("".toLowerCase()) || platformType.toLowerCase().equals("workbench".toLowerCase())) {  //$NON-NLS-1$ //$NON-NLS-2$
				if (loadStaticBuildDefaults(buildDefaults, projectType, projectType, null, platformDir, platformSourceDir)) {
					projectBuildDefaults = buildDefaults;
				}				
			}
		}
		
		if (projectBuildDefaults == null) {
			projectBuildDefaults = new WRAttributesStore();
		}

		return projectBuildDefaults;
	}
	
	/**
	 * Loads and converts the Build Data Package for the specified platform 
	 * and platform type into a WRAttributesStore.
	 * 
	 * Sample created from a BDP
	 * Does any translation needed from the generated xml to a more readable xml
	 */
	private static IWRAttributesStore doGetSampleBuildDefaults(String projectType, IWRPlatform platform, String platformType, 
															   String sampleLocation, String param,
															   StringBuffer buildDefaults, 
															 	IProgressMonitor monitor) {
		initialize();
		IWRAttributesStore projectBuildDefaults = null;

		// Check if the given project type supports build defaults
		// May call plugin loader for plugins that contribute build
		// defaults toolkits
		int iBuildType = getBuildType(platform, projectType);
		
		// Returning null here makes getSampleBuildDefaults start from an empty attribute store.
		if (iBuildType == 0) {
			return null;
		}
	
		// A missing sample location is logged, not thrown, and yields an empty store.
		if ((sampleLocation) == null || (sampleLocation.length() == 0)) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_importing_sample_build_defaults_no_sample_location_defined, null);
		} else {
			String platformDir = getPlatformDir(platform, platformType);
	
			if (platformDir == null) {
					CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_getting_generated_build_data_directory, null);
			} else {
				try {
					projectBuildDefaults = WRBuildManager.getBuildDefaultsImporter().generateSampleBuildDefaults(projectType, platform, monitor, 
																						sampleLocation, param, buildDefaults);
				}
				catch (Exception e) {
					CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_converting_build_data, e);
				}
			} 
		}
		
		if (projectBuildDefaults == null) {
			projectBuildDefaults = new WRAttributesStore();
		}
		
		return projectBuildDefaults;
	}
	
	private static IWRAttributesStore doGetBuildDefaultsFromSampleProperties(
		String projectType,
		IWRPlatform platform,
		String platformType,
		IWRAttributesStore buildDefaults,
		File propertiesFile, IProgressMonitor monitor) {
		
		IWRAttributesStore projectBuildDefaults = null;
		
		// Only an empty incoming store triggers the static fallback; a non-empty one from the
		// preference or sample step is used as the base unchanged.
		if (buildDefaults.isEmpty()) {
			// fall back to the static build defaults
			String platformDir = getPlatformDir(platform, platformType);
			String platformSourceDir = getPlatformSubTypeDir(platform);
					
			if (platform != null) {
				if (!loadStaticBuildDefaults(buildDefaults, projectType, projectType, platform, platformDir, platformSourceDir)) {
					// The store is replaced because a failed readFromXML may have left the passed
					// store partly filled.
					buildDefaults = new WRAttributesStore();
				}
			} else {
				// Only the native makefile project can support 'none' as a platform.
				if ((platformType != null) && (platformType.length() != 0) && !platformType.toLowerCase().equals("".toLowerCase()) && !platformType.toLowerCase().equals("workbench".toLowerCase())) { //$NON-NLS-1$ //$NON-NLS-2$
					buildDefaults = new WRAttributesStore();
				} else {
					if (!loadStaticBuildDefaults(buildDefaults, projectType, projectType, null, platformDir, platformSourceDir)) {
						buildDefaults = new WRAttributesStore();
					}				
				}
			}
		}

		if (propertiesFile != null) {
			IWRAttributesStore attributes = null;
			try {
				// The properties file overrides the base store; if loading it throws or returns
				// null, the unmodified base store is returned so the caller still gets defaults.
				attributes = WRBuildManager.getBuildDefaultsImporter().loadSampleBuildDefaults(monitor, buildDefaults, propertiesFile, WRTemplateProject.getPropertySlots());
			}
			catch (Exception e) {
				CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_converting_build_data, e);
			}

			if (attributes != null) {
				projectBuildDefaults = attributes;
			} else {
				projectBuildDefaults = buildDefaults;
			}
		} else {
			projectBuildDefaults = buildDefaults;
		}
		
		return projectBuildDefaults;
	}

	/**
	 * buildDefaultsFile and projectType are separate, but every caller here passes the project
	 * type for both, so the file name equals the project type ID.
	 */
	private static boolean loadStaticBuildDefaults(IWRAttributesStore buildDefaults,
			String buildDefaultsFile,
			String projectType,
			IWRPlatform platform,
			String platformDir,
			String platformSourceDir) {
		String bdpRootDir;

		// An empty name would resolve to the platform directory itself, so it is rejected before
		// any path is built.
		if (buildDefaultsFile == null || buildDefaultsFile.length() == 0) {
				CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_loading_static_build_defaults_no_build_defaults_file_name_defined, null);
				return false;
		}

		// Load the build defaults from the XML file in the plug-in state location.

		if (platformDir == null) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_getting_generated_build_data_directory, null);
			return false;
		}
		
		File xml = CorePBPlugin.getDefault().getStateLocation().append(platformDir).append(buildDefaultsFile).toFile();

		
		if (!xml.exists()) {
			// Copy the static build data package located in the platform's
			// BDP directory or in the current workbench.
			
			File parent = xml.getParentFile();
			if (!parent.exists()) {
				// A directory that cannot be created makes the copy impossible; this fails
				// silently without logging.
				if (!parent.mkdirs()) {
					return false;
				}
			}

			bdpRootDir = null;
			
			if (platform != null) {
				if (platform.get_BDP_Dir() != null) {
					bdpRootDir = platform.get_BDP_Dir();
					
					bdpRootDir = WindUtils.expandPath(platform, bdpRootDir);
	
					File checkBDPRootDir = new File(bdpRootDir);
					// A configured but missing BDP directory is an error and does not fall back to
					// the workbench.
					if (!checkBDPRootDir.exists()) {
						CorePBPlugin.getDefault().logError(MessageFormat.format(Messages.WRBuildDefaultsManager_Error_loading_static_build_defaults_directory_doesnt_exist, 
									new Object[] {bdpRootDir}), null);
						return false;
					}
				} else {
					// No BDP directory but a BDP type set means defaults are generated rather than
					// copied, so there is nothing to fall back to.
					if (platform.get_BDP_Type() != null) {
						// we don't need the static build defaults
						return false;
					}
				}
			}
			
			if (bdpRootDir == null) {
				IWRPlatform workbench = WRInstallRegistryFactory.getInstance().getCurrentWorkbench();
				if ((workbench == null) || (workbench.get_BDP_Dir() == null)) {
					// We do not know where to go to find the static xml files.
					return false;
				}
				
				if (platformSourceDir == null) {
					CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_getting_generated_build_data_destination_directory, null);
					return false;
				}
				
				// Example: workbench BDP dir "$WIND_HOME/bdp" and subtype dir "vxworks7" give
				// "$WIND_HOME/bdp/vxworks7", before variable expansion.
				bdpRootDir = workbench.get_BDP_Dir() + "/" + platformSourceDir; //$NON-NLS-1$
				bdpRootDir = WindUtils.expandPath(workbench, bdpRootDir);
			}
				
			if (bdpRootDir != null) {
				File xmlBdp = new File(bdpRootDir, buildDefaultsFile);
				if (xmlBdp.exists()) {
					try {
						FileUtilities.copyFile(xmlBdp, xml);
					} catch (IOException e) {
						CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_copying_static_build_defaults, e);
						// Clearing xml makes the check below report failure; a partly written copy
						// may remain and is read on the next call because it exists.
						xml = null;
					}
				} else {
					xml = null;
				}
			} else {
				xml = null;
			}
		}
		
		if (xml == null) {
			return false;
		}

		try {
			String data = FileUtilities.fileToString(xml.toString());

			try {
				buildDefaults.readFromXML(data);
			}
			catch (CoreException e) {
				CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_reading_static_build_defaults, e);
				return false;
			}
			
			// Looks up the build type again with the real platform, so only managed (1) project
			// types get the preferred default spec adjusted.
			if (getBuildType(platform, projectType) == 1) {
				// Adjust the preferred default spec if we are creating a managed project.
				WRBuildManager.checkForPreferredDefaultSpec(buildDefaults);
			}
			
			return true;
			
		} catch (FileNotFoundException e1) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_finding_static_build_defaults_template_file, e1);
			return false;
		}
		catch (IOException e2) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_accessing_static_build_defaults_template_file, e2);
			return false;
		}
	}

	/**
	 * This method is responsible for storing the build defaults in the plug-in state location.
	 * @param attributes The attributes (build defaults) to be saved.
	 * @param projectType The project type that the build defaults are associated with.
	 * @param platform The platform that the build defaults are associated with.
	 * @param platformType The platform type that the build defaults are associated with.
	 * @return boolean Returns true if build defaults write was successful.
	 */
	public static boolean setBuildDefaults(IWRAttributesStore attributes, String projectType, IWRPlatform platform, String platformType){
		initialize();
		
		// The file is written to the same state location path that loadStaticBuildDefaults reads,
		// so a saved file replaces the static copy on every later load.
		String platformDir = getPlatformDir(platform, platformType);
		if (platformDir == null) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_getting_generated_build_data_directory, null);
			return false;
		}
		
		String bdp_type = null;
		File xml = null;
		
		if (platform != null) {
			bdp_type = platform.get_BDP_Type();
		}
		
		// The "preference" branch does not check for an empty project type; an empty name would
		// target the platform directory itself.
		if (bdp_type != null && bdp_type.equals("preference")) { //$NON-NLS-1$
			// write to a preference file
			xml = CorePBPlugin.getDefault().getStateLocation().append(platformDir).append(projectType).toFile();
		} else if (bdp_type == null) {
			if ((projectType == null) || (projectType.length() == 0)) {
					CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_setting_build_defaults_no_build_defaults_file_name_defined, null);
					return false;
			}
	
			xml = CorePBPlugin.getDefault().getStateLocation().append(platformDir).append(projectType).toFile();
		}
		
		if (xml == null) {
			return false;
		}
		
		try {
			FileUtilities.stringToFile(attributes.getAsXML(), xml.toString());
			return true;
		}
		catch (IOException e) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_saving_build_defaults, e);
		}

		return false;
	}
	
	public static boolean removeBuildDefaults(String projectType, IWRPlatform platform, String platformType) {
		initialize();
		String platformDir = getPlatformDir(platform, platformType);
		if (platformDir == null) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_getting_generated_build_data_directory, null);
			return false;
		}
		
		String bdp_type = null;
		File xml = null;
		
		if (platform != null) {
			bdp_type = platform.get_BDP_Type();
		}
		
		if (bdp_type != null && bdp_type.equals("preference")) { //$NON-NLS-1$
			// delete the preference file
			xml = CorePBPlugin.getDefault().getStateLocation().append(platformDir).append(projectType).toFile();
		} else if (bdp_type == null) {
			if ((projectType == null) || (projectType.length() == 0)) {
					CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_removing_build_defaults_no_build_defaults_file_name_defined, null);
					return false;
			}
	
			xml = CorePBPlugin.getDefault().getStateLocation().append(platformDir).append(projectType).toFile();
		}
		
		// A missing file counts as removed; only a failed delete returns false.
		if ((xml != null) && xml.exists()) {
			return xml.delete();
		}
		
		return true;
	}
	
	/**
	 * Returns the readable sample directories listed in $WIND_SAMPLES
	 * for the given platform or platform type.
	 * @param platform The platform, may be null.
	 * @param platformType The platform type used when no platform is given.
	 * @return the existing sample root directories.
	 */
	public static Collection<File> getTemplateRootDirs(IWRPlatform platform, String platformType) {
		initialize();
		
		HashSet<File> dirs = new HashSet<File>();
		
		IWRPackage[] packages = null;
		if (platform != null) {
			packages = new IWRPackage[] {platform};
		} else {
			if ((platformType == null) || (platformType.length() == 0) || platformType.toLowerCase().equals("".toLowerCase()) || platformType.toLowerCase().equals("workbench".toLowerCase())) { //$NON-NLS-1$ //$NON-NLS-2$
				// only the native makefile project uses the none type
				packages = new IWRPackage[] {WRInstallRegistryFactory.getInstance().getCurrentWorkbench()};
			} else {
				packages = new IWRPackage[] {};
			}
		}
		
		for (int i = 0; i < packages.length; ++i) {
			
			// $WIND_SAMPLES may list several directories separated by the platform path separator;
			// each one is resolved on its own.
			String windSamplesPath = WindUtils.expandPath(packages[i], "$WIND_SAMPLES"); //$NON-NLS-1$
	
			StringTokenizer tok = new StringTokenizer(windSamplesPath, File.pathSeparator);
			while (tok.hasMoreTokens()) {
				File sampleDir = new File(tok.nextToken());
				try {
					// Canonical paths let the set drop duplicates that differ only in spelling; if
					// resolution fails the raw path is kept.
					sampleDir = sampleDir.getCanonicalFile();
				}
				catch (IOException e) {}
	
				// Entries that do not exist, cannot be read or are not directories are skipped
				// silently, so the result may be empty.
				if (sampleDir.exists() && sampleDir.canRead() && sampleDir.isDirectory()) {
					dirs.add(sampleDir);
				}
			}
		}
		
		return dirs;
	}

	/**
	 * Returns the reference to the given makefile file stored in the build data package root directory.
	 * @param sourceMakefileName
	 * @return File reference to the file
	 */
	public static File getMakefileTemplate(IWRPlatform platform, String sourceMakefileName, String platformPostfix) {
		
		String makefileTemplateName = sourceMakefileName;
		
		if ((platformPostfix != null) && (platformPostfix.length() > 0)) {
			// Example: "Makefile" with postfix "vxworks" looks for "Makefile.vxworks".
			makefileTemplateName = sourceMakefileName + "." + platformPostfix;  //$NON-NLS-1$
		}
		
		return getFileFromBDPRootDir(platform, makefileTemplateName, Messages.WRBuildDefaultsManager_Error_getting_makefile_template_file_not_found);

	}

	/**
	 * Returns the reference to the given source file stored in the build data package root directory.
	 * @param sourceCodeTemplateName
	 * @return File reference to the file
	 */
	
	public static File getSourceTemplate(IWRPlatform platform, String sourceCodeTemplateName) {

		return getFileFromBDPRootDir(platform, sourceCodeTemplateName, null);
	}
	
	/**
	 * Looks in the platform's BDP directory first, then in the workbench BDP directory under the
	 * platform's subtype folder; errorMessage null means failures are not logged.
	 */
	private static File getFileFromBDPRootDir(IWRPlatform platform, String fileName, String errorMessage) {
		String platformSubTypeDir = getPlatformSubTypeDir(platform);
		File sourceFile = null;
		String bdpRootDir = null;
		
		// There is a possibility that the extended platform does not provide a 
		// BDP location, so we look in the current workbench.
		if ((platform != null) && (platform.get_BDP_Dir() != null)) {
			bdpRootDir = platform.get_BDP_Dir();
			
			// Architectures are not a part of the build data package
			// folder root path for IWRWorkbench type packages.
			if (platform instanceof IWRWorkbench) {
				// For workbench packages the subtype folder is added, because their BDP root holds
				// one folder per platform subtype.
				bdpRootDir = platform.get_BDP_Dir() + "/" + platformSubTypeDir; //$NON-NLS-1$
			}
			
			bdpRootDir = WindUtils.expandPath(platform, bdpRootDir);

			sourceFile = new File(bdpRootDir, fileName);
			if (!sourceFile.exists()) {
				// Clearing the directory makes the workbench lookup below run.
				sourceFile = null;
				bdpRootDir = null;
			}
		}

		if (sourceFile == null) {
			// initialize to workbench
			IWRPlatform workbench = WRInstallRegistryFactory.getInstance().getCurrentWorkbench();
			if ((workbench != null) && (workbench.get_BDP_Dir() != null)) {
				bdpRootDir = workbench.get_BDP_Dir() + "/" + platformSubTypeDir; //$NON-NLS-1$
				bdpRootDir = WindUtils.expandPath(workbench, bdpRootDir);
			}
		}
		
		if (bdpRootDir != null) {
			sourceFile = new File(bdpRootDir, fileName);
			if (!sourceFile.exists()) {
				if (errorMessage != null) {
					// The message receives the full path that was tried, while the branch below,
					// reached when no BDP directory exists at all, receives only the bare file
					// name.
					CorePBPlugin.getDefault().logError(MessageFormat.format(errorMessage, new Object[] {sourceFile.toString()}), null);
				}
				return null;
			} else {
				return sourceFile;
			}
		}
		
		if (errorMessage != null) {
			CorePBPlugin.getDefault().logError(MessageFormat.format(errorMessage, new Object[] {fileName}), null);
		}
		
		return null;
	}
	
	/**
	 * Returns "workbench" for workbench packages and for a missing platform with an empty or
	 * "workbench" type, otherwise the platform name; null only for a missing platform with some
	 * other type, and every caller treats that as an error.
	 */
	private static String getPlatformDir(IWRPlatform platform, String platformType) {
		// Only the native makefile project can support 'none' as a platform.
		if (	(platform instanceof IWRWorkbench) ||
				(( platform == null 
						&& ((platformType == null) || (platformType.length() == 0) || platformType.toLowerCase().equals("".toLowerCase()) || platformType.toLowerCase().equals("workbench".toLowerCase()))))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return "workbench"; //$NON-NLS-1$
		} else {
			if (platform != null) {
				return platform.getName();
			} else {
				return null;
			}
		}
	}
	
	private static String getPlatformSubTypeDir(IWRPlatform platform) {
		String platformDir = "workbench"; //$NON-NLS-1$
		if (platform != null) {
			// A subtype must not be null when a platform is given. Unlisted subtypes fall back to
			// "workbench", as do "native" and a null platform. "vxworks" maps to "vxworks6", and
			// the three VxWorks 7 variants share "vxworks7".
			if (platform.getSubType().equals("vxworks")) { //$NON-NLS-1$
				platformDir = "vxworks6"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vxworks7") //$NON-NLS-1$
					|| platform.getSubType().equals("vx7cert") //$NON-NLS-1$
					|| platform.getSubType().equals("vx7653")) { //$NON-NLS-1$
				platformDir = "vxworks7"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vxworks55")) { //$NON-NLS-1$
				platformDir = "vxworks55"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vxworks653")) { //$NON-NLS-1$
				platformDir = "vxworks653"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vxworks653-3")) { //$NON-NLS-1$
				platformDir = "vxworks653-3"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vxworkscert")) { //$NON-NLS-1$
				platformDir = "vxworkscert"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vxworksmils")) { //$NON-NLS-1$
				platformDir = "vxworksmils"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vxworksmilshae")) { //$NON-NLS-1$
				platformDir = "vxworksmilshae"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vthreads")) { //$NON-NLS-1$
				platformDir = "vthreads"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("wrhv")) { //$NON-NLS-1$
				platformDir = "wrhv"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("wrhvcert")) { //$NON-NLS-1$
				platformDir = "wrhvcert"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("wrlinux")) { //$NON-NLS-1$
				platformDir = "wrlinux"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("vxmicro3")) { //$NON-NLS-1$
				platformDir = "vxmicro3"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("diab")) { //$NON-NLS-1$
				platformDir = "diab"; //$NON-NLS-1$
			} else if (platform.getSubType().equals("native")) { //$NON-NLS-1$
				platformDir = "workbench"; //$NON-NLS-1$
			}
		}
		
		return platformDir;
	}

	/****************************************************************************
	 * Loading and caching of the compiler inspection data for all platforms.
	 */

	// Contains key = platform, val = map containing inspection configuration names and data for given platform.
	private static Map<IWRPlatform, Map<String, WRCompilerInspectionConfig>> fCIConfigCache = 
				new HashMap<IWRPlatform, Map<String, WRCompilerInspectionConfig>>();
	
	// Global attribute keys in BDP config file
	private static final String COMPILER_INSPECTION_DATA_FILE = "CompilerInspection.config"; //$NON-NLS-1$
	private static final String CI_TOOLCHAINVARIANT = "ToolChainVariant"; //$NON-NLS-1$
	private static final String CI_COMMAND_INCL = "CommandIncludes"; //$NON-NLS-1$
	private static final String CI_COMMAND_DEF = "CommandDefines"; //$NON-NLS-1$
	private static final String CI_TOOLNAMES = "ToolNames"; //$NON-NLS-1$

	public static final String DEFAULT_CONFIGURATION = "Default"; //$NON-NLS-1$
	
	
	/**
	 * Retrieves the names of all configurations for the given build specs of the 
	 * given build spec owner.
	 * @param platform The build spec owner
	 * @return Names of all available configurations
	 */
	public static String[] getCompilerInspectionConfigurations (IWRPlatform platform) {
		List<String> configurations = new ArrayList<String>();
		Map<String, WRCompilerInspectionConfig> configMap = getCIConfigurations(platform);
		if (configMap != null) {
			configurations.addAll(configMap.keySet());
			// Sorted so that the order is stable; the default choice below depends on the first
			// element.
			Collections.sort(configurations);
		}
		// if no configurations are available, add default fall-back configuration
		if(configurations.size() == 0){
			configurations.add(DEFAULT_CONFIGURATION);
		}
		
		if(configurations.size()>0) {
			return configurations.toArray(new String[configurations.size()]);
		}
		else {
			return new String[0];
		}
	}
	
	public static String getCompilerInspectionDefaultConfiguration(IWRPlatform platform){
		String[] configurationNames = getCompilerInspectionConfigurations(platform);
		if(configurationNames.length > 0){
			// prefer the first Simulator configuration, if there is one
			if(configurationNames.length > 1){
				for (int i = 0; i < configurationNames.length; i++) {
					String configurationName = configurationNames[i];
					if (configurationName.toLowerCase().indexOf("sim") != -1) { //$NON-NLS-1$
						return configurationName;
					}
				}
			}
			return configurationNames[0];
		}
		return null;
	}
	
	public static String[] getRealBuildSpecs(IBuildInfo buildInfo){
		// buildInfo.getBuildSpec() must not return null, because its length is read.
		if(buildInfo != null && buildInfo.getBuildSpec().length != 0){
			return buildInfo.getBuildSpec();
		}
		return new String[0];
	}
	
	public static String getRealDefaultBuildSpec(IBuildInfo buildInfo){
		if(buildInfo != null){
			return buildInfo.getDefaultBuildSpec();
		}
		return null;
	}
	
	/**
	 * Receipt for Build Data Package during Project Properties; C/C++ Build; Compiler Inspector settings.
	 * Loads and converts the Build Data Package for the specified platform 
	 * and platform type.
	 * The second parameter gives the configuration name to load. In some cases  e.g. for wrlinux
	 * a better configuration for b/c files is selected to force using these compilers
	 * 
	 * 
	 */
	public static WRCompilerInspectionConfig getCompilerInspectionConfiguration(IProject prj, String configName) {
		IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(prj);
		if(platform != null){
			Map<String, WRCompilerInspectionConfig> configMap = getCIConfigurations(platform);
			
			// For wrlinux the requested name is ignored: the "Wind River Linux GNU" configuration
			// is preferred, then an arbitrary one from the map, then built-in defaults that carry
			// the requested name.
			if(platform.getSubType().equals("wrlinux")){ //$NON-NLS-1$
				WRCompilerInspectionConfig config = configMap.get("Wind River Linux GNU"); //$NON-NLS-1$
				if(config == null && configMap.size() > 0){
					config = configMap.get(configMap.keySet().iterator().next());
				}
				if(config == null) {
					//no configuration in BDP, return default values as fallback
					return new WRCompilerInspectionConfig(configName, WRCompilerInspectionConfig.ToolChainVariant.UNKNOWN, null, null, 
							new String[] { "dcc", "dplus", "ccarm", "c++arm", "ccpentium", "c++pentium", "ccppc", "c++ppc", "ccsparc",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
							"c++sparc", "ccmips", "c++mips", "icc", "gcc", "g++", "c++", "clang" });  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				}
				return config;
			}
	
			// For other platforms only an exact name match is returned; otherwise the lookup falls
			// through, so only "Default" gets the built-in fallback.
			if(configMap.containsKey(configName)){
				return configMap.get(configName);
			}
		}
		//in case we have no platform or no configuration from platform, we return null, exception is the Default configuration
		//where we return default values as fallback
		if(DEFAULT_CONFIGURATION.equals(configName)){
			//create default values
			return new WRCompilerInspectionConfig(configName, WRCompilerInspectionConfig.ToolChainVariant.UNKNOWN, null, null, 
				new String[] { "dcc", "dplus", "ccarm", "c++arm", "ccpentium", "c++pentium", "ccppc", "c++ppc", "ccsparc",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
				"c++sparc", "ccmips", "c++mips", "icc", "gcc", "g++", "c++", "clang" });  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
		return null;
	}

	/**
	 * Derives the toolchain variant from the given configuration name.
	 * @param prj The given project
	 * @param configName The given configuration for which the toolchain variant is asked
	 * @return DIAB if the name contains "diab", GNU for any other name, UNKNOWN for null
	 */
	public static WRCompilerInspectionConfig.ToolChainVariant getToolChainVariant(IProject prj, String configName) {
		if(configName != null){
			// The check is done on the name only, not on the stored configuration, and the project
			// is not used; any non-null name without "diab" counts as GNU.
			if(configName.toLowerCase().contains("diab")){ //$NON-NLS-1$
				return WRCompilerInspectionConfig.ToolChainVariant.DIAB;
			}
			//in all other cases simply use gnu
			return WRCompilerInspectionConfig.ToolChainVariant.GNU;
		}
		//in case the configName is null, simply use UNKNOWN as fallback
		return WRCompilerInspectionConfig.ToolChainVariant.UNKNOWN;
	}

	
	private static Map<String, WRCompilerInspectionConfig> getCIConfigurations(IWRPlatform platform) {
		// The cache key may be null and empty results are cached too, so a platform whose config
		// file is added later is not reloaded during the session.
		if (!fCIConfigCache.containsKey(platform)) {
			fCIConfigCache.put(platform, loadStaticCompilerInspectionConfigurations(platform));
		}
		return fCIConfigCache.get(platform);
	}
	
	/**
	 * Loads the compiler inspection configurations from static 
	 * CompilerInspection.config file and converts these configurations into 
	 * WRCompilerInspectionConfig objects.
	 * 
	 * The compiler inspection configurations are defined in a separate file
	 * placed in the root folder of the build data package.
	 * 
	 * @param platform The build spec owner
	 */
	private static Map<String, WRCompilerInspectionConfig> loadStaticCompilerInspectionConfigurations (IWRPlatform platform) {
		
		// resulting map with all configurations
		HashMap<String, WRCompilerInspectionConfig> result = new HashMap<String, WRCompilerInspectionConfig>();
		
		if(platform == null){
			// nothing to do
			return result;
		}

		// The file is resolved by the same platform-then-workbench lookup as the templates, with
		// no logging when it is missing.
		File ciFile = getFileFromBDPRootDir(platform, COMPILER_INSPECTION_DATA_FILE, null);
		
		if(ciFile == null) {
			// return empty map
			return result;
		}
		
		//read CompilerInspection.config as an attribute store
		IWRAttributesStore ciConfigs = new WRAttributesStore();
		try {
			String data = FileUtilities.fileToString(ciFile.toString());
			try {
				// A read or parse failure is logged and leaves ciConfigs empty or partly filled;
				// whatever was read is still converted below.
				ciConfigs.readFromXML(data);
			}
			catch (CoreException e) {
				CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_reading_static_compiler_inspection_config, e);
			}
			
		} catch (FileNotFoundException e1) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_finding_static_compiler_inspection_config_file, e1);
		}
		catch (IOException e2) {
			CorePBPlugin.getDefault().logError(Messages.WRBuildDefaultsManager_Error_accessing_static_compiler_inspection_config_file, e2);
		}
		// convert attribute store into a map of WRCompilerInspectionConfig
		Iterator<String> itConfigs = ciConfigs.keyIterator();
		while(itConfigs.hasNext()){
			String configName = itConfigs.next();
			try {
				// Entries that are not map attributes throw CoreException and are skipped, so only
				// map-valued keys become configurations.
				WRCompilerInspectionConfig newConf = WRCompilerInspectionConfig.parseFromMap(configName, 
						ciConfigs.getMapAttribute(configName, null));
				result.put(configName, newConf);
			} catch (CoreException e) {
				// ignore exception, always thrown if attribute is not available
			}
		}
		
		return result;
	}
}
