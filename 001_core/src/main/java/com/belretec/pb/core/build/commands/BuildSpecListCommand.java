/*
 * Lists the build specs held in a project's build info, optionally only those with build support
 * enabled and optionally space-separated on one line. The project is resolved and checked as in
 * the other project commands, and then both the build and its build info must be present before
 * the list is built.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class BuildSpecListCommand extends AbstractProjectCommand
{
	private CmdParameter fProject;
	private CmdFlag fEnabled;
	private CmdFlag fBrief;
	
	/**
	 * Default constructor
	 */
	public BuildSpecListCommand() {
		super();		
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#declareParameters(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	@Override
	protected void declareParameters(CmdParameterFactory cmdFactory) {
		// With -enabled a spec is shown only when isBuildSupportEnabled returns true for it;
		// without the flag every spec from getBuildSpec is shown.
		fEnabled = cmdFactory.flag("-enabled", "enabled build specs only");
		// -brief switches the separator from newline to space and suppresses the "(None)"
		// placeholder.
		fBrief = cmdFactory.flag("-brief", "brief output of build specs");
		fProject = declareProject(cmdFactory, false);
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.project.commands.AbstractProjectCommand#execute(com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
	public void execute(ICommand.DoneExecute done) {
		IProject project = getProject();
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		
		if (project == null && projectPath == null) {
			reportError(done, "No project specified.");
			return;
		} else if (project == null || !project.exists()) {
			reportError(done, "Project does not exist.");
			return;
		} else if (!project.isOpen()) {
			reportError(done, "Project is not open.");
			return;
		}
		
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		if (build == null) {
			reportError(done, "Problem listing build specs.");
			return;
		}
		
		IWRBuildInterfaces.IBuildInfo buildInfo = build.getBuildInfo();
        if (buildInfo == null) {
			reportError(done, "Problem listing build specs.");
			return;
        }
        
        StringBuffer result = new StringBuffer();
        
        String[] specs = buildInfo.getBuildSpec();
        // The placeholder appears only when the build info holds no specs at all; if specs exist
        // but -enabled filters out every one, the output is empty even without -brief.
        if (specs.length == 0) {
        	if (!fBrief.getValue()) {
	        	result.append("(None)"); //$NON-NLS-1$
        	}
        } else {
        	for (String spec : specs) {
        		if (!fEnabled.getValue() ||
        		    build.isBuildSupportEnabled(spec)) {
	        		// The separator precedes each entry but the first, so specs "debug" and
	        		// "release" give "debug release" with -brief and "debug\nrelease" otherwise.
	        		if (result.length() != 0) {
	        			if (fBrief.getValue()) {
	        				result.append(" "); //$NON-NLS-1$
	        			} else {
	        				result.append("\n"); //$NON-NLS-1$
	        			}
	        		}
	                result.append(spec);
        		}
            }
        }
        reportSuccess(done, result.toString());
	}
}
