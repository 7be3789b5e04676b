/*
 * Turns passing of a build target to superprojects on or off. Only targets with a build tool
 * qualify, so user defined targets with a null tool name are rejected. When the project has an
 * IWRBuild, the tool must also be found there and must report isTargetPassAble. The chosen state
 * is stored with setTargetPassed and saved through saveProjectAndWs.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdOptionGroup;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;

/**
 * Set whether a build target is passed to superprojects.
 */
public class BuildTargetSetPassedCommand extends AbstractBuildTargetCommand {
	/** the pass on state */
	private CmdFlag fPassed;

	/**{@inheritDoc}*/
    protected void declareModifyParameters (CmdParameterFactory factory) {
		CmdOptionGroup group = factory.optionGroup(true, "the entry to add");
		// Only -passed is kept in a field; a -notpassed choice leaves it unmatched, so
		// setTargetPassed receives false.
		fPassed = group.flag("-passed",    "pass the buildtarget to superprojects");
		                  group.flag("-notpassed", "don't pass the buildtarget to superprojects");
    }
	/**{@inheritDoc}*/
	public void executeTgtOperation (IWRBuildTargetElement.IWRBuildTarget tgt, IProject proj, ICommand.DoneExecute callback) {
		String tool = tgt.getBuildToolName();
		// A null tool name marks a user defined target.
		if (tool == null) {
		    reportError (callback, "User defined build targets don't support passing.");
		    return;
		}
		
		IWRBuild build = WRBuildManager.getInstance().getBuild(proj);
		// With no IWRBuild for the project the tool checks are skipped and the flag is set without
		// them.
		if (build != null) {
			IWRBuildInterfaces.IBuildInfo buildInfo = build.getBuildInfo();
			IWRBuildInterfaces.IBuildTool buildTool = buildInfo.fetchBuildTool(tool);
			if (buildTool == null) {
				String[] buildTools = buildInfo.keysBuildTool();
			    reportError (callback, "Invalid build tool " + tool +
			    	                   " - valid are " + Arrays.asList(buildTools).toString() + ", " +
			    	                   "UserDefined" + ".");
			    return;
			}
			// The tool exists but does not allow passing, so the target is left unchanged.
			if (!buildTool.isTargetPassAble()) {
			    reportError (callback, "Buildtargets using the build tool " + tool + " don't support passing.");
			    return;
			}
		}
		
		tgt.setTargetPassed(fPassed.isMatched());
        if (!saveProjectAndWs(proj, callback)) {
			return;
        }
		reportSuccess (callback, "");
	}
}
