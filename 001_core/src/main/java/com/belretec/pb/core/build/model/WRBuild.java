package com.belretec.pb.core.build.model;

import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.WRCoreMessages;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.build.extensions.WRBuildExtensionFactory;
import com.belretec.pb.core.project.model.WRLeveledAttributes;
import com.belretec.pb.core.project.model.WRProjectAttributesManager;
import com.belretec.resources.core.substitution.SubstitutionManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Provides access to build related information of a project.
 */
public class WRBuild implements IWRBuild {

    /**
     * Implementation. 
     */
    private WRBuildImpl fImpl;
    
    /**
     * The project. 
     */
    protected IProject fProject;
    
    /**
     * The active buildspec stored for the IDE. Persistently.
     */
    private String fActiveBuildSpec;
    
    /**
     * The debug mode stored for the IDE. Persistently.
     */
    private boolean fDebugMode;
    
    /**
     * Persistent properties loaded trigger flag.
     */
    private boolean fPropertiesLoaded = false;
    
    /**
     * Session scoped flag indicating if Makefiles are up-to-date.
     * E.g. to avoid redundant recalculation of Makefiles when performing multiple builds.
     */
    private static QualifiedName fMakefilesUpToDate = new QualifiedName("com.belretec.pb.core.build",
            "MakefilesUpToDate");
    

    /**
     * Default name of active user
     */
    protected static final String DEFAULT_ACTIVE_USER = "None";
    
    /**
     * Stored buildspec active for the IDE
     */
    protected static final String ACTIVE_BUILDSPEC = "ActiveBuildSpec";
    
    /**
     * Stored previous build mode active for the IDE
     */
    protected static final String DEBUG_MODE = "DebugMode";
    
    /**
     * Indicator if makefiles are up to date
     */
    protected static final String MAKEFILES_UP_TO_DATE = "MakefilesUpToDate"; 
    
    /**
     * Internal Makefile identifier
     */
    protected static final String IDE_MAKEFILE_IDENTIFIER = "# Wind River Workbench generated Makefile.";

    /**
     * Internal name of virtual build spec for selecting all enabled build specs
     */
    protected static final String BUILDSUPPORTALLBUILDSPECS = "__ALL_BUILDSPECS__";

    /**
     * Directory for debug binaries
     */
    protected static final String DEBUG_MODE_DIR = "Debug";
    
    /**
     * Directory for release binaries
     */
    protected static final String NONDEBUG_MODE_DIR = "NonDebug";
    
    
    /**
     * Constructor.
     * 
     * @param proj the corresponding project
     */
    protected WRBuild(IProject proj) {
        fProject = proj;
        fImpl = new WRTgtCentricBuildImpl(this, fProject);
        resetMakefileStatus();
    }
    
    /**
     * Gets the corresponding project of this make manager.
     * 
     * @return the project
     */
    @Override
    public IProject getProject() {
        return fProject;
    }
    
    /**
     * Resets the indicator for session wide makefile status.
     */
    protected synchronized void resetMakefileStatus() {
        try {
            // Clears the session flag on construction so Makefiles are regenerated at least once
            // per session.
            fProject.setSessionProperty(fMakefilesUpToDate, null);
        }
        catch (CoreException e) {
            // ignore
        }
    }
    
    /**
     * Sets the indicator for session wide makefile status.
     * 
     * @param spec the build spec
     */
    protected synchronized void setMakefileUpToDate(String spec) {
        try {
            fProject.setSessionProperty(fMakefilesUpToDate, spec);
        }
        catch (CoreException e) {
            // ignore
        }
    }
    
    /**
     * Gets the indicator for session wide makefile status.
     * 
     * @param spec the build spec
     * @return true if makefiles are up to date
     */
    protected synchronized boolean isMakefileUpToDate(String spec) {
        try {
            Object prop = fProject.getSessionProperty(fMakefilesUpToDate);
            if (prop == null) {
                return false;
            }
            // Up to date only for the exact spec stored; any other spec or a cleared property
            // means stale.
            return spec.equals(prop);
        }
        catch (CoreException e) {
            // ignore
        }
        return false;
    }

    /**
     * Handles a change of the WRProject file by resetting the redirection
     * directories and delegating to the implementation.
     */
    protected synchronized void handleWRProjectFileChange() {
        // Redirection dirs are reset before the implementation reloads, so it sees the new
        // settings.
        WRBuildFactory.getInstance(getProject()).resetRedirectionDirs();
        fImpl.handleWRProjectFileChange();
    }

    /**
     * Handles a change in the content of the given projects.
     * 
     * @param changedProjects the changed projects
     */
    protected void handleProjectContentChange(Set<IProject> changedProjects) {
        fImpl.handleProjectContentChange(changedProjects);
    }

