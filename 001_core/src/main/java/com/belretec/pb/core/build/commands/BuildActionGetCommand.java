/*
 * Reports one build action of a project as text. After the inherited execute resolves and checks
 * the project, executeOperation fetches the named rule from the project's build info and lists its
 * name, its value and its refresh setting.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

/**
 * This command is used get information about build actions.
 */
public class BuildActionGetCommand extends AbstractBuildActionCommand {

	private CmdParameter fBuildActionName;

	/**
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionCommand#declareModifyParameters(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	protected void declareModifyParameters(CmdParameterFactory factory) {
		fBuildActionName = factory.wildcard("<buildaction>", true,
				"the name of the build action");
	}

	/**
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionCommand#executeOperation(org.eclipse.core.resources.IProject,
	 *      com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	public void executeOperation(IProject project, ICommand.DoneExecute callback) {
		String buildActionName = fBuildActionName.getValue();

		StringBuffer result = new StringBuffer();
		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces
				.getInstance().getBuildInfo(project);
		IWRBuildInterfaces.IBuildRule buildAction = buildInfo
				.fetchBuildRule(buildActionName);
		// An unknown name ends the command with an error, so success is reported only for an
		// existing action.
		if (buildAction == null) {
			reportError(callback, "Build action could not be found.");
			return;
		}
		result.append("Name: " + buildActionName + "\n");
		// The same stored value is labelled Command or Rule depending on the isCommand flag that
		// the modify commands set.
		if (buildAction.isCommand()) {
			result.append("Command: " + buildAction.getValue() + "\n");
		} else {
			result.append("Rule: " + buildAction.getValue() + "\n");
		}
		result.append("Refresh settings: ");
		// Maps the numeric refresh type back to its long label, the reverse of the abbreviation
		// mapping used when setting it; for example, type 2 prints Current folder recursively. A
		// type outside 0 to 4 leaves nothing after the colon.
		if (buildAction.getRefreshType() == 4) {
			result.append(REFRESH_USE_PROJECT);
		} else if (buildAction.getRefreshType() == 0) {
			result.append(REFRESH_NONE);
		} else if (buildAction.getRefreshType() == 1) {
			result.append(REFRESH_CURRENT);
		} else if (buildAction.getRefreshType() == 2) {
			result.append(REFRESH_CURRENT_RECURSIVE);
		} else if (buildAction.getRefreshType() == 3) {
			result.append(REFRESH_PROJECT);
		}
		reportSuccess(callback, result.toString());
	}
}
