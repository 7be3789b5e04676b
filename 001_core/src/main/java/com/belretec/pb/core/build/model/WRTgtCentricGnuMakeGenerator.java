package com.belretec.pb.core.build.model;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuild.ITargetInfo;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildMacro;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildTool;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IGlobalBuildMacro;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.project.model.WRBuildTargetReference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Target centric GNU make generator.
 */
public class WRTgtCentricGnuMakeGenerator extends WRGnuMakeGenerator {

	protected static final String REFERENCE_PROJNAME = "projName";
	protected static final String REFERENCE_CMD = "cmd";
	protected static final String REFERENCE_RULE = "rule";
	protected static final String CHECK_OBJDIRS_RULE = "check_objdirs";
	protected static final String OBJECT_LIST_FILE_SUFFIX = "Object.list";
	/**
	 * Constructor
	 *	
	 * @param resource resource, owner of the makefile
	 */
	public WRTgtCentricGnuMakeGenerator(IResource resource) {
		super(resource);
	}

	private String generateDoubleColonRule(String target, String dependencies, String command) {
		StringBuffer rule = new StringBuffer(248);

		// "::" makes this a double-colon rule, so several targets can each add their own
		// independent clean recipe to "_clean".
		rule.append(target + " :: " + dependencies + "\n");
		if (command != null && command.length() > 0) {
			rule.append("\t$(TRACE_FLAG)" + command + "\n");
		}	
		return rule.toString();
	}
	
	private String generateRuleWithDircheck(String target, String dependencies, String command) {
		StringBuffer rule = new StringBuffer(248);

		rule.append(target + " : " + dependencies + "\n");
		if (command != null && command.length() > 0) {
			// The shell prefix creates the target's parent directory before the command runs, so
			// outputs can go into nested directories that do not exist yet.
			rule.append("\t$(TRACE_FLAG)" + "if [ ! -d \"`dirname \"$@\"`\" ]; then mkdir -p \"`dirname \"$@\"`\"; fi;" + command + "\n");
		}	
		return rule.toString();
	}
		
	private void replaceObjectsWithObjectFile(StringBuffer rules, String objects, String objectListFileName) {
		int index = 0;
		boolean isSencond = true;
		if(rules == null || objects == null) {
			return;
		}
		int lengthOfObjectVar = objects.length();
		index = rules.indexOf(objects);
		index += lengthOfObjectVar ;
		// Starts past the first occurrence of the objects reference, so the first one, the
		// object-list file rule's own prerequisite, is kept. If the reference never occurs,
		// indexOf gives -1 and the start becomes length - 1, which is harmless. The next
		// occurrence becomes the bare list-file name, as a dependency. Every later one becomes "@"
		// plus the name, so the tool reads its inputs from that file as a response file.
		for (index = rules.indexOf(objects, index); index != -1; index = rules.indexOf(objects, index)) {
			
			if(isSencond) {
				rules.replace(index, index + lengthOfObjectVar , objectListFileName);
				isSencond = false;
			} else {
				rules.replace(index, index + lengthOfObjectVar , "@"+objectListFileName);
			}
			index += lengthOfObjectVar ;
		}
	}
	
