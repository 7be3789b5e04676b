/*
 * Adds one include search path option to the include list stored for a project's build spec, then
 * saves it. Unless force is set, the value must start with -I, -isystem or -iquote and contain no
 * backslash, and these checks run before the project, build, context and spec are resolved. The
 * stored list is copied, cleared of blank entries, and written back with the value appended only
 * when the value is not already present.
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

public class IspAddCommand extends AbstractCommandWithValueAndProject {
	
	@Override
	protected CmdParameter declareValueParameter(CmdParameterFactory parameterFactory) {
		return parameterFactory.wildcard("<dir>", true, "the include search path to add, e.g.: -I<path>, -isystem<path>, -iquote<path>");
	}

	@Override
	protected void doExecute(ICommand.DoneExecute done) {
        if (!isManagedBuildProject(done, project)) {
            return;
        }
		if (!force) {
			// The prefix match is literal and case-sensitive: for value /usr/include the message
			// suggests "prj include add -I/usr/include <project>", and -idirafter/x is rejected
			// because it matches none of the three prefixes.
			if (!(value.startsWith("-I") || value.startsWith("-isystem") || value.startsWith("-iquote"))) {
				String msg = NLS.bind(
						"Include search path looks incorrect, did you mean this:\n" +
						"    prj include add -I{0} <project>\n" +
						"Use the \"-force\" option to override this check.",
						value);
                reportError(done, msg);
				return;
			}
			// A value that passes the prefix check can still stop here, e.g. -IC:\inc.
			if (value.contains("\\")) {
				String msg = NLS.bind(
						"The specified include directory contains backslashes (\"\\\"). These are not supported.\n" +
						"Use the \"-force\" option to add anyway.",
						value);
                reportError(done, msg);
				return;
			}
		}
		if (project == null || !project.exists()) {
            reportError(done, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) {
            reportError(done, "Project is not open.");
			return;
		}
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
        if (build == null) {
            reportError(done, "No build found for '" + project + "'.");
            return;
        }
		AbstractBuildContextCommand.BuildContext buildContext = getBuildContext(project, build, context);
		if (buildContext == null || buildContext.fBuildInfo == null) {
			reportError(done, "Invalid context specified '" + context + "'.");
			return;
		}
		
		// A null or blank spec falls back to the active build spec, and the field keeps the
		// resolved name.
		if (buildSpec == null || "".equals(buildSpec.trim())) {
			buildSpec = build.getActiveBuildSpec();
		}
		String[] specs = buildContext.fBuildInfo.getBuildSpec();
		if (Arrays.asList(specs).contains(buildSpec) == false) {
			reportError(done, "Invalid build spec " + buildSpec + " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}

		// Work on a modifiable copy of the stored array
		String[] array = buildContext.fBuildInfo.fetchBuildInclude(buildSpec);
		List<String> list = new ArrayList<String>(Arrays.asList(array));

		// Remove empty lines
		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String ent = iter.next();
			if (ent == null || "".equals(ent.trim())) {
				iter.remove();
			}
		}
		
		// add value if not already exist
		if (list.contains(value) == false) {
			list.add(value);
			buildContext.fBuildInfo.putBuildInclude(buildSpec, list.toArray(new String[list.size()]));
			// Build options are set only after the new array is stored, and the property save
			// comes next; a CoreException from the save reports the error and skips saveWorkspace.
			setBuildOptions(buildContext);
			try	{ WRResourcePropertyManager.getInstance().save(project, null, null); }
			catch (CoreException e) {
                reportError(done, e);
				return;
			}
		}
		saveWorkspace();
		reportSuccess(done, "");
	}

}
