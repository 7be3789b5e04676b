/*
 * Prints the build tool keys of a project, one per line. The project comes from the optional
 * argument or, failing that, from the active project, and it must exist and be open. Build info
 * comes from WRBuildInterfaces; when it is null, the success message is empty rather than (None).
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

public class ListBuildToolsCommand extends AbstractProjectCommand {
	
	private CmdParameter fProject;

	protected void declareParameters(CmdParameterFactory factory) {
		fProject = declareProject(factory, false);
	}
	
	public void execute(ICommand.DoneExecute done) {

		IProject proj = getProject(); // This is the active project (if any)
		String value = fProject.getValue(); // This is the project parameter (optional)
		// A given argument replaces the active project even when it fails to resolve, so an
		// unknown name reports "Project does not exist." instead of falling back.
		if (value != null) {
			setPath(value, true, true);
			proj = getProject(); // Resolve project relative to active project
			if (proj == null) {
				proj = getProject(value); // Resolve project as absolute path
			}
		}
		// This error appears only when there is neither an argument nor an active project.
		if (proj == null && value == null) {
            reportError(done, "No project specified.");
			return;
		}
		if (proj == null || !proj.exists()) {
            reportError(done, "Project does not exist.");
			return;
		}
		if (!proj.isOpen()) {
            reportError(done, "Project is not open.");
			return;
		}

		StringBuffer buffer = new StringBuffer();
		IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildInterfaces.getInstance().getBuildInfo(proj);
		if (buildInfo != null) {
			String[] tools = buildInfo.keysBuildTool();
			if (tools == null || tools.length == 0) {
				buffer.append("(None)");
			} else {
				for (String tool: tools) {
					if (buffer.length() != 0) buffer.append("\n");
					buffer.append(tool);
				}
			}
		}
		reportSuccess(done, buffer.toString());
	}

}
