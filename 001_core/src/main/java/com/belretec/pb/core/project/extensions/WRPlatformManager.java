/*
 * Loads platform types and project types from two Eclipse extension points once, when the
 * singleton is first requested, and answers lookups from in-memory maps after that. The
 * constructor reads platform types first because each project type is filed under the platform IDs
 * it lists, and those IDs are checked against the platform map. WRPlatformType forwards build and
 * project questions to an optional extension object and falls back to fixed answers without one.
 * WRProjectType parses its flags, its new, sample, import and export setup blocks, its file
 * templates and its build types, and loads its creation strategy and input provider classes from
 * the declaring bundle when they are first asked for.
 */
package com.belretec.pb.core.project.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.IWRConsole;
import com.belretec.pb.core.api.project.IWRDefaultProjectCreationInput;
import com.belretec.pb.core.api.project.IWRPlatformTypeExtension;
import com.belretec.pb.core.api.project.IWRProjectCreationInput;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.shell.core.interfaces.IShellService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.protocol.IToken;
import org.osgi.framework.Bundle;

/**
 * Manager class for platform types and project types
 *
 */
public class WRPlatformManager {

	private final static String KEY_PLATFORM_TYPE = ".WRPlatformType";
	private final static String KEY_PROJECT_TYPE = ".WRProjectType";

	
	/**
	 * Element names compared with IConfigurationElement.getName() so that only the matching
	 * entries of each extension are read; build type elements are read as children of a project
	 * type element.
	 */
	private static final String EXT_PLATFORM_TYPE = "WRPlatformType";
	private static final String EXT_PROJECT_TYPE = "WRProjectType";
	private static final String EXT_BUILD_TYPE = "WRBuildType";
	
	/**
	 * Attribute names read from the extension markup; each boolean flag below has its own default
	 * that applies when the attribute is absent.
	 */
	private static final String EXT_ID = "id";
	private static final String EXT_SHORT_ID = "shortId";
	private static final String EXT_SUPPORTS_STANDARD_USER_DEFINED_PROJECT = "supportsStandardUserDefinedProject";
	private static final String EXT_NAME = "name";
	private static final String EXT_PLATFORM_TYPE_IDS = "platformTypeIds";
	private static final String EXT_HAS_BUILD_DEFAULTS = "hasBuildDefaults";
	private static final String EXT_HAS_MANAGED_BUILD = "hasManagedBuild";
	private static final String EXT_SUPPORTS_MANAGED_PREPROCESSOR_CONFIGURATION = "supportsManagedPreprocessorConfiguration";
	private static final String EXT_HAS_INDEXER_ENABLED = "hasIndexerEnabled";
	private static final String EXT_INDEX_ALL_FILES = "indexAllFiles";
	private static final String EXT_BINARY_PARSER_IDS = "binaryParserIds";
	private static final String EXT_HAS_BINARY_PARSER_ENABLED = "hasBinaryParsersEnabled";
	private static final String EXT_TYPE_EXTENSION = "typeExtension";
	private static final String EXT_HAS_ERROR_PARSING_DISABLED = "hasErrorParsingDisabled";
	private static final String EXT_PROVIDES_MANAGED_BUILD_SETTINGS = "providesManagedBuildSettingsForUserDefinedIndexerSetup";
	private static final String EXT_SUPPORTS_SPECIFIC_INDEXER_CONFIGS = "supportsSpecificIndexerConfigs";
	private static final String EXT_STANDARD_USER_DEFINED_PROJECT_WIZARD = "standardUserDefinedProjectWizard";
	
	/**
	 * Child element names of a project type; each setup block is read only when exactly one such
	 * child is present.
	 */
	private static final String EXT_NEW_PROJECT_SETUP = "NewProjectSetup";
	private static final String EXT_SAMPLE_PROJECT_SETUP = "SampleProjectSetup";
	private static final String EXT_IMPORT_PROJECT_SETUP = "ImportProjectSetup";
	private static final String EXT_EXPORT_PROJECT_SETUP = "ExportProjectSetup";
	private static final String EXT_PROJECT_SETUP_WIZARD_ID = "wizardId";
	private static final String EXT_PROJECT_SETUP_STRATEGY_CLASS = "creationStrategyClass";
	private static final String EXT_PROJECT_SETUP_INPUT_PROVIDER_CLI = "inputProviderCLI";
	private static final String EXT_PROJECT_SETUP_INPUT_PROVIDER_DEFAULT = "inputProviderDefault";
	private static final String EXT_PROJECT_SETUP_FILES_TO_OPEN = "filesToOpen";
	private static final String EXT_FILE_TEMPLATE = "FileTemplate";
	private static final String EXT_FILE_TEMPLATE_TEMPLATE_FILE = "templateFile";
	private static final String EXT_FILE_TEMPLATE_PROJECT_FILE = "projectFile";
	private static final String EXT_FILE_TEMPLATE_CREATE_LINK = "createLink";
	private static final String EXT_FILE_TEMPLATE_REPORT_IF_MISSING = "reportIfMissing";
	private static final String EXT_SUPPORTS_ANY_PROJECT_TYPE_IN_SAMPLE_WIZARD = "supportsAnyProjectTypeInSampleWizard";
	
	private static final String EXT_PROJECT_ICON_OVERLAY_IMAGE = "projectIconOverlayImage";

	private static final String EXT_DESCRIPTION = "description";
	private static final String EXT_BUILD_TOOL_ID = "buildToolId";
	private static final String EXT_BUILD_TARGET_PATTERN = "buildTargetPattern";
	private static final String EXT_IS_GENERIC = "isGeneric";
	private static final String EXT_PRIORITY = "priority";
	
	/**
	 * Key for the default platform: a null, empty or "workbench" platform ID in any lookup or
	 * declaration is mapped to this key.
	 */
	public static final String WORKBENCH_ID = "workbench";
	
