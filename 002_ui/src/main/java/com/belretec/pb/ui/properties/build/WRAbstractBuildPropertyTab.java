package com.belretec.pb.ui.properties.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRLabelButton;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.runtime.jni.Env;
import com.belretec.runtime.utils.UtilityEnvironment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Base class for one tab of the build properties page. It holds no model state of its own: data,
 * saving and validity all go through the owning page container.
 */
public abstract class WRAbstractBuildPropertyTab {
	/*
	 * Local button IDs
	 */
	protected static final int BUILDSUPPORTON_ID 				= 1025;
	protected static final int BUILDSUPPORTOFF_ID 				= 1026;
	protected static final int PASSOBJECTS_ID 					= 1027;
	protected static final int PASSRECEIVED_ID 					= 1028;
	protected static final int CLEAR_PASSOBJECTS_ID 			= 1029;
	protected static final int CLEAR_PASSRECEIVED_ID 			= 1030;
	protected static final int ENABLEALLBUILDSPECS_ID 			= 1031;
	protected static final int DISABLEALLBUILDSPECS_ID 			= 1032;
	protected static final int NEWBUILDSPEC_ID					= 1033;
	protected static final int IMPORTBUILDSPEC_ID 				= 1034;
	protected static final int RENAMEBUILDSPEC_ID 				= 1035;
	protected static final int COPYBUILDSPEC_ID 				= 1036;
	protected static final int DELETEBUILDSPEC_ID 				= 1037;
	protected static final int DEFAULTDEBUGMODE_ID 				= 1038;
	protected static final int DEBUGMODE_ID 					= 1039;
	protected static final int NEWBUILDTARGET_ID				= 1040;
	protected static final int RENAMEBUILDTARGET_ID 			= 1041;
	protected static final int COPYBUILDTARGET_ID 				= 1042;
	protected static final int DELETEBUILDTARGET_ID 			= 1043;
	protected static final int PASSBUILDTARGET_ID 				= 1044;
	protected static final int DEFAULTBUILDTARGETREFERENCES_ID 	= 1045;
	protected static final int RESETBUILDTARGETREFERENCES_ID 	= 1046;
	protected static final int UPBUILDTARGETREFERENCE_ID 		= 1047;
	protected static final int DOWNBUILDTARGETREFERENCE_ID 		= 1048;
	protected static final int CHECKMARKALLTARGETREFS_ID 		= 1049;
	protected static final int UNCHECKMARKALLTARGETREFS_ID		= 1050;
	protected static final int ADDOTHERTARGETREFS_ID 			= 1051;
	protected static final int REMOVEOTHERTARGETREFS_ID 		= 1052;
	protected static final int NEWBUILDACTION_ID 				= 1053;
	protected static final int EDITBUILDACTION_ID 				= 1054;
	protected static final int RENAMEBUILDACTION_ID 			= 1055;
	protected static final int COPYBUILDACTION_ID 				= 1056;
	protected static final int REMOVEBUILDACTION_ID 			= 1057;
	protected static final int NEWBUILDTOOL_ID 					= 1058;
	protected static final int RENAMEBUILDTOOL_ID 				= 1059;
	protected static final int COPYBUILDTOOL_ID 				= 1060;
	protected static final int DELETEBUILDTOOL_ID 				= 1061;
	protected static final int BUILDTARGETISOBJECT_ID 			= 1062;
	protected static final int BUILDTARGETISPASSABLE_ID 		= 1063;
	protected static final int EDITTOOLFLAGS_ID 				= 1064;
	protected static final int EDITDEBUGFLAGS_ID 				= 1065;
	protected static final int EDITNONDEBUGFLAGS_ID 			= 1066;
	protected static final int CLEAR_OVERRIDDEN_COMMAND_ID 		= 1067;
	protected static final int CLEAR_OVERRIDDEN_TOOLFLAGS_ID 	= 1068;
	protected static final int CLEAR_OVERRIDDEN_DBGFLAGS_ID 	= 1069;
	protected static final int CLEAR_OVERRIDDEN_NONDBGFLAGS_ID 	= 1070;
	protected static final int NEWGLOBALBUILDMACRO_ID 			= 1071;
	protected static final int EDITGLOBALBUILDMACRO_ID 			= 1072;
	protected static final int RENAMEGLOBALBUILDMACRO_ID 		= 1073;
	protected static final int COPYGLOBALBUILDMACRO_ID 			= 1074;
	protected static final int DELETEGLOBALBUILDMACRO_ID 		= 1075;
	protected static final int CLEAR_OVERRIDDEN_GLOBALMACRO_ID 	= 1076;
	protected static final int NEWBUILDMACRO_ID 				= 1077;
	protected static final int EDITBUILDMACRO_ID 				= 1078;
	protected static final int RENAMEBUILDMACRO_ID 				= 1079;
	protected static final int COPYBUILDMACRO_ID 				= 1080;
	protected static final int DELETEBUILDMACRO_ID 				= 1081;
	protected static final int CLEAR_OVERRIDDEN_MACRO_ID 		= 1082;
	protected static final int BROWSEREDIRECTIONROOTDIR_ID 		= 1083;
	protected static final int DEFAULTREDIRECTIONDIR_ID 		= 1084;
	protected static final int GENERATEINCLUDEPATHS_ID 			= 1085;
	protected static final int EDITINCLUDEPATH_ID 				= 1086;
	protected static final int ADDINCLUDEPATH_ID 				= 1087;
	protected static final int ADDINCLUDEPATHTOALL_ID 			= 1088;
	protected static final int DELETEINCLUDEPATH_ID 			= 1089;
	protected static final int DELETEINCLUDEPATHFROMALL_ID 		= 1090;
	protected static final int UPINCLUDEPATH_ID 				= 1091;
	protected static final int DOWNINCLUDEPATH_ID 				= 1092;
	protected static final int CLEAR_OVERRIDDEN_INCLUDE_ID 		= 1093;
	protected static final int EDITLIBRARY_ID 					= 1094;
	protected static final int ADDLIBRARY_ID 					= 1095;
	protected static final int ADDLIBRARYTOALL_ID 				= 1096;
	protected static final int REMOVELIBRARY_ID 				= 1097;
	protected static final int REMOVELIBRARYFROMALL_ID 			= 1098;
	protected static final int UPLIBRARY_ID 					= 1099;
	protected static final int DOWNLIBRARY_ID 					= 1100;
	protected static final int CLEAR_OVERRIDDEN_LIBRARY_ID 		= 1101;
	protected static final int EDITSYMBOL_ID 					= 1102;
	protected static final int ADDSYMBOL_ID 					= 1103;
	protected static final int ADDSYMBOLTOALL_ID 				= 1104;
	protected static final int REMOVESYMBOL_ID 					= 1105;
	protected static final int REMOVESYMBOLFROMALL_ID 			= 1106;
	protected static final int UPSYMBOL_ID 						= 1107;
	protected static final int DOWNSYMBOL_ID 					= 1108;
	protected static final int CLEAR_OVERRIDDEN_SYMBOL_ID 		= 1109;
	protected static final int ADD_TGT_CONTENT_ID 				= 1110;
	protected static final int ADD_CONTAINER_TGT_CONTENT_ID 	= 1111;
	protected static final int UP_TGT_CONTENT_ID 				= 1112;
	protected static final int DOWN_TGT_CONTENT_ID 				= 1113;
	protected static final int TOGGLE_RECURSIVE_TGT_CONTENT_ID 	= 1114;
	protected static final int ADD_TGT_EXCLUDE_FILE_ID 			= 1115;
	protected static final int ADD_TGT_EXCLUDE_FOLDER_ID 		= 1116;
	protected static final int REMOVE_TGT_EXCLUDE_ID 			= 1117;
	
