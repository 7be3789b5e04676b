/*
 * Fills the config list and active config for makefile projects during init, trying three sources
 * in order: build specs from the build info, compiler inspection configurations for the platform,
 * then a single "Default". A source is accepted only if it gives a non-empty list and a non-empty
 * default name.
 */
package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;

import org.eclipse.core.resources.IProject;

/**
 * A default project creation input for makefile projects.
 */
public class WRDefaultMakefileProjectCreationInput extends WRAbstractProjectCreationInput
{
	

	/** array with all available configs */
	private String[] fAvailableConfigs = null;
	
	/** name of the active config*/
	private String fActiveConfig = null;
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#init(java.lang.String, java.lang.String, org.eclipse.core.resources.IProject, com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform, java.lang.String)
	 */
	public void init(String name, String externalProjectLocation, IProject project, IWRInstallRegistry.IWRPlatform platform, String appType)
	{
		// Must come first: getBuildInfo and getPlatform read fields that the base init sets.
		super.init(name, externalProjectLocation, project, platform, appType);

		// calculate the available configs
		fAvailableConfigs = null;
		// Cleared so that a repeated init does not keep results from an earlier call.
		fActiveConfig = null;
		
		String[] allBuildSpecs = WRBuildDefaultsManager.getRealBuildSpecs(getBuildInfo());
		
		if (allBuildSpecs.length > 0)
		{
			String defaultBuildSpec = WRBuildDefaultsManager.getRealDefaultBuildSpec(getBuildInfo());
			
			if (defaultBuildSpec != null &&
				defaultBuildSpec.length() != 0)
			{
				fAvailableConfigs = allBuildSpecs; 
				fActiveConfig = defaultBuildSpec;
			}
		}
		
		if (fAvailableConfigs == null || fActiveConfig == null)
		{
			// Only reached when the build specs gave no list or no usable default.
			String[] indexerBuildSpecs = WRBuildDefaultsManager.getCompilerInspectionConfigurations(getPlatform());				
			
			if (indexerBuildSpecs.length > 0)
			{
				String indexerDefaultBuildSpec = WRBuildDefaultsManager.getCompilerInspectionDefaultConfiguration(getPlatform());
				
				if (indexerDefaultBuildSpec != null &&
					indexerDefaultBuildSpec.length() != 0)
				{
					fAvailableConfigs = indexerBuildSpecs;
					fActiveConfig = indexerDefaultBuildSpec;
				}
			}			
		}
		
		if (fAvailableConfigs == null || fActiveConfig == null)
		{
			// Last fallback, so after init both fields are non-null.
			fAvailableConfigs = new String[] { "Default" }; //$NON-NLS-1$
			fActiveConfig = "Default"; //$NON-NLS-1$
		}
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getAvailableConfigs()
	 */
	public String[] getAvailableConfigs() 
	{
		// Before init both fields are null, so the base class's "Default" list is returned.
		if (fAvailableConfigs != null && fAvailableConfigs.length != 0)
		{
			return fAvailableConfigs;
		}
		else
		{
			return super.getAvailableConfigs();
		}
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getActiveConfig()
	 */
	public String getActiveConfig() 
	{
		if (fActiveConfig != null && fActiveConfig.length() != 0)
		{
			return fActiveConfig;
		}
		else
		{
			return super.getActiveConfig();
		}
	}

}
