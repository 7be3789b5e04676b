package com.belretec.pb.ui.wizards.build;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.extensions.IWRBDPOptionsProvider;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.jface.TriggeredProgressMonitorDialog;
import com.belretec.ui.navigator.content.WRDecoratingLabelProvider;
import com.belretec.ui.swt.NoteCompositeHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class WRImportBuildSettingsPage extends WizardPage
{
	protected IProject fProject;
	protected Object fSource;
	protected boolean fClearOverriddenSettings;
	protected boolean fImportAllSpecs, fCopyMakefileTemplate;
	protected IWRAttributesStore fDefaultAtt = null;
	
	// widgets
	protected Button fCopyMakefileBtn, fImportBuildSettingsBtn;
	protected Composite fImportSettings;
	protected TableViewer fTableSource;
	protected Button fImportAllSettingsBtn, fImportBuildSpecsBtn;
	protected Label fDescSource;
	protected Button fCheckClearOverriddenSettings;

	/**
	 * Constructor.
	 */
	public WRImportBuildSettingsPage(String pageName, IProject project)
	{
		super(pageName);
		fProject = project;
		if (fProject != null)
			setTitle(Messages.WRImportBuildSettingsPage_Title + fProject.getName());
		else
			setTitle(Messages.WRImportBuildSettingsPage_Title);
		setDescription(Messages.WRImportBuildSettingsPage_Description_source);

		fSource = null;
		fCopyMakefileTemplate = false;
		fClearOverriddenSettings = true;
		fImportAllSpecs = true;
		fImportAllSettingsBtn = null;
		fImportBuildSpecsBtn = null;
		
		// Defaults are loaded once, at construction, and only when the platform allows import from
		// defaults. If the load fails or is interrupted, fDefaultAtt stays null and [defaults] is
		// left out of the source list.
		if ((project != null) && (isImportFromDefaultsValid(project)))
		{
			final String projectTypeId = WRProjectPropertyManager.getInstance().getProjectType(fProject);
			String type = null;
			IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(fProject);
			if (platform != null)
				type = platform.getType();
			// Captured in final locals because the anonymous runnable can only read effectively
			// final values.
			final String platformType = type;
			final String params = getBDPOptions(fProject);
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
				{
					// The platform is fetched again here rather than reused from the local above.
					// platformType and params are the values computed beforehand.
					fDefaultAtt = WRBuildDefaultsManager.getImportBuildDefaults(projectTypeId,
							WRProjectPropertyManager.getInstance().getPlatform(fProject),
							platformType, params, monitor);
				}
			};
			try
			{
				// Before the page is added to a wizard there is no container yet, so a progress
				// dialog is built on the page shell or, failing that, on the active workbench
				// window shell.
				Object container = getContainer();
				if (container == null)
				{
					Shell shell = this.getShell();
					if (shell == null)
						shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					container = new TriggeredProgressMonitorDialog(shell);
				}
				((IRunnableContext) container).run(true, false, runnable);
			}
			catch (InterruptedException e)
			{
				fDefaultAtt = null;
			}
			catch (InvocationTargetException e)
			{
				fDefaultAtt = null;
			}
		}
	}

	/**
	 * This class represents the node "defaults".
	 */
	private class DefaultNode extends PlatformObject implements IWorkbenchAdapter
	{
		private String fPlaformLabel;
		
		public DefaultNode(String label)
		{
			fPlaformLabel = label; 
		}
		
		public Object[] getChildren(Object o)
		{
			return null;
		}

		public ImageDescriptor getImageDescriptor(Object object)
		{
			return PlatformUI.getWorkbench().getSharedImages()
					.getImageDescriptor("IMG_DEF_VIEW");
		}

		public String getLabel(Object o)
		{
			String text = Messages.WRImportBuildSettingsPage_Default_Item_Label;
			// The label has the form "text (platform)" when a platform label is known, and just
			// the plain text otherwise.
			if (fPlaformLabel != null)
				return text + " (" + fPlaformLabel + ")";
			else
				return text;
		}

		public Object getParent(Object o)
		{
			return null;
		}
	}

	/**
	 * This is the source content provider.
	 */
	private class BuildImportSourceContentProvider implements IStructuredContentProvider
	{
		private List<IProject> fProjects;
		
		public BuildImportSourceContentProvider(List<IProject> projects)
		{
			fProjects = projects;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement)
		{
			// Shouldn't happen
			if (!(inputElement instanceof IProject))
				return new Object[0];
			// Selected project type and platform
			String rootType = WRProjectPropertyManager.getInstance().getProjectType((IProject)inputElement);
			IWRPlatform rootPlatform = WRProjectPropertyManager.getInstance().getPlatform((IProject)inputElement);
			// Capacity is one more than the project count to leave room for the optional
			// [defaults] node at the top.
			ArrayList<Object> projectList = new ArrayList<Object>(fProjects.size() + 1);
			// We put [defaults] on the top of the list if available
			if (fDefaultAtt != null)
			{
				String platformLabel = null;
				if (rootPlatform != null)
					platformLabel = rootPlatform.getLabel();
				projectList.add(new DefaultNode(platformLabel));
			}
			// Go through the list of all projects to find the ones with the same
			// platform and project type
			for (int i=0; i<fProjects.size(); ++i)
			{
				IProject proj = fProjects.get(i);
				// Skip the input project itself and closed projects
				if ((proj.equals(inputElement)) || (!proj.isOpen()))
					continue;
				// Matching platform and project type?
				IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(proj); 
				String type = WRProjectPropertyManager.getInstance().getProjectType(proj);
				// Platforms are compared by reference, so a candidate project matches only when
				// the property manager returns the same platform instance as for the input
				// project. A null type on a candidate project would throw here.
				if ((type.equals(rootType)) && (rootPlatform == platform))
					projectList.add(proj);
			}
			
			// Finally, return all projects which match
			return projectList.toArray();
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		// Get list of projects in workspace
		List<IProject> allProjects = WRProjectStructureManager.getInstance().getAllProjects();

		// Create a base composite
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout());
		GridData cData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		composite.setLayoutData(cData);
		// The initial size is computed before any children exist. The final size comes from the
		// pack at the end of this method.
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Set Font, Context for this wizard page
		composite.setFont(parent.getFont());
		// Set the control so that when we call pack the pane will be the right size
		setControl(composite);

		// Setup help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
        	"com.belretec.pb.ui.import_build_settings_page"); //$NON-NLS-1$

		// The page starts incomplete. It becomes complete only when a source is selected or the
		// makefile template option is chosen.
		setPageComplete(false);

		// No project selected, inform the user
		if (fProject == null)
		{
			setErrorMessage(Messages.WRImportBuildSettingsPage_Select_a_project_first);
			return;
		}
		
		// Bail out if the project type doesn't support import of build settings
		if (!isValidProject(fProject))
		{
			setErrorMessage(Messages.WRImportBuildSettingsPage_No_valid_project_type);
			return;
		}
		
		IWRBuild bld = WRBuildManager.getInstance().getBuild(fProject);
		if (bld != null)
		{
			// Check if managed build support is enabled for the configuration
			boolean b = bld.isManagedBuildSupportEnabled("");
			if (b)
			{
				Composite importSettingsGroup = new Composite(composite, SWT.NONE);
				GridLayout importSettingsLayout = new GridLayout();
				importSettingsLayout.marginHeight = 0;
				importSettingsLayout.marginWidth = 0;
				importSettingsGroup.setLayout(importSettingsLayout);
				importSettingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	        	// Radio: copy makefile template
				fCopyMakefileBtn = new Button(importSettingsGroup, SWT.RADIO);
				fCopyMakefileBtn.setText(Messages.WRImportBuildSettingsPage_CopyMakefiletemplate);
				fCopyMakefileBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				fCopyMakefileBtn.setSelection(fCopyMakefileTemplate);
		        fCopyMakefileBtn.addSelectionListener(new SelectionAdapter()
		        {
		        	public void widgetSelected(SelectionEvent event)
		        	{
		        		// Radio buttons also fire when they are deselected, and the isVisible
		        		// check ignores events while the page is hidden.
		        		if (!(event.getSource() instanceof Button))
		        			return;
		        		if (!((Button)event.getSource()).isVisible())
		        			return;
	
		            	fCopyMakefileTemplate = ((Button)event.getSource()).getSelection();
		            	// updateButtons is called again after setPageComplete so the wizard
		            	// re-evaluates canFlipToNextPage with the new state.
		            	getContainer().updateButtons();
		            	
		            	// Clear selection and disable/enable widgets if Makefile template
		            	// is selected (build settings can't be imported)
		            	enableImportSettings(!fCopyMakefileTemplate);
		            	fTableSource.setSelection(StructuredSelection.EMPTY);
		            	setPageComplete(fCopyMakefileTemplate);
		            	// Force getNextPage() to be called to directly finish the wizard (add Finish button)
		            	getContainer().updateButtons();            	
		        	}
		        });
	
				// Radio: import build settings, default value
				fImportBuildSettingsBtn = new Button(importSettingsGroup, SWT.RADIO);
				fImportBuildSettingsBtn.setText(Messages.WRImportBuildSettingsPage_ImportBuildSettings);
				fImportBuildSettingsBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				fImportBuildSettingsBtn.setSelection(!fCopyMakefileTemplate);
				
		        fImportBuildSettingsBtn.addSelectionListener(new SelectionAdapter()
		        {
		        	public void widgetSelected(SelectionEvent event)
		        	{
		        		if (!(event.getSource() instanceof Button))
		        			return;
		        		if (!((Button)event.getSource()).isVisible())
		        			return;
	
		        		fCopyMakefileTemplate = !((Button)event.getSource()).getSelection();
		            	getContainer().updateButtons();
		            	
		            	// Enable widgets if selected
		            	enableImportSettings(!fCopyMakefileTemplate);
		            	fTableSource.setSelection(StructuredSelection.EMPTY);
		            	// Selecting import sets fCopyMakefileTemplate to false, so the page stays
		            	// incomplete until a source is picked in the table.
		            	setPageComplete(fCopyMakefileTemplate);
		            	// Force getNextPage() to be called to directly finish the wizard (add Finish button)
		            	getContainer().updateButtons();
		        	}
		        });
			}
		}
		        
		// Container for the source widgets
		fImportSettings = new Composite(composite, SWT.NONE);
		GridLayout importSettingsLayout = new GridLayout();
		importSettingsLayout.marginHeight = 0;
		importSettingsLayout.marginWidth = 0;
		fImportSettings.setLayout(importSettingsLayout);
		fImportSettings.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Label for source composite
		fDescSource = new Label(fImportSettings, SWT.NONE);
		fDescSource.setFont(parent.getFont());
		fDescSource.setText(Messages.WRImportBuildSettingsPage_Source);
		fDescSource.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
    	
        // List the sources the build settings can be imported from
		fTableSource = new TableViewer(fImportSettings, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
		// The project list is taken once, when the control is created, so projects opened or
		// created later are not shown.
		fTableSource.setContentProvider(new BuildImportSourceContentProvider(allProjects));
		fTableSource.setLabelProvider(new WRDecoratingLabelProvider(new WorkbenchLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		// The input is the target project itself. The content provider uses it to filter
		// candidates and to exclude the target from the list.
		fTableSource.setInput(fProject);
		// Table section
		Table tableSrc = fTableSource.getTable();
		tableSrc.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableSrc.setFont(fImportSettings.getFont());
		fTableSource.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				if (!(event.getSelection() instanceof IStructuredSelection))
					return;
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				
				fSource = null;
				// The page is complete exactly when one source is selected. The table is
				// SWT.SINGLE, so the size can only be 0 or 1.
				setPageComplete((selection.size() == 1));
				if (selection.size() == 1)
				{
					fSource = selection.getFirstElement();
					// The import buttons may not have been created yet
					if ((fImportAllSettingsBtn == null) || (fImportBuildSpecsBtn == null))
						return;
					// Check if build support is enabled
					IWRAttributesStore srcAtt = getSourceAttributes();
					// Build support counts as enabled only when the attribute exists and equals
					// the Integer 1. Any other value forces "import all settings" and disables
					// both scope radios, so fImportAllSpecs is reset to true to match.
					if ((srcAtt.hasAttribute("BuildSupportEnabled")) &&
							(srcAtt.getAttribute("BuildSupportEnabled").equals(1)))
					{
						fImportAllSettingsBtn.setEnabled(true);
						fImportBuildSpecsBtn.setEnabled(true);
					}
					else
					{
						fImportAllSpecs = true;
						fImportAllSettingsBtn.setEnabled(false);
						fImportAllSettingsBtn.setSelection(true);
						fImportBuildSpecsBtn.setEnabled(false);
						fImportBuildSpecsBtn.setSelection(false);
					}
					// Force getNextPage() to be called to directly finish the wizard (add Finish button)
					getContainer().updateButtons();
				}
			}
		});

		// Without this note there would be no indication of why [defaults] is missing from the
		// list.
		if (!isImportFromDefaultsValid(fProject))
		{
			// Add note to explain why [defaults] is not in the list
			NoteCompositeHelper.createNoteComposite(fImportSettings.getFont(), 
				   fImportSettings, NoteCompositeHelper.NOTE_LABEL, 
				   Messages.WRImportBuildSettingsPage_NoImportFromDefaultBuildSettings);	
		}

		// Add "Import all specs"/"Import build specs" radio buttons
		Composite importBtnGroup = new Composite(fImportSettings, SWT.NONE);
		GridLayout importBtnLayout = new GridLayout();
		importBtnLayout.marginHeight = 0;
		importBtnLayout.marginWidth = 0;
		importBtnGroup.setLayout(importBtnLayout);
		importBtnGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    				
    	// Radio: import all settings, default value
		fImportAllSettingsBtn = new Button(importBtnGroup, SWT.RADIO);
		fImportAllSettingsBtn.setText(Messages.WRImportBuildSettingsPage_ImportAllSettings);
		fImportAllSettingsBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fImportAllSettingsBtn.setSelection(fImportAllSpecs);
		
        fImportAllSettingsBtn.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent event)
        	{
        		if (!(event.getSource() instanceof Button))
        			return;
        		if (!((Button)event.getSource()).isVisible())
        			return;

            	fImportAllSpecs = ((Button)event.getSource()).getSelection();
            	getContainer().updateButtons();            	
        	}
        });

		// Radio: import build specs
		fImportBuildSpecsBtn = new Button(importBtnGroup, SWT.RADIO);
		fImportBuildSpecsBtn.setText(Messages.WRImportBuildSettingsPage_ImportBuildSpecs);
		fImportBuildSpecsBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fImportBuildSpecsBtn.setSelection(!fImportAllSpecs);
		
        fImportBuildSpecsBtn.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent event)
        	{
        		if (!(event.getSource() instanceof Button))
        			return;
        		if (!((Button)event.getSource()).isVisible())
        			return;

        		fImportAllSpecs = !((Button)event.getSource()).getSelection();
            	getContainer().updateButtons();            	
        	}
        });

        // Check: clear overriden settings, default value
		fCheckClearOverriddenSettings = new Button(fImportSettings, SWT.CHECK);
		fCheckClearOverriddenSettings.setText(Messages.WRImportBuildSettingsPage_ClearOverriddenSettings);
		fCheckClearOverriddenSettings.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fCheckClearOverriddenSettings.setSelection(fClearOverriddenSettings);
		
        fCheckClearOverriddenSettings.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent event)
        	{
        		if (!(event.getSource() instanceof Button))
        			return;
        		if (!((Button)event.getSource()).isVisible())
        			return;

        		fClearOverriddenSettings = ((Button)event.getSource()).getSelection();
        	}
        });
        
		// Resize the wizard as we go
        composite.pack();
	}

	/**
	 * @param bEnable true to enable all the widgets on the Import Settings
	 *        composite, false to disable them.
	 */
	public void enableImportSettings(boolean bEnable)
	{
		// Composite doesn't exist yet (anytime during the creation of the wizard)
		if (fImportSettings == null)
			return;
		fImportSettings.setEnabled(bEnable);
		fDescSource.setEnabled(bEnable);
		fTableSource.getControl().setEnabled(bEnable);
		fImportAllSettingsBtn.setEnabled(bEnable);
		fImportBuildSpecsBtn.setEnabled(bEnable);
		fCheckClearOverriddenSettings.setEnabled(bEnable);
	}

	/**
	 * @param project The project used to find which provider can supply the options.
	 * @return The options passed to the Build Definition Page.
	 */
    private String getBDPOptions(IProject project)
    {
		try
		{
			IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint("com.belretec.pb.ui.importBDPArgsProvider");
			if (extension != null)
			{
				IExtension[] extensions = extension.getExtensions();
				for (int i = 0; i < extensions.length; i++)
				{
					IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
					for (int j = 0; j < configElements.length; j++)
					{
						// A contribution whose class does not implement IWRBDPOptionsProvider
						// throws ClassCastException here. That exception is not caught.
						IWRBDPOptionsProvider prov = (IWRBDPOptionsProvider)configElements[j].createExecutableExtension("class");
						String bdpOptions = prov.getBDPOptions(project);
						// The first provider that returns non-null options wins. A provider that
						// fails to instantiate stops the whole search and yields null.
						if (bdpOptions != null)
							return bdpOptions;
					}
				}
			}
		}
		catch (CoreException e) {}
		return null;
    }

    /**
     * @param project
     * @return true if the build settings can be imported from the platform presently
     *         configured in the project, false otherwise.
     */
    private boolean isValidProject(IProject project)
    {
		IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
		// Is the platform missing or invalid?
		if ((platform == null) || (platform.getSubType() == null))
			return false;

		IWRPlatform plt = WRProjectPropertyManager.getInstance().getPlatform(project);
		if (plt != null)
		{
			String platformSubType = plt.getSubType();
			WRPlatformManager.WRPlatformType platformType = WRPlatformManager
				.getInstance().getPlatformType(platformSubType);
			if (platformType != null)
				return platformType.canImportBuildSettings(
						WRProjectPropertyManager.getInstance().getProjectType(project));
		}
		return true;
    }

    /**
     * @param project
     * @return true if the build settings can be imported from [defaults] for the
     *         platform presently configured in the project, false otherwise.
     */
    private boolean isImportFromDefaultsValid(IProject project)
    {
		IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
		// Is the platform missing or invalid?
		if ((platform == null) || (platform.getSubType() == null))
			return false;

		IWRPlatform plt = WRProjectPropertyManager.getInstance().getPlatform(project);
		if (plt != null)
		{
			String platformSubType = plt.getSubType();
			WRPlatformManager.WRPlatformType platformType = WRPlatformManager
					.getInstance().getPlatformType(platformSubType);
			if (platformType != null)
				return platformType.canImportBuildSettingsFromDefaults(
						WRProjectPropertyManager.getInstance().getProjectType(project));
		}
		return true;
    }

    /**
     * @return the attributes to use to import the build settings.
     */
    public IWRAttributesStore getSourceAttributes()
    {
    	IWRAttributesStore srcAtt = null;
		// Returns null when nothing is selected. It also returns null when [defaults] is selected
		// but the defaults could not be loaded.
		if (fSource instanceof IProject)
			srcAtt = WRResourcePropertyManager.getInstance().getReadOnlyAttributes((IProject)fSource);
		else if (fSource instanceof DefaultNode)
			srcAtt = fDefaultAtt;
		return srcAtt;
    }
    
    /**
     * @return true if the import process must reset overriden settings,
     *         false otherwise.
     */
    public boolean getClearOverriddenSettings()
    {
    	return fClearOverriddenSettings;
    }

    /**
     * @return true if all the build settings are going to be imported,
     *         false otherwise.
     */
    public boolean getImportAllSpecs()
    {
    	return fImportAllSpecs;
    }
    
    /**
     * @return true to just copy the standard makefile template instead
     *         of importing the build settings, false to import the build settings
     *         as indicated in getImportAllSpecs().
     */
    public boolean getCopyMakefileTemplate()
    {
    	return fCopyMakefileTemplate;
    }

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage()
	{
		// Next is allowed only for a partial (build specs) import. Importing all specs or copying
		// the makefile template finishes from this page instead.
		boolean enabled = super.canFlipToNextPage();
		// Refuse to turn the page if all build specs are to be imported,
		// the Finish button must be added instead
		enabled &= (!fImportAllSpecs && !fCopyMakefileTemplate);
		return enabled;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Focus goes to the page control each time the page is shown.
		if (visible)
			getControl().setFocus();
	}
}
