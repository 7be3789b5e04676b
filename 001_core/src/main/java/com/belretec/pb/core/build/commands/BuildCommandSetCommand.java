/*
 * Sets a project's build command from a required parameter and saves it in three steps: the build
 * info, then the resource properties, then the workspace. The project is chosen the same way as in
 * the other project commands, as the current project overridden by an optional project path, and
 * it must exist and be open.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class BuildCommandSetCommand extends AbstractProjectCommand
{
	private CmdParameter fProject;
	
	private CmdParameter fBuildCommand;
	
	/**
	 * Default constructor
	 */
	public BuildCommandSetCommand() {
		super();		
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#declareParameters(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	@Override
	protected void declareParameters(CmdParameterFactory cmdFactory) {
		// The build command is declared first and is required; its placeholder shows the value in
		// quotes.
		fBuildCommand = cmdFactory.parameter("\"<buildcommand>\"", true, "new build command");
		fProject = declareProject(cmdFactory, false);
	}

    /* (non-Javadoc)
     * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#execute(com.belretec.shell.core.interfaces.ICommand.DoneExecute)
     */
    @Override
	public void execute(ICommand.DoneExecute done) {
    	// Read first and stored unchanged later, with no check that it is non-empty.
    	String buildCommand = fBuildCommand.getValue();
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
		
		// Null build info is reported with the same message as a closed project.
		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getBuildInfo(project);
		if (buildInfo == null) {
			reportError(done, "Project is not open.");
			return;
		}
		
		// The value is set and saved to the build info before the properties save; if that save
		// throws, the error is reported and saveWorkspace is skipped, though the build info is
		// already saved.
		buildInfo.setBuildCommand(buildCommand);
		buildInfo.saveBuildInfo();
		
		try {
			WRResourcePropertyManager.getInstance().save(project, null, null);
		} catch (CoreException e) {
			reportError(done, e);
			return;
		}
		
		saveWorkspace();		
		reportSuccess(done, "");
	}
}
