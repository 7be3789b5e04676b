/*
 * Keeps the parent/child structure of workspace projects. The subproject list of each parent lives
 * in WRProjectAttributesManager, while one handler per project caches the reverse links to its
 * super projects. Adding or removing a subproject updates both sides, marks both projects as
 * needing a save, and optionally writes the list into the Eclipse referenced-projects description
 * and posts a change event. Build helpers walk the structure to choose which subprojects are built
 * explicitly and in what order. Move and copy wrappers register a change context with the model
 * before the resource operation, and the reference sync methods reconcile the two lists and save
 * through workspace jobs.
 */
package com.belretec.pb.core.project.model;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class WRProjectStructureHandler {

	/**
	 * Holder idiom: the map is created when the holder class is first used. It maps each project
	 * to its own handler.
	 */
	private static class WRProjectStructureHandlerHolder {
		final static HashMap<IProject, WRProjectStructureHandler> fcInstances = new HashMap<IProject, WRProjectStructureHandler>();		
	}
	
	/**
	 * Parents of this handler's project, kept free of duplicates by addSuperProject and in
	 * insertion order.
	 */
	private ArrayList<IProject> fSuperProjects = new ArrayList<IProject>();
	
	/**
	 * Creates a handler on first request for any project, even one that was never structured, so
	 * callers never get null.
	 */
	protected static synchronized WRProjectStructureHandler getInstance(IProject proj) {			
		WRProjectStructureHandler manager = WRProjectStructureHandlerHolder.fcInstances.get(proj);
		if (manager == null) {
			WRProjectStructureHandler newInstance = new WRProjectStructureHandler();
			WRProjectStructureHandlerHolder.fcInstances.put(proj, newInstance);
			return newInstance;
		}		
		return manager;
	}
	
	/**
	 * After removal, a later getInstance for the same project starts again with an empty super
	 * list.
	 */
	protected static void cleanupInstance(IProject removedProj) {
		WRProjectStructureHandlerHolder.fcInstances.remove(removedProj);
	}
	
	private WRProjectStructureHandler() {
	}
	
	protected void addSuperProject(IProject superProj) {
		if (!fSuperProjects.contains(superProj)) {
			fSuperProjects.add(superProj);
		}
	}
	
	protected void removeSuperProject(IProject superProj) {
		fSuperProjects.remove(superProj);
	}
	
	/**
	 * Returns the live list, not a copy. Callers that change the structure while walking it copy
	 * it first, as handleProjectDelete does.
	 */
	protected List<IProject> getSuperProjects() {
		return fSuperProjects;
	}
	
	/* project structure */
	
	public static List<IProject> getSubProjectsList(IProject project) {
		// returns null if there are no subprojects
		List<IProject> subproj = WRProjectAttributesManager.getInstance(project).getSubProjectsList();
		if (subproj.isEmpty()) {
			return null;
		}
		// A copy is returned so that changes made by the caller never reach the stored subproject
		// list.
		List<IProject> subProjCopy = new ArrayList<IProject>(subproj.size());
		subProjCopy.addAll(subproj);
		return subProjCopy;
	}
	public static boolean hasSubProjects(IProject project) {
		return !WRProjectAttributesManager.getInstance(project).getSubProjectsList().isEmpty();
	}
	public static boolean includesSubProject(IProject project, IProject subProject) {
		return WRProjectAttributesManager.getInstance(project).getSubProjectsList().contains(subProject);
	}
	/**
	 * Checks run in order: both projects open, neither a remote systems project, no cycle, no
	 * duplicate, and then type and platform compatibility. For example, if A is already a parent
	 * of B, canAddSubProject(B, A) fails at the cycle check.
	 */
	public static boolean canAddSubProject(IProject project, IProject subProject)
	{
		if (project == null || !project.isOpen()) {
			return false;
		}
		if (subProject == null  || !subProject.isOpen()) {
			return false;
		}
		// Remote System projects are not supported in a project structure
		if (WRProjectStructureManager.isRemoteSystemsProject(project) ||
				WRProjectStructureManager.isRemoteSystemsProject(subProject)) {
			return false;
		}
		if (isCyclicStructure(project, subProject))
			return false;				// avoid cycle
		if (includesSubProject(project, subProject))
			return false;		// avoid duplicates
		
		String type = WRProjectPropertyManager.getInstance().getProjectType(project);
		String subType = WRProjectPropertyManager.getInstance().getProjectType(subProject);
		IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
		IWRInstallRegistry.IWRPlatform subPlatform = WRProjectPropertyManager.getInstance().getPlatform(subProject);

		return canStructureProjects(type, subType, project, subProject, platform, subPlatform);
	}
	
	/**
	 * All validity checks are delegated to canAddSubProject, so a false result leaves both
	 * projects unchanged. Callers that reconcile from the description pass bSyncReferences as
	 * false so the description is not written back while it is being read.
	 */
	public static boolean addSubProject(IProject project, IProject subProject, 
			boolean postSubProjectChanged, boolean bSyncReferences) {
		
		if (!canAddSubProject(project, subProject)) {
			return false;
		}
		// Passes the new parent in the first slot and null in the second. removeSubProject passes
		// the same arguments with those two slots swapped.
		WRProjectStructureManager.getInstance().updateParentLibIfChildIsStaticLibrary(project, null, subProject);
		WRProjectAttributesManager.getInstance(project).getSubProjectsList().add(subProject);
		
		// mark sub project as going to be changed
		// prevents it from being killed by
		// the file change on disk detection
		WRProjectAttributesManager.getInstance(project).setNeedsSave(project);
		WRProjectAttributesManager.getInstance(subProject).setNeedsSave(subProject);

		// Keeps the reverse link in step, so isCyclicStructure and getSuperProjectsList see the
		// new parent at once.
		getInstance(subProject).addSuperProject(project);
		
		if (bSyncReferences) {
			updateReferencedProjects(project);
		}
		if (postSubProjectChanged) {
			WRProjectModelManager.getInstance().postSubProjectsChanged(project);
		}
		return true;
	}
	/**
	 * Only membership is checked, not open state, so this also works while a parent is handling a
	 * deleted child.
	 */
	public static boolean removeSubProject(IProject project, IProject subProject,
			boolean postSubProjectChanged, boolean bSyncReferences) {
		if (!includesSubProject(project, subProject))
			return false;
		WRProjectStructureManager.getInstance().updateParentLibIfChildIsStaticLibrary(null, project, subProject);
		WRProjectAttributesManager.getInstance(project).getSubProjectsList().remove(subProject);
		
		// mark sub project as going to be changed
		// prevents it from being killed by
		// the file change on disk detection
		WRProjectAttributesManager.getInstance(project).setNeedsSave(project);
		WRProjectAttributesManager.getInstance(subProject).setNeedsSave(subProject);

		getInstance(subProject).removeSuperProject(project);
		
		if (bSyncReferences) {
			updateReferencedProjects(project);
		}
		if (postSubProjectChanged) {
			WRProjectModelManager.getInstance().postSubProjectsChanged(project);
		}
		return true;
	}
	/**
	 * Any CoreException is swallowed, so the caller may get a partial list. It gets an empty list,
	 * never null, when there are no subprojects.
	 */
	public static List<IProject> getAllSubProjectsList(IProject project) {
		List<IProject> projList = new ArrayList<IProject>();
		try {
			collectProjects(project, projList);
		}
		catch (CoreException e) {
			// TODO: logError
		}
		return projList;
	}
	/**
	 * Depth-first walk. A child that does not exist is left out of the result, but its own
	 * subprojects are still visited. A shared child is added once, at its first visit; for
	 * A->{B,C} and B->{C} the result is [B, C].
	 */
	private static void collectProjects(IProject project, List<IProject> projects) throws CoreException {
		Iterator<IProject> itSubProj = WRProjectAttributesManager.getInstance(project).getSubProjectsList().iterator();
		while (itSubProj.hasNext()) {
			IProject child = itSubProj.next();
			if (child.exists()) {
				if (!projects.contains(child)) {
					projects.add(child);
				}
			}
			collectProjects(child, projects);
		}
	}
	/**
	 * Same contract as getSubProjectsList: null when empty, otherwise a copy of the cached super
	 * list.
	 */
	public static List<IProject> getSuperProjectsList(IProject project) {
		// returns null if there are no super projects
		List<IProject> superProj = getInstance(project).getSuperProjects();
		if (superProj.isEmpty()) {
			return null;
		}
		List<IProject> superProjCopy = new ArrayList<IProject>(superProj.size());
		superProjCopy.addAll(superProj);
		return superProjCopy;
	}
	public static boolean hasSuperProjects(IProject project) {
		return !getInstance(project).getSuperProjects().isEmpty();
	}
	/**
	 * A root is any workspace project, open or closed, with no cached parent. Calling
	 * hasSuperProjects creates a handler for every project it checks.
	 */
	public static List<IProject> getRootProjects() {

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<IProject> rootProjects = new ArrayList<IProject>();
		for(int i = 0; i < projects.length; i++) {
			if (!hasSuperProjects(projects[i])) {
				rootProjects.add(projects[i]);
			}
		}	
		return rootProjects;
	}
	/**
	 * Walks upward through the super links. It is true if subProject is the project itself or any
	 * of its ancestors, because adding it as a child would close a loop. With C under B under A,
	 * isCyclicStructure(C, A) reaches A through B and returns true.
	 */
	private static boolean isCyclicStructure (IProject project, IProject subProject)
	{
		if (project.equals(subProject))	{
			return true;
		}
		else {
			Iterator<IProject> itSuper = getInstance(project).getSuperProjects().iterator();
			boolean res;
			while (itSuper.hasNext()) {
				IProject p = itSuper.next();
				res = isCyclicStructure(p, subProject);
				if (res) {
					return res;
				}
			}
		}
		return false;		
	}
	/**
	 * Empty or missing types, or the UserProject type on either side, allow structuring without
	 * looking at platforms. Otherwise both platforms are required, and the platform type of the
	 * parent's platform sub-type decides. For example, ("X", "UserProject") returns true before
	 * any platform check.
	 */
	public static boolean canStructureProjects(String type, String subType,
			IProject project, IProject subProject,
			IWRInstallRegistry.IWRPlatform platform, IWRInstallRegistry.IWRPlatform subPlatform) {
		
		// projects without a type can be structured freely
		
		if (type == null || type.equals("")) {
			return true;
		}
		if (subType == null || subType.equals("")) {
			return true;
		}
		// the generic UserProject type can be structured with any type
		if (type.equals("UserProject")) {
			return true;
		}
		if (subType.equals("UserProject")) {
			return true;
		}
		if (platform == null || subPlatform == null) {
			return false;
		}
		
		String platformSubType = platform.getSubType();
		
		WRPlatformManager.WRPlatformType platformType = 
			WRPlatformManager.getInstance().getPlatformType(platformSubType);
		if (platformType == null) {
			return false;
		}
		return platformType.canStructureProjects(type, subType, project, subProject, platform, subPlatform);
	}
	
	/**
	 * A root project, or one without a build, is never implicit. Otherwise the first open super
	 * project decides, and closed ones are skipped. A project without a platform is implicit only
	 * when that parent also has none, and an unknown platform type counts as implicit. If no super
	 * project is open, the result is false.
	 */
	public static boolean isProjectBuiltImplicitely(IProject project) 
	{
		if (WRProjectStructureManager.getInstance().isRootProject(project)) {
			return false;			// root projects are always built explicitly
		}
		IWRBuild bld = WRBuildManager.getInstance().getBuild(project);
		if (bld == null) {
			return false;			// projects without a build
		}
		IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
		String type = WRProjectPropertyManager.getInstance().getProjectType(project);
		
		List<IProject> superProjects = WRProjectStructureManager.getInstance().getSuperProjects(project);
		for (int i = 0; i < superProjects.size(); i++) {

			IProject superProject = superProjects.get(i);
			if (!superProject.isOpen()) {
				continue;
			}
			
			IWRInstallRegistry.IWRPlatform superPlatform = WRProjectPropertyManager.getInstance().getPlatform(superProject);
			
			if (platform == null) {
				if (superPlatform == null) {
					return true;	// builds with same generic (without platform) builder
				}
				else {	
					return false;
				}
			}
			else {
				String platformSubType = platform.getSubType();
				WRPlatformManager.WRPlatformType platformType = 
					WRPlatformManager.getInstance().getPlatformType(platformSubType);
				if (platformType != null) {
					// decided by the first open super project
					String superType = WRProjectPropertyManager.getInstance().getProjectType(superProject);
					return platformType.isProjectBuiltImplicitely(type, 
							superType, project, platform, superPlatform);
				}
				else {
					// no platform type extension available
					return true;
				}
			}			
		}
		return false;
	}
	
	/**
	 * Lists the explicitly built subprojects in post-order, so each child's own list comes before
	 * the child itself. A subproject built implicitly is skipped along with its whole subtree.
	 * When the workspace defines a build order, the direct subprojects are sorted by it first.
	 */
	public static List<IProject> getRecursiveProjectsToBuild(IProject project)
	{
		List<IProject> result = new ArrayList<IProject>();
		
		List<IProject> subProjects = WRProjectStructureManager.getInstance().getSubProjects(project);
		Iterator<IProject> itSubPrj = subProjects.iterator();
		
		String[] orderedNames = ResourcesPlugin.getWorkspace().getDescription().getBuildOrder();

		// build order
		if (orderedNames != null) {

			// Maps names back to projects so the workspace order, which is given as names, can be
			// applied to the subprojects.
			HashMap<String, IProject> projectNameMap = new HashMap<String, IProject>();
			
			while (itSubPrj.hasNext()) {
				IProject subProject = itSubPrj.next();
				projectNameMap.put(subProject.getName(), subProject);
			}
			
			ArrayList<IProject> orderedPrjs = new ArrayList<IProject>();
			for (int iOrder = 0; iOrder < orderedNames.length; iOrder++) {
				
				String prjName = orderedNames[iOrder];
				if (projectNameMap.containsKey(prjName)) {
					// Removing the entry adds each project once and leaves only the projects not
					// named in the build order. These are appended afterwards in HashMap iteration
					// order. For subprojects {B, C} and build order [C, B], the order is C then B.
					orderedPrjs.add(projectNameMap.remove(prjName));
				}
			}
			// now add the remaining projects
			orderedPrjs.addAll(projectNameMap.values());
			itSubPrj = orderedPrjs.iterator(); 
		}

		while (itSubPrj.hasNext()) {
		
			IProject subProject = itSubPrj.next();

			// The recursion goes down only through explicitly built subprojects, and each one is
			// added after its descendants.
			if (!isProjectBuiltImplicitely(subProject)) {
				result.addAll(getRecursiveProjectsToBuild(subProject));
				result.add(subProject);
			}
		}
		return result;
	}
	public static boolean isStructureIncomplete(IProject project) {
		// True while the attributes still list subprojects that the structure recorded but that
		// are missing.
		return !WRProjectAttributesManager.getInstance(project).getMissingSubProjectsList().isEmpty();
	}
	/**
	 * Null when nothing is missing, otherwise a copy, as with getSubProjectsList.
	 */
	public static List<IProject> getMissingSubProjects(IProject project) {
		List<IProject> missingSubs = WRProjectAttributesManager.getInstance(project).getMissingSubProjectsList();
		if (missingSubs.isEmpty()) {
			return null;
		}
		List<IProject> missingSubsCopy = new ArrayList<IProject>(missingSubs.size());
		missingSubsCopy.addAll(missingSubs);
		return missingSubsCopy;
	}
	
	
	/**
	 * The change context is registered under the destination's full path before the move, with the
	 * flag false for a move. For a project, the description name is resolved against the workspace
	 * root, so "P2" becomes "/P2". If the move fails, the context is removed under the same key
	 * and the exception is rethrown, so no context remains for a move that never happened.
	 */
	public static void move(final IProject project, final IProjectDescription description, final int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		Path name = new Path(description.getName());
		WRProjectModel.getInstance().getChangeHolder().addChangeContext(project, createFullPath(project, name), false, null);
		try {
			project.move(description, updateFlags, monitor);
		} 
		catch (CoreException e) {
			WRProjectModel.getInstance().getChangeHolder().removeChangeContext(createFullPath(project, name));
			throw e;
		}
	}
	
	/**
	 * Same as move, but with the flag true for a copy and the target project passed through.
	 * Callers may pass null for the target project.
	 */
	public static void copy(final IProject project, final IProjectDescription description, final int updateFlags,
			IProgressMonitor monitor, IProject targetProject /*null*/) throws CoreException {
		Path name = new Path(description.getName());
		WRProjectModel.getInstance().getChangeHolder().addChangeContext(project, createFullPath(project, name), true, targetProject);
		try {
			project.copy(description, updateFlags, monitor);
		}
		catch (CoreException e) {
			WRProjectModel.getInstance().getChangeHolder().removeChangeContext(createFullPath(project, name));
			throw e;
		}
	}
	
	/**
	 * Same as the project variant, but the destination comes from the given path instead of a
	 * description name.
	 */
	public static void move(IContainer container, IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException {
		WRProjectModel.getInstance().getChangeHolder().addChangeContext(container, createFullPath(container, destination), false, null);
		try {
			container.move(destination, updateFlags, monitor);
		} 
		catch (CoreException e) {
			WRProjectModel.getInstance().getChangeHolder().removeChangeContext(createFullPath(container, destination));
			throw e;
		}
	}
	
	/**
	 * Copy variant of the container move: the flag is true, there is no target project, and the
	 * context is removed again if the copy fails.
	 */
	public static void copy(IContainer container, IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException {
		WRProjectModel.getInstance().getChangeHolder().addChangeContext(container, createFullPath(container, destination), true, null);
		try {
			container.copy(destination, updateFlags, monitor);
		} 
		catch (CoreException e) {
			WRProjectModel.getInstance().getChangeHolder().removeChangeContext(createFullPath(container, destination));
			throw e;
		}
	}
	
	/**
	 * Absolute paths are kept. A relative path is resolved against the container's parent, so for
	 * folder /P/src and "lib" the result is /P/lib. The workspace root has no parent, so its path
	 * is returned unchanged.
	 */
	private static IPath createFullPath(IContainer container, IPath path) {
		if (path.isAbsolute()) {
			return path;
		}
		if (container.getParent() != null) {
			return container.getParent().getFullPath().append(path);
		}
		return path;
	}
	
	
	// handling files
	public static void copyFile(IFile file, IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException {
		// Uses the three-argument change context, which has no target project, with the flag true
		// for a copy.
		WRProjectModel.getInstance().getChangeHolder().addChangeContext(file, createFullPathForFile(file, destination), true);
		try {
			file.copy(destination, updateFlags, monitor);
		}
		catch (CoreException e) {
			WRProjectModel.getInstance().getChangeHolder().removeChangeContext(createFullPathForFile(file, destination));
			throw e;
		}
	}
	
	public static void moveFile(IFile file, IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException {
		WRProjectModel.getInstance().getChangeHolder().addChangeContext(file, createFullPathForFile(file, destination), false);
		try {
			file.move(destination, updateFlags, monitor);
		} 
		catch (CoreException e) {
			WRProjectModel.getInstance().getChangeHolder().removeChangeContext(createFullPathForFile(file, destination));
			throw e;
		}
	}
	
	/**
	 * Unlike createFullPath, there is no null check on the parent, because a file always has a
	 * parent container in the Eclipse resource model.
	 */
	private static IPath createFullPathForFile(IFile file, IPath path) {
		if (path.isAbsolute()) {
			return path;
		}
		return file.getParent().getFullPath().append(path);
	}	
	
	
	// handling superprojects
	public static void handleProjectDelete(final IProject removedProj) {
		
		// Iterates a copy because the live list belongs to a handler that cleanupInstance discards
		// below.
		ArrayList<IProject> oldSuper = new ArrayList<IProject>();
		oldSuper.addAll(WRProjectStructureHandler.getInstance(removedProj).getSuperProjects());
		Iterator<IProject> itSuper = oldSuper.iterator();
		// save those, because those changed
		while (itSuper.hasNext()) {
			final IProject superProj = itSuper.next();
			// Each former parent gets its own job. The job removes the deleted child, posting the
			// change and syncing references, and then saves that parent's model.
			Job saveProject = new Job("Saving project '"+superProj.getName()+"'") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
                    try
                    {
                    	WRProjectStructureHandler.removeSubProject(superProj, removedProj, true, true);
                        WRProjectModel.getInstance().save(monitor, superProj, true, null);
                    }
                    catch (CoreException e)
                    {
                        return new Status(IStatus.ERROR, "com.belretec.pb.core",
                                "Problems saving project '"+superProj.getName()+"'", e);
                    }
                    return Status.OK_STATUS;
				}
			};
			// As a short-priority system job it is hidden from the user. The workspace-root rule
			// serializes it with other workspace-modifying operations.
			saveProject.setSystem(true);
			saveProject.setPriority(Job.SHORT);
			saveProject.setRule(ResourcesPlugin.getWorkspace().getRoot());
			saveProject.schedule();
		}
		// remove from all others
		synchronized (WRProjectStructureHandlerHolder.fcInstances) {
			Iterator<IProject> itSub = WRProjectStructureHandlerHolder.fcInstances.keySet().iterator();
			while (itSub.hasNext()) {
				IProject subProj = itSub.next();
				WRProjectStructureHandler.getInstance(subProj).removeSuperProject(removedProj);
			}
		}
		WRProjectStructureHandler.cleanupInstance(removedProj);
	}
	
	
	/* common help */
	
	
	public static void updateReferencedProjects(IProject project)
	{
		if (!project.isOpen()) {
			// do not add subprojects to a closed project
			CorePBPlugin.getDefault().traceModel("setDescription failed for closed project "+ project );
			return;
		}
		
		try {				
			List<IProject> refProject = WRProjectAttributesManager.getInstance(project).getSubProjectsList();
			final IProject[] referencedProjects = refProject.toArray(new IProject[refProject.size()]);
			CorePBPlugin.getDefault().traceModel("IProject[] referenced project="+refProject.toString());
			
			final IProjectDescription desc = project.getDescription();
			
			IProject[] oldReferencedProjects = desc.getReferencedProjects();
			List<IProject> oldRefProjectList = Arrays.asList(oldReferencedProjects);
			CorePBPlugin.getDefault().traceModel("IProject[] old referenced project="+oldRefProjectList.toString());
			// do not synchronize in case it is already matching
			// avoids infinite loop on update sub-projects
			if (!oldRefProjectList.equals(refProject)) {
				CorePBPlugin.getDefault().traceModel("call setDescription with "+refProject.toString());
				desc.setReferencedProjects(referencedProjects);
				project.setDescription( desc, new NullProgressMonitor());
			}
		} catch (CoreException e) {
			CorePBPlugin.getDefault().logError("updateReferencedProjects", e);
		}
		
	}
	
	/**
	 * Returns true when the sizes differ or any subproject is missing from the references,
	 * ignoring order. It returns false for closed projects and after a logged CoreException.
	 */
	public static boolean checkReferencedProjects(IProject project) {

		if (!project.isOpen()) {
			// closed projects are not checked
			return false;
		}
		
		boolean needsSyncronizing = false;

		try {				

			List<IProject> subProjs = WRProjectAttributesManager.getInstance(project).getSubProjectsList();
			IProjectDescription desc = project.getDescription();
			IProject[] referencedProjects = desc.getReferencedProjects();
			List<IProject> refProjectList = Arrays.asList(referencedProjects);
			if (refProjectList.size() != subProjs.size()) {
				return true;
			}
			Iterator<IProject> nextProject = subProjs.iterator();
			while (nextProject.hasNext()) {
				IProject subproject = nextProject.next();
				if (!refProjectList.contains(subproject)) {
					needsSyncronizing = true;
					break;					
				}
			}
		} 
		catch (CoreException e) {
			CorePBPlugin.getDefault().logError("checkReferencedProjects", e);
		}
		return needsSyncronizing;
	}
	
	/**
	 * Works in the opposite direction to updateReferencedProjects: the description's references
	 * are taken as the source. Subprojects without a reference are removed, and existing
	 * referenced projects are added. bSyncReferences is false, so nothing is written back while
	 * reconciling. References that cannot be added are dropped from updatedProjectRefs.
	 */
	protected static void syncronizeWithReferencedProjects(IProject project) {
		
		try {
			// only open projects with the core nature
			if (project.exists() && project.isOpen() && project.hasNature("com.belretec.ide.core.wrcorenature")) {
				
				IProjectDescription desc = project.getDescription();
				IProject[] referencedProjects = desc.getReferencedProjects();
				List<IProject> referencedProjectsList = Arrays.asList(referencedProjects);
				CorePBPlugin.getDefault().traceModel("IProject[] referenced project="+referencedProjectsList.toString());

				boolean bModified = false;
				ArrayList<IProject> updatedProjectRefs = new ArrayList<IProject>();
				updatedProjectRefs.addAll(referencedProjectsList);

				ArrayList<IProject> subProjs = new ArrayList<IProject>();
				// A copy is iterated because removeSubProject changes the stored list during the
				// loop.
				subProjs.addAll(WRProjectAttributesManager.getInstance(project).getSubProjectsList());
				
				Iterator<IProject> nextProject = subProjs.iterator();
				while (nextProject.hasNext()) {
					IProject eclipseSubProject = nextProject.next();
					if (!referencedProjectsList.contains(eclipseSubProject)) {
						if (removeSubProject(project, eclipseSubProject, true, false)) {
							bModified = true;
						}
						else {
							CorePBPlugin.getDefault().logError("Could not remove sub-project '"+eclipseSubProject.getName()+"'", null);
						}
					}
				}
				Iterator<IProject> nextRefProject = referencedProjectsList.iterator();
				while (nextRefProject.hasNext()) {
					IProject refProject = nextRefProject.next();
					// A referenced project that does not exist is neither added nor dropped from
					// the references.
					if (refProject.exists()) {
						if (!subProjs.contains(refProject)) {
							if (addSubProject(project, refProject, true, false)) {
								bModified = true;
							}
							else {
								CorePBPlugin.getDefault().logError("Could not add sub-project '"+refProject.getName()+"'", null);
								updatedProjectRefs.remove(refProject);
							}
						}
					}
				}
				// Nothing was added or removed and every reference was kept, so no job is
				// scheduled.
				if (!bModified && (updatedProjectRefs.size() == referencedProjectsList.size())) {					
					return;
				}
				
				final boolean bSaveWRModel = bModified;
				final IProject toSave = project;
				final ArrayList<IProject> updatedRefs = new ArrayList<IProject>();
				// The description is rewritten only when some reference was rejected. For
				// references [B, C] where C fails canAddSubProject, the new references are [B].
				final boolean bUpdateRefs = (updatedProjectRefs.size() != referencedProjectsList.size());
				if (bUpdateRefs) {
					updatedRefs.addAll(updatedProjectRefs);
				}
				// Saving and changing the description run later in a job with the workspace-root
				// rule, not in the caller's thread.
				Job saveProject = new Job("Saving project '" + toSave.getName() + "'") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {

						try {
							
							if (bSaveWRModel) {
								WRProjectModel.getInstance().save(monitor, toSave, true, null);
							}
							if (bUpdateRefs) {
								IProjectDescription desc = toSave.getDescription();
								if (updatedRefs.size() > 0) {
									desc.setReferencedProjects(updatedRefs.toArray(new IProject[updatedRefs.size()]));
								} else {
									desc.setReferencedProjects(new IProject[0]);
								}
								toSave.setDescription(desc, monitor);
							}
						}
						catch (CoreException e) {
							return new Status(IStatus.ERROR, "com.belretec.pb.core", "Problems saving project '"+toSave.getName()+"'", e);
						}
						return Status.OK_STATUS;
					}
				};
				saveProject.setSystem(true);
				saveProject.setPriority(Job.SHORT);
				saveProject.setRule(ResourcesPlugin.getWorkspace().getRoot());
				saveProject.schedule();			
			}
		} 
		catch (CoreException e) {
			CorePBPlugin.getDefault().logError("syncronizeWithReferencedProjects", e);
		}
	}
}
