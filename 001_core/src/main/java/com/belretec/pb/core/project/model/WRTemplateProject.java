/*
 * Models a sample project template kept as a directory on disk, and decides whether it applies to
 * a given platform, project type, category, version and host. The directory's properties, readme
 * and dependencies files are found by case-insensitive name. The properties are loaded once on
 * first use and cached, and every getter and match test reads that shared cache. The readme is
 * turned into simple HTML for display. Command parameters are parsed and cached on first request;
 * after setArguments, getResolvedCommand checks the stored arguments and substitutes them into the
 * command.
 */
package com.belretec.pb.core.project.model;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.project.IWRTemplateProject;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameterGroup;
import com.belretec.pb.core.api.project.WRTemplateProjectException;
import com.belretec.pb.core.nls.Messages;
import com.belretec.resources.core.util.Utils;
import com.belretec.runtime.jni.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Instances sort by display name through compareTo.
 */
public class WRTemplateProject implements IWRTemplateProject, Comparable<Object> {
	
	/**
	 * These three names are looked up through getFile, so their case on disk does not matter; the
	 * properties and dependencies files are also reported hidden by isHiddenFile.
	 */
	private static final String README_FILE = "sample.txt"; //$NON-NLS-1$
	private static final String PROPERTIES_FILE = "sample.properties"; //$NON-NLS-1$
	private static final String DEPENDENCIES_FILE = "sample.dependencies"; //$NON-NLS-1$
	
	// These constants must match the key names in the property file
	private static final String PROP_PROJECT_TYPE     = "project.type"; //$NON-NLS-1$
	private static final String PROP_PLATFORM_ID      = "platform.id"; //$NON-NLS-1$
	private static final String PROP_HOST_TYPE        = "host.type"; //$NON-NLS-1$
	private static final String PROP_IGNORE           = "ignore"; //$NON-NLS-1$
	private static final String PROP_NAME             = "name"; //$NON-NLS-1$
	private static final String PROP_CATEGORY_ID      = "category.id"; //$NON-NLS-1$
	private static final String PROP_CATEGORY_RTCORE_TYPE = "category.rtcore.type"; //$NON-NLS-1$
	private static final String PROP_BUILD_TARGETS    = "build.targets"; //$NON-NLS-1$
	private static final String PROP_VERSION_MINIMUM  = "version.minimum"; //$NON-NLS-1$
	private static final String PROP_VERSION_MAXIMUM  = "version.maximum"; //$NON-NLS-1$
	private static final String PROP_COMMAND          = "command"; //$NON-NLS-1$
	private static final String PROP_PARAMETER_DEFINITION = "parameterDefinition"; //$NON-NLS-1$
	static final String PROP_PARAMETER_PREFIX    = "parameter."; //$NON-NLS-1$
	
	/**
	 * Seeds the slot lists built by getPropertySlots and handleSlots; the parameter prefix is
	 * listed as a bare prefix, not as a full key.
	 */
	private static final String[] predefinedPropertySlots = new String[]{PROP_PROJECT_TYPE, PROP_PLATFORM_ID, PROP_IGNORE, PROP_NAME, PROP_CATEGORY_ID, PROP_CATEGORY_RTCORE_TYPE, PROP_BUILD_TARGETS, PROP_HOST_TYPE, PROP_VERSION_MINIMUM, PROP_VERSION_MAXIMUM, PROP_COMMAND, PROP_PARAMETER_DEFINITION, PROP_PARAMETER_PREFIX,};
	
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	
	private final File fLocation;
	/**
	 * Prepended as-is to the base name by getName; null means no prefix.
	 */
	private String fPrefix = null;
	/**
	 * Filled lazily by getProperties and never reloaded by this class, so later edits to the file
	 * on disk are not seen by this instance.
	 */
	private Properties fProperties = null;
	/**
	 * Private copy of the caller's map, read by getValue and getResolvedCommand; null until
	 * setArguments is given a map.
	 */
	private Map<String, String> fArguments;
	/**
	 * Parsed parameter group, cached by getParameters after the first parse that succeeds.
	 */
	private IWRTemplateProjectParameterGroup fParameters;
	
