package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.pb.core.api.project.WRUserProjectCreationStrategy;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.build.WRSetupBuildSupportPage;
import com.belretec.pb.ui.wizards.build.WRSetupConfigurationsPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Wizard to create a user defined project.
 */
public class WRUserProjectWizard extends WRProjectWizard
{

	// configuration selection page
	protected WRSetupConfigurationsPage fConfigsPage = null;

	@Override
	public String getProjectType()
	{
		// This ID is used again by the fallback strategy in getProjectCreationStrategy; change
		// both together.
		return "UserProject";
	}


	//------------------------------------------------------------------------------

	/*
	 * Retrieve the appropriate project strategy for the type of project. 
	 */
	@Override
	protected WRProjectCreationStrategy getProjectCreationStrategy()
	{
		//get project type
		WRPlatformManager.WRProjectType projectType = getProjectTypeType();
		WRProjectCreationStrategy strategy = null;
		if (projectType != null)
		{
			strategy = projectType.getProjectCreationStrategy();
		}
		else
		{
			strategy = new WRUserProjectCreationStrategy();
			strategy.setProjectTypeID("UserProject");
			strategy.setProjectTypeShortID("UP");
		}
		// Every strategy, registered or fallback, gets this wizard as its input.
		strategy.setInput(this);
		return strategy;
	}


	//------------------------------------------------------------------------------

	/*
	 * Return the target being configured/built for. 
	 */
	@Override
	public IWRInstallRegistry.IWRPlatform getPlatform()
	{
		// An explicitly chosen platform wins; otherwise the inherited default is used.
		if (fPlatform == null)
			return super.getPlatform();
		return fPlatform;
	}


	//------------------------------------------------------------------------------

	/**
	 * If not in simple setup mode create the wizard page to get the target OS. 
	 */
	@Override
	protected void doCreateTargetOSPage()
	{
		//in simple setup just return
		if (isSimpleSetup())
			return;

		//not simple setup, get list of available target platforms
		IWRInstallRegistry.IWRPlatform[] allPlatforms = WRInstallRegistryFactory.getInstance().getPlatforms(null);
		// With no platforms at all, no target OS page is added and fTargetOSPage stays as it was.
		if (allPlatforms.length > 0)
		{
			List<IWRInstallRegistry.IWRPlatform> filteredPlatforms = new ArrayList<IWRInstallRegistry.IWRPlatform>();
			for (int i = 0; i < allPlatforms.length; i++)
			{
				IWRInstallRegistry.IWRPlatform platform = allPlatforms[i];
				WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platform.getSubType());
				// Platforms of unknown type are kept; platforms of known type are kept only if
				// they support and use the standard user-defined wizard.
				if (platformType == null ||
				    (platformType.supportsStandardUserDefinedProject() && platformType.standardUserDefinedProjectWizard()))
				{
					// Some platforms (identified by their types) do not support/use the standard 
					// user defined project wizard and are handled by their own wizard pages.
					filteredPlatforms.add(platform);
				}
			}

			IWRInstallRegistry.IWRPlatform[] availablePlatforms = filteredPlatforms.toArray(new IWRInstallRegistry.IWRPlatform[filteredPlatforms.size()]);


			fTargetOSPage =
			    new WRTargetOSWizardPage("targetOperatingSystemPage", getPlatform(), availablePlatforms);
			addPage(fTargetOSPage);
		}
	}


	/**
	 * Creates the configuration selection page.
	 */
	@Override
	protected void doCreateBuildSpecsPage()
	{

		fConfigsPage = new WRSetupConfigurationsPage();
		fConfigsPage.setTitle(Messages.WRProjectWizard_Configurations);
		fConfigsPage.setDescription(Messages.WRProjectWizard_Select_active_configuration);
		addPage(fConfigsPage);
	}


	/**
	 * Override method to prevent a target page from appearing.
	 */
	@Override
	protected void doCreateBuildTargetsPage()
	{
		// no target page in user defined wizard
	}


	@Override
	public String[] getAvailableConfigs()
	{
		// managed build projects, or no configuration page, use the default configurations
		WRPlatformManager.WRProjectType projectType = getProjectTypeType();
		// Managed-build project types always use the inherited configurations, even when a
		// configurations page exists.
		if (projectType != null && projectType.hasManagedBuild())
			return super.getAvailableConfigs();
		// Needed because doCreateBuildSpecsPage may not have run yet.
		if (fConfigsPage == null)
			return super.getAvailableConfigs();
		return fConfigsPage.getAvailableConfigs();
	}


	@Override
	public String getActiveConfig()
	{
		WRPlatformManager.WRProjectType projectType = getProjectTypeType();
		if (projectType != null && projectType.hasManagedBuild())
			return super.getActiveConfig();
		if (fConfigsPage == null)
			return super.getActiveConfig();
		return fConfigsPage.getActiveConfiguration();
	}


	@Override
	protected void doCreateBuildDefaultsPage()
	{
		// no defaults page in user defined wizard
	}


	@Override
	protected void doCreateBuildSupportPage()
	{
		if (isSimpleSetup())
			return;

		fBuildSupportPage = new WRSetupBuildSupportPage("setupBuildSupportPage");
		fBuildSupportPage.setTitle(Messages.WRProjectWizard_Build_Support);
		fBuildSupportPage.setDescription(Messages.
		    WRProjectWizard_Choose_the_build_support_and_specify_the_build_command);
		addPage(fBuildSupportPage);
	}
}
