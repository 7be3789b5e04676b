/*
 * Discovers the build extensions declared for three extension points of the platform's extension
 * registry: build instrumentations, managed build process extensions and builder contributions. It
 * decides which are enabled from each declaration's enabled attribute and from two preference
 * lists per kind, then instantiates the enabled ones. The single instance reads the lists at
 * construction and then listens for preference changes, rebuilding the enabled instances of the
 * kind whose list changed. Those instances rewrite placeholders in build and tool commands, add
 * pre-build, post-build and clean steps to makefile text, and are called on each resource build.
 */
package com.belretec.pb.core.build.extensions;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRMakeGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.Preferences;

/**
 * This factory provides access to the declared and enabled build extensions.
 */
public class WRBuildExtensionFactory implements IEclipsePreferences.IPreferenceChangeListener {
	
	/**
	 * <code>KEY_BUILDINSTRUMENTATION</code> is the extension point value for getting the
	 * <code>IWRBuildInstrumentation</code>.
	 */
	public static final String KEY_BUILDINSTRUMENTATION			= ".WRBuildInstrumentation";

	/**
	 * <code>KEY_MANAGEDBUILDPROCESSEXTENSION</code> is the extension point value for getting the
	 * <code>IWRManagedBuildProcessExtension</code>.
	 */
	public static final String KEY_MANAGEDBUILDPROCESSEXTENSION	= ".WRManagedBuildProcessExtension";

	/**
	 * <code>KEY_BUILDERCONTRIBUTION</code> is the extension point value for getting the
	 * <code>IWRBuilderContribution</code>.
	 */
	public static final String KEY_BUILDERCONTRIBUTION			= ".WRBuilderContribution";

	/**
	 * <code>EXT_BUILDINSTRUMENTATION</code> is the extension point id for the extension point.
	 */
	public static final String EXT_BUILDINSTRUMENTATION			= "WRBuildInstrumentation";

	/**
	 * <code>EXT_MANAGEDBUILDPROCESSEXTENSION</code> is the extension point id for the extension
	 * point.
	 */
	public static final String EXT_MANAGEDBUILDPROCESSEXTENSION	= "WRManagedBuildProcessExtension";

	/**
	 * <code>EXT_BUILDERCONTRIBUTION</code> is the extension point id for the extension point.
	 */
	public static final String EXT_BUILDERCONTRIBUTION			= "WRBuilderContribution";

	/*
	 * BUILD EXTENSION CONFIG PARAMS
	 */
	private static final String	EXT_ID			= "id";
	/**
	 * Along with EXT_ID, these are the attribute names read from each declaration by
	 * WRBuildExtensionConfig; the enabled attribute only matters when it differs from the default
	 * state.
	 */
	private static final String	EXT_DESCRIPTION	= "description";
	private static final String	EXT_VENDOR		= "vendor";
	private static final String	EXT_ENABLED		= "enabled";

	
	/*
	 * PREFERENCE KEYS
	 */
	public static final String	KEY_ENABLED_BUILDINSTRUMENTATIONS				= "WRBuild|enabledBuildInstrumentations";
	/**
	 * This key and its neighbours hold ';'-separated lists of composite extension ids as built by
	 * WRBuildExtensionConfig; an enabled list can switch a disabled extension on, and a disabled
	 * list can switch an enabled one off.
	 */
	public static final String	KEY_DISABLED_BUILDINSTRUMENTATIONS				= "WRBuild|disabledBuildInstrumentations";
	public static final String	KEY_ENABLED_MANAGEDBUILDPROCESSEXTENSIONS		= "WRBuild|enabledManagedBuildProcessExtensions";
	public static final String	KEY_DISABLED_MANAGEDBUILDPROCESSEXTENSIONS		= "WRBuild|disabledManagedBuildProcessExtensions";
	public static final String	KEY_ENABLED_BUILDERCONTRIBUTIONS				= "WRBuild|enabledBuilderContributions";
	public static final String	KEY_DISABLED_BUILDERCONTRIBUTIONS				= "WRBuild|disabledBuilderContributions";