	/**
	 * Platform types keyed by their ID in lower case, so lookups ignore case; filled only by the
	 * constructor.
	 */
	private Map<String, WRPlatformType> fPlatformTypeCache = new HashMap<String, WRPlatformType>();
	/**
	 * Outer key is a platform type ID in lower case; the inner map is keyed by project type ID
	 * exactly as declared, so the project type part of a lookup is case-sensitive.
	 */
	private Map<String, Map<String, WRProjectType>> fProjectTypePlatformCache = new HashMap<String, Map<String, WRProjectType>>();
	/**
	 * One map shared by new, import, export and sample wizard IDs; when two project types name the
	 * same wizard ID, the type read later replaces the earlier one.
	 */
	private Map<String, WRProjectType> fProjectTypeWizardCache = new HashMap<String, WRProjectType>();
	
	
	/**
	 * Holder class: the JVM initialises it, and so runs the registry-reading constructor, only on
	 * the first getInstance() call, and only once.
	 */
	private static class LazyWRPlatformManager {
		public static WRPlatformManager fInstance = new WRPlatformManager();
	}

	public static WRPlatformManager getInstance() {
		return LazyWRPlatformManager.fInstance;
	}

	/**
	 * One parsed platform type element plus an optional extension object; the query methods below
	 * delegate to that object when it exists.
	 */
	public static class WRPlatformType {

		private IConfigurationElement fElement;

		private String fID;
		private String fName;
		private boolean fSupportsStandardUserDefinedProject;
		private List<String> fBinaryParserIDs;
		private boolean fHasBinaryParsersEnabled;
		private IWRPlatformTypeExtension fTypeExtension = null;
		private boolean fStandardUserDefinedProjectWizard;

		protected WRPlatformType(IConfigurationElement element) {
			fElement = element;

			// An empty ID or one equal to "workbench" in any case becomes null, e.g. "Workbench"
			// gives null, and the manager constructor then leaves that platform type out of its
			// map.
			fID = element.getAttribute(EXT_ID);
			if (fID != null && (fID.length() == 0 || WORKBENCH_ID.equals(fID.toLowerCase()))) {
				fID = null;
			}
			fName = element.getAttribute(EXT_NAME);
			// Defaults to true; an attribute that is present goes through Boolean.parseBoolean, so
			// only "true" in any case gives true and a value such as "yes" gives false.
			fSupportsStandardUserDefinedProject = true;
			String supportsStandardUserDefinedProject = element.getAttribute(EXT_SUPPORTS_STANDARD_USER_DEFINED_PROJECT);
			if (supportsStandardUserDefinedProject != null) {
				fSupportsStandardUserDefinedProject = Boolean.parseBoolean(supportsStandardUserDefinedProject);
			}
			fStandardUserDefinedProjectWizard = true;
			String standardUserDefinedProjectWizard = element.getAttribute(EXT_STANDARD_USER_DEFINED_PROJECT_WIZARD);
			if (standardUserDefinedProjectWizard != null) {
				fStandardUserDefinedProjectWizard = Boolean.parseBoolean(standardUserDefinedProjectWizard);
			}
			// With no attribute the list is an empty mutable ArrayList; with one it becomes a
			// fixed-size list from Arrays.asList, so callers must not add to or remove from the
			// returned list.
			fBinaryParserIDs = new ArrayList<String>();
			String binaryParserIDs = element.getAttribute(EXT_BINARY_PARSER_IDS);
			if (binaryParserIDs != null && binaryParserIDs.length() != 0) {
				// Splits on runs of commas and spaces, e.g. "a, b  c" gives [a, b, c]; a leading
				// separator gives an empty first entry, as ", a" gives ["", "a"].
				fBinaryParserIDs = Arrays.asList(binaryParserIDs.split("[, ]+"));
			}
			fHasBinaryParsersEnabled = true;
			String hasBinaryParsersEnabled = element.getAttribute(EXT_HAS_BINARY_PARSER_ENABLED);
			if (hasBinaryParsersEnabled != null) {
				fHasBinaryParsersEnabled = Boolean.parseBoolean(hasBinaryParsersEnabled);
			}
			// The class named by the typeExtension attribute is instantiated through the registry;
			// when the attribute is absent the field stays null and every delegate below gives its
			// fallback.
			String typeExtension = element.getAttribute(EXT_TYPE_EXTENSION);
			if (typeExtension != null) {
				try {
					// A CoreException during creation is swallowed and leaves fTypeExtension null,
					// so a class that fails to load behaves just like a missing attribute.
					fTypeExtension = (IWRPlatformTypeExtension)element.createExecutableExtension(EXT_TYPE_EXTENSION);
				} catch (CoreException e) {
				}
			}
		}

		public IConfigurationElement getElement() {
			return fElement;
		}

		public String getID() {
			return fID;
		}

		public String getName() {
			return fName;
		}

		public boolean supportsStandardUserDefinedProject() {
			return fSupportsStandardUserDefinedProject;
		}
		
		public boolean standardUserDefinedProjectWizard() {
			return fStandardUserDefinedProjectWizard;
		}

		public List<String> getBinaryParserIDs() {
			return fBinaryParserIDs;
		}

		public boolean hasBinaryParsersEnabled() {
			return fHasBinaryParsersEnabled;
		}

		/**
		 * Without a type extension the fallback is false, so projects on such a platform are never
		 * structured this way.
		 */
		public boolean canStructureProjects(String buildToolID, String buildTargetName, IProject superProject, IProject subProject, IWRInstallRegistry.IWRPlatform superPlatform, IWRInstallRegistry.IWRPlatform subPlatform) {
			if (fTypeExtension != null) {
				return fTypeExtension.canStructureProjects(buildToolID, buildTargetName, superProject, subProject, superPlatform, subPlatform);
			}
			return false;
		}

		/**
		 * Without a type extension no additional targets are added and buildInfo is not touched.
		 */
		public void addAdditionalTargets(String buildToolID, IProject project, IWRBuildInterfaces.IBuildInfo buildInfo, IWRInstallRegistry.IWRPlatform platform) {
			if (fTypeExtension != null) {
				fTypeExtension.addAdditionalTargets(buildToolID, project, buildInfo, platform);
			}
		}

		/**
		 * The fallback here is true, unlike the structure and output-directory checks, which
		 * default to false.
		 */
		public boolean canRefactorProject(String builderID) {
			if (fTypeExtension != null) {
				return fTypeExtension.canRefactorProject(builderID);
			}
			return true;
		}

