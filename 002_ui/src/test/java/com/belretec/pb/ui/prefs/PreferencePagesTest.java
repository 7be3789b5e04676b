package com.belretec.pb.ui.prefs;

import static com.belretec.pb.ui.test.UITestSupport.openPreferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.properties.build.WRBuildPropertyPrefsPageAccess;

/**
 * The registered preference pages store their values; each refuses the mistake it checks.
 */
@RunWith(EquinoxRunner.class)
public class PreferencePagesTest {

	/**
	 * The initializer supplies the defaults, and the console page (under its fixed id) refuses a
	 * missing log location and stores the console size.
	 */
	@Test
	public void consolePageStoresValuesOverDefaults() {
		IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
		// getDefaultBoolean reads the initializer's default, whatever value is stored.
		assertTrue(store.getDefaultBoolean("wrbuild.createdefaultbuildtargets")); //$NON-NLS-1$
		assertTrue(store.getDefaultBoolean("wrbuild.removedisabledbuildspecs")); //$NON-NLS-1$
		PreferenceDialog dialog = openPreferences(WRBuildPreferenceConstants.WR_BUILD_CONSOLE_PREF_PAGE_ID);
		WRBuildPrefPage page = (WRBuildPrefPage) dialog.getSelectedPage();
		// Setting the text runs the page's check at once; the error message is read right after.
		page.fLogFileLocationText.setText("/no/such/dir"); //$NON-NLS-1$
		assertEquals(Messages.WRBuildPrefPage_Error_LogFileLocation, page.getErrorMessage());
		assertFalse(page.isValid());
		// The temp directory exists, which makes the log location valid again.
		page.fLogFileLocationText.setText(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		page.fConsoleSizeText.setText("1234"); //$NON-NLS-1$
		assertTrue(page.isValid());
		assertTrue(page.performOk());
		dialog.close();
		// The values reach the store only through performOk, so they are checked after it.
		assertEquals(1234, store.getInt("wrbuild.consolesize")); //$NON-NLS-1$
		assertEquals(System.getProperty("java.io.tmpdir"), store.getString("wrbuild.consolelogfilelocation")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The highlighting page refuses an invalid regular expression and stores a valid one for the
	 * selected highlighter.
	 */
	@Test
	public void consoleStylePageChecksAndStoresExpression() {
		PreferenceDialog dialog = openPreferences("com.belretec.pb.ui.prefs.WRBuildConsoleStylePage"); //$NON-NLS-1$
		WRBuildConsoleStylePage page = (WRBuildConsoleStylePage) dialog.getSelectedPage();
		// "([" leaves a group and a bracket unclosed, so it cannot compile as a pattern.
		page.fTextRexp.setText("(["); //$NON-NLS-1$
		assertTrue(page.getErrorMessage().startsWith("Invalid regular expression")); //$NON-NLS-1$
		assertFalse(page.isValid());
		page.fTextRexp.setText("^FAILED: .*$"); //$NON-NLS-1$
		assertTrue(page.isValid());
		assertTrue(page.performOk());
		dialog.close();
		assertEquals("^FAILED: .*$", UIProjectBuildPlugin.getDefault().getPreferenceStore() //$NON-NLS-1$
				.getString("wrbuild.outputhighlighter." + page.fSelectedHighlighter + ".rexp")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The build extensions page writes the lists of enabled extensions to the core preferences.
	 */
	@Test
	public void extensionPageStoresEnabledLists() {
		PreferenceDialog dialog = openPreferences("com.belretec.pb.ui.prefs.WRBuildExtensionPrefPage"); //$NON-NLS-1$
		assertTrue(dialog.getSelectedPage() instanceof WRBuildExtensionPrefPage);
		// performOk writes the enabled lists even when nothing on the page changed.
		assertTrue(((WRBuildExtensionPrefPage) dialog.getSelectedPage()).performOk());
		dialog.close();
		assertNotNull(InstanceScope.INSTANCE.getNode(CorePBPlugin.getDefault().getBundle().getSymbolicName())
				.get("WRBuild|enabledBuildInstrumentations", null)); //$NON-NLS-1$
	}

	/**
	 * The build properties preference page saves a changed build command as the defaults of the
	 * chosen project type in the core's state location.
	 */
	@Test
	public void buildPropertyPrefsPageSavesProjectTypeDefaults() throws Exception {
		PreferenceDialog dialog = openPreferences("com.belretec.pb.ui.properties.build.WRBuildPropertyPrefsPage"); //$NON-NLS-1$
		// A build command that differs from the default gives the save something to write.
		WRBuildPropertyPrefsPageAccess.buildCommand((IPreferencePage) dialog.getSelectedPage()).setText("make -prefs"); //$NON-NLS-1$
		assertTrue(((IPreferencePage) dialog.getSelectedPage()).performOk());
		dialog.close();
		// The name of the saved file is not fixed, so every regular file under the state location
		// is searched for the command.
		try (Stream<Path> files = Files.walk(CorePBPlugin.getDefault().getStateLocation().toFile().toPath())) {
			assertTrue(files.filter(Files::isRegularFile).anyMatch(file -> contains(file, "make -prefs"))); //$NON-NLS-1$
		}
	}

	/**
	 * Reads as UTF-8; a file that cannot be read counts as not containing the text.
	 */
	private static boolean contains(Path file, String text) {
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains(text);
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
