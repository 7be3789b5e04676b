/*
 * Shows the library list of the build spec chosen on the property page as an ordered one-column
 * table, with buttons to edit, add, remove and reorder entries and to add or remove an entry in
 * every other spec too. updateUIFromModel fills the table from the build info. Each button edits
 * the table first and then calls updateModelFromUI, which writes the whole table back for the
 * spec. The two syncs share the fInUpdate guard, and both end in enableTabContents, which derives
 * every button's state from the spec, the selection and the row count. AddLibraryInputDialog
 * supplies the text of new entries.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRLabelButton;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Build properties libraries tab: the libraries of the selected build spec
 * (library search paths, library names and library files), in link order.
 */
public class WRBuildLibrariesTab extends WRAbstractBuildPropertyTab {

	/** Guard against recursive updates between model and UI. */
	private boolean fInUpdate = false;

	private Group fSpecGroup;
	private Label fLibrariesTitle;
	private WRLabelButton fClearOverriddenLibraries;
	private TableViewer fLibrariesList;
	/**
	 * Their enablement is recomputed in enableTabContents from the selection index, the selection
	 * count and the row count.
	 */
	private Button fEdit, fAdd, fAddToAll, fRemove, fRemoveFromAll, fUp, fDown;

	/**
	 * Creates the libraries tab for the given property page.
	 *
	 * @param container the property page
	 */
	protected WRBuildLibrariesTab(WRAbstractBuildPropertyPage container) {
		super(container);
	}