	public WRTemplateProject(File location) {
		fLocation = location;
	}
	
	@Override
	public String getName() {
		String base = Utils.getBase(fLocation);
		if (fPrefix != null) {
			return fPrefix + base;
		}
		return base;
	}
	
	@Override
	public void setProjectPrefix(String prefix) {
		fPrefix = prefix;
	}
	
	@Override
	public String getDisplayName() {
		String result = getProperties().getProperty(PROP_NAME, ""); //$NON-NLS-1$
		if (result.length() == 0) {
			// If there is no name specified in the property file,
			// Many of the sample projects have a title in the readme file
			// Try and use that, but if no title then use the last segement of
			// the path name
			Pattern p = Pattern.compile("\\S.+"); //$NON-NLS-1$
			Matcher m = p.matcher(getRawReadme());
			if (m.find()) {
				String title = m.group(0);
				// Strips markup tags from the title, e.g. "<b>Hello</b>" becomes "Hello".
				Pattern p1 = Pattern.compile("<[^>]+?>"); //$NON-NLS-1$
				result = p1.matcher(title).replaceAll(""); //$NON-NLS-1$
			}
			// A title made only of tags ends up empty, so it falls back to the directory-based
			// name as well.
			if (result.length() == 0) {	
				result = getName();
			}
		}
		return result;
	}
	
	@Override
	public File getLocation() {
		return fLocation;
	}
	
