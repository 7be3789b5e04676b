/*
 * Removes one define or undefine entry from the define list of a build spec of a managed-build
 * project. doExecute runs the same checks as the add command, minus the -D/-U prefix test, and
 * drops blank entries. If the value is present, it removes it, writes the list back, applies it
 * through setBuildOptions and saves the project properties. The workspace is saved and success is
 * reported either way.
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

/*
 * Command that remove a define or undefine from the specified project.
 */
public class DefineRemoveCommand extends AbstractCommandWithValueAndProject {

	@Override
	protected boolean requireForceFlag() {
		// Answers false to the base class's requireForceFlag hook, which DefineAddCommand leaves
		// inherited.
		return false;
	}

	@Override
	protected CmdParameter declareValueParameter(CmdParameterFactory factory) {
        return factory.wildcard("<define>", true, "the define or undefine to remove, e.g. -D<name>[=<value>], -U<name>");
	}
	
	@Override
	protected void doExecute(ICommand.DoneExecute callback) {
		
		if (!isManagedBuildProject(callback, project)) {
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
		String[] specs = buildContext.fBuildInfo.getBuildSpec();
		if (!Arrays.asList(specs).contains(buildSpec)) {
			reportError(callback, "Invalid build spec " + buildSpec + " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}

		String[] array = buildContext.fBuildInfo.fetchDefines(buildSpec);
		List<String> list = new ArrayList<String>(Arrays.asList(array));

		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String entry = iter.next();
			// Blank and null entries are dropped before matching, and the cleaned list is only
			// written back if the value is found.
			if (entry == null || "".equals(entry.trim())) {
				iter.remove();
			}
		}

		if (list.contains(value)) {
			// Matching is exact, and remove(Object) drops only the first equal entry, so a
			// duplicate would stay.
			list.remove(value);
			if (list.isEmpty()) {
				// Removing the last entry stores null rather than an empty array, e.g. when taking
				// -DA from [-DA].
				buildContext.fBuildInfo.putDefines(buildSpec, null);
			}
			else {
				buildContext.fBuildInfo.putDefines(buildSpec, list.toArray(new String[list.size()]));
			}

			// Save build options.
			setBuildOptions(buildContext);
			try {
				WRResourcePropertyManager.getInstance().save(project, null, null);
			} catch (CoreException e) {
				// A failed property save reports the CoreException and returns before the
				// workspace is saved.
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
