/*
 * Extends the project creation input with an init method taking name, type, project handle,
 * platform and a build defaults string.
 */
package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;

import org.eclipse.core.resources.IProject;

public interface IWRDefaultProjectCreationInput extends IWRProjectCreationInput {

	public void init(final String pProjectName, final String pProjectType, final IProject pProject, final IWRInstallRegistry.IWRPlatform pPlatform,
			final String pBuildDefaultsParams);
	
}