    /**
     * Loads the persistent properties for build spec and mode.
     */
    private void loadPersistentProperties() {
        // Defaults come from the build info first; stored persistent properties override them
        // below. An empty stored spec does not override.
        fActiveBuildSpec = getBuildInfo().getDefaultBuildSpec();
        if (fActiveBuildSpec.length() > 0) {
            // Check if the build spec is enabled
            WRLeveledAttributes att = WRProjectAttributesManager
                    .getInstance(fProject).getReadOnlyLeveledAttributes(
                            fProject);
            if (att.hasAttribute("BuildSupportForBuildSpecs")) {
                List<?> specs = (List<?>) att
                        .getAttribute("BuildSupportForBuildSpecs");
                // If the default spec is not among the enabled specs, the first enabled spec is
                // taken. An empty enabled list leaves the default spec.
                if ((specs != null) && !specs.isEmpty() && !specs.contains(fActiveBuildSpec)) {
                    fActiveBuildSpec = (String) specs.get(0);
                }
            }
        }
        else if (isUserBuildSupportEnabled("")) {
            fActiveBuildSpec = DEFAULT_ACTIVE_USER;
        }
        fDebugMode = getBuildInfo().getDefaultDebugMode();
        QualifiedName keyBuildSpec = new QualifiedName(
                "com.belretec.pb.core.build", ACTIVE_BUILDSPEC);
        QualifiedName keyDebugMode = new QualifiedName(
                "com.belretec.pb.core.build", DEBUG_MODE);
        try {
            String buildSpec = fProject.getPersistentProperty(keyBuildSpec);
            if (buildSpec != null && !buildSpec.isEmpty()) {
                fActiveBuildSpec = buildSpec;
            }

            String debugMode = fProject.getPersistentProperty(keyDebugMode);
            if (debugMode != null) {
                fDebugMode = Boolean.valueOf(debugMode).booleanValue();
            }
        }
        catch (CoreException e) {
            // ignore
        }
    }

    /**
     * Saves the persistent properties for build spec and mode.
     */
    private void savePersistentProperties() {
        QualifiedName keyBuildSpec = new QualifiedName(
                "com.belretec.pb.core.build", ACTIVE_BUILDSPEC);
        QualifiedName keyDebugMode = new QualifiedName(
                "com.belretec.pb.core.build", DEBUG_MODE);
        try {
            fProject.setPersistentProperty(keyBuildSpec, fActiveBuildSpec);
            fProject.setPersistentProperty(keyDebugMode, Boolean
                    .toString(fDebugMode));
        }
        catch (CoreException e) {
            // ignore
        }
    }

    /**
     * Writes the given Makefile template to the project's .wrmakefile.
     * 
     * @param makefileTemplate the Makefile template content
     */
    @SuppressWarnings("resource")
    public void setMakefileTemplate(String makefileTemplate) {
        IPath projectLocation = getSourceDir(true);
        // A project without a file-system location gets no template written.
        if (projectLocation != null) {
            IPath elementSavePath = projectLocation.append(".wrmakefile");
            FileOutputStream file = null;
            try {
                file = new FileOutputStream(elementSavePath.toFile());
                // Written with the platform default charset; write errors are logged, not thrown.
                file.write(makefileTemplate.getBytes());
                file.flush();
            }
            catch (IOException e) {
                String errorDesc = MessageFormat.format(
                        WRCoreMessages.WRBuild_error_writing_makefile_template,
                        ".wrmakefile");
                CorePBPlugin.getDefault().logError(errorDesc, e);
            }
            finally {
                if (file != null) {
                    try {
                        file.close();
                    }
                    catch (IOException e) {
                        String errorDesc = MessageFormat
                                .format(
                                        WRCoreMessages.WRBuild_error_writing_makefile_template,
                                        ".wrmakefile");
                        CorePBPlugin.getDefault().logError(errorDesc, e);
                    }
                }
            }
        }
    }

    /**
     * Gets the source directory.
     * 
     * @param bAbsolute <code>true</code> if the absolute directory is requested, <code>false</code>
     *            for the workspace relative one.
     * @return the source directory
     */
    @Override
    public IPath getSourceDir(boolean bAbsolute) {
        IPath p = null;
        if (bAbsolute) {
            p = fProject.getLocation();
        }
        else {
            p = fProject.getFullPath();
        }
        return p;
    }

    /**
     * Gets the root directory for redirection.
     * 
     * @return the root directory for redirection, <code>null</code> if no redirection defined
     */
    @Override
    public IPath getRedirectionRootDir() {
        IPath p = null;
        String root = getBuildInfo().getRedirectionDirRoot();
        // An empty redirection root means no redirection, and null is returned. Variable
        // substitution failures are ignored, and the unexpanded root is used.
        if (root.length() > 0) {
            IStringVariableManager manager = VariablesPlugin.getDefault()
                    .getStringVariableManager();
            try {
                root = manager.performStringSubstitution(root);
            }
            catch (CoreException e) {
                // ignore
            }
            p = new Path(WindUtils
                    .expandPath(WRProjectPropertyManager.getInstance()
                            .getPlatform(getProject()), root));
        }

        return p;
    }

    /**
     * Gets the Makefile directory for the active build spec.
     * 
     * @return the Makefile directory
     */
    @Override
    public String getMakefileDir() {
        return getMakefileDir(getActiveBuildSpec());
    }

    /**
     * Gets the Makefile directory for the given build spec.
     * 
     * @param spec the build spec
     * @return the Makefile directory
     */
    @Override
    public String getMakefileDir(String spec) {
        return getMakefileDir(spec, null, false);
    }

