/*
 * Removes one named build rule from a project, then saves the build info, the project's resource
 * properties and the workspace, in that order, and reports success with empty text. A name that
 * matches no existing key reports an error and changes nothing.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class BuildActionRemoveCommand extends AbstractBuildActionCommand
{
	private CmdParameter fBuildActionName;
	
	/**
	 * Default constructor
	 */
	public BuildActionRemoveCommand() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionCommand#declareModifyParameters(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	@Override
	protected void declareModifyParameters(CmdParameterFactory cmdFactory) {
		// Declared as a required wildcard parameter; executeOperation reads its value as the name
		// of the rule to remove.
		fBuildActionName = cmdFactory.wildcard("<buildaction>", true, "the name of the build action");
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractBuildActionCommand#executeOperation(org.eclipse.core.resources.IProject, com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
	public void executeOperation(IProject project, ICommand.DoneExecute done) {
		String buildActionNameToRemove = fBuildActionName.getValue();
		
		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getBuildInfo(project);
		String[] buildActionNames = buildInfo.keysBuildRule();
		
		IWRBuildInterfaces.IBuildRule buildActionToRemove = null;
		// Matching ignores case, but both the fetch and the removal use the name as the user typed
		// it, not the stored key.
		for (String buildActionName : buildActionNames) {
			if (buildActionName.equalsIgnoreCase(buildActionNameToRemove)) {
				buildActionToRemove = buildInfo.fetchBuildRule(buildActionNameToRemove);
			}
		}
		
		// Reached when no key matched, or when the fetch for a matched name returned null.
		if (buildActionToRemove == null) {
			reportError(done, "Build action could not be found.");
			return;
		}
		
		buildInfo.removeBuildRule(buildActionNameToRemove);
		buildInfo.saveBuildInfo();
		
		// If this save throws, the exception is reported and the method returns before
		// saveWorkspace, although the rule removal and saveBuildInfo have already happened.
		try {
			WRResourcePropertyManager.getInstance().save(project, null, null);
		} catch (CoreException e) {
			reportError(done, e);
			return;
		}
		
		saveWorkspace();		
		reportSuccess(done, "");
	}
}
