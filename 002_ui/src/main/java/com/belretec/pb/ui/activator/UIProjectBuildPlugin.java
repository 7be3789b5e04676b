package com.belretec.pb.ui.activator;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.console.IWRBuildConsoleManager;
import com.belretec.pb.ui.console.WRBuildConsoleManager;
import com.belretec.pb.ui.actions.build.GlobalBuildActionUpdater;
import com.belretec.pb.ui.console.WRBuildConsoleView;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRPlatformListDialog;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.WRAbstractUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UIProjectBuildPlugin extends WRAbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.belretec.pb.ui"; //$NON-NLS-1$

	/** The shared instance */
	private static UIProjectBuildPlugin plugin;

	private WRBuildConsoleManager fBuildConsoleManager;

	private WRBuildConsoleView fConsoleView;

	/**
	 * Returns the shared instance
	 *
	 * @return UIProjectBuildPlugin
	 */
	public static UIProjectBuildPlugin getDefault() {
		return plugin;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.belretec.ui.activator.WRAbstractUIPlugin#createImageRegistry()
	 */
	protected ImageRegistry createImageRegistry() {
		return new PBImageRegistry(this);
	}

	/**
	 * The constructor
	 */
	public UIProjectBuildPlugin() {
		super();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// The instance is published only after super.start() succeeds, so getDefault() returns
		// null before start and again after stop.
		plugin = this;
		fBuildConsoleManager = new WRBuildConsoleManager();
		fBuildConsoleManager.startup();
		GlobalBuildActionUpdater.getInstance().install();

		// Check for mapped platforms in projects.
		Job reportMappedPlatformsJob = new Job("Checking Platforms") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				reportMappedPlatforms();
				return Status.OK_STATUS;
			}
		};
		reportMappedPlatformsJob.setSystem(true);
		reportMappedPlatformsJob.schedule();
	}

	/**
	 * Returns the active window's shell, else the first open window's shell, else null when the
	 * workbench is not running or has no windows.
	 */
	public Object getComputationContext() {
		Object computationContext = null;
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbench workbnch = PlatformUI.getWorkbench();
			if (workbnch != null) {
				IWorkbenchWindow window = workbnch.getActiveWorkbenchWindow();
				if (window != null) {
					computationContext = window.getShell();
				} else {
					IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
					if (windows.length > 0) {
						computationContext = windows[0].getShell();
					}
				}
			}
		}
		return computationContext;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The console manager shuts down while the instance is still published; super.stop() runs
		// last so the base plug-in outlives this cleanup.
		GlobalBuildActionUpdater.getInstance().uninstall();
		fBuildConsoleManager.shutdown();
		plugin = null;

		// The project-added listener is installed only in interactive mode (see
		// reportMappedPlatforms), so removal is guarded by the same test.
		if (UtilityEnvironment.isInteractive()) {
			WRPlatformListDialog.removeProjectAddedListener();
		}

		super.stop(context);
	}

	/**
	 * Returns an image descriptor from the IDE bundle.
	 *
	 * @param path - path to the image file.
	 *
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getInternalUIImageDescriptor(String path) {
		return IDEWorkbenchPlugin.getIDEImageDescriptor(path);
	}

	/**
	 * Saves all resources, reporting any error that occurs.
	 *
	 * @param shell - parent shell if a dialog comes up to prompt the user.
	 */
	public static void saveAllResources(final Shell shell) {

		// IRunnableWithProgress.run may throw only InvocationTargetException or
		// InterruptedException, so the CoreException is wrapped here and unwrapped below.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					WRResourcePropertyManager.getInstance().saveAll(shell, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			}

		};
		try {
			// fork=true runs the save outside the UI thread, and cancelable=false means the user
			// cannot cancel it. This needs an active workbench window.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, false, runnable);
		} catch (InvocationTargetException e1) {
			Throwable t = e1.getTargetException();
			if (t instanceof CoreException) {
				ErrorDialog.openError(shell, Messages.WRBuildPropertyPage_Error,
						Messages.WRBuildPropertyPage_Error_saving_projects, ((CoreException) t).getStatus());
			}
			// Every InvocationTargetException is logged, but only a CoreException also gets an
			// error dialog, because only it carries an IStatus.
			UIProjectBuildPlugin.getDefault().logError(MessageFormat.format(
					Messages.WRBuildPropertyPage_Error_saving_projects, e1.getMessage()), e1);
		} catch (InterruptedException e1) {
			// Operation canceled. No action here.
		}

	}

	/**
	 * Gets the build console manager.
	 *
	 * @return the build console manager.
	 */
	public IWRBuildConsoleManager getConsoleManager() {
		return fBuildConsoleManager;
	}

	/**
	 * Sets the console view. Should be set by the view when it has be created.
	 *
	 * @param view - the build console view.
	 */
	public void setBuildConsoleView(WRBuildConsoleView view) {
		if (view != null)
			CorePBPlugin.getDefault()
					.traceModel("UIProjectBuildPlugin::setBuildConsoleView " + view.getClass().getName()); //$NON-NLS-1$
		else
			CorePBPlugin.getDefault().traceModel("UIProjectBuildPlugin::setBuildConsoleView view is null"); //$NON-NLS-1$
		fConsoleView = view;
	}

	/**
	 * Gets the build console view.
	 *
	 * @return the build console view.
	 */
	public WRBuildConsoleView getBuildConsoleView() {
		return fConsoleView;
	}


	/**
	 * Warns about any mapped platforms at startup and adds the listener to
	 * check for other projects.
	 */
	protected void reportMappedPlatforms() {

		// In non-interactive mode nothing is shown and no listener is installed; stop() relies on
		// the same check.
		if (!UtilityEnvironment.isInteractive()) {
			return;
		}

		// The warning dialog must run on the UI thread. The shell stays null when no window is
		// active.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				Shell theShell = null;
				final IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					theShell = window.getShell();
				}

				List<IProject> projects = WRProjectStructureManager.getInstance().getAllProjects();
				WRPlatformListDialog.warnMappedPlatforms(theShell, projects, false);
			}
        });

		// The listener is installed right away, so it may fire before the queued startup warning
		// has run.
		WRPlatformListDialog.installProjectAddedListener();
    }
}