    /**
     * Gets the Makefile directory for the given build spec, optionally relative to a resource.
     * 
     * @param spec the build spec
     * @param relRes the resource the path is relative to
     * @param bIgnore whether the project root is ignored when making the path relative
     * @return the Makefile directory
     */
    protected String getMakefileDir(String spec, IResource relRes, boolean bIgnore) {
        // With a redirection root the Makefile directory becomes root + workspace-relative project
        // path + per-spec redirection dir. Without it, the project location is the base. For
        // example, root "/out", project "/p" and spec dir "spec1" give "/out/p/spec1".
        IPath p = getRedirectionRootDir();
        if (p == null) {
            p = getSourceDir(true);
        }
        else {
            // Append the workspace relative project path to the redirection root
            p = p.append(getSourceDir(false));
        }
        if (p != null) {
            String redirectionRootDir = getBuildInfo().fetchRedirectionDir(spec);
            if (redirectionRootDir.length() > 0) {
                p = p.append(redirectionRootDir);
            }

            if (relRes != null) {
                return WRGnuMakeGenerator.makePathRelative(relRes, p, bIgnore);
            }
            else {
                return p.toString();
            }
        }
        // Returns "" only when the project has no location, such as a project that is not yet on
        // disk.
        return "";
    }

    /**
     * Gets the fully qualified passed targets for the given build spec.
     * 
     * @param buildSpec the active build spec
     * @return the passed targets
     */
    @Override
    public synchronized List<String> getFullQualifiedPassedTargets(
            String buildSpec) {
        return fImpl.getFullQualifiedPassedTargets(buildSpec);
    }

    /**
     * @see com.belretec.pb.core.api.build.IWRBuild#isUserBuildSupportEnabled(String)
     */
    @Override
    public boolean isUserBuildSupportEnabled(String buildSpec) {
        boolean result = false;

        WRLeveledAttributes att = WRProjectAttributesManager
                .getInstance(fProject).getReadOnlyLeveledAttributes(fProject);
        if (att
                .hasAttribute("BuildSupportEnabled")) {
            // BuildSupportEnabled is read as an Integer: 2 means user-defined build support, 1
            // means managed.
            result = (Integer) att
                    .getAttribute("BuildSupportEnabled") == 2;
        }

        // An empty spec or "None" skips the per-spec check, so only the global setting counts.
        if (result && buildSpec.length() > 0 && !buildSpec.equals("None")) {
            result = isEnabledForBuildSpec(buildSpec, att);
        }
        return result;
    }

    /**
     * @see com.belretec.pb.core.api.build.IWRBuild#isManagedBuildSupportEnabled(String)
     */
    @Override
    public boolean isManagedBuildSupportEnabled(String buildSpec) {
        boolean result = false;
        WRLeveledAttributes att = WRProjectAttributesManager
                .getInstance(fProject).getReadOnlyLeveledAttributes(fProject);
        if (att
                .hasAttribute("BuildSupportEnabled")) {
            result = (Integer) att
                    .getAttribute("BuildSupportEnabled") == 1;
        }

        if (result && buildSpec.length() > 0) {
            result = isEnabledForBuildSpec(buildSpec, att);
        }
        return result;
    }

