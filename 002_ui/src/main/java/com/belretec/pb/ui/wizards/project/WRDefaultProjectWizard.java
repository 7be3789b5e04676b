package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.pb.core.api.project.WRUserProjectCreationStrategy;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.build.WRSetupConfigurationsPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * The wizard used for the generic/default Wind River Project Types i.e. those
 * that do not have a custom wizard.
 */
public class WRDefaultProjectWizard extends WRProjectWizard
{
	/**
	 * The project type.
	 */
	protected String fProjectType = ""; //$NON-NLS-1$
	
	/**
	 * The build type.
	 */
	protected int fBuildType = -1;

	/**
	 * The page allowing configuration selection
	 */
	protected WRSetupConfigurationsPage fConfigsPage = null;
	
	/**
	 * Gets the Project Type
	 * @return the Project Type string
	 */
	public String getProjectType()
	{
		return fProjectType;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected WRProjectCreationStrategy getProjectCreationStrategy() 
	{
		WRProjectCreationStrategy strategy = null;
		// A project type registered for the platform takes priority. The built-in user-project
		// strategy is used only when no such type exists and the type id is "UserProject".
		WRPlatformManager.WRProjectType projectType = getProjectTypeType();
		
		if(projectType != null)
			strategy = projectType.getProjectCreationStrategy();
		else if(getProjectType().equals("UserProject")) //$NON-NLS-1$
		{
			strategy = new WRUserProjectCreationStrategy();
			strategy.setProjectTypeID("UserProject"); //$NON-NLS-1$
			strategy.setProjectTypeShortID("UP"); //$NON-NLS-1$
		}
		
		if(strategy != null)
		{
			// Strategies from either source receive this wizard as input and the chosen build
			// type. fBuildType is -1 until setBuildType is called.
			strategy.setInput(this);
			strategy.setDefaultBuildType(fBuildType);
		}
		// Returns null when neither a registered type nor "UserProject" applies.
		return strategy;
	}
	
	/**
	 * Saves off the selected platform
	 */
	@Override
	public void setPlatform(IWRInstallRegistry.IWRPlatform platform) 
	{
		fPlatform = platform;
	}
	
	/**
	 * Gets the selected platform, associated with the TargetOS page.
	 */
	@Override
	public IWRInstallRegistry.IWRPlatform getPlatform() 
	{
		return fPlatform;
	}
	
	/**
	 * Saves off the project type
	 */
	public void setProjectType(String projectType) 
	{
		fProjectType = projectType;
	}
	
	/**
	 * @return the WRProjectType for the active selected tool and project type selections
	 */
	protected WRPlatformManager.WRProjectType getProjectTypeType()
	{
		WRPlatformManager.WRProjectType pt = null;
		// No lookup is done until both a platform and a project type are known. Both the platform
		// sub-type and the project type id are needed to find the type.
		if(fPlatform != null && fProjectType != null)
		{
			pt = WRPlatformManager.getInstance().getProjectType(fPlatform.getSubType(),  fProjectType);
		}
		return pt;
	}
	
	/**
	 * Saves off the data from the project type page
	 */
	public void setBuildType(int buildType) 
	{
		fBuildType = buildType;
	}
	
	/**
	 * Initialize the wizard.
	 * 
	 * @param workbench
	 * @param selection
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		super.init(workbench, selection);
		setWindowTitle(Messages.WRDefaultProjectWizard_New_Wind_River_Workbench_Project);
	}
	
	/**
	 * Creates the wizard pages for this wizard.
	 * 
	 * <ul>
	 * <li>a <code>WRWizardNewProjectCreationPage</code> for naming the new project and
	 * selecting its location</li>
	 * <li>a <code>WRSetupConfigurationsPage</code> for selecting the configurations</li>
	 * </ul>
	 */
	@Override
	public void createPages() 
	{
		fCreationPage = new WRWizardNewProjectCreationPage("newProjectCreationPage"); //$NON-NLS-1$
		fCreationPage.setTitle(Messages.WRDefaultProjectWizard_Project);
		fCreationPage.setDescription(Messages.WRDefaultProjectWizard_Create_a_new_project_with_the_specified_data);
		addPage(fCreationPage);

		fConfigsPage = new WRSetupConfigurationsPage();
		addPage(fConfigsPage);
	}
	
	public String[] getAvailableConfigs()
    {
    	WRPlatformManager.WRProjectType pt = getProjectTypeType();
    	// Managed-build types, and calls made before createPages has built the configurations
    	// page, use the base wizard's configurations instead of the page's selection.
    	if((pt != null && pt.hasManagedBuild()) || (fConfigsPage == null))
    	{
    		return super.getAvailableConfigs();
    	}
    	
    	return fConfigsPage.getAvailableConfigs();
    }
    
	public String getActiveConfig()
	{
    	WRPlatformManager.WRProjectType pt = getProjectTypeType();
    	// Uses the same fallback rule as getAvailableConfigs, so the active configuration and the
    	// available list always come from the same source.
    	if((pt != null && pt.hasManagedBuild()) || (fConfigsPage == null))
    	{
    		return super.getActiveConfig();
    	}
    	
    	return fConfigsPage.getActiveConfiguration();
	}

	@Override
	protected boolean doCheckBuildDefaults()
	{
		// An empty defaults collection also forces fCanFinish to false, not just the return value.
		if(fProjectBuildDefaults.isEmpty())
        {
			// no build defaults, the wizard cannot finish
			fCanFinish = false;
        	return false;
        }
		return true;
	}    
}
