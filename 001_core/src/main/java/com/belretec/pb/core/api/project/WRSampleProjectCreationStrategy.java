/*
 * Creates a workspace project from a sample template, in one of two ways chosen by whether the
 * template has a command. Without one, doPerform hands an inline creation strategy to
 * WRProjectPropertyManager.create; that strategy first imports dependency templates, then
 * generates the contents, records type and platform, attaches sub projects and sets build
 * attributes, and a background job saves everything afterwards. With a command, generateSample
 * runs it as an external process, either inside a progress-dialog job or synchronously when a
 * callback is set. Before either path, overwriteExistingProject deletes any existing project and
 * dependency projects once the user confirms, tracked by fAskedOverwrite. adaptBuildSpecs narrows
 * build specs to those that getEnabledPreferenceBuildSpecs reports as enabled.
 */
package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.nls.Messages;
import com.belretec.pb.core.project.model.IWRCreateProjectStrategy;
import com.belretec.pb.core.project.model.WRBuildTarget;
import com.belretec.pb.core.project.model.WRBuildTargetFile;
import com.belretec.pb.core.project.model.WRBuildTargetFolder;
import com.belretec.pb.core.project.model.WRTemplateProject;
import com.belretec.runtime.extensions.WRUserInteraction;
import com.belretec.runtime.jni.FileUtilities;
import com.belretec.runtime.utils.ProcessMonitor;
import com.belretec.shell.core.ipc.IPC;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Sample-project variant of WRProjectCreationStrategy; doPerform is the entry point, and the other
 * methods are helpers called from it or from the creation strategy it builds.
 */
public class WRSampleProjectCreationStrategy extends WRProjectCreationStrategy {

    /**
     * Only ever tested for null: when set, doPerform runs the generation command synchronously on
     * the calling thread and reports errors itself; when null, the command runs in a scheduled job
     * shown in a progress dialog.
     */
    protected ProcessMonitor.ICallback fCallback = null;
    /**
     * Template to create; doPerform returns null while it is unset, and getSubProject resolves
     * every dependency name against this template's location, even when resolving dependencies of
     * dependencies.
     */
    protected IWRTemplateProject fTemplate = null;
    /**
     * Becomes true once the user has confirmed overwriting, so the recursive overwrite checks for
     * dependency projects delete without asking again; doPerform resets it at the start of each
     * run.
     */
    protected boolean fAskedOverwrite = false;

    public void setCallback (ProcessMonitor.ICallback callback) {
        fCallback = callback;
    }

    public void setTemplate (IWRTemplateProject template) {
        fTemplate = template;
    }

