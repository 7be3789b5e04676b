package com.belretec.pb.core.api.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Interface to deal with a WindRiver project specific build tasks
 */
public interface IWRBuild {
  /**
   * @return the project which this IWRBuild belongs to
   */
  public IProject getProject();

  /**
   * Checks whether build support is enabled for the given build spec.
   * @param buildSpec the name of the build spec
   * @return true if build support is enabled
   */
  public boolean isBuildSupportEnabled(String buildSpec);
  
   /**
    * Checks whether user build support is enabled for the given build spec.
    * @param buildSpec the name of the build spec
    * @return true if user build support is enabled
    */
   public boolean isUserBuildSupportEnabled(String buildSpec);
   
   
   /**
    * Checks whether managed build support is enabled for the given build spec.
    * @param buildSpec the name of the build spec
    * @return true if managed build support is enabled
    */
   public boolean isManagedBuildSupportEnabled(String buildSpec);
   
  /**
   * Returns the IBuildInfo which corresponds to the build data
   * stored in persisted properties and may be used to inspect build data which is
   * actually stored in the workspace
   * @return the IBuildInfo
   */
  public IWRBuildInterfaces.IBuildInfo getBuildInfo();

  /**
   * Returns a copy of the IBuildInfo which corresponds to the build data
   * stored in persisted properties which is independent from the build data
   * stored in the workspace
   * @return the copied IBuildInfo or <code>null</code> if none exists
   */
  public IWRBuildInterfaces.IBuildInfo getBuildInfoCopy();

  /**
   * Retrieves the IBuildInfo for the given build target element that allows to get and
   * set its build data.
   * @param source the build target element
   * @return the requested IBuildInfo or <code>null</code>
   */
  public IWRBuildInterfaces.IBuildInfo getBuildInfo(IWRBuildTargetElement source);

  /**
   * Retrieves a copied IBuildInfo for the given build target element that allows to get and
   * set its build data.
   * @param source the build target element
   * @return the requested copied IBuildInfo or <code>null</code>
   */
  public IWRBuildInterfaces.IBuildInfo getBuildInfoCopy(IWRBuildTargetElement source);

  /**
   * Changes the active build-spec
   * @param buildSpecName the name of the new active Build-Spec
   */
  public void setActiveBuildSpec(String buildSpecName);

  /**
   * Returns the name of the active build-spec
   * @return the name of the active build-spec
   */
  public String getActiveBuildSpec();
  
  /**
   * Returns the debug mode state.
   * @return debug mode state
   */
  public boolean getDebugMode();

  /**
   * Sets the debug mode state returned by getDebugMode.
   */
  public void setDebugMode(boolean debugMode);


  /**
   * Returns the source code directory.
   * @param absolute indicates if absolute path is wanted
   * @return the source code directory
   */
  public IPath getSourceDir(boolean absolute);

  /**
   * Returns the redirected build root directory 
   * @return the redirected build root directory 
   */
  public IPath getRedirectionRootDir();

  /**
   * Returns the location of the makefiles in the currently active build specification
   * @return the location of the makefiles
   */
  public String getMakefileDir();

  /**
   * Returns the location of the makefiles in the given build specification
   * @param buildSpec the name of the build specification
   * @return the location of the makefiles
   */
  public String getMakefileDir(String buildSpec);

  /**
   * Generates the makefiles for this project; verbose selects more detailed output, and the
   * boolean result reports the outcome.
   */
  public boolean generateMakefiles(boolean verbose) throws CoreException;
  
  /**
   * The javadoc for getBuildCommand sits between the modifier and the return type, but still
   * applies to this method.
   */
  public  /**
   * Gets the commandline which corresponds to the currently active Build-Spec
   * @return the commandline to execute the build
   */
  String getBuildCommand();

  /**
   * Gets the commandline which would correspond to the specified Build Spec
   * if it was made the active one
   * @param buildSpec the name of the build spec
   * @param verbosity the Console Output verbosity level
   * @return the commandline
   */
  public String getBuildCommand(String buildSpec, int verbosity);

  /**
   * Returns a (potentially empty) list of child targets of the given
   * build target or <code>null</code>
   * @param element the build target the children are wanted for
   * @return a (potentially empty) list of child targets
   */
  public List<IWRBuildTargetElement> getChildren(IWRBuildTargetElement element);

  /**
   * Gets all files which are associated with the given build target.
   * Files may be derived or they may be not. It can only be assumed
   * that the files are related to the Target.
   * @param target the build target
   * @return array of files or <code>null</code>
   */
  public IFile[] getTargetContents(IWRBuildTargetElement.IWRBuildTarget target);

  /**
   * Gets all BuildTargetElements (ProgramBuilder specific) from a Resource/Class
   * @param resource the resource
   * @return containing all BuildTargetElements (ProgramBuilder specific)
   */
  public IWRBuildTargetElement[] getBuildTargetElements(IFile resource);
  
  /**
   * Get the full qualified passed target values in the given PB target name
   * @param targetName
   * @return list of full qualified passed targets
   */
  public List<String> getFullQualifiedPassedTargets(String targetName);
  
  
  /**
   * Hold gathered data about a given buildtarget (for external builder)
   * of specified build spec.
   */

  public interface ITargetInfo {

    /**
     * Returns the build command
     * @return the build command
     */
    public String getBuildCommand();

    /**
     * Returns the build working directory
     * @return the build working directory
     */
    public String getBuildWorkingDir();

    /**
     * Returns the build info for  given build target element on given buildSpec
     * @return buildInfo
     */

    public IWRBuildInterfaces.IBuildInfo getBuildInfo();

    /**
     * hold the build tool name for a given buildInfo
     * @return buildToolName
     */

    public String getBuildToolName();

    /**
     * hold the build tool for a given buildInfo
     * @return the build tool
     */
    public IWRBuildInterfaces.IBuildTool getBuildTool();

    /**
     * The Output root
     * @return the output root
     */
    public String getOutputRoot();

    /**
     * The output in case of LIBRARY TARGET
     * @return the output
     */
    public String getOutput();

    /**
     * The converted name
     * @return the converted name
     */
    public String getConvertedName();

    /**
     * Returns a (potentially empty) list of child targets of the current element target
     * or <code>null</code>
     * @return a (potentially empty) list of child targets
     */
    public List<IWRBuildTargetElement> getChildren();

  }

  /**
   * Get additionnal data for Builders
   * @param targetName the name of the build target
   * @param buildSpec the name of the build spec
   * @return the target info
   */

  public  ITargetInfo getTargetInfo(String targetName, String buildSpec);

}