	/*
	 * Buildsupport had been changed
	 */
	protected static final int BUILD_SUPPORT_CHANGED			=  1;
	/*
	 * Selected buildspecs has been changed
	 */
	protected static final int ENABLED_BUILD_SPECS_CHANGED		=  2;
	/*
	 * Buildspecs has been changed
	 */
	protected static final int BUILD_SPECS_CHANGED				=  3;
	/*
	 * Buildtargets has been changed
	 */
	protected static final int BUILD_TARGETS_CHANGED			=  4;
	/*
	 * Content of buildtool in a buildspec has been changed
	 */
	protected static final int BUILD_TOOL_CONTENT_CHANGED		=  5;
	/*
	 * Buildtools has been changed
	 */
	protected static final int BUILD_TOOLS_CHANGED				=  6;
	/*
	 * All other changes
	 */
	protected static final int VALIDATE_ALL_NEEDED				=  7;
	/*
	 * Preferences have been changed
	 */
	protected static final int PREFS_PROPERTIES_CHANGED			=  8;
	/*
	 * Debug mode has been changed
	 */
	protected static final int DEBUG_MODE_CHANGED				=  9;
	/*
	 * Overriden tool commands has been changed
	 */
	protected static final int TOOL_COMMANDS_CHANGED			= 10;
	
