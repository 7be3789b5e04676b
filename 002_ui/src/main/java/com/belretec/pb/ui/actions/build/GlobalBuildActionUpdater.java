/*
 * Keeps the workbench's global build-project and rebuild-project handlers bound to actions that
 * follow the current selection. install registers a window listener and, for each window, a
 * post-selection listener and a part listener. Part activation reads the part's current selection
 * and passes it to the same selection handler. That handler creates the two shared actions on
 * first use, turns an editor's file or a structured selection into a structured selection, and
 * sets handlers in the part's action bars. When the build action is disabled, a platform
 * incremental build takes its place, and it runs the selected projects in one user job.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.WRBuildJob;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.ide.ResourceUtil;

public class GlobalBuildActionUpdater
{

	/**
	 * The one shared instance; install and uninstall act on the listeners and actions held in its
	 * fields.
	 */
	private static final GlobalBuildActionUpdater INSTANCE = new GlobalBuildActionUpdater();
	/**
	 * A non-null value means the updater is installed: install returns early when it is set, and
	 * uninstall clears it.
	 */
	private IWindowListener fWindowListener;
	private ISelectionListener fSelectionListener;
	/**
	 * Created on the first selection event with that part's site, then reused for every later part
	 * and window.
	 */
	private WRBuildAction fWRBuildProjectAction;
	private WRRebuildAction fRebuildProjectAction;
	private IPartListener2 fPartListener;

	public static GlobalBuildActionUpdater getInstance()
	{
		return INSTANCE;
	}

	public void install()
	{
		// The early return makes a second install call do nothing, so listeners are never added
		// twice.
		if (!PlatformUI.isWorkbenchRunning() || fWindowListener != null)
		{
			return;
		}
		IWorkbench wb = PlatformUI.getWorkbench();

		fSelectionListener = new ISelectionListener()
		{
			public void selectionChanged(IWorkbenchPart part, ISelection selection)
			{
				handleSelectionChanged(part, selection);
			}
		};
		fPartListener = new IPartListener2()
		{
			public void partVisible(IWorkbenchPartReference partRef)
			{
			}

			public void partOpened(IWorkbenchPartReference partRef)
			{
			}

			public void partInputChanged(IWorkbenchPartReference partRef)
			{
			}

			public void partHidden(IWorkbenchPartReference partRef)
			{
			}

			public void partDeactivated(IWorkbenchPartReference partRef)
			{
			}

			public void partClosed(IWorkbenchPartReference partRef)
			{
			}

			public void partBroughtToTop(IWorkbenchPartReference partRef)
			{
			}

			public void partActivated(IWorkbenchPartReference partRef)
			{
				// getPart(false) does not restore the part, so it may be null; handlePartActivated
				// ignores null.
				handlePartActivated(partRef.getPart(false));
			}
		};
		fWindowListener = new IWindowListener()
		{
			public void windowOpened(IWorkbenchWindow window)
			{
				addListenersForWindow(window);
			}

			public void windowDeactivated(IWorkbenchWindow window)
			{
			}

			public void windowClosed(IWorkbenchWindow window)
			{
				removeListenersForWindow(window);
			}

			public void windowActivated(IWorkbenchWindow window)
			{
			}
		};
		wb.addWindowListener(fWindowListener);
		// Windows already open get listeners here; windows opened later get them through
		// windowOpened.
		for (IWorkbenchWindow window : wb.getWorkbenchWindows())
		{
			addListenersForWindow(window);
		}
		// Sets up the handlers from the part that is already active, without waiting for a
		// selection or activation event.
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
		if (window == null)
		{
			return;
		}
		IPartService partService = window.getService(IPartService.class);
		if (partService == null)
		{
			return;
		}
		IWorkbenchPartReference partRef = partService.getActivePartReference();
		if (partRef != null)
		{
			handlePartActivated(partRef.getPart(false));
		}
	}

	public void uninstall()
	{
		if (fWindowListener == null || !PlatformUI.isWorkbenchRunning())
		{
			return;
		}
		IWorkbench wb = PlatformUI.getWorkbench();

		// The window listener is removed first, so no new window picks up listeners while existing
		// windows are being cleared. Clearing the field afterwards lets install run again.
		wb.removeWindowListener(fWindowListener);

		for (IWorkbenchWindow window : wb.getWorkbenchWindows())
		{
			removeListenersForWindow(window);
		}
		fWindowListener = null;
	}

	protected final void addListenersForWindow(IWorkbenchWindow window)
	{
		ISelectionService service = window.getService(ISelectionService.class);
		if (service != null)
		{
			// Post-selection events are used rather than plain selection events.
			service.addPostSelectionListener(fSelectionListener);
		}

		IPartService partService = window.getService(IPartService.class);
		if (partService != null)
		{
			partService.addPartListener(fPartListener);
		}
	}

	protected final void removeListenersForWindow(IWorkbenchWindow window)
	{
		IPartService partService = window.getService(IPartService.class);
		if (partService != null)
		{
			partService.removePartListener(fPartListener);
		}

		ISelectionService service = window.getService(ISelectionService.class);
		if (service != null)
		{
			service.removePostSelectionListener(fSelectionListener);
		}
	}

	protected final void handlePartActivated(IWorkbenchPart part)
	{
		// A part that has no site has no selection provider and no action bars, so it is skipped.
		if (part == null || part.getSite() == null)
		{
			return;
		}
		ISelectionProvider provider = part.getSite().getSelectionProvider();
		if (provider != null)
		{
			handleSelectionChanged(part, provider.getSelection());
		}
	}

	protected final void handleSelectionChanged(IWorkbenchPart part, ISelection selection)
	{
		// The site of the first part seen becomes the shell provider for the action's whole
		// lifetime.
		if (this.fWRBuildProjectAction == null)
		{
			this.fWRBuildProjectAction = new WRBuildAction(part.getSite());
			this.fWRBuildProjectAction.setId("projectBuild");
			this.fWRBuildProjectAction.setActionDefinitionId(IDEActionFactory.BUILD_PROJECT.getCommandId());
		}

		if (this.fRebuildProjectAction == null)
		{
			this.fRebuildProjectAction = new WRRebuildAction(part.getSite());
			this.fRebuildProjectAction.setId("projectRebuild");
			this.fRebuildProjectAction.setActionDefinitionId("org.eclipse.ui.project.rebuildProject");
		}

		IStructuredSelection ss = null;

		// For editors the selection argument is ignored. Only an existing workspace file becomes a
		// one-element selection, so an editor on an outside or deleted file leaves the handlers
		// unchanged.
		if ((part instanceof IEditorPart))
		{
			IEditorInput input = ((IEditorPart) part).getEditorInput();
			IFile file = ResourceUtil.getFile(input);
			if ((file != null) && (file.exists()))
			{
				ss = new StructuredSelection(file);
			}
		}
		else if ((selection instanceof IStructuredSelection))
		{
			ss = (IStructuredSelection) selection;
		}
		// A selection that is not structured, such as a text selection in a view, also changes
		// nothing.
		if (ss != null)
		{
			this.fWRBuildProjectAction.selectionChanged(ss);
			this.fRebuildProjectAction.selectionChanged(ss);

			IWorkbenchPartSite site = part.getSite();

			// Only view and editor sites provide action bars; any other site skips the handler
			// update.
			IActionBars bars = null;
			if ((site instanceof IViewSite))
			{
				bars = ((IViewSite) site).getActionBars();
			}
			else if ((site instanceof IEditorSite))
			{
				bars = ((IEditorSite) site).getActionBars();
			}
			if (bars != null)
			{
				if (this.fWRBuildProjectAction.isEnabled())
				{
					bars.setGlobalActionHandler(IDEActionFactory.BUILD_PROJECT.getId(), this.fWRBuildProjectAction);

				}
				else
				{
					// Fall back to a platform incremental build action when the WR action does not apply
					IAction currentAction = bars.getGlobalActionHandler(IDEActionFactory.BUILD_PROJECT.getId());
					// Only one CustomPlatformBuildAction is created per action bars: if one is
					// already the handler it is kept, so repeated selection events with the WR
					// action disabled do not replace it. It is given the new selection instead.
					if (!(currentAction instanceof CustomPlatformBuildAction))
					{
						BuildAction platformBuildAction = new CustomPlatformBuildAction(site,
								IncrementalProjectBuilder.INCREMENTAL_BUILD);
						platformBuildAction.selectionChanged(ss);
						bars.setGlobalActionHandler(IDEActionFactory.BUILD_PROJECT.getId(), platformBuildAction);
					}
					else
					{
						((CustomPlatformBuildAction) currentAction).selectionChanged(ss);
					}
				}
				// The rebuild handler is set only while the action is enabled. Otherwise whatever
				// handler was there before stays in place.
				if (this.fRebuildProjectAction.isEnabled())
				{
					bars.setGlobalActionHandler("rebuildProject", this.fRebuildProjectAction);
				}
				// Needed so that the handlers set above take effect in the menus and key bindings.
				bars.updateActionBars();
			}
		}
	}

	/**
	 * A platform BuildAction whose background run is replaced by a WRBuildJob that builds each
	 * selected project in turn.
	 */
	private final class CustomPlatformBuildAction extends BuildAction
	{
		/**
		 * The build kind given to the constructor, later passed to each project.build call.
		 */
		private int fType;

		protected CustomPlatformBuildAction(IShellProvider provider, int type)
		{
			super(provider, type);
			this.fType = type;
		}

		public void runInBackground(ISchedulingRule rule, Object[] jobFamilies)
		{
			List<IProject> projects = new ArrayList<IProject>();
			// Only projects are kept: files or folders in the selection are dropped. A selection
			// holding only a file gives an empty list, and the job then builds nothing. The rule
			// and jobFamilies arguments are not used.
			for (IResource res : getActionResources())
			{
				if ((res instanceof IProject))
					projects.add((IProject) res);
			}
			// removeMnemonics strips the mnemonic markers from the action label before it is used
			// as the job name.
			Job job = new WRBuildJob(removeMnemonics(getText()))
			{
				protected String getTaskName()
				{
					return getOperationMessage();
				}

				protected IStatus doRunBuild(IProgressMonitor monitor)
				{
					MultiStatus errors = null;
					monitor.setTaskName(getOperationMessage());
					Iterator<IProject> iter = projects.iterator();
					try
					{
						while (iter.hasNext())
						{
							// Cancellation is checked only between projects. The exception leaves
							// the loop, and the finally block still calls done.
							if (monitor.isCanceled())
							{
								throw new OperationCanceledException();
							}
							IProject project = iter.next();
							setName(getText() + " - " + project.getName());
							// -1 is IProgressMonitor.UNKNOWN, so progress is indeterminate; each
							// project starts a new task named after it.
							monitor.beginTask(getText() + " - " + project.getName(), -1);
							try
							{
								project.build(fType, new SubProgressMonitor(monitor, 1000));
							}
							catch (CoreException e)
							{
								// The status is created on the first failure, and a failure does
								// not stop later projects. Example: with three projects where the
								// second fails, the first and third still build and the result
								// holds one merged error.
								if (errors == null)
								{
									errors = new MultiStatus("org.eclipse.ui.ide", IStatus.ERROR,
											getProblemsMessage(), null);
								}
								errors.merge(e.getStatus());
							}

						}
						// OK only if no project threw a CoreException.
						return errors == null ? Status.OK_STATUS : errors;
					}
					finally
					{
						monitor.done();
					}
				}
			};
			// Marks it as a user-initiated job, so the workbench reports its progress to the user.
			job.setUser(true);
			job.schedule();
		}
	}
}
