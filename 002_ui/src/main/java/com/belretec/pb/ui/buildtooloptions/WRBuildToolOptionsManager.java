package com.belretec.pb.ui.buildtooloptions;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsUIProvider;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.runtime.jni.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is the manager for all the definitions of build tools options. Based on
 * the attributes of a project, and the command lines of a build tool, programs
 * using this class can retrieve a suitable dialog, if any, in which to display
 * the options for a certain tool.
 */
public class WRBuildToolOptionsManager {

	/**
	 * Holds exactly one of an options file or a plugin tool ID; the constructor used leaves the
	 * other one null.
	 */
	protected static class OptionsContainer {
		private File fOptionsFile;
		private String fOptionsID;
		
		public OptionsContainer(File file) {
			fOptionsFile = file;
			fOptionsID = null;
		}
		public OptionsContainer(String id) {
			fOptionsID = id;
			fOptionsFile = null;
		}
		public File getOptionsFile() {
			return fOptionsFile;
		}
		public String getOptionsID() {
			return fOptionsID;
		}
	}
	
	/**
	 * Leaf value for a buildtool mapping whose options come from a file, named relative to a BDP
	 * directory.
	 */
	private static class OptionsFile {
		protected String fOptionsFile;
	}

	/**
	 * Leaf value for a buildtool mapping whose options come from a provider extension, selected by
	 * tool ID.
	 */
	private static class OptionsPlugin {
		protected String fOptionsID;
	}

	private static final String OPTION_MAPPINGS_FILE = "OptionMappings.xml"; //$NON-NLS-1$
    private static final String WR_OPTION_MAPPINGS_ID = "wroptionmappings"; //$NON-NLS-1$
    private static final String PROJECT_TYPE = "project_type"; //$NON-NLS-1$
    private static final String BUILDSPEC = "buildspec"; //$NON-NLS-1$
    private static final String BUILDTOOL = "buildtool"; //$NON-NLS-1$
    private static final String OPTIONSFILE = "optionsFile"; //$NON-NLS-1$
    private static final String OPTIONSPLUGIN = "optionsPlugin"; //$NON-NLS-1$
	private static final String REGEXP = "regexp"; //$NON-NLS-1$
	private static final String FILENAME = "filename"; //$NON-NLS-1$
	private static final String TOOLID = "toolID";
	/**
	 * Each level of the mapping tree stores its Pattern keys under this String key as well,
	 * because HashMap iteration order is not document order and the first matching regexp must
	 * win.
	 */
	private static final String ORDEREDKEYS = "OrderedKeys"; //$NON-NLS-1$

	// DOM-specific variables
	private DocumentBuilder fParser;
	
	// Mapping of <every platform> to <settings for parameter editors> 
	private HashMap<IWRPlatform, HashMap<?, ?>> fPlatformMappings;

	/**
	 * Singleton idiom.
	 */
	private static class LazyWRBuildToolOptionsManager {

		/**
		 * The single instance of the WRBuildToolOptionsManager class.
		 */
		// This is an improved version of the "double-checked locking"
		// singleton idiom. The instance is created only when the
		// WRBuildToolOptionsManager instance is first requested, thus saving space when
		// the class is not used by the caller of WRBuildToolOptionsManager, and
		// ensuring a single copy is shared between all callers of this class.
		
		public static WRBuildToolOptionsManager fInstance = new WRBuildToolOptionsManager();
	}

	/**
	 * Static method through which the singleton is retrieved.
	 * 
	 * @return the instance of the WRBuildToolOptionsManager
	 */
	public static WRBuildToolOptionsManager getInstance() {
		// The nested holder class is initialized on first access, so the instance is created
		// lazily and exactly once by class-initialization rules.
		return LazyWRBuildToolOptionsManager.fInstance;
	}

	/**
	 * Constructor. It is protected so that callers obtain the shared instance
	 * through getInstance().
	 */
	protected WRBuildToolOptionsManager() {
		fParser = null;
		// Platform cache; a platform present with a null value means its mapping file was read and
		// held no mappings.
		fPlatformMappings = new HashMap<IWRPlatform, HashMap<?, ?>>();
	}
	
