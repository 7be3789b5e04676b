/*
 * Lists the sample templates for the owning WRSampleProjectWizard's platform and project type,
 * shows the chosen template's readme and location, and passes the choice back to the wizard.
 * updatePage rebuilds fTemplateSet from the wizard's settings and hands the page to the table as
 * input, and the content provider then reads that set. A single click stores the template and
 * completes the page. A double click stores it and then either finishes and closes the dialog or
 * moves on to the next page. createControl must run before updatePage, because updatePage uses
 * templateTableView.
 */
package com.belretec.pb.ui.wizards.project;

import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.project.IWRTemplateProject;
import com.belretec.pb.core.api.project.WRTemplateSet;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.swt.WRFormBrowser;

import java.io.File;
import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

//
// page: selection page
//
public class WRTemplateSelectionWizardPage extends WRWizardPage
{

	/**
	 * Replaced on each updatePage call; the content provider reads it, so it must be assigned
	 * before the table's input is set.
	 */
	WRTemplateSet fTemplateSet = null;
	TableViewer templateTableView = null;
	WRFormBrowser fInformation;
	Text fLocation;
	/**
	 * Set while a double click is being handled, so a re-entrant double click during finish or
	 * page switching returns at once.
	 */
	boolean fDoubleClickRunning = false;

	public WRTemplateSelectionWizardPage(String pageName)
	{
		super(pageName);
	}


	static class TemplateProjectLabelProvider
	    extends LabelProvider
	    implements ITableLabelProvider
	{
		@Override
		public String getColumnText(Object obj, int index)
		{
			// There is a single column, so the index is ignored; every element is cast to
			// IWRTemplateProject.
			return ((IWRTemplateProject)obj).getDisplayName();
		}


		@Override
		public Image getColumnImage(Object obj, int index)
		{
			// Every row shows the same shared workbench project icon.
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT");
		}
	}

	class TemplateSelectionContentProvider
	    implements IStructuredContentProvider
	{

		public TemplateSelectionContentProvider()
		{
		}


		@Override
		public Object[] getElements(Object parent)
		{
			// The parent (this page) is ignored; rows come from whatever fTemplateSet holds when
			// the viewer refreshes.
			return fTemplateSet.getTemplates();
		}


		@Override
		public void dispose()
		{
		}


		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}