	public static final int SPEC_COMBO_WIDTH					= 300;
	protected static final int COMBO_WIDTH						= 150;
	protected static final int TEXT_WIDTH						= 250;
	
	protected static final String fNone							= Messages.WRBuildPropertyTab_None;
	protected static final String fUserDefined					= Messages.WRBuildPropertyTab_User_defined;
	
	/*
	 * Property page container
	 */
	private WRAbstractBuildPropertyPage	fPageContainer		= null;
	
	/**
     * Constructs an instance.
     *
     * @param container Property page container
     */
	protected WRAbstractBuildPropertyTab(WRAbstractBuildPropertyPage container) {
		// Every accessor below forwards to this container, so it must not be null.
		this.fPageContainer = container;
		
	}

    /**
     * The element that owns the page.
     */
	protected final IResource getResource() {
		return fPageContainer.getResource();
	}
	
	/**
     * The platform of the project.
     */
	protected final IWRInstallRegistry.IWRPlatform getProjectPlatform() {
		return fPageContainer.getProjectPlatform();
	}
	
	/**
	 * Obtains the <code>IWRAttributesStore</code> associated with this build
	 * property page
	 * @return the associated <code>IWRAttributesStore</code>
	 */
	protected final IWRAttributesStore getAttributes() {
		return fPageContainer.getAttributes();
	}
	
	/**
	 * Obtains the <code>IWRBuild</code> associated with this type of
	 * project build property.
	 * @return the associated <code>IWRBuild</code>
	 */
	protected final IWRBuild getBuild() {
		return fPageContainer.getBuild();
	}
	
	/**
	 * Creates a note composite through the container page.
	 * @param compositeFont The font used for the composite
	 * @param parent The parent of the composite
	 * @param title The note title
	 * @param message The note message
	 * @return the new composite
	 */
	protected final Composite createNoteComposite(Font compositeFont, Composite parent, String title, String message) {
		return fPageContainer.createNoteComposite(compositeFont, parent, title, message);
	}
	
	/**
	 * Obtains the <code>IWRBuildTargetElement</code> associated with this type of
	 * project build property.
	 * @return the associated <code>IWRBuildTargetElement</code>
	 */
	protected final IWRBuildTargetElement getBuildTargetElement() {
		return fPageContainer.getBuildTargetElement();
	}
	
	/**
	 * Obtains the build target references of this element that are not
	 * excluded.
	 * @return the list of fetched build target references as
	 * references to <code>IWRBuildTargetElement</code>
	 */
	protected final List<IWRBuildTargetElement> getBTERawChildren() {
		return fPageContainer.getBTERawChildren();
	}
	
	/**
	 * Obtains the build target references of this element that are
	 * excluded.
	 * @return the list of fetched build target references as
	 * references to <code>IWRBuildTargetElement</code>
	 */
	protected final List<IWRBuildTargetElement> getBTEExcludedRawChildren() {
		return fPageContainer.getBTEExcludedRawChildren();
	}
	
	/**
     * Obtains the <code>IBuildInfo</code>.
     *
     * @return the <code>IBuildInfo</code> of the container page
     */
	protected final IWRBuildInterfaces.IBuildInfo getBuildInfo() {
		return fPageContainer.getBuildInfo();
	}
	
	/**
	 * Obtains the kind of project type held by this page
	 */
	protected final String getProjectType() {
		return fPageContainer.getProjectType();
	}
	
	/**
	 * Checks whether the project this build page is being configured
	 * for is an IDE-based project
	 * @return true if this build page is for an IDE-based project,
	 * false if not
	 */
	protected final boolean isIDEBuildType() {
		return fPageContainer.isIDEBuildType();
	}
	
	/**
	 * Obtains whether this build properties container is for default build
	 * properties preference
	 * @return true is this build page is for workspace default build properties,
	 * false if not
	 */
	protected final boolean isPreferenceBuildProps() {
		return fPageContainer.isPreferenceBuildProps();
	}
	