	/**
	 * Retrieve the previously-read content of the build tool options mapping
	 * file for the target platform, reading it in if not already done.
	 * @param platform The target platform.
	 * @return The content of the OptionMappings.xml file.
	 */
	private HashMap<?,?> getPlatformMappings(IWRPlatform platform) {
		// Get cached values
		if( fPlatformMappings.containsKey(platform) )
			return fPlatformMappings.get(platform);
		
		// Not in cache; read into cache
		Element configRootElement = null;
		// Only a file that exists is returned, so a missing OptionMappings.xml leaves the platform
		// uncached and the lookup is retried on every call.
		File optionMappingsFile = getBuildToolOptionsLocation(platform, OPTION_MAPPINGS_FILE, false);
		if( optionMappingsFile != null ) {
			try {
				String data = FileUtilities.fileToString(optionMappingsFile.toString());
				configRootElement = readFromXML(data);
				HashMap<?, ?> optionMappings = initializeFromXML(configRootElement);
				// Only a successful read is cached; initializeFromXML returns null for a file with
				// no project_type elements, so such a platform is stored with a null value and is
				// not read again.
				fPlatformMappings.put(platform, optionMappings);
				
				// return cache
				return fPlatformMappings.get(platform);
			}
			catch (Exception e) {
				// A read or format failure is logged and the platform stays out of the cache, so
				// the file is parsed again on the next request.
				UIProjectBuildPlugin.getDefault().logError(Messages.WRBuildToolOptionsManager_error_read, e);
			}
		}
		
		return null;
	}

	/**
	 * Function invoked when adding a new custom command to Build Settings for a
	 * project.
	 * 
	 * @param shell
	 *            The Shell object of the parent dialog
	 * @param commandLine
	 *            The actual command line of the build tool, e.g.
	 *            ccarm --ARMm gcc
	 * @param platform
	 *            The target platform
	 * @param projectType
	 *            The target project type -- kernel app, vxworks AE app, etc.
	 *            This is the ID of the extension that is used to define the
	 *            project type.
	 * @param buildSpec
	 *            The name of the current build spec (debug, release, etc.)
	 * @param buildTool
	 *            The build tool to be used. (compiler, assembler, linker, etc.)
	 * 
	 * @return The dialog in which the tool's options will be displayed, or null
	 *         if none exists for the calling context.
	 */
	public IWRBuildToolOptionsDialog getBuildToolOptionsDialog(Shell shell, String commandLine, 
			IWRPlatform platform, String projectType, String buildSpec, String buildTool) {

		// get the file or extension to be used ...
		WRBuildToolOptionsManager.OptionsContainer optCont = getBuildToolOptionsContainer(
				platform, projectType, buildSpec, buildTool);
		if( optCont == null ) {
			return null;
		}
		
		// Have the options; construct the UI Provider
		IWRBuildToolOptionsUIProvider prov = null;
		// A file-based container takes precedence; the tool ID path is used only when no file was
		// resolved.
		if( optCont.getOptionsFile() != null ) {
			prov = new WRBuildToolOptionsUIProvider(platform, optCont.getOptionsFile());
		}
		else if( optCont.getOptionsID() != null ) {
			// The first registered provider extension is used, and it receives the tool ID before
			// the dialog is built.
			prov = getOptionsUIProviderExtension();
			if( prov != null )
				prov.setToolID(optCont.getOptionsID());
		}
		
		// construct the dialog on the UI provider
		if( prov != null ) {
			return new WRBuildToolOptionsDialog(shell, prov, commandLine);
		}
		else {
			return null;
		}
	}

	/**
	 * Function invoked when editing an existing custom command to Build
	 * Settings for a project.
	 * 
	 * @param shell
	 *            The Shell object of the parent dialog
	 * @param commandLines
	 *            A HashMap< String, String > of command lines to process. The
	 *            key is the name of the variable used for expansion of the
	 *            command line, e.g. 'storage-executableBinaryFile' for the
	 *            compiler and the like.
	 * @param defaultCMDLine
	 *            The final generated command line that is to be displayed in
	 *            the dialog's preview area.
	 * @param platform
	 *            The target platform
	 * @param projectType
	 *            The target project type -- kernel app, vxworks AE app, etc.
	 *            This is the ID of the extension that is used to define the
	 *            project type.
	 * @param buildSpec
	 *            The name of the current build spec (debug, release, etc.)
	 * @param buildTool
	 *            The build tool to be used. (compiler, assembler, linker, etc.)
	 * 
	 * @return The dialog in which the tool's options will be displayed, or null
	 *         if none exists for the calling context. The dialog is pre-loaded
	 *         with the contents of commandLines, so it is ready to be shown.
	 */
	public IWRBuildToolOptionsDialog getBuildToolOptionsDialog(Shell shell, HashMap<String, String> commandLines, 
			String defaultCMDLine, IWRPlatform platform, String projectType, String buildSpec, String buildTool) {

		// get the file or extension to be used ...
		WRBuildToolOptionsManager.OptionsContainer optCont = getBuildToolOptionsContainer(
				platform, projectType, buildSpec, buildTool);
		if( optCont == null ) {
			return null;
		}
		
		// Have the options; construct the UI Provider
		IWRBuildToolOptionsUIProvider prov = null;
		if( optCont.getOptionsFile() != null ) {
			prov = new WRBuildToolOptionsUIProvider(platform, optCont.getOptionsFile());
		}
		else if( optCont.getOptionsID() != null ) {
			prov = getOptionsUIProviderExtension();
		}
		
		// construct the dialog on the UI provider
		if( prov != null ) {
			// For a file-based provider the ID is null, and setToolID ignores it there;
			// hasValidOptions then checks that the options file exists.
			prov.setToolID(optCont.getOptionsID());
			if( !prov.hasValidOptions() )
				return null;
			return new WRBuildToolOptionsDialog(shell, prov, commandLines, defaultCMDLine);
		}
		else {
			return null;
		}
	}

