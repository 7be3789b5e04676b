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

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.test.EquinoxRunner;

/**
 * Projects created on the native platform through their project types' strategies get their
 * natures, the build defaults of the installation and its makefiles (JOBS.md P1, P2, K6).
 */
@RunWith(EquinoxRunner.class)
public class WRNativeProjectCreationTest {

	private static final String BDP = System.getenv("WIND_HOME") + "/bdp/workbench/"; //$NON-NLS-1$ //$NON-NLS-2$

	private static List<String> natures(IProject project) throws Exception {
		return Arrays.asList(project.getDescription().getNatureIds());
	}

	private static String read(IProject project, String file) throws Exception {
		return Files.readString(project.getFile(file).getLocation().toFile().toPath());
	}

	/**
	 * A user project gets the user nature and builder, user build support with the build
	 * command of the defaults, and the installation's Makefile.
	 */
	@Test
	public void userProject() throws Exception {
		IProject project = NativeProjects.create("user", "UserProject", new WRDefaultMakefileProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(Arrays.asList("com.belretec.ide.core.wrusernature", "com.belretec.ide.core.wrcorenature"), natures(project)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("com.belretec.ide.core.user.wrbuilder", project.getDescription().getBuildSpec()[0].getBuilderName()); //$NON-NLS-1$
		assertEquals("UserProject", WRProjectPropertyManager.getInstance().getProjectType(project)); //$NON-NLS-1$
		assertEquals(WRInstallRegistryFactory.getInstance().getPackageByName("native"), //$NON-NLS-1$
				WRProjectPropertyManager.getInstance().getPlatform(project));
		IWRBuildInterfaces.IBuildInfo info = WRBuildInterfaces.getInstance().getBuildInfo(project);
		assertEquals("make", info.getBuildCommand()); //$NON-NLS-1$
		assertEquals("clean all", info.getUserRebuildRule()); //$NON-NLS-1$
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("BuildSupportEnabled") && wrproject.contains("clean all")); //$NON-NLS-1$ //$NON-NLS-2$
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
		assertEquals(Arrays.asList("native_gnu"), Arrays.asList(info.getBuildSpec())); //$NON-NLS-1$
		List<IWRBuildTargetElement.IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(project);
		assertEquals(1, targets.size());
		assertEquals("C++-Linker", targets.get(0).getBuildToolName()); //$NON-NLS-1$
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("native_gnu") && wrproject.contains("C++-Linker")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Files.readString(Path.of(BDP, ".wrmakefile.TGTCentric")), read(project, ".wrmakefile")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
