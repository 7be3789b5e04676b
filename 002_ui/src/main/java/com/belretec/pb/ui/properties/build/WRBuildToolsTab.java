/*
 * Builds and drives the "Build Tools" tab of the build property page. The tab has a read-only
 * combo of build tools taken from getBuildInfo(), tool-wide signature and target-generation
 * settings, and per-build-spec derived signature, command and flag fields. updateUIFromModel
 * copies the selected tool's values into the widgets, and updateModelFromUI writes widget values
 * back. Both share the fBuildToolsInUpdate guard, so text set in one direction does not trigger
 * the other, and both end in enableTabContents, which recomputes enablement from page kind,
 * selected tool and selected spec. Widget listeners, buttonPressed and handleBuildPropertyChange
 * are the entry points; rename, copy and delete also save and reload the data before refreshing
 * the combo.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.buildtooloptions.WRBuildToolOptionsManager;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRLabelButton;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.validators.WRBuildNameValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Build properties - "Build Tools" tab.
 */
public class WRBuildToolsTab extends WRAbstractBuildPropertyTab {

	// message for a new empty build tool name
	public static final String		fEmptyBuildToolNameMessage			= Messages.WRBuildPropertyTab_Enter_build_tool_name;
	// message for a duplicate build tool name
	public static final String		fDoublicateBuildToolNameMessage		= Messages.WRBuildPropertyTab_Build_tool_name_already_exists;

	// flag that signals that the model is currently updated
	private boolean					fBuildToolsInUpdate;

	// build tool
	private Label					fBuildToolLabel;																	// label
	/**
	 * Items are build tool names from keysBuildTool(); the selected text is the key every method
	 * here passes to fetchBuildTool, and a selection index of -1 means no tool.
	 */
	public Combo					fBuildTool;																			// combo box
	private Button					fNewBuildTool;																		// "New..." button
	private Button					fRenameBuildTool;																	// "Rename..." button
	private Button					fCopyBuildTool;																		// "Copy..." button
	private Button					fDeleteBuildTool;																	// "Delete..."button

	// build tool signatures
	private Label					fSignaturesLabel;																	// label
	/**
	 * Tool-wide value written with setSignatures; unlike the fields in the build spec group it is
	 * not keyed by the selected spec.
	 */
	public Text						fSignatures;																		// text box

	// build target type
	private Group					fTargetGenerationGroup;																// group
	/**
	 * Paired with fBuildTargetIsTarget: updateUIFromModel sets the two as complements of
	 * isTargetObject, and only this radio's events reach buttonPressed.
	 */
	private Button					fBuildTargetIsObject;																// radio button "Build target is an object"
	private Button					fBuildTargetIsTarget;																// radio button "Build target is a build target"
	/**
	 * Enabled only while fBuildTargetIsObject is unselected, and cleared when that radio is
	 * selected, so an object output is never stored as passable from this tab.
	 */
	private Button					fBuildTargetIsPassable;																// check box "Build target can be passed
																														// to other build tools"

	// build spec specific settings
	private Group					fSelectedBuildSpecBuildToolGroup;													// group
	// derived signature
	private Label					fDerivedSignatureLabel;																// label
	/**
	 * Per-spec value; an empty trimmed entry is not stored and marks the page invalid in
	 * updateModelFromUI.
	 */
	public Text						fDerivedSignature;																	// text box
	// command
	private Label					fCommandLabel;																		// label
	/**
	 * Multi-line editor, but line breaks are flattened to spaces before the command is stored for
	 * the spec.
	 */
	public Text						fCommand;																			// text box
	/**
	 * Enabled only for a real spec whose command is not reported as inherited, outside project
	 * properties.
	 */
	private WRLabelButton			fClearOverriddenCommand;															// tool tip button "Clear overridden
																														// command"
	// tool flags
	private WRLabelButton			fToolFlagsLabel;																	// button that opens the tool flags dialog
	/**
	 * Per-spec flags; edits here and through the options dialog opened by fToolFlagsLabel both end
	 * in putToolFlags for the selected spec.
	 */
	public Text						fToolFlags;																			// text box
	private WRLabelButton			fClearOverriddenToolFlags;															// tool tip button "Clear overridden
																														// tool flags"
	// debug flags
	private Label					fDebugFlagsGroupLabel;																// label
	/**
	 * Opens the same options dialog as fToolFlagsLabel, but starting on the debug mode command
	 * line.
	 */
	private WRLabelButton			fDebugFlagsLabel;																	// button that opens the tool flags dialog
	/**
	 * Stored as typed; gets a grey background when isDebugMode() is false, and its edits write the
	 * model without firing a property change.
	 */
	public Text						fDebugFlags;																		// text box
	private WRLabelButton			fClearOverriddenDebugFlags;															// tool tip button "Clear overridden
																														// debug flags"
	// non-debug flags
	private WRLabelButton			fNonDebugFlagsLabel;																// button that opens the tool flags dialog
	/**
	 * Mirror of fDebugFlags: greyed while in debug mode, stored as typed, and edits fire no
	 * property change.
	 */
	public Text						fNonDebugFlags;																		// text box
	private WRLabelButton			fClearOverriddenNonDebugFlags;														// tool tip button "Clear overridden
																														// non-debug flags"

	/**
	 * Validator for build tool names.
	 */
	class BuildToolValidator implements IInputValidator {
		/**
		 * Constructor.
		 */
		public BuildToolValidator() {
			super();
		}

		/**
		 * Returns null to accept a name, or the message to show. It checks in order: empty,
		 * already in the combo, then WRBuildNameValidator. For example, with the combo holding
		 * "gcc" and "as", "gcc" yields the duplicate message. Because the current name is also in
		 * the combo, the rename and copy dialogs reject an unchanged name.
		 */
		public String isValid(String newText) {
			if (newText == null || newText.length() == 0) {
				return fEmptyBuildToolNameMessage;
			} else {
				// check for already existing build tool name
				String items[] = fBuildTool.getItems();
				// Compares against the widget's current items, not the build info, so a tool only
				// added to the model but not the combo is not seen here.
				for( int i = 0; i < items.length; i++ ) {
					if (newText.equals(items[i])) {
						return fDoublicateBuildToolNameMessage;
					}
				}
				// check for valid build tool name
				IStatus status = WRBuildNameValidator.validateBuildName(newText);
				// Any non-OK status passes its own message through to the input dialog.
				if(!status.isOK()) {
					return status.getMessage();
				}
				else {
					return null;
				}
			}
		}

	}

