/*
 * Collects settings for a new project across a series of wizard pages and hands them to a creation
 * strategy chosen by the project type. The project type comes from the "id" attribute of the
 * wizard's configuration element, and from it the wizard derives the platform, the build defaults,
 * the build info and the set of pages. The wizard is itself the creation input and the attributes
 * provider that the pages and the strategy query. setBuildDefaults recomputes the attribute store,
 * build info, active build spec and debug mode, then refreshes whichever pages already have
 * controls. performFinish runs the strategy inside a workspace operation, opens the files the
 * project type names, adds the project to working sets and schedules revealing it.
 */
package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackageVersion;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.license.interfaces.ILicenseLease;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildTool;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRProjectCreationInput;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager.WRPlatformType;
import com.belretec.pb.core.project.extensions.WRPlatformManager.WRProjectType;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.build.IBuildAttributesProvider;
import com.belretec.pb.ui.wizards.build.IResourceAttributesProvider;
import com.belretec.pb.ui.wizards.build.WRSetupBuildSpecsPage;
import com.belretec.pb.ui.wizards.build.WRSetupBuildSupportPage;
import com.belretec.pb.ui.wizards.build.WRSetupBuildTargetPage;
import com.belretec.runtime.utils.WRIndeterminateProgressMonitor;
import com.belretec.ui.jface.TriggeredProgressMonitorDialog;
import com.belretec.ui.util.WRIndeterminedWorkspaceModifyOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class WRProjectWizard extends BasicNewProjectResourceWizard implements
		IWRProjectCreationInput, IResourceAttributesProvider,
		IBuildAttributesProvider {

	/**
	 * Set by setInitializationData. The project type id, the window title name and the creation
	 * page description are all read from it.
	 */
	protected IConfigurationElement fConfigElement = null;

	protected WRWizardNewProjectCreationPage fCreationPage = null;
	protected WRProjectWizardLinkPage fLinkPage = null;
	protected WRProjectWizardBuildDefaultsPage fBuildDefaultsPage = null;
	protected WRSetupBuildSupportPage fBuildSupportPage = null;
	protected WRSetupBuildSpecsPage fBuildSpecsPage = null;
	protected WRSetupBuildTargetPage fBuildTargetPage = null;
	protected WRTargetOSWizardPage fTargetOSPage = null;

	/**
	 * The project selected when init ran, if the first selected element was a project; otherwise
	 * null.
	 */
	protected IProject fSuperProject = null;
	protected boolean fLinkProject = false;
	/**
	 * Non-null only while build defaults are taken from an existing project's attributes rather
	 * than from a template.
	 */
	protected IProject fBuildDefaultsSourceProject = null;
	/**
	 * Extra text produced while template defaults are computed; null when defaults come from a
	 * source project.
	 */
	protected StringBuffer fBuildDefaults = null;
	protected IWRAttributesStore fProjectBuildDefaults = null;

	protected IBuildInfo fBuildInfo = null;
	protected String fBuildToolName = null;
	protected String fBuildTargetPattern = null;
	/**
	 * Both flags come from the plugin preference store in the constructor; an unset key reads as
	 * false unless a default is registered.
	 */
	protected boolean fCreateDefaultBuildTargets = true;
	protected boolean fRemoveDisabledBuildSpecs = true;
	/**
	 * Cached lazily by getPlatform. preInitPlatform and setPlatform replace it directly.
	 */
	protected IWRPlatform fPlatform = null;
	/**
	 * Both stay null until derived from the source project or the build info; getActiveBuildSpec
	 * and getDebugMode fill them on demand.
	 */
	protected String fActiveBuildSpec = null;
	protected Boolean fDebugMode = null;
	protected boolean fCreateLinkFolder = false;
	protected boolean fSimpleSetup = false;
	/**
	 * Cleared while a finish is running or when a build-defaults check fails. While false,
	 * canFinish reports false and addPages adds no pages.
	 */
	protected boolean fCanFinish = true;
	/**
	 * Set by preInitPlatform so that the next setPlatform call applies and recomputes defaults
	 * even when the platform is unchanged.
	 */
	protected boolean fPreInitCalled = false;
	/**
	 * The project returned by the creation strategy. It is reset at the start of each finish
	 * attempt and stays null on failure.
	 */
	protected IProject fNewProject = null;
	/**
	 * Nothing in this class assigns it. When non-null and not ok, it blocks page creation and
	 * finishing and swaps in the no-license page.
	 */
	protected ILicenseLease fLicense = null;

	/**
	 * Replaces the starting page when the license lease is not ok. It is never complete, so Finish
	 * stays disabled. It shows only a title and an error message, using the parent composite
	 * directly as its control.
	 */
	private class WRNoLicensePage extends WizardPage {
		public WRNoLicensePage(Wizard wiz) {
			super("NoLicensePage");

			setTitle(com.belretec.tools.utils.Messages.LicenseUtils_licenseCheckout_title);
			setErrorMessage(Messages.WRGenericProjectWizardBuildTypePage_license_error_text_wizard);
			setPageComplete(false);

			setWizard(wiz);
		}

		public void createControl(Composite parent) {
			initializeDialogUnits(parent);
			setControl(parent);
		}
	}

	/**
	 * Create a new wizard
	 */
	public WRProjectWizard() {
		// Dialog settings live in a named section of the plugin settings. The section is created
		// on first use so that later wizard runs reuse it, for example when pages save widget
		// values.
		final String sectionName = "WRProjectWizard";

		IDialogSettings workbenchSettings = UIProjectBuildPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection(sectionName);
		if (section == null) {
			section = workbenchSettings.addNewSection(sectionName);
		}
		setDialogSettings(section);
		IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();

		fCreateDefaultBuildTargets = store.getBoolean("wrbuild.createdefaultbuildtargets"); //$NON-NLS-1$
		fRemoveDisabledBuildSpecs = store.getBoolean("wrbuild.removedisabledbuildspecs"); //$NON-NLS-1$
	}

	@Override
	public void setInitializationData(final IConfigurationElement config, final String propertyName, final Object data) {
		super.setInitializationData(config, propertyName, data);
		// The element is kept because the project type, the title and the page description are all
		// looked up from it later.
		fConfigElement = config;
	}

	public IConfigurationElement getConfigurationElement() {
		return fConfigElement;
	}

	public void setSimpleSetup(final boolean simple) {
		fSimpleSetup = simple;
	}

	public boolean isSimpleSetup() {
		return fSimpleSetup;
	}

	/**
	 * Returns an empty string rather than null when no project type resolves, so callers such as
	 * the build defaults lookup always get a string.
	 */
	public String getProjectType() {
		final WRProjectType projectType = getProjectTypeType();
		if (projectType != null) {
			return projectType.getID();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Returns null when the wizard was not created from a configuration element, or when that
	 * element has no "id" attribute.
	 */
	protected WRProjectType getProjectTypeType() {
		if (getConfigurationElement() != null) {
			final String id = getConfigurationElement().getAttribute("id"); //$NON-NLS-1$
			if (id != null) {
				return WRPlatformManager.getInstance().getProjectType(id);
			}
		}
		return null;
	}

	protected WRProjectCreationStrategy getProjectCreationStrategy() {
		final WRProjectType projectType = getProjectTypeType();

		if (projectType != null) {
			final WRProjectCreationStrategy strategy =
				projectType.getProjectCreationStrategy();
			if (strategy != null) {
				// The strategy is bound to this wizard on every call, so it reads names, locations
				// and build settings from here.
				strategy.setInput(this);
				return strategy;
			}
		}

		return null;
	}

	public List<String> getPlatformTypes() {
		final WRProjectType projectType = getProjectTypeType();

		if ((projectType != null)
				&& (projectType.getPlatformTypeIDs() != null)
				&& (projectType.getPlatformTypeIDs().size() != 0)) {
			return projectType.getPlatformTypeIDs();
		}

		// Returns a single empty id when the type lists none. Both getPlatform and
		// doCreateTargetOSPage skip empty ids, so this yields no platform.
		return Arrays.asList(new String[] { "" }); //$NON-NLS-1$
	}

	public String getPlatformType() {
		final IWRPlatform platform = getPlatform();
		if (platform != null) {
			// Prefers the ID of the registered platform type that matches the platform's subtype.
			// It falls back to the raw subtype, and to an empty string when there is no platform.
			final WRPlatformType platformType =
				WRPlatformManager.getInstance().getPlatformType(platform.getSubType());
			if ((platformType != null) && (platformType.getID() != null)) {
				return platformType.getID();
			} else {
				return platform.getSubType();
			}
		}
		return ""; //$NON-NLS-1$
	}

	public String getPlatformVersion() {
		final IWRPlatform platform = getPlatform();
		return platform != null ? platform.getVersion() : null;
	}

	/**
	 * Walks the platform type ids in order. It skips null or empty ids, "workbench" in any case,
	 * and ids the platform manager does not know. The first default platform found in the install
	 * registry is cached. Example: for ids ["workbench", "ABC"], the first is skipped, then "ABC"
	 * is tried as given and then as "abc". If nothing is found, the field stays null and the
	 * search reruns on the next call.
	 */
	public IWRPlatform getPlatform() {
		if (fPlatform == null) {
			List<String> platformTypes = getPlatformTypes();
			if (platformTypes != null) {
				Iterator<String> platformTypeIDs = platformTypes.iterator();
				while (platformTypeIDs.hasNext()) {
					String platformTypeID = platformTypeIDs.next();
					if ((platformTypeID != null)
							&& (platformTypeID.length() != 0)
							&& !platformTypeID.toLowerCase().equals(
									"".toLowerCase()) //$NON-NLS-1$
							&& !platformTypeID.toLowerCase().equals(
									"workbench".toLowerCase()) //$NON-NLS-1$
							&& WRPlatformManager.getInstance().getPlatformType(
									platformTypeID) != null) {
						fPlatform =
							WRInstallRegistryFactory.getInstance().getDefaultPlatform(
									platformTypeID, false);
						// A second lookup with the lowercased id covers registries that store type
						// ids in lowercase.
						if (fPlatform == null) {
							fPlatform =
								WRInstallRegistryFactory.getInstance().getDefaultPlatform(
										platformTypeID.toLowerCase(), false);
						}
						if (fPlatform != null) {
							break;
						}
					}
				}
			}
		}
		return fPlatform;
	}

	protected void setPlatform(final IWRPlatform platform) {
		// Applies when a pre-init is pending or the platform actually changes. A change from null
		// to a platform counts, and so does a change from a platform to null, because equals(null)
		// is false. A repeated equal value is ignored.
		if ((fPreInitCalled == true)
				|| ((fPlatform == null) && (platform != null))
				|| ((fPlatform != null) && !fPlatform.equals(platform))) {
			fPlatform = platform;
			// Only pages whose controls exist are refreshed. Pages not yet shown read the new
			// platform when they are created.
			if ((fLinkPage != null) && (fLinkPage.getControl() != null)) {
				fLinkPage.updatePage();
			}

			if ((fBuildDefaultsPage != null)
					&& (fBuildDefaultsPage.getControl() != null)) {
				fBuildDefaultsPage.updatePage(true);
			}

			// In simple setup, defaults are recomputed only after a pre-init. Otherwise every
			// applied change rebuilds attributes and build info from the new platform.
			if ((fPreInitCalled == true) || (isSimpleSetup() == false)) {
				setBuildDefaults(null);
			}

			fPreInitCalled = false;
		}
	}

	/**
	 * Sets the platform without refreshing any page or defaults. The pending flag forces the next
	 * setPlatform call to do the full update.
	 */
	protected void preInitPlatform(final IWRPlatform platform) {
		fPlatform = platform;
		fPreInitCalled = true;
	}

	public int getBuildType() {
		// The value steers the checks: setBuildDefaults skips doCheckBuildDefaults when it is 0,
		// and doCheckBuildDefaults runs its build spec check only when it is 1.
		return WRBuildDefaultsManager.getBuildType(getPlatform(), getProjectType());
	}

	public boolean getCreateDefaultBuildTargets() {
		return fCreateDefaultBuildTargets;
	}

	public boolean getRemoveDisabledBuildSpecs() {
		return fRemoveDisabledBuildSpecs;
	}

	public void setActiveBuildSpec(final String buildSpec) {
		fActiveBuildSpec = buildSpec;
	}

	/**
	 * Derived lazily. With a source project, the spec comes from that project's build, but only
	 * when build support is enabled there; otherwise it stays null and is retried on the next
	 * call. Without a source project, it comes from the current build info's default.
	 */
	public String getActiveBuildSpec() {
		if (fActiveBuildSpec == null) {
			if (fBuildDefaultsSourceProject != null) {
				final IWRBuild build =
					WRBuildManager.getInstance().getBuild(fBuildDefaultsSourceProject);
				if ((build != null)
						&& (build.isBuildSupportEnabled("") == true)) {
					fActiveBuildSpec = build.getActiveBuildSpec();
				}
			} else {
				fActiveBuildSpec = getBuildInfo().getDefaultBuildSpec();
			}
		}

		return fActiveBuildSpec;
	}

	public void setDebugMode(final Boolean value) {
		fDebugMode = value;
	}

	/**
	 * Follows the same lazy rule as getActiveBuildSpec, but takes the value from the source
	 * project only when managed build support is enabled there.
	 */
	public Boolean getDebugMode() {
		if (fDebugMode == null) {
			if (fBuildDefaultsSourceProject != null) {
				final IWRBuild build =
					WRBuildManager.getInstance().getBuild(fBuildDefaultsSourceProject);
				if ((build != null)
						&& (build.isManagedBuildSupportEnabled("") == true)) {
					fDebugMode = build.getDebugMode();
				}
			} else {
				fDebugMode = getBuildInfo().getDefaultDebugMode();
			}
		}

		return fDebugMode;
	}

	@Override
	public void init(final IWorkbench workbench,
					 final IStructuredSelection selection) {
		super.init(workbench, selection);

		// Only the first selected element is considered. A selected project becomes the super
		// project, and any other resource is ignored.
		Object selItem = selection.getFirstElement();
		if (selItem instanceof IResource) {
			IResource resource = (IResource) selItem;
			if (resource instanceof IProject) {
				fSuperProject = (IProject) resource;
			}
		}

		// Template defaults are computed here, before any page exists, so the pages find
		// attributes and build info already set when they are created.
		setBuildDefaults(null);
		setWindowTitle(Messages.WRProjectWizard_New_Project);
		if (getConfigurationElement() != null) {
			final String name = getConfigurationElement().getAttribute("name"); //$NON-NLS-1$
			if (name != null) {
				setWindowTitle(Messages.WRProjectWizard_New + name);
			}
		}
	}

	protected int getLicenseOptions() {
		return 0;
	}

	@Override
	public IWizardPage getStartingPage() {
		// A fresh no-license page is returned instead of the first added page. addPages has added
		// no pages in this state.
		if ((fLicense != null) && (fLicense.isOk() == false)) {
			return new WRNoLicensePage(this);
		}

		return super.getStartingPage();
	}

	/**
	 * Adds the page only outside simple setup, when a default platform exists, and when more than
	 * one platform is installed across all valid type ids. It uses the same id filtering as
	 * getPlatform. Example: one type with two installed platforms adds the page; a single platform
	 * in total does not.
	 */
	protected void doCreateTargetOSPage() {
		if (isSimpleSetup() == true) {
			return;
		}

		final IWRPlatform defaultPlatform = getPlatform();
		if (defaultPlatform == null) {
			return;
		}

		List<String> platformTypes = getPlatformTypes();
		if ((platformTypes == null) || (platformTypes.size() == 0)) {
			return;
		}

		List<IWRPlatform> allPlatforms = new ArrayList<IWRPlatform>();
		Iterator<String> platformTypeIDs = platformTypes.iterator();
		while (platformTypeIDs.hasNext()) {
			String platformTypeID = platformTypeIDs.next();
			if ((platformTypeID != null)
					&& (platformTypeID.length() != 0)
					&& !platformTypeID.toLowerCase().equals("".toLowerCase()) //$NON-NLS-1$
					&& !platformTypeID.toLowerCase().equals(
							"workbench".toLowerCase()) //$NON-NLS-1$
					&& WRPlatformManager.getInstance().getPlatformType(
							platformTypeID) != null) {
				IWRPlatform[] platforms =
					WRInstallRegistryFactory.getInstance().getPlatforms(
							platformTypeID, null, false);
				// Retries with the lowercased id, matching the fallback in getPlatform.
				if (platforms == null || platforms.length == 0) {
					platforms =
						WRInstallRegistryFactory.getInstance().getPlatforms(
								platformTypeID.toLowerCase(), null, false);
				}
				if ((platforms != null) && (platforms.length != 0)) {
					allPlatforms.addAll(Arrays.asList(platforms));
				}
			}
		}

		if (allPlatforms.size() > 1) {
			fTargetOSPage =
				new WRTargetOSWizardPage(
						"targetOperatingSystemPage", defaultPlatform, allPlatforms //$NON-NLS-1$
								.toArray(new IWRPlatform[allPlatforms.size()]));
			addPage(fTargetOSPage);
		}
	}

	protected void doCreateLinkPage() {
		if (isSimpleSetup() == true) {
			return;
		}

		fLinkPage = new WRProjectWizardLinkPage("newProjectLinkPage"); //$NON-NLS-1$
		fLinkPage.setTitle(Messages.WRProjectWizard_Project_Structure);
		fLinkPage.setDescription(Messages.WRProjectWizard_Specify_the_project_tree_structure_and_project_references);
		this.addPage(fLinkPage);
	}

	protected void doCreateBuildSpecsPage() {
		if (isSimpleSetup() == true) {
			return;
		}

		// An unresolved project type (null) still gets the specs page; only a known type without
		// managed build omits it.
		final WRProjectType projectType = getProjectTypeType();

		if ((projectType != null)
				&& (projectType.hasManagedBuild() == false)) {
			return;
		}

		fBuildSpecsPage = new WRSetupBuildSpecsPage("setupBuildSpecsPage"); //$NON-NLS-1$
		fBuildSpecsPage.setTitle(Messages.WRProjectWizard_Build_Specs);
		fBuildSpecsPage.setDescription(Messages.WRProjectWizard_Select_available_and_enabled_build_specs);
		addPage(fBuildSpecsPage);
	}

	protected void doCreateBuildTargetsPage() {
		if (isSimpleSetup() == true) {
			return;
		}

		final WRProjectType projectType = getProjectTypeType();

		// Omitted only for a known managed-build type when creation of default build targets is
		// turned off in the preferences. Example: managed build with the preference false gives no
		// page, and the preference true adds it.
		if ((projectType != null)
				&& (projectType.hasManagedBuild() == true)
				&& (fCreateDefaultBuildTargets == false)) {
			return;
		}

		fBuildTargetPage = new WRSetupBuildTargetPage("setupBuildTargetPage"); //$NON-NLS-1$
		fBuildTargetPage.setTitle(Messages.WRProjectWizard_Build_Target);
		fBuildTargetPage.setDescription(Messages.WRProjectWizard_Specify_a_build_target);
		addPage(fBuildTargetPage);
	}

	protected void doCreateBuildDefaultsPage() {
		if (isSimpleSetup() == true) {
			return;
		}

		fBuildDefaultsPage = new WRProjectWizardBuildDefaultsPage("newProjectBuildDefaultsPage"); //$NON-NLS-1$
		fBuildDefaultsPage.setTitle(Messages.WRProjectWizard_Build_Defaults);
		fBuildDefaultsPage.setDescription(Messages.WRProjectWizard_Specify_the_build_defaults_source_either_from_a_template_or_an_existing_project);
		addPage(fBuildDefaultsPage);
	}

	protected void doCreateBuildSupportPage() {
		if (isSimpleSetup() == true) {
			return;
		}

		fBuildSupportPage = new WRSetupBuildSupportPage("setupBuildSupportPage"); //$NON-NLS-1$
		fBuildSupportPage.setTitle(Messages.WRProjectWizard_Build_Support);
		fBuildSupportPage.setDescription(Messages.WRProjectWizard_Choose_the_build_support_and_specify_the_build_command);
		addPage(fBuildSupportPage);
	}

	/**
	 * Added even in simple setup, because it supplies the project name and location. The first
	 * "description" child of the configuration element overrides the default description.
	 */
	protected void doCreateCreationPage() {
		fCreationPage = new WRWizardNewProjectCreationPage("newProjectCreationPage"); //$NON-NLS-1$
		fCreationPage.setTitle(Messages.WRProjectWizard_Project);
		fCreationPage.setDescription(Messages.WRProjectWizard_Create_a_new_project);

		if (getConfigurationElement() != null) {
			final IConfigurationElement[] elements =
				getConfigurationElement().getChildren("description"); //$NON-NLS-1$
			if (elements.length >= 1) {
				final String description = elements[0].getValue();
				if (description != null) {
					fCreationPage.setDescription(description);
				}
			}
		}

		addPage(fCreationPage);
	}

	/**
	 * Final, so subclasses change pages through createPages or the doCreate methods. Nothing is
	 * added if the last defaults check failed or the license is not ok.
	 */
	@Override
	public final void addPages() {
		if ((fCanFinish == true)
				&& ((fLicense == null) || (fLicense.isOk() == true))) {
			createPages();
		}
	}

	/**
	 * Call order fixes the page order: target OS, creation, link, build defaults, build support,
	 * build specs, build targets. Each method adds its page only when its own conditions hold.
	 */
	public void createPages() {
		doCreateTargetOSPage();
		doCreateCreationPage();
		doCreateLinkPage();
		doCreateBuildDefaultsPage();
		doCreateBuildSupportPage();
		doCreateBuildSpecsPage();
		doCreateBuildTargetsPage();
	}

	@Override
	public boolean canFinish() {
		if ((fCanFinish == false)
				|| ((fLicense != null) && (fLicense.isOk() == false))) {
			return false;
		}

		return super.canFinish();
	}

	protected boolean doPerformFinish() {
		// Clearing the field first keeps a project from an earlier attempt from counting as
		// success.
		fNewProject = null;
		final WRProjectCreationStrategy strategy = getProjectCreationStrategy();
		// Without a strategy, no project is created. fNewProject stays null and the method returns
		// false after openProjectFiles does nothing.
		if (strategy != null) {
			final WRIndeterminedWorkspaceModifyOperation op =
				new WRIndeterminedWorkspaceModifyOperation(new WorkspaceModifyOperation() {
					protected void execute(
							final IProgressMonitor monitor)
							throws CoreException,
							InvocationTargetException {
						// Runs on the thread forked by the container, and the field is read back
						// after run returns.
						fNewProject = strategy.perform(getShell(), monitor);

					}

				});

			try {
				// The strategy runs forked and cancelable in the container; an interrupt or an
				// exception thrown by the strategy both report failure, so no project files are
				// opened and no page values are saved. An exception is logged and shown.
				getContainer().run(true, true, op);
			} catch (InterruptedException e) {
				return false;
			} catch (InvocationTargetException e) {
				UIProjectBuildPlugin.getDefault().logError(Messages.WRProjectWizard_An_error_occured_during_project_creation, e.getTargetException());
				MessageDialog.openError(getShell(), Messages.WRProjectWizard_An_error_occured_during_project_creation, e.getTargetException().getMessage());
				return false;
			}
		}

		// Runs before the success check. Each file open returns at once when no project was
		// created.
		openProjectFiles();

		if (fNewProject != null) {
			// Widget values are saved only after a successful creation and only for pages whose
			// controls were built, so a failed attempt leaves the stored settings unchanged.
			if ((fTargetOSPage != null) && (fTargetOSPage.getControl() != null)) {
				fTargetOSPage.saveWidgetValues();
			}

			if ((fCreationPage != null) && (fCreationPage.getControl() != null)) {
				fCreationPage.saveWidgetValues();
			}

			return true;
		}

		return false;
	}

	@Override
	public final boolean performFinish() {
		// Clearing the flag and updating the buttons disables Finish while the work runs, so a
		// second click cannot start another creation.
		fCanFinish = false;
		if (getContainer() != null) {
			getContainer().updateButtons();
		}

		class PerformFinishJob implements IWorkspaceRunnable {
			/**
			 * Becomes true only when doPerformFinish reports success; a thrown CoreException
			 * leaves it false.
			 */
			boolean result = false;

			public void run(final IProgressMonitor monitor) throws CoreException {
				if (doPerformFinish() == true) {
					if (fNewProject != null) {
						if (fCreationPage != null) {
							IWorkingSet[] workingSets =
								fCreationPage.getSelectedWorkingSets();
							// Working sets chosen on the creation page are applied only when the
							// page returns a non-null array.
							if (workingSets != null) {
								getWorkbench().getWorkingSetManager().addToWorkingSets(fNewProject, workingSets);
							}
						}
						updatePerspective(getConfigurationElement());

						// Now we are done and can show the new project

						Job job =
							new Job(Messages.WRProjectWizard_Showing_project) {
								protected IStatus run(
										final IProgressMonitor monitor) {
									Display.getDefault().asyncExec(
											new Runnable() {
												public void run() {
													selectAndReveal(fNewProject,
																	getWorkbench().getActiveWorkbenchWindow());
												}
											});
									return Status.OK_STATUS;
								}
							};
						job.setSystem(true);
						job.setPriority(Job.INTERACTIVE);
						job.setRule(ResourcesPlugin.getWorkspace().getRoot());
						job.schedule();
					}

					result = true;
				}
			}

			boolean getResult() {
				return result;
			}
		}
		PerformFinishJob job = new PerformFinishJob();

		try {
			// AVOID_UPDATE defers resource change notifications until the whole run ends. The
			// monitor may be wrapped as indeterminate, depending on the strategy.
			ResourcesPlugin.getWorkspace().run(job, null,
											   IWorkspace.AVOID_UPDATE,
											   createProgressMonitor());
		} catch (CoreException e) {
			// The failure is logged with its cause and shown to the user. The job result stays
			// false, so Finish is re-enabled below.
			UIProjectBuildPlugin.getDefault().logError(Messages.WRProjectWizard_An_error_occured_during_project_creation, e.getCause());
			MessageDialog.openError(getShell(), Messages.WRProjectWizard_An_error_occured_during_project_creation, e.getMessage());
		}

		// On success, the subclass hook doPostCreationSteps runs. On failure, fCanFinish is
		// restored so the user can correct the input and retry.
		if (job.getResult() == true) {
			doPostCreationSteps();
		} else {
			fCanFinish = true;
		}

		if (getContainer() != null) {
			getContainer().updateButtons();
		}

		return job.getResult();
	}

	// convenience method to get monitor from the job manager
	private IProgressMonitor createProgressMonitor() {
		IProgressMonitor monitor =
			Job.getJobManager().createProgressGroup();
		WRProjectCreationStrategy strat = getProjectCreationStrategy();

		// if we need an indeterminate progress dialog, wrap the monitor:
		if ((strat != null) && strat.needsIndeterminateProgress()) {
			return new WRIndeterminateProgressMonitor(monitor);
		}
		return monitor;
	}

	/**
	 * Empty hook that runs only after a successful finish; subclasses can override it.
	 */
	protected void doPostCreationSteps() {
	}

	/**
	 * Computes template defaults for the current project type, platform and parameters, and passes
	 * the buffer to the defaults manager to fill. It runs forked and non-cancelable in the wizard
	 * container. Before the wizard has a container, as during init, it uses a progress dialog on
	 * the wizard shell or the active window's shell. An interrupt or failure gives the empty
	 * attributes store instead of null.
	 */
	protected IWRAttributesStore getBuildDefaults(final StringBuffer buildDefaults) {
		IWRAttributesStore attributes = null;

		// A one-element array lets the anonymous runnable hand its result back, because captured
		// locals must be final.
		final IWRAttributesStore result[] = new IWRAttributesStore[1];
		result[0] = null;
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(final IProgressMonitor monitor) {
				result[0] =
					WRBuildDefaultsManager.getProjectBuildDefaults(
						getProjectType(), getPlatform(),
						getPlatformType(), getBuildDefaultsParams(),
						buildDefaults, monitor);
			}
		};

		try {
			Object container = getContainer();
			if (container == null) {
				Shell shell = getShell();
				if (shell == null) {
					shell =	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				}
				container = new TriggeredProgressMonitorDialog(shell);
			}
			((IRunnableContext) container).run(true, false, runnable);
		} catch (InterruptedException e) {
			result[0] = null;
		} catch (InvocationTargetException e) {
			result[0] = null;
		}
		attributes = result[0];

		if (attributes == null) {
			attributes = WRResourcePropertyManager.getEmptyAttributesStore();
		}

		return attributes;
	}

	/**
	 * Returns false and disables Finish in two cases, each time showing an error. The first is
	 * missing or empty attributes. The second is build type 1 with "BuildSupportEnabled" set to 1
	 * while the build info has no build specs; in that case the attribute is reset to 0 in the
	 * store. fCanFinish is restored only by a later setBuildDefaults or a failed finish.
	 */
	protected boolean doCheckBuildDefaults() {
		if ((getAttributes() == null) || getAttributes().isEmpty()) {
			fCanFinish = false;
			MessageDialog.openError(
				getShell(),
				Messages.WRProjectWizard_Build_without_defaults_title,
				Messages.WRProjectWizard_Build_without_defaults_message);
			return false;
		}

		if ((getBuildType() == 1)
				&& getAttributes().hasAttribute("BuildSupportEnabled") //$NON-NLS-1$
				&& (((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 1) //$NON-NLS-1$
				&& ((fBuildInfo.getBuildSpec() == null) || (fBuildInfo.getBuildSpec().length == 0))) {
			fCanFinish = false;
			getAttributes().setAttribute("BuildSupportEnabled", 0); //$NON-NLS-1$
			MessageDialog.openError(
				getShell(),
				Messages.WRProjectWizard_Managed_build_without_buildspecs_title,
				Messages.WRProjectWizard_Managed_build_without_buildspecs_message);
			return false;
		}

		return true;
	}

	public void setBuildDefaults(final IProject project) {
		// A project counts as a defaults source only if it has attributes that contain
		// "BuildSupportEnabled". A null project, or any other project, falls back to template
		// defaults.
		boolean buildSupportAvailable = (project != null)
				&& (WRResourcePropertyManager.getInstance().getAttributes(project) != null)
				&& WRResourcePropertyManager.getInstance().getAttributes(project).hasAttribute("BuildSupportEnabled"); //$NON-NLS-1$
		fBuildDefaultsSourceProject = null;

		if (buildSupportAvailable == true) {
			fBuildDefaults = null;
			// The source project's attribute store is adopted as it is, and no template buffer is
			// kept.
			setAttributes(WRResourcePropertyManager.getInstance().getAttributes(project));
			fBuildDefaultsSourceProject = project;
		} else {
			fBuildDefaults = new StringBuffer();
			setAttributes(getBuildDefaults(fBuildDefaults));
		}

		// Build info is always rebuilt from the newly chosen attributes against the workspace
		// root, so later getters reflect the new source.
		fBuildInfo = WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(), getAttributes());
		// Reset before the check so that an earlier failure is cleared when the new defaults pass.
		fCanFinish = true;

		if (getBuildType() != 0) {
			doCheckBuildDefaults();
		}

		// Neither field is cleared first, so a value already set is kept. Only a null value is
		// derived from the new defaults and build info.
		fActiveBuildSpec = getActiveBuildSpec();
		fDebugMode = getDebugMode();

		if ((fBuildSupportPage != null) && (fBuildSupportPage.getControl() != null)) {
			fBuildSupportPage.updatePage();
		}

		if ((fBuildSpecsPage != null) && (fBuildSpecsPage.getControl() != null)) {
			fBuildSpecsPage.updatePage();
		}

		if ((fBuildTargetPage != null) && (fBuildTargetPage.getControl() != null)) {
			fBuildTargetPage.updatePage();
		}

		// Buttons are updated only once a page is showing; during init there is no container yet.
		if ((getContainer() != null) && (getContainer().getCurrentPage() != null)) {
			getContainer().updateButtons();
		}
	}

	@Override
	public IResource getResource() {
		return null;
	}

	protected boolean supportsLinkedFolderCreation() {
		return true;
	}

	protected boolean supportsExternalFolderCreation() {
		return true;
	}

	public boolean supportsWorkingSets() {
		return true;
	}

	void setCreateLinkFolder(final boolean create) {
		fCreateLinkFolder = create;
	}

	public boolean getCreateLinkedFolder() {
		return fCreateLinkFolder;
	}

	/**
	 * The location field is read on the UI thread via syncExec, so this can be called from the
	 * forked creation thread. It returns null when no creation page exists.
	 */
	public String getLinkedFolderLocation() {
		if (fCreationPage != null) {
			final String result[] = new String[1];
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					result[0] = fCreationPage.getProjectLocationFieldValue();
				}
			});
			return result[0];
		}
		return null;
	}

	/**
	 * Refreshes the build target page whenever that page exists, because target names can depend
	 * on the link choice.
	 */
	public void setLinkProject(final boolean link) {
		fLinkProject = link;
		if (fBuildTargetPage != null) {
			fBuildTargetPage.updatePage();
		}
	}

	public boolean getLinkProject() {
		return fLinkProject;
	}

	public IProject getSuperProject() {
		return fSuperProject;
	}

	/**
	 * Reads the link page on the UI thread. It returns null when the link page was not created, as
	 * in simple setup.
	 */
	public IProject[] getLinkedProjects() {
		if (fLinkPage != null) {
			final IProject result[][] = new IProject[1][];
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					result[0] = fLinkPage.getLinkedProjects();
				}
			});
			return result[0];
		}
		return null;
	}

	public IProject getBuildDefaultsSourceProject() {
		return fBuildDefaultsSourceProject;
	}

	/**
	 * Passed to the build defaults manager as extra parameters. It is null here; subclasses can
	 * override it.
	 */
	public String getBuildDefaultsParams() {
		return null;
	}

	/**
	 * This and the other setInitial methods do nothing until the creation page exists, so they
	 * must be called after addPages.
	 */
	public void setInitialProjectName(final String name) {
		if (fCreationPage != null) {
			fCreationPage.setInitialProjectName(name);
		}
	}

	public void setInitialExternalLocationValue(final boolean value) {
		if (fCreationPage != null) {
			fCreationPage.setInitialExternalLocationValue(value);
		}
	}

	public void setInitialLocationValue(final String location) {
		if (fCreationPage != null) {
			fCreationPage.setInitialLocationValue(location);
		}
	}

	public void refreshFirstPage() {
		if (fCreationPage != null) {
			fCreationPage.refreshPageValues();
		}
	}

	public void setInitialReadOnlyLocation(final boolean value) {
		if (fCreationPage != null) {
			fCreationPage.setInitialReadOnlyLocation(value);
		}
	}

	/**
	 * Returns the name to use for the project.
	 * 
	 * @return The name to use for the project or <code>null</code> if the page
	 *         does not contain a project name field
	 */
	public String getProjectName() {

		if (fCreationPage != null) {
			final String result[] = new String[1];
			// syncExec blocks until the UI thread has read the field, so the single-slot array
			// holds the value when it is returned.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					result[0] = fCreationPage.getProjectName();
				}
			});
			return result[0];
		}

		return null;
	}

	public IPath getLocationPath() {
		if (fCreationPage != null) {
			final IPath result[] = new IPath[1];
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					result[0] = fCreationPage.getLocationPath();
				}
			});
			return result[0];
		}

		return null;
	}

	/**
	 * Returns whether the default location should be used, or another location.
	 * 
	 * @return <code>true</code> if the default location should be used
	 */
	public boolean getUseDefaultLocation() {

		// Unlike the other creation page getters, this one reads the page directly without
		// syncExec. It returns true when no page exists.
		if (fCreationPage != null) {
			return fCreationPage.useDefaults();
		}

		return true;
	}

	/**
	 * A convenience method to get the handle of the current project based upon
	 * the project name field.
	 * 
	 * @return IProject - the project handle
	 */
	public IProject getProjectHandle() {
		// Returns null for a missing or empty name. Otherwise it returns a workspace handle, which
		// need not exist yet.
		String name = getProjectName();
		if ((name == null) || (name.length() == 0)) {
			return null;
		}

		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public IPath getExternalProjectLocation() {
		IPath externalProjectLocation = null;
		if (getUseDefaultLocation() == false) {
			externalProjectLocation = getLocationPath();
		}

		return externalProjectLocation;
	}

	/**
	 * Falls back to the workspace location plus the project name. Example: a workspace at /ws and
	 * the name "demo" give /ws/demo.
	 */
	public IPath getProjectLocation() {
		IPath projectLocation = getExternalProjectLocation();
		if (projectLocation == null) {
			IPath wsRoot = Platform.getLocation();
			projectLocation = wsRoot.append(getProjectHandle().getName());
		}

		return projectLocation;
	}

	public StringBuffer getBuildDefaults() {
		return fBuildDefaults;
	}

	public IWRAttributesStore getAttributes() {
		return fProjectBuildDefaults;
	}

	public void setAttributes(final IWRAttributesStore projectBuildDefaults) {
		fProjectBuildDefaults = projectBuildDefaults;
	}

	public IWRBuild getBuild() {
		return null;
	}

	public IBuildInfo getBuildInfo() {
		return fBuildInfo;
	}

	public void setBuildToolName(final String buildToolName) {
		fBuildToolName = buildToolName;
	}

	public void setBuildTargetPattern(final String buildTargetPattern) {
		fBuildTargetPattern = buildTargetPattern;
	}

	/**
	 * A build target page, when present, takes precedence over values set programmatically.
	 */
	public String getBuildTargetToolName() {
		if (fBuildTargetPage != null) {
			return fBuildTargetPage.getToolName();
		}

		return fBuildToolName;
	}

	/**
	 * Without a target page, the name comes from the pattern with "%prjname%" replaced by the
	 * project name. Example: "%prjname%.out" with project "demo" gives "demo.out".
	 */
	public String getBuildTargetName() {
		if (fBuildTargetPage != null) {
			return fBuildTargetPage.getTargetName();
		}

		if (fBuildTargetPattern == null) {
			return null;
		}

		return fBuildTargetPattern.replaceAll("%prjname%", getProjectName());
	}

	public String getBuildTargetOutputName() {
		if (fBuildTargetPage != null) {
			return fBuildTargetPage.getTargetOutputName();
		}

		if (fBuildTargetPattern == null) {
			return null;
		}

		return fBuildTargetPattern.replaceAll("%prjname%", getProjectName());
	}

	/**
	 * Without a target page, asks the build info's tool of the configured name whether targets can
	 * be passed. It returns false when there is no build info or no such tool.
	 */
	public boolean getPassBuildTarget() {
		if (fBuildTargetPage != null) {
			return fBuildTargetPage.getPassTarget();
		}

		if (fBuildInfo != null) {
			final IBuildTool tool = fBuildInfo.fetchBuildTool(fBuildToolName);
			if (tool != null) {
				return tool.isTargetPassAble();
			}
		}

		return false;
	}

	protected WRSetupBuildSpecsPage getBuildSpecsPage() {
		return fBuildSpecsPage;
	}

	protected WRTargetOSWizardPage getTargetOSPage() {
		return fTargetOSPage;
	}

	public WRWizardNewProjectCreationPage getCreationPage() {
		return fCreationPage;
	}

	/**
	 * Returns the sign of comparing the platform version with the given version, so a negative
	 * value means the platform is older. It returns -1 when no version is given or no platform
	 * resolves, which reads the same as an older platform.
	 */
	public int checkVersion(final String version) {
		if ((version != null) && (getPlatform() != null)) {
			IWRPackageVersion requiredVersion =
				WRInstallRegistryFactory.getPackageVersion(version);

			IWRPackageVersion platformVersion =
				WRInstallRegistryFactory.getPackageVersion(getPlatform().getVersion());

			return platformVersion.compareTo(requiredVersion);
		}

		return -1;
	}

	/**
	 * The project type gives a ";"-separated list of "file#searchText" entries. Example:
	 * "src/main.c#int main;README" opens src/main.c positioned at "int main", then opens README
	 * with no search. An entry with more than one "#" splits into more than two parts and is
	 * opened without search text.
	 */
	protected void openProjectFiles() {
		final WRProjectType projectType = getProjectTypeType();

		if (projectType != null) {
			final String filesToOpen = projectType.getProjectFilesToOpen();

			if (filesToOpen != null) {
				final String[] files = filesToOpen.split(";");
				for (final String file : files) {
					final String[] entry = file.split("#");
					if (entry.length == 2) {
						openProjectFile(entry[0], entry[1]);
					} else {
						openProjectFile(entry[0], null);
					}
				}
			}
		}
	}

	private void openProjectFile(String fileName, final String textToSearch) {
		if (fNewProject == null) {
			return;
		}

		// "%ProjectName%" in the file name becomes the new project's name, so entries can name
		// files derived from it.
		if (fileName.contains("%ProjectName%")) {
			fileName =
				fileName.replaceAll("%ProjectName%", fNewProject.getName());
		}
		final IFile logFile = fNewProject.getFile(fileName);

		// A missing file prompts a refresh of the project's direct members and of the file itself.
		// This can make visible a file the strategy wrote outside the workspace API. Any refresh
		// failure silently skips opening the file.
		if (logFile.exists() == false) {
			try {
				fNewProject.refreshLocal(IResource.DEPTH_ONE, null);
				logFile.refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (CoreException e) {
				return;
			}
		} else {
			try {
				logFile.refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (CoreException e) {
				return;
			}
		}

		if (logFile.exists()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			// The editor opens asynchronously on the UI thread, because this can run inside the
			// workspace operation.
			display.asyncExec(new Runnable() {
				public void run() {
					try {
						final IEditorPart part = IDE.openEditor(getWorkbench().getActiveWorkbenchWindow().getActivePage(), logFile, true);
						if ((part != null) && (part instanceof ITextEditor) && (textToSearch != null)) {
							final int line = findLine((ITextEditor) part, textToSearch);
							if (line != -1) {
								gotoLine((ITextEditor) part, line);
							}
						}
					} catch (PartInitException e) {
						MessageDialog.openError(getShell(), Messages.WRProjectWizard_Error, e.getMessage());
						return;
					}
				}
				
				// Searches from offset 0, forward, case-sensitive and as plain text rather than as
				// a regular expression. It returns the zero-based line of the first match, or -1
				// when nothing matches or the search fails.
				private int findLine(final ITextEditor editor,
									 final String line) {
					final IDocumentProvider provider =
						editor.getDocumentProvider();
					final IDocument document =
						provider.getDocument(editor.getEditorInput());
					final FindReplaceDocumentAdapter frda =
						new FindReplaceDocumentAdapter(document);
					try {
						IRegion region =
							frda.find(0, line, true, true, false, false);

						if (region == null) {
							return -1;
						}

						return document.getLineOfOffset(region.getOffset());
					} catch (final IllegalStateException ex) {
						return -1;
					} catch (final PatternSyntaxException ex) {
						return -1;
					} catch (final BadLocationException x) {
						return -1;
					}
				}
			});
		}
	}

	/**
	 * Places a zero-length selection at the start of the line, which moves the caret there, then
	 * activates the editor. A line outside the document is ignored.
	 */
	protected void gotoLine(final ITextEditor editor, final int line) {
		final IDocumentProvider provider =
			editor.getDocumentProvider();
		final IDocument document =
			provider.getDocument(editor.getEditorInput());
		try {
			final int start =
				document.getLineOffset(line);
			editor.selectAndReveal(start, 0);
			final IWorkbenchPage page =
				editor.getSite().getPage();
			page.activate(editor);
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Offers a single "Default" configuration; subclasses can override it. getActiveConfig returns
	 * the first entry, or null for an empty array.
	 */
	public String[] getAvailableConfigs() {
		return new String[] { "Default" };
	}

	public String getActiveConfig() {
		final String[] availableConfigs = getAvailableConfigs();

		if ((availableConfigs != null) && (availableConfigs.length > 0)) {
			return availableConfigs[0];
		}

		return null;
	}

	public String getInternalConfigName(final String configName) {
		return configName;
	}

	public String getImportDirectory() {
		return null;
	}

	/**
	 * Null until a creation strategy succeeds, and reset at the start of each finish attempt.
	 */
	public IProject getProject() {
		return fNewProject;
	}
}
