package com.belretec.pb.core.project.model;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * This interface is used to process the config commands used to
 * configure the sample projects. The config commands allow for an
 * iteration of all the plugins that could handle the config commands.
 * 
 */
public interface IWRSampleProjectConfig
{
	///////////////////////////////////////////////////////////////////////////
	//Constants
	///////////////////////////////////////////////////////////////////////////

	/**
	 * The extension point id for this extension point.
	 */
	final static public String ID_SAMPLE_PROJECT_CONFIG = "com.belretec.pb.core.sampleProjectContributor"; //$NON-NLS-1$

	///////////////////////////////////////////////////////////////////////////
	//Interface access
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get all the slot names that this plugin could handle
	 * 
	 * @return the supported slot names
	 */
	List<String> getSupportedSlots();

	/**
	 * Give the chance for the interface implementor to handle a specific slot
	 * based on the given value.
	 * 
	 * @param selectedProject 
	 * @param slot
	 * @param value
	 * 
	 * @return true to say it has handled it,
	 * 		   false otherwise.
	 */
	boolean handleSlot(IProject selectedProject, String slot, String value);

}