		/**
		 * Falls back to true when no type extension exists.
		 */
		public boolean canImportBuildSettings(String builderID) {
			if (fTypeExtension != null) {
				return fTypeExtension.canImportBuildSettings(builderID);
			}
			return true;
		}

		public boolean canImportBuildSettingsFromDefaults(String buildToolID) {
			if (fTypeExtension != null) {
				return fTypeExtension.canImportBuildSettingsFromDefaults(buildToolID);
			}
			return true;
		}

		/**
		 * Falls back to false, so without an extension no folder is treated as build output.
		 */
		public boolean isBuildOutputDirectory(String buildToolID, IFolder folder) {
			if (fTypeExtension != null) {
				return fTypeExtension.isBuildOutputDirectory(buildToolID, folder);
			}
			return false;
		}

		public boolean isProjectThatSupportsPreprocessorSetup(String buildToolID) {
			if (fTypeExtension != null) {
				return fTypeExtension.isProjectThatSupportsPreprocessorSetup(buildToolID);
			}
			return false;
		}

		public boolean isProjectBuiltImplicitely(String buildToolID, String buildTargetName, IProject subProject, IWRInstallRegistry.IWRPlatform subPlatform, IWRInstallRegistry.IWRPlatform superPlatform) {
			if (fTypeExtension != null) {
				return fTypeExtension.isProjectBuiltImplicitely(buildToolID, buildTargetName, subProject, subPlatform, superPlatform);
			}
			return false;
		}

		/**
		 * Falls back to true: the WR build stays enabled unless an extension turns it off.
		 */
		public boolean isWRBuildEnabled(String buildToolID) {
			if (fTypeExtension != null) {
				return fTypeExtension.isWRBuildEnabled(buildToolID);
			}
			return true;
		}

		/**
		 * Falls back to true when no type extension exists.
		 */
		public boolean supportsDebugMode(String buildToolID) {
			if (fTypeExtension != null) {
				return fTypeExtension.supportsDebugMode(buildToolID);
			}
			return true;
		}

		public boolean canAddTargetReferences(String buildToolID, String projectTypeID) {
			if (fTypeExtension != null) {
				return fTypeExtension.canAddTargetReferences(buildToolID, projectTypeID);
			}
			return false;
		}

		public boolean showInBinaryContainer(String buildToolID, IProject project, IWRInstallRegistry.IWRPlatform platform, IPath formattedPath) {
			if (fTypeExtension != null) {
				return fTypeExtension.showInBinaryContainer(buildToolID, project, platform, formattedPath);
			}
			return false;
		}

		/**
		 * Falls back to an empty string rather than null, so callers can use the result without a
		 * null check.
		 */
		public String getDefaultBuildSettingsAsString(String buildToolID, IProject project) {
			if (fTypeExtension != null) {
				return fTypeExtension.getDefaultBuildSettingsAsString(buildToolID, project);
			}
			return "";
		}

		public boolean considerBuildTargetMigration(String builderID, IProject project) {
			if (fTypeExtension != null) {
				return fTypeExtension.considerBuildTargetMigration(builderID, project);
			}
			return false;
		}

		public boolean canPlatformVersionsBeMapped() {
			if (fTypeExtension != null) {
				return fTypeExtension.canPlatformVersionsBeMapped();
			}
			return false;
		}

		/**
		 * Does nothing when no type extension exists; the console and monitor are passed through
		 * unchanged.
		 */
		public void handleBuildFinish(IProject project, Map<IResource,Integer> compilerOutputFiles, boolean displayOutput, int buildKind, IWRConsole console, IProgressMonitor monitor) {
			if (fTypeExtension != null) {
				fTypeExtension.handleBuildFinish(project, compilerOutputFiles, displayOutput, buildKind, console, monitor);
			}
		}

		/**
		 * Does nothing when no type extension exists; the shell service and token are passed
		 * through unchanged.
		 */
		public void handlePostBuildCommand(IProject project, Map<IResource,Integer> compilerOutputFiles, boolean displayOutput, int buildKind, IShellService shellService, IToken shellToken) {
			if (fTypeExtension != null) {
				fTypeExtension.handlePostBuildCommand(project, compilerOutputFiles, displayOutput, buildKind, shellService, shellToken);
			}
		}
	}

	/**
	 * One parsed project type element; holds its flags, up to four setup blocks, file templates
	 * and build types, and loads strategy and provider classes on demand.
	 */
	public static class WRProjectType {

		private IConfigurationElement fElement;

		private String fID;
		private String fShortID;
		private String fName;
		private List<String> fPlatformTypeIDs;
		private boolean fHasBuildDefaults;
		private boolean fHasManagedBuild;
		private boolean fSupportsManagedPreprocessorConfiguration;
		private boolean fHasIndexerEnabled;
		private boolean fIndexAllFiles;
		private List<String> fBinaryParserIDs;
		private boolean fHasBinaryParsersEnabled;
		private boolean fHasErrorParsingDisabled;
		private boolean fProvidesManagedBuildSettings;
		private boolean fSupportsSpecificIndexerConfigurations;
		private String fBundle;
		
		private String fWizardID;
		private String fProjectCreationStrategyClassName;
		private WRProjectCreationStrategy fProjectCreationStrategyClass = null;
		private String fProjectCreationCLIInputProviderName;
		private String fProjectCreationDefaultInputProviderName;
		private IWRProjectCreationInput fProjectCreationCLIInputProviderClass = null;
		private IWRDefaultProjectCreationInput fProjectCreationDefaultInputClass = null;
		private ArrayList<FileTemplate> fFileTemplates = null;
		private String fFilesToOpen = null;
		
		private String fImportWizardID;
		private String fImportProjectCreationStrategyClassName;
		private WRProjectCreationStrategy fImportProjectCreationStrategyClass = null;
		private String fImportProjectCreationCLIInputProviderName;
		private IWRProjectCreationInput fImportProjectCreationCLIInputProviderClass = null;
	
		private String fExportWizardID;
		private String fExportProjectCreationStrategyClassName;
		private WRProjectCreationStrategy fExportProjectCreationStrategyClass = null;
		private String fExportProjectCreationCLIInputProviderName;
		private IWRProjectCreationInput fExportProjectCreationCLIInputProviderClass = null;
		
