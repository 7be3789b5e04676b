/*
 * Builds a property-page tab that edits the ordered list of define strings kept per build spec in
 * the build info model, and keeps the table and the model in step. createTabContents lays out a
 * StackLayout that shows either the defines table with its buttons or a read-only notice with an
 * update button. enableTabContents picks between them by checking whether any build tool's command
 * or flags for the selected spec contain "%Defines%", and it sets every button's enabled state.
 * Table edits go through updateModelFromUI into putDefines, and model changes come back through
 * updateUIFromModel; both share the fBuildDefinesInUpdate flag, so neither runs while the other is
 * in progress. Button ids 1102 to 1109 are handled in buttonPressed, and the nested
 * AddSymbolInputDialog collects new entries.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRLabelButton;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
 * Build properties defines tab settings.
 *
 */
public class WRBuildDefinesTab extends WRAbstractBuildPropertyTab {


    /**
     * Guard against recursive updates between model and UI.
     */
    private boolean fBuildDefinesInUpdate = false;

    /**
     * Build tab composites.
     */
    private Group fSelectedBuildSpecDefinesGroup;
    /**
     * topControl switches between fDefinesNotAvailable and fContentDefines; enableTabContents sets
     * it and then calls layout on the parent, because StackLayout only redraws on a new layout
     * pass.
     */
    private StackLayout fStackLayout;
    private Composite fDefinesNotAvailable;
    private Composite fContentDefines;
    private Label fDefinesTitle;
    /**
     * Created with id 1109, so pressing it reaches case 1109 in buttonPressed, which writes null
     * defines for the selected spec; enableTabContents enables it only when that spec's defines
     * are not inherited.
     */
    private WRLabelButton fClearOverriddenDefines;
    private Composite fDefinesGroup;
    /**
     * Column 0 holds one define string per row, and the row order is the order handed to
     * putDefines; rows are raw TableItems rather than viewer elements.
     */
    public TableViewer fDefinesList;
    /**
     * Created with ids 1102 through 1108 in field order; their enabled states are recomputed in
     * enableTabContents on each selection change and model update.
     */
    private Button fEditDefines, fAddDefines, fAddDefinesToAll, fRemoveDefines, fRemoveDefinesFromAll, fUpDefines, fDownDefines;


    /**
     * Create the defines tab for the given property page.
     */
    protected WRBuildDefinesTab(WRAbstractBuildPropertyPage container) {
        // The container goes to the base tab; this tab adds no state of its own here.
        super(container);
    }


