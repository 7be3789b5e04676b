package com.belretec.pb.core.api.project;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;

/**
 * The default IWRProjectCreationInput implementation for the CLI app.
 *
 * @see IWRProjectCreationInput
 */
public class WRCLIAppProjectCreationInput extends WRAbstractProjectCreationInput
{

	/*
	 * (non-Javadoc)
	 * @see com.belretec.pb.core.api.project.WRAbstractProjectCreationInput#getCreateDefaultBuildTargets()
	 */
	public boolean getCreateDefaultBuildTargets()
	{
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belretec.pb.core.api.project.WRAbstractProjectCreationInput#getBuildTargetToolName()
	 */
	public String getBuildTargetToolName()
	{
		// take the linker:
		String[] keys = getBuildInfo().keysBuildTool();
		
		for (int i=0; i<keys.length; ++i)
		{
			IWRBuildInterfaces.IBuildTool bt = getBuildInfo().fetchBuildTool(keys[i]);
			
			// Keys without a fetchable tool are skipped even when their name matches.
			if (bt != null && keys[i].indexOf("C++-Linker") != -1) //$NON-NLS-1$
			{
	            return keys[i];
			}
		}
		
		return null;
	}
}
