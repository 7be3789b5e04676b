package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

/**
 * This command is an abstract super class for commands which can add new build
 * action as well as modify existing build actions.
 */
public abstract class AbstractBuildActionCommand extends AbstractProjectCommand {

	/**
	 * These labels are shown by the get command, and each one matches the abbreviation of the same
	 * rank below.
	 */
	protected static final String REFRESH_USE_PROJECT = "Use project setting";
	protected static final String REFRESH_NONE = "Nothing";
	protected static final String REFRESH_CURRENT = "Current folder";
	protected static final String REFRESH_CURRENT_RECURSIVE = "Current folder recursively";
	protected static final String REFRESH_PROJECT = "Current project";

	/**
	 * These abbreviations are the values the -refresh option accepts, and the comparisons are
	 * exact and case sensitive.
	 */
	protected static final String REFRESH_USE_PROJECT_ABBR = "derived";
	protected static final String REFRESH_NONE_ABBR = "nothing";
	protected static final String REFRESH_CURRENT_ABBR = "folder";
	protected static final String REFRESH_CURRENT_RECURSIVE_ABBR = "recursive";
	protected static final String REFRESH_PROJECT_ABBR = "project";

	private CmdParameter fProject;

	/**
	 * Extends the base class's implementation of this method with a hook to
	 * create parameters used for modifying build actions.
	 * 
	 * @see #declareModifyParameters(CmdParameterFactory)
	 */
	protected void declareParameters(CmdParameterFactory factory) {
		// Subclass parameters are declared before the project parameter, so they come first in the
		// command's parameter list.
		declareModifyParameters(factory);
		fProject = declareProject(factory, false);
	}

	/**
	 * A hook to create parameters used for modifying build actions. Called by
	 * this class's implementation of
	 * {@link #declareParameters(CmdParameterFactory)}.
	 */
	protected void declareModifyParameters(CmdParameterFactory factory) {
	}

	public void execute(ICommand.DoneExecute callback) {
		// The current project is the fallback, and it is used only when no project parameter is
		// given.
		IProject project = getProject();
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			// Changing the path first lets getProject resolve a project relative to the new
			// location; the name lookup covers a path that does not resolve.
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		// The message differs only when both sources are missing; a path that was given but did
		// not resolve is reported as nonexistent below.
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}

		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return;
		}
		executeOperation(project, callback);

	}

	/**
	 * This method is called by this class's implementation of
	 * {@link #execute(ICommand.DoneExecute)}.
	 */
	public abstract void executeOperation(IProject p, ICommand.DoneExecute callback);
}
