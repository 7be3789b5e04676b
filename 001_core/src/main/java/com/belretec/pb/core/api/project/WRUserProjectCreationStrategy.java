package com.belretec.pb.core.api.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <font color="#255E55">
 * TEMPORARY API - WILL CHANGE
 * <font color="#000000">
 * <p>
 * The User project creation strategy.
 * </p>
 */
public class WRUserProjectCreationStrategy extends
		WRProjectCreationStrategy {

	/**
	 * Prepares the build attributes before performing the project creation.
	 */
	@Override
	public IProject doPerform(Object computationContext,
			IProgressMonitor monitor) {
		// Build attributes must be ready before the base strategy creates the project, so this
		// call has to stay before super.doPerform.
		prepareBuildAttributes(monitor);
		return super.doPerform(computationContext, monitor);
	}
	
	/**
	 * Hook for preparing the build attributes before the project is created.
	 * Does nothing by default.
	 * 
	 * @param monitor
	 */
	protected void prepareBuildAttributes( IProgressMonitor monitor ){
	}
}
