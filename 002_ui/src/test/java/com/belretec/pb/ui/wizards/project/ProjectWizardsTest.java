package com.belretec.pb.ui.wizards.project;

import static com.belretec.pb.ui.test.UITestSupport.APPLICATION_WIZARD;
import static com.belretec.pb.ui.test.UITestSupport.answerNextDialog;
import static com.belretec.pb.ui.test.UITestSupport.createProject;
import static com.belretec.pb.ui.test.UITestSupport.openWizard;
import static com.belretec.pb.ui.test.UITestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRTemplateProject;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.test.UITestSupport;

/**
 * The registered new-project wizards create native projects.
 */
@RunWith(EquinoxRunner.class)
public class ProjectWizardsTest {

	/**
	 * The user-defined project wizard shows its pages and creates a makefile project; a name the
	 * workspace refuses keeps Finish off with the validator's message.
	 */
	@Test
	public void userProjectWizardCreatesMakefileProject() throws Exception {
		WizardDialog dialog = openWizard("com.belretec.pb.ui.wizards.project.WRUserProjectWizard", StructuredSelection.EMPTY); //$NON-NLS-1$
		WRUserProjectWizard wizard = (WRUserProjectWizard) dialog.getCurrentPage().getWizard();
		assertEquals(5, wizard.getPageCount());
		assertNotNull(wizard.getPage("newProjectLinkPage")); //$NON-NLS-1$
		assertNotNull(wizard.getPage("setupBuildSupportPage")); //$NON-NLS-1$
		wizard.getCreationPage().updateProjectName("bad/name"); //$NON-NLS-1$
		assertFalse(wizard.canFinish());
		assertTrue(wizard.getCreationPage().getErrorMessage().contains("/")); //$NON-NLS-1$
		wizard.getCreationPage().updateProjectName("wizUser"); //$NON-NLS-1$
		assertTrue(wizard.performFinish());
		dialog.close();
		UITestSupport.waitForJobs();
		IProject project = wizard.getProject();
		assertTrue(read(project, ".project").contains("com.belretec.ide.core.wrusernature")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(read(project, ".wrproject").contains("type=\"UserProject\"")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(project.getFile("Makefile").exists()); //$NON-NLS-1$
	}

	/**
	 * The application project wizard (a WRProjectWizard under the ApplicationProject's wizard id)
	 * creates a managed project with its makefile template and a default build target.
	 */
	@Test
	public void applicationWizardCreatesManagedProjectWithTarget() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "wizApp"); //$NON-NLS-1$
		assertTrue(read(project, ".project").contains("com.belretec.ide.core.wrnature")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(read(project, ".wrproject").contains("<buildtarget buildtool=\"C++-Linker\" name=\"wizApp\"")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(project.getFile(".wrmakefile").exists()); //$NON-NLS-1$
	}

	/**
	 * The sample wizard offers the shipped sample and creates a project from it.
	 */
	@Test
	public void sampleWizardCreatesProjectFromSample() throws Exception {
		WizardDialog dialog = openWizard("com.belretec.pb.ui.wizards.project.WRSampleProjectWizard", StructuredSelection.EMPTY); //$NON-NLS-1$
		WRSampleProjectWizard wizard = (WRSampleProjectWizard) dialog.getCurrentPage().getWizard();
		TableViewer templates = wizard.fTemplatePage.templateTableView;
		templates.setSelection(new StructuredSelection(templates.getElementAt(0)));
		assertEquals("hello_c", wizard.getTemplate().getName()); //$NON-NLS-1$
		assertTrue(wizard.performFinish());
		dialog.close();
		UITestSupport.waitForJobs();
		IProject project = wizard.getProject();
		assertTrue(project.getFile("hello.c").exists()); //$NON-NLS-1$
		assertTrue(read(project, ".wrproject").contains("type=\"ApplicationProject\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A sample whose creation throws ends the finish with the error shown, not silently.
	 */
	@Test
	public void sampleWizardShowsCreationFailure() throws Exception {
		WizardDialog dialog = openWizard("com.belretec.pb.ui.wizards.project.WRSampleProjectWizard", StructuredSelection.EMPTY); //$NON-NLS-1$
		WRSampleProjectWizard wizard = (WRSampleProjectWizard) dialog.getCurrentPage().getWizard();
		TableViewer templates = wizard.fTemplatePage.templateTableView;
		templates.setSelection(new StructuredSelection(templates.getElementAt(0)));
		while (dialog.getShell().getDisplay().readAndDispatch()) {
			// the table reports its selection again once the dialog has the focus
		}
		IWRTemplateProject sample = wizard.getTemplate();
		wizard.setTemplate((IWRTemplateProject) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWRTemplateProject.class }, (proxy, method, args) -> {
					if (method.getName().equals("getProject")) { //$NON-NLS-1$
						throw new IllegalStateException("broken sample"); //$NON-NLS-1$
					}
					return method.invoke(sample, args);
				}));
		String[] shown = new String[1];
		Shell wizardShell = dialog.getShell();
		answerNextDialog(shell -> {
			if (shell.getParent() == wizardShell) {
				shown[0] = shell.getText();
				shell.close();
			}
		});
		assertFalse(wizard.performFinish());
		dialog.close();
		// the failed creation never reached its end, which clears the creation flag
		WRBuildManager.projectCreationEnd(null);
		assertEquals(Messages.WRProjectWizard_An_error_occured_during_project_creation, shown[0]);
	}

	/**
	 * The generic wizard never finishes itself; its build type page hands over to the wizard of
	 * the chosen type, which creates the project.
	 */
	@Test
	public void genericWizardHandsOverToSpecificWizard() throws Exception {
		WizardDialog dialog = openWizard("com.belretec.pb.ui.wizards.project.WRGenericProjectWizard", StructuredSelection.EMPTY); //$NON-NLS-1$
		assertFalse(dialog.getCurrentPage().getWizard().canFinish());
		IWizardPage next = dialog.getCurrentPage().getNextPage();
		dialog.showPage(next);
		WRProjectWizard specific = (WRProjectWizard) next.getWizard();
		assertEquals("UserProject", specific.getProjectType()); //$NON-NLS-1$
		specific.getCreationPage().updateProjectName("wizGeneric"); //$NON-NLS-1$
		assertTrue(specific.performFinish());
		dialog.close();
		UITestSupport.waitForJobs();
		assertTrue(read(specific.getProject(), ".project").contains("com.belretec.ide.core.wrcorenature")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