	/**
	* Generates makefile rules for a particular target.
	*	
	* @param target build target assgined to the makefiel generator
	* @param targetInfo information about all build platform targets
	* @param spec build specification name
	* @param depFiles list of dependency files
	* @param otherRefsMap map of targets that are referenced outside of current projects
	* @param alreadyUpdated list of projects, which makefiles were already updated
	* @return target rule
	* @throws CoreException exception when error occurs
	*/
	@SuppressWarnings("nls")
	public String generateTargetRule(IWRBuildTarget target,
									 HashMap<IWRBuildTarget, ITargetInfo> targetInfo, String spec,
									 List<String> depFiles,
									 Map<WRBuild, Map<String, Map<String,String>>> otherRefsMap,
									 List<IProject> alreadyUpdated)
		throws CoreException {
				
		ITargetInfo tgtInfo = targetInfo.get(target);						

		/* Target attributes */
		IBuildTool targetTool = tgtInfo.getBuildTool();
		String tgtBuildToolName = tgtInfo.getBuildToolName();
		String tgtOutput = tgtInfo.getOutput();
		String outputRoot = tgtInfo.getOutputRoot();
		String convTargetName = tgtInfo.getConvertedName();
		
		
		StringBuffer rules = new StringBuffer(1 << 6 << 4);

		/* Target content */
		List<IWRBuildTargetElement> children = tgtInfo.getChildren();
		ArrayList<String> tgtObjects = new ArrayList<String>(children.size());
		Iterator<IWRBuildTargetElement> itChilds = children.iterator();
		while(itChilds.hasNext()) {
			IWRBuildTargetElement child = itChilds.next();
			/* check for enabled attribute */
			if(!WRBuildManager.getInstance().isBuildSpecEnabled(child.getReadOnlyLeveledAttributes(), spec)) {
				continue;
			}

			/* check for build tool specified */
			String buildToolName = child.getBuildToolName();
			if(buildToolName != null) {
				/* if a tool specified the node represents source file */
				String object = generateTargetContentRule(rules, child, buildToolName, outputRoot, spec);
				if(object != null) {
					// The dependency file is the object path with its last extension replaced by
					// ".d". For example "obj/a.o" gives "obj/a.d". An object without a dot adds no
					// dependency file.
					int iPosDot = object.lastIndexOf('.');
					if(iPosDot != -1) {
						String depFile = object.substring(0, iPosDot);
						depFiles.add(depFile + ".d");
					}
					
					tgtObjects.add(object);
				}
				continue;
			}
			// Only references that resolve to a project with a WRBuild add to the object list.
			// Other elements without a build tool are skipped.
			if(child instanceof WRBuildTargetReference) {
				IResource elem = child.getResource();
				if(elem != null) {
					if(elem instanceof IProject) {
						WRBuild bld = WRBuildFactory.getInstance((IProject)elem).getWRBuild((IProject)elem);
						if(bld != null) {
							String targetRef = generateTargetReferenceRule(rules, child, target.getProject(), bld,
																	 spec, otherRefsMap, alreadyUpdated);
							if(targetRef != null) {
								tgtObjects.add(targetRef);
							}
						}
					}
				}
			}
		}

		// The backslash before $ escapes it inside the command template that convertCommand fills
		// in.
		String debugFlagsMacro = "\\$(DEBUGFLAGS_" + convertName(tgtBuildToolName) + ")";
		String objects = "OBJECTS_" + convertName(target.getElementName()); 

		/* Generate target object */
		rules.append(generateMacro(objects, tgtObjects, 1));
		rules.append("\n");

		String objectListFileName;
		// From here on, objects holds the make reference "$(OBJECTS_x)" rather than the macro
		// name.
		objects = "$("+objects+")"; 

		/* Output */
		String objectSubst = "\\"+objects;
		String command = convertCommand(targetTool.fetchCommand(spec), targetTool.fetchToolFlags(spec),
												debugFlagsMacro, "\\$(IDE_INCLUDES)", "\\$(IDE_DEFINES)",
												objectSubst, fResource);
		String llvmObjectListFile;
		String llvmObjectListFileFullPath;
		String objectListTarget;
		String objectListTargetCommand;
		int index = 0;
		// When TARGET_JOBS is 1, the output links directly from the objects. Otherwise it depends
		// on the "<output>_jobs" rule added in the else branch. The order-only "| check_objdirs"
		// prerequisite runs the directory check without forcing a relink.
		rules.append(equalConditional("$(TARGET_JOBS)", "1"));
		rules.append(generateRuleWithDircheck(tgtOutput, objects + " | " +CHECK_OBJDIRS_RULE, command) + "\n");
		
		boolean replaceObjectListWithFile = false;
		boolean generateLinkRtp = false;

		// The list-file name is the output root, a dot, the converted target name with all
		// whitespace removed, and the suffix. For example "out/" and "my lib" give
		// "out/.mylibObject.list".
		objectListFileName = new StringBuilder(String.valueOf(outputRoot)).append(".").append(convTargetName.replaceAll("\\s*", "")).append(OBJECT_LIST_FILE_SUFFIX).toString();
		String certRtpInVSB = "/usr/lib/common/objcert/certRtp.o";
		if(null != fResource && fResource.exists()) {
			IProject proj = fResource.getProject();
			
			IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(proj);
			String platFormSubType = platform.getSubType();
			if(platFormSubType!=null)
			{
				// The object list is moved into a file only for these two platform subtypes. A
				// null subtype keeps the plain objects list.
				replaceObjectListWithFile = platFormSubType.equals("vxworks7") || platFormSubType.equals("vx7cert");
			}
			String prjType = WRProjectPropertyManager.getInstance().getProjectType(proj);
			if( replaceObjectListWithFile &&  prjType !=null && prjType.equals("RealTimeProcessProject")) {
				
				IWRBuild build = WRBuildManager.getInstance().getBuild(proj);
				IBuildInfo buildInfo = WRBuildManager.getBuildInfo(proj);
				IBuildMacro vsbDirMacro = buildInfo.fetchBuildMacro("VSB_DIR");
				
				// A cert RTP link rule is only considered when VSB_DIR is defined and an active
				// build spec is set. The $(PRJ_ROOT_DIR) reference is then resolved against the
				// project location so the file check can run on the host.
				if(vsbDirMacro != null && build != null && build.getActiveBuildSpec() != null && build.getActiveBuildSpec().length() != 0) {
					String vsbDir = vsbDirMacro.fetchValue(build.getActiveBuildSpec());
					IPath prjLocation = proj.getLocation();

					vsbDir = vsbDir.replace("$(PRJ_ROOT_DIR)", prjLocation.toString());

					File certRtp  = new File(vsbDir + certRtpInVSB);
					generateLinkRtp = certRtp.exists();
				}
			}

		}
		if(replaceObjectListWithFile) {
			objectListTarget = new StringBuilder().append("checkDir").append(convTargetName.replaceAll("\\s*", "")).toString();
			objectListTargetCommand = objectListTarget + " : \n" +"\tmkdir -p "+ outputRoot +"\n";
			// This insertion point exists only once the conditional has been appended above. If it
			// is absent, no list-file rule is added and no objects are replaced.
			index = rules.indexOf("ifeq ($(TARGET_JOBS),1)");
			if (-1 != index) {
				// Goes just before the TARGET_JOBS conditional, so the first objects reference in
				// the buffer is this list-file rule's prerequisite. That is the occurrence
				// replaceObjectsWithObjectFile skips. "$(file >$@,$^)" writes all prerequisites
				// into the list file, which keeps long object lists off the command line.
				rules.insert(index,  objectListTargetCommand + objectListFileName + ": " + objects + " | " + objectListTarget + "\n" + "\t$(file >$@,$^)\n");
				replaceObjectsWithObjectFile(rules,objects,objectListFileName);
			}

			llvmObjectListFile = ".PartialImageLinkerForLlvmObject.list";
			// The "llvm" test looks at the whole generated buffer, including content rules and
			// their commands, not just this target's tool.
			if ( (target.getBuildToolName().equals("Partial Image Linker")) && (-1 != rules.indexOf("llvm")) ) {
				llvmObjectListFileFullPath = outputRoot + llvmObjectListFile;
				index = rules.indexOf("ifeq ($(TARGET_JOBS),1)");
				if(-1 != index) {
					rules.insert(index,llvmObjectListFileFullPath + ": " + objects + " | " +objectListTarget + "\n"+"\t$(file >$@,$^)\n");
				}
			}
			// Index 0 is used because only the first object decides whether this target links a
			// partial image built with LLVM.
			if (tgtObjects.size() > 0 && tgtObjects.get(0).contains("_partialImage.o") && (targetTool.fetchToolFlags(spec).contains("tool/llvm"))) {
				int indexOfLastSlash = tgtObjects.get(0).lastIndexOf('/');
				// If the object has no '/', lastIndexOf gives -1 and the prefix is empty, so the
				// bare list-file name is used.
				String partialLinkLlvmObjectFile = tgtObjects.get(0).substring(0,indexOfLastSlash+1)  + llvmObjectListFile; 
				int lengthOfObjectLlvm = objectListFileName.length() ;
				index = rules.indexOf(objectListFileName);
				index += objectListFileName.length() ;
				// Same scheme as replaceObjectsWithObjectFile: the first occurrence of the
				// list-file name is kept and every later one points to the LLVM list file beside
				// the first object. The index moves by the replacement's length, so the scan
				// resumes after the inserted text.
				for (index = rules.indexOf(objectListFileName, index); index != -1; ) {
					rules.replace(index, index + lengthOfObjectLlvm , partialLinkLlvmObjectFile);
					index += partialLinkLlvmObjectFile.length();
					index = rules.indexOf(objectListFileName, index);
				}
			}
		}

		rules.append(elseCondition());
		rules.append(generateRuleWithDircheck(tgtOutput, tgtOutput +"_jobs", null) + "\n");
		rules.append(endCondition());

		if(generateLinkRtp) {
			String VSBOBJ = "vsbObjs.lst";
			String locationOfCertRtp = "$(VSB_DIR)"+certRtpInVSB;
			rules.append("vsbObjs.lst : " + locationOfCertRtp +" \n" +"\t");
			rules.append("echo "+ locationOfCertRtp + " > $@ \n");
			

			// link_rtp depends on the object list file and vsbObjs.lst. The link command reads its
			// objects through "@" plus the list-file name.
			rules.append("link_rtp : "+ objectListFileName + " " + VSBOBJ + " | "+ CHECK_OBJDIRS_RULE + " \n" +"\t");
			String linkRrtpCommand = convertLinkRtpCommand(targetTool.fetchCommand(spec), targetTool.fetchToolFlags(spec),
														 debugFlagsMacro,"@"+objectListFileName, fResource, tgtOutput, VSBOBJ);
			String addExePermisssion = "";
			
			/* Make the script executable */
			if (System.getProperty("os.name").toLowerCase().startsWith("win")){
				addExePermisssion = ".bat";
			} else {
				addExePermisssion = "\n\t" + "chmod +x $@";
			}
			rules.append("echo \"" + linkRrtpCommand + "\" > $@" + addExePermisssion +"\n\n");


		}
		String tgtComp = outputRoot + convTargetName + "_compile_file";
		rules.append(generateRule(tgtComp, "$(FILE) ;", null) + "\n");

		String tgtClean = outputRoot + convTargetName + "_clean";
		// Each target hooks its own clean rule into the shared double-colon "_clean" target.
		rules.append(generateDoubleColonRule("_clean", tgtClean, null) + "\n");
		rules.append(generateRule(tgtClean, "",
					 "if [ -d \"" + target.getElementName() + "\" ]; then " +
						 "cd \"" + target.getElementName() + "\"; rm -rf $(MODE_DIR); fi") + "\n");

		return rules.toString();
	}

