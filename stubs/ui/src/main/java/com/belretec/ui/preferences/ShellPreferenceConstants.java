/* Stand-in for the vendor's UI plug-in's ShellPreferenceConstants: the preferences that say how development shells are started. */
package com.belretec.ui.preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Keys, defaults and readers of the shell preferences, kept in the instance preferences of this
 * bundle and edited on {@link WRStartShellPreferencePage}.
 */
public final class ShellPreferenceConstants {

	/** Qualifier of the preference node. */
	public static final String QUALIFIER = "com.belretec.stubs.ui"; //$NON-NLS-1$

	/** Boolean: open shells in the terminal inside the workbench rather than in an external window. */
	public static final String START_INTERNAL_SHELL = "shell.startInternal"; //$NON-NLS-1$

	/** String: command line that opens an external shell window; <code>{0}</code> is replaced by the title. */
	public static final String EXEC_SHELL_COMMAND = "shell.execCommand"; //$NON-NLS-1$

	/** String: shell program, with its arguments, run in the terminal inside the workbench. */
	public static final String EXEC_SHELL_COMMAND_INTERNAL = "shell.execCommandInternal"; //$NON-NLS-1$

	static {
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(QUALIFIER);
		defaults.putBoolean(START_INTERNAL_SHELL, true);
		defaults.put(EXEC_SHELL_COMMAND, defaultExecShellCommand());
		defaults.put(EXEC_SHELL_COMMAND_INTERNAL, defaultExecShellCommandInternal());
	}

	private ShellPreferenceConstants() {
	}

	private static String defaultExecShellCommand() {
		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			return "start \"{0}\" cmd.exe"; //$NON-NLS-1$
		}
		if (Platform.OS_MACOSX.equals(Platform.getOS())) {
			return "open -a Terminal ."; //$NON-NLS-1$
		}
		return "xterm -T \"{0}\""; //$NON-NLS-1$
	}

	private static String defaultExecShellCommandInternal() {
		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			return "cmd.exe"; //$NON-NLS-1$
		}
		String shell = System.getenv("SHELL"); //$NON-NLS-1$
		return (shell != null && shell.length() > 0 ? shell : "/bin/sh") + " -i"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(QUALIFIER);
	}

	private static String get(String key) {
		return getPreferences().get(key, DefaultScope.INSTANCE.getNode(QUALIFIER).get(key, "")); //$NON-NLS-1$
	}

	/**
	 * Returns the command line that opens an external shell window.
	 *
	 * @param title the window title, put in place of <code>{0}</code>
	 * @param arguments arguments appended to the command line, or null
	 * @return the command line
	 */
	public static String getExecShellCommand(String title, String arguments) {
		String command = get(EXEC_SHELL_COMMAND).replace("{0}", title); //$NON-NLS-1$
		return arguments != null ? command + ' ' + arguments : command;
	}

	/**
	 * Returns the shell program, with its arguments, run in the terminal inside the workbench.
	 *
	 * @return the shell command
	 */
	public static String getExecShellCommandInternal() {
		return get(EXEC_SHELL_COMMAND_INTERNAL);
	}

	/**
	 * Returns whether shells open in the terminal inside the workbench.
	 *
	 * @return true for the internal terminal, false for an external window
	 */
	public static boolean startInternalShell() {
		return getPreferences().getBoolean(START_INTERNAL_SHELL,
				DefaultScope.INSTANCE.getNode(QUALIFIER).getBoolean(START_INTERNAL_SHELL, true));
	}
}
