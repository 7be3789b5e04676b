/*
 * Exercises the Build Console view's toolbar and its build arguments field. The first test flips
 * the parallel jobs and trace toggles and checks both the builder's static getters and the core
 * plug-in's preferences, then builds a project, clears the output, reruns the last build, and
 * cancels a job that never ends on its own. The second test types arguments into the view and
 * reads them back through a builder subclass running on a pool thread rather than the UI thread.
 */
package com.belretec.pb.ui.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.api.build.WRBuildJob;
import com.belretec.pb.core.api.project.WRCLIAppProjectCreationInput;
import com.belretec.pb.core.build.builder.WRBuilder;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.actions.build.BuildUI;
import com.belretec.pb.ui.nls.Messages;
import org.eclipse.ui.PlatformUI;

/**
 * The Build Console view's toolbar and build arguments.
 */
@RunWith(EquinoxRunner.class)
public class WRBuildConsoleViewTest {

	/** Reaches the builder's arguments as a build does. */
	private static class ArgumentsBuilder extends WRBuilder {
		/**
		 * Reads the arguments from a WRBuilder subclass, the way a build does, and returns only
		 * the user's part of them.
		 */
		ArrayList<String> userArguments() {
			return getBuildArguments().getUserBuildArgs();
		}
	}

	private static WRBuildConsoleView view() throws Exception {
		return (WRBuildConsoleView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.belretec.pb.ui.console.WRBuildConsoleView"); //$NON-NLS-1$
	}

	/**
	 * Looks for a toolbar action with exactly this text; the AssertionError names the text if none
	 * matches.
	 */
	private static IAction toolbarAction(WRBuildConsoleView view, String text) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * The toolbar switches parallel jobs and tracing of the builder, kept in the core's
	 * preferences; it runs the last build again, cancels a running build and clears the output.
	 */
	@Test
	public void toolbarActionsDriveBuilderAndOutput() throws Exception {
		WRBuildConsoleView view = view();
		IAction jobs = toolbarAction(view, Messages.WRBuildConsoleToggleJobsAction_Text);
		IAction trace = toolbarAction(view, Messages.WRBuildConsoleTraceBuildRunAction_Trace_Build_Run);
		IEclipsePreferences core = InstanceScope.INSTANCE.getNode("com.belretec.pb.core"); //$NON-NLS-1$
		// Each value is set and then its opposite, so the toggles must write through; the
		// preference defaults are the negation of the expected value, so a missing key fails.
		for (boolean on : new boolean[] { true, false }) {
			jobs.setChecked(on);
			trace.setChecked(on);
			assertEquals(Arrays.asList(on, on, on, on), Arrays.asList(WRAbstractBuilder.isParallelBuildEnabled(), WRAbstractBuilder.getTraceBuild(),
					core.getBoolean("WRBuilder.useJobs", !on), core.getBoolean("WRBuilder.traceBuildRun", !on))); //$NON-NLS-1$ //$NON-NLS-2$
		}

		IProject project = BuildUI.create("consoleApp", "ApplicationProject", new WRCLIAppProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		project.setPersistentProperty(new QualifiedName("com.belretec.pb.core.build", "CheckForISPGeneration"), null); //$NON-NLS-1$ //$NON-NLS-2$
		BuildUI.select(project);
		BuildUI.run("org.eclipse.ui.project.buildProject"); //$NON-NLS-1$
		// Lets the build finish before clearing, so none of its output lands in the emptied
		// document.
		BuildUI.builds();
		view.fClearOutputAction.run();
		assertEquals("", view.fTextViewer.getDocument().get()); //$NON-NLS-1$
		// The earlier build gives the action a last build to run again.
		assertTrue(view.fRunLastBuildAction.isEnabled());
		view.fRunLastBuildAction.run();
		assertTrue(BuildUI.builds().contains("Build Started in Project 'consoleApp'")); //$NON-NLS-1$

		// A job that only stops when its monitor is cancelled, so the cancel action has a running
		// build to stop.
		WRBuildJob job = new WRBuildJob("endless") { //$NON-NLS-1$
			@Override
			protected String getTaskName() {
				return getName();
			}

			@Override
			protected IStatus doRunBuild(IProgressMonitor monitor) {
				while (!monitor.isCanceled()) {
					Thread.yield();
				}
				// Returning CANCEL_STATUS gives the result severity CANCEL that the test checks
				// below.
				return Status.CANCEL_STATUS;
			}
		};
		job.schedule();
		// Cancel is pressed only once the view enables it, which shows the view has noticed the
		// scheduled job.
		BuildUI.waitFor(() -> view.fCancelBuildAction.isEnabled());
		view.fCancelBuildAction.run();
		// A job's result stays null until the job has finished, so this waits for the cancellation
		// to complete.
		BuildUI.waitFor(() -> job.getResult() != null);
		assertEquals(IStatus.CANCEL, job.getResult().getSeverity());
	}

	/**
	 * The arguments typed in the view reach the builder, which asks for them on its own thread.
	 */
	@Test
	public void typedArgumentsReachBuilder() throws Exception {
		WRBuildConsoleView view = view();
		// Two spaces separate the arguments; the expected list shows the split drops the empty
		// piece between them.
		view.fBuildArgs.setText("V=1  -k"); //$NON-NLS-1$
		// supplyAsync reads the arguments on a pool thread, so the view must hand its text to a
		// thread other than the UI thread.
		CompletableFuture<ArrayList<String>> arguments = CompletableFuture.supplyAsync(() -> new ArgumentsBuilder().userArguments());
		// The future is waited for through BuildUI.waitFor first, so the get() below returns at
		// once.
		BuildUI.waitFor(arguments::isDone);
		assertEquals(Arrays.asList("V=1", "-k"), arguments.get()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
