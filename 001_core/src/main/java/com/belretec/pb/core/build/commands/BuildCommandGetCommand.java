/*
 * Prints a project's build command, or "(None)" when it is null or empty. The project is the
 * shell's current one unless a project path parameter is given, in which case the path is applied
 * first and the project is read again. Errors are reported for a missing, nonexistent or closed
 * project and for missing build info.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class BuildCommandGetCommand extends AbstractProjectCommand
{
	private CmdParameter fProject;
	
	/**
	 * Default constructor
	 */
	public BuildCommandGetCommand() {
		super();		
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#declareParameters(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	@Override
	protected void declareParameters(CmdParameterFactory cmdFactory) {
		// The project parameter is declared optional (false), so the command can run against the
		// current project.
		fProject = declareProject(cmdFactory, false);
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#execute(com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
	public void execute(ICommand.DoneExecute done) {
		IProject project = getProject();
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			// After setPath, getProject is tried again; only if it still yields null is the
			// project looked up by the path directly.
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		
		// The order of checks matters: "No project specified" is given only when no path was
		// passed either, while a path that resolves to nothing falls into the "does not exist"
		// branch.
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
		
		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getBuildInfo(project);
		if (buildInfo == null) {
			reportError(done, "Problem getting build command.");
			return;
		}
		
		String buildCommand = buildInfo.getBuildCommand();
		if (buildCommand == null || buildCommand.length() == 0) {
			buildCommand = "(None)";
		}
		reportSuccess(done, buildCommand);
	}
}
