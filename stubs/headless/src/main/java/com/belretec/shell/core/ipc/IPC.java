/* Stand-in for the vendor's shell plug-in's IPC: the shell's inter-process server. */
package com.belretec.shell.core.ipc;

/**
 * The inter-process server of the shell.
 */
public class IPC {

	private static final IPC INSTANCE = new IPC();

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
	 * Returns the port of the server. The stand-in runs no server.
	 *
	 * @return -1, no port
	 */
	public int getServerPort() {
		return -1;
	}
}
