/*
 * Works on an existing build action: the shared modify logic in the parent asks this class for the
 * target rule, and this class only fetches it and never creates one.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class BuildActionSetCommand extends AbstractBuildActionModifyCommand
{
	/**
	 * Default constructor
	 */
	public BuildActionSetCommand() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionModifyCommand#getBuildAction(com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo, java.lang.String, org.eclipse.core.resources.IProject, com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
	protected IWRBuildInterfaces.IBuildRule getBuildAction(IWRBuildInterfaces.IBuildInfo buildInfo, String buildActionName, IProject project, ICommand.DoneExecute done) {
		IWRBuildInterfaces.IBuildRule buildAction = buildInfo.fetchBuildRule(buildActionName);
		// An unknown name is reported as an error here, and null is returned after the report.
		if (buildAction == null) {
			reportError(done, "Build action could not be found.");
			return null;
		}
		
		return buildAction;
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionModifyCommand#isNewBuildAction()
	 */
	@Override
	protected boolean isNewBuildAction() {
		// Always false, which matches getBuildAction above: it only fetches an existing rule and
		// never makes a new one.
		return false;
	}
}