	@Override
	public File getFile(String name) {
		// Both sides are lower-cased, so asking for "sample.properties" also finds
		// "Sample.Properties".
		final String acceptName = name.toLowerCase();
		File[] files = fLocation.listFiles(
			new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase().equals (acceptName);
				}
			}
		);
		// listFiles gives null when the location is not a readable directory; on a case-sensitive
		// file system, two names differing only in case give two matches, and then null is
		// returned too.
		if (files != null && files.length == 1) {
			return files [0];
		}
		return null;
	}
	
	File getReadmeFile() {
		return getFile(README_FILE);
	}
	
	/**
	 * Returns the readme text, or an empty string when there is no readme or it cannot be read.
	 */
	String getRawReadme() {
		String result = ""; //$NON-NLS-1$
		File readmeFile = getReadmeFile();
		if (readmeFile != null) {
			FileReader reader = null;
			try {
				try {
					reader = new FileReader(readmeFile);
					result = FileUtilities.readerToString(reader);
				}
				finally {
					if (reader != null) {
						reader.close();
					}
				}
			}
			catch (IOException e) {
				// Ignored
			}
		}				
		return result;
	}
	
	@Override
	public String getReadme() {
		// Each step below works on the output of the one before it, so their order matters.
		String result = getRawReadme();
		if (result.length() == 0) {
			return "<p>"+Messages.WRTemplateProejct_No_description_available+"</p>\n"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Process any HTML codes
		result = result.replaceAll ("&", "&amp;");  //$NON-NLS-1$//$NON-NLS-2$
		result = result.replaceAll ("<", "&lt;");  //$NON-NLS-1$//$NON-NLS-2$
		result = result.replaceAll (">", "&gt;");  //$NON-NLS-1$//$NON-NLS-2$
		
		// Strip tabs and/or spaces from otherwise empty lines
		Pattern p = Pattern.compile ("([\\n\\r])[\\t ]+([\\\r\\\n])"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll ("$1$2"); //$NON-NLS-1$
		
		// Convert <something>\n<dashes> to be a bold heading
		p = Pattern.compile ("(.*)[\r\n]+-{5,}"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll (
				"\r\n<b>$1</b>\r\n"); //$NON-NLS-1$

		// Convert any bullets ("*") that are on a new line into list items
		p = Pattern.compile ("[\r\n]\\s*\\*\\s+"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll ("</p><p><li>"); //$NON-NLS-1$
		
		// Convert numbered items ("1)") that are on a new line into bold paragraphs
		p = Pattern.compile ("[\r\n]\\s*([0-9]+\\))\\s*"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll ("</p><p><b>$1</b> "); //$NON-NLS-1$
		
		// Generate paragraphs
		p = Pattern.compile ("\\r?\\n\\r?\\n"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll ("</p><p>"); //$NON-NLS-1$

		// Joing multiple spaces to one
		p = Pattern.compile ("\\s{2,}"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll (" "); //$NON-NLS-1$
		
		// Trim whitespace inside paragraph and list item tags
		p = Pattern.compile ("\\s*</(p|li)"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll ("</$1"); //$NON-NLS-1$
		p = Pattern.compile ("<(p|li)>\\s*"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll ("<$1>"); //$NON-NLS-1$
		
		// Strip out remaining new lines
		p = Pattern.compile ("\\r?\\n"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll (" "); //$NON-NLS-1$
		// Cap off with start and stop paragraphs
		result = "<p>" + result + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$

		// Turn paragraphs holding a bullet into list items
		p = Pattern.compile ("<p><li>([^<]+)</p>"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll ("<li>$1</li>"); //$NON-NLS-1$
		
		// Convert *...* to bold
		p = Pattern.compile ("\\*([\\w][^*\\n\\r]*[\\w:!,.?])\\*"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll (
			"<b>$1</b>"); //$NON-NLS-1$
		
		// Remove any empty paragraphs
		p = Pattern.compile ("<p></p>"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll (
			""); //$NON-NLS-1$

		// Remove the trailing "How to use the ..." section from the viewer
		p = Pattern.compile ("<p><b>How to use the .+"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll (
			""); //$NON-NLS-1$

		// Remove any leading space in paragraphs
		p = Pattern.compile ("<p> <b>"); //$NON-NLS-1$
		result = p.matcher(result).replaceAll (
			"<p><b>"); //$NON-NLS-1$

		
		return result;
	}
	
	@Override
	public String[] getDependencies() {
		// Entries are split on any run of commas, spaces, CRs or LFs, e.g. "a, b\nc" gives
		// {"a","b","c"}; a file that starts with a separator yields an empty first entry.
		File dependenciesFile = getFile(DEPENDENCIES_FILE);
		if (dependenciesFile != null) {
			try {
				String dependencies = FileUtilities.fileToString(dependenciesFile);
				if (dependencies != null && dependencies.length() != 0) {
					return dependencies.split("[, \\\n\\\r]+"); //$NON-NLS-1$
				}
			}
			catch (IOException e) {
				// Invalid dependencies file
			}
		}
		return new String[0];
	}
	
	@Override
	public IProject[] getSubProjects() {
		String[] deps = getDependencies();
		IProject[] projects = new IProject[deps.length];
		for (int i = 0; i < deps.length; i++) {
			// Only the last path segment is used as the workspace project name, e.g.
			// "libs/net/foo" maps to project "foo".
			projects[i] = getProjectHandle (new Path (deps[i]).lastSegment());
		}
		return projects;
	}

	public IProject getProjectHandle(String name) {
		// Returns a workspace handle by name; the project need not exist.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}
	
	@Override
	public IProject getProject() {
		return getProjectHandle(getName());
	}
	
	@Override
	public void generate(IContainer container, IProgressMonitor monitor) throws CoreException {
		WRProjectContentGenerator generator = new WRProjectContentGenerator(this);
		generator.generate(container, monitor);
	}
	
	/**
	 * Names are compared exactly, case included, and "ignore" entries are split on commas without
	 * trimming, so in "a.txt, b.txt" the second entry is " b.txt".
	 */
	public boolean isHiddenFile(String fileName) {
		if (PROPERTIES_FILE.equals(fileName)) {
			return true;
		}
		
		if (DEPENDENCIES_FILE.equals (fileName)) {
			return true;
		}
		
		String ignore = getProperties().getProperty(PROP_IGNORE);
		if (ignore != null) {
			StringTokenizer tok = new StringTokenizer(ignore, ","); //$NON-NLS-1$
			while (tok.hasMoreTokens()) {
				if (tok.nextToken().equals(fileName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * This method checks for matches on all criteria 
	 */
	public boolean isValidFor(String platformId, String projectType, String categoryId, String version, String hostType) {
		// A template with no properties file never qualifies, whatever the other criteria are.
		if (getPropertiesFile() == null
				|| !matchesPlatformId(platformId)
				|| !matchesProjectType(projectType)
				|| !matchesCategoryId(categoryId)
				|| !matchesVersionRange(version)
				|| !matchesHostType(hostType)
			) {
			return false;
		}
		return true;
	}

	public boolean matchesProjectType(String projectType) {
		// Project type must match unless an empty type is requested
		if ((projectType != null) && (projectType.equals("") || projectType.equalsIgnoreCase(getProjectType()))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	public boolean matchesPlatformId(String platformId) {
		if (platformId == null) {
			return false;
		}
		
		String platformTypeIDs = getPlatformId();
		// A template that names no platforms is never shown.
		if ((platformTypeIDs == null) || (platformTypeIDs.length() == 0)) {
			// If the PBA didn't specify any platform type IDs then don't display
			return false;
		}
		
		// The template may list several ids separated by commas or spaces, e.g. "x86, arm" matches
		// a request for "ARM".
		String[] platformTypeIDArr = platformTypeIDs.split("[, ]+"); //$NON-NLS-1$
		for (int i = 0; i < platformTypeIDArr.length; i++) {
			if (platformId.equalsIgnoreCase(platformTypeIDArr[i])) {
				return true;
			}
		}
		
		return false;
	}

	public boolean matchesCategoryId(String categoryId) {
		// If template defines no category but one is requested, then return false
		if (getCategoryId() == null && categoryId != null) {
			return false;
		}

		// If template defines a null category and we are not specifying a 
		// category then accept it
		if (getCategoryId() == null && categoryId == null) {
			return true;
		}
		// Both template and project define a category, so check for a match
		if ((categoryId != null) && categoryId.equalsIgnoreCase(getCategoryId())) {
			return true;
		}
		
		return false;
	}
	
	public boolean matchesVersionRange(String version) {
		// Project version must fall within PBA min-max values
		if (version != null) {
			IWRInstallRegistry.IWRPackageVersion thisVersion = WRInstallRegistryFactory.getPackageVersion(version);
			IWRInstallRegistry.IWRPackageVersion minVersion = getVersionMinimum();
			IWRInstallRegistry.IWRPackageVersion maxVersion = getVersionMaximum();
			if (minVersion != null && minVersion.compareTo (thisVersion) > 0) {
				return false;
			}
			if (maxVersion != null && maxVersion.compareTo (thisVersion) <= 0) {
				return false;
			}
		}
		return true;
	}

	public boolean matchesHostType(String hostType) {
		// A template with no host type accepts every host, including a null one.
		if (getHostType().equals("")) { //$NON-NLS-1$
			return true;
		}
		// Host type must match unless this project specifies no host
		if ((hostType != null) && hostType.equalsIgnoreCase(getHostType())) {
			return true;
		}
		return false;		
	}
	
	@Override
	public String getProjectType() {
		return getProperties().getProperty(PROP_PROJECT_TYPE, ""); //$NON-NLS-1$
	}

	String getPlatformId() {
		return getProperties().getProperty(PROP_PLATFORM_ID, ""); //$NON-NLS-1$		
	}

	String getCategoryId () {
		// Defaults to null rather than "" so matchesCategoryId can tell a missing category from an
		// empty one.
		return getProperties().getProperty(PROP_CATEGORY_ID, null);		
	}

	public String getCategoryRTCoreType() {
		return getProperties().getProperty(PROP_CATEGORY_RTCORE_TYPE, null);		
	}
	
	@Override
	public String getTargetsToBuild() {
		return getProperties().getProperty(PROP_BUILD_TARGETS, ""); //$NON-NLS-1$
	}
	
	/**
	 * Gives null when the key is absent, which matchesVersionRange treats as no lower bound;
	 * getVersionMaximum does the same for the upper bound.
	 */
	public IWRInstallRegistry.IWRPackageVersion getVersionMinimum () {
		String versionMin = getProperties().getProperty(PROP_VERSION_MINIMUM);
		if (versionMin != null) {
			return WRInstallRegistryFactory.getPackageVersion(versionMin);
		}
		return null;
	}

	public IWRInstallRegistry.IWRPackageVersion getVersionMaximum () {
		String versionMax = getProperties().getProperty(PROP_VERSION_MAXIMUM);
		if (versionMax != null) {
			return WRInstallRegistryFactory.getPackageVersion(versionMax);
		}
		return null;
	}
	
	@Override
	public boolean hasCommand() {
		// True whenever the key is present, even if its value is empty.
		if (getCommand() != null) {
			return true;
		}
		return false;
	}
	
	private String getCommand() {
		return getProperties().getProperty(PROP_COMMAND, null);
	}
	
	@Override
	public IWRTemplateProjectParameterGroup getParameters() throws WRTemplateProjectException {
		// A parse that throws caches nothing, so the next call parses again.
		if (fParameters == null) {
			fParameters = extractParameters();
		}
		return fParameters;
	}
	
	private IWRTemplateProjectParameterGroup extractParameters() throws WRTemplateProjectException {
		Properties props = getProperties();
		
		String command = props.getProperty(PROP_COMMAND, null);
		if (command == null) {
			throw new WRTemplateProjectException("Command is not defined."); //$NON-NLS-1$
		}
		// Without an explicit parameter definition, the command text itself is parsed for
		// parameters.
		String definition = props.getProperty(PROP_PARAMETER_DEFINITION, command);
		
		WRTPParser parser = new WRTPParser(props);
		IWRTemplateProjectParameterGroup group = parser.parse(definition);
		return group;
	}

	@Override
	public void setArguments(Map<String, String> values) {
		if (values == null) {
			fArguments = null;
		}
		else {
			// Copying means later changes to the caller's map do not affect this template.
			fArguments = new HashMap<String, String> (values);
		}
	}

	@Override
	public String getValue(IWRTemplateProjectParameter parameter) {
		if (fArguments == null || parameter == null) {
			return null;
		}
		return fArguments.get(parameter.getName());
	}

	@Override
	public String getResolvedCommand() throws WRTemplateProjectException {
		String command = getCommand();
		
		if (command == null) {
			throw new WRTemplateProjectException("No command specified"); //$NON-NLS-1$
		}
		
		IWRTemplateProjectParameterGroup params = getParameters();
		
		// A command with no parameters is returned unchanged, and no arguments are needed for it.
		if (params.getElements().isEmpty()) {
			return command;
		}
		
		if (fArguments == null) {
			throw new WRTemplateProjectException("No arguments specified"); //$NON-NLS-1$
		}
		
		// The arguments are validated against the parameters before substitution.
		params.validate (fArguments);
		
		// This parser is only used for replace, so it gets no properties.
		WRTPParser parser = new WRTPParser(null);
		return parser.replace(command,  params,  fArguments);
	}

	public String getHostType() {
		return getProperties().getProperty(PROP_HOST_TYPE, ""); //$NON-NLS-1$
	}
	
	Properties getProperties() {
		// On first call the file is loaded into the cache; if it is missing or unreadable the
		// cache stays without its entries and is not retried, so the getters return their
		// defaults.
		if (fProperties == null) {
			fProperties = new Properties ();
			File propertiesFile = getPropertiesFile();
			if (propertiesFile != null) {
				InputStream is = null;
				try {
					is = new FileInputStream (propertiesFile);
					fProperties.load(is);
				}
				catch (FileNotFoundException e) {
					// Should not get here
				}
				catch (IOException e) {
					// Invalid properties file
				}
				finally {
					if (is != null) {
						try {
							is.close();
						}
						catch (IOException e) {
							// Ignored
						}
					}
				}
			}
		}
		return fProperties;
	}

	@Override
	public File getPropertiesFile() {
		return getFile(PROPERTIES_FILE);
	}
	
	@Override
	public int hashCode() {
		return super.hashCode() + getProperties().hashCode() + fLocation.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			if (obj == null || !(obj instanceof WRTemplateProject)) {
				return false;
			}
			WRTemplateProject other = (WRTemplateProject)obj;
			if (!fLocation.equals(other.fLocation)) {
				return false;
			}
			if (!getProperties().equals(other.getProperties())) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int compareTo(Object o) {
		// A null or non-template argument compares as equal; otherwise the order is
		// String.compareTo on display names, so case matters.
		if (o == null || !(o instanceof WRTemplateProject)) {
			return 0;
		}
		WRTemplateProject t = (WRTemplateProject)o;
		if (getDisplayName() == null || t.getDisplayName() == null) {
			return 0;
		}
		return getDisplayName().compareTo(t.getDisplayName());
	}
	
	/**
	 * Result is the predefined slots plus the non-null slots of each contributor in registry
	 * order; duplicates are kept.
	 */
	public static List<String> getPropertySlots() {
		ArrayList<String> slots = new ArrayList<String>();
		slots.addAll(Arrays.asList(predefinedPropertySlots));

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elems = registry.getConfigurationElementsFor("com.belretec.pb.core.sampleProjectContributor"); //$NON-NLS-1$
		
		for (IConfigurationElement element : elems) {
			try {
				String classAttr = element.getAttribute(ATTRIBUTE_CLASS);
				if (classAttr != null) {
					// A contributor whose class cannot be created is logged and skipped, and the
					// remaining contributors are still asked.
					Object obj = element.createExecutableExtension(ATTRIBUTE_CLASS);
					IWRSampleProjectConfig config = (IWRSampleProjectConfig)obj;
					List<String> newSlots = config.getSupportedSlots();
					if (newSlots != null) {
						for (String newSlot : newSlots) {
							if (newSlot != null) {
								slots.add(newSlot);
							}
						}
					}
				}
			}
			catch (CoreException e)	{
				CorePBPlugin.getDefault().logError(e.getStatus().getMessage(), e);
			}
		}
		
		return slots;
	}
	
	@Override
	public boolean handleSlots(IProject project) {
		Properties properties = getProperties();
		
		// propertyNames also includes keys from default properties; only String keys are passed on
		// as slot names.
		Enumeration<?> propertyKeys = properties.propertyNames();
		ArrayList<String> slotNames = new ArrayList<String>();
		while (propertyKeys.hasMoreElements()) {
			Object key = propertyKeys.nextElement();
			if (key instanceof String) {
				slotNames.add((String)key);
			}
		}
		// Becomes false if any contributor rejects any slot, but every contributor is still called
		// for every key.
		boolean result = true;
		
		ArrayList<String> slots = new ArrayList<String>();
		slots.addAll(Arrays.asList(predefinedPropertySlots));

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elems = registry.getConfigurationElementsFor("com.belretec.pb.core.sampleProjectContributor"); //$NON-NLS-1$
		
		for (IConfigurationElement element : elems) {
			try {
				String classAttr = element.getAttribute(ATTRIBUTE_CLASS);
				if (classAttr != null) {
					Object obj = element.createExecutableExtension(ATTRIBUTE_CLASS);
					IWRSampleProjectConfig config = (IWRSampleProjectConfig)obj;
					for (String slotName : slotNames) {
						// Every property key is offered to every contributor, with its value from
						// the loaded properties.
						if (!config.handleSlot(project, slotName, properties.getProperty(slotName))) {
							result = false;
						}
					}
				}
			}
			catch (CoreException e)	{
				// A contributor that fails to load is logged and does not change the result.
				CorePBPlugin.getDefault().logError(e.getStatus().getMessage(), e);
			}
		}
		
		return result;
	}
}