	/**
	 * Generates makefile rules for a build target content
	 *
	 * @param rules string buffer for content rules
	 * @param child build target content element
	 * @param buildToolName build tool name
	 * @param outputRoot target output directory
	 * @param spec build specification name
	 *
	 * @return object name for target output rule
	 */
	@SuppressWarnings("nls")
	private String generateTargetContentRule(StringBuffer rules, IWRBuildTargetElement child,
											 String buildToolName, String outputRoot, String spec) {

		/* Input */
		IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getReadOnlyBuildInfo(child);
		IBuildTool tool = buildInfo.fetchBuildTool(buildToolName);

		String fileName = null;

		String sigs = tool.getSignatures();
		// A non-empty signature pattern supplies the base file name from the first non-null
		// capture group. If nothing matches, the relative name is used with its extension removed.
		if(sigs.length() > 0) {

			/* signature specified */
			Pattern p = WRBuild.createPattern(sigs);
			Matcher m = p.matcher(child.getTargetRelativeName());

			if(m.matches()) {
				for(int iMatch=1;iMatch<=m.groupCount();iMatch++) {
					String match = m.group(iMatch);
					if(match != null) {
						fileName = match;
						break;
					}
				}
			}
		}

		if(fileName == null) {
			/* remove child extension */
			fileName = new Path(child.getTargetRelativeName()).removeFileExtension().toString();
		}
		
		/* Output */
		String plainName = tool.fetchDerivedFileSignatures(spec).replaceAll("\\*", fileName).trim();
		String target = outputRoot + plainName.replaceAll(" ", "\\\\ ");

		/* Input */
		IResource srcResource = child.getResource();
		// Without a resolvable location, no rule can be written. null tells the caller to leave
		// this child out of the object list.
		if( (srcResource == null) || (srcResource.getLocation() == null) ) {
			CorePBPlugin.getDefault().logWarning(
					"Problem getting resource information of build target element: " + child.getElementName(),
					null);

			return null;
		}


		String source = makePathRelative(fResource, srcResource.getLocation(), false);
		String debugFlagsMacro = "\\$(DEBUGFLAGS_" + convertName(buildToolName) + ")";
		String command = convertCommand(tool.fetchCommand(spec), tool.fetchToolFlags(spec),
										debugFlagsMacro, "\\$(IDE_INCLUDES)", "\\$(IDE_DEFINES)",
										"", fResource);
		rules.append(generateRuleWithDircheck(target, source.replaceAll(" ", "\\\\ ") + " $(FORCE_FILE_BUILD)", command) + "\n");
		rules.append("\n");

		return target;
	}

