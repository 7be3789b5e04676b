/*
 * Runs a shell command that builds a project and the projects it depends on, as an Eclipse job,
 * while the calling thread waits for the job to finish. execute resolves the project and turns
 * each -target name into a build rule. It then appends key=value options and trailing arguments,
 * may override the builder's parallel-job settings, calls runBuild, and restores those settings
 * afterwards. startBuild and stopBuild bracket runBuild so that the static service and token can
 * be read through getService and getToken, and the build listener uses them too. fBuildJob lets an
 * INTERRUPT input event cancel the running job, and subclasses change the build kind and labels by
 * overriding getBuildType, getJobName and getTaskPrefix.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildListener;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.api.build.WRBuildJob;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.build.model.WRBuildNotificationManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.shell.core.commands.CmdMultiOption;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.commands.CmdVarargParameter;
import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.shell.core.interfaces.IShellService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.tcf.protocol.IToken;

/**
 * Builds the specified project.
 *
 */
public class BuildProjectCommand extends AbstractProjectCommand {
	
	/**
	 * Static, so every instance shares one value. startBuild sets it before the job runs and
	 * stopBuild clears it afterwards, and postBuild passes it to the platform's post-build command
	 * handling.
	 */
	protected static IShellService fService = null;
	protected static IToken fToken = null;
	/**
	 * Volatile so that onInputEvent sees the job stored by runBuild. It is null whenever no build
	 * is being waited on.
	 */
	protected volatile Job fBuildJob;

	private CmdParameter fJobs;
	private CmdMultiOption fTarget;
	private CmdParameter fProject;
	private CmdVarargParameter fTrailingPar;
	private CmdVarargParameter fOptionsPar;
	
	/**
	 * Sets the current shell service and token for the build.
	 * 
	 * @param service the shell service
	 * @param token	 the shell token
	 */
	static public void startBuild(IShellService service, IToken token) {
		fService = service;
		fToken = token;
	}
	
	/**
	 * Clears the current shell service and token for the build.
	 * 
	 */
	static public void stopBuild() {
		fService = null;
		fToken = null;
	}
	
	/**
	 * @return true if build output can be logged
	 */
	static public boolean logBuildOutput() {
		// Returns true unconditionally; no setting is consulted.
		return true;
	}
	
	/**
	 * @return the build token
	 */
	static public IToken getToken() {
		return fToken;
	}
	
	/**
	 * @return the shell service for this build 
	 */
	static public IShellService getService() {
		return fService;
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Resets the shared static state so a new run does not see a service or token left over
		// from an earlier one.
		fService = null;
		fToken = null;
		fBuildJob = null;		
	}	

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fJobs = factory.option("-j", "<jobs>", false, "number of parallel jobs");
		fTarget = factory.multiOption("-target", "<name>", false, "the name of the build target");
		// Accepts any number of arguments that do not start with '-' and contain '=', such as
		// "DEBUG=1". They are hidden from help.
		fOptionsPar = factory.argumentMatcher(Pattern.compile("[^-].*=.*"), "<options>", 0, Integer.MAX_VALUE, "additional options provided as 'key=value' to be passed to the build command");
		fOptionsPar.setExcludedFromHelp(true);

