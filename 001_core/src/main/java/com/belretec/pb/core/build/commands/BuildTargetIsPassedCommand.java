/*
 * Reports whether a build target is passed, as the text "true" or "false".
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class BuildTargetIsPassedCommand extends AbstractBuildTargetCommand
{
	/**
	 * @see com.belretec.pb.core.build.commands.AbstractBuildTargetCommand#executeTgtOperation(com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget, org.eclipse.core.resources.IProject, com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
    public void executeTgtOperation(IWRBuildTargetElement.IWRBuildTarget tgt, IProject proj, ICommand.DoneExecute callback)
	{
		// Boolean.toString gives the lowercase words, and these become the command's whole success
		// output.
		reportSuccess(callback, Boolean.toString(tgt.isTargetPassed()));
	}

}
