/*
 * Creates an application project limited to the native platform subtype, using a command-line
 * application creation input. doExecute reads fPlatform and fStrategy, which this class never
 * sets, so they must already be filled in before it runs.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.pb.core.api.project.WRCLIAppProjectCreationInput;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;

/**
 * Creates a native application project.
 *
 */
public class CreateNativeApplicationProjectCommand extends AbstractCreateCommand {
	
	/**
	 * The only platform subtype this command offers.
	 */
	private static final String[] VALID_PLATFORM_SUBTYPES = { "native" };

	@Override
	protected String getProjectType() {
		return "ApplicationProject";
	}	
	
	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		super.declareParameters(factory);
		declareProject(factory);
		declareName(factory);
	}	
	
	@Override
	protected boolean doExecute(ICommand.DoneExecute callback) {	
		if (!setProjectNameAndLocation(fProject.getValue(), fName.getValue(), callback)) {
			return false;
		}
		if (!checkProjectNameAndLocation(true, callback)) {
			return false;
		}
		
		WRCLIAppProjectCreationInput input = new WRCLIAppProjectCreationInput();

		// The input must be initialized and checked before it is handed to the strategy, because
		// doCreateProject uses the strategy's input.
		input.init(getProjectName(), getExternalProjectLocation(), null, fPlatform, fStrategy.getProjectTypeID());

		if (!checkProjectCreationInput(input, callback)) {
			return false;
		}

		fStrategy.setInput(input);
		
		if (!checkLicense(callback)) { 
			return false; 
		}		
		IProject project = doCreateProject(fStrategy, null);
		
		// A null project means creation failed, so the location is cleaned up and false is
		// returned.
		if (project == null) {
			reportError(callback, "Project creation failed.");
			
			cleanupLocation();			
			
			return false;
		}
		
		return true;
	}

	@Override
	protected String[] getValidPlatformSubTypes() {
		return VALID_PLATFORM_SUBTYPES;
	}

}
