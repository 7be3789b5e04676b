package com.belretec.pb.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.project.WRDefaultMakefileProjectCreationInput;
import com.belretec.pb.core.api.project.WRProjectCreationStrategy;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.ui.preferences.ShellPreferenceConstants;

/**
 * The shell commands run their handlers through the plug-in's registrations: the shell starts in
 * the terminal through the registered launcher delegate, or outside through the install
 * registry's process factory, with the platform's environment, the IPC port and the folder.
 */
@RunWith(EquinoxRunner.class)
public class WROpenShellHandlersTest {

	private static IProject sProject;
	private final IEclipsePreferences fPrefs = InstanceScope.INSTANCE.getNode(ShellPreferenceConstants.QUALIFIER);
	/**
	 * JUnit makes a new instance for each test, so this takes a fresh list of the shells open
	 * before the test. Only shells added later are disposed.
	 */
	private final Set<Shell> fShells = new HashSet<>(Arrays.asList(Display.getCurrent().getShells()));

	/** Creates a native makefile project the way the project wizard's strategy does. */
	@BeforeClass
	public static void createProject() throws Exception {
		WRProjectCreationStrategy strategy = WRPlatformManager.getInstance().getProjectType("native", "UserProject") //$NON-NLS-1$ //$NON-NLS-2$
				.getProjectCreationStrategyCopy();
		WRDefaultMakefileProjectCreationInput input = new WRDefaultMakefileProjectCreationInput();
		input.init("shells", null, null, WRInstallRegistryFactory.getInstance().getDefaultPlatform("native"), //$NON-NLS-1$ //$NON-NLS-2$
				strategy.getProjectTypeID());
		strategy.setInput(input);
		sProject = strategy.doPerform(null, new NullProgressMonitor());
	}

	/** Restores the shell preferences and closes the terminal windows the test opened. */
	@After
	public void restore() throws Exception {
		// Clearing the instance node brings the preference defaults back for the next test.
		fPrefs.clear();
		for (Shell shell : Display.getCurrent().getShells()) {
			if (!fShells.contains(shell)) {
				shell.dispose();
			}
		}
	}

