package com.belretec.pb.core.api.build;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildMacro;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IGlobalBuildMacro;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager.WRBUILDCONTEXTSLOT;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.build.model.WRBuild;
import com.belretec.pb.core.build.model.WRBuildFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is the abstract class for all the concrete PIXI Build Context Providers that you create.
 * 
 */
public abstract class WRPIXIAbstractBuildContextProvider {
	
	/**
	 * The root element for WindRiver Build Context Mapping files.<br/>
	 * For instance, make sure there are in the XML file:<br/>
	 * {@code <WRPIXIBuildContextMapping>}<br/>
	 * ...<br/>
	 * {@code </WRPIXIBuildContextMapping>}
	 */
    private static final String BUILDCONTEXTMAPPING = "WRPIXIBuildContextMapping"; //$NON-NLS-1$
	
	/**
	 * The name of the mapping attribute of a mapping entry.
	 */
    private static final String MAPPING = "Mapping"; //$NON-NLS-1$

	/**
	 * Architecture Family mappings
	 */
	protected Map<String,String> fArchitectureFamilyMappings = new HashMap<String,String>();

	/**
	 * CPU mappings
	 */
	protected Map<String, Set<String>> fCompatibleCPUMappings = new HashMap<String, Set<String>>();

	/**
	 * Endianess mappings
	 */
	protected Map<String,String> fEndianessMappings = new HashMap<String,String>();

	/**
	 * Floating Point support mappings
	 */
	protected Map<String,String> fFloatingPointSupportMappings = new HashMap<String,String>();

	/**
	 * Tool Family support mappings
	 */
	protected Map<String,String> fToolFamilyMappings = new HashMap<String,String>();

	/**
	 * Constructor.
	 * Initializes the mappings by calling {@link WRPIXIAbstractBuildContextProvider#initialize()}
	 */
	public WRPIXIAbstractBuildContextProvider() {
		// initialize() runs from this constructor, before any subclass field initializers have
		// run, so an override must not rely on subclass fields being set yet; the mapping maps
		// declared here are already created by then.
		super();
		
		/*
		 * Initializes the mappings
		 */
		initialize();
	}

	/**
	 * Initialization method.
	 * This method must be implemented to initialize the mappings.
	 * Default method invocation is in the constructor {@link WRPIXIAbstractBuildContextProvider#WRPIXIAbstractBuildContextProvider()} 
	 */
	protected abstract void initialize();

	/**
	 * Parse a mapping XML node
	 * @param mapping The XML node to parse
	 */
	protected void parseMapping(Document mapping) {
		/* Check arguments */
		if(mapping.getDocumentElement() == null) return;
		// Only a document whose root is named WRPIXIBuildContextMapping, compared without case, is
		// read; any other root leaves every mapping untouched.
		if(!BUILDCONTEXTMAPPING.equalsIgnoreCase(mapping.getDocumentElement().getNodeName())) return;

		/* Parse the document */
		NodeList parts = mapping.getDocumentElement().getChildNodes();
		// Child nodes include text and comment nodes between elements; they fall through every
		// name test below and are ignored.
		for(int i=0;i<parts.getLength();i++){
			Node part = parts.item(i);
			if (part==null) continue;
			// Architecture Family
			if("ArchitectureFamily".equalsIgnoreCase(part.getNodeName())){ //$NON-NLS-1$
				// Child names are matched without case, so "cpu" and "CPU" select the same
				// section; unknown section names are skipped silently.
				parseEntries(part, WRPIXIBuildContextManager.getInstance().getArchitectureFamilyDefinitions(), fArchitectureFamilyMappings);
			}
			// CPU
			else if("CPU".equalsIgnoreCase(part.getNodeName())){ //$NON-NLS-1$
				// CPU is the only section stored as a set per mapping key, so several definitions
				// can share one key; all other sections keep one definition per key.
				parseSetEntries(part, WRPIXIBuildContextManager.getInstance().getCPUDefinitions(), fCompatibleCPUMappings);
			}
			// Endianess
			else if("Endianess".equalsIgnoreCase(part.getNodeName())){ //$NON-NLS-1$
				parseEntries(part, WRPIXIBuildContextManager.getInstance().getEndianessDefinitions(), fEndianessMappings);
			}
			// Floating Point Support
			else if("FloatingPointSupport".equalsIgnoreCase(part.getNodeName())){ //$NON-NLS-1$
				parseEntries(part, WRPIXIBuildContextManager.getInstance().getFloatingPointSupportDefinitions(), fFloatingPointSupportMappings);
			}
			// Tool Family
			else if("ToolFamily".equalsIgnoreCase(part.getNodeName())){ //$NON-NLS-1$
				parseEntries(part, WRPIXIBuildContextManager.getInstance().getToolFamilyDefinitions(), fToolFamilyMappings);
			}
		}
	}

