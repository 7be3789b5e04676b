package com.belretec.pb.core.project.commands;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.license.LicenseFeature;
import com.belretec.core.license.LicenseUtility;
import com.belretec.core.license.interfaces.ILicenseLease;
import com.belretec.pb.core.api.build.IWRBuildDataListener;
import com.belretec.pb.core.api.build.WRBuildDataAdapter;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRAbstractProjectCreationInput;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager.WRProjectType;
import com.belretec.resources.core.util.Utils;
import com.belretec.resources.core.validators.WRProjectNameValidator;
import com.belretec.runtime.jni.FileUtilities;
import com.belretec.shell.core.commands.AbstractCommand;
import com.belretec.shell.core.commands.CmdBooleanParameter;
import com.belretec.shell.core.commands.CmdOption;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand.DoneExecute;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Base class for project creation commands.
 *
 */
public abstract class AbstractCreateCommand extends AbstractCommand
{
    /** The selected platform. */
    protected IWRPlatform fPlatform;
    /** The project type. */
    protected WRProjectType fProjectType;
    /** The project creation strategy. */
    protected WRProjectCreationStrategy fStrategy;
    /** The project name. */
    protected String fProjectName;
    /** The project location. */
    protected String fProjectLocation;
    /** The project location when it didn't exist. (null if it existed) */
    protected File fOriginallyNonExistingLocation;
    /** The list of valid platforms. */
    protected List<IWRPlatform> fValidPlatforms; 

    /** The command-line argument. Holds project path. Mandatory. */
    protected CmdParameter fProject;
    /** The command-line argument. Holds name. Optional. */
    protected CmdParameter fName;
    /** The command-line argument. Holds flag. Optional. */
    protected CmdBooleanParameter fForce;
    /** The command-line argument. Holds platform. Optional. */
    protected CmdOption fPlatformOption;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initialize()
    {
        // All per-run state is cleared so that a reused command instance carries no project,
        // platform or location over from its last run.
        super.initialize();

        fPlatform = null;
        fProjectType = null;
        fStrategy = null;
        fProjectName = null;
        fProjectLocation = null;
        fOriginallyNonExistingLocation = null;
    }

    /**
     * Gets the project type.
     *
     * @return the project type
     */
    protected abstract String getProjectType();

    /**
     * Gets the project name.
     *
     * @return the project name
     */
    public final String getProjectName()
    {
        return fProjectName;
    }

    /**
     * Gets the external project location.
     *
     * @return the external project location
     */
    public final String getExternalProjectLocation()
    {
        return fProjectLocation;
    }

    /**
     * Register the project argument.
     *
     * @param f the parameter factory
     */
    protected final void declareProject(CmdParameterFactory f)
    {
        fProject = f.parameter("<project>", true, "the name or directory of the project");
    }

    /**
     * Register the name option.
     *
     * @param f the parameter factory
     */
    protected final void declareName(CmdParameterFactory f)
    {
        fName = f.option("-name", "<name>", false,
            "the name of the project, in case the name should differ from the directory");
    }

    /**
     * Register the force flag.
     *
     * @param f the parameter factory
     */
    protected final void declareForceFlag(CmdParameterFactory f)
    {
        fForce = f.flag("-force", "overwrite existing project");
    }

    /**
     * Register the platform option.
     *
     * @param f the parameter factory
     */
    protected final void declarePlatformOption(CmdParameterFactory f)
    {
        fPlatformOption = f.option("-platform", "<platform>", false, "the platform to use");
        // setting the exclusion after all the platforms have been set
        fPlatformOption.setExcludedFromHelp(getValidPlatforms().size() <= 1);
    }

    /**
     * @return <code>true</code>, if project refresh is needed after creation
     */
    protected boolean needProjectRefresh()
    {
        return false;
    }

    /**
     * Declares the force flag and the platform option.
     *
     * @param f the parameter factory
     */
    protected void declareParameters(CmdParameterFactory f)
    {
        declareForceFlag(f);
        declarePlatformOption(f);
    }

