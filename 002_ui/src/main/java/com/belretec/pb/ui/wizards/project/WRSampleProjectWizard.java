/*
 * Runs a project wizard that creates a project from a chosen sample template. createPages builds
 * the target OS page, then the template selection page, then the command page. Changing the
 * template or platform refreshes only those pages whose controls already exist. On finish, build
 * defaults are resolved from the template, and a creation strategy from the project type creates
 * the project inside a workspace operation. Background jobs then apply the template's slots to the
 * new project and, when the template names targets, build it. Configuration lists fall back from
 * build info to compiler inspection settings to "Default".
 */
package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRTemplateProject;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.api.project.WRSampleProjectCreationStrategy;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.jface.TriggeredProgressMonitorDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * This class describes the sample project creation wizard.
 * 
 */
public class WRSampleProjectWizard extends WRProjectWizard 
{
	protected WRTemplateSelectionWizardPage fTemplatePage = null;
	protected WRSampleCommandWizardPage fCommandPage = null;
	/**
	 * The selected sample; while it is null, finish returns false, build defaults fall back to an
	 * empty store, and no post-creation jobs run.
	 */
	protected IWRTemplateProject fTemplate = null;
	
	public void setTemplate(IWRTemplateProject template) {
		fTemplate = template;
		// setTemplate may run before the pages are created, so the command page is refreshed only
		// once its control exists.
		if ((fCommandPage != null) && (null != fCommandPage.getControl()))
		{
			fCommandPage.updatePage();
		}
	}	
	
	public IWRTemplateProject getTemplate() {
		return fTemplate;
	}
	
	/**
	 * With no configuration element or id the result is "ApplicationProject". If the project type
	 * is null or accepts any type in the sample wizard, the template's non-empty type is used, or
	 * "" when there is none. Otherwise the project type's own ID is returned. For example, a
	 * template of type "LibProject" under such a type yields "LibProject".
	 */
	public String getProjectType(){
		if (null != getConfigurationElement())
		{
			String id = getConfigurationElement().getAttribute("id"); //$NON-NLS-1$
			if (null != id)
			{
				WRPlatformManager.WRProjectType projectType = getProjectTypeType();
				if ((null == projectType) || projectType.supportsAnyProjectTypeInSampleWizard())
				{
					if (fTemplate != null)
					{
						String sampleType = fTemplate.getProjectType();
						if ((sampleType != null) && (sampleType.length() != 0))
							return sampleType;
					}
					return ""; //$NON-NLS-1$
				}
				return projectType.getID();
			}
		}
		return "ApplicationProject"; //$NON-NLS-1$
	}

	/**
	 * Returns null when there is no project type or it offers no sample strategy, and
	 * doPerformFinish then skips creation. A sample strategy also receives the current template
	 * before it is returned.
	 */
	protected WRProjectCreationStrategy getProjectCreationStrategy() {
		WRPlatformManager.WRProjectType projectType = getProjectTypeType ();
		if (null != projectType)
		{
			WRProjectCreationStrategy creationStrategy = projectType.getSampleProjectCreationStrategy();
			if (null != creationStrategy)
			{
				creationStrategy.setInput (this);
				if (creationStrategy instanceof WRSampleProjectCreationStrategy)
					((WRSampleProjectCreationStrategy)creationStrategy).setTemplate (fTemplate);
				return creationStrategy;
			}
		}
		return null;
	}

	public String getCategoryId()
	{
		return null;
	}    
 	
	/**
	 * The stored platform changes through the superclass, and then the template page is refreshed
	 * and the command page data reinitialized, but only for pages whose controls exist.
	 */
	protected void setPlatform(IWRInstallRegistry.IWRPlatform platform) {
		super.setPlatform(platform);
		if ((fTemplatePage != null) && (null != fTemplatePage.getControl()))
		{
			fTemplatePage.updatePage();
		}
		if ((fCommandPage != null) && (null != fCommandPage.getControl()))
		{
			fCommandPage.initializeData();
		}
	}
    
