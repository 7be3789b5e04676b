/*
 * Reports the active build spec of a project, falling back to "(None)" when it is null or empty.
 * It resolves the project from the current one or an optional path, checks that the project exists
 * and is open, and then asks the build manager for the project's build.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class BuildSpecGetCommand extends AbstractProjectCommand
{
	private CmdParameter fProject;
	
	/**
	 * Default constructor
	 */
	public BuildSpecGetCommand() {
		super();		
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#declareParameters(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	@Override
	protected void declareParameters(CmdParameterFactory cmdFactory) {
		// The only parameter is the optional project; without it the shell's current project is
		// used.
		fProject = declareProject(cmdFactory, false);
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#execute(com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
	public void execute(ICommand.DoneExecute done) {
		// Taken first as the default and replaced only when a project path is given.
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
		// A project without a build object is reported as a generic failure.
		if (build == null) {
			reportError(done, "Problem getting build spec.");
			return;
		}
		
		String buildSpec = build.getActiveBuildSpec();
		// A null and an empty active spec are treated the same.
		if (buildSpec == null || buildSpec.length() == 0) {
			buildSpec = "(None)";
		}
		reportSuccess(done, buildSpec);
	}
}
