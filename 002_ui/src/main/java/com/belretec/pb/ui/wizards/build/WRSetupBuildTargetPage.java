/*
 * Runs the wizard page where the user names a build target and its output, picks a build tool, and
 * sets the options to pass the target to the next level and to use default content. createControl
 * checks preconditions for WRBuildTargetWizard, builds the widgets and calls updatePage.
 * updatePage refills the tool combo, preselects a tool by a fixed order of preferences and ends in
 * validatePage. setVisible suggests the project name as the target name until the user edits a
 * field. validatePage turns the widget state into fTargetName, fTargetOutputName, fToolName,
 * fToolCmd and fPassTarget, switches the content page on or off, sets messages and enables
 * controls, and sets page completion only in WRBuildTargetWizard.
 */
package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.internal.ISkipableWizardPage;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.project.WRProjectWizard;
import com.belretec.resources.core.validators.WRBuildNameValidator;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Text;

/**
 * ********************************************************************** 
 * Displays tools/compilers for which to create the new target
 * 
 * 
 * *********************************************************************
 */
public class WRSetupBuildTargetPage extends WRAbstractSetupBuildPage {
	/**
	 * Button ids given to createButton. buttonPressed handles both by revalidating the page.
	 */
	private static final int PASS_ID = 1025;
	private static final int DEFAULT_CONTENT_ID = 1026;

	/**
	 * Label of the combo's first entry. validatePage treats it as "no tool chosen", so fToolName
	 * stays null while it is selected.
	 */
	private static String fUserDefined = Messages.WRSetupBuildTargetPage_User_defined;

	private Composite fContainer;
	public Text fTarget;
	private Label fTargetOutputLabel;
	public Text fTargetOutput;
	private Label fToolLabel;
	public Combo fToolList;
	private Group fPassingGroup;
	private Button fPass;
	private Button fCreateDefaultContentBtn;

	/**
	 * Becomes true once the user edits a visible field or picks a tool, or after setVisible fills
	 * in names in WRBuildTargetWizard. Until then validatePage does not copy the field texts into
	 * fTargetName/fTargetOutputName and skips the check for non-empty names.
	 */
	public boolean fManipulated = false;
	/**
	 * True when the BuildSupportEnabled attribute is non-zero or, in WRBuildTargetWizard, when
	 * managed build support is enabled. It gates combo events, tool lookup in validatePage and
	 * which controls are enabled.
	 */
	public boolean fToolRequired = false;

	/**
	 * Cached results behind the getters. The names change only in validatePage. The tool name and
	 * command are recomputed by updatePage and validatePage, and fToolCmd stays null when the tool
	 * has no command for the default build spec.
	 */
	private String fTargetName = null;
	private String fTargetOutputName = null;
	private String fToolName = null;
	private String fToolCmd = null;
	private boolean fPassTarget = false;

	/**
	 * Constructor of WRSetupBuildTargetPage
	 * 
	 * @param name
	 */
	public WRSetupBuildTargetPage(String name) {
		super(name);
	}

