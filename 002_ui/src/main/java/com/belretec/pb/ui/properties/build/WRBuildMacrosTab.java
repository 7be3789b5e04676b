/*
 * Builds a property-page tab that edits two tables of build macros: an upper table of global
 * macros holding one value each, and a lower table of macros whose value is kept per selected
 * build spec. Rows are created from the build info's key lists, and column 1 of each row is the
 * working copy of the value. updateModelFromUI pushes that text into the macro objects,
 * updateUIFromModel pulls it back, and both share a reentrancy flag and end by recomputing button
 * enablement. Buttons carry numeric ids that buttonPressed dispatches on: new, edit and clear
 * change only the in-memory build info, while copy, rename and delete also save data, call
 * WRBuildManager, reinitialize and fire a property change of type 7.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildMacro;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IGlobalBuildMacro;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.validators.WRBuildNameValidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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

/**
 * Tab whose two tables hold TableItems created directly on the SWT Table (no content provider), so
 * every lookup goes from a row's column 0 name to the build info.
 */
public class WRBuildMacrosTab extends WRAbstractBuildPropertyTab {

	/**
	 * Creates the global section first, then an empty spacer label, then the spec-specific group,
	 * and only at the end the TabItem that shows the whole composite; the tables are filled from
	 * the build info here, but their value column stays empty until updateUIFromModel runs.
	 */
	@Override
	protected void createTabContents(TabFolder folder) {
		Composite buildMacrosTab = new Composite(folder, SWT.NULL);
		buildMacrosTab.setFont(folder.getFont());
		{
			GridLayout layout = new GridLayout();
			buildMacrosTab.setLayout(layout);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			buildMacrosTab.setLayoutData(data);
		}

		Composite globalMacroGroup = new Composite(buildMacrosTab, SWT.NULL);
		globalMacroGroup.setFont(buildMacrosTab.getFont());
		{
			// Two columns: the macro table on the left and the vertical button column on the
			// right.
			GridLayout globalBuildMacrosLayout = new GridLayout(2, false /* != same width */ );
			globalBuildMacrosLayout.marginHeight = 0;
			globalBuildMacrosLayout.marginWidth = 0;
			globalMacroGroup.setLayout(globalBuildMacrosLayout);

			GridData globalBuildMacrosGroupData = new GridData(GridData.FILL_BOTH);
			globalBuildMacrosGroupData.horizontalSpan = 2;
			globalMacroGroup.setLayoutData(globalBuildMacrosGroupData);
		}

		// SWT.SINGLE keeps at most one selected row, which the getSelectionIndex calls in the cell
		// modifier, enableTabContents and buttonPressed depend on.
		fGlobalBuildMacroList = new TableViewer(globalMacroGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION);

		TableColumn globalName = new TableColumn(fGlobalBuildMacroList.getTable(), SWT.LEFT, 0);
		globalName.setText(Messages.WRBuildPropertyTab_Name);
		TableColumn globalValue = new TableColumn(fGlobalBuildMacroList.getTable(), SWT.LEFT, 1);
		globalValue.setText(Messages.WRBuildPropertyTab_Value);

		TableLayout globalLayout = new TableLayout();
		// Weights 40 and 60 split the table width, with 150 and 225 pixels as minimum widths; for
		// example a 600 pixel wide table gives about 240 pixels to the name and 360 to the value.
		globalLayout.addColumnData(new ColumnWeightData(40, 150));
		globalLayout.addColumnData(new ColumnWeightData(60, 225));
		fGlobalBuildMacroList.getTable().setLayout(globalLayout);
		fGlobalBuildMacroList.getTable().setLinesVisible(true);
		fGlobalBuildMacroList.getTable().setHeaderVisible(true);

		// In-place editing opens only when exactly one row is selected and the event is a double
		// click, a programmatic request or a traversal, so a single click just selects;
		// TABBING_HORIZONTAL lets Tab move between editable cells of the row.
		TableViewerEditor.create(fGlobalBuildMacroList, null, new ColumnViewerEditorActivationStrategy(
				fGlobalBuildMacroList) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				boolean singleSelect = fGlobalBuildMacroList.getTable().getSelectionCount() == 1;
				if (singleSelect
						&& (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
								|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC || event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL)) {
					return true;
				} else {
					return false;
				}
			}
		}, ColumnViewerEditor.TABBING_HORIZONTAL);

		// These property strings are only handed back to the cell modifier, which ignores them.
		fGlobalBuildMacroList.setColumnProperties(new String[] { Messages.WRBuildPropertyTab_Name,
				Messages.WRBuildPropertyTab_Value });
		// A null editor for column 0 keeps the name from being edited in place even though
		// canModify always returns true; only the value column gets a text editor.
		fGlobalBuildMacroList.setCellEditors(new CellEditor[] { null, new TextCellEditor(fGlobalBuildMacroList.getTable()) });
		fGlobalBuildMacroList.setCellModifier(new ICellModifier() {
			// Row being edited, captured when the editor asks for its initial value; -1 means no
			// edit is in progress.
			private int fEditIndex = -1;

			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				// The row is taken from the table selection and not from the element argument,
				// since the rows are plain TableItems; this depends on the single-selection style.
				fEditIndex = fGlobalBuildMacroList.getTable().getSelectionIndex();
				return fGlobalBuildMacroList.getTable().getItem(fEditIndex).getText(1);
			}

			public void modify(Object element, String property, Object value) {
				// A modify call with no preceding getValue is ignored; otherwise the new text goes
				// into column 1, the index is reset, and every row of both tables is pushed into
				// the model.
				if (fEditIndex == -1) return;
				fGlobalBuildMacroList.getTable().getItem(fEditIndex).setText(1, value.toString());
				fEditIndex = -1;
				updateModelFromUI();
			}
		});

		fGlobalBuildMacroList.setUseHashlookup(true);
		// One row per global macro key with the name in column 0; keysGlobalBuildMacro() is called
		// again on each pass, so its result must not change while the loop runs.
		for (int i = 0; i < getBuildInfo().keysGlobalBuildMacro().length; i++) {
			TableItem item = new TableItem(fGlobalBuildMacroList.getTable(), SWT.NONE);
			item.setText(0, getBuildInfo().keysGlobalBuildMacro()[i]);
		}

		// Preselects the first row so the Edit button has a target at once; an empty key list
		// leaves no selection.
		if (getBuildInfo().keysGlobalBuildMacro().length != 0) fGlobalBuildMacroList.getTable().select(0);

		fGlobalBuildMacroList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Enablement is recomputed only while the table is visible.
				if (fGlobalBuildMacroList.getTable().isVisible()) {
					enableTabContents();
				}
			}
		});

		fGlobalBuildMacroList.getTable().setFont(globalMacroGroup.getFont());
		{
			GridData globalBuildMacroData = new GridData(GridData.FILL_BOTH);
			// Size hints of 250 by 105 pixels give the table a starting size before FILL_BOTH
			// stretches it.
			globalBuildMacroData.widthHint = 250;
			globalBuildMacroData.heightHint = 105;
			fGlobalBuildMacroList.getTable().setLayoutData(globalBuildMacroData);
		}

		Composite globalBuildMacroButtonGroup = new Composite(globalMacroGroup, SWT.NULL);
		globalBuildMacroButtonGroup.setFont(globalMacroGroup.getFont());
		{
			GridLayout globalBuildMacroButtonLayout = new GridLayout();
			globalBuildMacroButtonLayout.marginHeight = 0;
			globalBuildMacroButtonLayout.marginWidth = 0;
			globalBuildMacroButtonGroup.setLayout(globalBuildMacroButtonLayout);
			globalBuildMacroButtonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END
					| GridData.VERTICAL_ALIGN_BEGINNING));
		}

		// The id passed to createButton is the value that buttonPressed switches on: 1071 to 1076
		// are the global-macro buttons and 1077 to 1082 the spec-macro buttons.
		fNewGlobalBuildMacro = createButton(globalBuildMacroButtonGroup, SWT.PUSH, 1071,
				Messages.WRBuildPropertyTab_New_btn);
		fNewGlobalBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fEditGlobalBuildMacro = createButton(globalBuildMacroButtonGroup, SWT.PUSH, 1072,
				Messages.WRBuildPropertyTab_Edit_btn);
		fEditGlobalBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The clear button has no text and shows an icon with a tooltip instead.
		fClearOverriddenGlobalBuildMacro = createButton(globalBuildMacroButtonGroup, SWT.PUSH, 1076, "");
		fClearOverriddenGlobalBuildMacro.setToolTipText(Messages.WRBuildPropertyTab_clear_level_tooltip);
		fClearOverriddenGlobalBuildMacro.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(
				PBImageRegistry.ICON_Options_default));
		fClearOverriddenGlobalBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fRenameGlobalBuildMacro = createButton(globalBuildMacroButtonGroup, SWT.PUSH, 1073,
				Messages.WRBuildPropertyTab_Rename_btn);
		fRenameGlobalBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fCopyGlobalBuildMacro = createButton(globalBuildMacroButtonGroup, SWT.PUSH, 1074,
				Messages.WRBuildPropertyTab_Copy_btn);
		fCopyGlobalBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fDeleteGlobalBuildMacro = createButton(globalBuildMacroButtonGroup, SWT.PUSH, 1075,
				Messages.WRBuildPropertyTab_Delete_btn);
		fDeleteGlobalBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// An empty label used only as vertical space between the two sections.
		Label globalAndSpecSeparator = new Label(buildMacrosTab, SWT.NONE);
		globalAndSpecSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Group that holds the spec-specific table; enableTabContents enables it only when build
		// support is on and at least one build spec is enabled.
		fSelectedBuildSpecBuildMacroGroup = new Group(buildMacrosTab, SWT.NONE);
		fSelectedBuildSpecBuildMacroGroup.setText(Messages.WRBuildPropertyTab_Build_spec_specific_settings);
		fSelectedBuildSpecBuildMacroGroup.setFont(buildMacrosTab.getFont());
		fSelectedBuildSpecBuildMacroGroup.setLayout(new GridLayout(2, false /* != same width */ ));
		fSelectedBuildSpecBuildMacroGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		fBuildMacroGroup = new Composite(fSelectedBuildSpecBuildMacroGroup, SWT.NULL);
		fBuildMacroGroup.setFont(fSelectedBuildSpecBuildMacroGroup.getFont());
		{
			GridLayout buildMacrosLayout = new GridLayout(2, false /* != same width */ );
			buildMacrosLayout.marginHeight = 0;
			buildMacrosLayout.marginWidth = 0;
			fBuildMacroGroup.setLayout(buildMacrosLayout);

			GridData buildMacrosGroupData = new GridData(GridData.FILL_BOTH);
			buildMacrosGroupData.horizontalSpan = 2;
			fBuildMacroGroup.setLayoutData(buildMacrosGroupData);
		}

		// Spec-specific table set up the same way as the global one; its value column holds the
		// value for whichever build spec is currently selected.
		fBuildMacroList = new TableViewer(fBuildMacroGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION);

		// The headers differ from the global table, but the column properties set below reuse the
		// global names; the cell modifier ignores them either way.
		TableColumn name = new TableColumn(fBuildMacroList.getTable(), SWT.LEFT, 0);
		name.setText(Messages.WRBuildPropertyTab_Name_Common);
		TableColumn value = new TableColumn(fBuildMacroList.getTable(), SWT.LEFT, 1);
		value.setText(Messages.WRBuildPropertyTab_Value_Build_spec_specific);

		TableLayout layout = new TableLayout();
		layout.addColumnData(new ColumnWeightData(40, 150));
		layout.addColumnData(new ColumnWeightData(60, 225));
		fBuildMacroList.getTable().setLayout(layout);
		fBuildMacroList.getTable().setLinesVisible(true);
		fBuildMacroList.getTable().setHeaderVisible(true);

		TableViewerEditor.create(fBuildMacroList, null, new ColumnViewerEditorActivationStrategy(fBuildMacroList) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Same activation rule as the global table: exactly one selected row plus a double
				// click, programmatic or traversal event.
				boolean singleSelect = fBuildMacroList.getTable().getSelectionCount() == 1;
				if (singleSelect
						&& (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
								|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC || event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL)) {
					return true;
				} else {
					return false;
				}
			}
		}, ColumnViewerEditor.TABBING_HORIZONTAL);

		fBuildMacroList.setColumnProperties(new String[] { Messages.WRBuildPropertyTab_Name,
				Messages.WRBuildPropertyTab_Value });
		fBuildMacroList.setCellEditors(new CellEditor[] { null, new TextCellEditor(fBuildMacroList.getTable()) });
		fBuildMacroList.setCellModifier(new ICellModifier() {
			private int fEditIndex = -1;

			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				// Reads the row from the selection, as in the global modifier, and stores its
				// index for modify.
				fEditIndex = fBuildMacroList.getTable().getSelectionIndex();
				return fBuildMacroList.getTable().getItem(fEditIndex).getText(1);
			}

			public void modify(Object element, String property, Object value) {
				// Skips stray modify calls; after writing the text it pushes all rows of both
				// tables into the model through updateModelFromUI.
				if (fEditIndex == -1) return;
				fBuildMacroList.getTable().getItem(fEditIndex).setText(1, value.toString());
				fEditIndex = -1;
				updateModelFromUI();
			}
		});

		fBuildMacroList.setUseHashlookup(true);
		// One row per spec macro key; values are filled later from the currently selected spec.
		for (int i = 0; i < getBuildInfo().keysBuildMacro().length; i++) {
			TableItem item = new TableItem(fBuildMacroList.getTable(), SWT.NONE);
			item.setText(0, getBuildInfo().keysBuildMacro()[i]);
		}

		// Selects the first row when there is one, so Edit has a target.
		if (getBuildInfo().keysBuildMacro().length != 0) fBuildMacroList.getTable().select(0);

		fBuildMacroList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (fBuildMacroList.getTable().isVisible()) {
					enableTabContents();
				}
			}
		});

		fBuildMacroList.getTable().setFont(fBuildMacroGroup.getFont());
		{
			GridData buildMacroData = new GridData(GridData.FILL_BOTH);
			buildMacroData.widthHint = 250;
			buildMacroData.heightHint = 105;
			fBuildMacroList.getTable().setLayoutData(buildMacroData);
		}

		Composite buildMacroButtonGroup = new Composite(fBuildMacroGroup, SWT.NULL);
		buildMacroButtonGroup.setFont(fBuildMacroGroup.getFont());
		{
			GridLayout buildMacroButtonLayout = new GridLayout();
			buildMacroButtonLayout.marginHeight = 0;
			buildMacroButtonLayout.marginWidth = 0;
			buildMacroButtonGroup.setLayout(buildMacroButtonLayout);
			buildMacroButtonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END
					| GridData.VERTICAL_ALIGN_BEGINNING));
		}

		fNewBuildMacro = createButton(buildMacroButtonGroup, SWT.PUSH, 1077,
				Messages.WRBuildPropertyTab_New_btn);
		fNewBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fEditBuildMacro = createButton(buildMacroButtonGroup, SWT.PUSH, 1078,
				Messages.WRBuildPropertyTab_Edit_btn);
		fEditBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Icon-only clear button, like the global one; id 1082 removes the override for the
		// selected spec.
		fClearOverriddenBuildMacro = createButton(buildMacroButtonGroup, SWT.PUSH, 1082, "");
		fClearOverriddenBuildMacro.setToolTipText(Messages.WRBuildPropertyTab_clear_level_tooltip);
		fClearOverriddenBuildMacro.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(
				PBImageRegistry.ICON_Options_default));
		fClearOverriddenBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fRenameBuildMacro = createButton(buildMacroButtonGroup, SWT.PUSH, 1079,
				Messages.WRBuildPropertyTab_Rename_btn);
		fRenameBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fCopyBuildMacro = createButton(buildMacroButtonGroup, SWT.PUSH, 1080,
				Messages.WRBuildPropertyTab_Copy_btn);
		fCopyBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fDeleteBuildMacro = createButton(buildMacroButtonGroup, SWT.PUSH, 1081,
				Messages.WRBuildPropertyTab_Delete_btn);
		fDeleteBuildMacro.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The TabItem is created after its content so setControl can attach the finished
		// composite.
		TabItem buildMacrosTabItem = new TabItem(folder, SWT.NULL);
		buildMacrosTabItem.setText(Messages.WRBuildPropertyPage_Build_Macros);
		buildMacrosTabItem.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildMacros));
		buildMacrosTabItem.setControl(buildMacrosTab);
	}

	/**
	 * Copies column 1 of every row into the macro objects and recolors each row by whether its
	 * value is now inherited. The flag returns at once if this method or updateUIFromModel is
	 * already running, so the two never nest.
	 */
	protected void updateModelFromUI() {
		if (fBuildMacrosInUpdate) return;
		fBuildMacrosInUpdate = true;

		IGlobalBuildMacro globalBuildMacro = null;
		IBuildMacro buildMacro = null;
		String selectedSpec = getSelectedBuildSpec();

		// Spec values are written only when a real spec is selected (non-null, non-empty and not
		// fNone); otherwise the spec table's text is discarded, while global rows below are always
		// written.
		if (selectedSpec != null /* spec is selected ... */&& selectedSpec.length() != 0 && !selectedSpec.equals(fNone) /* if 'none' is selected, we discard build macro settings */) {
			for (int i = 0; i < fBuildMacroList.getTable().getItemCount(); i++) {
				TableItem item = fBuildMacroList.getTable().getItem(i);
				// The macro is found by the name in column 0; rows with no matching macro are
				// skipped and keep their color.
				buildMacro = getBuildInfo().fetchBuildMacro(item.getText(0));

				if (buildMacro != null) {
					// An empty cell is written as an empty string, not null; only the clear button
					// writes null.
					buildMacro.putValue(selectedSpec, item.getText(1));
					// Queried after putValue so the color reflects the value just written.
					item.setForeground(getForeground(buildMacro.isValueInherited(selectedSpec)));
				}
			}
		}

		for (int i = 0; i < fGlobalBuildMacroList.getTable().getItemCount(); i++) {
			TableItem item = fGlobalBuildMacroList.getTable().getItem(i);
			globalBuildMacro = getBuildInfo().fetchGlobalBuildMacro(item.getText(0));

			if (globalBuildMacro != null) {
				// Global macros have one value, so no spec check is needed here.
				globalBuildMacro.setValue(item.getText(1));
				item.setForeground(getForeground(globalBuildMacro.isValueInherited()));
			}
		}

		// Called before the flag is cleared, so a selection listener fired during enablement
		// cannot start another sync.
		enableTabContents();
		fBuildMacrosInUpdate = false;
	}

	/**
	 * Fills column 1 of every row from the model and then recolors the rows; a null value and an
	 * empty value both show as an empty cell. Uses the same guard flag as updateModelFromUI.
	 */
	protected void updateUIFromModel() {
		if (fBuildMacrosInUpdate) return;
		fBuildMacrosInUpdate = true;

		IGlobalBuildMacro globalBuildMacro = null;
		IBuildMacro buildMacro = null;
		String value = null;
		String selectedSpec = getSelectedBuildSpec();

		for (int i = 0; i < fBuildMacroList.getTable().getItemCount(); i++) {
			TableItem item = fBuildMacroList.getTable().getItem(i);
			buildMacro = getBuildInfo().fetchBuildMacro(item.getText(0));
			// Spec rows are blanked when no real spec is selected or the macro is missing; for
			// example with fNone selected every spec row shows an empty value.
			if (buildMacro != null && selectedSpec != null && selectedSpec.length() != 0
					&& !selectedSpec.equals(fNone)) {
				value = buildMacro.fetchValue(selectedSpec);
				if (value != null && value.length() != 0) {
					item.setText(1, value);
				} else {
					item.setText(1, "");
				}
			} else {
				item.setText(1, "");
			}
		}

		for (int i = 0; i < fGlobalBuildMacroList.getTable().getItemCount(); i++) {
			TableItem item = fGlobalBuildMacroList.getTable().getItem(i);
			globalBuildMacro = getBuildInfo().fetchGlobalBuildMacro(item.getText(0));

			if (globalBuildMacro != null) {
				value = globalBuildMacro.getValue();
				if (value != null && value.length() != 0) {
					item.setText(1, value);
				} else {
					item.setText(1, "");
				}
			} else {
				item.setText(1, "");
			}
		}

		// Coloring runs in a second pass and only for a real spec selection; with no spec selected
		// the spec rows keep their previous color.
		if (selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
			for (int i = 0; i < fBuildMacroList.getTable().getItemCount(); i++) {
				TableItem item = fBuildMacroList.getTable().getItem(i);
				buildMacro = getBuildInfo().fetchBuildMacro(item.getText(0));

				item.setForeground(getForeground(buildMacro.isValueInherited(selectedSpec)));
			}
		}

		// Global rows are recolored regardless of the spec selection; rows without a matching
		// macro keep their color.
		for (int i = 0; i < fGlobalBuildMacroList.getTable().getItemCount(); i++) {
			TableItem item = fGlobalBuildMacroList.getTable().getItem(i);
			globalBuildMacro = getBuildInfo().fetchGlobalBuildMacro(item.getText(0));

			if (globalBuildMacro != null) {
				item.setForeground(getForeground(globalBuildMacro.isValueInherited()));
			}
		}

		enableTabContents();
		fBuildMacrosInUpdate = false;
	}

	/**
	 * For type 7 only the values and colors are refreshed; for type 8 both tables are rebuilt from
	 * the key lists, which drops the previous selection in favor of the first row. Any other type
	 * is ignored.
	 */
	protected void handleBuildPropertyChange(int iType, String data) {
		switch (iType) {
		case 7:
			updateUIFromModel();
			break;
		case 8:
			// removeAll before refilling keeps rows from being duplicated when the key lists are
			// read again.
			fGlobalBuildMacroList.getTable().removeAll();
			for (int i = 0; i < getBuildInfo().keysGlobalBuildMacro().length; i++) {
				TableItem item = new TableItem(fGlobalBuildMacroList.getTable(), SWT.NONE);
				item.setText(0, getBuildInfo().keysGlobalBuildMacro()[i]);
			}

			if (getBuildInfo().keysGlobalBuildMacro().length != 0) fGlobalBuildMacroList.getTable().select(0);

			fBuildMacroList.getTable().removeAll();
			for (int i = 0; i < getBuildInfo().keysBuildMacro().length; i++) {
				TableItem item = new TableItem(fBuildMacroList.getTable(), SWT.NONE);
				item.setText(0, getBuildInfo().keysBuildMacro()[i]);
			}

			if (getBuildInfo().keysBuildMacro().length != 0) fBuildMacroList.getTable().select(0);

			// The rows just created have empty value cells, so this refresh is what fills them.
			updateUIFromModel();
			break;
		default:
			break;
		}
	}

	/**
	 * Computes which tables and buttons may be used. New, Rename, Copy and Delete need
	 * project-level properties, Edit works at any level, and Clear needs a non-project level and a
	 * selected value that is not inherited. For example, on file properties with an overridden
	 * global macro selected, Clear and Edit are enabled while New is disabled.
	 */
	protected void enableTabContents() {
		// bProject is true only for project properties, never for file or target properties even
		// if isProjectProperties also reports true.
		boolean bProject = isProjectProperties();
		if (isFileProperties() || isTargetProperties()) {
			bProject = false;
		}
		boolean bBSPEnabled = !isDisabledBuildSupport();
		// The spec-level Clear button additionally requires IDE build support, which the other
		// spec buttons do not.
		boolean bIDEBSPEnabled = isAnyBuildSpecEnabled() && isIDEBuildSupport();
		boolean bAnySpecEnabled = isAnyBuildSpecEnabled();
		String selectedSpec = getSelectedBuildSpec();
		// Only a null spec counts as no selection here; an empty spec or fNone still enables the
		// spec table, but the Clear check below tests those cases again.
		boolean bSpecSelected = selectedSpec != null;
		boolean bGlobalMacroSelected = fGlobalBuildMacroList.getTable().getSelectionCount() > 0;
		boolean bMacroSelected = fBuildMacroList.getTable().getSelectionCount() > 0;

		boolean bEnableGlobalMacros = bBSPEnabled;
		boolean bEnableClearGlobalMacro = false;
		if (!bProject && bEnableGlobalMacros && bGlobalMacroSelected) {
			// getSelectionIndex is valid here because bGlobalMacroSelected guarantees at least one
			// selected row.
			TableItem item = fGlobalBuildMacroList.getTable().getItem(fGlobalBuildMacroList.getTable().getSelectionIndex());
			IGlobalBuildMacro globalBuildMacro = getBuildInfo().fetchGlobalBuildMacro(item.getText(0));
			if (globalBuildMacro !=null) {
				bEnableClearGlobalMacro = !globalBuildMacro.isValueInherited();
			} else {
				bEnableClearGlobalMacro = false;
			}
		}

		boolean bEnableClearMacro = false;
		if (!bProject && bIDEBSPEnabled && bAnySpecEnabled && bMacroSelected && bSpecSelected) {
			TableItem item = fBuildMacroList.getTable().getItem(fBuildMacroList.getTable().getSelectionIndex());
			IBuildMacro buildMacro = getBuildInfo().fetchBuildMacro(item.getText(0));
			if (buildMacro != null && selectedSpec != null && selectedSpec.length() != 0
					&& !selectedSpec.equals(fNone)) {
				bEnableClearMacro = !buildMacro.isValueInherited(selectedSpec);
			} else {
				bEnableClearMacro = false;
			}
		}

		fGlobalBuildMacroList.getTable().setEnabled(bEnableGlobalMacros);
		fNewGlobalBuildMacro.setEnabled(bProject && bEnableGlobalMacros);
		fEditGlobalBuildMacro.setEnabled(bEnableGlobalMacros && bGlobalMacroSelected);
		fClearOverriddenGlobalBuildMacro.setEnabled(bEnableClearGlobalMacro);
		fRenameGlobalBuildMacro.setEnabled(bProject && bEnableGlobalMacros && bGlobalMacroSelected);
		fCopyGlobalBuildMacro.setEnabled(bProject && bEnableGlobalMacros && bGlobalMacroSelected);
		fDeleteGlobalBuildMacro.setEnabled(bProject && bEnableGlobalMacros && bGlobalMacroSelected);

		// The group and the table inside it are each given their own enabled state, and so is
		// every button.
		fSelectedBuildSpecBuildMacroGroup.setEnabled(bBSPEnabled && bAnySpecEnabled);
		fBuildMacroGroup.setEnabled(bBSPEnabled && bAnySpecEnabled && bSpecSelected);
		fBuildMacroList.getTable().setEnabled(bBSPEnabled && bAnySpecEnabled && bSpecSelected);
		fNewBuildMacro.setEnabled(bProject && bBSPEnabled && bAnySpecEnabled && bSpecSelected);
		fEditBuildMacro.setEnabled(bBSPEnabled && bAnySpecEnabled && bSpecSelected && bMacroSelected);
		fClearOverriddenBuildMacro.setEnabled(bEnableClearMacro);
		fRenameBuildMacro.setEnabled(bProject && bBSPEnabled && bAnySpecEnabled && bSpecSelected
				&& bMacroSelected);
		fCopyBuildMacro.setEnabled(bProject && bBSPEnabled && bAnySpecEnabled && bSpecSelected && bMacroSelected);
		fDeleteBuildMacro.setEnabled(bProject && bBSPEnabled && bAnySpecEnabled && bSpecSelected
				&& bMacroSelected);
	}

	/**
	 * Runs the action for the button whose id was given to createButton; most actions assume a
	 * selected row, which enableTabContents ensures by disabling the buttons otherwise.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 1077: { // new build macro
			// The second field holds a default value; on OK the new macro gets that value for
			// every spec returned by getBuildSpec, so with specs A and B and default x both hold
			// x.
			BuildMacroInputDialog dialog = new BuildMacroInputDialog(getShell(),
					Messages.WRBuildPropertyTab_New_Build_Macro, Messages.WRBuildPropertyTab_Name_colon, "",
					new BuildMacroValidator(), Messages.WRBuildPropertyTab_Default_value_macro);
			if (dialog.open() == Window.OK) {
				String newBuildMacroName = dialog.getValue();
				String defaultValue = dialog.getAdditionalValue();

				IBuildMacro buildMacro = getBuildInfo().createBuildMacro(newBuildMacroName);
				String[] specs = getBuildInfo().getBuildSpec();
				for (int iSpec = 0; iSpec < specs.length; iSpec++) {
					buildMacro.putValue(specs[iSpec], defaultValue);
				}
				TableItem item = new TableItem(fBuildMacroList.getTable(), SWT.NONE);
				item.setText(0, newBuildMacroName);

				// The new row is appended, so selecting the last index selects it before the
				// refresh fills its value.
				fBuildMacroList.getTable().select(fBuildMacroList.getTable().getItemCount() - 1);

				updateUIFromModel();
			}
		}
			break;
		case 1071: { // new global build macro
			// Same dialog as for a spec macro, but the second field is the macro's single value;
			// open followed by getReturnCode is equivalent to testing the result of open.
			BuildMacroInputDialog dialog = new BuildMacroInputDialog(getShell(),
					Messages.WRBuildPropertyTab_New_Build_Macro, Messages.WRBuildPropertyTab_Name_colon, "",
					new BuildMacroValidator(), Messages.WRBuildPropertyTab_Value_colon);
			dialog.open();
			if (dialog.getReturnCode() == Window.OK) {
				String newBuildMacroName = dialog.getValue();
				String defaultValue = dialog.getAdditionalValue();

				IGlobalBuildMacro buildMacro = getBuildInfo().createGlobalBuildMacro(newBuildMacroName);
				// The value is set before the row exists, so the refresh below shows it at once.
				buildMacro.setValue(defaultValue);

				TableItem item = new TableItem(fGlobalBuildMacroList.getTable(), SWT.NONE);
				item.setText(0, newBuildMacroName);
				fGlobalBuildMacroList.getTable().select(fGlobalBuildMacroList.getTable().getItemCount() - 1);
				updateUIFromModel();
			}
		}
			break;
		case 1078: { // edit build macro
			// Edit uses a plain InputDialog with no validator, prefilled with the current cell
			// text.
			TableItem item = fBuildMacroList.getTable().getItem(fBuildMacroList.getTable().getSelectionIndex());
			String buildMacroValue = item.getText(1);
			InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Edit_Build_Macro,
					Messages.WRBuildPropertyTab_New_value, buildMacroValue, null);
			dialog.open();
			if (dialog.getReturnCode() == Window.OK) {
				String newBuildMacroValue = dialog.getValue();
				// The cell is changed first and then all rows of both tables are written to the
				// model.
				item.setText(1, newBuildMacroValue);

				updateModelFromUI();
			}
		}
			break;
		case 1072: { // edit global build macro
			TableItem item = fGlobalBuildMacroList.getTable().getItem(fGlobalBuildMacroList.getTable().getSelectionIndex());
			String buildMacroValue = item.getText(1);
			InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Edit_Build_Macro,
					Messages.WRBuildPropertyTab_New_value, buildMacroValue, null);
			dialog.open();
			if (dialog.getReturnCode() == Window.OK) {
				String newBuildMacroValue = dialog.getValue();
				item.setText(1, newBuildMacroValue);

				updateModelFromUI();
			}
		}
			break;
		case 1080: { // copy build macro
			// The confirmation comes first because copying saves the page data; Cancel there
			// aborts before anything changes.
			if (MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Copy_Build_Macro,
					Messages.WRBuildPropertyPage_DataSaveWarning)) {
				TableItem item = fBuildMacroList.getTable().getItem(fBuildMacroList.getTable().getSelectionIndex());
				String buildMacroName = item.getText(0);
				// The name field starts with the source name, which the validator rejects as a
				// duplicate, so OK stays unavailable until a new name is typed.
				InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Copy_Build_Macro,
						Messages.WRBuildPropertyTab_Name_of_copy, buildMacroName, new BuildMacroValidator());
				if (dialog.open() == Window.OK) {
					String newBuildMacroName = dialog.getValue();
					getBuildInfo().createBuildMacro(newBuildMacroName);
					// The manager call, saveAll, reinitialization and the new row all run only
					// when saveData returns true.
					if (saveData(false, false)) {
						if (getResource() != null) {
							// Copy passes false as the last argument, where rename passes true and
							// then removes the old macro.
							WRBuildManager.modifyBuildMacro(getResource(), true, buildMacroName, newBuildMacroName,
									false);
						} else if (isPreferenceBuildProps()) {
							WRBuildManager.modifyBuildMacro(getAttributes(), buildMacroName, newBuildMacroName, false);
							saveAttributes();
						}
						saveAll(true); /* force saving build manager stuff */
						// The new row is added only after initializeData succeeds; it is appended
						// at the end and selected before the refresh.
						if (initializeData()) {
							fireBuildPropertyChange(7, null);

							TableItem newItem = new TableItem(fBuildMacroList.getTable(), SWT.NONE);
							newItem.setText(0, newBuildMacroName);
							fBuildMacroList.getTable().select(fBuildMacroList.getTable().getItemCount() - 1);
							updateUIFromModel();
						}
					}
				}
			}
		}
			break;
		case 1074: { // copy global build macro
			if (MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Copy_Build_Macro,
					Messages.WRBuildPropertyPage_DataSaveWarning)) {
				// Same sequence as the spec copy, applied to the global table and the global macro
				// calls of WRBuildManager.
				TableItem item = fGlobalBuildMacroList.getTable().getItem(fGlobalBuildMacroList.getTable().getSelectionIndex());
				String buildMacroName = item.getText(0);
				InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Copy_Build_Macro,
						Messages.WRBuildPropertyTab_Name_of_copy, buildMacroName, new BuildMacroValidator());
				if (dialog.open() == Window.OK) {
					String newBuildMacroName = dialog.getValue();
					getBuildInfo().createGlobalBuildMacro(newBuildMacroName);
					if (saveData(false, false)) {
						if (getResource() != null) {
							WRBuildManager.modifyGlobalBuildMacro(getResource(), true, buildMacroName,
									newBuildMacroName, false);
						} else if (isPreferenceBuildProps()) {
							WRBuildManager.modifyGlobalBuildMacro(getAttributes(), buildMacroName, newBuildMacroName,
									false);
							saveAttributes();
						}
						saveAll(true); /* force saving build manager stuff */
						if (initializeData()) {
							fireBuildPropertyChange(7, null);

							TableItem newItem = new TableItem(fGlobalBuildMacroList.getTable(), SWT.NONE);
							newItem.setText(0, newBuildMacroName);
							fGlobalBuildMacroList.getTable().select(fGlobalBuildMacroList.getTable().getItemCount() - 1);
							updateUIFromModel();
						}
					}
				}
			}
		}
			break;
		case 1079: { // rename build macro
			if (MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Rename_Build_Macro,
					Messages.WRBuildPropertyPage_DataSaveWarning)) {
				TableItem item = fBuildMacroList.getTable().getItem(fBuildMacroList.getTable().getSelectionIndex());
				String buildMacroName = item.getText(0);

				InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Rename_Build_Macro,
						Messages.WRBuildPropertyTab_New_name, buildMacroName, new BuildMacroValidator());
				if (dialog.open() == Window.OK) {
					String newBuildMacroName = dialog.getValue();
					// Rename creates the new name first, lets the manager carry the data over with
					// the last argument true, then removes the old name from the build info.
					getBuildInfo().createBuildMacro(newBuildMacroName);
					if (saveData(false, false)) {
						if (getResource() != null) {
							WRBuildManager.modifyBuildMacro(getResource(), true, buildMacroName, newBuildMacroName,
									true);

							// For a resource, the old macro is removed from the build info fetched
							// from WRBuildManager and that info is saved; the preference branch
							// removes it from this page's build info instead.
							IBuildInfo buildInfo = WRBuildManager.getBuildInfo(getResource());
							buildInfo.removeBuildMacro(buildMacroName);
							buildInfo.saveBuildInfo();
						} else if (isPreferenceBuildProps()) {
							WRBuildManager.modifyBuildMacro(getAttributes(), buildMacroName, newBuildMacroName, true);
							saveAttributes();

							getBuildInfo().removeBuildMacro(buildMacroName);
						}
						// The selection has not changed since the dialog opened, so this removes
						// the row of the old name; the renamed macro is later appended, so it
						// moves to the end of the list.
						fBuildMacroList.getTable().remove(fBuildMacroList.getTable().getSelectionIndex());
						saveAll(true); /* force saving build manager stuff */
						if (initializeData()) {
							fireBuildPropertyChange(7, null);

							TableItem newItem = new TableItem(fBuildMacroList.getTable(), SWT.NONE);
							newItem.setText(0, newBuildMacroName);
							fBuildMacroList.getTable().select(fBuildMacroList.getTable().getItemCount() - 1);
							updateUIFromModel();
						}
					}
				}
			}
		}
			break;
		case 1073: { // rename global build macro
			if (MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Rename_Build_Macro,
					Messages.WRBuildPropertyPage_DataSaveWarning)) {
				TableItem item = fGlobalBuildMacroList.getTable().getItem(fGlobalBuildMacroList.getTable().getSelectionIndex());
				String buildMacroName = item.getText(0);

				InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Rename_Build_Macro,
						Messages.WRBuildPropertyTab_New_name, buildMacroName, new BuildMacroValidator());
				if (dialog.open() == Window.OK) {
					String newBuildMacroName = dialog.getValue();
					// Global rename follows the same order as the spec rename: create the new
					// name, save, let the manager move the data, drop the old name, then replace
					// the row.
					getBuildInfo().createGlobalBuildMacro(newBuildMacroName);
					if (saveData(false, false)) {
						if (getResource() != null) {
							WRBuildManager.modifyGlobalBuildMacro(getResource(), true, buildMacroName,
									newBuildMacroName, true);

							IBuildInfo buildInfo = WRBuildManager.getBuildInfo(getResource());
							buildInfo.removeGlobalBuildMacro(buildMacroName);
							buildInfo.saveBuildInfo();
						} else if (isPreferenceBuildProps()) {
							WRBuildManager.modifyGlobalBuildMacro(getAttributes(), buildMacroName, newBuildMacroName,
									true);
							saveAttributes();

							getBuildInfo().removeGlobalBuildMacro(buildMacroName);
						}
						// Removes the old global row before saveAll so the rebuilt row set ends
						// with only the new name.
						fGlobalBuildMacroList.getTable().remove(fGlobalBuildMacroList.getTable().getSelectionIndex());
						saveAll(true); /* force saving build manager stuff */
						if (initializeData()) {
							fireBuildPropertyChange(7, null);

							TableItem newItem = new TableItem(fGlobalBuildMacroList.getTable(), SWT.NONE);
							newItem.setText(0, newBuildMacroName);
							fGlobalBuildMacroList.getTable().select(fGlobalBuildMacroList.getTable().getItemCount() - 1);
							updateUIFromModel();
						}
					}
				}
			}
		}
			break;
		case 1081: { // delete build macro
			if (MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Delete_Build_Macro,
					Messages.WRBuildPropertyPage_DataSaveWarning)) {
				// Two prompts are needed: the save warning and then the actual delete question;
				// declining either leaves everything unchanged.
				if (MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyTab_Delete_Build_Macro,
						Messages.WRBuildPropertyTab_Really_delete_selected_build_macro)) {
					TableItem item = fBuildMacroList.getTable().getItem(fBuildMacroList.getTable().getSelectionIndex());
					String buildMacroName = item.getText(0);

					// The row goes first and the first remaining row is selected, so enablement
					// inside updateUIFromModel sees a valid selection; an emptied table is left
					// with none.
					fBuildMacroList.getTable().remove(fBuildMacroList.getTable().getSelectionIndex());
					if (fBuildMacroList.getTable().getItemCount() != 0) fBuildMacroList.getTable().select(0);

					getBuildInfo().removeBuildMacro(buildMacroName);

					updateUIFromModel();

					if (saveData(false, false)) {
						if (getResource() != null) {
							// A null new name passed to the manager, with the last argument true,
							// is how deletion is requested.
							WRBuildManager.modifyBuildMacro(getResource(), true, buildMacroName, null, true);
						} else if (isPreferenceBuildProps()) {
							WRBuildManager.modifyBuildMacro(getAttributes(), buildMacroName, null, true);
							saveAttributes();
						}
						saveAll(true); /* force saving build manager stuff */
						if (initializeData()) {
							fireBuildPropertyChange(7, null);
						}
					}
				}
			}
		}
			break;
		case 1075: { // delete global build macro
			if (MessageDialog.openConfirm(getShell(), Messages.WRBuildPropertyTab_Delete_Build_Macro,
					Messages.WRBuildPropertyPage_DataSaveWarning)) {
				if (MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyTab_Delete_Build_Macro,
						Messages.WRBuildPropertyTab_Really_delete_selected_build_macro)) {
					// Global delete follows the spec delete order: remove the row, reselect the
					// first row, drop the macro, refresh, then save and notify the manager.
					TableItem item = fGlobalBuildMacroList.getTable().getItem(fGlobalBuildMacroList.getTable().getSelectionIndex());
					String buildMacroName = item.getText(0);

					fGlobalBuildMacroList.getTable().remove(fGlobalBuildMacroList.getTable().getSelectionIndex());
					if (fGlobalBuildMacroList.getTable().getItemCount() != 0) fGlobalBuildMacroList.getTable().select(0);

					getBuildInfo().removeGlobalBuildMacro(buildMacroName);

					updateUIFromModel();

					if (saveData(false, false)) {
						if (getResource() != null) {
							WRBuildManager.modifyGlobalBuildMacro(getResource(), true, buildMacroName, null, true);
						} else if (isPreferenceBuildProps()) {
							WRBuildManager.modifyGlobalBuildMacro(getAttributes(), buildMacroName, null, true);
							saveAttributes();
						}
						saveAll(true); /* force saving build manager stuff */
						if (initializeData()) {
							fireBuildPropertyChange(7, null);
						}
					}
				}
			}
		}
			break;
		// Clearing writes null for the selected spec, which makes the macro inherit its value
		// there; the refresh then shows the inherited value and color.
		case 1082: { // clear overridden build macro value
			String selectedSpec = getSelectedBuildSpec();
			TableItem item = fBuildMacroList.getTable().getItem(fBuildMacroList.getTable().getSelectionIndex());
			String macroName = item.getText(0);

			// An empty name leaves the model untouched and skips the refresh.
			if (macroName != null && macroName.length() > 0) {
				IBuildMacro buildMacro = getBuildInfo().fetchBuildMacro(macroName);

				// With no spec, an empty spec or fNone nothing is written, but the row is still
				// refreshed.
				if (buildMacro != null && selectedSpec != null && selectedSpec.length() != 0
						&& !selectedSpec.equals(fNone)) {
					buildMacro.putValue(selectedSpec, null);
				}

				updateUIFromModel();
			}
		}
			break;
		case 1076: { // clear overridden global build macro value
			TableItem item = fGlobalBuildMacroList.getTable().getItem(fGlobalBuildMacroList.getTable().getSelectionIndex());
			String macroName = item.getText(0);

			if (macroName != null && macroName.length() > 0) {
				IGlobalBuildMacro globalBuildMacro = getBuildInfo().fetchGlobalBuildMacro(macroName);

				if (globalBuildMacro != null) {
					// null removes the global override, unlike an edited empty cell, which
					// updateModelFromUI stores as an empty string.
					globalBuildMacro.setValue(null);
				}

				updateUIFromModel();
			}
		}
			break;
		}
	}

	/**
	 * Returns null for a valid name and an error message otherwise. Names are checked in order:
	 * non-empty, unused in either table (exact case-sensitive match), then the general build-name
	 * rules; so a global macro and a spec macro can never share a name.
	 */
	class BuildMacroValidator implements IInputValidator {
		public BuildMacroValidator() {
			super();
		}

		public String isValid(String newText) {
			if (newText == null || newText.length() == 0) return fEmptyBuildMacroNameMessage;
			TableItem[] items = fBuildMacroList.getTable().getItems();
			for (int i = 0; i < items.length; i++) {
				if (newText.equals(items[i].getText(0))) { return fDoublicateBuildMacroNameMessage; }
			}
			TableItem[] globalItems = fGlobalBuildMacroList.getTable().getItems();
			for (int i = 0; i < globalItems.length; i++) {
				if (newText.equals(globalItems[i].getText(0))) { return fDoublicateBuildMacroNameMessage; }
			}
			IStatus status = WRBuildNameValidator.validateBuildName(newText);
			// The first failing status message from the build-name rules is shown as is.
			if (!status.isOK()) return status.getMessage();
			return null;
		}
	}

	/**
	 * InputDialog with an extra labeled text field below the name field; the extra text is read
	 * when a button is pressed and returned by getAdditionalValue.
	 */
	static class BuildMacroInputDialog extends InputDialog {
		private String fAdditionalTextDescription;
		private Text fAdditionalText = null;
		private String fAdditionalValue = "";

		public BuildMacroInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
				IInputValidator validator, String additionalDesc) {
			super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
			fAdditionalTextDescription = additionalDesc;
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);

			{
				// The label appears only when a description was given; the text field is always
				// created.
				if (fAdditionalTextDescription != null) {
					Label label = new Label(composite, SWT.WRAP);
					label.setText(fAdditionalTextDescription);
					GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER
							| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
					// The label width hint follows the dialog's standard minimum message width,
					// converted from dialog units to pixels.
					data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
					label.setLayoutData(data);
					label.setFont(parent.getFont());
				}

				fAdditionalText = new Text(composite, SWT.SINGLE | SWT.BORDER);
				fAdditionalText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}

			return composite;
		}

		/**
		 * The extra text is copied before super.buttonPressed, because on OK or Cancel the dialog
		 * closes and its widgets are disposed; Cancel sets the value to null.
		 */
		protected void buttonPressed(int buttonId) {
			if (buttonId == Window.OK) {
				fAdditionalValue = fAdditionalText.getText();
			} else {
				fAdditionalValue = null;
			}
			super.buttonPressed(buttonId);
		}

		/**
		 * Returns the empty string until a button is pressed, the typed text after OK and null
		 * after Cancel.
		 */
		public String getAdditionalValue() {
			return fAdditionalValue;
		}
	}

	/**
	 * Messages returned by BuildMacroValidator for an empty name and for a name already in either
	 * table.
	 */
	public static final String fEmptyBuildMacroNameMessage = Messages.WRBuildPropertyTab_Enter_build_macro_name;
	public static final String fDoublicateBuildMacroNameMessage = Messages.WRBuildPropertyTab_Build_macro_name_already_exists;

	/**
	 * The container page is passed to the base tab, which supplies the build info, selected spec
	 * and save helpers used above.
	 */
	protected WRBuildMacrosTab(WRAbstractBuildPropertyPage container) {
		super(container);
	}

	/**
	 * Set while updateModelFromUI or updateUIFromModel runs, so neither can start again before the
	 * other has finished.
	 */
	private boolean fBuildMacrosInUpdate;
	/**
	 * Upper table of global macros; its rows are also read by BuildMacroValidator for the
	 * duplicate check.
	 */
	public TableViewer fGlobalBuildMacroList;
	private Button fNewGlobalBuildMacro;
	private Button fEditGlobalBuildMacro;
	private Button fRenameGlobalBuildMacro;
	private Button fCopyGlobalBuildMacro;
	private Button fDeleteGlobalBuildMacro;
	private Button fClearOverriddenGlobalBuildMacro;
	private Group fSelectedBuildSpecBuildMacroGroup;
	private Composite fBuildMacroGroup;
	/**
	 * Lower table of spec-specific macros, whose value column holds the value for the selected
	 * build spec.
	 */
	public TableViewer fBuildMacroList;
	private Button fNewBuildMacro;
	private Button fEditBuildMacro;
	private Button fRenameBuildMacro;
	private Button fCopyBuildMacro;
	private Button fDeleteBuildMacro;
	private Button fClearOverriddenBuildMacro;

}
