/*
 * Adds one workspace project to another's list of referenced projects. The current project is
 * captured first, then the subproject and the optional project argument are resolved through
 * setPath in turn, each overwriting the base class's shared path, so both are read right after
 * their setPath calls.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.pb.core.project.model.WRProjectStructureHandler;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Adds a subproject reference to a WR shell project.
 */
public class AddSubprojectCommand extends AbstractProjectCommand {

	private CmdParameter fSubProject, fProject;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fSubProject = factory.parameter("<subproject>", true, 
					"the name or directory to the project to be added as a reference");
		fProject = declareProject(factory, false);
	}

	@Override
	public void execute(ICommand.DoneExecute callback) {
		IProject project = getProject();
		IProject subProject = null;
		String subProjectPath = fSubProject.getValue();
		setPath(subProjectPath, true, true);
		subProject = getProject();
		// Falls back to looking the argument up as a project name when it is not a path inside a
		// project.
		if (subProject == null) {
			subProject = getProject(subProjectPath);
		}
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		// Without a project argument the project of the path held before execute is used.
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;			
		}
		if (subProject == null) {
			reportError(callback, "No subproject specified.");
			return;			
		}
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return;
		}
		if (!subProject.exists()) {
			reportError(callback, "Subproject does not exist.");
			return;			
		}
		if (!subProject.isOpen()) {
			reportError(callback, "Subproject is not open.");
			return;						
		}
		IProjectDescription description;
		try {
			description = project.getDescription();
			// Copied into an ArrayList because the list from Arrays.asList has a fixed size and
			// cannot be added to.
			List<IProject> subProjects = new ArrayList<IProject>(Arrays.asList(description.getReferencedProjects()));
			// An existing reference is reported as an error rather than added twice;
			// WRProjectStructureHandler.canAddSubProject decides whether a new one is allowed.
			if (!subProjects.contains(subProject)) {
				if (!WRProjectStructureHandler.canAddSubProject(project, subProject)) {
					reportError(callback, "Project reference can not be added "+subProjectPath);
					return;
				}
				subProjects.add(subProject);
				description.setReferencedProjects(subProjects.toArray(new IProject[subProjects.size()]));	
				// setDescription stores the new reference list; the refresh and workspace save
				// follow before success is reported.
				project.setDescription(description, new NullProgressMonitor());
				project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				saveWorkspace();
				reportSuccess(callback, "");
			}
			else {
				reportError(callback, "Project already contains project reference "+subProjectPath);
			}
		} catch (CoreException e) {
			reportError(callback, e);
		}
	}

}