	/**
	 * Find out if any extension resources are implementing the BuildToolOptionsUIProvider
	 * and use the first one that we can find.
	 * @return A build tool options UI provider from the extensions or null if none available
	 */
	private IWRBuildToolOptionsUIProvider getOptionsUIProviderExtension() {
		try {
			IExtensionRegistry reg = Platform.getExtensionRegistry();
		    // Any extension without a configuration element is skipped; a provider class that
		    // fails to instantiate ends the search with null rather than trying later extensions.
		    IExtensionPoint ep = reg.getExtensionPoint("com.belretec.pb.ui.buildToolOptionsUIProvider");
		    if( ep != null ) {
		    	IExtension[] exts = ep.getExtensions();
		    	for( int n = 0; n < exts.length; n++ ) {
		    		IConfigurationElement[] elems = exts[n].getConfigurationElements();
		    		if( elems.length > 0 ) {
		    			return (IWRBuildToolOptionsUIProvider)elems[0].createExecutableExtension("class");
		    		}
		    	}
		    }
		}
		catch( CoreException ce ) {
			// no usable provider; fall through
		}
		return null;
	}

	/**
	 * The extension-finding logic. Use the mappings definitions to
	 * determine which OptionsContainer to return.
	 * 
	 * @param platform
	 *            Target platform
	 * @param projectType
	 *            Target project configuration
	 */
	private OptionsContainer getBuildToolOptionsContainer(IWRPlatform platform, 
			String projectType, String buildSpec, String buildTool ) {
		
		HashMap<?, ?> optionMappings = getPlatformMappings(platform);

		// Empty strings are rejected because a regexp such as ".*" would otherwise match them.
		if( optionMappings == null || 
				projectType == null  || 
				projectType.length() == 0  ||
				buildSpec == null  || 
				buildSpec.length() == 0  ||
				buildTool == null  || 
				buildTool.length() == 0 ) {
			return null;
		}
		
		// search mapping definition for projectType
		HashMap<?, ?> specs = findProjectType(optionMappings, projectType);
		if( specs == null )
			return null;

		// search mapping definition for buildSpec
		HashMap<?, ?> tools = findBuildSpecs(specs, buildSpec);
		if( tools == null )
			return null;

		// search mapping definition for buildTool
		Object foundTool = findBuildTool(tools, buildTool);
		if( foundTool == null )
			return null;

		// Now we know it is either an OptionsFile or an OptionsPlugin;
		// find out which and construct an OptionsContainer
		if( foundTool instanceof WRBuildToolOptionsManager.OptionsFile ) {
			// The options file is resolved through the same BDP search as the mapping file; if it
			// is missing, the container holds a null file and the callers return null.
			return new OptionsContainer(getBuildToolOptionsLocation(platform,
					 ((WRBuildToolOptionsManager.OptionsFile)foundTool).fOptionsFile, false));
		}
		else if( foundTool instanceof WRBuildToolOptionsManager.OptionsPlugin ) {
			return new OptionsContainer(((WRBuildToolOptionsManager.OptionsPlugin)foundTool).fOptionsID);
		}
		else
			return null;
	}
	
