/* Stand-in for the vendor's UI plug-in's WROptionalMessageDialog: a message dialog with a "don't show again" toggle whose answers are kept in preferences. */
package com.belretec.ui.jface;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Message dialog with a toggle that lets the user keep the answer. The caller stores the answer
 * with {@link #setDialogResult(String, int)} when {@link #getToggleState()} is true and skips the
 * dialog when {@link #getDialogResult(String)} finds one. Answers and extra strings are kept in
 * the instance preferences of this bundle, under <code>&lt;key&gt;.result</code> and
 * <code>&lt;key&gt;.info</code>.
 */
public class WROptionalMessageDialog extends MessageDialogWithToggle {

	private static final String QUALIFIER = "com.belretec.stubs.ui"; //$NON-NLS-1$
	private static final String RESULT_SUFFIX = ".result"; //$NON-NLS-1$
	private static final String INFO_SUFFIX = ".info"; //$NON-NLS-1$

	/**
	 * Creates the dialog.
	 *
	 * @param parent the parent shell
	 * @param title the title
	 * @param titleImage the title image, or null
	 * @param message the message
	 * @param kind a <code>MessageDialog</code> kind such as <code>NONE</code>
	 * @param buttonLabels the button labels
	 * @param defaultIndex index of the default button
	 * @param key key under which the caller keeps the answer
	 * @param toggleMessage text of the toggle, or null for the default text
	 * @param toggleState initial state of the toggle
	 */
	public WROptionalMessageDialog(Shell parent, String title, Image titleImage, String message, int kind,
			String[] buttonLabels, int defaultIndex, String key, String toggleMessage, boolean toggleState) {
		super(parent, title, titleImage, message, kind, buttonLabels, defaultIndex, toggleMessage, toggleState);
	}

	/**
	 * Returns the answer kept for a dialog.
	 *
	 * @param key the dialog key
	 * @return the kept button index, or -1 if none is kept
	 */
	public static int getDialogResult(String key) {
		return getPreferences().getInt(key + RESULT_SUFFIX, -1);
	}

	/**
	 * Keeps the answer of a dialog.
	 *
	 * @param key the dialog key
	 * @param result the button index
	 */
	public static void setDialogResult(String key, int result) {
		IEclipsePreferences preferences = getPreferences();
		preferences.putInt(key + RESULT_SUFFIX, result);
		flush(preferences);
	}

	/**
	 * Returns the extra string kept for a dialog.
	 *
	 * @param key the dialog key
	 * @return the string, or null if none is kept
	 */
	public static String getAdditionalDialogInfo(String key) {
		return getPreferences().get(key + INFO_SUFFIX, null);
	}

	/**
	 * Keeps an extra string for a dialog.
	 *
	 * @param key the dialog key
	 * @param info the string
	 */
	public static void setAdditionalDialogInfo(String key, String info) {
		IEclipsePreferences preferences = getPreferences();
		preferences.put(key + INFO_SUFFIX, info);
		flush(preferences);
	}

	private static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(QUALIFIER);
	}

	private static void flush(IEclipsePreferences preferences) {
		try {
			preferences.flush();
		}
		catch (BackingStoreException e) {
			// the value stays in memory for this session
		}
	}
}
