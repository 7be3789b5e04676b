/*
 * Collects the inputs a new project is created from: name, location, platform, attribute store,
 * build info and build type. It also gives fixed answers for the optional creation choices, which
 * subclasses override. init must run before the getters are useful, since it fills the fields they
 * return. It reads attributes either from an existing project or from WRBuildDefaultsManager, then
 * derives build info and build type. getProjectHandle and getProjectLocation derive workspace
 * values from the name, and getActiveConfig takes the first entry of getAvailableConfigs, so
 * overriding the latter also changes the former.
 */
package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.core.project.model.WRAttributesStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Base IWRProjectCreationInput implementation.
 *
 * @see IWRProjectCreationInput
 */
public abstract class WRAbstractProjectCreationInput implements
		IWRDefaultProjectCreationInput
{
	
	/** the name of the project*/
	protected String fName = null;
	
	/** the platform */
	protected IWRInstallRegistry.IWRPlatform fPlatform = null;
		
	/** the build defaults*/
	protected StringBuffer fBuildDefaults = null;
	
	/** the attribute store */
	protected IWRAttributesStore fAttributes = null;
	
	/** the build info */
	protected IWRBuildInterfaces.IBuildInfo fBuildInfo = null;
	
	/** the build type */
	protected int fBuildType = 0;
	
	/** the location */
	protected IPath fExternalProjectLocation;
	
	/** the project the build defaults are taken from */
	protected IProject fBuildDefaultsSourceProject = null;
	
	protected static final String DEFAULT_VSB_BASE_LINUX = "/vxworks-7/samples/prebuilt_projects/vsb_vxsim_linux";
	protected static final String DEFAULT_VSB_BASE_WINDOWS = "/vxworks-7/samples/prebuilt_projects/vsb_vxsim_windows";
	
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#init(java.lang.String, java.lang.String, org.eclipse.core.resources.IProject, com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform, java.lang.String)
	 */
	public void init(String name, String externalProjectLocation, IProject defaultsSource, IWRInstallRegistry.IWRPlatform platform, String appType)
	{
		fName     = name;
		// Reset first so that a repeated init with a null or empty location does not keep an
		// earlier path. Both null and "" mean no external location, and getProjectLocation then
		// falls back to the workspace.
		fExternalProjectLocation = null;
		if (externalProjectLocation != null && externalProjectLocation.length() != 0)
		{
			fExternalProjectLocation = new Path(externalProjectLocation);
		}
		fBuildDefaultsSourceProject = defaultsSource;
		fPlatform = platform;
		// With a source project, attributes come from that project's stored properties and
		// fBuildDefaults is not touched, so on a fresh instance getBuildDefaults returns null in
		// this case.
		if (defaultsSource != null)
		{
	        fAttributes = WRResourcePropertyManager.getInstance().getAttributes(defaultsSource);
		}
		else
		{
			// A new buffer is created on each init without a source project; it is passed to
			// getProjectBuildDefaults below and is what getBuildDefaults later returns.
			fBuildDefaults = new StringBuffer();
			
	        // getPlatform, getPlatformType and getBuildDefaultsParams are overridable, so subclass
	        // overrides shape the defaults requested here. fPlatform must already be assigned
	        // above because getPlatform and getPlatformType read it.
	        fAttributes = WRBuildDefaultsManager.getProjectBuildDefaults(
	                 appType,
	        	     getPlatform(),
	        	     getPlatformType(), 
	        	     getBuildDefaultsParams(),
	        	     fBuildDefaults,
	        	     new NullProgressMonitor() );
			
			// An empty store replaces a null result, so this branch always leaves getAttributes
			// non-null for the build info lookup below.
			if (fAttributes == null)
			{
				fAttributes = new WRAttributesStore();
			}
		}
        // Runs after both branches so the build info always matches whichever attribute store was
        // chosen. It reads through getAttributes, so a subclass override of that getter is
        // honoured.
        fBuildInfo = WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(),getAttributes());
        // Build type depends only on platform and appType, not on whether a defaults source
        // project was given.
        fBuildType = WRBuildDefaultsManager.getBuildType(getPlatform(), appType);

		
	}

	/**
	 * @return the install registry platform to use
	 */
	public IWRInstallRegistry.IWRPlatform getPlatform()
	{
		return fPlatform;
	}
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getProjectName()
	*/
	public String getProjectName()
	{
		return fName;
	}
	
	/**
	 * returns  
	 * <0 : version is newer than the one in the installregistry
	 *  0 : version equals the one in the installregistry
	 * >0 : version is lower than the one in the installregistry
	 * 
	 * @param version the version
	 * 
	 * @return 	<0 : version is newer than the one in the installregistry
	 *  		 0 : version equals the one in the installregistry
	 *  		>0 : version is lower than the one in the installregistry
	 */
	protected int checkVersion(String version)
	{
		// A null version or null platform gives -1, the same answer as a version newer than the
		// registry's. Otherwise the sign comes from comparing the platform's registry version
		// against the given one.
		if (version != null && getPlatform() != null)
		{
			IWRInstallRegistry.IWRPackageVersion createVersion = WRInstallRegistryFactory.getPackageVersion(version);
			IWRInstallRegistry.IWRPackageVersion projectIrVersion = WRInstallRegistryFactory.getPackageVersion(getPlatform().getVersion());
			return projectIrVersion.compareTo(createVersion);
		}
		return -1;
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#isSimpleSetup()
	 */
	public boolean isSimpleSetup()
	{
		return false;
	}
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getProjectHandle()
	 */
	public IProject getProjectHandle()
	{
		String name = getProjectName();
		
		// A null or empty name gives null instead of asking the workspace for a handle under an
		// unusable name.
		if (name == null || name.length() == 0)
		{
			return null;
		}
		
		// The workspace root returns a handle whether or not the project exists yet.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);	
	}
	
	
	public String getPlatformType()
	{
		IWRInstallRegistry.IWRPlatform platform = getPlatform();
		// Stays "" when there is no platform.
		String 		sType = "";
		
		if (platform != null) {
			WRPlatformManager pm = WRPlatformManager.getInstance();
			WRPlatformManager.WRPlatformType	  pt = pm.getPlatformType(platform.getSubType()); 
			
			// Prefers the id the platform manager registers for the subtype. Otherwise the raw
			// subtype is used, so a null subtype with no registered type yields null rather than
			// "".
			if (pt != null && pt.getID() != null) 
				sType = pt.getID();
			else
				sType = platform.getSubType();
		}
		
		return sType;
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getProjectLocation()
	 */
	public IPath getProjectLocation()
	{
		IPath result = getExternalProjectLocation();
		if (result == null && getProjectName() != null)
		{
			// Without an external location the project sits under the workspace location, e.g.
			// workspace /ws and name "app" give /ws/app. The result is null when there is neither
			// a location nor a name.
			result = Platform.getLocation().append(getProjectName());
		}

		return result;
	}
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getExternalProjectLocation()
	 */
	public IPath getExternalProjectLocation()
	{
		return fExternalProjectLocation;
	}
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getCreateLinkedFolder()
	 */
	public boolean getCreateLinkedFolder()
	{
		return false;
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getLinkedFolderLocation()
	 */
	public String getLinkedFolderLocation() 
	{
		return null;
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getLinkProject()
	 */
	public boolean getLinkProject() 
	{
		return false;
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getSuperProject()
	 */
	public IProject getSuperProject() 
	{
		return null;
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getLinkedProjects()
	 */
	public IProject[] getLinkedProjects() 
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getBuildDefaultsSourceProject()
	 */
	public IProject getBuildDefaultsSourceProject() 
	{
		return fBuildDefaultsSourceProject;
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getBuildDefaultsParams()
	 */
	public String getBuildDefaultsParams() 
	{
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getBuildType()
	 */
	public int getBuildType()
	{
		return fBuildType; 
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getBuildDefaults()
	 */
	public StringBuffer getBuildDefaults()
	{
		return fBuildDefaults; 
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getAttributes()
	 */
	public IWRAttributesStore getAttributes()
	{
		return fAttributes;
	}
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getBuildInfo()
	 */
	public IWRBuildInterfaces.IBuildInfo getBuildInfo()
	{
		return fBuildInfo;
	}


	/* @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getCreateDefaultBuildTargets() */
	public boolean getCreateDefaultBuildTargets() 
	{
		return false;
	}

	/* @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getRemoveDisabledBuildSpecs() */
	public boolean getRemoveDisabledBuildSpecs() 
	{
		return false;
	}

	/* @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getActiveBuildSpec() */
	public String getActiveBuildSpec() 
	{
		return null;
	}
	
	/*@see com.belretec.pb.core.api.project.IWRProjectCreationInput#getDebugMode()*/
	public Boolean getDebugMode() {
		return Boolean.FALSE;
	}
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getBuildTargetToolName()
	 */
	public String getBuildTargetToolName()
	{
		return null;
	}
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getBuildTargetName()
	 */
	public String getBuildTargetName()
	{
		return null;
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getBuildTargetOutputName()
	 */
	public String getBuildTargetOutputName()
	{
		return null;	
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getPassBuildTarget()
	 */
	public boolean getPassBuildTarget()
	{
		return false;
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getAvailableConfigs()
	 */
	public String[] getAvailableConfigs() 
	{
		// A single config named "Default", which getActiveConfig below then picks as the active
		// one.
		return new String[] { "Default" }; //$NON-NLS-1$
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getActiveConfig()
	 */
	public String getActiveConfig() 
	{
		String[] configs = getAvailableConfigs();
		
		// Goes through the overridable getAvailableConfigs and takes its first entry. A null or
		// empty list from an override yields null.
		if (configs != null && configs.length > 0)
		{
			return configs[0];
		}
		else
		{
			return null;
		}
	}

	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getInternalConfigName()
	 */
	public String getInternalConfigName(String userCfgName) 
	{
		// Config names map to themselves here; subclasses may translate user names to internal
		// ones.
		return userCfgName;
	}
	
	/*
	 * @see com.belretec.pb.core.api.project.IWRProjectCreationInput#getImportDirectory()
	 */
	public String getImportDirectory() 
	{
		return null;
	}
}
