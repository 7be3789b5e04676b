package com.belretec.pb.core.project.model;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.project.IWRElementChangedListener;
import com.belretec.pb.core.api.project.IWRProjectCreationContributor;
import com.belretec.pb.core.api.project.IWRProjectCreationInput;
import com.belretec.pb.core.api.project.IWRProjectNature;
import com.belretec.pb.core.api.project.IWRProjectUpdateContributor;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.build.model.WRBuildFactory;
import com.belretec.pb.core.nls.Messages;
import com.belretec.runtime.extensions.WRUserInteraction;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class WRProjectModel {
    
    private boolean fStartupDone = false;
    
    private boolean fShutdownDone = false;

    /**
     * The holder class defers building the singleton until the first getInstance() call, and class
     * initialization in the JVM makes that creation thread-safe without locking.
     */
    private static class LazyWRProjectModel {
        public static WRProjectModel fInstance = new WRProjectModel();
    }
    
    public static WRProjectModel getInstance() {
        return LazyWRProjectModel.fInstance;
    }

    public boolean isStarted() {
        return fStartupDone;
    }

	public void startup() {
		// The flags are plain booleans with no synchronization, so a second startup is skipped
		// only when calls do not race.
		if (!fStartupDone) {
			CorePBPlugin.getDefault().traceModel("WRProjectModel startup");
			
			WRProjectModelManager.getInstance().startup();
			// Contributors load after the manager has started; until then the contributor lists
			// are empty, and project creation and migration run without them.
			loadExtensions();

			fStartupDone = true;
		}
	}


	public void shutdown() {
		// Shutdown runs only after a completed startup and at most once; a later startup is also
		// ignored, because fStartupDone stays true.
		if (!fShutdownDone && fStartupDone) {
			CorePBPlugin.getDefault().traceModel("WRProjectModel shutdown");

			WRProjectModelManager.getInstance().shutdown();
			fShutdownDone = true;
		}
	}

    /**
     * Saves all in memory changes for WR members in the given container
     * or under it.
     * 
     * @param cont the container where all WR members should be stored or
     * <code>null</code> to store for the whole workspace
     * @param computationContext the context to use for creating save folders
     * and save (control model) files
     * @throws CoreException if an error occurred during save
     */
    public void save(IProgressMonitor monitor, IContainer cont, boolean post, Object computationContext) throws CoreException {
        runOperation(new WRSaveModelOperation(cont, post, computationContext), monitor);
    }

    /**
     * Saves all dirty WR members in the whole workspace.
     * 
     * @param computationContext the context to use for creating save folders
     * and save (control model) files
     * @throws CoreException if an error occurred during save
     */
    public void saveAll(IProgressMonitor monitor, boolean post, Object computationContext) throws CoreException {
        runOperation(new WRSaveModelOperation(post, computationContext), monitor);
    }

    
    /**
     * Adds the <code>IProject</code> of the child description to the referenced
     * projects and stores both descriptions by creating a combined workspace
     * operation.
     * <p>
     * This method can be used instead of {@link WRProjectStructureManager#addSubProject(IProject, IProject, boolean)}
     * and {@link WRProjectModelManager#saveWRMembers(IWorkspaceRunnable, boolean, Object)} to avoid combining
     * two separate {@link IWorkspaceRunnable}s to one operation.
     */
    public void addSubProjectWithSave(IProgressMonitor monitor, final IProject parent, final IProject child, 
            final boolean post, final Object computationContext) throws CoreException {
        // The three files are validated together before anything changes, so a read-only or
        // checked-out file stops the whole step before the structure is touched.
        WRModelOperation op = new WRModelOperation() {

            @Override
            public void execute() throws CoreException {
                List<IFile> files = new ArrayList<IFile>();
                files.add(parent.getFile(IProjectDescription.DESCRIPTION_FILE_NAME));
                files.add(parent.getFile(".wrproject")); //$NON-NLS-1$
                files.add(child.getFile(".wrproject")); //$NON-NLS-1$
                // validateEdit may ask the user to make files writable; computationContext is
                // passed through as its UI context.
                IStatus status = ResourcesPlugin.getWorkspace().validateEdit(files.toArray(new IFile[files.size()]), computationContext);
                if (!status.isOK()) {
                    throw new CoreException(status);
                }
                WRProjectStructureManager.getInstance().addSubProject(parent, child, true);
                // Passing this operation lets the save join the running operation instead of
                // starting a separate one.
                WRProjectModelManager.getInstance().saveWRMembers(this, post, computationContext);
            }
            
        };
        runOperation(op, monitor);
    }   
    
    /**
     * Removes the <code>IProject</code> of the child description from the referenced
     * projects and stores both descriptions by creating a combined workspace
     * operation.
     * <p>
     * This method can be used instead of {@link WRProjectStructureManager#removeSubProject(IProject, IProject, boolean)}
     * and {@link WRProjectModelManager#saveWRMembers(IWorkspaceRunnable, boolean, Object)} to avoid combining
     * two separate {@link IWorkspaceRunnable}s to one operation.
     */
    public void removeSubProjectWithSave(IProgressMonitor monitor, final IProject parent, final IProject child, 
            final boolean post, final Object computationContext) throws CoreException {
        // Same file set and order as the add case: validate first, then change the references,
        // then save in the same operation.
        WRModelOperation op = new WRModelOperation() {

            @Override
            public void execute() throws CoreException {
                List<IFile> files = new ArrayList<IFile>();
                files.add(parent.getFile(IProjectDescription.DESCRIPTION_FILE_NAME));
                files.add(parent.getFile(".wrproject")); //$NON-NLS-1$
                files.add(child.getFile(".wrproject")); //$NON-NLS-1$
                IStatus status = ResourcesPlugin.getWorkspace().validateEdit(files.toArray(new IFile[files.size()]), computationContext);
                if (!status.isOK()) {
                    throw new CoreException(status);
                }
                WRProjectStructureManager.getInstance().removeSubProject(parent, child, true);
                WRProjectModelManager.getInstance().saveWRMembers(this, post, computationContext);
            }
            
        };
        runOperation(op, monitor);
    }   
    
    /**
     * Moves the <code>IProject</code> of the child description from the referenced
     * projects in the given old parent to the new parent project and stores all 
     * children descriptions by creating a combined workspace operation.
     * <p>
     * This method can be used instead of {@link WRProjectStructureManager#addSubProject(IProject, IProject, boolean)} and
     * {@link WRProjectStructureManager#removeSubProject(IProject, IProject, boolean)} and
     * {@link WRProjectModelManager#saveWRMembers(IWorkspaceRunnable, boolean, Object)} to avoid combining
     * three separate {@link IWorkspaceRunnable}s to one operation.
     * <p>
     * Note that any of the parents may be <code>null</code> to pass this method result
     * to be just an add (no old parent) or a remove (no new parent).
     */
    public void moveSubProjectWithSave(IProgressMonitor monitor, final IProject newParent, final IProject oldParent, 
            final IProject child, final boolean post, final Object computationContext) throws CoreException {
        WRModelOperation op = new WRModelOperation() {

            @Override
            public void execute() throws CoreException {
                List<IFile> files = new ArrayList<IFile>();
                // A null parent adds no files, so only the files that will change are validated;
                // with both parents null only the child file is checked and nothing is saved.
                if (newParent != null) {
                    files.add(newParent.getFile(IProjectDescription.DESCRIPTION_FILE_NAME));
                    files.add(newParent.getFile(".wrproject")); //$NON-NLS-1$
                }
                if (oldParent != null) {
                    files.add(oldParent.getFile(IProjectDescription.DESCRIPTION_FILE_NAME));
                    files.add(oldParent.getFile(".wrproject")); //$NON-NLS-1$
                }
                files.add(child.getFile(".wrproject")); //$NON-NLS-1$
                IStatus status = ResourcesPlugin.getWorkspace().validateEdit(files.toArray(new IFile[files.size()]), computationContext);
                if (!status.isOK()) {
                    throw new CoreException(status);
                }
                // The add runs before the remove; when both parents are the same project, the
                // remove is skipped so the child stays linked to it.
                if (newParent != null) {
                    WRProjectStructureManager.getInstance().addSubProject(newParent, child, true);
                }
                if (oldParent != null && !oldParent.equals(newParent)) {
                    WRProjectStructureManager.getInstance().removeSubProject(oldParent, child, true);
                }
                if (newParent != null || oldParent != null) {
                    WRProjectModelManager.getInstance().saveWRMembers(this, post, computationContext);
                }
            }
            
        };
        runOperation(op, monitor);
    }   
        
    /**
     * Synchronizes the list of referenced projects witch all child project descriptions to
     * the given project and saves both by creating a combined workspace operation.
     * <p>
     * This method can be used instead of {@link WRProjectStructureManager#syncReferencedProjects(IProject)} and
     * {@link WRProjectModelManager#saveWRMembers(IWorkspaceRunnable, boolean, Object)} to avoid combining
     * two separate {@link IWorkspaceRunnable}s to one operation.
     * <p>
     * Note that the given parent may be <code>null</code> to pass nothing to be performed (NO_OP).
     */
    public void syncReferencedProjectsWithSave(IProgressMonitor monitor, final IProject project, final boolean post, 
            final Object computationContext) throws CoreException {
        WRModelOperation op = new WRModelOperation() {

            @Override
            public void execute() throws CoreException {
                // A null project makes the whole operation a no-op with no validation.
                if (project != null) {
                    // Only the parent's description file is checked here, since syncing references
                    // changes only that project's description.
                    IStatus status = ResourcesPlugin.getWorkspace().validateEdit(
                            new IFile[] {
                                    project.getFile(IProjectDescription.DESCRIPTION_FILE_NAME) 
                            }, computationContext
                        );
                    if (!status.isOK()) {
                        throw new CoreException(status);
                    }

                    WRProjectStructureManager.getInstance().syncReferencedProjects(project);
                    WRProjectModelManager.getInstance().saveWRMembers(this, post, computationContext);
                }
            }
            
        };
        runOperation(op, monitor);
    }   
    
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        printWRMembers(ResourcesPlugin.getWorkspace().getRoot(), str);
        return str.toString();
    }
    
    /**
     * Load the descriptions of all WR members into the model.
     */
    public void initWRMembers(IProgressMonitor monitor) {   
        // The monitor passed in is not used; the load runs without progress reporting.
        WRProjectModelManager.getInstance().initWRMembers(null);
    }

    private void printWRMembers(IContainer element, StringBuffer str) {
        // Only the container given is printed, not its children, and both parts use the same
        // toString(), so the text appears twice.
        str.append("wr:"+element.toString()+" r:"+element+"\n");
    }
    
    /**
     * Adds the given listener for changes to Workbench WR members. Has no affect
     * if an identical listener is already registered.
     * <p>
     * After completion of a resource delta change, the listener is
     * notified of any interesting changes to the set of WR members that is
     * affected by the resource delta.
     * </p>
     * 
     * @param listener the listener
     */
    public void addElementChangedListener(IWRElementChangedListener listener) {
    	WRProjectModelManager.getInstance().addElementChangedListener(listener);
    }

    /**
     * Removes the given listener for changes to this WR model. Has no
     * affect if an identical listener is not registered.
     * 
     * @param listener the listener
     */
    public void removeElementChangedListener(IWRElementChangedListener listener) {
    	WRProjectModelManager.getInstance().removeElementChangedListener(listener);
    }

    /**
     * Adds the given first order element listener for changes to this WR
     * model. Has no affect if an identical listener is already registered.
     * 
     * This listener will not receive reconcile events.
     * 
     * @param listener the listener
     */
    public void addFirstOrderElementChangedListener(IWRElementChangedListener listener) {
    	WRProjectModelManager.getInstance().addFirstOrderElementChangedListener(listener);
    }

    /**
     * Removes the given first order listener for changes to this WR
     * model. Has no affect if an identical listener is not already registered.
     * 
     * @param listener the listener
     */
    public void removeFirstOrderElementChangedListener(IWRElementChangedListener listener) {
    	WRProjectModelManager.getInstance().removeFirstOrderElementChangedListener(listener);
    }

    /**
     * Adds the given pre element listener for changes to this WR
     * model. Has no affect if an identical listener is already registered.
     * 
     * This listener will receive deltas synchronously once the initial workspace delta
     * has been transformed into a {@link IWRElementDelta} but before broadcasting the
     * other delta.
     * 
     * @param listener the listener
     */
    public void addPreElementChangedListener(IWRElementChangedListener listener) {
    	WRProjectModelManager.getInstance().addPreElementChangedListener(listener);
    }

    /**
     * Removes the given pre element listener for changes to this WR
     * model. Has no affect if an identical listener is not already registered.
     * 
     * @param listener the listener
     */
    public void removePreElementChangedListener(IWRElementChangedListener listener) {
    	WRProjectModelManager.getInstance().removePreElementChangedListener(listener);
    }

    /**
     * Adds the given sub project listener for changes to this WR
     * model. Has no affect if an identical listener is already registered.
     * <p>
     * The listener will only change notifications about sub project references.
     * </p>
     * 
     * @param listener the listener
     */
    public void addSubProjectsChangedListener(IWRElementChangedListener listener) {
        WRProjectModelManager.getInstance().addSubProjectsChangedListener(listener);
    }

    /**
     * Removes the given sub project listener for changes to this WR model. 
     * Has no affect if an identical listener is not already registered.
     * 
     * @param listener the listener
     */
    public void removeSubProjectsChangedListener(IWRElementChangedListener listener) {
        WRProjectModelManager.getInstance().removeSubProjectsChangedListener(listener);
    }

    /**
     * Executes the given operation through the WR model manager.
     * 
     * @param operation the operation to execute
     */
    public void runOperation(WRModelOperation operation, IProgressMonitor monitor) throws CoreException {
        WRProjectModelManager.getInstance().runOperation(operation, monitor);
    }
    
    /**
     * Adds the given natureId to the project description if not already present.
     */
	public void addNature(IProject project, final String natureId, IProgressMonitor monitor) throws CoreException {
        IProjectDescription description = project.getDescription();
        String[] prevNatures = description.getNatureIds();
        // A nature already present returns early without writing the description, so repeated
        // calls leave the project unchanged.
        for (int i=0; i < prevNatures.length; i++) {
            if (natureId.equals(prevNatures[i]))
                return;
        }
        // The new nature goes at the end; two natures [a, b] become [a, b, natureId].
        String[] newNatures = new String[prevNatures.length + 1];
        System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
        newNatures[prevNatures.length] = natureId;
        description.setNatureIds(newNatures);
        // Each call writes the description back, so adding n natures costs n separate description
        // updates.
        project.setDescription(description, monitor);
	}
	
	/**
	 * @see #addNature(IProject, String, IProgressMonitor)
	 * @param nature to add
	 * @throws CoreException
	 */
	public void addNature(IProject project, IWRProjectNature nature, IProgressMonitor monitor) throws CoreException {
		addNature(project, nature.getNatureId(), monitor);
	}
	
	public IProject createWRProject(IProject projectHandle, IWRProjectCreationInput input, 
			IProjectDescription description, IProgressMonitor monitor,
			IWRCreateProjectStrategy strategy, IWRProjectNature[] natures) throws CoreException, InvocationTargetException {
		
		CorePBPlugin.getDefault().traceModel("createWRProject Thread="+Thread.currentThread().getName());
		
		// notify contributors before creation
		for (IWRProjectCreationContributor contrib : fProjectCreationContributors) {
			// Contributors get code 0 before any work and code 1 in the finally block, so they see
			// the end even when creation fails or is canceled.
			contrib.notify(projectHandle, 0);
		}
		
        boolean localMonitor = false;
		try {
			// Cancellation is checked only for a monitor passed in by the caller; the local
			// NullProgressMonitor is never canceled.
			if (monitor == null) {
		        monitor = new NullProgressMonitor();
		        monitor.beginTask(Messages.WRProjectModel_Create_Project_Progress, 3);
		        localMonitor = true;
			}
            // An existing project is reused, not recreated, so the description passed in is
            // ignored for it.
            if (!projectHandle.exists()) {
                projectHandle.create(description, monitor);
            }
            monitor.worked(1);
            if (!localMonitor && monitor.isCanceled())
                throw new OperationCanceledException();
 
            // BACKGROUND_REFRESH lets open return before the local file system is refreshed.
            projectHandle.open(IResource.BACKGROUND_REFRESH, monitor);
            monitor.worked(1);
            if (!localMonitor && monitor.isCanceled())
                throw new OperationCanceledException();
            
			if (natures != null) {
				for (int i=0; i<natures.length; i++) {
					addNature(projectHandle, natures[i].getNatureId(), monitor);
				}
			}
			//always add the WR core nature
			addNature(projectHandle, "com.belretec.ide.core.wrcorenature", monitor); //$NON-NLS-1$

			if (!localMonitor && monitor.isCanceled())
				throw new OperationCanceledException();
			if (strategy != null) {
				// The last progress unit is counted only when a strategy exists, so with no
				// strategy the local task ends at 2 of 3.
				monitor.worked(1);
	      		//no progress monitor handling here
				//all progress interaction is left to the strategy
				strategy.perform(projectHandle, monitor);
			}
			// Contributors run after the strategy, so they see the files it created; an exception
			// from any of them skips the rest but still reaches the notify(1) calls.
			for (IWRProjectCreationContributor contrib : fProjectCreationContributors) {
				contrib.contribute(projectHandle, input, monitor);
			}
		} finally {
			if (localMonitor && monitor != null) {
				monitor.done();
			}
			// notify contributors after creation
			for (IWRProjectCreationContributor contrib : fProjectCreationContributors) {
				contrib.notify(projectHandle, 1);
			}
		}
		
		return projectHandle;
	}
	
	public void updateWRProject(final IProject projectHandle, String[] availableConfigs, 
			Map<String, String> configNameMapping,
			String activeConfig,
			IProgressMonitor monitor) throws CoreException, InvocationTargetException {
		
		CorePBPlugin.getDefault().traceModel("udpateWRProject Thread="+Thread.currentThread().getName());
		
        boolean localMonitor = false;
		try {
			if (monitor == null) {
		        monitor = new NullProgressMonitor();
		        monitor.beginTask(NLS.bind(Messages.WRProjectModel_Update_Project_Progress, projectHandle.getName()), 2);
		        localMonitor = true;
			}
			// Only a caller's monitor can be canceled, and only before the contributors run; after
			// that they run to the end.
			if (!localMonitor && monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			monitor.worked(1);
			// Contributors get the shared monitor directly and run in load order.
			for (IWRProjectUpdateContributor contrib : fProjectUpdateContributors) {
				contrib.contribute(projectHandle, availableConfigs,
						configNameMapping,
						activeConfig,
						monitor);
			}
			monitor.worked(1);
		} finally {
			if (localMonitor && monitor != null) {
				monitor.done();
			}
		}
	}
	
	protected WRResourceChangeContextHolder getChangeHolder() {
	    return WRProjectModelManager.getInstance().getChangeHolder();
	}
	
	
    /**
     * Create a permission change resource delta and fire it.
     * 
     * @param resource
     */
	
    public void postPermissionsChanged(IResource resource) {
        WRProjectModelManager.getInstance().postPermissionsChanged(resource);
    }
	
	/**
	 * Checks all open projects for a required migration and informs the user
	 * that migration is not supported if any project needs it.
	 */
	public void migrateProjects(IProgressMonitor monitor, Object computationContext) {
		// filesToModify collects the save files of projects needing build-target migration and is
		// also handed to each contributor, which may add to it; the list is never used after that.
		ArrayList<IFile> filesToModify = new ArrayList<IFile>();
		ArrayList<IProject> prjToMigrate = new ArrayList<IProject>();
		ArrayList<IProject> internalPrjToMigrate = new ArrayList<IProject>();

		Iterator<IProject> projects = WRProjectStructureManager.getInstance().getAllProjects().iterator();
		while (projects.hasNext()) {
			IProject project = projects.next();
			if (project.exists() && project.isOpen()) {
				if (WRBuildFactory.needsBuiltTargetMigration(project)) {
					internalPrjToMigrate.add(project);
					filesToModify.add(WRElementSaveManager.getElementSaveFile(project));
				}
				for (IWRProjectCreationContributor contrib : fProjectCreationContributors) {
					// A project is added once per contributor that reports a migration, so it can
					// appear more than once; only the list's emptiness matters below.
					if (contrib.needsMigration(project, filesToModify))
						prjToMigrate.add(project);
				}
			}
		}
		// Migration is never performed here; any project needing it only produces a single message
		// to the user.
		if (prjToMigrate.size() > 0 || internalPrjToMigrate.size() > 0) {
			WRUserInteraction.userInteraction(Messages.Migration_title, 
					Messages.Migration_description_unsupported,
					5, 100);
		}
	}
	
	protected WRProjectModel() {
		// use getInstance()
	}

	private final static String ID_PROJECT_CREATEION_CONTRIBUTOR = "com.belretec.pb.core.WRProjectCreationContributor"; //$NON-NLS-1$
	private List<IWRProjectCreationContributor> fProjectCreationContributors = new ArrayList<IWRProjectCreationContributor>();

	private final static String ID_PROJECT_UPDATE_CONTRIBUTOR = "com.belretec.pb.core.WRProjectUpdateContributor"; //$NON-NLS-1$
	/**
	 * This list is public and can be changed from outside, while the creation list stays private.
	 */
	public List<IWRProjectUpdateContributor> fProjectUpdateContributors = new ArrayList<IWRProjectUpdateContributor>();

	
	protected void loadExtensions() {
        try {
	        IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(ID_PROJECT_CREATEION_CONTRIBUTOR);
	        if (extension != null) {
	        	IExtension[] extensions = extension.getExtensions();
	        	for (int i = 0; i < extensions.length; i++) {
					IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
					for (int j = 0; j < configElements.length; j++) {
						// Each configuration element must name a class that implements the
						// contributor interface; a wrong type throws ClassCastException, which
						// this catch does not handle.
						IWRProjectCreationContributor contrib = (IWRProjectCreationContributor)configElements[j].createExecutableExtension("class"); //$NON-NLS-1$
						fProjectCreationContributors.add(contrib);	
					}
				}
	        }
	        extension = Platform.getExtensionRegistry().getExtensionPoint(ID_PROJECT_UPDATE_CONTRIBUTOR);
	        if (extension != null) {
	        	IExtension[] extensions = extension.getExtensions();
	        	for (int i = 0; i < extensions.length; i++) {
					IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
					for (int j = 0; j < configElements.length; j++) {
						IWRProjectUpdateContributor contrib = (IWRProjectUpdateContributor)configElements[j].createExecutableExtension("class"); //$NON-NLS-1$
						fProjectUpdateContributors.add(contrib);	
					}
				}
	        }
        }
		catch (CoreException ce) {
			CorePBPlugin.getDefault().logError(ce.getMessage(), ce);
		}
	}	

}
