/*
 * Sets one option string of a named build tool for one build spec of a project and persists the
 * change. declareParameters registers the value, tool, type, build spec, context and project
 * parameters. execute resolves the project and checks that it exists and is open, then looks up
 * its build, the build context and the tool. It writes the value through the put method that
 * matches the type, then calls setBuildOptions and saves the resource properties and the
 * workspace. Every failed check reports an error on the callback and returns before anything is
 * written.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class SetBuildOptionsCommand extends AbstractBuildContextCommand {

	private CmdParameter fValue;
	private CmdParameter fTool;
    private CmdParameter fType;
	private CmdParameter fBuildSpec;
	private CmdParameter fContext;
	private CmdParameter fProject;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fValue     = factory.wildcard ("<value>", true, "the new value for the option");
		fTool      = factory.option ("-tool", "<name>", true, "the name of the build tool");
		// -type is optional, and execute treats a missing value the same as 'flags'.
		fType      = factory.option ("-type", "<flags|debug|nondebug>", false, "the type of options to change, defaults to 'flags'");
		fBuildSpec = declareBuildspec (factory, false);
		fContext   = declareContext (factory, false);
		fProject   = declareProject (factory, false);
	}
	
	@Override
    public void execute(ICommand.DoneExecute callback) {
		String value = fValue.getValue();
		
		String tool = fTool.getValue();
		String type = fType.getValue();
		String buildSpec = fBuildSpec.getValue();
		String context = fContext.getValue();
		
		IProject project = getProject();
		
		// An explicit -project path replaces the current project. setPath runs first so that
		// getProject reflects the path, and getProject(projectPath) is the fallback when that
		// still yields null.
		String projectPath = fProject.getValue();
		
		if (projectPath != null) {
			setPath (projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject (projectPath);
			}
		}

		// Both null means that neither a current project nor a -project path exists. A path that
		// resolved to nothing falls through to the 'does not exist' error below.
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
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
		
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		if (build == null) {
			reportError(callback, "No build found for '" + project + "'.");
			return;
		}
		
		AbstractBuildContextCommand.BuildContext buildContext = getBuildContext (project, build, context);
		if (buildContext == null || buildContext.fBuildInfo == null) {
			reportError(callback, "Invalid context specified '" + context + "'.");
			return;
		}
		
		// A missing or whitespace-only -buildspec falls back to the build's active spec.
		if (buildSpec == null || "".equals(buildSpec.trim())) {
			buildSpec = build.getActiveBuildSpec();
		}
		
		// The spec is validated only when it is non-null. If no active spec exists either, null
		// reaches the put method.
		if (buildSpec != null) {
			String[] specs = buildContext.fBuildInfo.getBuildSpec();
			if (!Arrays.asList(specs).contains(buildSpec)) {
				reportError(callback, "Invalid build spec " + buildSpec + " - valid are " + Arrays.asList(specs).toString() + ".");
				return;
			}
		}
			
		IWRBuildInterfaces.IBuildTool buildTool = buildContext.fBuildInfo.fetchBuildTool(tool);
		if (buildTool == null) {
			// For an unknown tool, the error lists the tool keys of this context so the caller can
			// pick a valid name.
			String[] buildTools = buildContext.fBuildInfo.keysBuildTool();
			reportError(callback, "Invalid build tool " + tool + " - valid are " + 
								  Arrays.asList(buildTools).toString() + ".");
			return;
		}
		
		// The type comparison is case-sensitive, so 'Debug' lands in the invalid-type branch.
		if (type == null || "flags".equals(type)) {
			buildTool.putToolFlags(buildSpec, value);
		} else if ("debug".equals(type)) {
			buildTool.putDebugFlags(buildSpec, value);
		} else if ("nondebug".equals(type)) {
			buildTool.putNonDebugFlags(buildSpec, value);
		} else {
			reportError(callback, "Invalid type - valid are [flags, debug, nondebug].");
			return;
		}
		
		// The order is setBuildOptions on the modified context, then the property save, then the
		// workspace save. A CoreException from the property save is reported and skips the
		// workspace save and the success report.
		setBuildOptions (buildContext);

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
