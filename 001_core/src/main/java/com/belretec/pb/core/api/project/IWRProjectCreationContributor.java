/*
 * Declares a contributor to project creation: it is notified with PRE_CREATE or POST_CREATE,
 * contributes content from a creation input, and can check for and perform a migration.
 */
package com.belretec.pb.core.api.project;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWRProjectCreationContributor {

	// ----

	public static final int PRE_CREATE = 0;

	/**
	 * notify receives one of these two constants as its pStatus argument.
	 */
	public static final int POST_CREATE = 1;

	// ----

	public void notify(final IProject pProject, final int pStatus);

	public void contribute(final IProject pProject, final IWRProjectCreationInput pInput, final IProgressMonitor pMonitor);

	public boolean needsMigration(IProject pProject, List<IFile> pFolder);

	public void migrate(IProject pProject, IProgressMonitor pMonitor, Object pData);

}