		private String fSampleWizardID;
		private String fSampleProjectCreationStrategyClassName;
		private WRProjectCreationStrategy fSampleProjectCreationStrategyClass = null;
		private String fSampleProjectCreationCLIInputProviderName;
		private IWRProjectCreationInput fSampleProjectCreationCLIInputProviderClass = null;

		private boolean fSupportsAnyProjectTypeInSampleWizard; 
		private String fProjectIconOverlayImage;
		
		private Map<String, WRBuildType> fBuildTypes;

		protected WRProjectType(IConfigurationElement element) {
			fElement = element;

			fID = element.getAttribute(EXT_ID);
			fShortID = element.getAttribute(EXT_SHORT_ID);
			fName = element.getAttribute(EXT_NAME);
			// Defaults to the single entry "workbench", so a project type that names no platform
			// is filed under the default platform.
			fPlatformTypeIDs = Arrays.asList(new String[] {WORKBENCH_ID});
			String platformTypeIDs = element.getAttribute(EXT_PLATFORM_TYPE_IDS);
			if (platformTypeIDs != null && platformTypeIDs.length() != 0) {
				fPlatformTypeIDs = Arrays.asList(platformTypeIDs.split("[, ]+"));
			}
			// Build defaults, managed build, preprocessor configuration, indexer, binary parsers
			// and specific indexer configs default to true; index-all-files,
			// error-parsing-disabled and managed build settings default to false.
			fHasBuildDefaults = true;
			String hasBuildDefaults = element.getAttribute(EXT_HAS_BUILD_DEFAULTS);
			if (hasBuildDefaults != null) {
				fHasBuildDefaults = Boolean.parseBoolean(hasBuildDefaults);
			}
			fHasManagedBuild = true;
			String hasManagedBuild = element.getAttribute(EXT_HAS_MANAGED_BUILD);
			if (hasManagedBuild != null) {
				fHasManagedBuild = Boolean.parseBoolean(hasManagedBuild);
			}
			fSupportsManagedPreprocessorConfiguration = true;
			String supportsManagedPreprocessorConfiguration = element.getAttribute(EXT_SUPPORTS_MANAGED_PREPROCESSOR_CONFIGURATION);
			if (supportsManagedPreprocessorConfiguration != null) {
				fSupportsManagedPreprocessorConfiguration = Boolean.parseBoolean(supportsManagedPreprocessorConfiguration);
			}
			fHasIndexerEnabled = true;
			String hasIndexerEnabled = element.getAttribute(EXT_HAS_INDEXER_ENABLED);
			if (hasIndexerEnabled != null) {
				fHasIndexerEnabled = Boolean.parseBoolean(hasIndexerEnabled);
			}
			fIndexAllFiles = false;
			String indexAllFiles = element.getAttribute(EXT_INDEX_ALL_FILES);
			if (indexAllFiles != null) {
				fIndexAllFiles = Boolean.parseBoolean(indexAllFiles);
			}
			fBinaryParserIDs = new ArrayList<String>();
			String binaryParserIDs = element.getAttribute(EXT_BINARY_PARSER_IDS);
			if (binaryParserIDs != null && binaryParserIDs.length() != 0) {
				fBinaryParserIDs = Arrays.asList(binaryParserIDs.split("[, ]+"));
			}
			fHasBinaryParsersEnabled = true;
			String hasBinaryParsersEnabled = element.getAttribute(EXT_HAS_BINARY_PARSER_ENABLED);
			if (hasBinaryParsersEnabled != null) {
				fHasBinaryParsersEnabled = Boolean.parseBoolean(hasBinaryParsersEnabled);
			}
			fHasErrorParsingDisabled = false;
			String hasErrorParsingDisabled = element.getAttribute(EXT_HAS_ERROR_PARSING_DISABLED);
			if (hasErrorParsingDisabled != null) {
				fHasErrorParsingDisabled = Boolean.parseBoolean(hasErrorParsingDisabled);
			}
			fProvidesManagedBuildSettings = false;
			String providesManagedBuildSettingsForUserDefinedIndexerSetup = element.getAttribute(EXT_PROVIDES_MANAGED_BUILD_SETTINGS);
			if (providesManagedBuildSettingsForUserDefinedIndexerSetup != null) {
				fProvidesManagedBuildSettings = Boolean.parseBoolean(providesManagedBuildSettingsForUserDefinedIndexerSetup);
			}
			fSupportsSpecificIndexerConfigurations = true;
			String supportsSpecificIndexerConfigurations = element.getAttribute(EXT_SUPPORTS_SPECIFIC_INDEXER_CONFIGS);
			if (supportsSpecificIndexerConfigurations != null) {
				fSupportsSpecificIndexerConfigurations = Boolean.parseBoolean(supportsSpecificIndexerConfigurations);
			}
			// Symbolic name of the bundle that declares this project type; the class loaders below
			// use it to find strategy and provider classes.
			fBundle = element.getDeclaringExtension().getNamespaceIdentifier();
			
			// Created even when no NewProjectSetup exists, so a strategy always receives a
			// non-null list, possibly empty.
			fFileTemplates = new ArrayList<FileTemplate>();
			
			IConfigurationElement[] newProjectSetup = element.getChildren(EXT_NEW_PROJECT_SETUP);
			// Zero or more than one NewProjectSetup child is ignored entirely, leaving the wizard
			// ID, class names and files to open null.
			if (newProjectSetup.length == 1) {
				IConfigurationElement setupElem = newProjectSetup[0];
				fWizardID = setupElem.getAttribute(EXT_PROJECT_SETUP_WIZARD_ID);
				fProjectCreationStrategyClassName = setupElem.getAttribute(EXT_PROJECT_SETUP_STRATEGY_CLASS);
				fProjectCreationCLIInputProviderName = setupElem.getAttribute(EXT_PROJECT_SETUP_INPUT_PROVIDER_CLI);
				fProjectCreationDefaultInputProviderName = setupElem.getAttribute(EXT_PROJECT_SETUP_INPUT_PROVIDER_DEFAULT);
				fFilesToOpen = setupElem.getAttribute(EXT_PROJECT_SETUP_FILES_TO_OPEN);
            // Process the file templates
				IConfigurationElement[] fileElements = setupElem.getChildren(EXT_FILE_TEMPLATE);
				// Only the new project setup carries file templates; sample, import and export
				// setups have none.
				for (int j = 0; j < fileElements.length; j++) {
				   fFileTemplates.add(new FileTemplate(fileElements[j]));
				}
			}
			
			// Sample, import and export setups read only the wizard ID, strategy class and CLI
			// provider; none of them has a default input provider.
			IConfigurationElement[] sampleProjectSetup = element.getChildren(EXT_SAMPLE_PROJECT_SETUP);
			if (sampleProjectSetup.length == 1) {
				IConfigurationElement setupElem = sampleProjectSetup[0];
				fSampleWizardID = setupElem.getAttribute(EXT_PROJECT_SETUP_WIZARD_ID);
				fSampleProjectCreationStrategyClassName = setupElem.getAttribute(EXT_PROJECT_SETUP_STRATEGY_CLASS);
				fSampleProjectCreationCLIInputProviderName = setupElem.getAttribute(EXT_PROJECT_SETUP_INPUT_PROVIDER_CLI);
			}

			IConfigurationElement[] importProjectSetup = element.getChildren(EXT_IMPORT_PROJECT_SETUP);
			if (importProjectSetup.length == 1) {
				IConfigurationElement setupElem = importProjectSetup[0];
				fImportWizardID = setupElem.getAttribute(EXT_PROJECT_SETUP_WIZARD_ID);
				fImportProjectCreationStrategyClassName = setupElem.getAttribute(EXT_PROJECT_SETUP_STRATEGY_CLASS);
				fImportProjectCreationCLIInputProviderName = setupElem.getAttribute(EXT_PROJECT_SETUP_INPUT_PROVIDER_CLI);
			}
			
			IConfigurationElement[] exportProjectSetup = element.getChildren(EXT_EXPORT_PROJECT_SETUP);
			if (exportProjectSetup.length == 1) {
				IConfigurationElement setupElem = exportProjectSetup[0];
				fExportWizardID = setupElem.getAttribute(EXT_PROJECT_SETUP_WIZARD_ID);
				fExportProjectCreationStrategyClassName = setupElem.getAttribute(EXT_PROJECT_SETUP_STRATEGY_CLASS);
				fExportProjectCreationCLIInputProviderName = setupElem.getAttribute(EXT_PROJECT_SETUP_INPUT_PROVIDER_CLI);
			}

			fSupportsAnyProjectTypeInSampleWizard = false;
			String supportsAnyProjectTypeInSampleWizard = element.getAttribute(EXT_SUPPORTS_ANY_PROJECT_TYPE_IN_SAMPLE_WIZARD);
			if (supportsAnyProjectTypeInSampleWizard != null) {
				fSupportsAnyProjectTypeInSampleWizard = Boolean.parseBoolean(supportsAnyProjectTypeInSampleWizard);
			}

			fProjectIconOverlayImage = element.getAttribute(EXT_PROJECT_ICON_OVERLAY_IMAGE);

			// Build types keyed by their name attribute; a later build type with the same name
			// replaces an earlier one, and a missing name becomes a null key.
			fBuildTypes = new HashMap<String, WRBuildType>();
			IConfigurationElement[] elements = element.getChildren(EXT_BUILD_TYPE);
			for (int i = 0; i < elements.length; i++) {
				// Reuses the constructor parameter as the loop variable; fElement was saved at the
				// start, so the stored element is still the project type itself.
				element = elements[i];
				if (!EXT_BUILD_TYPE.equals(element.getName())) {
					continue;
				}

				WRBuildType buildType = new WRBuildType(element);
				fBuildTypes.put(buildType.getName(), buildType);
			}
		}