	/**
	 * Find out if the projectType currently selected is one that will match a
	 * regexp in the mappings definition for location of the options resource.
	 * @param projects
	 * @param projectType
	 * @return The build spec mappings for the matching project type, or null.
	 */
	private HashMap<?, ?> findProjectType(HashMap<?, ?> projects, String projectType) {
		ArrayList<?> projectList = (ArrayList<?>)projects.get(ORDEREDKEYS);
		if( projectList == null )
			return null;
		
		Pattern matched = findMatchingPattern(projectList.iterator(), projectType);
		if( matched != null ) {
			Object result = projects.get(matched);
			// Skips a value that is not a map, which guards against a key lookup returning the
			// ORDEREDKEYS list.
			if( result != null  &&  result instanceof HashMap<?,?> ) {
				return (HashMap<?,?>)result;
			}
		}
		return null;
	}

	/**
	 * Find out if the buildSpec currently selected is one that will match a
	 * regexp in the mappings definition for location of the options resource.
	 * @param specs
	 * @param buildSpec
	 * @return The build tool mappings for the matching build spec, or null.
	 */
	private HashMap<?, ?> findBuildSpecs(HashMap<?, ?> specs, String buildSpec) {
		ArrayList<?> specsList = (ArrayList<?>)specs.get(ORDEREDKEYS);
		if( specsList == null )
			return null;
		
		Pattern matched = findMatchingPattern(specsList.iterator(), buildSpec);
		if( matched != null ) {
			Object result = specs.get(matched);
			if( result instanceof HashMap<?,?> ) {
				return (HashMap<?,?>)result;
			}
		}
		return null;
	}

	/**
	 * Find out if the buildTool currently selected is one that will match a
	 * regexp in the mappings definition for location of the options resource.
	 * @param tools
	 * @param buildTool
	 * @return The OptionsFile or OptionsPlugin for the matching tool, or null.
	 */
	private Object findBuildTool(HashMap<?, ?> tools, String buildTool) {
		ArrayList<?> toolsList = (ArrayList<?>)tools.get(ORDEREDKEYS);
		if( toolsList == null )
			return null;
		
		Pattern matched = findMatchingPattern(toolsList.iterator(), buildTool);
		if( matched != null ) {
			// Returns the OptionsFile or OptionsPlugin stored under the pattern, or null if no
			// tool regexp matches.
			return tools.get(matched);
		}
		return null;
	}

	/**
	 * Match a regexp in an Iterator of Patterns in order.
	 * @return The matching pattern or null if none match.
	 */
	private Pattern findMatchingPattern(Iterator<?> itPattern, String toMatch) {
		Pattern pat;
		Matcher m;
		
		while( itPattern.hasNext() ) {
			// Every element of the list must be a Pattern; the readers only ever add compiled
			// patterns to ORDEREDKEYS lists.
			pat = (Pattern)itPattern.next();
			m = pat.matcher(toMatch);
			// matches() requires the whole string to match, so "gcc" does not match "gcc_arm"
			// unless the regexp allows trailing text.
			if( m.matches() )
				return pat;
		}
		return null;
	}
	
	/**
	 * Find out at which file system location in the host operating system the
	 * BuildToolOptions file specified by <code>buildToolOptionsFile</code>
	 * is located. <code>buildToolOptionsFile</code> is (typically) specified in
	 * the mapping file from projectType ID to parameter file name found after
	 * converting the mapping file into a mapping data structure.
	 * 
	 * @param platform
	 *            The target platform.
	 * @param buildToolOptionsFile
	 *            The name of the file whose location is required
	 * @param bLogMissing
	 *            Whether to log an error if the file is not found
	 * @return The existing file, or null if unavailable.
	 */
	protected File getBuildToolOptionsLocation(IWRPlatform platform,
			String buildToolOptionsFile, boolean bLogMissing) {
		File xml;

		// check the target BDP first.
		if (platform != null && platform.get_BDP_Dir() != null) {
			// The target platform's BDP directory wins over the Workbench's, so a platform can
			// override a file of the same name.
			String bdpRootDir = platform.get_BDP_Dir();
			bdpRootDir = WindUtils.expandPath(platform, bdpRootDir);
			xml = new File(bdpRootDir, buildToolOptionsFile);
			if (xml.exists())
				return xml;
		}
		// then the Workbench
		IWRPlatform workbench = WRInstallRegistryFactory.getInstance().getCurrentWorkbench();
		if (workbench != null && workbench.get_BDP_Dir() != null) {
			String bdpRootDir = workbench.get_BDP_Dir();
			bdpRootDir = WindUtils.expandPath(workbench, bdpRootDir);
			xml = new File(bdpRootDir, buildToolOptionsFile);
			if (xml.exists())
				return xml;
		}

		// nowhere to go
		if (bLogMissing)
			UIProjectBuildPlugin.getDefault().logError(
					MessageFormat.format(Messages.WRBuildToolOptionsManager_error_file, 
							buildToolOptionsFile ), null);
		return null;
	}

