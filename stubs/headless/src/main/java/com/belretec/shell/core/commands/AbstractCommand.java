/* Stand-in for the vendor's shell plug-in's AbstractCommand: base class of shell commands. */
package com.belretec.shell.core.commands;

import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.shell.core.interfaces.IShellService;

import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.tcf.protocol.IToken;

/**
 * Base class of shell commands. A run calls {@link #initialize()}, binds the parameters declared in
 * {@link #declareParameters(CmdParameterFactory)} and then calls {@link #execute(ICommand.DoneExecute)},
 * which ends with exactly one <code>reportSuccess</code> or <code>reportError</code>.
 */
public abstract class AbstractCommand {

	private static volatile boolean fgExecuting;

	// set by CommandShell before each run; the parameters are declared once per instance
	IPath fWorkingDir;
	IShellService fShellService;
	Map<String, Object> fExecutionContext;
	IToken fCommandToken;
	CmdParameterFactory fParameters;

	/**
	 * Creates the command.
	 */
	protected AbstractCommand() {
	}

	/**
	 * Returns whether a shell command is executing.
	 *
	 * @return true while a command executes
	 */
	public static boolean isExecuting() {
		return fgExecuting;
	}

	/**
	 * Sets whether a shell command is executing.
	 *
	 * @param executing the new state
	 */
	public static void setExecuting(boolean executing) {
		fgExecuting = executing;
	}

	/**
	 * Resets the per-run state; called before the parameters are bound.
	 */
	protected void initialize() {
	}

	/**
	 * Declares the parameters of the command.
	 *
	 * @param factory the factory that creates them
	 */
	protected abstract void declareParameters(CmdParameterFactory factory);

	/**
	 * Runs the command and reports its outcome.
	 *
	 * @param done the callback to report to
	 */
	protected abstract void execute(ICommand.DoneExecute done);

	/**
	 * Returns the licence option bits of the command.
	 *
	 * @return 0, no options
	 */
	protected int getLicenseOptions() {
		return 0;
	}

	/**
	 * Receives an input event of the shell while the command runs. The base ignores it.
	 *
	 * @param type the event type, e.g. <code>operation</code>
	 * @param value the event value, e.g. <code>INTERRUPT</code>
	 */
	public void onInputEvent(String type, Object value) {
	}

	/**
	 * Completes the command with an error message.
	 *
	 * @param done the callback
	 * @param message the message
	 */
	protected void reportError(ICommand.DoneExecute done, String message) {
		done.doneExecute(new ICommand.UnsuccessfulCommandException(message), null);
	}

	/**
	 * Completes the command with an error.
	 *
	 * @param done the callback
	 * @param error the error
	 */
	protected void reportError(ICommand.DoneExecute done, Throwable error) {
		done.doneExecute(error, null);
	}

	/**
	 * Completes the command successfully.
	 *
	 * @param done the callback
	 * @param result the result text, empty if there is none
	 */
	protected void reportSuccess(ICommand.DoneExecute done, String result) {
		done.doneExecute(null, result);
	}

	/**
	 * Saves the workspace; a failure is logged.
	 */
	protected void saveWorkspace() {
		try {
			ResourcesPlugin.getWorkspace().save(false, null);
		} catch (CoreException e) {
			ILog.of(AbstractCommand.class).log(e.getStatus());
		}
	}

	/**
	 * Returns the working directory of the shell.
	 *
	 * @return the working directory
	 */
	protected IPath getWorkingDir() {
		return fWorkingDir;
	}

	/**
	 * Resolves a path argument against the working directory.
	 *
	 * @param path an absolute or relative path
	 * @param mustExist whether the path must exist
	 * @return the absolute path, or null if it must exist and does not
	 */
	protected IPath getPath(String path, boolean mustExist) {
		IPath location = new Path(path);
		if (!location.isAbsolute()) {
			location = fWorkingDir.append(location);
		}
		if (mustExist && !location.toFile().exists()) {
			return null;
		}
		return location;
	}

	/**
	 * Returns the service that hosts the command.
	 *
	 * @return the shell service
	 */
	protected IShellService getShellService() {
		return fShellService;
	}

	/**
	 * Returns the per-invocation context of the shell.
	 *
	 * @return the context: the environment of the shell
	 */
	protected Map<String, Object> getExecutionContext() {
		return fExecutionContext;
	}

	/**
	 * Returns the token of the running command.
	 *
	 * @return the token
	 */
	protected IToken getCommandToken() {
		return fCommandToken;
	}
}
