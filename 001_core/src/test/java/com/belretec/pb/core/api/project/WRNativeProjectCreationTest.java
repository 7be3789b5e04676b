package com.belretec.pb.core.api.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.test.EquinoxRunner;

/**
 * Projects created on the native platform through their project types' strategies get their
 * natures, the build defaults of the installation and its makefiles; the sample strategy copies
 * the shipped sample.
 */
@RunWith(EquinoxRunner.class)
public class WRNativeProjectCreationTest {

	/**
	 * If WIND_HOME is unset, the concatenation gives a path starting with "null", and the file
	 * comparisons fail.
	 */
	private static final String BDP = System.getenv("WIND_HOME") + "/bdp/workbench/"; //$NON-NLS-1$ //$NON-NLS-2$

	private static List<String> natures(IProject project) throws Exception {
		return Arrays.asList(project.getDescription().getNatureIds());
	}

	private static String read(IProject project, String file) throws Exception {
		// The file is read from disk, not through the workspace, so the test sees exactly what the
		// save wrote.
		return Files.readString(project.getFile(file).getLocation().toFile().toPath());
	}

	/**
	 * A user project gets the user nature and builder, user build support with the build
	 * command of the defaults, and the installation's Makefile.
	 */
	@Test
	public void userProject() throws Exception {
		IProject project = NativeProjects.create("user", "UserProject", new WRDefaultMakefileProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$

		// The comparison is of lists, so the nature order is checked too: the type's nature comes
		// first, then the core nature.
		assertEquals(Arrays.asList("com.belretec.ide.core.wrusernature", "com.belretec.ide.core.wrcorenature"), natures(project)); //$NON-NLS-1$ //$NON-NLS-2$
		// The nature's builder must be the first entry in the project's build spec.
		assertEquals("com.belretec.ide.core.user.wrbuilder", project.getDescription().getBuildSpec()[0].getBuilderName()); //$NON-NLS-1$
		assertEquals("UserProject", WRProjectPropertyManager.getInstance().getProjectType(project)); //$NON-NLS-1$
		assertEquals(WRInstallRegistryFactory.getInstance().getPackageByName("native"), //$NON-NLS-1$
				WRProjectPropertyManager.getInstance().getPlatform(project));
		IWRBuildInterfaces.IBuildInfo info = WRBuildInterfaces.getInstance().getBuildInfo(project);
		assertEquals("make", info.getBuildCommand()); //$NON-NLS-1$
		assertEquals("clean all", info.getUserRebuildRule()); //$NON-NLS-1$
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		// The file content is the failure message, so a failed check shows what was written.
		assertTrue(wrproject, wrproject.contains("BuildSupportEnabled") && wrproject.contains("clean all")); //$NON-NLS-1$ //$NON-NLS-2$
		// The Makefile must be a byte-for-byte copy of the installation's file.
		assertEquals(Files.readString(Path.of(BDP, "Makefile.UserProject")), read(project, "Makefile")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * An application project gets the managed nature and builder, the build spec of the
	 * defaults, a default build target linked by the C++ linker, and the makefile template.
	 */
	@Test
	public void applicationProject() throws Exception {
		IProject project = NativeProjects.create("app", "ApplicationProject", new WRCLIAppProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(Arrays.asList("com.belretec.ide.core.wrnature", "com.belretec.ide.core.wrcorenature"), natures(project)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("com.belretec.ide.core.wrbuilder", project.getDescription().getBuildSpec()[0].getBuilderName()); //$NON-NLS-1$
		IWRBuildInterfaces.IBuildInfo info = WRBuildInterfaces.getInstance().getBuildInfo(project);
		// This is the build info's spec, not the Eclipse build spec checked above.
		assertEquals(Arrays.asList("native_gnu"), Arrays.asList(info.getBuildSpec())); //$NON-NLS-1$
		List<IWRBuildTargetElement.IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(project);
		assertEquals(1, targets.size());
		assertEquals("C++-Linker", targets.get(0).getBuildToolName()); //$NON-NLS-1$
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("native_gnu") && wrproject.contains("C++-Linker")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Files.readString(Path.of(BDP, ".wrmakefile.TGTCentric")), read(project, ".wrmakefile")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The sample strategy of the application project type copies the sample the installation
	 * ships under <code>$WIND_SAMPLES</code> into a new project on the native platform.
	 */
	@Test
	public void sampleProject() throws Exception {
		IWRInstallRegistry.IWRPlatform platform = NativeProjects.platform();
		IWRTemplateProject[] templates = new WRTemplateSet(WRBuildDefaultsManager.getTemplateRootDirs(platform, "native"), //$NON-NLS-1$
				"native", "ApplicationProject", null, platform.getVersion(), platform).getTemplates(); //$NON-NLS-1$ //$NON-NLS-2$
		// Exactly one native application template is expected, because the test uses templates[0].
		assertEquals(1, templates.length);
		WRSampleProjectCreationStrategy strategy = (WRSampleProjectCreationStrategy) WRPlatformManager.getInstance()
				.getProjectType("native", "ApplicationProject").getSampleProjectCreationStrategy(); //$NON-NLS-1$ //$NON-NLS-2$
		WRCLIAppProjectCreationInput input = new WRCLIAppProjectCreationInput();
		// The project takes the template project's name, which the assertion below expects to be
		// hello_c.
		input.init(templates[0].getProject().getName(), null, null, platform, strategy.getProjectTypeID());
		strategy.setInput(input);
		strategy.setTemplate(templates[0]);
		IProject project = NativeProjects.perform(strategy);

		assertEquals("hello_c", project.getName()); //$NON-NLS-1$
		assertEquals(Files.readString(Path.of(System.getenv("WIND_HOME"), "samples/hello_c/hello.c")), read(project, "hello.c")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("com.belretec.ide.core.wrnature", "com.belretec.ide.core.wrcorenature"), natures(project)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("ApplicationProject", WRProjectPropertyManager.getInstance().getProjectType(project)); //$NON-NLS-1$
		assertEquals(platform, WRProjectPropertyManager.getInstance().getPlatform(project));
	}

	/**
	 * A project whose platform is not installed gets a placeholder for it.
	 */
	@Test
	public void projectOnUninstalledPlatform() throws Exception {
		IProject project = NativeProjects.create("moved", "UserProject", new WRDefaultMakefileProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		// Closing drops the cached model, so reopening loads the edited file instead of keeping
		// the old model.
		project.close(null);
		Path wrproject = project.getLocation().append(".wrproject").toFile().toPath(); //$NON-NLS-1$
		// If the attribute text differs, replace changes nothing, and the platform assertions
		// below fail instead.
		Files.writeString(wrproject, Files.readString(wrproject).replace("platform_name=\"native\"", "platform_name=\"native-0.9\"")); //$NON-NLS-1$ //$NON-NLS-2$
		project.open(null);

		IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
		// The platform read back must be the placeholder type, not null or an installed platform.
		assertTrue(String.valueOf(platform), platform instanceof IWRInstallRegistry.IWRUnavailablePlatorm);
		assertEquals("native-0.9", platform.getName()); //$NON-NLS-1$
	}
}
