/*
 * Creates a plain workspace project with no project type or platform. doExecute sets and checks
 * the name and location, creates the project at that location, opens it and saves the workspace.
 * execute reports success only when doExecute returns true, and a failed creation reports an error
 * and cleans up the location.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Creates a general project.
 *
 */
public class CreateGeneralProjectCommand extends AbstractCreateCommand {

	@Override
	protected String getProjectType() {
		// Returns null because a general project has no project type.
		return null;
	}
	
	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		declareForceFlag(factory);
		declareProject(factory);
		declareName(factory);
	}	
	
	@Override
	protected boolean doExecute(ICommand.DoneExecute callback) {	
		if (!setProjectNameAndLocation(fProject.getValue(), fName.getValue(), callback)) {
			return false;
		}
		if (!checkProjectNameAndLocation(true, callback)) {
			return false;
		}
		
		try {
			IProgressMonitor progressMonitor = new NullProgressMonitor (); 
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject project = root.getProject(getProjectName());
			IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
			description.setLocation(getProjectLocation());
			// The project is opened right after it is created, in one try block, so a failure in
			// either step takes the same cleanup path.
			project.create(description, progressMonitor);
			project.open(progressMonitor);
		} catch (CoreException e){
			// The location is cleaned up and the workspace is not saved when creating or opening
			// fails.
			reportError(callback, "Project creation failed.");
			
			cleanupLocation();
			
			return false;
		}
		
		saveWorkspace();
		return true;
	}

	@Override
	protected void execute(ICommand.DoneExecute callback) {
		if (doExecute(callback)) {
			reportSuccess(callback,"");
		}
	}

	@Override
	protected String[] getValidPlatformSubTypes() {
		// Returns null because no platform subtype list applies to general projects.
		return null;
	}
}
