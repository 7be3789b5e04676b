/*
 * Tests the Build Properties page opened on a project and on a build-target node. Each test
 * creates a project through the application wizard and opens the properties dialog without
 * blocking. It then edits tab fields or presses tab buttons, queuing answerNextDialog first so the
 * modal input dialog gets filled and confirmed. Finally it calls performOk, closes the dialog and
 * reads .wrproject from disk to check what was saved. The helpers tab and show are package-visible
 * so other tests of this package can reuse them.
 */
package com.belretec.pb.ui.properties.build;

import static com.belretec.pb.ui.test.UITestSupport.APPLICATION_WIZARD;
import static com.belretec.pb.ui.test.UITestSupport.answerNextDialog;
import static com.belretec.pb.ui.test.UITestSupport.createProject;
import static com.belretec.pb.ui.test.UITestSupport.openProperties;
import static com.belretec.pb.ui.test.UITestSupport.press;
import static com.belretec.pb.ui.test.UITestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNodeManager;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.test.UITestSupport;

/**
 * The Build Properties page, registered for projects and build-target nodes, saves what its tabs
 * change to .wrproject.
 */
@RunWith(EquinoxRunner.class)
public class WRBuildPropertiesPageTest {

	/**
	 * Passed as both the page to select and the only page shown in the dialog.
	 */
	private static final String PAGE_ID = "com.belretec.pb.ui.properties.build.WRBuildPropertiesPage"; //$NON-NLS-1$

	/**
	 * On a project the page saves the build command, a define and an include path; a relative
	 * redirection root shows the tab's message and makes the page invalid.
	 */
	@Test
	public void projectTabsSaveToWrproject() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "buildProps"); //$NON-NLS-1$
		PreferenceDialog dialog = openProperties(project, PAGE_ID);
		WRBuildPropertiesPage page = (WRBuildPropertiesPage) dialog.getSelectedPage();
		tab(page, WRBuildSupportTab.class).fBuildCommand.setText("make -j2"); //$NON-NLS-1$
		// The answer has to be queued before the button press, because the press opens a modal
		// dialog whose event loop runs until it closes; the queued timer fires inside that loop.
		answerNextDialog(shell -> enter(shell, "-DUI_TEST")); //$NON-NLS-1$
		tab(page, WRBuildDefinesTab.class).buttonPressed(WRAbstractBuildPropertyTab.ADDSYMBOL_ID);
		// Queued here but consumed only by the ADDINCLUDEPATH_ID press two lines below.
		answerNextDialog(shell -> enter(shell, "-I$(PRJ_ROOT_DIR)/inc")); //$NON-NLS-1$
		WRBuildPathsTab paths = tab(page, WRBuildPathsTab.class);
		paths.buttonPressed(WRAbstractBuildPropertyTab.ADDINCLUDEPATH_ID);
		// The tab items holding the redirection root are selected before its text is changed.
		show(paths.fRedirectionRoot);
		paths.fRedirectionRoot.setText("relative/dir"); //$NON-NLS-1$
		// The page reports the tab's message as soon as the text changes, with no OK press.
		assertEquals(Messages.WRBuildPropertyTab_Redirection_root_not_absolute, page.getErrorMessage());
		assertFalse(page.isValid());
		// Clearing the root removes the error so performOk can succeed; the last assertion checks
		// the relative value was never stored.
		paths.fRedirectionRoot.setText(""); //$NON-NLS-1$
		assertTrue(page.performOk());
		dialog.close();
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		assertTrue(wrproject.contains("key=\"BLD::Info|cmd\" value=\"make -j2\"")); //$NON-NLS-1$
		assertTrue(wrproject.contains("value=\"-DUI_TEST\"")); //$NON-NLS-1$
		assertTrue(wrproject.contains("value=\"-I$(PRJ_ROOT_DIR)/inc\"")); //$NON-NLS-1$
		assertFalse(wrproject.contains("relative/dir")); //$NON-NLS-1$
	}

	/**
	 * On a build-target node the target tab saves the output name of the target (stored in the
	 * target's "name" attribute; "targetname" holds the element name).
	 */
	@Test
	public void targetTabSavesOutputName() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "targetProps"); //$NON-NLS-1$
		// The first build target of the new project; the final assertion shows its element name is
		// the project name.
		IWRBuildTargetElement.IWRBuildTarget target = WRProjectPropertyManager.getInstance().getBuildTargets(project).get(0);
		// The node, under a root node wrapping the project, is the element the dialog opens on.
		WRBuildTargetElementNode node = WRBuildTargetElementNodeManager.getInstance().createBuildTargetNode(target, new WRBuildTargetRootNode(project));
		PreferenceDialog dialog = openProperties(node, PAGE_ID);
		WRBuildPropertiesPage page = (WRBuildPropertiesPage) dialog.getSelectedPage();
		Text output = tab(page, WRTgtCentricTargetTab.class).fBuildTargetOutput;
		show(output);
		output.setText("renamed"); //$NON-NLS-1$
		assertTrue(page.performOk());
		dialog.close();
		// Waits until the job manager is idle before reading the file from disk.
		UITestSupport.waitForJobs();
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		// The assertion needs name, passed and targetname to be adjacent and written in that
		// order.
		assertTrue(wrproject, wrproject.contains("name=\"renamed\" passed=\"false\" targetname=\"targetProps\"")); //$NON-NLS-1$
	}

	/** The page's tab of a type. */
	static <T extends WRAbstractBuildPropertyTab> T tab(WRBuildPropertiesPage page, Class<T> type) {
		// Tabs are tried in the order of fPages and the first instance of the type wins, a
		// subclass included; when none matches, an IllegalStateException names the requested
		// class.
		for (WRAbstractBuildPropertyTab tab : page.fPages) {
			if (type.isInstance(tab)) {
				return type.cast(tab);
			}
		}
		throw new IllegalStateException(type.getName());
	}

	/** Selects the tab items that hold a control. */
	static void show(Control control) {
		// Walks from the control up to the top shell, whose parent is null. Wherever a parent is a
		// TabFolder, it selects the item holding the current child. For a field inside a tab of a
		// folder that is itself inside an outer tab, both folders get their matching item
		// selected.
		for (Control child = control; child.getParent() != null; child = child.getParent()) {
			if (child.getParent() instanceof TabFolder) {
				for (TabItem item : ((TabFolder) child.getParent()).getItems()) {
					if (item.getControl() == child) {
						((TabFolder) child.getParent()).setSelection(item);
					}
				}
			}
		}
	}

	/**
	 * Fills the first Text found in the dialog and presses its OK button; press throws when no OK
	 * button exists.
	 */
	private static void enter(Shell shell, String value) {
		text(shell).setText(value);
		press(shell, IDialogConstants.OK_LABEL);
	}

	/**
	 * Depth-first search that returns the first Text, read-only or not, or null when the tree has
	 * none.
	 */
	private static Text text(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite && text((Composite) child) != null) {
				return text((Composite) child);
			}
		}
		return null;
	}
}
