/*
 * Cancels a running build job, tracking one job at a time. A job-change listener, registered in
 * the constructor, captures the first running job of the WR build family or the manual build
 * family and enables the action. When that job finishes, the reference is cleared and a UI job 100
 * ms later rescans for other build jobs. updateEnablement also runs once at construction, so a
 * build already running is found.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.WRBuildJob;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.progress.WorkbenchJob;

public class WRCancelBuildAction extends Action
{
	/**
	 * The field is volatile because job-manager threads write it while run reads it.
	 */
	protected volatile Job fBuildJob = null;
	private JobChangeAdapter fListener = null;
	
	public WRCancelBuildAction(String text)
	{
		super(text);
		fListener = new JobChangeAdapter() {
			public void running(IJobChangeEvent event) {
				// While a job is tracked, later build jobs are ignored; they are picked up by the
				// rescan after it finishes.
				if (fBuildJob != null)
					return;
				Job job = event.getJob();				
				if (job.belongsTo(WRBuildJob.class) || 
					job.belongsTo(ResourcesPlugin.FAMILY_MANUAL_BUILD)) {
					fBuildJob = job;
					setEnabled(true);
				}
			}
			public void done(IJobChangeEvent event) {
				if (event.getJob() == fBuildJob) {
					fBuildJob = null;
					// The rescan runs as a WorkbenchJob, so updateEnablement and setEnabled run on
					// the UI thread.
					Job j = new WorkbenchJob("") { //$NON-NLS-1$
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// ensure action is properly enabled if another Job with same family is running
							updateEnablement();
							return Status.OK_STATUS;
						}
					};
					j.schedule(100);
				}
			}
		};
		updateEnablement();
		Job.getJobManager().addJobChangeListener(fListener);
	}
	
	protected void updateEnablement() {
		// handle manual build job first
		Job[] buildJobs = Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD);
		if (buildJobs.length == 0)
			// otherwise look for WR build jobs
			buildJobs = Job.getJobManager().find(WRBuildJob.class);
		if (buildJobs.length > 0)
		{
			fBuildJob = buildJobs[0];
			setEnabled(true);
			return;
		}
		setEnabled(false);		
	}

	@Override
	protected void finalize() throws Throwable
	{
		// The listener is removed here; until then the job manager keeps a reference to it.
		Job.getJobManager().removeJobChangeListener(fListener);
		super.finalize();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run()
	{
		// Cancels only the tracked job; other running build jobs continue.
		if (fBuildJob != null)
			fBuildJob.cancel();
	}
}