	/*
	 * PLACEHOLDER FOR BUILD
	 */
	private static final String PH_BUILD			= "%buildprefix%";
	/**
	 * Together with PH_BUILD, these are the placeholders that may appear in build and tool command
	 * strings; the constructor maps each one to the numeric instrumentation type passed to
	 * providers.
	 */
	private static final String PH_MAKE				= "%makeprefix%";
	private static final String PH_BUILDTOOL		= "%buildtoolprefix%";
	private static final String PH_COMPILERTOOL		= "%compilertoolprefix%";
	private static final String PH_LINKERTOOL		= "%linkertoolprefix%";
	private static final String PH_ARCHIVERTOOL		= "%archivertoolprefix%";
	private static final String PH_ASSEMBLER		= "%assemblerprefix%";
	private static final String PH_CCOMPILER		= "%ccompilerprefix%";
	private static final String PH_CPPCOMPILER		= "%cppcompilerprefix%";
	private static final String PH_LINKER			= "%linkerprefix%";
	private static final String PH_CLINKER			= "%clinkerprefix%";
	private static final String PH_CPPLINKER		= "%cpplinkerprefix%";
	private static final String PH_ARCHIVER			= "%archiverprefix%";
	private static final String	PH_ADDINCLUDES		= "%instr_includes%";
	private static final String	PH_ADDLIBS			= "%instr_libs%";
	private static final String	PH_ADDDEFINES		= "%instr_defines%";
	private static final String	PH_ADDOPTIONS		= "%instr_options%";

	/**
	 * Used with Matcher.matches, so the whole string must match; the greedy leading .* makes group
	 * 1 the last placeholder in the string, so expansion proceeds from the end toward the start.
	 * Since '.' does not match line breaks here, a string containing a line break never matches.
	 */
	private static final String PH_REGEX_CMD		= ".*(" + PH_BUILD + "|" + PH_MAKE + ").*";
	/**
	 * The build and make placeholders are not part of this alternation, so they are left untouched
	 * in tool commands.
	 */
	private static final String PH_REGEX_TOOL		= ".*(" + PH_BUILDTOOL + "|" + PH_COMPILERTOOL + "|" + PH_LINKERTOOL + "|" + PH_ARCHIVERTOOL + "|" + PH_ASSEMBLER + "|" + PH_CCOMPILER + "|" + PH_CPPCOMPILER + "|" + PH_LINKER + "|" + PH_CLINKER + "|" + PH_CPPLINKER + "|" + PH_ARCHIVER + "|" + PH_ADDINCLUDES + "|" + PH_ADDLIBS + "|" + PH_ADDDEFINES + "|" + PH_ADDOPTIONS + ").*";

	/*
	 * MACROS FOR BUILD EXTENSIONS
	 */
	private static final String MACRO_PRE_BUILD		= "PRE_BUILD_STEP";
	/**
	 * Makefile macro names, keyed by extension type 0, 1 and 2 in the constructor;
	 * extendBuildProcess writes one macro for each type that received references.
	 */
	private static final String MACRO_POST_BUILD	= "POST_BUILD_STEP";
	private static final String MACRO_CLEAN_BUILD	= "CLEAN_STEP";
	 
	// Extension types: pre-build, post-build and clean step.
	private static final int[] MANAGEDBUILDPROCESSEXTENSION_TYPES = new int[] {0, 1, 2};
	
	/**
	 * <code>LazyWRBuildExtensionFactory</code> contains the singleton of the
	 * <code>WRBuildExtensionFactory</code> loaded just in time.
	 */
	private static class LazyWRBuildExtensionFactory {
		/**
		 * Created when the holder class is first initialized, which happens on the first
		 * getInstance call, so extension loading is deferred until then; it is not final so that
		 * restartInstanceForTests can replace it.
		 */
		public static WRBuildExtensionFactory	fInstance	= new WRBuildExtensionFactory();
	}

	/**
	 * <code>getInstance</code> returns the singleton for
	 * <code>WRBuildExtensionFactory</code>.
	 * 
	 * @return the singleton.
	 */
	public static WRBuildExtensionFactory getInstance() {
		// The first access here initializes the holder class and thereby builds the instance.
		return LazyWRBuildExtensionFactory.fInstance;
	}

	/**
	 * <code>WRBuildExtensionConfig</code> stores the configuration info for a build
	 * extension.
	 */
	public static class WRBuildExtensionConfig {
		
		/**
		 * Declaration this config was built from; it is kept so enabled extensions can be
		 * instantiated again through createExecutableExtension after a preference change.
		 */
		private IConfigurationElement       fElement;
		private String                      fName;
		private String                      fId;
		private String                      fDescription;
		private String                      fVendor;
		/**
		 * Current state; it starts from the default passed in and can be changed by the
		 * declaration's enabled attribute and later by checkState.
		 */
		private boolean                     fEnabled;
		/**
		 * Composite key name-vendor-id-description used to find this extension in the preference
		 * lists; a missing attribute contributes the text null.
		 */
		private String                      fExtensionId;
		