    /**
     * @See WRAbstractBuildPropertyTab.createTabContents(TabFolder folder)
     * Defines settings tab
     */
    @Override
    protected void createTabContents(TabFolder folder) {

        /**
         * Defines tab
         */
        Composite buildLibrariesTab = new Composite(folder, SWT.NONE);
        buildLibrariesTab.setFont(folder.getFont());
        // Two columns, although the only direct child is the spec group, which fills the tab.
        buildLibrariesTab.setLayout(new GridLayout(2, false));
        buildLibrariesTab.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Build spec specific settings group
        fSelectedBuildSpecDefinesGroup = new Group(buildLibrariesTab, SWT.NONE);
        fSelectedBuildSpecDefinesGroup.setText(Messages.WRBuildPropertyTab_Build_spec_specific_settings);
        fSelectedBuildSpecDefinesGroup.setFont(buildLibrariesTab.getFont());
        fSelectedBuildSpecDefinesGroup.setLayout(new GridLayout(2, false));
        fSelectedBuildSpecDefinesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        // StackLayout to switch between defines content and not-available content
        Composite contentGroup = new Composite(fSelectedBuildSpecDefinesGroup, SWT.NONE);
        contentGroup.setFont(fSelectedBuildSpecDefinesGroup.getFont());
        GridData contentGroupLayoutData = new GridData(GridData.FILL_BOTH);
        contentGroupLayoutData.horizontalSpan = 2;
        contentGroup.setLayoutData(contentGroupLayoutData);
        // Both pages below are children of contentGroup, and only the one set as topControl is
        // visible.
        fStackLayout = new StackLayout();
        contentGroup.setLayout(fStackLayout);

        // Content for tool flag not available
        fDefinesNotAvailable = new Composite(contentGroup, SWT.NONE);
        fDefinesNotAvailable.setFont(contentGroup.getFont());
        GridLayout layoutNotAvail = new GridLayout();
        layoutNotAvail.marginWidth = 0;
        layoutNotAvail.marginHeight = 0;
        fDefinesNotAvailable.setLayout(layoutNotAvail);
        // Read-only, multi-line text that shows the notice while no tool for the spec has a
        // defines placeholder.
        Text DefinesNA = new Text(fDefinesNotAvailable, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER);
        DefinesNA.setText(Messages.WRBuildPropertyTab_Defines_Not_Available);
        DefinesNA.setFont(fDefinesNotAvailable.getFont());
        DefinesNA.setLayoutData(new GridData(GridData.FILL_BOTH));
        Button DefinesUpdate = new Button(fDefinesNotAvailable, SWT.PUSH);
        DefinesUpdate.setText(Messages.WRBuildPropertyTab_Defines_Update_Button);
        DefinesUpdate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // The update button runs updateBuildTools, which asks for confirmation before it changes
        // any tool command.
        DefinesUpdate.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateBuildTools();
            }
        });

        // Content for tool flag available
        fContentDefines = new Composite(contentGroup, SWT.NONE);
        fContentDefines.setFont(buildLibrariesTab.getFont());
        GridLayout layoutDefines = new GridLayout(2, false);
        layoutDefines.marginWidth = 0;
        layoutDefines.marginHeight = 0;
        fContentDefines.setLayout(layoutDefines);
        // The content page is shown first; enableTabContents may switch to the notice once a spec
        // is known.
        fStackLayout.topControl = fContentDefines;

        // Group label
        Composite librariesLabelGroup = new Composite(fContentDefines, SWT.NONE);
        librariesLabelGroup.setFont(fContentDefines.getFont());
        GridLayout librariesLabelLayout = new GridLayout(2, false);
        librariesLabelLayout.marginHeight = 0;
        librariesLabelLayout.marginWidth = 0;
        librariesLabelGroup.setLayout(librariesLabelLayout);
        GridData librariesLabelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        librariesLabelLayoutData.horizontalSpan = 2;
        librariesLabelGroup.setLayoutData(librariesLabelLayoutData);
        // Uses the same id, 1109, that buttonPressed dispatches for clearing a spec's own defines.
        fClearOverriddenDefines = createLabelButton(librariesLabelGroup,
                1109, null);

        fDefinesTitle = new Label(librariesLabelGroup, SWT.NONE);
        fDefinesTitle.setText(Messages.WRBuildPropertyTab_Defines_List);
        fDefinesTitle.setFont(librariesLabelGroup.getFont());
        fDefinesTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Defines group with defines list and button box
        fDefinesGroup = new Composite(fContentDefines, SWT.NONE);
        fDefinesGroup.setFont(fContentDefines.getFont());
        GridLayout librariesLayout = new GridLayout(2, false);
        librariesLayout.marginHeight = 0;
        librariesLayout.marginWidth = 0;
        fDefinesGroup.setLayout(librariesLayout);
        GridData librariesGroupData = new GridData(GridData.FILL_BOTH);
        librariesGroupData.horizontalSpan = 2;
        fDefinesGroup.setLayoutData(librariesGroupData);

        // Defines list
        fDefinesList = new TableViewer(fDefinesGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        // Names
        TableColumn nameLibs = new TableColumn(fDefinesList.getTable(), SWT.LEFT, 0);
        nameLibs.setText(Messages.WRBuildPropertyTab_Defines_Column);
        TableLayout layoutLibs = new TableLayout();
        // One column with weight 100 and a minimum width of 350 pixels, so it takes all the table
        // width.
        layoutLibs.addColumnData(new ColumnWeightData(100, 350));
        fDefinesList.getTable().setLayout(layoutLibs);

        fDefinesList.getTable().setLinesVisible(true);
        fDefinesList.getTable().setHeaderVisible(true);
        // Custom activation opens the text editor on mouse click selection, programmatic or
        // traversal events, but only while exactly one row is selected, so clicking within a
        // multi-row selection never starts an edit.
        TableViewerEditor.create(fDefinesList, null,
                new ColumnViewerEditorActivationStrategy(fDefinesList) {
                    @Override
                    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event)
                    {
                        boolean singleSelect = ((WRBuildDefinesTab.this.fDefinesList.getTable().getSelectionCount() == 1) ? true : false);
                        if (singleSelect &&
                                (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION ||
                                event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC ||
                                event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL))
                        {
                            return true;
                        }
                        return false;
                    }
                },
                ColumnViewerEditor.DEFAULT);

        // The single column property is the string the cell modifier receives as property; it is
        // not inspected there.
        fDefinesList.setColumnProperties(new String[] {
                Messages.WRBuildPropertyTab_Defines_Column
        });

        fDefinesList
                .setCellEditors(new CellEditor[] { new TextCellEditor(fDefinesList.getTable()), });

        // Works on Table items directly instead of a content provider; fEditIndex carries the row
        // captured in getValue over to modify.
        fDefinesList.setCellModifier(new ICellModifier() {
            private int fEditIndex = -1;
            @Override
            public boolean canModify(Object element, String property) {
                return true;
            }

            @Override
            public Object getValue(Object element, String property) {
                // Runs when the editor opens; because activation needs a single selection, the
                // selection index is the row being edited.
                fEditIndex = fDefinesList.getTable().getSelectionIndex();
                return fDefinesList.getTable().getItem(fEditIndex).getText(0);
            }

            @Override
            public void modify(Object element, String property, Object value) {
                // The value is trimmed, so "  FOO=1 " is stored as "FOO=1", and a value that is
                // only spaces removes the row.
                String symbolDef = value.toString().trim();
                // -1 means getValue did not record a row since the last write, so there is nothing
                // to update.
                if (fEditIndex == -1) {
                    return;
                }
                if (symbolDef.length() > 0) {
                    fDefinesList.getTable().getItem(fEditIndex).setText(0, symbolDef);
                }
                else {
                    fDefinesList.getTable().remove(fEditIndex);
                }
                // Reset so a later modify without a fresh getValue is ignored.
                fEditIndex = -1;
                // The whole table is written back for the selected spec, not just the edited row.
                updateModelFromUI();
            }
        });

        fDefinesList.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A selection change only re-evaluates which buttons are enabled; the model is not
                // touched.
                enableTabContents();
            }
        });

        fDefinesList.getTable().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Delete with no modifier keys removes one row, the one getSelectionIndex reports,
                // with no confirmation, and then stores the table.
                if (event.character == SWT.DEL && event.stateMask == 0) {
                    int selIndex = fDefinesList.getTable().getSelectionIndex();
                    if (selIndex != -1) {
                        fDefinesList.getTable().remove(selIndex);
                    }
                    updateModelFromUI();
                }
            }
        });

        // Rows are created as raw TableItems, not through viewer elements, and hash lookup is
        // turned off.
        fDefinesList.setUseHashlookup(false);
        fDefinesList.getTable().setFont(fDefinesGroup.getFont());
        GridData librariesData = new GridData(GridData.FILL_BOTH);
        // Size hints of 250 by 150 pixels set the preferred table size inside the fill-both cell.
        librariesData.widthHint = 250;
        librariesData.heightHint = 150;
        fDefinesList.getTable().setLayoutData(librariesData);

        // Defines buttons
        Composite librariesButtonGroup = new Composite(fDefinesGroup, SWT.NONE);
        librariesButtonGroup.setFont(fDefinesGroup.getFont());
        GridLayout librariesButtonLayout = new GridLayout();
        librariesButtonLayout.marginHeight = 0;
        librariesButtonLayout.marginWidth = 0;
        librariesButtonGroup.setLayout(librariesButtonLayout);
        librariesButtonGroup.setLayoutData(new GridData(130));
        // The id passed here is the value buttonPressed switches on for this button.
        fEditDefines = createButton(librariesButtonGroup,
                SWT.PUSH,
                1102,
                Messages.WRBuildPropertyTab_Edit_btn);
        fEditDefines.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fAddDefines = createButton(librariesButtonGroup,
                SWT.PUSH,
                1103,
                Messages.WRBuildPropertyTab_Add_btn);
        fAddDefines.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fAddDefinesToAll = createButton(librariesButtonGroup,
                SWT.PUSH,
                1104,
                Messages.WRBuildPropertyTab_Add_to_All_btn);
        fAddDefinesToAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fRemoveDefines = createButton(librariesButtonGroup,
                SWT.PUSH,
                1105,
                Messages.WRBuildPropertyTab_Remove_btn);
        fRemoveDefines.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
         fRemoveDefinesFromAll = createButton(librariesButtonGroup,
                SWT.PUSH,
                1106,
                Messages.WRBuildPropertyTab_Remove_from_All_btn);
         fRemoveDefinesFromAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fUpDefines = createButton(librariesButtonGroup,
                SWT.PUSH,
                1107,
                Messages.WRBuildPropertyTab_Up_btn);
        fUpDefines.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fDownDefines = createButton(librariesButtonGroup,
                SWT.PUSH,
                1108,
                Messages.WRBuildPropertyTab_Down_btn);
        fDownDefines.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The tab item is created after its content and bound to the composite built above.
        TabItem buildLibrariesTabItem = new TabItem(folder, SWT.NONE);
        buildLibrariesTabItem.setText(Messages.WRBuildPropertyPage_Defines);
        buildLibrariesTabItem.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildDefines));
        buildLibrariesTabItem.setControl(buildLibrariesTab);
    }


    /**
     * Update build tools settings.
     */
    protected void updateBuildTools()
    {
        // Ask for update
        if (!MessageDialog.openQuestion(getShell(),
                Messages.WRBuildPropertyTab_Defines_Update_Button,
                Messages.WRBuildPropertyTab_Defines_Update_Message)) {
            // If the user declines, no command is changed and the UI is not refreshed.
            return;
        }

        // Every spec is paired with every tool, so 2 specs and 3 tools give 6 commands to check.
        String[] specs = getBuildInfo().getBuildSpec();
        String[] tools = getBuildInfo().keysBuildTool();
        for (int iSpec = 0; iSpec < specs.length; iSpec++) {
            String buildSpec = specs[iSpec];
            for (int iTool = 0; iTool < tools.length; iTool++) {
                IWRBuildInterfaces.IBuildTool bldTool = getBuildInfo().fetchBuildTool(tools[iTool]);
                String command = bldTool.fetchCommand(buildSpec);
                // Test for defines flag in command, but no place holder
                if (command.contains("$(DEFINES)")) {
                    // A placeholder in either the command or the tool flags for that spec counts,
                    // so a command is rewritten only when both lack it.
                    boolean bDefinesPlaceholderOk = command.contains("%Defines%");
                    if (!bDefinesPlaceholderOk) {
                        bDefinesPlaceholderOk = bldTool.fetchToolFlags(buildSpec).contains("%Defines%");
                    }
                    // replaceAll uses a regex, so "$(DEFINES)" is escaped, and the replacement
                    // escapes $ to keep it literal; "cc $(DEFINES) -c" becomes "cc %Defines%
                    // $(DEFINES) -c", and each occurrence is rewritten.
                    if (!bDefinesPlaceholderOk) {
                        // Replace flag with place holder
                        bldTool.putCommand(buildSpec, command.replaceAll("\\$\\(DEFINES\\)", "%Defines% \\$(DEFINES)"));
                    }
                }
            }

        }

        // Update the build project view.
        fireBuildPropertyChange(10, null);
        // Reloading runs enableTabContents, which now finds the placeholder and switches from the
        // notice to the defines page.
        updateUIFromModel();
    }


    /**
     * @See com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab.updateModelFromUI()
     */
    @Override
    protected void updateModelFromUI() {
        // Returns at once while updateUIFromModel or another call of this method is running, so
        // filling the table never writes back into the model.
        if (fBuildDefinesInUpdate) {
            return;
        }

        // The flag is set before any model or widget call, so listeners triggered on the way
        // return early.
        fBuildDefinesInUpdate = true;
        // A null, empty or fNone spec means no concrete spec is selected; then nothing is stored
        // and only colors and enablement are updated.
        String selectedSpec = getSelectedBuildSpec();

        // Store defines
        if (selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
             // Rows are copied in table order; an empty table gives an empty array, not null.
             TableItem[] libItems = fDefinesList.getTable().getItems();
             String[] Defines = new String[libItems.length];
             for (int iSymb = 0; iSymb < libItems.length; iSymb++) {
                 TableItem item = libItems[iSymb];
                 Defines[iSymb] = item.getText();
            }
            // putDefines replaces the whole list for the spec with the table contents.
            getBuildInfo().putDefines(selectedSpec, Defines);
        }

        // Color for inherited defines
        if (selectedSpec == null || selectedSpec.length() == 0 || selectedSpec.equals(fNone)) {
            // A null foreground resets the table to the default color when no spec is selected.
            fDefinesList.getTable().setForeground(null);
        }
        else {
            // The color comes from getForeground for the spec's inherited state, so inherited and
            // own defines look different.
            fDefinesList.getTable().setForeground(getForeground(getBuildInfo().isDefinesInherited(selectedSpec)));
        }

        enableTabContents();

        // Cleared last, after enableTabContents, so the whole update counts as one guarded pass.
        fBuildDefinesInUpdate = false;
    }


    /**
     * @See com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab.updateUIFromModel()
     */
    @Override
    protected void updateUIFromModel() {
        // The same flag as updateModelFromUI, so a model reload cannot trigger a write back of a
        // half-filled table.
        if (fBuildDefinesInUpdate) {
            return;
        }

        fBuildDefinesInUpdate = true;
        String selectedSpec = getSelectedBuildSpec();

        // Defines
        int index = fDefinesList.getTable().getSelectionIndex();
        // The table is cleared even when no spec is selected, so it shows empty in that case.
        fDefinesList.getTable().removeAll();
        if (selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
            // The count comes from one fetchDefines call, and each row reads the list again by
            // index.
            int libEntries = getBuildInfo().fetchDefines(selectedSpec).length;
            for (int i = 0; i < libEntries; i++) {
                TableItem item = new TableItem(fDefinesList.getTable(), SWT.NONE);
                item.setText(0, getBuildInfo().fetchDefines(selectedSpec)[i]);
            }
            // The old index is kept when still in range, otherwise the first row is selected; for
            // example index 4 with 3 entries selects row 0, and an empty list selects nothing.
            if (libEntries != 0) {
                if (index != -1 && index < fDefinesList.getTable().getItemCount()) {
                    fDefinesList.getTable().select(index);
                } else {
                    fDefinesList.getTable().select(0);
                }
            }
         }

        // Same coloring rule as updateModelFromUI: default color with no spec, inherited-dependent
        // color otherwise.
        if (selectedSpec == null || selectedSpec.length() == 0 || selectedSpec.equals(fNone)) {
            fDefinesList.getTable().setForeground(null);
        }
        else {
            fDefinesList.getTable().setForeground(getForeground(getBuildInfo().isDefinesInherited(selectedSpec)));
        }

        enableTabContents();

        fBuildDefinesInUpdate = false;
    }


    /**
     * Handle change in build settings.
     * @param iType Change type
     * @param data  Content
     */
    @Override
    protected void handleBuildPropertyChange(int iType, String data) {
        // Only change types 3, 5 and 7 reload the table; every other type is ignored by this tab.
        switch (iType) {
            case 3 :
            case 5 :
            case 7 :
                updateUIFromModel();
                break;

            default :
                break;
        }
    }


    /**
     * Enable group according build spec selection.
     */
    @Override
    protected void enableTabContents() {
        // Tab selection for IDE build project
        String buildSpec = null;
        // buildSpec stays null unless a concrete spec, neither empty nor fNone, is selected.
        String selectedSpec = getSelectedBuildSpec();
        if (selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
            buildSpec = selectedSpec;
        }
        boolean bSpecSelected = (buildSpec != null) ? true : false;

        // Test for avaibility of build tool flags.
        boolean bDefinesPlaceholderOk = false;
        // The scan stops at the first tool whose command or flags for the spec contain
        // "%Defines%"; with no tools, or no spec selected, the flag stays false.
        if (bSpecSelected) {
            String[] tools = getBuildInfo().keysBuildTool();
            for (int iTool = 0; iTool < tools.length && bDefinesPlaceholderOk == false; iTool++) {
                IWRBuildInterfaces.IBuildTool bldTool = getBuildInfo().fetchBuildTool(tools[iTool]);
                bDefinesPlaceholderOk = bldTool.fetchCommand(buildSpec).contains("%Defines%");
                if (!bDefinesPlaceholderOk) {
                    bDefinesPlaceholderOk = bldTool.fetchToolFlags(buildSpec).contains("%Defines%");
                }
            }
        }

        // bProject is true only for project properties and is forced false for file properties.
        boolean bProject = isProjectProperties();
        if (isFileProperties()) {
            bProject = false;
        }
        // File properties always count as enabled; otherwise a spec must be enabled and IDE build
        // support present.
        boolean bBSPEnabled = true;
        if (!isFileProperties()) {
        	bBSPEnabled = isAnyBuildSpecEnabled() && isIDEBuildSupport();
        }
        boolean bEnableClearSymbolPaths = false;
        // Clearing is offered only off the project page, when enabled, when a placeholder exists
        // and when the spec has its own defines rather than inherited ones.
        if (!bProject && bBSPEnabled && bDefinesPlaceholderOk) {
            if (buildSpec != null) {
                bEnableClearSymbolPaths = !getBuildInfo().isDefinesInherited(buildSpec);
            }
        }

        // Selection facts are read once here and combined below into the per-button conditions.
        int indexLibr = fDefinesList.getTable().getSelectionIndex();
        int itemCountLibr = fDefinesList.getTable().getItemCount();
        boolean bSingeSelectionLibr = ((fDefinesList.getTable().getSelectionCount() == 1) ? true: false);

        // Enable build group
        fSelectedBuildSpecDefinesGroup.setEnabled(bBSPEnabled);

        // Display empty label section when required.
        if (bBSPEnabled) {
            // The notice appears only when the group is enabled but no tool has the placeholder; a
            // disabled group keeps the greyed defines page.
            if (bDefinesPlaceholderOk) {
                fStackLayout.topControl = fContentDefines;
            }
            else {
                fStackLayout.topControl = fDefinesNotAvailable;
            }
        }
        else {
            fStackLayout.topControl = fContentDefines;
        }
        // Calling layout on the stack's parent makes a new topControl take effect.
        fStackLayout.topControl.getParent().layout();

        // The title, group, table, add and add-to-all all share one base condition: enabled, spec
        // selected and placeholder present.
        fDefinesTitle.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk);
        fClearOverriddenDefines.setEnabled(bEnableClearSymbolPaths);
        fDefinesGroup.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk);
        fDefinesList.getTable().setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk);
        // Edit additionally needs exactly one selected row, since buttonPressed edits only that
        // row.
        fEditDefines.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk && bSingeSelectionLibr && itemCountLibr != 0 && indexLibr != -1 );
        fAddDefines.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk);
        fAddDefinesToAll.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk);
        // Both remove buttons work with a multi-row selection, so they only require some selected
        // row.
        fRemoveDefines.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk && itemCountLibr != 0 && indexLibr != -1);
        fRemoveDefinesFromAll.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk && itemCountLibr != 0 && indexLibr != -1);
        // Up needs index above 0 and down needs index below count minus 1; with 3 rows, row 0
        // allows only down, row 2 only up, and row 1 both.
        fUpDefines.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk && bSingeSelectionLibr && itemCountLibr != 0 && indexLibr > 0 && indexLibr < itemCountLibr);
        fDownDefines.setEnabled(bBSPEnabled && bSpecSelected && bDefinesPlaceholderOk && bSingeSelectionLibr && itemCountLibr != 0 && indexLibr >= 0 && indexLibr < itemCountLibr - 1);
    }


    /**
     * Action performed on button pressed.
     * @param buttonId Button id
     */
    @Override
    protected void buttonPressed(int buttonId) {
        // Ids match those given to createButton and createLabelButton in createTabContents.
        switch (buttonId) {
            // Edit the selected define.
            case 1102 :
                {
                    // Get current symbol.
                    int selIndex = fDefinesList.getTable().getSelectionIndex();
                    // Relies on the enable rule that edit is only active with one selected row, so
                    // selIndex is valid here.
                    TableItem item = fDefinesList.getTable().getItem(selIndex);
                    String defineValue = item.getText();
                    // The InputDialog has no validator; unlike in-place editing, the text is not
                    // trimmed, and an empty value removes the row.
                    InputDialog dialog = new InputDialog(getShell(),
                            Messages.WRBuildPropertyTab_Edit_Define_Title,
                            Messages.WRBuildPropertyTab_New_value,
                            defineValue,
                            null);
                    dialog.open();
                    // Cancel leaves both the table and the model unchanged.
                    if (dialog.getReturnCode() == Window.OK) {
                        String newDefineValue = dialog.getValue();
                        if (newDefineValue.length() > 0) {
                            item.setText(newDefineValue);
                        }
                        else {
                            fDefinesList.getTable().remove(selIndex);
                        }
                        updateModelFromUI();
                    }
                }
                break;

            // Add a symbol definition to the list.
            case 1103 :
                {
                    // The dialog returns the raw text from its field, or null on cancel.
                    AddSymbolInputDialog dialog = new AddSymbolInputDialog(getShell(),
                            Messages.WRBuildPropertyTab_Add_Symbol_Title);
                    if (dialog.open() == Window.OK) {
                        String newLib = dialog.getValue();
                        if (newLib != null && newLib.length() > 0) {
                            // The new row goes right after the selected row, or at the end if none
                            // is selected; with row 1 selected it is inserted at 2, and only that
                            // row stays selected.
                            int index = fDefinesList.getTable().getSelectionIndex();
                            if (index != -1) {
                                index++;
                            }
                            else {
                                index = fDefinesList.getTable().getItemCount();
                            }
                            final TableItem item = new TableItem(fDefinesList.getTable(), SWT.NONE, index);
                            item.setText(0, newLib);
                            fDefinesList.getTable().deselectAll();
                            fDefinesList.getTable().select(index);
                            updateModelFromUI();
                        }
                    }
                }
                break;

            // Add a symbol definition to all build specs.
            case 1104 :
                {
                    // The entry is added to every other spec in the model and to the selected spec
                    // through its table.
                    AddSymbolInputDialog dialog = new AddSymbolInputDialog(getShell(),
                            Messages.WRBuildPropertyTab_Add_Symbol_All_Title);
                    if (dialog.open() == Window.OK) {
                        String selectedSpec = getSelectedBuildSpec();
                        String newLib = dialog.getValue();
                        // A null spec or empty value skips the update entirely, even though the
                        // dialog returned OK.
                        if (selectedSpec != null && newLib != null && newLib.length() > 0) {

                            // Add to other build specs
                            String[] specs = getBuildInfo().getBuildSpec();
                            // The selected spec is skipped here because updateModelFromUI stores
                            // its copy from the table below.
                            for (int iSpec = 0; iSpec < specs.length; iSpec++) {
                                String currentSpec = specs[iSpec];
                                if (currentSpec.equals(selectedSpec)) {
                                    continue;
                                }
                                String[] libPaths = getBuildInfo().fetchDefines(currentSpec);
                                // Each other spec gets the value appended at the end, so ["A","B"]
                                // becomes ["A","B",value]; duplicates are not checked.
                                String[] newlibPaths = new String[libPaths.length + 1];
                                System.arraycopy(libPaths, 0, newlibPaths, 0, libPaths.length);
                                newlibPaths[libPaths.length] = newLib;
                                getBuildInfo().putDefines(currentSpec, newlibPaths);
                            }

                            // Update UI
                            int index = fDefinesList.getTable().getItemCount();
                            final TableItem item = new TableItem(fDefinesList.getTable(), SWT.NONE, index);
                            item.setText(0, newLib);

                            fDefinesList.getTable().deselectAll();
                            fDefinesList.getTable().select(index);

                            // Change to model
                            updateModelFromUI();
                        }
                    }
                }
                break;

            // Remove selected defines from the list.
            case 1105 :
                {
                    TableItem[] items = fDefinesList.getTable().getSelection();
                    if (items != null && items.length != 0) {
                        String msg = Messages.WRBuildPropertyTab_Really_remove_selected_item;
                        // The plural message is chosen when more than one row is selected.
                        if (items.length > 1) {
                            msg = Messages.WRBuildPropertyTab_Really_remove_selected_items;
                        }
                        if (MessageDialog.openQuestion(getShell(),
                                Messages.WRBuildPropertyTab_Remove_Symbol_Title,
                                msg)) {
                            // The first selection index is kept so the row that moves into that
                            // position can be selected afterwards.
                            int index = fDefinesList.getTable().getSelectionIndex();
                            for (int iItem = 0; iItem < items.length; iItem++) {
                                TableItem item = items[iItem];
                                // indexOf is looked up per item because indices shift after each
                                // removal.
                                fDefinesList.getTable().remove(fDefinesList.getTable().indexOf(item));
                            }
                            // With rows 0 to 4 and rows 1 and 2 removed, 3 rows remain and row 1,
                            // formerly row 3, is selected; if the index is past the end, the last
                            // row is selected.
                            if (index != -1 && fDefinesList.getTable().getItemCount() > index) {
                                fDefinesList.getTable().select(index);
                            } else if (fDefinesList.getTable().getItemCount() > 0) {
                                fDefinesList.getTable().select(fDefinesList.getTable().getItemCount() - 1);
                            }
                            updateModelFromUI();
                        }
                    }
                }
                break;

            // Remove selected defines from the list for all specs.
            case 1106 :
                {
                    // Same selection and confirmation steps as single-spec removal, but the texts
                    // are also removed from every other spec.
                    TableItem[] items = fDefinesList.getTable().getSelection();
                    if (items != null && items.length != 0) {
                        String msg = Messages.WRBuildPropertyTab_Really_remove_selected_item;
                        if (items.length > 1) {
                            msg = Messages.WRBuildPropertyTab_Really_remove_selected_items;
                        }
                        if (MessageDialog.openQuestion(getShell(),
                                Messages.WRBuildPropertyTab_Remove_Symbol_All_Title,
                                msg)) {
                            String selectedSpec = getSelectedBuildSpec();

                            // Remove entries from other specs
                            if (selectedSpec != null) {
                                String[] specs = getBuildInfo().getBuildSpec();
                                for (int iSpec = 0; iSpec < specs.length; iSpec++) {
                                    String currentSpec = specs[iSpec];
                                    if (currentSpec.equals(selectedSpec)) {
                                        continue;
                                    }
                                    // The other spec's defines are copied into a mutable list so
                                    // entries can be removed.
                                    ArrayList<String> libs = new ArrayList<String>();
                                    libs.addAll(Arrays.asList(getBuildInfo().fetchDefines(currentSpec)));
                                    for (int iItem = 0; iItem < items.length; iItem++) {
                                        TableItem item = items[iItem];
                                        String toRemove = item.getText();
                                        // ArrayList.remove(Object) drops only the first match, so
                                        // a spec holding "A" twice keeps one "A".
                                        if (libs.contains(toRemove)) {
                                            libs.remove(toRemove);
                                        }
                                    }
                                    // An emptied list is stored as null rather than an empty
                                    // array.
                                    if (libs.isEmpty()) {
                                        getBuildInfo().putDefines(currentSpec, null);
                                    } else {
                                        String[] newLibs = libs.toArray(new String[libs.size()]);
                                        getBuildInfo().putDefines(currentSpec, newLibs);
                                    }
                                }
                            }

                            // Update ui
                            int index = fDefinesList.getTable().getSelectionIndex();
                            for (int iItem = 0; iItem < items.length; iItem++) {
                                TableItem item = items[iItem];
                                fDefinesList.getTable().remove(fDefinesList.getTable().indexOf(item));
                            }
                            // Selection is restored with the same rule as single-spec removal.
                            if (index != -1 && fDefinesList.getTable().getItemCount() > index) {
                                fDefinesList.getTable().select(index);
                            } else if (fDefinesList.getTable().getItemCount() > 0) {
                                fDefinesList.getTable().select(fDefinesList.getTable().getItemCount() - 1);
                            }

                            // Update model
                            updateModelFromUI();
                        }
                    }
                }
                break;

            // Move symbol up in the list.
            case 1107 :
                {
                    // Moves the row by removing it and reinserting its text one position earlier;
                    // row 3 becomes row 2 and stays selected.
                    int index = fDefinesList.getTable().getSelectionIndex();
                    if (index != -1 && index > 0) {
                        String ref = fDefinesList.getTable().getItem(index).getText();
                        fDefinesList.getTable().remove(index);
                        index--;
                        final TableItem item = new TableItem(fDefinesList.getTable(),
                                SWT.NONE,
                                index);
                        item.setText(0, ref);
                        fDefinesList.getTable().select(index);
                        updateModelFromUI();
                    }
                }
                break;

            // Move symbol down in the list.
            case 1108 :
                {
                    // The bound check keeps the last row in place; otherwise the text is
                    // reinserted one position later, so row 2 becomes row 3.
                    int index = fDefinesList.getTable().getSelectionIndex();
                    if (index != -1 && index < fDefinesList.getTable().getItemCount() - 1) {
                        String ref = fDefinesList.getTable().getItem(index).getText();
                        fDefinesList.getTable().remove(index);
                        index++;
                        final TableItem item = new TableItem(fDefinesList.getTable(),
                                SWT.NONE,
                                index);
                        item.setText(0, ref);
                        fDefinesList.getTable().select(index);
                        updateModelFromUI();
                    }
                }
                break;

            // Clear defines overrriden.
            case 1109 :
                {
                    String selectedSpec = getSelectedBuildSpec();
                    // Only a concrete spec can be cleared; the empty and fNone cases do nothing.
                    if (selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone)) {
                        // Writing null, then reloading, shows whatever fetchDefines returns for
                        // the spec after its own list is dropped.
                        getBuildInfo().putDefines(selectedSpec, null);
                        updateUIFromModel();
                    }
                }
                break;

            default :
                break;
        }
    }


    /**
     * Dialog to add a defined symbol.
     *
     */
    static class AddSymbolInputDialog extends Dialog {

        /**
         * Tags for the two radio buttons, stored in fType to choose which default text fills the
         * field.
         */
        private static final int DEFINE = 1;
        private static final int UNDEFINE = 2;


        /**
         * Null until createDialogArea runs; updateValueSettings checks for this and for disposal.
         */
        private Text fSymbolValue = null;
        private String fTitle;
        private String fValue;
        private int fType;

        /*
         * Input dialog for user build symbol defines property entry.
         */
        public AddSymbolInputDialog(Shell parentShell, String title) {
            super(parentShell);
            fTitle = title;
            // DEFINE matches the first radio button, which createDialogArea shows as selected.
            fType = DEFINE;
        }


        /*
         * @See Dialog.configureShell(Shell newShell)
         */
        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            // The title passed to the constructor becomes the shell text.
            newShell.setText(fTitle);
        }


        /**
         * @See Dialog.createDialogArea(Composite parent)
         */
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            // Margins and spacing are converted from dialog units, so they scale with the dialog
            // font.
            layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
            layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
            composite.setLayout(layout);
            composite.setLayoutData(new GridData(GridData.FILL_BOTH));

            // Radio button for define
            Button b = new Button(composite, SWT.RADIO);
            b.setText(Messages.WRBuildPropertyTab_Add_Symbol_Define);
            b.setFont(JFaceResources.getDialogFont());
            b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // The define radio starts selected, in line with fType and the text set below.
            b.setSelection(true);
            b.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent event) {
                            updateValueSettings(DEFINE);
                        }
                    });

            // Radio button for undefine
            b = new Button(composite, SWT.RADIO);
            b.setText(Messages.WRBuildPropertyTab_Add_Symbol_Undefine);
            b.setFont(JFaceResources.getDialogFont());
            b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            b.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent event) {
                            updateValueSettings(UNDEFINE);
                        }
                    });

            // Prompt
            fSymbolValue = new Text(composite, SWT.SINGLE | SWT.BORDER);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.widthHint = 300;
            fSymbolValue.setLayoutData(data);

            // Fills the field with the define default once the text widget exists.
            updateValueSettings(DEFINE);

            applyDialogFont(composite);

            return composite;
        }


        /**
         * Set define settings.
         * @param type Selected type
         */
        public void updateValueSettings(int type) {
            // Set the text for add symbol.
            fType = type;
            // Skips the update when called before the field is built or after the dialog has
            // closed.
            if (fSymbolValue != null && !fSymbolValue.isDisposed()) {
                fSymbolValue.setFocus();
                // fType is stored first, so it changes even when the widget is not available.
                if (fType == DEFINE) {
                    fSymbolValue.setText(Messages.WRBuildPropertyTab_Default_define);
                }
                else if (fType == UNDEFINE) {
                    fSymbolValue.setText(Messages.WRBuildPropertyTab_Default_undefine);
                }
                // Selects from the third character to the end, so typing replaces all but the
                // first two characters; for a 7-character text, characters 2 to 6 are selected.
                fSymbolValue.setSelection(2, fSymbolValue.getText().length());
            }
        }


        /**
         * @See Dialog.buttonPressed(int buttonId)
         */
        @Override
        protected void buttonPressed(int buttonId) {
            // Ok pressed
            if (buttonId == Window.OK) {
                // The text is read before super.buttonPressed closes the dialog, because the
                // widget cannot be read after it is disposed.
                fValue = fSymbolValue.getText();
            }
            else {  // Action canceled
                // Any other button clears the value, so callers see null after cancel.
                fValue = null;
            }
            super.buttonPressed(buttonId);
        }


        /**
         * Return symbol defined.
         * @return Define (prefixed with -D or -U).
         */
        public String getValue() {
            // Raw, untrimmed field text on OK; null after cancel or before any button is pressed.
            return fValue;
        }
    }

}
