/*
 * Prints the define and undefine entries stored for one build spec of a managed-build project.
 * doExecute runs the same project, build, context and spec checks as the add and remove commands.
 * It then joins the fetched entries into the success message without changing anything.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/*
 * Command that list the defines and undefines of the specified project.
 */
public class DefineListCommand extends AbstractCommandWithProject {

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
			// A missing or blank spec falls back to the build's active spec before it is checked
			// against the context's spec list.
			buildSpec = build.getActiveBuildSpec();
		}
		String[] specs = buildContext.fBuildInfo.getBuildSpec();
		if (!Arrays.asList(specs).contains(buildSpec)) {
			reportError(callback, "Invalid build spec " + buildSpec + " - valid are " + Arrays.asList(specs).toString() + ".");
			return;
		}

		StringBuffer out = new StringBuffer();

		String[] array = buildContext.fBuildInfo.fetchDefines(buildSpec);
		List<String> list = new ArrayList<String>(Arrays.asList(array));

		Iterator<String> iter = list.iterator();
		// An empty define list yields the text (None) instead of an empty message.
		if (!iter.hasNext()) {
			out.append("(None)");
		}
		else {
			while (iter.hasNext()) {
				// A newline goes only between entries, so [-DA, -UB] prints as two lines with no
				// trailing newline; entries are shown as stored, blank ones included.
				if (out.length() != 0) {
					out.append("\n");
				}
				String entry = iter.next();
				out.append(entry);
			}
		}

		// Return result.
		reportSuccess(callback, out.toString());
	}
}
