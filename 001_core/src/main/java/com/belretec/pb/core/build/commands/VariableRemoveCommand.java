/*
 * Deletes a build variable from a project's build info. execute resolves and checks the project,
 * fetches its build info and fails if no macro has the given name. Otherwise it removes the macro
 * through removeBuildMacro, then saves the build info, the project's resource properties and the
 * workspace.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class VariableRemoveCommand extends AbstractProjectCommand {

	private CmdParameter fVariable;
	private CmdParameter fProject;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fVariable  = factory.wildcard ("<variable>", true, "the variable to be removed");
		fProject   = declareProject(factory, false);
	}
	
	public VariableRemoveCommand(){
    }

    /**
     * True when fetchBuildMacro returns a macro for the name, false when it returns null.
     */
    protected boolean checkExistingBuildMacro(IWRBuildInterfaces.IBuildInfo buildInfo, String macroName) {
    	IWRBuildInterfaces.IBuildMacro buildMacro = buildInfo.fetchBuildMacro(macroName);
    	if (buildMacro != null) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * A subclass can override this protected method to change how removal is done; here it
     * delegates to the build info.
     */
    protected void removeBuildMacro(IWRBuildInterfaces.IBuildInfo buildInfo, String macroName) {
    	buildInfo.removeBuildMacro(macroName);
    }
    
    @Override
	protected void execute(ICommand.DoneExecute callback) {
		IProject project = getProject();
		
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			// The -project path is applied through setPath first. If getProject is still null
			// afterwards, the path is looked up directly.
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject (projectPath);
			}
		}

		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}
		
		if (!isBuildProject(callback, project)) {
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

		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getBuildInfo(project);
		if (buildInfo == null) {
			reportError(callback, "Project is not open.");
			return;
		}
		
		String macroName = fVariable.getValue();
		// Removing an unknown name is an error, not a no-op, and nothing is saved in that case.
		if (!checkExistingBuildMacro (buildInfo, macroName)) {
			reportError(callback, "Variable " + macroName + " doesn't exist.");
			return;
		}
		
		removeBuildMacro (buildInfo, macroName);

		// The build info is persisted first, then the resource properties. A CoreException on the
		// latter is reported and skips the workspace save.
		buildInfo.saveBuildInfo();
		
		try {
			WRResourcePropertyManager.getInstance().save(project, null, null);
		} catch (CoreException e) {
			reportError(callback, e);
			return;
		}
		
		saveWorkspace();
		
		reportSuccess(callback, "");
    }
}
