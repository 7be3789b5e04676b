/*
 * Adds one library or library search path option to the library list stored for a project's build
 * spec, then saves it. Unless force is set, the value must start with -L or -l and contain no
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

public class LibAddCommand extends AbstractCommandWithValueAndProject {
	
	@Override
	protected CmdParameter declareValueParameter(CmdParameterFactory parameterFactory) {
		return parameterFactory.wildcard("<library>", true, "the library or search path to add, e.g.: -L<path>, -l<name>");
	}

	@Override
	protected void doExecute(ICommand.DoneExecute done) {
        if (!isManagedBuildProject(done, project)) {
            return;
        }
		if (!force) {
			// The prefix check is literal and case-sensitive: -L covers search paths and -l covers
			// library names. For value /opt/lib the message suggests "prj lib add -L/opt/lib
			// <project>".
			if (!(value.startsWith("-L") || value.startsWith("-l"))) {
				String msg = NLS.bind(
						"Library name or search path looks incorrect, did you mean this:\n" +
						"    prj lib add -L{0} <project>\n" +
						"Use the \"-force\" option to override this check.",
						value);
                reportError(done, msg);
				return;
			}
			// A value that passes the prefix check can still stop here, e.g. -LC:\lib.
			if (value.contains("\\")) {
				String msg = NLS.bind(
						"The specified library path contains backslashes (\"\\\"). These are not supported.\n" +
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
		String[] array = buildContext.fBuildInfo.fetchLibraries(buildSpec);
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
			buildContext.fBuildInfo.putLibraries(buildSpec, list.toArray(new String[list.size()]));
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
