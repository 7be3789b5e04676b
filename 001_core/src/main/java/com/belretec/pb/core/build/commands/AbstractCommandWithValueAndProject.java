package com.belretec.pb.core.build.commands;

import com.belretec.shell.core.commands.CmdBooleanParameter;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

/**
 * Abstract command with value and project parameters.
 */
public abstract class AbstractCommandWithValueAndProject extends
		AbstractBuildContextCommand {

	protected String value = null;
	protected String buildSpec = null;
	protected String context = null;
	protected IProject project = null;
	protected boolean force = false;

	private CmdParameter fParValue;
	private CmdParameter fParBuildspec;
	private CmdParameter fParContext;
	private CmdParameter fParProject;
	private CmdBooleanParameter fParForce;

	/**
	 * Resets the values read from the parameters.
	 */
	protected void initialize() {
		// Resetting force to false makes it default off when the flag is not declared.
		super.initialize();
		value = null;
		buildSpec = null;
		context = null;
		project = null;
		force = false;
	}

	/**
	 * Creates a parameter for the value part of the command.
	 * 
	 * @param factory
	 *            the parameter factory to use to create parameters
	 * @return the created parameter, never <code>null</code>
	 */
	protected abstract CmdParameter declareValueParameter(
			CmdParameterFactory factory);

	/**
	 * Whether or not the force flag is required, subclasses may override.
	 * 
	 * @return <code>true</code> if flag is required
	 */
	protected boolean requireForceFlag() {
		return true;
	}

	/**
	 * Whether or not the buildspec parameter is required, subclasses may
	 * override.
	 * 
	 * @return <code>true</code> if parameter is required
	 */
	protected boolean requireBuildSpec() {
		return true;
	}

	/**
	 * Declares parameters depending on the methods
	 * {@link #declareValueParameter(CmdParameterFactory)},
	 * {@link #requireForceFlag()}, {@link #requireBuildSpec()}.
	 * 
	 * @param factory
	 *            the parameter factory to use
	 */
	protected void declareParameters(CmdParameterFactory factory) {
		// The value parameter is declared first, before the optional flag and the shared
		// parameters.
		fParValue = declareValueParameter(factory);
		if (requireForceFlag()) {
			fParForce = factory.flag("-force",
					"set the value without checking it");
		}
		if (requireBuildSpec()) {
			fParBuildspec = declareBuildspec(factory, false);
		}
		fParContext = declareContext(factory, false);
		fParProject = declareProject(factory, false);
	}

	public final void execute(ICommand.DoneExecute callback) {

		value = fParValue.getValue();
		if (requireBuildSpec()) {
			buildSpec = fParBuildspec.getValue();
		}
		context = fParContext.getValue();
		// fParForce exists only when requireForceFlag is true, so the flag is read under the same
		// condition.
		if (requireForceFlag()) {
			force = fParForce.getValue();
		}
		project = getProject();
		String projectPath = fParProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}

		// A missing value is reported before a missing project, so with both absent only the value
		// error appears.
		if (value == null) {
			reportError(callback, "No value specified.");
			return;
		}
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
