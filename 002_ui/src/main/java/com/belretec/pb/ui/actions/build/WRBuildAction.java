/*
 * An Eclipse workbench action that builds the projects behind the current selection, which may
 * contain both resources and build-target nodes. updateSelection gathers those projects into
 * fProjectsToBuild and enables the action only if each project has a WR builder with build support
 * and no project is on an unavailable platform. run saves editors, clears the build console and
 * hands the list to doRun. doRun first runs dialog-driven checks on the display thread, then adds
 * dependent projects and schedules a user job that calls each builder in each project's build
 * spec. fProjectsToBuild is the state shared between selection handling and running, so
 * updateSelection must have filled it before run is called.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.api.build.WRBuildJob;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourceTreeManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.properties.build.WRGenerateIncludesWizardWrapper;
import com.belretec.pb.ui.wizards.build.WRBuildTargetWizard;
import com.belretec.tcl.core.JTCLException;
import com.belretec.tcl.core.model.tcl.Project;
import com.belretec.tcl.core.model.tcl.TCLProjectManagement;
import com.belretec.ui.jface.WROptionalMessageDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.internal.ide.actions.BuildUtilities;
import org.eclipse.ui.progress.IProgressConstants2;

/**
 * Build action whose enablement and project list come from its own WR-specific selection handling;
 * fKind defaults to an incremental build.
 */
public class WRBuildAction extends BuildAction {

	/**
	 * A type of build; one of the build kind constants defined in
	 * IncrementalProjectBuilder.
	 */
	protected int fKind;

	/**
	 * Mirrors the last value passed to setEnabled; isEnabled answers from this field, not from
	 * superclass state.
	 */
	private boolean fbEnabled = false;
	
	/**
	 * Rebuilt on every selection change and read by run and getActionResources; it stays empty
	 * while the selection is rejected.
	 */
	private final List<IProject> fProjectsToBuild = new ArrayList<IProject>();

	public static final String ID_WRBUILD = "com.belretec.pb.ui.WRBuildAction";