		/**
		 * Example with defaultState true: an enabled attribute of false, FALSE or any text other
		 * than true flips the state to false, while a missing or empty attribute, or true in any
		 * case, keeps it true.
		 */
		protected WRBuildExtensionConfig(IConfigurationElement element, boolean defaultState) {
			fElement     = element;
			fName        = fElement.getName();
			fId          = fElement.getAttribute(EXT_ID);
			fDescription = fElement.getAttribute(EXT_DESCRIPTION);
			fVendor      = fElement.getAttribute(EXT_VENDOR);
			fEnabled     = defaultState;
			String enabled = fElement.getAttribute(EXT_ENABLED);
			if (((enabled != null) && (enabled.length() != 0)) && !enabled.toLowerCase().equals(Boolean.toString(defaultState).toLowerCase())) {
				fEnabled = !defaultState;
			}
			// Semicolons become commas because the preference lists are split on ';', so an id
			// containing one could never equal a list entry.
			fExtensionId = fName + "-" + fVendor + "-" + fId + "-" + fDescription;
			fExtensionId = fExtensionId.replaceAll(";", ",");
		}

		protected IConfigurationElement getConfigurationElement() {
			return fElement;
		}
		
		public String getName() {
			return fName;
		}

		public String getID() {
			return fId;
		}

		public String getDescription() {
			return fDescription;
		}

		public String getVendor() {
			return fVendor;
		}

		public boolean isEnabled() {
			return fEnabled;
		}

		public String getExtensionId() {
			return fExtensionId;
		}

		/**
		 * Looks only in the list that could change the current state: a disabled extension is
		 * looked up in the enabled list and an enabled one in the disabled list. An id present in
		 * both lists therefore ends in the opposite of its starting state.
		 */
		protected void checkState(String enabledItems, String disabledItems) {
			if (!fEnabled) {
				checkState(enabledItems, true);
			} else {
				checkState(disabledItems, false);
			}
		}
		
		/**
		 * Sets the state to enabled only when an item equals the composite id exactly. Nothing
		 * happens when the state already equals enabled or the list is null or empty, as with a
		 * removed preference whose new value is null.
		 */
		protected void checkState(String items, boolean enabled) {
			Iterator<String> itItems;
			String	item;
			
			if ((fEnabled == enabled) || (items == null) || (items.length() <= 0)) {
				return;
			}
			itItems = Arrays.asList(items.split(";")).iterator();
			while (itItems.hasNext()) {
				item  = itItems.next();
				if (item.equals(fExtensionId)) {
					fEnabled = enabled;
					break;
				}
			}
		}
	}
	
	/**
	 * Maps placeholder text to instrumentation types 0 to 16; it is filled in the constructor and
	 * read in expandInstrumentation.
	 */
	private HashMap<String, Integer>	fBuildInstrumentationPlaceholderMap;
	/**
	 * Maps process extension types 0 to 2 to makefile macro names.
	 */
	private HashMap<Integer, String>	fBuildExtensionMacroMap;
	/**
	 * Configs of every declared extension of each kind, enabled or not, in registry order; the
	 * lists are filled only at construction, and afterwards only the configs' states change.
	 */
	private ArrayList<WRBuildExtensionConfig>		fAllBuildInstrumentations;
	private ArrayList<WRBuildExtensionConfig>		fAllManagedBuildProcessExtensions;
	private ArrayList<WRBuildExtensionConfig>		fAllBuilderContributions;
	/**
	 * Instances created for the enabled configs. A config whose instantiation failed stays enabled
	 * but has no instance here. Each list is cleared and refilled when its kind's preference keys
	 * change.
	 */
	private ArrayList<IWRBuildInstrumentation>		fEnabledBuildInstrumentations;
	private ArrayList<IWRManagedBuildProcessExtension> fEnabledManagedBuildProcessExtensions;
	private ArrayList<IWRBuilderContribution>		fEnabledBuilderContributions;
	private Pattern								fBuildInstrumentationBuildCommandPattern;
	private	Pattern								fBuildInstrumentationBuildToolPattern;
	