		public IConfigurationElement getElement() {
			return fElement;
		}

		public String getID() {
			return fID;
		}

		public String getShortID() {
			return fShortID;
		}

		public String getName() {
			return fName;
		}

		/**
		 * Never empty from this constructor except when the attribute holds only separators, e.g.
		 * "," splits to no entries.
		 */
		public List<String> getPlatformTypeIDs() {
			return fPlatformTypeIDs;
		}

		public boolean hasBuildDefaults() {
			return fHasBuildDefaults;
		}

		public boolean hasManagedBuild() {
			return fHasManagedBuild;
		}

		public boolean supportsManagedPreprocessorConfiguration() {
			return fSupportsManagedPreprocessorConfiguration;
		}

		public boolean hasIndexerEnabled() {
			return fHasIndexerEnabled;
		}

		public boolean indexAllFiles() {
			return fIndexAllFiles;
		}

		/**
		 * As with platform types, this is a mutable empty list by default but a fixed-size list
		 * when the attribute was given.
		 */
		public List<String> getBinaryParserIDs() {
			return fBinaryParserIDs;
		}

		public boolean hasBinaryParsersEnabled() {
			return fHasBinaryParsersEnabled;
		}

		public boolean hasErrorParsingDisabled() {
			return fHasErrorParsingDisabled;
		}

		public boolean providesManagedBuildSettings() {
			return fProvidesManagedBuildSettings;
		}

		public boolean supportsSpecificIndexerConfigurations() {
			return fSupportsSpecificIndexerConfigurations;
		}
	
		public String getWizardID() {
			return fWizardID;
		}

		/**
		 * The first successful load is cached and reused; a failed load leaves null, so every
		 * later call tries again and logs the error again.
		 */
		public WRProjectCreationStrategy getProjectCreationStrategy() {
			if (fProjectCreationStrategyClass == null) {
				fProjectCreationStrategyClass = loadProjectCreationStrategyClass(fProjectCreationStrategyClassName);
			}
			return fProjectCreationStrategyClass;
		}

		/**
		 * Loads a fresh instance on every call and does not touch the cached strategy, so callers
		 * get their own object.
		 */
		public WRProjectCreationStrategy getProjectCreationStrategyCopy() {
			return loadProjectCreationStrategyClass(fProjectCreationStrategyClassName);
		}
		
