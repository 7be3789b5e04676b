package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

/**
 * Command to get the target name of a build target. 
 */
public class BuildTargetListTargetNameCommand extends AbstractBuildTargetCommand {
	/**{@inheritDoc}*/
	public void executeTgtOperation (IWRBuildTargetElement.IWRBuildTarget tgt, IProject proj, ICommand.DoneExecute callback) {
		reportSuccess (callback, tgt.getTargetName());
	}
}
