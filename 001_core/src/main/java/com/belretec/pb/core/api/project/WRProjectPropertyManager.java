package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetContainer;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFile;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFolder;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetReference;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetFile;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetFolder;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.core.project.model.IWRCreateProjectStrategy;
import com.belretec.pb.core.project.model.WRBuildTarget;
import com.belretec.pb.core.project.model.WRBuildTargetContainer;
import com.belretec.pb.core.project.model.WRBuildTargetElement;
import com.belretec.pb.core.project.model.WRBuildTargetFile;
import com.belretec.pb.core.project.model.WRBuildTargetFolder;
import com.belretec.pb.core.project.model.WRBuildTargetReference;
import com.belretec.pb.core.project.model.WRElementSaveManager;
import com.belretec.pb.core.project.model.WRProjectAttributesManager;
import com.belretec.pb.core.project.model.WRProjectModel;
import com.belretec.pb.core.project.model.WRProjectStructureHandler;
import com.belretec.pb.core.project.model.WRVirtualBuildTargetFile;
import com.belretec.pb.core.project.model.WRVirtualBuildTargetFolder;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Wind River Project Property Manager provides access to general
 * information about Wind River specific projects.
 *
 * <p>
 * This class is not intended to be sub-classed by clients.
 * </p>
 *
 * <p>
 * The clients should not directly create instance of the class, instead use {@link #getInstance()}
 * </p>
 *
 *
 */
public class WRProjectPropertyManager extends WRAbstractManager {

    /**
     * Original plugin id of Wind River CORE plug-in.
     */
    public static final String ORIGINAL_PLUGIN_ID = "com.belretec.ide.core";

    /**
     * ID of the Wind River CORE Nature.
     */
    public static final String WR_CORE_NATURE_ID = ORIGINAL_PLUGIN_ID + ".wrcorenature";
    /**
     * ID of the Wind River Workbench Nature.
     */
    public static final String WR_NATURE_ID = ORIGINAL_PLUGIN_ID + ".wrnature";
    /**
     * ID of the Wind River Workbench User Nature.
     */
    public static final String WR_USER_NATURE_ID = ORIGINAL_PLUGIN_ID + ".wrusernature";

    /**
     * Name of the Wind River build command.
     */
    public static final String BUILDER_NAME = "wrbuilder";
    /**
     * ID of the Wind River build command.
     */
    public static final String BUILDER_ID = ORIGINAL_PLUGIN_ID + "." + BUILDER_NAME;
    /**
     * ID of the Wind River user build command.
     */
    public static final String USER_BUILDER_ID = ORIGINAL_PLUGIN_ID + ".user." + BUILDER_NAME;

    /**
     * Void Project Type.
     */
    public final static String VOID_PROJECT_TYPE_ID = "";

    /**
     * Make file project construction type
     */
    public static final String USER_PROJECT_TYPE_ID = "UserProject";
    /**
     * Two-letter short form of USER_PROJECT_TYPE_ID; unlike the other type IDs it has no entry in
     * the display name map.
     */
    public static final String USER_PROJECT_TYPE_SHORT_ID = "UP";
    /**
     * Application Project Type.
     */
    public static final String APP_PROJECT_TYPE_ID = "ApplicationProject";
    /**
     * VxWorks Image Project Type.
     */
    public static final String VXIMAGE_PROJECT_TYPE_ID = "VxWorksImageProject";
    /**
     * VxWorks Source Build Project Type.
     */
    public static final String VSB_PROJECT_TYPE_ID = "VxWorksSourceBuildProject";
    /**
     * RTP Project Type.
     */
    public static final String RTP_PROJECT_TYPE_ID = "RealTimeProcessProject";
    /**
     * Module Operating System Project Type.
     */
    public static final String MOS_PROJECT_TYPE_ID = "ModuleOperatingSystemProject";
    /**
     * System Integration Project Type.
     */
    public static final String INTEGRATION_PROJECT_TYPE_ID = "IntegrationProject";
    /**
     * System Configuration Project Type.
     */
    public static final String CFG_PROJECT_TYPE_ID = "ConfigurationProject";
    /**
     * POS Project Type.
     */
    public static final String POS_PROJECT_TYPE_ID = "PartitionOperatingSystemProject";
    /**
     * Platform Project Type.
     */
    public static final String PLATFORM_PROJECT_TYPE_ID = "PlatformProject";

    /**
     * Unknown Platform Project Type.
     */
    public static final String UNKNOWN_PLATFORM_TYPE_ID = "";
    /**
     * Native Platform Project Type.
     */
    public static final String NATIVE_PLATFORM_TYPE_ID = "Native";
    /**
     * VxWorks Platform Project Type.
     */
    public static final String VXWORKS_PLATFORM_TYPE_ID = "VxWorks";
    /**
     * VxWorks7 Platform Project Type.
     */
    public static final String VXWORKS7_PLATFORM_TYPE_ID = "VxWorks7";
    /**
     * VxWorks7653 Platform Project type.
     */
    public static final String VXWORKS7653_PLATFORM_TYPE_ID = "Vx7653";
    /**
     * VxWorks55 Platform Project Type.
     */
    public static final String VXWORKS55_PLATFORM_TYPE_ID = "VxWorks55";
    /**
     * VxWorks 653 Platform Project Type.
     */
    public static final String VXWORKS653_PLATFORM_TYPE_ID = "VxWorks653";
    /**
     * VxWorks 653-3 Platform Project Type.
     */
    public static final String VXWORKS653_3_PLATFORM_TYPE_ID = "VxWorks653-3";
    /**
     * VxWorks Cert Platform Project Type.
     */
    public static final String VXWORKSCERT_PLATFORM_TYPE_ID = "VxWorksCert";
    /**
     * VxWorks MILS Platform Project Type.
     */
    public static final String VXWORKSMILS_PLATFORM_TYPE_ID = "VxWorksMILS";
    /**
     * VxWorks MILS HAE Platform Project Type.
     */
    public static final String VXWORKSMILSHAE_PLATFORM_TYPE_ID = "VxWorksMILSHAE";
    /**
     * VThreads Platform Project Type.
     */
    public static final String VTHREADS_PLATFORM_TYPE_ID = "VThreads";
    /**
     * WRHV Project Type.
     */
    public static final String WRHV_PLATFORM_TYPE_ID = "WRHV";
    /**
     * WRHV Cert Project Type.
     */
    public static final String WRHVCERT_PLATFORM_TYPE_ID = "WRHVCert";

    /**
     * WRLINUX Project Type.
     */
    public static final String WRLINUX_PLATFORM_TYPE_ID = "WRLinux";

    /**
     * VxMicro3 Project Type.
     */
    public static final String VXMICRO3_PLATFORM_TYPE_ID = "VxMicro3";
    /**
     * Diab Platform Project Type.
     */
    public static final String DIAB_PLATFORM_TYPE_ID = "Diab";

    /** Map between project type IDs and their respective labels. */
    protected static final Map<String, String> fProjectTypeDisplayNameMap = new HashMap<String, String>();

    /**
     * Default constructor should be protected.
     */
    protected WRProjectPropertyManager() {
        // The empty void type ID is the fallback key in getProjectTypeDisplayName, so this entry
        // must stay; without it, unknown types would resolve to null.
        fProjectTypeDisplayNameMap.put(VOID_PROJECT_TYPE_ID, "Project");
        // This map is static but filled here, so each construction rewrites the same three
        // entries; the singleton holder keeps that to one run in normal use.
        fProjectTypeDisplayNameMap.put(USER_PROJECT_TYPE_ID, "Makefile Project");
        fProjectTypeDisplayNameMap.put(APP_PROJECT_TYPE_ID, "Application Project");
    }

    /**
     * Holder idiom: the JVM initialises this nested class on the first call to getInstance, so the
     * instance is created lazily and class initialisation makes it thread safe without locking.
     */
    private static class LazyWRProjectPropertyManager {
        public static WRProjectPropertyManager fInstance = new WRProjectPropertyManager();
    }

    /**
     * Gets the Singleton instance.
     * Clients that simply wish to get or set specific information can use this. Synchronization issues are taken care of here.
     *
     * @return the WRProjectPropertyManager instance.
     */
    public static WRProjectPropertyManager getInstance() {
        // Touching the holder's field is what triggers its one-time class initialisation.
        return LazyWRProjectPropertyManager.fInstance;
    }

    /**
     * Adds the nature to the given project.
     *
     * @param project
     *            Project to be checked.
     * @param nature
     *            Nature to be added to the project.
     * @param monitor
     *            Progress monitor to be used.
     * @throws CoreException
     *             If the nature not be added to the project.
     */

    public void addNature(IProject project, IWRProjectNature nature, IProgressMonitor monitor) throws CoreException {
        // Null checks are asserts only, so they are skipped unless assertions are enabled; callers
        // must not rely on them for validation.
        assert project != null && nature != null;
        WRProjectModel.getInstance().addNature(project, nature, monitor);
    }

    /**
     * Adds the nature with the given ID to the given project.
     */
    public void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
        // Same as the other overload, but the nature is identified by its string ID instead of an
        // object.
        assert project != null && natureId != null;
        WRProjectModel.getInstance().addNature(project, natureId, monitor);
    }

    /**
     * Sets the specified project type persistently for an existing project.
     *
     * @param project
     *            IProject The project handle for the project the type is set for.
     * @param aTypeID
     *            IProject The ID of the project type to set.
     */
    public void setProjectType(IProject project, String aTypeID) {
        // Persisted through the per-project attributes manager; this class holds no per-project
        // state itself.
        assert project != null && aTypeID != null;
        WRProjectAttributesManager.getInstance(project).setType(aTypeID);
    }

    /**
     * Gets the project type
     *
     * @param project
     *            IProject The project handle for the project to return the type.
     * @return String The project type ID.
     */
    public String getProjectType(IProject project) {
        // The result comes straight from the attributes manager; getProjectTypeDisplayName expects
        // it to be non-null.
        assert project != null;
        return WRProjectAttributesManager.getInstance(project).getType();
    }

    /**
     * Gets the project type.
     *
     * @param aTypeID The project type.
     * @param aInstallation A Platform or <code>null</code>
     * @return String project type label.
     */
    public String getProjectTypeDisplayName(String aTypeID, IWRInstallRegistry.IWRPlatform aInstallation) {
        // Lookup order is: platform-specific type name first, then the static map, then the
        // generic "Project" label.
        assert aTypeID != null;

        // A null installation leaves platform null, and that null is passed on to the platform
        // manager lookup.
        String platform = null;
        if (aInstallation != null) {
            platform = aInstallation.getSubType();
        }

        WRPlatformManager.WRProjectType projectType = WRPlatformManager.getInstance().getProjectType(platform, aTypeID);
        // A type registered for the platform overrides the built-in labels in the static map.
        if (projectType != null) {
            return projectType.getName();
        }

        String result = fProjectTypeDisplayNameMap.get(aTypeID);
        // Empty labels count as missing. For example, an unrecognised ID "Foo" yields null here
        // and falls through to "Project".
        if (result != null && result.length() != 0) {
            return result;
        }

        // Last resort, so the method returns "Project" rather than null for any ID nobody
        // recognises.
        return fProjectTypeDisplayNameMap.get(VOID_PROJECT_TYPE_ID);
    }

    /**
     * Convenience overload that reads the stored type and platform of the project and resolves the
     * label from them.
     */
    public String getProjectTypeDisplayName(IProject project) {
        assert project != null;
        // getPlatform may give no platform; the overload above handles a null installation.
        return getProjectTypeDisplayName(getProjectType(project), getPlatform(project));
    }

    /**
     * Sets the specified platform persistently for an existing project.
     *
     * @param project
     *            IProject The project handle for the project the platform is set for.
     * @param aPlatform
     *            IProject The platform to set.
     */
    public void setPlatform(IProject project, IWRInstallRegistry.IWRPlatform aPlatform) {
        // aPlatform is not asserted, so a null platform reaches the attributes manager unchecked.
        assert project != null;
        WRProjectAttributesManager.getInstance(project).setPlatform(aPlatform);
    }


    /**
     * Gets the project platform type
     *
     * @param project IProject The project handle
     * @return WRPlatform The platform for the project
     */
    public IWRInstallRegistry.IWRPlatform getPlatform(IProject project) {
        // The platform is read from the same per-project attributes store that setPlatform writes.
        assert project != null;
        return WRProjectAttributesManager.getInstance(project).getPlatform();
    }

    /**
     * (For internal purposes only)<BR>
     * Gets the project platform mapping result
     *
     * @param project IProject The project handle
     * @return boolean
     */
    public boolean isPlatformMapped(IProject project) {
        // Reports whether the stored platform was resolved; the error name and description getters
        // below describe the failure case.
        assert project != null;
        // Each getter fetches the attributes manager for the project anew rather than caching it.
        WRProjectAttributesManager pm = WRProjectAttributesManager.getInstance(project);
        return pm.isPlatformMapped();
    }

    /**
     * (For internal purposes only)<BR>
     * Returns the error name of platform mapping result
     *
     * @param project IProject The project handle
     * @return String The error name of platform mapping
     * instance of the current platform mapper.
     */
    public String getPlatformErrorName(IProject project) {
        // Error details come from the same per-project attributes manager as the mapped flag.
        assert project != null;
        WRProjectAttributesManager pm = WRProjectAttributesManager.getInstance(project);
        return pm.getPlatformErrorName();
    }

    /**
     * (For internal purposes only)<BR>
     * Returns the error description of platform mapping result
     *
     * @param project IProject The project handle
     * @return String The error description of platform mapping
     * instance of the current platform mapper.
     */
    public String getPlatformErrorDescription(IProject project) {
        // Companion to getPlatformErrorName, returning the description of the same mapping result.
        assert project != null;
        WRProjectAttributesManager pm = WRProjectAttributesManager.getInstance(project);
        return pm.getPlatformErrorDescription();
    }

    /**
     * (For internal purposes only)<BR>
     * Returns the display name of the project platform
     *
     * @param project IProject The project handle
     * @return String The display name of the platform mapper.
     */
    public String getPlatformDisplayName(IProject project) {
        // Label as supplied by the attributes manager, returned unchanged.
        assert project != null;
        WRProjectAttributesManager pm = WRProjectAttributesManager.getInstance(project);
        String displayName = pm.getPlatformLabel();
        return displayName;
    }

    /**
     * (For internal purposes only) <br>
     * For internal purposes only returns Dummy Build Target.
     */
    public static IWRBuildTarget getEmptyBuildTarget(IProject proj) {
        // Each call builds a new target, with the literal "dummy" in its three string arguments
        // and false as its flag.
        return new WRBuildTarget(proj, "dummy", "dummy", "dummy", false);
    }

    /**
     * (For internal purposes only) <br>
     * For internal purposes only returns WRBuildTargetContainer
     *
     * @param aProject The project handle.
     * @param aParent The build target container parent.
     * @param aName The name of the build target container.
     * @return New instance of the WRBuildTargetContainer.
     */
    public static IWRBuildTargetContainer createBuildTargetContainer(IProject aProject, IWRBuildTargetElement aParent, String aName) {
        // This and the following factories expose the model implementations behind the API
        // interfaces, so callers never name the model classes themselves.
        return new WRBuildTargetContainer(aProject, aParent, aName);
    }

    /**
     * (For internal purposes only) <br>
     * For internal purposes only returns WRBuildTargetFile
     *
     * @param aParent The build target container parent.
     * @param aResource The file system resource.
     * @return New instance of the WRBuildTargetFile.
     */
    public static IWRBuildTargetFile createBuildTargetFile(IWRBuildTargetElement aParent, IResource aResource) {
        // Returns a new instance on every call; nothing is cached or registered here.
        return new WRBuildTargetFile(aParent, aResource);
    }

    /**
     * (For internal purposes only) <br>
     * For internal purposes only returns WRBuildTargetFolder
     *
     * @param aParent The build target container parent.
     * @param aResource The file system resource.
     * @param bRecursive Flag if the folder is included recursively.
     * @return New instance of the WRBuildTargetFolder.
     */
    public static IWRBuildTargetFolder createBuildTargetFolder(IWRBuildTargetElement aParent, IResource aResource, boolean bRecursive) {
        // bRecursive is passed through unchanged to the folder element.
        return new WRBuildTargetFolder(aParent, aResource, bRecursive);
    }

    /**
     * (For internal purposes only) <br>
     * For internal purposes only returns WRBuildTargetReference element.
     *
     * @param aParent The build target container parent.
     * @param aResource The name of the referenced element.
     * @return New instance of the WRBuildTargetReference.
     */
    public static IWRBuildTargetReference createBuildTargetReference(IWRBuildTargetElement aParent, String aResource) {
        // aResource is a name string, not a resource; WRProjectStructureManager passes a full
        // workspace path here.
        return new WRBuildTargetReference(aParent, aResource);
    }

    /**
     * (For internal purposes only) <br>
     * For internal purposes only returns WRVirtualBuildTargetFile element.
     *
     * @param aContainer The build target container parent of the new virtual element.
     * @param aParent The sub-folder or build target The parent of virtual element.
     * @param aFile The build file system resource.
     * @param bIsExclude Flag if the included resource will be excluded from the build process.
     * @return New instance of the WRVirtualBuildTargetFile.
     */
    public static IWRVirtualBuildTargetFile createVirtualBuildTargetFile(IWRBuildTargetFolder aContainer,
            IWRBuildTargetElement aParent, String aFile, boolean bIsExclude) {
        // The container and the logical parent can differ, so both are passed on.
        return new WRVirtualBuildTargetFile(aContainer, aParent, aFile, bIsExclude);
    }

    /**
     * (For internal purposes only) <br>
     * For internal purposes only returns WRVirtualBuildTargetFolder element.
     *
     * @param aContainer The build target container parent of the new virtual element.
     * @param aParent The sub-folder or build target The parent of virtual element.
     * @param aFile The build file system resource.
     * @param bIsExclude Flag if the included resource will be excluded from the build process.
     * @return New instance of the WRVirtualBuildTargetFolder.
     */
    public static IWRVirtualBuildTargetFolder createVirtualBuildTargetFolder(IWRBuildTargetFolder aContainer,
            IWRBuildTargetElement aParent, String aFile, boolean bIsExclude) {
        // Same argument layout as createVirtualBuildTargetFile, but builds a folder element.
        return new WRVirtualBuildTargetFolder(aContainer, aParent, aFile, bIsExclude);
    }

    /**
     * Gets the build target list for the specified Wind River Unique Project
     *
     * @param project IProject The project handle
     * @return List of the BuildTarget objects.
     */
    public List<IWRBuildTarget> getBuildTargets(IProject project) {
        // The returned list comes from the attributes manager; this method does not copy it.
        assert project != null;
        return WRProjectAttributesManager.getInstance(project).getBuildTargetsList();
    }

    /**
     * Adds the new build target the specified Wind River Unique Project
     *
     * @param project IProject The project handle
     * @param displayName Specifies the display name of the build target.
     * @param name Specifies the name of the build target.
     * @param buildToolName Specifies the name of the build tool.
     * @param passed Flag passed on to the new build target.
     * @return BuildTarget of the new IBuildTarget object.
     */
    public IWRBuildTarget addBuildTarget(IProject project, String displayName, String name, String buildToolName, boolean passed) {
        // buildToolName is not asserted; WRProjectStructureManager treats targets whose tool name
        // is "Librarian" as static libraries.
        assert project != null && displayName != null && name != null;
        return WRProjectAttributesManager.getInstance(project).addBuildTarget(displayName, name, buildToolName, passed);
    }

    /**
     * Removes the build target form the specified Wind River Unique Project
     *
     * @param project IProject The project handle
     * @param aBuildTarget The specified build target object to be removed.
     */
    public void removeBuildTarget(IProject project, IWRBuildTarget aBuildTarget) {
        // Removal is delegated; whether a target that is not present is ignored is left to the
        // attributes manager.
        assert project != null && aBuildTarget != null;
        WRProjectAttributesManager.getInstance(project).removeBuildTarget(aBuildTarget);
    }

    /**
     * (For internal purposes only) <br>
     * For internal purposes only copy the raw children of the source folder to the new folder.
     *
     * @param newElem Specifies new Build Target or Build Target Container.
     * @param sourceElem Specifies source Build Target or Build Target Container.
     * @return List form of the IWRBuildTargetElement objects children.
     */
    public static List<IWRBuildTargetElement> copyRawChildren(IWRBuildTargetElement newElem, IWRBuildTargetElement sourceElem) {
        // Static pass-through so API clients can copy children without using the model class.
        return WRBuildTargetElement.copyRawChildren(newElem, sourceElem);
    }

    /**
     * Creates a new Wind River unique IProject specified by the arguments.
     *
     * @param projectHandle
     *            IProject Handle of the project to create.
     * @param input
     *            WRProjectCreationInput strategy Specifies the Wind River project platform specific creation parameters.
     * @param description
     *            IProjectDescription Specifies the project description.
     * @param natures
     *            IWRProjectNature[] Array of associated IWRProjectNature objects.
     * @param strategy IWRCreateProjectStrategy The platform dependent creation strategy.
     * @param monitor IProgressMonitor This will be used to report back progress.
     * @exception CoreException Used to report errors that occur during the creation of a project.
     * @exception InvocationTargetException on invalid input data.
     */
    public void create(IProject projectHandle, IWRProjectCreationInput input, IProjectDescription description, IWRProjectNature[] natures,
            IWRCreateProjectStrategy strategy, IProgressMonitor monitor) throws CoreException, InvocationTargetException {
        // input and strategy are not asserted and are passed on as given; the argument order
        // differs from the model call, so keep it aligned when editing.
        assert projectHandle != null && description != null && natures != null;
        WRProjectModel.getInstance().createWRProject(projectHandle, input, description, monitor, strategy, natures);
    }

    /**
     * Updates an existing Wind River unique IProject specified by the arguments.
     *
     * @param projectHandle IProject Handle of the project to update.
     * @param availableConfigs Specifies the list of available build configurations.
     * @param configNameMapping Mapping of the old to the new configuration name. Key is the old name, value the new name.
     * @param newSelectedConfig The new active configuration name.
     * @param monitor IProgressMonitor This will be used to report back progress.
     * @exception CoreException Used to report errors that occur during the update of a project.
     * @exception InvocationTargetException on invalid input data.
     */
    public void udpate(IProject projectHandle, String[] availableConfigs, Map<String, String> configNameMapping, String newSelectedConfig,
            IProgressMonitor monitor) throws CoreException, InvocationTargetException {
        // Only the handle is asserted; the configuration arrays and mapping are passed through as
        // given.
        assert projectHandle != null;
        WRProjectModel.getInstance().updateWRProject(projectHandle, availableConfigs, configNameMapping, newSelectedConfig, monitor);
    }

    /**
     * Gets the save location of the project file.
     *
     * @param project
     *            IProject The project to get the location for.
     * @return IPath The computed location of the project file.
     */
    public IPath getProjectFilePath(IProject project) {
        assert project != null;
        // The path is computed by the save manager from the project; this method does not check
        // that the file exists.
        return WRElementSaveManager.getElementSaveLocation(project);
    }

    /**
     * (For internal purposes only)<BR>
     * Copies the Wind River unique project to the new target location.
     *
     * @param project IProject the project handle of project to copy.
     * @param description IProjectDescription
     * @param updateFlags The update flags.
     * @param monitor The progress monitor.
     * @param target The target project.
     * @exception CoreException The exception.
     */
    public void copy(IProject project, IProjectDescription description, int updateFlags, IProgressMonitor monitor, IProject target)
            throws CoreException {
        assert project != null && description != null;
        // target is not asserted and is passed on as given.
        WRProjectStructureHandler.copy(project, description, updateFlags, monitor, target);
    }

    /**
     * (For internal purposes only)<BR>
     * Moves the Wind River unique project to the new target location.
     *
     * @param project IProject the project handle of project to move.
     * @param description IProjectDescription
     * @param updateFlags The update flags.
     * @param monitor The progress monitor.
     * @exception CoreException The exception.
     */
    public void move(IProject project, IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException {
        assert project != null && description != null;
        // Unlike copy, this takes no target project; the destination comes from the description.
        WRProjectStructureHandler.move(project, description, updateFlags, monitor);
    }

    /**
     * Migrates the WR projects.
     * @param monitor
     * @param computationContext
     */
    public void migrateProjects(IProgressMonitor monitor, Object computationContext) {
        // No null checks; both arguments are passed straight to the model.
        WRProjectModel.getInstance().migrateProjects(monitor, computationContext);
    }
}
