/*
 * Lists the names of a project's build variables, one per line. execute resolves and checks the
 * project and fetches its build info. It takes the macro keys from getBuildMacros and joins them
 * with newlines, or reports '(None)' when there are no keys.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class VariableListCommand extends AbstractProjectCommand {

	private CmdParameter fProject;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		fProject = declareProject(factory, false);
	}

    /**
     * Supplies the names to list. Because it is protected, a subclass can override it to list a
     * different set of keys.
     */
    protected String[] getBuildMacros (IWRBuildInterfaces.IBuildInfo buildInfo) {
    	return buildInfo.keysBuildMacro();
    }
    
    @Override
	protected void execute(ICommand.DoneExecute callback) {
		IProject project = getProject();
		
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject (projectPath);
			}
		}

		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}
		
		if (!isBuildProject(callback, project)) {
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
		
		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getBuildInfo(project);
		if (buildInfo == null) {
			reportError(callback, "Project is not open.");
			return;
		}
		
		String[] array = getBuildMacros (buildInfo);
		StringBuffer out = new StringBuffer();
		// The keys are copied into a list only to walk them with an iterator.
		List<String> list = new ArrayList<String>(Arrays.asList(array));
		Iterator<String> iter = list.iterator();
		// An empty key array produces the literal output '(None)'.
		if (!iter.hasNext()) {
			out.append("(None)");
		}
		while (iter.hasNext()) {
			// A newline is added before each entry once output exists; for example, keys [A, B]
			// give "A\nB" with no trailing newline.
			if (out.length() != 0) {
				out.append("\n");
			}
			String entry = iter.next();
			out.append(entry);
		}

		reportSuccess(callback, out.toString());
    }
}
