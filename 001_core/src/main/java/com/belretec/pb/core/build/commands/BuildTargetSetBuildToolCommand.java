/*
 * Sets the build tool of a build target from the -tool option. The name "UserDefined" becomes a
 * null tool name. Any other name must be known to the project's build info, otherwise the error
 * lists the valid keys plus UserDefined. The target is then updated and saved through
 * saveProjectAndWs.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;

/**
 * Change the buildtool of a build target.
 */
public class BuildTargetSetBuildToolCommand extends AbstractBuildTargetCommand {
	/** the name of the build tool */
	private CmdParameter fTool;

	/**{@inheritDoc}*/
    protected void declareModifyParameters (CmdParameterFactory factory) {
		fTool = factory.option("-tool", "<name>", true, "the name of the build tool");    	
    }
	/**{@inheritDoc}*/
	public void executeTgtOperation (IWRBuildTargetElement.IWRBuildTarget tgt, IProject proj, ICommand.DoneExecute callback) {
		String tool = fTool.getValue();
		IWRBuild build = WRBuildManager.getInstance().getBuild(proj);
		// If the project has no IWRBuild, no check is made and even "UserDefined" is stored as
		// that string rather than as null.
		if (build != null) {
			IWRBuildInterfaces.IBuildInfo buildInfo = build.getBuildInfo();
			if (!tool.equals("UserDefined")) {
				IWRBuildInterfaces.IBuildTool buildTool = buildInfo.fetchBuildTool(tool);
				if (buildTool == null) {
					String[] buildTools = buildInfo.keysBuildTool();
				    // The message reads, for example, "Invalid build tool X - valid are [A, B],
				    // UserDefined."
				    reportError (callback, "Invalid build tool " + tool +
				    	                   " - valid are " + Arrays.asList(buildTools).toString() + ", " +
				    	                   "UserDefined" + ".");
				    return;
				}
			} else {
				// user defined build targets have no build tool
				tool = null;
			}
		}  
		
		tgt.setBuildToolName(tool, true);
        // The callback is passed to saveProjectAndWs, and nothing more is reported here when it
        // returns false.
        if (!saveProjectAndWs(proj, callback)) {
			return;
        }
		reportSuccess (callback, "");
	}
}