		public IWRProjectCreationInput getProjectCreationCLIInputProvider() {
			if (fProjectCreationCLIInputProviderClass == null) {
				fProjectCreationCLIInputProviderClass = loadProjectTypeProviderClass(fProjectCreationCLIInputProviderName);
			}
			return fProjectCreationCLIInputProviderClass;
		}

		/**
		 * Loaded through the general provider loader and kept only when it also implements
		 * IWRDefaultProjectCreationInput; any other class gives null and is loaded again on the
		 * next call.
		 */
		public IWRDefaultProjectCreationInput getProjectCreationDefaultInputProvider() {
			if (fProjectCreationDefaultInputClass == null) {
			    IWRProjectCreationInput input = loadProjectTypeProviderClass(fProjectCreationDefaultInputProviderName);
			    if (input instanceof IWRDefaultProjectCreationInput) {
			    	fProjectCreationDefaultInputClass = (IWRDefaultProjectCreationInput) input;
			    }
			}
			return fProjectCreationDefaultInputClass;
		}

		/**
		 * Raw attribute text from the new project setup, not split; null when that setup is
		 * missing or lacks the attribute.
		 */
		public String getProjectFilesToOpen() {
			return fFilesToOpen;
		}

		public String getImportWizardID() {
			return fImportWizardID;
		}

		/**
		 * Same lazy pattern as getProjectCreationStrategy, using the import setup class name.
		 */
		public WRProjectCreationStrategy getImportProjectCreationStrategy() {
			if (fImportProjectCreationStrategyClass == null) {
				fImportProjectCreationStrategyClass = loadProjectCreationStrategyClass(fImportProjectCreationStrategyClassName);
			}
			return fImportProjectCreationStrategyClass;
		}

		/**
		 * Cached after the first successful load; null while the import setup names no class or
		 * loading fails.
		 */
		public IWRProjectCreationInput getImportProjectCreationCLIInputProvider() {
			if (fImportProjectCreationCLIInputProviderClass == null) {
				fImportProjectCreationCLIInputProviderClass = loadProjectTypeProviderClass(fImportProjectCreationCLIInputProviderName);
			}
			return fImportProjectCreationCLIInputProviderClass;
		}

		public String getExportWizardID() {
			return fExportWizardID;
		}

		/**
		 * Same lazy pattern, using the export setup class name.
		 */
		public WRProjectCreationStrategy getExportProjectCreationStrategy() {
			if (fExportProjectCreationStrategyClass == null) {
				fExportProjectCreationStrategyClass = loadProjectCreationStrategyClass(fExportProjectCreationStrategyClassName);
			}
			return fExportProjectCreationStrategyClass;
		}

		public IWRProjectCreationInput getExportProjectCreationCLIInputProvider() {
			if (fExportProjectCreationCLIInputProviderClass == null) {
				fExportProjectCreationCLIInputProviderClass = loadProjectTypeProviderClass(fExportProjectCreationCLIInputProviderName);
			}
			return fExportProjectCreationCLIInputProviderClass;
		}

		public String getSampleWizardID() {
			return fSampleWizardID;
		}

		/**
		 * Same lazy pattern, using the sample setup class name.
		 */
		public WRProjectCreationStrategy getSampleProjectCreationStrategy() {
			if (fSampleProjectCreationStrategyClass == null) {
				fSampleProjectCreationStrategyClass = loadProjectCreationStrategyClass(fSampleProjectCreationStrategyClassName);
			}
			return fSampleProjectCreationStrategyClass;
		}

		public IWRProjectCreationInput getSampleProjectCreationCLIInputProvider() {
			if (fSampleProjectCreationCLIInputProviderClass == null) {
				fSampleProjectCreationCLIInputProviderClass = loadProjectTypeProviderClass(fSampleProjectCreationCLIInputProviderName);
			}
			return fSampleProjectCreationCLIInputProviderClass;
		}

		public boolean supportsAnyProjectTypeInSampleWizard() {
			return fSupportsAnyProjectTypeInSampleWizard;
		}
		
		public String getProjectIconOverlayImage() {
			return fProjectIconOverlayImage;
		}

		/**
		 * Returns the live map held by this project type, so changes by a caller are seen by every
		 * later caller.
		 */
		public Map<String, WRBuildType> getBuildTypes() {
			return fBuildTypes;
		}
		
		/**
		 * Checks in order for a class name, a bundle name and a resolvable bundle, logging a
		 * distinct error and returning null at the first that fails.
		 */
		private WRProjectCreationStrategy loadProjectCreationStrategyClass(String className) {
			if (className == null || className.length() == 0) {
				CorePBPlugin.getDefault().logError("Error loading project creation strategy class: no class defined", null);
				return null;
			}
			if (fBundle == null || fBundle.length() == 0) {
				CorePBPlugin.getDefault().logError("Error loading project creation strategy class: no bundle defined", null);
				return null;
			}
			// Resolves the declaring bundle by symbolic name; null when that bundle is not
			// installed.
			Bundle bundle = Platform.getBundle(fBundle);
			if (bundle == null) {
				CorePBPlugin.getDefault().logError("Error loading project creation strategy class: bundle not found", null);
				return null;
			}
			// The outer catch handles failures of loadClass; the inner catch handles failures of
			// construction and of the setter calls, each with its own log message.
			try {
				Class<?> loadedClass = bundle.loadClass(className);
				try {
					// Needs an accessible no-argument constructor; a constructor that throws also
					// ends up in the inner catch.
					Object classInstance = loadedClass.newInstance();
					// A class of the wrong type is logged and yields null rather than a
					// ClassCastException.
					if (!(classInstance instanceof WRProjectCreationStrategy)) {
						CorePBPlugin.getDefault().logError("Error loading project creation strategy class: class is of wrong type", null);
						return null;
					}
					((WRProjectCreationStrategy)classInstance).setProjectTypeID(this.getID());
					((WRProjectCreationStrategy)classInstance).setProjectTypeShortID(this.getShortID());
					((WRProjectCreationStrategy)classInstance).setFileTemplateList(fFileTemplates);
					// Before return the strategy has received this type's ID, short ID and the
					// file template list read from the new project setup.
					return (WRProjectCreationStrategy)classInstance;
				} catch (Exception e) {
					CorePBPlugin.getDefault().logError("Error loading project creation strategy class: problem instantiating class", e);
					return null;
				}
			} catch (Exception e) {
				CorePBPlugin.getDefault().logError("Error loading project creation strategy class: problem loading class", e);
				return null;
			}
		}