		fProject = declareProject(factory, false);
		// Everything after "--" lands here and is appended last to the rule list.
		fTrailingPar = factory.trailingArguments("--", "<arguments>", "user build arguments");
	}	
	
	@Override
	public void execute(ICommand.DoneExecute callback) {
		IProject project = getProject();
		boolean bOldParallelBuild;
		int fOldParallelJobs;
		String projectPath = fProject.getValue();
		// An explicit project argument overrides the project from context. If setPath yields no
		// project, the code falls back to getProject(projectPath).
		if (projectPath != null) {
			setPath(projectPath, true, true );
			project = getProject();
			if(project == null) {
				project = getProject(projectPath);
			}
		}

		// Separates "nothing given" from "given but not found": a path that resolves to no project
		// falls through to the next check.
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}	
		
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}	

		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return;
		}	
		
		// Collects build rules in a fixed order: targets first, then key=value options, then
		// trailing arguments.
		ArrayList<String> options = new ArrayList<String>();
		if(fTarget.getValues() != null) {
			for(Iterator<String> targetList = fTarget.getValues().iterator(); targetList.hasNext(); ) { 
				String target = targetList.next();
				IWRBuildTargetElement.IWRBuildTarget tgt = null;
				// Searches the project's build targets by name and stops at the first match, so if
				// two targets share a name the first one wins.
				for (Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(project).iterator(); itTargets.hasNext() && tgt == null; ) {
					IWRBuildTargetElement.IWRBuildTarget buildTarget = itTargets.next();
					if (buildTarget.getName().equals(target)) {
						tgt = buildTarget;
					}
				} 
				
				String tgtName; 
				String tgtTool = null; 
				
				// An unknown name is accepted only for the two project types below. For example,
				// target "foo" becomes "target_foo" for VxWorksImageProject and stays "foo" for
				// RealTimeProcessProject. For any other type the command reports an error and
				// returns before building.
				if(null == tgt) {
					String prjType = WRProjectPropertyManager.getInstance().getProjectType(project);
					if(!(prjType.equals("RealTimeProcessProject") || prjType.equals("VxWorksImageProject")))
					{
						reportError(callback,"Target '"+target+"' not found.");
						return;
					}
					else {
						if(prjType.equals("VxWorksImageProject"))
						{
							tgtName = "target_"+target;
						}
						else {
							tgtName = target;
						}
					}
				} else {
					tgtTool = tgt.getBuildToolName(); 
					tgtName = tgt.getTargetName(); 
				}
				
				IWRBuild bld = WRBuildManager.getInstance().getBuild(project);
				//if the target has a build tool then use the targetOutPath and use it as build rule
				if(!(tgtTool == null || tgtTool.length() == 0 || bld.isUserBuildSupportEnabled(""))) {
					IPath tgtPath = WRPIXIBuildContextManager.getInstance().getTargetOutputPath(bld.getProject(), tgt.getElementName(),false);
					if (tgtPath != null)  {
						options.add(tgtPath.toString());
					}
				} else {
					options.add(tgtName);
				}
			}
		}
		if(fOptionsPar.getValues() != null && !fOptionsPar.getValues().isEmpty()) {
			options.addAll(fOptionsPar.getValues());
		}
		if(fTrailingPar.getValues() != null) {
			options.addAll(fTrailingPar.getValues());
		}
		
		// Saves the global parallel settings so they can be put back after the build.
		bOldParallelBuild = WRAbstractBuilder.isParallelBuildEnabled();
		fOldParallelJobs = WRAbstractBuilder.getNumberOfParallelBuildJobs();
		// For example, "-j 4" enables parallel building with 4 jobs, while "-j 1" disables it and
		// sets the count to 1. A non-numeric value is ignored and leaves the settings unchanged.
		if (fJobs.hasValue()) {
			try {
				int iJobs;
				
				iJobs = Integer.parseInt(fJobs.getValue());
				WRAbstractBuilder.setParallelBuildEnabled(iJobs>1);
				WRAbstractBuilder.setNumberOfParallelBuildJobs(iJobs);
			} catch (NumberFormatException e) {}
		}			
		
		// The service and token stay set through the whole join in runBuild and are cleared once
		// runBuild returns, whether the build succeeded or not.
		startBuild(getShellService(), getCommandToken());
		boolean buildSuccessful = runBuild(project, options, callback);
		// The workspace is saved and success reported only on a true result; runBuild reports its
		// own failures.
		if(buildSuccessful) {
			saveWorkspace();
			reportSuccess(callback,"");
		}
		stopBuild();
		
		// Settings are restored only when -j was given, because only then could they have changed.
		if (fJobs.hasValue()) {
			WRAbstractBuilder.setParallelBuildEnabled(bOldParallelBuild);
			WRAbstractBuilder.setNumberOfParallelBuildJobs(fOldParallelJobs);
		}			
		
	}
	
	/**
	 * Defines the build type
	 * 
	 * @return the type of build
	 */
	protected int getBuildType() {
		// Subclasses override this, for example to request a clean build.
		return IncrementalProjectBuilder.INCREMENTAL_BUILD;
	}
	
	/**
	 * Retrieves the name of the job
	 * 
	 * @return the name of the job
	 */
	protected String getJobName() {
		return "Build Project";
	}
	
	/**
	 * Retrieves the task prefix
	 * 
	 * @return the task prefix
	 */
	protected String getTaskPrefix() {
		return "Building";
	}	
	
	/**
	 * Runs the build job
	 * 
	 * @param project the project
	 * @param options the list of options
	 * @param callback the callback to report to
	 * @return true if successful; false otherwise
	 */
	private boolean runBuild(final IProject project, final List<String> options, final ICommand.DoneExecute callback) {
		// A one-element array lets the anonymous listener hand the exit value back to this method
		// after join returns.
		final int[] errorCode = new int[1];
		Job job = new WRBuildJob( getJobName() ) {
			@Override
			protected IStatus doRunBuild(IProgressMonitor monitor) {
				// Builds the dependency projects first, in the order returned, and the requested
				// project last.
				List<IProject> recursiveProjectsToBuild = new ArrayList<IProject>();
				recursiveProjectsToBuild.addAll(WRProjectStructureManager.getInstance().getRecursiveProjectsToBuild(project));
				recursiveProjectsToBuild.add(project);
				IStatus status = Status.OK_STATUS;
				
				IWRBuildListener listener = new IWRBuildListener() {
					public boolean preBuild(IProject project, boolean bFirstTimeBuilt, int kind) {
						return true;
					}

					// Each call overwrites errorCode[0] when the map has an entry for that
					// project, so the last such value is the one runBuild checks.
					public void postBuild(IProject project, Map<IResource, Integer> errorCodeMap, boolean cancel, int kind) {
						if(errorCodeMap != null) {
							if(errorCodeMap.get(project) != null) {
								errorCode[0] = errorCodeMap.get(project).intValue();
							}
						}
						
						// request post-build command processing (if any)
						IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
						if ((platform != null) && (platform.getSubType() != null)) {
							WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platform.getSubType());
							if (platformType != null) {
								platformType.handlePostBuildCommand(project, errorCodeMap, cancel, kind, fService, fToken); 
							}
						}
					}
				};
				
				// The listener is registered only while the loop runs, and the finally block
				// removes it even when a build throws.
				WRBuildNotificationManager.getInstance().addBuildListener(listener);

				try {
					for (Iterator<IProject> itProj = recursiveProjectsToBuild.iterator(); itProj.hasNext();) {
						IProject projToBuild = itProj.next();
						
						monitor.beginTask(getTaskPrefix() + " " + projToBuild.getName(), IProgressMonitor.UNKNOWN);											
						// Every builder in the build spec runs in order. Builders whose name ends
						// in "wrbuilder" get this command's rules through getBuildArgs, and all
						// others keep their configured arguments.
						for (org.eclipse.core.resources.ICommand builder : projToBuild.getDescription().getBuildSpec()) {
							if(builder.getBuilderName().endsWith("wrbuilder")) {	
								projToBuild.build(getBuildType(), builder.getBuilderName(), getBuildArgs(options), monitor);
							} else {
								projToBuild.build(getBuildType(), builder.getBuilderName(), builder.getArguments(), monitor);								
							}
						}
					}
					return status;
				} catch (CoreException e) {
					reportError(callback,e);
					status = e.getStatus();
					return status;
				} finally {
					WRBuildNotificationManager.getInstance().removeBuildListener(listener);
					monitor.done();
				}
			}

			@Override
			protected String getTaskName() {
				return getTaskPrefix();
			}
		};
		// The job is marked as user-initiated. join then blocks this command until the job
		// finishes.
		job.setUser(true);
		job.schedule();
		// Stored so that onInputEvent can cancel the job while join waits; the finally block
		// clears it.
		fBuildJob = job;
		try {
			job.join();
		} catch (InterruptedException e) {
			reportError(callback, e);
			return false;
		} finally {	
			fBuildJob = null;
		}
			
		// A non-zero exit value is reported as a failure even when the job status is OK.
		if(errorCode[0] != 0) {
			reportError(callback, new ICommand.UnsuccessfulCommandException("Build command failed with exit value " + errorCode[0] + "."));
		}
		
		// Success needs both a job result that does not match ERROR and an exit value of 0.
		if(!job.getResult().matches(IStatus.ERROR) && (errorCode[0] == 0)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Retrieves the list of build args
	 * 
	 * @param options the list of user options
	 * @return the map of arguments
	 */
	protected Map<String, String> getBuildArgs(List<String> options) {
		// Starts from the builder's argument map. "BuildRule" is set only when there are options,
		// to the string produced by rulesToString.
		Map<String, String> args = WRAbstractBuilder.getWBBuildArgsMap();
		
		if(options != null && !options.isEmpty()) {
			args.put("BuildRule", WRAbstractBuilder.rulesToString(options));
		}
		return args;
	}		
	
	@Override
	public void onInputEvent(String type, Object value) {
		// Only an INTERRUPT operation cancels the build. Every event is still passed on to the
		// superclass.
		if ("operation".equals(type) && "INTERRUPT".equals(value)) {
			Job job = fBuildJob;
			if (job != null) {
				job.cancel();
			}
		}
		super.onInputEvent(type, value);
	}	
	
}
