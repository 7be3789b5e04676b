/*
 * Drives the build-target wizard and the build settings import wizard inside the Equinox test
 * runner, each on a freshly created application project. Each test sets page fields and buttons
 * directly, fires their selection events itself, calls performFinish and closes the dialog. It
 * then checks the project's .wrproject text or its files on disk. The second test runs the import
 * wizard twice on the same project, once for each import choice.
 */
package com.belretec.pb.ui.wizards.build;

import static com.belretec.pb.ui.test.UITestSupport.APPLICATION_WIZARD;
import static com.belretec.pb.ui.test.UITestSupport.createProject;
import static com.belretec.pb.ui.test.UITestSupport.findButton;
import static com.belretec.pb.ui.test.UITestSupport.openWizard;
import static com.belretec.pb.ui.test.UITestSupport.press;
import static com.belretec.pb.ui.test.UITestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.test.UITestSupport;

/**
 * The build-target wizard and the build settings import wizard.
 */
@RunWith(EquinoxRunner.class)
public class BuildWizardsTest {

	/**
	 * The build-target wizard refuses an empty name with the validator's message, then creates a
	 * target whose content is the folder added on its contents page.
	 */
	@Test
	public void buildTargetWizardCreatesTargetWithContents() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "tgtWizard"); //$NON-NLS-1$
		IFolder src = project.getFolder("src"); //$NON-NLS-1$
		// The folder must exist before the wizard opens so that the contents page's tree can list
		// and select it.
		src.create(true, true, null);
		src.getFile("main.c").create(new ByteArrayInputStream("int main(void){return 0;}\n".getBytes()), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		WizardDialog dialog = openWizard("com.belretec.pb.ui.wizards.build.WRBuildTargetWizard", new StructuredSelection(project)); //$NON-NLS-1$
		WRSetupBuildTargetPage page = (WRSetupBuildTargetPage) dialog.getCurrentPage();
		WRBuildTargetWizard wizard = (WRBuildTargetWizard) page.getWizard();
		// No name has been typed yet, so the page's validation blocks Finish and its message is
		// the one checked next.
		assertFalse(wizard.canFinish());
		assertEquals("The build name is empty.", page.getErrorMessage()); //$NON-NLS-1$
		page.fTarget.setText("lib2"); //$NON-NLS-1$
		page.fTargetOutput.setText("lib2"); //$NON-NLS-1$
		Button defaultContent = findButton((Composite) page.getControl(), Messages.WRSetupBuildTargetPage_Use_default_content);
		defaultContent.setSelection(false);
		// Setting a button's selection from code sends no event, so the listener is called
		// directly; without this the page would not react to the unchecked box.
		defaultContent.notifyListeners(SWT.Selection, null);
		WRTargetCentricContentManipulationPage contents = (WRTargetCentricContentManipulationPage) page.getNextPage();
		dialog.showPage(contents);
		// Expanding first makes sure the folder's tree item exists when the selection is set.
		contents.fTreeViewer.expandAll();
		contents.fTreeViewer.setSelection(new StructuredSelection(src));
		press((Composite) contents.getControl(), Messages.WRTargetCentricContentManipulationPage_Add_content);
		assertTrue(wizard.performFinish());
		dialog.close();
		// Lets jobs started by the finish complete before .wrproject is read.
		UITestSupport.waitForJobs();
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		// Runs of white space become one space, so line breaks and indentation in the XML don't
		// matter. For example ">\n\t\t<contents>" becomes "> <contents>". On failure, the whole
		// file is the message.
		assertTrue(wrproject, wrproject.replaceAll("\\s+", " ").contains( //$NON-NLS-1$ //$NON-NLS-2$
				"name=\"lib2\" passed=\"false\" targetname=\"lib2\"> <contents> <folder name=\"/tgtWizard/src\"")); //$NON-NLS-1$
	}

	/**
	 * The import wizard puts the build defaults back over changed settings, and its other choice
	 * copies the makefile template into the project again.
	 */
	@Test
	public void importWizardImportsDefaultsAndCopiesMakefileTemplate() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "importWizard"); //$NON-NLS-1$
		IWRAttributesStore attributes = WRResourcePropertyManager.getInstance().getAttributes(project);
		// The command is changed and stored so the import has something to put back. The check
		// after finish expects "make -changed" to be gone.
		attributes.setAttribute("BLD::Info|cmd", "make -changed"); //$NON-NLS-1$ //$NON-NLS-2$
		WRResourcePropertyManager.getInstance().setAttributes(project, attributes);
		WizardDialog dialog = openWizard("com.belretec.pb.ui.wizards.build.WRImportBuildWizard", new StructuredSelection(project)); //$NON-NLS-1$
		WRImportBuildSettingsPage page = (WRImportBuildSettingsPage) dialog.getCurrentPage();
		page.fImportAllSettingsBtn.setSelection(true);
		page.fImportAllSettingsBtn.notifyListeners(SWT.Selection, null);
		// Selects the first source row of the table; with no source chosen, finish would have
		// nothing to import.
		page.fTableSource.setSelection(new StructuredSelection(page.fTableSource.getElementAt(0)));
		assertTrue(page.getWizard().performFinish());
		dialog.close();
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		// The stored command must again start with "make", now from the imported defaults.
		assertTrue(wrproject.contains("key=\"BLD::Info|cmd\" value=\"make")); //$NON-NLS-1$
		assertFalse(wrproject.contains("make -changed")); //$NON-NLS-1$

		// The makefile template is deleted so that its reappearance can only come from the copy
		// choice.
		project.getFile(".wrmakefile").delete(true, null); //$NON-NLS-1$
		// The first dialog is closed, so a new dialog and page are needed for the second run.
		dialog = openWizard("com.belretec.pb.ui.wizards.build.WRImportBuildWizard", new StructuredSelection(project)); //$NON-NLS-1$
		page = (WRImportBuildSettingsPage) dialog.getCurrentPage();
		page.fCopyMakefileBtn.setSelection(true);
		page.fCopyMakefileBtn.notifyListeners(SWT.Selection, null);
		assertTrue(page.getWizard().performFinish());
		dialog.close();
		assertTrue(project.getFile(".wrmakefile").exists()); //$NON-NLS-1$
	}
}
