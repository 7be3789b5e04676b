/*
 * Starts and stops the core plug-in and keeps one shared instance for getDefault. On start it
 * points the WIND_HOME, WS_ROOT_DIR and SRC_ROOT_DIR workspace path variables at their locations,
 * writes back the workspace description, and reads the two trace flags. It then starts the project
 * model and schedules a background job that migrates the workspace projects. Stop shuts the model
 * down and clears the shared instance. The trace methods write debug output only when the flag
 * read at start is set.
 */
package com.belretec.pb.core;

import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.model.WRProjectModel;
import com.belretec.runtime.activator.WRAbstractPlugin;
import com.belretec.runtime.jni.Env;
import com.belretec.runtime.utils.UtilityEnvironment;

import java.io.File;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

public class CorePBPlugin extends WRAbstractPlugin {

  // The plug-in ID
  public static final String PLUGIN_ID = "com.belretec.pb.core"; //$NON-NLS-1$
  
  // The shared instance
  private static CorePBPlugin plugin;
  
  /**
   * Set only in start, so a debug slot changed later has no effect until the plug-in is started
   * again.
   */
  private static boolean fTraceModel = false;
  private static boolean fTraceTiming = false;

  /**
   * The constructor
   */
  public CorePBPlugin() {
  }

  /**
   * Returns the shared instance
   *
   * @return the shared instance
   */
  public static CorePBPlugin getDefault() {
    return plugin;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);

    // Published after super.start, so getDefault returns null before start and again after stop.
    plugin = this;

    // Expands the $WIND_HOME variable; the result must be non-null, since the checks below call
    // length on it.
    String windHome = WindUtils.expandPath( null,
        "$WIND_HOME");//$NON-NLS-1$

    // On Windows a bare drive letter such as c: gets a trailing slash
    if (UtilityEnvironment.isWindowsHost()
        && windHome.length() == 2
        && windHome.charAt(1) == ':')
      windHome += "/";//$NON-NLS-1$

    // getCanonicalPath can throw IOException, which is not caught here and leaves start early.
    IPath wrHomeLocation = new Path(new File (windHome)
      .getCanonicalPath());

    // A CoreException is logged and start goes on, so one bad variable does not block the rest.
    try {
      ResourcesPlugin.getWorkspace().getPathVariableManager().
        setURIValue("WIND_HOME", URIUtil.toURI(wrHomeLocation)); //$NON-NLS-1$

    } catch(CoreException e) {
       logError(e.getStatus().getMessage(),e);
    }
	  
    IPath wsRootLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    try {
      ResourcesPlugin.getWorkspace().getPathVariableManager().
      setURIValue("WS_ROOT_DIR", URIUtil.toURI(wsRootLocation)); //$NON-NLS-1$

    } catch(CoreException e) {
       logError(e.getStatus().getMessage(),e);
    }

    // SRC_ROOT_DIR is taken from the environment, if it is set there
    IPath srcRootLocation = null;
    // When the environment lacks the variable, the location stays null and is passed on as is.
    String srcRootDir = Env.getEnv("SRC_ROOT_DIR"); //$NON-NLS-1$
    if (srcRootDir != null)
      srcRootLocation = new Path(srcRootDir);
    try {
       ResourcesPlugin.getWorkspace().getPathVariableManager().
      setURIValue("SRC_ROOT_DIR", URIUtil.toURI(srcRootLocation)); //$NON-NLS-1$

    } catch(CoreException e) {
       logError(e.getStatus().getMessage(), e);
    }
	  
	  // Reads the auto-build flag and writes the description back with the same value; a failure
	  // is ignored.
	  boolean autoBuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
	  IWorkspaceDescription wsd =ResourcesPlugin.getWorkspace().getDescription();
	  wsd.setAutoBuilding(autoBuild);
	  try {
		ResourcesPlugin.getWorkspace().setDescription(wsd);
	} catch (CoreException e) { // Do nothing if it fails
	}

	  fTraceModel = getDebugManager().isDebugSlotEnabled(0, "debug/project/model"); //$NON-NLS-1$
	  fTraceTiming = getDebugManager().isDebugSlotEnabled(0, "debug/project/timing"); //$NON-NLS-1$
	  
	  // The model is started before the migration job is scheduled.
	  WRProjectModel.getInstance().startup();

	  // Migrates the workspace projects in the background
	  Job job = new Job("Initializing workspace") {
		  
		  @Override
		  protected IStatus run(IProgressMonitor monitor) {
			  WRProjectPropertyManager.getInstance().migrateProjects(monitor, null);
			  return Status.OK_STATUS;
		  }
	  };
	  // With the workspace root as its rule, the job does not run at the same time as other jobs
	  // whose rules conflict with the root.
	  job.setRule(ResourcesPlugin.getWorkspace().getRoot());
	  job.setUser(false);
	  job.schedule();
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception {

	// The model is shut down while the shared instance is still set, before the bundle itself
	// stops.
	WRProjectModel.getInstance().shutdown();

    plugin = null;

    super.stop(context);
  }

  public static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
	}
  
  /**
   * Checks the cached flag first, so no message is built for debug output when tracing is off.
   */
  public void traceModel(String message) {
	  if (fTraceModel) {
		  debug(message, 
				  0, 
				  "debug/project/model", //$NON-NLS-1$
				  2, 
				  null);
	  }
  }

  public void traceTiming(String message) {
	  if (fTraceTiming) {
		  debug(message, 
				  0, 
				  "debug/project/timing", //$NON-NLS-1$
				  2, 
				  null);
	  }
  }
}
