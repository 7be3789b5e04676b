/*
 * Opens a development shell whose environment comes from an installed package, either as a console
 * in the terminal service or as an external process. updateSelection enables the action for an
 * empty selection, or for one resource or build-target node in an open project. Both run methods
 * go through doRun, which turns the selection into a project, platform and working directory, or
 * falls back to getShellSelection to let the user pick a platform from a list dialog. openShell
 * builds the environment and chooses the internal or the external path. A failed internal open
 * clears fInternalTerminalAvail and calls openShell again, so later calls on the same instance
 * take the external path. run(ISelection) sets fOverriddenSelection only for the length of doRun.
 */
package com.belretec.pb.ui.actions;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.internal.IWRLinuxConstantsExport;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.shell.core.ipc.IPC;
import com.belretec.ui.preferences.ShellPreferenceConstants;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tm.terminal.view.core.TerminalServiceFactory;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchEncoding;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Opens a development shell, either in the internal terminal view or as an
 * external process, for the platform of the selected project or a platform
 * chosen by the user.
 */
public class WROpenShellAction extends SelectionListenerAction {

	/**
	 * Terminal property key that carries the package name; it holds an empty string when no
	 * package can be resolved.
	 */
	final static String PROP_PACKAGE_NAME = "com.belretec.pb.ui.shellPackageName"; //$NON-NLS-1$
	/**
	 * Terminal property key; it is set only when the caller passed an explicit location, not when
	 * the location was derived.
	 */
	final static String PROP_WORKING_DIR = "com.belretec.pb.ui.shellWorkingDir"; //$NON-NLS-1$
	/**
	 * Static, so it is shared by all instances; the terminal callback sets it to true on every
	 * completion, whether the open succeeded or failed.
	 */
	static boolean fOpenedInternalShell = false;
	/**
	 * Non-null only while run(ISelection) is executing; getStructuredSelection returns it in place
	 * of the listener's tracked selection.
	 */
	private IStructuredSelection fOverriddenSelection = null;
	/**
	 * Once the terminal service reports a failure this stays false, so each later openShell on
	 * this instance skips the internal terminal.
	 */
	boolean fInternalTerminalAvail = true;
	public static final String ID = "com.belretec.pb.ui.WROpenShellAction"; //$NON-NLS-1$
	/**
	 * Dialog-settings key that stores the name of the platform last chosen in selectPlatform, used
	 * as the preselection next time.
	 */
	private static final String KEY_PREFERRED_PLATFORM = "WROpenShellAction.platformName"; //$NON-NLS-1$

	/**
	 * The default constructor.
	 */
	public WROpenShellAction() {
		super(Messages.WROpenShellAction_text);
		setToolTipText(Messages.WROpenShellAction_tooltip);
		setId(ID);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(this, "com.belretec.pb.ui.open_shell_context"); //$NON-NLS-1$
	}

	/**
	 * Convenience overload that always allows the external shell as a fallback.
	 */
	protected void openShell(IWRInstallRegistry.IWRPackage platform,
			final IProject project, final IPath location) {
		openShell(platform, project, location, true);
	}