	/**
	 * <code>WRBuildExtensionFactory</code> is the default constructor setting up the
	 * build extension map and pattern.
	 */
	protected WRBuildExtensionFactory() {
		fBuildInstrumentationPlaceholderMap = new HashMap<String, Integer>();
		fBuildExtensionMacroMap             = new HashMap<Integer, String>();
		
		// Instrumentation types handed to the build instrumentations.
		addPlaceHolderMapping(PH_BUILD,				0);
		// These numbers are what provideInstrumentation receives as the type, so changing one
		// changes what every instrumentation provider is handed for that placeholder.
		addPlaceHolderMapping(PH_MAKE,				1);
		addPlaceHolderMapping(PH_BUILDTOOL,			2);
		addPlaceHolderMapping(PH_COMPILERTOOL,		3);
		addPlaceHolderMapping(PH_LINKERTOOL,		4);
		addPlaceHolderMapping(PH_ARCHIVERTOOL,		5);
		addPlaceHolderMapping(PH_ASSEMBLER,			6);
		addPlaceHolderMapping(PH_CCOMPILER,			7);
		addPlaceHolderMapping(PH_CPPCOMPILER,		8);
		addPlaceHolderMapping(PH_LINKER,			9);
		addPlaceHolderMapping(PH_CLINKER,			10);
		addPlaceHolderMapping(PH_CPPLINKER,			11);
		addPlaceHolderMapping(PH_ARCHIVER,			12);
		addPlaceHolderMapping(PH_ADDINCLUDES,		13);
		addPlaceHolderMapping(PH_ADDLIBS,			14);
		addPlaceHolderMapping(PH_ADDDEFINES,		15);
		addPlaceHolderMapping(PH_ADDOPTIONS,		16);

		// Keys must run from 0 to MANAGEDBUILDPROCESSEXTENSION_TYPES.length - 1, because
		// extendBuildProcess looks macros up by its loop index.
		addMacroMapping(0,  			MACRO_PRE_BUILD);
		addMacroMapping(1, 			MACRO_POST_BUILD);
		addMacroMapping(2,			MACRO_CLEAN_BUILD);

		// These lists must exist before createBuildExtensions fills them below.
		fAllBuildInstrumentations          = new ArrayList<WRBuildExtensionConfig>();
		fAllManagedBuildProcessExtensions  = new ArrayList<WRBuildExtensionConfig>();
		fAllBuilderContributions           = new ArrayList<WRBuildExtensionConfig>();
		fEnabledBuildInstrumentations      = new ArrayList<IWRBuildInstrumentation>();
		fEnabledManagedBuildProcessExtensions = new ArrayList<IWRManagedBuildProcessExtension>();
		fEnabledBuilderContributions    = new ArrayList<IWRBuilderContribution>();

		// prefs.node("") returns this node itself, so the lists are read from the plugin
		// preference node. The listener is registered only after this initial read.
		IEclipsePreferences prefs = CorePBPlugin.getPreferences();
		createBuildExtensions(prefs.node(""));
		prefs.addPreferenceChangeListener(this);
		
		// Compiled once and reused; expandInstrumentation creates a matcher on them for each call.
		fBuildInstrumentationBuildCommandPattern  = Pattern.compile(PH_REGEX_CMD);
		fBuildInstrumentationBuildToolPattern     = Pattern.compile(PH_REGEX_TOOL);
	}

	/**
	 * <code>restartInstanceForTests</code> restarts the instance.
	 *
	 * @category testing
	 */
	public static void restartInstanceForTests() {
		// The new instance reads the registry and preferences again and registers itself as a
		// further preference listener.
		LazyWRBuildExtensionFactory.fInstance = null;
		LazyWRBuildExtensionFactory.fInstance = new WRBuildExtensionFactory();
	}

	/**
	 * <code>addPlaceHolderMapping</code> adds a placeholder for the build
	 * instrumentation map.
	 * 
	 * @param placeholder is the placeholder.
	 * @param id is the build instrumentation id.
	 */
	private void addPlaceHolderMapping(String placeholder, int id) {
		fBuildInstrumentationPlaceholderMap.put(placeholder, id);
	}

	/**
	 * <code>addMacroMapping</code> adds the macro with the given name to the map
	 * with the build extension id given.
	 * 
	 * @param id is the build extension id.
	 * @param macro is the macro name.
	 */
	private void addMacroMapping(int id, String macro) {
		fBuildExtensionMacroMap.put(id, macro);
	}

