package com.belretec.pb.core.build.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildOutputSniffer;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.NativeProjects;
import com.belretec.pb.core.api.project.WRCLIAppProjectCreationInput;
import com.belretec.pb.core.api.project.WRDefaultMakefileProjectCreationInput;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.build.model.WRBuildFactory;
import com.belretec.pb.test.EquinoxRunner;

/**
 * Builds of projects on the native platform: the builder stops at the
 * licence refusal; behind it, the launcher runs make on the generated Makefile into the build
 * target's output.
 */
@RunWith(EquinoxRunner.class)
public class WRNativeBuildTest {

	/**
	 * Ignores every line, so the launcher's output reaches only the recording console.
	 */
	private static final IWRBuildOutputSniffer NO_SNIFFER = new IWRBuildOutputSniffer() {
		@Override
		public void setProject(IProject project) {
		}

		@Override
		public void processLine(String line) {
		}

		@Override
		public void shutdown() {
		}
	};

	private static IProject application(String name) throws Exception {
		IProject project = NativeProjects.create(name, "ApplicationProject", new WRCLIAppProjectCreationInput()); //$NON-NLS-1$
		project.getFile("hello.c").create(new ByteArrayInputStream( //$NON-NLS-1$
				"int main(void) { return 0; }\n".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		return project;
	}

	private static List<String> build(IProject project) throws Exception {
		// Waits for any pending automatic build, so its lines can neither mix into this build's
		// output nor be cleared along with it.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		RecordingConsole.LINES.clear();
		try {
			// The builder reports the licence refusal on the console before it cancels.
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		} catch (OperationCanceledException e) {
			// the refused licence cancels the build
		}
		// Returns the shared list itself, not a copy, so the next build's clear also empties it.
		return RecordingConsole.LINES;
	}

	/**
	 * The managed Makefile is generated from the template in the spec's directory, and make,
	 * started there by the launcher with the builder's command, links the project's C file into
	 * the output path the build context reports for the build target.
	 */
	@Test
	public void launcherRunsMakeOnGeneratedMakefile() throws Exception {
		IProject project = application("hello"); //$NON-NLS-1$
		IWRBuild build = WRBuildManager.getInstance().getBuild(project);
		// The Makefile must be written before make runs in the working directory below.
		assertTrue(build.generateMakefiles(true));
		WRBuilder builder = new WRBuilder();
		IPath directory = builder.getWorkingDirectory(project, null);
		// The working directory is the project location plus the active spec's name.
		assertEquals(project.getLocation().append("native_gnu"), directory); //$NON-NLS-1$
		String makefile = Files.readString(directory.append("Makefile").toFile().toPath()); //$NON-NLS-1$
		// The project's C file is listed and no %IDE_GENERATED% text from the template is left.
		assertTrue(makefile, makefile.contains("hello.c") && !makefile.contains("%IDE_GENERATED%")); //$NON-NLS-1$ //$NON-NLS-2$

		String[] command = builder.getBuildCommand(project, false);
		RecordingConsole console = new RecordingConsole();
		RecordingConsole.LINES.clear();
		WRBuildLauncher launcher = new WRBuildLauncher();
		// The launcher is called directly, which gets past the licence refusal that stops
		// WRBuilder; command[0] is the program and the rest are its arguments.
		launcher.execute(NativeProjects.platform(), project, command[0], Arrays.copyOfRange(command, 1, command.length), directory, null);
		int status = launcher.waitAndRead(console, NO_SNIFFER, project, new NullProgressMonitor());

		assertEquals(RecordingConsole.LINES.toString(), WRBuildLauncher.OK, status);
		assertTrue(RecordingConsole.LINES.toString(), RecordingConsole.LINES.contains("building hello/Debug/Objects/hello/hello.o")); //$NON-NLS-1$
		// The linked file must exist at the path the build context reports for target hello in the
		// debug build.
		IPath output = WRPIXIBuildContextManager.getInstance().getTargetOutputPath(project, "hello", true); //$NON-NLS-1$
		assertTrue(output.toString(), output.toFile().isFile());
	}

	/**
	 * A build of either kind of project ends with the licence refusal on the console, and make
	 * is not started.
	 */
	@Test
	public void buildsStopAtLicenceRefusal() throws Exception {
		IProject user = NativeProjects.create("unlicensedUser", "UserProject", new WRDefaultMakefileProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		// Both a user project and an application project must stop at the refusal.
		for (IProject project : new IProject[] { user, application("unlicensedApp") }) { //$NON-NLS-1$
			List<String> lines = build(project);
			assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("No license is available"))); //$NON-NLS-1$
			// No "Command:" line shows that make was never started.
			assertFalse(lines.toString(), lines.stream().anyMatch(line -> line.startsWith("Command:"))); //$NON-NLS-1$
		}
	}

	/**
	 * The user build rules expand the installation's variables of the project's platform, in
	 * both forms, and leave unknown ones alone.
	 */
	@Test
	public void rulesExpandInstallationVariables() throws Exception {
		IProject project = NativeProjects.create("rules", "UserProject", new WRDefaultMakefileProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> rules = new WRBuilder().resolveVariables(Arrays.asList("SAMPLES=${WIND_SAMPLES}", "$WIND_HOME/bdp", "$NOT_DEFINED_ANYWHERE"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				project, null);
		String windHome = System.getenv("WIND_HOME"); //$NON-NLS-1$
		// The expected values follow this environment's WIND_HOME: ${WIND_SAMPLES} becomes
		// WIND_HOME/samples, $WIND_HOME is expanded in its short form, and an unknown name stays
		// as written.
		assertEquals(Arrays.asList("SAMPLES=" + windHome + "/samples", windHome + "/bdp", "$NOT_DEFINED_ANYWHERE"), rules); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * A project whose list of specs with build support is empty keeps its default spec active.
	 */
	@Test
	public void emptyEnabledSpecListKeepsDefaultSpec() throws Exception {
		IProject project = application("nospecs"); //$NON-NLS-1$
		IWRAttributesStore attributes = WRResourcePropertyManager.getInstance().getAttributes(project);
		attributes.setAttribute(WRBuildManager.BUILDSUPPORTFORBUILDSPECS, new ArrayList<String>());
		WRResourcePropertyManager.getInstance().setAttributes(project, attributes);
		// Drops the cached build, so getBuild reads the emptied list instead of returning the
		// state from before the change.
		WRBuildFactory.cleanupInstance(project);
		assertEquals("native_gnu", WRBuildManager.getInstance().getBuild(project).getActiveBuildSpec()); //$NON-NLS-1$
	}
}
