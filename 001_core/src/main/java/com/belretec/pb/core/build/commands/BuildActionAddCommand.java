/*
 * Adds a build action to a project's build info. getBuildAction refuses a name already among the
 * existing rule keys and otherwise creates the rule. The inherited executeOperation then sets its
 * rule or command and its refresh type, and saves.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * This command can be used to add build actions.
 */
public class BuildActionAddCommand extends AbstractBuildActionModifyCommand {

	/**
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionModifyCommand#getBuildAction(com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo,
	 *      java.lang.String, org.eclipse.core.resources.IProject,
	 *      com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	protected IWRBuildInterfaces.IBuildRule getBuildAction(
			IWRBuildInterfaces.IBuildInfo buildInfo, String buildActionName,
			IProject project, ICommand.DoneExecute callback) {
		List<String> existingBuildActionNames = Arrays.asList(buildInfo
				.keysBuildRule());
		// Refusing an existing name keeps add from overwriting a rule; the null return makes
		// executeOperation stop before anything is saved.
		if (existingBuildActionNames.contains(buildActionName)) {
			reportError(
					callback,
					"A build action with this name already exists. It can be modified by using the buildaction set command.");
			return null;
		}

		IWRBuildInterfaces.IBuildRule buildAction = buildInfo
				.createBuildRule(buildActionName);
		if (buildAction == null) {
			reportError(callback, "Build action could not be created.");
			return null;
		}

		return buildAction;
	}

	/**
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionModifyCommand#isNewBuildAction()
	 */
	protected boolean isNewBuildAction() {
		// Returning true makes a missing -refresh option default to refresh type 4, the project
		// setting.
		return true;
	}
}