	@Override
	public void createControl(Composite parent)
	{

		initializeDialogUnits(parent);
		Font font = parent.getFont();

		Composite composite = new Composite(parent, SWT.NONE);
		// Two equal-width columns: the template table on the left and the information browser on
		// the right, with the location group below spanning both.
		composite.setLayout(new GridLayout(2, true));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// ----------------------------------------------------------------
		// create column of examples
		// ----------------------------------------------------------------
		Composite templateGroup = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		templateGroup.setLayout(layout);
		templateGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// label text
		Label templateLabel = new Label(templateGroup, SWT.NONE);
		templateLabel.setText(Messages.WRTemplateSelectionWizardPage_Available_examples);
		templateLabel.setFont(font);

		// table
		templateTableView = new TableViewer(templateGroup, SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The table and the browser both use 300x250 hints, so the two columns start the same
		// size.
		data.widthHint = 300;
		data.heightHint = 250;
		templateTableView.getTable().setLayoutData(data);
		templateTableView.getTable().setFont(font);
		templateTableView.setLabelProvider(new TemplateProjectLabelProvider());
		templateTableView.setContentProvider(new TemplateSelectionContentProvider());
		templateTableView.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				// An empty selection gives a null first element, which fails instanceof and takes
				// the else branch, resetting both fields and marking the page incomplete.
				if (sel.getFirstElement() instanceof IWRTemplateProject)
				{
					IWRTemplateProject template = (IWRTemplateProject) sel.getFirstElement();
					((WRSampleProjectWizard) getWizard()).setTemplate(template);
					// fInformation and fLocation are created later in createControl than this
					// listener is registered, hence the null checks.
					if (fInformation != null)
					{
						fInformation.setText(template.getReadme());
					}
					if (fLocation != null)
					{
						fLocation.setText(template.getLocation().toString());
					}
					setPageComplete(true);
				}
				else
				{
					if (fInformation != null)
					{
						fInformation.setText(Messages.WRTemplateSelectionWizardPage_No_example_selected);
					}
					if (fLocation != null)
					{
						fLocation.setText(Messages.WRTemplateSelectionWizardPage_No_example_selected);
					}
					setPageComplete(false);
				}
			}
		});

		templateTableView.addDoubleClickListener(new IDoubleClickListener()
		{
			@Override
			public void doubleClick(DoubleClickEvent event)
			{

				IStructuredSelection sel = (IStructuredSelection) event.getSelection();

				// avoid equality since a template may be selected here
				// but it was not published to the model by the single click yet
				if (sel.getFirstElement() instanceof IWRTemplateProject)
				{
					if (fDoubleClickRunning)
					{
						// prevent running twice
						return;
					}
					fDoubleClickRunning = true;
					// template selected - model should be updated
					IWRTemplateProject template = (IWRTemplateProject) sel.getFirstElement();
					((WRSampleProjectWizard) getWizard()).setTemplate(template);

					// performFinish runs only if canFinish is true; if either returns false, the
					// else branch tries to advance to the next page instead.
					if (getWizard().canFinish() && getWizard().performFinish())
					{
						// The listener is removed before the dialog closes, so this table handles
						// no further double clicks.
						templateTableView.removeDoubleClickListener(this);
						if (getContainer() instanceof WizardDialog)
						{
							((WizardDialog) getContainer()).close();
						}
					}
					else
					{
						// might have additional config/target page -> move on to it
						if (canFlipToNextPage())
						{
							((WizardDialog) getContainer()).showPage(getNextPage());
						}
					}
					// Cleared only when either path returns normally.
					fDoubleClickRunning = false;
				}
			}
		});
		// Each newly built control starts with the guard cleared.
		fDoubleClickRunning = false;

		// ----------------------------------------------------------------
		// create information (notes field)
		// ----------------------------------------------------------------
		Composite contentGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		contentGroup.setLayout(layout);
		contentGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label infoLabel = new Label(contentGroup, SWT.NONE);
		infoLabel.setText(Messages.WRTemplateSelectionWizardPage_Information);
		infoLabel.setFont(font);

		// The browser is built in two steps, style first and then createControl on its parent;
		// only after that does getControl return a widget that can take layout data.
		fInformation = new WRFormBrowser(SWT.BORDER | SWT.V_SCROLL);
		fInformation.createControl(contentGroup);
		fInformation.setText(Messages.WRTemplateSelectionWizardPage_No_example_selected);
		data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 300;
		data.heightHint = 250;
		fInformation.getControl().setLayoutData(data);

		// ----------------------------------------------------------------
		// create location group
		// ----------------------------------------------------------------
		Group locationGroup = new Group(composite, SWT.NONE);
		locationGroup.setText(Messages.WRTemplateSelectionWizardPage_Location);
		locationGroup.setLayout(new GridLayout());
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		locationGroup.setLayoutData(data);
		// location text
		fLocation = new Text(locationGroup, SWT.READ_ONLY);
		fLocation.setText(Messages.WRTemplateSelectionWizardPage_No_example_selected);
		fLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// initial update
		updatePage();
		// don't allow finish while no example is selected
		setPageComplete(false);

		// Applied after all children exist, so every widget on the page gets the dialog font.
		Dialog.applyDialogFont(composite);
		setControl(composite);
	}


	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected IWizardContainer getContainer()
	{
		return super.getContainer();
	}


	/**
	 * Clears the wizard's template first, so no template from a previous set stays chosen; the
	 * table's selection listener sets it again on the next pick.
	 */
	public void updatePage()
	{
		((WRSampleProjectWizard) getWizard()).setTemplate(null);

		// The root directories depend on the wizard's platform and platform type; the set is then
		// built from them plus the project type, category id and platform version.
		Collection<File> templateRootDirs = WRBuildDefaultsManager.getTemplateRootDirs(((WRSampleProjectWizard) getWizard()).getPlatform(), ((WRSampleProjectWizard) getWizard()).getPlatformType());
		fTemplateSet = new WRTemplateSet(templateRootDirs, ((WRSampleProjectWizard) getWizard()).getPlatformType(), ((WRSampleProjectWizard) getWizard()).getProjectType(), ((WRSampleProjectWizard) getWizard()).getCategoryId(), ((WRSampleProjectWizard) getWizard()).getPlatformVersion(), ((WRSampleProjectWizard) getWizard()).getPlatform());
		// Setting the input makes the viewer call getElements, which reads the fTemplateSet just
		// assigned.
		templateTableView.setInput(this);
	}
}
