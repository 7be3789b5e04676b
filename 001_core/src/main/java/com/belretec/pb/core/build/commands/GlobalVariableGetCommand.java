/*
 * Returns the value of one global build macro of a build project. doExecute checks project, build
 * and build context like the other commands. It then looks the macro up by name in the context's
 * build info and reports its value.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

/*
 * Command that returns the value of the global build variable.
 */
public class GlobalVariableGetCommand extends VariableGetCommand {

	@Override
	protected boolean requireBuildSpec() {
		// Answers false to the base class's requireBuildSpec hook; doExecute here never reads a
		// build spec.
		return false;
	}

	@Override
	protected void doExecute(ICommand.DoneExecute callback) {
		
		// Uses isBuildProject, not the managed-build check that the define commands use.
		if (!isBuildProject(callback, project)) {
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
		if (build == null) {
			reportError(callback, "No build found for '" + project + "'.");
			return;
		}
		
		// Get build context.
		BuildContext buildContext = getBuildContext(project, build, context);
		if (buildContext == null || buildContext.fBuildInfo == null) {
			reportError(callback, "Invalid context specified '" + context + "'.");
			return;
		}
		
		// Validate build macro.
		String variable = fVariable.getValue();
		IWRBuildInterfaces.IGlobalBuildMacro buildMacro = buildContext.fBuildInfo.fetchGlobalBuildMacro(variable);
		// An unknown name reports the names from keysGlobalBuildMacro.
		if (buildMacro == null) {
			String[] buildMacros = buildContext.fBuildInfo.keysGlobalBuildMacro();
			reportError(callback, "Invalid variable " + variable + " - valid are " + Arrays.asList(buildMacros).toString() + ".");
			return;
		}
		
		String out = buildMacro.getValue();
		

		// Return result.
		reportSuccess(callback, out);
	}
}
