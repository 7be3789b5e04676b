/*
 * Creates a makefile-based user project for a chosen platform. execute sets the platform, looks up
 * that platform's project type for "UserProject" and takes its creation strategy. If no such type
 * exists but the platform supports standard user-defined projects, it falls back to a standard
 * makefile strategy. doExecute then builds and checks a creation input, checks the license and
 * creates the project. getValidPlatformSubTypes offers only subtypes whose platform type supports
 * such projects.
 */
package com.belretec.pb.core.project.commands;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.project.WRDefaultMakefileProjectCreationInput;
import com.belretec.pb.core.api.project.WRMakefileProjectCreationStrategy;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Creates a user project.
 *
 */
public class CreateMakefileProjectCommand extends AbstractCreateCommand {

	@Override
	protected  String getProjectType() {
		return "UserProject";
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
		
		WRDefaultMakefileProjectCreationInput input = new WRDefaultMakefileProjectCreationInput();
		// The input carries the external location and the strategy's type ID. It must be set on
		// the strategy before doCreateProject runs.
		input.init(getProjectName(), getExternalProjectLocation(), null, fPlatform, fStrategy.getProjectTypeID());		
			
		if (!checkProjectCreationInput(input, callback)) {
			return false;
		}

		fStrategy.setInput(input);	
		
		if (!checkLicense(callback)) { 
			return false; 
		}		
		IProject project = doCreateProject(fStrategy, null);
		
		// A null project means creation failed, so the location is cleaned up and no success is
		// reported.
		if (project == null) {
			reportError(callback, "Project creation failed.");
			
			cleanupLocation();			
			
			return false;
		}
		
		return true;		
	}

	@Override
	protected void execute(ICommand.DoneExecute callback) {
		if (!setPlatform(callback)) {
			return;
		}
		fProjectType = WRPlatformManager.getInstance().getProjectType(fPlatform.getSubType(), getProjectType());
		if (fProjectType == null) {
			// getProjectType here always returns "UserProject", so only the platform's support
			// flag decides whether to fall back. The second test matters only for a subclass that
			// overrides getProjectType.
			if (!WRPlatformManager.getInstance().getPlatformType(fPlatform.getSubType()).supportsStandardUserDefinedProject()
			    || !"UserProject".equals(getProjectType())) 
			{
				reportError(callback, "Project type not found.");
				return;
			}
			fStrategy = new WRMakefileProjectCreationStrategy();
		}else {
			fStrategy = fProjectType.getProjectCreationStrategy();
		}
		
		// Catches a registered project type that supplies no creation strategy.
		if (fStrategy == null) {
			reportError(callback,"Project creation strategy not found.");
			return;
		}
		
		if (doExecute(callback)) {
			reportSuccess(callback,"");
		}
	}

	@Override
	protected String[] getValidPlatformSubTypes() {
		// The HashSet drops subtypes shared by several platforms, so the order of the returned
		// array is not defined.
		Set<String> platformSubtypes = new HashSet<String>();
		IWRInstallRegistry.IWRPlatform platforms[] = WRInstallRegistryFactory.getInstance().getPlatforms(null);
		for (IWRInstallRegistry.IWRPlatform platform : platforms) {
			// Platforms without a subtype, or whose subtype has no registered platform type, are
			// skipped.
			if (platform.getSubType() != null && 
				WRPlatformManager.getInstance().getPlatformType(platform.getSubType()) != null &&
				WRPlatformManager.getInstance().getPlatformType(platform.getSubType()).supportsStandardUserDefinedProject()) {
				
				platformSubtypes.add(platform.getSubType());
			}
		}
		
		return platformSubtypes.toArray(new String[platformSubtypes.size()]);
	}
	
}
