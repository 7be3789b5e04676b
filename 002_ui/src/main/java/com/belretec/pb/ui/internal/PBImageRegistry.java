package com.belretec.pb.ui.internal;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.ui.jface.AbstractImageRegistry;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class PBImageRegistry extends AbstractImageRegistry {


	/*
	 * List for storing registration requests before registry is initialized.
	 * Each entry is either {dir, name} for a local image or {pluginId, dirs, name} for an external image
	 */
	private static LinkedList<Object[]> fStore = new LinkedList<Object[]>();

	/**
	 * Queues a local image for registration and returns its key
	 */
	private static String add(String dir, String name) {
		// register images
		fStore.add(new Object[]{dir, name});
		// The file name doubles as the key, so two images with the same name in different
		// directories would share one key.
		return name;
	}
	
	/**
	 * Static fields initialize in declaration order, so each constant queues its image in fStore
	 * before initialize can run; the returned key is the file name.
	 */
	public static final String ICON_ClearBuildConsole = add("", "ClearBuildConsole.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_ClearBuildConsole_disabled = add("", "ClearBuildConsole_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_RunLastBuild = add("", "RunLastBuild.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_RunLastBuild_disabled = add("", "RunLastBuild_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String ICON_CanceBuild = add("", "CancelBuild.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_CancelBuild_disabled = add("", "CancelBuild_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String ICON_NextError = add("", "NextError.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_PreviousError = add("", "PreviousError.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final String ICON_BuildImportPage = add("", "BuildImportPage.gif");		 //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_GenericProjectWizard = add("", "GenericProjectWizard.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	
	/**
	 * Entries under "ovr16" are project and resource overlays; the directory string is handed to
	 * localImage as given.
	 */
	public static final String OVERLAY_UNKNOWN_PROJECT_TYPE_ID = add("ovr16", "unknown_project.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_USER_PROJECT_TYPE_ID = add("ovr16", "user_project.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_APP_PROJECT_TYPE_ID = add("ovr16", "app_project.gif");	 //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final String OVERLAY_REFERENCE                  = add("ovr16", "reference.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_REFERENCE_BROKEN           = add("ovr16", "reference_broken.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_VIRTUAL                    = add("ovr16", "virtual.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_IMPLICIT                   = add("ovr16", "implicit.gif"); //$NON-NLS-1$ //$NON-NLS-2$	
	public static final String OVERLAY_ERROR                      = add("ovr16", "error_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_WARNING                    = add("ovr16", "warning_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	// Shared images for project explorer and build targets view
	public static final String OVERLAY_TARGET_COSTUMIZED_ID = add("ovr16", "tgt_customized.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_BUILD_OUTPUT_FOLDER = add("ovr16", "build_output_folder.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_EXCLUDED = add("ovr16", "tgt_excluded.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	// Overlay for overridden targets
	public static final String OVERLAY_OVERRIDDEN = add("ovr16", "overridden.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String OVERLAY_OVERRIDDEN_CHILDS = add("ovr16", "overridden_childs.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String ICON_BuildTargetRootNode = add("build", "BuildTargetRootNode.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	// Images for Build execution and build specs GlobalSelection actions
	public static final String ICON_TraceBuild = add("", "TraceBuild.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_TraceBuild_disabled = add("", "TraceBuild_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final String ICON_BuildSpecDropDown = add("build", "BuildSpecDropDown.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String ICON_BuildTargetNode = add("build", "BuildTargetNode.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildTargetNodeRule = add("build", "BuildTargetNodeRule.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_VirtualBuildTargetProject = add("build", "VirtualBuildTargetProject.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_VirtualBuildTargetFolder = add("build", "VirtualBuildTargetFolder.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_VirtualBuildTargetFile = add("build", "VirtualBuildTargetFile.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_VirtualFolder = add("build", "VirtualFolder.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final String ICON_BuildProject = add("build", "BuildProject.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildProject_disabled = add("build", "BuildProject_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final String ICON_RebuildProject = add("build", "RebuildProject.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_RebuildProject_disabled = add("build", "RebuildProject_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final String ICON_BuildCleanProject = add("build", "BuildCleanProject.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildCleanProject_disabled = add("build", "BuildCleanProject_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String ICON_Options_default = add("build", "options_default.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_Options_default_disabled = add("build", "options_default_disabled.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	// Images for build specs tabs
	public static final String ICON_BuildSpecs = add("build", "BuildSpecs.gif");	 //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildTargets = add("build", "BuildTargets.gif");	 //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildTarget = add("build", "BuildTarget.gif");	 //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildTargetContents = add("build", "BuildTargetContents.gif");		 //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildTargetExcludes = add("build", "BuildTargetExcludes.gif");	 //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final String ICON_BuildTools = add("build", "BuildTools.gif");	 //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildMacros = add("build", "BuildMacros.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String ICON_BuildPaths = add("build", "BuildPaths.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildLibraries = add("build", "BuildLibraries.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildDefines = add("build", "BuildDefines.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	// Images for Build jobs dialog
	public static final String ICON_BuildJobs = add("build", "BuildJobs.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildJobsConfigure = add("build", "BuildJobsConf.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final String ICON_BuildJobsLarge = add("build", "BuildJobsLarge.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	// Other images
	public static final String IMAGE_CompOptions_title = add("", "comp_options_dialog_title.gif"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Creates the image registry for the given plugin
	 * @param plugin
	 */
	public PBImageRegistry(UIProjectBuildPlugin plugin) {
		super(plugin);
	}

	/**
	 * Initialize the image registry
	 */
	public void initialize() {
		// Two-element entries are registered as local images, any other length as external
		// {pluginId, dirs, name}; add only queues two-element entries. fStore is not cleared, so a
		// second call registers everything again.
		for (Iterator iter = fStore.iterator(); iter.hasNext();) {
			Object[] element = (Object[])iter.next();

			if (element.length == 2) {
				// local image
				String dir = (String) element[0];
				String name = (String) element[1];
				localImage(name, dir, name);
			} else {
				// external image
				String plugin = (String) element[0];
				String[] dirs = (String[]) element[1];
				String name = (String) element[2];
				externalImage(name, plugin, dirs, name);
			}
		}

		// Get images for project specific icon overlays
		// Initialize images for all contributed project types
		Map<String, WRPlatformManager.WRProjectType> projectTypes = WRPlatformManager.getInstance().getProjectTypes(null);
		if (projectTypes != null) {
			Iterator<String> projectTypeIterator = projectTypes.keySet().iterator();
			while (projectTypeIterator.hasNext()) {
				WRPlatformManager.WRProjectType projectType = projectTypes.get(projectTypeIterator.next());
				if (projectType.getProjectIconOverlayImage() != null) {
					// The key is contributor name plus image path, so equal paths from different
					// contributors stay apart, e.g. "a.b" + "icons/x.gif" gives "a.bicons/x.gif".
					externalImage(
						projectType.getElement().getContributor().getName()
							+ projectType.getProjectIconOverlayImage(),
						projectType.getElement().getContributor().getName(),
						new String[] { "" }, //$NON-NLS-1$
						projectType.getProjectIconOverlayImage());
				}

			}
		}

		// Initialize images for all contributed Platform types
		IWRInstallRegistry.IWRPlatform[] platforms = WRInstallRegistryFactory.getInstance().getPlatforms(null, null, false);
		for (IWRInstallRegistry.IWRPlatform platform: platforms) {
			// A project type returned for several platforms is registered again under the same
			// key.
			projectTypes = WRPlatformManager.getInstance().getProjectTypes(platform.getSubType());
			if (projectTypes != null) {
				Iterator<String> projectTypeIterator = projectTypes.keySet().iterator();
				while (projectTypeIterator.hasNext()) {
					WRPlatformManager.WRProjectType projectType = projectTypes.get(projectTypeIterator.next());
					if (projectType.getProjectIconOverlayImage() != null) {
						externalImage(
							projectType.getElement().getContributor().getName()
								+ projectType.getProjectIconOverlayImage(),
							projectType.getElement().getContributor().getName(),
							new String[] { "" }, //$NON-NLS-1$
							projectType.getProjectIconOverlayImage());
					}
				}
			}
		}
	}

}
