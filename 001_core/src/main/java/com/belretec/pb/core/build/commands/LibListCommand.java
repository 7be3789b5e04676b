/*
 * Prints the library entries stored for a project's build spec, one per line, or (None) when the
 * stored array is empty. It runs the same project, build, context and spec checks as the library
 * add and remove commands, and falls back to the active spec when none is given. It changes
 * nothing and does not drop blank entries.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LibListCommand extends AbstractCommandWithProject {
	
	@Override
	protected void doExecute(ICommand.DoneExecute done) {
        if (!isManagedBuildProject(done, project)) {
            return;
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
		AbstractBuildContextCommand.BuildContext buildContext = getBuildContext(project, build, context);
        if (build == null) {
            reportError(done, "No build found for '" + project + "'.");
            return;
        }
		if (buildContext == null || buildContext.fBuildInfo == null) {
			reportError(done, "Invalid context specified '" + context + "'.");
			return;
		}
		if (buildSpec == null || "".equals(buildSpec.trim())) {
			buildSpec = build.getActiveBuildSpec();
		}
		String[] specs = buildContext.fBuildInfo.getBuildSpec();
		// An unknown spec is rejected with the valid names listed, e.g. "Invalid build spec X -
		// valid are [A, B]."
		if (Arrays.asList(specs).contains(buildSpec) == false) {
			reportError(done, "Invalid build spec " + buildSpec + " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}

		StringBuffer buffer = new StringBuffer();
		String[] array = buildContext.fBuildInfo.fetchLibraries(buildSpec);
		List<String> list = new ArrayList<String>(Arrays.asList(array));

		Iterator<String> iter = list.iterator();
		if (iter.hasNext()) {
			while (iter.hasNext()) {
				// A separator is added only once the buffer is non-empty, so [-Lx, -lm] gives
				// "-Lx\n-lm" with no trailing newline, and a leading empty entry adds nothing.
				if (buffer.length() != 0) buffer.append("\n");
				String ent = iter.next();
				buffer.append(ent);
			}
		} else {
			buffer.append("(None)");
		}
		reportSuccess(done, buffer.toString());
	}

}
