package com.belretec.pb.test;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts a workbench with the resource perspective on a thread of its own, for the tests that
 * need one; the test runner calls {@link #start()} and runs the tests on its display thread.
 */
public final class TestWorkbench {

	private TestWorkbench() {
	}

	/**
	 * Starts the workbench and waits until its window is open.
	 *
	 * @return an executor that runs a task on the display thread and waits for it
	 * @throws InterruptedException if interrupted while waiting
	 */
	public static Executor start() throws InterruptedException {
		// The framework runs without an application, so the workbench is given this context to
		// find as a service.
		FrameworkUtil.getBundle(TestWorkbench.class).getBundleContext()
				.registerService(IApplicationContext.class, new TestApplicationContext(), null);
		CountDownLatch started = new CountDownLatch(1);
		// The array lets the lambda hand the display out. The latch makes the write visible before
		// it is read.
		Display[] display = new Display[1];
		Thread thread = new Thread(() -> {
			display[0] = PlatformUI.createDisplay();
			PlatformUI.createAndRunWorkbench(display[0], new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
				}

				@Override
				public void postStartup() {
					// Called once the workbench has started; releases start().
					started.countDown();
				}
			});
		}, "workbench"); //$NON-NLS-1$
		// createAndRunWorkbench does not return while the workbench runs, so the thread must not
		// keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		if (!started.await(120, TimeUnit.SECONDS))
			throw new IllegalStateException("The workbench did not start"); //$NON-NLS-1$
		// The caller waits until the task has run on the display thread.
		return task -> display[0].syncExec(task);
	}

	/** The context of the application the workbench believes it runs in: no arguments, no branding. */
	private static final class TestApplicationContext implements IApplicationContext {

		@Override
		public Map<String, Object> getArguments() {
			return Map.of(APPLICATION_ARGS, new String[0]);
		}

		@Override
		public void applicationRunning() {
		}

		@Override
		public String getBrandingApplication() {
			return null;
		}

		@Override
		public String getBrandingName() {
			return null;
		}

		@Override
		public String getBrandingDescription() {
			return null;
		}

		@Override
		public String getBrandingId() {
			return null;
		}

		@Override
		public String getBrandingProperty(String key) {
			return null;
		}

		@Override
		public Bundle getBrandingBundle() {
			return null;
		}

		@Override
		public void setResult(Object result, IApplication application) {
		}
	}
}
