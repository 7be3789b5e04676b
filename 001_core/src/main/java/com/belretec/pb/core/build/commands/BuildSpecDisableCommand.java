package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRLeveledAttributes;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Disables one build spec for the chosen context in managed build projects, keeping at least one
 * enabled.
 */
public class BuildSpecDisableCommand extends AbstractCommandWithValueAndProject
{
	/**
	 * Default constructor
	 */
	public BuildSpecDisableCommand() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractCommandWithValueAndProject#requireBuildSpec()
	 */
	@Override
	protected boolean requireBuildSpec() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractCommandWithValueAndProject#requireForceFlag()
	 */
	@Override
	protected boolean requireForceFlag() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractCommandWithValueAndProject#declareValueParameter(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	@Override
	protected CmdParameter declareValueParameter(CmdParameterFactory cmdFactory) {
		return cmdFactory.wildcard("<buildspec>", true, "the build spec to disable");
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.build.commands.AbstractCommandWithValueAndProject#doExecute(com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
	public void doExecute(ICommand.DoneExecute done) {
		// Check if the project specified exists and is open.
		if (project == null || !project.exists()) {
			reportError(done, "Project does not exist.");
			return;
		} else if (!project.isOpen()) {
			reportError(done, "Project is not open.");
			return;
		}

		// Check if we have a build support for this project.
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		if (build == null) {
			reportError(done, "No build found for '" + project + "'.");
			return;
		}
		
		// Check if it is managed build.
		if (!build.isManagedBuildSupportEnabled("")) {
			reportError(done, "Only supported for managed build.");
			return;
		}
		
		// Get the build context for the context specified.
		AbstractBuildContextCommand.BuildContext buildContext = getBuildContext(project, build, context);
		if (buildContext == null || buildContext.fBuildInfo == null) {
			reportError(done, "Invalid context specified '" + context + "'.");
			return;
		}
		
		// Get the possible build specs from the build information. But if the context
		// is a build target element, get the parent's enabled build specs.
		String[] specs = buildContext.fBuildInfo.getBuildSpec();
		// For a build target element, only specs enabled on its parent, or on the project when it
		// has no parent, may be toggled; e.g. if the parent enables only A and B, spec C is
		// reported as invalid.
		if (buildContext.fElem != null) {
			IWRLeveledAttributes parentAtt = null;
			IWRBuildTargetElement parentElem = buildContext.fElem.getParent();
			if (parentElem != null) {
				parentAtt = parentElem.getReadOnlyLeveledAttributes();
			} else {
				parentAtt = WRResourcePropertyManager.getInstance().getReadOnlyLeveledAttributes(buildContext.fProject);
			}
			List<String> parentEnabled = WRBuildManager.getInstance().getEnabledBuildSpecs(parentAtt);
			specs = parentEnabled.toArray(new String[parentEnabled.size()]);
		}
		
		// Check if the build spec is a valid one and if we can disable it.
		if (!Arrays.asList(specs).contains(value)) {
			reportError(done,
				"Invalid build spec " + value + " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}
		if (!WRBuildManager.getInstance().isBuildSpecEnabled(buildContext.fAttributes, value)) {
			reportError(done, "Build spec already disabled.");
			return;
		}
		
		// Get the enabled build specs and try to disable the one we need. But if all would be
		// disabled, then don't disable the build spec and report an error.
		List<String> enabled = WRBuildManager.getInstance().getEnabledBuildSpecs(buildContext.fAttributes);
		// If the spec was the only one enabled, removing it leaves an empty list, which is
		// refused; e.g. enabled [A] minus A gives 0 entries.
		enabled.remove(value);
		if (enabled.size() == 0) {
			reportError(done, "Cannot disable all build specs");
			return;
		}
		
		// Set new build specs in the leveled attributes.
		buildContext.fAttributes.getAttributesOfLevel(
			0).setAttribute("BuildSupportForBuildSpecs", enabled); //$NON-NLS-1$
		
		// Save the leveled attributes.
		setBuildOptions(buildContext);
		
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
