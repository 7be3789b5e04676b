package com.belretec.pb.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.BundleRevision;

/**
 * JUnit 4 runner that starts Equinox once per test JVM, installs every class path entry that is a
 * bundle (the module's own classes and its test classes as a fragment included), and runs the test
 * class as loaded by its bundle, so that the workspace, the extension registry and the preference
 * service are the real ones. Plain jars that Eclipse requires as bundles are wrapped first. With the
 * system property <code>equinox.runner.workbench</code> set to true, a workbench is started first
 * ({@link TestWorkbench}, loaded through this jar's own bundle) and the tests run on its display
 * thread.
 */
public class EquinoxRunner extends Runner {

	/**
	 * Set once by startFramework and shared by every runner in the JVM. With osgi.noShutdown the
	 * framework stays up until the JVM exits.
	 */
	private static BundleContext fContext;

	/** Runs the tests on the workbench's display thread, once a workbench is started. */
	private static Executor fUIExecutor;

	private final Runner fDelegate;

	/**
	 * Creates the runner for a test class.
	 *
	 * @param testClass the test class as loaded by the application class loader
	 * @throws Exception if Equinox cannot start or the class cannot be loaded through its bundle
	 */
	public EquinoxRunner(Class<?> testClass) throws Exception {
		BundleContext context = startFramework();
		URL location = testClass.getProtectionDomain().getCodeSource().getLocation();
		Bundle loader = null;
		for (Bundle bundle : context.getBundles()) {
			// Matches the location string that startFramework gave installBundle. There is no
			// break, so the last match wins. A test-class fragment is replaced by its host, so
			// that the class loads through the host's class loader.
			if (bundle.getLocation().equals("reference:" + location)) { //$NON-NLS-1$
				loader = hostOf(bundle);
			}
		}
		if (loader == null)
			throw new IllegalStateException("No bundle holds " + location); //$NON-NLS-1$
		// The workbench's display must exist before any plug-in under test starts.
		if (Boolean.getBoolean("equinox.runner.workbench") && fUIExecutor == null) { //$NON-NLS-1$
			// This jar is installed as a bundle too. Loading TestWorkbench through it makes it see
			// the framework's PlatformUI rather than a copy from the application class loader.
			Bundle runner = context.getBundle("reference:" //$NON-NLS-1$
					+ EquinoxRunner.class.getProtectionDomain().getCodeSource().getLocation());
			fUIExecutor = (Executor) runner.loadClass(TestWorkbench.class.getName()).getMethod("start").invoke(null); //$NON-NLS-1$
		}
		// This class differs from testClass: it is the bundle's copy, and it is the one the
		// delegate runs.
		fDelegate = new BlockJUnit4ClassRunner(loader.loadClass(testClass.getName()));
	}

	/**
	 * Returns the first host of a fragment. A bundle that is no fragment has no host wires, and an
	 * unresolved one has no wiring; both are returned unchanged.
	 */
	private static Bundle hostOf(Bundle bundle) {
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		if (wiring != null) {
			for (BundleWire wire : wiring.getRequiredWires(BundleRevision.HOST_NAMESPACE))
				return wire.getProvider().getBundle();
		}
		return bundle;
	}

	private static synchronized BundleContext startFramework() throws Exception {
		if (fContext != null)
			return fContext;
		File area = new File("target/equinox").getAbsoluteFile(); //$NON-NLS-1$
		// Clears the previous run's configuration, workspace and wrapped jars.
		deleteTree(area);
		Map<String, String> props = new HashMap<>();
		props.put("osgi.parentClassloader", "app"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.compatibility.bootdelegation", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		// Boot delegation makes bundles get JUnit and Hamcrest from the runner's loader.
		// Annotations such as @Test and the assertion errors are then the same classes
		// BlockJUnit4ClassRunner checks for.
		props.put("org.osgi.framework.bootdelegation", //$NON-NLS-1$
				"org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*"); //$NON-NLS-1$
		// The framework only starts: no application is launched.
		props.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.noShutdown", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("osgi.instance.area", new File(area, "workspace").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		List<Bundle> installed = new ArrayList<>();
		File wrapped = new File(area, "wrapped"); //$NON-NLS-1$
		wrapped.mkdirs();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) { //$NON-NLS-1$
			File file = new File(entry);
			String name = symbolicName(file);
			// Any file may be wrapped. If no wrapped jar comes back, only directories and jars
			// with a Bundle-SymbolicName are installed; other entries are skipped.
			File bundle = file.isFile() ? BundleWrapper.wrap(file, new File(wrapped, file.getName())) : null;
			if (bundle != null)
				file = bundle;
			else if (name == null)
				continue;
			// The framework jar is on the class path but already runs as the system bundle.
			if (!"org.eclipse.osgi".equals(name)) //$NON-NLS-1$
				installed.add(context.installBundle("reference:" + file.toURI())); //$NON-NLS-1$
		}
		for (Bundle bundle : installed) {
			if ("org.apache.felix.scr".equals(bundle.getSymbolicName())) //$NON-NLS-1$
				bundle.start();
		}
		for (Bundle bundle : installed) {
			// Fragments cannot be started. Lazy bundles only activate on their first class load.
			if (bundle.getHeaders().get("Fragment-Host") == null) //$NON-NLS-1$
				bundle.start(Bundle.START_ACTIVATION_POLICY);
		}
		fContext = context;
		return context;
	}

	private static String symbolicName(File entry) throws Exception {
		Manifest manifest = null;
		if (entry.isDirectory()) {
			File file = new File(entry, "META-INF/MANIFEST.MF"); //$NON-NLS-1$
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					manifest = new Manifest(in);
				}
			}
		} else if (entry.isFile() && entry.getName().endsWith(".jar")) { //$NON-NLS-1$
			try (JarFile jar = new JarFile(entry)) {
				manifest = jar.getManifest();
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
		// Drops directives, e.g. "org.example; singleton:=true" becomes "org.example".
		return name == null ? null : name.split(";")[0].trim(); //$NON-NLS-1$
	}

	/**
	 * Failures are ignored; a missing file makes no error.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteTree(child);
		}
		file.delete();
	}

	@Override
	public Description getDescription() {
		return fDelegate.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		// syncExec blocks, so run returns only after the tests finish on the display thread.
		if (fUIExecutor != null)
			fUIExecutor.execute(() -> fDelegate.run(notifier));
		else
			fDelegate.run(notifier);
	}
}
