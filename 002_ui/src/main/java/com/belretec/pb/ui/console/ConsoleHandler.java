package com.belretec.pb.ui.console;

/**
 * Shared state of the build console that lives longer than its views: the
 * console image registry.
 */
public class ConsoleHandler {

	/**
	 * Created when the class loads, so getInstance needs no locking and always returns this same
	 * object.
	 */
	private static final ConsoleHandler fInstance = new ConsoleHandler();

	private final ConsoleImageRegistry fImageRegistry = new ConsoleImageRegistry();

	private ConsoleHandler() {
	}

	/**
	 * Returns the single instance.
	 *
	 * @return the console handler
	 */
	public static ConsoleHandler getInstance() {
		return fInstance;
	}

	/**
	 * Returns the console image registry.
	 *
	 * @return the image registry
	 */
	public ConsoleImageRegistry getImageRegistry() {
		return fImageRegistry;
	}
}
