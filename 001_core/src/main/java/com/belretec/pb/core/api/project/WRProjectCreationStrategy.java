package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.nls.Messages;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.core.project.model.IWRCreateProjectStrategy;
import com.belretec.pb.core.project.model.WRBuildTarget;
import com.belretec.pb.core.project.model.WRBuildTargetFolder;
import com.belretec.resources.core.validators.WRBuildNameValidator;
import com.belretec.runtime.extensions.WRUserInteraction;
import com.belretec.runtime.jni.FileUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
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
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class WRProjectCreationStrategy {

	public static final String CREATION_LOG = "creation.log"; //$NON-NLS-1$
	public static final String IMPORT_LOGFILE_NAME = "import.log"; //$NON-NLS-1$
	// input of the strategy
	private IWRProjectCreationInput fInput = null;
	// build and project attributes for the new project
	private IWRAttributesStore fAttributes = null;
	// build information of the new project
	private IWRBuildInterfaces.IBuildInfo fBuildInfo = null;
	// marks that no default build type was set---don't use the build setting of the platform type
	private static final int NO_DEFAULT_BUILD_TYPE = -10;
	// a flag to indicate to log import operations into an import log file
	protected boolean fLogToFile = false;
	// a flag to enable/disable log to file
	protected boolean fLogToFileEnabled = true;
	// the location of the log file
	protected File fLogFileLocation = null;
	// the file stream to log import to
	protected FileOutputStream fLogFileStream = null;
	// start time for log file
	protected long fStartTime = 0L;
	private String fProjectTypeID = null;
	private String fProjectTypeShortID = null;
	private ArrayList<WRPlatformManager.FileTemplate> fFileTemplateList = null;
	private int fDefaultBuildType = NO_DEFAULT_BUILD_TYPE;
	public static final String INSTALL_ROOT_PATH_VAR_NAME = "WIND_HOME"; //$NON-NLS-1$
	public static final String WS_ROOT_PATH_VAR_NAME = "WS_ROOT_DIR"; //$NON-NLS-1$
	public static final String SRC_ROOT_DIR_VAR_NAME = "SRC_ROOT_DIR"; //$NON-NLS-1$

	public void setProjectTypeID(final String id) {
		fProjectTypeID = id;
	}

	public void setProjectTypeShortID(final String shortID) {
		fProjectTypeShortID = shortID;
	}

	public void setFileTemplateList(final ArrayList<WRPlatformManager.FileTemplate> files) {
		fFileTemplateList = files;
	}

	public String getProjectTypeID() {
		return fProjectTypeID;
	}

	public String getProjectTypeShortID() {
		return fProjectTypeShortID;
	}

	/**
	 * The project creation strategy uses the given <code>IWRProjectCreationInput</code>.
	 *
	 * @param input Project creation input object
	 */
	public void setInput(final IWRProjectCreationInput input) {
		fInput = input;
		fAttributes = getInput().getAttributes();
		fBuildInfo = getInput().getBuildInfo();
	}

	/**
	 * @return the input of the project creation such as name, platform, build settings
	 */
	public IWRProjectCreationInput getInput() {
		return fInput;
	}

	/**
	 * @return the attributes of the new project
	 */
	public IWRAttributesStore getAttributes() {
		return fAttributes;
	}

	/**
	 * Sets the attributes of the new project
	 *
	 * @param attributes The attributes to set
	 */
	public void setAttributes(final IWRAttributesStore attributes) {
		fAttributes = attributes;
	}

	/**
	 * @return the build info of the new project
	 */
	public IWRBuildInterfaces.IBuildInfo getBuildInfo() {
		return fBuildInfo;
	}

	/**
	 * @param buildInfo the build information
	 */
	protected void setBuildInfo(final IWRBuildInterfaces.IBuildInfo buildInfo) {
		fBuildInfo = buildInfo;
	}

	/**
	 * Method to set the build configuration
	 *
	 * @param type
	 */
	public void setDefaultBuildType(final int type) {
		fDefaultBuildType = type;
	}

	public boolean needsIndeterminateProgress() {
		// if the creation strategy needs an indeterminate progress this has to be
		// changed to return true
		return false;
	}

	/**
	 * This is the entry point for the creation strategy. The implementation should use
	 * <code>this.getInput()</code> instead of the dialog.
	 *
	 * @param computationContext
	 */
	public final IProject perform(final Object computationContext, final IProgressMonitor monitor) {
		// check if project file already exists
		if (checkForExistingProjectFiles(monitor) == false) {
			return null;
		}
		// mark the start of the project creation
		WRBuildManager.projectCreationStart();
		// now really create the project
		final IProject project = doPerform(computationContext, monitor);
		if (project != null) {
			final IWRBuild build = WRBuildManager.getInstance().getBuild(project);
			if (build != null) {
				final String activeBuildSpec = getInput().getActiveBuildSpec();
				final String activeConfig = getInput().getActiveConfig();
				// When no build spec is given, the config name is matched case-insensitively
				// against the project's build specs. The spec stored is the one spelled as in the
				// project.
				if ((activeBuildSpec == null) || (activeBuildSpec.length() == 0)) {
					if ((activeConfig != null) && (activeConfig.length() != 0)) {
						// There is no buildspec set, but we have the name
						// get the buildspec that has this name
						final String[] buildSpecs = build.getBuildInfo().getBuildSpec();
						for (final String buildSpec : buildSpecs) {
							if (buildSpec.equalsIgnoreCase(activeConfig)) {
								// this is the correct build spec
								build.setActiveBuildSpec(buildSpec);
								break;
							}
						}
					}
				} else if (build.isBuildSupportEnabled(activeBuildSpec)) {
					build.setActiveBuildSpec(activeBuildSpec);
				}
				// A null debug mode leaves the build's setting unchanged.
				final Boolean bDebugMode = getInput().getDebugMode();
				if (bDebugMode != null) {
					build.setDebugMode(bDebugMode.booleanValue());
				}
			}
		}
		// projectCreationEnd runs even when doPerform returned null, so every start is paired with
		// an end.
		WRBuildManager.projectCreationEnd(project);
		return project;
	}

	protected int getLicenseOptions() {
		return 0;
	}

	/**
	 * This method does the actual work for project creation.
	 * It creates the new project , sets the attributes and builds up local file
	 * structure. Apart from that the new project structure is returned.
	 *
	 * @param computationContext the computation context
	 * @param monitor the progress monitor
	 * @return returns the new project or <code>null</code>
	 */
	public IProject doPerform(final Object computationContext, final IProgressMonitor monitor) {
		IProject project = null;
		// create new project
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IProjectDescription description = workspace.newProjectDescription(getInput().getProjectHandle().getName());
		description.setLocation(getInput().getExternalProjectLocation());
		final IWRProjectNature[] natures = getNatures();
		String linkedFolderLocation = null;
		if (getInput().getCreateLinkedFolder()) {
			linkedFolderLocation = getInput().getLinkedFolderLocation();
		}
		try {
			monitor.beginTask(Messages.WRProjectWizard_Creating_Wind_River_Project, 6);
			// This callback is run by create() with the new project, before the linked folder is
			// created and before properties are saved. Attribute, build target and file template
			// setup therefore happen inside project creation.
			class CreateProjectStrategy implements IWRCreateProjectStrategy {
				@Override
				public void perform(final IProject prj, final IProgressMonitor pm) throws InvocationTargetException {
					if (prj == null) {
						CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Cannot_open_project, null);
						return;
					}
					// Cancelling here escapes to the outer catch in doPerform, which reports it as
					// an unexpected exception and returns null.
					if (pm.isCanceled()) {
						throw new OperationCanceledException();
					}
					pm.worked(1);
					WRProjectPropertyManager.getInstance().setProjectType(prj, getProjectTypeID());
					WRProjectPropertyManager.getInstance().setPlatform(prj, getInput().getPlatform());
					if (getInput().getLinkedProjects() != null) {
						for (int i = 0; i < getInput().getLinkedProjects().length; i++) {
							WRProjectStructureManager.getInstance().addSubProject(prj, getInput().getLinkedProjects()[i], true);
						}
					}
					// add the new project as sub project of the open super project if requested
					if ((getInput().getSuperProject() != null) && (getInput().getSuperProject().isOpen())) {
						// The super project's save location must be made writable first; otherwise
						// the new project is not added to it as a sub project.
						if ((getInput().getLinkProject()) && WRResourcePropertyManager.getInstance().makeSaveLocationWritable(getInput()
								.getSuperProject(), computationContext)) {
							WRProjectStructureManager.getInstance().addSubProject(getInput().getSuperProject(), prj, true);
						}
					}
					setBuildAttributes(prj, pm);
					handleFileTemplates(prj, getInput().getBuildType(), pm);
				}
			};
			final IWRCreateProjectStrategy createProjectStrategy = new CreateProjectStrategy();
			WRProjectPropertyManager.getInstance().create(getInput().getProjectHandle(), getInput(), description, natures,
					createProjectStrategy, monitor);
			project = getInput().getProjectHandle();
			// create linked folder
			if (linkedFolderLocation != null) {
				monitor.subTask(Messages.WRProjectWizard_Creating_linked_folder);
				String name = project.getName();
				final IPath folderPath = new Path(linkedFolderLocation);
				// The linked folder is named after the last segment of its target, falling back to
				// the project name when the path has no segments.
				if (folderPath.segmentCount() > 0) {
					name = folderPath.lastSegment();
				}
				final IFolder folder = project.getFolder(name);
				if (folder != null) {
					final IStatus status = createLinkToFolder(folder, folderPath, null, monitor);
					if (status.getSeverity() == IStatus.ERROR) {
						CorePBPlugin.getDefault().logError(
								Messages.WRProjectWizard_An_error_occured_during_linked_folder_creation_ + status.getMessage(),
								status.getException());
						WRUserInteraction.userInteraction(Messages.WRProjectWizard_An_error_occured_during_linked_folder_creation,
								status.getMessage(), 1, 0);
						// On a failed link, null is returned although the project already exists
						// in the workspace. Also, the first-build flags below are not set.
						return null;
					}
				}
			}
			monitor.subTask(Messages.WRProjectWizard_Saving_project);
			// save all project properties in a background job
			final Job job = new Job(Messages.WRProjectWizard_Saving_project) {

				@Override
				protected IStatus run(final IProgressMonitor pm) {
					try {
						WRResourcePropertyManager.getInstance().saveAll(computationContext, pm);
					} catch (final CoreException e) {
						CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_saving_project_ + e.getMessage(), e);
						WRUserInteraction.userInteraction(Messages.WRProjectWizard_Error, Messages.WRProjectWizard_Error_saving_project,
								e.getStatus());
						return new Status(IStatus.ERROR, "com.belretec.pb.core", e.getMessage()); //$NON-NLS-1$
					}
					return Status.OK_STATUS;
				}
			};

			job.setSystem(true);
			job.setPriority(Job.INTERACTIVE);
			// The save job is locked on the workspace root, so it cannot run while other
			// workspace-wide operations hold the root.
			job.setRule(ResourcesPlugin.getWorkspace().getRoot());
			job.schedule();

			// A cancellation is detected only after the save job has already been scheduled, so
			// the properties are still saved.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

		} catch (final Exception e) {
			if (e instanceof CoreException) {
				// A project whose name differs from an existing one only by letter case gets its
				// own message instead of the generic status.
				if (((CoreException) e).getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS) {
					CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_An_error_occured_during_project_creation,
							new Throwable(Messages.WRProjectWizard_The_project + getInput().getProjectHandle().getName()
									+ Messages.WRProjectWizard__already_exists_in_a_different_case));
					WRUserInteraction.userInteraction(Messages.WRProjectWizard_An_error_occured_during_project_creation,
							Messages.WRProjectWizard_The_project + getInput().getProjectHandle().getName()
									+ Messages.WRProjectWizard__already_exists_in_a_different_case, 1, 0);
				} else {
					CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_An_error_occured_during_project_creation, e);
					WRUserInteraction.userInteraction(Messages.WRProjectWizard_An_error_occured_during_project_creation,
							Messages.WRProjectWizard_Project_ + getInput().getProjectHandle().getName(), ((CoreException) e).getStatus());
				}
			} else {
				CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Unexpected_runtime_exception_during_project_creation, e);
				WRUserInteraction.userInteraction(Messages.WRProjectWizard_An_error_occured_during_project_creation, e.getMessage(),
						1, 0);
			}
		} finally {
			monitor.done();
		}
		// The first-build flags and log refresh only happen for a project that was successfully
		// returned.
		if (project != null) {
			flagFirstTimeBuild(project);
			flagNeedISPGeneration(project);
			// make the log file visible in the workspace
			if (fLogToFile && fLogToFileEnabled) {
				refreshLogFile(project, monitor);
			}
		}
		return project;
	}

	/**
	 * Returns a list of relevant files that are to be checked for
	 * during the creation of a project. The default implementation returns null.
	 * @return list of Files with the absolute path
	 */
	protected List<File> getRelevantProjectFiles() {
		return null;
	}

	/**
	 * @param monitor
	 */
	protected boolean checkForExistingProjectFiles(final IProgressMonitor monitor) {
		final IPath projectLocation = getInput().getProjectLocation();
		final List<File> projectFiles = new ArrayList<File>();
		// These three project information files are always checked; subclasses can add more
		// through getRelevantProjectFiles.
		projectFiles.add(projectLocation.append(".project").toFile()); //$NON-NLS-1$
		projectFiles.add(projectLocation.append(".cproject").toFile()); //$NON-NLS-1$
		projectFiles.add(projectLocation.append(".wrproject").toFile()); //$NON-NLS-1$
		final List<File> relevantProjectFiles = getRelevantProjectFiles();
		if ((relevantProjectFiles != null) && (!relevantProjectFiles.isEmpty())) {
			projectFiles.addAll(relevantProjectFiles);
		}
		boolean projectFileExists = false;
		// check if the project already exists
		final Iterator<File> itFiles = projectFiles.iterator();
		while (itFiles.hasNext()) {
			final File projectFile = itFiles.next();
			if (projectFile.exists()) {
				projectFileExists = true;
				break;
			}
		}
		if (projectFileExists) {
			final int selection = WRUserInteraction.userInteraction(
					Messages.WRProjectWizard_Project_information_already_exists,
					Messages.WRProjectWizard_Project_information_already_exists_message1 + "\"" //$NON-NLS-1$
							+ projectLocation.toString() + "\"" //$NON-NLS-1$
							+ Messages.WRProjectWizard_Project_information_already_exists_message2, 4, 100);
			// The dialog is asked with type 4 and base 100; a return of 101 means the user
			// declined, so creation stops before anything is deleted.
			if (selection == 101) {
				return false;
			}
			final IProject project = getInput().getProjectHandle();
			if ((project != null) && (project.exists())) {
				try {
					// The project is deleted without deleting its content, so only the workspace
					// entry goes away and the files on disk stay.
					project.delete(IProject.FORCE | IProject.NEVER_DELETE_PROJECT_CONTENT, monitor);
				} catch (final CoreException e) {
					// its ok if we can't delete the project
				}
			}
			// delete the existing project information files
			final Iterator<File> itFileDelete = projectFiles.iterator();
			while (itFileDelete.hasNext()) {
				final File projectFile = itFileDelete.next();
				// The first project information file that cannot be deleted aborts creation, and
				// the user sees no dialog for it.
				if (projectFile.exists() && !projectFile.delete()) {
					CorePBPlugin.getDefault().logError(
							MessageFormat.format(Messages.WRProjectWizard_Error_deleting_Project_information, projectFile.toString()), null);
					return false;
				}
			}
			// let the workspace process the deletion
			ResourcesPlugin.getWorkspace().checkpoint(false);
		}
		return true;
	}

	/**
	 * Get the natures.
	 *
	 * @return A list of natures the new project should be associated with based on
	 *         assigned project type.
	 */
	protected IWRProjectNature[] getNatures() {
		// Build Targets and Makefile/External Builders get different natures
		if (getInput().getBuildType() == 1) {
			return new IWRProjectNature[] { new WRProjectNature() };
		}
		return new IWRProjectNature[] { new WRUserProjectNature() };
	}

	/**
	 * Sets the build attributes of the given project
	 *
	 * @param project
	 * @param monitor
	 */
	protected void setBuildAttributes(final IProject project, final IProgressMonitor monitor) {
		// Choosing the default build spec only applies to build type 1 with a BuildSupportEnabled
		// attribute. Priority: the input's active spec, then the build info default, then the
		// first enabled spec, each only if it is enabled.
		if (fAttributes.hasAttribute("BuildSupportEnabled") && (getInput().getBuildType() == 1)) { //$NON-NLS-1$
			// project create wizard doesn't allow specifying default build spec---
			// just fill in based on active build spec or selected build spec in the tool,
			// or the first build spec in the list
			String defaultBuildSpec = ""; //$NON-NLS-1$
			if ((fBuildInfo.getBuildSpec() != null) && (fBuildInfo.getBuildSpec().length != 0)) {
				boolean found = false;
				ArrayList<String> specsToRemove = null;
				String[] enabledBuildSpecs = fBuildInfo.getBuildSpec();
				// When the attributes list enabled specs, that list replaces the build info specs.
				// With removal requested, specsToRemove ends up holding exactly the specs that are
				// not enabled.
				if (fAttributes.hasAttribute("BuildSupportForBuildSpecs")) { //$NON-NLS-1$
					if (getInput().getRemoveDisabledBuildSpecs()) {
						specsToRemove = new ArrayList<String>();
						specsToRemove.addAll(Arrays.asList(enabledBuildSpecs));
					}
					// Each element is converted with String.valueOf, so elements that are not
					// strings still compare by their text.
					final List<?> specsList = (List<?>) fAttributes.getAttribute("BuildSupportForBuildSpecs"); //$NON-NLS-1$
					enabledBuildSpecs = new String[specsList.size()];
					for (int i = 0; i < specsList.size(); i++) {
						enabledBuildSpecs[i] = String.valueOf(specsList.get(i));
					}
					if (getInput().getRemoveDisabledBuildSpecs()) {
						specsToRemove.removeAll(Arrays.asList(enabledBuildSpecs));
					}
				}
				if ((getInput().getActiveBuildSpec() != null) && (getInput().getActiveBuildSpec().length() != 0)) {
					// the active build spec can only be used as default if it
					// is part of the build spec
					for (final String enabledBuildSpec : enabledBuildSpecs) {
						if (enabledBuildSpec.equals(getInput().getActiveBuildSpec())) {
							defaultBuildSpec = getInput().getActiveBuildSpec();
							found = true;
							break;
						}
					}
				}
				// otherwise use the default build spec of the build info
				if (!found && (fBuildInfo.getDefaultBuildSpec() != null) && (fBuildInfo.getDefaultBuildSpec().length() != 0)) {
					for (final String enabledBuildSpec : enabledBuildSpecs) {
						if (enabledBuildSpec.equals(fBuildInfo.getDefaultBuildSpec())) {
							defaultBuildSpec = fBuildInfo.getDefaultBuildSpec();
							found = true;
							break;
						}
					}
				}
				if (!found && (enabledBuildSpecs.length != 0)) {
					defaultBuildSpec = enabledBuildSpecs[0];
				}
				if (specsToRemove != null) {
					// save the build info so the disabled build specs can be removed from the attributes
					fAttributes = fBuildInfo.saveBuildInfo(fAttributes);
					final Iterator<String> itSpecs = specsToRemove.iterator();
					while (itSpecs.hasNext()) {
						final String disabledSpec = itSpecs.next();
						WRBuildManager.modifyBuildSpec(fAttributes, disabledSpec, null, true);
					}
					// remove attribute so it is not applied again
					fAttributes.setAttribute("BuildSupportForBuildSpecs", null); //$NON-NLS-1$
					// reload the buildinfo object
					fBuildInfo = WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(), fAttributes);
					fBuildInfo.setBuildSpec(enabledBuildSpecs);
				}
			}
			// An empty string is stored as default when the build info has no specs at all.
			fBuildInfo.setDefaultBuildSpec(defaultBuildSpec);
		}
		// contributeToBuildAttributes may overwrite BuildSupportEnabled, so it must run before the
		// attributes are saved and evaluated below.
		fBuildInfo = contributeToBuildAttributes(project);
		// store new build info
		fAttributes = fBuildInfo.saveBuildInfo(fAttributes);
		if (fAttributes.hasAttribute("BuildSupportEnabled")) { //$NON-NLS-1$
			boolean bAddTarget = true;
			if (getInput().getBuildType() == 1) {
				// build type build targets---can only be active if there are build specs.
				if ((fBuildInfo.getBuildSpec() != null) && (fBuildInfo.getBuildSpec().length != 0)) {
					// BuildSupportEnabled is read as an Integer; a value of another type in the
					// store would cause a ClassCastException here.
					if (((Integer) fAttributes.getAttribute("BuildSupportEnabled")).intValue() == 0) { //$NON-NLS-1$
						bAddTarget = false;
					} else {
						bAddTarget = getInput().isSimpleSetup() || getInput().getCreateDefaultBuildTargets();
					}
				} else {
					// Build targets without any build spec get build support switched off.
					fAttributes.setAttribute("BuildSupportEnabled", 0); //$NON-NLS-1$
					bAddTarget = false;
				}
			} else if (getInput().getBuildType() == 0) {
				// user controlled build---never create a target
				bAddTarget = false;
			} else if ((getInput().getBuildType() == 2) && (getInput().getBuildTargetName() == null)) {
				// make file based build type with no build target name---run command will control the build
				// so no build target needed.
				bAddTarget = false;
			}
			if (bAddTarget) {
				addDefaultTarget(project);
				addAdditionalTargets(project);
			}
		}
		// now store the (complete) set of attributes
		WRResourcePropertyManager.getInstance().setAttributes(project, fAttributes);
		// The cached build instance is dropped after the attributes are stored, so later lookups
		// see the new attributes.
		WRBuildManager.getInstance().cleanupBuildInstance(project);
		// create the makefile unless this is a user build
		if (getInput().getBuildType() != 0) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			monitor.worked(1);
			createMakefile(project, getInput().getBuildType(), monitor);
		}
	}

	/**
	 * @param project
	 * @return The BuildInfo object
	 */
	protected IWRBuildInterfaces.IBuildInfo contributeToBuildAttributes(final IProject project) {
		// NO_DEFAULT_BUILD_TYPE (-10) leaves BuildSupportEnabled untouched. A value of -1 also
		// leaves it untouched; any other value is written as BuildSupportEnabled.
		if (fDefaultBuildType == NO_DEFAULT_BUILD_TYPE) {
			return getBuildInfo();
		}
		if ((getAttributes() != null) && (fDefaultBuildType != -1)) {
			getAttributes().setAttribute("BuildSupportEnabled", fDefaultBuildType); //$NON-NLS-1$
		}
		return getBuildInfo();
	}

	/**
	 * @param project
	 */
	protected IWRBuildTargetElement.IWRBuildTarget createBuildTarget(final IProject project, String toolName, final String targetName,
			final String outputName, final boolean passed) {
		// An empty tool name is treated as no tool, and then no build target folder is added.
		if ((toolName != null) && (toolName.length() == 0)) {
			toolName = null;
		}
		final WRBuildTarget target = (WRBuildTarget) WRProjectPropertyManager.getInstance().addBuildTarget(project, targetName, outputName,
				toolName, passed);
		if ((target != null) && (toolName != null)) {
			final WRBuildTargetFolder newItem = new WRBuildTargetFolder(target, project, true);
			target.addContents(newItem);
		}
		return target;
	}

	protected void addDefaultTarget(final IProject project) {
		if (getInput().getBuildType() == 1) {
			String targetName = getInput().getBuildTargetName();
			if (targetName == null) {
				// default build target name is the project name
				targetName = getInput().getProjectName();
			}
			final String toolName = getInput().getBuildTargetToolName();
			// With no tool and simple setup, no default target is created. With a tool, the target
			// name must also pass the build name validator.
			if ((toolName == null) || (toolName.length() == 0)) {
				if (getInput().isSimpleSetup()) {
					targetName = null;
				}
			} else {
				// need to check the validity of the name
				final IStatus status = WRBuildNameValidator.validateBuildName(targetName);
				if (!status.isOK()) {
					targetName = null;
				}
			}
			if ((targetName != null) && (targetName.length() != 0)) {
				// if no tool specified use all tools
				String toolName2 = toolName;
				if ((toolName2 != null) && (toolName2.length() == 0)) {
					toolName2 = null;
				}
				String outputName = getInput().getBuildTargetOutputName();
				if ((outputName == null) || (outputName.length() == 0)) {
					outputName = targetName;
				}
				// pass the info coming in for the build target to the default build target
				createBuildTarget(project, toolName2, targetName, outputName, getInput().getPassBuildTarget());
			}
		} else {
			// For other build types the target is named after the project, and it is created only
			// in non-simple setups.
			IStatus status = WRBuildNameValidator.validateBuildName(getInput().getProjectName());
			if (status.isOK()) {
				if (!getInput().isSimpleSetup()) {
					createBuildTarget(project, null, getInput().getProjectName(), getInput().getProjectName(), false);
				}
			}
		}
	}

	protected void addAdditionalTargets(final IProject project) {
		final IWRInstallRegistry.IWRPlatform plt = getInput().getPlatform();
		if (plt != null) {
			final String platformSubType = plt.getSubType();
			final WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);
			if (platformType != null) {
				platformType.addAdditionalTargets(getProjectTypeID(), project, fBuildInfo, plt);
			}
		}
	}

	protected void handleFileTemplates(final IProject project, final int buildType, final IProgressMonitor monitor) {
		// no file templates
		if (fFileTemplateList == null) {
			return;
		}
		// iterate over template list and create/link file
		final Iterator<WRPlatformManager.FileTemplate> itTemplate = fFileTemplateList.iterator();
		// The label lets a template whose parent directory cannot be created be skipped while the
		// rest are still processed.
		templates: while (itTemplate.hasNext()) {
			final WRPlatformManager.FileTemplate fileTemplate = itTemplate.next();
			final IPath templateName = new Path(WindUtils.expandPath(getInput().getPlatform(), fileTemplate.getTemplateFile()));
			IContainer parent = project;
			IFile prjSourceFile = null;
			IPath pathToSourceFile = new Path(fileTemplate.getProjectFile());
			// Each intermediate folder is created on disk and refreshed one level deep, so the
			// workspace knows it before the next segment is resolved.
			while (pathToSourceFile.segmentCount() > 1) {
				parent = parent.getFolder(new Path(pathToSourceFile.segment(0)));
				if (!parent.exists()) {
					if (parent.getLocation().toFile().mkdir()) {
						try {
							parent.refreshLocal(IResource.DEPTH_ONE, monitor);
						} catch (final CoreException e) {
							CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_creating_SourceTemplate_destination_directory,
									e);
						}
					} else {
						CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_creating_SourceTemplate_destination_directory,
								null);
						continue templates;
					}
				}
				pathToSourceFile = pathToSourceFile.removeFirstSegments(1);
			}
			prjSourceFile = parent.getFile(pathToSourceFile);
			// main root for project doesn't exists, create one.
			if (!prjSourceFile.getLocation().toFile().getParentFile().exists()) {
				if (!prjSourceFile.getLocation().toFile().getParentFile().mkdirs()) {
					CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_creating_SourceTemplate_destination_directory,
							null);
				}
			}
			// now either copy or link file
			if (fileTemplate.isLink()) {
				try {
					if (!templateName.toFile().exists()) {
						if (fileTemplate.reportIfMissing()) {
							CorePBPlugin.getDefault().logError(
									MessageFormat.format(Messages.WRProjectWizard_Error_getting_sourcecode_template_file_not_found,
											templateName), null);
						}
						continue;
					}
					final IStatus status = createLinkToFile(prjSourceFile, templateName, monitor);
					if (status.getSeverity() == IStatus.ERROR) {
						if (fileTemplate.reportIfMissing()) {
							CorePBPlugin.getDefault()
									.logError(Messages.WRProjectWizard_Error_creating_SourceTemplate_template, status.getException());
						}
					}
				} catch (final CoreException e) {
					if (fileTemplate.reportIfMissing()) {
						CorePBPlugin.getDefault().logError(
								MessageFormat.format(Messages.WRProjectWizard_Error_getting_sourcecode_template_file_not_found,
										templateName), e);
					}
				}
			} else {
				File templateFile = templateName.toFile();
				// Relative template names are resolved against the platform's source templates; a
				// null result is reported only when the template asks for it.
				if (!templateName.isAbsolute()) {
					// look up relative template names for the platform
					templateFile = WRBuildDefaultsManager.getSourceTemplate(getInput().getPlatform(), templateName.toString());
				}
				if (templateFile != null) {
					try {
						FileUtilities.copyFile(templateFile, prjSourceFile.getLocation().toFile());
					} catch (final Exception e) {
						if (fileTemplate.reportIfMissing()) {
							CorePBPlugin.getDefault().logError(
									MessageFormat.format(Messages.WRProjectWizard_Error_getting_sourcecode_template_file_not_found,
											templateName), e);
						}
					}
					if (!prjSourceFile.exists()) {
						// refresh local to make sure new file is seen initially
						try {
							prjSourceFile.refreshLocal(IResource.DEPTH_ONE, monitor);
						} catch (final CoreException e) {
							// nothing to report
						}
					}
				} else if (fileTemplate.reportIfMissing()) {
					CorePBPlugin.getDefault().logError(
							MessageFormat.format(Messages.WRProjectWizard_Error_getting_sourcecode_template_file_not_found, templateName),
							null);
				}
			}
		}
	}

	/**
	 * @return The name of the makefile template file name
	 */
	protected String getMakefileTemplateFileName() {
		return ".wrmakefile.TGTCentric"; //$NON-NLS-1$
	}

	protected void createMakefile(final IProject project, final int buildType, final IProgressMonitor monitor) {
		String sourceMakefileName = null;
		File sourceMakefile = null;
		// name of the makefile _in_ the project .
		String makefileName = null;
		// Makefile-based builds (type 2) copy nothing when build support is absent or set to 0.
		if (buildType == 2) {
			if ((!WRResourcePropertyManager.getInstance().getAttributes(project).hasAttribute("BuildSupportEnabled")) //$NON-NLS-1$
					|| (((Integer) WRResourcePropertyManager.getInstance().getAttributes(project)
							.getAttribute("BuildSupportEnabled")).intValue() == 0)) { //$NON-NLS-1$
				// build support was disabled--no makefile
				return;
			}
		}
		// now check if we need to look for the makefile in the source project
		if (getInput().getBuildDefaultsSourceProject() != null) {
			// a source (build defaults) project was specified,
			// so try to copy the makefile from the source project
			// depending on the build type
			final IPath sourceLocation = getInput().getBuildDefaultsSourceProject().getLocation();
			if (sourceLocation == null) {
				// location of the source project not available
				CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_getting_source_project_directory, null);
				return;
			}
			if (buildType == 1) {
				final IWRBuild bld = WRBuildManager.getInstance().getBuild(getInput().getBuildDefaultsSourceProject());
				if (bld != null) {
					sourceMakefileName = ".wrmakefile"; //$NON-NLS-1$
					final IPath sourcePath = sourceLocation.append(sourceMakefileName);
					sourceMakefile = sourcePath.toFile();
					if (!sourceMakefile.exists()) {
						CorePBPlugin.getDefault().logWarning(
								Messages.WRProjectWizard_Problem_during_copying_makefile_template_file_not_found_
										+ sourceMakefile.toString(), null);
						return;
					}
					makefileName = ".wrmakefile"; //$NON-NLS-1$
				}
			} else if (buildType == 2) {
				sourceMakefileName = "Makefile"; //$NON-NLS-1$
				final IWRBuild bld = WRBuildManager.getInstance().getBuild(getInput().getBuildDefaultsSourceProject());
				if (bld != null) {
					final String sourceCommand = bld.getBuildInfo().getBuildCommand();
					if ((sourceCommand != null) && (sourceCommand.length() != 0)) {
						// look for the actual file name for the makefile
						final String[] segments = sourceCommand.split(" "); //$NON-NLS-1$
						// The makefile name is the token after the first "-f" in the build
						// command, split on single spaces. Example: "make -f build.mk all" gives
						// build.mk. An absolute name means nothing is copied.
						for (int i = 0; i < (segments.length - 1); i++) {
							if ("-f".equalsIgnoreCase(segments[i])) { //$NON-NLS-1$
								sourceMakefileName = segments[i + 1];
								final IPath makefile = new Path(sourceMakefileName);
								if (makefile.toFile().isAbsolute()) {
									// can't copy absolute path to new paths during creation of project
									return;
								}
								break;
							}
						}
					}
				}
				final IPath sourcePath = sourceLocation.append(sourceMakefileName);
				sourceMakefile = sourcePath.toFile();
				if (!sourceMakefile.exists()) {
					CorePBPlugin.getDefault().logWarning(
							Messages.WRProjectWizard_Problem_during_copying_specified_Makefile_file_not_found_ + sourceMakefile.toString(),
							null);
					return;
				}
				makefileName = "Makefile"; //$NON-NLS-1$
				final String command = fBuildInfo.getBuildCommand();
				if ((command != null) && (command.length() != 0)) {
					// look for the actual file name for the makefile
					final String[] segments = command.split(" "); //$NON-NLS-1$
					for (int i = 0; i < (segments.length - 1); i++) {
						if ("-f".equalsIgnoreCase(segments[i])) { //$NON-NLS-1$
							makefileName = segments[i + 1];
							final IPath makefile = new Path(makefileName);
							if (makefile.toFile().isAbsolute()) {
								// can't copy absolute path to new paths during creation of project
								return;
							}
							break;
						}
					}
				}
			} else {
				// nothing to do for other build types
				return;
			}
		}
		// Without a source project, type 1 uses the template file from
		// getMakefileTemplateFileName, and type 2 uses a project-type-specific "Makefile"
		// template.
		if (sourceMakefile == null) {
			if (buildType == 1) {
				sourceMakefileName = getMakefileTemplateFileName();
				makefileName = ".wrmakefile"; //$NON-NLS-1$
			} else if (buildType == 2) {
				sourceMakefileName = "Makefile"; //$NON-NLS-1$
				makefileName = "Makefile"; //$NON-NLS-1$
				final String command = fBuildInfo.getBuildCommand();
				if ((command != null) && (command.length() != 0)) {
					// look for the actual file name for the makefile
					final String[] segments = command.split(" "); //$NON-NLS-1$
					for (int i = 0; i < (segments.length - 1); i++) {
						if ("-f".equalsIgnoreCase(segments[i])) { //$NON-NLS-1$
							makefileName = segments[i + 1];
							final IPath makefile = new Path(makefileName);
							if (makefile.toFile().isAbsolute()) {
								// can't copy absolute path to new paths during creation of project
								return;
							}
							break;
						}
					}
				}
			} else {
				// nothing to do for other build types
				return;
			}
			if (buildType == 2) {
				sourceMakefile = WRBuildDefaultsManager.getMakefileTemplate(getInput().getPlatform(), sourceMakefileName, getProjectTypeID());
			} else {
				sourceMakefile = WRBuildDefaultsManager.getMakefileTemplate(getInput().getPlatform(), sourceMakefileName, null);
			}
		}
		if ((makefileName != null) && (sourceMakefile != null)) {
			// add makefile to project
			final IPath projectLocation = project.getLocation();
			if (projectLocation == null) {
				CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_getting_project_directory, null);
				return;
			}
			final IPath destPath = projectLocation.append(makefileName);
			try {
				// for makefile builds without source project we copy only if no makefile is available.
				if ((getInput().getBuildDefaultsSourceProject() != null) || (buildType != 2)
						|| (!destPath.toFile().exists())) {
					if (!destPath.toFile().getParentFile().exists()) {
						if (!destPath.toFile().getParentFile().mkdirs()) {
							CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_creating_Makefile_destination_directory, null);
						}
					}
					FileUtilities.copyFile(sourceMakefile, destPath.toFile());
					final IFile mkFile = project.getFile(makefileName);
					if (!mkFile.exists()) {
						// refresh local to make sure makefile is seen initially
						mkFile.refreshLocal(IResource.DEPTH_ONE, monitor);
					}
				}
			} catch (final Exception e) {
				if (getInput().getBuildDefaultsSourceProject() == null) {
					if (buildType == 1) {
						CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_copying_makefile_template, e);
					} else if (buildType == 2) {
						CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_copying_Makefile, e);
					}
				} else {
					if (buildType == 1) {
						CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_creating_makefile_template, e);
					} else if (buildType == 2) {
						CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_creating_Makefile, e);
					}
				}
			}
		}
	}

	/**
	 * This operation creates a linked folder based on the given folder name and
	 * location.
	 * If the folder location is in the workspace or install directory the
	 * corresponding path variable is used for the link location.
	 *
	 * @param folder The Folder to created.
	 * @param folderPath The folder path which the folder links to.
	 * @param folderDir The folder variable.
	 * @param monitor The progress monitor of this creation.
	 * @return the status of the link location validation.
	 * @throws CoreException
	 */
	protected IStatus createLinkToFolder(final IFolder folder, IPath folderPath, final IWRBuildInterfaces.IGlobalBuildMacro folderDir,
			final IProgressMonitor monitor) throws CoreException {
		// check whether external folder is a sub folder of the workspace root
		// if it is we might be able to link with a path variable
		IPath wsRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		// A folder under the workspace root is linked through WS_ROOT_DIR; otherwise one under the
		// install root is linked through WIND_HOME. This keeps the link portable. Example:
		// <ws>/src/a becomes WS_ROOT_DIR/src/a.
		if (wsRoot.isPrefixOf(folderPath)) {
			// build relative path with path variable WS_ROOT_DIR as
			// location
			final int c = wsRoot.matchingFirstSegments(folderPath);
			final IPath relPath = folderPath.removeFirstSegments(c);
			folderPath = new Path(WS_ROOT_PATH_VAR_NAME).append(relPath);
			if (folderDir != null) {
				folderDir.setValue(new Path(WS_ROOT_PATH_VAR_NAME).append(relPath).toString());
			}
		} else {
			// if that failed we check if we can create a relative path
			// based on
			// WIND_HOME
			final IPath installRoot = new Path(WindUtils.expandPath(null, "$" + INSTALL_ROOT_PATH_VAR_NAME)); //$NON-NLS-1$
			if (installRoot.isPrefixOf(folderPath)) {
				// build relative path with path variable WIND_HOME
				final int c = installRoot.matchingFirstSegments(folderPath);
				final IPath relPath = folderPath.removeFirstSegments(c);
				folderPath = new Path(INSTALL_ROOT_PATH_VAR_NAME).append(relPath);
				if (folderDir != null) {
					folderDir.setValue(new Path(INSTALL_ROOT_PATH_VAR_NAME).append(relPath).toString());
				}
			} else {
				// fall back: use provided path as absolute location
				if (folderDir != null) {
					folderDir.setValue(folderPath.toString());
				}
			}
		}
		// The link is created only when validation gives no error; warnings still proceed and are
		// returned to the caller.
		final IStatus status = ResourcesPlugin.getWorkspace().validateLinkLocation(folder, folderPath);
		if (status.getSeverity() == IStatus.ERROR) {
			return status;
		}
		// create link to external folder
		folder.createLink(folderPath, IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, monitor);
		return status;
	}

	/**
	 * Creates a linked file based on the given file path and file location.
	 * If the file path is in the install directory the corresponding path
	 * variable will be used for setting the file location else the given File
	 * path is set.
	 *
	 * @param file The file that will be created.
	 * @param filePath The source path of the file.
	 * @param monitor The specified monitor.
	 * @return the status of the link location validation.
	 * @throws CoreException
	 */
	protected IStatus createLinkToFile(final IFile file, IPath filePath, final IProgressMonitor monitor) throws CoreException {
		// here we check if we can create a relative path
		// base on
		// WIND_HOME
		final IPath installRoot = new Path(WindUtils.expandPath(null, "$" + INSTALL_ROOT_PATH_VAR_NAME)); //$NON-NLS-1$
		// Only files under the install root are made relative, through WIND_HOME; others keep
		// their absolute path.
		if (installRoot.isPrefixOf(filePath)) {
			// build relative path with path variable WIND_HOME
			final int c = installRoot.matchingFirstSegments(filePath);
			final IPath relPath = filePath.removeFirstSegments(c);
			filePath = new Path(INSTALL_ROOT_PATH_VAR_NAME).append(relPath);
		}
		final IStatus status = ResourcesPlugin.getWorkspace().validateLinkLocation(file, filePath);
		if (status.getSeverity() == IStatus.ERROR) {
			return status;
		}
		file.createLink(filePath, IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, monitor);
		return status;
	}

	/**
	 * Copies the content of the folder specified by the sourceFolder parameter to
	 * the folder specified by the destinationFolder parameter.
	 *
	 * @param destinationFolder The destination.
	 * @param sourceFolder The source folder.
	 * @param monitor The progress monitor.
	 * @throws CoreException
	 * @throws IOException
	 */
	protected void copyContents(final IPath destinationFolder, final IPath sourceFolder, final IProgressMonitor monitor)
			throws CoreException, IOException {
		final File[] files = sourceFolder.toFile().listFiles();
		// A missing source, a non-directory, or an empty directory copies nothing and does not
		// create the destination.
		if ((files == null) || (files.length == 0)) {
			// if source does not exist return
			// or is not a folder
			return;
		}
		if (!destinationFolder.toFile().exists() && (!destinationFolder.toFile().mkdirs())) {
			final String errorDesc = "Cannot create directory  \"" + destinationFolder.toString() + "\"."; //$NON-NLS-1$ //$NON-NLS-2$
			throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", errorDesc)); //$NON-NLS-1$
		}
		for (final File file : files) {
			if (file.isFile()) {
				FileUtilities.copyFile(file, destinationFolder.append(file.getName()).toFile());
			} else if (file.isDirectory()) {
				copyContents(destinationFolder.append(file.getName()), new Path(file.getAbsolutePath()), monitor);
			}
		}
	}

	/**
	 * Sets a persistent property on the specified project specifying that
	 * the project is built for the first time.
	 * @param project The project.
	 */
	protected void flagFirstTimeBuild(final IProject project) {
		if ((getInput().getBuildType() == 1) || (getInput().getBuildType() == 2)) {
			final QualifiedName firstTimeBuild = new QualifiedName("com.belretec.pb.core.build", //$NON-NLS-1$
					"FirstTimeBuild"); //$NON-NLS-1$
			try {
				project.setPersistentProperty(firstTimeBuild, "true"); //$NON-NLS-1$
			} catch (final CoreException e1) {
			}
		}
	}

	/**
	 * Sets a persistent property on the specified project specifying that
	 * the ISP generation has to be checked.
	 * @param project The project.
	 */
	protected void flagNeedISPGeneration(final IProject project) {
		if (getInput().getBuildType() == 1) {
			final QualifiedName needISPGeneration = new QualifiedName("com.belretec.pb.core.build", //$NON-NLS-1$
					"CheckForISPGeneration"); //$NON-NLS-1$
			try {
				project.setPersistentProperty(needISPGeneration, "true"); //$NON-NLS-1$
			} catch (final CoreException e) {
			}
		}
	}

	/**
	 * Check the version of the import to the version of the SDK.
	 *
	 * @param version
	 * @return -1 if a Version was not found
	 * @return < 0 if the SDK version is earlier than Import version
	 * @return 0 if the SDK and Import version are the same
	 * @return > 0 if the SDK version is greater than the Import version
	 */
	protected int checkVersion(final String version) {
		// -1 is also a possible result of compareTo, so callers cannot tell "no version" apart
		// from "SDK older".
		if ((version == null) || (getInput().getPlatform() == null)) {
			return -1;
		}
		final IWRInstallRegistry.IWRPackageVersion requestedVersion = WRInstallRegistryFactory.getPackageVersion(version);
		final IWRInstallRegistry.IWRPackageVersion platformVersion = WRInstallRegistryFactory.getPackageVersion(getInput().getPlatform()
				.getVersion());
		return platformVersion.compareTo(requestedVersion);
	}

	/**
	 * Appends a line to the log file.
	 * @param line
	 */
	protected void appendLogFileLine(final String line) {
		if (!fLogToFileEnabled) {
			return;
		}
		// write to stream
		if (fLogFileStream != null) {
			try {
				// getBytes uses the platform default charset, and each line is terminated with a
				// single '\n'.
				fLogFileStream.write(line.getBytes());
				fLogFileStream.write('\n');
			} catch (final IOException e) {
				CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_appending_log_file_line_, e);
			}
		}
	}

	/**
	 * Starts logging into the import log file of the given directory.
	 * @param dir the directory to write the log into
	 */
	protected void startLog(final File dir) {
		if (!fLogToFileEnabled) {
			return;
		}
		fLogToFile = true;
		fLogFileLocation = dir;
		fLogFileStream = null;
		// if dir does not exist create it
		if (!fLogFileLocation.exists()) {
			if (!fLogFileLocation.mkdirs()) {
				// If the log directory cannot be created, logging stays disabled for the rest of
				// this strategy's life.
				fLogToFileEnabled = false;
				fLogToFile = false;
				return;
			}
		}
		if (fLogToFileEnabled) {
			final File logFileName = new File(fLogFileLocation, IMPORT_LOGFILE_NAME);
			try {
				// An existing import log in the directory is overwritten, not appended to.
				fLogFileStream = new FileOutputStream(logFileName);
			} catch (final IOException e) {
				fLogFileStream = null;
				CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_starting_log_, e);
				return;
			}
			fStartTime = System.currentTimeMillis();
			final DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
			final String importRun = Messages.WRProjectWizard_Import_Started_ + f.format(new Date(fStartTime));
			appendLogFileLine(importRun);
		}
	}

	/**
	 * This method closes the log stream and additionally writes the elapsed time to
	 * the log file.
	 */
	protected void stopLog() {
		if (!fLogToFileEnabled) {
			return;
		}
		if (fLogFileStream != null) {
			final long endTime = System.currentTimeMillis();
			final long duration = endTime - fStartTime;
			final DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
			String importRun = Messages.WRProjectWizard_Import_Finished_ + f.format(new Date(endTime));
			// With a zero duration no elapsed time is appended, only the finish timestamp.
			if (duration > 0) {
				importRun += Messages.WRProjectWizard_Elapsed_Time_1;
				DateFormat df = new SimpleDateFormat("mm:ss"); //$NON-NLS-1$
				// append hours if needed
				if (duration >= (1000 * 60 * 60)) {
					df = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$
				}
				df.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
				// Adding 500 ms rounds the elapsed time to the nearest second; the date is
				// formatted in GMT so a duration shows as a clock reading from zero. Example:
				// 61,700 ms becomes 62,200 ms and prints as 01:02.
				importRun += df.format(new Date(duration + 500)) + Messages.WRProjectWizard_Elapsed_Time_2;
			}
			appendLogFileLine(importRun);
			try {
				fLogFileStream.flush();
				fLogFileStream.close();
				fLogFileStream = null;
			} catch (final IOException e) {
				CorePBPlugin.getDefault().logError(Messages.WRProjectWizard_Error_stopping_log_, e);
			}
			// Logging is switched off once the stream is closed, so later appendLogFileLine,
			// startLog or stopLog calls do nothing.
			fLogToFileEnabled = false;
		}
	}

	protected void refreshLogFile(final IProject project, final IProgressMonitor monitor) {
		try {
			final IFile logFile = project.getFile(IMPORT_LOGFILE_NAME);
			// Refreshing makes a log file written directly to disk visible in the workspace;
			// failures are ignored.
			if (!logFile.exists()) {
				// refresh local to make sure new file is seen initially
				logFile.refreshLocal(IResource.DEPTH_ONE, monitor);
			}
		} catch (final CoreException e) {
		}
	}

	/**
	 * @param projectName
	 * @param inputFile The input object
	 */
	protected String unifyProjectName(String projectName, File inputFile) {
		// check to see if the project already exists
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		File parentFile = inputFile;
		String newProjectName = projectName;
		final int maxDepth = 10;
		int i = 0;
		// The loop stops at the first name that has no project in the workspace. Each clash first
		// prefixes the next parent directory name of inputFile, working upward.
		while (true) {
			final IProject proj = workspace.getRoot().getProject(newProjectName);
			if (!proj.exists()) {
				break;
			}
			if (parentFile != null) {
				parentFile = parentFile.getParentFile();
			}
			// Once the parent directories run out (or a root with an empty name is reached), the
			// name is prefixed with "unique_" at most maxDepth (10) times. After that the loop
			// gives up and returns a name that may still clash.
			if ((parentFile == null) || (parentFile.getName().length() == 0)) {
				if (i < maxDepth) {
					i++;
					newProjectName = "unique_" + newProjectName; //$NON-NLS-1$
				} else {
					break;
				}
			} else {
				// Example: "app" with input /a/b/app.x clashes and becomes "b_app", then
				// "a_b_app".
				newProjectName = parentFile.getName() + "_" + newProjectName; //$NON-NLS-1$
			}
		}
		return newProjectName;
	}

	/**
	 * @return the license key portion, generated from the project type ID
	 *         if no short ID is specified
	 */
	public String getLicenseDetails() {
		// The result is always prefixed with "CR"; an explicit short ID takes precedence over one
		// derived from the type ID.
		String details = "CR"; //$NON-NLS-1$
		// calculate short ID
		String id = getProjectTypeShortID();
		if ((id == null) || (id.length() == 0)) {
			// calculate from long id
			if (getProjectTypeID() != null) {
				id = ""; //$NON-NLS-1$
				for (int i = 0; i < getProjectTypeID().length(); i++) {
					final String c = String.valueOf(getProjectTypeID().charAt(i));
					// A character is kept when it equals its own upper-case form, so digits, dots
					// and other symbols are kept along with capitals. Example: "com.Foo.Bar2"
					// gives "...FB2" with the three dots kept.
					if (c.equals(c.toUpperCase())) {
						id += getProjectTypeID().charAt(i);
					}
				}
				// If no characters qualify, the result stays "CR" with no suffix.
				if (id.length() != 0) {
					details = details + "_" + id; //$NON-NLS-1$
				}
			}
		} else {
			details = details + "_" + id; //$NON-NLS-1$
		}
		return details;
	}
}
