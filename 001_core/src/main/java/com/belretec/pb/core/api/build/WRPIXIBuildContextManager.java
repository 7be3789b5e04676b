/*
 * Keeps one shared registry of the values allowed for each build-context slot, and of the
 * providers that answer build questions, and compares build contexts slot by slot. The first
 * getInstance call makes the holder class build a DOM parser. It then reads the allowed values
 * from an XML definition file in the plug-in bundle and instantiates the providers registered on
 * an extension point. createBuildContext checks each value against those sets before it builds a
 * context, and matches lists every slot where two contexts differ. Most queries ask each cached
 * provider in turn and return the first non-null answer.
 */
package com.belretec.pb.core.api.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.CorePBPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WRPIXIBuildContextManager {
	
	// neutral values
	public static final String DONT_KNOW = "?";
	/**
	 * This value, DONT_KNOW above and null all count as wildcards in isWildCardValue, so a slot
	 * holding any of them matches or validates against anything.
	 */
	public static final String DONT_CARE = "*";
	
	// word size values
	public static final String _32 = "32";
	/**
	 * _32 and _64 are the only non-wildcard word sizes createBuildContext accepts; matches
	 * compares them as strings, and "32" sorts before "64".
	 */
	public static final String _64 = "64";
	
	// guest OS support values
	public static final String YES = "Yes";
	/**
	 * YES and NO make up the fixed guest OS support set; no entry in the definition file adds to
	 * it.
	 */
	public static final String NO = "No";
	
	// architecture values
	public static final String ARCH_FAMILY_IA = "IA";
	public static final String ARCH_FAMILY_POWERPC = "POWERPC";
	public static final String ARCH_FAMILY_ARM = "ARM";
	public static final String ARCH_FAMILY_MIPS = "MIPS";
	public static final String ARCH_FAMILY_SIMULATOR = "Simulator";
	
	// Tool family values
	public static final String TOOL_FAMILY_DIAB = "Diab";
	public static final String TOOL_FAMILY_GNU = "GNU";
	public static final String TOOL_FAMILY_INTEL = "Intel";
	public static final String TOOL_FAMILY_LLVM = "LLVM";
	/**
	 * createBuildContext does not read this array; valid tool families come only from the
	 * ToolFamily part of the definition file.
	 */
	public static final String[] TOOL_FAMILIES = {
		TOOL_FAMILY_DIAB, 
		TOOL_FAMILY_GNU, 
		TOOL_FAMILY_INTEL, 
		TOOL_FAMILY_LLVM
	};
	
	/**
	 * Slot identifiers handed to providers through getNormalizedString and getSpecificString; the
	 * providers decide how each slot's strings translate.
	 */
	public enum WRBUILDCONTEXTSLOT { ARCHITECTUREFAMILY_SLOT, CPU_SLOT, ENDIANESS_SLOT, FLOATINGPOINTSUPPORT_SLOT, TOOLFAMILY_SLOT } ;

	private static final String KEY_BUILD_CONTEXT_PROVIDER = ".WRPIXIBuildContextProvider";
	private static final String EXT_BUILD_CONTEXT_PROVIDER = "WRPIXIBuildContextProvider";
	private static final String EXT_CLASS = "class";
	
	/**
	 * Name of the definition file's root element and of the file itself under WRPIXI/ in the
	 * bundle; parseDefinition and parseEntries match this and the element names below ignoring
	 * case.
	 */
	private static final String BUILDCONTEXTDEFINITION = "WRPIXIBuildContextDefinition";
	public static final String ARCHITECTUREFAMILY = "ArchitectureFamily";
	public static final String CPU = "CPU";
	public static final String ENDIANESS = "Endianess";
	public static final String FLOATINGPOINTSUPPORT = "FloatingPointSupport";
	public static final String TOOLFAMILY = "ToolFamily";
	public static final String ENTRY = "Entry";
	public static final String DEFINITION = "Definition";

	
	/**
	 * Result of matches: an empty difference list means the two contexts match, and each entry is
	 * a readable message for one mismatching slot.
	 */
	public static class WRPIXIBuildContextComparisonStatus {
		
		protected List<String> fDifferences = new ArrayList<String>();
		
		public List<String> getDifferences() {
			// Returns the internal list itself, so changes made by a caller alter this status.
			return fDifferences;
		}
		
		public void addDifference(String difference) {
			fDifferences.add(difference);
		}
		
	}
	
	/**
	 * Holder for one build context; the protected constructor leaves createBuildContext, which
	 * validates every value first, as the usual way to get one, and the CPU set is kept as passed
	 * rather than copied.
	 */
	public static class WRPIXIBuildContext {
		
		protected String fArchitectureFamily;
		protected Set<String> fCompatibleCPUs;
		protected String fWordSize;
		protected String fEndianess;
		protected String fFloatingPointSupport;
		protected String fToolFamily;
		protected String fGuestOSSupport;
		
		protected WRPIXIBuildContext(
				String architectureFamily, 
				Set<String> compatibleCPUs,
				String wordSize, 
				String endianess, 
				String floatingPointSupport, 
				String toolFamily,
				String guestOSSupport) {
			fArchitectureFamily = architectureFamily;
			fCompatibleCPUs = compatibleCPUs;
			fWordSize = wordSize;
			fEndianess = endianess;
			fFloatingPointSupport = floatingPointSupport;
			fToolFamily = toolFamily;
			fGuestOSSupport = guestOSSupport;
		}
		
		/**
		 * Treats this context as the reference and records one message for each slot that differs
		 * from the given context; a slot is skipped when either side is null, "*" or "?". A null
		 * argument yields the single difference "unknown build context".
		 */
		public WRPIXIBuildContextComparisonStatus matches(WRPIXIBuildContext buildContext) {
			WRPIXIBuildContextComparisonStatus result = new WRPIXIBuildContextComparisonStatus();
			if (buildContext != null) {
				if (!isWildCardValue(buildContext.getArchitectureFamily()) && 
					!isWildCardValue(fArchitectureFamily) && 
					!buildContext.getArchitectureFamily().equals(fArchitectureFamily)) {
					result.addDifference("architecture '" + fArchitectureFamily + "' does not match architecture '" + buildContext.getArchitectureFamily() + "'");
				}
				// CPUs match when the two sets share at least one value; retainAll reports a
				// change and leaves the copy empty only when there is no overlap. Example: this
				// {A, B} against other {B, C} keeps {B} and passes; against {C} it leaves {} and
				// records both sets, each sorted and comma-joined.
				if (!containsWildCardValue(buildContext.getCompatibleCPUs()) && 
					!containsWildCardValue(fCompatibleCPUs)) {
					Set<String> compatibleCPUs = new HashSet<String>(buildContext.getCompatibleCPUs());
					if (compatibleCPUs.retainAll(fCompatibleCPUs) && compatibleCPUs.isEmpty()) {
						StringBuffer compatibleCPUsString = new StringBuffer();
						List<String> sortedCompatibleCPUs = new ArrayList<String>(fCompatibleCPUs);
						Collections.sort(sortedCompatibleCPUs);
						for (String compatibleCPU : sortedCompatibleCPUs) {
							if (compatibleCPUsString.length() != 0) {
								compatibleCPUsString.append(", ");
							}
							compatibleCPUsString.append(compatibleCPU);
						}
						StringBuffer comparedCompatibleCPUsString = new StringBuffer();
						List<String> sortedComparedCompatibleCPUs = new ArrayList<String>(buildContext.getCompatibleCPUs());
						Collections.sort(sortedComparedCompatibleCPUs);
						for (String comparedCompatibleCPU : sortedComparedCompatibleCPUs) {
							if (comparedCompatibleCPUsString.length() != 0) {
								comparedCompatibleCPUsString.append(", ");
							}
							comparedCompatibleCPUsString.append(comparedCompatibleCPU);
						}
						result.addDifference("compatible CPUs '" + compatibleCPUsString.toString() + "' do not match any compatible CPUs '" + comparedCompatibleCPUsString.toString() + "'");
					}
				}
				// Word size is checked as an order, not as equality: a difference is recorded only
				// when the other size sorts below this one. This 64 against other 32 fails; this
				// 32 against other 64 passes.
				if (!isWildCardValue(buildContext.getWordSize()) && 
					!isWildCardValue(fWordSize) && 
					buildContext.getWordSize().compareTo(fWordSize) < 0) {
					result.addDifference("word size '" + fWordSize + "' does not match word size '" + buildContext.getWordSize() + "'");
				}
				if (!isWildCardValue(buildContext.getEndianess()) && 
					!isWildCardValue(fEndianess) && 
					!buildContext.getEndianess().equals(fEndianess)) {
					result.addDifference("endianess '" + fEndianess + "' does not match endianess '" + buildContext.getEndianess() + "'");
				}
				if (!isWildCardValue(buildContext.getFloatingPointSupport()) && 
					!isWildCardValue(fFloatingPointSupport) && 
					!buildContext.getFloatingPointSupport().equals(fFloatingPointSupport)) {
					result.addDifference("floating point support '" + fFloatingPointSupport + "' does not match floating point support '" + buildContext.getFloatingPointSupport() + "'");
				}
				if (!isWildCardValue(buildContext.getToolFamily()) &&
					!isWildCardValue(fToolFamily) &&
					!buildContext.getToolFamily().equals(fToolFamily)) {
					result.addDifference("tool family '" + fToolFamily + "' does not match tool family '" + buildContext.getToolFamily() + "'");
				}
				// Equal values pass; on a mismatch the message depends on this context's value,
				// with No here giving "expected but not provided" and any other value giving
				// "provided but not expected".
				if (!isWildCardValue(buildContext.hasGuestOSSupport()) &&
					!isWildCardValue(fGuestOSSupport) &&
					!buildContext.hasGuestOSSupport().equals(fGuestOSSupport)) {
					if (NO.equals(fGuestOSSupport)) {
						result.addDifference("guest OS support expected but not provided");
					} else {
						result.addDifference("guest OS support provided but not expected");
					}
				}
			} else {
				result.addDifference("unknown build context");
			}
			return result;
		}

		public String getArchitectureFamily() {
			return fArchitectureFamily;
		}
		
		public Set<String> getCompatibleCPUs() {
			return fCompatibleCPUs;
		}
		
		public String getWordSize() {
			return fWordSize;
		}
		
		public String getEndianess() {
			return fEndianess;
		}
		
		public String getFloatingPointSupport() {
			return fFloatingPointSupport;
		}
		
		public String getToolFamily() {
			return fToolFamily;
		}
		
		/**
		 * Returns the stored string (Yes, No or a wildcard), not a boolean.
		 */
		public String hasGuestOSSupport() {
			return fGuestOSSupport;
		}
		
	}

	/**
	 * Holder class: the JVM initializes it once, on the first getInstance call, and that builds
	 * the singleton, the parser, the definitions and the providers. fInstance is declared before
	 * the static block, so it already exists when the block runs.
	 */
	private static class LazyWRPIXIBuildContextManager {
		
		public static WRPIXIBuildContextManager fInstance = new WRPIXIBuildContextManager();
		public static DocumentBuilder fParser = null;
		
		static {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs
				factory.setExpandEntityReferences(false);
				// A parser that rejects one feature throws, which skips the features set after it;
				// the exception is ignored so that parser creation still goes ahead.
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (ParserConfigurationException e) {
					// Feature not supported by this parser implementation
				}
				fParser = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				// If the parser cannot be built, fParser stays null; readInfo then fails inside
				// its own try, logs the error and returns null, so the definition sets stay empty.
				CorePBPlugin.getDefault().logError("Error initializing WRPIXIDocument parser", e);
			}
			// Order matters: the parser must exist before initializeDefinitions, which uses it
			// through readInfo.
			fInstance.initializeDefinitions();
			fInstance.initializeProviders();
		}
		
	}
	
	/**
	 * Triggers the holder's one-time initialization on first call; later calls return the same
	 * instance.
	 */
	public static WRPIXIBuildContextManager getInstance() {
		return LazyWRPIXIBuildContextManager.fInstance;
	}
	
	protected WRPIXIBuildContextManager() {
	}

	/**
	 * Allowed values for each slot, filled from the definition file; the package-private getters
	 * return the live sets.
	 */
	private Set<String> fArchitectureFamilyDefinitions = new HashSet<String>();
	Set<String> getArchitectureFamilyDefinitions() {
		return fArchitectureFamilyDefinitions;
	}
	
	private Set<String> fCPUDefinitions = new HashSet<String>();
	Set<String> getCPUDefinitions() {
		return fCPUDefinitions;
	}
	
	/**
	 * Fixed word size set; parseDefinition has no branch that changes it.
	 */
	private Set<String> fWordSizeDefinitions = new HashSet<String>(Arrays.asList(new String[] { _32, _64 } ));
	
	private Set<String> fEndianessDefinitions = new HashSet<String>();
	Set<String> getEndianessDefinitions() {
		return fEndianessDefinitions;
	}

	private Set<String> fFloatingPointSupportDefinitions = new HashSet<String>();
	Set<String> getFloatingPointSupportDefinitions() {
		return fFloatingPointSupportDefinitions;
	}
	
	private Set<String> fToolFamilyDefinitions = new HashSet<String>();
	Set<String> getToolFamilyDefinitions() {
		return fToolFamilyDefinitions;
	}
	
	private Set<String> fGuestOSSupportDefinitions = new HashSet<String>(Arrays.asList(new String[] { YES, NO } ));
	
	/**
	 * Providers loaded from the extension point. HashSet iteration order is unspecified, so when
	 * several providers answer, which one the first-non-null lookups below return is not fixed.
	 */
	private Set<WRPIXIAbstractBuildContextProvider> fBuildContextProviderCache = new HashSet<WRPIXIAbstractBuildContextProvider>();
	
	/**
	 * True only for a non-empty absolute path that lies under the project's file-system location;
	 * a relative path returns false even if it names a file in the project.
	 */
	public static boolean pathResidesInProject(IProject project, IPath path) {
		if (project != null) {
			if ((path != null) && 
				!path.isEmpty() && 
				path.isAbsolute() && 
				project.getLocation().isPrefixOf(path)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Falls back to asking each provider whether a path outside the project's location still
	 * belongs to its build, such as a build output directory elsewhere.
	 */
	public boolean pathBelongsToProject(IProject project, IPath path) {
		if (pathResidesInProject(project, path)) {
			return true;
		}
		for (WRPIXIAbstractBuildContextProvider provider : fBuildContextProviderCache) {
			if (provider.pathBelongsToBuild(project, path)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null as soon as any value falls outside its allowed set, while wildcard values
	 * always pass. If the definition file was not read, only wildcards pass for the slots it
	 * defines; for example, architecture "IA" checked against an empty architecture set gives
	 * null.
	 */
	public WRPIXIBuildContext createBuildContext(
			String architectureFamily,
			Set<String> compatibleCPUs,
			String wordSize,
			String endianess,
			String floatingPointSupport,
			String toolFamily,
			String guestOSSupport) {
		if (!isValidValue(architectureFamily, fArchitectureFamilyDefinitions)) {
			return null;
		}
		if (!containsValidValues(compatibleCPUs, fCPUDefinitions)) {
			return null;
		}
		if (!isValidValue(wordSize, fWordSizeDefinitions)) {
			return null;
		}
		if (!isValidValue(endianess, fEndianessDefinitions)) {
			return null;
		}
		if (!isValidValue(floatingPointSupport, fFloatingPointSupportDefinitions)) {
			return null;
		}
		if (!isValidValue(toolFamily, fToolFamilyDefinitions)) {
			return null;
		}
		if (!isValidValue(guestOSSupport, fGuestOSSupportDefinitions)) {
			return null;
		}
		return new WRPIXIBuildContext(
				architectureFamily,
				compatibleCPUs,
				wordSize,
				endianess,
				floatingPointSupport,
				toolFamily,
				guestOSSupport);
	}
	
	/**
	 * Returns the first non-null context any provider builds for the image, or null when none
	 * recognizes it.
	 */
	public WRPIXIBuildContext getBuildContext(IProject project, IPath image) {
		for (WRPIXIAbstractBuildContextProvider provider : fBuildContextProviderCache) {
			WRPIXIBuildContext buildContext = provider.getBuildContext(project, image);
			if (buildContext != null) {
				return buildContext;
			}
		}
		return null;
	}

	/**
	 * Returns the first non-null BSP name from the providers, or null.
	 */
	public String getBSP(IProject project, IPath image) {
		for (WRPIXIAbstractBuildContextProvider provider : fBuildContextProviderCache) {
			String bsp = provider.getBSP(project, image);
			if (bsp != null) {
				return bsp;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first non-null CPU from the providers, or null.
	 */
	public String getCPU(IProject project, IPath image) {
		for (WRPIXIAbstractBuildContextProvider provider : fBuildContextProviderCache) {
			String cpu = provider.getCPU(project, image);
			if (cpu != null) {
				return cpu;
			}
		}
		return null;
	}
	
	/**
	 * The translation between normalized and platform-specific slot strings is left entirely to
	 * the providers; null means no provider knew the value.
	 */
	public String getNormalizedString(
			IWRInstallRegistry.IWRPlatform platform,
			WRBUILDCONTEXTSLOT slot,
			String specificString) {
		for (WRPIXIAbstractBuildContextProvider provider : fBuildContextProviderCache) {
			String normalizedString = provider.getNormalizedString(platform, slot, specificString);
			if (normalizedString != null) {
				return normalizedString;
			}
		}
		return null;
	}

	/**
	 * Reverse of getNormalizedString, with the same first-non-null rule.
	 */
	public String getSpecificString(
			IWRInstallRegistry.IWRPlatform platform,
			WRBUILDCONTEXTSLOT slot,
			String normalizedString) {
		for (WRPIXIAbstractBuildContextProvider provider : fBuildContextProviderCache) {
			String specificString = provider.getSpecificString(platform, slot, normalizedString);
			if (specificString != null) {
				return specificString;
			}
		}
		return null;
	}

	/**
	 * Returns the first provider's non-null map as it is; the local map is never filled and only
	 * serves as an empty fallback, so this method does not return null.
	 */
	public Map<String, IPath> getAllTargetsOutputPath(IProject project, boolean bAbsolute) {
		Map<String, IPath> tgtMap = new HashMap<String, IPath>();
		for (WRPIXIAbstractBuildContextProvider provider : fBuildContextProviderCache) {
			Map<String, IPath> result = provider.getAllTargetsOutputPath(project, bAbsolute);
			if (result != null) {
				return result;
			}
		}
		return tgtMap;
	}

	/**
	 * Returns the first non-null output path for the named target, or null when no provider has
	 * one.
	 */
	public IPath getTargetOutputPath(IProject project, String targetName, boolean bAbsolute){
		for (WRPIXIAbstractBuildContextProvider provider : fBuildContextProviderCache) {
			IPath result = provider.getTargetOutputPath(project, targetName, bAbsolute);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Resolves the bundle entry WRPIXI/WRPIXIBuildContextDefinition.xml to a local file. On an
	 * IOException or a missing file it returns without logging, and every definition set read from
	 * XML stays empty.
	 */
	protected void initializeDefinitions() {
		File definitionFile = null;
		try {
			definitionFile = new File(FileLocator.toFileURL(CorePBPlugin.getDefault().getBundle().getEntry("WRPIXI/" + BUILDCONTEXTDEFINITION + ".xml")).getFile());
		} catch (IOException e) {
			return;
		}
		if (definitionFile.exists()) {
			Document definition = readInfo(definitionFile);
			if (definition != null) {
				parseDefinition(definition);
			}
		}
	}

	/**
	 * The class attribute of each matching element is loaded through the bundle that declared the
	 * extension and instantiated with its no-argument constructor. Objects that do not extend
	 * WRPIXIAbstractBuildContextProvider are logged and dropped, and each failure is logged before
	 * the loop moves on to the next element.
	 */
	protected void initializeProviders() {
		IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint("com.belretec.pb.core.WRPIXIBuildContextProvider");
		if (extension != null) {
			for (IExtension ext : extension.getExtensions()) {
				for (IConfigurationElement element : ext.getConfigurationElements()) {
					if (EXT_BUILD_CONTEXT_PROVIDER.equals(element.getName())) {
						// Instantiate the provider
						String className = element.getAttribute(EXT_CLASS);
						if (className != null && className.length() != 0) {
							try {
								Class<?> loadedClass = Platform.getBundle(element.getDeclaringExtension().getNamespaceIdentifier()).loadClass(className);
								try {
									Object classInstance = loadedClass.newInstance();
									if (classInstance instanceof WRPIXIAbstractBuildContextProvider) {
										fBuildContextProviderCache.add((WRPIXIAbstractBuildContextProvider)classInstance);
									} else {
										CorePBPlugin.getDefault().logError("Error loading build context provider class: class is of wrong type", null);
									}
								} catch (Exception e) {
									CorePBPlugin.getDefault().logError("Error loading build context provider class: problem instantiating class", e);
								}
							} catch (Exception e) {
								CorePBPlugin.getDefault().logError("Error loading build context provider class: problem loading class", e);
							}
						} else {
							CorePBPlugin.getDefault().logError("Error loading build context provider class: no class defined", null);
						}
					}
				}
			}
		} else {
			CorePBPlugin.getDefault().logError("Error initializing build context manager: no extension point found", null);
		}
	}

	/**
	 * Returns null after logging on any read or parse error; the finally block closes the stream
	 * whether parsing succeeded or not.
	 */
	public Document readInfo(File file) {
		FileInputStream in = null;
		Document document = null;
		try {
			in = new FileInputStream(file);
			// Retrieve DOM document
			document = LazyWRPIXIBuildContextManager.fParser.parse(in);
		} catch (Exception e) {
			CorePBPlugin.getDefault().logError("Error reading build context information for " + file.getAbsolutePath(), e);
		} finally {
			try {
				if ( in != null ) {
					in.close();
				}
			} catch (IOException ioe) {
				// Unable to close input stream
			}
		}
		return document;
	}
	
	/**
	 * Reads only the children of a root named WRPIXIBuildContextDefinition, compared ignoring
	 * case; unknown parts, including text nodes, are skipped. Word size and guest OS have no part
	 * here, so those sets stay fixed.
	 */
	protected void parseDefinition(Document definition) {
		if (definition.getDocumentElement() != null && BUILDCONTEXTDEFINITION.equalsIgnoreCase(definition.getDocumentElement().getNodeName())) {
			NodeList parts = definition.getDocumentElement().getChildNodes();
			for (int i = 0; i < parts.getLength(); i++) {
				Node part = parts.item(i);
				if (part != null) {
					if (ARCHITECTUREFAMILY.equalsIgnoreCase(part.getNodeName())) {
						parseEntries(part, fArchitectureFamilyDefinitions);
					} else if (CPU.equalsIgnoreCase(part.getNodeName())) {
						parseEntries(part, fCPUDefinitions);
					} else if (ENDIANESS.equalsIgnoreCase(part.getNodeName())) {
						parseEntries(part, fEndianessDefinitions);
					} else if (FLOATINGPOINTSUPPORT.equalsIgnoreCase(part.getNodeName())) {
						parseEntries(part, fFloatingPointSupportDefinitions);
					} else if (TOOLFAMILY.equalsIgnoreCase(part.getNodeName())) {
						parseEntries(part, fToolFamilyDefinitions);
					}
				}
			}
		}
	}
	
	/**
	 * Adds the value of the first Definition attribute of each Entry child; an Entry without one
	 * adds nothing, and duplicate values collapse in the set. Example: <CPU><Entry
	 * Definition="X"/></CPU> adds X to the CPU set.
	 */
	protected void parseEntries(Node part, Set<String> entries) {
		NodeList entryList = part.getChildNodes();
		for (int i = 0; i < entryList.getLength(); i++) {
			Node entry = entryList.item(i);
			if (entry != null && ENTRY.equalsIgnoreCase(entry.getNodeName())) {
				NamedNodeMap attributes = entry.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					Node attribute = attributes.item(j);
					if (attribute != null && DEFINITION.equalsIgnoreCase(attribute.getNodeName())) {
						String definition = attribute.getNodeValue();
						if (definition != null) {
							entries.add(definition);
						}
						// Stops at the first attribute whose name matches Definition ignoring
						// case, so a second such attribute is never read.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * A wildcard passes without a lookup; any other value must be in the set, and a null set
	 * rejects it.
	 */
	protected static boolean isValidValue (String value, Set<String> availableValues) {
		if (!isWildCardValue(value) && 
			(availableValues == null || !availableValues.contains(value))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Every value must be defined: retainAll shrinks the copy exactly when some value is missing
	 * from availableValues. A null or empty set, or one that holds a wildcard, passes as a whole,
	 * so {A, *} passes even when A is undefined.
	 */
	protected static boolean containsValidValues (Set<String> values, Set<String> availableValues) {
		if (!containsWildCardValue(values)) {
			if (availableValues != null) {
				Set<String> checkedValues = new HashSet<String>(values);
				if (checkedValues.retainAll(availableValues)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}
	
	protected static boolean isWildCardValue(String value) {
		if (value == null || value.equals(DONT_CARE) || value.equals(DONT_KNOW)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True for a null or empty set, or one containing null, "*" or "?"; an empty CPU set therefore
	 * acts as a wildcard in both matches and createBuildContext.
	 */
	protected static boolean containsWildCardValue(Set<String> values) {
		if (values != null && !values.isEmpty() && 
			!values.contains(null) && 
			!values.contains(DONT_CARE) && 
			!values.contains(DONT_KNOW)) {
			return false;
		}
		return true;
	}

}
