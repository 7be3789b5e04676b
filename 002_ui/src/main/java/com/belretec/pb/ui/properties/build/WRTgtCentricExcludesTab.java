/*
 * Shows and edits the names excluded from the current build target, kept as virtual files and
 * folders, with buttons to add a file, add a folder or remove rows. The table mirrors the list
 * from getBTEExcludedRawChildren(): each row's data is the model element, column 0 holds its icon
 * and column 1 its name. Adding and removing change the list and the table together, and
 * updateUIFromModel rebuilds the whole table from the list. The fTgtCentricExcludesInUpdate flag
 * keeps the two update methods from re-entering each other, and enableTabContents sets the buttons
 * from the build-spec state and the current selection.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFolder;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetFile;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetFolder;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class WRTgtCentricExcludesTab extends WRAbstractBuildPropertyTab {
    /**
     * Error texts returned by ContentsValidator; a non-null result keeps the input dialog from
     * accepting the name.
     */
    public static final String fEmptyExcludeMessage = Messages.WRBuildPropertyTab_Enter_exclude_name;
    public static final String fDouplicateExcludeMessage = Messages.WRBuildPropertyTab_Exclude_already_exists;

    /**
     * Kind codes given to ContentsValidator to choose which existing rows a new name is compared
     * against.
     */
    private static final int FILE_EXCLUDE = 0;
    private static final int FOLDER_EXCLUDE = 1;

    /**
     * Rejects empty names and names already excluded for the same kind of element.
     */
    class ContentsValidator implements IInputValidator {
        /**
         * FILE_EXCLUDE or FOLDER_EXCLUDE, fixed at construction.
         */
        private int fType;

        /**
         * @param iType
         */
        public ContentsValidator(int iType) {
            fType = iType;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
         */
        public String isValid(String newText) {
            // A null or empty name is rejected first, so the duplicate scan below only sees real
            // names.
            if ((newText == null) || (newText.length() == 0)) {
                return fEmptyExcludeMessage;
            }

            // Scans the table rows rather than the model list; this relies on every row's data
            // being an IWRBuildTargetElement, as both the add cases and updateUIFromModel set it.
            TableItem[] items = fExcludesList.getTable().getItems();
            for (int i = 0; i < items.length; i++) {
                IWRBuildTargetElement elem = (IWRBuildTargetElement) items[i].getData();

                // Only rows of the same kind count, so a file exclude "obj" and a folder exclude
                // "obj" may both exist; the match uses equals and is case-sensitive.
                if (((fType == FILE_EXCLUDE) && (elem instanceof IWRVirtualBuildTargetFile))
                    || ((fType == FOLDER_EXCLUDE) && (elem instanceof IWRVirtualBuildTargetFolder))) {
                    if (newText.equals(elem.getElementName())) {
                        return fDouplicateExcludeMessage;
                    }
                }
            }

            // Null tells the input dialog that the name is acceptable.
            return null;
        }
    }

    /**
     * Set while either update method runs, so a nested call returns at once.
     */
    private boolean fTgtCentricExcludesInUpdate;

    /**
     * Each row's data is the excluded element shown in it.
     */
    public TableViewer fExcludesList;

    private Button fAddFile;

    private Button fAddFolder;

    private Button fDelete;

    /**
     * @param container
     */
    protected WRTgtCentricExcludesTab(final WRAbstractBuildPropertyPage container) {
        super(container);
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#createTabContents(org.eclipse.swt.widgets.TabFolder)
     */
    protected void createTabContents(TabFolder folder) {

        /**********************************************************
         * Target file excludes Tab
         **********************************************************/
        Composite excludesTab = new Composite(folder, SWT.NONE);
        excludesTab.setFont(folder.getFont());
        excludesTab.setLayout(new GridLayout(2, false));
        excludesTab.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // MULTI selection lets the remove button delete several rows in one step.
        fExcludesList = new TableViewer(excludesTab, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION
            | SWT.BORDER);
        // Column 0 carries only the icon and column 1 the element name.
        new TableColumn(fExcludesList.getTable(), SWT.LEFT, 0);
        new TableColumn(fExcludesList.getTable(), SWT.LEFT, 1);

        TableLayout globalLayout = new TableLayout();
        // The icon column is fixed to the file icon's width plus 3 pixels, e.g. a 16-pixel icon
        // gives a 19-pixel column that cannot be resized; the name column takes weight 90 with a
        // minimum of 100 pixels.
        int with = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFile)
            .getBounds().width;
        globalLayout.addColumnData(new ColumnPixelData(with + 3, false));
        globalLayout.addColumnData(new ColumnWeightData(90, 100));

        fExcludesList.getTable().setLayout(globalLayout);
        fExcludesList.getTable().setLinesVisible(true);
        fExcludesList.setUseHashlookup(true);

        // A selection change re-evaluates whether remove is allowed; while the table is hidden the
        // event is ignored.
        fExcludesList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (fExcludesList.getTable().isVisible()) {
                    enableTabContents();
                }
            }
        });

        fExcludesList.getTable().setFont(excludesTab.getFont());
        GridData excludesListData = new GridData(GridData.FILL_BOTH);
        excludesListData.widthHint = 250;
        excludesListData.heightHint = 105;
        fExcludesList.getTable().setLayoutData(excludesListData);

        Composite buttonGroup = new Composite(excludesTab, SWT.NONE);
        buttonGroup.setFont(excludesTab.getFont());
        GridLayout buttonGroupLayout = new GridLayout();
        buttonGroupLayout.marginHeight = 0;
        buttonGroupLayout.marginWidth = 0;
        buttonGroup.setLayout(buttonGroupLayout);
        buttonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));

        // The ids 1115, 1116 and 1117 are the cases buttonPressed switches on.
        fAddFile = createButton(buttonGroup, SWT.PUSH, 1115, Messages.WRBuildPropertyTab_Add_file);
        fAddFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fAddFolder = createButton(buttonGroup, SWT.PUSH, 1116, Messages.WRBuildPropertyTab_Add_folder);
        fAddFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fDelete = createButton(buttonGroup, SWT.PUSH, 1117, Messages.WRBuildPropertyTab_Remove_btn);
        fDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The tab is appended to the folder and shows the composite built above.
        TabItem buildTargetExcludesTabItem = new TabItem(folder, SWT.NONE);
        buildTargetExcludesTabItem.setText(Messages.WRBuildPropertyPage_TGT_Centric_excludes);
        buildTargetExcludesTabItem.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(
            PBImageRegistry.ICON_BuildTargetExcludes));
        buildTargetExcludesTabItem.setControl(excludesTab);
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#enableTabContents()
     */
    protected void enableTabContents() {
        // The whole tab is active only when some build spec is enabled and IDE build support is
        // on.
        boolean bBSPEnabled = isAnyBuildSpecEnabled() && isIDEBuildSupport();
        int index = fExcludesList.getTable().getSelectionIndex();
        int itemCount = fExcludesList.getTable().getItemCount();

        fExcludesList.getTable().setEnabled(bBSPEnabled);
        fAddFile.setEnabled(bBSPEnabled);
        fAddFolder.setEnabled(bBSPEnabled);
        // Remove also needs at least one row and a selected row; getSelectionIndex gives -1 when
        // nothing is selected.
        fDelete.setEnabled(bBSPEnabled && (itemCount != 0) && (index != -1));
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId) {
        String exclude;

        switch (buttonId) {
            // Add file: the validator has already refused empty and duplicate file names, so OK
            // always brings a usable name.
            case 1115: {
                InputDialog dialog = new InputDialog(
                    getShell(),
                    Messages.WRBuildPropertyTab_New_File_Exclude,
                    Messages.WRBuildPropertyTab_Name_colon,
                    "", new ContentsValidator(FILE_EXCLUDE)); //$NON-NLS-1$

                dialog.open();

                if (dialog.getReturnCode() == InputDialog.OK) {
                    exclude = dialog.getValue();
                    // The element being edited is cast to a folder, since the new exclude is
                    // created under it.
                    IWRBuildTargetFolder parentFolder = (IWRBuildTargetFolder) getBuildTargetElement();
                    IWRVirtualBuildTargetFile file = WRProjectPropertyManager.createVirtualBuildTargetFile(parentFolder,
                        parentFolder, exclude, true);
                    // The new element goes into the model list first, then a row for it is
                    // appended directly instead of rebuilding the whole table.
                    getBTEExcludedRawChildren().add(file);

                    TableItem item = new TableItem(fExcludesList.getTable(), SWT.NONE);
                    item.setData(file);
                    item.setImage(0, UIProjectBuildPlugin.getDefault().getImageRegistry().get(
                        PBImageRegistry.ICON_VirtualBuildTargetFile));
                    item.setText(1, exclude);
                    // The new row is the last one, so it is selected.
                    fExcludesList.getTable().select(fExcludesList.getTable().getItemCount() - 1);
                }

                break;
            }
            // Add folder: the same steps as add file, with a folder element, the folder icon and
            // folder-only duplicate checking.
            case 1116: {
                InputDialog dialog = new InputDialog(
                    getShell(),
                    Messages.WRBuildPropertyTab_New_Folder_Exclude,
                    Messages.WRBuildPropertyTab_Name_colon,
                    "", new ContentsValidator(FOLDER_EXCLUDE)); //$NON-NLS-1$

                dialog.open();

                if (dialog.getReturnCode() == InputDialog.OK) {
                    exclude = dialog.getValue();
                    IWRBuildTargetFolder parentFolder = (IWRBuildTargetFolder) getBuildTargetElement();
                    IWRVirtualBuildTargetFolder folder = WRProjectPropertyManager.createVirtualBuildTargetFolder(
                        parentFolder, parentFolder, exclude, true);
                    getBTEExcludedRawChildren().add(folder);

                    TableItem item = new TableItem(fExcludesList.getTable(), SWT.NONE);
                    item.setData(folder);
                    item.setImage(0, UIProjectBuildPlugin.getDefault().getImageRegistry().get(
                        PBImageRegistry.ICON_VirtualBuildTargetFolder));
                    item.setText(1, exclude);
                    fExcludesList.getTable().select(fExcludesList.getTable().getItemCount() - 1);
                }

                break;
            }
            case 1117: {
                TableItem items[] = fExcludesList.getTable().getSelection();

                // Nothing selected means nothing to remove and no question is asked.
                if ((items == null) || (items.length == 0)) {
                    return;
                }

                String msg = Messages.WRBuildPropertyTab_Really_remove_selected_item;

                // The confirmation text is singular for one row and plural for several.
                if (items.length > 1) {
                    msg = Messages.WRBuildPropertyTab_Really_remove_selected_items;
                }

                if (MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyTab_Delete_Exclude, msg)) {
                    // The selected index is taken before removal so a nearby row can be selected
                    // afterwards.
                    int index = fExcludesList.getTable().getSelectionIndex();

                    // Each selected row removes its element from the model list and then itself
                    // from the table; indexOf is looked up for each row because earlier removals
                    // shift the indices.
                    for (int iItem = 0; iItem < items.length; iItem++) {
                        TableItem item = items[iItem];
                        getBTEExcludedRawChildren().remove(item.getData());
                        fExcludesList.getTable().remove(fExcludesList.getTable().indexOf(item));
                    }

                    // Keeps the same position if a row still exists there, otherwise selects the
                    // last row; e.g. five rows with row 4 selected and removed leave four, 4 is
                    // not below 4, so row 3 is selected. An empty table gets no selection.
                    if ((index != -1) && (fExcludesList.getTable().getItemCount() > index)) {
                        fExcludesList.getTable().select(index);
                    } else if (fExcludesList.getTable().getItemCount() > 0) {
                        fExcludesList.getTable().select(fExcludesList.getTable().getItemCount() - 1);
                    }
                    // Rebuilding the table from the list keeps the selection set just above and
                    // refreshes the buttons.
                    updateUIFromModel();
                }

                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#updateModelFromUI()
     */
    protected void updateModelFromUI() {
        // The add and remove cases already change the model, so this only refreshes enablement,
        // under the re-entry guard.
        if (fTgtCentricExcludesInUpdate) {
            return;
        }

        fTgtCentricExcludesInUpdate = true;

        enableTabContents();

        fTgtCentricExcludesInUpdate = false;
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#updateUIFromModel()
     */
    protected void updateUIFromModel() {
        if (fTgtCentricExcludesInUpdate) {
            return;
        }

        fTgtCentricExcludesInUpdate = true;

        // The selection index is read before removeAll so it can be restored after the rows are
        // recreated.
        List<IWRBuildTargetElement> rawExcludes = getBTEExcludedRawChildren();
        int index = fExcludesList.getTable().getSelectionIndex();
        fExcludesList.getTable().removeAll();

        for (Iterator<IWRBuildTargetElement> itChildren = rawExcludes.iterator(); itChildren.hasNext();) {
            IWRBuildTargetElement child = itChildren.next();

            TableItem item = new TableItem(fExcludesList.getTable(), SWT.NONE);

            Image image = null;

            // Any element that is not a virtual file is shown with the folder icon.
            if (child instanceof IWRVirtualBuildTargetFile) {
                image = UIProjectBuildPlugin.getDefault().getImageRegistry().get(
                    PBImageRegistry.ICON_VirtualBuildTargetFile);
            } else {
                image = UIProjectBuildPlugin.getDefault().getImageRegistry().get(
                    PBImageRegistry.ICON_VirtualBuildTargetFolder);
            }

            item.setData(child);
            item.setImage(0, image);
            item.setText(1, child.getElementName());
        }

        // Restores the previous position when it still exists, otherwise selects the first row;
        // e.g. index 2 with only two rows left selects row 0. An empty list leaves nothing
        // selected.
        if (rawExcludes.size() > 0) {
            if ((index != -1) && (index < fExcludesList.getTable().getItemCount())) {
                fExcludesList.getTable().select(index);
            } else {
                fExcludesList.getTable().select(0);
            }
        }

        // Enablement runs after the selection is set, so remove reflects the restored selection.
        enableTabContents();

        fTgtCentricExcludesInUpdate = false;
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#handleBuildPropertyChange(int,
     *      java.lang.String)
     */
    protected void handleBuildPropertyChange(int iType, String data) {
        // Change types 1 and 7 rebuild the table from the model; every other type is ignored by
        // this tab.
        switch (iType) {
            case 1:
            case 7: {
                updateUIFromModel();

                break;
            }
        } // switch
    }
}
