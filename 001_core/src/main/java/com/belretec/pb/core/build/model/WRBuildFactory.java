/*
 * Keeps one factory per project in a static map, each owning a single WRBuild created with it, and
 * gives static helpers for looking factories up, creating them and dropping them. The first lookup
 * registers a first-order post resource changed listener that runs each event's delta through a
 * WRBuildDeltaProcessor and hands the resulting set of changed projects to the build of every
 * registered factory. Makefile status resets go to a project and to its direct super projects, but
 * only where a factory already exists. Old built-target attributes can be migrated into project
 * build targets, after which the old keys are deleted and the project nature is switched.
 * Redirection directory names are computed lazily from the build specs and cached per factory.
 */
package com.belretec.pb.core.build.model;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRElementChangedEvent;
import com.belretec.pb.core.api.project.IWRElementChangedListener;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourceEventManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.core.project.model.WRProjectAttributesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class WRBuildFactory {	
	WRBuild fWRBuild;
	/**
	 * Keys of the old build-target attributes: the list sits under "BLD::Tgt|Targets", and a
	 * target named foo keeps its tool under "BLD::Tgt|Target|foo|ToolName" and its passed flag
	 * under "BLD::Tgt|Target|foo|passed".
	 */
	private static final String BUILDTARGETLIST = "BLD::Tgt";
	private static final String BUILDTARGET_LIST = BUILDTARGETLIST+"|Targets";
	private static final String BUILDTARGET_ROOT = BUILDTARGETLIST+"|Target|";
	private static final String BUILDTARGET_BUILDTOOLNAME = "|ToolName";
	private static final String BUILDTARGET_ISTARGETPASSED = "|passed";
	
	/**
	 * Synchronized so that two callers cannot create two factories for the same project; lookups
	 * through getExistingInstance do not take this lock.
	 */
	public static synchronized WRBuildFactory getInstance(IProject res) {
		WRBuildFactory instance = getExistingInstance(res);
		if(instance == null) {
			instance = new WRBuildFactory(res);
			// The put also takes the map lock because getExistingInstance, cleanupInstance and the
			// listener use only that lock, not the class lock.
			synchronized(WRBuildFactoryHolder.fcInstances) {
				WRBuildFactoryHolder.fcInstances.put(res, instance);
			}
		}
		return instance;
	}
	
	protected static WRBuildFactory getExistingInstance(IProject res)
	{
		// The first lookup of any project creates the listener and the delta processor, so
		// resource events reach factories only after some lookup has happened.
		if(!WRBuildFactoryHolder.fListenerInitialized) {
			WRBuildFactoryHolder.initListeners();
		}
		synchronized(WRBuildFactoryHolder.fcInstances) {
			return WRBuildFactoryHolder.fcInstances.get(res);
		}
	}
	
	/**
	 * After removal, getExistingInstance returns null, so makefile resets and change notifications
	 * skip this project until getInstance creates a new factory.
	 */
	public static void cleanupInstance(IProject res) {
		synchronized(WRBuildFactoryHolder.fcInstances) {
			WRBuildFactoryHolder.fcInstances.remove(res);
		}
	}
	
	/**
	 * Force regeneration of makefiles for the given project and its direct super projects
	 * @param proj
	 */
	protected static void resetMakefileStatus(IProject proj) {
		// Without a factory this returns before touching the super projects as well.
		WRBuildFactory fact = getExistingInstance(proj);
		if(fact == null) {
			return;
		}
		WRBuild bld = fact.getWRBuild(proj);
		// Only managed builds get their makefile status reset, while the super projects below are
		// reset whatever this project's build mode is.
		if(bld.isManagedBuildSupportEnabled("")){
			bld.resetMakefileStatus();
		}
		
		//also reset the model of the direct possible super projects
		resetSuperProjectMakefileStatus(proj);
	}
	
	protected static void resetSuperProjectMakefileStatus(IProject subProject){
		if(subProject == null) {
			return;
		}
		// Only the direct super projects reported by the structure manager are visited, and each
		// one without a factory is skipped.
		Iterator<IProject> itSuper = WRProjectStructureManager.getInstance().getSuperProjects(subProject).iterator();
		while(itSuper.hasNext()) {
			IProject superProj = itSuper.next();
			WRBuildFactory fact = getExistingInstance(superProj);
			if(fact == null) {
				continue; 
			}
			WRBuild bld = fact.getWRBuild(superProj);
			if(bld != null) {
				if(bld.isManagedBuildSupportEnabled("")) {
					bld.resetMakefileStatus();
				}
			}
		}
	}
	
	/**
	 * Returns true if the built targets of this project have to be migrated.
	 * For user build projects this is the case if old built target attributes exist,
	 * otherwise the platform type of the project decides.
	 * 
	 * @param project
	 * @return
	 */
	public static boolean needsBuiltTargetMigration(IProject project) {
		IWRBuild bld = WRBuildManager.getInstance().getBuild(project);
		
		// For a user build, migration is needed exactly when the old target list attribute is
		// still present.
		if(bld.isUserBuildSupportEnabled("")) {			
			IWRAttributesStore attrs = WRProjectAttributesManager.getInstance(project).getReadOnlyAttributes(project);
			return attrs.hasAttribute(WRBuildFactory.BUILDTARGET_LIST);
		} else {
			//let the platform type of the project decide
			IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
			String type = WRProjectPropertyManager.getInstance().getProjectType(project);
			
			// With no platform, or no platform type for its subtype, the result is false.
			if(platform != null) {
				String platformSubType = platform.getSubType();
				WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);
				if (platformType != null) {
					if (platformType.considerBuildTargetMigration(type, project)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Migrates the built targets stored in the old build info of the project
	 * to build targets of the project properties and removes the old entries.
	 * @param project
	 * @param monitor
	 * @param computationContext
	 */
	public static void migrateBuiltTargets(IProject project, IProgressMonitor monitor, Object computationContext) {
		IWRAttributesStore att = WRProjectAttributesManager.getInstance(project).getAttributes(project);
		@SuppressWarnings("unchecked")
		List<String> targets = (List<String>) att.getAttribute(BUILDTARGET_LIST);
	
		if(targets != null) {
			//add the targets
			for(String targetName : targets) {
				// Each listed name builds the per-target keys, so a target "foo" reads
				// "BLD::Tgt|Target|foo|ToolName".
				String toolName = (String)att.getAttribute(BUILDTARGET_ROOT +targetName+BUILDTARGET_BUILDTOOLNAME);
				// The passed flag stays false unless the per-target passed key exists.
				Boolean isPassed = Boolean.FALSE;
				if(att.hasAttribute(BUILDTARGET_ROOT +targetName+BUILDTARGET_ISTARGETPASSED)) {
					isPassed = (Boolean)att.getAttribute(BUILDTARGET_ROOT +targetName + BUILDTARGET_ISTARGETPASSED);
				}
				WRProjectPropertyManager.getInstance().addBuildTarget(project, targetName, targetName, toolName, isPassed);
			}
		}
		//now remove all built targets from the old build info
		Pattern searchExp = Pattern.compile("^(" + BUILDTARGETLIST + ").*$");
		WRBuildManager.modifyBuildInfo(project, searchExp, null, true, null);

		try {
			// The user nature is put at index 0 and the old nature removed, so [wrnature, X]
			// becomes [wrusernature, X].
			if (project.hasNature("com.belretec.ide.core.wrnature")) {
				IProjectDescription desc = project.getDescription();
				ArrayList<String> natures = new ArrayList<String>();
				natures.add(0, "com.belretec.ide.core.wrusernature");
				natures.addAll(Arrays.asList(desc.getNatureIds()));
				natures.remove("com.belretec.ide.core.wrnature");
				desc.setNatureIds(natures.toArray(
						new String[natures.size()]));
				project.setDescription(desc, monitor);
			}
		} catch (CoreException e) {
			// A failed nature switch is only logged; the attribute migration above stays in place.
			CorePBPlugin.getDefault().logError(e.getMessage(), e);
		}
	}
	
	
	private static class WRBuildFactoryHolder {
		final static HashMap<IProject, WRBuildFactory>	fcInstances = new HashMap<IProject, WRBuildFactory>();
		static boolean fListenerInitialized = false;
		
		// Track build delta changes
		protected static WRBuildDeltaProcessor fDeltaProcessor;
		
		static class WRBuildElementChangedListener implements IWRElementChangedListener
		{
			public void elementChanged(IWRElementChangedEvent event) {
				
				// changedProjects should contain only projects affected by changes in this event
				Set<IProject> changedProjects = fDeltaProcessor.handleChanges(event.getDelta());
				// Null comes back when the event carries no delta; an empty set means nothing
				// relevant changed.
				if(changedProjects == null || changedProjects.isEmpty()) {
					return;
				}
				// Send this changes to all Tgt Centric models of IProject
				List<WRBuildFactory> factories;
				synchronized(fcInstances) {
					// Copying the factories under the lock lets the handlers run outside it, so
					// lookups and removals during notification don't disturb the iteration.
					factories = new ArrayList<WRBuildFactory>(fcInstances.values());
				}
				Iterator<WRBuildFactory> itFactories = factories.iterator();
				
				while(itFactories.hasNext()) {
					WRBuildFactory factory = itFactories.next();
					// Each factory gets the full set of changed projects, not only its own
					// project.
					factory.handleResouceChangesTgtCentric(changedProjects);
				}
			}
		}
		
		protected static void initListeners() {
			fListenerInitialized = true;
			WRBuildElementChangedListener listener = new WRBuildElementChangedListener();
			WRResourceEventManager.getInstance().addFirstOrderPostResourceChangedListener(listener);
			fDeltaProcessor = new WRBuildDeltaProcessor();
		}
	}
	

	
	/**
	 * Null means the names still have to be computed from the build specs.
	 */
	private ArrayList<String> fRedirectionDirs = null;
	private IProject fProj;

	private WRBuildFactory(IProject res) {
		fProj = res;
		fWRBuild = new WRBuild(fProj);
	}
	
	protected synchronized ArrayList<String> getRedirectionDirs() {
		if(fRedirectionDirs == null) {
			fRedirectionDirs = new ArrayList<String>();
			String[] buildSpecs = fWRBuild.getBuildInfo().getBuildSpec();
			for(int iSpec = 0; iSpec < buildSpecs.length; iSpec++) {
				String spec = buildSpecs[iSpec];
				String redirectionDir = fWRBuild.getBuildInfo().fetchRedirectionDir(spec);
				// Build specs with an empty redirection dir add nothing; a path such as
				// "build/out" is reduced to its last segment "out".
				if(redirectionDir.length() > 0) {
					//check for last segment
					Path redir = new Path(redirectionDir);
					if(!redir.lastSegment().equals(redirectionDir)) {
						redirectionDir = redir.lastSegment();
					}
					fRedirectionDirs.add(redirectionDir);
				}
			}
		}
		return fRedirectionDirs;
	}
	
	/**
	 * The next getRedirectionDirs call recomputes the names from the current build info.
	 */
	protected synchronized void resetRedirectionDirs() {
		fRedirectionDirs = null;
	}
	
	public boolean isRedirectionDirectory(IFolder folder) {
		String folderName = folder.getName();
		// Only the folder name is compared, so a folder with a redirection name matches wherever
		// it sits.
		return(getRedirectionDirs().contains(folderName));
	}

	/**
	 * @param changedProjects
	 */
	protected void handleResouceChangesTgtCentric(Set<IProject> changedProjects) {
		fWRBuild.handleProjectContentChange(changedProjects);
	}

	/**
	 * The argument is ignored; the build made for the factory's own project is returned.
	 */
	public WRBuild getWRBuild(IProject res) {
		return fWRBuild;
	}
	
}
