/* Stand-in for the vendor's shell plug-in's ICommand: a shell command and its completion callback. */
package com.belretec.shell.core.interfaces;

/**
 * A command of the shell.
 */
public interface ICommand {

	/**
	 * Receives the outcome of one command execution.
	 */
	interface DoneExecute {

		/**
		 * Called once when the command has finished.
		 *
		 * @param error the failure, or null on success
		 * @param result the result text on success, or null
		 */
		void doneExecute(Throwable error, String result);
	}

	/**
	 * A command failure that carries only a message.
	 */
	class UnsuccessfulCommandException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Creates the exception.
		 *
		 * @param message the message shown to the user
		 */
		public UnsuccessfulCommandException(String message) {
			super(message);
		}
	}
}
