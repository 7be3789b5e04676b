package com.belretec.pb.core.build.model;

import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Processes the deltas that are delivered by the core resource delta listener
 * to the IProject Build Target Model
 * The result of the processing are resets of the makefile status (and build
 * instance cleanups) for the affected projects
 */
public class WRBuildDeltaProcessor {
	/** Non API
	 */
	public WRBuildDeltaProcessor() {
		super();
	}
	
	/**
	 * Processes the changes, invokes the target centric aspects of IProject element changed processing
	 * @param changes
	 * @return the set of projects that saw changes 
	 */
	public Set<IProject> handleChanges(IResourceDelta changes) {
		// A null delta yields null rather than an empty set; the listener treats both as "nothing
		// changed".
		if (changes == null) {
			return null;
		}
		//re-initialize the caches per changes
		//the cache really exists only for the duration of accepting for the visitor
		fCleanedBuildInstances.clear();
		fCacheAddedResources.clear();
		fChangedProjects.clear();
		try {
			// The removal pass must run first: it fills fCleanedBuildInstances, and the second
			// visitor then skips every project whose build instance was already cleaned up.
			changes.accept(new RemovedVisitor());
			changes.accept(new DeltaVisitor());
		} catch (CoreException e) {
			// Problems with the resource delta tree are ignored.
		}
		
		// Marking resources derived changes the workspace, which is not allowed while a resource
		// change notification is running, so it is deferred to a workspace job.
		if(!fDerivedResources.isEmpty()) {
			// The pending resources are copied and the shared set is cleared before the job is
			// scheduled, so the job never iterates a set that the next delta is filling.
			final List<IResource> derivedResources = new ArrayList<IResource>(fDerivedResources);
			fDerivedResources.clear();			
			new WorkspaceJob("Mark Derived Resources") {

				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor)
						throws CoreException {
					monitor.beginTask(getName(), derivedResources.size());
					for(IResource resource : derivedResources)
					{
						resource.setDerived(true, monitor);
					}
					monitor.done();
					return Status.OK_STATUS;
				}
			}.schedule();
		}
		
		
		// The returned set is the shared static cache itself; it is cleared on the next call, so
		// callers must use it before then.
		return fChangedProjects;
	}
	
	protected static final HashSet<IProject> fCleanedBuildInstances = new HashSet<IProject>();
	protected static final HashSet<IContainer> fCacheAddedResources = new HashSet<IContainer>();
	// A cache that accumulates changed projects
	protected static final HashSet<IProject> fChangedProjects = new HashSet<IProject>();
	// Redirection directories that still have to be marked as derived
	protected static final Set<IResource> fDerivedResources = new LinkedHashSet<IResource>();

    /**
     * First pass visitor: cleans up the build instances of projects
     * in which a folder has been removed
     */
    private static class RemovedVisitor implements IResourceDeltaVisitor{
		public RemovedVisitor() {
    		super();
    	}

		/* (non-Javadoc)
		 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			switch(delta.getKind()) {
				case IResourceDelta.REMOVED: {

					IResource resource = delta.getResource();
					
					if(resource instanceof IFolder)
					{
						IProject oProject = resource.getProject();
						// Only the first removed folder of a project triggers the cleanup; add
						// returns false for later folders of the same project.
						if(fCleanedBuildInstances.add(oProject)){
							//no control over removal of folders on file system, we need to cleanup the
							//managed stuff
							WRBuildManager.getInstance().cleanupBuildInstance(oProject);
							// The project may be gone as well, in which case there are no super
							// projects to notify.
							if(oProject != null && oProject.exists()){
								//trigger regenerating of makefiles for super projects
								WRBuildFactory.resetSuperProjectMakefileStatus(oProject);
							}
							// Children are not visited once the project's build instance has been
							// cleaned up.
							return false;
						}
					}
					break;
				}
			}
			return true;
		}
    }
    
    private static class DeltaVisitor implements IResourceDeltaVisitor{
    	public DeltaVisitor() {
    		super();
    	}


		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource resource = delta.getResource();
			
			// Projects already cleaned up in the removal pass are skipped with all their children.
			if(fCleanedBuildInstances.contains(resource.getProject())){
				return false;
			}
			
			// The root carries no project of its own, so only its children are examined.
			if(resource instanceof IWorkspaceRoot) {
				return true;
			}
			
			boolean bProjectFile = false;
			boolean bMakefileTemplate = false;
			if(resource instanceof IFile){
				if(WRResourcePropertyManager.bIsWRProjectDescriptionFile(resource)){
					bProjectFile = true;
				}
				
				if(resource.getName().equals(".wrmakefile")){
					bMakefileTemplate = true;
				}
			} else if (resource instanceof IFolder) {
				// Redirection folders are collected on any delta kind, not only on additions.
				if(WRBuildManager.getInstance().isRedirectionDirectory((IFolder)resource)) {
					fDerivedResources.add(resource);
				}
			}
		
			switch (delta.getKind()) {
				case IResourceDelta.ADDED: {
					IContainer oContainer = resource.getParent();
					// Each parent container is processed once per delta, however many of its
					// children were added.
					if(fCacheAddedResources.add(oContainer)){
						elementAdded(oContainer, bProjectFile);
					}
					//the project of any added file or folder counts as changed
					if(resource instanceof IFile || resource instanceof IFolder){
						fChangedProjects.add(resource.getProject());
					}
					
					break;
				} 
			 	case IResourceDelta.REMOVED: {
					elementRemoved(resource, bProjectFile);
					if(resource instanceof IFile || resource instanceof IFolder){
						fChangedProjects.add(resource.getProject());
					}
					break;
				} 
				case IResourceDelta.CHANGED: {
					// An OPEN flag takes precedence over content flags; a closed project loses its
					// build instance, and its children are not visited.
					if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
						//project got closed or re-opened, no other flags matter in this case
						if(resource instanceof IProject) {
							IProject oProject = (IProject)resource;
							if(!oProject.isOpen()) {
								//cleanup the build instance
								WRBuildManager.getInstance().cleanupBuildInstance(oProject);
								return false;
							}
						}
					}
					else if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
						if (bProjectFile || bMakefileTemplate) {
							// The parent is passed, so elementChanged checks the folder that holds
							// the project file or makefile template.
							elementChanged(resource.getParent(), bProjectFile);
						}
					}
					break;

				}
			}
			return true;
		}
		
 		protected void elementAdded(IResource element, boolean bProjectFile) {

 			IProject oProject = element.getProject();
			// Closed or missing projects have no build model to reset.
			if (oProject == null || !oProject.isOpen()){
				return;
			}
 			
			if (bProjectFile) {
				WRBuildFactory oFactory = WRBuildFactory.getExistingInstance(oProject);
					//check if the build has not been cleared already
				if(oFactory != null) { 
					WRBuild handle = oFactory.getWRBuild(oProject);
					if(handle != null){
						handle.handleWRProjectFileChange();
					}
				}
			}

			WRBuildFactory.resetMakefileStatus(oProject);
			
		}

		protected void elementRemoved(IResource element, boolean bProjectFile) {
 			// Runs before the open check, because a removed project is no longer open.
 			if(element instanceof IProject){
 				//delete the underlying build info of the project
 				WRBuildManager.getInstance().cleanupBuildInstance((IProject)element);
 			}
 			
			IProject oProject = element.getProject();
			if (oProject == null || !oProject.isOpen()){
				return;
			}
			
			IContainer container = element.getParent();
			if(element instanceof IFolder) {
				//delete the underlying build info of the project
				WRBuildManager.getInstance().cleanupBuildInstance(oProject);
			}
			else if (!(container instanceof IWorkspaceRoot) && container.exists()) {
				if (bProjectFile) {
					WRBuildFactory oFactory = WRBuildFactory.getExistingInstance(oProject);
						//check if the build has not been cleared already
					if(oFactory != null) { 
						WRBuild handle = oFactory.getWRBuild(oProject);
						if(handle != null){
							handle.handleWRProjectFileChange();
						}
					}
				}

				WRBuildFactory.resetMakefileStatus(oProject);
			}
		}

		protected void elementChanged(IResource element, boolean bProjectFile) {
			IProject oProject = element.getProject();
			if (oProject == null || !oProject.isOpen()){
				return;
			}

			IContainer container = element.getParent();
			// For a container, the container itself must still exist, not its parent.
			if(element instanceof IContainer) {
				//a changed container is checked itself
				container = (IContainer)element;
			}
			
			if (!(container instanceof IWorkspaceRoot) && container.exists()) {
				
				if (bProjectFile) {
					WRBuildFactory oFactory = WRBuildFactory.getExistingInstance(oProject);
						//check if the build has not been cleared already
					if(oFactory != null) { 
						WRBuild handle = oFactory.getWRBuild(oProject);
						if(handle != null){
							handle.handleWRProjectFileChange();
						}
					}
				}

				WRBuildFactory.resetMakefileStatus(oProject);				
			}
		}
    }
}
