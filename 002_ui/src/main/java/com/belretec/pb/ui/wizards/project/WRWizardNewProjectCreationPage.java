package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.validators.WRProjectNameValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WorkingSetGroup;

/** 
 * Standard main page for a wizard that creates a project resource between WR specific dialogs
 * and/or wizard pages.
 */
public class WRWizardNewProjectCreationPage extends WRWizardPage {

	// initial value stores
	protected boolean fUseDefaults = true;

	protected String fProjectNameLabel;
	protected String fWRLInstallLabel;

	protected String fInitialProjectFieldValue;

	protected String fInitialLocationFieldValue;
	protected String fInitialInstallFieldValue;
	protected String fCustomLocationFieldValue;

	// Whether to suppress making link/virtual folders given inherent limitations of a platform
	protected boolean fbSuppressLink = false;
	
	// Whether the project content is to be linked from the chosen location
	protected boolean fCreateLink = false;
	
	// store whether or not defaults should be inserted on initialization or not..
	protected boolean fInsertDefaultInitialLocation = true;
		
	// starting folder for the location browse dialog
	private String fDefaultLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();

	// widgets
	protected Text fProjectNameField;
	protected Button fWorkspaceRadio;
	protected Button fExternalRadio;
	protected Button fLinkedRadio;
	protected Label fLocationLabel;
	protected Label fInstallLabel;
	protected Combo fInstallPathField;
	protected Button fInstallPathBrowseButton;
	protected Combo fLocationPathField;
	protected Button fLocationPathBrowseButton;

	protected final static int SIZING_TEXT_FIELD_WIDTH = 250;

	protected static final int COMBO_HISTORY_LENGTH = 5;

	// constants
	protected static final String STORE_PROJECT_LOCATION = "WRWizardNewProjectCreationPage.STORE_PROJECT_LOCATION"; //$NON-NLS-1$
	protected static final String STORE_WRL_INSTALL_PATH = "WRWizardNewProjectCreationPage.STORE_WRL_INSTALL_PATH"; //$NON-NLS-1$
	protected static final String PLATFORM_PROJECT_MATCH_STRING = ".*platform project.*"; //$NON-NLS-1$

	// initial selection of the external location radio button
	protected boolean fInitialExternalRadioValue;

	protected boolean fInitialReadOnlyLocation;
	
	// whether to use the wrlinux installPath stuff
	protected boolean fIsPlatformProject;

	protected Group fProjectLocationGroup;
	protected Group fProjectNameGroup;
	
	protected WorkingSetGroup fWorkingSetGroup;

	/**
	 * The page is incomplete until validatePage succeeds on real input.
	 */
	public WRWizardNewProjectCreationPage(String pageName) {
		super(pageName);
		setPageComplete(false);
		fCustomLocationFieldValue = "";
	}

	/** 
	 * Creates a new project creation wizard page.
	 *
	 * @param pageName the name of this page
	 * @param bSuppressLink whether to disable the "Link to..." radio button
	 */
	public WRWizardNewProjectCreationPage(String pageName, boolean bSuppressLink) {
		this(pageName);
		fbSuppressLink = bSuppressLink;
	}

	public void setProjectNameLabel(String label) {
		fProjectNameLabel = label;
	}
	
	/** 
	 * Stores the entered location (and install path for platform projects)
	 * in the dialog settings history.
	 */
	public void saveWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String[] directoryNames = settings.getArray(STORE_PROJECT_LOCATION);
			if (directoryNames == null) {
				directoryNames = new String[0];
			}

			// Update history
			String text = fLocationPathField.getText();
			// Empty locations are never added to history.
			if (text != null && text.length() != 0) {
				directoryNames = addToHistory(directoryNames, text);
				settings.put(STORE_PROJECT_LOCATION, directoryNames);
			}

