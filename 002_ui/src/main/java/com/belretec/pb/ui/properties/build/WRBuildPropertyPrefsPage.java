/*
 * Edits the stored build defaults for each project type and platform entry, instead of the build
 * settings of a workspace resource. init must run before createContents: it loads the defaults map
 * and picks the alphabetically first key as the active entry. createContents calls initializeData
 * to build an attribute store and build info for that entry, then builds the entry selector, the
 * build spec combo with its debug checkbox, and the tab folder. Choosing another entry saves the
 * current one, reloads, and fires property changes so the tabs refresh. OK stores the edits,
 * Cancel asks before storing changed data, and Restore Defaults removes the stored entry and
 * reloads.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.swt.NoteCompositeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for the Windriver build property defaults of each project type.
 */
public class WRBuildPropertyPrefsPage extends WRAbstractBuildPropertyPage implements
		IWorkbenchPreferencePage {
	
	/**
	 * Attribute store of the active build defaults
	 */
	private IWRAttributesStore fAttributes = null;

	/**
	 * The build information object created from the active build defaults
	 */
	private IBuildInfo fBuildInfo;
	
	/**
	 * The combo at the top of the "all project types" page that lets
	 * the user select which project type/platform to work on.
	 */
	protected Combo fProjectSelectorCombo = null;
	/**
	 * Lists the build specs of the active entry; a selection writes the chosen spec into
	 * fBuildInfo as the default build spec, and it reaches the preference store only when the data
	 * is saved.
	 */
	protected Combo fSpecsList;
	
	/**
	 * Checkbox bound to the default debug mode of fBuildInfo; updateSelectedBuildSpecs disables it
	 * when the entry has no build specs.
	 */
	protected Button fDebugMode;
	
	/**
	 * The eclipse-standard tab folder containing all of the tabs
	 */
	private TabFolder fFolder;
	
	// The defaults in the preference store 
    private HashMap<String, Map<String, Object>> fProjectBuildDefaultsMap;
    
	/**
	 * Key of the entry being edited in fProjectBuildDefaultsMap; init sets it to the first sorted
	 * key and the selector combo replaces it, and it stays null when the map is empty.
	 */
	protected String fActiveProjectBuildDefaults;
	
	/**
	 * Text of the spec last chosen in fSpecsList; it is only assigned by the spec combo listener.
	 */
	protected String fSelectedSpec;
    
    /**
     * fPages stays empty until createContents adds the tabs; updateBuildSpecs walks this list.
     */
    public WRBuildPropertyPrefsPage() {
    	super();
    	fPages = new ArrayList<WRAbstractBuildPropertyTab>();
    }
        
   
    // The following values come from the active build defaults entry
	@Override
	protected String getProjectType() {
		// Reads the "project_type" value of the active entry's map; this expects
		// fActiveProjectBuildDefaults to be a key of the map.
		Map<String, Object> projectMap = fProjectBuildDefaultsMap.get(fActiveProjectBuildDefaults);
		return (String)projectMap.get("project_type");
	}
      
    @Override
    protected final boolean isPreferenceBuildProps() {
    	return true;
    }
    
	@Override
	protected boolean isProjectProperties() {
		return true;
	}
	
	@Override
	protected boolean isFileProperties() {
		return false;
	}

	@Override
	protected final String getFileSignature() {
		return null;
	}
	
	@Override
	protected boolean isTargetProperties() {
		return false;
	}
	
	/**
	 * With no resource, build, or build target element behind a preference page, these getters
	 * return null and only the attribute store and build info carry data.
	 */
	@Override
	protected final IResource getResource() {
    	return null;
    }

	@Override
	protected IWRPlatform getProjectPlatform() {
		// isEmpty is tested first, so when init found no entries and the active key is null, the
		// length call is never reached and null is returned.
		if (!fProjectBuildDefaultsMap.isEmpty() && fActiveProjectBuildDefaults.length() != 0) {
			Map<String, Object> projectMap = fProjectBuildDefaultsMap.get(fActiveProjectBuildDefaults);
			return (IWRPlatform)projectMap.get("project_platform");
		}
		return null;
	}
	
	@Override
	protected final IWRAttributesStore getAttributes() {
		// Null until initializeData succeeds; after that it is replaced by initializeData,
		// saveData and saveAttributes.
		return fAttributes;
	}
	
	@Override
	protected final IWRBuild getBuild() {
		return null;
	}

	@Override
	protected final IWRBuildTargetElement getBuildTargetElement() {
		return null;
	}
	
	@Override
	protected final List<IWRBuildTargetElement> getBTERawChildren() {
		return null;
	}
	
	@Override
	protected final List<IWRBuildTargetElement> getBTEExcludedRawChildren() {
		return null;
	}
	
	@Override
	protected final IBuildInfo getBuildInfo() {
		return fBuildInfo;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// If initializeData fails, for example because no defaults entry exists, the method
		// returns null and the page has no contents.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
		composite.setLayoutData(gd);
		
		// Load the defaults of the active project type
		if (!initializeData())
			return null;
		
		// check license
		if (!checkLicense(composite))
			return composite;
		
		// Reached only after the data loaded and the license check passed.
		Composite selector = new Composite(composite, SWT.NONE);
		selector.setFont(composite.getFont());
		selector.setLayout(new GridLayout(1, false));
		selector.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label selectorDesc = new Label(selector, SWT.NONE);
		selectorDesc.setFont(composite.getFont());
		selectorDesc.setText(Messages.WRBuildPropertyPrefsPage_Defaults_selector_desc);
		
		fProjectSelectorCombo = new Combo(selector, SWT.READ_ONLY);
		fProjectSelectorCombo.setVisibleItemCount(10);
		fProjectSelectorCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Set the contents of the selector dropdown box
		String[] items = fProjectBuildDefaultsMap.keySet().toArray(new String[fProjectBuildDefaultsMap.size()]);
		// Sorting the keys the same way as init makes the first combo item the entry init picked.
		Arrays.sort(items);
		fProjectSelectorCombo.setItems(items);
		// If the active key is not among the items, indexOf gives -1 and SWT ignores the
		// out-of-range select.
		fProjectSelectorCombo.select(fProjectSelectorCombo.indexOf(fActiveProjectBuildDefaults));
		fProjectSelectorCombo.addSelectionListener(new SelectionAdapter() {
			// The flag belongs to this listener instance and drops selection events that arrive
			// while a switch is still saving and reloading.
			private boolean fbSwitching = false;
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reentrancy guard
				if (fbSwitching)
					return;
				fbSwitching = true;
				
				// If the contents of the combo have been changed, 
				// save the current build defaults.
				// Then update internal fields to use new project type.
				// Then reinitialize the UI to show the new defaults.
				if (fProjectSelectorCombo.isVisible()) {
					// Passing wasCancel as true makes saveData compare the edits with the stored
					// defaults and ask the user whether to keep them, so leaving an entry does not
					// store changes silently.
					saveData(true, true);
					fActiveProjectBuildDefaults = fProjectSelectorCombo.getText();
					initializeData();
					// These are the same two notifications, in the same order, that
					// performDefaults sends after it reloads the data.
					fireBuildPropertyChange(8, null);
					fireBuildPropertyChange(7, null);
					// A null current spec makes updateSelectedBuildSpecs fall back to the default
					// spec of the newly loaded build info.
					updateSelectedBuildSpecs(getBuildInfo().getBuildSpec(), null);
				}
				fbSwitching = false;
			}
		});
		fProjectSelectorCombo.setEnabled(true);
		
		String noteTitle = NoteCompositeHelper.NOTE_LABEL;
		String noteMessage = Messages.WRBuildPropertyPrefsPage_Note_only_new_projects_first_note;
		Composite note = createNoteComposite(composite.getFont(), composite, noteTitle, noteMessage);
		GridData data = (GridData) note.getLayoutData();
        if (data == null) {
        	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        	note.setLayoutData(data);
		}
		// The first note spans the column count of its own layout, while the second note uses the
		// outer layout's count.
		data.horizontalSpan = ((GridLayout) note.getLayout()).numColumns;
		data.widthHint = 300;
		// Child index 1 of the note composite is taken as the message control and given
		// FILL_HORIZONTAL, so it fills the width bounded by the 300-pixel hint.
		Control msgControl = note.getChildren()[1];
		data = new GridData(GridData.FILL_HORIZONTAL);
		msgControl.setLayoutData(data);
		
		noteTitle = NoteCompositeHelper.NOTE_LABEL;
		noteMessage = Messages.WRBuildPropertyPrefsPage_Note_only_new_projects_second_note;
		note = createNoteComposite(composite.getFont(), composite, noteTitle, noteMessage);
		data = (GridData) note.getLayoutData();
        if (data == null) {
        	data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        	note.setLayoutData(data);
		}
		data.horizontalSpan = layout.numColumns;
		data.widthHint = 300;
		msgControl = note.getChildren()[1];
		data = new GridData(GridData.FILL_HORIZONTAL);
		msgControl.setLayoutData(data);

		// Add an empty label
		new Label(composite, SWT.WRAP);
		
		// Three columns hold the label, the spec combo and the debug checkbox on one row.
		Group specsGroup = new Group(composite, SWT.NONE);
		specsGroup.setLayout(new GridLayout(3, false));
		specsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label specsLabel = new Label(specsGroup, SWT.NONE);
		specsLabel.setText(Messages.WRBuildPropertyPage_Default_build_spec);
		specsLabel.setFont(specsGroup.getFont());
		fSpecsList = createSelectedBuildSpec(specsGroup);
		
		fSpecsList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The visibility test makes the listener act only while the combo is shown.
				if (fSpecsList.isVisible()) {
					fSelectedSpec = fSpecsList.getText();
					getBuildInfo().setDefaultBuildSpec(fSelectedSpec);
					// The debug argument is null here, so only the spec value is passed on to the
					// synchronization.
					synchronizeSelectedBuildSpecsAndDebugMode(fSelectedSpec, null);
				}
			}
		});
		
		fDebugMode = new Button (specsGroup, SWT.CHECK);			
		fDebugMode.setText(Messages.WRBuildPropertyTab_Debug_Mode);
		fDebugMode.setFont(parent.getFont());
		fDebugMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fDebugMode.isVisible()) {
					// The new debug state is stored in the build info first and then passed to the
					// synchronization with a null spec.
					getBuildInfo().setDefaultDebugMode(fDebugMode.getSelection());
					synchronizeSelectedBuildSpecsAndDebugMode(null, fDebugMode.getSelection());
				}
			}
		});
		fDebugMode.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		// Add the various tabs
		fPages.add(new WRBuildSupportTab(this));
		fPages.add(new WRBuildToolsTab(this));
		fPages.add(new WRBuildPathsTab(this));
		fPages.add(new WRBuildDefinesTab(this));
		fPages.add(new WRBuildLibrariesTab(this));
		fPages.add(new WRBuildMacrosTab(this));
		fPages.add(new WRBuildRulesTab(this));

		// The tabs were added to fPages above, and the loop below creates their contents in list
		// order, so that order is the order of the tabs in the folder.
		fFolder = new TabFolder(composite, SWT.NONE);
		fFolder.setFont(composite.getFont());		
		gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
		fFolder.setLayoutData(gd);
		
		for (Iterator<WRAbstractBuildPropertyTab> itPages=fPages.iterator(); itPages.hasNext();) {
			WRAbstractBuildPropertyTab page = itPages.next();
			page.createTabContents(fFolder);
		}
		
		fFolder.pack();	
		// This must follow tab creation, because updateBuildSpecs passes the spec lists to every
		// page in fPages.
		updateBuildSpecs();
		fireBuildPropertyChange(7, null);
		
    	// F1 help on the composite is routed to performHelp, which picks a context from the
    	// selected tab.
    	composite.addHelpListener(new HelpListener() {
			@Override
			public void helpRequested(HelpEvent e) {
				performHelp();
			}});
    	
		applyDialogFont(composite);
		
		return composite;
	}

	/*
	 * Helper method - update the combo containing all the build specs and the tabs.
	 */
	private void updateBuildSpecs() {
		// Updates both the spec combo and every tab from the current build info; the enabled specs
		// come from the attribute store when it has the list.
		String[] specs = getBuildInfo().getBuildSpec();
		
		String[] enabledSpecs = new String[0];
		
		// Example: specs {A,B} with the attribute holding ["A"] gives enabled {A}; with no
		// attribute, enabled is {A,B}; with an empty list, the length is 0 and
		// setAnyBuildSpecEnabled receives false.
		if (fAttributes.hasAttribute("BuildSupportForBuildSpecs")) {
			@SuppressWarnings("unchecked")
			List<String> specList = (List<String>)fAttributes.getAttribute("BuildSupportForBuildSpecs");
			// toArray with a zero-length array returns a new array sized to the list.
			enabledSpecs = specList.toArray(enabledSpecs);
		} else {
			// If no build specs are available in the attribute store,
			// set the supported specs to the available specs.
			enabledSpecs = specs;
		}
		
		String selectedSpec = getBuildInfo().getDefaultBuildSpec();
		// An empty or missing default falls back to the first spec, so specs {"X","Y"} with
		// default "" select "X"; with no specs the value stays as it was.
		if ((selectedSpec == null || selectedSpec.length() == 0) && specs.length != 0) {
			selectedSpec = specs[0];
		}
		
		updateSelectedBuildSpecs(specs, selectedSpec);
		setAnyBuildSpecEnabled(enabledSpecs.length != 0);
		
		Iterator<WRAbstractBuildPropertyTab> itPages = fPages.iterator();
		while (itPages.hasNext()) {
			WRAbstractBuildPropertyTab page = itPages.next();
			page.updateBuildSpecs(specs, enabledSpecs, selectedSpec);
		}
	}
	
	/*
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyPage#initializeData()
	 */
	@Override
	protected boolean initializeData() {
		// A false result here makes createContents return null, and the combo listener and
		// performDefaults ignore it.
		if (fProjectBuildDefaultsMap.isEmpty() || fActiveProjectBuildDefaults.length() == 0) {
			return false;
		}
		Map<String, Object> projectMap = fProjectBuildDefaultsMap.get(fActiveProjectBuildDefaults);
		String projectType = (String)projectMap.get("project_type");
		IWRPlatform platform = (IWRPlatform)projectMap.get("project_platform");
		String platformType = (String)projectMap.get("project_platform_type");
		// The attribute store is built from the entry's type, platform and platform type triple,
		// with a null final argument.
		fAttributes = WRBuildDefaultsManager.getPreferenceBuildDefaults(projectType, platform, platformType, null);
		// No project exists for a preference entry, so the build info is created against the
		// workspace root.
		fBuildInfo = WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(), fAttributes);
		// The tool signatures are regenerated whenever the build info is rebuilt; saveAttributes
		// does the same.
		generateObjectBuildToolSignatures();
		
		// init the check box for specs support
		String[] specs = getBuildInfo().getBuildSpec();
		
		String[] enabledSpecs = new String[0];
		
		if (fAttributes.hasAttribute("BuildSupportForBuildSpecs")) {
			@SuppressWarnings("unchecked")
			List<String> specList = (List<String>)fAttributes.getAttribute("BuildSupportForBuildSpecs");
			enabledSpecs = specList.toArray(enabledSpecs);
		} else {
			// If no build specs are available in the attribute store,
			// set the supported specs to the available specs.
			enabledSpecs = specs;
		}
		
		// The enabled-spec logic from updateBuildSpecs is repeated here without touching any
		// widget, so it can run in createContents before the spec combo exists.
		setAnyBuildSpecEnabled(enabledSpecs.length != 0);
		
		return true;
	}

	/*
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyPage#saveData(boolean, boolean)
	 */
	@Override
	protected boolean saveData(boolean update, boolean wasCancel) {
		// When nothing has been loaded there is nothing to write, and the save reports success.
		if (fAttributes == null || fBuildInfo == null)
			return true;
		Map<String, Object> projectMap = fProjectBuildDefaultsMap.get(fActiveProjectBuildDefaults);
		String projectType = (String)projectMap.get("project_type");
		IWRPlatform platform = (IWRPlatform)projectMap.get("project_platform");
		String platformType = (String)projectMap.get("project_platform_type");
		// Copies the edited build info into the store; the returned store replaces fAttributes
		// before it is compared or stored.
		fAttributes = fBuildInfo.saveBuildInfo(fAttributes);
		if(wasCancel) {
			// The defaults are reloaded from the store, and the question only appears if they
			// differ from the edited attributes according to equals.
			IWRAttributesStore currentAtt = WRBuildDefaultsManager.getPreferenceBuildDefaults(projectType, platform, platformType, null);
			if (!currentAtt.equals(fAttributes)) {
				//Data has been changed so ask if we should save it or not
				if (MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyPrefsPage_Cancel_with_modifications_title, Messages.WRBuildPropertyPage_Cancel_with_modifications_message))
					WRBuildDefaultsManager.setBuildDefaults(fAttributes, projectType, platform, platformType);
			}
		} else {
				// A non-cancel save stores the attributes without asking.
				WRBuildDefaultsManager.setBuildDefaults(fAttributes, projectType, platform, platformType);
		}
		return true;
	}

	@Override
	protected void saveAttributes() {
		if (fAttributes == null)
			return;
		Map<String, Object> projectMap = fProjectBuildDefaultsMap.get(fActiveProjectBuildDefaults);
		String projectType = (String)projectMap.get("project_type");
		IWRPlatform platform = (IWRPlatform)projectMap.get("project_platform");
		String platformType = (String)projectMap.get("project_platform_type");
		// The defaults are stored first, and the build info and tool signatures are then rebuilt
		// from the same attributes so they match what was written.
		WRBuildDefaultsManager.setBuildDefaults(fAttributes, projectType, platform, platformType);
		fBuildInfo = WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(), fAttributes);
		generateObjectBuildToolSignatures();
	}

	/*
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyPage#saveResource(boolean)
	 */
	@Override
	protected boolean saveResource(boolean update) {
		// No resource sits behind this page, so there is nothing to save here.
		return true;
	}

	/*
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyPage#saveAll(boolean)
	 */
	@Override
	protected boolean saveAll(boolean update) {
		// Saves like OK, with no question dialog.
		return saveData(update, false);
	}
	
        /**
         * The keys are sorted before the first one is chosen, so the initial entry is the same on
         * every opening; an empty map leaves the active key null.
         */
        public void init(IWorkbench workbench) {
         // Get the defaults in the preference store
         fProjectBuildDefaultsMap = WRBuildDefaultsManager.getDefaultsMap();
         if (!fProjectBuildDefaultsMap.isEmpty()) {
        	 // Set the default settings to the first entry in the preference store. 
        	 String[] items = fProjectBuildDefaultsMap.keySet().toArray(new String[fProjectBuildDefaultsMap.size()]);
        	 Arrays.sort(items);
        	 fActiveProjectBuildDefaults = items[0];        	 
         }
        }

        @Override
        public boolean performOk() {
        	// OK always stores the defaults of the active entry when data has been loaded.
        	return saveData(true, false);
        }
        
        @Override
        public boolean performCancel() {
        	// An invalid page closes on Cancel with no save and no question; a valid one may ask
        	// through saveData.
        	if (isValid())
        		return saveData(true, true);
        	return true;
        }
	
	@Override
	protected void performDefaults() {
		// Nothing changes unless the user confirms the restore.
		if (!MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyPrefsPage_Restore_defaults_title, Messages.WRBuildPropertyPrefsPage_Restore_defaults_message))
			return;
		Map<String, Object> projectMap = fProjectBuildDefaultsMap.get(fActiveProjectBuildDefaults);
		String projectType = (String)projectMap.get("project_type");
		IWRPlatform platform = (IWRPlatform)projectMap.get("project_platform");
		String platformType = (String)projectMap.get("project_platform_type");
		// After the stored entry is removed, initializeData reloads whatever
		// getPreferenceBuildDefaults now returns for the same triple, and the tabs are told to
		// refresh.
		WRBuildDefaultsManager.removeBuildDefaults(projectType, platform, platformType);
		initializeData();
		fireBuildPropertyChange(8, null);
		fireBuildPropertyChange(7, null);
		updateSelectedBuildSpecs(getBuildInfo().getBuildSpec(), null);
		super.performDefaults();
	}
	
	/**
	 * Finds the help context by comparing the selected tab's title with the localized message
	 * strings; a tab that matches none, or a page whose folder was never created, shows no help.
	 */
	public void performHelp() {
		if (fFolder != null) {
			String contextId = null;
			// help ids are already defined for each tab, find what the user wants help on
			// and set context id correctly
			TabItem[] items = fFolder.getSelection();
			if (items.length > 0) {
				String selectedPage = items[0].getText();
				if (selectedPage.equals(Messages.WRBuildPropertyPage_Build_Specs)) {
					contextId = "com.belretec.pb.ui.build_props_specstab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_Build_Tools)) {
					contextId = "com.belretec.pb.ui.build_props_toolstab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_Build_Macros)) {
					contextId = "com.belretec.pb.ui.build_props_macrostab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_Build_Paths)) {
					contextId = "com.belretec.pb.ui.build_props_pathstab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_Libraries)) {
					contextId = "com.belretec.pb.ui.build_props_librariestab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_Defines)) {
					contextId = "com.belretec.pb.ui.build_props_definestab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_Build_TargetCentricTab)) {
					contextId = "com.belretec.pb.ui.build_props_targetcentrictab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_Build_Target_Tag)) {
					contextId = "com.belretec.pb.ui.build_props_flexibletargettab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_TGT_Centric_contents)) {
					contextId = "com.belretec.pb.ui.build_props_flexiblecontenttab_context"; //$NON-NLS-1$
				} else if (selectedPage.equals(Messages.WRBuildPropertyPage_TGT_Centric_excludes)) {
					contextId = "com.belretec.pb.ui.build_props_flexibleexcludestab_context"; //$NON-NLS-1$
				}
			}
			if (contextId != null) {
				  PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
			}
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The tooltip is set each time the page becomes visible, and only when the button
			// exists and is not disposed.
			Button defaultBtn = getDefaultsButton();
			if (defaultBtn != null && !defaultBtn.isDisposed())
				defaultBtn.setToolTipText(Messages.WRBuildPropertyPrefsPage_Restore_build_defaults);
		}
	}
	
	@Override
	public void setValid(boolean bValid) {
		// Disabling the selector while the page is invalid prevents switching entries, because
		// switching saves the current data.
		fProjectSelectorCombo.setEnabled(bValid);
		super.setValid(bValid);
	}
	
	@Override
	protected boolean checkPropertiesWritable() {
		// Preference defaults count as writable, so this check always passes.
		return true;
	}

	@Override
	protected void updateSelectedBuildSpecs(String[] buildSpecs,
			String currentSpec) {
		// A null currentSpec falls back to the build info default; callers pass null after
		// reloading an entry.
		String selectedSpec = currentSpec;
		if (selectedSpec == null)
			selectedSpec = getBuildInfo().getDefaultBuildSpec();
		// With no specs the combo shows a single disabled "None" entry, and the debug checkbox is
		// disabled as well.
		if (buildSpecs.length == 0) {
			fSpecsList.removeAll();
			fSpecsList.add(Messages.WRBuildPropertyTab_None);
			fSpecsList.select(0);
			fSpecsList.setEnabled(false);
			fDebugMode.setEnabled(false);
		} else {
			fSpecsList.setEnabled(true);
			fSpecsList.setItems(buildSpecs);
			// If the chosen spec is not in the new item list, indexOf gives -1 and this call
			// selects nothing.
			int index = fSpecsList.indexOf(selectedSpec);
			if (index != -1)
				fSpecsList.select(index);
			fDebugMode.setEnabled(true);
			// The checkbox is reset from the build info every time specs are present, so it
			// follows the loaded entry.
			fDebugMode.setSelection(getBuildInfo().getDefaultDebugMode());
		}
	}
}