	/**
	 * Create the page. Add the elements as needed.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		// create the desired layout for this wizard page
		fContainer = new Composite(parent, SWT.NONE);
		fContainer.setFont(parent.getFont());
		fContainer.setLayout(new GridLayout());
		fContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// setControl runs before the precondition checks, so the page still has a control when it
		// shows only an error.
		setControl(fContainer);

		// Each precondition check applies only in WRBuildTargetWizard. On failure it sets an
		// error, marks the page incomplete and returns before any input widget exists, so
		// updatePage is not called and fTarget, fToolList and the others stay null.
		if (getWizard() instanceof WRBuildTargetWizard && getResource() == null) {
			setErrorMessage(Messages.WRSetupBuildTargetPage_Select_a_project_or_folder_first);
			setPageComplete(false);
			return;
		}

		if (getWizard() instanceof WRBuildTargetWizard && getBuild() == null) {
			setErrorMessage(Messages.WRSetupBuildTargetPage_Open_project_first);
			setPageComplete(false);
			return;
		}

		if (getWizard() instanceof WRBuildTargetWizard && (getAttributes() == null || getBuild() == null)) {
			setErrorMessage(Messages.WRSetupBuildTargetPage_No_build_support_available_to_setup_build_target);
			setPageComplete(false);
			return;
		}

		// Build support switched off for the project stops the page here.
		if (getWizard() instanceof WRBuildTargetWizard && getAttributes() != null && getBuild() != null
				&& !getBuild().isBuildSupportEnabled("")) { //$NON-NLS-1$
			setErrorMessage(Messages.WRSetupBuildTargetPage_Build_support_is_not_enabled_to_setup_build_target);
			setPageComplete(false);
			return;
		}

		// A read-only save location for the resource's attributes stops the page, since a target
		// could not be stored.
		if (getWizard() instanceof WRBuildTargetWizard && getResource() != null
				&& WRResourcePropertyManager.getInstance().isSaveLocationReadOnly(getResource())) {
			setErrorMessage(Messages.WRSetupBuildTargetPage_Attributes_are_readonly);
			setPageComplete(false);
			return;
		}

		// Create the container for displaying/choosing target
		Composite targetGroup = new Composite(fContainer, SWT.NONE);
		targetGroup.setFont(fContainer.getFont());
		// Two columns: a label on the left, its input control on the right.
		GridLayout targetLayout = new GridLayout(2, false);
		targetLayout.marginHeight = 0;
		targetLayout.marginWidth = 0;
		targetGroup.setLayout(targetLayout);
		targetGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label targetLabel = new Label(targetGroup, SWT.NULL);
		targetLabel.setText(Messages.WRSetupBuildTargetPage_Build_target_name);
		targetLabel.setFont(targetGroup.getFont());

		fTarget = new Text(targetGroup, SWT.BORDER);
		fTarget.setFont(targetGroup.getFont());
		GridData targetData = new GridData(GridData.FILL_HORIZONTAL);
		targetData.widthHint = 150;
		fTarget.setLayoutData(targetData);
		// Acts only while the field is visible. While the page is hidden, text set in code does
		// not mark the page as manipulated.
		fTarget.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (fTarget.isVisible()) {
					fManipulated = true;
					validatePage();
				}
			}
		});

		fTargetOutputLabel = new Label(targetGroup, SWT.NULL);
		fTargetOutputLabel.setText(Messages.WRBuildPropertyTab_Build_target_output);
		fTargetOutputLabel.setFont(targetGroup.getFont());
		fTargetOutputLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		fTargetOutput = new Text(targetGroup, SWT.BORDER);
		fTargetOutput.setFont(targetGroup.getFont());
		GridData targetOutputData = new GridData(GridData.FILL_HORIZONTAL);
		targetOutputData.widthHint = 150;
		fTargetOutput.setLayoutData(targetOutputData);
		fTargetOutput.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (fTargetOutput.isVisible()) {
					fManipulated = true;
					validatePage();
				}

			}
		});

		// Copies the target name into the output field for as long as the output still equals the
		// target text from the previous key event. Example: target "app" and output "app"; the
		// user types "s", so on release oldText "app" equals output "app" and the output becomes
		// "apps". If the user had changed the output to "out", it is left alone. On the first
		// event oldText is null, so the output is always overwritten.
		fTarget.addKeyListener(new KeyListener() {
			String oldText = null;

			@Override
			public void keyPressed(KeyEvent e) {
				if (fTargetOutput != null && fTargetOutput.isVisible()) {
					String text = fTargetOutput.getText();
					String newText = fTarget.getText();

					if (oldText == null || text == null || oldText.equals(text)) {
						fTargetOutput.setText(newText);
					}

					oldText = newText;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (fTargetOutput != null && fTargetOutput.isVisible()) {
					String text = fTargetOutput.getText();
					String newText = fTarget.getText();

					if (oldText == null || text == null || oldText.equals(text)) {
						fTargetOutput.setText(newText);
					}

					oldText = newText;
				}
			}
		});

		// Empty label spanning both columns, used as a spacer row.
		Label separator = new Label(targetGroup, SWT.NONE);
		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		separatorData.horizontalSpan = 2;
		separator.setLayoutData(separatorData);

		fToolLabel = new Label(targetGroup, SWT.NONE);
		fToolLabel.setText(Messages.WRSetupBuildTargetPage_Build_tool);
		fToolLabel.setFont(targetGroup.getFont());

		// Read-only, so only list entries can be chosen. Selections revalidate only when a tool is
		// required.
		fToolList = new Combo(targetGroup, SWT.READ_ONLY);
		fToolList.setFont(targetGroup.getFont());
		fToolList.setVisibleItemCount(10);
		GridData toolData = new GridData(GridData.FILL_HORIZONTAL);
		toolData.widthHint = 150;
		fToolList.setLayoutData(toolData);
		fToolList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (fToolRequired && fToolList.isVisible()) {
					fManipulated = true;
					validatePage();
				}
			}
		});

		// Create the container for displaying/choosing passing while build
		fPassingGroup = new Group(fContainer, SWT.NULL);
		fPassingGroup.setText(Messages.WRSetupBuildTargetPage_Build_ouput_passing);
		fPassingGroup.setFont(fContainer.getFont());
		fPassingGroup.setLayout(new GridLayout());
		fPassingGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// The id lets buttonPressed route clicks on this check box to validatePage.
		fPass = createButton(fPassingGroup, SWT.CHECK, PASS_ID, Messages.WRSetupBuildTargetPage_Pass_build_target_to_next_level);
		fPass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The default-content check box exists only in WRBuildTargetWizard. Elsewhere the field
		// stays null, and every later use checks for that.
		if (getWizard() instanceof WRBuildTargetWizard) {
			// Create the container for createDefaultContent
			fCreateDefaultContentBtn = createButton(fContainer, SWT.CHECK, DEFAULT_CONTENT_ID,
					Messages.WRSetupBuildTargetPage_Use_default_content);
			fCreateDefaultContentBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		updatePage();
	}

	/**
	 * Update the wizard page GUI elements
	 * 
	 */
	public void updatePage() {
		// Tool state and combo entries are cleared on every call, so repeat calls from setVisible
		// rebuild the list from scratch.
		fToolName = null;
		fToolCmd = null;
		fToolList.removeAll();

		fToolRequired = false;
		if ((getAttributes() != null && getAttributes().hasAttribute("BuildSupportEnabled") //$NON-NLS-1$
				&& ((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() != 0) //$NON-NLS-1$
				|| (getWizard() instanceof WRBuildTargetWizard && getBuild() != null
				&& getBuild().isManagedBuildSupportEnabled(""))) { //$NON-NLS-1$
			fToolRequired = true;
		}

		if (fToolRequired) {

			// first step is to add the tool names to the GUI element list
			boolean managedToolsRequired;
			managedToolsRequired = false;
			// Only the value 1, or managed build support, lists tools from the build info. Other
			// non-zero values still require a tool, but the combo then holds only the user-defined
			// entry.
			if ((getAttributes() != null && getAttributes().hasAttribute("BuildSupportEnabled") //$NON-NLS-1$
					&& ((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 1) //$NON-NLS-1$
					|| (getWizard() instanceof WRBuildTargetWizard && getBuild() != null
					&& getBuild().isManagedBuildSupportEnabled(""))) { //$NON-NLS-1$
				managedToolsRequired = true;
			}
			if (managedToolsRequired) {
				IWRBuildInterfaces.IBuildInfo buildInfo = getBuildInfo();
				if (buildInfo != null) {
					// Tool names are sorted alphabetically, and tools flagged as target objects
					// are left out.
					String[] tools = buildInfo.keysBuildTool();
					Arrays.sort(tools);

					for (int i = 0; i < tools.length; i++) {
						IWRBuildInterfaces.IBuildTool tool = getBuildInfo().fetchBuildTool(tools[i]);
						if (tool != null && !tool.isTargetObject())
							fToolList.add(tools[i]);
					}
				}
			}
			// The user-defined entry is inserted at index 0 after sorting, which is why every
			// search loop below starts at 1. It stays selected if no tool is picked.
			fToolList.add(fUserDefined, 0);
			fToolList.select(0);

			int i;
			String toolName;
			IWRBuildInterfaces.IBuildTool tool;
			String cmd;

			// add target pass-able tools first (non-linkers before linkers)
			if ((getResource() != null && getResource() instanceof IFolder)
					|| (getSuperProject() != null
							&& (!(getWizard() instanceof WRProjectWizard) || ((WRProjectWizard) getWizard())
									.getLinkProject())
							&& getWizard() instanceof WRProjectWizard && WRProjectPropertyManager.getInstance()
							.getProjectType(getSuperProject())
							.equals(((WRProjectWizard) getWizard()).getProjectType()))) {
				for (i = 1; i < fToolList.getItemCount(); i++) {
					toolName = fToolList.getItem(i);
					tool = getBuildInfo().fetchBuildTool(toolName);
					if (tool == null || !tool.isTargetPassAble() || toolName.indexOf("inker") != -1) //$NON-NLS-1$
						continue;
					fToolName = toolName;
					if (getBuildInfo().getDefaultBuildSpec() != null
							&& getBuildInfo().getDefaultBuildSpec().length() != 0) {
						cmd = tool.fetchCommand(getBuildInfo().getDefaultBuildSpec());
						if (cmd != null && cmd.length() != 0)
							fToolCmd = cmd;
					}
					fToolList.select(i);
					break;
				}
				if (fToolName == null) {
					for (i = 1; i < fToolList.getItemCount(); i++) {
						toolName = fToolList.getItem(i);
						tool = getBuildInfo().fetchBuildTool(toolName);
						if (tool == null || !tool.isTargetPassAble())
							continue;
						fToolName = toolName;
						if (getBuildInfo().getDefaultBuildSpec() != null
								&& getBuildInfo().getDefaultBuildSpec().length() != 0) {
							cmd = tool.fetchCommand(getBuildInfo().getDefaultBuildSpec());
							if (cmd != null && cmd.length() != 0)
								fToolCmd = cmd;
						}
						fToolList.select(i);
						break;
					}
				}
			}

			// The C++ preference is dropped when the resource's project platform, or the project
			// wizard's platform, has subtype "wrlinux". This is checked only when a resource is
			// set.
			boolean preferCPPLinker = true;
			IResource resource = getResource();
			if (resource != null) {
				if (((WRProjectPropertyManager.getInstance().getPlatform(resource.getProject()) != null && WRProjectPropertyManager
						.getInstance().getPlatform(resource.getProject()).getSubType().equals("wrlinux")) || //$NON-NLS-1$
						(getWizard() instanceof WRProjectWizard
								&& ((WRProjectWizard) getWizard()).getPlatform() != null && ((WRProjectWizard) getWizard())
								.getPlatform().getSubType().equals("wrlinux")))) //$NON-NLS-1$
					preferCPPLinker = false;
			}

			// then add non-target pass-able tools (preferring c++ except on wrlinux)
			if (fToolName == null) {
				for (i = 1; i < fToolList.getItemCount(); i++) {
					toolName = fToolList.getItem(i);
					tool = getBuildInfo().fetchBuildTool(toolName);
					if (tool == null || tool.isTargetPassAble())
						continue;
					// && binds tighter than ||. With the preference, names without "+" are
					// skipped; without it, names with "+" are skipped. Example: non-pass-able "C
					// Linker" and "C++ Linker" give "C++ Linker" by default and "C Linker" on
					// wrlinux.
					if (preferCPPLinker && toolName.indexOf("+") == -1 || !preferCPPLinker && toolName.indexOf("+") != -1) //$NON-NLS-1$  //$NON-NLS-2$
						continue;
					fToolName = toolName;
					if (getBuildInfo().getDefaultBuildSpec() != null
							&& getBuildInfo().getDefaultBuildSpec().length() != 0) {
						cmd = tool.fetchCommand(getBuildInfo().getDefaultBuildSpec());
						if (cmd != null && cmd.length() != 0)
							fToolCmd = cmd;
					}
					fToolList.select(i);
					break;
				}
			}
			// Next comes any non-pass-able tool, regardless of "+".
			if (fToolName == null) {
				for (i = 1; i < fToolList.getItemCount(); i++) {
					toolName = fToolList.getItem(i);
					tool = getBuildInfo().fetchBuildTool(toolName);
					if (tool == null || tool.isTargetPassAble())
						continue;
					fToolName = toolName;
					if (getBuildInfo().getDefaultBuildSpec() != null
							&& getBuildInfo().getDefaultBuildSpec().length() != 0) {
						cmd = tool.fetchCommand(getBuildInfo().getDefaultBuildSpec());
						if (cmd != null && cmd.length() != 0)
							fToolCmd = cmd;
					}
					fToolList.select(i);
					break;
				}
			}

			// then add other pass-able tools
			if (fToolName == null) {
				for (i = 1; i < fToolList.getItemCount(); i++) {
					toolName = fToolList.getItem(i);
					tool = getBuildInfo().fetchBuildTool(toolName);
					if (tool == null || !tool.isTargetPassAble())
						continue;
					if (toolName.indexOf("inker") == -1) //$NON-NLS-1$
						continue;
					fToolName = toolName;
					if (getBuildInfo().getDefaultBuildSpec() != null
							&& getBuildInfo().getDefaultBuildSpec().length() != 0) {
						cmd = tool.fetchCommand(getBuildInfo().getDefaultBuildSpec());
						if (cmd != null && cmd.length() != 0)
							fToolCmd = cmd;
					}
					fToolList.select(i);
					break;
				}
			}
			if (fToolName == null) {
				for (i = 1; i < fToolList.getItemCount(); i++) {
					toolName = fToolList.getItem(i);
					tool = getBuildInfo().fetchBuildTool(toolName);
					if (tool == null || !tool.isTargetPassAble())
						continue;
					fToolName = toolName;
					if (getBuildInfo().getDefaultBuildSpec() != null
							&& getBuildInfo().getDefaultBuildSpec().length() != 0) {
						cmd = tool.fetchCommand(getBuildInfo().getDefaultBuildSpec());
						if (cmd != null && cmd.length() != 0)
							fToolCmd = cmd;
					}
					fToolList.select(i);
					break;
				}
			}
			// Reached only when no listed name resolved to a tool in the loops above. It falls
			// back to the first entry after the user-defined one.
			if (fToolName == null && fToolList.getItemCount() > 1) {
				fToolName = fToolList.getItem(1);
				tool = getBuildInfo().fetchBuildTool(fToolName);
				if (getBuildInfo().getDefaultBuildSpec() != null && getBuildInfo().getDefaultBuildSpec().length() != 0) {
					cmd = tool.fetchCommand(getBuildInfo().getDefaultBuildSpec());
					if (cmd != null && cmd.length() != 0)
						fToolCmd = cmd;
				}
				fToolList.select(1);
			}
		} else {
			// With no tool required, the combo holds only the user-defined entry and fToolName
			// stays null.
			fToolList.add(fUserDefined);
			fToolList.select(0);
		}

		// The pass box is checked only for a pass-able tool when a super project exists, outside
		// the project wizard or when the project wizard links the project.
		fPass.setSelection(false);
		if (fToolName != null && fToolName.length() != 0) {
			IWRBuildInterfaces.IBuildTool tool;
			tool = getBuildInfo().fetchBuildTool(fToolName);
			if (tool != null) {
				fPass.setSelection(tool.isTargetPassAble() && getSuperProject() != null
						&& (!(getWizard() instanceof WRProjectWizard) || ((WRProjectWizard) getWizard()).getLinkProject()));
			}
		}
		fPassTarget = fPass.getSelection();

		if (fCreateDefaultContentBtn != null) {
			// Default content is checked again on every update.
			fCreateDefaultContentBtn.setSelection(true);
		}

		validatePage();
	}

	/**
	 * Suggests names only when the page is shown, the resource is writable in WRBuildTargetWizard,
	 * and no error is showing. The error check also skips pages whose widgets createControl never
	 * built.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible == false)
			return;

		if (getWizard() instanceof WRBuildTargetWizard
				&& (getResource() == null || WRResourcePropertyManager.getInstance().isSaveLocationReadOnly(getResource())))
			return;

		if (getErrorMessage() != null && !getErrorMessage().isEmpty())
			return;

		if ((getAttributes() != null && getAttributes().hasAttribute("BuildSupportEnabled") //$NON-NLS-1$
				&& ((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() != 0) //$NON-NLS-1$
				|| (getWizard() instanceof WRBuildTargetWizard && getBuild() != null
				&& getBuild().isManagedBuildSupportEnabled(""))) { //$NON-NLS-1$
			// Unlike updatePage, only the value 1 or managed support counts as requiring a tool
			// here.
			fToolRequired = false;
			if ((getAttributes() != null && getAttributes().hasAttribute("BuildSupportEnabled") //$NON-NLS-1$
					&& ((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 1) //$NON-NLS-1$
					|| (getWizard() instanceof WRBuildTargetWizard && getBuild() != null
					&& getBuild().isManagedBuildSupportEnabled(""))) { //$NON-NLS-1$
				fToolRequired = true;
			}

			// The suggestion is the project name. It is left blank when a tool is required but has
			// no command, when there is no project name, or when the project resource already has
			// a target of that name (e.g. project "demo" with a target "demo").
			String targetName = ""; //$NON-NLS-1$
			String projectName = getProjectName();
			if (fToolRequired && fToolCmd == null) { // tool info not available
				// leave target name as blank
			} else {
				if (projectName == null || projectName.length() == 0) {
					// leave target name as blank
				} else {
					boolean exists = false;
					IResource resource = getResource();
					if (resource != null && resource instanceof IProject) {
						List<IWRBuildTargetElement.IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(
								resource.getProject());
						for (int i = 0; i < targets.size(); i++) {
							IWRBuildTargetElement.IWRBuildTarget target = targets.get(i);
							if (projectName.equals(target.getName())) {
								exists = true;
								break;
							}
						}
					}
					if (!exists) {
						targetName = projectName;
					}
				}
			}

			// setText here can fire the modify listeners, which set fManipulated and copy the
			// texts. Outside WRBuildTargetWizard the else branch undoes that, so later showings
			// suggest names again. updatePage then rebuilds the tools and revalidates.
			if (!fManipulated) {
				fTarget.setText(targetName);
				if (fTargetOutput != null) {
					fTargetOutput.setText(targetName);
				}
				if (getWizard() instanceof WRBuildTargetWizard) {
					// Let it manipulated
					fManipulated = true;
				} else {
					fTargetName = null;
					fTargetOutputName = null;
					fManipulated = false;
				}
				updatePage();
			} else {
				// Manipulated before
				// do not use targetName directly
				if (fTargetOutput != null) {
					if (fTargetOutput.getText().length() == 0) {
						// If TargetOutput is empty, let it be TargetName
						fTargetOutput.setText(fTarget.getText());
					}
				}
			}
		}
	}

	/**
	 * Get the name of the target
	 * 
	 * @return name of target
	 */
	public String getTargetName() {
		// Null until validatePage has run with fManipulated set. The field is not reread here.
		return fTargetName;
	}

	/**
	 * Get the output name of the target
	 * 
	 * @return output name of target
	 */
	public String getTargetOutputName() {
		return fTargetOutputName;
	}

	/**
	 * Get the name of the tool
	 * 
	 * @return name of the tool
	 */
	public String getToolName() {
		// Null while the user-defined entry is selected or no tool is required.
		return fToolName;
	}

	/**
	 * @return the fPassTarget
	 */
	public boolean getPassTarget() {
		return fPassTarget;
	}

	/**
	 * Action to be performed when button pressed
	 * 
	 * @param buttonId
	 *            the button identifier
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Both check boxes affect validatePage results: fPassTarget, activation of the content
		// page, and the default-content flag on the wizard.
		switch (buttonId) {
		case PASS_ID:
		case DEFAULT_CONTENT_ID:
			validatePage();
			break;
		default:
			break;
		}

		super.buttonPressed(buttonId);
	}

	public void validatePage() {
		// Before any edit, the cached names keep their earlier values (null at first).
		if (fManipulated) {
			fTargetName = fTarget.getText();
			if (fTargetOutput != null) {
				fTargetOutputName = fTargetOutput.getText();
			}
		}
		fToolName = null;
		fToolCmd = null;

		boolean bShowLibraryInfo = false;
		// make sure the currently selected tool actually exists
		IWRBuildInterfaces.IBuildTool tool = null;
		// A selection index of -1 means nothing is selected, so no tool is resolved.
		if (fToolRequired && fToolList.getItemCount() != 0 && fToolList.getSelectionIndex() != -1) {
			String toolName = fToolList.getItem(fToolList.getSelectionIndex());
			// An empty or user-defined choice leaves fToolName null and clears the pass box.
			if (toolName != null && !(toolName.length() == 0) && !toolName.equals(fUserDefined)) {
				fToolName = toolName;
				// A tool name containing "lib" in any case, with an output name not starting with
				// lower-case "lib", triggers a warning. Example: tool "StaticLib" with output
				// "foo" warns; "libfoo" does not.
				if (toolName.toLowerCase().contains("lib")) {
					if (fTargetOutputName != null && !fTargetOutputName.startsWith("lib")) {
						bShowLibraryInfo = true;
					}
				}
				tool = getBuildInfo().fetchBuildTool(fToolName);
				if (tool != null && getBuildInfo().getDefaultBuildSpec() != null
						&& getBuildInfo().getDefaultBuildSpec().length() != 0) {
					String cmd = tool.fetchCommand(getBuildInfo().getDefaultBuildSpec());
					if (cmd != null && cmd.length() != 0)
						fToolCmd = cmd;
				}
				// A tool that cannot pass its target forces the pass box off before fPassTarget is
				// read.
				if (tool != null && !tool.isTargetPassAble()) {
					fPass.setSelection(false);
				}
			} else {
				fPass.setSelection(false);
			}
		}
		fPassTarget = fPass.getSelection();
		// The content page is active only when a tool command exists and default content is not
		// checked.
		IWizardPage page = getOriginalNextPage();
		if (page instanceof ISkipableWizardPage) {
			if (page instanceof WRTargetCentricContentManipulationPage) {
				boolean bEnable = false;
				bEnable = fToolCmd != null;
				if (fCreateDefaultContentBtn != null) {
					bEnable = bEnable && !fCreateDefaultContentBtn.getSelection();
				}
				// Disable content manipulation page if there is no tool command
				((ISkipableWizardPage) page).setActive(bEnable);
			}
		}

		boolean error = false;

		// Messages are cleared first, so stale ones disappear when nothing below sets a new one.
		setMessage(null);
		setErrorMessage(null);

		// Make sure both target and targetOutput are being set.
		if (!fManipulated || (fTargetName != null && fTargetName.length() != 0)
				&& (fTargetOutputName != null && fTargetOutputName.length() != 0)) {
			if (fTargetName != null && fTargetName.length() != 0) {
				IResource resource = getResource();
				// Duplicate names are checked only for a project resource. WRBuildTargetWizard
				// shows an error; other wizards show a plain message and keep the page completion
				// they had.
				if (resource != null && resource instanceof IProject) {
					List<IWRBuildTargetElement.IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(
							(IProject) resource);
					for (int i = 0; i < targets.size(); i++) {
						IWRBuildTargetElement.IWRBuildTarget target = targets.get(i);
						if (fTargetName.equals(target.getName())) {
							if (getWizard() instanceof WRBuildTargetWizard) {
								setErrorMessage(Messages.WRSetupBuildTargetPage_Build_target_name_already_exists);
							} else {
								setMessage(Messages.WRSetupBuildTargetPage_Build_target_name_already_exists_No_build_target_will_be_created);
							}

							error = true;
							break;
						}
					}
				}
			}

			// Name syntax is checked only with a tool and command, and only when the attribute is
			// 1 or managed support is on with a writable resource. It checks the live field texts,
			// and a failing output name replaces the target name's message.
			if (!error && fToolName != null && fToolCmd != null) {
				if ((getAttributes() != null && getAttributes().hasAttribute("BuildSupportEnabled") //$NON-NLS-1$
						&& ((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 1) //$NON-NLS-1$
						|| (getWizard() instanceof WRBuildTargetWizard && getBuild() != null
						&& getBuild().isManagedBuildSupportEnabled("") //$NON-NLS-1$
						&& getWizard() instanceof WRBuildTargetWizard && getResource() != null
						&& !WRResourcePropertyManager.getInstance().isSaveLocationReadOnly(getResource()))) {
					IStatus status = WRBuildNameValidator.validateBuildName(fTarget.getText());
					if (!status.isOK()) {
						if (getWizard() instanceof WRBuildTargetWizard) {
							setErrorMessage(status.getMessage());
						} else {
							setMessage(status.getMessage() + Messages.WRSetupBuildTargetPage_No_build_target_will_be_created);
						}

						error = true;
					}
					if (fTargetOutput != null) {
						status = WRBuildNameValidator.validateBuildName(fTargetOutput.getText());
						if (!status.isOK()) {
							if (getWizard() instanceof WRBuildTargetWizard) {
								setErrorMessage(status.getMessage());
							} else {
								setMessage(status.getMessage()
										+ Messages.WRSetupBuildTargetPage_No_build_target_will_be_created);
							}

							error = true;
						}
					}

				}
			}
		} else {
			if (getWizard() instanceof WRBuildTargetWizard) {
				if (fTargetName == null || fTargetName.length() == 0) {
					setMessage(Messages.WRSetupBuildTargetPage_Enter_a_build_target_name, IMessageProvider.INFORMATION);
				} else {
					setMessage(Messages.WRSetupBuildTargetPage_Enter_a_build_target_output_name,
							IMessageProvider.INFORMATION);
				}
			} else {
				setMessage(Messages.WRSetupBuildTargetPage_No_build_target_will_be_created);
			}
			error = true;
		}

		// The output field is usable only when a tool with a command is selected.
		if (fTargetOutputLabel != null && fTargetOutput != null) {
			fTargetOutputLabel.setEnabled(fToolName != null && fToolCmd != null);
			fTargetOutput.setEnabled(fToolName != null && fToolCmd != null);
		}
		// Any error disables the tool combo and, with it, the pass and default-content boxes.
		fToolLabel.setEnabled(!error && fToolRequired);
		fToolList.setEnabled(!error && fToolRequired);
		fPassingGroup.setEnabled(!error && fToolRequired && tool != null && tool.isTargetPassAble());
		fPass.setEnabled(!error && fToolRequired && tool != null && tool.isTargetPassAble());
		if (fCreateDefaultContentBtn != null) {
			fCreateDefaultContentBtn.setEnabled(!error && fToolRequired && tool != null);
		}

		// Set after the other messages, so it replaces an earlier setMessage text.
		if (bShowLibraryInfo) {
			setMessage(Messages.WRSetupBuildTargetPage_Lib_prefix_note, IMessageProvider.WARNING);
		}

		// Allow to set/clear the PageComplete status since a WizardPage needs to be completed before it can be passed on to the next page
		if (getWizard() instanceof WRBuildTargetWizard) {
			// Default content counts as used when its box is checked or disabled, i.e. when there
			// is an error or no tool.
			if (fCreateDefaultContentBtn != null) {
				((WRBuildTargetWizard) getWizard()).setCreateDefaultContentUsed(fCreateDefaultContentBtn.getSelection()
						|| !fCreateDefaultContentBtn.isEnabled());
			}
			// Page completion is driven only in WRBuildTargetWizard.
			setPageComplete(!error);
		}
	}
}