    /**
     * Resolves platform, project type and creation strategy, then runs {@link #doExecute(DoneExecute)}.
     *
     * @param done the callback to report to
     */
    protected void execute(DoneExecute done)
    {
        // setPlatform reports its own error, so a false result just stops execution here.
        if (!setPlatform(done))
        {
            return;
        }

        // The project type depends on the resolved platform's sub type, so it can only be looked
        // up after fPlatform is set.
        fProjectType = WRPlatformManager.getInstance().getProjectType(fPlatform.getSubType(), getProjectType());

        if (fProjectType == null)
        {
            reportError(done, "Project type not found.");
            return;
        }

        fStrategy = fProjectType.getProjectCreationStrategy();
        if (fStrategy == null)
        {
            reportError(done, "Project creation strategy not found.");
            return;
        }

        if (doExecute(done))
        {
            reportSuccess(done, "");
        }
    }

    /**
     * Perform the actual execution.
     *
     * @param done the callback to report to
     *
     * @return true, if successful
     */
    protected abstract boolean doExecute(final DoneExecute done);

    /**
     * Sets the project name and location. Also checks for a hierarchy of projects
     *
     * @param path the path
     * @param name the name, may be <code>null</code>
     * @param done the callback to report to
     *
     * @return true, if successful
     */
    protected boolean setProjectNameAndLocation(String path,
                                                String name,
                                                DoneExecute done)
    {
        fProjectName = null;
        fProjectLocation = null;

        // Paths or names holding "$" are refused outright rather than expanded (see the else
        // branch below).
        if ((!path.contains("$")) && ((name == null) || !name.contains("$")))
        {
            IPath prjPath = getPath(path, false);

            // If the given path leads to a file, use the parent directory
            if (prjPath.toFile().exists() && (prjPath.toFile().isFile()))
            {
                // Pointing at an existing file, for example a .project file, means its containing
                // directory is the project.
                prjPath = prjPath.removeLastSegments(1);
            }

            try
            {
                prjPath = new Path(prjPath.toFile().getCanonicalPath());
            }
            catch (Exception e)
            {
                // If canonicalization fails, the path is kept as given.
                ;
            }

            fProjectName = prjPath.lastSegment();

            // A project whose parent is the workspace root lives in the default location, so
            // fProjectLocation stays null for it; only external projects get an explicit location.
            if (!ResourcesPlugin.getWorkspace().getRoot().getLocation().equals(prjPath.removeLastSegments(1)))
            {
                fProjectLocation = prjPath.toString();
            }

            if ((name != null) && (name.length() != 0))
            {
                // A custom name is only allowed for external projects; in the default location the
                // directory name must be the project name.
                if (fProjectLocation != null)
                {
                    fProjectName = name;
                }
                else if (!name.equals(fProjectName))
                {
                    reportError(done, "Projects in the default location can't be named differently.");
                    return false;
                }
            }

            // Check if the project name is valid
            IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(fProjectName, IResource.PROJECT);
            if (!nameStatus.isOK())
            {
                reportError(done, nameStatus.getMessage());
                return false;
            }
            nameStatus = WRProjectNameValidator.validateProjectName(fProjectName);
            if (!nameStatus.isOK())
            {
                reportError(done, nameStatus.getMessage());
                return false;
            }

            // Check if the project location is valid
            IPath projectLocation = getProjectLocation();
            if ((projectLocation != null) && !new Path("").isValidPath(projectLocation.toString()))
            {
                reportError(done, "Invalid project contents directory.");
                return false;
            }

            // Check if the project location is on the default location but there is a project with that name on a different location
            // Or, check if the project location is not on the default location but there is a project with the same name as fProjectName on the default location
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(fProjectName);
            // The workspace root hands back a handle for any name, so exists() is the real test
            // for a clash.
            if ((project != null) && project.exists())
            {
                // As there is already a project with the same name, check if the project has been deleted already and the resources are stale.
                // If yes, then there's no need to ask for -force option, just delete the stale project.
                if (!project.getLocation().toFile().exists())
                {
                    try {
                        project.delete(IResource.FORCE, new NullProgressMonitor());
                    } catch (CoreException e) {
                        reportError(done, "Deleting stale project failed: " + project.getLocation().toString());
                        return false;
                    }
                }
                else if ((fForce == null) || !fForce.getValue())
                {
                    if (project.getLocation().equals(projectLocation))
                    {
                        reportError(done, "A project with that name already exists.");
                    }
                    else if (projectLocation != null)
                    {
                        reportError(done, "A project with that name already exists at a different location: " + project.getLocation().toString());
                    }
                    else
                    {
                        reportError(done, "A project with that name already exists at a different location.");
                    }

                    return false;
                }
            }
            else if (fProjectLocation != null)   // If we don't have a project with the same name, but the location is explicitly specified, then do the location check.
            {
                // validateProjectLocation is only run when no project of that name exists; for an
                // existing one the clash was handled above.
                IStatus locationStatus = ResourcesPlugin.getWorkspace().validateProjectLocation(project, projectLocation);
                if (!locationStatus.isOK())
                {
                    reportError(done, locationStatus.getMessage());
                    return false;
                }
                else
                {
                    nameStatus = WRProjectNameValidator.validateProjectPath(projectLocation);
                    if (!nameStatus.isOK())
                    {
                        reportError(done, nameStatus.getMessage());
                        return false;
                    }
                }
            }
            else
            {
                nameStatus = WRProjectNameValidator.validateWorkspacePath(Platform.getLocation());
                if (!nameStatus.isOK())
                {
                    reportError(done, nameStatus.getMessage());
                    return false;
                }
            }

            // projectLocation is never null here once fProjectName is set, since the default
            // location falls back to the workspace root plus the name.
            if (projectLocation != null)
            {
                // Check for a hierarchy issue
                IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(projectLocation.toFile().toURI());
                // If no workspace container maps to this location, no other project overlaps it.
                if ((containers == null) || (containers.length == 0))
                {
                    return true;
                }

                for (IContainer container : containers)
                {
                    // If a project is registered at this location but the location is gone, the project is stale.
                    // Then there's no need to ask for -force option, just delete the stale project.
                    if (container instanceof IProject)
                    {
                        if (!projectLocation.toFile().exists())
                        {
                            try {
                                container.delete(IResource.FORCE, new NullProgressMonitor());
                            } catch (CoreException e) {
                                reportError(done, "Deleting stale project at location failed: " + projectLocation.toString());
                                return false;
                            }
                        }
                        else if ((fForce == null) || !fForce.getValue())
                        {
                            reportError(done, "A project already exists at that location: " + projectLocation.toString());
                            return false;
                        }
                    }
                }
            }
        }
        else
        {
            reportError(done, "Variables are not supported in project paths or names.");
            return false;
        }

        return true;
    }

