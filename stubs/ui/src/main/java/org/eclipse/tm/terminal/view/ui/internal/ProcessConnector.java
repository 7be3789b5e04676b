/* Stand-in for the TM terminal view's local process connector (no registry serves that bundle): connects a terminal to a local program through pipes. */
package org.eclipse.tm.terminal.view.ui.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.internal.terminal.provisional.api.provider.TerminalConnectorImpl;

/**
 * Runs a local program and connects it to a terminal through pipes. The program is the property
 * <code>process.path</code> (a command line split at white space); it runs in
 * <code>process.working_dir</code> with the <code>NAME=value</code> entries of
 * <code>process.environment</code> added to the environment of the workbench. Without a pseudo terminal the program neither echoes nor edits input, so the
 * connector does: it echoes typed characters, handles backspace, and sends a line when Enter is
 * pressed. Line ends of the program's output become carriage return and line feed.
 */
public class ProcessConnector extends TerminalConnectorImpl {

	/** Property: the program, with arguments, as one command line. */
	public static final String PROP_PROCESS_PATH = "process.path"; //$NON-NLS-1$
	/** Property: the working directory. */
	public static final String PROP_PROCESS_WORKING_DIR = "process.working_dir"; //$NON-NLS-1$
	/** Property: <code>NAME=value</code> entries added to the environment. */
	public static final String PROP_PROCESS_ENVIRONMENT = "process.environment"; //$NON-NLS-1$

	private static final byte CR = '\r';
	private static final byte LF = '\n';
	private static final byte BS = '\b';
	private static final byte DEL = 0x7f;
	private static final byte[] ERASE = { BS, ' ', BS };

	private final Map<String, Object> fProperties;
	private Process fProcess;
	private OutputStream fInput;

	/**
	 * Creates the connector.
	 *
	 * @param properties the launch properties
	 */
	public ProcessConnector(Map<String, Object> properties) {
		fProperties = properties;
	}

	/**
	 * Starts the program and a thread that copies its output to the terminal.
	 */
	@Override
	public void connect(ITerminalControl control) {
		super.connect(control);
		control.setState(TerminalState.CONNECTING);
		ProcessBuilder builder = new ProcessBuilder(getCommand());
		String dir = (String) fProperties.get(PROP_PROCESS_WORKING_DIR);
		if (dir != null) {
			builder.directory(new File(dir));
		}
		String[] environment = (String[]) fProperties.get(PROP_PROCESS_ENVIRONMENT);
		if (environment != null) {
			for (String entry : environment) {
				int eq = entry.indexOf('=');
				if (eq > 0) {
					builder.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
				}
			}
		}
		builder.redirectErrorStream(true);
		try {
			fProcess = builder.start();
		}
		catch (IOException e) {
			control.displayTextInTerminal(e.getMessage());
			control.setState(TerminalState.CLOSED);
			return;
		}
		fInput = new LineInputStream(fProcess.getOutputStream());
		Thread reader = new Thread(this::copyOutput, "Terminal output of " + builder.command().get(0)); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
		control.setState(TerminalState.CONNECTED);
	}

	private List<String> getCommand() {
		return Arrays.asList(((String) fProperties.get(PROP_PROCESS_PATH)).trim().split("\\s+")); //$NON-NLS-1$
	}

	private void copyOutput() {
		byte[] buffer = new byte[4096];
		try (InputStream output = fProcess.getInputStream()) {
			OutputStream terminal = fControl.getRemoteToTerminalOutputStream();
			byte previous = 0;
			int count;
			while ((count = output.read(buffer)) != -1) {
				ByteArrayOutputStream converted = new ByteArrayOutputStream(count + 16);
				for (int i = 0; i < count; i++) {
					if (buffer[i] == LF && previous != CR) {
						converted.write(CR);
					}
					converted.write(buffer[i]);
					previous = buffer[i];
				}
				terminal.write(converted.toByteArray());
				terminal.flush();
			}
		}
		catch (IOException e) {
			// the terminal or the program went away
		}
		fControl.setState(TerminalState.CLOSED);
	}

	/**
	 * Stops the program.
	 */
	@Override
	protected void doDisconnect() {
		if (fProcess != null) {
			fProcess.destroy();
		}
	}

	/**
	 * Returns the stream that takes the typed characters.
	 */
	@Override
	public OutputStream getTerminalToRemoteStream() {
		return fInput;
	}

	/**
	 * Returns the command line.
	 */
	@Override
	public String getSettingsSummary() {
		return String.join(" ", getCommand()); //$NON-NLS-1$
	}

	/**
	 * Edits typed characters into lines: echoes them, erases on backspace and sends the line with
	 * a line feed on Enter (a line feed right after a carriage return is dropped).
	 */
	private final class LineInputStream extends OutputStream {

		private final OutputStream fProgram;
		private final ByteArrayOutputStream fLine = new ByteArrayOutputStream();
		private boolean fAfterCr;

		LineInputStream(OutputStream program) {
			fProgram = program;
		}

		@Override
		public synchronized void write(int b) throws IOException {
			OutputStream terminal = fControl.getRemoteToTerminalOutputStream();
			byte c = (byte) b;
			boolean afterCr = fAfterCr;
			fAfterCr = c == CR;
			if (c == LF && afterCr) {
				return;
			}
			if (c == CR || c == LF) {
				terminal.write(new byte[] { CR, LF });
				fLine.write(LF);
				fProgram.write(fLine.toByteArray());
				fProgram.flush();
				fLine.reset();
			}
			else if (c == DEL || c == BS) {
				byte[] line = fLine.toByteArray();
				if (line.length > 0) {
					fLine.reset();
					fLine.write(line, 0, line.length - 1);
					terminal.write(ERASE);
				}
			}
			else {
				fLine.write(c);
				terminal.write(c);
			}
			terminal.flush();
		}
	}
}