	/**
	 * Generates makefile rules for a build target reference
	 *
	 * @param rules string buffer for to be outputed into the makefile rules
	 * @param child build target reference element
	 * @param currentProj project fro which makefile is generated
	 * @param bld buildspec object for reference project
	 * @param spec build specification name
	 * @param otherRefsMap map of targets that are referenced outside of current projects
	 * @param alreadyUpdated list of projects, which makefiles were already updated
	 *
	 * @return object (project) name for target output rule
	 */
	private String generateTargetReferenceRule(StringBuffer rules, IWRBuildTargetElement child, 
				IProject currentProj, WRBuild bld, String spec, Map<WRBuild, Map<String, Map<String, String>>> otherRefsMap, List<IProject> alreadyUpdated) throws CoreException{

		IResource childProj = child.getResource();
		
		if(childProj == null) {
			return null;
		}

		ITargetInfo tgtInfo = bld.getTargetInfo(child.getElementName(), spec);
		if(tgtInfo == null) {
			return null;
		}

		String target = tgtInfo.getOutput();

		// References inside the current project return the bare output name. Cross-project ones
		// become a working-directory path and are recorded once per build in otherRefsMap.
		if(!childProj.getProject().equals(currentProj)) {
			Map<String,Map<String,String>> refTgts = otherRefsMap.get(bld);
			// The first time a referenced build is seen, its makefiles are generated, unless user
			// build support is enabled for it. alreadyUpdated is passed along with each such
			// generation.
			if(refTgts == null) {
				refTgts = new HashMap<String,Map<String,String>>();
				otherRefsMap.put(bld, refTgts);
			
				/* Generate references of not yet updated projects */
				if(!bld.isUserBuildSupportEnabled("")) {
					bld.generateMakefiles(false, spec, alreadyUpdated);
				}	
			}

			/* add internal dependencies */
			String workingDir = tgtInfo.getBuildWorkingDir();
			target = workingDir + "/" + target;
			if(target.contains(" ")) {
				// Paths with spaces are quoted. The quoted form is also the key in refTgts.
				target = '"' + target + '"';
			}
			if(refTgts.get(target) == null) {
				String buildCommand = tgtInfo.getBuildCommand();
				
				HashMap<String,String> tgtMap = new HashMap<String,String>();
				tgtMap.put(REFERENCE_PROJNAME, convertName(childProj.getName()));
				tgtMap.put(REFERENCE_CMD, "cd " + workingDir + ";\\\n\t" + buildCommand);
				tgtMap.put(REFERENCE_RULE, tgtInfo.getOutput());			
								
				refTgts.put(target, tgtMap);
			}
		}			

		return target;
	}