	@Override
	protected void createTabContents(TabFolder folder) {
		Composite tab = new Composite(folder, SWT.NONE);
		tab.setFont(folder.getFont());
		tab.setLayout(new GridLayout(2, false));
		tab.setLayoutData(new GridData(GridData.FILL_BOTH));

		fSpecGroup = new Group(tab, SWT.NONE);
		fSpecGroup.setText(Messages.WRBuildPropertyTab_Build_spec_specific_settings);
		fSpecGroup.setFont(tab.getFont());
		fSpecGroup.setLayout(new GridLayout(2, false));
		fSpecGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite labelGroup = new Composite(fSpecGroup, SWT.NONE);
		GridLayout labelLayout = new GridLayout(2, false);
		labelLayout.marginHeight = 0;
		labelLayout.marginWidth = 0;
		labelGroup.setLayout(labelLayout);
		// The label row spans both columns of the spec group, so the clear button and the title
		// sit above the table and the button column.
		labelGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The id matches the CLEAR_OVERRIDDEN_LIBRARY_ID case of buttonPressed.
		fClearOverriddenLibraries = createLabelButton(labelGroup, CLEAR_OVERRIDDEN_LIBRARY_ID, null);
		fLibrariesTitle = new Label(labelGroup, SWT.NONE);
		fLibrariesTitle.setText(Messages.WRBuildPropertyTab_Libraries_List);
		fLibrariesTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// MULTI allows several rows to be removed at once; Edit, Up and Down still need exactly
		// one selected row.
		fLibrariesList = new TableViewer(fSpecGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		TableColumn column = new TableColumn(fLibrariesList.getTable(), SWT.LEFT, 0);
		column.setText(Messages.WRBuildPropertyTab_Libraries_Column);
		TableLayout tableLayout = new TableLayout();
		// The single column takes the whole width, with a minimum of 350 pixels.
		tableLayout.addColumnData(new ColumnWeightData(100, 350));
		fLibrariesList.getTable().setLayout(tableLayout);
		fLibrariesList.getTable().setLinesVisible(true);
		fLibrariesList.getTable().setHeaderVisible(true);
		fLibrariesList.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A selection change only updates enablement; the model is written only after a
				// button edits the table.
				enableTabContents();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Double-click edits only when Edit is enabled, that is, with exactly one row
				// selected and a spec present.
				if (fEdit.isEnabled()) {
					buttonPressed(EDITLIBRARY_ID);
				}
			}
		});
		GridData listData = new GridData(GridData.FILL_BOTH);
		listData.widthHint = 250;
		listData.heightHint = 150;
		fLibrariesList.getTable().setLayoutData(listData);

		Composite buttons = new Composite(fSpecGroup, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttons.setLayout(buttonLayout);
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		fEdit = createListButton(buttons, EDITLIBRARY_ID, Messages.WRBuildPropertyTab_Edit_btn);
		fAdd = createListButton(buttons, ADDLIBRARY_ID, Messages.WRBuildPropertyTab_Add_btn);
		fAddToAll = createListButton(buttons, ADDLIBRARYTOALL_ID, Messages.WRBuildPropertyTab_Add_to_All_btn);
		fRemove = createListButton(buttons, REMOVELIBRARY_ID, Messages.WRBuildPropertyTab_Remove_btn);
		fRemoveFromAll = createListButton(buttons, REMOVELIBRARYFROMALL_ID, Messages.WRBuildPropertyTab_Remove_from_All_btn);
		fUp = createListButton(buttons, UPLIBRARY_ID, Messages.WRBuildPropertyTab_Up_btn);
		fDown = createListButton(buttons, DOWNLIBRARY_ID, Messages.WRBuildPropertyTab_Down_btn);

		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(Messages.WRBuildPropertyPage_Libraries);
		item.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildLibraries));
		item.setControl(tab);
	}

	private Button createListButton(Composite parent, int id, String title) {
		Button button = createButton(parent, SWT.PUSH, id, title);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	/**
	 * Returns the selected build spec, or <code>null</code> if there is none.
	 */
	private String getSpec() {
		String spec = getSelectedBuildSpec();
		// Both the empty string and the fNone entry count as no spec; null makes the syncs skip
		// the model and disables the list.
		return spec == null || spec.length() == 0 || spec.equals(fNone) ? null : spec;
	}

	private void updateForeground(String spec) {
		// With no spec the colour is reset to the default; otherwise it shows whether the spec
		// inherits its libraries.
		fLibrariesList.getTable().setForeground(spec == null ? null : getForeground(getBuildInfo().isLibrariesInherited(spec)));
	}

	@Override
	protected void updateModelFromUI() {
		// The flag is shared with updateUIFromModel, so neither sync starts while the other is
		// running.
		if (fInUpdate) {
			return;
		}
		fInUpdate = true;
		String spec = getSpec();
		if (spec != null) {
			// The table is taken as the whole list, in display order, so reordering rows changes
			// the order that is stored.
			TableItem[] items = fLibrariesList.getTable().getItems();
			String[] libraries = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				libraries[i] = items[i].getText();
			}
			getBuildInfo().putLibraries(spec, libraries);
		}
		updateForeground(spec);
		enableTabContents();
		fInUpdate = false;
	}

	@Override
	protected void updateUIFromModel() {
		if (fInUpdate) {
			return;
		}
		fInUpdate = true;
		String spec = getSpec();
		// The selection index is read before removeAll so that the same row can be selected again:
		// with row 3 selected, a reload giving 5 rows selects row 3, and one giving 2 rows selects
		// row 0.
		int index = fLibrariesList.getTable().getSelectionIndex();
		fLibrariesList.getTable().removeAll();
		if (spec != null) {
			for (String library : getBuildInfo().fetchLibraries(spec)) {
				new TableItem(fLibrariesList.getTable(), SWT.NONE).setText(0, library);
			}
			int count = fLibrariesList.getTable().getItemCount();
			if (count != 0) {
				fLibrariesList.getTable().select(index != -1 && index < count ? index : 0);
			}
		}
		updateForeground(spec);
		enableTabContents();
		fInUpdate = false;
	}

	@Override
	protected void handleBuildPropertyChange(int iType, String data) {
		// Only these three change types reload the table; every other type is ignored.
		switch (iType) {
		case BUILD_SPECS_CHANGED:
		case BUILD_TOOL_CONTENT_CHANGED:
		case VALIDATE_ALL_NEEDED:
			updateUIFromModel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void enableTabContents() {
		String spec = getSpec();
		// File properties always enable the group; otherwise some build spec must be enabled and
		// IDE build support must be on.
		boolean bBSPEnabled = isFileProperties() || (isAnyBuildSpecEnabled() && isIDEBuildSupport());
		boolean bEnabled = bBSPEnabled && spec != null;
		boolean bProject = isProjectProperties() && !isFileProperties();
		int index = fLibrariesList.getTable().getSelectionIndex();
		int count = fLibrariesList.getTable().getItemCount();
		boolean bSingle = fLibrariesList.getTable().getSelectionCount() == 1;

		fSpecGroup.setEnabled(bBSPEnabled);
		fLibrariesTitle.setEnabled(bEnabled);
		// Because of short-circuit evaluation, isLibrariesInherited is called only when bEnabled
		// holds, so spec is never null there.
		fClearOverriddenLibraries.setEnabled(!bProject && bEnabled && !getBuildInfo().isLibrariesInherited(spec));
		fLibrariesList.getTable().setEnabled(bEnabled);
		// With 4 rows, Down is disabled when row 3 is selected because 3 == count - 1, and Up is
		// disabled when row 0 is selected.
		fEdit.setEnabled(bEnabled && bSingle && index != -1);
		fAdd.setEnabled(bEnabled);
		fAddToAll.setEnabled(bEnabled);
		fRemove.setEnabled(bEnabled && index != -1);
		fRemoveFromAll.setEnabled(bEnabled && index != -1);
		fUp.setEnabled(bEnabled && bSingle && index > 0);
		fDown.setEnabled(bEnabled && bSingle && index != -1 && index < count - 1);
	}

	/**
	 * Converts backslashes to slashes if the user agrees; the make files need
	 * forward slashes.
	 */
	private String checkBackslash(String library) {
		// The question is asked only if a backslash is present; if it is declined the text is kept
		// as typed.
		if (library.indexOf('\\') != -1 && MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyTab_Library_contains_backslash_title,
				Messages.WRBuildPropertyTab_Library_contains_backslash_message)) {
			return library.replace('\\', '/');
		}
		return library;
	}

	private void insertAndSelect(String library, int index) {
		// The index must lie between 0 and the row count. The old selection is cleared so that the
		// next Edit, Up or Down acts on the new row.
		new TableItem(fLibrariesList.getTable(), SWT.NONE, index).setText(0, library);
		fLibrariesList.getTable().deselectAll();
		fLibrariesList.getTable().select(index);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		org.eclipse.swt.widgets.Table table = fLibrariesList.getTable();
		String spec = getSpec();
		switch (buttonId) {
		case EDITLIBRARY_ID: {
			// Edit is enabled only with a single selection, so this index is a valid row.
			int index = table.getSelectionIndex();
			InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Edit_Library_Title, Messages.WRBuildPropertyTab_New_value, table.getItem(index).getText(), null);
			if (dialog.open() == Window.OK) {
				// The value is trimmed before the backslash check; an empty result deletes the row
				// instead of keeping a blank entry.
				String library = checkBackslash(dialog.getValue().trim());
				if (library.length() > 0) {
					table.getItem(index).setText(library);
				} else {
					table.remove(index);
				}
				updateModelFromUI();
			}
			break;
		}
		case ADDLIBRARY_ID: {
			AddLibraryInputDialog dialog = new AddLibraryInputDialog(getShell(), Messages.WRBuildPropertyTab_Add_Library_Title);
			// The dialog's getValue trims and never returns null, so blank input adds nothing. The
			// entry goes after the selected row, or at the end: with row 1 of 4 selected it is
			// inserted at 2.
			if (dialog.open() == Window.OK && dialog.getValue().length() > 0) {
				int index = table.getSelectionIndex();
				insertAndSelect(checkBackslash(dialog.getValue()), index != -1 ? index + 1 : table.getItemCount());
				updateModelFromUI();
			}
			break;
		}
		case ADDLIBRARYTOALL_ID: {
			AddLibraryInputDialog dialog = new AddLibraryInputDialog(getShell(), Messages.WRBuildPropertyTab_Add_Library_All_Title);
			// spec is checked first, so with no spec the dialog is never opened.
			if (spec != null && dialog.open() == Window.OK && dialog.getValue().length() > 0) {
				String library = checkBackslash(dialog.getValue());
				// Every other spec gets the entry appended at its end without a duplicate check;
				// the current spec gets it through the table and updateModelFromUI.
				for (String other : getBuildInfo().getBuildSpec()) {
					if (!other.equals(spec)) {
						ArrayList<String> libraries = new ArrayList<String>(Arrays.asList(getBuildInfo().fetchLibraries(other)));
						libraries.add(library);
						getBuildInfo().putLibraries(other, libraries.toArray(new String[libraries.size()]));
					}
				}
				insertAndSelect(library, table.getItemCount());
				updateModelFromUI();
			}
			break;
		}
		case REMOVELIBRARY_ID:
		case REMOVELIBRARYFROMALL_ID: {
			TableItem[] items = table.getSelection();
			boolean bAll = buttonId == REMOVELIBRARYFROMALL_ID;
			// With no selection no question is asked; declining the question leaves every spec
			// unchanged.
			if (items.length == 0 || !MessageDialog.openQuestion(getShell(),
					bAll ? Messages.WRBuildPropertyTab_Remove_Library_All_Title : Messages.WRBuildPropertyTab_Remove_Library_Title,
					items.length > 1 ? Messages.WRBuildPropertyTab_Really_remove_selected_items : Messages.WRBuildPropertyTab_Really_remove_selected_item)) {
				break;
			}
			if (bAll && spec != null) {
				for (String other : getBuildInfo().getBuildSpec()) {
					if (!other.equals(spec)) {
						ArrayList<String> libraries = new ArrayList<String>(Arrays.asList(getBuildInfo().fetchLibraries(other)));
						for (TableItem item : items) {
							// List.remove(Object) drops only the first equal entry for each
							// selected row: an other spec with [a, b, a] and a selected ends as
							// [b, a].
							libraries.remove(item.getText());
						}
						// An emptied list is stored as null, which, as with the clear button,
						// drops the spec's own libraries.
						getBuildInfo().putLibraries(other, libraries.isEmpty() ? null : libraries.toArray(new String[libraries.size()]));
					}
				}
			}
			// The index is read before removal so that the same position can be selected
			// afterwards, clamped to the last row: rows 0 to 4 with 2 and 3 removed leave 3 rows,
			// and row min(2, 2) = 2 is selected.
			int index = table.getSelectionIndex();
			for (TableItem item : items) {
				// indexOf is looked up for each item because every removal shifts the rows after
				// it.
				table.remove(table.indexOf(item));
			}
			if (table.getItemCount() > 0) {
				table.select(Math.min(index, table.getItemCount() - 1));
			}
			updateModelFromUI();
			break;
		}
		case UPLIBRARY_ID:
		case DOWNLIBRARY_ID: {
			// Up and Down are enabled only for a single row away from the matching edge, so index
			// - 1 or index + 1 stays in range: Up on row 2 reinserts the entry at row 1.
			int index = table.getSelectionIndex();
			String library = table.getItem(index).getText();
			table.remove(index);
			insertAndSelect(library, buttonId == UPLIBRARY_ID ? index - 1 : index + 1);
			updateModelFromUI();
			break;
		}
		case CLEAR_OVERRIDDEN_LIBRARY_ID:
			if (spec != null) {
				// storing null drops the spec's own libraries, so the inherited ones show
				getBuildInfo().putLibraries(spec, null);
				// The table is reloaded to show what the spec now inherits.
				updateUIFromModel();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a library: a library search path, a library name or the full
	 * path of a library file, each with a browse button where it fits.
	 */
	static class AddLibraryInputDialog extends InputDialog {

		/**
		 * The id is offset from CLIENT_ID so that it cannot match OK or Cancel in buttonPressed.
		 */
		private static final int BROWSE_ID = IDialogConstants.CLIENT_ID + 1;

		private Button fSearchPath, fLibFile, fAbsolutePath;

		/**
		 * Creates the dialog.
		 *
		 * @param parentShell the parent shell
		 * @param title the dialog title
		 */
		AddLibraryInputDialog(Shell parentShell, String title) {
			// The initial text is the search-path default, which matches the radio button selected
			// in createDialogArea.
			super(parentShell, title, Messages.WRBuildPropertyTab_New_value, Messages.WRBuildPropertyTab_Default_libsearchpath, null);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			fSearchPath = createKind(composite, Messages.WRBuildPropertyTab_Add_Library_SearchPath, Messages.WRBuildPropertyTab_Default_libsearchpath);
			fLibFile = createKind(composite, Messages.WRBuildPropertyTab_Add_Library_LibFile, Messages.WRBuildPropertyTab_Default_libfile);
			fAbsolutePath = createKind(composite, Messages.WRBuildPropertyTab_Add_Library_AbsolutePath, Messages.WRBuildPropertyTab_Default_fullpath);
			// setSelection sends no selection event, so the text keeps the value given in the
			// constructor.
			fSearchPath.setSelection(true);
			// the kind buttons go above the text
			fSearchPath.moveAbove(getText());
			fLibFile.moveBelow(fSearchPath);
			fAbsolutePath.moveBelow(fLibFile);
			return composite;
		}

		private Button createKind(Composite parent, String label, final String defaultValue) {
			Button button = new Button(parent, SWT.RADIO);
			button.setText(label);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A radio button is also notified when it loses the selection, so only the
					// newly selected one resets the text.
					if (((Button) e.widget).getSelection()) {
						getText().setText(defaultValue);
						getText().setFocus();
						getText().setSelection(defaultValue.length());
						// Browse is disabled for the library-file kind, which is entered as text
						// only.
						getButton(BROWSE_ID).setEnabled(e.widget != fLibFile);
					}
				}
			});
			return button;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// It is created before the standard buttons so that it comes first in the button bar.
			createButton(parent, BROWSE_ID, Messages.WRBuildPropertyTab_Browse_btn, false);
			super.createButtonsForButtonBar(parent);
		}

		@Override
		protected void buttonPressed(int buttonId) {
			// OK and Cancel keep the behaviour of InputDialog.
			if (buttonId != BROWSE_ID) {
				super.buttonPressed(buttonId);
				return;
			}
			String path;
			if (fSearchPath.getSelection()) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setText(Messages.WRBuildPropertyTab_Add_Library_Directory_Title);
				path = dialog.open();
				if (path != null) {
					// The chosen directory is prefixed with the search-path default text, the same
					// text the search-path radio button puts in the field.
					path = Messages.WRBuildPropertyTab_Default_libsearchpath + path;
				}
			} else {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setText(Messages.WRBuildPropertyTab_Add_Library_File_Title);
				// Both file kinds take the file dialog result as it is; if the dialog is cancelled
				// it returns null and the text stays unchanged.
				path = dialog.open();
			}
			if (path != null) {
				getText().setText(path);
			}
		}

		@Override
		public String getValue() {
			String value = super.getValue();
			// Callers call length() on the result directly, so null becomes the empty string.
			return value == null ? "" : value.trim(); //$NON-NLS-1$
		}
	}
}