	/**
	 * Main method to parse an entries node
	 * @param part <code>{@code <Entries>}</code> XML node part to parse
	 * @param set Set of PIXI definitions, PIXI definition name must have been retrieved by calling WRPIXIBuildContextManager.getInstance()#get[WRBUILDCONTEXTSLOT]Definitions() method
	 * @param store Where to store the mapping entries found
	 */
	protected void parseEntries(Node part, Set<String> set, Map<String,String> store){
		NodeList entryList = part.getChildNodes();
		for(int j=0;j<entryList.getLength();j++){
			Node entry = entryList.item(j);
			if(entry==null) continue;
			// Only children named Entry are read; an Entry missing either the Definition or the
			// Mapping attribute adds nothing and logs nothing.
			if("Entry".equalsIgnoreCase(entry.getNodeName())){
				NamedNodeMap attributes = entry.getAttributes();

				// Definition
                String definition = null;
                // Mapping
                String mapping = null;

                // Map the XML attributes
                for(int k=0;k<attributes.getLength();k++){
                	Node attribute = attributes.item(k);
                	if (attribute == null) continue;
                	if("Definition".equalsIgnoreCase(attribute.getNodeName())){
                        definition =  attribute.getNodeValue();
                	} else if("Mapping".equalsIgnoreCase(attribute.getNodeName())){
                        mapping = attribute.getNodeValue();
                	}

                	/*
                	 * When we get both definition & target mapping,
                	 * check that definition is valid
                	 * and can be added to the set of mappings
                	 */
                	if(definition != null && mapping != null){
                		// The map is keyed by the Mapping attribute and holds the Definition, so a
                		// later entry with the same Mapping replaces an earlier one, while two
                		// Mappings may point at one Definition.
                		if(WRPIXIBuildContextManager.isValidValue(definition , set)){
                			store.put(mapping, definition);
                		} else {
                			CorePBPlugin.getDefault().logInfo("Invalid PIXI definition '" + definition + "' in provider " + this.getClass().toString(), null); //$NON-NLS-1$ //$NON-NLS-2$
                		}
                		// Stop reading attributes once both are known, so each Entry yields at
                		// most one mapping even if an attribute repeats.
                		break;
                	}
                }
			}
		}
	}

