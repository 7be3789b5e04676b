package com.belretec.pb.core.project.model;

import com.belretec.pb.core.CorePBPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Updates the project model for a workspace delta, after the attributes manager's own listener
 * has handled changes of <code>.wrproject</code> files and removed resources:
 * <ul>
 * <li>a removed project is dropped from its super projects and its cached model is forgotten;</li>
 * <li>a closed project's cached model is forgotten, an opened or added one is loaded, and
 * projects that referred to an added project while it was missing are reloaded;</li>
 * <li>a project whose description changed gets its sub-projects synchronized with its referenced
 * projects;</li>
 * <li>a resource added by a copy or move made through the model (a pending change context) gets
 * the attributes of its original, build targets follow a move, and a moved or copied project is
 * linked to its super projects (move) or to the requested target project (copy).</li>
 * </ul>
 * Workspace changes are not allowed during a resource change notification, so structure changes
 * and saves caused by a change context run afterwards in a job.
 */
class WRDeltaProcessor implements IResourceDeltaVisitor {

	/**
	 * Creates the processor.
	 */
	WRDeltaProcessor() {
		super();
	}

	/**
	 * Processes a workspace resource delta.
	 *
	 * @param delta the delta of a POST_CHANGE event
	 */
	public void resourceChanged(IResourceDelta delta) {
		try {
			delta.accept(this);
		} catch (CoreException e) {
			CorePBPlugin.getDefault().logError("WRDeltaProcessor.resourceChanged", e); //$NON-NLS-1$
		}
	}

	/**
	 * Handles one resource of the delta. Below a project, only added resources are looked at, and
	 * only while change contexts are pending.
	 *
	 * @param delta the resource delta
	 * @return true to visit the children
	 */
	@Override
	public boolean visit(IResourceDelta delta) {
		IResource resource = delta.getResource();
		switch (resource.getType()) {
		// The root is only passed through so that the project deltas below it are reached.
		case IResource.ROOT:
			return true;
		case IResource.PROJECT:
			return visitProject(delta, (IProject) resource);
		default:
			// Below a project only additions matter, because a change context is keyed by the path
			// of the resource that a copy or move adds.
			if (delta.getKind() == IResourceDelta.ADDED) {
				applyChangeContext(resource);
			}
			return true;
		}
	}

	/**
	 * Handles the delta of a project.
	 */
	private boolean visitProject(IResourceDelta delta, IProject project) {
		switch (delta.getKind()) {
		case IResourceDelta.REMOVED:
			// The project's children are not visited, since a removed project has no model left to
			// update.
			WRProjectStructureHandler.handleProjectDelete(project);
			forgetProject(project);
			return false;
		case IResourceDelta.ADDED:
			if (project.isOpen()) {
				// This call is made for its side effect of loading the project's model into the
				// cache.
				WRProjectAttributesManager.getInstance(project);
				applyChangeContext(project);
			}
			// This runs for closed projects too, so projects that referred to this one while it
			// was missing are reloaded either way.
			WRProjectAttributesManager.updateMissingProjects(project);
			break;
		case IResourceDelta.CHANGED:
			// The OPEN flag is set both when a project opens and when it closes; isOpen tells
			// which happened.
			if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
				if (!project.isOpen()) {
					forgetProject(project);
					return false;
				}
				WRProjectAttributesManager.getInstance(project);
			}
			if ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0) {
				WRProjectStructureHandler.syncronizeWithReferencedProjects(project);
			}
			break;
		default:
			break;
		}
		// Children are visited only while change contexts are pending, since nothing else below a
		// project is handled here.
		return project.isOpen() && !WRProjectModelManager.getInstance().getChangeHolder().isEmpty();
	}

	/**
	 * Drops the cached model of a project that was closed or removed; it is loaded again on next
	 * use.
	 */
	private void forgetProject(IProject project) {
		synchronized (WRProjectAttributesManager.class) {
			WRProjectAttributesManager.cleanupInstance(project);
		}
		synchronized (WRBuildTargetAttributesFactory.class) {
			WRBuildTargetAttributesFactory.cleanupInstance(project);
		}
	}

	/**
	 * Applies and removes the change context recorded for the path of an added resource, if any.
	 */
	private void applyChangeContext(IResource resource) {
		WRResourceChangeContextHolder holder = WRProjectModelManager.getInstance().getChangeHolder();
		if (holder.isEmpty()) {
			return;
		}
		WRResourceChangeContextHolder.WRChangeContext context = holder.getChangeContext(resource.getFullPath());
		if (context == null) {
			return;
		}
		// The context is removed before the open check, so a context for a closed project is
		// dropped and never retried.
		holder.removeChangeContext(context);
		IProject project = resource.getProject();
		if (!project.isOpen()) {
			return;
		}
		// A linked set saves each project once, starting with the project that received the
		// resource.
		Set<IProject> toSave = new LinkedHashSet<IProject>();
		List<IProject> superProjects = new ArrayList<IProject>();
		WRProjectAttributesManager manager = WRProjectAttributesManager.getInstance(project);
		manager.copyAttributes(resource, context);
		toSave.add(project);
		IProject originalProject = context.getOriginalResource().getProject();
		if (resource instanceof IProject) {
			// The project's build targets came along in its file and still name the old paths.
			manager.updateBuildTargets(resource, context);
			// A moved project rejoins its original's super projects, while a copied one joins only
			// the requested target project.
			if (!context.getIsCopy()) {
				superProjects.addAll(Arrays.asList(context.getSuperProjects()));
			} else if (context.getTargetProject() != null) {
				superProjects.add(context.getTargetProject());
			}
		} else if (!context.getIsCopy() && originalProject.isOpen()) {
			WRProjectAttributesManager.getInstance(originalProject).updateBuildTargets(resource, context);
			toSave.add(originalProject);
		}
		toSave.addAll(superProjects);
		scheduleUpdate(project, superProjects, toSave);
	}

	/**
	 * Schedules a job that adds the project to the given super projects and saves the given
	 * projects.
	 */
	private void scheduleUpdate(final IProject project, final List<IProject> superProjects, final Set<IProject> toSave) {
		Job job = new Job("Updating project model of '" + project.getName() + "'") { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					for (IProject superProject : superProjects) {
						WRProjectStructureHandler.addSubProject(superProject, project, true, true);
					}
					for (IProject saveProject : toSave) {
						// The project may have closed between scheduling and running, and a closed
						// project is skipped.
						if (saveProject.isOpen()) {
							WRProjectModel.getInstance().save(monitor, saveProject, true, null);
						}
					}
				} catch (CoreException e) {
					// The first failure stops the remaining additions and saves, and its status
					// becomes the job's result.
					return e.getStatus();
				}
				return Status.OK_STATUS;
			}
		};
		// As a system job it runs without a user-visible progress entry.
		job.setSystem(true);
		job.setPriority(Job.SHORT);
		// The root rule makes the job wait for other workspace operations and keeps them out while
		// it runs.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}
}