	/**
	 * Constructor.
	 * @param container
	 */
	protected WRBuildToolsTab(WRAbstractBuildPropertyPage container) {
		super(container);
	}

	/**
	 * Creates this tab page.
	 * @param folder
	 */
	protected void createTabContents(TabFolder folder) {
		// Creates the widgets top to bottom in the tab's single-column grid: tool row, signatures,
		// output group, and build spec group. Listeners are attached as each field is made.
		GridData gridData;

		// "Build Tools" tab.
		Composite buildToolsTab = new Composite(folder, SWT.NONE);
		buildToolsTab.setFont(folder.getFont());
		buildToolsTab.setLayout(new GridLayout());
		buildToolsTab.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// "Build tool" group
		Composite buildToolGroup = new Composite(buildToolsTab, SWT.NONE);
		buildToolGroup.setFont(buildToolsTab.getFont());
		// Three columns: label, combo and button group; the separator and signatures text below
		// span the remaining columns.
		GridLayout layoutToolGroup = new GridLayout(3, false);
		layoutToolGroup.marginHeight = 0;
		layoutToolGroup.marginWidth = 0;
		buildToolGroup.setLayout(layoutToolGroup);
		buildToolGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// build tool (label, combo box and push buttons)
		// label
		fBuildToolLabel = new Label(buildToolGroup, SWT.NONE);
		fBuildToolLabel.setText(Messages.WRBuildPropertyTab_Build_tool);
		fBuildToolLabel.setFont(buildToolGroup.getFont());
		// combo box
		fBuildTool = new Combo(buildToolGroup, SWT.READ_ONLY);
		fBuildTool.setVisibleItemCount(10);
		// Selecting the first item leaves a tool selected whenever any exist; with none, the index
		// stays -1 and enableTabContents disables the tool-dependent controls.
		fBuildTool.setItems(getBuildInfo().keysBuildTool());
		if(getBuildInfo().keysBuildTool().length != 0) fBuildTool.select(0);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 150;
		fBuildTool.setLayoutData(gridData);
		// Reloads the widgets only while the combo is visible, so events on a tab that is not
		// shown do not run updateUIFromModel.
		fBuildTool.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (fBuildTool.isVisible()) {
					updateUIFromModel();
				}
			}
		});

		// group for the push buttons
		Composite buildToolButtonGroup = new Composite(buildToolGroup, SWT.NONE);
		buildToolButtonGroup.setFont(buildToolGroup.getFont());
		// Four equal columns so the New, Rename, Copy and Delete buttons share the same width.
		GridLayout buildToolButtonLayout = new GridLayout(4, true);
		buildToolButtonLayout.marginHeight = 0;
		buildToolButtonLayout.marginWidth = 0;
		buildToolButtonGroup.setLayout(buildToolButtonLayout);
		buildToolButtonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		// push button "New"
		fNewBuildTool = createButton(buildToolButtonGroup, SWT.PUSH, 1058, Messages.WRBuildPropertyTab_New_btn);
		fNewBuildTool.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// push button "Rename"
		fRenameBuildTool = createButton(buildToolButtonGroup, SWT.PUSH, 1059, Messages.WRBuildPropertyTab_Rename_btn);
		fRenameBuildTool.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// push button "Copy"
		fCopyBuildTool = createButton(buildToolButtonGroup, SWT.PUSH, 1060, Messages.WRBuildPropertyTab_Copy_btn);
		fCopyBuildTool.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// push button "Delete":
		fDeleteBuildTool = createButton(buildToolButtonGroup, SWT.PUSH, 1061, Messages.WRBuildPropertyTab_Delete_btn);
		fDeleteBuildTool.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// separator
		Label buildToolSeparator = new Label(buildToolGroup, SWT.NONE);
		// An empty label spanning all three columns, used only as vertical space between the tool
		// row and the signatures row.
		gridData =  new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		buildToolSeparator.setLayoutData(gridData);

		// build tool signatures
		// label
		fSignaturesLabel = new Label(buildToolGroup, SWT.NONE);
		fSignaturesLabel.setText(Messages.WRBuildPropertyTab_Suffixes);
		fSignaturesLabel.setFont(buildToolGroup.getFont());
		// text box
		fSignatures = new Text(buildToolGroup, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		fSignatures.setFont(buildToolGroup.getFont());
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		// Spans the combo and button columns so the text reaches the row's right edge.
		gridData.horizontalSpan = 2;
		fSignatures.setLayoutData(gridData);
		// Writes the model on each keystroke while visible; outside file properties it also fires
		// change type 5 to the page.
		fSignatures.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fSignatures.isVisible()) {
					updateModelFromUI();
					if (!isFileProperties()) {
						fireBuildPropertyChange(5, null);
					}
				}
			}
		});

		// build target type
		fTargetGenerationGroup = new Group(buildToolsTab, SWT.NONE);
		fTargetGenerationGroup.setText(Messages.WRBuildPropertyTab_Build_ouput_generation);
		fTargetGenerationGroup.setFont(buildToolsTab.getFont());
		fTargetGenerationGroup.setLayout(new GridLayout());
		fTargetGenerationGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Radio ids 1062 and 1063 reach buttonPressed; the target radio below gets -1, which
		// matches no case there.
		fBuildTargetIsObject = createButton(fTargetGenerationGroup, SWT.RADIO,
											1062,
											Messages.WRBuildPropertyTab_Generated_build_target_is_an_object);
		fBuildTargetIsObject.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fBuildTargetIsTarget = createButton(fTargetGenerationGroup, SWT.RADIO,
											-1,
											Messages.WRBuildPropertyTab_Generated_build_target_is_a_build_target);
		fBuildTargetIsTarget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fBuildTargetIsPassable = createButton(fTargetGenerationGroup, SWT.CHECK,
											  1063,
											  Messages.WRBuildPropertyTab_Generated_build_target_can_be_passed);
		GridData gdBuildTargetIsPassable = new GridData(GridData.FILL_HORIZONTAL);
		// Indented under the radios to show the check box depends on the target-type choice.
		gdBuildTargetIsPassable.horizontalIndent = 10;
		fBuildTargetIsPassable.setLayoutData(gdBuildTargetIsPassable);

		// separator
		Label separator = new Label(buildToolsTab, SWT.NONE);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// "Build spec specific settings" group
		fSelectedBuildSpecBuildToolGroup = new Group(buildToolsTab, SWT.NONE);
		fSelectedBuildSpecBuildToolGroup.setText(Messages.WRBuildPropertyTab_Build_spec_specific_settings);
		fSelectedBuildSpecBuildToolGroup.setFont(buildToolsTab.getFont());
		// Two columns: label or label-button group on the left, the edited text on the right.
		fSelectedBuildSpecBuildToolGroup.setLayout(new GridLayout(2, false));
		fSelectedBuildSpecBuildToolGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// derived signature
		// label
		fDerivedSignatureLabel = new Label(fSelectedBuildSpecBuildToolGroup, SWT.NONE);
		fDerivedSignatureLabel.setText(Messages.WRBuildPropertyTab_Derived_signature);
		fDerivedSignatureLabel.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		// text box
		fDerivedSignature = new Text(fSelectedBuildSpecBuildToolGroup, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		fDerivedSignature.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		fDerivedSignature.setLayoutData(gridData);
		// Same pattern as fSignatures: model update while visible, property change unless in file
		// properties.
		fDerivedSignature.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fDerivedSignature.isVisible()) {
					updateModelFromUI();
					if (!isFileProperties()) {
						fireBuildPropertyChange(5, null);
					}
				}
			}
		});

		// command (label and text box)
		// group for the label + push buttons
		Composite cmdLabelGroup = new Composite(fSelectedBuildSpecBuildToolGroup, SWT.NONE);
		cmdLabelGroup.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		GridLayout cmdLabelLayout = new GridLayout(2, false);
		cmdLabelLayout.marginHeight = 0;
		cmdLabelLayout.marginWidth = 0;
		cmdLabelGroup.setLayout(cmdLabelLayout);
		// VERTICAL_ALIGN_BEGINNING keeps the label at the top of the taller multi-line command
		// text.
		cmdLabelGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		// label
		fCommandLabel = new Label(cmdLabelGroup, SWT.NONE);
		fCommandLabel.setText(Messages.WRBuildPropertyTab_Command);
		fCommandLabel.setFont(cmdLabelGroup.getFont());
		fCommandLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// tool tip button "Clear overridden"
		fClearOverriddenCommand = createLabelButton(cmdLabelGroup, 1067, null);
		fClearOverriddenCommand.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// text box
		fCommand = new Text(fSelectedBuildSpecBuildToolGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		fCommand.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 250;
		// Height hint of 40 gives the multi-line command and tool flags fields room for a few
		// wrapped lines.
		gridData.heightHint = 40;
		fCommand.setLayoutData(gridData);
		fCommand.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fCommand.isVisible()) {
					updateModelFromUI();
					if (!isFileProperties()) {
						fireBuildPropertyChange(5, null);
					}
				}
			}
		});

		// tool flags (a button that open the tool flags dialog + text box)
		// group for the label + push buttons
		Composite toolFlagsLabelGroup = new Composite(fSelectedBuildSpecBuildToolGroup, SWT.NONE);
		toolFlagsLabelGroup.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		GridLayout toolFlagsLabelLayout = new GridLayout(2, false);
		toolFlagsLabelLayout.marginHeight = 0;
		toolFlagsLabelLayout.marginWidth = 0;
		toolFlagsLabelGroup.setLayout(toolFlagsLabelLayout);
		toolFlagsLabelGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		// button that open the tool flags dialog
		fToolFlagsLabel = createLabelButton(toolFlagsLabelGroup,
				1064,
				Messages.WRBuildPropertyTab_ToolFlags);
		fToolFlagsLabel.setShowBorderAlways(true);
		fToolFlagsLabel.setToolTipText(Messages.WRBuildPropertyTab_Edit_compoptions_tooltip);
		fToolFlagsLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// tool tip button "Clear overridden"
		fClearOverriddenToolFlags = createLabelButton(toolFlagsLabelGroup, 1068, null);
		fClearOverriddenToolFlags.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// text box
		fToolFlags = new Text(fSelectedBuildSpecBuildToolGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		fToolFlags.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 250;
		gridData.heightHint = 40;
		fToolFlags.setLayoutData(gridData);
		// Tool flag edits fire a property change like the command does, unlike the debug and
		// non-debug flags.
		fToolFlags.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fToolFlags.isVisible()) {
					updateModelFromUI();
					if (!isFileProperties()) {
						fireBuildPropertyChange(5, null);
					}
				}
			}
		});

		// debug flags (a group with label: 2 elements horizontally fixed)
		Composite debugFlagsGroup = new Composite(fSelectedBuildSpecBuildToolGroup, SWT.NONE);
		debugFlagsGroup.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		GridLayout debugFlagsGroupLayout = new GridLayout(2, false);
		debugFlagsGroupLayout.marginHeight = 0;
		debugFlagsGroupLayout.marginWidth = 0;
		debugFlagsGroup.setLayout(debugFlagsGroupLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans both columns so the debug mode heading and its separator occupy a full row.
		gridData.horizontalSpan = 2;
		debugFlagsGroup.setLayoutData(gridData);
		// label
		fDebugFlagsGroupLabel = new Label(debugFlagsGroup, SWT.NONE);
		fDebugFlagsGroupLabel.setText(Messages.WRBuildPropertyTab_Debug_mode_group);
		fDebugFlagsGroupLabel.setFont(debugFlagsGroup.getFont());
		// separator
		Label debugFlagsLabelSeparator = new Label(debugFlagsGroup, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.NO_FOCUS);
		debugFlagsLabelSeparator.setFont(debugFlagsGroup.getFont());
		debugFlagsLabelSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// debug flags (a button that open the tool flags dialog + text box)
		// group for the label + push buttons
		Composite debugFlagsLabelGroup = new Composite(fSelectedBuildSpecBuildToolGroup, SWT.NONE);
		debugFlagsLabelGroup.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		GridLayout debugFlagsLabelLayout = new GridLayout(2, false);
		debugFlagsLabelLayout.marginHeight = 0;
		debugFlagsLabelLayout.marginWidth = 0;
		debugFlagsLabelGroup.setLayout(debugFlagsLabelLayout);
		debugFlagsLabelGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		// button that open the tool flags dialog
		fDebugFlagsLabel = createLabelButton(debugFlagsLabelGroup,
				1065,
				Messages.WRBuildPropertyTab_Debug_mode_flags);
		fDebugFlagsLabel.setShowBorderAlways(true);
		fDebugFlagsLabel.setToolTipText(Messages.WRBuildPropertyTab_Edit_compoptions_tooltip);
		fDebugFlagsLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// tool tip button "Clear overridden"
		fClearOverriddenDebugFlags = createLabelButton(debugFlagsLabelGroup, 1069, null);
		fClearOverriddenDebugFlags.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// text box
		fDebugFlags = new Text(fSelectedBuildSpecBuildToolGroup, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		fDebugFlags.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		fDebugFlags.setLayoutData(gridData);
		// Only writes the model; no property change is fired for debug flag edits.
		fDebugFlags.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fDebugFlags.isVisible()) {
					updateModelFromUI();
				}
			}
		});

		// non-debug flags (a button that open the tool flags dialog + text box)
		// group for the label + push buttons
		Composite nonDebugFlagsLabelGroup = new Composite(fSelectedBuildSpecBuildToolGroup, SWT.NONE);
		nonDebugFlagsLabelGroup.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		GridLayout nonDebugFlagsLabelLayout = new GridLayout(2, false);
		nonDebugFlagsLabelLayout.marginHeight = 0;
		nonDebugFlagsLabelLayout.marginWidth = 0;
		nonDebugFlagsLabelGroup.setLayout(nonDebugFlagsLabelLayout);
		nonDebugFlagsLabelGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		// button that open the tool flags dialog
		fNonDebugFlagsLabel = createLabelButton(nonDebugFlagsLabelGroup,
				1066,
				Messages.WRBuildPropertyTab_Non_debug_mode_flags);
		fNonDebugFlagsLabel.setShowBorderAlways(true);
		fNonDebugFlagsLabel.setToolTipText(Messages.WRBuildPropertyTab_Edit_compoptions_tooltip);
		fNonDebugFlagsLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// tool tip button "Clear overridden"
		fClearOverriddenNonDebugFlags = createLabelButton(nonDebugFlagsLabelGroup, 1070, null);
		fClearOverriddenNonDebugFlags.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// text box
		fNonDebugFlags = new Text(fSelectedBuildSpecBuildToolGroup, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		fNonDebugFlags.setFont(fSelectedBuildSpecBuildToolGroup.getFont());
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 250;
		fNonDebugFlags.setLayoutData(gridData);
		// Same as fDebugFlags: model update only, no property change.
		fNonDebugFlags.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fNonDebugFlags.isVisible()) {
					updateModelFromUI();
				}
			}
		});

		// create tab item
		TabItem buildToolsTabItem = new TabItem(folder, SWT.NONE);
		buildToolsTabItem.setText(Messages.WRBuildPropertyPage_Build_Tools);
		// The icon comes from the plug-in image registry, and the tab item hosts the composite
		// built above.
		buildToolsTabItem.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildTools));
		buildToolsTabItem.setControl(buildToolsTab);
	}

	/**
	 * Update model from UI.
	 */
	protected void updateModelFromUI() {
		// maintain consistent state
		if (fBuildToolsInUpdate) {
			// Returns early while an update is in progress, which is how modify events raised by
			// updateUIFromModel's setText calls are ignored.
			return;
		}
		// Set before any widget writes so the colour and enablement changes below cannot re-enter
		// either update method; cleared again at the end.
		fBuildToolsInUpdate = true;

		IWRBuildInterfaces.IBuildTool buildTool = null;
		String selectedSpec = getSelectedBuildSpec();

		// determine effective build tool
		String tool = null;
		// For file properties the tool comes from the file: the first entry whose key is a suffix
		// of getFileSignature(). HashMap order is unspecified, so with overlapping suffixes the
		// chosen tool follows map order. For example, name "main.c" and key ".c" mapped to "cc"
		// selects "cc".
		if(isFileProperties()) { 											// file properties
			HashMap<String,String> objectBuildToolSignatures = getObjectBuildToolSignatures();
			// find return value for given signature.
			String name = getFileSignature();
			if (name != null) {
				for(Map.Entry<String,String> entry : objectBuildToolSignatures.entrySet()) {
					String suffix = entry.getKey();
					if(name.endsWith(suffix)) {
						tool = entry.getValue();
						break;
					}
				}
			}
		}
		// Only a non-empty matched name changes the combo; if no item equals it, the previous
		// selection stays unless it was cleared just above.
		if(tool != null && tool.length() != 0) {
			// In target properties the selection is cleared first, so a name missing from the
			// combo leaves index -1 and no tool is written.
			if(isTargetProperties()) {
				fBuildTool.deselectAll();
			}
			for(int i = 0; i < fBuildTool.getItemCount(); i++) {
				if(tool.equals(fBuildTool.getItem(i))) {
					fBuildTool.select(i);
					break;
				}			
			}
		}
		// The tool is looked up by the combo text only when an item is selected; fetchBuildTool
		// may still return null, which takes the no-tool branch.
		if(fBuildTool.getSelectionIndex() != -1) buildTool = getBuildInfo().fetchBuildTool(fBuildTool.getText());

		if (buildTool != null) {
			// Tool-wide values are written whatever build spec is selected.
			buildTool.setSignatures(fSignatures.getText());
			buildTool.setTargetObject(fBuildTargetIsObject.getSelection());
			buildTool.setTargetPassAble(fBuildTargetIsPassable.getSelection());

			// Per-spec values are written only for a real spec: non-null, non-empty and not fNone.
			if(selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
				// set derived file signatures
				String derivedSig = fDerivedSignature.getText().trim();
				// An empty derived signature is neither stored nor accepted. The page shows an
				// error and is set invalid, and the model keeps its previous value for the spec.
				if(derivedSig.length() > 0 ) {
					buildTool.putDerivedFileSignatures(selectedSpec, derivedSig);
					setErrorMessage(null);
					setValid(true);
				}
				else {
					setErrorMessage(Messages.WRBuildPropertyTab_Empty_derived_Signature);
					setValid(false);
				}
				String command = fCommand.getText();
				// Flattening runs only when a newline is present: each \n becomes a space, then
				// any \r is removed. For example, "a\r\nb" becomes "a\r b" and then "a b"; text
				// with only \r is kept as is.
				if(command.indexOf('\n') != -1 ) {
					command = command.replaceAll("\\n", " ");
					if(command.indexOf('\r') != -1) command = command.replaceAll("\\r", "");
				}
				buildTool.putCommand(selectedSpec, command);
				// Tool flags get the same flattening as the command because their field is
				// multi-line as well.
				String toolFlags = fToolFlags.getText();
				if(toolFlags.indexOf('\n') != -1 ) {
					toolFlags = toolFlags.replaceAll("\\n", " ");
					if(toolFlags.indexOf('\r') != -1) toolFlags = toolFlags.replaceAll("\\r", "");
				}
				buildTool.putToolFlags(selectedSpec, toolFlags);
				// Debug and non-debug flags come from single-line fields and are stored without
				// change.
				buildTool.putDebugFlags(selectedSpec, fDebugFlags.getText());
				buildTool.putNonDebugFlags(selectedSpec, fNonDebugFlags.getText());
			}

			if(selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
				// color settings
				// foreground color
				fCommand.setForeground(getForeground(buildTool.isCommandInherited(selectedSpec)));
				fToolFlags.setForeground(getForeground(buildTool.isToolFlagsInherited(selectedSpec)));
				if(isDebugMode()) {
					fDebugFlags.setBackground(null);
					fNonDebugFlags.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
				}
				else {
					fDebugFlags.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
					fNonDebugFlags.setBackground(null);
				}
				fDebugFlags.setForeground(getForeground(buildTool.isDebugFlagsInherited(selectedSpec)));
				fNonDebugFlags.setForeground(getForeground(buildTool.isNonDebugFlagsInherited(selectedSpec)));
			}
			else {
				// no build spec selection
				fCommand.setForeground(null);
				fToolFlags.setForeground(null);
				fDebugFlags.setForeground(null);
				fNonDebugFlags.setForeground(null);
				fDebugFlags.setBackground(null);
				fNonDebugFlags.setBackground(null);
			}
		}
		else {
			// no build tool selection
			fCommand.setForeground(null);
			fToolFlags.setForeground(null);
			fDebugFlags.setForeground(null);
			fNonDebugFlags.setForeground(null);
			fDebugFlags.setBackground(null);
			fNonDebugFlags.setBackground(null);
		}
			
		// Enablement is recomputed after every write, because the puts above can change
		// inheritance and therefore which clear buttons apply.
		enableTabContents();

		fBuildToolsInUpdate = false;
	}

	/**
	 * Update UI from model.
	 */
	protected void updateUIFromModel() {
		// maintain consistent state
		if (fBuildToolsInUpdate) {
			return;
		}
		// setText below fires the ModifyListeners, which call updateModelFromUI. With the flag set
		// they return at once, so half-loaded widgets are never written back.
		fBuildToolsInUpdate = true;

		IWRBuildInterfaces.IBuildTool buildTool = null;
		String selectedSpec = getSelectedBuildSpec();

		// determine effective build tool
		if(isFileProperties()) { 											// file properties
			// Same suffix lookup as updateModelFromUI, so both directions act on the same tool for
			// a file.
			String tool = null;
			HashMap<String,String> objectBuildToolSignatures = getObjectBuildToolSignatures();
			// find return value for given signature.
			String name = getFileSignature();
			if (name != null) {
				for(Map.Entry<String,String> entry : objectBuildToolSignatures.entrySet()) {
					String suffix = entry.getKey();
					if(name.endsWith(suffix)) {
						tool = entry.getValue();
						break;
					}
				}
			}
			if(tool != null && tool.length() != 0) {
				if(isTargetProperties()) {
					fBuildTool.deselectAll();
				}
				for(int i = 0; i < fBuildTool.getItemCount(); i++) {
					if(tool.equals(fBuildTool.getItem(i))) {
						fBuildTool.select(i);
						break;
					}			
				}
			}
		}

		// With index -1 the tool stays null and the widgets are cleared below.
		if(fBuildTool.getSelectionIndex() != -1) buildTool = getBuildInfo().fetchBuildTool(fBuildTool.getText());

		if (buildTool != null) {
			fSignatures.setText(buildTool.getSignatures());
			fBuildTargetIsObject.setSelection(buildTool.isTargetObject());
			// The radios are set as complements; a tool with isTargetObject false shows the build
			// target radio selected.
			fBuildTargetIsTarget.setSelection(!buildTool.isTargetObject());
			fBuildTargetIsPassable.setSelection(buildTool.isTargetPassAble());

			// Per-spec values load only for a real spec; otherwise the spec fields are emptied so
			// they do not show another spec's values.
			if(selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
				// build spec specific settings to UI
				fDerivedSignature.setText(buildTool.fetchDerivedFileSignatures(selectedSpec));
				fCommand.setText(buildTool.fetchCommand(selectedSpec));
				fToolFlags.setText(buildTool.fetchToolFlags(selectedSpec));
				fDebugFlags.setText(buildTool.fetchDebugFlags(selectedSpec));
				fNonDebugFlags.setText(buildTool.fetchNonDebugFlags(selectedSpec));
				// foreground color
				fCommand.setForeground(getForeground(buildTool.isCommandInherited(selectedSpec)));
				fToolFlags.setForeground(getForeground(buildTool.isToolFlagsInherited(selectedSpec)));
				if(isDebugMode()) {
					fDebugFlags.setBackground(null);
					fNonDebugFlags.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
				}
				else {
					fDebugFlags.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
					fNonDebugFlags.setBackground(null);
				}
				fDebugFlags.setForeground(getForeground(buildTool.isDebugFlagsInherited(selectedSpec)));
				fNonDebugFlags.setForeground(getForeground(buildTool.isNonDebugFlagsInherited(selectedSpec)));
			}
			else {
				// clear UI
				fDerivedSignature.setText("");
				fCommand.setText("");
				fToolFlags.setText("");
				fDebugFlags.setText("");
				fNonDebugFlags.setText("");
				// no build spec selection
				fCommand.setForeground(null);
				fToolFlags.setForeground(null);
				fDebugFlags.setForeground(null);
				fNonDebugFlags.setForeground(null);
				fDebugFlags.setBackground(null);
				fNonDebugFlags.setBackground(null);
			}
		}
		else {
			// clear UI
			fSignatures.setText("");
			fBuildTargetIsObject.setSelection(false);
			fBuildTargetIsTarget.setSelection(false);
			fBuildTargetIsPassable.setSelection(false);
			// no build tool selection
			fCommand.setForeground(null);
			fToolFlags.setForeground(null);
			fDebugFlags.setForeground(null);
			fNonDebugFlags.setForeground(null);
			fDebugFlags.setBackground(null);
			fNonDebugFlags.setBackground(null);
			fDerivedSignature.setText("");
			fCommand.setText("");
			fToolFlags.setText("");
			fDebugFlags.setText("");
			fNonDebugFlags.setText("");
		}

		// Runs after the load so enablement reflects the tool and spec just shown.
		enableTabContents();

		fBuildToolsInUpdate = false;
	}

	/**
	 * Updates the UI depending on the build property change.
	 */
	protected void handleBuildPropertyChange(int iType, String data) {
		// Dispatches on the change type sent by the page; unlisted types are ignored.
		switch (iType) {
			case 4 :
			case 7 :
				// select the build tool of the target
				String tool = getTargetBuildTool();
				if(tool != null && tool.length() != 0) {
					for(int i = 0; i < fBuildTool.getItemCount(); i++) {
						if(tool.equals(fBuildTool.getItem(i))) {
							fBuildTool.select(i);
							break;
						}			
					}
				}
				updateUIFromModel();
				break;
			case 8 :
				// reload the build tool list
				fBuildTool.setItems(getBuildInfo().keysBuildTool());
				if(getBuildInfo().keysBuildTool().length != 0) fBuildTool.select(0);
				break;
			case 9 :
			case 10 :
				// Types 9 and 10 only reload the widgets for the current tool and spec.
				updateUIFromModel();
				break;
			default :
				break;
		}
	}

	/**
	 * Enable UI controls.
	 * Must be deactivated if build tool is not selected.
	 */
	protected void enableTabContents() {
		// Each control's state is a conjunction of these flags. For example, in project properties
		// bProject is true, so the tool buttons may enable but every clear-override button stays
		// disabled.
		boolean bProject = isProjectProperties();
		boolean bBSPEnabled = isAnyBuildSpecEnabled() && isIDEBuildSupport();
		// Checked separately from selection so the combo is disabled when there are no tools to
		// pick.
		boolean bToolAvailable = getBuildInfo().keysBuildTool().length != 0;
		boolean bToolSelected = false;
		IWRBuildInterfaces.IBuildTool buildTool = null;
		String selectedSpec = getSelectedBuildSpec();
		// Only a null check. An empty or fNone spec still enables the per-spec fields, while the
		// clear buttons below require a real spec.
		boolean bSpecSelected = selectedSpec != null;
		if(fBuildTool.getSelectionIndex() != -1) {
			buildTool = getBuildInfo().fetchBuildTool(fBuildTool.getText());
			bToolSelected = buildTool != null;
		}

		boolean bEnableClearCmd = false;
		boolean bEnableClearToolFlags = false;
		boolean bEnableClearDebugFlags = false;
		boolean bEnableClearNonDebugFlags = false;

		// Clear buttons need a non-project page, a selected tool and a real spec; each is enabled
		// only when its value is not inherited.
		if(!bProject && bBSPEnabled && bToolSelected && bSpecSelected && selectedSpec != null
				&& selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
			// inherited value won't be possible to clear
			bEnableClearCmd = !buildTool.isCommandInherited(selectedSpec);
			bEnableClearToolFlags = !buildTool.isToolFlagsInherited(selectedSpec);
			bEnableClearDebugFlags = !buildTool.isDebugFlagsInherited(selectedSpec);
			bEnableClearNonDebugFlags = !buildTool.isNonDebugFlagsInherited(selectedSpec);
		}

		fBuildToolLabel.setEnabled(bBSPEnabled);
		// The combo is disabled in file properties because the tool there is chosen from the
		// file's suffix.
		fBuildTool.setEnabled(bBSPEnabled && !isFileProperties() && bToolAvailable);
		// Creating, renaming, copying and deleting tools and editing tool-wide settings are
		// allowed only in project properties.
		fNewBuildTool.setEnabled(bProject && bBSPEnabled);
		fRenameBuildTool.setEnabled(bProject && bBSPEnabled && bToolSelected);
		fCopyBuildTool.setEnabled(bProject && bBSPEnabled && bToolSelected);
		fDeleteBuildTool.setEnabled(bProject && bBSPEnabled && bToolSelected);
		fSignaturesLabel.setEnabled(bProject && bBSPEnabled && bToolSelected);
		fSignatures.setEnabled(bProject && bBSPEnabled && bToolSelected);
		fTargetGenerationGroup.setEnabled(bProject && bBSPEnabled && bToolSelected);
		fBuildTargetIsObject.setEnabled(bProject && bBSPEnabled && bToolSelected);
		fBuildTargetIsTarget.setEnabled(bProject && bBSPEnabled && bToolSelected);
		// Passable is disabled while "object" is selected, matching the clearing done in
		// buttonPressed.
		fBuildTargetIsPassable.setEnabled(bProject && bBSPEnabled && bToolSelected && !fBuildTargetIsObject.getSelection());
		fSelectedBuildSpecBuildToolGroup.setEnabled(bBSPEnabled && bToolSelected);
		// Derived signatures are editable only at project level, while command and flags can also
		// be edited at other levels.
		fDerivedSignatureLabel.setEnabled(bProject && bBSPEnabled && bToolSelected && bSpecSelected);
		fDerivedSignature.setEnabled(bProject && bBSPEnabled && bToolSelected && bSpecSelected);
		fCommandLabel.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		fCommand.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		fToolFlagsLabel.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		fToolFlags.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		fDebugFlagsGroupLabel.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		fDebugFlagsLabel.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		fDebugFlags.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		fNonDebugFlagsLabel.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		fNonDebugFlags.setEnabled(bBSPEnabled && bToolSelected && bSpecSelected);
		// These flags are false unless the condition above held.
		fClearOverriddenCommand.setEnabled(bEnableClearCmd);
		fClearOverriddenToolFlags.setEnabled(bEnableClearToolFlags);
		fClearOverriddenDebugFlags.setEnabled(bEnableClearDebugFlags);
		fClearOverriddenNonDebugFlags.setEnabled(bEnableClearNonDebugFlags);
	}

	/**
	 * Checks whether any build target of the project uses the given build tool.
	 * @param toolName build tool name
	 * @return <code>true</code> if the build tool is used by any build target
	 */
	private boolean isToolReferencedByTarget(String toolName) {
		// Linear scan over the build targets of the resource's project; the first target naming
		// the tool ends it.
		boolean bFound = false;
		List<IWRBuildTargetElement.IWRBuildTarget> buildTargets = WRProjectPropertyManager.getInstance().getBuildTargets(getResource().getProject());
		for(int i = 0; i < buildTargets.size(); i++) {
			// equals is called on toolName, so a target with a null tool name never matches.
			if(toolName.equals(buildTargets.get(i).getBuildToolName())) {
				bFound = true;
				break;
			}
		}
		return bFound;
	}

	/**
	 * UI event
	 * @param buttonId id of the selected entity
	 */
	protected void buttonPressed(int buttonId) {
		// Dispatches on the ids given to the buttons in createTabContents; unknown ids do nothing.
		switch (buttonId) {

			// New: the validator forces a non-empty, unused, valid name before the tool is created
			// in the page's build info.
			case 1058: {	// "New"
				InputDialog dialog = new InputDialog(getShell(),
													 Messages.WRBuildPropertyTab_New_Build_Tool,
													 Messages.WRBuildPropertyTab_Name_colon, "", new BuildToolValidator());
				if (dialog.open() == Window.OK) {
					// create new build tool
					String newBuildTool = dialog.getValue();
					IWRBuildInterfaces.IBuildTool newTool = getBuildInfo().createBuildTool(newBuildTool);
					// Each spec gets an empty command and debug flags and a derived signature of
					// "*". This is non-empty, so the page stays valid when such a spec is shown.
					newTool.setSignatures("");
					newTool.setTargetObject(false);
					newTool.setTargetPassAble(false);
					String specs[] = getBuildInfo().getBuildSpec();
					for( int iSpec = 0; iSpec < specs.length; iSpec++) {
						newTool.putCommand(specs[iSpec], "");
						newTool.putDebugFlags(specs[iSpec], "");
						newTool.putDerivedFileSignatures(specs[iSpec], "*");
					}
					// add new build tool
					fBuildTool.add(newBuildTool);						
					// add appends, so the last index is the new tool; unlike rename, copy and
					// delete, nothing is saved here.
					fBuildTool.select(fBuildTool.getItemCount()-1);	
					updateUIFromModel();
					fireBuildPropertyChange(6, null);
				}
			}
			break;

			case 1059: {	// "Rename"
				// The selection index is assumed valid; Rename is enabled only when a tool is
				// selected.
				String buildTool = fBuildTool.getItem(fBuildTool.getSelectionIndex());
				// A tool used by any build target cannot be renamed; the error is shown and
				// nothing changes.
				if(isToolReferencedByTarget(buildTool)) {
					MessageDialog.openError(getShell(),
											Messages.WRBuildPropertyTab_Rename_Build_Tool,
											Messages.WRBuildPropertyTab_Renaming_selected_build_tool_is_not_possible);
					break;
				}
				// Renaming saves the page, so the user first confirms the data-save warning.
				if(MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Rename_Build_Tool, Messages.WRBuildPropertyPage_DataSaveWarning)) {
					InputDialog dialog = new InputDialog(getShell(),
														 Messages.WRBuildPropertyTab_Rename_Build_Tool,
														 Messages.WRBuildPropertyTab_New_name, buildTool, new BuildToolValidator());
					if (dialog.open() == Window.OK) {
						// rename build tool
						String newBuildTool = dialog.getValue();
						// The new name is added to the page's build info before saveData, so it is
						// part of what gets saved.
						getBuildInfo().createBuildTool(newBuildTool);
						// When saveData returns false the rename stops here and the combo is left
						// unchanged.
						if(saveData(false, false)) {
							// With a resource the rename goes through WRBuildManager and the old
							// tool is removed from the stored build info; preference pages apply
							// it to the attributes instead.
							if(getResource() != null) {
								WRBuildManager.modifyBuildTool(getResource(), true, buildTool, newBuildTool, true);
								IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildManager.getBuildInfo(getResource());
								buildInfo.removeBuildTool(buildTool);
								buildInfo.saveBuildInfo();
							}
							else if(isPreferenceBuildProps()) {
								WRBuildManager.modifyBuildTool(getAttributes(), buildTool, newBuildTool, true);
								saveAttributes();
								getBuildInfo().removeBuildTool(buildTool);
							}
							fBuildTool.remove(buildTool);
							saveAll(true);
							// The combo gets the new name only after initializeData reloads
							// successfully; it is appended, so its position may differ from
							// keysBuildTool order.
							if(initializeData()) {
								fireBuildPropertyChange(7, null);
								// add new build tool
								fBuildTool.add(newBuildTool);						
								fBuildTool.select(fBuildTool.getItemCount()-1);	
								updateUIFromModel();
							}
						}
					}
				}
			}
			break;

			case 1060: {	// "Copy"
				// Copy confirms the save warning before reading the selection. The dialog starts
				// with the current name, so the validator requires a different one.
				if(MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Copy_Build_Tool, Messages.WRBuildPropertyPage_DataSaveWarning)) {
					String buildTool = fBuildTool.getItem(fBuildTool.getSelectionIndex());
					InputDialog dialog = new InputDialog(getShell(),
														 Messages.WRBuildPropertyTab_Copy_Build_Tool,
														 Messages.WRBuildPropertyTab_Name_of_copy, buildTool, new BuildToolValidator());
					if (dialog.open() == Window.OK) {
						// add copied build tool
						String newBuildTool = dialog.getValue();
						// The copy's name is created in the page's build info, then saved before
						// WRBuildManager copies the settings.
						getBuildInfo().createBuildTool(newBuildTool);
						if(saveData(false, false)) {
							if(getResource() != null) {
								WRBuildManager.modifyBuildTool(getResource(), true, buildTool, newBuildTool, false);
							}
							else if(isPreferenceBuildProps()) {
								WRBuildManager.modifyBuildTool(getAttributes(), buildTool, newBuildTool, false);
								saveAttributes();
							}
							saveAll(true);
							if(initializeData()) {
								fireBuildPropertyChange(7, null);
								// add new build tool
								fBuildTool.add(newBuildTool);						
								fBuildTool.select(fBuildTool.getItemCount()-1);	
								updateUIFromModel();
							}
						}
					}
				}
			}
			break;

			case 1061: {	// "Delete"
				// Delete has the same preconditions as Rename: a selected tool that no build
				// target references.
				String buildTool = fBuildTool.getItem(fBuildTool.getSelectionIndex());
				if(isToolReferencedByTarget(buildTool)) {
					MessageDialog.openError(getShell(),
											Messages.WRBuildPropertyTab_Delete_Build_Tool,
											Messages.WRBuildPropertyTab_Deleting_selected_build_tool_is_not_possible);
					break;
				}
				if(MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Delete_Build_Tool, Messages.WRBuildPropertyPage_DataSaveWarning)) {
					// After the save warning a second question confirms the deletion itself.
					if(MessageDialog.openQuestion(getShell(),
												  Messages.WRBuildPropertyTab_Delete_Build_Tool,
												  Messages.WRBuildPropertyTab_Really_delete_selected_build_tool)) {
						// first delete build tool on dialog
						fBuildTool.remove(buildTool);
						// With no tools left the selection stays -1, and updateUIFromModel clears
						// all fields.
						if(fBuildTool.getItemCount() != 0) fBuildTool.select(0);
						getBuildInfo().removeBuildTool(buildTool);
						updateUIFromModel();
						fireBuildPropertyChange(6, null);
						// remove build tool depending on buildInfo
						if(saveData(false, false)) {
							if(getResource() != null) {
								WRBuildManager.modifyBuildTool(getResource(), true, buildTool, null, true);
							}
							else if(isPreferenceBuildProps()) {
								WRBuildManager.modifyBuildTool(getAttributes(), buildTool, null, true);
								saveAttributes();
							}
							saveAll(true);
							if(initializeData()) {
								fireBuildPropertyChange(6, null);
							}
						}
					}
				}
			}
			break;

			// SWT sends selection events to both the newly selected and the deselected radio, so
			// this case also runs when switching back to "build target".
			case 1062: {	// "Build target is an object"
				if (fBuildTargetIsObject.getSelection()) {
					String buildTool = fBuildTool.getItem(fBuildTool.getSelectionIndex());
					// A tool referenced by a target cannot become object-producing; the radios are
					// reverted and the case exits before the model is written.
					if(isToolReferencedByTarget(buildTool)) {
						MessageDialog.openError(getShell(),
												Messages.WRBuildPropertyTab_Generated_build_target_is_an_object,
												Messages.WRBuildPropertyTab_Generated_build_target_is_an_object_is_not_possible);
						fBuildTargetIsObject.setSelection(false);
						fBuildTargetIsTarget.setSelection(true);
						break;
					}
					// Object output is not passable, so the check box is cleared before the model
					// is written.
					fBuildTargetIsPassable.setSelection(false);
				}
				updateModelFromUI();
				fireBuildPropertyChange(5, null);
			}
			break;

			case 1063: {	// "Build target can be passed"
				updateModelFromUI();
				fireBuildPropertyChange(5, null);
			}
			break;

			// The three flags buttons share one dialog that edits all three values for the
			// selected spec.
			case 1064: 	// tool flags
			case 1065:	// debug flags
			case 1066: {	// non-debug flags
				String selectedSpec = getSelectedBuildSpec();
				// Without a selected tool or spec no dialog opens; fNone is not excluded here.
				if(fBuildTool.getSelectionIndex() == -1 || selectedSpec == null) break;
				IWRBuildInterfaces.IBuildTool buildTool = getBuildInfo().fetchBuildTool(fBuildTool.getText());
				if (buildTool != null) {
					// Keys are the localized label strings, and the dialog returns its values
					// under the same keys.
					HashMap<String,String> toolOptions = new HashMap<String,String>();
					toolOptions.put(Messages.WRBuildPropertyTab_Edit_ToolFlags, buildTool.fetchToolFlags(selectedSpec));
					toolOptions.put(Messages.WRBuildPropertyTab_Edit_Debug_mode_flags, buildTool.fetchDebugFlags(selectedSpec));
					toolOptions.put(Messages.WRBuildPropertyTab_Edit_Non_debug_mode_flags, buildTool.fetchNonDebugFlags(selectedSpec));
					String defaultCMDLine = Messages.WRBuildPropertyTab_Edit_ToolFlags;
					// The starting command line follows the button. For example, id 1065 starts on
					// the debug mode flags entry, and 1064 keeps the tool flags default.
					if(buttonId == 1065) 			defaultCMDLine = Messages.WRBuildPropertyTab_Edit_Debug_mode_flags;
					else if(buttonId == 1066)	defaultCMDLine = Messages.WRBuildPropertyTab_Edit_Non_debug_mode_flags;

					IWRBuildToolOptionsDialog dialog  =	WRBuildToolOptionsManager.getInstance().getBuildToolOptionsDialog(getShell(),
																														  toolOptions,
																														  defaultCMDLine,
																														  getProjectPlatform(),
																														  getProjectType(),
																														  selectedSpec,
																														  fBuildTool.getText());
					// The manager may provide no dialog for this platform and project type; the
					// user is then told editing is unavailable.
					if (dialog != null) {
						if (dialog.openAndOk()) {
							toolOptions = dialog.getCommandLines();
							// All three values are read back from the returned map; a missing key
							// yields null, which is stored as is.
							buildTool.putToolFlags(selectedSpec, toolOptions.get(Messages.WRBuildPropertyTab_Edit_ToolFlags));
							buildTool.putDebugFlags(selectedSpec, toolOptions.get(Messages.WRBuildPropertyTab_Edit_Debug_mode_flags));
							buildTool.putNonDebugFlags(selectedSpec, toolOptions.get(Messages.WRBuildPropertyTab_Edit_Non_debug_mode_flags));
							updateUIFromModel();
						}
					} 
					else {
						MessageDialog.openInformation(getShell(), Messages.WRBuildPropertyTab_No_edit_title, Messages.WRBuildPropertyTab_No_edit_message);
					}
				}
			}
			break;

			case 1067:	// clear overridden command
			case 1068:	// clear overridden tool flags
			case 1069:	// clear overridden debug flags
			// The four clear buttons pass null for their own value and the selected spec. The
			// reload then recolours the fields and re-evaluates which clear buttons stay enabled.
			case 1070: {	// clear overridden non-debug flags
				String selectedSpec = getSelectedBuildSpec();
				if(fBuildTool.getSelectionIndex() == -1 || selectedSpec == null) break;
				IWRBuildInterfaces.IBuildTool buildTool = getBuildInfo().fetchBuildTool(fBuildTool.getText());
				// Unlike the dialog case, clearing requires a real spec, matching the condition
				// that enables these buttons.
				if (buildTool != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
					if(buttonId == 1067) 				buildTool.putCommand(selectedSpec, null);
					else if(buttonId == 1068)		buildTool.putToolFlags(selectedSpec, null);
					else if(buttonId == 1069)		buildTool.putDebugFlags(selectedSpec, null);
					else if(buttonId == 1070)	buildTool.putNonDebugFlags(selectedSpec, null);
					updateUIFromModel();
				}
			}
			break;
			default:
				break;
		}
	}

}
