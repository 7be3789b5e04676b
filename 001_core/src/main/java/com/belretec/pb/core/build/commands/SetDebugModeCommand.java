/*
 * Turns debug mode of a project's build on or off. execute parses the state parameter and resolves
 * the project from the current context or the -project path. It requires a managed build project
 * that exists and is open, then calls setDebugMode on the project's build and saves the workspace.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class SetDebugModeCommand extends AbstractProjectCommand {

	private CmdParameter fProject;
	private CmdParameter fState;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fState   = factory.parameter ("<state>", true, "use '0', 'false' or 'off' to disable debug mode");
		fProject = declareProject(factory, false);
	}
	
	public SetDebugModeCommand() {
	}

	@Override
    public void execute(ICommand.DoneExecute callback) {
		String stateValue = fState.getValue();
		// Only '0', 'false' or 'off' disable debug mode, and the two words ignore case. So 'OFF'
		// disables it, while 'no' or '1' enable it.
		boolean state = !("0".equals(stateValue) || "false".equalsIgnoreCase(stateValue) || "off".equalsIgnoreCase(stateValue));
		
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
			reportError(callback, "No project specified.");
			return;
		}
		
		// The callback is handed to the check, and this branch returns without reporting anything
		// itself.
		if (!isManagedBuildProject(callback, project)) {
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

		IWRBuild wrBuild = WRBuildManager.getInstance().getBuild(project);
		if (wrBuild == null) {
			reportError(callback, "Problem setting debug mode.");
			return;
		}
		// No resource property save follows here, unlike the variable and option commands; only
		// the workspace is saved.
		wrBuild.setDebugMode(state);
		
		saveWorkspace();
		
		reportSuccess(callback, "");
    }
}
