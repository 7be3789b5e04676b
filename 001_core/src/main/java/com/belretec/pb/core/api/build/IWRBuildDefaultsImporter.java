package com.belretec.pb.core.api.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.IWRAttributesStore;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface to add the capability to any plugin to query data from
 * the default.build file.
 */
public interface IWRBuildDefaultsImporter {

	/**
	 * Key names used when importing build targets from defaults; the values are stored keys, so
	 * renaming them changes what is read and written.
	 */
	public static final String CREATE_BUILDTARGETS = "Create_BuildTargets";
	/** Additional comment to describe the Buildtarget contents */
	public static final String CREATE_BUILDTARGET_CONTENTS = "Contents";
	/** name of the BuildTool attribute */
	public static final String CREATE_BUILDTARGET_BUILDTOOL = "BuildTool";
	/** Hold the full qualified target name for WRMAKE TOOL*/
	public static final String CREATE_BUILDTARGET_PASSED="Passed";

    /**
   * Fill given IWRAttributesStore with default preferences, add a name and return the result
   * to caller.
   * @param projectName the name of the project targetting those preferences
   * @param platform the platform ID
   * @param monitor optional progress monitor or <code>null</code>
   * @return the IWRAttributesStore with required preferences
   */
  public IWRAttributesStore generatePreferenceBuildDefaults(String projectName, IWRInstallRegistry.IWRPlatform platform, IProgressMonitor monitor);

  /**
   * Fill given IWRAttributesStore with projects preferences containing a list of existing buildspec and
   * effectives preferences for all of them
   *
   * @param projectName the name of the project
   * @param platform the platform ID
   * @param monitor optional progress monitor or <code>null</code>
   * @param defaultBuildSpec preference based on default buildspec
   * @param defaultDerivedDataRoot derived data root preference
   * @param errmesg information about errors when searching the build defaults are collected there
   * @return the IWRAttributesStore filled with the build preferences
   */

  public IWRAttributesStore generateProjectBuildDefaults(String projectName,
                                                         IWRInstallRegistry.IWRPlatform platform,
                                                         IProgressMonitor monitor, String defaultBuildSpec,
                                                         String defaultDerivedDataRoot,
                                                         StringBuffer errmesg);

  /**
   * Fill given IWRAttributesStore with sample preferences containing a list of existing buildspec and
   * effectives for all of them listed
   *
   * @param projectName the name of the project
   * @param platform the platform ID
   * @param monitor optional progress monitor or <code>null</code>
   * @param defaultBuildSpec preference based on default buildspec
   * @param defaultDerivedDataRoot derived data root preference
   * @param errmesg information about errors when searching the build defaults are collected there
   * @return the IWRAttributesStore filled with the build preferences
   */

  public IWRAttributesStore generateSampleBuildDefaults(
                                                        String projectName,
                                                        IWRInstallRegistry.IWRPlatform platform,
                                                        IProgressMonitor monitor,
                                                        String defaultBuildSpec,
                                                        String defaultDerivedDataRoot,
                                                        StringBuffer errmesg);

  /**
   * Load a sample IWRAttributesStore (from .project) with sample preferences containing a list of existing buildspec and
   * effectives for all of them listed
   *
   * @param monitor optional progress monitor or <code>null</code>
   * @param projAttr the IWRAttributesStore filled with the sample
   * @param sampleFile the file the store has to be loaded from
   * @param searchDirs the directories to search
   * @return the IWRAttributesStore loaded with the sample information
   */
  public IWRAttributesStore loadSampleBuildDefaults (IProgressMonitor monitor,IWRAttributesStore projAttr, File sampleFile, List<String> searchDirs);
}