	/**
	 * Obtains whether this build properties container is for project properties
	 * @return true is this build page is for project build properties,
	 * false if not
	 */
	protected final boolean isProjectProperties() {
		return fPageContainer.isProjectProperties();
	}
	
	/**
	 * Obtains whether this build properties container is for file properties
	 * @return true is this build page is for file build properties,
	 * false if not
	 */
	protected final boolean isFileProperties() {
		return fPageContainer.isFileProperties();
	}
	
	/**
	 * Obtains whether this build properties container is for target properties
	 * @return true is this build page is for target build properties,
	 * false if not
	 */
	protected final boolean isTargetProperties() {
		return fPageContainer.isTargetProperties();
	}
	
	/**
	 * Obtains the signature associated to the file this page handles
	 * the build settings for
	 * @return the file signature
	 */
	protected final String getFileSignature() {
		return fPageContainer.getFileSignature();
	}
	
	/**
     * Sets the given error message as an error message for this build
     * properties container.
     *
     * @param newMessage the message, or <code>null</code> if no error
     *   message
     */
	public void setErrorMessage(String newMessage) {
		fPageContainer.setErrorMessage(newMessage);
	}
	
	/**
     * Sets the given message as a message for this build properties
     * container.
     *
     * @param newMessage the message, or <code>null</code> if none
     * @param newType the message type
     */
	public void setMessage(String newMessage, int newType) {
		fPageContainer.setMessage(newMessage, newType);
	}
	
	/**
     * Sets whether this build properties container is presently valid.
     *
     * @param b <code>true</code> if valid, and
     *   <code>false</code> if invalid
     */
	public void setValid(boolean b) {
		fPageContainer.setValid(b);
	}
	
	/**
     * Returns whether this build properties container is presently valid.
     *
     * @return <code>true</code>, if valid, and
     *   <code>false</code>, if invalid
     */
	public boolean isValid() {
		return fPageContainer.isValid();
	}
	
	/**
     * Returns this page container's shell.
     *
     * @return the shell of the container page
     */
	public Shell getShell() {
		return fPageContainer.getShell();
	}
	
	/**
     * Initializes data for this project build properties
     *
     * @return true on success
     */
	protected final boolean initializeData() {
		return fPageContainer.initializeData();
	}

	/**
     * Saves the data for this project build properties container
     */
	protected final boolean saveData(boolean update, boolean wasCancel) {
		return fPageContainer.saveData(update, wasCancel);
	}

	/**
	 * Saves all attributes data for this project build properties.
	 */
	protected final void saveAttributes() {
		fPageContainer.saveAttributes();
	}
	
	/**
	 * Saves the resource
	 */
	protected final void saveResource(boolean update) {
		fPageContainer.saveResource(update);
	}
	
	/**
	 * Saves all changes made in the property page
	 */
	protected final boolean saveAll(boolean update) {
		return fPageContainer.saveAll(update);
	}
	
	/**
     * Checks whether IDE support is set on or not
     * @return true if set on, false if not
     */
	protected final boolean isIDEBuildSupport() {
		return fPageContainer.isIDEBuildSupport();
	}
	
	/**
	 * Checks whether this build page's build support is disabled or not
	 * @return true if set disabled, false otherwise
	 */
	protected final boolean isDisabledBuildSupport() {
		return fPageContainer.isDisabledBuildSupport();
	}
	
	/**
	 * Checks whether debug mode is active or not
	 * @return true if debug mode is active, false if in release mode
	 */
	protected final boolean isDebugMode() {
		return fPageContainer.isDebugMode();
	}
	
	/**
	 * Sets debug mode
	 * @param debugMode true to make is as active, false to make the opposite
	 */
	protected final void setDebugMode(boolean debugMode) {
		fPageContainer.setDebugMode(debugMode);
	}

	/**
	 * Checks whether this build spec associated to this build page has at least built spec enabled.
	 * @return true a build spec is enabled at least, false if not
	 */
	protected final boolean isAnyBuildSpecEnabled() {
		return fPageContainer.isAnyBuildSpecEnabled();
	}
	
