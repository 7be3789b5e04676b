/*
 * Builds a wizard page on which the user either keeps the workspace build defaults or copies them
 * from an existing build-enabled project that matches the wizard's project type and platform.
 * createControl builds a checkbox and a read-only combo, then calls updatePage to fill the combo
 * and validatePage to set which controls are enabled. Both selection listeners call
 * validatePage(true), which writes the choice into the shared wizard through setBuildDefaults:
 * null for workspace defaults, or the project whose name matches the combo selection. updatePage
 * can run again later, and when called with true it forces the choice back to workspace defaults.
 */
package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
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

public class WRProjectWizardBuildDefaultsPage extends WRWizardPage {

	/**
	 * Set in createControl only when getWizard() is a WRProjectWizard; validatePage reads the
	 * build type from it and writes the chosen build defaults into it.
	 */
	protected WRProjectWizard fWizard;
	protected Button fUseDefault;
	protected Label fProjectsLabel;
	/**
	 * Holds project names only, so validatePage has to map the selected name back to an IProject
	 * by searching all projects again.
	 */
	protected Combo fProjects;
	
	public WRProjectWizardBuildDefaultsPage(String pageName) {
		super(pageName);
	}

	
	public void createControl(Composite parent) {
				
		initializeDialogUnits(parent);
		
		Composite container = new Composite(parent, SWT.NULL);
		container.setFont(parent.getFont());
		
		container.setLayout(new GridLayout());
	    container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
		setControl(container);
		
	    // Returning here leaves fProjects null, so any later updatePage call returns at once for
	    // such a wizard.
	    if (!(getWizard() instanceof WRProjectWizard)) {
    		return;
    	}
	    
		fWizard = (WRProjectWizard) getWizard();
		
		Group buildDefaultsGroup = new Group(container, SWT.NULL);
		buildDefaultsGroup.setText(Messages.WRProjectWizardBuildDefaultsPage_Build_defaults_source);
		buildDefaultsGroup.setFont(container.getFont());
		
		buildDefaultsGroup.setLayout(new GridLayout(2,false));
	    buildDefaultsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	    fUseDefault = new Button(buildDefaultsGroup, SWT.CHECK);
	    fUseDefault.setText(Messages.WRProjectWizardBuildDefaultsPage_Use_workspace_defaults);
		fUseDefault.setFont(parent.getFont());
		
		// Starts checked when the wizard has no source project, or that project has no attributes
		// or lacks BuildSupportEnabled; an existing build-enabled source therefore starts
		// unchecked.
		fUseDefault.setSelection(fWizard.getBuildDefaultsSourceProject()==null 
				|| WRResourcePropertyManager.getInstance().getAttributes(fWizard.getBuildDefaultsSourceProject())==null
				|| !WRResourcePropertyManager.getInstance().getAttributes(fWizard.getBuildDefaultsSourceProject()).hasAttribute("BuildSupportEnabled"));
		
		GridData useDefaultData = new GridData(GridData.FILL_HORIZONTAL);
		useDefaultData.horizontalSpan = 2;
		fUseDefault.setLayoutData(useDefaultData);
		fUseDefault.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fUseDefault.isVisible()) {
					validatePage(true);
				}
			}
		});
		
		fProjectsLabel = new Label(buildDefaultsGroup, SWT.NULL);
		fProjectsLabel.setText(Messages.WRProjectWizardBuildDefaultsPage_From_existing_project);
		fProjectsLabel.setFont(buildDefaultsGroup.getFont());
		
		fProjects = new Combo(buildDefaultsGroup, SWT.READ_ONLY);
		fProjects.setFont(buildDefaultsGroup.getFont());	
		
		fProjects.setVisibleItemCount(10);
		GridData projectsData = new GridData(GridData.FILL_HORIZONTAL);
		projectsData.widthHint = 250;
		fProjects.setLayoutData(projectsData);
		fProjects.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fProjects.isVisible()) {
					validatePage(true);
				}
			}
		});
		
		// The combo must be filled before validatePage reads its item count and selection; passing
		// false sets control states without changing the wizard's build defaults.
		updatePage(false);
		validatePage(false);
	}

	/**
	 * With bWasPlatformChange true, the checkbox is forced on and validatePage(true) writes null
	 * into the wizard, because the list has just been rebuilt for the new platform.
	 */
	public void updatePage(boolean bWasPlatformChange) {
		if (fProjects==null || fProjects.isDisposed()) return;
		
		// removeAll also clears the combo selection, so after refilling, the check below selects
		// index 0 whenever at least one project is listed.
		fProjects.removeAll();
		ArrayList<IProject> projects = getRelevantProjects(fWizard);
		Iterator<IProject> itPrj = projects.iterator();
		while (itPrj.hasNext()) {
			IProject prj = itPrj.next();
			fProjects.add(prj.getName());
		}
		
		//select the first project
		if (fProjects.getItemCount()!=0
				&&  fProjects.getSelectionIndex()==-1 )  {
			fProjects.select(0);
		}
		
		// Select default if it is a platform change or no projects are available
		if (bWasPlatformChange 
				|| fProjects.getItemCount()==0) {
			fUseDefault.setSelection(true);
			validatePage(bWasPlatformChange);
		}
	}
	
	/**
	 * update true writes the choice into the wizard; false only updates the enabled state of the
	 * controls and the page's active flag.
	 */
	protected void validatePage(boolean update) {
		fUseDefault.setEnabled(fProjects.getItemCount()!=0);
		
		// Page is only active when existing projects can supply build defaults
		if (fWizard.getBuildType()!=1) {
			setActive(fProjects.getItemCount()!=0);
		}
		
		if (fUseDefault.getSelection()) {
			fProjectsLabel.setEnabled(false);
			fProjects.setEnabled(false);
			
			setMessage(null);
			
			if (update) {
				fWizard.setBuildDefaults(null);
			}
		} else {
			fProjectsLabel.setEnabled(true);
			fProjects.setEnabled(true);
			IProject project = null;
			
			// The unchecked branch is reached only with a non-empty combo, since an empty combo
			// forces the checkbox on and disables it, so the selection index set by updatePage is
			// valid.
			String name = fProjects.getItem(fProjects.getSelectionIndex());
			// If no project has this name, project stays null and the wizard receives null, the
			// same as choosing workspace defaults.
			if (name!=null && name.length()!=0) {
				List<IProject> projects = WRProjectStructureManager.getInstance().getAllProjects();
				for (int i=0; i < projects.size(); i++) {
					IProject p = projects.get(i);
					if (p!=null && name.equals(p.getName())) {
						project = p;
						break;
					}
				}
			}
			if (update) {
				fWizard.setBuildDefaults(project);
			}
		}
	}
	
	/**
	 * Keeps build-enabled projects of the wizard's project type whose platform fits. Example: a
	 * wizard platform with an empty subtype and a project with no platform fails the exact match
	 * but passes the second test, so the project is listed.
	 */
	private ArrayList<IProject> getRelevantProjects(WRProjectWizard wizard) {
		ArrayList<IProject> relevantProjects = new ArrayList<IProject>();
		
		List<IProject> projects = WRProjectStructureManager.getInstance().getAllProjects();
		for (int i=0; i < projects.size(); i++) {
			IProject project = projects.get(i);
			if (project!=null				// does the project exist
					&& WRResourcePropertyManager.getInstance().getAttributes(project)!=null // and have attributes?
					&& WRResourcePropertyManager.getInstance().getAttributes(project).hasAttribute("BuildSupportEnabled") // and are build-enabled?
					&& WRProjectPropertyManager.getInstance().getProjectType(project).equals(wizard.getProjectType())) { // do the project type properties match?
				IWRInstallRegistry.IWRPlatform projectPlatform = WRProjectPropertyManager.getInstance().getPlatform(project);
				IWRInstallRegistry.IWRPlatform wizardPlatform = wizard.getPlatform();
				// An exact platform match is accepted only when both platforms are non-null.
				if (	(projectPlatform!=null // does the project platform exist?  
						&& wizardPlatform!=null) 
						&& projectPlatform.equals(wizardPlatform)  ) // does the project platform match the wizard platform?
				{
					relevantProjects.add(project);
				} 
				else if ((projectPlatform==null || projectPlatform.getSubType().equals("")) // does the project lack a platform subtype?
						&& (wizardPlatform==null || wizardPlatform.getSubType().equals("")) ) { // does the wizard lack a platform subtype?
					relevantProjects.add(project);
				}
			}
		}
		return relevantProjects;
	}

}
