/* Stand-in for the vendor's shell plug-in's IShellService: the service that hosts shell commands. */
package com.belretec.shell.core.interfaces;

import org.eclipse.tcf.protocol.IToken;

/**
 * The service that hosts shell commands and talks to the shell client.
 */
public interface IShellService {

	/**
	 * Sends one line of output of a running command to the client.
	 *
	 * @param token the command token
	 * @param line the output line
	 */
	void progress(IToken token, String line);

	/**
	 * Records a timing event.
	 *
	 * @param label what happened
	 * @param time the time stamp in milliseconds
	 * @param elapsed the elapsed milliseconds
	 */
	void timing(String label, long time, long elapsed);
}