    /**
     * Returns the created project on the template path, or null when there is no template, the
     * user declines the overwrite, command resolution fails or any exception occurs. On the
     * command path the local project is never assigned, so that path also returns null and skips
     * flagFirstTimeBuild. Errors are logged and shown to the user here rather than thrown.
     */
    @Override
    public IProject doPerform (Object computationContext, IProgressMonitor monitor) {
        IProject project = null;
        // Reset before overwriteExistingProject so that each new creation asks the user again.
        fAskedOverwrite = false;
        if (fTemplate == null) {
            return null;
        }
        // False means the user declined or a delete failed; nothing has been created at this
        // point.
        if (!overwriteExistingProject (fTemplate, monitor)) {
            return null;
        }
        try {
            // The total of -1 gives an unknown amount of work, so the worked() calls below only
            // show activity.
            monitor.beginTask (Messages.WRSampleProjectWizard_Creating_Sample_Project, -1);
            monitor.worked (1);

            if (!fTemplate.hasCommand ()) {
                // use normal way to create sample project
                IWorkspace workspace = ResourcesPlugin.getWorkspace ();
                IProjectDescription description = workspace.newProjectDescription (fTemplate.getProject ().getName ());
                IWRProjectNature[] natures = getNatures ();

                // Callback that WRProjectPropertyManager.create runs once it has a project handle.
                // The order matters: dependency projects must exist before the sample is
                // generated, and sub projects must be attached before setBuildAttributes and the
                // build-spec adaptation run.
                IWRCreateProjectStrategy strategy = new IWRCreateProjectStrategy () {
                    @Override
                    public void perform (IProject project, IProgressMonitor monitor) throws InvocationTargetException {
                        // A null handle is only logged, so create still returns normally and
                        // doPerform goes on to schedule the save.
                        if (project == null) {
                            CorePBPlugin.getDefault ().logError (
                                    Messages.WRProjectWizard_Cannot_open_project + fTemplate.getProject ().getName (),
                                    null);
                            return;
                        }

                        // check for sub projects required by this sample project and import them first:
                        String[] templateNames = fTemplate.getDependencies ();
                        // Each dependency name that resolves to a template is imported
                        // depth-first. The first failed import returns from the callback without
                        // generating the sample, and the failure is only logged.
                        if (templateNames.length != 0) {
                            for (String templateName : templateNames) {
                                IWRTemplateProject subTemplate = getSubProject (templateName);
                                if (subTemplate != null) {
                                    if (!importSubProjects(subTemplate, monitor)) {
                                        return;
                                    }
                                }
                            }
                        }
                        // create sample project
                        try {
                            // A generation failure is logged but does not stop the remaining
                            // steps, so project properties and build attributes are still set on a
                            // partly generated project.
                            fTemplate.generate (project, new SubProgressMonitor (monitor, 3));
                        } catch (CoreException e) {
                            CorePBPlugin.getDefault ().logError (
                                    Messages.WRProjectWizard_An_error_occured_during_project_creation, e);
                        }
                        // Cancellation during generation is thrown out of the callback and ends up
                        // in doPerform's catch block.
                        if (monitor.isCanceled ()) {
                            throw new OperationCanceledException ();
                        }
                        monitor.worked (2);

                        // A template that ships its own .wrproject keeps the type and platform
                        // stored in it; only templates without one receive the wizard's type and
                        // platform.
                        boolean wrProjectFileExists = doesFileExist(fTemplate, ".wrproject");
                        if (!wrProjectFileExists) {
                            WRProjectPropertyManager.getInstance ().setProjectType (project, getProjectTypeID ());
                            WRProjectPropertyManager.getInstance ().setPlatform (project, getInput ().getPlatform ());
                        }

                        // handle sub projects
                        IProject[] subProjects = fTemplate.getSubProjects ();
                        // Each existing sub project is registered with the structure manager and
                        // has its build specs narrowed. Referenced projects are synced once, after
                        // the loop, so the sync sees all of them.
                        if (subProjects.length != 0) {
                            for (IProject subProject : subProjects) {
                                if (subProject != null && subProject.exists ()) {
                                    WRProjectStructureManager.getInstance ().addSubProject (project, subProject, true);
                                    adaptBuildSpecs (fTemplate, subProject, monitor);
                                }
                            }
                            WRProjectStructureManager.getInstance ().syncReferencedProjects (project);
                        }

                        // Runs last so the build attributes see the generated files and the
                        // registered sub projects.
                        setBuildAttributes (project, monitor);
                    }
                };
                // Creates and opens the project and runs the strategy above with it.
                WRProjectPropertyManager.getInstance ().create (fTemplate.getProject (), getInput (), description,
                        natures, strategy, monitor);

                // The project is taken from the template rather than from create, because create's
                // result is not used.
                project = fTemplate.getProject ();
                monitor.subTask (Messages.WRProjectWizard_Saving_project);
                // Saving runs asynchronously after creation. A failure is logged, shown to the
                // user and returned as an ERROR status, but doPerform has already returned the
                // project by then.
                Job job = new Job (Messages.WRProjectWizard_Saving_project) {
                    @Override
                    protected IStatus run (IProgressMonitor monitor) {
                        try {
                            WRResourcePropertyManager.getInstance ().saveAll (computationContext, monitor);
                        } catch (CoreException e) {
                            CorePBPlugin.getDefault ().logError (
                                    Messages.WRProjectWizard_Error_saving_project_ + e.getMessage (), e);
                            WRUserInteraction.userInteraction (Messages.WRProjectWizard_Error,
                                    Messages.WRProjectWizard_Error_saving_project, e.getStatus ());
                            return new Status (IStatus.ERROR, "com.belretec.pb.core", e.getMessage ()); //$NON-NLS-1$
                        }
                        return Status.OK_STATUS;
                    }
                };
                // A system job is hidden from the progress views. The workspace-root rule makes
                // the save wait for, and block, other jobs that hold workspace rules.
                job.setSystem (true);
                job.setPriority (Job.INTERACTIVE);
                job.setRule (ResourcesPlugin.getWorkspace ().getRoot ());
                job.schedule ();
            } else {
                // use sample project generation command
                IWRInstallRegistry.IWRPlatform platform = getInput().getPlatform ();
                final File location = fTemplate.getLocation();
                String command;
                try {
                    // If the command cannot be resolved, the user sees an error and null is
                    // returned before any process starts; the monitor is still finished by the
                    // finally block.
                    command = fTemplate.getResolvedCommand ();
                } catch (WRTemplateProjectException e) {
                    CorePBPlugin.getDefault ().logError("Cannot obtain command for " + location.toString (), e);
                    WRUserInteraction.userInteraction (Messages.WRProjectWizard_An_error_occured_during_project_creation,
                                                       e.getMessage (), 1, 0);
                    return null;
                }
                
                monitor.subTask ("Launching sample project generation...");
                IStatus result;
                // Without a callback the work is posted to the UI thread through runAsync, and
                // that runnable schedules a visible job. doPerform does not wait for the job, so
                // the generation result is never inspected here.
                if (fCallback == null) {
                    Runnable runnable = new Runnable () {
                        @SuppressWarnings ("synthetic-access")
                        @Override
                        public void run () {
                            try {
                                Job job = new Job ("Running sample project generation...") {
                                    @SuppressWarnings ("synthetic-access")
                                    @Override
                                    protected IStatus run (IProgressMonitor monitor) {
                                        return generateSample (platform, location, command, monitor);
                                    }
                                };
                                job.setSystem (false);
                                job.setPriority (Job.INTERACTIVE);
                                WRUserInteraction.showInProgressDialog (job);
                                job.schedule ();
                            } catch (Exception e) {
                                // Cancellation is silent; every other exception thrown while
                                // setting up or scheduling the job is logged and shown.
                                if (!(e instanceof OperationCanceledException)) {
                                    CorePBPlugin.getDefault ().logError (
                                            Messages.WRProjectWizard_Unexpected_runtime_exception_during_project_creation,
                                            e);
                                    WRUserInteraction.userInteraction (
                                            Messages.WRProjectWizard_An_error_occured_during_project_creation,
                                            e.getMessage (), 1, 0);
                                }
                            }
                        }
                    };
                    WRUserInteraction.runAsync (runnable);
                } else {
                    // Synchronous run. A non-zero exit produces CANCEL_STATUS after generateSample
                    // has already shown its own dialog, so only ERROR statuses are reported here.
                    result = generateSample (platform, location, command, monitor);
                    // Only ERROR results carrying a non-cancellation exception produce a log entry
                    // and a dialog.
                    if (result != null && result.getSeverity () == IStatus.ERROR) {
                        if (result.getException () instanceof Exception
                                && !(result.getException () instanceof OperationCanceledException)) {
                            CorePBPlugin.getDefault ().logError (
                                    Messages.WRProjectWizard_Unexpected_runtime_exception_during_project_creation,
                                    result.getException ());
                            WRUserInteraction.userInteraction (
                                    Messages.WRProjectWizard_An_error_occured_during_project_creation,
                                    result.getException ().getMessage (), 1, 0);
                        }
                    }
                }
            }

            // OperationCanceledException is a RuntimeException, so the catch block below handles
            // it through its generic branch.
            if (monitor.isCanceled ()) {
                throw new OperationCanceledException ();
            }
        } catch (Exception e) {
            // A project name that differs from an existing one only in letter case gets a
            // dedicated message and is not logged. Other CoreExceptions are logged and shown with
            // their status.
            if (e instanceof CoreException) {
                if (((CoreException) e).getStatus ().getCode () == IResourceStatus.CASE_VARIANT_EXISTS) {
                    WRUserInteraction.userInteraction (Messages.WRProjectWizard_An_error_occured_during_project_creation,
                            Messages.WRProjectWizard_The_project
                                    + fTemplate.getProject ().getName ()
                                    + Messages.WRProjectWizard__already_exists_in_a_different_case, 1, 0);
                    return null;
                }
                CorePBPlugin.getDefault ().logError (
                        Messages.WRProjectWizard_An_error_occured_during_project_creation, e);
                WRUserInteraction.userInteraction (Messages.WRProjectWizard_An_error_occured_during_project_creation,
                        Messages.WRProjectWizard_Project_ + fTemplate.getProject ().getName (),
                        ((CoreException) e).getStatus ());
                return null;
            }
            // Any other exception, including cancellation, is logged and its message shown; null
            // is returned.
            CorePBPlugin.getDefault ().logError (
                    Messages.WRProjectWizard_Unexpected_runtime_exception_during_project_creation, e);
            WRUserInteraction.userInteraction (Messages.WRProjectWizard_An_error_occured_during_project_creation, e
                    .getMessage (), 1, 0);
            return null;
        } finally {
            // Runs on every exit from the try, including the early returns inside catch.
            monitor.done ();
        }

        // Only the template path assigns project, so only a successful template creation gets the
        // first-time-build flag.
        if (project != null) {
            flagFirstTimeBuild(project);
        }
        return project;
    }