	/**
	 * Creates the action.
	 */
	public WRBuildAction(IShellProvider provider, int type) {
		super(provider, type);
		setId(ID_WRBUILD);
		// Kept so runInBackground can pass the build kind on to doRun.
		fKind = type;
		setText(Messages.WRBuildActions_Build_project);
		setToolTipText(Messages.WRBuildActions_Build_all_in_selected_Projects);
		setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildProject_disabled));
		setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildProject));
		setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildProject));
	}

	public WRBuildAction(IShellProvider provider) {
		// Defaults to an incremental build.
		this(provider, IncrementalProjectBuilder.INCREMENTAL_BUILD);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.BuildAction#getActionResources()
	 */
	@Override
	protected List<IProject> getActionResources() {
		// Returns the live list rather than a copy, so callers see later selection updates.
		return fProjectsToBuild;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.BuildAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection sel) {
		
		// Cleared first so a rejected selection leaves no projects from an earlier selection
		// behind.
		fProjectsToBuild.clear();
		
	    // False here means enablement does not require managed build support.
	    if (!isWRBuildEnabled(sel, false)) {
	    	return false;
	    }

	    // Projects on an unavailable platform cannot be built.
	    for (Iterator<IProject> itPrj = fProjectsToBuild.iterator(); itPrj.hasNext();) {
	    	IProject prj = itPrj.next();
	    	// A project whose platform is the unavailable-platform type disables the action as a
	    	// whole, not just that project.
	    	IWRInstallRegistry.IWRPlatform plt = WRProjectPropertyManager.getInstance().getPlatform(prj);
	    	if ((plt != null) && (plt instanceof IWRInstallRegistry.IWRUnavailablePlatorm)) {
	    		return false;
	    	}
	    }
		
		// Enablement is checked for an incremental build whatever fKind is.
		IProject[] projects = fProjectsToBuild.toArray(new IProject[fProjectsToBuild.size()]);
		return BuildUtilities.isEnabled(projects, IncrementalProjectBuilder.INCREMENTAL_BUILD);
	}
	
	/**
	 * The field is set before super.setEnabled so that listeners notified by the superclass read
	 * the new value through isEnabled.
	 */
	public void setEnabled(boolean enabled) {
		fbEnabled = enabled;
		super.setEnabled(enabled);
	}
	
	public boolean isEnabled() {
		return fbEnabled;
	}
	
	/**
	 * Reads the action's current selection through getSelectedResources and
	 * getSelectedNonResources. A HashSet merges projects reached through several resources or
	 * nodes. Returns false at the first failing project without touching fProjectsToBuild; an
	 * empty selection yields true and adds nothing.
	 */
	protected boolean isWRBuildEnabled(final IStructuredSelection selection, boolean bRequireManagedBuild) {
		
		Set<IProject> prjs = new HashSet<IProject>();        
        
        for (IResource resource : getSelectedResources()) {
        	// getProject gives null for the workspace root, which is skipped.
        	IProject project = resource.getProject();
        	if (project != null) {
        		prjs.add(project);
        	}
        }
		
        for (Object obj : getSelectedNonResources()) {
        	if (obj instanceof WRBuildTargetRootNode) {
        		IProject project = ((WRBuildTargetRootNode)obj).getProject();
            	if (project != null) {
            		prjs.add(project);
            	}
        	}
        	if (obj instanceof WRBuildTargetElementNode) {
        		IProject project = ((WRBuildTargetElementNode)obj).getProject();
            	if (project != null) {
            		prjs.add(project);
            	}
        	}
		}
        
        // Every project needs a WR builder with build support enabled
    	Iterator<IProject> prjIterator = prjs.iterator();
        while (prjIterator.hasNext()) {
        	IProject proj = prjIterator.next();
        		
			// Null when no builder in the project's build spec is a WRAbstractBuilder; that alone
			// disables the action.
			WRAbstractBuilder builder = getBuilder(proj);
			if (builder == null) {
				return false;
			}
			
    		// Builders that do not ask for the check pass without looking at the IWRBuild at all.
    		if (builder.needsCheckForBuildSupport()) {
				IWRBuild bld = WRBuildManager.getInstance().getBuild(proj);
				// Both tests use the active build spec; a missing IWRBuild counts as unsupported.
				if ((bld == null) || (!bld.isBuildSupportEnabled(bld.getActiveBuildSpec()))) {
					return false;
				}
				// Managed build support is only demanded when the caller asks for it.
				if (bRequireManagedBuild && (!bld.isManagedBuildSupportEnabled(bld.getActiveBuildSpec()))) {
					return false;
				}
    		}
        }

		// Projects are added only after every one has passed, so the list is all-or-nothing.
		fProjectsToBuild.addAll(prjs);
		
		return true;
	}
	
	protected void addProjectToBuild(IProject proj) {
		fProjectsToBuild.add(proj);
	}
	
	/**
	 * Delegates to BuildUtilities.saveEditors with a null argument so builders see saved file
	 * contents.
	 */
	protected void saveResources(Collection<IProject> projects) {
		BuildUtilities.saveEditors(null);
	}

	/**
	 * Performs the actual work of running the build.
	 */
	public void run() {
		// Editors are saved and the console cleared before the build job is scheduled.
		saveResources(fProjectsToBuild);
		UIProjectBuildPlugin.getDefault().getConsoleManager().clear(false);
		// The rule and families passed here are ignored by runInBackground below.
		runInBackground(null, ResourcesPlugin.FAMILY_MANUAL_BUILD);
	}
	
	/**
	 * Repeats a build with an explicit kind, project list and arguments, such as those recorded
	 * through setLastBuildAction in doRun; the console is cleared before saving, the reverse of
	 * run.
	 */
	public void runAgain(int kind, final List<IProject> projectList, final Map<String, String> args, String desc) {
		UIProjectBuildPlugin.getDefault().getConsoleManager().clear(false);
		saveResources(projectList);
		doRun(kind, projectList, args);
	}

	/**
	 * Runs the build of the selected projects; rule and job families are ignored.
	 */
	public void runInBackground(ISchedulingRule rule, Object[] jobFamilies) {
		// Uses the action's kind, the selected projects and the global WR build arguments.
		doRun(fKind, fProjectsToBuild, getBuildArgs());
	}

	/**
	 * Returns false to cancel the build. Each dialog runs on the display thread through syncExec,
	 * and its answer comes back through a one-element array because the anonymous Runnable can
	 * only capture final locals.
	 */
	protected boolean runPreBuildChecks(List<IProject> listProj) {
		if (WRAbstractBuilder.isParallelBuildEnabled()) {
			// Stays TRUE unless the dialog is shown and answered with something other than OK.
			final Boolean[] resultHolderJobs = { Boolean.TRUE };	
			Runnable queryParallel = new Runnable() {
						
				// Key under which an answer is stored when the dialog's toggle is checked.
				private final String PARALLELBUILD_KEY = "WRBuild.InfoParallelBuild";

				class WRParallelBuildDialog extends WROptionalMessageDialog {
					public WRParallelBuildDialog(Shell parentShell, String title, String message, String[] buttonLabels, String key) {
						// No message-type icon and default button 0 (OK); getImage below supplies
						// the build-jobs image instead.
						super(parentShell, title, null, message, MessageDialog.NONE, buttonLabels, 0, key, null, true);
					}
					
					public Image getImage() {
						return UIProjectBuildPlugin.getDefault().getImage(PBImageRegistry.ICON_BuildJobsLarge);
					}
				}
				public void run() {
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					
					int result = WROptionalMessageDialog.getDialogResult(PARALLELBUILD_KEY);
					// -1: no answer has been stored yet
					if (result == -1) {
						String message = MessageFormat.format(Messages.WRBuildAction_InfoParallelBuild,
								Integer.toString(WRAbstractBuilder.getNumberOfParallelBuildJobs()) );
						
						WRParallelBuildDialog dialog = new WRParallelBuildDialog(shell,
								Messages.WRBuildAction_ChoiceDialogTitle, message,
								new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, PARALLELBUILD_KEY);
						
						result = dialog.open();
						// Index 0 is OK; Cancel or closing the dialog leaves a non-zero result and
						// stops the build.
						resultHolderJobs[0] = (result == 0);
						if (dialog.getToggleState()) {
							WROptionalMessageDialog.setDialogResult(PARALLELBUILD_KEY,
									result);
						}
					}
				}
			};
			
			// Blocks the calling thread until the dialog has been answered.
			Display.getDefault().syncExec(queryParallel);
			if (!resultHolderJobs[0]){
				return false;
			}
		}
		
		for (Iterator<IProject> itProj = listProj.iterator(); itProj.hasNext();) {

			IProject proj = itProj.next();
			// Projects that no longer exist skip every check but stay in the caller's list.
			if (!proj.exists()) {
				continue;
			}

			boolean bManagedBuild = false;
			IWRBuild bld = WRBuildManager.getInstance().getBuild(proj);
			if (bld != null) {
				bManagedBuild = bld.isManagedBuildSupportEnabled("");
			}

			if (bManagedBuild) {
				// Managed build without build targets: ask the user to add one
				if (WRProjectPropertyManager.getInstance().getBuildTargets(proj).size() == 0) {

					// No question if the project has a *.makefile file
					boolean bStarDotMakefileFound = false;
					// The loop stops at the first file with extension "makefile": "rules.makefile"
					// matches, while "Makefile" has a null extension and does not.
					List<IFile> prjFiles = WRResourceTreeManager.getInstance().getFiles(proj);
					for (int iFile = 0; iFile < prjFiles.size() && !bStarDotMakefileFound; iFile++) {
						String fileExt = prjFiles.get(iFile).getFileExtension();
						if (fileExt != null && fileExt.equals("makefile")) {
							bStarDotMakefileFound = true;
						}
					}

					if (!bStarDotMakefileFound) {
						// 0 lets the build continue and 1 stops it.
						final Integer[] resultHolder = { new Integer(0) };

						Runnable query = new Runnable() {
							public void run() {
								Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

								// Button indices: 0 launches the wizard, 1 is specify manually, 2
								// continues with the build.
								String[] choices = {
										Messages.WRBuildAction_WRTargetCentricTargetsMissing_Launch_wizard,
										Messages.WRBuildAction_Specify_manually,
										Messages.WRBuildAction_Continue_with_build
								};

								String question = MessageFormat.format(
										Messages.WRBuildAction_WRTargetCentricTargetsMissing_Need_to_add_target,
										proj.getName());

								final MessageDialog dialog = new MessageDialog(
										shell,
										Messages.WRBuildAction_ChoiceDialogTitle,
										null,
										question,
										MessageDialog.INFORMATION,
										choices, 0);

								int answer = dialog.open();
								if (answer == 0) {
									WRBuildTargetWizard wiz = new WRBuildTargetWizard();
									wiz.init(PlatformUI.getWorkbench(), new StructuredSelection(proj));
									WizardDialog dlg = new WizardDialog(shell, wiz);
									// Cancelling the wizard stops the build; finishing it lets the
									// build go on.
									if (dlg.open() != Window.OK) {
										resultHolder[0] = new Integer(1);
									}
								} else if (answer == 1 || answer < 0) // dialog closed or 'specify manually': stop the build
								{
									resultHolder[0] = new Integer(1);
								}
							}
						};

						Display.getDefault().syncExec(query);
						if (resultHolder[0].intValue() > 0)
							return false;
					}
				}
			}
		
			boolean bNeedISPGen = false;
			// Any value of this persistent property, even an empty one, marks the project as
			// needing include-path generation.
			QualifiedName needISPGeneration = new QualifiedName("com.belretec.pb.core.build", "CheckForISPGeneration");
			try {
				String prop = proj.getPersistentProperty(needISPGeneration);
				if (prop != null) {
					bNeedISPGen = true;
				}
			} catch (CoreException e) {
			}
			
			// The include question is asked only for managed builds.
			if (bNeedISPGen && bManagedBuild) {				
				// Codes: 0 continues, 1 stops (specify manually or closed), 2 stops because the
				// wizard was cancelled.
				final int[] resultHolder = new int[1];
				Runnable query = new Runnable() {
					public void run() {						
						Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
						
						String[] choices = {
								Messages.WRBuildAction_WRISPCalculationBuildListener_Launch_wizard,
								Messages.WRBuildAction_Specify_manually,
								Messages.WRBuildAction_Continue_with_build
						};
					
						String question = MessageFormat.format(
								Messages.WRBuildAction_WRISPCalculationBuildListener_Need_to_calc_includes,
								proj.getName());

						final MessageDialog dialog = new MessageDialog(
								shell,
								Messages.WRBuildAction_ChoiceDialogTitle,
								null,
								question,
								MessageDialog.INFORMATION,
								choices,
								2);
							
						int answer = dialog.open();						
						if (answer == 0) {
							final boolean bGenerate[] = { Boolean.TRUE };
							if (bGenerate[0]) {
								IWRBuild build = WRBuildManager.getInstance().getBuild(proj);
								if (build != null) {									
									WRGenerateIncludesWizardWrapper wrap = new WRGenerateIncludesWizardWrapper(shell, build);
									int ret = wrap.runWizard();
									if (ret != Window.OK) {
										//if user pressed "Cancel" then
										resultHolder[0] = 2;
									}
								}								
							}
						} else if (answer == 1 || answer < 0) 
							// dialog closed or 'specify manually': stop the build
						{
							resultHolder[0] = 1;
						}
					}
				};
					
				Display.getDefault().syncExec(query);
				// The property is cleared for codes 0 and 1, so only a cancelled wizard (2) asks
				// again on the next build.
				if (resultHolder[0] < 2) {
					// Don't pester user about it again.
					try {
						proj.setPersistentProperty(needISPGeneration, null);
					} catch (CoreException e) {
					}
				}
				// Codes 1 and 2 both cancel the whole build, leaving later projects unchecked.
				if (resultHolder[0] > 0) {
					return false;
				}
			}

		}
		return true;
	}
	
	/**
	 * Refreshes the VSB configuration only when the "BuildMode" argument is exactly "6" and the
	 * project is a "VxWorksSourceBuildProject"; a JTCLException is printed and the build goes on.
	 */
	protected void vsbConfigRefresh(IProject proj, Map <String, String> args) {
		if (args.get("BuildMode") != null) {
			if (args.get("BuildMode").equals(Integer.toString(6))) {		
				if (!proj.exists())
					return;
				
				if (WRProjectPropertyManager.getInstance().getProjectType(proj).equals("VxWorksSourceBuildProject")) {
					Project tclProject = TCLProjectManagement.getProject(proj);
					if (tclProject != null) {
						try {
							tclProject.refreshVSBConfig(false);
						} catch (JTCLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Works on a copy so the checks never change the caller's list. Returns at once if a check
	 * fails, and otherwise after scheduling the job without waiting for the build.
	 */
	protected void doRun(final int kind, final List<IProject> projectList, final Map<String, String> args) {
		List<IProject> projectsToBuild = new ArrayList<IProject>();
		projectsToBuild.addAll(projectList);
		if (!runPreBuildChecks(projectsToBuild)) {
			return;
		}
		
		projectsToBuild.clear();
		// After the checks pass, the copy is replaced by the list with dependent projects added.
		projectsToBuild.addAll(getRecursiveProjectsToBuildExplicit(projectList));
		// Captured so the job can record this action with the console manager.
		final WRBuildAction action = this;		
		
		// The job is named from the action text with mnemonic markers removed.
		Job job = new WRBuildJob(removeMnemonics(getText())) {
			protected IStatus doRunBuild(IProgressMonitor monitor) {				
				IStatus status = null;
				try {
					for (Iterator<IProject> itProj = projectsToBuild.iterator(); itProj.hasNext();) {						
						IProject project = itProj.next();
						vsbConfigRefresh(project, args);
						// The job name and task show the current project, for example "Build
						// Project - foo".
						setName(WRBuildAction.this.getText() + " - " + project.getName());
						monitor.beginTask(WRBuildAction.this.getText() + " - " + project.getName(), IProgressMonitor.UNKNOWN);
						// Each builder in the build spec is called by name, so each runs
						// separately with its own argument map.
						for (ICommand builder : project.getDescription().getBuildSpec()) {
							if (builder.getBuilderName().endsWith("wrbuilder")) {
								// WR builders get the build arguments of this action
								project.build(kind, builder.getBuilderName(), args, monitor);
							} else {
								// Other builders keep their own arguments
								project.build(kind, builder.getBuilderName(), builder.getArguments(),
										monitor);
							}
						}
					}
				} catch (CoreException e) {
					// A CoreException ends the loop, so the remaining projects are not built; its
					// status becomes the job result.
					status = e.getStatus();
				} finally {
					// In the finally block, so the build is recorded even when it failed.
					UIProjectBuildPlugin.getDefault().getConsoleManager().setLastBuildAction(
							action, getName(), projectsToBuild, args, kind);
				}

				// Cancellation is checked only after the loop has finished or broken off.
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				monitor.done();
				return (status == null) ? Status.OK_STATUS : status;
			}
			protected String getTaskName() {
				return WRBuildAction.this.getText();
			}
		};
		// Shows the job's progress on the taskbar icon where the platform supports it.
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);

		// A user job shows progress to the user; schedule returns at once.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * For each listed project, its recursive dependencies from WRProjectStructureManager come
	 * first and then the project itself; for [A] with A depending on B this gives [B, A]. No
	 * duplicates are removed.
	 */
	protected List<IProject> getRecursiveProjectsToBuildExplicit(final List<IProject> projectList) {
		final List<IProject> recursiveProjectsToBuild = new ArrayList<IProject>();
		
		for (Iterator<IProject> itProjectToBuild = projectList.iterator(); itProjectToBuild.hasNext();) {
			IProject project = itProjectToBuild.next();
			recursiveProjectsToBuild.addAll(WRProjectStructureManager.getInstance().getRecursiveProjectsToBuild(project));
			recursiveProjectsToBuild.add(project);
		}
		return recursiveProjectsToBuild;
	}

	protected Map<String, String> getBuildArgs() {
		// Arguments come from the shared WRAbstractBuilder map, not from this action.
		return WRAbstractBuilder.getWBBuildArgsMap();
	}
	
	/**
	 * For each build command, finds the "builders" extension contributed to
	 * org.eclipse.core.resources under that builder name and creates a new instance from its "run"
	 * attribute. Returns the first instance that is a WRAbstractBuilder, and null if there is none
	 * or a CoreException occurs.
	 */
	private WRAbstractBuilder getBuilder(IProject project) {		
		try {
			IProjectDescription desc = project.getDescription();
			ICommand[] commands = desc.getBuildSpec();
			for (ICommand cmd : commands) {	
				IExtension extension = Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.resources",
						"builders", cmd.getBuilderName());
				if (extension != null) {
					IConfigurationElement []configs = extension.getConfigurationElements();
					// Only the first configuration element of the extension is tried.
					if (configs.length > 0) {
						Object builder = configs[0].createExecutableExtension("run");
						if (builder != null && builder instanceof WRAbstractBuilder) {
							return (WRAbstractBuilder)builder;								
						} 						
					}
				}
			}
		} catch (CoreException e) { }
		return null;
	}
}