	/**
	 * Main method to parse an entries node
	 * @param part <code>{@code <Entries>}</code> XML node part to parse
	 * @param set Set of PIXI definitions, PIXI definition name must have been retrieved by calling WRPIXIBuildContextManager.getInstance()#get[WRBUILDCONTEXTSLOT]Definitions() method
	 * @param store Where to store the mapping entries found
	 */
	protected void parseSetEntries(Node part, Set<String> set, Map<String, Set<String>> store){
		NodeList entryList = part.getChildNodes();
		for(int j=0;j<entryList.getLength();j++){
			Node entry = entryList.item(j);
			if(entry==null) continue;
			if("Entry".equalsIgnoreCase(entry.getNodeName())){
				NamedNodeMap attributes = entry.getAttributes();

				// Definition
                String definition = null;
                // Mapping
                String mapping = null;

                // Map the XML attributes
                for(int k=0;k<attributes.getLength();k++){
                	Node attribute = attributes.item(k);
                	if (attribute == null) continue;
                	if("Definition".equalsIgnoreCase(attribute.getNodeName())){
                        definition =  attribute.getNodeValue();
                	} else if("Mapping".equalsIgnoreCase(attribute.getNodeName())){
                        mapping = attribute.getNodeValue();
                	}

                	/*
                	 * When we get both definition & target mapping,
                	 * check that definition is valid
                	 * and can be added to the set of mappings
                	 */
                	if(definition != null && mapping != null){
                		// Unlike parseEntries, a repeated Mapping key here adds to its existing
                		// set instead of replacing it; for example two entries with Mapping "x"
                		// and Definitions "a" and "b" give x -> {a, b}.
                		if(WRPIXIBuildContextManager.isValidValue(definition , set)){
                			Set<String> targetMapping = store.get(mapping);
                			// The set is created on first use for a key; the put below is then
                			// needed to store it, and is harmless for an existing set.
                			if(targetMapping==null) targetMapping = new HashSet<String>();
                			targetMapping.add(definition);
                			store.put(mapping, targetMapping);
                		} else {
                			CorePBPlugin.getDefault().logInfo("Invalid PIXI definition '" + definition + "' in provider " + this.getClass().toString(), null); //$NON-NLS-1$ //$NON-NLS-2$
                		}
                		break;
                	}
                }
			}
		}
	}

	/**
	 * Checks whether the given path belongs to the build of the given project.
	 * @param project The project to check
	 * @param pathUsedByTheWizard The path to check
	 * @return True if the path belongs to the build of the project, false otherwise
	 */
	public abstract boolean pathBelongsToBuild(IProject project, IPath pathUsedByTheWizard);

	/**
	 * Get the Build Context Slots for the given project/path (that can be a single file for instance)
	 * @param project The main project to get the Build Context for
	 * @param pathUsedByTheWizard The path that is input by the user during the WPIXI wizard processing
	 * @return The Build Context, NULL if path does not match
	 */
	public abstract WRPIXIBuildContextManager.WRPIXIBuildContext getBuildContext(IProject project, IPath pathUsedByTheWizard);

	/**
	 * Get the BSP for the given project and path
	 * @param project BSP or BSP library project
	 * @param pathUsedByTheWizard The PIXI wizard input path used to get the BSP
	 * @return The BSP, NULL if not found
	 */
	public abstract String getBSP(IProject project, IPath pathUsedByTheWizard);

	/**
	 * Get the CPU for the given project and path
	 * @param project BSP or BSP library project
	 * @param pathUsedByTheWizard The PIXI wizard input path used to get the CPU
	 * @return The CPU, NULL if not found or not supported
	 */
	public abstract String getCPU(IProject project, IPath pathUsedByTheWizard);

	/**
	 * Get the normalized string value of that Build Context slot, if the string has been mapped, NULL if not found or not supported
	 * @param platform Platform data
	 * @param slot The slot to get the mapping string from
	 * @param mostSpecificString The String we want to get a mapping
	 * @return The mapping string or NULL if not found
	 */
	public abstract String getNormalizedString(IWRPlatform platform, WRBUILDCONTEXTSLOT slot, String mostSpecificString);