		/**
		 * Same checks and error handling as the strategy loader, but it passes no project type
		 * data into the new instance.
		 */
		private IWRProjectCreationInput loadProjectTypeProviderClass(String className) {
			if (className == null || className.length() == 0) {
				CorePBPlugin.getDefault().logError("Error loading project type provider class: no class defined", null);
				return null;
			}
			if (fBundle == null || fBundle.length() == 0) {
				CorePBPlugin.getDefault().logError("Error loading project type provider class: no bundle defined", null);
				return null;
			}
			Bundle bundle = Platform.getBundle(fBundle);
			if (bundle == null) {
				CorePBPlugin.getDefault().logError("Error loading project type provider class: bundle not found", null);
				return null;
			}
			try {
				Class<?> loadedClass = bundle.loadClass(className);
				try {
					Object classInstance = loadedClass.newInstance();
					// A class that does not implement IWRProjectCreationInput is logged and gives
					// null.
					if (!(classInstance instanceof IWRProjectCreationInput)) {
						CorePBPlugin.getDefault().logError("Error loading project type provider class: class is of wrong type", null);
						return null;
					}
					return (IWRProjectCreationInput)classInstance;
				} catch (Exception e) {
					CorePBPlugin.getDefault().logError("Error loading project type provider class: problem instantiating class", e);
					return null;
				}
			} catch (Exception e) {
				CorePBPlugin.getDefault().logError("Error loading project type provider class: problem loading class", e);
				return null;
			}
		}
	}

	/**
	 * One build type child of a project type; all values are fixed at construction.
	 */
	public static class WRBuildType {

		private IConfigurationElement fElement;

		private String fName;
		private String fDescription;
		private String fBuildToolID;
		private String fBuildTargetPattern;
		private Boolean fIsGeneric;
		private Integer fPriority;

		protected WRBuildType(IConfigurationElement element) {
			fElement = element;

			fName = element.getAttribute(EXT_NAME);
			fDescription = element.getAttribute(EXT_DESCRIPTION);
			fBuildToolID = element.getAttribute(EXT_BUILD_TOOL_ID);
			fBuildTargetPattern = element.getAttribute(EXT_BUILD_TARGET_PATTERN);

			// Defaults to TRUE; only "false" or "0", in any case, turn it off, so a value such as
			// "no" still gives TRUE, unlike the parseBoolean flags elsewhere.
			fIsGeneric = Boolean.TRUE;
			String isGeneric = element.getAttribute(EXT_IS_GENERIC);
			if (isGeneric != null) {
				if ("false".equalsIgnoreCase(isGeneric) || "0".equalsIgnoreCase(isGeneric)) {
					fIsGeneric = Boolean.FALSE;
				}
			}

			// Defaults to 0 when the attribute is absent or not a plain integer, e.g. "high" or "
			// 5" throw NumberFormatException and leave 0, while "-3" gives -3.
			fPriority = 0;
			String priority = element.getAttribute(EXT_PRIORITY);
			if (priority != null) {
				try {
					fPriority = Integer.parseInt(priority);
				} catch (NumberFormatException e) {
				}
			}
		}

		public IConfigurationElement getElement() {
			return fElement;
		}

		public String getName() {
			return fName;
		}

		public String getDescription() {
			return fDescription;
		}

		public String getBuildToolID() {
			return fBuildToolID;
		}

		public String getBuildTargetPattern() {
			return fBuildTargetPattern;
		}

		public Boolean isGeneric() {
			return fIsGeneric;
		}

		public Integer getPriority() {
			return fPriority;
		}
	}

	/**
	 * Data structure to map a template file to a project file.
	 *
	 */
	public static class FileTemplate {
		/**
		 * Template and project file paths are stored exactly as written in the markup; either is
		 * null when its attribute is missing.
		 */
		private String  fTemplateFile;
		private String  fProjectFile;
		/**
		 * Defaults to no link and to reporting a missing template; present attributes go through
		 * Boolean.parseBoolean, so only "true" in any case gives true.
		 */
		private boolean fbCreateLink = false;
		private boolean fbReportIfMissing = true;
		
		/**
		 * Built from one FileTemplate child of a new project setup.
		 */
		public FileTemplate(IConfigurationElement element) { 
		   fTemplateFile = element.getAttribute(EXT_FILE_TEMPLATE_TEMPLATE_FILE);
		   fProjectFile = element.getAttribute(EXT_FILE_TEMPLATE_PROJECT_FILE);
		   String createLink = element.getAttribute(EXT_FILE_TEMPLATE_CREATE_LINK);
		   if (createLink != null) {
			  fbCreateLink = Boolean.parseBoolean(createLink);  
		   }
		   String reportIfMissing = element.getAttribute(EXT_FILE_TEMPLATE_REPORT_IF_MISSING);
		   if (reportIfMissing != null) {
			  fbReportIfMissing = Boolean.parseBoolean(reportIfMissing);  
			   
		   }
		}
		
        
        public String getTemplateFile() {
        	return fTemplateFile;
        }
		
        public String getProjectFile() {
        	return fProjectFile;
        }
		
        public boolean isLink() {
		   return fbCreateLink;
		}

        public boolean reportIfMissing() {
		   	return fbReportIfMissing;
		}
		
	}
	