	/**
	 * Generates makefile macros for a build target
	 *
	 * @param target build target
	 * @param tgtInfo build target information
	 * @param spec build specification name
	 *
	 * @return host makefile lines with target specific macros
	 * @throws CoreException exception when error occurs
	 */
	@SuppressWarnings("nls")
	public String generateTargetMacros(IWRBuildTarget target, ITargetInfo tgtInfo, String spec)
		throws CoreException {

		String outputRoot = tgtInfo.getOutputRoot();

		List<IProject> allProjects = WRProjectStructureManager.getInstance().getAllProjects();

		StringBuffer macros = new StringBuffer(1 << 6 << 4);

		/* Target content */
		List<IWRBuildTargetElement> children = tgtInfo.getChildren();
		Iterator<IWRBuildTargetElement> itChilds = children.iterator();
		while(itChilds.hasNext()) {
			IWRBuildTargetElement child = itChilds.next();

			/* skip elements without attributes, then check for build tool specified */
			if(!child.getAttributes().isEmpty()) {
				String buildToolName = child.getBuildToolName();
				if(buildToolName != null) {
					/* if a tool specified the node represents source file */
					generateTargetContentMacros(macros, child, buildToolName,
												outputRoot, spec, allProjects);
					continue;
				}
			} else continue;

			/* check added directories */
			IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getReadOnlyBuildInfo(child);
			String output = outputRoot + child.getTargetRelativeName().replaceAll(" ", "\\\\ ") + "/%";
			generateOverwrittenSettings(macros, child, buildInfo, output, spec, null, allProjects, false);
		}

		/* Target attributes */
		IBuildInfo targetBuildInfo = tgtInfo.getBuildInfo();
		String output = outputRoot + "%";
		generateOverwrittenSettings(macros, target, targetBuildInfo, output, spec, null, allProjects, true);

		/* Output */
		if(outputRoot.endsWith("/")) {
			outputRoot = outputRoot.substring(0, output.length() - 2);
		}

		macros.append(generateRule(output, "OBJ_DIR := " + outputRoot, null));
		macros.append("\n");

		return macros.toString();
	}