    /**
     * @see com.belretec.pb.core.api.build.IWRBuild#isBuildSupportEnabled(String)
     */
    @Override
    public boolean isBuildSupportEnabled(String buildSpec) {
        if (isManagedBuildSupportEnabled(buildSpec)) {
            return true;
        }
        if (isUserBuildSupportEnabled(buildSpec)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if given buildspec is enabled.
     * 
     * @param buildSpec the buildspec
     * @param attributes the WRProject attributes
     * @return <code>true</code> if enabled
     */
    private boolean isEnabledForBuildSpec(String buildSpec,
            WRLeveledAttributes attributes) {
        boolean result = false;

        if (attributes
                .hasAttribute("BuildSupportForBuildSpecs")) {
            List<?> specs = (List<?>) attributes
                    .getAttribute("BuildSupportForBuildSpecs");
            if (specs != null) {
                // The virtual spec "__ALL_BUILDSPECS__" is enabled only if every defined spec is
                // listed; with no defined specs it is trivially true.
                if (buildSpec.equals(BUILDSUPPORTALLBUILDSPECS)) {
                    String[] buildSpecs = getBuildInfo().getBuildSpec();
                    // All build specs have to be enabled
                    result = true;
                    for (int iSpec = 0; iSpec < buildSpecs.length && result; iSpec++) {
                        String spec = buildSpecs[iSpec];
                        result = specs.contains(spec);
                    }
                }
                else {
                    result = specs.contains(buildSpec);
                }
            }
        }
        else {
            // In case of missing defined build supports for buildspecs, all
            // buildspecs are
            // implicitly activated.
            result = Arrays.asList(getBuildInfo().getBuildSpec()).contains(
                    buildSpec);
        }
        return result;
    }

    /**
     * Gets the enabled buildspec configurations for the project.
     * 
     * @return the enabled buildspec configurations
     */
    protected List<String> getEnabledBuildSpecs() {
        return WRBuildManager.getInstance().getEnabledBuildSpecs(
                WRProjectAttributesManager.getInstance(fProject)
                        .getReadOnlyLeveledAttributes(fProject));
    }

    /**
     * Gets a read-only instance of build data contained in the project.
     * 
     * @return build data container instance to read data.
     */
    @Override
    public IWRBuildInterfaces.IBuildInfo getBuildInfo() {
        return fImpl.getBuildInfo();
    }

    /**
     * Gets a read-write instance of build data contained in the project.
     * 
     * @return build data container instance to read data.
     */
    @Override
    public IWRBuildInterfaces.IBuildInfo getBuildInfoCopy() {
        return fImpl.getBuildInfoCopy();
    }

    /**
     * Gets a read-only instance of build data contained in the project.
     * 
     * @param elem the build target element to get the properties for
     * @return build data container instance to read data.
     */
    @Override
    public IWRBuildInterfaces.IBuildInfo getBuildInfo(IWRBuildTargetElement elem) {
        return WRBuildInterfaces.getInstance().getReadOnlyBuildInfo(elem);
    }

    /**
     * Gets a read-write instance of build data contained in the project.
     * 
     * @param elem the build target element to get the properties for
     * @return build data container instance to read data.
     */
    @Override
    public IWRBuildInterfaces.IBuildInfo getBuildInfoCopy(IWRBuildTargetElement elem) {
        return WRBuildInterfaces.getInstance().getBuildInfo(elem);
    }

    /**
     * @see com.belretec.pb.core.api.build.IWRBuild#getTargetInfo(String,
     *      String)
     */
    @Override
    public ITargetInfo getTargetInfo(String elementName, String spec) {
        // Target info exists only for managed build support; otherwise null.
        if (isManagedBuildSupportEnabled(spec)) {
            return fImpl.getTargetInfo(elementName, spec);
        }
        return null;
    }

    /**
     * Generates the Makefiles ready for build.
     * 
     * @param force <code>true</code> to force the Makefile regeneration
     * @return true if generated successfully
     * @throws CoreException if generating Makefiles fails
     */
    @Override
    public boolean generateMakefiles(boolean force) throws CoreException {

        // The project is pre-added, so recursive calls through references skip regenerating it.
        List<IProject> alreadyUpdated = new ArrayList<IProject>();
        alreadyUpdated.add(fProject);
        return fImpl.generateMakefiles(force, getActiveBuildSpec(),
                alreadyUpdated);
    }

    /**
     * Generates the Makefiles ready for build.
     * 
     * @param force <code>true</code> to force the Makefile regeneration
     * @param spec the buildspec to generate the makefiles for
     * @param alreadyUpdated projects whose Makefiles are already updated, to avoid cycles
     * @return true if generated successfully
     * @throws CoreException if generating Makefiles fails
     */
    protected boolean generateMakefiles(boolean force, String spec,
            List<IProject> alreadyUpdated) throws CoreException {
        // Projects already in the list are skipped, which breaks cycles between referencing
        // projects; the caller's list is mutated.
        if (alreadyUpdated.contains(fProject)) {
            return true;
        }
        alreadyUpdated.add(fProject);
        return fImpl.generateMakefiles(force, spec, alreadyUpdated);
    }

    /**
     * Gets full build command.
     * 
     * @param specName the buildspec to build
     * @param iDebugMode 1 for debug, 0 for non-debug, -1 for the current debug mode
     * @return the build command
     */
    @Override
    public String getBuildCommand(String specName, int iDebugMode) {
        StringBuffer buildCommand = new StringBuffer();
        String value = getBuildInfo().getBuildCommand();
        buildCommand.append(value);

        // Managed builds pass BUILD_SPEC and DEBUG_MODE. iDebugMode -1 defers to make's own
        // DEBUG_MODE, and any other value appends nothing.
        if (isManagedBuildSupportEnabled("")) {
            buildCommand.append(" BUILD_SPEC="
                    + specName);
            if (iDebugMode == 1) {
                buildCommand.append(" DEBUG_MODE=1");
            }
            else if (iDebugMode == 0) {
                buildCommand.append(" DEBUG_MODE=0");
            }
            else if (iDebugMode == -1) {
                buildCommand.append(" DEBUG_MODE=$(DEBUG_MODE)");
            }
        }
        else if (isUserBuildSupportEnabled("")) {
            // User builds pass BUILD_SPEC only when specs are defined, then global macros, then
            // per-spec macro values resolved for specName.
            if (getBuildInfo().getBuildSpec().length > 0) {
                buildCommand.append(" BUILD_SPEC=" + specName);
            }

            // User global make macros
            String[] globalMacros = getBuildInfo().keysGlobalBuildMacro();
            for (int iMacro = 0; iMacro < globalMacros.length; iMacro++) {
                String globalMacroName = globalMacros[iMacro];
                IWRBuildInterfaces.IGlobalBuildMacro globalMacro = getBuildInfo()
                        .fetchGlobalBuildMacro(globalMacroName);
                if (globalMacro != null) {
                    String globalMacroValue = globalMacro.getValue();
                    buildCommand.append(" " + globalMacroName + "="
                            + globalMacroValue);
                }
            }

            // User make macros
            if (getBuildInfo().getBuildSpec().length > 0) {
                String[] specMacros = getBuildInfo().keysBuildMacro();
                for (int iMacro = 0; iMacro < specMacros.length; iMacro++) {
                    String macroName = specMacros[iMacro];
                    IWRBuildInterfaces.IBuildMacro macro = getBuildInfo().fetchBuildMacro(
                            macroName);
                    if (macro != null) {
                        String macroValue = macro.fetchValue(specName);
                        buildCommand.append(" " + macroName + "=" + macroValue);
                    }
                }
            }
        }

        String cmd = buildCommand.toString();
        // Expansion order: project substitutions, then Eclipse string variables (failures
        // ignored), then platform path expansion, then backslashes become forward slashes for
        // make.
        if (cmd.length() > 0) {
            SubstitutionManager substitutionManager = new SubstitutionManager(
                    fProject, true, specName);
            cmd = substitutionManager.expandSubstitutions(cmd);
            IStringVariableManager manager = VariablesPlugin.getDefault()
                    .getStringVariableManager();
            try {
                cmd = manager.performStringSubstitution(cmd);
            }
            catch (CoreException e) {
                // ignore
            }
            cmd = WindUtils.expandPath(WRProjectPropertyManager.getInstance()
                    .getPlatform(getProject()), cmd);
            cmd = cmd.replaceAll("\\\\", "/");
        }

        // Expand build command instrumentation for existing projects only
        if (!fProject.exists()) {
            return cmd;
        }
        return WRBuildExtensionFactory.getInstance()
                .expandBuildCommandInstrumentation(fProject, cmd);
    }

    /**
     * Gets full build command.
     * 
     * @return the build command
     */
    @Override
    public String getBuildCommand() {
        return getBuildCommand(getActiveBuildSpec(), getDebugMode() ? 1
                : 0);
    }

    /**
     * Gets the active buildspec.
     * 
     * @return the buildspec
     */
    @Override
    public String getActiveBuildSpec() {
        initPersistentProperties();
        return fActiveBuildSpec;
    }

    /**
     * Sets the active build spec and notify listeners.
     * 
     * @param spec the build spec to save.
     */
    @Override
    public void setActiveBuildSpec(String spec) {
        initPersistentProperties();
        // Listeners are notified only on an actual change, but the value is saved either way. A
        // null spec would make the next comparison throw.
        boolean bNotify = !fActiveBuildSpec.equals(spec);

        fActiveBuildSpec = spec;
        savePersistentProperties();

        if (bNotify) {
            WRBuildNotificationManager.getInstance().activeBuildSpecChanged(
                    fProject, fActiveBuildSpec);
        }
    }

    /**
     * Gets the active debug mode.
     * 
     * @return <code>true</code> for debug, else non-debug
     */
    @Override
    public boolean getDebugMode() {
        initPersistentProperties();
        return fDebugMode;
    }

    /**
     * Sets the active debug mode and notify listeners.
     * 
     * @param debug <code>true</code> for debug, else non-debug
     */
    @Override
    public void setDebugMode(boolean debug) {
        initPersistentProperties();
        // XOR is true exactly when the mode changes.
        boolean bNotify = fDebugMode ^ debug;

        fDebugMode = debug;
        savePersistentProperties();

        if (bNotify) {
            WRBuildNotificationManager.getInstance()
                    .activeDebugModeChanged(fProject, fDebugMode);
        }
    }

    /**
     * Gets the fully expanded target output name.
     * 
     * @param elementName the name of the build target
     * @param bAbsolute <code>true</code> if the absolute directory of the output for the target element is
     *            requested, <code>false</code> for project-relative
     * @return the output directory, <code>null</code> if none
     */
    public String getFullTargetOutputName(String elementName, boolean bAbsolute) {
        String spec = getActiveBuildSpec();
        if (!isManagedBuildSupportEnabled(spec)) {
            return null;
        }

        ITargetInfo tgtInfo = fImpl.getTargetInfo(elementName, spec);
        if (tgtInfo != null) {
            String target = tgtInfo.getOutput();
            if (target != null) {
                // Unescapes "\ " back to spaces before substituting $(MODE_DIR) with Debug or
                // NonDebug, so "$(MODE_DIR)/a.out" becomes "Debug/a.out".
                target = target.replaceAll("\\\\ ", " ");
                String modeDir = DEBUG_MODE_DIR;
                if (!getDebugMode()) {
                    modeDir = NONDEBUG_MODE_DIR;
                }
                String result = target.replaceAll("\\$\\(MODE_DIR\\)",
                        modeDir);
                if (bAbsolute) {
                    String root = getMakefileDir(spec);
                    // The absolute form prefixes the Makefile directory of the active spec.
                    result = root + "/" + result;
                }
                return result;
            }
        }

        return null;
    }

    /**
     * Expands INCLUDE directive macros.
     * 
     * @param includeList the current include list
     * @param allProjects the affected projects
     * @param resource the resource to get the makedir for
     * @param relRes the resource the path is relative to
     * @return the expanded macros
     * @exception CoreException if an error occurs
     */
    protected static String expandIncludes(String[] includeList,
            List<IProject> allProjects, IResource resource, IResource relRes)
            throws CoreException {
        StringBuffer expandedIncludes = new StringBuffer();

        for (int iInc = 0; iInc < includeList.length; iInc++) {
            String includePath = includeList[iInc];
            // Entries of the form "-I%Proj-<name>%<path>" are resolved against the named project
            // in allProjects. Anything before the marker is kept only when the marker sits past
            // index 2.
            int iProjExpandPos = includePath.indexOf("-I%Proj-");
            if (iProjExpandPos != -1) {
                if (iProjExpandPos > 2) {
                    expandedIncludes.append(includePath.substring(0,
                            iProjExpandPos));
                }
                includePath = includePath.substring(iProjExpandPos);
                Pattern patProject = Pattern
                        .compile("-I%Proj-([^%]+)%(.*)");
                Matcher m = patProject.matcher(includePath);
                if (m.matches()) {
                    String project = m.group(1);
                    String remaining = m.group(2);
                    boolean bFoundProject = false;
                    for (int iProj = 0; iProj < allProjects.size()
                            && !bFoundProject; iProj++) {
                        IProject prjMatch = allProjects.get(iProj);
                        if (prjMatch.getName().equals(project)) {
                            bFoundProject = true;
                            // Locate the include directory within project and
                            // use its location in case
                            // of virtual folder
                            String prjDir = null;
                            // The include folder is looked up as a workspace member so virtual or
                            // linked folders resolve to their real location. If it doesn't exist,
                            // the project's location plus the raw remainder is used.
                            IResource incPath = prjMatch.findMember(remaining);
                            if (incPath != null && incPath.exists()) {
                                // A member without a file-system location cannot be passed to the
                                // compiler, so the raw entry is appended and the whole expansion
                                // fails with a CoreException.
                                if (incPath.getLocation() == null) {
                                    expandedIncludes.append(includePath);
                                    String errorDesc = "Unable to expand Include Path '"
                                            + includePath
                                            + "' of '"
                                            + resource.getName()
                                            + "'. "
                                            + "Virtual folders have no phyiscal location and cannot be used directly!";
                                    throw new CoreException(new Status(
                                            IStatus.ERROR, "com.belretec.pb.core",
                                            -1, errorDesc, null));
                                }
                                if (relRes != null) {
                                    prjDir = WRGnuMakeGenerator
                                            .makePathRelative(relRes, incPath
                                                    .getLocation(), false);
                                }
                                else {
                                    prjDir = incPath.getLocation().toString();
                                }
                            }
                            else {
                                if (relRes != null) {
                                    prjDir = WRGnuMakeGenerator
                                            .makePathRelative(
                                                    relRes,
                                                    prjMatch.getLocation()
                                                            .append(remaining),
                                                    false);
                                }
                                else {
                                    // This is string concatenation, not path append, so the
                                    // remainder must begin with a separator to form a valid path.
                                    prjDir = prjMatch.getLocation().toString()
                                            + remaining;
                                }
                            }
                            expandedIncludes.append("-I"
                                    + escapeSpecialIncludeChars(prjDir));
                        }
                    }
                    // An unknown project aborts expansion with a CoreException after appending the
                    // unresolved marker.
                    if (!bFoundProject) {
                        expandedIncludes.append("-I%Proj-" + project + "%");
                        String errorDesc = "Unable to expand Include Path '"
                                + includePath + "' of '" + resource.getName()
                                + "'. " + "Project '" + project
                                + "' not found!";
                        throw new CoreException(new Status(IStatus.ERROR,
                                "com.belretec.pb.core", -1, errorDesc, null));
                    }
                }
            }
            else {
                String prjDir = null;
                // "$(PRJ_ROOT_DIR)" entries are resolved inside the resource's own project. Only
                // existing members are rewritten; otherwise the entry is escaped and kept as
                // written.
                int index = includePath
                        .indexOf("$(PRJ_ROOT_DIR)");
                if (index != -1) {
                    // Locate the include directory within project and use its
                    // location in case
                    // of virtual folder
                    IResource incPath = resource.getProject().findMember(
                            includePath
                                    .substring(index
                                            + "$(PRJ_ROOT_DIR)"
                                                    .length()));
                    if (incPath != null && incPath.exists()) {
                        if (incPath.getLocation() == null) {
                            expandedIncludes.append(includePath);
                            String errorDesc = "Unable to expand Include Path '"
                                    + includePath
                                    + "' of '"
                                    + resource.getName()
                                    + "'. "
                                    + "Virtual folders have no phyiscal location and cannot be used directly!";
                            throw new CoreException(new Status(IStatus.ERROR,
                                    "com.belretec.pb.core", -1, errorDesc, null));
                        }
                        if (relRes != null) {
                            prjDir = WRGnuMakeGenerator.makePathRelative(
                                    relRes, incPath.getLocation(), false);
                        }
                        else {
                            prjDir = incPath.getLocation().toString();
                        }
                    }
                }
                if (prjDir != null) {
                    expandedIncludes.append("-I"
                            + escapeSpecialIncludeChars(prjDir));
                }
                else {
                    expandedIncludes
                            .append(escapeSpecialIncludeChars(includePath));
                }
            }
            // Each entry is followed by a single space, so the result always ends in a space when
            // the list is non-empty; an empty list yields "".
            expandedIncludes.append(' ');
        }
        return expandedIncludes.toString();
    }

    /**
     * Escapes special characters for include paths for Makefile.
     * 
     * @param include the current include list
     * @return the escaped include path
     */
    private static String escapeSpecialIncludeChars(String include) {
        StringBuffer replaced = new StringBuffer();
        boolean bInQuote = false;
        boolean bInVar = false;

        for (int i = 0; i < include.length(); i++) {
            // Escaping for make: spaces and parentheses outside double quotes get a backslash.
            // Parentheses belonging to "$(...)" references are left unescaped, so "$(X)" survives
            // while "a (b)" becomes "a\ \(b\)". Quote characters are copied through unchanged.
            switch (include.charAt(i)) {
                case ' ': {
                    if (!bInQuote) {
                        replaced.append('\\');
                    }
                    break;
                }
                case '"': {
                    bInQuote = !bInQuote;
                    break;
                }
                case '(': {
                    // A '(' starts a variable only when directly preceded by '$'. Nested
                    // parentheses inside a variable are not tracked; the first ')' ends it.
                    if ((i > 0) && (include.charAt(i - 1) == '$')) {
                        bInVar = true;
                    }
                    if (!bInQuote && !bInVar) {
                        replaced.append('\\');
                    }
                    break;
                }
                case ')': {
                    if (!bInQuote && !bInVar) {
                        replaced.append('\\');
                    }
                    else {
                        bInVar = false;
                    }
                    break;
                }
            }
            replaced.append(include.charAt(i));
        }

        return replaced.toString();
    }

    /**
     * Expands LIBRARIES directive macros.
     * 
     * @param librariesList the current included libraries list
     * @return the expanded macros
     */
    protected static String expandLibraries(String[] librariesList) {
        StringBuffer expandedLibs = new StringBuffer();
        for (int iLib = 0; iLib < librariesList.length; iLib++) {
            expandedLibs.append(librariesList[iLib]);
            expandedLibs.append(' ');
        }
        return expandedLibs.toString();
    }

    /**
     * Expands SYMBOLS directive macros.
     * 
     * @param symbolsList the current symbols list
     * @return the expanded macros
     */
    protected static String expandSymbols(String[] symbolsList) {
        StringBuffer expandedSyms = new StringBuffer();
        for (int iSym = 0; iSym < symbolsList.length; iSym++) {
            expandedSyms.append(symbolsList[iSym]);
            expandedSyms.append(' ');
        }
        return expandedSyms.toString();
    }

    /**
     * Initialize persistent properties once only.
     */
    private void initPersistentProperties() {
        // Loads lazily, exactly once per instance. The flag is not synchronized, so concurrent
        // first access may load twice.
        if (!fPropertiesLoaded) {
            loadPersistentProperties();
            fPropertiesLoaded = true;
        }
    }

    /**
     * @see com.belretec.pb.core.api.build.IWRBuild#getChildren(com.belretec.pb.core.api.project.IWRBuildTargetElement)
     */
    @Override
    public List<IWRBuildTargetElement> getChildren(IWRBuildTargetElement element) {
        return fImpl.getChildren(element);
    }

    /**
     * Resolves the logical target representation of the physical one.
     * 
     * @param element the logical target
     * @return physical resources mapped by the logical target
     */
    @Override
    public IFile[] getTargetContents(IWRBuildTargetElement.IWRBuildTarget element) {
        return fImpl.getTargetContents(element);
    }
    
    /**
     * Creates a pattern from the given string representation
     * 
     * @param text the string representation
     * @return java regex pattern
     */
    public static Pattern createPattern(String text) {
        // Translates a wildcard list into a regex: '*' becomes a capturing "(.*)", '?' any single
        // character, ';' alternation, and regex metacharacters are escaped. For example
        // "*.c;*.cpp" becomes "(.*)\.c|(.*)\.cpp", so each alternative owns its own group.
        StringBuffer searchString = new StringBuffer(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                case '.':
                case '[':
                case ']':
                case '^':
                case '$':
                case '+':
                case '(':
                case ')':
                case '{':
                case '}':
                case '|': {
                    searchString.append('\\');
                    searchString.append(c);
                    break;
                }
                case '*': {
                    searchString.append("(.*)");
                    break;
                }
                case '?': {
                    searchString.append('.');
                    break;
                }
                case ';': {
                    searchString.append("|");
                    break;
                }
                default: {
                    searchString.append(c);
                    break;
                }
            }
        }
        return Pattern.compile(searchString.toString());
    }

    /**
     * @see com.belretec.pb.core.api.build.IWRBuild#getBuildTargetElements(org.eclipse.core.resources.IFile)
     */
    @Override
    public IWRBuildTargetElement[] getBuildTargetElements(IFile file) {
        return fImpl.getBuildTargetElements(file);
    }

    /**
     * Retrieve the rule and object file name for a leaf node in the target
     * elements tree.
     * 
     * @param fileElem the file/folder element
     * @return <code>ObjectFileRule</code> for node
     */
    public WRBuildManager.ObjectFileRule getObjectAndFileRule(IWRBuildTargetElement fileElem) {
        ArrayList<String> fileRules = new ArrayList<String>();
        String object = null;
        HashMap<String, IWRBuildInterfaces.IBuildTool> objectBuildToolSignatures = getObjectBuildToolSignatures();
        String name = fileElem.getResource().getName();
        Iterator<Map.Entry<String, IWRBuildInterfaces.IBuildTool>> suffixes = objectBuildToolSignatures
                .entrySet().iterator();
        // The loop stops at the first suffix whose tool fills fileRules. HashMap order is
        // unspecified, so when suffixes overlap (".c" and ".cc"?) the chosen tool is not fixed.
        while (suffixes.hasNext() && fileRules.isEmpty()) {
            Map.Entry<String, IWRBuildInterfaces.IBuildTool> entry = suffixes
                    .next();
            String suffix = entry.getKey();
            if (name.endsWith(suffix)) {
                IWRBuildInterfaces.IBuildTool tool = entry.getValue();
                if (tool != null) {
                    String spec = getActiveBuildSpec();
                    IPath file = new Path(fileElem.getTargetRelativeName());
                    IWRBuildTargetElement parent;
                    // Walk up to the root element of the tree
                    for (parent = fileElem.getParent(); parent.getParent() != null; parent = parent
                            .getParent())
                        ;
                    // Rules are only produced when the root is a build target. Otherwise fileRules
                    // stays empty and object stays null.
                    if (parent instanceof IWRBuildTargetElement.IWRBuildTarget) {
                        String targetRoot = WRPIXIBuildContextManager
                                .getInstance()
                                .getTargetOutputPath(getProject(),
                                        parent.getElementName(), false)
                                .removeLastSegments(1).toString();
                        String fileName = generateFileName(file, tool);
                        String target = targetRoot
                                + "/"
                                + tool.fetchDerivedFileSignatures(spec)
                                        .replaceAll("\\*", fileName).trim();
                        String compileRule = targetRoot
                                + "/"
                                + ((IWRBuildTargetElement.IWRBuildTarget) parent)
                                        .getElementName() + "_compile_file";
                        fileRules.add(compileRule);
                        // Spaces in the FILE= value are escaped with a backslash so make treats
                        // the path as one word.
                        fileRules.add("FILE=" + target.replaceAll(" ", "\\\\ "));
                        fileRules.add("FORCE_FILE_BUILD=force");

                        // Same derivation as the rule target, but the object path is taken from
                        // the output path requested with true rather than false.
                        String objectRoot = WRPIXIBuildContextManager
                                .getInstance()
                                .getTargetOutputPath(getProject(),
                                        parent.getElementName(), true)
                                .removeLastSegments(1).toString();
                        object = objectRoot
                                + "/"
                                + tool.fetchDerivedFileSignatures(spec)
                                        .replaceAll("\\*", fileName).trim();
                    }
                }
            }
        }
        return new WRBuildManager.ObjectFileRule(fileRules, object);
    }

    /**
     * Gets the signatures of tools which generate target objects.
     * 
     * @return the target object versus tool map
     */
    private HashMap<String, IWRBuildInterfaces.IBuildTool> getObjectBuildToolSignatures() {
        HashMap<String, IWRBuildInterfaces.IBuildTool> objectBuildToolSignatures = new HashMap<String, IWRBuildInterfaces.IBuildTool>();
        String[] buildToolNames = getBuildInfo().keysBuildTool();
        for (int i = 0; i < buildToolNames.length; i++) {
            IWRBuildInterfaces.IBuildTool tool = getBuildInfo()
                    .fetchBuildTool(buildToolNames[i]);
            if (tool != null && tool.isTargetObject()) {
                StringTokenizer signatures = new StringTokenizer(tool
                        .getSignatures(), ";");
                while (signatures.hasMoreTokens()) {
                    String signature = signatures.nextToken();
                    // The key is the signature with '*' removed, so "*.c" becomes ".c" and serves
                    // as a suffix for endsWith. When several target-object tools declare the same
                    // suffix, the tool iterated last wins.
                    objectBuildToolSignatures.put(signature.replaceAll("\\*",
                            ""), tool);
                }
            }
        }
        return objectBuildToolSignatures;
    }

    /**
     * Generates file name from source file name by applying defined source file
     * signatures for the associated build tool.
     * 
     * @param childPath the source file with extension (including relative
     *            directory).
     * @param tool the build tool
     * @return the first matched signature group, or the child path without
     *         extension if none matches.
     */
    private String generateFileName(IPath childPath,
            IWRBuildInterfaces.IBuildTool tool) {
        String fileName = null;
        String sigs = tool.getSignatures();
        if (sigs.length() > 0) {
            Pattern p = WRBuildManager.createPattern(sigs);
            Matcher m = p.matcher(childPath.toString());
            if (m.matches()) {
                // With ';'-separated signatures only the matching alternative's group is non-null,
                // so the first non-null group is the stem. For "src/a.c" against "*.c;*.cpp",
                // group 1 is "src/a" and group 2 is null.
                for (int iMatch = 1; iMatch <= m.groupCount(); iMatch++) {
                    String match = m.group(iMatch);
                    if (match != null) {
                        fileName = match;
                        break;
                    }
                }
            }
        }
        // Falls back to the path without its extension when there are no signatures, no match, or
        // no non-null group.
        if (fileName == null) {
            fileName = childPath.removeFileExtension().toString();
        }
        return fileName;
    }
}