	/**
	 * Open Shell on a folder with the external shell: the shell command of the preference starts
	 * through the process factory in the folder, with the platform's variables, the workspace and
	 * the IPC port, and a command sent to that port runs in this workspace.
	 */
	@Test
	public void openShellInFolderStartsTheExternalShell() throws Exception {
		IFolder folder = sProject.getFolder("src"); //$NON-NLS-1$
		folder.create(true, true, null);
		Path out = sProject.getLocation().toPath().resolve("external.txt"); //$NON-NLS-1$
		fPrefs.putBoolean(ShellPreferenceConstants.START_INTERNAL_SHELL, false);
		fPrefs.put(ShellPreferenceConstants.EXEC_SHELL_COMMAND, "/bin/sh -c \"pwd >" + out + "; env >>" + out + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		execute("com.belretec.pb.ui.commands.openShellInFolder", folder); //$NON-NLS-1$

		// pwd is written before env, so a file that merely exists may still be partial. The port
		// line shows env has been written.
		waitFor(() -> read(out).contains("WIND_WRTOOL_PORT=")); //$NON-NLS-1$
		List<String> lines = Files.readAllLines(out);
		assertEquals(folder.getLocation().toOSString(), lines.get(0));
		assertTrue(lines.contains("WIND_WRTOOL_PLATFORM=native")); //$NON-NLS-1$
		assertTrue(lines.contains("WIND_WRTOOL_WORKSPACE=" //$NON-NLS-1$
				+ ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()));
		assertTrue(lines.contains("WIND_SAMPLES=" + WRInstallRegistryFactory.getInstance().getWindHome() + "/samples")); //$NON-NLS-1$ //$NON-NLS-2$
		// 17 is the length of "WIND_WRTOOL_PORT=", so the rest of the line is the port number.
		String port = lines.stream().filter(l -> l.startsWith("WIND_WRTOOL_PORT=")).findFirst().get().substring(17); //$NON-NLS-1$
		try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port)); //$NON-NLS-1$
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintStream to = new PrintStream(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			to.println("prj list"); //$NON-NLS-1$
			StringBuilder answer = new StringBuilder();
			// The answer ends at a line starting with "#exit".
			for (String line = in.readLine(); !line.startsWith("#exit"); line = in.readLine()) { //$NON-NLS-1$
				answer.append(line).append('\n');
			}
			assertTrue(answer.toString(), answer.toString().contains("shells")); //$NON-NLS-1$
		}
	}

	/**
	 * Open Shell on a project's build targets with the internal shell: the terminal runs the
	 * internal shell command through the registered launcher delegate in the project's folder,
	 * with the variables the terminal adds.
	 */
	@Test
	public void openShellRunsTheInternalShellThroughTheDelegate() throws Exception {
		Path out = sProject.getLocation().toPath().resolve("internal.txt"); //$NON-NLS-1$
		fPrefs.putBoolean(ShellPreferenceConstants.START_INTERNAL_SHELL, true);
		fPrefs.put(ShellPreferenceConstants.EXEC_SHELL_COMMAND_INTERNAL, "/bin/sh -c pwd>" + out + ";env>>" + out + ";cat"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		execute("com.belretec.pb.ui.commands.openShell", new WRBuildTargetRootNode(sProject)); //$NON-NLS-1$

		waitFor(() -> read(out).contains("WRTOOL_INIT_TTY=true")); //$NON-NLS-1$
		List<String> lines = Files.readAllLines(out);
		assertEquals(sProject.getLocation().toOSString(), lines.get(0));
		assertTrue(lines.contains("WIND_WRTOOL_PLATFORM=native")); //$NON-NLS-1$
	}

	/**
	 * Open All Shells opens one internal shell per platform subtype, the highest version, without
	 * the native one; once a shell has been opened it opens none.
	 */
	@Test
	public void openAllShellsOpensOnePerSubtypeOnce() throws Exception {
		List<Object> packages = installedPackages();
		Properties description = new Properties();
		description.setProperty("old.subtype", "x"); //$NON-NLS-1$ //$NON-NLS-2$
		description.setProperty("old.version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		description.setProperty("new.subtype", "x"); //$NON-NLS-1$ //$NON-NLS-2$
		description.setProperty("new.version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		Constructor<?> platform = Class.forName("com.belretec.core.installregistry.WRPlatform") //$NON-NLS-1$
				.getDeclaredConstructor(String.class, Properties.class);
		platform.setAccessible(true);
		// One description serves both platforms, with keys that start with each platform's name.
		// Both have subtype "x" and differ only in version.
		List<Object> added = Arrays.asList(platform.newInstance("old", description), platform.newInstance("new", description)); //$NON-NLS-1$ //$NON-NLS-2$
		packages.addAll(added);
		Path dir = sProject.getLocation().toPath();
		fPrefs.putBoolean(ShellPreferenceConstants.START_INTERNAL_SHELL, true);
		// The child's sh expands $WIND_WRTOOL_PLATFORM, so each shell writes its own file. The
		// trailing cat keeps the shell alive in the terminal.
		fPrefs.put(ShellPreferenceConstants.EXEC_SHELL_COMMAND_INTERNAL, "/bin/sh -c env>" + dir + "/all-$WIND_WRTOOL_PLATFORM;cat"); //$NON-NLS-1$ //$NON-NLS-2$
		// The flag is static and other tests may have set it. Clearing it lets the first Open All
		// Shells open its shells. Once it is set, the second run opens none.
		WROpenShellAction.fOpenedInternalShell = false;
		try {
			execute("com.belretec.pb.ui.commands.openAllShells", null); //$NON-NLS-1$
			waitFor(() -> WROpenShellAction.fOpenedInternalShell && read(dir.resolve("all-new")).contains("WIND_WRTOOL_PLATFORM=")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(read(dir.resolve("all-new")).contains("WIND_WRTOOL_PLATFORM=new")); //$NON-NLS-1$ //$NON-NLS-2$
			Files.delete(dir.resolve("all-new")); //$NON-NLS-1$
			execute("com.belretec.pb.ui.commands.openAllShells", null); //$NON-NLS-1$
			// Nothing should open this time, so this wait runs its full 5 seconds and the file
			// stays absent.
			waitFor(() -> Files.exists(dir.resolve("all-new")), 5000); //$NON-NLS-1$
		} finally {
			// The two platforms go into the registry's own list, so they are taken out even when
			// the test fails. Otherwise other tests would see them.
			packages.removeAll(added);
		}
		// all-new is absent because the second run opened nothing. all-old is absent because only
		// the highest version of subtype "x" gets a shell. all-native is absent because the native
		// platform is left out.
		assertFalse(Files.exists(dir.resolve("all-new"))); //$NON-NLS-1$
		assertFalse(Files.exists(dir.resolve("all-old"))); //$NON-NLS-1$
		assertFalse(Files.exists(dir.resolve("all-native"))); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	private static List<Object> installedPackages() throws Exception {
		IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
		// This reads the registry's private list itself, so changes made to it are seen by the
		// registry.
		Field packages = registry.getClass().getDeclaredField("fPackages"); //$NON-NLS-1$
		packages.setAccessible(true);
		return (List<Object>) packages.get(registry);
	}

	/** Runs a command through the handler service with the given element selected. */
	private static void execute(String commandId, Object selected) throws Exception {
		// Handlers read the selection from this variable, so it stands in for a workbench
		// selection.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME,
				selected != null ? new StructuredSelection(selected) : StructuredSelection.EMPTY);
		ParameterizedCommand command = new ParameterizedCommand(
				PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId), null);
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommandInContext(command, null, context);
	}

	/** Runs the event loop until the condition holds or 30 seconds have passed. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, 30000);
	}

	/** Runs the event loop until the condition holds or the time has passed. */
	private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// On timeout this returns without failing, and the assertions that follow report the
		// failure.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event is pending. The sleep then keeps the
			// loop from spinning.
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	private static String read(Path file) {
		try {
			// A missing or unreadable file reads as empty, so the wait conditions keep polling.
			return Files.exists(file) ? Files.readString(file) : ""; //$NON-NLS-1$
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
	}
}
