package com.belretec.pb.core.api.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 *
 * This strategy is used for creating makefile projects 
 * 
 * Given a specific project creation input it creates a WIND River 
 * project preconfigured with necessary properties.
 */
public class WRMakefileProjectCreationStrategy extends WRProjectCreationStrategy
{

	/* 
	 * @see com.belretec.pb.core.api.project.WRProjectCreationStrategy#doPerform()
	 */
	public IProject doPerform(Object computationContext,
							     IProgressMonitor monitor)
	{
		// Build attributes are prepared before the project is created so the base strategy works
		// with the adjusted attributes.
		prepareBuildAttributes(monitor);
		
		return super.doPerform(computationContext, monitor);			
	}
	
	/**
	 * preparation of the build attributes. overwrite when the 
	 * build attributes need to be changed (removed, added, etc.)
	 * 
	 * @param monitor the monitor to report progress to
	 */
	protected void prepareBuildAttributes(IProgressMonitor monitor)
	{
		// Does nothing by default; subclasses override it to add or remove attributes.
		return;
	}

	/* 
	 * @see com.belretec.pb.core.api.project.WRProjectCreationStrategy#getProjectTypeID()
	 */
	public String getProjectTypeID()
	{
		return "UserProject";
	}	
}