	/**
	 * <code>createBuildExtensions</code> creates the build instrumentations, build process
	 * extensions and the builder contributions.
	 * 
	 * @param prefs is the <code>Preferences</code> node.
	 */
	private void createBuildExtensions(Preferences prefs) {
		ArrayList<IConfigurationElement>		buildInstrumentationExtensions;
		Iterator<IConfigurationElement>		itBuildInstrumentationExtensions;
		ArrayList<IConfigurationElement>		managedBuildProcessExtensionExtensions;
		Iterator<IConfigurationElement>		itManagedBuildProcessExtensionExtensions;
		ArrayList<IConfigurationElement>		builderContributionsExtensions;
		Iterator<IConfigurationElement>		itBuilderContributionsExtensions;
		WRBuildExtensionConfig       config;
		String                               enabledBuildInstrumentations;
		String                               disabledBuildInstrumentations;
		String                               enabledManagedBuildProcessExtensions;
		String                               disabledManagedBuildProcessExtensions;
		String							enabledBuilderContributions;
		String							disabledBuilderContributions;
		IConfigurationElement                element;
		
		// Each of the three blocks follows the same steps for one kind: read both preference
		// lists, keep only elements named like the extension point, create a config that defaults
		// to enabled, apply the lists, record the config and instantiate its class attribute if
		// enabled. Elements with other names are skipped.
		buildInstrumentationExtensions = getAllExtensions("com.belretec.pb.core." + EXT_BUILDINSTRUMENTATION);
		enabledBuildInstrumentations = prefs.get(KEY_ENABLED_BUILDINSTRUMENTATIONS, null);
		disabledBuildInstrumentations = prefs.get(KEY_DISABLED_BUILDINSTRUMENTATIONS, null);
		itBuildInstrumentationExtensions = buildInstrumentationExtensions.iterator();
		while (itBuildInstrumentationExtensions.hasNext()) {
			element = itBuildInstrumentationExtensions.next();
			if (element.getName().equals(EXT_BUILDINSTRUMENTATION)) {
				config = new WRBuildExtensionConfig(element, true);
				config.checkState(enabledBuildInstrumentations, disabledBuildInstrumentations);
				fAllBuildInstrumentations.add(config);
				if (config.isEnabled()) {
					IWRBuildInstrumentation	instrumentation = null;
					
					try {
						// A CoreException is logged and the extension is left out of the enabled
						// instances, while its config still reports enabled.
						instrumentation = (IWRBuildInstrumentation) config.getConfigurationElement().createExecutableExtension("class");
						
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("Cannot create BuildInstrumentation:", e);
					}
					if (instrumentation != null) {
						fEnabledBuildInstrumentations.add(instrumentation);
					}
				}
			}
		}
		
		managedBuildProcessExtensionExtensions = getAllExtensions("com.belretec.pb.core." + EXT_MANAGEDBUILDPROCESSEXTENSION);
		enabledManagedBuildProcessExtensions = prefs.get(KEY_ENABLED_MANAGEDBUILDPROCESSEXTENSIONS, null);
		disabledManagedBuildProcessExtensions = prefs.get(KEY_DISABLED_MANAGEDBUILDPROCESSEXTENSIONS, null);
		itManagedBuildProcessExtensionExtensions = managedBuildProcessExtensionExtensions.iterator();
		while (itManagedBuildProcessExtensionExtensions.hasNext()) {
			element = itManagedBuildProcessExtensionExtensions.next();
			if (element.getName().equals(EXT_MANAGEDBUILDPROCESSEXTENSION)) {
				config = new WRBuildExtensionConfig(element, true);
				config.checkState(enabledManagedBuildProcessExtensions, disabledManagedBuildProcessExtensions);
				fAllManagedBuildProcessExtensions.add(config);
				if (config.isEnabled()) {
					IWRManagedBuildProcessExtension	extension = null;
					
					try {
						extension = (IWRManagedBuildProcessExtension) config.getConfigurationElement().createExecutableExtension("class");
						
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("Cannot create ManagedBuildProcessExtension:", e);
					}
					if (extension != null) {
						fEnabledManagedBuildProcessExtensions.add(extension);
					}
				}
			}
		}
		
		builderContributionsExtensions = getAllExtensions("com.belretec.pb.core." + EXT_BUILDERCONTRIBUTION);
		enabledBuilderContributions = prefs.get(KEY_ENABLED_BUILDERCONTRIBUTIONS, null);
		disabledBuilderContributions = prefs.get(KEY_DISABLED_BUILDERCONTRIBUTIONS, null);
		itBuilderContributionsExtensions = builderContributionsExtensions.iterator();
		while (itBuilderContributionsExtensions.hasNext()) {
			element = itBuilderContributionsExtensions.next();
			if (element.getName().equals(EXT_BUILDERCONTRIBUTION)) {
				config = new WRBuildExtensionConfig(element, true);
				config.checkState(enabledBuilderContributions, disabledBuilderContributions);
				fAllBuilderContributions.add(config);
				if (config.isEnabled()) {
					IWRBuilderContribution	contribution = null;
					
					try {
						contribution = (IWRBuilderContribution) config.getConfigurationElement().createExecutableExtension("class");
						
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("Cannot create BuilderContribution:", e);
					}
					if (contribution != null) {
						fEnabledBuilderContributions.add(contribution);
					}
				}
			}
		}
	}

