/*
 * Shows the available build specs as a checkbox list and lets the user check which are enabled,
 * pick the active one and set a debug flag. createControl builds the widgets and calls updatePage,
 * which reloads the list from getBuildInfo and the shared attributes; setVisible repeats that
 * reload each time the page is shown. Check changes, button presses and combo selections lead to
 * validatePage. That method writes the checked specs back to the "BuildSupportForBuildSpecs" and
 * "BuildSupportEnabled" attributes, rebuilds the active-spec combo from the checked items, passes
 * the choice to the wizard and switches the following build setup pages on or off.
 */
package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.project.WRProjectWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Generic page to setup build specs options.
 */
public class WRSetupBuildSpecsPage extends WRAbstractSetupBuildPage {
    /**
     * ID for the "Select All Specs" button.
     */
    protected static final int SELECTALLSPECS_ID = IDialogConstants.CLIENT_ID + 1;
    /**
     * ID for the "Deselect All Specs" button.
     */
    protected static final int DESELECTALLSPECS_ID = IDialogConstants.CLIENT_ID + 2;
    /**
     * ID for the "Debug Mode" button.
     */
    protected static final int DEBUGMODE_ID = IDialogConstants.CLIENT_ID + 3;
    /**
     * None display string.
     */
    protected static final String fNone = Messages.WRBuildPropertyTab_None;
    /**
     * Page controls.
     */
    protected CheckboxTableViewer fSpecsList;
    /**
     * Read-only combo that lists the checked specs once validatePage has run, or only the fNone
     * entry when no spec is checked.
     */
    protected Combo fActiveBuildSpec = null;
    /**
     * Enabled only while the list it depends on is non-empty; its selection reaches the wizard
     * only through validatePage with update set to true.
     */
    protected Button fDebugMode = null;

