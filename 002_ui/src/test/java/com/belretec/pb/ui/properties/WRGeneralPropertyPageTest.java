/*
 * Checks that the Project Info property page lets a project move from a platform named in
 * .wrproject to the installed platform "Native". The test edits .wrproject while the project is
 * closed and arms a repeating timer that closes the warning shell. It then reopens the project and
 * waits for that timer to report the warning. Finally it picks "Native" in the page's first combo
 * and checks that OK writes platform_name="native" back. The helpers warning and combo walk SWT
 * control trees depth-first.
 */
package com.belretec.pb.ui.properties;

import static com.belretec.pb.ui.test.UITestSupport.APPLICATION_WIZARD;
import static com.belretec.pb.ui.test.UITestSupport.createProject;
import static com.belretec.pb.ui.test.UITestSupport.openProperties;
import static com.belretec.pb.ui.test.UITestSupport.read;
import static com.belretec.pb.ui.test.UITestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.test.EquinoxRunner;

/**
 * The Project Info page shows the platform of a project and changes it.
 */
@RunWith(EquinoxRunner.class)
public class WRGeneralPropertyPageTest {

	/**
	 * A project naming a platform that is not installed gets a choice between it and the
	 * installed platform of its type; choosing the installed one stores it in .wrproject.
	 */
	@Test
	public void projectInfoPageChangesPlatform() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "projectInfo"); //$NON-NLS-1$
		// The project is closed before its file is rewritten, so that opening it again at the open
		// call below reads the changed platform name.
		project.close(null);
		Path wrproject = project.getLocation().append(".wrproject").toFile().toPath(); //$NON-NLS-1$
		String text = new String(Files.readAllBytes(wrproject), StandardCharsets.UTF_8);
		// Only the exact text platform_name="native" is replaced; if the wizard wrote another
		// value, the file stays unchanged and the warning wait below fails.
		Files.write(wrproject, text.replace("platform_name=\"native\"", "platform_name=\"native_old\"").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		// opening the project makes the plug-in warn about the platform that is not installed
		boolean[] warned = new boolean[1];
		// The timer is armed before project.open so it runs while the warning is up; each run
		// searches every shell and re-arms itself after 200 ms until the warning appears. The
		// one-element array lets the anonymous class set a flag that the test reads.
		Display.getCurrent().timerExec(200, new Runnable() {
			public void run() {
				Shell warning = warning(Display.getCurrent().getShells());
				if (warning != null) {
					warning.close();
					warned[0] = true;
				} else {
					Display.getCurrent().timerExec(200, this);
				}
			}
		});
		project.open(null);
		// waitUntil pumps the event loop, which fires the timer, and gives up after ten seconds.
		assertTrue(waitUntil(() -> warned[0]));
		PreferenceDialog dialog = openProperties(project, "com.belretec.pb.ui.properties.WRGeneralPropertyPage"); //$NON-NLS-1$
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		Combo platforms = combo((Composite) page.getControl());
		// Two entries are expected: the platform named in the file and the installed one.
		assertEquals(2, platforms.getItemCount());
		platforms.select(platforms.indexOf("Native")); //$NON-NLS-1$
		assertTrue(page.performOk());
		dialog.close();
		assertTrue(read(project, ".wrproject").contains("platform_name=\"native\"")); //$NON-NLS-1$ //$NON-NLS-2$
		project.delete(true, true, null);
	}

	/**
	 * Returns the shell of the first Label, in depth-first order, whose text starts with "Projects
	 * missing", or null when no control matches.
	 */
	private static Shell warning(Control[] controls) {
		for (Control control : controls) {
			if (control instanceof Label && ((Label) control).getText().startsWith("Projects missing")) { //$NON-NLS-1$
				return control.getShell();
			}
			if (control instanceof Composite) {
				Shell found = warning(((Composite) control).getChildren());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first Combo in depth-first order, or null; a composite that holds one is
	 * searched twice, once to test and once to return.
	 */
	private static Combo combo(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Combo) {
				return (Combo) child;
			}
			if (child instanceof Composite && combo((Composite) child) != null) {
				return combo((Composite) child);
			}
		}
		return null;
	}
}
