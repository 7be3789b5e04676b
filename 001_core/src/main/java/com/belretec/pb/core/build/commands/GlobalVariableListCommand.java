package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;

/*
 * Command that lists the global variables of the specified project.
 */
public class GlobalVariableListCommand extends VariableListCommand {

	@Override
	protected String[] getBuildMacros(IWRBuildInterfaces.IBuildInfo buildInfo) {
		// Only the global macro names are listed, so spec-specific macros are left out.
		return buildInfo.keysGlobalBuildMacro();
	}

}