	/**
     * Reads XML data into DOM format
     *
     * @param input
     *            The String containing the input XML data.
     * @exception SAXException
     * @exception IOException
     * @return Element - The DOM form of the data.
     */
    private Element readFromXML(String input) throws SAXException, IOException {
        StringReader reader = new StringReader(input);
        Document doc = getParser().parse(new InputSource(reader));
        return doc.getDocumentElement();
    }
    
    /**
     * Parse the input XML data read from some OptionMappings.xml file into a format more suitable for use
     * 
     * @param root The root of the DOM data structure to convert.
     * @return The initialized option mappings.
     * @exception CoreException if the data format is unacceptable.
     */
    private HashMap<?, ?> initializeFromXML(Node root) throws CoreException {
        // Element names are compared case-insensitively throughout, so "WROptionMappings" is
        // accepted as the root.
        if (!root.getNodeName().equalsIgnoreCase(WR_OPTION_MAPPINGS_ID)) {
            throw getInvalidFormatException();
        }

        HashMap<Object, Object> optionMappings = new HashMap<Object, Object>();
        NodeList list = root.getChildNodes();
        int length = list.getLength();
        for (int i = 0; i < length; ++i) {
            Node node = list.item(i);
            short type = node.getNodeType();
            // Text, whitespace and comment nodes between elements are ignored; any other element
            // aborts the whole file.
            if (type == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                if (nodeName.equalsIgnoreCase(PROJECT_TYPE)) {
                    readProjectType(node, optionMappings);
                } else {
                    throw getInvalidFormatException();
                }
            }
        }

        if( optionMappings.isEmpty() )
        	return null;
        else
        	return optionMappings;
    }

