/*
 * Edits a project's user build rules (build, folder build, clean, folder clean and rebuild make
 * targets), a project refresh setting, and a table of named build actions, each holding a type
 * (make rule or command), an action string and a refresh setting. createTabContents builds the
 * widgets. Widget edits flow into the build-info model through updateModelFromUI, and model values
 * flow back through updateUIFromModel. Both share the fBuildRulesInUpdate flag, so the modify
 * events fired by setText in one direction cannot start the other. Two nested dialogs collect new
 * or edited actions, BuildActionValidator rejects empty or duplicate names, and buttonPressed
 * dispatches the five action buttons by id, changing the model and the table and then resyncing
 * the rows.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.swt.NoteCompositeHelper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * WRBuildRulesTab contains the user build rules and the build actions.
 */
public class WRBuildRulesTab extends WRAbstractBuildPropertyTab {
	/**
	 * Build Action type for "Build rule".
	 */
	private static final String RULE_TYPE = "Rule"; //$NON-NLS-1$

	/**
	 * Long display name for "Build rule".
	 */
	private static final String RULE_TYPE_LONG = "Make rule (appended to build command)"; //$NON-NLS-1$

	/**
	 * Build Action type for "Command".
	 */
	private static final String COMMAND_TYPE = "Command"; //$NON-NLS-1$

	/**
	 * Long display name for "Command".
	 */
	private static final String COMMAND_TYPE_LONG = "Command (executed as is)"; //$NON-NLS-1$

	/**
	 * Build Action edit dialog.
	 */
	static class BuildActionEditDialog extends Dialog {
		/**
		 * Shell title; configureShell applies it only when it is non-null, otherwise the default
		 * title is kept.
		 */
		private String fTitle;
		/**
		 * Action text shown in the text field when the dialog opens; it is preselected so that
		 * typing replaces it.
		 */
		private String fInitialBuildActionValue;
		Text fBuildActionText;
		/**
		 * Result action text: set from the text field when OK is pressed and set to null for any
		 * other button.
		 */
		private String fBuildAction = ""; //$NON-NLS-1$
		/**
		 * True when the second type entry (command) is chosen; preset from the constructor and
		 * cleared to false when the dialog is cancelled.
		 */
		private boolean fbIsCommand = false;
		private Combo fTypeCombo;
		private Combo fRefreshCombo;
		/**
		 * Refresh code in the model's numbering: 0 none, 1 current, 2 current recursive, 3
		 * project, and 4 (or any other value) use the project setting. The combo lists use-project
		 * first, so its indices are shifted by one from these codes.
		 */
		private int fRefreshType = 4;

		/**
		 * Stores the current rule values so createDialogArea can preselect them; the shell is made
		 * resizable and maximizable so the multi-line action field can grow.
		 */
		public BuildActionEditDialog(Shell parentShell, String dialogTitle,
									 String value, boolean bIsCommand, int iRefreshType) {
			super(parentShell);
			setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
			fTitle = dialogTitle;
			fInitialBuildActionValue = value;
			fbIsCommand = bIsCommand;
			fRefreshType = iRefreshType;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			if (fTitle != null) {
				newShell.setText(fTitle);
			}
		}

		/**
		 * Builds a four-column grid: the action label, the action text spanning two columns and
		 * the Variables button; then the type label and a combo spanning three columns; then the
		 * refresh label spanning two columns and a combo spanning two.
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			final Composite composite = (Composite) super.createDialogArea(parent);
			Composite fNewBuildActionGroup = new Composite(composite, SWT.NONE);
			fNewBuildActionGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			fNewBuildActionGroup.setLayout(new GridLayout(4, false));

			// Action label and text
			Label fBuildActionLabel = new Label(fNewBuildActionGroup, SWT.NONE);
			fBuildActionLabel.setText(Messages.WRBuildPropertyTab_Action);
			GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
			gd.verticalIndent = 5;
			fBuildActionLabel.setLayoutData(gd);
			fBuildActionLabel.setFont(parent.getFont());
			// Multi-line and wrapping so long make command lines stay readable; FILL_BOTH with a
			// 200 pixel width hint lets it grow when the shell is resized.
			fBuildActionText = new Text(fNewBuildActionGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP);
			gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 2;
			gd.widthHint = 200;
			fBuildActionText.setLayoutData(gd);
			fBuildActionText.setFont(parent.getFont());
			fBuildActionText.setText(fInitialBuildActionValue);
			fBuildActionText.selectAll();
			Button fVariables = new Button(fNewBuildActionGroup,
					SWT.PUSH);
			fVariables.setText(Messages.WRBuildPropertyTab_Variables_buildaction);
			fVariables.setFont(parent.getFont());
			// Inserts the chosen placeholder at the caret of the action text.
			// getVariablePlaceholder returns null when the list dialog is cancelled or nothing
			// maps, and then the text is left untouched.
			fVariables.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					if ((event.getSource() instanceof Button)
							&& ((Button) event.getSource()).isVisible()) {
						String placeHolder = WRBuildRulesTab
								.getVariablePlaceholder(getParentShell());
						if (placeHolder != null) {
							fBuildActionText.insert(placeHolder);
						}
					}
				}
			});
			gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
			fVariables.setLayoutData(gd);

			// Add Type ComboBox
			Label labelType = new Label(fNewBuildActionGroup, SWT.WRAP);
			labelType.setText(Messages.WRBuildPropertyTab_Type);
			labelType.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			labelType.setFont(parent.getFont());

			fTypeCombo = new Combo(fNewBuildActionGroup, SWT.READ_ONLY);
			// The order matters: buttonPressed treats index 1 as a command and every other index
			// as a make rule.
			fTypeCombo.setItems(new String[] { RULE_TYPE_LONG, COMMAND_TYPE_LONG});
			if (fbIsCommand) {
				fTypeCombo.select(1);
			} else {
				fTypeCombo.select(0);
			}
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			fTypeCombo.setLayoutData(gd);

			Label labelRefresh = new Label(fNewBuildActionGroup, SWT.WRAP);
			labelRefresh
					.setText(Messages.WRBuildPropertyTab_User_refresh_setting_buildaction);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gd.horizontalSpan = 2;
			labelRefresh.setLayoutData(gd);
			labelRefresh.setFont(parent.getFont());

			fRefreshCombo = new Combo(fNewBuildActionGroup, SWT.READ_ONLY);
			fRefreshCombo.setItems(new String[] { REFRESH_USE_PROJECT, REFRESH_NONE,
					REFRESH_CURRENT, REFRESH_CURRENT_RECURSIVE, REFRESH_PROJECT });
			// Turns the model refresh code into a combo index of code plus one; for example code 2
			// (current recursive) selects index 3. Any code outside 0 to 3, including 4, selects
			// index 0, the use-project entry.
			switch (fRefreshType) {
			case 0:
				fRefreshCombo.select(1);
				break;
			case 1:
				fRefreshCombo.select(2);
				break;
			case 2:
				fRefreshCombo.select(3);
				break;
			case 3:
				fRefreshCombo.select(4);
				break;
			default:
				fRefreshCombo.select(0);
				break;
			}
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			fRefreshCombo.setLayoutData(gd);

			return composite;
		}

		/**
		 * On OK the widget values are read before super.buttonPressed, because the JFace OK
		 * handling closes the dialog and disposes the widgets. The refresh code is found by
		 * matching the combo text, which reverses the mapping in createDialogArea; if no text
		 * matches, the previous code is kept. Cancel clears the action and the type but leaves the
		 * refresh code as it was.
		 */
		@Override
		protected void buttonPressed(int buttonId) {
			if (buttonId == IDialogConstants.OK_ID) {
				fBuildAction = fBuildActionText.getText();
				fbIsCommand = (fTypeCombo.getSelectionIndex() == 1);
				if (fRefreshCombo.getText().equals(REFRESH_USE_PROJECT)) {
					fRefreshType = 4;
				} else if (fRefreshCombo.getText().equals(REFRESH_NONE)) {
					fRefreshType = 0;
				} else if (fRefreshCombo.getText().equals(REFRESH_CURRENT)) {
					fRefreshType = 1;
				} else if (fRefreshCombo.getText().equals(REFRESH_CURRENT_RECURSIVE)) {
					fRefreshType = 2;
				} else if (fRefreshCombo.getText().equals(REFRESH_PROJECT)) {
					fRefreshType = 3;
				}
			} else {
				fBuildAction = null;
				fbIsCommand = false;
			}
			super.buttonPressed(buttonId);
		}