	/**
	 * Generates makefile macros for a build target content
	 *
	 * @param macros host rules to be updated with content rules
	 * @param child build target content element
	 * @param buildToolName build tool name
	 * @param outputRoot target output directory
	 * @param spec build specification name
	 * @param allProjects list of all projects in the workspace
	 */
	@SuppressWarnings("nls")
	private void generateTargetContentMacros(StringBuffer macros, IWRBuildTargetElement child,
											 String buildToolName, String outputRoot,
											 String spec, List<IProject> allProjects)
		throws CoreException {

		/* Input */
		IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getReadOnlyBuildInfo(child);
		IBuildTool tool = buildInfo.fetchBuildTool(buildToolName);

		String fileName = null;

		String sigs = tool.getSignatures();
		if(sigs.length() > 0) {

			/* signature specified */
			Pattern p = WRBuild.createPattern(sigs);
			Matcher m = p.matcher(child.getTargetRelativeName());

			if(m.matches()) {
				for(int iMatch=1;iMatch<=m.groupCount();iMatch++) {
					String match = m.group(iMatch);
					if(match != null) {
						fileName = match;
						break;
					}
				}
			}
		}

		if(fileName == null) {
			/* remove child extension */
			fileName = new Path(child.getTargetRelativeName()).removeFileExtension().toString();
		}

		/* Output */
		String plainName = tool.fetchDerivedFileSignatures(spec).replaceAll("\\*", fileName).trim();
		String target = outputRoot + plainName.replaceAll(" ", "\\\\ ");

		generateOverwrittenSettings(macros, child, buildInfo, target, spec, buildToolName, allProjects, false);
	}

