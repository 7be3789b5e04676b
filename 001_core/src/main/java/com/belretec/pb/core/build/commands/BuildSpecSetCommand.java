/*
 * Makes a named build spec the active one for a project. After resolving and checking the project,
 * it needs both the build object and the build info. It checks the name against the build info's
 * spec list and then against managed or user build support, and only then sets the active spec and
 * saves the workspace. Unlike the build command setter, it does not save resource properties.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;

public class BuildSpecSetCommand extends AbstractProjectCommand
{
	private CmdParameter fProject;
	
	private CmdParameter fBuildspec;
	
	/**
	 * Default constructor
	 */
	public BuildSpecSetCommand() {
		super();		
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#declareParameters(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	@Override
	protected void declareParameters(CmdParameterFactory cmdFactory) {
		// A required plain parameter; the name is later compared exactly, case included, against
		// the spec list.
		fBuildspec = cmdFactory.parameter("<buildspec>", true, "name of the buildspec");
		fProject = declareProject(cmdFactory, false);
	}

    /* (non-Javadoc)
     * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#execute(com.belretec.shell.core.interfaces.ICommand.DoneExecute)
     */
    @Override
	public void execute(ICommand.DoneExecute done) {
    	// Read before the project is resolved.
    	String buildSpec = fBuildspec.getValue();
    	IProject project = getProject();
    	
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		
		if (project == null && projectPath == null) {
			reportError(done, "No project specified.");
			return;
		} else if (project == null || !project.exists()) {
			reportError(done, "Project does not exist.");
			return;
		} else if (!project.isOpen()) {
			reportError(done, "Project is not open.");
			return;
		}
		
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		if (build == null) {
			reportError(done, "Problem setting build spec.");
			return;
		}
        
        // The build info comes from WRBuildInterfaces rather than from the build object, and both
        // must be non-null to go on.
        IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getBuildInfo(project);
		if (buildInfo == null) {
			reportError(done, "Problem setting build spec.");
			return;
		}
		
		// The user selected build spec must be part of the available build specs or otherwise
		// report an error back to the user and return.
		String[] specs = buildInfo.getBuildSpec();
		// The error lists the valid names, for example "Invalid build spec x - valid are [debug,
		// release]." when the build info holds debug and release.
		if (!Arrays.asList(specs).contains(buildSpec)) {
			reportError(done,
				"Invalid build spec " + buildSpec + " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}
        
		// The user selected build spec must have managed build or user build support enabled,
		// otherwise report an error and return.
		if (!build.isManagedBuildSupportEnabled(buildSpec) &&
			!build.isUserBuildSupportEnabled(buildSpec)) {
			reportError(done, "Build spec does not exist.");
			return;
		}
		
		// Set only after both checks pass, so a refused name leaves the active spec as it was.
		build.setActiveBuildSpec(buildSpec);
		
		saveWorkspace();
		reportSuccess(done, "");
	}
}