    /**
     * Sets the platform.
     *
     * @param done the callback to report to
     *
     * @return true, if successful
     */
    protected boolean setPlatform(DoneExecute done)
    {
        // The valid platforms are cached after the first call, so this size stays the same for the
        // whole run.
        if (getValidPlatforms().size() == 0)
        {
            reportError(done, "No valid platform found for this command.");
            return false;
        }

        String platformName = (fPlatformOption != null) ? fPlatformOption.getValue() : null;
        
        // If no platform was given and more than one is valid, try the
        // WIND_WRTOOL_PLATFORM variable of the execution context, then
        // WIND_PLATFORM if it names a platform package.
        if ((platformName == null) || (platformName.length() == 0))
        {
            // With exactly one valid platform, it is chosen without looking at the execution
            // context.
            if (getValidPlatforms().size() == 1) {
                fPlatform = getValidPlatforms().get(0);
                return true;
            }
            
            if (getExecutionContext() != null) 
            {
                platformName = (String)getExecutionContext().get("WIND_WRTOOL_PLATFORM");
                if ((platformName == null) || (platformName.length() == 0))
                {
                    String platformNameCandidate = (String)getExecutionContext().get("WIND_PLATFORM");
                    if ((platformNameCandidate != null) && (platformNameCandidate.length() != 0))
                    {
                        IWRPackage platformCandidate = WRInstallRegistryFactory.getInstance().getPackageByName(platformNameCandidate);
                        // WIND_PLATFORM is only used when it names a platform package; other
                        // package names are ignored and the code falls through to the "multiple
                        // platforms" error.
                        if ((platformCandidate != null) && (platformCandidate instanceof IWRPlatform))
                        {
                            platformName = platformNameCandidate;
                        }
                    }
                }
            }
        }

        if ((platformName != null) && (platformName.length() != 0))
        {
            // First try to find a platform - find first a platform by the exact name specified
            IWRPlatform platform = null;
            IWRPackage platformCandidate = WRInstallRegistryFactory.getInstance().getPackageByName(platformName);
            if ((platformCandidate != null) && (platformCandidate instanceof IWRPlatform))
            {
                platform = (IWRPlatform) platformCandidate;
            }

            // ..if it is not found, try to de-alias it
            if (platform == null)
            {
                // When no exact match exists, the name is passed to getDefaultPlatform so an alias
                // can still resolve.
                platform = WRInstallRegistryFactory.getInstance().getDefaultPlatform(platformName);
            }

            if (platform == null)
            {
                reportError(done, "No platform named " + platformName + " found. Following platforms are available for this command:" + getValidPlatformNamesAsString());
                return false;
            }
            else
            {
                // A platform may exist but have a sub type this command does not accept.
                if (!getValidPlatforms().contains(platform))
                {
                    reportError(done, "The platform " + platformName + " is not valid for this command. Following valid platforms are available:" + getValidPlatformNamesAsString());
                    return false;
                }
                fPlatform = platform;
                return true;
            }
        }
        else
        {
            reportError(done, "Multiple valid platforms were found for this command. Use the -platform <platform> option to specify one of the following:" + getValidPlatformNamesAsString());
            return false;
        }
    }

