package com.belretec.pb.core.api.project;

import org.eclipse.core.resources.IProject;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.NullProgressMonitor;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.WRBuildDataAdapter;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;

/**
 * Creates projects on the installed native platform the way the create commands do behind their
 * licence check: the project type's strategy, its input initialised for the platform, then
 * <code>doPerform</code>; and waits, as the commands do, until its background save is announced.
 */
public final class NativeProjects {

	private NativeProjects() {
	}

	/**
	 * Returns the installed native platform.
	 *
	 * @return the platform
	 */
	public static IWRInstallRegistry.IWRPlatform platform() {
		return WRInstallRegistryFactory.getInstance().getDefaultPlatform("native"); //$NON-NLS-1$
	}

	/**
	 * Creates a project.
	 *
	 * @param name the project name
	 * @param projectType <code>UserProject</code> or <code>ApplicationProject</code>
	 * @param input the input the matching command uses
	 * @return the project
	 * @throws InterruptedException if the wait for the save is interrupted
	 */
	public static IProject create(String name, String projectType, WRAbstractProjectCreationInput input) throws InterruptedException {
		WRProjectCreationStrategy strategy = WRPlatformManager.getInstance().getProjectType("native", projectType) //$NON-NLS-1$
				.getProjectCreationStrategyCopy();
		input.init(name, null, null, platform(), strategy.getProjectTypeID());
		strategy.setInput(input);
		return perform(strategy);
	}

	/**
	 * Runs a strategy whose input is set.
	 *
	 * @param strategy the strategy
	 * @return the project
	 * @throws InterruptedException if the wait for the save is interrupted
	 */
	public static IProject perform(WRProjectCreationStrategy strategy) throws InterruptedException {
		// A count of 1 means the first projectSaved from any project releases the wait.
		CountDownLatch saved = new CountDownLatch(1);
		WRBuildDataAdapter listener = new WRBuildDataAdapter() {
			@Override
			public void projectSaved(IProject project) {
				saved.countDown();
			}
		};
		// The listener is registered before doPerform, so an announcement made during or right
		// after creation is not missed.
		WRBuildManager.addBuildDataListener(listener);
		IProject project = strategy.doPerform(null, new NullProgressMonitor());
		// The wait is bounded at 30 seconds and yields false on timeout instead of blocking the
		// test run.
		boolean announced = saved.await(30, TimeUnit.SECONDS);
		// The listener is removed before a timeout is reported, so a failed wait does not leave it
		// behind for later tests.
		WRBuildManager.removeBuildDataListener(listener);
		if (!announced) {
			throw new AssertionError("the project's save was not announced"); //$NON-NLS-1$
		}
		return project;
	}
}