	/**
	 * <code>getAllExtensions</code> returns all the configuration elements of the
	 * extensions matching the given extension id.
	 * 
	 * @param extensionId is the extension id.
	 * @return the list of configuration elements.
	 */
	private ArrayList<IConfigurationElement> getAllExtensions(String extensionId) {
		ArrayList<IConfigurationElement>	result = new ArrayList<IConfigurationElement>();
		IExtensionPoint				extension;

		// A missing extension point yields an empty list rather than null, so callers can iterate
		// without a check; elements of all extensions are flattened into one list in registry
		// order.
		extension = Platform.getExtensionRegistry().getExtensionPoint(extensionId);
		if (extension != null) {
			for (IExtension extensions : extension.getExtensions()) {
				IConfigurationElement[] configElements = extensions.getConfigurationElements();
				result.addAll(Arrays.asList(configElements));
			}
			return result;
		}
		return result;
	}
	
	/*
	 * Re-evaluates the enabled build extensions when their preference keys change.
	 * @see org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener#preferenceChange(org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent)
	 */
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		Iterator<WRBuildExtensionConfig>	itItems;
		WRBuildExtensionConfig				config;
		String								items = null;

		// Only the list whose key changed is applied, in that list's direction: a change to an
		// enabled key can only switch disabled configs on, and a change to a disabled key can only
		// switch enabled configs off. All other keys are ignored.
		if (event.getKey().equals(KEY_ENABLED_BUILDINSTRUMENTATIONS) || event.getKey().equals(KEY_DISABLED_BUILDINSTRUMENTATIONS)) {
			// A removed key gives a null new value, which leaves every state unchanged but still
			// rebuilds the instances.
			items = (String) event.getNewValue();
			// Every enabled config is instantiated anew, so earlier instances are dropped from the
			// list and any state they held is not carried over.
			fEnabledBuildInstrumentations.clear();
			itItems = fAllBuildInstrumentations.iterator();
			while (itItems.hasNext()) {
				config = itItems.next();
				config.checkState(items, event.getKey().equals(KEY_ENABLED_BUILDINSTRUMENTATIONS));
				if (config.isEnabled()) {
					IWRBuildInstrumentation	instrumentation = null;
					
					try {
						instrumentation = (IWRBuildInstrumentation) config.getConfigurationElement().createExecutableExtension("class");
						
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("Cannot create BuildInstrumentation:", e);
					}
					if (instrumentation != null) {
						fEnabledBuildInstrumentations.add(instrumentation);
					}
				}
			}
		} else if (event.getKey().equals(KEY_ENABLED_MANAGEDBUILDPROCESSEXTENSIONS) || event.getKey().equals(KEY_DISABLED_MANAGEDBUILDPROCESSEXTENSIONS)) {
			items = (String) event.getNewValue();
			fEnabledManagedBuildProcessExtensions.clear();
			itItems = fAllManagedBuildProcessExtensions.iterator();
			while (itItems.hasNext()) {
				config = itItems.next();
				config.checkState(items, event.getKey().equals(KEY_ENABLED_MANAGEDBUILDPROCESSEXTENSIONS));
				if (config.isEnabled()) {
					IWRManagedBuildProcessExtension extension = null;
					
					try {
						extension = (IWRManagedBuildProcessExtension) config.getConfigurationElement().createExecutableExtension("class");
						
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("Cannot create ManagedBuildProcessExtension:", e);
					}
					if (extension != null) {
						fEnabledManagedBuildProcessExtensions.add(extension);
					}
				}
			}
		} else if (event.getKey().equals(KEY_ENABLED_BUILDERCONTRIBUTIONS) || event.getKey().equals(KEY_DISABLED_BUILDERCONTRIBUTIONS)) {
			items = (String) event.getNewValue();
			fEnabledBuilderContributions.clear();
			itItems = fAllBuilderContributions.iterator();
			while (itItems.hasNext()) {
				config = itItems.next();
				config.checkState(items, event.getKey().equals(KEY_ENABLED_BUILDERCONTRIBUTIONS));
				if (config.isEnabled()) {
					IWRBuilderContribution	contribution = null;
					
					try {
						contribution = (IWRBuilderContribution) config.getConfigurationElement().createExecutableExtension("class");
						
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("Cannot create BuilderContribution:", e);
					}
					if (contribution != null) {
						fEnabledBuilderContributions.add(contribution);
					}
				}
			}
		}
	}

	/**
	 * <code>expandBuildCommandInstrumentation</code> expands the build command instrumentation.
	 * 
	 * @param resource contains the resource.
	 * @param buildCommand contains the build command.
	 * @return the instrumented build command.
	 */
	public String expandBuildCommandInstrumentation(IResource resource, String buildCommand) {
		// Example with one enabled instrumentation returning -v for type 1: '%makeprefix% make
		// all' becomes '-v make all'. With no enabled instrumentation the placeholder is deleted,
		// giving ' make all', which the trim turns into 'make all'.
		return expandInstrumentation(resource, buildCommand, fBuildInstrumentationBuildCommandPattern).trim();
	}

	/**
	 * <code>expandBuildToolInstrumentation</code> expands the build tool instrumentation.
	 * 
	 * @param resource contains the resource.
	 * @param toolCommand contains the tool command.
	 * @return the instrumented tool command.
	 */
	public String expandBuildToolInstrumentation(IResource resource, String toolCommand) {
		// Unlike the build command form, this result is not trimmed, so deleting a placeholder can
		// leave extra spaces.
		return expandInstrumentation(resource, toolCommand, fBuildInstrumentationBuildToolPattern);
	}

	/**
	 * <code>expandInstrumentation</code> expands build instrumentation placeholder in the given
	 * string, using the given pattern and returns the result.
	 * 
	 * @param resource contains the resource.
	 * @param toExpand contains the string to expand.
	 * @param pattern is the pattern for the expansion.
	 */
	private String expandInstrumentation(IResource resource, String toExpand, Pattern pattern) {
		Iterator<IWRBuildInstrumentation> itInstrumentations;
		IWRBuildInstrumentation    instrumentationProvider;
		StringBuffer                    expanded;
		Matcher                         matcher;
		int                             startPos;
		int                             endPos;
		int                             iType;
		String                          provided;
		String                          instrumentation;

		// A string with no placeholder is returned as given, without copying.
		matcher = pattern.matcher(toExpand);
		if (!matcher.matches()) {
			return toExpand;
		}
		expanded = new StringBuffer(toExpand);
		// The matcher works on the StringBuffer and is reset after each edit so that it sees the
		// new content. Each pass replaces one placeholder, the last one remaining.
		matcher.reset(expanded);
		while (matcher.matches()) {
			startPos = matcher.start(1);
			endPos   =  matcher.end(1);
			if (fEnabledBuildInstrumentations.size() > 0) {
				instrumentation = "";
				itInstrumentations = fEnabledBuildInstrumentations.iterator();
				while (itInstrumentations.hasNext()) {
					instrumentationProvider = itInstrumentations.next();
					// Get the instrumentation type for the matched placeholder.
					iType = fBuildInstrumentationPlaceholderMap.get(matcher.group(1)).intValue();
					try {
					    // Each provider sees the whole current string, with its placeholders still
					    // in it. A null result is skipped, and an exception from one provider is
					    // logged without stopping the others.
					    provided = instrumentationProvider.provideInstrumentation(resource, iType, expanded.toString());
					    if (provided != null) {
						    instrumentation += provided + " "; // Add separator.
						}
					} catch (Exception e) {
						CorePBPlugin.getDefault().logError("Error calling BuildInstrumentation", e);
					}
				}
				// Example: providers returning A, null and B give 'A B ', which is trimmed to 'A
				// B'; if all return null, the placeholder is replaced with an empty string.
				expanded.replace(startPos, endPos, instrumentation.trim()); // Cut unnecessary last separator.
			} else {
				// With no enabled instrumentation, the placeholder is simply removed.
				expanded.delete(startPos, endPos);
			}
			matcher.reset(expanded);
		}
		return expanded.toString();
	}

	/**
	 * <code>extendBuildProcess</code> creates lines in the managed makefile that references and
	 * execute the enabled build extensions.
	 * 
	 * @param resource contains the resource.
	 * @param stream is the <code>StringBuffer</code> containing the managed
	 *            makefile.
	 * @param generator is the <code>IWRMakeGenerator</code> used for
	 *            generating the makefile.
	 */
	public void extendBuildProcess(IResource resource, StringBuffer stream, IWRMakeGenerator generator) {
		Iterator<IWRManagedBuildProcessExtension>	itExtensions;
		int												iType;
		IWRManagedBuildProcessExtension	extensionProvider;
		String											extensionReference;
		String											macro;
		ArrayList<String>								macroValue;
		String											extensionImplementation;

		if (fEnabledManagedBuildProcessExtensions.size() > 0) {
			// Iterates by index from 0 to 2; the index is both the type passed to providers and
			// the key into the macro map, and the values stored in
			// MANAGEDBUILDPROCESSEXTENSION_TYPES are not read.
			for (iType = 0; iType < MANAGEDBUILDPROCESSEXTENSION_TYPES.length; iType++) {
				macro        = fBuildExtensionMacroMap.get(iType);
				macroValue   = new ArrayList<String>();
				itExtensions = fEnabledManagedBuildProcessExtensions.iterator();
				while (itExtensions.hasNext()) {
					extensionProvider = itExtensions.next();
					try {
						// For each provider, the reference becomes one entry of the step macro,
						// while the implementation text is appended at once, framed by newlines.
						// For each type the stream therefore receives all implementations first
						// and then the macro. A reference added before an exception in
						// provideExtensionImplementation stays in the macro.
						extensionReference = extensionProvider.provideExtensionReference(resource, iType);
						if ((extensionReference != null) && (extensionReference.length() > 0)) {
							macroValue.add(extensionReference);
						}
						extensionImplementation = extensionProvider.provideExtensionImplementation(resource, iType);
						if ((extensionImplementation != null) && (extensionImplementation.length() > 0)) {
							stream.append("\n" + extensionImplementation + "\n");
						}
					} catch (Exception e) {
						CorePBPlugin.getDefault().logError("Error calling ManagedBuildProcessExtension", e);
					}
				}
				// A type without any non-empty reference writes no macro at all; for example,
				// there is no CLEAN_STEP when no provider references a clean step.
				if (macroValue.size() > 0) {
					stream.append("\n");
					stream.append(generator.generateFinalMacro(macro, macroValue, 5, false));
				}
			}
		}
		return;
	}

	/**
	 * <code>contributeToBuilder</code> lets all enabled builder contributions
	 * contribute to the build of the given resource.
	 * 
	 * @param resource contains the resource.
	 * @param isManagedBuild flags if the build is a managed build.
	 * @param forceUpdate flags a forced update.
	 */
	public void contributeToBuilder(IResource resource, boolean isManagedBuild, boolean forceUpdate) {
		Iterator<IWRBuilderContribution>	itContributions;
		IWRBuilderContribution		contributionProvider;

		// Contributions are called in registry order; an exception from one is logged and the rest
		// still run.
		if (fEnabledBuilderContributions.size() > 0) {
			itContributions = fEnabledBuilderContributions.iterator();
			while (itContributions.hasNext()) {
				contributionProvider = itContributions.next();
				try {
					contributionProvider.provideContribution(resource, isManagedBuild, forceUpdate);
				} catch (Exception e) {
					CorePBPlugin.getDefault().logError("Error calling BuilderContribution", e);
				}
			}
		}
		return;
	}

	/**
	 * <code>getAllBuildExtensions</code> returns the complete list of configured
	 * build extensions.
	 * 
	 * @return all build extensions.
	 */
	public ArrayList<WRBuildExtensionConfig> getAllBuildExtensions() {
		ArrayList<WRBuildExtensionConfig>	all;
		
		// Returns a new list in the order instrumentations, process extensions, builder
		// contributions. The config objects themselves are shared, so their isEnabled reflects
		// later preference changes.
		all = new ArrayList<WRBuildExtensionConfig>();
		all.addAll(fAllBuildInstrumentations);
		all.addAll(fAllManagedBuildProcessExtensions);
		all.addAll(fAllBuilderContributions);
		return all;
	}

	/**
	 * <code>disableAllBuildExtensions</code> disables all build extensions.
	 */
	public void disableAllBuildExtensions() {
		// Only the instance lists are cleared. Each config keeps its enabled state, so
		// isBuildExtensionEnabled still reports it, and a later preference change for a kind
		// refills that kind's list.
		fEnabledBuildInstrumentations.clear();
		fEnabledManagedBuildProcessExtensions.clear();
		fEnabledBuilderContributions.clear();
		return;
	}
	
	/**
	 * <code>isBuildExtensionEnabled</code> returns the state of a given build extension identifed by the
	 * extension-id.  
	 * 
	 * @param extensionID is the id of the build extension.
	 * @return true if the build extension is enabled or false if not.
	 */
	public boolean isBuildExtensionEnabled(String extensionID) {
		boolean								buildExtensionEnabled = false;
		
		if (extensionID != null) {
			ArrayList<WRBuildExtensionConfig>	configs;
			Iterator							iterator;
			WRBuildExtensionConfig				cfg;		

			// Compares the declaration's id attribute, not the composite extension id, and the
			// first config with a matching id decides, in the order of getAllBuildExtensions. A
			// null id, or one matching no config, gives false.
			configs = WRBuildExtensionFactory.getInstance().getAllBuildExtensions();
			iterator = configs.iterator();
			while (iterator.hasNext()) {
				cfg = (WRBuildExtensionConfig) iterator.next();
				if (cfg.getID().equals(extensionID)) {
					buildExtensionEnabled = cfg.isEnabled();
					break;
				}
			}
		}
			
		return buildExtensionEnabled;		
	}
}
