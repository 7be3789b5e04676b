/* Stand-in for the vendor's runtime plug-in's WRAbstractPlugin: an Eclipse Plugin base with logging and trace helpers. */
package com.belretec.runtime.activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Base class of plug-in activators. Adds logging to the Eclipse log and trace output controlled by
 * the platform debug options of the plug-in.
 */
public abstract class WRAbstractPlugin extends Plugin {

	/**
	 * Answers whether trace slots are switched on, reading the platform debug options
	 * <code>&lt;bundle symbolic name&gt;/&lt;slot&gt;</code>.
	 */
	public class DebugManager {

		/**
		 * Returns whether the given trace slot is on. A slot is on when the debug option
		 * <code>&lt;bundle symbolic name&gt;/&lt;slot&gt;</code> is <code>true</code>; the options
		 * have no levels, so an enabled slot is enabled for every level.
		 *
		 * @param level the trace level asked for
		 * @param slot the option path below the bundle, e.g. <code>debug/project/model</code>
		 * @return true if the option is set to true
		 */
		public boolean isDebugSlotEnabled(int level, String slot) {
			return "true".equalsIgnoreCase(Platform.getDebugOption(getBundle().getSymbolicName() + "/" + slot)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private final DebugManager fDebugManager = new DebugManager();

	/**
	 * Creates the plug-in.
	 */
	protected WRAbstractPlugin() {
		super();
	}

	/**
	 * Returns the trace switch reader of this plug-in.
	 *
	 * @return the debug manager
	 */
	public DebugManager getDebugManager() {
		return fDebugManager;
	}

	/**
	 * Writes a trace message to standard output, prefixed with the option path, when the slot is
	 * enabled.
	 *
	 * @param message the message
	 * @param level the trace level
	 * @param slot the option path below the bundle
	 * @param detail detail level of the caller; the stand-in does not use it
	 * @param exception an exception whose stack trace is printed as well, or null
	 */
	public void debug(String message, int level, String slot, int detail, Throwable exception) {
		if (fDebugManager.isDebugSlotEnabled(level, slot)) {
			System.out.println("[" + getBundle().getSymbolicName() + "/" + slot + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (exception != null) {
				exception.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Logs an error to the Eclipse log.
	 *
	 * @param message the message
	 * @param exception the cause, or null
	 */
	public void logError(String message, Throwable exception) {
		log(IStatus.ERROR, message, exception);
	}

	/**
	 * Logs a warning to the Eclipse log.
	 *
	 * @param message the message
	 * @param exception the cause, or null
	 */
	public void logWarning(String message, Throwable exception) {
		log(IStatus.WARNING, message, exception);
	}

	/**
	 * Logs an information message to the Eclipse log.
	 *
	 * @param message the message
	 * @param exception the cause, or null
	 */
	public void logInfo(String message, Throwable exception) {
		log(IStatus.INFO, message, exception);
	}

	private void log(int severity, String message, Throwable exception) {
		getLog().log(new Status(severity, getBundle().getSymbolicName(), message, exception));
	}
}
