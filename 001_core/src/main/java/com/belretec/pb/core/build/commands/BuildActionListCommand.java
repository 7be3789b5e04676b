/*
 * Lists the build rules of a project, one per line, each followed by " (Command)" or " (Rule)"
 * depending on isCommand, and reports the text as success; a project whose rule name list is null
 * or empty yields "(None)".
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class BuildActionListCommand extends AbstractBuildActionCommand
{
	/**
	 * Default constructor
	 */
	public BuildActionListCommand() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionCommand#executeOperation(org.eclipse.core.resources.IProject, com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
	public void executeOperation(IProject project, ICommand.DoneExecute done) {
		StringBuffer result = new StringBuffer();
		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getBuildInfo(project);
		String[] buildActionNames = buildInfo.keysBuildRule();
		// A null key array and an empty one both produce the "(None)" placeholder.
		if (buildActionNames == null || buildActionNames.length == 0) {
			result.append("(None)"); //$NON-NLS-1$
		} else {
			for (String buildActionName : buildActionNames) {
				IWRBuildInterfaces.IBuildRule buildAction = buildInfo.fetchBuildRule(buildActionName);
				// A name whose rule fetches as null is skipped with no output, so if every fetch
				// fails the result is an empty string rather than "(None)".
				if (buildAction != null) {
					// The separator goes before every entry but the first, so rules "a" (a
					// command) and "b" (a rule) give "a (Command)\nb (Rule)" with no trailing
					// newline.
					if (result.length() != 0) {
						result.append("\n"); //$NON-NLS-1$
					}
					result.append(buildActionName);
					if (buildAction.isCommand()) {
						result.append(" (Command)"); //$NON-NLS-1$
					} else {
						result.append(" (Rule)"); //$NON-NLS-1$
					}
				}
			}
		}
		reportSuccess(done, result.toString());
	}
}