	/**
	 * Sets the flag that would indicate whether this build page has at least a build spec enabled
	 * @param bAnyEnabled true to use the 'any' enabled state, false otherwise
	 */
	protected final void setAnyBuildSpecEnabled(boolean bAnyEnabled) {
		fPageContainer.setAnyBuildSpecEnabled(bAnyEnabled);
	}
	
	/**
	 * Gets currently active build spec for this project.
	 * @return currently active build spec's name for this build page
	 */
	protected final String getActiveBuildSpec() {
		return fPageContainer.getActiveBuildSpec();
	}
	
	/**
	 * Gets currently selected build spec for this build page. One
	 * difference that stands out from <code>getActiveBuildSpec()</code>'s,
	 * is that the global build properties preference page will use this to
	 * retrieve the default build spec set for the entire workspace.
	 * @return currently selected build spec's name for this build page
	 */
	protected final String getSelectedBuildSpec() {
		// Only the workspace preference page uses the default build spec from the build info.
		// Every other page uses the active spec.
		if (!isPreferenceBuildProps()) {
			return getActiveBuildSpec();
		}
		return getBuildInfo().getDefaultBuildSpec();
	}
	
	/**
	 * Sets currently active build spec for this project
	 * @param spec the name of the build spec to set to active for this build page
	 */
	protected final void setActiveBuildSpec(String spec) {
		fPageContainer.setActiveBuildSpec(spec);
	}
	
	/**
	 * Gets the build tool target execution refers to
	 * @return the build tool set for this target
	 */
	protected final String getTargetBuildTool() {
		return fPageContainer.getTargetBuildTool();
	}
	
	/**
	 * Sets the build tool target execution will refer to
	 * @param tool the build tool's name
	 */
	protected final void setTargetBuildTool(String tool) {
		fPageContainer.setTargetBuildTool(tool);
	}
	
	/**
	 * Gets the name of the build target
	 * @return the name of the build target this page refers to
	 */
	protected final String getTargetName() {
		return fPageContainer.getTargetName();
	}
	
	/**
	 * Gets the build target's output name set for this target
	 * @return the output name set
	 */
	protected final String getTargetOutputName() {
		return fPageContainer.getTargetOutputName();
	}
	
	/**
	 * Sets the name of the output this target execution will produce
	 * @param name the name of the target output
	 */
	protected final void setTargetOutputName(String name) {
		fPageContainer.setTargetOutputName(name);
	}
	
	/**
	 * Checks whether target represented by this build page is passed.
	 * @return true if target is passed, false if not
	 */
	protected final boolean isTargetPassed() {
		return fPageContainer.isTargetPassed();
	}
	
	/**
	 * Sets whether the target represented by this build page is passed.
	 * @param bPassed true if target is passed
	 */
	protected final void setTargetPassed(boolean bPassed) {
		fPageContainer.setTargetPassed(bPassed);
	}
	
