/*
 * Declares the inputs for creating a project: name, handle and locations, platform and type,
 * linked and super projects, build defaults, build target settings and configurations. It has
 * getters only; IWRDefaultProjectCreationInput adds an init method that takes its basic fields.
 */
package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public interface IWRProjectCreationInput {

	public boolean isSimpleSetup();

	public IWRInstallRegistry.IWRPlatform getPlatform();

	public String getPlatformType();

	public String getProjectName();

	public IProject getProjectHandle();

	public IPath getProjectLocation();

	public IPath getExternalProjectLocation();

	public boolean getCreateLinkedFolder();

	public String getLinkedFolderLocation();

	public boolean getLinkProject();

	public IProject getSuperProject();

	public IProject[] getLinkedProjects();

	public IProject getBuildDefaultsSourceProject();

	public String getBuildDefaultsParams();

	public int getBuildType();

	/**
	 * Unlike the String getters, getBuildDefaults returns a StringBuffer, which is a mutable type.
	 */
	public StringBuffer getBuildDefaults();

	public IWRAttributesStore getAttributes();
	
	public IWRBuildInterfaces.IBuildInfo getBuildInfo();

	public boolean getCreateDefaultBuildTargets();

	public boolean getRemoveDisabledBuildSpecs();

	public String getActiveBuildSpec();

	/**
	 * getDebugMode returns a boxed Boolean, so unlike the primitive boolean getters it can also
	 * return null.
	 */
	public Boolean getDebugMode();

	public String getBuildTargetToolName();

	public String getBuildTargetName();

	public String getBuildTargetOutputName();

	public boolean getPassBuildTarget();

	public String[] getAvailableConfigs();

	public String getActiveConfig();

	public String getInternalConfigName(String externalConfigName);

	public String getImportDirectory();

}
