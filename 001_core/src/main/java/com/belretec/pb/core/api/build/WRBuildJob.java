/*
 * Runs a build job only once no manual build is running, then hands over to the subclass's
 * doRunBuild. While it waits, a job with a scheduling rule yields that rule and sleeps 100 ms when
 * no other job takes it. A job without a rule joins the manual-build family instead. Once
 * buildOngoing finds no manual build, the job marks itself started, and belongsTo then reports it
 * as a manual-build job. Other WRBuildJobs and joiners therefore wait for it in turn.
 */
package com.belretec.pb.core.api.build;

import com.belretec.runtime.utils.WRIndeterminateProgressMonitor;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job which waits until no manual build is ongoing and then runs its build
 *
 */
public abstract class WRBuildJob extends Job {
  /**
   * Volatile because belongsTo reads it on other threads while run sets it.
   */
  private volatile boolean fBuildStarted;

  protected WRBuildJob(String name) {
    super(name);
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    IProgressMonitor theMonitor = monitor;
    theMonitor.beginTask(getTaskName(), IProgressMonitor.UNKNOWN);
    while (true) {
      if (!buildOngoing() || theMonitor.isCanceled())
        break;
      // Each wait pass gets a fresh sub-monitor worth one unit of the unknown total.
      theMonitor = new SubProgressMonitor(monitor, 1);
      try {
        if (getRule() != null) {
          Job blocking = yieldRule(theMonitor);
          if (monitor.isCanceled())
            return Status.CANCEL_STATUS;
          if (blocking == null) {
            // no other job took the rule, avoid busy waiting
            Thread.sleep(100);
          }
        } else
          Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, theMonitor);
      } catch (OperationCanceledException e) {
        return Status.CANCEL_STATUS;
      } catch (InterruptedException e) {
        return Status.CANCEL_STATUS;
      } 
      theMonitor.done();
      if (monitor.isCanceled())
        return Status.CANCEL_STATUS;
    }
    if (monitor.isCanceled())
      return Status.CANCEL_STATUS;
    theMonitor = new WRIndeterminateProgressMonitor(monitor);
    return doRunBuild(theMonitor);
  }

  private boolean buildOngoing() {
    // Locking on the class makes the check and the mark atomic across all instances, so two
    // waiting jobs cannot both see no build and start together.
    synchronized (WRBuildJob.class) {
      boolean result = Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length > 0;
      fBuildStarted = !result;
      return result;
    }
  }

  @Override
  public final boolean belongsTo(Object family) {
    // Every instance also belongs to the WRBuildJob.class family, so all of them can be found or
    // joined at once.
    if ((fBuildStarted && ResourcesPlugin.FAMILY_MANUAL_BUILD == family) ||
        WRBuildJob.class == family)
      return true;
    return false;
  }

  protected abstract String getTaskName();

  protected abstract IStatus doRunBuild(IProgressMonitor theMonitor);
}
