package com.belretec.pb.ui.properties;

import static com.belretec.pb.ui.test.UITestSupport.APPLICATION_WIZARD;
import static com.belretec.pb.ui.test.UITestSupport.createProject;
import static com.belretec.pb.ui.test.UITestSupport.openProperties;
import static com.belretec.pb.ui.test.UITestSupport.read;
import static com.belretec.pb.ui.test.UITestSupport.shell;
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
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.test.EquinoxRunner;

/**
 * The Project Info page shows the platform of a project and changes it (P24).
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
		project.close(null);
		Path wrproject = project.getLocation().append(".wrproject").toFile().toPath(); //$NON-NLS-1$
		String text = new String(Files.readAllBytes(wrproject), StandardCharsets.UTF_8);
		Files.write(wrproject, text.replace("platform_name=\"native\"", "platform_name=\"native_old\"").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		project.open(null);
		// the plug-in warns once about the platform that is not installed
		assertTrue(waitUntil(() -> Display.getCurrent().getActiveShell() != shell()));
		Display.getCurrent().getActiveShell().close();
		PreferenceDialog dialog = openProperties(project, "com.belretec.pb.ui.properties.WRGeneralPropertyPage"); //$NON-NLS-1$
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		Combo platforms = combo((Composite) page.getControl());
		assertEquals(2, platforms.getItemCount());
		platforms.select(platforms.indexOf("Native")); //$NON-NLS-1$
		assertTrue(page.performOk());
		dialog.close();
		assertTrue(read(project, ".wrproject").contains("platform_name=\"native\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}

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
