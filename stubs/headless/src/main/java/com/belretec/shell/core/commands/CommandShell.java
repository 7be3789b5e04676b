/* Stand-in for the vendor's command shell: runs command lines against the commands that bundles register. */
package com.belretec.shell.core.commands;

import com.belretec.shell.core.interfaces.ICommand;
import com.belretec.shell.core.interfaces.IShellService;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.protocol.IToken;

/**
 * Runs shell command lines: finds the command registered under the longest leading words of the
 * line (extension point <code>com.belretec.shell.core.commands</code>), binds the remaining
 * arguments to its parameters, executes it and prints its result or error. <code>help</code> lists
 * the commands and <code>help &lt;command&gt;</code> prints a command's usage. The standard-input
 * shell, the IPC server and the tests all run command lines through {@link #run(String, PrintStream)}.
 */
public final class CommandShell {

	private static CommandShell fgInstance;

	private final Map<String, IConfigurationElement> fDeclared = new TreeMap<String, IConfigurationElement>();
	private final Map<String, AbstractCommand> fCommands = new HashMap<String, AbstractCommand>();

	private CommandShell() {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.belretec.shell.core.commands")) { //$NON-NLS-1$
			fDeclared.put(element.getAttribute("name"), element); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the shell, reading the registered commands on first use.
	 *
	 * @return the shell
	 */
	public static synchronized CommandShell getInstance() {
		if (fgInstance == null) {
			fgInstance = new CommandShell();
		}
		return fgInstance;
	}

	/**
	 * Runs one command line. Words are separated by blanks; single or double quotes group words.
	 *
	 * @param line the command line
	 * @param out where the output, the result and any error are printed
	 * @return the exit status: 0 on success, 1 on an error
	 */
	public int run(String line, PrintStream out) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		char quote = 0;
		for (char c : line.toCharArray()) {
			if (quote != 0 ? c == quote : c == '"' || c == '\'') {
				quote = quote != 0 ? 0 : c;
				word = word == null ? new StringBuilder() : word;
			} else if (quote == 0 && Character.isWhitespace(c)) {
				if (word != null) {
					words.add(word.toString());
				}
				word = null;
			} else {
				word = (word == null ? new StringBuilder() : word).append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return run(words, out);
	}

	/**
	 * Runs one command line given as words.
	 *
	 * @param words the words of the command line
	 * @param out where the output, the result and any error are printed
	 * @return the exit status: 0 on success, 1 on an error
	 */
	public synchronized int run(List<String> words, PrintStream out) {
		if (words.isEmpty()) {
			return 0;
		}
		boolean help = words.get(0).equals("help"); //$NON-NLS-1$
		if (help && words.size() == 1) {
			out.println("Commands (help <command> shows the usage of one):"); //$NON-NLS-1$
			for (String name : fDeclared.keySet()) {
				out.println("  " + name); //$NON-NLS-1$
			}
			return 0;
		}
		List<String> line = help ? words.subList(1, words.size()) : words;
		String name = null;
		for (int i = line.size(); i > 0 && name == null; i--) {
			String candidate = String.join(" ", line.subList(0, i)); //$NON-NLS-1$
			name = fDeclared.containsKey(candidate) ? candidate : null;
		}
		if (name == null) {
			out.println("Error: Unknown command: " + String.join(" ", line) + ". Type help for the list of commands."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return 1;
		}
		AbstractCommand command;
		try {
			command = getCommand(name);
		} catch (CoreException e) {
			out.println("Error: " + e.getStatus().getMessage()); //$NON-NLS-1$
			return 1;
		}
		if (help) {
			out.println(command.fParameters.getUsage(name));
			return 0;
		}
		return execute(command, name, line.subList(name.split(" ").length, line.size()), out); //$NON-NLS-1$
	}

	private AbstractCommand getCommand(String name) throws CoreException {
		AbstractCommand command = fCommands.get(name);
		if (command == null) {
			command = (AbstractCommand) fDeclared.get(name).createExecutableExtension("class"); //$NON-NLS-1$
			command.fParameters = new CmdParameterFactory();
			command.declareParameters(command.fParameters);
			fCommands.put(name, command);
		}
		return command;
	}

	private static int execute(AbstractCommand command, String name, List<String> args, final PrintStream out) {
		command.fWorkingDir = new Path(System.getProperty("user.dir")); //$NON-NLS-1$
		command.fExecutionContext = new HashMap<String, Object>(System.getenv());
		// This anonymous IToken has an empty body only because this stub's IToken declares no
		// methods, unlike TCF's IToken, which declares cancel().
		command.fCommandToken = new IToken() {
		};
		command.fShellService = new IShellService() {
			@Override
			public void progress(IToken token, String text) {
				out.println(text);
			}

			@Override
			public void timing(String label, long time, long elapsed) {
				out.println(label + " (" + elapsed + " ms)"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		command.initialize();
		try {
			command.fParameters.bind(args);
		} catch (ICommand.UnsuccessfulCommandException e) {
			out.println("Error: " + e.getMessage()); //$NON-NLS-1$
			out.println(command.fParameters.getUsage(name));
			return 1;
		}
		final Object[] outcome = new Object[2];
		AbstractCommand.setExecuting(true);
		try {
			command.execute(new ICommand.DoneExecute() {
				@Override
				public synchronized void doneExecute(Throwable error, String result) {
					if (outcome[0] == null && outcome[1] == null) {
						outcome[0] = error;
						outcome[1] = result;
					}
				}
			});
		} catch (RuntimeException e) {
			outcome[0] = outcome[0] == null && outcome[1] == null ? e : outcome[0];
		} finally {
			AbstractCommand.setExecuting(false);
		}
		if (outcome[0] instanceof Throwable) {
			Throwable error = (Throwable) outcome[0];
			out.println("Error: " + (error instanceof CoreException ? ((CoreException) error).getStatus().getMessage() //$NON-NLS-1$
					: error.getMessage() != null ? error.getMessage() : error.toString()));
			return 1;
		}
		if (outcome[1] == null) {
			out.println("Error: The command ended without a result."); //$NON-NLS-1$
			return 1;
		}
		if (((String) outcome[1]).length() > 0) {
			out.println(outcome[1]);
		}
		return 0;
	}
}
