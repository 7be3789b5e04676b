package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetReference;
import com.belretec.pb.core.project.model.WRProjectModel;
import com.belretec.pb.core.project.model.WRProjectStructureHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * The Wind River Project Structure Manager provides access to the structuring
 * information about Wind River specific project structures.
 *
 * <p>
 * This class is not intended to be sub-classed by clients.
 * </p>
 *
 * <p>
 * The clients should not directly create instance of the class, instead use {@link #getInstance()}
 * </p>
 *
 */
public class WRProjectStructureManager extends WRAbstractManager {

    /**
     * Default constructor should be protected.
     */
    protected WRProjectStructureManager() {
    }

    /**
     * Lazy holder: the singleton is created thread-safely on first use through JVM class
     * initialisation.
     */
    private static class LazyWRProjectStructureManager {
        public static WRProjectStructureManager fInstance = new WRProjectStructureManager();
    }

    /**
     * Gets the Singleton instance.
     * Clients that simply wish to get or set specific information can use this. Synchronization issues are taken care of here.
     *
     * @return the WRProjectStructureManager instance.
     */
    public static WRProjectStructureManager getInstance() {
        // The first call triggers the holder's one-time class initialisation.
        return LazyWRProjectStructureManager.fInstance;
    }

    /**
     * Gets a copy of the list of project handles of all projects in the workspace.
     */
    public List<IProject> getAllProjects() {
        // The workspace returns an array; it is copied into a new list, so callers may change the
        // result freely.
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // Pre-sized to the project count, so filling it never needs to grow the list.
        List<IProject> allProjects = new ArrayList<IProject>(projects.length);
        for (int i = 0; i < projects.length; ++i) {
            allProjects.add(projects[i]);
        }
        return allProjects;
    }

    /**
     * Determines if the given project is a root project, i.e. if it is not a subordinate part
     * of another Wind River unique project.
     *
     * @param project
     *            The project in question.
     * @return <b>true</b> if the project is a root project<br>
     *         <b>false</b> otherwise.
     */
    public boolean isRootProject(IProject project) {
        assert project != null;
        // A root project is defined as one with no super projects; this must stay the exact
        // inverse of hasSuperProjects.
        return !WRProjectStructureHandler.hasSuperProjects(project);
    }

    /**
     * For internal purposes only.
     */
    public List<IProject> getRootProjects() {
        return WRProjectStructureHandler.getRootProjects();
    }

    /**
     * Returns true if the given project is subordinate part of another Wind River unique project.
     *
     * @param project
     *            project handle.
     * @return <b>true</b> if the project has one or more super projects<br>
     *         <b>false</b> otherwise.
     */
    public boolean hasSuperProjects(IProject project) {
        assert project != null;
        return WRProjectStructureHandler.hasSuperProjects(project);
    }

    /**
     * Returns all Wind River unique projects of which the given project is a subordinate.
     *
     * @param project
     *            project handle.
     * @return A non-null list of non-null project handles.
     */
    public List<IProject> getSuperProjects(IProject project) {
        assert project != null;
        List<IProject> superProjects = WRProjectStructureHandler.getSuperProjectsList(project);
        // Null or empty results from the handler both become the shared immutable empty list, so
        // callers never see null but must not add to it.
        if (superProjects == null || superProjects.isEmpty()) {
            return Collections.<IProject> emptyList();
        }
        return superProjects;
    }

    /**
     * Determines if the given project is linked to sub projects.
     *
     * @param project
     *            The project in question.
     * @return <b>true</b> if the project has one ore more sub projects<br>
     *         <b>false</b> otherwise.
     */
    public boolean hasSubProjects(IProject project) {
        assert project != null;
        return WRProjectStructureHandler.hasSubProjects(project);
    }

    /**
     * Returns the first-level associated sub-projects of the given Wind River unique project.
     *
     * @param project
     *            The project in question.
     * @return A non-null list of non-null project handles.
     */
    public List<IProject> getSubProjects(IProject project) {
        assert project != null;
        List<IProject> subProjects = WRProjectStructureHandler.getSubProjectsList(project);
        // Same null-to-empty rule as getSuperProjects; an empty result is immutable.
        if (subProjects == null || subProjects.isEmpty()) {
            return Collections.<IProject> emptyList();
        }
        return subProjects;
    }

    /**
     * Returns all sub-projects of the given Wind River unique project.
     *
     * @param project
     *            The project in question.
     * @return A list of project handles.
     */
    public List<IProject> getAllSubProjects(IProject project) {
        assert project != null;
        // Unlike getSubProjects, the handler's result is returned as is, with no null replacement.
        return WRProjectStructureHandler.getAllSubProjectsList(project);
    }

    /**
     * (For internal purposes only)<BR>
     * Returns a list of all sub-projects which are not existing in the workspace.
     */
    public List<IProject> getMissingSubProjectStrings(IProject project) {
        assert project != null;
        // Same null-to-empty rule as getSubProjects.
        List<IProject> missing = WRProjectStructureHandler.getMissingSubProjects(project);
        if (missing == null || missing.isEmpty()) {
            return Collections.<IProject> emptyList();
        }
        return missing;
    }

    /**
     * Checks if a project is a descendant of the given project.
     *
     * @param project
     *            The project from which to retrieve the descendants.
     * @param subProject
     *            If this project is a (indirect) sub project it returns
     *            true.
     * @return <b>true</b> The project subProject is a sub project of
     *         project<br>
     *         <b>false</b> The project is not a sub project of project.
     */
    public boolean includesSubProject(IProject project, IProject subProject) {
        assert project != null && subProject != null;
        return WRProjectStructureHandler.includesSubProject(project, subProject);
    }

    /**
     * Checks if the given Wind River Unique parent project can manage the given subproject.
     *
     * @param parentProject
     *            The parent project witch should manage the subproject.
     * @param subProject
     *            The subproject which should be managed by the parent project.
     * @return boolean
     */
    public boolean canAddSubProject(IProject parentProject, IProject subProject) {
        assert parentProject != null && subProject != null;
        return WRProjectStructureHandler.canAddSubProject(parentProject, subProject);
    }

    /**
     * Checks if the given Wind River Unique projects can be subordinated.
     *
     * @param parentProjectType
     *            The Wind River Unique ParentProject Type String.
     * @param subProjectType
     *            The Wind River Unique SubProject Type String.
     * @param parentProject
     *            The parent project.
     * @param subProject
     *            The sub project.
     * @param parentGnuPlatform
     *            The Wind River Unique ParentProject platform.
     * @param subPlatform
     *            The Wind River Unique SubProject platform.
     * @return a boolean when the two given Wind River Unique projects can be subordinated.
     */
    public boolean canStructureProjects(String parentProjectType, String subProjectType, IProject parentProject, IProject subProject,
            IWRInstallRegistry.IWRPlatform parentGnuPlatform, IWRInstallRegistry.IWRPlatform subPlatform) {
        assert parentProjectType != null && subProjectType != null;
        return WRProjectStructureHandler.canStructureProjects(parentProjectType,
                                                              subProjectType,
                                                              parentProject,
                                                              subProject,
                                                              parentGnuPlatform,
                                                              subPlatform);
    }

    /**
     * Adds a sub-project to this project.
     *
     * @param parentProject
     *            the parent project.
     * @param subProject
     *            sub project to add.
     * @param postSubProjectsChangedEvent
     *            flag if a sub-projects changed event is posted.
     */
    public void addSubProject(IProject parentProject, IProject subProject, boolean postSubProjectsChangedEvent) {
        assert parentProject != null && subProject != null;
        // The final true is a fixed argument of the handler call that this API does not expose.
        WRProjectStructureHandler.addSubProject(parentProject, subProject, postSubProjectsChangedEvent, true);
    }

    /**
     * (For internal purposes only)<BR>
     * When model is loaded @ startup then the link between the parentProject
     * and the subProject should be updated without calling the lifecycle.
     *
     * The method act differently base on the subProject nature :
     *    - If it is not a static library, the same behavior as #addSubProject() is held.
     *    - Otherwise, for each Build Image of the parentProject, if the phase is "pre_build"
     *   or "post_build" then nothing is done. Otherwise the path
     *   of the static library is patched.
     *
     * @param parentProject
     *            the parent project.
     * @param subProject
     *            sub project to add.
     * @param computationContext
     *            an eclipse shell.
     * @exception CoreException if can not add sub-project.
     */
    public void addSubProjectWithSave(IProject parentProject, IProject subProject, Object computationContext) throws CoreException {
        assert parentProject != null && subProject != null;
        // false is fixed, and the leading null is passed in the handler's first parameter slot.
        WRProjectModel.getInstance().addSubProjectWithSave(null, parentProject, subProject, false, computationContext);
    }

    /**
     * Update the parent project's build Target if the child project is a static library.
     *
     * This method must be call to keep the build Target in sync.
     *
     * @param newParentPrj : new parent project
     * @param oldParentPrj : old parent project
     * @param childPrj the child project
     */
    public String updateParentLibIfChildIsStaticLibrary(IProject newParentPrj, IProject oldParentPrj, IProject childPrj) {
        // Null means no change happened; an added or removed library gives a text report.
        String info = null;
        // Without a child project there is nothing to sync.
        if (childPrj == null) {
            return info;
        }
        // The add step runs before the remove step; with both parents present, the report lists
        // the adds first.
        if (newParentPrj != null) {
            info = addParentLibIfChildIsStaticLibrary(newParentPrj, childPrj);
        }
        if (oldParentPrj != null) {
            String removeInfo = removeParentLibIfChildIsStaticLibrary(oldParentPrj, childPrj);
            // Both reports are joined; either part may be an empty string rather than null.
            info = info == null ? removeInfo : info + removeInfo;
        }
        return info;
    }

    /**
     * Note that getProjectType must not return null here, or equals would throw.
     */
    private boolean isRTPorDKM(IProject project) {
        String type = WRProjectPropertyManager.getInstance().getProjectType(project);
        // True only for the type "DownloadableKernelModuleProject" or the RTP type.
        if ((!type.equals("DownloadableKernelModuleProject")) && (!type.equals(WRProjectPropertyManager.RTP_PROJECT_TYPE_ID))) {
            return false;
        }
        return true;
    }

    /**
     * Adds references to the child project's librarian build targets to the parent project's build targets.
     */
    private String addParentLibIfChildIsStaticLibrary(IProject parentPrj, IProject childPrj) {
        // The 258 is only an initial buffer size; the buffer grows as needed.
        StringBuffer info = new StringBuffer(258);
        // Collect the build targets of the sub project which are libraries
        List<IWRBuildTarget> childPrjStaticLibBuildTargets = new ArrayList<IWRBuildTarget>();
        WRProjectPropertyManager ppm = WRProjectPropertyManager.getInstance();
        for (IWRBuildTarget buildTarget : ppm.getBuildTargets(childPrj)) {
            // Only targets built with the "Librarian" tool count as static libraries.
            if ("Librarian".equals(buildTarget.getBuildToolName())) {
                childPrjStaticLibBuildTargets.add(buildTarget);
            }
        }
        // Both projects must be RTP or DKM and the child must have library targets; otherwise the
        // empty buffer gives "".
        if (isRTPorDKM(parentPrj) && isRTPorDKM(childPrj) && !childPrjStaticLibBuildTargets.isEmpty()) {
            for (IWRBuildTarget parentbuildTarget : ppm.getBuildTargets(parentPrj)) {
                // Targets whose names contain "_partialImage" are skipped and never get library
                // references.
                if (parentbuildTarget.getName().contains("_partialImage")) {
                    continue;
                }
                // add the references, the file path is used as the reference name
                for (IWRBuildTarget libBuildTarget : childPrjStaticLibBuildTargets) {
                    // The reference name is the child project's full path plus the target name,
                    // for example "/libproj/mylib.a"; removal rebuilds the same string, so both
                    // must match.
                    IWRBuildTargetReference targetRefrence = WRProjectPropertyManager.createBuildTargetReference(parentbuildTarget, libBuildTarget.getProject()
                            .getFullPath().append(libBuildTarget.getElementName()).toString());
                    parentbuildTarget.addContents(targetRefrence);
                    info.append("\tadd " + libBuildTarget.getElementName() + " to Build target\n");
                }
            }
            // The header is added only when something was appended, and it goes in front of all
            // the entries.
            if (info.length() > 0) {

                info.insert(0, "Some update for Project : " + parentPrj.getName() + ".\n");
            }
            // Once the conditions pass, a trailing newline is always added, so the result is at
            // least "\n".
            info.append("\n");
            return info.toString();
        }
        return info.toString();
    }

    /**
     * Mirror of addParentLibIfChildIsStaticLibrary: it builds identical reference names and
     * removes them instead of adding them.
     */
    private String removeParentLibIfChildIsStaticLibrary(IProject parentPrj, IProject childPrj) {
        StringBuffer info = new StringBuffer(258);
        List<IWRBuildTarget> childPrjStaticLibBuildTargets = new ArrayList<IWRBuildTarget>();
        WRProjectPropertyManager ppm = WRProjectPropertyManager.getInstance();
        for (IWRBuildTarget buildTarget : ppm.getBuildTargets(childPrj)) {
            if ("Librarian".equals(buildTarget.getBuildToolName())) {
                childPrjStaticLibBuildTargets.add(buildTarget);
            }
        }
        if (isRTPorDKM(parentPrj) && isRTPorDKM(childPrj) && !childPrjStaticLibBuildTargets.isEmpty()) {
            for (IWRBuildTarget parentbuildTarget : ppm.getBuildTargets(parentPrj)) {
                // Must skip exactly the same targets as the add path, so adds and removes stay
                // symmetric.
                if (parentbuildTarget.getName().contains("_partialImage")) {
                    continue;
                }
                for (IWRBuildTarget libBuildTarget : childPrjStaticLibBuildTargets) {
                    // A new reference with the same name is built; removal relies on
                    // removeContents matching by name or equality, not by identity.
                    IWRBuildTargetReference targetRefrence = WRProjectPropertyManager.createBuildTargetReference(parentbuildTarget, libBuildTarget.getProject()
                            .getFullPath().append(libBuildTarget.getElementName()).toString());
                    // Each entry is logged even if no matching reference existed.
                    parentbuildTarget.removeContents(targetRefrence);
                    info.append("\tremove " + libBuildTarget.getElementName() + " from Build Target.\n ");
                }
            }
            // Unlike the add path, this header has no period before the newline.
            if (info.length() > 0) {
                info.insert(0, "Some update for Project : " + parentPrj.getName() + "\n");
            }
            info.append("\n");
            return info.toString();
        }
        return info.toString();
    }

    /**
     * Removes an associated sub-projects from this project.
     *
     * @param parentProject
     *            the parent project.
     * @param subProject
     *            sub project to remove.
     * @param postSubProjectsChangedEvent
     *            flag if a sub-projects changed event is posted.
     */
    public void removeSubProject(IProject parentProject, IProject subProject, boolean postSubProjectsChangedEvent) {
        assert parentProject != null && subProject != null;
        // Same fixed trailing true as addSubProject.
        WRProjectStructureHandler.removeSubProject(parentProject, subProject, postSubProjectsChangedEvent, true);
    }

    /**
     * (For internal purposes only)<BR>
     * When model is loaded @ startup then the link between the parentProject
     * and the subProject should be updated without calling the lifecycle.
     *
     * The method act differently base on the subProject nature :
     *   - If it is not a static library, the same behavior as #removeSubProject() is held.
     *   - Otherwise, for each Build Image of the parentProject, if the phase is "pre_build"
     *       or "post_build" then nothing is done. Otherwise the path
     *       of the static library is removed.
     *
     * @param parentProject
     *            the parent project.
     * @param subProject
     *            sub project to remove.
     * @param computationContext
     *            an eclipse shell.
     */
    public void removeSubProjectWithSave(IProject parentProject, IProject subProject, Object computationContext) throws CoreException {
        assert parentProject != null && subProject != null;
        WRProjectModel.getInstance().removeSubProjectWithSave(null, parentProject, subProject, false, computationContext);
    }

    /**
     * (For internal purposes only)<BR>
     * When model is loaded @ startup then the link between the parentProject
     * and the subProject should be updated without calling the lifecycle.
     *
     * The method act differently base on the subProject nature :
     *   - If it is not a static library, the same behavior as #removeSubProject() is held.
     *   - Otherwise, for each Build Image of the parentProject, if the phase is "pre_build"
     * or "post_build" then nothing is done. Otherwise the path
     * of the static library is removed.
     *
     * @param oldParentProject
     *            the old parent project.
     * @param newParentProject
     *            the new parent project.
     * @param subProject
     *            sub project to move.
     * @param computationContext
     *            an eclipse shell.
     */
    public void moveSubProjectWithSave(IProject oldParentProject, IProject newParentProject, IProject subProject, Object computationContext)
            throws CoreException {
        assert oldParentProject != null && newParentProject != null && subProject != null;
        // The model takes the new parent before the old one, the reverse of this method's
        // parameters; keep the order when editing.
        WRProjectModel.getInstance().moveSubProjectWithSave(null,
                                                            newParentProject,
                                                            oldParentProject,
                                                            subProject,
                                                            false,
                                                            computationContext);
    }

    /**
     * Determines if the given project is built as a subordinate of another
     * project.
     *
     * @param project
     *            The project to check.
     * @return <b>true</b> if the given project is built as a subordinate of
     *         another project<br>
     *         <b>false</b> otherwise.
     */
    public boolean isProjectBuiltImplicitely(IProject project) {
        assert project != null;
        return WRProjectStructureHandler.isProjectBuiltImplicitely(project);
    }

    /**
     * Returns all projects that need to be built if this project is implicitly
     * built.
     *
     * @param project
     *            The project to build.
     * @return A list of project handles.
     */
    public List<IProject> getRecursiveProjectsToBuild(IProject project) {
        assert project != null;
        return WRProjectStructureHandler.getRecursiveProjectsToBuild(project);
    }

    /**
     * Determines if the given root project has an incomplete structure.
     *
     * @param project
     *            A root project.
     * @return <b>true</b> if the given root project has an incomplete structure<br>
     *         <b>false</b> otherwise.
     */
    public boolean isStructureIncomplete(IProject project) {
        assert project != null;
        return WRProjectStructureHandler.isStructureIncomplete(project);
    }

    /**
     * Determines if the associated Wind River unique sub projects are in sync with their persistent storage.
     *
     * @return boolean True if the referenced projects are in sync, otherwise false.
     */
    public boolean areReferencedProjectsInSync(IProject project) {
        assert project != null;
        // The handler returns true when the references are out of sync, so the result is negated.
        return !WRProjectStructureHandler.checkReferencedProjects(project);
    }

    /**
     * Synchronizes the associated Wind River unique sub projects against their persistent storage.
     */
    public void syncReferencedProjects(IProject project) {
        assert project != null;
        WRProjectStructureHandler.updateReferencedProjects(project);
    }

    /**
     * Synchronizes the associated Wind River unique sub projects against their persistent storage and saves them.
     */
    public void syncReferencedProjectsWithSave(IProject project, Object computationContext) throws CoreException {
        assert project != null;
        // Leading null and false are fixed, as in the other save variants.
        WRProjectModel.getInstance().syncReferencedProjectsWithSave(null, project, false, computationContext);
    }

    /**
     * This method determines whether the given project is a RemoteSystems project or not.
     *
     * @param project The project to check.
     * @return true when it is an open RemoteSystems project, false otherwise.
     */
    public static boolean isRemoteSystemsProject(IProject project) {
        // Null and closed projects are rejected before getName is called.
        if ((project == null) || (!project.isOpen())) {
            return false;
        }

        // Matched by name prefix only, case-sensitive; any open project named "RemoteSystems..."
        // qualifies.
        return project.getName().startsWith("RemoteSystems");
    }

}