		/**
		 * Meaningful only after open has returned; null after a cancel.
		 */
		public String getBuildAction() {
			return fBuildAction;
		}

		public boolean isCommand() {
			return fbIsCommand;
		}

		public int getRefreshType() {
			return fRefreshType;
		}
	}

	/**
	 * Build Action input dialog.
	 */
	static class BuildActionInputDialog extends Dialog {
		private String fTitle;
		/**
		 * Checked against the name field to enable the OK button; when it is null, updateOkButton
		 * does nothing and OK stays enabled.
		 */
		private IInputValidator fValidator;
		protected Text fBuildActionNameText;
		protected Text fBuildActionText;
		/**
		 * Result name: set from the name field on OK and null after a cancel.
		 */
		private String fBuildActionName = ""; //$NON-NLS-1$
		private String fBuildAction = ""; //$NON-NLS-1$
		private Combo fTypeCombo;
		private boolean fbIsCommand = false;
		private Combo fRefreshCombo;
		/**
		 * Starts at 4 (use project setting), matching the combo entry that createDialogArea
		 * preselects.
		 */
		private int fRefreshType = 4;

		/**
		 * Unlike the edit dialog it takes no initial values; every field starts empty or at its
		 * first entry, and the validator controls the OK button.
		 */
		public BuildActionInputDialog(Shell parentShell,
								 String dialogTitle, IInputValidator validator) {
			super(parentShell);
			setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
			fTitle = dialogTitle;
			fValidator = validator;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			if (fTitle != null) {
				newShell.setText(fTitle);
			}
		}

		/**
		 * JFace creates the dialog area before the button bar, so this is the first point at which
		 * the OK button exists. Any modify event from clearing the name reaches updateOkButton,
		 * which with BuildActionValidator disables OK for the empty name.
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			fBuildActionNameText.setText(""); //$NON-NLS-1$
		}

		/**
		 * Same layout as the edit dialog with a name row added first: a label and a single-line
		 * text spanning three columns. The action text starts empty, the type starts at make rule
		 * and the refresh setting starts at use project.
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			final Composite composite = (Composite) super.createDialogArea(parent);
			Composite fNewBuildActionGroup = new Composite(composite, SWT.NONE);
			fNewBuildActionGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			fNewBuildActionGroup.setLayout(new GridLayout(4, false));
			Label label = new Label(fNewBuildActionGroup, SWT.NONE);
			label.setText(Messages.WRBuildPropertyTab_Name_colon);
			label.setFont(parent.getFont());
			fBuildActionNameText = new Text(fNewBuildActionGroup, SWT.SINGLE | SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
			gd.horizontalSpan = 3;
			fBuildActionNameText.setLayoutData(gd);
			fBuildActionNameText.setFont(parent.getFont());
			// Re-validates the name on every change, so a duplicate or empty name disables OK as
			// soon as it is typed.
			fBuildActionNameText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateOkButton();
				}
			});

			// Action label and text
			Label fBuildActionLabel = new Label(fNewBuildActionGroup, SWT.WRAP);
			fBuildActionLabel.setText(Messages.WRBuildPropertyTab_Action);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
			gd.verticalIndent = 5;
			fBuildActionLabel.setLayoutData(gd);
			fBuildActionLabel.setFont(parent.getFont());
			fBuildActionText = new Text(fNewBuildActionGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP);
			gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 2;
			gd.widthHint = 200;
			fBuildActionText.setLayoutData(gd);
			Button fVariables = new Button(fNewBuildActionGroup,
					SWT.PUSH);
			fVariables.setText(Messages.WRBuildPropertyTab_Variables_buildaction);
			fVariables.setFont(parent.getFont());
			fVariables.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					if ((event.getSource() instanceof Button)
							&& ((Button) event.getSource()).isVisible()) {
						String placeHolder = WRBuildRulesTab
								.getVariablePlaceholder(getParentShell());
						if (placeHolder != null) {
							fBuildActionText.insert(placeHolder);
						}
					}
				}
			});
			gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
			fVariables.setLayoutData(gd);

			// Add Type ComboBox
			Label labelType = new Label(fNewBuildActionGroup, SWT.WRAP);
			labelType.setText(Messages.WRBuildPropertyTab_Type);
			labelType.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			labelType.setFont(parent.getFont());

			fTypeCombo = new Combo(fNewBuildActionGroup, SWT.READ_ONLY);
			fTypeCombo.setItems(new String[] { RULE_TYPE_LONG, COMMAND_TYPE_LONG});
			fTypeCombo.select(0);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			fTypeCombo.setLayoutData(gd);

			Label labelRefresh = new Label(fNewBuildActionGroup, SWT.WRAP);
			labelRefresh
					.setText(Messages.WRBuildPropertyTab_User_refresh_setting_buildaction);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gd.horizontalSpan = 2;
			labelRefresh.setLayoutData(gd);
			labelRefresh.setFont(parent.getFont());

			fRefreshCombo = new Combo(fNewBuildActionGroup, SWT.READ_ONLY);
			fRefreshCombo.setItems(new String[] { REFRESH_USE_PROJECT, REFRESH_NONE,
					REFRESH_CURRENT, REFRESH_CURRENT_RECURSIVE, REFRESH_PROJECT });
			fRefreshCombo.select(0);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			fRefreshCombo.setLayoutData(gd);

			// Runs before the button bar is created, so getButton returns null here and nothing
			// changes; the check that takes effect happens in createButtonsForButtonBar and the
			// modify listener.
			updateOkButton();
			return composite;
		}

		/**
		 * Same capture-before-close order as the edit dialog, with the name added; a cancel clears
		 * the name, the action and the type.
		 */
		@Override
		protected void buttonPressed(int buttonId) {
			if (buttonId == IDialogConstants.OK_ID) {
				fBuildActionName = fBuildActionNameText.getText();
				fBuildAction = fBuildActionText.getText();
				fbIsCommand = (fTypeCombo.getSelectionIndex() == 1);
				if (fRefreshCombo.getText().equals(REFRESH_USE_PROJECT)) {
					fRefreshType = 4;
				} else if (fRefreshCombo.getText().equals(REFRESH_NONE)) {
					fRefreshType = 0;
				} else if (fRefreshCombo.getText().equals(REFRESH_CURRENT)) {
					fRefreshType = 1;
				} else if (fRefreshCombo.getText().equals(REFRESH_CURRENT_RECURSIVE)) {
					fRefreshType = 2;
				} else if (fRefreshCombo.getText().equals(REFRESH_PROJECT)) {
					fRefreshType = 3;
				}
			} else {
				fBuildActionName = null;
				fBuildAction = null;
				fbIsCommand = false;
			}
			super.buttonPressed(buttonId);
		}

