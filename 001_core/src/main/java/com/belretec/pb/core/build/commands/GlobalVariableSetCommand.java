/*
 * Sets the value of an existing global build macro of a build project and persists it. doExecute
 * checks project, build and context, and requires the macro to exist already, since it never
 * creates one. It then stores the value, applies options through setBuildOptions, and saves the
 * project properties and then the workspace.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;

/*
 * Command that sets the value of a global variable of a project
 */
public class GlobalVariableSetCommand extends VariableSetCommand {

	/**
	 * Answers false to the base class's requireBuildSpec hook, since global macros are looked up
	 * here without a spec.
	 */
	@Override
	protected boolean requireBuildSpec() {
		return false;
	}

	
	@Override
	protected void doExecute(ICommand.DoneExecute callback) {
		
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
		if (buildMacro == null) {
			String[] buildMacros = buildContext.fBuildInfo.keysGlobalBuildMacro();
			reportError(callback, "Invalid variable " + variable + " - valid are " + Arrays.asList(buildMacros).toString() + ".");
			return;
		}
		
		if (value.isEmpty()) {
			// An empty value is stored as null rather than as an empty string.
			buildMacro.setValue(null);
		}
		else {
			buildMacro.setValue(value);
		}
		
		// Save build options.
		setBuildOptions(buildContext);
		try {
			WRResourcePropertyManager.getInstance().save(project, null, null);
		} catch (CoreException e) {
			// A failed property save reports the CoreException and returns before the workspace
			// save and the success message.
			reportError(callback, e);
			return;
		}
		
		// Save workspace
		saveWorkspace();
		
		// Return result.
		reportSuccess(callback, "");
	}
}
