package com.belretec.pb.core.project.commands;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdOptionGroup;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * This class implements a ListProjects command.
 */
public class ListProjectsCommand extends AbstractProjectCommand {
	// Command arguments.
	private CmdFlag fOpenOnly;
	private CmdFlag fClosedOnly;
	private CmdFlag fPlainName;
	private CmdFlag fRoot;
	private CmdFlag fBrief;

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declareParameters(CmdParameterFactory paramFactory) {
		fRoot = paramFactory.flag("-root", "list root projects");
		// The -open/-closed and -nameonly/-brief flags are shared with ListSubprojectsCommand,
		// which declares them without -root.
		declaseCommonParameters(paramFactory);
	}

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declaseCommonParameters(CmdParameterFactory paramFactory) {
		// Each option group allows at most one of its flags, so -open and -closed cannot both be
		// given.
		CmdOptionGroup oneOrNone = paramFactory.optionGroup(
				false, "the project mode");
		fOpenOnly = oneOrNone.flag("-open", "list open projects");
		fClosedOnly = oneOrNone.flag("-closed", "list closed projects");

		oneOrNone = paramFactory
				.optionGroup(false, "the print style");
		fPlainName = oneOrNone.flag("-nameonly", "print project name only");
		fBrief = oneOrNone.flag("-brief", "brief output of project names");
	}

	/**
	 * Execute the command and return any result via the callback method.
	 * 
	 * @param doneCallback
	 *            The callback to be called on exit.
	 */
	public void execute(ICommand.DoneExecute doneCallback) {
		StringBuilder result = new StringBuilder();
		List<IProject> projects = WRProjectStructureManager.getInstance()
				.getAllProjects();
		// With -root only root projects are listed; otherwise every project is.
		if (fRoot.getValue()) {
			projects = WRProjectStructureManager.getInstance()
					.getRootProjects();
		}

		if (projects.size() > 0) {
			for (IProject project : projects) {
				printProject(project, result);
			}
		} else {
			result.append("(None)");
		}
		reportSuccess(doneCallback, result.toString());
	}

	/**
	 * Print a project.
	 * 
	 * @param project
	 *            The project to be printed.
	 * @param result
	 *            The result to add the information to.
	 */
	protected void printProject(IProject project, StringBuilder result) {
		// Projects that do not exist are skipped without output.
		if (project.exists()) {
			boolean bOpen = false;
			bOpen = project.isOpen();
			if (fOpenOnly.getValue() && !bOpen)
				return;
			if (fClosedOnly.getValue() && bOpen)
				return;
			// Brief output puts all names on one line separated by spaces; otherwise each project
			// starts a new line.
			if (!fBrief.getValue() && result.length() != 0)
				result.append("\n"); // $NON-NLS-1$
			result.append(project.getName() + " "); //$NON-NLS-1$
			// Full output shows platform and project type for open projects and "*Closed*" for
			// closed ones, e.g. "name (platform type)".
			if (!fPlainName.getValue() && !fBrief.getValue()) {
				if (bOpen) {
					result.append("("); //$NON-NLS-1$
					result.append(WRProjectPropertyManager.getInstance()
							.getPlatformDisplayName(project));
					result.append(" "); //$NON-NLS-1$
					result.append(WRProjectPropertyManager.getInstance()
							.getProjectTypeDisplayName(project));

					result.append(")");
				} else {
					result.append("*Closed*");
				}
			}
		}
	}
}
