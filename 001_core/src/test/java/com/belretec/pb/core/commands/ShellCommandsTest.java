package com.belretec.pb.core.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRProjectNature;
import com.belretec.pb.core.api.project.WRProjectNature;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.build.builder.RecordingConsole;
import com.belretec.pb.core.project.model.WRProjectModel;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.shell.core.commands.CommandShell;

/**
 * The <code>prj</code> commands run through the command shell's entry, one test per command group,
 * on managed projects made through the project model; then the parser's errors.
 */
@RunWith(EquinoxRunner.class)
public class ShellCommandsTest {

	/**
	 * Trimmed output of the latest run, read by ok and fails after each command.
	 */
	private static String fOutput;

	private static int run(String line) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes everything printed available in bytes once run returns.
		int status = CommandShell.getInstance().run(line, new PrintStream(bytes, true));
		fOutput = bytes.toString().trim();
		return status;
	}

	/** Runs the lines, each of which must succeed; returns the output of the last. */
	private static String ok(String... lines) {
		for (String line : lines) {
			assertEquals(line + ": " + fOutput, 0, run(line));
		}
		// With no lines given, this returns whatever the previous run left.
		return fOutput;
	}

	private static void fails(String line, String error) {
		// Exit status 1 marks a refused command.
		assertEquals(line, 1, run(line));
		// Only the first line is compared, because a usage text may follow the error, as the
		// malformed define shows.
		assertEquals(line, "Error: " + error, fOutput.split("\n")[0]);
	}

	/** A managed build project with build specs gnu and diab, a C compiler tool and src/a.c. */
	private static IProject managed(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		WRProjectModel.getInstance().createWRProject(project, null, null, null, null,
				new IWRProjectNature[] { new WRProjectNature() });
		WRResourcePropertyManager properties = WRResourcePropertyManager.getInstance();
		IWRAttributesStore attributes = properties.getAttributes(project);
		attributes.setAttribute("BuildSupportEnabled", Integer.valueOf(1)); //$NON-NLS-1$
		// Build support must be enabled for both specs, or "prj buildspec list -enabled" would not
		// show them.
		attributes.setAttribute("BuildSupportForBuildSpecs", Arrays.asList("gnu", "diab")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		properties.setAttributes(project, attributes);
		// The edits below are written by saveBuildInfo, then the properties are saved, before any
		// command reads them.
		IWRBuildInterfaces.IBuildInfo info = WRBuildManager.getInstance().getBuild(project).getBuildInfoCopy();
		info.setBuildSpec(new String[] { "gnu", "diab" }); //$NON-NLS-1$ //$NON-NLS-2$
		info.setDefaultBuildSpec("gnu"); //$NON-NLS-1$
		info.putRedirectionDir("gnu", "gnu"); //$NON-NLS-1$ //$NON-NLS-2$
		// Gives buildOptions its only tool, C-Compiler, with "-O2" for gnu.
		info.createBuildTool("C-Compiler").putToolFlags("gnu", "-O2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		info.saveBuildInfo();
		properties.save(project, null, null);
		project.getFile(".wrmakefile").create(new ByteArrayInputStream("all:\n".getBytes()), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		project.getFolder("src").create(true, true, null); //$NON-NLS-1$
		// An empty source file, enough for buildTargets to add as content.
		project.getFile("src/a.c").create(new ByteArrayInputStream(new byte[0]), true, null); //$NON-NLS-1$
		return project;
	}

	/**
	 * Create, list, close, open, refresh, delete and import; creation of a makefile project is
	 * refused and leaves no directory behind.
	 */
	@Test
	public void projectLifecycle() throws Exception {
		// A fresh temporary directory keeps project locations from colliding between runs.
		File dir = Files.createTempDirectory("shell").toFile(); //$NON-NLS-1$
		ok("prj create general " + dir + "/gen"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(new File(dir, "gen/.project").isFile()); //$NON-NLS-1$
		// The name comes from the last path segment, so the same path clashes with the existing
		// gen.
		fails("prj create general " + dir + "/gen", "A project with that name already exists."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(ok("prj list -nameonly").contains("gen")); //$NON-NLS-1$ //$NON-NLS-2$
		ok("prj close gen"); //$NON-NLS-1$
		// Only gen is closed, so the list is exactly "gen".
		assertEquals("gen", ok("prj list -closed -nameonly")); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj subproject list gen", "Project is not open."); //$NON-NLS-1$ //$NON-NLS-2$
		ok("prj open gen", "prj refresh gen", "prj delete gen"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fails("prj open gen", "Project does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
		// A plain delete kept the files on disk, which is what lets the import find the project.
		ok("prj import " + dir + "/gen"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("gen").isOpen()); //$NON-NLS-1$
		// With -dc the contents on disk go as well.
		ok("prj delete -dc gen"); //$NON-NLS-1$
		assertFalse(new File(dir, "gen").exists()); //$NON-NLS-1$
		// Uses run instead of fails because only the status and the missing directory are checked.
		assertEquals(1, run("prj create makefile " + dir + "/made/mk")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(new File(dir, "made").exists()); //$NON-NLS-1$
	}

	/** A project references another as subproject, lists and removes it. */
	@Test
	public void subprojects() throws Exception {
		managed("sup"); //$NON-NLS-1$
		managed("sub"); //$NON-NLS-1$
		// The subproject comes first, then the project that takes the reference.
		ok("prj subproject add sub sup"); //$NON-NLS-1$
		assertTrue(ok("prj subproject list -nameonly sup").contains("sub")); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj subproject add sub sup", "Project already contains project reference sub"); //$NON-NLS-1$ //$NON-NLS-2$
		ok("prj subproject remove sub sup"); //$NON-NLS-1$
		// A name with no project behind it is reported as no subproject given.
		fails("prj subproject add nosuch sup", "No subproject specified."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Files and folders are added (copied or linked) and deleted. */
	@Test
	public void filesAndFolders() throws Exception {
		IProject project = managed("files"); //$NON-NLS-1$
		File outside = Files.createTempFile("shell", ".h").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		// The file is copied into inc and also linked at the project root.
		ok("prj folder add inc files", "prj file add " + outside + " -destination inc files", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"prj file add -link " + outside + " files"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(project.getFile("inc/" + outside.getName()).exists()); //$NON-NLS-1$
		assertTrue(project.getFile(outside.getName()).isLinked());
		ok("prj file delete inc/" + outside.getName() + " files", "prj folder delete inc files"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertFalse(project.getFolder("inc").exists()); //$NON-NLS-1$
		fails("prj file delete nosuch.c files", "File does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A build and a clean stop at the licence check; an unknown target is refused first. */
	@Test
	public void build() throws Exception {
		managed("built"); //$NON-NLS-1$
		ok("prj buildcommand set \"make all\" built"); //$NON-NLS-1$
		RecordingConsole.LINES.clear();
		// The unknown target is refused before the build starts, so nothing reaches the licence
		// check.
		fails("prj build -j 2 -target all DEBUG=1 built -- V=1", "Target 'all' not found."); //$NON-NLS-1$ //$NON-NLS-2$
		// LINES was cleared just before, so the licence message checked below can only come from
		// this build.
		fails("prj build DEBUG=1 built -- V=1", "Build command failed with exit value -1."); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(RecordingConsole.LINES.toString(), RecordingConsole.LINES.toString().contains("No license is available")); //$NON-NLS-1$
		fails("prj clean built", "Build command failed with exit value -1."); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj build nosuch", "Project does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The active build spec is read and set, specs are disabled and enabled, debug mode toggled. */
	@Test
	public void buildSpecsAndDebugMode() throws Exception {
		managed("specs"); //$NON-NLS-1$
		// Specs are listed in the order managed set them.
		assertEquals("gnu\ndiab", ok("prj buildspec list specs")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("diab", ok("prj buildspec set diab specs", "prj buildspec get specs")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fails("prj buildspec set ppc specs", "Invalid build spec ppc - valid are [gnu, diab]."); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("gnu", ok("prj buildspec disable diab specs", "prj buildspec list -enabled specs")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The last enabled spec cannot be disabled.
		fails("prj buildspec disable gnu specs", "Cannot disable all build specs"); //$NON-NLS-1$ //$NON-NLS-2$
		ok("prj buildspec enable diab specs"); //$NON-NLS-1$
		assertEquals("Off", ok("prj debugmode set off specs", "prj debugmode get specs")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("On", ok("prj debugmode set on specs", "prj debugmode get specs")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The build command is set and read; build actions are added, read, changed and removed. */
	@Test
	public void buildCommandAndActions() throws Exception {
		managed("actions"); //$NON-NLS-1$
		assertEquals("make -k", ok("prj buildcommand set \"make -k\" actions", "prj buildcommand get actions")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Each action is listed with its kind in parentheses.
		assertEquals("pack (Rule)", ok("prj buildaction add pack -rule dist actions", "prj buildaction list actions")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fails("prj buildaction add pack -rule dist actions", //$NON-NLS-1$
				"A build action with this name already exists. It can be modified by using the buildaction set command."); //$NON-NLS-1$
		assertTrue(ok("prj buildaction set pack -command tar actions", "prj buildaction get pack actions").contains("tar")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ok("prj buildaction remove pack actions"); //$NON-NLS-1$
		fails("prj buildaction get pack actions", "Build action could not be found."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Defines, include paths and libraries are added, listed and removed; a malformed one is refused. */
	@Test
	public void definesIncludesLibraries() throws Exception {
		managed("paths"); //$NON-NLS-1$
		assertEquals("-DFOO", ok("prj define add -DFOO paths", "prj define list paths")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("-I/opt/inc", ok("prj include add -I/opt/inc paths", "prj include list paths")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("-lm", ok("prj lib add -lm -buildspec diab paths", "prj lib list -buildspec diab paths")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ok("prj define remove -DFOO paths", "prj include remove -I/opt/inc paths", "prj lib remove -lm -buildspec diab paths"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A define without -D fails with the usage showing the expected form, so the output is
		// searched, not just its first line.
		assertTrue(run("prj define add FOO paths") == 1 && fOutput.contains("prj define add -DFOO <project>")); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj define list nosuch", "Project does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Build variables and global variables are added, set, read, listed and removed. */
	@Test
	public void variables() throws Exception {
		managed("vars"); //$NON-NLS-1$
		assertEquals("hello", ok("prj var add OPT vars", "prj var set -name OPT hello vars", "prj var get -name OPT vars")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("OPT", ok("prj var list vars")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("v", ok("prj globalvar add G vars", "prj globalvar set -name G v vars", "prj globalvar get -name G vars")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("G", ok("prj globalvar list vars")); //$NON-NLS-1$ //$NON-NLS-2$
		ok("prj var remove OPT vars", "prj globalvar remove G vars"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("(None)", ok("prj var list vars")); //$NON-NLS-1$ //$NON-NLS-2$
		// With every variable removed, the list of valid names is empty.
		fails("prj var get -name OPT vars", "Invalid variable OPT - valid are []."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Build tools are listed and their flags read and set. */
	@Test
	public void buildOptions() throws Exception {
		managed("opts"); //$NON-NLS-1$
		assertEquals("C-Compiler", ok("prj buildtool list opts")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("-O2", ok("prj buildoption get -tool C-Compiler opts")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("-O0 -g", ok("prj buildoption set \"-O0 -g\" -tool C-Compiler opts", "prj buildoption get -tool C-Compiler opts")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fails("prj buildoption get -tool Linker opts", "Invalid build tool Linker - valid are [C-Compiler]."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A build target gets contents and exclusions, its settings are read and changed, then it goes. */
	@Test
	public void buildTargets() throws Exception {
		managed("tgts"); //$NON-NLS-1$
		ok("prj buildtarget add app -tool C-Compiler tgts", "prj buildtarget folder add src -btc app tgts", //$NON-NLS-1$ //$NON-NLS-2$
				"prj buildtarget file add src/a.c -btc app tgts", "prj buildtarget virtualfolder add v -btc app tgts"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("app", ok("prj buildtarget list tgts")); //$NON-NLS-1$ //$NON-NLS-2$
		// One line each for the folder, the file and the virtual folder.
		assertEquals(3, ok("prj buildtarget content list -btc app tgts").split("\n").length); //$NON-NLS-1$ //$NON-NLS-2$
		// -context and -btc both address the folder src inside target app.
		ok("prj buildtarget folderexclusion add sub -context app/src tgts", "prj buildtarget fileexclusion add b.c -btc app/src tgts"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("sub - excluded folder\nb.c - excluded file", ok("prj buildtarget exclusion list -btc app/src tgts")); //$NON-NLS-1$ //$NON-NLS-2$
		ok("prj buildtarget exclusion remove b.c -btc app/src tgts", "prj buildtarget content remove v -btc app tgts"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("C-Compiler", ok("prj buildtarget tool get -buildtarget app tgts")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("app.o", ok("prj buildtarget targetname set -name app.o -buildtarget app tgts", "prj buildtarget targetname get -buildtarget app tgts")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("false", ok("prj buildtarget passed get -buildtarget app tgts")); //$NON-NLS-1$ //$NON-NLS-2$
		// C-Compiler targets refuse passing; switching the tool to UserDefined comes before
		// removing the target.
		fails("prj buildtarget passed set -passed -buildtarget app tgts", "Buildtargets using the build tool C-Compiler don't support passing."); //$NON-NLS-1$ //$NON-NLS-2$
		ok("prj buildtarget tool set -tool UserDefined -buildtarget app tgts", "prj buildtarget remove app tgts"); //$NON-NLS-1$ //$NON-NLS-2$
		// With the target gone, app no longer names a context.
		fails("prj buildtarget content list -btc app tgts", "No context specified."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Without a native platform no target has an output path; the hidden alias -target works. */
	@Test
	public void outputPaths() throws Exception {
		managed("outs"); //$NON-NLS-1$
		assertEquals("(None)", ok("prj buildtarget add lib -tool C-Compiler outs", "prj buildtarget path list outs")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The parser takes -target as an alias here; the error comes from the lookup, not from an
		// unknown option.
		fails("prj buildtarget path list -target lib outs", "Buildtarget not found."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The parser refuses a missing parameter, an unknown option, a surplus argument, an option
	 * without its argument or given twice, two options of an exclusive group and a missing required
	 * group; help prints the usage without hidden parameters.
	 */
	@Test
	public void parserErrors() {
		fails("prj subproject add", "Missing parameter <subproject>."); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj buildtarget tool get x", "Missing option -buildtarget <name>."); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj list -bogus", "Unknown option: -bogus"); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj close a b", "Too many arguments: b"); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj var get x -name", "Option -name needs an argument <variable>."); //$NON-NLS-1$ //$NON-NLS-2$
		// An option that takes a value may be given only once.
		fails("prj build -j 1 -j 2", "Option -j is given more than once."); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj list -open -closed", "Options -open and -closed cannot be used together."); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj buildaction add act x", "One of -rule, -command is required."); //$NON-NLS-1$ //$NON-NLS-2$
		fails("prj nothing", "Unknown command: prj nothing. Type help for the list of commands."); //$NON-NLS-1$ //$NON-NLS-2$
		String usage = ok("help prj build"); //$NON-NLS-1$
		assertTrue(usage, usage.startsWith("Usage: prj build [-j <jobs>] [-target <name> ...] [<project>] [-- <arguments> ...]")); //$NON-NLS-1$
		// Hidden parameters stay out of the usage text.
		assertFalse(usage, usage.contains("<options>")); //$NON-NLS-1$
	}
}
