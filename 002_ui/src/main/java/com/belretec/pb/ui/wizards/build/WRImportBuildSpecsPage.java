package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Allows specification of build specs import, so the wizard page displayed the list of currently defined build specs
 * in the source project to be imported. There are some buttons to select/deselect all the specs and a single checked
 * list to select source specs to import.
 */
public class WRImportBuildSpecsPage extends WizardPage 
{
    /**
     * Offsets from CLIENT_ID keep these ids apart from the standard dialog button ids that
     * buttonPressed could otherwise receive.
     */
    private final static int SELECTALLSPECS_ID = IDialogConstants.CLIENT_ID + 1;
    private final static int DESELECTALLSPECS_ID = IDialogConstants.CLIENT_ID + 2;	
	private IProject fProject;
	protected CheckboxTableViewer fSpecsList;
	
	//attributes of the selected source project representing the build info info
	private IWRAttributesStore fSourceAttributes;
	
	//specs selection
	protected ArrayList<Object> fSelectedSpecs;
	
	/**
	 * Task page constructor
	 * 
	 * @param pageName page name
	 * @param project the target project
	 */
    public WRImportBuildSpecsPage(String pageName, IProject project) 
    {
        super(pageName);
        fProject = project;
        setTitle(Messages.WRImportBuildSpecsPage_Title);
        setDescription(Messages.WRImportBuildSpecsPage_Description_source);
        fSourceAttributes = null;
        fSelectedSpecs = new ArrayList<Object>();
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
        //local work variables
        Composite container;
       
        initializeDialogUnits(parent);

        container = new Composite(parent, SWT.NULL);
        container.setFont(parent.getFont());
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        setControl(container);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.belretec.pb.ui.import_build_specs_page");
        
		setPageComplete(false);
		// Without a target project no button group or specs list is built, so fSpecsList stays
		// null; setVisible checks for that before setting focus.
		if (fProject == null){
			setErrorMessage(Messages.WRImportBuildSettingsPage_Select_a_project_first);
			return;
		}
		
        //Add the buttons
        Composite specsButtonGroup = new Composite(container,SWT.NONE);
        specsButtonGroup.setFont(container.getFont());
        GridLayout specsButtonLayout = new GridLayout(2,true);
        specsButtonLayout.marginHeight = 0;
        specsButtonLayout.marginWidth = 0;
        specsButtonGroup.setLayout(specsButtonLayout);
        specsButtonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        Button selectAll = createButton(specsButtonGroup, SWT.PUSH, 
        		SELECTALLSPECS_ID , Messages.WRImportBuildSpecsPage_Select_All);
        GridData selectAllData = new GridData(GridData.FILL_HORIZONTAL);
        selectAll.setLayoutData(selectAllData);
        
        Button deselectAll = createButton(specsButtonGroup, SWT.PUSH, 
        		DESELECTALLSPECS_ID , Messages.WRImportBuildSpecsPage_Deselect_All);
        GridData deselectAllData = new GridData(GridData.FILL_HORIZONTAL);
        deselectAll.setLayoutData(deselectAllData);        

        //Add the specs list
        fSpecsList = CheckboxTableViewer.newCheckList(container,SWT.BORDER);        
        fSpecsList.getTable().setFont( container.getFont());
        GridData specsData = new GridData(GridData.FILL_BOTH | 
        		GridData.GRAB_VERTICAL);
        // Without a height hint the table could collapse to nothing before any specs are added.
        specsData.heightHint = 100; //ensure visibility
        fSpecsList.getTable().setLayoutData(specsData);
        
        //add the listeners
        fSpecsList.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
            	// Check events can arrive while the table is hidden, such as during setup or when
            	// a specs list is repopulated, and those must not overwrite the remembered
            	// selection or change page completion.
            	if (fSpecsList.getTable().isVisible()){
            		//set the selected specs
            		Object[] selectedSpecs = fSpecsList.getCheckedElements();
            		fSelectedSpecs.clear();
            		fSelectedSpecs.addAll(Arrays.asList(selectedSpecs));
            		setPageComplete(selectedSpecs.length > 0);
            	}
            }
        });     
        
    	//setup initial button state
		validatePage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
	 */
    public void setVisible(boolean visible) {
    	super.setVisible(visible);
    	//update the button state
    	final IWizard wiz = getWizard();
		// The source attributes come from the owning wizard each time the page is shown,
		// so the list reflects whichever source project was chosen on an earlier page. Any other
		// wizard type leaves the list untouched.
		if (visible && wiz instanceof WRImportBuildWizard){
			fSourceAttributes = ((WRImportBuildWizard)wiz).getSourceAttributes();
			validatePage();
		}	
		if (visible && fSpecsList != null){
			//set focus
			fSpecsList.getControl().setFocus();
		}
	}

	/**
	 * Gets a collection of the currently selected build specs to import from
	 * the source project.
	 */
	public ArrayList<Object> getBuildSpecsToImport(){
		return fSelectedSpecs;
	}
	
    /**
     * Creates a new button with the given id.
     * <p>
     * The button id is stored as the button's client data, and a selection
     * listener forwards presses of the visible button to {@link #buttonPressed(int)}.
     * </p>
     *
     * @param parent the parent composite
     * @param style the SWT style of the button
     * @param id the id of the button
     * @param label the label from the button
     */
    private Button createButton(Composite parent, int style, int id,
            String label) {
        Button button = new Button(parent, style);
        button.setData(Integer.valueOf(id));
        button.setText(label);

        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	if ((event.getSource() instanceof Button)){
            		//ensure not during initialization...
            		Button eventButton = (Button)event.getSource();
            		// Presses from a button that is not visible are ignored, so setup-time
            		// selection events never change the checked specs.
            		if (eventButton.isVisible()){
            			// The id comes back from the client data set in createButton, so only
            			// buttons made there may use this listener.
            			buttonPressed(((Integer) event.widget.getData()).intValue());
            		}
            	}
            }
        });
        
        button.setFont(parent.getFont());
        return button;
    }

    /**
     * Called when a button is pressed.  To avoid this method being called
     * for list selection we simply don't add a listener in that case
     * @param buttonId the id of the pressed button
     */
    public void buttonPressed(int buttonId) {
		switch (buttonId) {
	        case SELECTALLSPECS_ID: {
	            // The cached list is rebuilt from the viewer instead of assumed full, so it holds
	            // exactly what is checked. Completion is set to true even when the list is empty.
	            fSpecsList.setAllChecked(true);
	            fSelectedSpecs.clear();
	    		fSelectedSpecs.addAll(Arrays.asList(fSpecsList.getCheckedElements()));            
	            setPageComplete(true);
	            break;
	        }
	        case DESELECTALLSPECS_ID: {
	            fSpecsList.setAllChecked(false);
	            fSelectedSpecs.clear();
	            setPageComplete(false);
	            break;
	        }
	        default: break;
		}		
    }
    
	/*
	 * Validate the state of the page by updating the error and visual message state.
	 * Exercises the input checking method to do its job.
	 */
	private void validatePage(){
		// The page starts incomplete on every validation and only a later check of at least one
		// spec makes it complete again.
		setPageComplete(false);
		if (fProject == null){
			setErrorMessage(Messages.WRImportBuildSettingsPage_Select_a_project_first);
			return;
		}
		// Until the wizard supplies source attributes there is nothing to compare, so no message
		// is shown yet.
		if (fSourceAttributes == null){
			return;
		}	
		//check the project has an attribute store with managed build
		final IWRAttributesStore prjAtt = WRResourcePropertyManager.getInstance().
			getReadOnlyAttributes(fProject);
		String errMsg = null;
		// The target project must have build support enabled, meaning its attribute equals the
		// Integer 1; it is checked before the source so that its error takes precedence.
		if (!(prjAtt.hasAttribute("BuildSupportEnabled") &&
				(prjAtt.getAttribute("BuildSupportEnabled").equals(1)))) {
			errMsg = Messages.WRImportBuildSpecsPage_Error_no_MANAGED_BUILD_project;
		} else if (fSourceAttributes.hasAttribute("BuildSupportEnabled") &&
				(fSourceAttributes.getAttribute("BuildSupportEnabled").equals(1))) {
			setErrorMessage(null);
			// Any earlier selection belongs to a previously listed source and is dropped before
			// the list is refilled.
			fSelectedSpecs.clear();
			//init the specs for the build spec page
			final IWRBuildInterfaces.IBuildInfo buildInfo= WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(),
					fSourceAttributes);


			//clear the currently listed build spec
			fSpecsList.getTable().removeAll();


			//list the build spec of the source project
			fSpecsList.add(buildInfo.getBuildSpec());
			// Newly listed specs start unchecked, matching the cleared selection and the
			// incomplete page state.
			fSpecsList.setAllChecked(false); //belt and suspenders
			// Returning here skips the final setErrorMessage call, leaving the error cleared.
			return;

		} else {
			errMsg = Messages.WRImportBuildSpecsPage_Error_no_MANAGED_BUILD_source;
		}
		setErrorMessage(errMsg);
	}
}