	/**
	 * Generates overwritten macros for specific build target or target element
	 *
	 * @param macros host rules to be updated with overwritten macros
	 * @param tgtElem build target or target element
	 * @param buildInfo build information owned by target element or target
	 * @param outputRoot path identifying output directory of the tartget or target element 
	 * @param spec build specification name
	 * @param buildToolName build tool name for target element denoting source file
	 * @param allProjects list of all projects in the workspace
	 * @param bForce if <tt>true</tt> macros will always be generated
	 */
	@SuppressWarnings("nls")
	private void generateOverwrittenSettings(StringBuffer macros, IWRBuildTargetElement tgtElem,
											 IBuildInfo buildInfo, String outputRoot,
											 String spec, String buildToolName,
											 List<IProject> allProjects,
											 boolean bForce)
		throws CoreException {

		StringBuffer overWrittenDBGFlags = new StringBuffer();
		StringBuffer overWrittenNonDBGFlags = new StringBuffer();

		String[] buildTools;
		// A named tool limits the overrides to that tool. Otherwise every tool in the build info
		// is checked, and a null key list means nothing is written at all.
		if(buildToolName != null) {
			buildTools = new String[] { buildToolName };
		} else {
			buildTools = buildInfo.keysBuildTool();
		}
		if(buildTools == null) {
			return;
		}

		for(int iBT=0;iBT<buildTools.length;iBT++) {
			String toolName = buildTools[iBT];

			IBuildTool tool = buildInfo.fetchBuildTool(toolName);
			if( (!tool.isDebugFlagsInherited(spec)) || bForce) {
				String dbgFlagsMacro = "DEBUGFLAGS_" + convertName(toolName);
				overWrittenDBGFlags.append(generateRule(outputRoot, dbgFlagsMacro + " = " + tool.fetchDebugFlags(spec), null));
			}

			if( (!tool.isNonDebugFlagsInherited(spec)) || bForce) {
				// Both branches set DEBUGFLAGS_<tool>. The DEBUG_MODE conditional below picks
				// which value applies.
				String dbgFlagsMacro = "DEBUGFLAGS_" + convertName(toolName);
				overWrittenNonDBGFlags.append(generateRule(outputRoot, dbgFlagsMacro + " = " + tool.fetchNonDebugFlags(spec), null));
			}
		}

		if( (overWrittenDBGFlags.length() > 0) || (overWrittenNonDBGFlags.length() > 0)) {
			if(overWrittenDBGFlags.length() > 0) {
				macros.append(equalConditional("$(DEBUG_MODE)", "1"));
				macros.append(overWrittenDBGFlags.toString());

				if(overWrittenNonDBGFlags.length() > 0) {
					macros.append(elseCondition());
					macros.append(overWrittenNonDBGFlags.toString());
				}
			} else {
				macros.append(equalConditional("$(DEBUG_MODE)", "0"));
				macros.append(overWrittenNonDBGFlags.toString());
			}
			macros.append(endCondition());
		}

		if( (!buildInfo.isBuildIncludeInherited(spec)) || bForce) {
			String expandedIncludes = WRBuild.expandIncludes(buildInfo.fetchBuildInclude(spec), allProjects, tgtElem.getProject(), fResource);
			macros.append(generateRule(outputRoot, "IDE_INCLUDES = " +  expandedIncludes, null));
		}

		if( (!buildInfo.isLibrariesInherited(spec)) || bForce) {
			String expandedLibs = WRBuild.expandLibraries(buildInfo.fetchLibraries(spec));
			macros.append(generateRule(outputRoot, "IDE_LIBRARIES = " +  expandedLibs, null));
		}

		if( (!buildInfo.isDefinesInherited(spec)) || bForce) {
			String expandedSyms = WRBuild.expandSymbols(buildInfo.fetchDefines(spec));
			macros.append(generateRule(outputRoot, "IDE_DEFINES = " + expandedSyms, null));
		}

		String[] globalMacros = buildInfo.keysGlobalBuildMacro();
		for(int iGlobalMacros=0;iGlobalMacros<globalMacros.length;iGlobalMacros++) {
			String macroName = globalMacros[iGlobalMacros];
			IGlobalBuildMacro macro = buildInfo.fetchGlobalBuildMacro(macroName);

			if( (macro != null) && ((!macro.isValueInherited()) || bForce)) {
				String macroValue = macro.getValue();
				
				// A value that refers to itself uses ":=" so make expands the old value once. A
				// recursive "=" would loop on itself.
				if(macroValue.contains(macroName) && macroValue.contains("$(" + macroName + ")")) {
					macros.append(generateRule(outputRoot, macroName + " := " + macroValue, null));
				}
				else {
					macros.append(generateRule(outputRoot, macroName + " = " + macroValue, null));
				}
			}
		}

		String[] specMacros = buildInfo.keysBuildMacro();
		for(int iSpecMacros=0;iSpecMacros<specMacros.length;iSpecMacros++) {
			String macroName = specMacros[iSpecMacros];
			IBuildMacro macro = buildInfo.fetchBuildMacro(macroName);

			if( (!macro.isValueInherited(spec)) || bForce) {
				macros.append(generateRule(outputRoot, macroName + " = " + macro.fetchValue(spec), null));
			}
		}
	}
}
