/*
 * Supplies the global-macro steps that VariableAddCommand calls: the existence check is true when
 * fetchGlobalBuildMacro finds the name, and creation makes a new global macro.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;

/*
 * Command that adds a global variable to a project
 */
public class GlobalVariableAddCommand extends VariableAddCommand {

	@Override
	protected boolean checkExistingBuildMacro(IWRBuildInterfaces.IBuildInfo buildInfo, String variable) {
		
		IWRBuildInterfaces.IGlobalBuildMacro buildMacro = buildInfo.fetchGlobalBuildMacro(variable);
		if (buildMacro != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void createBuildMacro(IWRBuildInterfaces.IBuildInfo buildInfo, String variable) {
		IWRBuildInterfaces.IGlobalBuildMacro macro = buildInfo.createGlobalBuildMacro(variable);
		// A new macro starts with an empty string value.
		macro.setValue("");
	}

}
