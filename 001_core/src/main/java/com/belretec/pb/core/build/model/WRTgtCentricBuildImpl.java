package com.belretec.pb.core.build.model;

import com.belretec.pb.core.WRCoreMessages;
import com.belretec.pb.core.api.build.IWRBuild.ITargetInfo;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildMacro;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildTool;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IGlobalBuildMacro;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourceTreeManager;
import com.belretec.pb.core.build.extensions.WRBuildExtensionFactory;
import com.belretec.pb.core.nls.Messages;
import com.belretec.pb.core.project.model.WRBuildTarget;
import com.belretec.pb.core.project.model.WRBuildTargetAttributesFactory;
import com.belretec.pb.core.project.model.WRBuildTargetContainer;
import com.belretec.pb.core.project.model.WRBuildTargetElement;
import com.belretec.pb.core.project.model.WRBuildTargetFile;
import com.belretec.pb.core.project.model.WRBuildTargetFolder;
import com.belretec.pb.core.project.model.WRBuildTargetReference;
import com.belretec.pb.core.project.model.WRVirtualBuildTargetElement;
import com.belretec.pb.core.project.model.WRVirtualBuildTargetFile;
import com.belretec.pb.core.project.model.WRVirtualBuildTargetFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * target-centric build implementation
 * 
 */
public class WRTgtCentricBuildImpl extends WRBuildImpl {

	private WRBuild fWRBuild;
	private IContainer fResource;
	private WRTgtCentricGnuMakeGenerator fGenerator;
	private WRCMakeToolchainGenerator fToolchainGenerator;

	private IBuildInfo fInfoNew;
	private HashMap<Pattern, String> fPatternObjectTools = null;

	private ArrayList<IProject> fReferencedProjects = null;
	// other builds whose targets are referenced
	private ArrayList<WRBuild> fRefsToOtherProjectTargets = null;

	private HashMap<IWRBuildTargetElement, List<IWRBuildTargetElement>> buildTargetEleChildMap = new HashMap<IWRBuildTargetElement, List<IWRBuildTargetElement>>();

	public WRTgtCentricBuildImpl(WRBuild build, IContainer resource) {
		super();
		fWRBuild = build;
		fResource = resource;

		fInfoNew = WRBuildInterfaces.getInstance().getReadOnlyBuildInfo(fResource);
		fGenerator = new WRTgtCentricGnuMakeGenerator(fResource);
		fToolchainGenerator = new WRCMakeToolchainGenerator(fResource, fWRBuild);
		fReferencedProjects = new ArrayList<IProject>();
	}

	@Override
	public synchronized void handleWRProjectFileChange() {
		fPatternObjectTools = null;
	}

	@Override
	public synchronized void handleProjectContentChange(Set<IProject> changedProjects) {
		if (fReferencedProjects != null && !fReferencedProjects.isEmpty()) {
			for (Iterator<IProject> itRefs = fReferencedProjects.iterator(); itRefs.hasNext();) {
				IProject referencedProject = itRefs.next();
				if (changedProjects.contains(referencedProject)) {
					fWRBuild.resetMakefileStatus();
					break;
				}
			}
		}

	}

	@Override
	public IWRBuildInterfaces.IBuildInfo getBuildInfo() {
		return fInfoNew;
	}

	@Override
	public IWRBuildInterfaces.IBuildInfo getBuildInfoCopy() {
		return WRBuildInterfaces.getInstance().getBuildInfo(fResource);
	}

	@Override
	public ITargetInfo getTargetInfo(String elementName, String spec) {
		IWRBuildTargetElement.IWRBuildTarget target;
		IPath elementPath = new Path(elementName);
		String baseName = elementPath.lastSegment();

		for (Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(fResource.getProject())
				.iterator(); itTargets.hasNext();) {
			target = itTargets.next();
			if (target.getElementName().equals(baseName)) {
				return generateTargetInfo(target, spec, false, null, null, null);
			}
		}

		return null;
	}

	@Override
	public List<String> getFullQualifiedPassedTargets(String buildSpec) {
		ArrayList<String> subTargets = new ArrayList<String>();
		if (!fWRBuild.isManagedBuildSupportEnabled(buildSpec)) {
			return subTargets;
		}

		for (Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(fResource.getProject())
				.iterator(); itTargets.hasNext();) {
			IWRBuildTargetElement.IWRBuildTarget target = itTargets.next();
			if (target.isTargetPassed()) {
				ITargetInfo tgtInfo = getTargetInfo(target.getElementName(), buildSpec);
				if (tgtInfo != null) {
					String root = tgtInfo.getBuildWorkingDir();
					String targetOuput = tgtInfo.getOutput();
					if (targetOuput != null) {
						String modeDir = "Debug"; //$NON-NLS-1$
						if (!fWRBuild.getDebugMode()) {
							modeDir = "NonDebug"; //$NON-NLS-1$
						}
						subTargets.add(new StringBuilder(String.valueOf(root)).append("/").append(targetOuput.replaceAll("\\$\\(MODE_DIR\\)", modeDir)).toString()); //$NON-NLS-1$ //$NON-NLS-2$          
					}
				}
			}
		}

		return subTargets;
	}

