/*
 * Supplies the global-macro steps that VariableRemoveCommand calls: the existence check is true
 * when fetchGlobalBuildMacro finds the name, and removal calls removeGlobalBuildMacro on the build
 * info.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;

/*
 * Command that remove a global variable from a project
 */
public class GlobalVariableRemoveCommand extends VariableRemoveCommand {


	@Override
	protected boolean checkExistingBuildMacro(IWRBuildInterfaces.IBuildInfo buildInfo, String variable) {
		
		IWRBuildInterfaces.IGlobalBuildMacro buildMacro = buildInfo.fetchGlobalBuildMacro(variable);
		if (buildMacro != null) {
			return true;
		}
		return false;
	}

	
	@Override
	protected void removeBuildMacro(IWRBuildInterfaces.IBuildInfo buildInfo, String variable) {
		buildInfo.removeGlobalBuildMacro(variable);
			
	}

}