	/**
	 * Creates an SWT button that keeps its id as widget data. A selection is passed to
	 * preButtonPressed only while the button is visible, so a hidden button does nothing.
	 */
	protected final Button createButton(Composite parent, int flag, int id, String strTitle) {
		final Button button = new Button(parent, flag);
		button.setData(id);
        button.setText(strTitle);
        button.setFont(parent.getFont());
        button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() instanceof Button) {
					if (((Button)e.getSource()).isVisible())
						preButtonPressed((Integer) e.widget.getData());
				}
			}
		});
		
		return button;
	}
	
	/**
	 * Creates a label button that keeps its id as widget data. With a null title it shows the
	 * "clear level" icon and tooltip in place of text. A mouse-down acts only when the button is
	 * visible and enabled.
	 */
	protected final WRLabelButton createLabelButton(Composite parent, int id, String title) {
		WRLabelButton labelButton = null;
		labelButton = new WRLabelButton(parent);
		labelButton.setData(id);
		if (title != null) {
			labelButton.setText(title);
			labelButton.setFont(parent.getFont());
		} else {
			labelButton.setToolTipText(Messages.WRBuildPropertyTab_clear_level_tooltip);
			labelButton.setEnabledImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_Options_default));
			labelButton.setDisabledImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_Options_default_disabled));
		}
		
		labelButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (e.getSource() instanceof WRLabelButton) {
					// Both checks are needed because a mouse listener also fires on a disabled
					// label button.
					if (((WRLabelButton)e.getSource()).isVisible() && ((WRLabelButton)e.getSource()).isEnabled())
						preButtonPressed((Integer) e.widget.getData());
				}
			}
		});
		
		return labelButton;
	}
	
	/**
	 * Both arguments are ignored; the UI is simply rebuilt from the model.
	 */
	protected final void doSynchronizeActiveBuildSpecsAndDebugMode(String activeBuildSpec, Boolean debugMode) {
		updateUIFromModel();
	}
	
	/**
	 * Copies the active spec into another combo, but not into the combo that started the change.
	 * The selection is skipped when that combo is disabled or lacks the spec, yet the UI is still
	 * refreshed from the model.
	 */
	protected final void internalSynchronizeSelectedBuildSpecs(Combo selectedBuildSpec, String activeBuildSpec, Combo comboToSynchronize) {
		if (selectedBuildSpec != comboToSynchronize) {
			int index = comboToSynchronize.indexOf(activeBuildSpec);
			if (comboToSynchronize.isEnabled() && index != -1)
				comboToSynchronize.select(index);
			updateUIFromModel();
		}
	}
	
	protected final void updateSelectedBuildSpecs(String[] buildSpecs, String selectionDefault) {
		fPageContainer.updateSelectedBuildSpecs(buildSpecs, selectionDefault);
	}
	
	protected final void generateObjectBuildToolSignatures() {
		fPageContainer.generateObjectBuildToolSignatures();
	}
	
	protected final HashMap<String, String> getObjectBuildToolSignatures() {
		return fPageContainer.getObjectBuildToolSignatures();
	}
	
	/**
	 * Inherited values are drawn in the system blue. A null return lets the widget use its default
	 * foreground.
	 */
	protected final Color getForeground(boolean isInherited) {
		if (isInherited)
			return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		return null;
	}

	/*
	 * Checks if project properties can be modified first before making a change;
	 * the debug mode button needs no such check
	 * @param buttonId id of the button from where the user pressed
	 * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#buttonPressed(int)
	 */
	public void preButtonPressed(int buttonId) {
		// Every button except the debug mode button first needs the project properties to be
		// writable. If the container says they are not, the press is dropped and buttonPressed is
		// not called.
		if (buttonId != DEBUGMODE_ID) {
			if (!fPageContainer.checkPropertiesWritable())
				return;
		}
		this.buttonPressed(buttonId);
	}
	
	/**
	 * Does nothing here; tabs that list build specs override it.
	 */
	protected void updateBuildSpecs(String[] foundBuildSpecs, final String[] checkedBuildSpecs, final String activeBuildSpec) {
	}
	
	/**
     * Creates the contents of this tab.
     *
     * @param parent the parent tab folder
     */
	protected abstract void createTabContents(TabFolder parent);

	/**
     * Enable all contents to handle settings
     *
     */
	protected abstract void enableTabContents();

	/**
     * An button in this page has been pressed
     *
     * @param id the id of the button that was pressed (see
     *  <code>SelectionEvent.widget</code>).
     */
	protected abstract void buttonPressed(int id);
	
	/**
     * Update the info model with UI values
     *
     */
	protected abstract void updateModelFromUI();
	
	/**
     * Update the UI values with info model values
     *
     */
	protected abstract void updateUIFromModel();
	
	/**
	 * Enables all contents through this tab's container page.
	 */
	protected final void enableAll() {
		fPageContainer.enableAll();
	}
	
	protected final void fireBuildPropertyChange(int propertyId, final String value) {
		fPageContainer.fireBuildPropertyChange(propertyId, value);
	}
	
	protected abstract void handleBuildPropertyChange(int propertyId, final String value);
	
	/**
	 * Matches a variable reference at the start of a piece split on '$': an opening '(' or '{', a
	 * name without ')', then a closing ')' or '}'. Group 2 is the name, so "(HOME)/bin" yields
	 * "HOME". Mixed brackets such as "(X}" also match.
	 */
	private static final Pattern fVarPattern = Pattern.compile("^(\\(|\\{)([^)]*)(\\)|\\}).*"); //$NON-NLS-1$
	
	/**
	 * Checks whether the string has an environment variable with backslash '\' set in its value. For Windows
	 * host platform only.
	 * @param value the string to check
	 * @param info the <code>IBuildInfo</code>
	 * @param shell the shell container
	 * @param dialogTitle the title of the dialog if some problems were found
	 */
	public static void checkEnvVarWindowsBackslash(String value, IWRBuildInterfaces.IBuildInfo info, Shell shell, String dialogTitle) {
		// Wraps one value in an array so it follows the same path as a list of values.
		checkEnvVarWindowsBackslash(new String[] {value}, info, shell, dialogTitle);
	}
	
	/**
	 * Checks whether the list of strings contains environment variables with backslash '\' set in its value. For Windows
	 * host platform only.
	 * @param valueList the list of strings to check
	 * @param info the <code>IBuildInfo</code>
	 * @param shell the shell container
	 * @param dialogTitle the title of the dialog if some problems were found
	 */
	public static void checkEnvVarWindowsBackslash(String[] valueList, IWRBuildInterfaces.IBuildInfo info, Shell shell, String dialogTitle) {
		// Only a Windows host is checked. On any other host this returns without looking at the
		// values or showing a dialog.
		if (!UtilityEnvironment.isWindowsHost())
			return;

        ArrayList<String> problematicVars = new ArrayList<String>();
        for (final String value : valueList) {
            // Splitting on '$' leaves each variable reference at the start of a piece, e.g.
            // "$(A)\x;${B}" gives "", "(A)\x;" and "{B}". A piece is checked only when it opens
            // with a bracket, so text before the first '$' never matches.
            String[] allVars = value.split("\\$"); //$NON-NLS-1$
            for (final String toMatch : allVars) {
                Matcher m = fVarPattern.matcher(toMatch);
                if (m.matches()) {
                    // The pattern always has three groups, so this test holds whenever the match
                    // succeeds.
                    if (m.groupCount() == 3) {
                        String variableFound = m.group(2);
                        // A variable named twice in the values is reported and given a rule only
                        // once.
                        if (isProblematicVariable(variableFound, info) && !problematicVars.contains(variableFound))
                        	problematicVars.add(variableFound);
                    }
                }
            }
        }
        
        if (!problematicVars.isEmpty()) {
        	// report problem
        	StringBuffer varsToReport = new StringBuffer();
        	
        	for (String varName : problematicVars) {
        		String val = Env.getEnv(varName);
        		// The value is read again from the environment so the dialog shows what each
        		// variable holds now.
        		varsToReport.append(varName + "=" + val + ", "); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        	
        	// Drops the trailing ", " left by the loop. There is at least one entry here, so the
        	// buffer is never shorter than two characters.
        	varsToReport.setLength(varsToReport.length() - 2);

        	String warningMessage = MessageFormat.format(Messages.WRBuildPropertyTab_EnvVar_path_contains_backslash_message, varsToReport.toString());
        	// Nothing is written unless the user answers yes. A no leaves the build info as it
        	// was.
        	boolean addSubsitutionRule = MessageDialog.openQuestion(shell, dialogTitle, warningMessage);
        	if (addSubsitutionRule) {
        		for (String problematicVar : problematicVars) {
        			// For each reported variable, a global build macro of the same name is created
        			// whose value replaces every '\' with '/' in the variable's own value. Once
        			// such a macro exists, isProblematicVariable returns false for that name, so
        			// the question is not asked again.
        			IWRBuildInterfaces.IGlobalBuildMacro substitutionRule = info.createGlobalBuildMacro(problematicVar);
        			substitutionRule.setValue("$(subst \\,/,$(" + problematicVar + "))"); //$NON-NLS-1$ //$NON-NLS-2$
        		}
        		// The build info is saved once, after all macros have been created.
        		info.saveBuildInfo();
        	}
        }
	}
	
	/**
	 * A variable counts as a problem only when it is set in the environment, its value holds a
	 * backslash, and no global or local build macro of that name exists yet. With a null info, the
	 * macro checks are skipped and any backslash counts.
	 */
	private static boolean isProblematicVariable(String variable, IWRBuildInterfaces.IBuildInfo info) {
		String 	envValue = Env.getEnv(variable);
		
		if (envValue == null || envValue.indexOf('\\') == -1)
			return false;
		
		if (info != null) {
			IWRBuildInterfaces.IGlobalBuildMacro glob = info.fetchGlobalBuildMacro(variable);
			if (glob != null)
				return false;
		
			if (info.fetchBuildMacro(variable) != null)
				return false;
		}
		
		return true;
	}
}