		/**
		 * Validates the contents of the user Action name field
		 * and set the Ok button status accordingly.
		 */
		protected void updateOkButton() {
			// OK is enabled only when the validator returns null. An empty string counts as an
			// error: an empty name yields "" and disables OK without showing any message.
			if (fValidator != null) {
				Control control = getButton(IDialogConstants.OK_ID);
				if (control != null && !control.isDisposed()) {
					control.setEnabled(
							fValidator.isValid(fBuildActionNameText.getText()) == null);
				}
			}
		}

		public String getBuildActionName() {
			return fBuildActionName;
		}

		public String getBuildAction() {
			return fBuildAction;
		}

		public boolean isCommand() {
			return fbIsCommand;
		}

		public int getRefreshType() {
			return fRefreshType;
		}
	}

	/**
	 * Build Action input validator.
	 */
	class BuildActionValidator implements IInputValidator {
		public BuildActionValidator() {
			super();
		}

		/**
		 * Returns null to accept, "" for an empty name, and a message when the name equals column
		 * 0 of any row in the actions table. The comparison is case-sensitive, so "Build" and
		 * "build" can both exist. Because the rename and copy dialogs start with the current name,
		 * which is always already in the table, OK stays rejected until the name is changed.
		 */
		public String isValid(final String newText) {
			if ((newText == null) || (newText.length() == 0)) {
				return ""; //$NON-NLS-1$
			}

			// Name already exists?
			TableItem items[] = fBuildActionsList.getTable().getItems();
			for (int i = 0; i < items.length; i++) {
				if (newText.equals(items[i].getText(0))) {
					return Messages.WRBuildPropertyTab_Build_action_name_already_exists;
				}
			}

			// We are OK with this name
			return null;
		}
	}