	private void generateMacros(StringBuffer stream, HashMap<IWRBuildTargetElement.IWRBuildTarget, ITargetInfo> targetInfo, String spec, boolean debugMode)
			throws CoreException {

		stream.append(fGenerator.generateFinalMacro("MAKEFILE", "Makefile")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.append("\n"); //$NON-NLS-1$
		stream.append(fGenerator.generateFinalMacro("FLEXIBLE_BUILD", "1")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.append("\n"); //$NON-NLS-1$
		stream.append(fGenerator.generateMacro("BUILD_SPEC", spec)); //$NON-NLS-1$
		stream.append(fGenerator.generateMacro("DEBUG_MODE", debugMode ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$ 
		stream.append(fGenerator.equalConditional("$(DEBUG_MODE)", "1"));		 //$NON-NLS-1$ //$NON-NLS-2$
		stream.append(fGenerator.generateFinalMacro("MODE_DIR", "Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.append(fGenerator.elseCondition());
		stream.append(fGenerator.generateFinalMacro("MODE_DIR", "NonDebug")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.append(fGenerator.endCondition());
		stream.append(fGenerator.generateFinalMacro("OBJ_DIR", ".")); //$NON-NLS-1$ //$NON-NLS-2$

		String wsRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		stream.append(fGenerator.generateFinalMacro("WS_ROOT_DIR", wsRoot.replaceAll(" ", "\\\\ "))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String prjRootRel = WRGnuMakeGenerator.makePathRelative(fResource, fWRBuild.getSourceDir(true), true);
		stream.append(fGenerator.generateFinalMacro("PRJ_ROOT_DIR", prjRootRel.replaceAll(" ", "\\\\ "))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		stream.append("\n"); //$NON-NLS-1$

		// global build macros
		stream.append("\n\n#Global Build Macros\n"); //$NON-NLS-1$
		String[] globalMacros = fInfoNew.keysGlobalBuildMacro();
		for (int iMacro = 0; iMacro < globalMacros.length; iMacro++) {
			String macroName = globalMacros[iMacro];
			IGlobalBuildMacro macro = fInfoNew.fetchGlobalBuildMacro(macroName);
			if (macro != null) {
				String macroValue = macro.getValue();
				if (macroValue.contains(macroName) && macroValue.contains("$(" + macroName + ")")) { //$NON-NLS-1$ //$NON-NLS-2$
					stream.append(fGenerator.generateFinalMacro(macroName, macroValue));
				} else {
					stream.append(fGenerator.generateMacro(macroName, macroValue));
				}
			}
		}

		// build macros
		stream.append("\n\n#BuildSpec specific Build Macros\n"); //$NON-NLS-1$
		String[] macros = fInfoNew.keysBuildMacro();
		for (int iMacro = 0; iMacro < macros.length; iMacro++) {
			String macroName = macros[iMacro];
			IBuildMacro macro = fInfoNew.fetchBuildMacro(macroName);
			stream.append(fGenerator.generateMacro(macroName, macro.fetchValue(spec)));
		}

		stream.append("\n"); //$NON-NLS-1$

		// include paths
		String[] includeList = fInfoNew.fetchBuildInclude(spec);
		List<IProject> allProjects = WRProjectStructureManager.getInstance().getAllProjects();
		String expandedIncludes = WRBuild.expandIncludes(includeList, allProjects, fResource, fResource);
		stream.append(fGenerator.generateMacro("IDE_INCLUDES", expandedIncludes)); //$NON-NLS-1$

		stream.append("\n"); //$NON-NLS-1$

		// libraries
		String[] librariesList = fInfoNew.fetchLibraries(spec);
		String expandedLibs = WRBuild.expandLibraries(librariesList);
		stream.append(fGenerator.generateMacro("IDE_LIBRARIES", expandedLibs)); //$NON-NLS-1$

		stream.append("\n"); //$NON-NLS-1$

		// defines
		String[] symbolsList = fInfoNew.fetchDefines(spec);
		String expandedSyms = WRBuild.expandSymbols(symbolsList);
		stream.append(fGenerator.generateMacro("IDE_DEFINES", expandedSyms)); //$NON-NLS-1$

		stream.append("\n"); //$NON-NLS-1$

		// buildtools
		stream.append("\n\n#BuildTool flags\n"); //$NON-NLS-1$
		String[] buildTools = fInfoNew.keysBuildTool();
		stream.append(fGenerator.equalConditional("$(DEBUG_MODE)", "1"));		 //$NON-NLS-1$ //$NON-NLS-2$
		for (int iBT = 0; iBT < buildTools.length; iBT++) {
			String toolName = buildTools[iBT];
			IBuildTool tool = fInfoNew.fetchBuildTool(toolName);
			String dbgFlagsMacro = new StringBuilder("DEBUGFLAGS_").append(fGenerator.convertName(toolName)).toString(); //$NON-NLS-1$
			stream.append(fGenerator.generateMacro(dbgFlagsMacro, tool.fetchDebugFlags(spec)));
		}
		stream.append(fGenerator.elseCondition());
		for (int iBT = 0; iBT < buildTools.length; iBT++) {
			String toolName = buildTools[iBT];
			IBuildTool tool = fInfoNew.fetchBuildTool(toolName);
			String dbgFlagsMacro = new StringBuilder("DEBUGFLAGS_").append(fGenerator.convertName(toolName)).toString(); //$NON-NLS-1$
			stream.append(fGenerator.generateMacro(dbgFlagsMacro, tool.fetchNonDebugFlags(spec)));
		}
		stream.append(fGenerator.endCondition());

		// project targets
		stream.append("\n\n#Project Targets\n"); //$NON-NLS-1$
		ArrayList<String> projectTargets = new ArrayList<String>();
		IWRBuildTargetElement.IWRBuildTarget target;
		for (Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(fResource.getProject())
				.iterator(); itTargets.hasNext();) {
			target = itTargets.next();
			ITargetInfo tgtInfo = targetInfo.get(target);
			if (tgtInfo != null) {
				projectTargets.add(tgtInfo.getOutput());
			}
		}
		stream.append(fGenerator.generateMacro("PROJECT_TARGETS", projectTargets, 1)); //$NON-NLS-1$
		stream.append("\n"); //$NON-NLS-1$
	}

	private boolean generateRules(StringBuffer stream, HashMap<IWRBuildTargetElement.IWRBuildTarget, ITargetInfo> targetInfo, String spec,
			List<IProject> alreadyUpdated) throws CoreException {
		stream.append("\n#Rules\n"); //$NON-NLS-1$

		// add depends files to the make, dynamically generated in this
		// process
		ArrayList<String> depFiles = new ArrayList<String>();

		Map<WRBuild, Map<String, Map<String, String>>> otherRefsMap = new HashMap<WRBuild, Map<String, Map<String, String>>>();

		IWRBuildTargetElement.IWRBuildTarget target;
		for (Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(fResource.getProject())
				.iterator(); itTargets.hasNext();) {
			target = itTargets.next();
			stream.append(new StringBuilder("\n# ").append(target.getElementName()).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			ITargetInfo tgtInfo = targetInfo.get(target);
			if (tgtInfo != null) {
				// target macros
				stream.append(fGenerator.generateTargetMacros(target, tgtInfo, spec));

				// target rules
				stream.append(fGenerator.generateTargetRule(target, targetInfo, spec, depFiles, otherRefsMap, alreadyUpdated));
			}
		}

		if(!otherRefsMap.isEmpty()){
			ArrayList<WRBuild> keys = new ArrayList<WRBuild>();
			keys.addAll(otherRefsMap.keySet());
			Collections.sort(keys,new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					if(o1 instanceof WRBuild && o2 instanceof  WRBuild){
						String name1 =  ((WRBuild)o1).fProject.getName();
						String name2 =  ((WRBuild)o2).fProject.getName();
						return  name1.compareToIgnoreCase(name2);
					}
					return 0;
				}
			});
			
		for (Iterator<WRBuild> itRefs = keys.iterator(); itRefs.hasNext();) {
			WRBuild bld = itRefs.next();
			fRefsToOtherProjectTargets.add(bld);
			Map<String, Map<String, String>> targets = otherRefsMap.get(bld);
			if (targets != null && !targets.isEmpty()) {
				String cmd = null;
				String forceRule = null;
				StringBuffer targetNames = new StringBuffer();
				StringBuffer targetRules = new StringBuffer();
				// Collect target names, rules and command line.
				Iterator<Map.Entry<String, Map<String, String>>> itTgts = targets.entrySet().iterator();
				while (itTgts.hasNext()) {
					Map.Entry<String, Map<String, String>> targetEntry = itTgts.next();
					String targetName = targetEntry.getKey();
					targetNames.append(new StringBuilder(String.valueOf(targetName)).append(" ").toString()); //$NON-NLS-1$
					Map<String, String> tgtMap = targetEntry.getValue();
					if (cmd == null) {
						cmd = tgtMap.get("cmd"); //$NON-NLS-1$
					}
					if (forceRule == null) {
						forceRule = new StringBuilder("force_referenced_rebuilds_").append(tgtMap.get("projName")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
					}
					targetRules.append(new StringBuilder(String.valueOf(tgtMap.get("rule"))).append(" ").toString()); //$NON-NLS-1$ //$NON-NLS-2$

				}
				
				if(cmd!=null){
					String tgtNames = targetNames.toString().trim();
					String tgtRules = targetRules.toString().trim();

					// For each other referenced build there is a force rule
					// created. The force rule with a +command is then used
					// as the prerequisite for that build's targets.
					stream.append(fGenerator.generateRule(tgtNames, new StringBuilder(forceRule).append(" ;").toString(), null)); //$NON-NLS-1$
					stream.append("\n"); //$NON-NLS-1$

					stream.append(new StringBuilder(String.valueOf(fGenerator.generateRule(forceRule, "", new StringBuilder("+").append(cmd).append(" ").append(tgtRules) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							.toString()))).append("\n").toString()); //$NON-NLS-1$
				}
					

			}
		}
		}
		
		stream.append(fGenerator.generateRule("force", "", null)); //$NON-NLS-1$ //$NON-NLS-2$
		stream.append("\n"); //$NON-NLS-1$

		stream
				.append("TARGET_JOBS_RULE?=echo \"Update the makefile template via File > Import > Build Settings : Update makefile template\";exit 1\n"); //$NON-NLS-1$
		stream.append(fGenerator.generateRule("%_jobs", "", "$(TARGET_JOBS_RULE)")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.append("\n"); //$NON-NLS-1$

		// Include dynamic dependencies
		if (depFiles.size() > 0) {
			stream.append(fGenerator.generateFinalMacro("DEP_FILES", depFiles, 3, false)); //$NON-NLS-1$
			stream.append("-include $(DEP_FILES)\n\n"); //$NON-NLS-1$
		}

		// create object directories
		Collections.sort(depFiles, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return Integer.valueOf(o2.length()).compareTo(Integer.valueOf(o1.length()));
			}

		});
		ArrayList<IPath> objDirectories = new ArrayList<IPath>();
		for (Iterator<String> i = depFiles.iterator(); i.hasNext();) {
			String file = i.next().replaceAll("\\\\ ", " "); //$NON-NLS-1$ //$NON-NLS-2$
			IPath dir = new Path(file).removeLastSegments(1);
			boolean bContains = false;
			for (Iterator<IPath> itObjDirs = objDirectories.iterator(); itObjDirs.hasNext() && !bContains;) {
				IPath item = itObjDirs.next();
				bContains = dir.isPrefixOf(item);
			}
			if (!bContains) {
				objDirectories.add(dir);
			}
		}

		ArrayList<String> objDirs = new ArrayList<String>();
		for (Iterator<IPath> i = objDirectories.iterator(); i.hasNext();) {
			IPath dir = i.next();
			objDirs.add(dir.toString().replaceAll(" ", "\\\\ ")); //$NON-NLS-1$//$NON-NLS-2$ 
		}
		stream.append(fGenerator.generateFinalMacro("OBJ_DIRS", objDirs, 1, false)); //$NON-NLS-1$

		String objDirRule = "echo \"Creating object dirs\";\\\n" + //$NON-NLS-1$
				"\tfor dir in $(OBJ_DIRS); do\\\n" + //$NON-NLS-1$
				"\t\tif [ ! -d \"$$dir\" ]; then mkdir -p \"$$dir\"; fi;\\\n" + //$NON-NLS-1$
				"\tdone"; //$NON-NLS-1$
		stream.append(fGenerator.generateRule("check_objdirs", "", objDirRule)); //$NON-NLS-1$ //$NON-NLS-2$

		return true;
	}

	/**
	 * @param force
	 *            force regeneration even if the makefile is up to date
	 */
	@Override
	public boolean generateMakefiles(boolean force, String spec, List<IProject> alreadyUpdated) throws CoreException {

		if (!fResource.exists()) {
			return true;
		}

		// is Makefile update necessary?
		if (!fWRBuild.isMakefileUpToDate(spec) || force) {
			fReferencedProjects.clear();
			if(fRefsToOtherProjectTargets == null){
				fRefsToOtherProjectTargets = new ArrayList<WRBuild>();
			}			
			fRefsToOtherProjectTargets.clear();
			IProject proj = fResource.getProject();
			// is managed build support enabled and wrproject nature present
			try {
				if (!fWRBuild.isManagedBuildSupportEnabled("") || !proj.hasNature("com.belretec.ide.core.wrnature")) { //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
			} catch (CoreException e) {
			}

			// generate info per target
			HashMap<IWRBuildTargetElement.IWRBuildTarget, ITargetInfo> targetInfo = generateTargetInfoMap(spec);

			boolean generateToolchainFile = false;
			StringBuffer toolchainstream = null;

			StringBuffer stream = new StringBuffer(2048);

			// header and template
			stream.append("# Wind River Workbench generated Makefile.\n"); //$NON-NLS-1$
			stream.append("# Do not edit!!!\n#\n"); //$NON-NLS-1$
			IPath projectLocation = fWRBuild.getSourceDir(true);
			stream.append(WRBuildManager.getMakefileTemplate(projectLocation));

			// IDE generated content
			int iGeneratePos = stream.indexOf("%IDE_GENERATED%"); //$NON-NLS-1$
			if (iGeneratePos != -1) {
				StringBuffer genStream = new StringBuffer(2048);
				genStream.append(fGenerator.generateTraceMacro());
				genStream.append(fGenerator.generateJobsMacro());

				// macros
				generateMacros(genStream, targetInfo, spec, fWRBuild.getDebugMode());

				// rules
				if (!generateRules(genStream, targetInfo, spec, alreadyUpdated))
					return false;

				// Extend the build process with extenders
				WRBuildExtensionFactory.getInstance().extendBuildProcess(fResource, genStream, fGenerator);

				// substitute the final version
				stream.replace(iGeneratePos, iGeneratePos + "%IDE_GENERATED%".length(), genStream.toString()); //$NON-NLS-1$
			} else {
				int iCMakeGeneratePos = stream.indexOf("%IDE_CMAKE_GENERATED%"); //$NON-NLS-1$
				if (iCMakeGeneratePos != -1) {
					StringBuffer genStream = new StringBuffer(2048);
					genStream.append(fGenerator.generateTraceMacro());
					genStream.append(fGenerator.generateJobsMacro());

					// macros
					generateMacros(genStream, targetInfo, spec, fWRBuild.getDebugMode());

					// Extend the build process with extenders
					WRBuildExtensionFactory.getInstance().extendBuildProcess(fResource, genStream, fGenerator);

					// substitute the final version
					stream.replace(iCMakeGeneratePos, iCMakeGeneratePos + "%IDE_CMAKE_GENERATED%".length(), genStream.toString()); //$NON-NLS-1$

					toolchainstream = new StringBuffer(2048);
					toolchainstream.append(fToolchainGenerator.generateAll(fInfoNew, spec, fWRBuild.getDebugMode()));

					generateToolchainFile = true;
				}
			}

			// write makefile
			File makefile = new File(""); //$NON-NLS-1$
			FileOutputStream file = null;
			try {
				File mkFileDir = new File(fWRBuild.getMakefileDir(spec));
				if (!mkFileDir.exists() && !mkFileDir.mkdirs()) {
					String errorDesc = MessageFormat.format(WRCoreMessages.WRBuild_cant_create_makefile_dir, new Object[] { mkFileDir.toString() });
					throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, errorDesc, null)); //$NON-NLS-1$
				}
				makefile = new File(mkFileDir, "Makefile"); //$NON-NLS-1$
				if (!this.validateEdit(makefile)) {
					String errorDesc = MessageFormat.format(WRCoreMessages.WRBuild_cant_create_makefile, new Object[] { makefile.toString() });
					throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, errorDesc, null)); //$NON-NLS-1$
				}

				file = new FileOutputStream(makefile);
				file.write(stream.toString().getBytes());
				file.flush();

				if (generateToolchainFile) {
					File toolchainFile = new File(mkFileDir, "toolchain.cmake"); //$NON-NLS-1$
					if (this.validateEdit(toolchainFile)) {
						file.close();
						file = new FileOutputStream(toolchainFile);
						file.write(toolchainstream.toString().getBytes());
						file.flush();
					} else {
						String errorDesc = MessageFormat.format(WRCoreMessages.WRBuild_cant_create_makefile, new Object[] { makefile.toString() });
						throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, errorDesc, null)); //$NON-NLS-1$
					}
				}

			} catch (IOException e) {
				String errorDesc = MessageFormat.format(WRCoreMessages.WRBuild_cant_create_makefile, new Object[] { makefile.toString() });
				throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, errorDesc, null)); //$NON-NLS-1$
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
					}
				}
			}

			refreshMakeFileFolder(proj);
			
			// remember
			fWRBuild.setMakefileUpToDate(spec);
		} else {
			if(fRefsToOtherProjectTargets!=null && !fRefsToOtherProjectTargets.isEmpty()){
				for (Iterator<WRBuild> otherBuilds = fRefsToOtherProjectTargets.iterator(); otherBuilds.hasNext();) {
					WRBuild bld = otherBuilds.next();
					bld.generateMakefiles(force, spec, alreadyUpdated);
				}
			}
		}