    /**
     * Runs the resolved template command through the install registry's process factory, passing
     * the platform, the environment built below and the template location. Returns OK_STATUS when
     * the process result is 0 and CANCEL_STATUS after showing an error dialog when it is not. Any
     * exception other than cancellation becomes an ERROR status carrying the exception;
     * cancellation falls through to OK_STATUS.
     */
    protected IStatus generateSample (final IWRInstallRegistry.IWRPlatform platform, final File location, final String command,
            IProgressMonitor monitor) {
        try {
            monitor.beginTask ("Generating sample...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
            monitor.worked (1);
            // The parameter is replaced by a sub monitor, so the finally block calls done on the
            // sub monitor rather than on the monitor that was passed in.
            monitor = new SubProgressMonitor (monitor, IProgressMonitor.UNKNOWN);
            StringBuffer output = new StringBuffer ();

            // prepare environment for process:
            List<String> envp = new ArrayList<String> ();
            // The process environment always carries the workspace root location. The platform
            // name is added only when a platform is given, and the IPC server port only when it is
            // not -1; port 4567, for example, gives WIND_WRTOOL_PORT=4567.
            envp.add ("WIND_WRTOOL_WORKSPACE=" //$NON-NLS-1$
                    + ResourcesPlugin.getWorkspace ().getRoot ().getLocation ().toOSString ());
            if (platform != null) {
                envp.add ("WIND_WRTOOL_PLATFORM=" + platform.getName ()); //$NON-NLS-1$ 
            }
            int serverPort = IPC.getInstance().getServerPort();
            if (serverPort != -1) {
                envp.add ("WIND_WRTOOL_PORT=" + serverPort); //$NON-NLS-1$
            }

            IWREnvProcessFactory factory = WRInstallRegistryFactory.getInstance ().getWREnv ().getProcessFactory ();
            Process p = factory.exec (platform, null, command, envp.toArray (new String[envp.size ()]), location);
            // The int result is treated as the exit code. The text collected in output is logged
            // and shown only when that code is non-zero.
            int result = ProcessMonitor.monitorProcess (p, monitor, output);
            if (result != 0) {
                CorePBPlugin
                        .getDefault ()
                        .logError (
                                Messages.WRProjectWizard_An_error_occured_during_project_creation
                                        + ": the command returned with exit code " + result, null); //$NON-NLS-1$
                CorePBPlugin.getDefault ().logError (
                        "Output of command '" + command + "': \n\n" + output.toString (), null); //$NON-NLS-1$//$NON-NLS-2$
                // show error dialog
                WRUserInteraction.userInteraction (Messages.WRProjectWizard_An_error_occured_during_project_creation,
                        "The command returned with exit code " + result, "Output of command '" + command + "': \n\n" //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                                + output.toString (), 1);
                return Status.CANCEL_STATUS;
            }
        } catch (Exception e) {
            // Cancellation is not turned into an error status, so a cancelled run reports
            // OK_STATUS.
            if (!(e instanceof OperationCanceledException)) {
                return new Status (IStatus.ERROR, "com.belretec.pb.core", //$NON-NLS-1$
                        Messages.WRProjectWizard_Unexpected_runtime_exception_during_project_creation, e);
            }
        } finally {
            monitor.done ();
        }
        return Status.OK_STATUS;
    }
    
    /**
     * Always passes, because existing projects are handled by overwriteExistingProject at the
     * start of doPerform.
     */
    @Override
    protected boolean checkForExistingProjectFiles (IProgressMonitor monitor) {
        // ignore this check
        return true;
    }

    /**
     * Checks if the 'target' project already exists. If yes, the user is asked for permission to delete the existing
     * project. Projects of the template's dependencies are checked as well.
     * 
     * @param template
     *            the template of the project to check
     * @param monitor
     * 
     * @return true, if there was nothing to delete or deletion has been confirmed by the user and was successful,
     *         false otherwise.
     */
    @SuppressWarnings ("boxing")
    protected boolean overwriteExistingProject (IWRTemplateProject template, IProgressMonitor monitor) {
        // The template's project handle may name a project that exists in the workspace, or only
        // as a folder under the workspace location.
        IProject project = template.getProject ();

        if (project.exists ()) {
            // The prompt is shown at most once per doPerform; only a return code of 100 lets
            // deletion go ahead.
            if (!fAskedOverwrite) {
                int returnCode = WRUserInteraction.userInteraction (
                        Messages.WRSampleProjectWizard_Sample_Project_Creation,
                        Messages.WRSampleProjectWizard_The_sample_project_already_exists,
                        2, 100);
                if (returnCode != 100) {
                    return false;
                }
            }
            // Set before deleting, so the recursive calls for dependencies delete without
            // prompting.
            fAskedOverwrite = true;
            try {
                // delete the project:
                project.delete (true, true, monitor);
                // The checkpoint follows the delete. A CoreException from either call is logged
                // and returns false, which stops doPerform.
                ResourcesPlugin.getWorkspace ().checkpoint (false);
            } catch (CoreException e) {
                CorePBPlugin.getDefault ().logError (Messages.WRSampleProjectWizard_Error_deleting_sample_project, e);
                return false;
            }
        } else {
            // Check Project exits in a physical location but not in workspace
            IPath wsRoot = Platform.getLocation ();
            IPath projectLocation = wsRoot.append (project.getName ());
            IPath projectFileLocation = projectLocation.append (".project"); //$NON-NLS-1$
            if (projectFileLocation.toFile ().exists ()) {
                if (!fAskedOverwrite) {
                    int returnCode = WRUserInteraction.userInteraction (
                            Messages.WRSampleProjectWizard_Sample_Project_Creation,
                            Messages.WRSampleProjectWizard_The_sample_project_already_exists,
                            2, 100);
                    if (returnCode != 100) {
                        return false;
                    }
                }
                // Same once-only confirmation as above. The directory deletion's outcome is not
                // checked here.
                fAskedOverwrite = true;
                // delete the project:
                FileUtilities.deleteDirTree (projectLocation.toFile ());
            }
        }

        // check for sub projects as well:
        String[] templateNames = template.getDependencies ();
        // Dependencies are checked recursively and the first refusal or failed delete returns
        // false. Names that do not resolve to an existing template file are skipped.
        if (templateNames.length != 0) {
            for (String templateName : templateNames) {
                IWRTemplateProject subTemplate = getSubProject (templateName);
                if (subTemplate != null) {
                    if (!overwriteExistingProject(subTemplate, monitor)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Imports sub projects (i.e. create them, if they do not exist yet).
     * 
     * @param template
     *            the template of the project to create
     * @param monitor
     */
    protected boolean importSubProjects (IWRTemplateProject template, IProgressMonitor monitor) {
        // check for sub projects required by this sample project and import them first:
        String[] templateNames = template.getDependencies ();
        // Dependencies whose projects already exist are skipped together with their own
        // dependencies. The others are imported depth-first, so the deepest dependency is created
        // before the project that needs it.
        if (templateNames.length != 0) {
            for (String templateName : templateNames) {
                IWRTemplateProject subTemplate = getSubProject (templateName);
                if (subTemplate != null) {
                    if (subTemplate.getProject ().exists()) {
                        continue;
                    }
                    // A failure anywhere in the chain returns false up to the caller, which stops
                    // its loop.
                    if (!importSubProjects(subTemplate, monitor)) {
                        return false;
                    }
                }
            }
        }
        // create the sub projects:
        try {
            // Create, open, then generate. The project must be open before its contents are
            // generated, and a CoreException from any step is logged and reported as false.
            template.getProject ().create (monitor);
            template.getProject ().open (IResource.BACKGROUND_REFRESH, monitor);
            template.generate (template.getProject (), monitor);
        } catch (CoreException e1) {
            CorePBPlugin.getDefault ().logError (
                    Messages.WRProjectWizard_An_error_occured_during_project_creation, e1);
            return false;
        }
        return true;
    }

    /**
     * Resolves a dependency name to a template file, or null when the file does not exist. With a
     * template location of /samples/app: a plain name lib gives the sibling /samples/lib, a
     * relative path deps/lib (its last segment differs from the whole name) gives
     * /samples/app/deps/lib, and an absolute path is used as is.
     */
    protected IWRTemplateProject getSubProject (String name) {
        IWRTemplateProject subTemplate = null;
        File subFile = new Path (fTemplate.getLocation ().getParent ()).append (name).toFile();
        IPath path = new Path(name);
        if (!path.lastSegment ().equals (name)) {
            // the name is a path: resolve it against the template location, unless it is absolute
            subFile = new Path (fTemplate.getLocation().toString ()).append(name).toFile();
            if (path.isAbsolute ()) {
                subFile = path.toFile ();
            }
        }
        if (subFile.exists()) {
           subTemplate = new WRTemplateProject (subFile);
        }
        return subTemplate;
    }

    /**
     * Null-safe: true only when the template returns a file and that file exists on disk.
     */
    protected boolean doesFileExist (IWRTemplateProject template, String fileName) {
        File file = template.getFile (fileName);
        if (file != null && file.exists ()) {
            return true;
        }
        return false;
    }
    
    /**
     * Only templates that ship a .wrproject are adapted, because only their build info comes from
     * the template rather than from the wizard. A refresh failure is ignored.
     */
    protected void adaptBuildSpecs (IWRTemplateProject template, IProject project, IProgressMonitor monitor) {
        // if the project exists on disk, as it would in the case of a sub project import step during 
        // sample project creation, adapt build specs accordingly:
        if (doesFileExist(template, ".wrproject")) { //$NON-NLS-1$
            // refresh first 
            try { project.refreshLocal (IResource.DEPTH_ONE, monitor); } catch (CoreException e) { }
            
            // Uses the project's own enabled specs first. For the project being created, an empty
            // result keeps the template's settings. For a sub project, an empty result falls back
            // to the specs enabled for the project being created, and if those are empty too,
            // nothing changes.
            List<String> enabledPrefSpecs = getEnabledPreferenceBuildSpecs(project, monitor);
            if (enabledPrefSpecs.size() == 0) {
                // Identity comparison against the wizard's handle distinguishes the project being
                // created from a sub project.
                if (project == getInput().getProjectHandle()) {
                    return; // creating the sample project, use the settings that have been used generally for this sample project
                } else {
                    // use preferences defined for the project the sample project is created in (if any):
                    enabledPrefSpecs = getEnabledPreferenceBuildSpecs(getInput().getProjectHandle(), monitor);
                    if (enabledPrefSpecs.size () == 0) {
                        return; // no preferences defined, use sample project defaults
                    }
                }
            }
            
            // Works on a copy of the build info, which is written back through the attribute store
            // below.
            IWRBuild build = WRBuildManager.getInstance ().getBuild (project);
            if (build != null) {
                IWRBuildInterfaces.IBuildInfo buildInfo = build.getBuildInfoCopy ();
                if (buildInfo != null) {
                    String[] allSpecs = buildInfo.getBuildSpec();
                    if (allSpecs == null || allSpecs.length == 0) {
                        return;
                    }
                    
                    List<String> allBuildSpecs = Arrays.asList(allSpecs);
                    List<String> enabledBuildSpecs = new ArrayList<String>();
                    // Keeps the project's specs that are enabled, in the project's order. For
                    // example, specs [A, B, C] with enabled [B, C, D] give [B, C].
                    for (String spec : allBuildSpecs) {
                        if (enabledPrefSpecs.contains(spec)) {
                            enabledBuildSpecs.add(spec);
                        }
                    }
                    // Nothing is saved when no spec is enabled or when every spec already is.
                    if (enabledBuildSpecs.size() == 0 || allBuildSpecs.equals(enabledBuildSpecs)) {
                        return; // no change to default settings
                    }
                    
                    // In the example above, a default of A is no longer enabled, so the default
                    // becomes B, the first enabled spec.
                    if (!enabledBuildSpecs.contains (buildInfo.getDefaultBuildSpec ())) {
                        buildInfo.setDefaultBuildSpec (enabledBuildSpecs.get(0));
                    }
                    // Without managed build support the spec list itself is reduced. With it, the
                    // full list stays, and the enabled subset is recorded under
                    // BuildSupportForBuildSpecs instead.
                    if (!build.isManagedBuildSupportEnabled ("")) { //$NON-NLS-1$
                        buildInfo.setBuildSpec (enabledBuildSpecs.toArray (new String[enabledBuildSpecs.size ()]));
                    }
                    IWRAttributesStore attributes = WRResourcePropertyManager.getInstance().getAttributes (project);
                    attributes = buildInfo.saveBuildInfo (attributes);
                    if (build.isManagedBuildSupportEnabled ("")) { //$NON-NLS-1$
                        attributes.setAttribute ("BuildSupportForBuildSpecs", enabledBuildSpecs); //$NON-NLS-1$
                    }
                    // The attributes returned by saveBuildInfo are stored back on the project, and
                    // the change is logged as information.
                    WRResourcePropertyManager.getInstance().setAttributes (project, attributes);
                    CorePBPlugin.getDefault ().logInfo (
                            Messages.WRSampleProjectWizard_Adapted_enabled_build_specs_for_sample_project_ + project.getName(), null);
                    return;
                }
            }
        }
    }
    
    /**
     * Acts only when the attributes contain BuildSupportEnabled. Build type 1 chooses a build
     * tool, creates targets and a makefile; build type 2 only stores the attributes. In both cases
     * a template with its own .wrproject keeps its settings, apart from the build-spec adaptation
     * at the end.
     */
    @Override
    @SuppressWarnings ("boxing")
    protected void setBuildAttributes (IProject project, IProgressMonitor monitor) {
        if (getAttributes ().hasAttribute ("BuildSupportEnabled")) { //$NON-NLS-1$
            boolean wrProjectFileExists = doesFileExist(fTemplate, ".wrproject"); //$NON-NLS-1$
            if (getInput ().getBuildType () == 1) {
                if (!wrProjectFileExists) {
                    // With no build specs, build support is switched off (set to 0) and no targets
                    // are created.
                    if (getBuildInfo ().getBuildSpec () == null || getBuildInfo ().getBuildSpec ().length == 0) {
                        getAttributes ().setAttribute ("BuildSupportEnabled", 0); //$NON-NLS-1$
                    } else {
                        String toolName = null;
                        boolean pass = false;
                        String[] tools = getBuildInfo ().keysBuildTool ();
                        boolean preferCPPLinker = true;
                        // Outside WRLinux a tool whose name contains "+" is preferred; on WRLinux
                        // one without "+" is preferred. Given non-pass-able tools cc and c++, the
                        // first pass picks c++ normally and cc on WRLinux.
                        if ("WRLinux".equalsIgnoreCase (getInput ().getPlatformType ())) { //$NON-NLS-1$
                            preferCPPLinker = false;
                        }

                        for (String name : tools) {
                            IWRBuildInterfaces.IBuildTool tool = getBuildInfo ().fetchBuildTool (name);
                            if (tool != null && !tool.isTargetObject () && !tool.isTargetPassAble ()) {
                                if ((preferCPPLinker && name.indexOf ("+") != -1) //$NON-NLS-1$
                                        || !preferCPPLinker && name.indexOf ("+") == -1) { //$NON-NLS-1$
                                    toolName = name;
                                    break;
                                }
                            }
                        }

                        // Fallback passes, each run only when the previous one found nothing.
                        // First any tool that is not a target object and not pass-able; then a
                        // pass-able tool whose name contains "inker"; then any pass-able tool;
                        // then any tool that is not a target object. Only tools chosen by the
                        // later passes set pass to true.
                        if (toolName == null) {
                            for (String name : tools) {
                                IWRBuildInterfaces.IBuildTool tool = getBuildInfo ().fetchBuildTool (name);
                                if (tool != null && !tool.isTargetObject () && !tool.isTargetPassAble ()) {
                                    toolName = name;
                                    break;
                                }
                            }
                        }

                        if (toolName == null) {
                            for (String name : tools) {
                                IWRBuildInterfaces.IBuildTool tool = getBuildInfo ().fetchBuildTool (name);
                                if (tool != null && !tool.isTargetObject () && tool.isTargetPassAble ()
                                        && name.indexOf ("inker") != -1) { //$NON-NLS-1$
                                    toolName = name;
                                    pass = tool.isTargetPassAble ();
                                    break;
                                }
                            }
                        }

                        if (toolName == null) {
                            for (String name : tools) {
                                IWRBuildInterfaces.IBuildTool tool = getBuildInfo ().fetchBuildTool (name);
                                if (tool != null && !tool.isTargetObject () && tool.isTargetPassAble ()) {
                                    toolName = name;
                                    pass = tool.isTargetPassAble ();
                                    break;
                                }
                            }
                        }

                        if (toolName == null) {
                            for (String name : tools) {
                                IWRBuildInterfaces.IBuildTool tool = getBuildInfo ().fetchBuildTool (name);
                                if (tool != null && !tool.isTargetObject ()) {
                                    toolName = name;
                                    pass = tool.isTargetPassAble ();
                                    break;
                                }
                            }
                        }

                        // Targets described in Create_BuildTargets replace the single default
                        // target. The attribute is cleared so the description is not stored with
                        // the attributes below.
                        if (getAttributes ().hasAttribute ("Create_BuildTargets")) { //$NON-NLS-1$
                            createSampleBuildTargets(project, getAttributes ().getAttribute ("Create_BuildTargets")); //$NON-NLS-1$
                            getAttributes ().setAttribute ("Create_BuildTargets", null); //$NON-NLS-1$
                        } else {
                            // Without a description, one target named after the project is created
                            // with the chosen tool, followed by the additional targets.
                            createBuildTarget (project, toolName, project.getName (), project.getName (), pass);
                            
                            addAdditionalTargets (project);
                        }
                    }
                    // The attributes are stored only for templates without a .wrproject.
                    WRResourcePropertyManager.getInstance ().setAttributes (project, getAttributes ());
                }

                // create the make file:
                boolean wrMakefileExists = doesFileExist (fTemplate, getInput ().getBuildType () != 1 
                                                                         ? "Makefile" 
                                                                         : ".wrmakefile"); //$NON-NLS-1$ //$NON-NLS-2$
                // In this branch the build type is 1, so the check is for .wrmakefile, and a
                // makefile is created only when the template has none.
                if (!wrMakefileExists && getInput ().getBuildType () != 0) {
                    createMakefile (project, getInput ().getBuildType (), monitor);
                }
            } else if (getInput ().getBuildType () == 2) {
                if (!wrProjectFileExists) {
                    WRResourcePropertyManager.getInstance ().setAttributes (project, getAttributes ());
                }
            }
            // Templates with their own .wrproject get their build specs narrowed to the enabled
            // ones.
            if (wrProjectFileExists) {
                adaptBuildSpecs (fTemplate, project, monitor);
            }
        }
    }
    
    /**
     * Expects a map from target name to a property map with the keys BuildTool, Passed and
     * Contents; any other value is ignored. A target is still added when BuildTool is missing, but
     * it then gets no contents.
     */
    private void createSampleBuildTargets (IProject project, Object tgts) {

        if (tgts != null && tgts instanceof Map<?, ?>) {
            @SuppressWarnings ("unchecked")
            Map<String, Map<String, String>> targetMap = (Map<String, Map<String, String>>) tgts;
            for (Iterator<Map.Entry<String, Map<String, String>>> itTarget = targetMap.entrySet ().iterator (); itTarget.hasNext ();) {
                Map.Entry<String, Map<String, String>> tgt = itTarget.next ();
                String targetName = tgt.getKey ();
                String toolName = tgt.getValue ().get ("BuildTool");
                boolean bPassed = false;
                String passed = tgt.getValue ().get ("Passed");
                if (passed != null) {
                    // Boolean.valueOf accepts true in any letter case; any other text gives false.
                    bPassed = Boolean.valueOf (passed);
                }
                WRBuildTarget target = (WRBuildTarget) WRProjectPropertyManager.getInstance ().addBuildTarget (project,
                        targetName, targetName, toolName, bPassed);

                if (target != null && toolName != null) {
                    // add contents
                    String contents = tgt.getValue ().get ("Contents");
                    if (contents != null && !contents.isEmpty ()) {
                        // Contents lists project-relative paths separated by semicolons. For
                        // src/a.c;include, a.c becomes a file item and include a folder item if it
                        // resolves to a folder. Entries that cannot be found are logged as
                        // warnings and skipped.
                        String[] contentList = contents.split (";");
                        for (String entry : contentList) {
                            IResource res = project.findMember (entry);
                            if (res != null) {
                                if (res instanceof IFile) {
                                    WRBuildTargetFile newItem = new WRBuildTargetFile (target, res);
                                    target.addContents (newItem);
                                } else {
                                    WRBuildTargetFolder newItem = new WRBuildTargetFolder (target, res, true);
                                    target.addContents (newItem);
                                }
                            }else {
                                CorePBPlugin.getDefault ().logWarning (
                                        MessageFormat.format(Messages.WRSampleProjectWizard_unresolved_target_content, entry, targetName), null);
                            }
                        }
                    } else {
                        // Missing or empty contents make the whole project the target's content.
                        WRBuildTargetFolder newItem = new WRBuildTargetFolder (target, project, true);
                        target.addContents (newItem);
                    }
                }

            }
        }

    }  

    /**
     * Gets the build specs enabled by the build defaults for the type and platform of 'project'. For the project
     * being created, the project type and platform of the wizard input are used.
     * 
     * @param project A valid project reference or null.
     * @param monitor An optional progress monitor.
     * @return List of enabled build specs. The list may be empty if no build specs have been enabled.
     */
    protected List<String> getEnabledPreferenceBuildSpecs(IProject project, IProgressMonitor monitor) {
        List<String> enabledBuildSpecs = new ArrayList<String>();
        String projectType = WRProjectPropertyManager.getInstance ().getProjectType (project);
        IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance ().getPlatform (project);
        // Identity comparison with the wizard's handle: for the project being created, the
        // wizard's type and platform replace the values read from the project.
        if (project == getInput ().getProjectHandle ()) {
            projectType = getProjectTypeID ();
            platform = getInput ().getPlatform ();
        }
        
        // Without both a type and a platform the list stays empty.
        if (projectType != null && platform != null) {
            IWRAttributesStore buildDefaults = WRBuildDefaultsManager.getProjectBuildDefaults(
                    projectType, platform, platform.getSubType (), getInput ().getBuildDefaultsParams (), null, monitor);
            if (buildDefaults != null) {
                // determine build specs that had been enabled for project type and platform:
                IWRBuildInterfaces.IBuildInfo buildInfo = WRBuildManager.getBuildInfo (ResourcesPlugin.getWorkspace().getRoot(), buildDefaults);
                String[] allSpecs = buildInfo.getBuildSpec ();
                if (allSpecs != null && allSpecs.length > 0) {
                    // An explicit list takes precedence. "All" enables every spec, "None" enables
                    // nothing, and otherwise the specs are kept in build-info order; specs [A, B]
                    // with a list [B, X] give [B]. Without a list, a non-zero BuildSupportEnabled
                    // enables every spec.
                    if (buildDefaults.hasAttribute("BuildSupportForBuildSpecs")) { //$NON-NLS-1$
                        Object specs = buildDefaults.getAttribute ("BuildSupportForBuildSpecs"); //$NON-NLS-1$
                        if (specs != null && specs instanceof List<?>) {
                            if (((List<?>) specs).contains ("All")) { //$NON-NLS-1$
                                enabledBuildSpecs.addAll(Arrays.asList(allSpecs));
                            } else if (((List<?>) specs).contains ("None")) { //$NON-NLS-1$
                                // no preferences defined
                            } else {
                                // enabled build specs have been defined explicitely:
                                for (String allSpec : allSpecs) {
                                    if (((List<?>) specs).contains (allSpec)) {
                                        enabledBuildSpecs.add (allSpec);
                                    }
                                }
                            }
                        }
                    } else if (buildDefaults.hasAttribute("BuildSupportEnabled")) { //$NON-NLS-1$
                        // build spec support has been enabled for all specs:
                        if (((Integer) buildDefaults.getAttribute("BuildSupportEnabled")) != 0) { //$NON-NLS-1$
                            enabledBuildSpecs.addAll(Arrays.asList(allSpecs));
                        }
                    }
                }
            }
        }
        return enabledBuildSpecs;
    }
}