	/**
	 * Resolves a working directory, package, title and environment, then opens at most one shell:
	 * internal when the preference and availability allow it, otherwise external if allowExternal
	 * is set.
	 */
	public void openShell(final IWRInstallRegistry.IWRPackage wrPackage,
			final IProject project, final IPath loc, final boolean allowExternal) {
		boolean external = allowExternal;

		IPath location = loc;
		String windHome = WRInstallRegistryFactory.getInstance().getWindHome();
		// Fallback order for the directory is the caller's loc, then the workspace root, then the
		// WIND home directory. The original loc is kept unchanged for PROP_WORKING_DIR and for the
		// retry in the callback.
		if (location == null) {
			if (ResourcesPlugin.getWorkspace() != null
					&& ResourcesPlugin.getWorkspace().getRoot() != null
					&& ResourcesPlugin.getWorkspace().getRoot().getLocation() != null) {
				location = ResourcesPlugin.getWorkspace().getRoot()
						.getLocation();
			} else {
				if (windHome != null) {
					location = new Path(windHome);
				}
			}
		}

		String title = null;
		// A null package falls back to the registry's current workbench; if that is null too, the
		// title is "Workbench" and the package name is empty.
		final IWRPackage _wrPackage = (wrPackage != null ? wrPackage
				: WRInstallRegistryFactory.getInstance().getCurrentWorkbench());
		String pkgName;
		if (_wrPackage == null) {
			title = "Workbench"; //$NON-NLS-1$
			pkgName = ""; //$NON-NLS-1$
		} else {
			title = _wrPackage.getLabel();
			pkgName = _wrPackage.getName();
		}

		// Launch internal terminal shell
		boolean internal = ShellPreferenceConstants.startInternalShell()
				&& fInternalTerminalAvail;
		// The two paths exclude each other. With internal shells preferred and available, external
		// becomes false. With internal off and allowExternal true, external is true. With internal
		// off and allowExternal false, no shell opens.
		external = !internal && external;

		// Get environment for the package
		String[] environment = WRInstallRegistryFactory.getInstance()
				.getWREnv().getPackageEnvironment(_wrPackage, null);

		// Open internal shell to location
		if (internal) {
			// Launch internal terminal shell.
			ITerminalService service = TerminalServiceFactory
					.getService();
			// With no terminal service, nothing opens, because external was already cleared at the
			// decision above.
			if (service != null) {
				Map<String, Object> properties = new HashMap<>();
				// Project support
				properties.put(PROP_PACKAGE_NAME, pkgName);
				if (loc != null) {
					properties.put(PROP_WORKING_DIR, loc.toString());
				}
				properties
						.put("delegateId", "com.belretec.pb.ui.launcher.shell"); //$NON-NLS-1$ //$NON-NLS-2$
				properties.put("process.working_dir", location.toOSString()); //$NON-NLS-1$
				properties.put("title", title); //$NON-NLS-1$
				// Forces a new console on each call instead of reusing an existing one.
				properties.put("terminal.forceNew", Boolean.TRUE); //$NON-NLS-1$
				properties.put("process.path", ShellPreferenceConstants.getExecShellCommandInternal()); //$NON-NLS-1$
				List<String> envp = new ArrayList<>(environment != null ? Arrays
						.asList(environment) : Collections.<String> emptyList());
				updateEnvironmentForWrtool(envp, _wrPackage, true);
				properties.put("process.environment", //$NON-NLS-1$
						envp.toArray(new String[envp.size()]));
				properties.put("data.noReconnect", Boolean.TRUE); //$NON-NLS-1$

				// macOS and Windows always get UTF8; other systems use the workbench default
				// encoding, and the key is omitted when that encoding is null or empty.
				if ("macosx".equals(Platform.getOS())|| "win32".equals(Platform.getOS())) {//$NON-NLS-1$ //$NON-NLS-2$
					properties.put("encoding", "UTF8");//$NON-NLS-1$//$NON-NLS-2$
				} else {
					String encoding = WorkbenchEncoding.getWorkbenchDefaultEncoding();
					if (encoding != null && !"".equals(encoding))//$NON-NLS-1$
							properties.put("encoding", encoding); //$NON-NLS-1$
				}
				// Runs when the service finishes. On a non-OK code or an attached exception it
				// disables the internal terminal and repeats the call with the original arguments,
				// which now take the external path if allowExternal is true.
				service.openConsole(properties, new ITerminalService.Done() {
					@Override
					public void done(IStatus status) {
						fOpenedInternalShell = true;
						if (status.getCode() != IStatus.OK
								|| status.getException() != null) {
							// Fall back to the external shell from now on.
							fInternalTerminalAvail = false;
							UIProjectBuildPlugin.getDefault().logError(Messages.WROpenShellAction_internal_terminal_failure, status.getException());
							openShell(_wrPackage, project, loc, allowExternal);
						}
					}
				});
			}
		}
		// Launch external terminal shell.
		if (external) {
			try {
				String startShell = ShellPreferenceConstants.getExecShellCommand(title, null);
				IResource projectProperties = null;

				// When the project contains project.properties, its file-system location is passed
				// to the process factory; otherwise null is passed.
				if (project != null && project.findMember("project.properties") != null) {//$NON-NLS-1$
					projectProperties = project.findMember("project.properties");//$NON-NLS-1$
				}
				IPath propPath = null;
				if (projectProperties != null) {
					propPath = projectProperties.getLocation();
				}

				IWREnvProcessFactory factory = WRInstallRegistryFactory.getInstance().getWREnv().getProcessFactory();
				List<String> envp = new ArrayList<>(environment != null ? Arrays
						.asList(environment) : Collections.<String> emptyList());
				updateEnvironmentForWrtool(envp, _wrPackage, false);
				// Starts the configured shell command with the extended environment, using the
				// resolved location as the process directory.
				factory.exec(_wrPackage, propPath, startShell,
						envp.toArray(new String[envp.size()]),
						location.toFile());
			} catch (IOException ioe) {
				// On IOException the error is logged and an error dialog is shown, with a link
				// that opens the shell preference page.
				UIProjectBuildPlugin.getDefault().logError(Messages.WROpenShellAction_can_no_open_shell, ioe);
				// Local MessageDialog subclass whose only addition is the preferences link area
				// under the message.
				class WRShellMessageDialog extends MessageDialog {

					public WRShellMessageDialog(Shell parentShell,
							String dialogTitle,
							Image dialogTitleImage,
							String dialogMessage,
							int dialogImageType,
							String[] dialogButtonLabels,
							int defaultIndex) {
						super(parentShell, dialogTitle, dialogTitleImage,
								dialogMessage, dialogImageType,
								dialogButtonLabels, defaultIndex);
					}

					@Override
					protected Control createCustomArea(Composite parent) {
						Link prefsLink = new Link(parent, SWT.NONE);
						prefsLink.setText(Messages.WROpenShellAction_see_preferences);
						prefsLink.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent arg0) {
								showPreferencePage();
							}
						});
						return prefsLink;
					}
				}
				WRShellMessageDialog messageDialog =
					new WRShellMessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							Messages.WROpenShellAction_error_title,
							null,
							Messages.WROpenShellAction_can_no_open_shell,
							MessageDialog.ERROR,
							new String[]{IDialogConstants.OK_LABEL},
							0);
				messageDialog.open();
			}
		}
	}


	/**
	 * Adds the WRTool workspace path, the package selection and the IPC server
	 * port to the envp list as environment variables.
	 * @param envp The environment String list.
	 * @param wrPackage a Platform which can be null if WRTool should not select a Platform by default.
	 * @param isInternal whether the shell runs in the internal terminal.
	 */
	private void updateEnvironmentForWrtool(List<String> envp, IWRInstallRegistry.IWRPackage wrPackage, boolean isInternal) {
		// envp must be non-null; entries are only appended, so values already in the package
		// environment stay earlier in the list.
		Assert.isNotNull(envp);
		// Set workspace name in WRTool
		if (ResourcesPlugin.getWorkspace() != null) {
			if (ResourcesPlugin.getWorkspace().getRoot() != null) {
				if (ResourcesPlugin.getWorkspace().getRoot().getLocation() != null) {
					envp.add("WIND_WRTOOL_WORKSPACE=" + ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()); //$NON-NLS-1$
				}
			}
		}

		// Select package in WRTool
		if (wrPackage != null && wrPackage instanceof IWRPlatform) {
			envp.add("WIND_WRTOOL_PLATFORM=" + wrPackage.getName()); //$NON-NLS-1$
		}

		// Get IPC server port
		int port = IPC.getInstance().getServerPort();
		// A port of -1 means no IPC server port is available, so the port variable is left out.
		if (port != -1) {
			envp.add("WIND_WRTOOL_PORT=" + port);
		}

		// Environment variables for WRTool running under open shell.
		if (isInternal) {
			// These two variables are added only for the internal terminal; CPU is set for
			// packages whose subtype starts with "vxworks".
			envp.add("WRTOOL_INIT_TTY=true"); //$NON-NLS-1$
			if (wrPackage != null && wrPackage.getSubType().startsWith("vxworks"))//$NON-NLS-1$
				envp.add("CPU=<unset>"); //$NON-NLS-1$
		}
	}

	/**
	 * Opens the preference dialog on the shell start page; it is reached from the link in the
	 * external-shell error dialog.
	 */
	public void showPreferencePage() {
		PreferenceDialog open = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.belretec.ui.preferences.WRStartShellPreferencePage",//$NON-NLS-1$
				null, null);
		open.open();
	}

	/*
	 * (non-Javadoc) Method declared in SelectionListenerAction.
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection sel) {
		// The label is reset first, so every rejected selection leaves the default text.
		setActionText(null);

		// An empty selection enables the action; doRun then asks the user to choose a platform.
		if (sel.size() == 0) {
			return true;
		}

		if (sel.size() > 1) {
			return false;
		}

		// A selected resource takes precedence over model nodes. Enablement needs the resource to
		// exist and its project to be open, and the label is then set to that project's platform.
		List<?> resources = getSelectedResources();
		if (resources.size() != 0) {
			Object o = resources.get(0);
			if (!(o instanceof IResource)) {
				return false;
			}
			IResource r = (IResource)o;
			if (!r.exists()) {
				return false;
			}
			IProject project = r.getProject();
			if (project != null && project.isOpen()) {
				setActionText(project);
				return true;
			}
			return false;
		}

		// Ensure the build target model node is associated with a viable
		// project.
		List<?> nonResources = getSelectedNonResources();
		// Build-target nodes are accepted through their project: element nodes through their build
		// target element, root nodes directly. Any other non-resource object disables the action.
		if (nonResources.size() == 1) {
			Object item = nonResources.get(0);
			IResource res = null;
			// WRBuildFile
			if (item instanceof WRBuildTargetElementNode) {
				WRBuildTargetElementNode node = (WRBuildTargetElementNode)item;
				res = node.getWRBuildTargetElement().getProject();
			} else if (item instanceof WRBuildTargetRootNode) {
				WRBuildTargetRootNode node = (WRBuildTargetRootNode)item;
				res = node.getProject();
			}
			if (res != null) {
				if (!res.exists()) {
					return false;
				}
				IProject project = res.getProject();
				if (project != null && project.isOpen()) {
					setActionText(project);
					return true;
				}
				return false;
			}
		}


		return false;
	}

	/**
	 * Shows all registered platforms in a sorted list dialog with one preselected, saves the
	 * user's choice, and returns it, or null on cancel.
	 */
	private IWRPlatform selectPlatform(IWRPlatform preferredPlatform) {
		IWRInstallRegistry wrreg = WRInstallRegistryFactory.getInstance();

		IWRPlatform[] platforms = wrreg.getPlatforms(null);
		List<IWRPlatform> values = new ArrayList<>(Arrays.asList(platforms));
		Collections.sort(values, new Comparator<IWRPlatform>() {

			// Caches one label per subtype, so every platform of a subtype compares under the
			// label of the first one seen and the subtype stays grouped. Platforms within a
			// subtype are ordered by parsed version.
			private final Map<String,String> fSubTypeLabels = new HashMap<>();

			@Override
			public int compare(IWRPlatform p1, IWRPlatform p2) {
				if (p1.getSubType().equals(p2.getSubType()))
					return WRInstallRegistryFactory.getPackageVersion(p1.getVersion())
					.compareTo(WRInstallRegistryFactory.getPackageVersion(p2.getVersion()));

				return getSubTypeLabel(p1).compareToIgnoreCase(getSubTypeLabel(p2));
			}

			private String getSubTypeLabel(IWRPackage p) {
				String subtype = p.getSubType();
				String label = fSubTypeLabels.get(subtype);
				if (label == null) {
					label = p.getLabel();
					fSubTypeLabels.put(subtype, label);
				}
				return label;
			}
		});

		// Preselection order: the caller's platform, then the saved name if it still resolves to a
		// platform, then the default platform of the first non-"native" subtype in sorted order.
		if (preferredPlatform == null) {
			String name = UIProjectBuildPlugin.getDefault().getDialogSettings().get(KEY_PREFERRED_PLATFORM);
			if (name != null) {
				IWRPackage pkg = wrreg.getPackageByName(name);
				if (pkg instanceof IWRPlatform) {
					preferredPlatform = (IWRPlatform)pkg;
				}
			}

			if (preferredPlatform == null) {
				for (IWRPlatform platform : values) {
					String subType = platform.getSubType();
					if (!"native".equals(subType)) { //$NON-NLS-1$
						preferredPlatform = wrreg.getDefaultPlatform(subType);
						break;
					}
				}
			}
		}

		ArrayContentProvider contentsProvider = new ArrayContentProvider();
		ILabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IWRPackage) {
					return ((IWRPackage) element).getLabel();
				}
				return null;
			}

		};

		ListDialog d = new ListDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		d.setContentProvider(contentsProvider);
		d.setLabelProvider(labelProvider);
		d.setTitle(Messages.WROpenShellAction_open_dev_shell);
		d.setInput(values);

		if (preferredPlatform != null) {
			d.setInitialSelections(new IWRPackage[] {preferredPlatform} );
		}
		d.setMessage (Messages.WROpenShellAction_available_plt);
		// Cancel or an empty result returns null and leaves the saved preference unchanged.
		if (d.open() == Window.OK) {
			if (d.getResult() != null && d.getResult().length > 0) {
				IWRPlatform sel = (IWRPlatform)d.getResult()[0];
				UIProjectBuildPlugin.getDefault().getDialogSettings().put(KEY_PREFERRED_PLATFORM, sel.getName());
				return sel;
			}
		}
		return null;
	}

	/**
	 * Asks for a platform and, if one is chosen, raises an already open terminals view first. In
	 * that case openShell is queued on the display, so it runs after the view has been brought to
	 * the top.
	 */
	private void getShellSelection(IWRPlatform preferredPlatform) {
		final IWRPlatform platform = selectPlatform(preferredPlatform);
		if (platform != null) {
			// Make the terminal visible before opening the shell
			IWorkbenchPage page = null;
	        if (PlatformUI.isWorkbenchRunning()) {
	            if (PlatformUI.getWorkbench() != null) {
	            	if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
	            		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	            	}
	            }
	        }
			IViewReference ref = page != null ? page.findViewReference("org.eclipse.tm.terminal.view.ui.TerminalsView") : null; //$NON-NLS-1$
			IWorkbenchPart view = ref != null ? ref.getPart(true) : null;
			if (view != null) {
				page.bringToTop(view);
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// With no project and no location, openShell uses the workspace root as
						// the working directory.
						openShell(platform, null, null);
					}
				});
			} else {
				openShell(platform, null, null);
			}
		}
	}

	/**
	 * Entry point for the command handler. Setting the override and clearing the cache makes
	 * getSelectedResources recompute from the given selection, and forced selection mode makes a
	 * selected resource show the dialog.
	 */
	public void run(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			fOverriddenSelection = (IStructuredSelection)selection;
			clearCache();
		}

		doRun(true);

		// Resets afterwards, so later enablement checks read the listener's own selection again.
		fOverriddenSelection = null;
		clearCache();
	}

	@Override
	public IStructuredSelection getStructuredSelection() {
		if (fOverriddenSelection != null)
			return fOverriddenSelection;
		return super.getStructuredSelection();
	}

	/*
	 * (non-Javadoc) Method declared on IAction.
	 */
	@Override
	public void run() {
		// Menu and toolbar entry point: a selected resource opens its shell directly, without the
		// platform dialog.
		doRun(false);
	}

	protected void doRun(boolean bForceSelectionMode) {
		List<?> nonResources = getSelectedNonResources();
		List<?> resources = getSelectedResources();

		// Nothing selected outside forced mode goes straight to the dialog with no preselection.
		if (!bForceSelectionMode && nonResources.size() == 0 && resources.size() == 0) {
			getShellSelection(null);
			return;
		}

		// A build-target node opens directly with its project's platform in both modes; the dialog
		// is never shown for it.
		if (nonResources.size() == 1) {
			// WRBuildFile
			Object item = nonResources.get(0);
			IResource res = null;
			IPath location = null;
			if (item instanceof WRBuildTargetElementNode) {
				WRBuildTargetElementNode node = (WRBuildTargetElementNode)item;
				res = node.getWRBuildTargetElement().getProject();
				location = res.getLocation();
			} else if (item instanceof WRBuildTargetRootNode) {
				WRBuildTargetRootNode node = (WRBuildTargetRootNode)item;
				res = node.getProject();
				location = res.getLocation();
			}
			if (res != null) {
				// Platform projects open in their project root directory.
				if (res instanceof IProject) {
					IPath p = getProjectSpecificLocation((IProject) res, location);
					if (p != null) {
						location = p;
					}
				}
				IProject project = res.getProject();
				if (project.isOpen()) {
					IWRPlatform platform =
							WRProjectPropertyManager.getInstance()
							.getPlatform(project);
					openShell(platform, project, location);
				}
				// Returns even when the project is closed, so no shell and no dialog appear.
				return;
			}
		}

		if (resources.size() == 0) {
			getShellSelection(null);
		} else {
			Object o = resources.get(0);
			if (o instanceof IResource) {
				IResource res = (IResource)o;
				IProject project = res.getProject();
				if (project != null && project.isOpen()) {
					IPath location = res.getLocation();
					// A file opens in its parent folder's directory; folders and projects open in
					// their own location.
					if (res instanceof IFile) {
						location = res.getParent().getLocation();
					}
					// Platform projects open in their project root directory.
					if (res instanceof IProject) {
						IPath p = getProjectSpecificLocation((IProject) res, location);
						if (p != null) {
							location = p;
						}
					}
					IWRPlatform platform =
							WRProjectPropertyManager.getInstance()
							.getPlatform(project);
					// For example, the handler passes a project resource in forced mode, so the
					// dialog appears with the project's platform preselected; run() opens that
					// platform directly.
					if (!bForceSelectionMode) {
						openShell(platform, project, location);
					} else {
						getShellSelection(platform);
					}
				} else {
					// A closed project or one that cannot be found falls back to the dialog with
					// no preselection.
					getShellSelection(null);
				}
			}
		}
	}

	/**
	 * Returns the platform project root for "PlatformProject" types and null for every other type,
	 * so callers keep their own location.
	 */
	private IPath getProjectSpecificLocation(IProject project, IPath location) {
		if (WRProjectPropertyManager.getInstance().getProjectType(project)
				.equals("PlatformProject")) {//$NON-NLS-1$
				location = IWRLinuxConstantsExport.getProjectRootDir(project);
		} else {
			return null;
		}
		return location;
	}

	/**
	 * Sets the label to the project's platform, falling back to the current workbench; the plain
	 * text is used when both are missing or no project is given.
	 */
	protected void setActionText(IProject project) {
		if (project == null) {
			setText(Messages.WROpenShellAction_text);
		} else {
			IWRPlatform platform =
					WRProjectPropertyManager.getInstance()
					.getPlatform(project);
			if (platform == null) {
				platform =
						WRInstallRegistryFactory
						.getInstance().getCurrentWorkbench();
			}
			if (platform != null) {
				String label = platform.getLabel();
				setText(MessageFormat.format(Messages.WROpenShellAction_open_shell_label, label));
			} else {
				setText(Messages.WROpenShellAction_text);
			}
		}
	}

}
