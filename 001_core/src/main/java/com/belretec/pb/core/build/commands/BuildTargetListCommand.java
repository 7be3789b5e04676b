/*
 * Prints the names of a project's build targets, one per line, as the command's success result.
 * The project is taken from the optional project parameter when one is given, and otherwise from
 * the current context through getProject. A project that is absent, missing or closed ends the
 * command with an error report instead. The target list comes from WRProjectPropertyManager, and a
 * null or empty list prints "(None)".
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * List available build targets for a given project.
 */
public class BuildTargetListCommand extends AbstractProjectCommand {
    /** the name of the project to list build targets for */
    private CmdParameter             fProject;
    
    /**{@inheritDoc}*/
    protected void declareParameters (CmdParameterFactory factory) {
    	// execute handles a null value here by falling back to the context project.
    	fProject = declareProject(factory, false);
    }
//--------------------------------------------------------------------------------------------------------
    /**{@inheritDoc}*/
    public void execute (ICommand.DoneExecute callback) {
    	IProject project = getProject();
    	String proj = fProject.getValue();
        // When a name is given, the command path is set to it and the context project is read
        // again; only if that still gives null is the project looked up by name.
        if (proj != null) {
           setPath(proj, true, true);
           project = getProject();
           if (project == null) 
        	   project = getProject(proj);
        }

        // Both are null only when neither the context nor the parameter supplies a project.
        if ((project == null) && (proj == null)) {
			reportError (callback, "No project specified.");
			return;
		}
        
        // A name was given but resolved to nothing, or the resolved project no longer exists.
        if ((project == null) || (!project.exists())) {
			reportError (callback, "Project does not exist.");
        	return;
        }

        if (project.isOpen() == false) {
 			reportError (callback, "Project is not open.");
			return;
        }
        
        StringBuffer result = new StringBuffer();
        List<IWRBuildTargetElement.IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(project);
        if ((targets == null) || (targets.size() == 0)) {
        	result.append("(None)");
        } else {
            for (IWRBuildTargetElement.IWRBuildTarget target : targets) {
                // A newline goes only between entries, so targets A and B produce "A\nB" with no
                // trailing newline.
                if (result.length() != 0) result.append("\n");
                String targetName = target.getElementName();
                result.append(targetName);
            }
        }
        reportSuccess (callback, result.toString());
    }
}
