package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

/*
 *  Command that returns the debug mode for the project.
 */
public class GetDebugModeCommand extends AbstractProjectCommand {

	private CmdParameter fProject;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
	    fProject = declareProject(factory, false);
	}

	@Override
	public void execute(ICommand.DoneExecute callback) {

		// Get the current selection's project
		IProject project = getProject();
		// See if a -project parameter was specified
		String projectPath = fProject.getValue();
		if(projectPath != null) {
			// A -project parameter was specified. Try setting this
			// as the current path, falling back to looking up the
			// project by the given path.
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);					
			}
		}

		// An error is reported only when there is neither a selection nor a -project value. An
		// unresolved path is reported as a project that does not exist.
		if(project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}
		
		// This check runs before the null check on the project below, so it also receives the case
		// where the path did not resolve.
		if (!isManagedBuildProject(callback, project)) {
			return;
		}
		
		// Validate project.
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return;
		}
	
		// Get build information.
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		if (build != null) {
			boolean debugMode = build.getDebugMode();
			// Return the debug mode.
			reportSuccess(callback, debugMode == true ? "On" : "Off");
		} else {
			reportError(callback, "Problem getting debug mode.");
		}
	}
}
