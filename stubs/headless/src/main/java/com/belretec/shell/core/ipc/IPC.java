/* Stand-in for the vendor's shell plug-in's IPC: the shell's inter-process server. */
package com.belretec.shell.core.ipc;

import com.belretec.shell.core.commands.CommandShell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ILog;

/**
 * The inter-process server of the shell: serves command lines on a loopback port, so that a shell
 * started by the IDE (which gets the port as <code>WIND_WRTOOL_PORT</code>) runs its commands in the
 * IDE's workspace. A client sends one command line per line; the server answers with the output of
 * the command and then a line <code>#exit &lt;status&gt;</code>.
 */
public class IPC {

	private static final IPC INSTANCE = new IPC();

	private ServerSocket fServer;

	private IPC() {
	}

	/**
	 * Returns the singleton.
	 *
	 * @return the IPC server
	 */
	public static IPC getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the port of the server, starting the server on 127.0.0.1 on first use.
	 *
	 * @return the port, -1 if the server cannot be started
	 */
	public synchronized int getServerPort() {
		if (fServer == null) {
			try {
				fServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				ILog.of(IPC.class).error("Cannot start the shell server", e); //$NON-NLS-1$
				return -1;
			}
			Thread acceptor = new Thread(this::accept, "Shell IPC server"); //$NON-NLS-1$
			acceptor.setDaemon(true);
			acceptor.start();
		}
		return fServer.getLocalPort();
	}

	private void accept() {
		while (true) {
			try {
				Socket client = fServer.accept();
				Thread session = new Thread(() -> serve(client), "Shell IPC client"); //$NON-NLS-1$
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				ILog.of(IPC.class).error("The shell server stopped", e); //$NON-NLS-1$
				return;
			}
		}
	}

	private static void serve(Socket client) {
		try (Socket socket = client;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintStream out = new PrintStream(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				out.println("#exit " + CommandShell.getInstance().run(line, out)); //$NON-NLS-1$
			}
		} catch (IOException e) {
			ILog.of(IPC.class).error("A shell client connection failed", e); //$NON-NLS-1$
		}
	}
}