    /**
     * Gets the project location.
     *
     * @return the project location based on specified command data
     */
    protected IPath getProjectLocation()
    {
        IPath projectLocation = null;
        if (fProjectLocation != null)
        {
            projectLocation = new Path(fProjectLocation);
        }

        if ((projectLocation == null) && (fProjectName != null))
        {
            // With no external location, the project sits under the workspace root, for example
            // <workspace>/myproj.
            projectLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(fProjectName);
        }
        
        return projectLocation;
    }

    /**
     * Validates project location and name
     *
     * @param checkProjectFilesOnly the check project files only
     * @param done the callback to report to
     *
     * @return Returns <code>true</code> to continue with project creation, <code>false</code> to stop project creation
     */
    protected boolean checkProjectNameAndLocation(boolean checkProjectFilesOnly, DoneExecute done)
    {
        return checkProjectNameAndLocation(fProjectName, getProjectLocation(), checkProjectFilesOnly, false, done);
    }

    /**
     * Checks project name and location.
     *
     * @param projectName the project name
     * @param projectLocation the project location
     * @param checkProjectFilesOnly the check project files only
     * @param createParentsOnly the create parents only
     * @param done the callback to report to
     *
     * @return true, if successful
     */
    protected boolean checkProjectNameAndLocation(String projectName,
                                                 IPath projectLocation,
                                                 boolean checkProjectFilesOnly,
                                                 boolean createParentsOnly,
                                                 DoneExecute done)
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if ((project != null) && project.exists())
        {
            if ((fForce == null) || !fForce.getValue())
            {
                reportError(done, "Project already exists: " + projectName);
                return false;
            }

            // Otherwise, delete it, keeping its contents
            try
            {
                // An existing project is only unregistered here; its files stay on disk, and the
                // location checks below deal with them.
                project.delete(IResource.FORCE | IResource.NEVER_DELETE_PROJECT_CONTENT,
                               new NullProgressMonitor());
            }
            catch (CoreException e)
            {
                reportError(done, "Deleting already existing project failed: " + project.getLocation());
                return false;
            }
        }