			if (fIsPlatformProject) {
				// Update directory names history
				directoryNames = settings.getArray(STORE_WRL_INSTALL_PATH);
				if (directoryNames == null) {
					directoryNames = new String[0];
				}

				// Update history
				text = fInstallPathField.getText();
				if (text != null && text.length() != 0) {
					directoryNames = addToHistory(directoryNames, text);
					settings.put(STORE_WRL_INSTALL_PATH, directoryNames);
				}
			}
		}
	}

	protected void restoreWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String[] directoryNames = settings.getArray(STORE_PROJECT_LOCATION);
			// The non-short-circuit & still works here, since neither operand throws when the
			// other is null.
			if (directoryNames != null & fLocationPathField != null) {
				for (int i = 0; i < directoryNames.length; i++) {
					if (null != directoryNames[i]) {
						fLocationPathField.add(directoryNames[i]);
					}
				}
			}
			if (fIsPlatformProject) {
				directoryNames = settings.getArray(STORE_WRL_INSTALL_PATH);
				if (directoryNames != null & fInstallPathField != null) {
					for (int i = 0; i < directoryNames.length; i++) {
						if (null != directoryNames[i]) {
							fInstallPathField.add(directoryNames[i]);
						}
					}
				}
			}
		}
	}

	/** 
	 * Add 'newEntry' to history.  Preserve history size by
	 * forgetting oldest entries
	 * @param history old values
	 * @param newEntry new value
	 */
	protected String[] addToHistory(String[] history, String newEntry) {
		List<String> l = new ArrayList<>(Arrays.asList(history));
		addToHistory(l, newEntry);
		String[] r = new String[l.size()];
		l.toArray(r);
		return r;
	}

	protected void addToHistory(List<String> v, String newEntry) {
		// Removing any existing copy first moves a repeated entry to the top instead of
		// duplicating it.
		v.remove(newEntry);
		v.add(0, newEntry);

		// remove lower entries
		if (v.size() > 5) {
			v.remove(5);
		}
	}

	/** (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// do not call inherited- default page listing is a derivation of project name and location
		initializeDialogUnits(parent);

		Composite wizardComp = new Composite(parent, SWT.NONE);
		Font font = parent.getFont();
		wizardComp.setFont(font);

		wizardComp.setLayout(new GridLayout());
		wizardComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// set F1 help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(wizardComp, "com.belretec.pb.ui.new_project_wizard_context"); //$NON-NLS-1$

		createProjectNameGroup(wizardComp);
		createProjectLocationGroup(wizardComp);
		
		IStructuredSelection ss = null;
		if (( getWizard( ) instanceof WRProjectWizard )) {
			ss = ((WRProjectWizard)getWizard()).getSelection();
		}
		
		// hook in the working sets widget..
		if (!( getWizard( ) instanceof WRProjectWizard ) ||
			 ( ((WRProjectWizard)getWizard()).supportsWorkingSets() 
					&& !((WRProjectWizard)getWizard()).isSimpleSetup())) {
			fWorkingSetGroup = new WorkingSetGroup(wizardComp, ss, new String[] { "org.eclipse.ui.resourceWorkingSetPage" }); //$NON-NLS-1$
		}

		Dialog.applyDialogFont(wizardComp);

		// The page starts out validated, but the messages are cleared so a new page opens without
		// an error showing.
		setPageComplete(validatePage());
		setErrorMessage(null);
		setMessage(null);

		setControl(wizardComp);
	}

	/**
	 * Creates the project location group.
	 * 
	 * @param parent the parent composite
	 */
	private final void createProjectLocationGroup(Composite parent) {
		Font font = parent.getFont();
		fProjectLocationGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		fProjectLocationGroup.setLayout(layout);
		fProjectLocationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fProjectLocationGroup.setFont(font);
		fProjectLocationGroup.setText(Messages.WRWizardNewProjectCreationPage_Location); 

		GridData projectLocationPropsData = new GridData();
		projectLocationPropsData.horizontalSpan = 3;
		
		fWorkspaceRadio = new Button(fProjectLocationGroup, SWT.RADIO);
		fWorkspaceRadio.setText(Messages.WRWizardNewProjectCreationPage_Location_Description_Workspace); 
		fWorkspaceRadio.setToolTipText(Messages.WRWizardNewProjectCreationPage_Location_Tooltip_Workspace); 
		fWorkspaceRadio.setSelection(true);
		fWorkspaceRadio.setFont(font);
		fWorkspaceRadio.setLayoutData(projectLocationPropsData);
		
		if (( getWizard( ) instanceof WRProjectWizard ) && 
			(((WRProjectWizard)getWizard()).supportsExternalFolderCreation())) {
			projectLocationPropsData = new GridData();
			projectLocationPropsData.horizontalSpan = 3;
			fExternalRadio = new Button(fProjectLocationGroup, SWT.RADIO);
			fExternalRadio.setText(Messages.WRWizardNewProjectCreationPage_Location_Description_External); 
			fExternalRadio.setToolTipText(Messages.WRWizardNewProjectCreationPage_Location_Tooltip_External); 
			fExternalRadio.setSelection(false);
			fExternalRadio.setFont(font);
			fExternalRadio.setLayoutData(projectLocationPropsData);
		}

		if (( getWizard( ) instanceof WRProjectWizard ) && 
			(((WRProjectWizard)getWizard()).supportsLinkedFolderCreation())) {
			projectLocationPropsData = new GridData();
			projectLocationPropsData.horizontalSpan = 3;
			fLinkedRadio = new Button(fProjectLocationGroup, SWT.RADIO);
			fLinkedRadio.setText(Messages.WRWizardNewProjectCreationPage_Location_Description_Linked); 
			fLinkedRadio.setToolTipText(Messages.WRWizardNewProjectCreationPage_Location_Tooltip_Linked); 
			fLinkedRadio.setSelection(false);
			fLinkedRadio.setFont(font);
			fLinkedRadio.setLayoutData(projectLocationPropsData);
			
			// The linked option is still created when suppressed, but disabled. This keeps the
			// layout the same.
			fLinkedRadio.setEnabled(!fbSuppressLink);
		}
		
		createUserSpecifiedProjectLocationGroup(fProjectLocationGroup, !fUseDefaults);
		
		SelectionListener listener = new SelectionAdapter( ) {
			public void widgetSelected(SelectionEvent selectionevent) {
				updateRadioEnablement();
			}
		};
		
		if (fExternalRadio != null) {
			fExternalRadio.addSelectionListener(listener);			
		}
		
		if (fLinkedRadio != null) {
			fLinkedRadio.addSelectionListener(listener);			
		}
		
	  	// A read-only location disables the whole group. The radios keep their current selection.
	  	if (fInitialReadOnlyLocation) {
	  		fProjectLocationGroup.setEnabled(false);
	  	}
	  	
	  	refreshPageValues();
	}

	protected void updateRadioEnablement( ) {
		fUseDefaults = fWorkspaceRadio.getSelection();
		
		if (fLinkedRadio != null) {
			fCreateLink = fLinkedRadio.getSelection();
		}
		
		// a linked project itself lives in the workspace
		fUseDefaults |= fCreateLink;
		
		fLocationPathBrowseButton.setEnabled(!fUseDefaults || fCreateLink );
		fLocationPathField.setEnabled(!fUseDefaults || fCreateLink);
		fLocationLabel.setEnabled(!fUseDefaults || fCreateLink);
		
		// restore custom arbitrary value when click away from using default, otherwise decay to default name
		if (fUseDefaults && !fCreateLink) {
			fCustomLocationFieldValue = fLocationPathField.getText();
			setLocationForSelection();
		} else {
			fLocationPathField.setText( fCustomLocationFieldValue );
		}

		// copy the link choice to the wizard
		if ( getWizard( ) instanceof WRProjectWizard ) {
			((WRProjectWizard)getWizard()).setCreateLinkFolder(fCreateLink);
		}		
	}
	
	public void refreshPageValues() {
		// Workspace is preselected only when external is not requested and the initial location
		// cannot drive the linked radio. If the linked radio is absent, there is no location to
		// preselect either way.
		fWorkspaceRadio.setSelection(!fInitialExternalRadioValue && ( (fLinkedRadio == null) || (fInitialLocationFieldValue == null) ) );

		if (fExternalRadio != null) {
			fExternalRadio.setSelection(fInitialExternalRadioValue && ( (fLinkedRadio == null) || (fInitialLocationFieldValue == null) ) );	
		}
		
		if (fLinkedRadio != null) {	// "use-location-as-target" variant for creating this project only (approximates a project convert)..
			// A known initial location, without an external request, preselects the linked radio
			// so that location becomes the link target.
			fLinkedRadio.setSelection(!fInitialExternalRadioValue &&  (fInitialLocationFieldValue != null) );
		}

		// This must run after the radio selections are set, since it reads them to derive
		// fUseDefaults and fCreateLink.
		updateRadioEnablement();
		
		if (fInitialProjectFieldValue != null) {
			fProjectNameField.setText(fInitialProjectFieldValue);
		}

		if (fInitialLocationFieldValue != null && insertDefaultInitialLocation()) {
			fLocationPathField.setText(fInitialLocationFieldValue);				
		}
	}

	/** 
	 * Creates the project name specification controls.
	 *
	 * @param parent the parent composite
	 */
	private final void createProjectNameGroup(Composite parent) {
		Font font = parent.getFont();
		fProjectNameGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		fProjectNameGroup.setLayout(layout);
		fProjectNameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fProjectNameGroup.setFont(font);
		fProjectNameGroup.setText(Messages.WRWizardNewProjectCreationPage_Project); 

		// new project label
		Label projectLabel = new Label(fProjectNameGroup, SWT.NONE);
		String name = Messages.WRWizardNewProjectCreationPage_Project_name; 
		if (fProjectNameLabel != null) {
			if (!(fProjectNameLabel.length() == 0)) {
				if (!(fProjectNameLabel.trim().length() == 0)) {
					name = fProjectNameLabel;
				}
			}
		}
		projectLabel.setText(name); 
		projectLabel.setFont(parent.getFont());

		// new project name entry field
		fProjectNameField = new Text(fProjectNameGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fProjectNameField.setLayoutData(data);
		fProjectNameField.setFont(parent.getFont());
		
		// platform projects additionally ask for the WRL install path
		fIsPlatformProject = getDescription().matches(PLATFORM_PROJECT_MATCH_STRING);
		
		if (fIsPlatformProject) {
			// install path label
			fInstallLabel = new Label(fProjectNameGroup, SWT.NONE);
			fInstallLabel.setText(Messages.WRWizardNewProjectCreationPage_WRL_Install_Path);
			fInstallLabel.setFont(font);

			// InstallPath combo
			fInstallPathField = new Combo(fProjectNameGroup, SWT.SINGLE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = SIZING_TEXT_FIELD_WIDTH;
			fInstallPathField.setLayoutData(gd);
			fInstallPathField.setFont(font);

			// button to browse for the install path
			fInstallPathBrowseButton = new Button(fProjectNameGroup, SWT.PUSH);
			fInstallPathBrowseButton.setText(Messages.WRWizardNewProjectCreationPage_browseLabel);
			fInstallPathBrowseButton.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent event) {
					// Open dir browser window
					handleWRLInstallBrowseButtonPressed();
				}
			});
			fInstallPathBrowseButton.setEnabled(true);
			fInstallPathBrowseButton.setFont(font);

			// Called once per group. Each call reloads the location history into its combo, so on
			// platform pages the location combo is filled twice.
			restoreWidgetValues();

			if (fInitialInstallFieldValue != null) {
				fInstallPathField.setText(fInitialInstallFieldValue);
			}

			fInstallPathField.addModifyListener(new ModifyListener() {
				
				public void modifyText(ModifyEvent e) {
					setPageComplete(validatePage());
				}
			});
		}

		if (fInitialProjectFieldValue != null) {
			fProjectNameField.setText(fInitialProjectFieldValue);
		}

		// Set the initial value first before listeners
		// to avoid handling an event during the creation.
		fProjectNameField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Keeps the workspace/name location in step with the name, but only in workspace
				// mode.
				setLocationForSelection();
				setPageComplete(validatePage());
			}
		});
	}

	private void createUserSpecifiedProjectLocationGroup(Composite projectGroup, boolean enabled) {
		// location label
		Font font = projectGroup.getFont();
		
		fLocationLabel = new Label(projectGroup, SWT.NONE);
		fLocationLabel.setText(Messages.WRWizardNewProjectCreationPage_Directory); 
		fLocationLabel.setEnabled(enabled);
		fLocationLabel.setFont(font);

		// Create Location field
		fLocationPathField = new Combo(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fLocationPathField.setLayoutData(data);
		fLocationPathField.setEnabled(enabled);
		fLocationPathField.setFont(font);
		
		// browse button
		fLocationPathBrowseButton = new Button(projectGroup, SWT.PUSH);
		fLocationPathBrowseButton.setText(Messages.WRWizardNewProjectCreationPage_browseLabel); 
		fLocationPathBrowseButton.addSelectionListener(new SelectionAdapter( ) {
			
			public void widgetSelected(SelectionEvent event) {
				// Open dir browser window
				handleLocationBrowseButtonPressed();
			}
		});
		fLocationPathBrowseButton.setEnabled(enabled);
		fLocationPathBrowseButton.setFont(font);
		setButtonLayoutData(fLocationPathBrowseButton);
		
		restoreWidgetValues();

		if (fInitialLocationFieldValue == null) {
			fLocationPathField.setText(Platform.getLocation().toOSString());
		} else {
			fLocationPathField.setText(fInitialLocationFieldValue);
		}

		// Set the initial value first before listeners
		// to avoid handling an event during the creation.
		fLocationPathField.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				// The value is remembered only while the field is user-editable. Text written
				// automatically in workspace mode must not overwrite the saved custom path.
				if (!fUseDefaults || fCreateLink) {
					fCustomLocationFieldValue = getProjectLocationFieldValue();
				}
				setPageComplete(validatePage());
			}
		});
	}

	public boolean createLink() {
		return fCreateLink;
	}
	
	/**
	 * Returns the current project location path as entered by 
	 * the user, or its anticipated initial value.  Note that if the default
	 * has been returned no location was really specified.
	 *
	 * @return the project location path or its anticipated initial value.
	 */
	public IPath getLocationPath() { 
		if (fUseDefaults) {
			return Platform.getLocation();
		}
		// Before the controls exist, the initial value is used. This throws if no initial location
		// was set.
		if (fLocationPathField == null) {
			return new Path(fInitialLocationFieldValue);
		}
		return new Path(getProjectLocationFieldValue());
	}

	/**
	 * Returns a handle to the workspace project with the entered name.
	 *
	 * @return the project handle
	 */
	public IProject getProjectHandle() {
		// The handle is returned whether or not the project exists. An empty name yields a handle
		// that validatePage rejects earlier.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	/**
	 * Returns the current project name as entered by 
	 * the user, or its anticipated initial value.
	 *
	 * @return the project name, its anticipated initial value, or <code>null</code>
	 *   if no project name is known
	 */
	public String getProjectName() {
		if (fProjectNameField == null) {
			return fInitialProjectFieldValue;
		}

		return getProjectNameFieldValue();
	}

	/** 
	 * Returns the value of the project name field
	 * with leading and trailing spaces removed.
	 * 
	 * @return the project name in the field
	 */
	private String getProjectNameFieldValue() {
		if (fProjectNameField == null) {
			return ""; //$NON-NLS-1$
		}

		return fProjectNameField.getText().trim();
	}

	/** 
	 * Returns the value of the project location field
	 * with leading and trailing spaces removed.
	 * 
	 * @return the project location directory in the field
	 */
	public String getProjectLocationFieldValue() {
		if (fLocationPathField == null) {
			return ""; //$NON-NLS-1$
		}

		return fLocationPathField.getText().trim();
	}
	
	/**
	 * Returns the working sets to which the new project should be added.
	 * 
	 * @return the selected working sets to which the new project should be added
	 */
	public IWorkingSet[] getSelectedWorkingSets() {
		// Returns null, not an empty array, when the working-set group was not created.
		return fWorkingSetGroup != null ? fWorkingSetGroup.getSelectedWorkingSets() : null;
	}
	
	/** 
	 * Returns the value of the WRL install path field
	 * with leading and trailing spaces removed.
	 * 
	 * @return the install directory in the field
	 */
	public String getWRLInstallFieldValue() {
		if (fInstallPathField == null) {
			return ""; //$NON-NLS-1$
		}

		return fInstallPathField.getText().trim();
	}

	/** 
	 * Open an appropriate directory browser
	 */
	void handleLocationBrowseButtonPressed() {
		DirectoryDialog dialog = new DirectoryDialog(fLocationPathField.getShell());
		dialog.setText(Messages.WRWizardNewProjectCreationPage_Select_folder); 
		dialog.setMessage(Messages.WRWizardNewProjectCreationPage_directoryLabel);

		String dirName = null;
		String selectedDirectory = null;

		dirName = getProjectLocationFieldValue();
		if (dirName.length() != 0) {
			File path = new File(dirName);
			if (path.exists()) {
				selectedDirectory = new Path(dirName).toOSString();
			}
		}

		if (selectedDirectory == null || selectedDirectory.length() == 0) {
			// The untrimmed text is retried only when the combo has history items. Otherwise the
			// dialog falls through to the default start folder.
			if (fLocationPathField != null && fLocationPathField.getItemCount() != 0) {
				// fall back to the untrimmed field text
				dirName = fLocationPathField.getText();
				if (dirName != null && dirName.length() != 0) {
					File path = new File(dirName);
					if (path.exists()) {
						selectedDirectory = new Path(dirName).toOSString();
					}
				}
			}
		}
		
		if (selectedDirectory == null || selectedDirectory.length() == 0) {
			selectedDirectory = getDefaultLocationPath();
		}
		
		dialog.setFilterPath(selectedDirectory);

		selectedDirectory = dialog.open();

		if (selectedDirectory != null) {
			fLocationPathField.setText(selectedDirectory);

			// adjust project name if it is empty
			if (getProjectNameFieldValue().equals("")) {
				IPath lastPath = new Path(selectedDirectory);

				String pathLastSegment = lastPath.lastSegment();
				if (pathLastSegment != null) {
					fProjectNameField.setText(pathLastSegment);
				}
			}
		}
	}

	/**
	 * Sets the folder the location browse dialog starts in when the
	 * location field holds no existing directory.
	 */
	public void setDefaultLocationPath( String defaultPath ) {
		fDefaultLocation = defaultPath;
	}
	
	protected String getDefaultLocationPath( ) {
		return fDefaultLocation;
	}
	
	/** 
	 * Open an appropriate directory browser
	 */
	void handleWRLInstallBrowseButtonPressed() {
		DirectoryDialog dialog = new DirectoryDialog(fInstallPathField.getShell());
		dialog.setText(Messages.WRWizardNewProjectCreationPage_Select_folder);
		dialog.setMessage(Messages.WRWizardNewProjectCreationPage_WRLInstallDirectoryLabel);

		String dirName = null;
		String selectedDirectory = null;

		dirName = getWRLInstallFieldValue();
		if (dirName.length() != 0) {
			File path = new File(dirName);
			if (path.exists()) {
				selectedDirectory = new Path(dirName).toOSString();
			}
		}

		if (selectedDirectory == null || selectedDirectory.length() == 0) {
			if (fInstallPathField != null && fInstallPathField.getItemCount() != 0) {
				// fall back to the untrimmed field text
				dirName = fInstallPathField.getText();
				if (dirName != null && dirName.length() != 0) {
					File path = new File(dirName);
					if (path.exists()) {
						selectedDirectory = new Path(dirName).toOSString();
					}
				}
			}
		}
		
		// Unlike the location dialog there is no default here. A null filter path lets the dialog
		// pick its own start folder.
		dialog.setFilterPath(selectedDirectory);

		selectedDirectory = dialog.open();

		if (selectedDirectory != null) {
			fInstallPathField.setText(selectedDirectory);
		}
	}

	/**
	 * Sets the initial project name that this page will use when
	 * created. Leading and trailing spaces in the name are ignored.
	 * Providing the name of an existing project will not necessarily
	 * cause the wizard to warn the user.  Callers of this method should
	 * first check if the project name passed already exists in the workspace.
	 * 
	 * @param name initial project name for this page
	 * 
	 */
	public void setInitialProjectName(String name) {
		if (name == null) {
			fInitialProjectFieldValue = null;
		} else {
			fInitialProjectFieldValue = name.trim();
			// Setting a name also resets the initial location to workspace/name, overriding any
			// earlier setInitialLocationValue. Call order therefore matters.
			fInitialLocationFieldValue = getDefaultLocationForName(fInitialProjectFieldValue);
		}
	}
	
	/**
	 * Sets whether the external location option is initially selected.
	 * If createControl(Composite) has not yet been called, the default
	 * location usage is updated accordingly.
	 * 
	 * @param bValue whether an external location is initially selected
	 */
	public void setInitialExternalLocationValue(boolean bValue) {
		fInitialExternalRadioValue = bValue;
		// Only before the controls exist; afterwards the radios own fUseDefaults.
		if (fWorkspaceRadio == null) {
			fUseDefaults = !bValue;	
		}	
	}
	
	/**
	 * Sets an initial location value. A <code>null</code> value is ignored.
	 * 
	 * @param loc an absolute local file system path 
	 */
	public void setInitialLocationValue(String loc) {
		if (loc != null) {
			fInitialLocationFieldValue = loc;
		}
	}

	/**
	 * Sets whether the location group is read-only. If the group already
	 * exists it is disabled and the location is shown as its tooltip.
	 * 
	 * @param bValue whether the location is read-only
	 */
	public void setInitialReadOnlyLocation(boolean bValue) {
		fInitialReadOnlyLocation = bValue;
  		if (fProjectLocationGroup != null && fInitialReadOnlyLocation) {
  			fProjectLocationGroup.setEnabled(false);
  			fLocationPathField.setToolTipText(fLocationPathField.getText());
  		}
	}

	/**
	 * Updates the project name, and the default location derived from it,
	 * in the page fields.
	 * 
	 * @param name new project name for this page
	 * 
	 */
	public void updateProjectName(String name) {
		if (name == null) {
			fInitialProjectFieldValue = null;
		} else {
			fInitialProjectFieldValue = name.trim();
			fInitialLocationFieldValue = getDefaultLocationForName(fInitialProjectFieldValue);
		}

		if (fProjectNameField != null) {
			if (fInitialProjectFieldValue == null) {
				fProjectNameField.setText(""); //$NON-NLS-1$
			} else {
				fProjectNameField.setText(fInitialProjectFieldValue);
			}
		}

		// Only the default workspace location follows the name. A custom or link location is left
		// untouched.
		if (fLocationPathField != null && fUseDefaults && !fCreateLink) {
			if (fInitialLocationFieldValue == null) {
				fLocationPathField.setText(Platform.getLocation().toOSString());
			} else {
				fLocationPathField.setText(fInitialLocationFieldValue);				
			}
		}
	}

	/**
	 * Sets the project location of this page.
	 *
	 */
	protected void setLocationForSelection() {
		if (fUseDefaults && !fCreateLink) {
			fLocationPathField.setText(getDefaultLocationForName(getProjectNameFieldValue()));
		}
	}

	/**
	 * Return the default location field path 
	 *
	 * @return String
	 */
	private String getDefaultLocationForName(String nameValue) {
		IPath path = Platform.getLocation().append(nameValue);
		return path.toOSString();
	}

	/**
	 *	Validate the page settings and update the page message.
	 *
	 * @return whether the page is valid
	 */
	public boolean validatePage( ) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		String projectFieldContents = getProjectNameFieldValue();
		if (projectFieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage(null);
			setMessage(Messages.WRWizardNewProjectCreationPage_projectNameEmpty,IMessageProvider.INFORMATION);
			return false;
		}

		IStatus nameStatus = workspace.validateName(projectFieldContents, IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		nameStatus = WRProjectNameValidator.validateProjectName(projectFieldContents);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		if (fIsPlatformProject) {
			String installFieldContents = getWRLInstallFieldValue();
			if (installFieldContents.equals("")) { //$NON-NLS-1$
				setErrorMessage(null);
				setMessage(Messages.WRWizardNewProjectCreationPage_WRLInstallPathEmpty,IMessageProvider.INFORMATION);
				return false;
			}
		}

		String projectLocation = getProjectLocationFieldValue();
		
		// In link mode the project itself goes under the workspace. For example, workspace /ws and
		// name foo are validated as /ws/foo, not as the typed folder.
		if (fCreateLink) {
			projectLocation = getDefaultLocationForName(projectFieldContents);
		}
		
		if (projectLocation.equals("")) { //$NON-NLS-1$
			setErrorMessage(null);
			setMessage(Messages.WRWizardNewProjectCreationPage_projectLocationEmpty,IMessageProvider.INFORMATION);
			return false;
		}

		// Path.isValidPath is used as an instance method, so an empty Path is enough to call it.
		IPath path = new Path(""); //$NON-NLS-1$
		if (!path.isValidPath(projectLocation)) {
			setErrorMessage(Messages.WRWizardNewProjectCreationPage_locationError);
			return false;
		}

		IPath projectPath = new Path(projectLocation);
		IProject handle = getProjectHandle();

		// A name already used in the workspace blocks creation regardless of location.
		if (handle.exists()) {
			setErrorMessage(Messages.WRWizardNewProjectCreationPage_projectExistsMessage);
			return false;
		}

		if (!fUseDefaults) {
			IStatus locationStatus = workspace.validateProjectLocation(handle, projectPath);
			if (!locationStatus.isOK()) {
				setErrorMessage(locationStatus.getMessage());
				return false;
			}
			// test for destinations with special characters prohibited to WR use
			nameStatus = WRProjectNameValidator.validateProjectPath(projectPath);
			if (!nameStatus.isOK()) {
				setErrorMessage(nameStatus.getMessage());
				return false;
			}	
			File file = projectPath.toFile();
			// The nearest existing ancestor must be writable, since the missing folders below it
			// will be created there. For example, /a/b/new checks /a/b if only that exists.
			File parent = findExistingParent(file);
			if (parent == null) {
				setErrorMessage(Messages.WRWizardNewProjectCreationPage_folderError);
				return false;
			}
			if (!parent.canWrite()) {
				setErrorMessage(Messages.WRWizardNewProjectCreationPage_readonlyError);
				return false;
			}
		} 
		else {
			// Workspace option case: test for any platform/destination/projectName filename restrictions
			nameStatus = WRProjectNameValidator.validateWorkspacePath(Platform.getLocation());
			if (!nameStatus.isOK()) {
				setErrorMessage(nameStatus.getMessage());
				return false;
			}
			
			if (getWizard() instanceof WRProjectWizard) {
				IWRInstallRegistry.IWRPlatform platform = ((WRProjectWizard)getWizard()).getPlatform();

				if (platform != null) {
					// For wrlinux platforms, a leftover directory named like the project in the
					// workspace folder is rejected even though no project owns it.
					if ((platform.getSubType() != null) && (platform.getSubType().equals("wrlinux"))) { //$NON-NLS-1$
						File test=new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), projectFieldContents);
						if(test.exists()) {
							setErrorMessage(Messages.WRWizardNewProjectCreationPage_projectDirectoryExistsMessage);
							return false;
						}
					}
				}
			}
		}

		if (fCreateLink) {
			String projectLinkLocation = getProjectLocationFieldValue();
			
			if (projectLinkLocation.equals("")) { //$NON-NLS-1$
				setErrorMessage(null);
				setMessage(Messages.WRWizardNewProjectCreationPage_projectLocationEmpty,IMessageProvider.INFORMATION);
				return false;
			}
			
			if (!path.isValidPath(projectLinkLocation)) {
				setErrorMessage(Messages.WRWizardNewProjectCreationPage_locationError);
				return false;
			}
			
			IPath projectLinkPath = new Path(projectLinkLocation);
			nameStatus = WRProjectNameValidator.validateProjectPath(projectLinkPath);
			if (!nameStatus.isOK()) {
				// don't allow special characters
				setErrorMessage(nameStatus.getMessage());
				return false;
			}	
			
			File file = projectLinkPath.toFile();
			
			// The link target must already exist, because it supplies the content.
			if (!file.exists()) {
				setErrorMessage(Messages.WRWizardNewProjectCreationPage_missingContentFolderError);
				return false;
			} else {
				// the linked folder must not clash with an existing folder in the project
				String segment = projectFieldContents;
				if (projectLinkPath.segmentCount() > 0) {
					segment = projectLinkPath.lastSegment();					
				}
				// The content folder is linked in under its own last segment. For example, linking
				// /src/app into project foo at /ws/foo fails if /ws/foo/app already exists. A path
				// with no segments falls back to the project name.
				File fileWithProjectName = projectPath.append(segment).toFile();
				if (fileWithProjectName.exists()) {
					setErrorMessage(Messages.WRWizardNewProjectCreationPage_contentFolderClashError);
					return false;					
				}
			}			
		}

		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The name field gets focus each time the page is shown.
			fProjectNameField.setFocus();
		}
	}

	public boolean useDefaults() {
		return fUseDefaults;
	}

	public void setInsertDefaultInitialLocation(
			boolean insertDefaultInitialLocation) {
		fInsertDefaultInitialLocation = insertDefaultInitialLocation;
	}

	public boolean insertDefaultInitialLocation() {
		return fInsertDefaultInitialLocation;
	}
	/**
	 * Walks up to the nearest existing ancestor. It returns null only if no ancestor up to the
	 * root exists.
	 */
	private File findExistingParent(File path) {
		if (path.exists()) {
			return path;
		}
		
		File parent = path.getParentFile();
		if (parent != null) {
			return findExistingParent(parent);
		} 
		
		return null;
	}
}
