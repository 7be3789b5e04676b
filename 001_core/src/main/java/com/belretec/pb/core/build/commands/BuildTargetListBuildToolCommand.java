/*
 * Reports the name of a build target's tool, or "UserDefined" when the target stores none.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class BuildTargetListBuildToolCommand extends AbstractBuildTargetCommand
{
	/**
	 * @see com.belretec.pb.core.build.commands.AbstractBuildTargetCommand#executeTgtOperation(com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget, org.eclipse.core.resources.IProject, com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
    public void executeTgtOperation(IWRBuildTargetElement.IWRBuildTarget tgt, IProject proj, ICommand.DoneExecute callback)
	{
		String tool = tgt.getBuildToolName();
		// The add command stores "UserDefined" as a null tool, so this maps it back to the same
		// name a user passes to -tool.
		if (tool == null)
			tool = "UserDefined";
		reportSuccess(callback, tool);
	}

}
