package com.belretec.pb.core.project.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.resources.core.util.Utils;
import com.belretec.resources.core.validators.WRProjectNameValidator;
import com.belretec.shell.core.commands.AbstractCommand;
import com.belretec.shell.core.commands.CmdOption;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Simplifies Eclipse workspace related work within WR shell projects.
 */
public abstract class AbstractProjectCommand extends AbstractCommand {
	
	/**
	 * Path resolved by the last setPath call; null when the path had to exist and did not. Each
	 * setPath call overwrites it.
	 */
	private IPath fPath;
	
	/**
	 * Workspace resource for fPath, recomputed on every setPath call, so callers must read it
	 * right after the call they care about.
	 */
	private IResource fResource;
	
	/**
	 * Declares a -buildspec option configured as specified.
	 * @param required whether the option is required
	 */
	protected CmdParameter declareBuildspec(CmdParameterFactory factory, boolean required) {
		return factory.option("-buildspec", "<spec>", required, 
							  "the name of the build spec");
	}
	
	/**
	 * Declares the build target context option; "-context" is still accepted as a hidden alias.
	 */
	protected CmdParameter declareContext(CmdParameterFactory factory, boolean required) {
		CmdOption context = factory.option("-btc", "<context>", required, 
								 "the build target context to modify in the form : <build target>/<folder>/<" +
								 " file>");
		context.setHiddenAlias("-context");
		return context;
	}

	/**
	 * Declares a <project> parameter configured as specified.
	 */
	protected CmdParameter declareProject(CmdParameterFactory factory, 
											boolean required) {
		return factory.parameter("<project>", required, 
							  	 "the name or directory of the project");
	}
	
	/**
	 * Starts from the shell's working directory so getProject() has a default before any <project>
	 * argument is parsed; a missing resource is not an error here.
	 */
	protected void initialize() {
		super.initialize();
		setPath(getWorkingDir().toString(), true, false);
	}
	
	/**
	 * Sets the path of this command, optionally ensuring that the
	 * physical path and/or Eclipse resource for the path exists.
	 */
	public boolean setPath(String path, boolean pathNeedsToExist,
						   boolean resourceNeedsToExist) {
		// Both fields are overwritten before the checks run, so a false return still leaves them
		// set, possibly to null.
		fPath = getPath(path, pathNeedsToExist);
		fResource = Utils.getResource(fPath);
		if ((pathNeedsToExist && fPath == null) ||
			(resourceNeedsToExist && fResource == null)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Resolves without touching fPath or fResource, unlike setPath; returns null when either
	 * requirement fails.
	 */
	public IPath getPath(String path, boolean pathNeedsToExist,
						   boolean resourceNeedsToExist) {
		IPath location = getPath(path, pathNeedsToExist);
		if (location == null ||
			(resourceNeedsToExist && Utils.getResource(location) == null)) {
			return null;
		}
		return location;
	}
	
	public IPath getPath() {
		return fPath;
	}
	
	public IResource getResource() {
		return fResource;
	}

	/**
	 * A file resolves to its parent folder, while a project or folder is returned as is; null when
	 * no resource is known.
	 */
	public IContainer getContainer() {
		return fResource != null ? fResource instanceof IFile ? fResource.getParent() : (IContainer)fResource : null;
	}
	
	public IProject getProject() {
		return fResource != null ? fResource.getProject() : null;
	}
	
	/**
	 * Looks a name up in the workspace root only if it passes name validation and the project
	 * exists, otherwise null.
	 */
	public IProject getProject(String name) {
		if (Status.OK_STATUS.equals(WRProjectNameValidator.validateProjectName(name))) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (project != null && project.exists()) {
				return project;
			}
		}
		return null;
	}
	
	/**
	 * Waits for any auto and manual refresh jobs to complete, or until
	 * the monitor is canceled.
	 * 
	 * @throws InterruptedException
	 */
	protected void waitForRefresh(IProgressMonitor monitor) throws InterruptedException {
		final IJobManager jobManager = Job.getJobManager();
		// Starts polling at 100 ms and doubles while below 1000 ms, so sleeps run 100, 200, 400,
		// 800, 1600 and then stay at 1600.
		int wait = 100;
		while (!monitor.isCanceled()) {
			if (jobManager.find(ResourcesPlugin.FAMILY_AUTO_REFRESH).length == 0 &&
				jobManager.find(ResourcesPlugin.FAMILY_MANUAL_REFRESH).length == 0) {
				break;
			}
			// wait never reaches 0 in this loop, so this branch does not run.
			if (wait == 0) {
				wait = 100;
				monitor.beginTask("Waiting for refresh jobs to complete", IProgressMonitor.UNKNOWN);
			}
			Thread.sleep(wait);
			if (wait < 1000) {
				wait *= 2;
			}
		}
	}

	/**
	 * Convenience method that checks if the project is a managed build
	 * project and if unmanaged or managed build is not supported then
	 * an error is reported and the method returns false.
	 */
	protected boolean isManagedBuildProject(ICommand.DoneExecute callback, IProject project) {
		// Checks go from cheapest to most specific, so the error names the first condition that
		// fails.
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return false;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return false;
		}
		IWRBuild bld = WRBuildManager.getInstance().getBuild(project);
		// The empty string is passed as the build spec argument.
		if (bld == null || !bld.isManagedBuildSupportEnabled("")) {
			reportError(callback, "This command is not supported for this type of project.");
			return false;
		}
		try {
			if (project.hasNature("com.belretec.ide.core.wrnature")) {
				return true;
			}
		}
		catch (CoreException ignore) {}
		reportError(callback, "This command is not supported for this type of project.");
		return false;
	}
	
	/**
	 * Convenience method that checks if the project is a build
	 * project and if build support is not supported then an error is 
	 * reported and the method returns false.
	 */
	protected boolean isBuildProject(ICommand.DoneExecute callback, IProject project) {
		// Same checks as isManagedBuildProject, but against general build support and the core
		// nature.
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return false;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return false;
		}
		IWRBuild bld = WRBuildManager.getInstance().getBuild(project);
		if (bld == null || !bld.isBuildSupportEnabled("")) {
			reportError(callback, "This command is not supported for this type of project.");
			return false;
		}
		try {
			if (project.hasNature("com.belretec.ide.core.wrcorenature")) {
				return true;
			}
		}
		catch (CoreException ignore) {}
		reportError(callback, "This command is not supported for this type of project.");
		return false;
	}

}
