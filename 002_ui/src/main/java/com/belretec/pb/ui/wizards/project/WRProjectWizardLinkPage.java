/*
 * Builds a wizard page that chooses project references for the new project: an optional checkbox
 * that adds a reference from the wizard's superproject, and a check list of workspace projects to
 * reference as subprojects. createControl builds the controls and calls updatePage, which
 * refreshes the list, enables or disables the superproject checkbox according to the structuring
 * rules, and then runs validatePage. The list is filled by a content provider that keeps only
 * projects allowed as subprojects. While the superproject checkbox is checked, the provider
 * narrows the list to projects that the superproject already includes or can add. Callers read the
 * checked projects through getLinkedProjects, and validatePage(true) stores the checkbox state in
 * the wizard.
 */
package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.ui.decorators.WRPlatformLabelDecorator;
import com.belretec.pb.ui.navigator.WRProjectExplorerLabelProvider;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class WRProjectWizardLinkPage extends WRWizardPage {

	protected WRProjectWizard fWizard;
	protected Button fLinkProject;

	protected  CheckboxTableViewer fLinkedProjectsViewer;
	
	public WRProjectWizardLinkPage(String pageName) {
		super(pageName);
	}
	
	/**
	 * Returns null until createControl has built the viewer, otherwise a possibly empty array; the
	 * content provider supplies only IProject elements, so the array copy into IProject[] holds.
	 */
	public IProject[] getLinkedProjects() {
		if (fLinkedProjectsViewer == null) return null;
		Object[] elements = fLinkedProjectsViewer.getCheckedElements();
		IProject[] projects = new IProject[elements.length];
		System.arraycopy(elements, 0, projects, 0, elements.length);
		return projects;
	}

	public void createControl(Composite parent) {
		
		if (!(getWizard() instanceof WRProjectWizard)) {
    		return;
    	}
		fWizard = (WRProjectWizard) getWizard();
			
		initializeDialogUnits(parent);
		
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());
	    container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    container.setFont(parent.getFont());
	    
		setControl(container);
		
		// Superproject group
		if (fWizard.getSuperProject()!=null) {
			Group subProjectGroup = new Group(container, SWT.NULL);
			subProjectGroup.setText(Messages.WRProjectWizardLinkPage_Superproject);

			subProjectGroup.setFont(container.getFont());
			
			subProjectGroup.setLayout(new GridLayout(2,false));
		    subProjectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		    fLinkProject = new Button(subProjectGroup, SWT.CHECK);
		    // The label text is the message followed directly by the superproject's name.
		    fLinkProject.setText(Messages.WRProjectWizardLinkPage_Add_reference_to + fWizard.getSuperProject().getName());
			fLinkProject.setFont(parent.getFont());
			GridData useDefaultData = new GridData(GridData.FILL_HORIZONTAL);
			useDefaultData.horizontalSpan = 2;
			fLinkProject.setLayoutData(useDefaultData);
			fLinkProject.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (fLinkProject.isVisible()) {
						// Toggling changes the content provider's filter, and validatePage resets
						// the viewer input, so the list is rebuilt under the new rule.
						validatePage(true);
					}
				}
			});

		}
		
		Label linkedProjectLabel = new Label(container, SWT.NULL);
		linkedProjectLabel.setText(Messages.WRProjectWizardLinkPage_Referenced_subprojects);
		linkedProjectLabel.setFont(container.getFont());
		
		//build the viewer
		fLinkedProjectsViewer = CheckboxTableViewer.newCheckList(container,SWT.BORDER);
		fLinkedProjectsViewer.setLabelProvider(new	WRProjectExplorerLabelProvider(new WRPlatformLabelDecorator()));
		fLinkedProjectsViewer.setContentProvider(getContentProvider());
		fLinkedProjectsViewer.getTable().setFont(container.getFont());
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 100;
		fLinkedProjectsViewer.getTable().setLayoutData(data);
		// Runs after the viewer exists, because updatePage refreshes it and validatePage sets its
		// input.
		updatePage();
	}
		
	/**
	 * Setting the workspace as input again makes the content provider recompute the list each
	 * time, before the row count is read.
	 */
	protected void validatePage(boolean update) {
		
		if (fWizard.getSuperProject()!=null) {
			if (update) {
				fWizard.setLinkProject(fLinkProject.getSelection());
			}
		}
		
		fLinkedProjectsViewer.setInput(ResourcesPlugin.getWorkspace());
		
		// Example: a superproject whose linking is not allowed, so its checkbox is disabled,
		// together with an empty list, makes the page inactive.
		setActive((fLinkProject!=null && fLinkProject.isEnabled()) || fLinkedProjectsViewer.getTable().getItemCount()!=0);
	}
	/**
	 * When linking to the superproject is not allowed, the checkbox is disabled and cleared;
	 * otherwise it shows the wizard's stored link flag. validatePage(false) then updates the page
	 * without writing that flag back.
	 */
	public void updatePage() {
		fLinkedProjectsViewer.refresh();
		if (fWizard.getSuperProject()!=null) {
			if (!isSuperProjectLinkingAllowed(fWizard.getSuperProject())) {
				fLinkProject.setEnabled(false);
				fLinkProject.setSelection(false);
			} else {
				fLinkProject.setEnabled(true);
				fLinkProject.setSelection(fWizard.getLinkProject());
			}
		}
		validatePage(false); 
	}
	
	// Content provider for the viewer
	protected IStructuredContentProvider getContentProvider() {
		// The workbench provider answers element requests for the input through getChildren, so
		// every input other than the workspace yields an empty list.
		return new WorkbenchContentProvider() {
			public Object[] getChildren(Object element) {
				if (!(element instanceof IWorkspace)) {
					return new Object[0];
				} else {
					List<IProject> projects =WRProjectStructureManager.getInstance().getAllProjects();
					if (projects.size()==0) {
						return new Object[0];
					} else {
						IProject superProject = fWizard.getSuperProject();
						IResource resource = null;
						// The wizard's resource is kept so that a project equal to it is left out
						// and cannot reference itself.
						if (fWizard.getResource()!=null) {
							resource = fWizard.getResource();
						}
						ArrayList<IProject> linkableProjects = new ArrayList<IProject>(projects.size());
						for (int i=0; i<projects.size(); i++) {
							IProject project = projects.get(i);
							
							//check for remote systems project
							if (WRProjectStructureManager.isRemoteSystemsProject(project)) continue;

							//skip projects that can't be linked as subprojects
							if (!isSubProjectLinkingAllowed(project)) continue;
							
							//if currently looking at this project's build file, don't allow self-linking
							if (resource!=null && resource.equals(project)) continue;

							//if we are superlinking projects
							if (superProject!=null && fLinkProject!=null && fLinkProject.getSelection() ) {
								//don't link the superproject to itself
									if (!superProject.equals(project)	) { 
										 if ((WRProjectStructureManager.getInstance().includesSubProject(superProject,project) 
												 || WRProjectStructureManager.getInstance().canAddSubProject(superProject, project))) {
											linkableProjects.add(project); //then only add subprojects.
									}
								}
							} else {
								linkableProjects.add(project); //for a subproject link, add all of the non-self projects
							} 
							
						}	
						return linkableProjects.toArray();	
					}
				}
			}
		};
	}
	
	/**
	 * Asks whether the new project may become a subproject of superProject: the super side comes
	 * from superProject's stored type and platform, and the sub side from the wizard's pending
	 * type and platform, with null for the uncreated subproject. A null or closed superproject
	 * gives false.
	 */
	protected boolean isSuperProjectLinkingAllowed(IProject superProject) {
		if (superProject==null 
				|| !superProject.isOpen()) return false;
		String superType = WRProjectPropertyManager.getInstance().getProjectType(superProject);
		String subType = fWizard.getProjectType();
		IWRInstallRegistry.IWRPlatform superPlatform = WRProjectPropertyManager.getInstance().getPlatform(superProject);
		IWRInstallRegistry.IWRPlatform subPlatform = fWizard.getPlatform();
		return WRProjectStructureManager.getInstance().canStructureProjects(superType, subType, superProject, null, superPlatform,subPlatform );
	}
	
	/**
	 * Mirror of the superproject check: the new project, described by the wizard's type and
	 * platform, is the super side, and subProject is the sub side. A null or closed project is
	 * rejected.
	 */
	protected boolean isSubProjectLinkingAllowed(IProject subProject) {
		if (subProject==null 
				|| !subProject.isOpen()) return false;
		String superType = fWizard.getProjectType();
		String subType = WRProjectPropertyManager.getInstance().getProjectType(subProject);
		IWRInstallRegistry.IWRPlatform superPlatform = fWizard.getPlatform();
		IWRInstallRegistry.IWRPlatform subPlatform = WRProjectPropertyManager.getInstance().getPlatform(subProject);
		return WRProjectStructureManager.getInstance().canStructureProjects(superType, subType, null, subProject, superPlatform, subPlatform);
	}
}
