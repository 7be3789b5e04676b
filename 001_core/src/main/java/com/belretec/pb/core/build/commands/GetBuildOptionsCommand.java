/*
 * Returns the flag string that a named build tool uses for one build spec of a project.
 * declareParameters registers the tool, type, build spec, context and project options, and execute
 * reads them back. execute resolves the project from the -project path or the current selection,
 * then validates project, build, context and spec. It then looks up the tool and picks the flag
 * set by type, reading only and saving nothing.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;

/*
 * Command that returns the build tool options of a tool for the specified project.
 */
public class GetBuildOptionsCommand extends AbstractBuildContextCommand {

	/**
	 * Parameter handles created in declareParameters and read through getValue in execute, so
	 * declareParameters must run first.
	 */
	private CmdParameter fTool;
	private CmdParameter fType;
	private CmdParameter fBuildSpec;
	private CmdParameter fContext;
	private CmdParameter fProject;
	
	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fTool = factory.option("-tool", "<name>", true, "the name of the build tool");
		fType = factory.option("-type", "<flags|debug|nondebug>", false, "the type of options to retrieve, defaults to 'flags'");
		fBuildSpec = declareBuildspec(factory, false);
		fContext = declareContext(factory, false);
	    fProject = declareProject(factory, false);
	}

	@Override
	public void execute(ICommand.DoneExecute callback) {

		// Validate parameters.
		String tool = fTool.getValue();
		String type = fType.getValue();
		String buildSpec = fBuildSpec.getValue();
		String context = fContext.getValue();

		// Get the current selection's project
		IProject project = getProject();
		// See if a -project parameter was specified
		String projectPath = fProject.getValue();
		// A -project path overrides the selection: setPath is tried first, and if that yields no
		// project the path is looked up directly.
		if (projectPath != null) {
			// A -project parameter was specified. Try setting this
			// as the current path, falling back to looking up the
			// project by the given path.
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);					
			}
		}

		// This message appears only when there is neither a selected project nor a -project
		// option; a path that cannot be resolved reports that the project does not exist.
		if(project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}

		// Validate project.
		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return;
		}
	
		// Get build information.
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		if (build == null) {
			reportError(callback, "No build found for '" + project + "'.");
			return;
		}
		
		// Get build context.
		BuildContext buildContext = getBuildContext(project, build, context);
		if (buildContext == null || buildContext.fBuildInfo == null) {
			reportError(callback, "Invalid context specified '" + context + "'.");
			return;
		}
		
		// Validate build spec.
		if (buildSpec == null || "".equals(buildSpec.trim())) {
			buildSpec = build.getActiveBuildSpec();
		}
		// If no spec was given and the build has no active spec, the check is skipped and null is
		// passed to the flag fetchers.
		if (buildSpec != null) {
			String[] specs = buildContext.fBuildInfo.getBuildSpec();
			if (!Arrays.asList(specs).contains(buildSpec)) {
				reportError(callback, "Invalid build spec " + buildSpec + " - valid are " + Arrays.asList(specs).toString() + ".");
				return;
			}
		}
		
		// Validate tool.
		IWRBuildInterfaces.IBuildTool buildTool = buildContext.fBuildInfo.fetchBuildTool(tool);
		// An unknown tool name reports the names from keysBuildTool.
		if (buildTool == null) {
			String[] buildTools = buildContext.fBuildInfo.keysBuildTool();
			reportError(callback, "Invalid build tool " + tool + " - valid are " + Arrays.asList(buildTools).toString() + ".");
			return;
		}
		
		// Fetch requested options.
		String out = "";
		// An omitted -type gives null and means flags; the names match exactly, so Debug is
		// rejected.
		if (type == null || "flags".equals(type)) {
			out = buildTool.fetchToolFlags(buildSpec);
		}
		else if ("debug".equals(type)) {
			out = buildTool.fetchDebugFlags(buildSpec);
		}
		else if ("nondebug".equals(type)) {
			out = buildTool.fetchNonDebugFlags(buildSpec);
		}
		else {
			reportError(callback, "Invalid type - valid are [flags, debug, nondebug].");
			return;
		}

		// Return result.
		reportSuccess(callback, out);

	}
}