	/**
	 * Shows the nine localized variable names in a single-selection list and maps the picked one
	 * back, by its position in the array, to a fixed key wrapped in percent signs; for example,
	 * choosing the second entry yields "%selected_project_name%". Returns null when the dialog is
	 * cancelled, the result is not a single string, or no entry matches. Matching uses equals on
	 * the display strings, so if two messages were identical the earlier key would win.
	 */
	protected static String getVariablePlaceholder(Shell parentShell) {
		// Shows each element's toString, or an empty label for null.
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(parentShell, new LabelProvider() {
			@Override
			public String getText(Object element) {
				return (element == null) ? "" : element.toString(); //$NON-NLS-1$
			}
		});
		dialog.setTitle(Messages.WRBuildPropertyTab_Variable_dialog_title);
		dialog.setMessage(Messages.WRBuildPropertyTab_Variable_dialog_message);
		final String variables[] = new String[] {
				Messages.WRBuildPropertyTab_Variable_workspace_loc,
				Messages.WRBuildPropertyTab_Variable_project_name,
				Messages.WRBuildPropertyTab_Variable_project_loc,
				Messages.WRBuildPropertyTab_Variable_resource_loc,
				Messages.WRBuildPropertyTab_Variable_file_fullname,
				Messages.WRBuildPropertyTab_Variable_file_basename,
				Messages.WRBuildPropertyTab_Variable_file_extension,
				Messages.WRBuildPropertyTab_Variable_container_name,
				Messages.WRBuildPropertyTab_Variable_container_loc
		};
		dialog.setElements(variables);
		dialog.setMultipleSelection(false);
		if (dialog.open() == ElementListSelectionDialog.OK) {
			Object res[] = dialog.getResult();
			if ((res.length == 1) && (res[0] instanceof String)) {
				String placeHolder = null;
				String variable = (String) res[0];
				if (variable.equals(variables[0])) {
					placeHolder = "workspace_location"; //$NON-NLS-1$
				} else if (variable.equals(variables[1])) {
					placeHolder = "selected_project_name"; //$NON-NLS-1$
				} else if (variable.equals(variables[2])) {
					placeHolder = "selected_project_location"; //$NON-NLS-1$
				} else if (variable.equals(variables[3])) {
					placeHolder = "selected_resource_location"; //$NON-NLS-1$
				} else if (variable.equals(variables[4])) {
					placeHolder = "selected_file_name"; //$NON-NLS-1$
				} else if (variable.equals(variables[5])) {
					placeHolder = "selected_file_basename"; //$NON-NLS-1$
				} else if (variable.equals(variables[6])) {
					placeHolder = "selected_file_ext"; //$NON-NLS-1$
				} else if (variable.equals(variables[7])) {
					placeHolder = "container_name"; //$NON-NLS-1$
				} else if (variable.equals(variables[8])) {
					placeHolder = "container_location"; //$NON-NLS-1$
				}
				if (placeHolder != null) {
					return "%" + placeHolder + "%"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return null;
	}

	/**
	 * Display texts for the five refresh choices. They are shared by both dialogs, the table's
	 * combo cell editor and every text-to-code conversion. Those conversions match by text, so the
	 * five messages must stay distinct for the codes to survive a round trip.
	 */
	protected static final String REFRESH_USE_PROJECT = Messages.WRBuildPropertyTab_User_refresh_use_project_setting;
	protected static final String REFRESH_NONE = Messages.WRBuildPropertyTab_User_refresh_none;
	protected static final String REFRESH_CURRENT = Messages.WRBuildPropertyTab_User_refresh_current;
	protected static final String REFRESH_CURRENT_RECURSIVE = Messages.WRBuildPropertyTab_User_refresh_current_recursive;
	protected static final String REFRESH_PROJECT = Messages.WRBuildPropertyTab_User_refresh_project;

	/**
	 * Reentrancy guard set while either sync method runs; setText on the rule fields fires modify
	 * listeners that call updateModelFromUI, and this flag makes those nested calls return at
	 * once.
	 */
	private boolean fBuildRulesInUpdate;

	private Group fUserRuleGroup;
	private Label fBuildRuleLabel;
	protected Text fBuildRuleText;
	private Label fFolderBuildRuleLabel;
	protected Text fFolderBuildRuleText;
	private Label fCleanRuleLabel;
	protected Text fCleanRuleText;
	private Label fFolderCleanRuleLabel;
	protected Text fFolderCleanRuleText;
	private Label fRebuildRuleLabel;
	protected Text fRebuildRuleText;

	private Group fUserRefreshGroup;
	private Label fUserRefreshLabel;
	/**
	 * Holds four entries whose index is used directly as the model refresh code (0 none to 3
	 * project), unlike the action combos, which put use-project first.
	 */
	protected Combo fUserRefreshCombo;

	private Label fBuildActions;
	private Composite fBuildActionsGroup;
	/**
	 * Each row is one build action: column 0 is the name used as the key into the build info,
	 * column 1 is RULE_TYPE or COMMAND_TYPE, column 2 is the action text and column 3 is a refresh
	 * display text. Cell edits change these texts first, and updateModelFromUI then copies the
	 * selected row into its rule.
	 */
	protected TableViewer fBuildActionsList;
	private Button fNewBuildAction;
	private Button fEditBuildAction;
	private Button fRenameBuildAction;
	private Button fCopyBuildAction;
	private Button fDeleteBuildAction;
	private Composite fBuildActionsNote;

	protected WRBuildRulesTab(WRAbstractBuildPropertyPage container) {
		super(container);
	}

	/**
	 * Builds three areas in a one-column grid: the user rule group, the refresh group and the
	 * build actions table with its buttons and note, then adds it all as one tab item. Table rows
	 * are created here with their names only; the type, action and refresh columns stay empty
	 * until updateUIFromModel fills them.
	 */
	@Override
	protected void createTabContents(TabFolder tabFolder) {
		Composite mainTab = new Composite(tabFolder, SWT.NONE);
		mainTab.setFont(tabFolder.getFont());
		mainTab.setLayout(new GridLayout(1, false));
		mainTab.setLayoutData(new GridData(GridData.FILL_BOTH));

		fUserRuleGroup = new Group(mainTab, SWT.NONE);
		fUserRuleGroup.setText(Messages.WRBuildPropertyTab_User_Build_rules);
		fUserRuleGroup.setFont(mainTab.getFont());
		fUserRuleGroup.setLayout(new GridLayout(5, false));
		fUserRuleGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fBuildRuleLabel = new Label(fUserRuleGroup, SWT.NONE);
		fBuildRuleLabel.setText(Messages.WRBuildPropertyTab_User_rule_build);
		fBuildRuleLabel.setFont(fUserRuleGroup.getFont());
		fBuildRuleText = new Text(fUserRuleGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		fBuildRuleText.setFont(fUserRuleGroup.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 125;
		fBuildRuleText.setLayoutData(data);
		// Pushes to the model only while the field is visible, so text set before the tab is shown
		// does not write back.
		fBuildRuleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fBuildRuleText.isVisible()) {
					updateModelFromUI();
				}
			}
		});

		// filler
		new Label(fUserRuleGroup, SWT.NONE);

		fFolderBuildRuleLabel = new Label(fUserRuleGroup, SWT.NONE);
		fFolderBuildRuleLabel.setText(Messages.WRBuildPropertyTab_User_rule_build_folder);
		fFolderBuildRuleLabel.setFont(fUserRuleGroup.getFont());
		fFolderBuildRuleText = new Text(fUserRuleGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		fFolderBuildRuleText.setFont(fUserRuleGroup.getFont());
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 125;
		fFolderBuildRuleText.setLayoutData(data);
		fFolderBuildRuleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fFolderBuildRuleText.isVisible()) {
					updateModelFromUI();
				}
			}
		});

		fCleanRuleLabel = new Label(fUserRuleGroup, SWT.NONE);
		fCleanRuleLabel.setText(Messages.WRBuildPropertyTab_User_rule_clean);
		fCleanRuleLabel.setFont(fUserRuleGroup.getFont());
		fCleanRuleText = new Text(fUserRuleGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		fCleanRuleText.setFont(fUserRuleGroup.getFont());
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 125;
		fCleanRuleText.setLayoutData(data);
		fCleanRuleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fCleanRuleText.isVisible()) {
					updateModelFromUI();
				}
			}
		});

		// filler
		new Label(fUserRuleGroup, SWT.NONE);

		fFolderCleanRuleLabel = new Label(fUserRuleGroup, SWT.NONE);
		fFolderCleanRuleLabel.setText(Messages.WRBuildPropertyTab_User_rule_clean_folder);
		fFolderCleanRuleLabel.setFont(fUserRuleGroup.getFont());
		fFolderCleanRuleText = new Text(fUserRuleGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		fFolderCleanRuleText.setFont(fUserRuleGroup.getFont());
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 125;
		fFolderCleanRuleText.setLayoutData(data);
		fFolderCleanRuleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fFolderCleanRuleText.isVisible()) {
					updateModelFromUI();
				}
			}
		});

		fRebuildRuleLabel = new Label(fUserRuleGroup, SWT.NONE);
		fRebuildRuleLabel.setText(Messages.WRBuildPropertyTab_User_rule_rebuild);
		fRebuildRuleLabel.setFont(fUserRuleGroup.getFont());
		fRebuildRuleText = new Text(fUserRuleGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		fRebuildRuleText.setFont(fUserRuleGroup.getFont());
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 125;
		fRebuildRuleText.setLayoutData(data);
		fRebuildRuleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fRebuildRuleText.isVisible()) {
					updateModelFromUI();
				}
			}
		});

		Label sep = new Label(mainTab, SWT.NONE);
		sep.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fUserRefreshGroup = new Group(mainTab, SWT.NONE);
		fUserRefreshGroup.setText(Messages.WRBuildPropertyTab_User_Refresh_group);
		fUserRefreshGroup.setFont(mainTab.getFont());
		fUserRefreshGroup.setLayout(new GridLayout(2, false));
		fUserRefreshGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fUserRefreshLabel = new Label(fUserRefreshGroup, SWT.NONE);
		fUserRefreshLabel.setText(Messages.WRBuildPropertyTab_User_refresh_setting);
		fUserRefreshLabel.setFont(fUserRefreshGroup.getFont());
		// Entries are added in code order, so the selection index equals the refresh code that
		// updateModelFromUI stores.
		fUserRefreshCombo = new Combo(fUserRefreshGroup, SWT.READ_ONLY);
		fUserRefreshCombo.add(Messages.WRBuildPropertyTab_User_refresh_none);
		fUserRefreshCombo.add(Messages.WRBuildPropertyTab_User_refresh_current);
		fUserRefreshCombo.add(Messages.WRBuildPropertyTab_User_refresh_current_recursive);
		fUserRefreshCombo.add(Messages.WRBuildPropertyTab_User_refresh_project);
		fUserRefreshCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		fUserRefreshCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (fUserRefreshCombo.isVisible()) {
					updateModelFromUI();
				}
			}
		});

		Label sep2 = new Label(mainTab, SWT.NONE);
		sep2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fBuildActions = new Label(mainTab, SWT.NONE);
		fBuildActions.setText(Messages.WRBuildPropertyTab_Build_Actions_title);
		fBuildActions.setFont(mainTab.getFont());

		fBuildActionsGroup = new Composite(mainTab, SWT.NONE);
		fBuildActionsGroup.setFont(mainTab.getFont());
		GridLayout generalBuildTargetsGroupLayout = new GridLayout(2, false);
		generalBuildTargetsGroupLayout.marginHeight = 0;
		generalBuildTargetsGroupLayout.marginWidth = 0;
		fBuildActionsGroup.setLayout(generalBuildTargetsGroupLayout);
		fBuildActionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		fBuildActionsList = new TableViewer(fBuildActionsGroup,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);

		TableColumn name = new TableColumn(fBuildActionsList.getTable(), SWT.LEFT, 0);
		name.setText(Messages.WRBuildPropertyTab_Build_Actions_name);
		TableColumn type = new TableColumn(fBuildActionsList.getTable(), SWT.LEFT, 1);
		type.setText(Messages.WRBuildPropertyTab_Build_Actions_type);
		type.setResizable(false);
		TableColumn buildAction = new TableColumn(fBuildActionsList.getTable(), SWT.LEFT, 2);
		buildAction.setText(Messages.WRBuildPropertyTab_Build_Actions_action);
		TableColumn refresh = new TableColumn(fBuildActionsList.getTable(), SWT.LEFT, 3);
		refresh.setText(Messages.WRBuildPropertyTab_Build_Actions_refresh);

		// Name: weight 30, at least 60 pixels. Type: a fixed 60 pixels and not resizable, which
		// fits the short Rule or Command text. Action: weight 30, at least 120 pixels. Refresh:
		// weight 40, at least 120 pixels.
		TableLayout globalLayout = new TableLayout();
		globalLayout.addColumnData(new ColumnWeightData(30, 60));
		globalLayout.addColumnData(new ColumnPixelData(60, false));
		globalLayout.addColumnData(new ColumnWeightData(30, 120));
		globalLayout.addColumnData(new ColumnWeightData(40, 120));
		fBuildActionsList.getTable().setLayout(globalLayout);

		GridData specsData = new GridData(GridData.FILL_BOTH);
		specsData.heightHint = 100;
		fBuildActionsList.getTable().setLayoutData(specsData);
		fBuildActionsList.getTable().setFont(fBuildActionsGroup.getFont());
		fBuildActionsList.getTable().setLinesVisible(true);
		fBuildActionsList.getTable().setHeaderVisible(true);

		// cell editing is only activated for a single selected row and the accepted event types
		TableViewerEditor.create(fBuildActionsList, null,
			new ColumnViewerEditorActivationStrategy(fBuildActionsList) {
				@Override
				protected boolean isEditorActivationEvent(
						ColumnViewerEditorActivationEvent event) {
					// An editor opens only when exactly one row is selected and the event type is
					// 2, 4 or 5; the cell modifier relies on this, because it edits the selected
					// row rather than the element it is passed.
					boolean singleSelect = fBuildActionsList.getTable().getSelectionCount() == 1;
					if (singleSelect && (event.eventType == 2
										|| event.eventType == 4
										|| event.eventType == 5)) {
						return true;
					} else {
						return false;
					}
				}
			}, ColumnViewerEditor.TABBING_HORIZONTAL);

		// The localized column headers serve as property names, and the cell modifier tells
		// columns apart by comparing against them, so the type and refresh headers must differ
		// from each other and from the action header.
		fBuildActionsList.setColumnProperties(new String[] {
				Messages.WRBuildPropertyTab_Build_Actions_name,
				Messages.WRBuildPropertyTab_Build_Actions_type,
				Messages.WRBuildPropertyTab_Build_Actions_action,
				Messages.WRBuildPropertyTab_Build_Actions_refresh });
		// The name column has no editor, so names change only through Rename. Each combo editor's
		// value is an index into its own items: for type, 0 is Rule and 1 is Command; for refresh,
		// 0 is use project, 1 none, 2 current, 3 current recursive and 4 project. This is the
		// model code plus one, except for use project.
		fBuildActionsList.setCellEditors(new CellEditor[] {
				null,
				new ComboBoxCellEditor(fBuildActionsList.getTable(),
						new String[] { RULE_TYPE, COMMAND_TYPE }),
				new TextCellEditor(fBuildActionsList.getTable()),
				new ComboBoxCellEditor(fBuildActionsList.getTable(),
						new String[] { REFRESH_USE_PROJECT, REFRESH_NONE,
									   REFRESH_CURRENT, REFRESH_CURRENT_RECURSIVE,
									   REFRESH_PROJECT } )
		});
		// getValue records the selected row in fEditIndex, and modify writes the new text into
		// that same row, resets the index, and calls updateModelFromUI to copy the row into its
		// rule.
		fBuildActionsList.setCellModifier(new ICellModifier() {
			// Row being edited; -1 means no getValue call has preceded modify, and modify then
			// does nothing.
			private int fEditIndex = -1;

			// true if the property can be modified
			public boolean canModify(Object element, String property) {
				return true;
			}

			// return the value for the specified property
			public Object getValue(Object element, String property) {
				fEditIndex = fBuildActionsList.getTable().getSelectionIndex();
				if (property.equals(Messages.WRBuildPropertyTab_Build_Actions_type)) {
					// For example, a row showing "Command" yields 1, which selects the Command
					// entry in the combo editor.
					String desc = fBuildActionsList.getTable().getItem(fEditIndex).getText(1);
					if (desc.equals(COMMAND_TYPE)) {
						return new Integer(1);
					} else {
						return new Integer(0);
					}
				} else if (property.equals(Messages.WRBuildPropertyTab_Build_Actions_refresh)) {
					// Reverses the table-to-code mapping for the editor: "none" yields 1 and
					// "current recursive" yields 3; any other text, including the use-project
					// text, yields 0.
					String desc = fBuildActionsList.getTable().getItem(fEditIndex).getText(3);
					if (desc.equals(REFRESH_NONE)) {
						return new Integer(1);
					} else if (desc.equals(REFRESH_CURRENT)) {
						return new Integer(2);
					} else if (desc.equals(REFRESH_CURRENT_RECURSIVE)) {
						return new Integer(3);
					} else if (desc.equals(REFRESH_PROJECT)) {
						return new Integer(4);
					} else {
						return new Integer(0);
					}
				} else {
					// Any property other than type or refresh is treated as the action column; the
					// name column never reaches here because it has no editor.
					return fBuildActionsList.getTable().getItem(fEditIndex).getText(2);
				}
			}

			// modify the specified property
			public void modify(Object element, String property, Object value) {
				if (fEditIndex == -1) {
					return;
				}
				if (property.equals(Messages.WRBuildPropertyTab_Build_Actions_type)) {
					if (value instanceof Integer) {
						// Any index other than 1 stores the Rule type.
						if (((Integer) value).intValue() == 1) {
							fBuildActionsList.getTable().getItem(fEditIndex).setText(1, COMMAND_TYPE);
						} else {
							fBuildActionsList.getTable().getItem(fEditIndex).setText(1, RULE_TYPE);
						}
					}
				} else if (property.equals(Messages.WRBuildPropertyTab_Build_Actions_refresh)) {
					if (value instanceof Integer) {
						// Index 1 to 4 selects none, current, current recursive or project; any
						// other index falls back to the use-project text.
						switch (((Integer)value).intValue()) {
						case 1:
							fBuildActionsList.getTable().getItem(fEditIndex).setText(3, REFRESH_NONE);
							break;
						case 2:
							fBuildActionsList.getTable().getItem(fEditIndex).setText(3, REFRESH_CURRENT);
							break;
						case 3:
							fBuildActionsList.getTable().getItem(fEditIndex).setText(3, REFRESH_CURRENT_RECURSIVE);
							break;
						case 4:
							fBuildActionsList.getTable().getItem(fEditIndex).setText(3, REFRESH_PROJECT);
							break;
						default:
							fBuildActionsList.getTable().getItem(fEditIndex).setText(3, REFRESH_USE_PROJECT);
							break;
						}
					}
				} else {
					fBuildActionsList.getTable().getItem(fEditIndex).setText(2, value.toString());
				}

				// Reset so that a modify call not preceded by getValue is ignored.
				fEditIndex = -1;

				updateModelFromUI();
			}
		});

		// Rows follow the order of the names returned by keysBuildRule, and the first row is
		// selected whenever at least one exists.
		for (int i = 0; i < getBuildInfo().keysBuildRule().length; i++) {
			TableItem item = new TableItem(fBuildActionsList.getTable(), SWT.NONE);
			item.setText(0, getBuildInfo().keysBuildRule()[i]);
		}
		if (getBuildInfo().keysBuildRule().length != 0)
			fBuildActionsList.getTable().select(0);

		// Re-evaluates which buttons are enabled whenever the selection changes, because Edit,
		// Rename, Copy and Delete need a selected row.
		fBuildActionsList.addSelectionChangedListener(new ISelectionChangedListener () {
			public void selectionChanged(SelectionChangedEvent event) {
				if (fBuildActionsList.getTable().isVisible()) {
					enableTabContents();
				}
			}
		});
		
		Composite buildTargetsButtonGroup = new Composite(
				fBuildActionsGroup, SWT.NONE);
		buildTargetsButtonGroup.setFont(fBuildActionsGroup.getFont());
		GridLayout buildTargetsButtonLayout = new GridLayout();
		buildTargetsButtonLayout.marginHeight = 0;
		buildTargetsButtonLayout.marginWidth = 0;
		buildTargetsButtonGroup.setLayout(buildTargetsButtonLayout);
		buildTargetsButtonGroup.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));

		// These ids (1053 to 1057) are the cases in buttonPressed, so each button id and its case
		// must stay in step.
		fNewBuildAction = createButton(buildTargetsButtonGroup, SWT.PUSH, 1053,
				Messages.WRBuildPropertyTab_New_buildaction);
		fNewBuildAction.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fEditBuildAction = createButton(buildTargetsButtonGroup, SWT.PUSH, 1054,
				Messages.WRBuildPropertyTab_Edit_buildaction);
		fEditBuildAction.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fRenameBuildAction = createButton(buildTargetsButtonGroup, SWT.PUSH, 1055,
				Messages.WRBuildPropertyTab_Rename_buildaction);
		fRenameBuildAction.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fCopyBuildAction = createButton(buildTargetsButtonGroup, SWT.PUSH, 1056,
				Messages.WRBuildPropertyTab_Copy_buildaction);
		fCopyBuildAction.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDeleteBuildAction = createButton(buildTargetsButtonGroup, SWT.PUSH, 1057,
				Messages.WRBuildPropertyTab_Delete_buildaction);
		fDeleteBuildAction.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		String noteTitle = NoteCompositeHelper.NOTE_LABEL;
		String noteMessage = Messages.WRBuildPropertyTab_BuildActions_NOTE;
		// The note's message control is taken as its second child and given a 300 pixel width hint
		// so the text wraps instead of widening the page.
		fBuildActionsNote = NoteCompositeHelper.createNoteComposite(mainTab.getFont(), mainTab, noteTitle, noteMessage);
		fBuildActionsNote.setFont(mainTab.getFont());
		GridData redirectionNote = (GridData)fBuildActionsNote.getLayoutData();
		if ( redirectionNote==null ) {
			redirectionNote = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			fBuildActionsNote.setLayoutData(redirectionNote);
		}
		// Spans every column of the main tab grid, which has one.
		redirectionNote.horizontalSpan = ((GridLayout)mainTab.getLayout()).numColumns;
		Control msgControl = fBuildActionsNote.getChildren()[1];
		redirectionNote = new GridData(GridData.FILL_HORIZONTAL);
		redirectionNote.widthHint = 300;
		msgControl.setLayoutData(redirectionNote);

		
		// add this tab to the Tabfolder
		TabItem mainTabItem = new TabItem(tabFolder, SWT.NONE);
		mainTabItem.setText(Messages.WRBuildPropertyTab_Build_Actions);
		mainTabItem.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildTargets));
		mainTabItem.setControl(mainTab);
	}

	@Override
	protected void updateModelFromUI() {

		if (fBuildRulesInUpdate) {
			return;
		}

		fBuildRulesInUpdate = true;

		getBuildInfo().setUserBuildRule(fBuildRuleText.getText());
		getBuildInfo().setUserFolderBuildRule(fFolderBuildRuleText.getText());
		getBuildInfo().setUserCleanRule(fCleanRuleText.getText());
		getBuildInfo().setUserFolderCleanRule(fFolderCleanRuleText.getText());
		getBuildInfo().setUserRebuildRule(fRebuildRuleText.getText());

		if (!isDisabledBuildSupport() && !isIDEBuildSupport()) {
			getBuildInfo().setRefreshType(fUserRefreshCombo.getSelectionIndex());
		}
		
		// Refresh text is converted to the model code with 4 (use project) as the fallback; for
		// example "current" becomes 1. The type is stored as a command only when column 1 equals
		// COMMAND_TYPE exactly.
		if (fBuildActionsList.getTable().getSelectionIndex() != -1) {
			TableItem item = fBuildActionsList.getTable().getItem(fBuildActionsList.getTable().getSelectionIndex());

			IWRBuildInterfaces.IBuildRule buildRule = getBuildInfo().fetchBuildRule(item.getText(0));
			if (buildRule != null) {
				buildRule.setCommand(item.getText(1).equals(COMMAND_TYPE));
				buildRule.setValue(item.getText(2));
				int iType = 4;
				String refreshType = item.getText(3);
				if (refreshType.equals(REFRESH_NONE)) {
					iType = 0;
				} else if (refreshType.equals(REFRESH_CURRENT)) {
					iType = 1;
				} else if (refreshType.equals(REFRESH_CURRENT_RECURSIVE)) {
					iType = 2;
				} else if (refreshType.equals(REFRESH_PROJECT)) {
					iType = 3;
				} 
				buildRule.setRefreshType(iType);
			}
		}
		
		// Re-enables the controls before clearing the flag, so the whole update runs under the
		// guard.
		enableTabContents();
		fBuildRulesInUpdate = false;
	}

	@Override
	protected void updateUIFromModel() {

		if (fBuildRulesInUpdate) {
			return;
		}

		fBuildRulesInUpdate = true;

		fBuildRuleText.setText(getBuildInfo().getUserBuildRule());
		fFolderBuildRuleText.setText(getBuildInfo().getUserFolderBuildRule());
		fCleanRuleText.setText(getBuildInfo().getUserCleanRule());
		fFolderCleanRuleText.setText(getBuildInfo().getUserFolderCleanRule());
		fRebuildRuleText.setText(getBuildInfo().getUserRebuildRule());
		// The code is used directly as the index; Combo.select ignores an index outside 0 to 3, so
		// a code of 4 leaves the combo's previous selection in place.
		fUserRefreshCombo.select(getBuildInfo().getRefreshType());

		for (int i = 0; i < fBuildActionsList.getTable().getItemCount(); i++) {
			TableItem item = fBuildActionsList.getTable().getItem(i);
			IWRBuildInterfaces.IBuildRule buildRule = getBuildInfo().fetchBuildRule(item.getText(0));
			// A row whose name has no rule in the model gets the defaults Rule, an empty action
			// and use project.
			if (buildRule != null) {
				if (buildRule.isCommand()) {
					item.setText(1, COMMAND_TYPE);
				} else {
					item.setText(1, RULE_TYPE);
				}
				String value = buildRule.getValue();
				// A null or empty value both show as an empty cell, so the cell never holds null.
				if ((value==null) || (value.length()==0)) {
					item.setText(2, ""); //$NON-NLS-1$
				} else {
					item.setText(2, value);
				}
				int iType = buildRule.getRefreshType();
				// Inverse of the text-to-code mapping in updateModelFromUI; any code outside 0 to
				// 3 shows the use-project text.
				switch (iType) {
				case 0:
					item.setText(3, REFRESH_NONE);
					break;
				case 1:
					item.setText(3, REFRESH_CURRENT);
					break;
				case 2:
					item.setText(3, REFRESH_CURRENT_RECURSIVE);
					break;
				case 3:
					item.setText(3, REFRESH_PROJECT);
					break;
				default:
					item.setText(3, REFRESH_USE_PROJECT);
					break;
				}
			} else {
				item.setText(1, RULE_TYPE);
				item.setText(2, ""); //$NON-NLS-1$
				item.setText(3, REFRESH_USE_PROJECT);
			}
		}

		enableTabContents();
		fBuildRulesInUpdate = false;
	}
	

	@Override
	protected void handleBuildPropertyChange(int iType, String data) {

		// Only change type 7 reloads the widgets from the model; every other type is ignored by
		// this tab.
		switch (iType) {

		case 7:
			updateUIFromModel();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void enableTabContents() {

		// Handle control enabling
		boolean bProject = isProjectProperties();
		if (isFileProperties()) {
			bProject = false;
		}
		boolean bBSPEnabled = !isDisabledBuildSupport();
		boolean bBSPManaged = isIDEBuildSupport();

		fUserRuleGroup.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fBuildRuleLabel.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fBuildRuleText.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fFolderBuildRuleLabel.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fFolderBuildRuleText.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fCleanRuleLabel.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fCleanRuleText.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fFolderCleanRuleLabel.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fFolderCleanRuleText.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fRebuildRuleLabel.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fRebuildRuleText.setEnabled(bProject && bBSPEnabled && !bBSPManaged);

		fUserRefreshGroup.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fUserRefreshLabel.setEnabled(bProject && bBSPEnabled && !bBSPManaged);
		fUserRefreshCombo.setEnabled(bProject && bBSPEnabled && !bBSPManaged);

		int index = fBuildActionsList.getTable().getSelectionIndex();
		int itemCount = fBuildActionsList.getTable().getItemCount();

		fBuildActions.setEnabled(bProject && bBSPEnabled);
		fBuildActionsGroup.setEnabled(bProject && bBSPEnabled);
		fBuildActionsList.getTable().setEnabled(bProject && bBSPEnabled);
		fNewBuildAction.setEnabled(bProject && bBSPEnabled);
		fEditBuildAction.setEnabled(bProject && bBSPEnabled && (itemCount != 0)
										&& (index>=0) && (index<itemCount));
		fRenameBuildAction.setEnabled(bProject && bBSPEnabled && (itemCount != 0)
										&& (index>=0) && (index<itemCount));
		fCopyBuildAction.setEnabled(bProject && bBSPEnabled && (itemCount != 0)
										&& (index>=0) && (index<itemCount));
		fDeleteBuildAction.setEnabled(bProject && bBSPEnabled && (itemCount != 0)
										&& (index>=0) && (index<itemCount));
		fBuildActionsNote.setEnabled(bProject && bBSPEnabled);
	}

	@Override
	protected void buttonPressed(int buttonId) {

		switch (buttonId) {

		case 1053: // fNewBuildAction
				// The validator rejects names already in the table, so createBuildRule receives a
				// new name. The new row is appended with only its name and selected as the last
				// row, then updateUIFromModel fills its other columns from the new rule.
				BuildActionInputDialog dialog = new BuildActionInputDialog(
						getShell(), Messages.WRBuildPropertyTab_New_Build_Action, new BuildActionValidator());
				dialog.open();
				if (dialog.getReturnCode() == Dialog.OK) {
					String newBuildActionName = dialog.getBuildActionName();
					String buildActionValue = dialog.getBuildAction();
					boolean bIsCommand = dialog.isCommand();
					int iRefreshType = dialog.getRefreshType();
					IWRBuildInterfaces.IBuildRule buildAction = getBuildInfo()
						.createBuildRule(newBuildActionName);
					buildAction.setValue(buildActionValue);
					buildAction.setCommand(bIsCommand);
					buildAction.setRefreshType(iRefreshType);
					TableItem item = new TableItem(fBuildActionsList.getTable(), SWT.NONE);
					item.setText(0, newBuildActionName);
					fBuildActionsList.getTable().select(fBuildActionsList.getTable().getItemCount()-1);
					updateUIFromModel();
				}
			break;

		case 1054: // fEditBuildAction
				// The dialog starts from the model's values, not the table's; cell edits have
				// already reached the model through updateModelFromUI. On OK the rule is updated
				// in place and keeps its name and row.
				TableItem origItem = fBuildActionsList.getTable().getItem(fBuildActionsList.getTable().getSelectionIndex());
				String buildActionName = origItem.getText(0);
				IWRBuildInterfaces.IBuildRule buildAction = getBuildInfo().fetchBuildRule(
						buildActionName);
				BuildActionEditDialog dialog1 = new BuildActionEditDialog(
						getShell(), Messages.WRBuildPropertyTab_Edit_Build_Action,
						buildAction.getValue(), buildAction.isCommand(), buildAction.getRefreshType());
				dialog1.open();
				if (dialog1.getReturnCode() == Dialog.OK) {
						String buildActionValue = dialog1.getBuildAction();
						boolean bIsCommand = dialog1.isCommand();
						int iRefreshType = dialog1.getRefreshType();
						buildAction.setValue(buildActionValue);
						buildAction.setCommand(bIsCommand);
						buildAction.setRefreshType(iRefreshType);
						updateUIFromModel();
				}
			break;

		case 1055: // fRenameBuildAction
				// Implemented as remove and re-create: the old rule and row are dropped, and a new
				// rule with the same value, type and refresh is created under the new name and
				// appended. The action therefore moves to the end of the table; for example,
				// renaming row 0 of 3 places it at index 2.
				origItem = fBuildActionsList.getTable().getItem(fBuildActionsList.getTable().getSelectionIndex());
				buildActionName = origItem.getText(0);
				InputDialog dialog2 = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Rename_Build_Action,
						Messages.WRBuildPropertyTab_New_name_of_build_action,
						buildActionName, new BuildActionValidator());
				dialog2.open();
				if (dialog2.getReturnCode() == Dialog.OK) {
						String newBuildActionName = dialog2.getValue();
						IWRBuildInterfaces.IBuildRule toRename = getBuildInfo()
							.fetchBuildRule(buildActionName);
						// The values are read before removeBuildRule so they are still available
						// to copy into the new rule.
						String value = toRename.getValue();
						boolean bIsCommand = toRename.isCommand();
						int iRefreshType = toRename.getRefreshType();
						getBuildInfo().removeBuildRule(buildActionName);
						// The dialog does not change the table selection, so the selection index
						// still points at the row being renamed.
						fBuildActionsList.getTable().remove(fBuildActionsList.getTable().getSelectionIndex());
						IWRBuildInterfaces.IBuildRule buildAction2 = getBuildInfo()
							.createBuildRule(newBuildActionName);
						buildAction2.setValue(value);
						buildAction2.setCommand(bIsCommand);
						buildAction2.setRefreshType(iRefreshType);
						TableItem item = new TableItem(fBuildActionsList.getTable(), SWT.NONE);
						item.setText(0, newBuildActionName);
						fBuildActionsList.getTable().select(fBuildActionsList.getTable().getItemCount()-1);
						updateUIFromModel();
				}
			break;

		case 1056: // fCopyBuildAction
				// Creates a second rule with the original's value, type and refresh under the new
				// name and appends it as the selected last row; the original rule and row stay
				// unchanged.
				origItem = fBuildActionsList.getTable().getItem(fBuildActionsList.getTable().getSelectionIndex());
				buildActionName = origItem.getText(0);
				InputDialog dialog3 = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Copy_Build_Action,
						Messages.WRBuildPropertyTab_Name_of_build_action_copy,
						buildActionName, new BuildActionValidator());
				dialog3.open();
				if (dialog3.getReturnCode() == Dialog.OK) {
						String newBuildActionName = dialog3.getValue();
						IWRBuildInterfaces.IBuildRule toCopy = getBuildInfo().fetchBuildRule(
									buildActionName);
						IWRBuildInterfaces.IBuildRule buildAction2 = getBuildInfo()
								.createBuildRule(newBuildActionName);
						buildAction2.setValue(toCopy.getValue());
						buildAction2.setCommand(toCopy.isCommand());
						buildAction2.setRefreshType(toCopy.getRefreshType());
						TableItem item = new TableItem(fBuildActionsList.getTable(), SWT.NONE);
						item.setText(0, newBuildActionName);
						fBuildActionsList.getTable().select(fBuildActionsList.getTable().getItemCount()-1);
						updateUIFromModel();
				}
			break;

		case 1057: // fDeleteBuildAction
				// After confirmation the row is removed first and the first remaining row is
				// selected, if any, before the rule is removed from the model. When the last row
				// is deleted the table is left without a selection, and enableTabContents then
				// disables Edit, Rename, Copy and Delete.
				if (MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyTab_Delete_Build_Action,
						Messages.WRBuildPropertyTab_Really_delete_selected_build_action) == true) {
						TableItem item = fBuildActionsList.getTable().getItem(fBuildActionsList.getTable().getSelectionIndex());
						String  buildActionName1 = item.getText(0);
						fBuildActionsList.getTable().remove(fBuildActionsList.getTable().getSelectionIndex());
						if (fBuildActionsList.getTable().getItemCount() != 0) fBuildActionsList.getTable().select(0);
						getBuildInfo().removeBuildRule(buildActionName1);
						updateUIFromModel();
				}
			break;

		default:
			break;
		}
	}
}