	/**
	 * Initializes the wizard and sets its window title.
	 * @param workbench  The workbench.
	 * @param selection  The selection to be used to populate fields if this is used
	 *    for a new project.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		super.init(workbench, selection);
		setWindowTitle (Messages.WRSampleProjectWizard_New_Project_Sample);
	}
	
	public void createPages ()
	{
		doCreateTargetOSPage ();

		fTemplatePage = new WRTemplateSelectionWizardPage ("templateSelectionWizardPage"); //$NON-NLS-1$
		fTemplatePage.setTitle (Messages.WRSampleProjectWizard_Sample_Project_Template);
		fTemplatePage.setDescription (Messages.WRSampleProjectWizard_Select_a_sample_project_template);
		addPage (fTemplatePage);

		createCommandPage ();
	}

	protected void createCommandPage()
	{
		fCommandPage = new WRSampleCommandWizardPage ("sampleCommandWizardPage"); //$NON-NLS-1$
		fCommandPage.setTitle (Messages.WRSampleProjectWizard_Sample_Project_Command);
		fCommandPage.setDescription (Messages.WRSampleProjectWizard_Provide_sample_project_command_parameters);
		addPage (fCommandPage);
	}

	/**
	 * Runs the sample build-defaults lookup from the template's location and properties file in
	 * the wizard container. Before a container exists, it runs in a new progress dialog on the
	 * wizard shell or the active workbench window shell. The one-element array carries the result
	 * out of the anonymous runnable. Interruption or failure gives null, and any null result
	 * becomes an empty attributes store, so callers always receive a store.
	 */
	protected IWRAttributesStore getBuildDefaults (StringBuffer buildDefaults)
	{
		IWRAttributesStore attributes = null;
		if (fTemplate != null)
		{
			final IWRAttributesStore [] result = new IWRAttributesStore [1];
			result [0] = null;
			IRunnableWithProgress runnable = new IRunnableWithProgress () {
				public void run (IProgressMonitor monitor)
				{
					result [0] = WRBuildDefaultsManager.getSampleBuildDefaults (getProjectType(), getPlatform(), getPlatformType(), fTemplate.getLocation().toString(), getBuildDefaultsParams (), buildDefaults, fTemplate.getPropertiesFile(), monitor);
				}
			};
			// The run is forked and cannot be cancelled, and it blocks until the lookup completes.
			try {
				Object container = getContainer ();
				if (null == container)
				{
					Shell shell = getShell (); 
					if (shell == null)
					{
						shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					}
					container = new TriggeredProgressMonitorDialog (shell);
				}
				((IRunnableContext)container).run (true, false, runnable);
			} catch (InterruptedException e)
			 {
				result [0] = null;
			} catch (InvocationTargetException e)
			{
				result [0] = null;
			}
			attributes = result [0];
		}
		if (null == attributes)
			attributes = WRResourcePropertyManager.getEmptyAttributesStore ();
		return attributes; 
	}

	/**
	 * Applies build defaults only when a template is selected; otherwise the call does nothing.
	 */
	public void setBuildDefaults(IProject newProject)
	{
		if (fTemplate != null)
		{
			super.setBuildDefaults(newProject);
		}
	}

	public String getProjectName()
	{
		return fTemplate != null ? fTemplate.getName () : null;
	}

