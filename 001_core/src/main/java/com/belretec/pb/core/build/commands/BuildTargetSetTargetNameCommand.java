/*
 * Sets the binary output name of a build target from the -name option. User defined targets,
 * recognised by a null build tool name, are refused. The name must also pass WRBuildNameValidator,
 * whose status message becomes the error text. On success the name is stored and the project and
 * workspace are saved.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.resources.core.validators.WRBuildNameValidator;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * Command to set the binary name of the built binary for this buildtarget.
 */
public class BuildTargetSetTargetNameCommand extends AbstractBuildTargetCommand {
	/** the binary name for this build target.*/
	private CmdParameter fName;

	/**{@inheritDoc}*/
    protected void declareModifyParameters (CmdParameterFactory factory) {
		fName = factory.option("-name", "<name>", true, "the binary output name of target");
    }
	/**{@inheritDoc}*/
	public void executeTgtOperation (IWRBuildTargetElement.IWRBuildTarget tgt, IProject proj, ICommand.DoneExecute callback) {
		String name = fName.getValue();
		String tool = tgt.getBuildToolName();
		if (tool == null) {
		    reportError (callback, "User defined build targets don't use binary output names.");
		    return;
		}
		// The tool check comes first, so a user defined target gets the tool error even when the
		// name is also invalid.
		IStatus status = WRBuildNameValidator.validateBuildName(name);
        if (!status.isOK()) {
		    reportError (callback, status.getMessage());
		    return;
        }
		tgt.setTargetName(name);
        // The callback is passed to saveProjectAndWs, and on false this method only returns
        // without a success report.
        if (!saveProjectAndWs(proj, callback)) {
			return;
        }
		reportSuccess (callback, "");
	}
}