    // ------------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public WRSetupBuildSpecsPage(String pageName) {
        super(pageName);
    }

    /**
     * API Methods
     *
     * see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite container = new Composite(parent, SWT.NONE);
        container.setFont(parent.getFont());
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        setControl(container);

        /* Build Specs Display */
        Group specsGroup = new Group(container, SWT.NONE);
        specsGroup.setText(Messages.WRSetupBuildSpecsPage_Available_and_enabled_build_specs);
        specsGroup.setFont(container.getFont());
        specsGroup.setLayout(new GridLayout());
        specsGroup.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL));

        Composite specsButtonGroup = new Composite(specsGroup, SWT.NONE);
        specsButtonGroup.setFont(specsGroup.getFont());
        // Two equal-width columns, so the Select All and Deselect All buttons sit side by side at
        // the same width.
        GridLayout specsButtonLayout = new GridLayout(2, true);
        specsButtonLayout.marginHeight = 0;
        specsButtonLayout.marginWidth = 0;
        specsButtonGroup.setLayout(specsButtonLayout);
        specsButtonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        Button selectAll = createButton(specsButtonGroup, SWT.PUSH, SELECTALLSPECS_ID, Messages.WRSetupBuildSpecsPage_Select_All);
        selectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button deselectAll = createButton(specsButtonGroup, SWT.PUSH, DESELECTALLSPECS_ID, Messages.WRSetupBuildSpecsPage_Deselect_All);
        deselectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The table's elements are the spec strings themselves, so getCheckedElements later
        // returns those strings.
        fSpecsList = CheckboxTableViewer.newCheckList(specsGroup, SWT.BORDER);
        fSpecsList.getTable().setFont(specsGroup.getFont());
        GridData specsData = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
        specsData.heightHint = 100;
        fSpecsList.getTable().setLayoutData(specsData);
        fSpecsList.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                // User checks only push values to the wizard while the table is showing.
                if (fSpecsList.getTable().isVisible()) {
                    validatePage(true);
                }
            }
        });

        Composite activeSpecGroup = new Composite(container, SWT.NONE);
        activeSpecGroup.setFont(container.getFont());
        // Two columns of unequal width, holding the label and then the combo, which fills the rest
        // of the row.
        GridLayout activeSpecsButtonLayout = new GridLayout(2, false);
        activeSpecsButtonLayout.marginHeight = 0;
        activeSpecsButtonLayout.marginWidth = 0;
        activeSpecGroup.setLayout(activeSpecsButtonLayout);
        activeSpecGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label activeSpecLabel = new Label(activeSpecGroup, SWT.WRAP);
        activeSpecLabel.setText(Messages.WRSetupBuildSpecsPage_Active_build_spec);
        activeSpecLabel.setFont(activeSpecGroup.getFont());
        fActiveBuildSpec = new Combo(activeSpecGroup, SWT.READ_ONLY);
        fActiveBuildSpec.setFont(activeSpecGroup.getFont());
        GridData buildSpecData = new GridData(GridData.FILL_HORIZONTAL);
        buildSpecData.widthHint = 300;
        fActiveBuildSpec.setLayoutData(buildSpecData);
        fActiveBuildSpec.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (fActiveBuildSpec.isVisible()) {
                    validatePage(true);
                }
            }
        });
        // Shows up to 20 entries in the drop-down before it scrolls.
        fActiveBuildSpec.setVisibleItemCount(20);

        fDebugMode = createButton(container, SWT.CHECK, DEBUGMODE_ID, Messages.WRSetupBuildSpecsPage_Debug_Mode);
        fDebugMode.setFont(container.getFont());
        fDebugMode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Fills the controls at once, so the page is populated before it is first shown.
        updatePage();
    }

    /**
     * Updates the information in the page from the corresponding external wizard page.
     */
    public void updatePage() {
        // Clears earlier entries, because this runs again each time the page becomes visible and
        // would otherwise add duplicates.
        fSpecsList.getTable().removeAll();
        IWRBuildInterfaces.IBuildInfo buildInfo = getBuildInfo();
        if (buildInfo != null) {
            String[] specs = buildInfo.getBuildSpec();
            fSpecsList.add(specs);

            // A per-spec list, when present, decides the check states. A null value unchecks all
            // specs.
            if (getAttributes().hasAttribute("BuildSupportForBuildSpecs")) {
                List<?> enabledSpecs = (List<?>) getAttributes().getAttribute("BuildSupportForBuildSpecs");
                if (enabledSpecs != null) {
                    // "All" checks every spec and "None" unchecks every spec. Any other list
                    // checks exactly the specs it contains; for example, specs {a, b, c} with the
                    // list [b] leave only b checked.
                    if (enabledSpecs.contains("All")) {
                        fSpecsList.setAllChecked(true);
                    } else {
                        if (!enabledSpecs.contains("None")) {
                            for (int i = 0; i < specs.length; i++) {
                                fSpecsList.setChecked(specs[i], enabledSpecs.contains(specs[i]));
                            }
                        } else {
                            fSpecsList.setAllChecked(false);
                        }
                    }
                } else {
                    fSpecsList.setAllChecked(false);
                }
            } else {
                // Without a per-spec list, the integer flag decides: 1 checks all specs and any
                // other value unchecks them. If neither attribute exists, the check states are
                // left as they were when the specs were added.
                if (getAttributes().hasAttribute("BuildSupportEnabled")) {
                    fSpecsList.setAllChecked(((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 1);
                }
            }

            fActiveBuildSpec.removeAll();
            // With no specs at all, both the combo and the debug box are disabled, and the combo
            // shows only fNone.
            fActiveBuildSpec.setEnabled(specs.length != 0);
            fDebugMode.setEnabled(specs.length != 0);
            if (specs.length != 0) {
                fActiveBuildSpec.setItems(specs);
                // Chooses the selection in order: the wizard's active spec if it is in the list,
                // then the build info's default spec, then the first entry. For example, an active
                // spec "x" that is not listed and a default "b" in [a, b] select index 1.
                int idx = -1;
                String activeBuildSpec = ((WRProjectWizard)getWizard()).getActiveBuildSpec();
                if (activeBuildSpec != null && activeBuildSpec.length() != 0) {
                    idx = fActiveBuildSpec.indexOf(activeBuildSpec);
                }
                if (idx == -1) {
                    buildInfo = getBuildInfo();
                    if (buildInfo != null) {
                        String defaultBuildSpec = buildInfo.getDefaultBuildSpec();
                        idx = fActiveBuildSpec.indexOf(defaultBuildSpec);
                    }
                }
                if (idx == -1) {
                    fActiveBuildSpec.select(0);
                } else {
                    fActiveBuildSpec.select(idx);
                }
                // A null debug mode leaves the check box as it is.
                Boolean debugMode = ((WRProjectWizard)getWizard()).getDebugMode();
                if (debugMode != null) {
                    fDebugMode.setSelection(debugMode.booleanValue());
                }
            } else {
                fActiveBuildSpec.add(fNone);
                fActiveBuildSpec.select(0);
            }
        }

        // At the end, refresh page state
        validatePage(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.IWizardPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        // Reloads on every show, so attribute and wizard changes made on other pages since the
        // last visit are picked up.
        super.setVisible(visible);

        if (visible) {
            updatePage();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId) {
        // Select All and Deselect All change every check state and then revalidate. Debug Mode
        // only revalidates so its new state reaches the wizard. Every id is still passed on to the
        // superclass.
        switch (buttonId) {
        case SELECTALLSPECS_ID:
            fSpecsList.setAllChecked(true);
            validatePage(true);
            break;
        case DESELECTALLSPECS_ID:
            fSpecsList.setAllChecked(false);
            validatePage(true);
            break;
        case DEBUGMODE_ID:
            validatePage(true);
            break;
        default:
        }

        super.buttonPressed(buttonId);
    }

    /**
     * Stores the enabled build specs, refreshes the active build spec selection and
     * enables or disables the following build setup pages.
     */
    protected void validatePage(boolean update) {
        // Checked specs are read first; every later step depends on this array.
        Object[] enabledItems = fSpecsList.getCheckedElements();
        // This class always returns true here; a subclass that returns false leaves
        // "BuildSupportEnabled" untouched.
        if (updateBuildTypeForSpecs()) {
            if (enabledItems.length != 0) {
                getAttributes().setAttribute("BuildSupportEnabled", 1);
            } else {
                getAttributes().setAttribute("BuildSupportEnabled", 0);
            }
        }
        ArrayList<Object> enabledBuildSpecsList = null;
        // Stores a list only for a partial selection. With 3 specs, 2 checked gives a 2-element
        // list, while 0 or 3 checked store null; the 0/1 flag above tells those two cases apart.
        if (enabledItems.length > 0 && enabledItems.length < fSpecsList.getTable().getItemCount()) {
            enabledBuildSpecsList = new ArrayList<Object>(enabledItems.length);
            for (int i = 0; i < enabledItems.length; i++) {
                enabledBuildSpecsList.add(enabledItems[i]);
            }
        }
        getAttributes().setAttribute("BuildSupportForBuildSpecs", enabledBuildSpecsList);
        String activeBuildSpec = null;
        Boolean debugMode = null;
        // System.arraycopy turns the checked Object[] into String[]. This holds because every
        // element added to the table came from the String[] of getBuildSpec.
        String[] items = new String[enabledItems.length];
        System.arraycopy(enabledItems, 0, items, 0, enabledItems.length);
        // The old combo text is taken before removeAll so the user's choice survives when that
        // spec is still checked. For example, with a, b, c checked and b active, unchecking b
        // falls back to the default spec, or to the first item if the default is not checked.
        String oldSelection = fActiveBuildSpec.getText();
        fActiveBuildSpec.removeAll();
        fActiveBuildSpec.setEnabled(items.length != 0);
        fDebugMode.setEnabled(items.length != 0);
        if (items.length != 0) {
            fActiveBuildSpec.setItems(items);
            int idx = fActiveBuildSpec.indexOf(oldSelection);
            if (idx == -1) {
                IWRBuildInterfaces.IBuildInfo buildInfo = getBuildInfo();
                if (buildInfo != null) {
                    String defaultBuildSpec = buildInfo.getDefaultBuildSpec();
                    idx = fActiveBuildSpec.indexOf(defaultBuildSpec);
                }
            }
            if (idx == -1) {
                fActiveBuildSpec.select(0);
            } else {
                fActiveBuildSpec.select(idx);
            }
            // Both values stay null when nothing is checked, so with update set the wizard
            // receives null for each.
            activeBuildSpec = fActiveBuildSpec.getText();
            debugMode = fDebugMode.getSelection();
        } else {
            fActiveBuildSpec.add(fNone);
            fActiveBuildSpec.select(0);
        }
        // When updatePage calls with false, the controls are refreshed without overwriting the
        // wizard's stored values.
        if (update) {
            ((WRProjectWizard)getWizard()).setActiveBuildSpec(activeBuildSpec);
            ((WRProjectWizard)getWizard()).setDebugMode(debugMode);
        }

        // Disable/enable next pages
        IWizardPage page = getOriginalNextPage();
        // Walks the chain of following build setup pages and stops at the first page of another
        // type, or at null. Each page is active only while at least one spec is checked.
        while (page instanceof WRAbstractSetupBuildPage) {
            ((WRAbstractSetupBuildPage)page).setActive(enabledItems.length != 0);
            page = ((WRAbstractSetupBuildPage)page).getOriginalNextPage();
        }
        // The old message is cleared first, so the warning shows only while no spec is checked.
        setMessage(null);
        if (enabledItems.length == 0) {
            setMessage(Messages.WRSetupBuildSpecsPage_If_no_build_spec_is_enabled_build_support_will_be_switched_off);
        }
    }

    /**
     * Hook that decides whether validatePage writes the 0/1 "BuildSupportEnabled" flag.
     */
    protected boolean updateBuildTypeForSpecs() {
        return true;
    }
}
