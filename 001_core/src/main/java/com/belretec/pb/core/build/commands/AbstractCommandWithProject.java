package com.belretec.pb.core.build.commands;

import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

/**
 * Abstract command with project parameter.
 */
public abstract class AbstractCommandWithProject extends
		AbstractBuildContextCommand {

	protected String buildSpec = null;
	protected String context = null;
	protected IProject project = null;

	private CmdParameter fParBuildspec;
	private CmdParameter fParContext;
	private CmdParameter fParProject;

	/**
	 * Resets the values read from the parameters.
	 */
	protected void initialize() {
		// Fields are reset so values from an earlier run are not seen when an optional parameter
		// is absent.
		super.initialize();
		buildSpec = null;
		context = null;
		project = null;
	}

	protected boolean requireBuildSpec() {
		return true;
	}

	protected boolean isContextRequired() {
		return false;
	}

	/**
	 * Declares parameters depending on the methods
	 * {@link #requireBuildSpec()} and {@link #isContextRequired()}.
	 * 
	 * @param factory
	 *            the parameter factory to use
	 */
	protected void declareParameters(CmdParameterFactory factory) {
		if (requireBuildSpec()) {
			fParBuildspec = declareBuildspec(factory, false);
		}
		// Subclasses choose whether the context must be given through isContextRequired.
		fParContext = declareContext(factory, isContextRequired());
		fParProject = declareProject(factory, false);
	}

	public final void execute(ICommand.DoneExecute callback) {
		project = getProject();
		// fParBuildspec is set only when requireBuildSpec is true, so both places must use the
		// same answer.
		if (requireBuildSpec()) {
			buildSpec = fParBuildspec.getValue();
		}
		context = fParContext.getValue();

		String projectPath = fParProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}

		// Existence and open state are not checked here; doExecute must check them itself.
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}
		doExecute(callback);
	}

	/**
	 * This method is called by this class's implementation of
	 * {@link #execute(ICommand.DoneExecute)}.
	 */
	protected abstract void doExecute(ICommand.DoneExecute callback);
}
