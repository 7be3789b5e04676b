/*
 * Provides the build-spec tab of a build property page: radio buttons switch build support on or
 * off, a multi-line field holds the build command, a checkbox table lists build specs with buttons
 * to enable, disable, create, import, rename, copy and delete them, and a combo plus checkbox pick
 * the default spec and debug mode. Data flows two ways. The updateXxxUIFromModel methods fill
 * widgets from getBuildInfo() and getAttributes(). Widget listeners and buttonPressed call the
 * updateXxxModelFromUI methods to write back, then fireBuildPropertyChange and enableAll. Two
 * in-update flags stop the paired methods from re-entering each other. createTabContents must run
 * before any update method, since they all dereference the widget fields.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRUIUtilities;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.build.WRImportBuildWizard;
import com.belretec.resources.core.validators.WRBuildNameValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class WRBuildSupportTab extends WRAbstractBuildPropertyTab {
	
	//------------------------------------------------------------------------------
	// Build Target-Centric Tab
	//------------------------------------------------------------------------------
	public static final String fEmptyBuildSpecNameMessage = Messages.WRBuildPropertyTab_Enter_build_spec_name;
	
	/**
	 * Error text returned by BuildSpecValidator when the entered name matches an existing row of
	 * the spec table.
	 */
	public static final String fDoublicateBuildSpecNameMessage = Messages.WRBuildPropertyTab_Build_spec_name_already_exists;
	
	/**
	 * Re-entry guard shared by updateSupportModelFromUI and updateSupportUIFromModel. Setting
	 * fBuildCommand text from the model fires the modify listener, which would otherwise write the
	 * same text straight back.
	 */
	private boolean fBuildSupportInUpdate;
		private Button fBuildSupportOn;
		/**
		 * Shown checked when isIDEBuildType() is true, and never enabled, so the user cannot
		 * toggle it.
		 */
		private Button fGenMakefile;
		private Button fBuildSupportOff;
		private Label fBuildCommandLabel;
		public Text fBuildCommand;
		private Button fBuildCommandVariables;
	/**
	 * Re-entry guard shared by updateSpecsModelFromUI and updateSpecsUIFromModel, so a spec
	 * refresh triggered from inside one of them returns at once.
	 */
	private boolean fBuildSpecsInUpdate;
	   	private Label fSpecsTitle;
	   	private Composite fSpecsGroup;
	   		private Button fEnableAllBuildSpecs;
			private Button fDisableAllBuildSpecs;
			/**
			 * Elements are the spec-name Strings themselves, so checked elements are cast to
			 * String and compared to row text throughout this class.
			 */
			public CheckboxTableViewer fBuildSpecsList;
			private Button fNewBuildSpec;
			private Button fImportBuildSpecs;
			private Button fRenameBuildSpec;
			private Button fCopyBuildSpec;
			private Button fDeleteBuildSpec;
		private Label fDefaultBuildSpecLabel;
		/**
		 * Created only when isPreferenceBuildProps() is false, as are fImportBuildSpecs,
		 * fDefaultBuildSpecLabel and fDefaultDebugMode. Every access to them is behind that same
		 * check.
		 */
		public Combo fDefaultBuildSpecList;
		private Button fDefaultDebugMode;
	
	/**
	 * Validates names typed into the New, Rename and Copy dialogs. It returns null when the name
	 * is acceptable, or an error message that the InputDialog shows while it blocks OK.
	 */
	class BuildSpecValidator implements IInputValidator {
		public BuildSpecValidator() {
		}

		/*
		 * @see IInputValidator#isValid(String)
		 */
		public String isValid(String newText) {
			// validate for invalid argument type
			if (newText == null || newText.length() == 0) {
				return fEmptyBuildSpecNameMessage;
			}
			
			// validate for existing build spec name
			TableItem[] items = fBuildSpecsList.getTable().getItems();
			// Checks against the rows currently in the table, compared case-sensitively. "Debug"
			// passes when only "debug" exists. On Rename the old name is still listed, so
			// re-entering the unchanged name is rejected as a duplicate.
			for (int i = 0; i < items.length;i++) {
				if (newText.equals(items[i].getText())) {
					return fDoublicateBuildSpecNameMessage;
				}
			}
			
			// validate build name syntax
			IStatus status = WRBuildNameValidator.validateBuildName(newText);
			// Syntax is checked last, so an empty or duplicate name reports those messages instead
			// of the syntax error.
			if (!status.isOK()) {
				return status.getMessage();
			}
			
			return null;
		}
	}
	
	//==============================================================================

	protected WRBuildSupportTab(WRAbstractBuildPropertyPage container) {
		// Widgets are not built here; createTabContents builds them later.
		super(container);
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#createTabContents(org.eclipse.swt.widgets.TabFolder)
	 */
	protected void createTabContents(TabFolder folder) {
		// Build Target-Centric Tab
		Composite buildTargetCentricTab = new Composite(folder,SWT.NONE);
		buildTargetCentricTab.setFont(folder.getFont());
		buildTargetCentricTab.setLayout(new GridLayout());
		buildTargetCentricTab.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//------------------------------------------------------------------------------
		// Build Support
		//------------------------------------------------------------------------------
		Group buildSupportGroup = new Group(buildTargetCentricTab, SWT.NONE);
		buildSupportGroup.setText(Messages.WRBuildPropertyPage_Build_Support);
			
		buildSupportGroup.setFont(buildTargetCentricTab.getFont());
		buildSupportGroup.setLayout(new GridLayout(2, false));
		buildSupportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Button ID 1025 matches the buttonPressed case that reads this radio's selection. The
		// other IDs passed to createButton in this method follow the same pattern.
		fBuildSupportOn =  createButton(buildSupportGroup, SWT.RADIO, 1025, Messages.WRBuildPropertyTab_Build_enabled);
		GridData gdOn = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gdOn.widthHint = 100;
		fBuildSupportOn.setLayoutData(gdOn);
		fGenMakefile =  createButton(buildSupportGroup, SWT.CHECK, -1, Messages.WRBuildPropertyTab_Build_generates_makefile);
		fGenMakefile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fGenMakefile.setSelection(isIDEBuildType());
		// Disabled permanently; it only reflects the build type and is refreshed in
		// updateSupportUIFromModel.
		fGenMakefile.setEnabled(false);
		
		fBuildSupportOff =  createButton(buildSupportGroup, SWT.RADIO, 1026, Messages.WRBuildPropertyTab_Build_disabled);
		fBuildSupportOff.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		Composite buildCommandGroup = new Composite(buildTargetCentricTab, SWT.NONE);
		buildCommandGroup.setFont(buildTargetCentricTab.getFont());
		buildCommandGroup.setLayout(new GridLayout(2, false));
		buildCommandGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fBuildCommandLabel = new Label(buildCommandGroup, SWT.NONE);
		fBuildCommandLabel.setText(Messages.WRBuildPropertyTab_Build_command);
		fBuildCommandLabel.setFont(buildCommandGroup.getFont());
		fBuildCommandLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		fBuildCommand = new Text(buildCommandGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		fBuildCommand.setFont(buildCommandGroup.getFont());
		GridData buildCommandData = new GridData(GridData.FILL_HORIZONTAL);
		buildCommandData.widthHint = 250;
		buildCommandData.heightHint = 40;
		fBuildCommand.setLayoutData(buildCommandData);
		// Each keystroke in the command field pushes the text into the model. The visibility test
		// skips edits made while the tab is not shown.
		fBuildCommand.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fBuildCommand.isVisible()) {
					updateSupportModelFromUI();
				}
			}
		});

		GridData buildVarData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buildVarData.horizontalSpan = 2;
		// The Variables button is bound to fBuildCommand; it spans both grid columns and is
		// right-aligned.
		fBuildCommandVariables = WRUIUtilities.createVariablesButtonForBuild(buildCommandGroup, 
		        getShell(),
			Messages.WRBuildPropertyTab_Variables_btn,
			buildVarData,
			fBuildCommand);
		
		//------------------------------------------------------------------------------
		// Build Specs
		//------------------------------------------------------------------------------
		fSpecsTitle = new Label(buildTargetCentricTab, SWT.NONE);
		fSpecsTitle.setText(Messages.WRBuildPropertyTab_Available_and_enabled_build_specs);
		fSpecsTitle.setFont(buildTargetCentricTab.getFont());
		
		fSpecsGroup = new Composite(buildTargetCentricTab, SWT.NONE);
		fSpecsGroup.setFont(buildTargetCentricTab.getFont());
		GridLayout specsLayout = new GridLayout(2, false);
		specsLayout.marginHeight = 0;
		specsLayout.marginWidth = 0;
			
		fSpecsGroup.setLayout(specsLayout);
		fSpecsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			
		Composite enabledSpecsGroup = new Composite(fSpecsGroup, SWT.NONE);
		enabledSpecsGroup.setFont(fSpecsGroup.getFont());
		GridLayout enabledSpecsLayout = new GridLayout(2, false);
		enabledSpecsLayout.marginHeight = 0;
		enabledSpecsLayout.marginWidth = 0;
		enabledSpecsGroup.setLayout(enabledSpecsLayout);
		GridData enabledSpecsData = new GridData(GridData.FILL_BOTH);
		enabledSpecsData.horizontalSpan = 2;
		enabledSpecsGroup.setLayoutData(enabledSpecsData);
			
		// SWT.MULTI allows several rows to be selected; Delete acts on all of them, while Rename
		// and Copy need exactly one.
		fBuildSpecsList = CheckboxTableViewer.newCheckList(enabledSpecsGroup, SWT.BORDER | SWT.MULTI);
		fBuildSpecsList.getTable().setFont(enabledSpecsGroup.getFont());
		GridData specsData = new GridData(GridData.FILL_BOTH);
		specsData.widthHint = 250;
		specsData.heightHint = 100;
		fBuildSpecsList.getTable().setLayoutData(specsData);
		// Checking or unchecking a row runs the same sequence as the Enable All and Disable All
		// buttons. Model first, then the support UI, so the validity error is recomputed. Then
		// listeners are notified and everything is re-enabled.
		fBuildSpecsList.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (fBuildSpecsList.getTable().isVisible()) {
					updateSpecsModelFromUI();
					updateSupportUIFromModel();
					fireBuildPropertyChange(2, null);
					enableAll();
				}
			}
		});
		// Selection changes only affect which management buttons are enabled, not the model.
		fBuildSpecsList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (fBuildSpecsList.getTable().isVisible()) {
					enableTabContents();
				}
			}
		});
			
		Composite specsManageButtonGroup = new Composite(enabledSpecsGroup, SWT.NONE);
		specsManageButtonGroup.setFont(enabledSpecsGroup.getFont());
		GridLayout specsManageButtonLayout = new GridLayout();
		specsManageButtonLayout.marginHeight = 0;
		specsManageButtonLayout.marginWidth = 0;
		specsManageButtonGroup.setLayout(specsManageButtonLayout);
		specsManageButtonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
			
		fEnableAllBuildSpecs = createButton(specsManageButtonGroup, SWT.PUSH, 1031, Messages.WRBuildPropertyTab_Enable_All_btn);
		fEnableAllBuildSpecs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDisableAllBuildSpecs = createButton(specsManageButtonGroup, SWT.PUSH, 1032, Messages.WRBuildPropertyTab_Disable_All_btn);
		fDisableAllBuildSpecs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fNewBuildSpec = createButton(specsManageButtonGroup, SWT.PUSH, 1033, Messages.WRBuildPropertyTab_New_btn);
		fNewBuildSpec.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Import is left out on the preference page, so fImportBuildSpecs stays null there.
		if (!isPreferenceBuildProps()) {
			fImportBuildSpecs = createButton(specsManageButtonGroup, SWT.PUSH, 1034, Messages.WRBuildPropertyTab_Import_btn);
			fImportBuildSpecs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		fRenameBuildSpec = createButton(specsManageButtonGroup, SWT.PUSH, 1035, Messages.WRBuildPropertyTab_Rename_btn);
		fRenameBuildSpec.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fCopyBuildSpec = createButton(specsManageButtonGroup, SWT.PUSH, 1036, Messages.WRBuildPropertyTab_Copy_btn);
		fCopyBuildSpec.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDeleteBuildSpec = createButton(specsManageButtonGroup, SWT.PUSH, 1037, Messages.WRBuildPropertyTab_Delete_btn);
		fDeleteBuildSpec.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite defaultBuildSpecGroup = new Composite(buildTargetCentricTab, SWT.NONE);
		defaultBuildSpecGroup.setFont(buildTargetCentricTab.getFont());
		defaultBuildSpecGroup.setLayout(new GridLayout(2, false));
			
		defaultBuildSpecGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The default-spec label, combo, debug-mode checkbox and separator exist only outside the
		// preference page.
		if (!isPreferenceBuildProps()) {
			fDefaultBuildSpecLabel = new Label(defaultBuildSpecGroup, SWT.NONE);
			fDefaultBuildSpecLabel.setText(Messages.WRBuildPropertyPage_Default_build_spec);
			fDefaultBuildSpecLabel.setFont(defaultBuildSpecGroup.getFont());
			fDefaultBuildSpecLabel.setToolTipText(Messages.WRBuildPropertyTab_Default_spec_mode_tooltip);
			fDefaultBuildSpecList = new Combo(defaultBuildSpecGroup, SWT.READ_ONLY);
			fDefaultBuildSpecList.setToolTipText(Messages.WRBuildPropertyTab_Default_spec_mode_tooltip);
			// READ_ONLY restricts the combo to the items set by updateBuildSpecs and
			// updateSpecsModelFromUI.
			fDefaultBuildSpecList.setVisibleItemCount(20);
			GridData defaultBuildSpecData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			defaultBuildSpecData.widthHint = 300;
			fDefaultBuildSpecList.setLayoutData(defaultBuildSpecData);
			// Choosing a default spec writes it to the model through updateSpecsModelFromUI, which
			// keeps the chosen text if it is still an enabled spec.
			fDefaultBuildSpecList.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					if (fDefaultBuildSpecList.isVisible()) {
						updateSpecsModelFromUI();
					}
				}
			});
	
			fDefaultDebugMode = createButton(defaultBuildSpecGroup, SWT.CHECK, 1038, Messages.WRBuildPropertyTab_Default_debug_mode);
			fDefaultDebugMode.setToolTipText(Messages.WRBuildPropertyTab_Default_spec_mode_tooltip);
			GridData gdDefaultDebugMode = new GridData(GridData.FILL_HORIZONTAL);
			gdDefaultDebugMode.horizontalSpan = 2;
			fDefaultDebugMode.setLayoutData(gdDefaultDebugMode);
			
			Label separator = new Label(defaultBuildSpecGroup, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.NO_FOCUS);
			GridData sepData = new GridData(GridData.FILL_HORIZONTAL);
			sepData.horizontalSpan = 2;
			separator.setLayoutData(sepData);
		}
		
		// The tab item is created last and takes the whole composite as its control.
		TabItem buildSpecsTabItem = new TabItem(folder, SWT.NONE);
		buildSpecsTabItem.setText(Messages.WRBuildPropertyPage_Build_TargetCentricTab);
		buildSpecsTabItem.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(
			PBImageRegistry.ICON_BuildSpecs));
		buildSpecsTabItem.setControl(buildTargetCentricTab);
	}
   	
   	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#updateBuildSpecs(java.lang.String[], java.lang.String[], java.lang.String)
	 */
	protected void updateBuildSpecs(String[] specs, String[] enabledSpecs, String selectedSpec) {
		// The null test covers calls made before createTabContents has built the table.
		if (fBuildSpecsList != null) {
			fBuildSpecsList.getTable().removeAll();
			// The table is cleared, the full spec list is added, and then enabledSpecs are
			// checked. A name in enabledSpecs that is not among specs has no row to check.
			fBuildSpecsList.add(specs);
			fBuildSpecsList.setCheckedElements(enabledSpecs);
		}
		
		// update default build spec list
		if (!isPreferenceBuildProps()){
		    // This branch needs the combo, so it runs only outside the preference page.
		    String defaultSpec = getBuildInfo().getDefaultBuildSpec();
		    // Only project properties refill the combo. Otherwise its existing items stay and only
		    // the fallback below may add to them.
		    if (isProjectProperties()) {
    		    // first fill combo box with enabled build specs
    			fDefaultBuildSpecList.setItems(enabledSpecs);
    			
    			// now if model default setting is among build specs
    			// us it as default
    			if (defaultSpec != null && defaultSpec.length() != 0) {
    				// Selects the model default when it is one of the enabled specs. The combo
    				// index equals the array index because the items were just set from
    				// enabledSpecs.
    				for (int i = 0; i < enabledSpecs.length; i++) {
    					if(enabledSpecs[i].equals(defaultSpec)) {
    						fDefaultBuildSpecList.select(i);
    						break;
    					}
    				}
    			}	
		    }
			// if the model default setting is no longer
			// among enabled build specs, plug in it as well
			if (enabledSpecs.length == 0 || fDefaultBuildSpecList.getSelectionIndex() == -1) {
				if (defaultSpec != null && defaultSpec.length() != 0) {
					fDefaultBuildSpecList.add(defaultSpec, 0);
				} else {
					fDefaultBuildSpecList.add(fNone, 0);
				}
				fDefaultBuildSpecList.select(0);
			}
		}
	}

   	//------------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#updateModelFromUI()
	 */
	protected void updateModelFromUI() {
		// Support first, then specs. The support validity check reads isAnyBuildSpecEnabled(),
		// which the spec update sets afterwards.
		updateSupportModelFromUI();
		updateSpecsModelFromUI();
	}

   	//------------------------------------------------------------------------------

   	protected void updateSupportModelFromUI() {
   		if (fBuildSupportInUpdate) return;
   		
   		fBuildSupportInUpdate = true;
   		// Only project properties store a build command; on other pages the text is ignored here.
   		if (isProjectProperties()) {
	   		String command = fBuildCommand.getText();
	   		
	   		// Modify the command to remove new lines
	   		if (command.indexOf('\n') != -1) {
	   			command = command.replaceAll("\\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
	   			if (command.indexOf('\r') != -1) {
	   				command = command.replaceAll("\\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
	   			}
	   		}
	   		
	   		getBuildInfo().setBuildCommand(command);
   		}
   		
   		// The page is marked invalid only when build support is on, the build type is the IDE type
   		// and no spec is enabled. Any other combination clears the error.
   		if (!isAnyBuildSpecEnabled() && isIDEBuildType() && fBuildSupportOn.getSelection()){
   		    setErrorMessage(Messages.WRBuildPropertyTab_Managed_build_without_Specs_error);
   		    setValid(false);
   		} else {
   		    setErrorMessage(null);
   		    setValid(true);
   		}
   		
   		// Enablement is refreshed last, after validity, so it reflects the radio and table state
   		// just read.
   		enableTabContents();
   		fBuildSupportInUpdate = false;
   	}
   	
   	protected void updateSpecsModelFromUI() {
   		if (fBuildSpecsInUpdate) return;

   		fBuildSpecsInUpdate = true;
   		
   		// retrieve all defined spec
   		TableItem[] allItems = fBuildSpecsList.getTable().getItems();

   		// Collects the text of every row, checked or not. Project properties later store this as
   		// the full spec list.
   		String[] availableBuildSpecs = new String[allItems.length];
   		for (int i = 0; i < allItems.length; i++) {
   		    availableBuildSpecs[i] = allItems[i].getText();
   		}
   		
   		// retrieve enabled specs
   		Object[] enabledItems = fBuildSpecsList.getCheckedElements();

   		// A fixed-size view over the checked elements. It is only read, and later replaced by
   		// null.
   		List<Object> enabledSpecs = Arrays.asList(enabledItems);
   		
   		// check if has default debug mode or default spec
   		if (!isPreferenceBuildProps()) {
   		   	if (isProjectProperties()) {
   		   	    // update default spec
   			   	String defaultBuildSpec = fDefaultBuildSpecList.getText();
   			   	fDefaultBuildSpecList.removeAll();
   			   	if (!enabledSpecs.isEmpty()) {
   			   		fDefaultBuildSpecList.setItems(enabledSpecs.toArray(new String[enabledSpecs.size()]));
   			   		// Keeps the previous default when it is still checked, otherwise falls back to
   			   		// the first checked spec. Example: default "B" with "B" unchecked and "A","C"
   			   		// checked makes "A" the default.
   			   		if (enabledSpecs.contains(defaultBuildSpec)) {
   			   			fDefaultBuildSpecList.select(fDefaultBuildSpecList.indexOf(defaultBuildSpec));
   			   		} else {
		   				fDefaultBuildSpecList.select(0);
						defaultBuildSpec = (String)enabledSpecs.get(0);
   			   		}
   			   		getBuildInfo().setDefaultBuildSpec(defaultBuildSpec);
   			   		// The active spec must also be an enabled spec. If it was unchecked, the first
   			   		// checked spec becomes active.
   			   		if (!enabledSpecs.contains(getActiveBuildSpec())) {
   			   			setActiveBuildSpec((String)enabledSpecs.get(0));
   			   		}
   			   	} else {
   			   		fDefaultBuildSpecList.add(fNone, 0);
   			   		fDefaultBuildSpecList.select(0);
   			   		getBuildInfo().setDefaultBuildSpec(""); //$NON-NLS-1$
   			   		setActiveBuildSpec(""); //$NON-NLS-1$
   			   	}
		   	}
   			// update debug mode
	   		getBuildInfo().setDefaultDebugMode(fDefaultDebugMode.getSelection());
   		} else {
		    // On the preference page the default combo does not exist. The active spec is compared
		    // with the checked specs, and the model default is moved to the first checked spec
		    // only when the active one is not checked.
		    String defaultBuildSpec = getActiveBuildSpec();
		    if (!enabledSpecs.isEmpty() && !enabledSpecs.contains(defaultBuildSpec)) {
				getBuildInfo().setDefaultBuildSpec((String)enabledSpecs.get(0));
		    }
			getBuildInfo().setDefaultDebugMode(isDebugMode());
   		}
   		
   		
   		// update UI
   		setAnyBuildSpecEnabled(!enabledSpecs.isEmpty());
   		if (isProjectProperties()) {
   			// Passes only the checked specs, so callers of updateSelectedBuildSpecs see the
   			// enabled subset.
   			updateSelectedBuildSpecs(enabledSpecs.toArray(new String[enabledSpecs.size()]), null);
   		}
   		if (isProjectProperties()) {
			// build specs
		    getBuildInfo().setBuildSpec(availableBuildSpecs);
		}
   		
   		// The stored list is replaced by null when every spec or no spec is checked. With 3 rows
   		// and 3 checked, null is stored; with 2 of 3 checked, the 2-name list is stored.
   		if (availableBuildSpecs.length == enabledSpecs.size() || enabledSpecs.isEmpty()) {
   			// all specs are enabled or no spec enabled
   			enabledSpecs = null;
   		}
			getAttributes().setAttribute("BuildSupportForBuildSpecs", enabledSpecs); //$NON-NLS-1$
   		
   		enableTabContents();
   		fBuildSpecsInUpdate = false;
   	}
   	
   	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#updateUIFromModel()
	 */
	protected void updateUIFromModel() {
		// Support before specs, the same order updateModelFromUI uses.
		updateSupportUIFromModel();
		updateSpecsUIFromModel();
	}
   	
   	protected void updateSupportUIFromModel() {
   		if (fBuildSupportInUpdate) return;

   		fBuildSupportInUpdate = true;
   		
   		// The two radios are set as opposites from the same isDisabledBuildSupport() value, so
   		// exactly one is selected.
   		fBuildSupportOn.setSelection(!isDisabledBuildSupport());
   		fGenMakefile.setSelection(isIDEBuildType());
		fBuildSupportOff.setSelection(isDisabledBuildSupport());
		// Setting this text fires the modify listener. The write-back it triggers returns at once
		// because fBuildSupportInUpdate is still true.
		fBuildCommand.setText(getBuildInfo().getBuildCommand());
		
   		// Same validity rule as updateSupportModelFromUI, so the page state matches whichever
   		// direction ran last.
   		if (!isAnyBuildSpecEnabled() && isIDEBuildType() && fBuildSupportOn.getSelection()){
   		    setErrorMessage(Messages.WRBuildPropertyTab_Managed_build_without_Specs_error);
   		    setValid(false);
   		} else {
   		    setErrorMessage(null);
   		    setValid(true);
   		}
   		
   		enableTabContents();
   		fBuildSupportInUpdate = false;
   	}
   	
   	protected void updateSpecsUIFromModel() {
   		if (fBuildSpecsInUpdate) return;

   		fBuildSpecsInUpdate = true;
   		    		
   		TableItem[] allItems = fBuildSpecsList.getTable().getItems();
 
   		// When IDE build support is on, the table has rows and no enabled-spec list is stored,
   		// every row is checked and any error is cleared. This is the counterpart of storing null
   		// when all specs are enabled.
   		if (isIDEBuildSupport() && allItems.length != 0 && !getAttributes().hasAttribute("BuildSupportForBuildSpecs")) { //$NON-NLS-1$
			fBuildSpecsList.setAllChecked(true);
   		    setErrorMessage(null);
   		    setValid(true);
   		}
   		
   		// retrieve enabled specs
   		Object[] enabledItems = fBuildSpecsList.getCheckedElements();		
   		
   		// The checked elements are copied into a String array; each element is one of the name
   		// Strings added to the table.
   		String[] enabledBuildSpecs = new String[enabledItems.length];
   		for (int i = 0; i < enabledItems.length; i++) {
   		    String buildSpec = (String) enabledItems[i];
   		    enabledBuildSpecs[i] = buildSpec;
   		}
   		
   		// update UI
		setAnyBuildSpecEnabled(enabledItems.length != 0);
   		if (isProjectProperties()) {
   			updateSelectedBuildSpecs(enabledBuildSpecs, null);
   		}
   		// check if has default debug mode or default spec
   		if (!isPreferenceBuildProps()){
   			// Only the debug flag is read back here. The default-spec combo is rebuilt by
   			// updateBuildSpecs and updateSpecsModelFromUI.
   			fDefaultDebugMode.setSelection(getBuildInfo().getDefaultDebugMode());
   		}
   		
   		enableTabContents();
   		fBuildSpecsInUpdate = false;
   	}
   	
   	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#handleBuildPropertyChange(int, java.lang.String)
	 */
	protected void handleBuildPropertyChange(final int iType, String data) {
   		// Only codes 7 and 8 are handled, as commented below; all other codes are ignored.
   		switch (iType) {
   		case 7:
   			// model reloaded
   			updateUIFromModel();
   			break;
		case 8:
			// refresh build spec list from model
			fBuildSpecsList.getTable().removeAll();
			// Rebuilds the table from the model's spec list. The checked set is the stored
			// enabled-spec list, or every spec when none is stored, matching the null-means-all
			// rule of updateSpecsModelFromUI.
			String[] specs = getBuildInfo().getBuildSpec();
			fBuildSpecsList.add(specs);
		   	String[] enabledSpecs = new String[0];
			if (getAttributes().hasAttribute("BuildSupportForBuildSpecs")) { //$NON-NLS-1$
				List<?> specList = (List<?>)getAttributes().getAttribute("BuildSupportForBuildSpecs"); //$NON-NLS-1$
				// toArray with a zero-length String array returns a new array of the list's size.
				enabledSpecs = specList.toArray(enabledSpecs);
			} else {
				enabledSpecs = specs;
			}
			fBuildSpecsList.setCheckedElements(enabledSpecs);
			
			String defaultSpec = getBuildInfo().getDefaultBuildSpec();
			// Unlike the model-from-UI path, this passes every spec together with the model
			// default.
			updateSelectedBuildSpecs(specs, defaultSpec);
			break;
   		default:
   			break;
   		}
   	}

   	/**
   	 * Recomputes which widgets are enabled from the current radio, table and page state. Every
   	 * update method and the selection listener call this, so it reads widget state directly rather
   	 * than cached values.
   	 */
   	protected void enableTabContents() {
   		boolean bIDEBSP = isIDEBuildSupport();
   		boolean bBSPAvailable = !isDisabledBuildSupport();
   		boolean bProject = isProjectProperties();
		boolean bBSPEnabled = fBuildSpecsList.getCheckedElements().length != 0;
		boolean bSpecAvailable = fBuildSpecsList.getTable().getItemCount() != 0;
		// Rename and Copy need exactly one selected row, because their handlers read a single
		// selection index. Delete accepts any non-zero count.
		boolean bSingleSpecSelected = fBuildSpecsList.getTable().getSelectionCount() == 1;
   		boolean bSpecSelected = fBuildSpecsList.getTable().getSelectionCount() != 0;
   		boolean bBSPOff = fBuildSupportOff.getSelection();
   		
   		// Only project properties can switch build support or edit the command. The command
   		// widgets are also disabled while the Off radio is selected.
   		fBuildSupportOn.setEnabled(bProject);
   		fBuildSupportOff.setEnabled(bProject);
  		fBuildCommandLabel.setEnabled(bProject && !bBSPOff);
		fBuildCommand.setEnabled(bProject && !bBSPOff);
		fBuildCommandVariables.setEnabled(bProject && !bBSPOff);
		
		fSpecsTitle.setEnabled(bBSPAvailable);
		fSpecsGroup.setEnabled(bBSPAvailable);
		fEnableAllBuildSpecs.setEnabled(bBSPAvailable && bSpecAvailable);
		fDisableAllBuildSpecs.setEnabled(bBSPAvailable && bSpecAvailable);
		fBuildSpecsList.getTable().setEnabled(bBSPAvailable);
		
		// Looks up the project's platform subtype. When it equals the string tested here, New is
		// disabled; buttonPressed repeats the test and returns early.
		boolean bDiab = getResource() != null && 
        					WRProjectPropertyManager.getInstance().
        					getPlatform(getResource().getProject()).
        					getSubType().equals("diab");
		fNewBuildSpec.setEnabled(bBSPAvailable && bProject && (!bDiab));

		fRenameBuildSpec.setEnabled(bProject && bSingleSpecSelected);
		fCopyBuildSpec.setEnabled(bProject && bSingleSpecSelected);
		fDeleteBuildSpec.setEnabled(bProject && bSpecSelected);
		
		if (!isPreferenceBuildProps()) {
			fImportBuildSpecs.setEnabled(bBSPAvailable && bProject);
			// The default-spec controls need at least one checked spec. The debug checkbox needs
			// IDE build support instead of build support being available.
			fDefaultBuildSpecLabel.setEnabled(bProject && bBSPEnabled && bBSPAvailable);
			fDefaultBuildSpecList.setEnabled(bProject && bBSPEnabled && bBSPAvailable);
			fDefaultDebugMode.setEnabled(bProject && bBSPEnabled && bIDEBSP);
		}
   	}
   	
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 1025:
			// build support on
			if (fBuildSupportOn.getSelection()) {
				// Stores 1 for the IDE build type and 2 otherwise. Off stores 0.
				// updateSpecsUIFromModel then runs and may check all specs when no enabled list is
				// stored.
				Integer iSupport = isIDEBuildType() ? 
						Integer.valueOf(1) : 
						Integer.valueOf(2);
				getAttributes().setAttribute("BuildSupportEnabled", iSupport); //$NON-NLS-1$
				updateSupportModelFromUI();
				updateSpecsUIFromModel();
				fireBuildPropertyChange(1, null);
				enableAll();
			}
			break;
		case 1026:
			// build support off
			if (fBuildSupportOff.getSelection()) {
				getAttributes().setAttribute("BuildSupportEnabled", //$NON-NLS-1$
						Integer.valueOf(0));
				updateSupportModelFromUI();
				updateSpecsUIFromModel();
				fireBuildPropertyChange(1, null);
				enableAll();
			}
			break;
		case 1031:
			// enable all build specs
			fBuildSpecsList.setAllChecked(true);
			updateSpecsModelFromUI();
			updateSupportUIFromModel();
			fireBuildPropertyChange(2, null);
			enableAll();
			break;
		case 1032:
			// disable all build specs
			fBuildSpecsList.setAllChecked(false);
			updateSpecsModelFromUI();
			updateSupportUIFromModel();
			fireBuildPropertyChange(2, null);
			enableAll();
			break;
		case 1033:
			// new build spec
			if ((getResource() != null && 
					WRProjectPropertyManager.getInstance().
					getPlatform(getResource().getProject()) != null && 
					WRProjectPropertyManager.getInstance().
					getPlatform(getResource().getProject()).
					getSubType().equals("diab"))) return;
			InputDialog dialog = new InputDialog(getShell(),
				Messages.WRBuildPropertyTab_New_Build_Spec,
				Messages.WRBuildPropertyTab_Name_colon,
				"", //$NON-NLS-1$
				new BuildSpecValidator());
			if (dialog.open() == Dialog.OK) {
				String newBuildSpec = dialog.getValue();
			   	// The new name is appended, checked and selected as the last row. The select uses
			   	// getItemCount() - 1 and depends on the new row being added at the end.
			   	fBuildSpecsList.add(newBuildSpec);
			   	fBuildSpecsList.setChecked(newBuildSpec, true);
			   	fBuildSpecsList.getTable().select(fBuildSpecsList.getTable().getItemCount() - 1);
				updateSpecsModelFromUI();
				// The model is updated first so the new spec is in the stored list. Then the
				// spec's redirection directory is mapped to its own name.
				getBuildInfo().putRedirectionDir(newBuildSpec, newBuildSpec);
				updateSupportUIFromModel();
				fireBuildPropertyChange(3, null);
				enableAll();
			}
			break;
		case 1034:
			// import build specs
			if (MessageDialog.openConfirm(getShell(), 
			    Messages.WRBuildPropertyTab_Import_Build_Specs,
    			    Messages.WRBuildPropertyPage_DataSaveWarning)) {
				if (saveData(false, false)) {
					saveAll(true);
					if (getResource() != null) {
						WRImportBuildWizard wiz = new WRImportBuildWizard();
						wiz.init(PlatformUI.getWorkbench(),new StructuredSelection(getResource()));
						WizardDialog dlg = new WizardDialog(getShell(),wiz);
						if (dlg.open() == Dialog.OK) {
							// After the wizard finishes, the model is reloaded. When
							// initializeData succeeds, the table is rebuilt with the same
							// null-means-all rule as event code 8.
							if (initializeData()) {
								fBuildSpecsList.getTable().removeAll();
								String[] specs = getBuildInfo().getBuildSpec();
								fBuildSpecsList.add(specs);
							   	String[] enabledSpecs = new String[0];
								if (getAttributes().hasAttribute("BuildSupportForBuildSpecs")) { //$NON-NLS-1$
									List<?> specList = (List<?>)getAttributes().getAttribute("BuildSupportForBuildSpecs"); //$NON-NLS-1$
									enabledSpecs = specList.toArray(enabledSpecs);
								} else {
									enabledSpecs = specs;
								}
								fBuildSpecsList.setCheckedElements(enabledSpecs);
								fireBuildPropertyChange(8, null);
								fireBuildPropertyChange(3, null);
								updateSpecsModelFromUI();
								updateSupportUIFromModel();
							}
						}
					}					
				}
			}
			break;
		case 1035:
			// rename build spec
			if (MessageDialog.openConfirm(getShell(), 
			    Messages.WRBuildPropertyTab_Rename_Build_Spec,
			    Messages.WRBuildPropertyPage_DataSaveWarning)) {
					
				// Uses the single selected row; enableTabContents enables Rename only when exactly
				// one row is selected.
				TableItem item = fBuildSpecsList.getTable().getItem(fBuildSpecsList.getTable().getSelectionIndex());
				String buildSpec = item.getText(0);
				boolean checked = fBuildSpecsList.getChecked(buildSpec);
				dialog = new InputDialog(getShell(),
					Messages.WRBuildPropertyTab_Rename_Build_Spec,
					Messages.WRBuildPropertyTab_New_name,
					buildSpec,
					new BuildSpecValidator());
				if (dialog.open() == Dialog.OK) {
					String newBuildSpec = dialog.getValue();
					// The new name is added, the old one removed and its checked state carried
					// over, all before the model update, so the stored lists already show the new
					// name.
					fBuildSpecsList.add(newBuildSpec);
					fBuildSpecsList.remove(buildSpec);
					fBuildSpecsList.setChecked(newBuildSpec, checked);
				   	fBuildSpecsList.getTable().select(fBuildSpecsList.getTable().getItemCount() - 1);
					updateSpecsModelFromUI();
					updateSupportUIFromModel();
					fireBuildPropertyChange(3, null);
					enableAll();
					// Once the page data is saved, the build manager renames the spec on the
					// resource, or in the attributes on the preference page, with the final flag
					// true. Then all data is saved and reloaded. The redirection mapping is set
					// and code 7 refreshes the UI before a second save.
					if (saveData(false, false)) {
						if (getResource() != null) {
							WRBuildManager.modifyBuildSpec(getResource(), true, buildSpec, newBuildSpec, true);
						} else if (isPreferenceBuildProps()) {
							WRBuildManager.modifyBuildSpec(getAttributes(), buildSpec, newBuildSpec, true);
							saveAttributes();
						}
						saveAll(true);
						if (initializeData()) {
							getBuildInfo().putRedirectionDir(newBuildSpec, newBuildSpec);
							fireBuildPropertyChange(7, null);
							saveData(true, false);
						}
					}
				}
			}
			break;
		case 1036:
			// copy build spec
			if (MessageDialog.openConfirm(getShell(), 
			    Messages.WRBuildPropertyTab_Copy_Build_Spec,
			    Messages.WRBuildPropertyPage_DataSaveWarning)) {
			    				
				TableItem item = fBuildSpecsList.getTable().getItem(fBuildSpecsList.getTable().getSelectionIndex());
				String buildSpec = item.getText(0);
				// The copy takes the source row's checked state. The source row stays in the
				// table, unlike Rename.
				boolean checked = fBuildSpecsList.getChecked(buildSpec);
				dialog = new InputDialog(getShell(),
					Messages.WRBuildPropertyTab_Copy_Build_Spec,
					Messages.WRBuildPropertyTab_Name_of_copy,
					buildSpec,
					new BuildSpecValidator());
				if (dialog.open() == Dialog.OK) {
					String newBuildSpec = dialog.getValue();
			   		fBuildSpecsList.add(newBuildSpec);
					fBuildSpecsList.setChecked(newBuildSpec, checked);
				   	fBuildSpecsList.getTable().select(fBuildSpecsList.getTable().getItemCount() - 1);
					updateSpecsModelFromUI();
					updateSupportUIFromModel();
					fireBuildPropertyChange(3, null);
					enableAll();
					if (saveData(false, false)) {
						if (getResource() != null) {
							// Passes false as the last flag where Rename passes true, and the
							// original spec is kept. After the reload, code 7 is fired before the
							// new spec's redirection mapping is set.
							WRBuildManager.modifyBuildSpec(getResource(), true, buildSpec, newBuildSpec, false);
						} else if (isPreferenceBuildProps()) {
							WRBuildManager.modifyBuildSpec(getAttributes(), buildSpec, newBuildSpec, false);
							saveAttributes();
						}
						saveAll(true);
						if (initializeData()) {
							fireBuildPropertyChange(7, null);
							getBuildInfo().putRedirectionDir(newBuildSpec, newBuildSpec);
							updateSupportUIFromModel();
							fireBuildPropertyChange(3, null);
							saveData(true, false);
						}
					}
				}
			}
			break;
		case 1037:
			// delete build specs
			if (MessageDialog.openConfirm(
				getShell(), 
				Messages.WRBuildPropertyTab_Delete_Build_Spec,
				Messages.WRBuildPropertyPage_DataSaveWarning)) {
				// Deletion needs two confirmations: the unsaved-data warning, then the question
				// about removing the spec's related data.
				if (MessageDialog.openQuestion(
					getShell(), 
					Messages.WRBuildPropertyTab_Delete_Build_Spec,
					Messages.WRBuildPropertyTab_Really_delete_selected_build_spec_and_all_its_related_data)) {
					ArrayList<String> buildSpecs = new ArrayList<String>();
					TableItem[] selection = fBuildSpecsList.getTable().getSelection();
					// Names are collected before their rows are removed, so the later
					// build-manager calls still know which specs to delete.
					for (int i = 0; i < selection.length; i++) {
						String buildSpec = selection[i].getText(0);
						buildSpecs.add(buildSpec);
						fBuildSpecsList.remove(buildSpec);
					}
					// Selects the first remaining row so the Delete button stays usable; with an
					// empty table nothing is selected.
					if (fBuildSpecsList.getTable().getItemCount() != 0) {
						fBuildSpecsList.getTable().select(0);
					}
					updateSpecsModelFromUI();
					updateSupportUIFromModel();
					fireBuildPropertyChange(3, null);
					enableAll();
					if (saveData(false, false)) {
						// Each deleted spec is passed to modifyBuildSpec with a null new name. On
						// the preference page the attributes are saved after each one.
						for (int i = 0; i < buildSpecs.size(); i++) {
							if (getResource() != null) {
								WRBuildManager.modifyBuildSpec(getResource(), true, buildSpecs.get(i), null, true);
							} else if (isPreferenceBuildProps()) {
								WRBuildManager.modifyBuildSpec(getAttributes(), buildSpecs.get(i), null, true);
								saveAttributes();
							}
						}
						saveAll(true);
						if (initializeData()) {
							fireBuildPropertyChange(7, null);
						}
					}
				}
			}
			break;
		case 1038:
			// default debug mode
			updateModelFromUI();
			break;
		default:
			break;
		}
	}
}
