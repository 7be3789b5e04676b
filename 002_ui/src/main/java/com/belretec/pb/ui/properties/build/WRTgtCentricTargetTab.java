/*
 * Edits a build target's settings: its target name (shown only), output name, build tool and a
 * checkbox for passing the target to the next level. Edits to the output text, tool combo and
 * checkbox call updateModelFromUI, which validates the output name, sets the page message and
 * validity, and writes output name, tool and pass flag to the model. updateUIFromModel copies the
 * model back into the widgets, and the shared fBuildTargetsInUpdate flag stops the modify events
 * it raises from writing straight back. handleBuildPropertyChange refills the tool combo, with the
 * fUserDefined entry first followed by the sorted tools that are not target objects. Passing is
 * switched off whenever the chosen tool reports it cannot pass targets.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildTool;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.validators.WRBuildNameValidator;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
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
import org.eclipse.swt.widgets.Text;

public class WRTgtCentricTargetTab extends WRAbstractBuildPropertyTab {

    /**
     * Shared guard: while one update method runs, the other and any repeated call return at once.
     */
    private boolean fBuildTargetsInUpdate;

    private Label fBuildTargetLabel;

    /**
     * Shows the target name; enableTabContents always disables it, so it is never edited here.
     */
    private Text fBuildTarget;

    private Label fBuildTargetOutputLabel;

    /**
     * Every text change in the visible field writes the model through updateModelFromUI.
     */
    public Text fBuildTargetOutput;

    private Label fToolLabel;

    /**
     * Read-only combo; after handleBuildPropertyChange fills it, entry 0 is the fUserDefined
     * entry.
     */
    public Combo fBuildTargetBuildToolList;

    private Group fBuildTargetPassingGroup;

    private Button fPassBuildTarget;

    /**
     * @param container
     */
    protected WRTgtCentricTargetTab(final WRAbstractBuildPropertyPage container) {
        super(container);
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#createTabContents(org.eclipse.swt.widgets.TabFolder)
     */
    protected void createTabContents(TabFolder folder) {

        /**********************************************************
         * Build Target Tab
         **********************************************************/
        Composite buildTargetTab = new Composite(folder, SWT.NONE);
        buildTargetTab.setFont(folder.getFont());
        buildTargetTab.setLayout(new GridLayout(2, false));
        buildTargetTab.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fBuildTargetLabel = new Label(buildTargetTab, SWT.NONE);
        fBuildTargetLabel.setText(Messages.WRBuildPropertyTab_Build_target_name);
        fBuildTargetLabel.setFont(buildTargetTab.getFont());

        fBuildTarget = new Text(buildTargetTab, SWT.BORDER);
        fBuildTarget.setFont(buildTargetTab.getFont());
        GridData targetData = new GridData(GridData.FILL_HORIZONTAL);
        targetData.widthHint = 250;
        fBuildTarget.setLayoutData(targetData);

        fBuildTargetOutputLabel = new Label(buildTargetTab, SWT.NONE);
        fBuildTargetOutputLabel.setText(Messages.WRBuildPropertyTab_Build_target_output);
        fBuildTargetOutputLabel.setFont(buildTargetTab.getFont());

        fBuildTargetOutput = new Text(buildTargetTab, SWT.BORDER);
        fBuildTargetOutput.setFont(buildTargetTab.getFont());
        GridData redirectionDirData = new GridData(GridData.FILL_HORIZONTAL);
        redirectionDirData.widthHint = 250;
        fBuildTargetOutput.setLayoutData(redirectionDirData);
        // Modify events also fire when updateUIFromModel sets the text, but the guard turns those
        // calls into no-ops.
        fBuildTargetOutput.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (fBuildTargetOutput.isVisible()) {
                    updateModelFromUI();
                }
            }
        });

        fToolLabel = new Label(buildTargetTab, SWT.NONE);
        fToolLabel.setText(Messages.WRBuildPropertyTab_Build_tool);
        fToolLabel.setFont(buildTargetTab.getFont());

        fBuildTargetBuildToolList = new Combo(buildTargetTab, SWT.READ_ONLY);
        fBuildTargetBuildToolList.setVisibleItemCount(10); // 10 - max visible items
        GridData buildTargetBuildToolData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        buildTargetBuildToolData.widthHint = 150;
        fBuildTargetBuildToolList.setLayoutData(buildTargetBuildToolData);
        // The model is updated before property change 4 is fired, so listeners see the new tool.
        fBuildTargetBuildToolList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (fBuildTargetBuildToolList.isVisible()) {
                    updateModelFromUI();
                    fireBuildPropertyChange(4, null);
                }
            }
        });

        fBuildTargetPassingGroup = new Group(buildTargetTab, SWT.NONE);
        fBuildTargetPassingGroup.setText(Messages.WRBuildPropertyTab_Build_ouput_passing);
        fBuildTargetPassingGroup.setFont(buildTargetTab.getFont());
        fBuildTargetPassingGroup.setLayout(new GridLayout());
        GridData gdPassingGroup = new GridData(GridData.FILL_HORIZONTAL);
        // The group spans both grid columns, below the label and field pairs.
        gdPassingGroup.horizontalSpan = 2;
        fBuildTargetPassingGroup.setLayoutData(gdPassingGroup);

        // Id 1044 is the case in buttonPressed, which only writes the model.
        fPassBuildTarget = createButton(fBuildTargetPassingGroup, SWT.CHECK, 1044,
            Messages.WRBuildPropertyTab_Pass_build_target_to_next_level);
        fPassBuildTarget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        TabItem buildTargetsTabItem = new TabItem(folder, SWT.NONE);
        buildTargetsTabItem.setText(Messages.WRBuildPropertyTab_Build_Target_Tag);
        buildTargetsTabItem.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(
            PBImageRegistry.ICON_BuildTarget));
        buildTargetsTabItem.setControl(buildTargetTab);
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#enableTabContents()
     */
    protected void enableTabContents() {
        boolean bBSPEnabled = isAnyBuildSpecEnabled() && isIDEBuildSupport();
        boolean bTargetPassable = false;
        IBuildTool buildTool = null;

        // The tool is looked up by the combo text; when no tool is found the output fields are
        // disabled and passing is off.
        buildTool = getBuildInfo().fetchBuildTool(fBuildTargetBuildToolList.getText());

        if (buildTool != null) {
            bTargetPassable = buildTool.isTargetPassAble();
        }

        fBuildTargetLabel.setEnabled(bBSPEnabled);
        // The target name is shown only, whatever the build-spec state.
        fBuildTarget.setEnabled(false);
        fBuildTargetOutputLabel.setEnabled(bBSPEnabled && (buildTool != null));
        fBuildTargetOutput.setEnabled(bBSPEnabled && (buildTool != null));
        fToolLabel.setEnabled(bBSPEnabled);
        fBuildTargetBuildToolList.setEnabled(bBSPEnabled);
        // The passing group and checkbox are active only when the chosen tool can pass targets.
        fBuildTargetPassingGroup.setEnabled(bBSPEnabled && bTargetPassable);
        fPassBuildTarget.setEnabled(bBSPEnabled && bTargetPassable);
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case 1044: {
                // A toggled checkbox is written to the model at once.
                updateModelFromUI();

                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#updateModelFromUI()
     */
    protected void updateModelFromUI() {
        if (fBuildTargetsInUpdate) {
            return;
        }

        fBuildTargetsInUpdate = true;

        /*****************************************************************
         * validate the target output name and apply it to the model
         ****************************************************************/
        String output = fBuildTargetOutput.getText();

        // An empty output name only gives a warning and still counts as valid; any earlier error
        // is cleared.
        if (output.length() == 0) {
            setErrorMessage(null);
            setValid(true);
            setMessage(Messages.WRBuildPropertyTab_Empty_target_output_name, IMessageProvider.WARNING);
        } else {
            // A non-empty name clears any earlier warning before it is validated.
            setMessage(null, IMessageProvider.WARNING);

            // A failing status puts its message up as the page error and marks the page invalid.
            IStatus status = WRBuildNameValidator.validateBuildName(output);

            if (!status.isOK()) {
                setErrorMessage(status.getMessage());
                setValid(false);
            } else {
                setErrorMessage(null);
                setValid(true);
            }
        }

        // The output name is stored whether or not it passed validation; only page validity
        // reflects the result.
        setTargetOutputName(output);

        // update the tool and set the pass via
        String buildToolName = fBuildTargetBuildToolList.getText();

        // An empty choice or the fUserDefined entry stores no tool and clears passing; e.g.
        // picking entry 0 calls setTargetBuildTool(null) and unchecks the box.
        if ((buildToolName != null) && (buildToolName.length() > 0) && !buildToolName.equals(fUserDefined)) {
            setTargetBuildTool(buildToolName);

            // switch off pass via when the new tool is not able
            // to pass via
            IBuildTool buildTool = getBuildInfo().fetchBuildTool(buildToolName);

            if ((buildTool != null) && !buildTool.isTargetPassAble()) {
                fPassBuildTarget.setSelection(false);
            }
        } else {
            setTargetBuildTool(null);
            fPassBuildTarget.setSelection(false);
        }

        // The checkbox is read after the clearing above, so the stored pass flag matches what is
        // shown.
        setTargetPassed(fPassBuildTarget.getSelection());

        // Enablement is refreshed because the chosen tool decides the output and passing controls.
        enableTabContents();

        fBuildTargetsInUpdate = false;
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#updateUIFromModel()
     */
    protected void updateUIFromModel() {
        if (fBuildTargetsInUpdate) {
            return;
        }

        fBuildTargetsInUpdate = true;

        // These setText calls raise modify events, which return early because the guard is set.
        fBuildTarget.setText(getTargetName());
        fBuildTargetOutput.setText(getTargetOutputName());
        fPassBuildTarget.setSelection(isTargetPassed());

        String toolName = getTargetBuildTool();

        // When the model has no tool, the fUserDefined entry or a name the combo does not list,
        // the combo selection is left as it is.
        if ((toolName != null) && (toolName.length() != 0) && !toolName.equals(fUserDefined)) {
            for (int i = 0; i < fBuildTargetBuildToolList.getItemCount(); i++) {
                String tool = fBuildTargetBuildToolList.getItem(i);

                if (toolName.equals(tool)) {
                    fBuildTargetBuildToolList.select(i);

                    // switch off pass via when current tool is not able
                    // to pass
                    IBuildTool buildTool = getBuildInfo().fetchBuildTool(fBuildTargetBuildToolList.getText());

                    if ((buildTool != null) && !buildTool.isTargetPassAble()) {
                        fPassBuildTarget.setSelection(false);
                    }

                    break;
                }
            }
        }

        enableTabContents();

        fBuildTargetsInUpdate = false;
    }

    /*
     * (non-Javadoc)
     * @see com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab#handleBuildPropertyChange(int,
     *      java.lang.String)
     */
    protected void handleBuildPropertyChange(int iType, String data) {
        switch (iType) {
            // Types 1, 3 and 5 regenerate the tool signatures and refresh the widgets without
            // refilling the combo.
            case 1:
            case 3:
            case 5: {
                generateObjectBuildToolSignatures();
                updateUIFromModel();

                break;
            }
            // Types 6 and 7 also rebuild the tool list, since the available tools may have
            // changed.
            case 6:
            case 7: {
                generateObjectBuildToolSignatures();

                fBuildTargetBuildToolList.removeAll();

                String[] tools = getBuildInfo().keysBuildTool();
                // Sorts the tool names in place in natural String order, which is case-sensitive.
                Arrays.sort(tools);

                for (int i = 0; i < tools.length; i++) {
                    IBuildTool tool = getBuildInfo().fetchBuildTool(tools[i]);

                    // Tools that are target objects are left out of this combo.
                    if (!tool.isTargetObject()) {
                        fBuildTargetBuildToolList.add(tools[i]);
                    }
                }

                // The fUserDefined entry is inserted at index 0 and selected as a default; e.g.
                // tools "gcc" and "ar" give the fUserDefined entry, "ar", "gcc". updateUIFromModel
                // then selects the model's tool if the list has it.
                fBuildTargetBuildToolList.add(fUserDefined, 0);
                fBuildTargetBuildToolList.select(0);

                updateUIFromModel();

                break;
            }
        } // switch
    }
}