	/**
	 * Reads both extension points in sequence; platform types must be filed first because the
	 * project type pass resolves each listed platform ID against fPlatformTypeCache.
	 */
	protected WRPlatformManager() {
		// Returns null when the extension point is not registered, in which case that pass is
		// skipped and its map stays empty.
		IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint("com.belretec.pb.core.WRPlatformType");
		if (extension != null) {
			IExtension[] extensions = extension.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					// Other element names in the same extension are skipped.
					if (!EXT_PLATFORM_TYPE.equals(element.getName())) {
						continue;
					}
					WRPlatformType platformType = new WRPlatformType(element);
					// The "workbench" value assigned here is not stored anywhere: a platform type
					// with a null ID, which includes any declared as workbench, is not put into
					// the map.
					String platformTypeID = WORKBENCH_ID;
					String tempID = platformType.getID();
					if (tempID != null && tempID.length() != 0) {
						platformTypeID = tempID;
						// Stored under the lower-case ID; a later platform type with the same ID
						// in any case replaces the earlier one.
						fPlatformTypeCache.put(platformTypeID.toLowerCase(), platformType);
					}
				}
			}
		}
		extension = Platform.getExtensionRegistry().getExtensionPoint("com.belretec.pb.core.WRProjectType");
		if (extension != null) {
			IExtension[] extensions = extension.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					if (!EXT_PROJECT_TYPE.equals(element.getName())) {
						continue;
					}
					WRProjectType projectType = new WRProjectType(element);
					// Each listed platform ID places this project type into that platform's map,
					// so one type can appear under several platforms.
					List<String> platformTypeIDs = projectType.getPlatformTypeIDs();
					if (platformTypeIDs != null && platformTypeIDs.size() != 0) {
						for (int k = 0; k < platformTypeIDs.size(); k++) {
							String platformTypeID = null;
							// Null, empty or "workbench" entries, such as the empty first entry
							// from ", x", go to the default platform without checking the platform
							// map.
							if (platformTypeIDs.get(k) == null || platformTypeIDs.get(k).length() == 0 || platformTypeIDs.get(k).toLowerCase().equals(WORKBENCH_ID)) {
								platformTypeID = WORKBENCH_ID;
							} else {
								// An ID naming no known platform type leaves platformTypeID null,
								// so this project type is not filed under it.
								WRPlatformType platformType = fPlatformTypeCache.get(platformTypeIDs.get(k).toLowerCase());
								if (platformType != null) {
									// Uses the platform type's declared ID, which is lowercased
									// below, so "X86" and "x86" both land in the same map.
									platformTypeID = platformType.getID();
								}
							}
							if (platformTypeID != null) {
								Map<String, WRProjectType> platformCache = fProjectTypePlatformCache.get(platformTypeID.toLowerCase());
								if (platformCache == null) {
									platformCache = new HashMap<String, WRPlatformManager.WRProjectType>();
									fProjectTypePlatformCache.put(platformTypeID.toLowerCase(), platformCache);
								}
								// A later project type with the same ID on the same platform
								// replaces the earlier one.
								platformCache.put(projectType.getID(), projectType);
							}
						}
					} else {
						// Reached when the platform list is empty, e.g. an attribute of "," splits
						// to no entries; the type is then filed under the default platform.
						String platformTypeID = WORKBENCH_ID;
						Map<String, WRProjectType> platformCache = fProjectTypePlatformCache.get(platformTypeID.toLowerCase());
						if (platformCache == null) {
							platformCache = new HashMap<String, WRPlatformManager.WRProjectType>();
							fProjectTypePlatformCache.put(platformTypeID.toLowerCase(), platformCache);
						}
						platformCache.put(projectType.getID(), projectType);
					}
		            // Read in wizard ID - may contain comma-separated values
		            String[] wizs;
		            // A wizard ID attribute may list several IDs separated by commas; each is
		            // trimmed before storing, e.g. "w1, w2" stores "w1" and "w2".
		            if (projectType.getWizardID() != null) {
		            	wizs = projectType.getWizardID().split(","); 
		            	for (String wizid : wizs) {
		            		fProjectTypeWizardCache.put(wizid.trim(), projectType);
		            	}
		            }
		            // Import wizard
		            if (projectType.getImportWizardID() != null) {
		            	wizs = projectType.getImportWizardID().split(","); 
		            	for (String wizid : wizs) {
		            		fProjectTypeWizardCache.put(wizid.trim(), projectType);
		            	}
		            }
		            // Export wizard
		            if (projectType.getExportWizardID() != null) {
		            	wizs = projectType.getExportWizardID().split(","); 
		            	for (String wizid : wizs) {
		            		fProjectTypeWizardCache.put(wizid.trim(), projectType);
		            	}
		            }
		            // Sample wizard
		            if (projectType.getSampleWizardID() != null) {
		            	wizs = projectType.getSampleWizardID().split(","); 
		            	for (String wizid : wizs) {
		            		fProjectTypeWizardCache.put(wizid.trim(), projectType);
		            	}
		            }
				}
			}
		}
	}

	/**
	 * A null or empty ID means "workbench"; the lookup is case-insensitive, and null is returned
	 * for an unknown ID.
	 */
	public WRPlatformType getPlatformType(String platformTypeID) {
		if (platformTypeID == null || platformTypeID.length() == 0) {
			platformTypeID = WORKBENCH_ID;
		}
		return fPlatformTypeCache.get(platformTypeID.toLowerCase());
	}

	/**
	 * Returns the live map for the platform, or null when no project type was filed under it;
	 * changes made by a caller affect later lookups.
	 */
	public Map<String, WRProjectType> getProjectTypes(String platformTypeID) {
		if (platformTypeID == null || platformTypeID.length() == 0) {
			platformTypeID = WORKBENCH_ID;
		}
		return fProjectTypePlatformCache.get(platformTypeID.toLowerCase());
	}
	
	/**
	 * The platform part ignores case but projectTypeID must match the declared ID exactly; null
	 * when either level has no entry.
	 */
	public WRProjectType getProjectType(String platformTypeID, String projectTypeID) {
		if (platformTypeID == null || platformTypeID.length() == 0) {
			platformTypeID = WORKBENCH_ID;
		}
		Map<String, WRProjectType> platformCache = fProjectTypePlatformCache.get(platformTypeID.toLowerCase());
		if (platformCache != null) {
			return platformCache.get(projectTypeID); 
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match against the trimmed wizard IDs of all four setup kinds; the
	 * argument itself is not trimmed.
	 */
	public WRProjectType getProjectType(String wizardID) {
		return fProjectTypeWizardCache.get(wizardID);
	}
	

}
