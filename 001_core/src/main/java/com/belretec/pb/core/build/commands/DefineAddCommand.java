/*
 * Adds one -D or -U entry to the define list of one build spec of a managed-build project.
 * doExecute runs a chain of checks in order: managed build, the prefix test unless force is set,
 * project exists and is open, then build, build context and build spec. Each check reports an
 * error and returns when it fails. After that it appends the value if it is absent, writes the
 * list back, applies it through setBuildOptions and saves the project properties before saving the
 * workspace.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/*
 * Command that add a define or undefine to the specified project.
 */
public class DefineAddCommand extends AbstractCommandWithValueAndProject {

	@Override
	protected CmdParameter declareValueParameter(CmdParameterFactory factory) {
        return factory.wildcard("<define>", true, "the define or undefine to add, e.g.: -D<name>[=<value>], -U<name>");
	}
	
	@Override
	protected void doExecute(ICommand.DoneExecute callback) {
		
		if (!isManagedBuildProject(callback, project)) {
			return;
		}
		
		// Check the parameters.
		if (!force && !value.startsWith("-D") && !value.startsWith("-U")) {
			// Reached when force is off and the value has neither prefix; for FOO=1, NLS.bind
			// fills {0} so the hint reads prj define add -DFOO=1 <project>.
			String msg = NLS.bind(
					"Definition name looks incorrect, did you mean this:\n    prj define add -D{0} <project>\nUse the \"-force\" option to override this check.",
					value);
			reportError(callback, msg);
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
			// A missing or blank spec falls back to the build's active spec, which must still
			// appear in the context's spec list below.
			buildSpec = build.getActiveBuildSpec();
		}
		String[] specs = buildContext.fBuildInfo.getBuildSpec();
		if (!Arrays.asList(specs).contains(buildSpec)) {
			reportError(callback, "Invalid build spec " + buildSpec + " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}

		String[] array = buildContext.fBuildInfo.fetchDefines(buildSpec);
		// Copied into an ArrayList because the Arrays.asList view has a fixed size and would
		// reject the remove and add below.
		List<String> list = new ArrayList<String>(Arrays.asList(array));

		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String entry = iter.next();
			// Null and whitespace-only entries are dropped, so [-DA, "", " "] becomes [-DA].
			if (entry == null || "".equals(entry.trim())) {
				iter.remove();
			}
		}

		// Matching is exact, so -DA=1 and -DA=2 are both kept. A value that is already present
		// writes and saves nothing, yet the workspace is still saved and success is reported.
		if (!list.contains(value)) {
			list.add(value);
			buildContext.fBuildInfo.putDefines(buildSpec, list.toArray(new String[list.size()]));
			
			// Save build options.
			setBuildOptions(buildContext);
			try {
				WRResourcePropertyManager.getInstance().save(project, null, null);
			} catch (CoreException e) {
				reportError(callback, e);
				return;
			}
		}
		
		// Save workspace
		saveWorkspace();
		
		// Return result.
		reportSuccess(callback, "");
	}

}