	/**
	 * Get the normalized string value of that Build Context slot from the mappings of this provider, if the string has been mapped, NULL if not found
	 * Helper for the implementations of the {@link WRPIXIAbstractBuildContextProvider#getNormalizedString(IWRPlatform, WRBUILDCONTEXTSLOT, String)} abstract method
	 * @param slot The slot to get the mapping string from
	 * @param mostSpecificString The String we want to get a mapping
	 * @return The mapping string or NULL if not found
	 */
	protected String getNormalizedString(WRBUILDCONTEXTSLOT slot, String mostSpecificString) {
		if(WRBUILDCONTEXTSLOT.ARCHITECTUREFAMILY_SLOT == slot){
			/*
			 * Get the normalized value
			 */
			return fArchitectureFamilyMappings.get(mostSpecificString);
		} else if(WRBUILDCONTEXTSLOT.CPU_SLOT == slot){
			/*
			 * Get the normalized value
			 * return the first element of the returned set
			 */
			Set<String> returnedSet = fCompatibleCPUMappings.get(mostSpecificString);
			// An empty set is treated as no mapping. With more than one definition the choice
			// comes from HashSet iteration order, which is not the order of the XML entries.
			if((returnedSet != null) && (returnedSet.size() > 0)){
				return returnedSet.iterator().next();
			}
			return null;
		} else if(WRBUILDCONTEXTSLOT.ENDIANESS_SLOT == slot){
			/*
			 * Get the normalized value
			 */
			return fEndianessMappings.get(mostSpecificString);
		} else if(WRBUILDCONTEXTSLOT.FLOATINGPOINTSUPPORT_SLOT == slot){
			/*
			 * Get the normalized value
			 */
			return fFloatingPointSupportMappings.get(mostSpecificString);
		} else if(WRBUILDCONTEXTSLOT.TOOLFAMILY_SLOT == slot){
			/*
			 * Get the normalized value
			 */
			String returnedNormalizedString = fToolFamilyMappings.get(mostSpecificString);
			// Tool family falls back to a substring match when there is no exact key: for a key
			// "gnu" the string "GNU-4" maps to that key's value. The lowercase calls throw if
			// mostSpecificString is null and no exact match was found.
			if(returnedNormalizedString == null){
				/*
				 * Check if a mapped key is part of the given string and if yes, return the according entry
				 */
				for(String eachToolFamily : fToolFamilyMappings.keySet()){
					// When several keys are contained in the string, the first one in HashMap
					// iteration order wins, not the longest key.
					if(mostSpecificString.toLowerCase().contains(eachToolFamily.toLowerCase())){
						returnedNormalizedString = fToolFamilyMappings.get(eachToolFamily);
						break;
					}
				}
			}
			return returnedNormalizedString;
		}
		// Slots not handled above have no mapping in this provider.
		return null;
	}

	/**
	 * Get the most specific string value of that Build Context slot, if the string has been mapped, NULL if not found or not supported
	 * @param platform Platform data
	 * @param slot The slot to get the mapping string from
	 * @param normalizedString The normalized String we want to get the most specific value for
	 * @return The mapping string or NULL if not found or not specific enough
	 */
	public abstract String getSpecificString(IWRPlatform platform, WRBUILDCONTEXTSLOT slot, String normalizedString);

