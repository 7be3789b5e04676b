package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.shell.core.commands.CmdOptionGroup;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This command is an abstract super class for commands which can modify build
 * actions.
 */
public abstract class AbstractBuildActionModifyCommand extends
		AbstractBuildActionCommand {

	private CmdParameter fBuildAction;
	private CmdParameter fRule;
	private CmdParameter fCommand;
	private CmdParameter fRefresh;

	/**
	 * Extends the base class's implementation of this method with hooks to
	 * define parameters for a subclass that can modify build actions.
	 */
	@Override
	protected void declareModifyParameters(CmdParameterFactory factory) {
		// The name is a required wildcard, so executeOperation always gets a value to look up or
		// create.
		fBuildAction = factory.wildcard("<buildaction>", true,
				"the name of the build action");
		// Rule and command share one option group, which is required only when a new build action
		// is being created.
		CmdOptionGroup group = factory.optionGroup(isNewBuildAction(),
				"make rule or command");
		fRule = group.option("-rule", "<rule>",
				"the make rule (appended to build command)");
		fCommand = group.option("-command", "<command>",
				"the command (executed as is)");
		String refreshSettings = REFRESH_USE_PROJECT_ABBR + "|"
				+ REFRESH_NONE_ABBR + "|" + REFRESH_CURRENT_ABBR + "|"
				+ REFRESH_CURRENT_RECURSIVE_ABBR + "|" + REFRESH_PROJECT_ABBR;
		String refreshHelp = "refresh after execution"
				+ (isNewBuildAction() ? " (default is " + REFRESH_USE_PROJECT_ABBR + ")"
						: "");
		// The option itself is optional; a new action still gets the project default below when it
		// is omitted.
		fRefresh = factory.option("-refresh", "<" + refreshSettings + ">",
				false, refreshHelp);
	}

	/**
	 * A hook method that should return the build action that should be modified
	 * or created. This method is called by this class's implementation of
	 * {@link #executeOperation(IProject, ICommand.DoneExecute)}.
	 * 
	 * @param buildInfo
	 *            the build info store from which to fetch the build action
	 * @param buildActionName
	 *            the name of the build action requested to be modified
	 * @param project
	 *            the build project
	 * @param callback
	 *            the callback used to report errors
	 * @return the build rule instance, or <code>null</code> on failure
	 */
	protected abstract IWRBuildInterfaces.IBuildRule getBuildAction(
			IWRBuildInterfaces.IBuildInfo buildInfo, String buildActionName,
			IProject project, ICommand.DoneExecute callback);

	/**
	 * Hook method indicating whether or not the build action returned from
	 * {@link #getBuildAction(IWRBuildInterfaces.IBuildInfo, String, IProject, ICommand.DoneExecute)}
	 * is a new build action.
	 * 
	 * @return <code>true</code> if a new build action was returned
	 */
	protected abstract boolean isNewBuildAction();

	/**
	 * This method is called by the base class's implementation of
	 * {@link #execute(ICommand.DoneExecute)}.
	 */
	public void executeOperation(IProject project, ICommand.DoneExecute callback) {
		String buildActionName = fBuildAction.getValue();

		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces
				.getInstance().getBuildInfo(project);

		IWRBuildInterfaces.IBuildRule buildaction = getBuildAction(buildInfo,
				buildActionName, project, callback);

		if (buildaction == null) {
			return;
		}
		// Both values given is rejected before anything is saved, so the action keeps its old rule
		// or command.
		if ((fRule.getValue() != null) && (fCommand.getValue() != null)) {
			reportError(callback,
					"A build action can only define either a make rule or a command, but not both.");
			return;
		} else if (fRule.getValue() != null) {
			buildaction.setValue(fRule.getValue());
			buildaction.setCommand(false);
		} else if (fCommand.getValue() != null) {
			buildaction.setValue(fCommand.getValue());
			buildaction.setCommand(true);
		}
		// An existing action keeps its refresh type unless -refresh is given, while a new action
		// always gets one.
		if ((fRefresh.getValue() != null) || (isNewBuildAction())) {
			if ((fRefresh.getValue() == null)
					|| (fRefresh.getValue().equals(REFRESH_USE_PROJECT_ABBR))) {
				// The numbers match the mapping read back by the get command: 4 is project
				// setting, 0 nothing, 1 folder, 2 recursive, 3 project.
				buildaction.setRefreshType(4);
			} else if (fRefresh.getValue().equals(REFRESH_NONE_ABBR)) {
				buildaction.setRefreshType(0);
			} else if (fRefresh.getValue().equals(REFRESH_CURRENT_ABBR)) {
				buildaction.setRefreshType(1);
			} else if (fRefresh.getValue().equals(REFRESH_CURRENT_RECURSIVE_ABBR)) {
				buildaction.setRefreshType(2);
			} else if (fRefresh.getValue().equals(REFRESH_PROJECT_ABBR)) {
				buildaction.setRefreshType(3);
			} else if (fRefresh.getValue() != null) {
				// An unknown value returns before saving, but a rule or command set above stays on
				// the in-memory action.
				reportError(callback,
						"The given refresh option is not known.");
				return;
			}

		}

		try {
			// Build info is saved before the resource properties, and a failure in either skips
			// the workspace save and the success report.
			buildInfo.saveBuildInfo();

			WRResourcePropertyManager.getInstance().save(project, null, null);
		} catch (CoreException e) {
			reportError(callback, e);
			return;
		}

		saveWorkspace();
		reportSuccess(callback, ""); //$NON-NLS-1$
	}
}