        if (projectLocation != null)
        {
            if (!projectLocation.toFile().exists())
            {
                // Loop through the location...find the top-most directory that
                // does not exist. That will be later deleted on failure, so as to keep clean user's work directory
                File f = projectLocation.toFile();
                while ((f != null) && !f.exists())
                {
                    File tmp = f.getParentFile();
                    if (tmp != null && tmp.exists())
                    {
                        fOriginallyNonExistingLocation = f;
                        break;
                    }
                    else
                    {
                        f = tmp;
                    }
                }

                if (createParentsOnly)
                {
                    // With createParentsOnly, only the parent is created and the project directory
                    // itself is left for the strategy to make.
                    projectLocation = projectLocation.removeLastSegments(1);
                }

                if (!projectLocation.toFile().exists())
                {
                    // Everything is ok, root dir is valid, dir does not exist
                    boolean res = projectLocation.toFile().mkdirs();
                    // The second exists() check catches a directory that another process created
                    // between the two calls, since mkdirs then returns false.
                    if (!res || !projectLocation.toFile().exists())
                    {
                        if (createParentsOnly)
                        {
                            reportError(done, "Creating project parent location failed: " + projectLocation.toString());
                        }
                        else
                        {
                            reportError(done, "Creating project location failed: " + projectLocation.toString());
                        }

                        // Cleanup
                        cleanupLocation();

                        return false;
                    }
                }

                // A freshly created or missing location needs none of the project-file checks
                // below.
                return true;
            }

            // check project and/or cproject and/or wrproject file existance
            boolean projectFilesExist = false;
            File projectFile = projectLocation.append(IProjectDescription.DESCRIPTION_FILE_NAME).toFile();
            File cprojectFile = projectLocation.append(".cproject").toFile();
            File wrprojectFile = projectLocation.append(".wrproject").toFile();
            // projectFilesExist is only set when checkProjectFilesOnly is true; otherwise any
            // existing location counts as a clash.
            if (checkProjectFilesOnly && (projectFile.exists() || cprojectFile.exists() || wrprojectFile.exists()))
            {
                projectFilesExist = true;
            }

            if ((fForce != null) && fForce.getValue())
            {
                // In case the location exists, find if there is any project with this location, and if there is, delete it
                // If there's No project, we'll just plainly delete location dir
                IProject prj = Utils.getProject(projectLocation, false);
                if (prj != null)
                {
                    try
                    {
                        // With checkProjectFilesOnly, user content in the directory is kept and
                        // only the metadata files are removed below; otherwise the whole tree
                        // goes.
                        prj.delete(IResource.FORCE | (checkProjectFilesOnly ? IResource.NEVER_DELETE_PROJECT_CONTENT : IResource.ALWAYS_DELETE_PROJECT_CONTENT),
                                   new NullProgressMonitor());
                    }
                    catch (CoreException e)
                    {
                        reportError(done, "Deleting already existing project at location failed: " + projectLocation.toString());
                        return false;
                    }
                }

                if (checkProjectFilesOnly)
                {
                    if (projectFilesExist)
                    {
                        if (projectFile.exists() && !projectFile.delete())
                        {
                            reportError(done, "Deleting already existing project files failed: " + projectFile.getAbsolutePath());
                            return false;
                        }

                        if (cprojectFile.exists() && !cprojectFile.delete())
                        {
                            reportError(done, "Deleting already existing project files failed: " + cprojectFile.getAbsolutePath());
                            return false;
                        }

                        if (wrprojectFile.exists() && !wrprojectFile.delete())
                        {
                            reportError(done, "Deleting already existing project files failed: " + wrprojectFile.getAbsolutePath());
                            return false;
                        }
                    }
                }
                else
                {
                    if (projectLocation.toFile().exists())
                    {
                        FileUtilities.deleteDirTree(projectLocation.toFile());
                    }

                    // Success is judged by whether the directory still exists afterwards.
                    if (projectLocation.toFile().exists())
                    {
                        reportError(done, "Deleting already existing project location failed: " + projectLocation.toString());
                        return false;
                    }
                }
            }
            else
            {
                if (!checkProjectFilesOnly)
                {
                    reportError(done, "Project location already exists: " + projectLocation.toString());
                    return false;
                }

                if (projectFilesExist)
                {
                    reportError(done, "Project files already exist at location: " + projectLocation.toString());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks for all needed inputs for the project creation, based on the original input from user and new, generated, input
     *
     * @param prInput the project creation input
     * @param done the callback to report to
     *
     * @return true, if successful
     */
    protected boolean checkProjectCreationInput(WRAbstractProjectCreationInput prInput, DoneExecute done)
    {
        // Check if we have all that's needed, and if we don't then cleanup the location
        // Check if we have build data
        if ((prInput.getAttributes() == null) || prInput.getAttributes().isEmpty())
        {
            reportError(done, "No build defaults are available.");

            // Cleanup
            cleanupLocation();

            return false;
        }

        // Check if we have managed build support needed files
        if (prInput.getAttributes().hasAttribute("BuildSupportEnabled") &&
            (((Integer)prInput.getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 1))
        {
            if ((prInput.getBuildInfo().getBuildSpec() == null) || (prInput.getBuildInfo().getBuildSpec().length == 0))
            {
                reportError(done, "No build specs needed by managed build are available.");

                // Cleanup
                cleanupLocation();

                return false;
            }
        }

        return true;
    }

    /**
     * Cleans up the location.
     */
    protected void cleanupLocation()
    {
        // Only directories this command created itself are removed; a location that already
        // existed is never deleted.
        if ((fOriginallyNonExistingLocation != null) && fOriginallyNonExistingLocation.exists())
        {
            FileUtilities.deleteDirTree(fOriginallyNonExistingLocation);
        }
    }
    
    /**
     * Gets the license feature; project creation commands are unprotected.
     *
     * @return the license feature
     */
    protected final LicenseFeature getLicenseFeature()
    {
        return LicenseFeature.UNPROTECTED;
    }

    /**
     * Checks the license. 
     * 
     * Return true, if license is ok.
     *
     * @param done the callback to report to
     *
     * @return true, if the license is ok
     */
    protected boolean checkLicense(DoneExecute done)
    {
    	// This needs fStrategy and fPlatform, so it is only valid after execute() has resolved
    	// both.
    	ILicenseLease lease = LicenseUtility.pingLicense(LicenseUtility.getBasicFeature(fPlatform), fStrategy.getLicenseDetails(), null, getLicenseOptions());
    	if (!lease.isOk())
    	{
    		reportError(done, lease.getCompleteErrorMessage());

    		// Cleanup
    		cleanupLocation();

    		return false;
    	}

    	return true;
    }
    
    /**
     * Do create project.
     *
     * @param aStrategy the creation strategy
     * @param pm the progress monitor, may be <code>null</code>
     *
     * @return the project
     */
    protected final IProject doCreateProject(final WRProjectCreationStrategy aStrategy, IProgressMonitor pm)
    {
    	assert(aStrategy != null);
    	
        IProject project = null;
        if (pm == null) {
            pm = new NullProgressMonitor();
        }
        
        // The listener must be registered before doPerform so that a save during creation is not
        // missed; the list is filled from the listener thread.
        final List<IProject> savedProjects = new ArrayList<IProject>();
        IWRBuildDataListener buildDataListener =
            new WRBuildDataAdapter() {
                @Override
                public void projectSaved(IProject p) {
                    if (p != null) savedProjects.add(p);
                }
            };
        
        WRBuildManager.addBuildDataListener(buildDataListener);
        
        long start = System.currentTimeMillis();
        getShellService().timing("Started project creation", start, 0L);
        project = aStrategy.doPerform(null, pm);
        long now = System.currentTimeMillis();
        getShellService().timing("Returned from project creation", now, now - start);
        
        if (project != null) 
        {
        	// Wait up to 30 seconds for the project to be saved
        	long waitStart = System.currentTimeMillis();
            // The wait polls every 10 ms for up to 30 s. When it times out, creation goes on with
            // no error reported.
            while ((!savedProjects.contains(project)) &&
                (waitStart + 30 * 1000 > System.currentTimeMillis())) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {}
            }
        }

        // The listener is removed on every path after creation, whether or not the project was
        // saved.
        WRBuildManager.removeBuildDataListener(buildDataListener);
        now = System.currentTimeMillis();
        getShellService().timing("Project saved", now, now - start);
        
        if (project != null && needProjectRefresh()) {
            try {
                // The refresh runs after the save wait so it sees the files written by the save; a
                // refresh failure is ignored.
                project.refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (CoreException e) {}
        }

        saveWorkspace();
        
        return project;
    }

    /**
     * Gets the valid platform sub types.
     *
     * @return the valid platform sub types
     */
    protected abstract String[] getValidPlatformSubTypes();

    /**
     * Gets the valid platforms.
     *
     * @return the valid platforms
     */
    protected List<IWRPlatform> getValidPlatforms()
    {
        // The list is built once, in sub type order; platforms are not de-duplicated across sub
        // types.
        if (fValidPlatforms == null) {
            fValidPlatforms = new ArrayList<IWRPlatform>();
            for (String platformSubType : getValidPlatformSubTypes()) {
                IWRPlatform[] allPlatforms =
                    WRInstallRegistryFactory.getInstance().getPlatforms(platformSubType);
                fValidPlatforms.addAll(Arrays.asList(allPlatforms));
            }
        }
        return fValidPlatforms;
    }

    /**
     * Gets the valid platform names as string.
     *
     * @return the valid platform names as string
     */
    protected String getValidPlatformNamesAsString() {
        StringBuffer validPlatformNames = new StringBuffer();
        for (IWRPlatform platform : getValidPlatforms()) {
            // Each name begins with a newline so the list shows one per line after the error text
            // it is appended to.
            validPlatformNames.append("\n");
            validPlatformNames.append(platform.getName());
        }
        return validPlatformNames.toString();
    }
}