		return true;
	}
	
	private void refreshMakeFileFolder(IProject project) throws CoreException{
		
		IPath iPath = new Path(fWRBuild.getMakefileDir()).makeRelativeTo(project.getLocation());
		IFolder iFolder = project.getFolder(iPath);
		iFolder.refreshLocal(IResource.DEPTH_ONE, null);
		
	}

	private HashMap<IWRBuildTargetElement.IWRBuildTarget, ITargetInfo> generateTargetInfoMap(String spec) throws CoreException {
		HashMap<IWRBuildTargetElement.IWRBuildTarget, ITargetInfo> tgtInfoMap = new HashMap<IWRBuildTargetElement.IWRBuildTarget, ITargetInfo>();
		ArrayList<String> errors = new ArrayList<String>();
		ArrayList<IWRBuildTargetElement> unresolvedChilds = new ArrayList<IWRBuildTargetElement>();
		ArrayList<IWRBuildTargetElement> unmatchedExcludes = new ArrayList<IWRBuildTargetElement>();
		IWRBuildTargetElement.IWRBuildTarget target;
		for (Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(fResource.getProject())
				.iterator(); itTargets.hasNext();) {
			target = itTargets.next();

			ITargetInfo targetInfo = generateTargetInfo(target, spec, true, errors, unresolvedChilds, unmatchedExcludes);
			if (targetInfo != null) {
				tgtInfoMap.put(target, targetInfo);
			}
		}

		if (!errors.isEmpty()) {
			StringBuffer fullMessage = new StringBuffer();

			for (String desc : errors) {
				fullMessage.append(desc);
				fullMessage.append("\n"); //$NON-NLS-1$
			}

			throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, fullMessage.toString().trim(), null)); //$NON-NLS-1$
		}

		if (!"true".equals(System.getProperty("IGNORE_MISSING_BUILDATTRIBUTES"))) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!unresolvedChilds.isEmpty()) {
				StringBuffer fullMessage = new StringBuffer();

				fullMessage.append(MessageFormat.format(Messages.WRTgtCentricBuildImpl_attributes_missing_header, new Object[] { fResource.getProject()
						.getName() }));
				fullMessage.append('\n');
				fullMessage.append(Messages.WRTgtCentricBuildImpl_attributes_missing_files_list);
				for (int i = 0; i < unresolvedChilds.size(); i++) {
					fullMessage.append("\n\t").append(unresolvedChilds.get(i).getElementName()); //$NON-NLS-1$
				}

				throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, fullMessage.toString().trim(), null)); //$NON-NLS-1$
			}

			if (!unmatchedExcludes.isEmpty()) {
				StringBuffer fullMessage = new StringBuffer();

				fullMessage.append(MessageFormat.format(Messages.WRTgtCentricBuildImpl_attributes_missing_exclude_header, new Object[] { fResource
						.getProject().getName() }));
				fullMessage.append('\n');
				fullMessage.append(Messages.WRTgtCentricBuildImpl_attributes_missing_excludes_list);
				for (int i = 0; i < unmatchedExcludes.size(); i++) {
					fullMessage.append("\n\t").append(unmatchedExcludes.get(i).getElementName()); //$NON-NLS-1$
				}

				throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, fullMessage.toString().trim(), null)); //$NON-NLS-1$
			}
		}

		return tgtInfoMap;
	}

	private static class TgtInfo implements ITargetInfo {
		private String fBuildCommand;
		private String fBuildWorkingDir;
		private IBuildInfo fBuildInfo;
		private String fBuildToolName;
		private IBuildTool fBuildTool;
		private String fOutputRoot;
		private String fOutput;
		private String fConvertedName;
		private List<IWRBuildTargetElement> fChildren;

		public TgtInfo() {
			super();
		}

		@Override
		public String getBuildCommand() {
			return fBuildCommand;
		}

		public void setBuildCommand(String command) {
			fBuildCommand = command;
		}

		@Override
		public String getBuildWorkingDir() {
			return fBuildWorkingDir;
		}

		public void setBuildWorkingDir(String dir) {
			fBuildWorkingDir = dir;
		}

		@Override
		public IBuildInfo getBuildInfo() {
			return fBuildInfo;
		}

		public void setBuildInfo(IBuildInfo info) {
			fBuildInfo = info;
		}

		@Override
		public String getBuildToolName() {
			return fBuildToolName;
		}

		public void setBuildToolName(String name) {
			fBuildToolName = name;
		}

		@Override
		public IBuildTool getBuildTool() {
			return fBuildTool;
		}

		public void setBuildTool(IBuildTool tool) {
			fBuildTool = tool;
		}

		@Override
		public String getOutputRoot() {
			return fOutputRoot;
		}

		public void setOutputRoot(String root) {
			fOutputRoot = root;
		}

		@Override
		public String getOutput() {
			return fOutput;
		}

		public void setOutput(String output) {
			fOutput = output;
		}

		@Override
		public String getConvertedName() {
			return fConvertedName;
		}

		public void setConvertedName(String name) {
			fConvertedName = name;
		}

		@Override
		public List<IWRBuildTargetElement> getChildren() {
			return fChildren;
		}

		public void setChildren(List<IWRBuildTargetElement> children) {
			fChildren = children;
		}
	}

	private ITargetInfo generateTargetInfo(IWRBuildTargetElement.IWRBuildTarget target, String spec, boolean bNeedChilds, List<String> errors,
			List<IWRBuildTargetElement> unresolvedChilds, List<IWRBuildTargetElement> unmatchedExcludes) {
		String buildToolName = target.getBuildToolName();
		if ((buildToolName != null) && (buildToolName.length() > 0)) {

			if (!WRBuildManager.getInstance().isBuildSpecEnabled(target.getReadOnlyLeveledAttributes(), spec)) {
				return null;
			}

			IBuildInfo tgtInfo = WRBuildInterfaces.getInstance().getReadOnlyBuildInfo(target);
			IBuildTool targetTool = tgtInfo.fetchBuildTool(buildToolName);
			if (targetTool == null) {
				if (errors != null) {
					String targetName = target.getElementName();
					errors.add(MessageFormat.format(Messages.WRTgtCentricBuildImpl_unresolved_build_tool, new Object[] { buildToolName, targetName }));
				}

				return null;
			}
			String outPutName = targetTool.fetchDerivedFileSignatures(spec).replaceAll("\\*", target.getTargetName()).trim(); //$NON-NLS-1$

			TgtInfo targetInfo = new TgtInfo();
			targetInfo.setBuildCommand(fWRBuild.getBuildCommand(spec, -1));
			targetInfo.setBuildWorkingDir(fWRBuild.getMakefileDir(spec, fResource, true));
			targetInfo.setBuildInfo(tgtInfo);
			targetInfo.setBuildToolName(buildToolName);
			targetInfo.setBuildTool(targetTool);

			String convName = target.getElementName().replaceAll(" ", "\\\\ "); //$NON-NLS-1$ //$NON-NLS-2$
			String outputRoot = new StringBuilder(convName).append("/$(MODE_DIR)/").toString(); //$NON-NLS-1$
			targetInfo.setOutputRoot(outputRoot);

			String targetOutput = new StringBuilder(outputRoot).append(outPutName.replaceAll(" ", "\\\\ ")).toString();  //$NON-NLS-1$//$NON-NLS-2$
			targetInfo.setOutput(targetOutput);

			targetInfo.setConvertedName(convName);
			if (bNeedChilds) {
				targetInfo.setChildren(getChildren(target, true, errors, unresolvedChilds, unmatchedExcludes, null));
			}

			return targetInfo;
		}

		return null;
	}

	@Override
	public List<IWRBuildTargetElement> getChildren(IWRBuildTargetElement element) {
		return getChildren(element, false, null, null, null, null);
	}

	@Override
	public IFile[] getTargetContents(IWRBuildTargetElement element) {
		IFile[] ret = null;

		ArrayList<IFile> resources = getTargetContentList(element);
		ret = resources.toArray(new IFile[resources.size()]);

		return ret;
	}

	private ArrayList<IFile> getTargetContentList(IWRBuildTargetElement element) {
		ArrayList<IFile> resources = new ArrayList<IFile>();

		IWRBuildTargetElement target;
		List<IWRBuildTargetElement> targets = new ArrayList<IWRBuildTargetElement>();
		if (element == null) {
			targets.addAll(WRProjectPropertyManager.getInstance().getBuildTargets(fResource.getProject()));
		} else {
			targets.add(element);
		}

		for (Iterator<IWRBuildTargetElement> itTargets = targets.iterator(); itTargets.hasNext();) {
			target = itTargets.next();

			// add subfolder/file objects
			IWRBuildTargetElement child;
			for (Iterator<IWRBuildTargetElement> itChilds = getChildren(target, true, null, null, null, null).iterator(); itChilds.hasNext();) {
				child = itChilds.next();
				IResource elem = child.getResource();
				if (elem instanceof IFile) {
					resources.add((IFile) elem);
				}
			}
		}

		return resources;
	}

	/**
	 * Check validity of children, target is assumed to be valid anyway
	 * 
	 * @param element
	 * @param bAddRecursive
	 * @param errors
	 */
	@SuppressWarnings("unchecked")
	private List<IWRBuildTargetElement> getChildren(IWRBuildTargetElement element, boolean bAddRecursive, List<String> errors,
			List<IWRBuildTargetElement> unresolvedChilds, List<IWRBuildTargetElement> unmatchedExcludes, List<IWRBuildTargetElement> parentRawChildren) {
		List<IWRBuildTargetElement> children = null;

		if ((element instanceof WRBuildTargetContainer) || (element instanceof WRVirtualBuildTargetFolder)) {
			if (element instanceof WRBuildTargetFolder) {
				// get expansion of folder members
				WRBuildTargetFolder folder = (WRBuildTargetFolder) element;

				/**
				 * get build tool attributes from the folder explicitly specified children - will take precedence in contrast to
				 * regular folder children
				 */
				children = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement>());

				if (folder.getExcludedRawChildren() != null) {
					if (!bAddRecursive) {
						children.addAll(folder.getExcludedRawChildren());
					}

					// fill exclude array with the children which have not
					// been found as member of the container !
					if (unmatchedExcludes != null) {
						for (Iterator<IWRBuildTargetElement> itEx = folder.getExcludedRawChildren().iterator(); itEx.hasNext();) {
							IWRBuildTargetElement elem = itEx.next();
							if (!elem.getElementName().matches(".*[\\*|\\?|\\;]+.*")) { //$NON-NLS-1$
								IResource member = null;
								IResource resFolder = folder.getResource();
								if (resFolder != null && resFolder instanceof IContainer) {
									member = ((IContainer) resFolder).findMember(elem.getElementName());
								}
								if (member == null) {
									unmatchedExcludes.add(elem);
								}
							}
						}
					}
				}

				if (bAddRecursive) {
					IResource elem = folder.getResource();
					if (elem != null) {
						IProject proj = elem.getProject();
						if (!fReferencedProjects.contains(proj)) {
							fReferencedProjects.add(proj);
						}
						if (!proj.isOpen()) {
							return Collections.<IWRBuildTargetElement> emptyList();
						}
					} else if (errors != null) {
						IWRBuildTargetElement target;
						for (target = element; target.getParent() != null; target = target.getParent());
						String targetName = target.getElementName();
						errors.add(MessageFormat.format(Messages.WRTgtCentricBuildImpl_unresolved_folder_reference, new Object[] {
								folder.getElementName(), targetName }));
					}
				}

				boolean bRecursive = folder.isRecursiveContents();
				List<IWRBuildTargetElement> rawChildren = new ArrayList<IWRBuildTargetElement>(folder.getRawChildren());
				List<WRVirtualBuildTargetFolder> virtualChildren = WRBuildTargetAttributesFactory.getInstance(folder.getProject()).getVirtualChildren(
						folder);

				// add subfolder/file objects
				IResource folderElement = folder.getResource();
				if ((folderElement != null) && (folderElement instanceof IContainer)) {
					List<IResource> folderChildren = WRResourceTreeManager.getInstance().getChildren((IContainer) folderElement);
					for (int iChild = 0; iChild < folderChildren.size(); iChild++) {
						boolean bNeedChildren = false;
						IResource child = folderChildren.get(iChild);

						WRBuildTargetElement elem = null;
						if (child instanceof IFile) {
							String buildToolName = isGeneratingObject(child);
							if (buildToolName != null) {
								elem = new WRVirtualBuildTargetFile(folder, folder, child);
								// build tool derived from the file name; may be
								// replaced by a matching raw child
								elem.setBuildToolName(buildToolName, false);
								if (folder.isFileExcluded((WRVirtualBuildTargetFile) elem)) {
									elem = null;
								}
							}
						} else if (bRecursive && (child instanceof IFolder)) {
							if (!WRBuildManager.getInstance().isRedirectionDirectory((IFolder) child)) {
								elem = new WRVirtualBuildTargetFolder(folder, folder, child);
								if (folder.isFolderExcluded((WRVirtualBuildTargetFolder) elem)) {
									elem = null;
								}
								bNeedChildren = bAddRecursive;
							}
						}

						if (elem != null) {
							// merge with indexed raw children - found ?
							int iRawIndex = rawChildren.indexOf(elem);
							if (iRawIndex != -1) {
								WRBuildTargetElement rawElem = (WRBuildTargetElement) rawChildren.get(iRawIndex);
								rawElem.setBuildToolName(elem.getBuildToolName(), false);
								elem = rawElem;
								rawChildren.remove(rawElem);
							}

							// merge with indexed virtual children - found ?
							int iVirtualIndex = virtualChildren.indexOf(elem);
							if (iVirtualIndex != -1) {
								elem = virtualChildren.get(iVirtualIndex);
							}

							if (bNeedChildren) {
								children.addAll(getChildren(elem, true, errors, unresolvedChilds, unmatchedExcludes, rawChildren));
							}
							children.add(elem);
						}
					}

					// analyze rest children - if any unresolved references
					// -present
					if (rawChildren.size() > 0 && unresolvedChilds != null) {
						for (int i = 0; i < rawChildren.size(); i++) {
							IWRBuildTargetElement cld = rawChildren.get(i);
							// only checked if the project is open
							if ((cld.getProject().isOpen()) && !isUnresolvedExcluded(cld, folder))
								unresolvedChilds.add(cld);
						}
					}
				}
			} else if (element instanceof WRBuildTargetContainer) {
				// get children of this folder
				List<IWRBuildTargetElement> rawChildren = element.getRawChildren();

				if (element instanceof WRBuildTarget) {
					String buildTool = ((WRBuildTarget) element).getBuildToolName();
					// non existing buildtool --> no children needed since they
					// can't be processed
					if (buildTool == null) {
						return Collections.<IWRBuildTargetElement> emptyList();
					}
				}

				if (bAddRecursive) {
					String buildTool;
					children = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement>());

					for (Iterator<IWRBuildTargetElement> itChilds = rawChildren.iterator(); itChilds.hasNext();) {
						WRBuildTargetElement child = (WRBuildTargetElement) itChilds.next();
						if ((child instanceof WRBuildTargetContainer) || (child instanceof WRVirtualBuildTargetFolder)) {
							children.addAll(getChildren(child, true, errors, unresolvedChilds, unmatchedExcludes, rawChildren));
							children.add(child);
						} else if (child instanceof WRBuildTargetFile) {
							// get build tool of resource; only object
							// generating files are added
							IResource elem = child.getResource();
							if (elem != null) {
								buildTool = isGeneratingObject(elem);
								if (buildTool != null) {
									child.setBuildToolName(buildTool, false);
									children.add(child);

									// projects of the files need to be
									// tracked for rebuilds
									if (bAddRecursive) {
										IProject proj = elem.getProject();
										if (!fReferencedProjects.contains(proj))
											fReferencedProjects.add(proj);
									}
								}
							} else if (errors != null) {
								IWRBuildTargetElement target;
								for (target = element; target.getParent() != null; target = target.getParent());
								String targetName = target.getElementName();
								errors.add(MessageFormat.format(Messages.WRTgtCentricBuildImpl_unresolved_file_reference, new Object[] {
										child.getElementName(), targetName }));
							}
						} else if (child instanceof WRBuildTargetReference) {
							// get referenced project/target
							IResource elem = child.getResource();
							boolean bValid = false;
							if ((elem != null) && (elem instanceof IProject)) {
								WRBuild refBld = WRBuildFactory.getInstance((IProject) elem).getWRBuild((IProject) elem);
								String activeSpec = fWRBuild.getActiveBuildSpec();
								if (refBld != null) {
									ITargetInfo tgtInfo = refBld.getTargetInfo(child.getElementName(), activeSpec);
									if (tgtInfo != null) {
										bValid = true;
									} else {
										// no target info - check against the
										// target names of the referenced project
										String targetName = (new Path(child.getElementName())).lastSegment();
										for (Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance()
												.getBuildTargets(refBld.fProject).iterator(); itTargets.hasNext()
												&& !bValid;) {
											IWRBuildTargetElement tgt = itTargets.next();
											if (tgt.getElementName().equals(targetName)) {
												bValid = true;
											}
										}
									}
								}
							}
							if (!bValid && errors != null) {
								IWRBuildTargetElement target;
								for (target = element; target.getParent() != null; target = target.getParent());
								String targetName = target.getElementName();
								errors.add(MessageFormat.format(Messages.WRTgtCentricBuildImpl_unresolved_target_reference, new Object[] {
										child.getElementName(), targetName }));
							}
							children.add(child);
						}
					}

					return children;
				}
				children = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement>());

				// add subfolder/file objects
				for (Iterator<IWRBuildTargetElement> itChilds = rawChildren.iterator(); itChilds.hasNext();) {
					WRBuildTargetElement child = (WRBuildTargetElement) itChilds.next();
					if (child instanceof WRBuildTargetFile) {
						IResource elem = child.getResource();
						if (elem != null) {
							String buildTool = isGeneratingObject(elem);
							if (buildTool != null) {
								child.setBuildToolName(buildTool, false);
							}
						}
					}

					children.add(child);
				}

				return children;
			} else if (element instanceof WRVirtualBuildTargetFolder) {
				if (((WRVirtualBuildTargetFolder) element).isExclude())
					return null;
				// get expansion of folder members
				WRBuildTargetFolder folder = ((WRVirtualBuildTargetFolder) element).getContainingFolder();

				/**
				 * get build tool attributes from the folder explicitly specified children - will take precedence in contrast to
				 * regular folder children
				 */
				children = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement>());

				List<IWRBuildTargetElement> rawChildren = parentRawChildren;
				if (rawChildren == null) {
					rawChildren = new ArrayList<IWRBuildTargetElement>(folder.getRawChildren());
				}
				List<WRVirtualBuildTargetFolder> virtualChildren = WRBuildTargetAttributesFactory.getInstance(folder.getProject()).getVirtualChildren(
						folder);

				// add subfolder/file objects
				IResource folderElement = element.getResource();
				if ((folderElement != null) && (folderElement instanceof IContainer)) {
					List<IResource> elementChildren = WRResourceTreeManager.getInstance().getChildren((IContainer) folderElement);
					for (int iChild = 0; iChild < elementChildren.size(); iChild++) {
						boolean bNeedChildren = false;
						IResource child = elementChildren.get(iChild);

						WRVirtualBuildTargetElement elem = null;
						if (child instanceof IFile) {
							String buildToolName = isGeneratingObject(child);
							if (buildToolName != null) {
								elem = new WRVirtualBuildTargetFile(folder, element, child);
								elem.setBuildToolName(buildToolName, false);
								if (folder.isFileExcluded((WRVirtualBuildTargetFile) elem)) {
									elem = null;
								}
							}
						} else if (child instanceof IFolder) {
							if (!WRBuildManager.getInstance().isRedirectionDirectory((IFolder) child)) {
								elem = new WRVirtualBuildTargetFolder(folder, element, child);
								if (folder.isFolderExcluded((WRVirtualBuildTargetFolder) elem)) {
									elem = null;
								}
								bNeedChildren = bAddRecursive;
							}
						}

						if (elem != null) {
							// merge with indexed raw children - found ?
							int iRawIndex = rawChildren.indexOf(elem);
							if (iRawIndex != -1) {
								WRVirtualBuildTargetElement rawElem = (WRVirtualBuildTargetElement) rawChildren.get(iRawIndex);
								rawElem.setParent((WRVirtualBuildTargetElement) element);
								rawElem.setBuildToolName(elem.getBuildToolName(), false);
								elem = rawElem;
								rawChildren.remove(rawElem);
							}

							// merge with indexed virtual children - found ?
							int iVirtualIndex = virtualChildren.indexOf(elem);
							if (iVirtualIndex != -1) {
								elem = virtualChildren.get(iVirtualIndex);
							}

							if (bNeedChildren) {
								children.addAll(getChildren(elem, true, errors, unresolvedChilds, unmatchedExcludes, rawChildren));
							}

							children.add(elem);
						}
					}
				}
			}
		} else {
			return Collections.<IWRBuildTargetElement> emptyList();
		}

		return children;
	}

	private boolean isUnresolvedExcluded(IWRBuildTargetElement cld, WRBuildTargetFolder folder) {
		if (cld != null && (cld instanceof WRVirtualBuildTargetElement)) {
			if (cld instanceof WRVirtualBuildTargetFile) {
				if (folder.isFileExcluded((WRVirtualBuildTargetFile) cld)) {
					return true;
				} else {
					return isUnresolvedExcluded(cld.getParent(), folder);
				}
			} else if (cld instanceof WRVirtualBuildTargetFolder) {
				if (folder.isFolderExcluded((WRVirtualBuildTargetFolder) cld)) {
					return true;
				} else {
					return isUnresolvedExcluded(cld.getParent(), folder);
				}
			} else
				return false;
		}
		return false;
	}

	/**
	 * evaluate if specified resource will generate some object files
	 * 
	 * @param res
	 * @return build tool name if available otherwise null
	 */
	private synchronized String isGeneratingObject(IResource res) {
		if (fPatternObjectTools == null) {
			fPatternObjectTools = new HashMap<Pattern, String>();
			String[] buildTools = fInfoNew.keysBuildTool();
			for (int iBT = 0; iBT < buildTools.length; iBT++) {
				String buildToolName = buildTools[iBT];
				IBuildTool tool = fInfoNew.fetchBuildTool(buildToolName);
				if (tool != null) {
					String sigTool = tool.getSignatures();
					if ((sigTool.length() > 0) && tool.isTargetObject()) {
						fPatternObjectTools.put(WRBuild.createPattern(sigTool), buildToolName);
					}
				}
			}
		}

		Pattern filePattern;
		for (Iterator<Pattern> itPattern = fPatternObjectTools.keySet().iterator(); itPattern.hasNext();) {
			filePattern = itPattern.next();
			if (filePattern.matcher(res.getName()).matches()) {
				return fPatternObjectTools.get(filePattern);
			}
		}

		return null;
	}

	@Override
	public IWRBuildTargetElement[] getBuildTargetElements(IFile file) {
		IWRBuildTargetElement fileElement;
		IWRBuildTargetElement target;
		ArrayList<IWRBuildTargetElement> elems = new ArrayList<IWRBuildTargetElement>();
		for (Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(fResource.getProject())
				.iterator(); itTargets.hasNext();) {
			target = itTargets.next();
			fileElement = findFileinBuildTargetElements(target, file);
			if (fileElement != null) {
				elems.add(fileElement);
			}
		}

		if (elems.isEmpty()) {
			return null;
		}

		return elems.toArray(new IWRBuildTargetElement[elems.size()]);

	}

	private IWRBuildTargetElement findFileinBuildTargetElements(IWRBuildTargetElement elem, IFile file) {
		IWRBuildTargetElement child;

		for (Iterator<IWRBuildTargetElement> itChilds = getChildren(elem).iterator(); itChilds.hasNext();) {
			child = itChilds.next();
			IResource res = child.getResource();
			if (child instanceof WRBuildTargetFile) {
				if (res != null && res.equals(file))
					return child;
			} else if (child instanceof WRBuildTargetFolder) {
				if (res != null && res instanceof IContainer && file.getProject().equals(res.getProject())) {
					IPath newRelPath = null;

					if (((WRBuildTargetFolder) child).isRecursiveContents()) {
						if (res.getFullPath().isPrefixOf(file.getFullPath())) {
							newRelPath = file.getFullPath().removeFirstSegments(res.getFullPath().segmentCount()).setDevice(null);
						}
					} else
						newRelPath = new Path(file.getName());

					if (newRelPath != null) {
						IContainer contFolder = (IContainer) res;

						IResource fileElem = null;
						fileElem = contFolder.findMember(newRelPath);

						if (fileElem != null && fileElem.equals(file)) {
							if (child.hasChildsWithSpecificAttributes()) {
								List<IWRBuildTargetElement> attCld = child.getChildsWithSpecificAttributes();
								HashMap<IResource, IWRBuildTargetElement> attRes = new HashMap<IResource, IWRBuildTargetElement>();
								for (Iterator<IWRBuildTargetElement> it = attCld.iterator(); it.hasNext();) {
									IWRBuildTargetElement cldElement = it.next();
									attRes.put(cldElement.getResource(), cldElement);
								}
								if (attRes.containsKey(file)) {
									return attRes.get(file);
								} else {
									// look for an enclosing folder with specific attributes
									newRelPath = newRelPath.removeLastSegments(1); 
									while (newRelPath.segmentCount() > 0) {
										IResource cld = contFolder.findMember(newRelPath);
										if (cld != null && attRes.containsKey(cld)) {
											return attRes.get(cld);										}
										newRelPath = newRelPath.removeLastSegments(1); //remove segment
									}
								}
							}

							List<IWRBuildTargetElement> children = null;
							if (!buildTargetEleChildMap.containsKey(child)) {
								children = getChildren(child, true, null, null, null, null);
								buildTargetEleChildMap.put(child, children);
							} else {
								children = buildTargetEleChildMap.get(child);
							}
							for (Iterator<IWRBuildTargetElement> itFolderChilds = children.iterator(); itFolderChilds.hasNext();) {
								IWRBuildTargetElement folderChild = itFolderChilds.next();
								if (folderChild.getResource() == null)
									break;
								if (folderChild.getResource().equals(file)) {
									return folderChild;
								}
							}
							// not found in the cached children: refresh them,
							// except for header files
							if (!file.getName().endsWith(".h")) { //$NON-NLS-1$
								children = getChildren(child, true, null, null, null, null);
								buildTargetEleChildMap.put(child, children);

								for (Iterator<IWRBuildTargetElement> itFolderChilds = children.iterator(); itFolderChilds.hasNext();) {
									IWRBuildTargetElement folderChild = itFolderChilds.next();
									if (folderChild.getResource().equals(file)) {
										return folderChild;
									}
								}
								return child;
							} else {
								return child;
							}
						}
					}
				}
			} else if (child instanceof WRBuildTargetContainer) {
				IWRBuildTargetElement subChild;
				subChild = findFileinBuildTargetElements(child, file);
				if (subChild != null)
					return subChild;
			}
		}
		return null;

	}
}
