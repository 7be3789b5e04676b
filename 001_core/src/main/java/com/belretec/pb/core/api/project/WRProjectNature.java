package com.belretec.pb.core.api.project;

/**
 * This class is the project nature for WIND River projects.
 *
 * @see org.eclipse.core.resources.IProjectNature
 */
public class WRProjectNature extends WRAbstractProjectNature
{
	/*
	 *
	 * @see com.belretec.pb.core.api.project.WRAbstractProjectNature#getNatureId
	 */
	public String getNatureId()
	{
		// These ids must match the nature and builder ids registered for the plugin, or existing
		// projects lose their nature.
		return "com.belretec.ide.core.wrnature"; //$NON-NLS-1$
	}

	/*
	 *
	 * @see com.belretec.pb.core.api.project.WRAbstractProjectNature#getBuilderId
	 */
	public String getBuilderId()
	{
		return "com.belretec.ide.core.wrbuilder"; //$NON-NLS-1$
	}
}
