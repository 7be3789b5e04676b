/*
 * Reports build target output paths for a project: the path of one named target, or, when no
 * target option is given, the output path of every target, one per line. The project is resolved
 * and checked as in the other project commands. The optional project parameter overrides the
 * context project, and an absent, missing or closed project ends with an error. All paths come
 * from WRPIXIBuildContextManager.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdOption;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** 
 * List output paths of build targets.
 */
public class BuildTargetListPathCommand extends AbstractProjectCommand {

	/**the name of the project.*/
    private CmdParameter 					 fProject;
	/**the name of the build target.*/
    private CmdOption 					  	 fTarget;	 
   
	/**{@inheritDoc}*/
	protected void declareParameters (CmdParameterFactory factory) {
		fTarget = factory.option("-buildtarget", "<name>", false, "the name of the build target");
		// "-target" is accepted as well as "-buildtarget" under a hidden alias.
		fTarget.setHiddenAlias("-target");

	    fProject = declareProject(factory, false);
	}
//--------------------------------------------------------------------------------------------------------
	/**{@inheritDoc}*/
	public void execute (ICommand.DoneExecute callback) {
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
        
        StringBuffer result = new StringBuffer();
        IPath output = null;
		// Without a target name, every path is listed in the order of the returned map's values; a
		// null or empty map prints "(None)".
		if (target == null) {
		    Map<String, IPath> targetPaths = WRPIXIBuildContextManager.getInstance().getAllTargetsOutputPath(project, true);
	        if ((targetPaths == null) || (targetPaths.size() == 0)) {
	        	result.append("(None)");
	        } else {
		        Collection<IPath> paths = targetPaths.values();
		        for (IPath path : paths) {
		            // A newline goes only between paths, so the result never ends with one.
		            if (result.length() != 0) result.append("\n");
		            result.append(path.toString());
		        }
	        }
		} else { 
		    // A null path means no target of that name exists, and this is reported as an error
		    // rather than as an empty result.
		    output = WRPIXIBuildContextManager.getInstance().getTargetOutputPath(project, target, true);
		    if (output == null) {
				reportError (callback, "Buildtarget not found.");
				return;
		    }
		    result.append(output.toString());
		}
		reportSuccess (callback, result.toString());
	}
}
