/*
 * Removes one build target, chosen by exact name, from a project and saves the change. After the
 * project is resolved and checked, the command scans the project's build targets for the first one
 * whose getName equals the argument. That target is removed through WRProjectPropertyManager, then
 * the resource properties and the workspace are saved in that order. A CoreException from the
 * property save is reported, and both the workspace save and the success report are skipped.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Command to remove a build target, given by its name, from a project.
 */
public class BuildTargetRemoveCommand extends AbstractProjectCommand {
	/** the buildtarget name to remove. */
	private CmdParameter	fTarget;
	/** the project name*/
	private CmdParameter	fProject;
    
	/**{@inheritDoc}*/
	protected void declareParameters (CmdParameterFactory factory) {
	    // The value read back in execute is the name compared against each target's getName.
	    fTarget = factory.wildcard("<buildtarget>", true, "the name of the build target");
	    fProject = declareProject(factory, false);
	} 
//--------------------------------------------------------------------------------------------------------
	/**{@inheritDoc}*/
	public void execute(ICommand.DoneExecute callback) {
        String target = fTarget.getValue();  
        IProject project = getProject();
        String proj = fProject.getValue();
        if (proj != null) {
           setPath(proj, true, true);
           project = getProject();
           if (project == null) 
        	   project = getProject(proj);
        }

        if ((project == null) && (proj == null)) {
			reportError (callback, "No project specified.");
			return;
		}
        
        if ((project == null) || (!project.exists())) {
			reportError (callback, "Project does not exist.");
        	return;
        }

        if (project.isOpen() == false) {
			reportError (callback, "Project is not open.");
			return;
        } 
       
        IWRBuildTargetElement.IWRBuildTarget tgt = null;
        Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().
                                             getBuildTargets(project).iterator();
        // The loop stops at the first match, so when two targets share a name only the first is
        // removed.
        while (itTargets.hasNext() && (tgt == null)) {
            IWRBuildTargetElement.IWRBuildTarget buildTarget = itTargets.next();
            // The match uses getName, while the list command prints getElementName. equals is
            // called on the target's name, so a null argument matches nothing and leads to
            // "Buildtarget not found."
            if (buildTarget.getName().equals(target)) {
                tgt = buildTarget;
            }
        }
        
        if (tgt == null) {
			reportError (callback, "Buildtarget not found.");
			return;        	
        }
 
        // The removal changes the in-memory properties; the save below writes them for the project
        // before saveWorkspace runs.
        WRProjectPropertyManager.getInstance().removeBuildTarget(project, tgt);
        try {
            WRResourcePropertyManager.getInstance().save(project, null, null);
        } catch (CoreException e) {
 			reportError (callback, e);
			return;
        }
        saveWorkspace();
		reportSuccess (callback, "");
	}
}
