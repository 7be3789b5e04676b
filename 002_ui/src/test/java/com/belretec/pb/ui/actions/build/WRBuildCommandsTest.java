package com.belretec.pb.ui.actions.build;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.project.WRCLIAppProjectCreationInput;
import com.belretec.pb.core.api.project.WRDefaultMakefileProjectCreationInput;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.nls.Messages;

/**
 * The build commands of the Project Explorer's selection start the builder, which stops at the
 * licence refusal shown in the Build Console.
 */
@RunWith(EquinoxRunner.class)
public class WRBuildCommandsTest {

	private static final String REFUSAL = "No license is available"; //$NON-NLS-1$

	private static void assertBuilt(String commandId, IProject project) throws Exception {
		// Clearing first keeps an earlier build's output from satisfying the checks below.
		BuildUI.clearConsole();
		assertTrue(commandId, BuildUI.run(commandId));
		String console = BuildUI.builds();
		// Both the start line naming this project and the refusal must appear. The message carries
		// the whole console, so a failure shows what was written.
		assertTrue(commandId + ": " + console, console.contains("Build Started in Project '" + project.getName() + "'") //$NON-NLS-1$ //$NON-NLS-2$
				&& console.contains(REFUSAL));
	}

	/**
	 * Build, rebuild, clean and the enabled specs of a project, then the last build again; the
	 * managed project's Makefile is generated before the refusal.
	 */
	@Test
	public void projectCommandsStartBuilder() throws Exception {
		IProject project = BuildUI.create("cmdApp", "ApplicationProject", new WRCLIAppProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		BuildUI.file(project, "hello.c", "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		BuildUI.select(project);
		// the first build offers to generate the include paths; the build continues
		BuildUI.answer(Messages.WRBuildAction_Continue_with_build);
		// Run last build comes after the others, so there is an earlier build for it to repeat.
		for (String command : new String[] { "org.eclipse.ui.project.buildProject", "org.eclipse.ui.project.rebuildProject", //$NON-NLS-1$ //$NON-NLS-2$
				"com.belretec.pb.ui.command.cleanProject", "com.belretec.pb.ui.command.buildEnabledSpecs", //$NON-NLS-1$ //$NON-NLS-2$
				"com.belretec.pb.ui.command.runLastBuild" }) { //$NON-NLS-1$
			assertBuilt(command, project);
		}
		// After the offer was answered, the project no longer holds a CheckForISPGeneration
		// property.
		assertNull(project.getPersistentProperty(new QualifiedName("com.belretec.pb.core.build", "CheckForISPGeneration"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The managed project's Makefile exists on disk even though the licence refusal stopped
		// every build.
		assertTrue(project.getFile("native_gnu/Makefile").getLocation().toFile().isFile()); //$NON-NLS-1$
	}

	/**
	 * A folder of a user project builds and cleans; a file of a build target builds its target,
	 * rebuilds and cleans it, and compiles alone.
	 */
	@Test
	public void folderTargetAndFileCommandsStartBuilder() throws Exception {
		IProject user = BuildUI.create("cmdUser", "UserProject", new WRDefaultMakefileProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		IFolder folder = user.getFolder("sub"); //$NON-NLS-1$
		folder.create(true, true, null);
		BuildUI.select(folder);
		// A folder's build and clean report the enclosing project's name in the console.
		assertBuilt("com.belretec.pb.ui.command.buildContext", user); //$NON-NLS-1$
		assertBuilt("com.belretec.pb.ui.command.cleanFolder", user); //$NON-NLS-1$

		IProject app = BuildUI.create("cmdTarget", "ApplicationProject", new WRCLIAppProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		BuildUI.file(app, "hello.c", "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile file = app.getFile("hello.c"); //$NON-NLS-1$
		BuildUI.select(file);
		// This is a new project, so its first build makes the same include path offer, and it is
		// answered again.
		BuildUI.answer(Messages.WRBuildAction_Continue_with_build);
		for (String command : new String[] { "com.belretec.pb.ui.command.buildContext", "com.belretec.pb.ui.command.rebuildTarget", //$NON-NLS-1$ //$NON-NLS-2$
				"com.belretec.pb.ui.command.cleanTarget", "com.belretec.pb.ui.command.buildFile" }) { //$NON-NLS-1$ //$NON-NLS-2$
			assertBuilt(command, app);
		}
	}
}
