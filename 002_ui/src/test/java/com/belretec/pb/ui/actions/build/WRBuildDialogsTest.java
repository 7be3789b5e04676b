/*
 * Drives two build commands that open dialogs and checks their effect. In each test a handler is
 * handed to BuildUI.onDialog before BuildUI.run executes the command by its id, so the handler is
 * ready for the dialog the command opens. The build order test passes the opened page's class name
 * out through a one-element array. The spec test gives two new projects an extra spec, selects
 * both, picks that spec in the dialog's combo, and expects both projects to have it active.
 */
package com.belretec.pb.ui.actions.build;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRCLIAppProjectCreationInput;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.nls.Messages;

/**
 * The build commands that open dialogs: the workspace build order and the build specs of
 * several projects.
 */
@RunWith(EquinoxRunner.class)
public class WRBuildDialogsTest {

	/**
	 * Build order opens the platform's Build Order preference page.
	 */
	@Test
	public void buildOrderOpensPreferencePage() throws Exception {
		// A one-element array lets the dialog handler pass the page name back, since the lambda
		// can only use effectively final locals.
		String[] page = new String[1];
		BuildUI.onDialog(shell -> {
			// The shell's data is the PreferenceDialog itself, so the test can read which page it
			// opened on.
			page[0] = ((PreferenceDialog) shell.getData()).getSelectedPage().getClass().getSimpleName();
			BuildUI.press(shell, IDialogConstants.CANCEL_LABEL);
		});
		BuildUI.run("com.belretec.pb.ui.command.buildOrder"); //$NON-NLS-1$
		assertEquals("BuildOrderPreferencePage", page[0]); //$NON-NLS-1$
	}

	/**
	 * Manage build specs sets the spec chosen in its dialog on all selected projects.
	 */
	@Test
	public void manageBuildSpecsSetsSpecOfSelectedProjects() throws Exception {
		IProject first = BuildUI.create("specsA", "ApplicationProject", new WRCLIAppProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		IProject second = BuildUI.create("specsB", "ApplicationProject", new WRCLIAppProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		// The new name is the first project's active spec with a suffix, e.g. "X" becomes
		// "X_second", so it differs from that active spec.
		String spec = WRBuildManager.getInstance().getBuild(first).getActiveBuildSpec() + "_second"; //$NON-NLS-1$
		for (IProject project : new IProject[] { first, second }) {
			// Both projects get the spec, since the dialog is expected to set it on every selected
			// project.
			WRBuildManager.getInstance().getBuild(project).getBuildInfo().addBuildSpec(spec);
		}
		BuildUI.select(first, second);
		BuildUI.onDialog(shell -> {
			BuildUI.press(shell, Messages.WRManageBuildSpecAction_Set_build_spec);
			Combo specs = BuildUI.find(shell, Combo.class, combo -> true);
			specs.select(specs.indexOf(spec));
			// SWT's select() sends no event, so a Selection event is fired by hand for the
			// dialog's listeners to see the choice.
			specs.notifyListeners(SWT.Selection, new Event());
			BuildUI.press(shell, Messages.WRManageBuildSpecAction_Apply);
			BuildUI.press(shell, IDialogConstants.CLOSE_LABEL);
		});
		BuildUI.run("com.belretec.pb.ui.command.manageBuildSpecs"); //$NON-NLS-1$
		IWRBuild a = WRBuildManager.getInstance().getBuild(first);
		IWRBuild b = WRBuildManager.getInstance().getBuild(second);
		// Comparing one list of both specs reports both values in a single failure message.
		assertEquals(Arrays.asList(spec, spec), Arrays.asList(a.getActiveBuildSpec(), b.getActiveBuildSpec()));
	}
}
