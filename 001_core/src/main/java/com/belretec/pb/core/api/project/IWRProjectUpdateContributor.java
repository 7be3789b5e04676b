/*
 * Declares one hook that updates a project from parent versions, factory config values and a
 * project prefix.
 */
package com.belretec.pb.core.api.project;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWRProjectUpdateContributor {

	public void contribute(final IProject project, final String[] parentVersions, final Map<String, String> valueMapOfFactoryConfigs,
			final String projectPrefix,	final IProgressMonitor progressMonitor);
	
}
