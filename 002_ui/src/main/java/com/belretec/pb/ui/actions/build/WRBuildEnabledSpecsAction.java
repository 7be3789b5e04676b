/*
 * Builds the single selected project once for each build spec enabled on it. isWRBuildEnabled
 * narrows the inherited check to managed builds on exactly one project whose platform type allows
 * such builds for its project type. doRun schedules a user job that works out the spec list for
 * each project. For each builder whose name ends in wrbuilder, the job sets each spec active in
 * turn and builds, then restores the previous active spec; other builders build once. The job
 * finally records itself as the last build action with the console manager.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildJob;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.progress.IProgressConstants2;

public class WRBuildEnabledSpecsAction extends WRBuildAction {


    /**
     * The Action constructor.
     * 
     * @param provider:
     *            the IShellProvider used for show error messages e.t.c.
     */
    public WRBuildEnabledSpecsAction(IShellProvider provider) {
        super(provider);
        setText(Messages.WRBuildActions_Build_enabled_specs);
        setToolTipText(Messages.WRBuildActions_Build_enabled_specs_tooltip);
        setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildProject_disabled));
        setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildProject));
        setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildProject));
	}
    
    @Override
    protected boolean isWRBuildEnabled(IStructuredSelection selection, boolean bRequireManagedBuild) {
        // The inherited test is always asked to require a managed build, whatever
        // bRequireManagedBuild the caller passed.
        if (false == super.isWRBuildEnabled(selection, true)) {
            return false;
        }
        
        if (1 != getActionResources().size()) {// exactly one project required        
            return false;
        }
        
        // only enable if the platform type supports WR builds for this project type
        IProject project = getActionResources().get(0);

        IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
        // With no platform, or with a sub-type the platform manager doesn't know, the action stays
        // enabled; only a known type that rejects the project type disables it.
        if (null != platform) {
            String platformSubType = platform.getSubType();
            WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);
            if (null != platformType && !platformType.isWRBuildEnabled(WRProjectPropertyManager.getInstance().getProjectType(project))) {
                return false;
            }
        }
        
        return true;
    }    

    protected void doRun(int kind, List<IProject> projectList, final Map<String, String> args) {
        // The job runs later on its own copy of the given list.
        final List<IProject> projectsToBuild = new ArrayList<IProject>();
        projectsToBuild.addAll(projectList);
        final WRBuildAction action = this;
        Job job = new WRBuildJob(removeMnemonics(getText())) {

			@Override
			protected IStatus doRunBuild(IProgressMonitor monitor) {
				IStatus status = null;
				
				String oldActiveSpec = null;
				IWRBuild bld = null;
				
				try {
					Iterator<IProject> itProj = projectsToBuild.iterator();
					while (itProj.hasNext()) {
						IProject project = itProj.next();
						setName(WRBuildEnabledSpecsAction.this.getText() + " - " + project.getName()); //$NON-NLS-1$
						// -1 is IProgressMonitor.UNKNOWN, so progress shows without a known amount
						// of work.
						monitor.beginTask(WRBuildEnabledSpecsAction.this.getText() + " - " + project.getName(), -1); //$NON-NLS-1$
						bld = WRBuildManager.getInstance().getBuild(project);
						ArrayList<String> specs = new ArrayList<String>();
						
			            List<String> enabledSpecs = WRBuildManager.getInstance().getEnabledBuildSpecs(
			                                        WRResourcePropertyManager.getInstance().getReadOnlyLeveledAttributes(project));
			            // All expands to every spec in the build info. None returns a warning at
			            // once, so later projects in the list are not built, though the finally
			            // block still records the action.
			            if (enabledSpecs.contains("All")) {
			                specs.addAll(Arrays.asList(bld.getBuildInfo().getBuildSpec()));
			            } else if (enabledSpecs.contains("None")) {
			                return new Status(IStatus.WARNING, "com.belretec.pb.ui", Messages.WRBuildActions_Build_enabled_specs_no_specs_enabled);
			            } else {
			                specs.addAll(enabledSpecs);
			            }
						
						/*
						 * If a project's builder id is WrBuilder, means the actual builder is WRBuilder,
						 * but when running actual build process through the instance of WRBuilder, we have to 
						 * make multi specs build to take effect
						 */
						ICommand[] builders = project.getDescription().getBuildSpec();
						for (int j = 0; j < builders.length; j++) {
							ICommand builder = builders[j];
							// Each matching builder is run once per enabled spec with the action's
							// args, between a temporary batch-notification start and end for the
							// project.
							if(builder.getBuilderName().endsWith("wrbuilder")){  //$NON-NLS-1$
								
								//Start Batch Notification temporary
								WRBuildManager.batchNotificationStartTemporary(project);
								
								//Save old active build spec
								oldActiveSpec = bld.getActiveBuildSpec();
								//Build each build spec enabled
								Iterator<String> itSpecs = specs.iterator();
								while(itSpecs.hasNext()){
									        	
									String buildSpec = itSpecs.next(); 
									bld.setActiveBuildSpec( buildSpec);
									// Each build sees the spec set just before it; with specs [A,
									// B] the builder runs twice, first with A active, then with B.
									project.build(kind, builder.getBuilderName(), args, monitor);
								}
								//Restore old active build spec
								bld.setActiveBuildSpec( oldActiveSpec);
								// Clearing the saved spec tells the finally block that the restore
								// is done, so it is not repeated.
								oldActiveSpec = null;
								
								//End Batch Notification
								WRBuildManager.batchNotificationEnd(project);
								
							}else{
								// Other builders run once with their own stored arguments, not the
								// action's args.
								project.build(kind, builder.getBuilderName(), builder.getArguments(), monitor);
							}
						}
					}
				} catch (CoreException e) {
					// A CoreException ends the loop over projects, and its status becomes the job
					// result.
					status =  e.getStatus();
				} finally{
				    // note: must restore the spec even when an exception occurs  
					if(oldActiveSpec != null){
						// Reached only when an exception left a spec switch unfinished: the old
						// spec is put back and the batch notification is closed.
						bld.setActiveBuildSpec( oldActiveSpec);
						WRBuildManager.batchNotificationEnd(bld.getProject());
					}
					UIProjectBuildPlugin.getDefault().getConsoleManager().setLastBuildAction(action, getName(), projectsToBuild, args, kind);
					
				}				

				// Cancellation is reported by throwing after cleanup rather than as a returned
				// status.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				monitor.done();
				return (status == null) ? Status.OK_STATUS : status;
			}

			@Override
			protected String getTaskName() {
				return WRBuildEnabledSpecsAction.this.getText();
			}
        	
        };
        // A user job shows its progress to the user, and the property also puts that progress on
        // the taskbar icon.
        job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
        job.setUser(true);
        job.schedule();
    }
}