	/**
	 * Read a project_type mapping from XML DOM that is assumed to have all the
	 * preceding identifiers already stripped off. I.e. the node must contain
	 * only the content of a project_type element.
	 * 
	 * @param root
	 *            XML DOM to be read.
	 * @param optionMapping
	 *            The map in which to place the data read to.
	 * @exception CoreException
	 *                if the data format is unacceptable.
	 */
    private void readProjectType(Node root, HashMap<Object, Object> optionMapping) throws CoreException {
        if( !root.getNodeName().equalsIgnoreCase(PROJECT_TYPE) ) {
            throw getInvalidFormatException();
        }
        
        String regex = getNodeAttribute(root, REGEXP);
        if (regex == null) {
            throw getInvalidFormatException();
        }
        // A duplicate regexp string compiles to a new Pattern object that is not equal to the
        // first, so both entries are kept and the earlier one matches first.
        Pattern pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        HashMap<Object, Object>projectMap = new HashMap<Object, Object>();
        optionMapping.put(pat, projectMap);
        ArrayList<Object> projectList = (ArrayList<Object>)optionMapping.get(ORDEREDKEYS);
        if( projectList == null )
        	projectList = new ArrayList<Object>();
        // List order is document order, which sets match priority in findMatchingPattern.
        projectList.add(pat);
        optionMapping.put(ORDEREDKEYS, projectList);
        
        NodeList list = root.getChildNodes();
        int length = list.getLength();
        for (int i = 0; i < length; ++i) {
            Node node = list.item(i);
            short type = node.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                if( nodeName.equalsIgnoreCase(BUILDSPEC) ) {
                    readBuildSpec(node, projectMap);
                }
                else {
                	throw getInvalidFormatException();
                }
            }
        }
    }

	/**
	 * Read a buildspec mapping from XML DOM that is assumed to have all the
	 * preceding identifiers already stripped off. I.e. the node must contain
	 * only the content of a buildspec element.
	 * 
	 * @param root
	 *            XML DOM to be read.
	 * @param projectMap
	 *            The map in which to place the data read to; this is a part of 
	 *            the overall map hierarchy.
	 * @exception CoreException
	 *                if the data format is unacceptable.
	 */
    private void readBuildSpec(Node root, HashMap<Object, Object> projectMap) throws CoreException {
        if( !root.getNodeName().equalsIgnoreCase(BUILDSPEC) ) {
            throw getInvalidFormatException();
        }

        String regex = getNodeAttribute(root, REGEXP);
        if (regex == null) {
            throw getInvalidFormatException();
        }
        HashMap<Object, Object> buildSpecMap = new HashMap<Object, Object>();

        // Case-insensitive matching means "Debug" and "DEBUG" select the same build spec.
        Pattern pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        projectMap.put(pat, buildSpecMap);
        ArrayList<Object> specsList = (ArrayList<Object>)projectMap.get(ORDEREDKEYS);
        if( specsList == null )
        	specsList = new ArrayList<Object>();
        specsList.add(pat);
        projectMap.put(ORDEREDKEYS, specsList);
        
        NodeList list = root.getChildNodes();
        int length = list.getLength();
        for (int i = 0; i < length; ++i) {
            Node node = list.item(i);
            short type = node.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                if( nodeName.equalsIgnoreCase(BUILDTOOL) ) {
                    readBuildTool(node, buildSpecMap);
                }
                else {
                	throw getInvalidFormatException();
                }
            }
        }
    }

	/**
	 * Read a buildtool mapping from XML DOM that is assumed to have all the
	 * preceding identifiers already stripped off. I.e. the node must contain
	 * only the content of a buildtool element.
	 * 
	 * @param root
	 *            XML DOM to be read.
	 * @param buildSpecMap
	 *            The map in which to place the data read to; this is a part of 
	 *            the overall map hierarchy.
	 * @exception CoreException
	 *                if the data format is unacceptable.
	 */
    private void readBuildTool(Node root, HashMap<Object, Object> buildSpecMap) throws CoreException {
        if( !root.getNodeName().equalsIgnoreCase(BUILDTOOL) ) {
            throw getInvalidFormatException();
        }
        
        String regex = getNodeAttribute(root, REGEXP);
        if (regex == null) {
            throw getInvalidFormatException();
        }
        // The regexp is compiled once per options child, so a buildtool with several optionsFile
        // or optionsPlugin children adds several entries, and the first in document order wins.
        NodeList list = root.getChildNodes();
        int length = list.getLength();
        for (int i = 0; i < length; ++i) {
            Node node = list.item(i);
            short type = node.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                if( nodeName.equalsIgnoreCase(OPTIONSFILE) ) {
                	String fileName = getNodeAttribute(node, FILENAME);
                	if( fileName == null )
                		throw getInvalidFormatException();
                	OptionsFile file = new OptionsFile();
                	file.fOptionsFile = fileName;
                	Pattern pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                	buildSpecMap.put(pat, file);
                	ArrayList<Object> toolList = (ArrayList<Object>)buildSpecMap.get(ORDEREDKEYS);
                	if( toolList == null )
                		toolList = new ArrayList<Object>();
                	toolList.add(pat);
                	buildSpecMap.put(ORDEREDKEYS, toolList);
                }
                else if( nodeName.equalsIgnoreCase(OPTIONSPLUGIN) ) {
                	String toolId = getNodeAttribute(node, TOOLID);
                	if( toolId == null )
                		throw getInvalidFormatException();
                	OptionsPlugin plugin = new OptionsPlugin();
                	plugin.fOptionsID = toolId;
                    Pattern pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                    buildSpecMap.put(pat, plugin);
                    ArrayList<Object> toolList = (ArrayList<Object>)buildSpecMap.get(ORDEREDKEYS);
                    if( toolList == null )
                    	toolList = new ArrayList<Object>();
                    toolList.add(pat);
                    buildSpecMap.put(ORDEREDKEYS, toolList);
                }
                else {
                	throw getInvalidFormatException();
                }
            }
        }
    }

    /**
     * Get an XML element's attribute value with a certain key.
     *
     * @param node
     * 		  The node whose attributes are to be examined
     * @param attribute
     *            key of desired attribute
     * @return null or the attribute value.
     */
    private String getNodeAttribute(Node node, String attribute) {
        String result = null;
        
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
        	Node attr = attributes.getNamedItem(attribute);
	        if (attr != null) {
	            result = attr.getNodeValue();
	        }
        }
        return result;
    }

    /**
     * Returns a parser, lazily instantiating it if necessary.
     *
     * @return DocumentBuilder
     */
    private DocumentBuilder getParser() {
        if (fParser == null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // never resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setExpandEntityReferences(false);
                fParser = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                // No recovery from this.
                assert false;
            }
        }
        return fParser;
    }
    
    private CoreException getInvalidFormatException() {
        // The same format error is used for every structural problem, so the log does not say
        // which element was wrong.
        CoreException e = new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.ui",
                -1, Messages.WRBuildToolOptionsManager_format_error, null));
        return e;
    }
    
}