	/**
	 * Get the most specific string value of that Build Context slot from the mappings of this provider, if the string has been mapped, NULL if not found
	 * Helper for the implementations of the {@link WRPIXIAbstractBuildContextProvider#getSpecificString(IWRPlatform, WRBUILDCONTEXTSLOT, String)} abstract method
	 * @param slot The slot to get the mapping string from
	 * @param normalizedString The normalized String we want to get the most specific value for
	 * @return The mapping string or NULL if not found
	 */
	protected String getSpecificString(WRBUILDCONTEXTSLOT slot, String normalizedString) {
		// This is the reverse of getNormalizedString: a linear search over values. Several keys
		// can share one value, and then the key returned depends on HashMap iteration order.
		if(WRBUILDCONTEXTSLOT.ARCHITECTUREFAMILY_SLOT == slot){
			for(Entry<String,String> mappingEntry : fArchitectureFamilyMappings.entrySet()){
				// The comparison is case-sensitive and calls equals on the stored value, so
				// normalizedString may be null and simply matches nothing.
				if(mappingEntry.getValue().equals(normalizedString)){
					return mappingEntry.getKey();
				}
			}
			return null;
		} else if(WRBUILDCONTEXTSLOT.CPU_SLOT == slot){
			for(Entry<String,Set<String>> mappingEntry : fCompatibleCPUMappings.entrySet()){
				// For CPU a key matches when its set contains the normalized value, so one
				// definition listed under several keys returns any one of them.
				if(mappingEntry.getValue().contains(normalizedString)){
					return mappingEntry.getKey();
				}
			}
			return null;
		} else if(WRBUILDCONTEXTSLOT.ENDIANESS_SLOT == slot){
			for(Entry<String,String> mappingEntry : fEndianessMappings.entrySet()){
				if(mappingEntry.getValue().equals(normalizedString)){
					return mappingEntry.getKey();
				}
			}
			return null;
		}else if(WRBUILDCONTEXTSLOT.FLOATINGPOINTSUPPORT_SLOT == slot){
			for(Entry<String,String> mappingEntry : fFloatingPointSupportMappings.entrySet()){
				if(mappingEntry.getValue().equals(normalizedString)){
					return mappingEntry.getKey();
				}
			}
			return null;
		}else if(WRBUILDCONTEXTSLOT.TOOLFAMILY_SLOT == slot){
			for(Entry<String,String> mappingEntry : fToolFamilyMappings.entrySet()){
				if(mappingEntry.getValue().equals(normalizedString)){
					return mappingEntry.getKey();
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * This method returns the output paths of all the targets of the project.
	 * @param project The project the output paths belong to
	 * @param absolute Return absolute paths or not
	 * @return A map of target names to target output paths
	 */
	public abstract Map<String, IPath> getAllTargetsOutputPath(IProject project, boolean absolute);
		
	/**
	 * Generic code for getAllTargetsOutputPath methods in WR build context providers.
	 * @param project The project the output paths belong to
	 * @param absolute Return absolute paths or not
	 * @return A map of target names to target output paths, empty if none found
	 */
	protected final Map<String, IPath> doGetAllTargetsOutputPath(IProject project, boolean absolute) {
		Map<String, IPath> tgtMap = new HashMap<String, IPath>();
		// IWRBuild and WRBuildManager are used here without an import, so they come from this same
		// package.
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		if (build != null) {
			String activeBuildSpec = build.getActiveBuildSpec();
			// Without an active build spec the result is an empty map, never null.
			if(activeBuildSpec != null && activeBuildSpec.length() != 0){
				for(IWRBuildTarget target : WRProjectPropertyManager.getInstance().getBuildTargets(project)){
				    IPath path = doGetTargetOutputPath(target.getProject(), target.getElementName(), absolute);
				    // Targets with no resolvable output path are left out rather than mapped to
				    // null; two targets with the same element name keep only the last path.
				    if (path != null) {
				    	tgtMap.put(target.getElementName(), path);
				    }
				}
			}
		}
		return tgtMap;
	}
	
	/**
	 * This method returns the target output path.
	 * @param project The project the output path belongs to
	 * @param targetName The targetName used
	 * @param absolute Return an absolute path or not
	 * @return The path to the target output or NULL if not found.
	 */
	public abstract IPath getTargetOutputPath(IProject project, String targetName, boolean absolute);

	/**
	 * This method returns the target output path.
	 * @param project The project the output path belongs to
	 * @param targetName The targetName to use
	 * @param absolute Return an absolute path or not
	 * @return The path to the target output or NULL if not found.
	 */
	protected IPath doGetTargetOutputPath(IProject project, String targetName, boolean absolute) {
		// This path goes through WRBuildFactory and WRBuild, not the IWRBuild used by
		// doGetAllTargetsOutputPath.
		WRBuildFactory factory = WRBuildFactory.getInstance(project);
		WRBuild build = factory.getWRBuild(project);
		if (build != null) {
			// create a Path and return it
			String location = build.getFullTargetOutputName(targetName, absolute);
			// A null output name gives null; any other string, even a relative one, is wrapped in
			// a Path as it stands.
			if (location != null) {
				return new Path(location);
			}
		}
		return null;
	}

	/**
	 * Returns true if a platform contains a value matching the platformVariant string, false otherwise
	 * @param platform The platform to check the value from
	 * @param platformVariant The variant to check the platform against
	 * @return true if a platform contains a variant string, false otherwise
	 */
	protected boolean checkPlatform(IWRPlatform platform, String platformVariant){
		// if both are not null
		if ((platform != null) && (platformVariant != null)){
			// check the sub type
			if ((platform.getSubType() != null) && (platform.getSubType().equalsIgnoreCase(platformVariant))){
				// The subtype comparison ignores case.
				return true;
			}
			// if the sub type is null, check the variant
			if ((platform.getSubType() == null) && ("".equalsIgnoreCase(platformVariant))){ //$NON-NLS-1$
				// A platform with no subtype matches only the empty variant string, not a null
				// variant.
				return true;
			}
		}
		// if both are null 
		else if ((platform == null) && (platformVariant == null)) {
			// A null platform matches only a null variant; exactly one null always gives false.
			return true;
		}
		return false;
	}

	/**
	 * Does that project control that fullPath file
	 * @param project The project to get the IWRBuild object from
	 * @param build The build associated to the project
	 * @param pathUsedByWizard The File we want to check if the given project has control over
	 * @return True if in case the project has control over the IFile, false otherwise
	 */
	protected boolean pathBelongsToBuild(IProject project, IWRBuild build, IPath pathUsedByWizard) {
		// check the arguments
		if ((project == null) || (build == null) || (pathUsedByWizard == null) || (pathUsedByWizard.isEmpty()) || (!pathUsedByWizard.isAbsolute())){
			// Only a non-empty absolute path can be tested, since isPrefixOf against a relative
			// path gives no useful answer here.
			return false;
		}
		// project.getLocation() may be null for a project with no local location; no null check is
		// made before isPrefixOf below.
		IPath containerPath = project.getLocation();
		// check if redirection is supported
		if (build.isManagedBuildSupportEnabled("")){ //$NON-NLS-1$
			// redirection is supported
			// get the redirection root dir
			IPath redirectionRootDir = build.getRedirectionRootDir();
			// check that the redirectionRootDir has been properly retrieved
			if ((redirectionRootDir != null) && (!redirectionRootDir.isEmpty()) && (redirectionRootDir.isAbsolute())){
				// woohoo ! we are redirecting stuff. change the container path used for our test
				containerPath = redirectionRootDir;
			}
		}
		// our project really controls the path used by the Wizard, return TRUE
		if(containerPath.isPrefixOf(pathUsedByWizard)){
			// isPrefixOf compares whole segments, so /a/b is a prefix of /a/b/c but not of /a/bc.
			return true;
		}
		// the path used by the Wizard does not belong to that project, return FALSE.
		return false;
	}

	/**
	 * Get the build spec that controls that fullPath file
	 * @param project The project to get the IWRBuild object from
	 * @param build The build associated to the project
	 * @param pathUsedByTheWizard The Path (must be a file) we want to check if the given project has control over
	 * @return The build spec if non NULL, is the build spec we could find, or NULL if this project does not have control over the image (fullPath parameter)
	 */
	protected String getBuildSpec(IProject project, IWRBuild build, IPath pathUsedByTheWizard){
		// check the arguments
		if ((project == null) || (build == null) || (pathUsedByTheWizard == null) || (pathUsedByTheWizard.isEmpty()) || (!pathUsedByTheWizard.isAbsolute())){
			return null;
		}
		// check if redirection is supported
		if (!build.isManagedBuildSupportEnabled("")){ //$NON-NLS-1$
			return null;
		}
		IPath containerPath = project.getLocation();
		// get the redirection root dir
		IPath redirectionRootDir = build.getRedirectionRootDir();
		// check that the redirectionRootDir has been properly retrieved
		if ((redirectionRootDir != null) && (!redirectionRootDir.isEmpty()) && (redirectionRootDir.isAbsolute())){
			// woohoo ! we are redirecting stuff. change the container path used for our test
			containerPath = redirectionRootDir;
		}
		// if the redirection root directory does not control the image full path parameter, return NULL immediately
		if(!containerPath.isAbsolute() || !containerPath.isPrefixOf(pathUsedByTheWizard)){
			return null;
		}
		// now really get the build spec
		IBuildInfo buildInfo = build.getBuildInfo();
		if(buildInfo != null){
			// The first spec, in buildInfo order, whose makefile directory is an absolute prefix
			// of the path wins; specs without a directory or with a relative one are skipped.
			for(String eachSpec : buildInfo.getBuildSpec()){
				// get the eachSpec Makefile Directory
				String eachSpecBuildFolder = build.getMakefileDir(eachSpec);
				if((eachSpecBuildFolder == null) || (eachSpecBuildFolder.length() == 0)){
					continue;
				}

				IPath specBuildFolder = new Path(eachSpecBuildFolder);
				if((specBuildFolder.isAbsolute()) && (specBuildFolder.isPrefixOf(pathUsedByTheWizard))){
					// Ok, I get my BSP obj folder, check the eachSpec
					return eachSpec;
				}
			}
		}
		return null;
	}

	/**
	 * Looks up a macro for the given spec first and falls back to the global value; a null spec
	 * means the active build spec. Null is returned when neither gives a non-empty value.
	 */
	protected String getMacro(IWRBuild build, String macroName, String spec){
		// check the arguments
		if((build == null) || (macroName==null)){
			return null;
		}

		// check in the build spec first
		String resolvedMacroValue = getBuildSpecSpecificMacro(build, macroName, spec);
		if(resolvedMacroValue != null){
			return resolvedMacroValue;
		}

		// check as a global macro
		resolvedMacroValue = getGlobalMacro(build, macroName);
		if(resolvedMacroValue != null){
			return resolvedMacroValue;
		}

		// the macro was not found
		return null;
	}
	
	/**
	 * Returns the value of macroName for spec, or for the active build spec when spec is null; an
	 * empty value counts as not found so the caller can fall back to the global scope.
	 */
	protected String getBuildSpecSpecificMacro(IWRBuild build, String macroName, String spec){
		// check the arguments
		if(build==null){
			return null;
		}
		if (spec == null) {
			spec = build.getActiveBuildSpec();
		}
		if ((macroName==null) || (spec == null)){
			return null;
		}

		IBuildInfo buildInfo = build.getBuildInfo();
		if(buildInfo != null){
			/*
			 * Check the eachSpec for the given macroName !
			 */
			IBuildMacro buildSpecSpecificMacro = buildInfo.fetchBuildMacro(macroName);
			String resolvedMacroValue = null;
			if(buildSpecSpecificMacro !=null){
				resolvedMacroValue = buildSpecSpecificMacro.fetchValue(spec);
				if ((resolvedMacroValue != null) && (!resolvedMacroValue.isEmpty())) {
					return resolvedMacroValue;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the global value of macroName; an empty value is reported as null, the same as a
	 * missing macro.
	 */
	protected String getGlobalMacro(IWRBuild build, String macroName){
		// check the arguments
		if((build==null) || (macroName==null)){
			return null;
		}

		IBuildInfo buildInfo = build.getBuildInfo();
		if(buildInfo != null){
			/*
			 * Check the global scope
			 */
			IGlobalBuildMacro globalMacro = buildInfo.fetchGlobalBuildMacro(macroName);
			if(globalMacro != null){
				String returnGlobalMacro = globalMacro.getValue();
				if ((returnGlobalMacro != null) && (returnGlobalMacro.length() != 0)) {
					return returnGlobalMacro;
				}
			}
		}
		return null;
	}
}
