/*
 * Removes one include search path option from the list stored for a project's build spec, then
 * saves it. No format check is made, so the value must equal a stored entry exactly: "-I /x" does
 * not match "-I/x". The copy is cleared of blank entries and written back only when the value was
 * found.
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

public class IspRemoveCommand extends AbstractCommandWithValueAndProject {
	
	@Override
	protected boolean requireForceFlag() { return false; }

	@Override
	protected CmdParameter declareValueParameter(CmdParameterFactory parameterFactory) {
		return parameterFactory.wildcard("<dir>", true, "the include search path to remove, e.g.: -I<path>, -isystem<path>, -iquote<path>");
	}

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
        if (build == null) {
            reportError(done, "No build found for '" + project + "'.");
            return;
        }
		AbstractBuildContextCommand.BuildContext buildContext = getBuildContext(project, build, context);
		if (buildContext == null || buildContext.fBuildInfo == null) {
			reportError(done, "Invalid context specified '" + context + "'.");
			return;
		}
		
		// A null or blank spec falls back to the active build spec before it is validated.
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
		
		// remove value if exist
		if (list.contains(value)) {
			// List.remove(Object) drops only the first equal entry. When that empties the list,
			// null is stored instead of an empty array, e.g. removing -Ia from [-Ia] stores null.
			list.remove(value);
			if (list.isEmpty()) {
				buildContext.fBuildInfo.putBuildInclude(buildSpec, null);
			} else {
				buildContext.fBuildInfo.putBuildInclude(buildSpec, list.toArray(new String[list.size()]));
			}
			// Build options follow the stored change and come before the property save, and a
			// CoreException from the save skips saveWorkspace. When the value is absent, nothing
			// is written, but success is still reported.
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