	public boolean doPerformFinish()
	{
		if (null != fTemplate)
		{
			// Build defaults are applied with no project before creation, and fCanFinish is read
			// only after this call.
			setBuildDefaults (null);

			if (!fCanFinish)
			 {
				return false;
			}

			// Cleared so that a project from an earlier attempt is not taken as the result of this
			// one.
			fNewProject = null;
			final WRProjectCreationStrategy strategy = getProjectCreationStrategy ();
			if (null != strategy)
			{
				WorkspaceModifyOperation op = new WorkspaceModifyOperation () {
					protected void execute (IProgressMonitor monitor) throws CoreException, InvocationTargetException {
						fNewProject = strategy.perform (getShell (), monitor);
					}
				};
				try
				{
					// The operation is forked and cancellable; cancelling surfaces as
					// InterruptedException and aborts the finish.
					getContainer ().run (true, true, op);
				} catch (InterruptedException e)
				{
					return false; // was cancelled
				} catch (InvocationTargetException e)
				{
					// Failures inside the operation abort the finish; they are logged and shown.
					UIProjectBuildPlugin.getDefault ().logError (Messages.WRProjectWizard_An_error_occured_during_project_creation, e.getTargetException ());
					MessageDialog.openError (getShell (), Messages.WRProjectWizard_An_error_occured_during_project_creation, e.getTargetException ().getMessage ());
					return false;
				}
			}
			// A finish counts as successful when a project was created or the template has a
			// command, so a command-only template can finish without a new project. Settings are
			// saved only for pages that were shown.
			if ((null != fNewProject) || fTemplate.hasCommand ())
			{
				
				if ((fTargetOSPage != null) && (null != fTargetOSPage.getControl ()))
				{
					fTargetOSPage.saveWidgetValues ();
				}
				if ((fCommandPage != null) && (null != fCommandPage.getControl ()))
				{
					fCommandPage.saveWidgetValues();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void doPostCreationSteps ()
	{
		// Nothing is scheduled without both a template and a created project.
		if ((null != fTemplate) && (null != fNewProject))
		{
			Job job = new Job (Messages.WRSampleProjectWizard_Configuring_sample_project)
			{
				@Override
				protected IStatus run (IProgressMonitor monitor)
				{
					fTemplate.handleSlots (fNewProject);
					return Status.OK_STATUS;
				}
			};
			// Using the project as the scheduling rule keeps the slot job from running alongside
			// other jobs that hold that project. A system job is hidden from the user.
			job.setRule (fNewProject); 
			job.setSystem (true);
			job.schedule ();

			// An empty target string skips the build job entirely.
			final String target = fTemplate.getTargetsToBuild ();
			if (target.length () > 0)
			{
				Job job2 = new Job (Messages.WRSampleProjectWizard_Building_sample_project)
				{
					@Override
					protected IStatus run (IProgressMonitor monitor)
					{
						Map<String, String> map = WRAbstractBuilder.getWBBuildArgsMap ();
						ArrayList<String> list = new ArrayList<String> ();
						// Targets are split on single spaces, so "all install" becomes [all,
						// install] before rulesToString turns it into the BuildRule argument.
						list.addAll (Arrays.asList (target.split (" "))); //$NON-NLS-1$
						map.put ("BuildRule", WRAbstractBuilder.rulesToString (list)); //$NON-NLS-1$
						try
						{
			                ICommand[] commands = fNewProject.getDescription ().getBuildSpec ();
							// Builders whose names end in "wrbuilder" receive the BuildRule map,
							// and every other builder keeps its own configured arguments; they run
							// in build-spec order.
							for (ICommand command: commands)
							{
								if (command.getBuilderName ().endsWith ("wrbuilder")) //$NON-NLS-1$
									fNewProject.build (IncrementalProjectBuilder.INCREMENTAL_BUILD, command.getBuilderName (), map, monitor);
								else
									fNewProject.build (IncrementalProjectBuilder.INCREMENTAL_BUILD, command.getBuilderName (), command.getArguments (), monitor);
							}
						} catch (CoreException e)
						{
							// The first CoreException stops the remaining builders, and its status
							// becomes the job result.
							UIProjectBuildPlugin.getDefault ().logError (Messages.WRSampleProjectWizard_Error_building_project + fNewProject.getName (), e);
							return e.getStatus ();
						}					
						return Status.OK_STATUS;
					}

					/* (non-Javadoc)
					 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
					 */
					public boolean belongsTo(Object family) {
						// Joining the manual build family lets code that waits on or cancels
						// manual builds treat this job as one.
						if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family)
							return true;
						return false;
					}
				};
				// The workspace build rule serializes this job with other builds, and as a user
				// job it shows its progress.
				job2.setRule (ResourcesPlugin.getWorkspace ().getRuleFactory ().buildRule ());
				job2.setUser (true);
				job2.schedule ();
			}
		}
	}

	/**
	 * Returns the first non-empty source: real build specs from the build info, then the
	 * platform's compiler inspection configurations, then the single entry "Default".
	 */
	public String[] getAvailableConfigs ()
	{
		String[] buildSpecs = WRBuildDefaultsManager.getRealBuildSpecs (getBuildInfo ());
		if (buildSpecs.length > 0)
			return buildSpecs;
		String [] indexerSpecs = WRBuildDefaultsManager.getCompilerInspectionConfigurations (getPlatform ());
		if (indexerSpecs.length > 0)
			return indexerSpecs;
		return new String [] {"Default"}; //$NON-NLS-1$
	}

	public String getActiveConfig ()
	{
		// Each fallback applies when the previous value is null or empty, ending at "Default".
		String activeConfig = WRBuildDefaultsManager.getRealDefaultBuildSpec (getBuildInfo ()); 
		if ((null == activeConfig) || (activeConfig.length () == 0))
			activeConfig = WRBuildDefaultsManager.getCompilerInspectionDefaultConfiguration (getPlatform ());
		if ((null == activeConfig) || (activeConfig.length () == 0))
			activeConfig = "Default"; //$NON-NLS-1$
		return activeConfig;
	}
}
