/* Stand-in for the vendor's command shell executable: a headless application that runs shell command lines. */
package com.belretec.shell.core.commands;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The command shell: runs the command line given as the application's arguments, or else each line
 * of standard input, in the workspace named by <code>-data</code>; prints each result or error and
 * exits with 0 if every command succeeded, else 1.
 */
public class ShellApplication implements IApplication {

	/**
	 * Runs the command lines and saves the workspace.
	 *
	 * @param context the application context, whose arguments may hold one command line
	 * @return the exit status, 0 if every command succeeded, else 1
	 * @throws Exception if standard input cannot be read or the workspace cannot be saved
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		CommandShell shell = CommandShell.getInstance();
		int status = 0;
		if (args != null && args.length > 0) {
			status = shell.run(Arrays.asList(args), System.out);
		} else {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				status |= shell.run(line, System.out);
			}
		}
		ResourcesPlugin.getWorkspace().save(true, null);
		return Integer.valueOf(status);
	}

	/**
	 * Does nothing: the application ends when its input ends.
	 */
	@Override
	public void stop() {
	}
}
