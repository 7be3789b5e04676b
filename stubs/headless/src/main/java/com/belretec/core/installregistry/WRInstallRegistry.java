/* Stand-in for the vendor's install-registry plug-in's registry implementation: the packages and platforms described in the installation under WIND_HOME. */
package com.belretec.core.installregistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;

/**
 * Install registry of this stand-in. The installation root <code>WIND_HOME</code> is taken from
 * the environment variable, else the system property <code>WIND_HOME</code>, else the working
 * directory of the process. The packages and platforms are read from
 * <code>$WIND_HOME/install.properties</code> (see the comment in that file); without it nothing
 * is installed. Every package's variables are <code>WIND_HOME</code>,
 * <code>WIND_HOST_TYPE</code> (<code>&lt;os.arch&gt;-&lt;os.name&gt;</code>) and its own.
 */
class WRInstallRegistry implements IWRInstallRegistry, IWRInstallRegistry.IWREnv, IWREnvProcessFactory {

	private static final String WIND_HOME = "WIND_HOME"; //$NON-NLS-1$
	private static final String DESCRIPTION = "install.properties"; //$NON-NLS-1$

	private final String fWindHome;
	private final Map<String, String> fGlobalVars = new LinkedHashMap<String, String>();
	private final List<WRPlatform> fPackages = new ArrayList<WRPlatform>();
	private WRPlatform.Workbench fWorkbench;

	WRInstallRegistry() {
		String windHome = System.getenv(WIND_HOME);
		if (windHome == null) {
			windHome = System.getProperty(WIND_HOME, System.getProperty("user.dir")); //$NON-NLS-1$
		}
		fWindHome = windHome;
		fGlobalVars.put(WIND_HOME, windHome);
		fGlobalVars.put("WIND_HOST_TYPE", System.getProperty("os.arch") + "-" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ System.getProperty("os.name").toLowerCase().replace(' ', '_')); //$NON-NLS-1$
		Path description = Path.of(windHome, DESCRIPTION);
		if (!Files.isRegularFile(description)) {
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(description)) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + description, e); //$NON-NLS-1$
		}
		String workbench = properties.getProperty("workbench"); //$NON-NLS-1$
		for (String name : properties.getProperty("packages", "").split("\\s*,\\s*")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (name.isEmpty()) {
				continue;
			}
			if (name.equals(workbench)) {
				fWorkbench = new WRPlatform.Workbench(name, properties);
				fPackages.add(fWorkbench);
			} else {
				fPackages.add(new WRPlatform(name, properties));
			}
		}
	}

	@Override
	public IWRWorkbench getCurrentWorkbench() {
		return fWorkbench;
	}

	@Override
	public IWRPlatform getDefaultPlatform(String subType) {
		IWRPlatform result = null;
		for (WRPlatform platform : fPackages) {
			if (platform != fWorkbench && (subType.equals(platform.getSubType()) || subType.equals(platform.getName()))
					&& (result == null || WRInstallRegistryFactory.getPackageVersion(platform.getVersion())
							.compareTo(WRInstallRegistryFactory.getPackageVersion(result.getVersion())) > 0)) {
				result = platform;
			}
		}
		return result;
	}

	@Override
	public IWRPlatform getDefaultPlatform(String subType, boolean flag) {
		return getDefaultPlatform(subType);
	}

	@Override
	public IWRPackage getPackageByName(String name) {
		for (WRPlatform pkg : fPackages) {
			if (pkg.getName().equals(name)) {
				return pkg;
			}
		}
		return null;
	}

	@Override
	public IWRPlatform[] getPlatforms(String subType) {
		List<IWRPlatform> result = new ArrayList<IWRPlatform>();
		for (WRPlatform platform : fPackages) {
			if (platform != fWorkbench && (subType == null || subType.equals(platform.getSubType()))) {
				result.add(platform);
			}
		}
		return result.toArray(new IWRPlatform[result.size()]);
	}

	@Override
	public IWRPlatform[] getPlatforms(String subType, String filter, boolean flag) {
		return getPlatforms(subType);
	}

	@Override
	public IWRUnavailablePlatorm getUnavailablePlatform(String name, String subType) {
		return new WRUnavailablePlatform(name, subType);
	}

	@Override
	public IWREnv getWREnv() {
		return this;
	}

	@Override
	public String getWindHome() {
		return fWindHome;
	}

	/**
	 * Returns the variables of a package: the global ones, then the package's own, expanded.
	 * Null stands for the workbench; a package not described here has only the global ones.
	 */
	@Override
	public Map<String, String> getVars(IWRPackage pkg) {
		Map<String, String> vars = new LinkedHashMap<String, String>(fGlobalVars);
		IWRPackage source = pkg != null ? pkg : fWorkbench;
		if (source instanceof WRPlatform) {
			for (Map.Entry<String, String> entry : ((WRPlatform) source).getEnv().entrySet()) {
				vars.put(entry.getKey(), WindUtils.expand(entry.getValue(), vars));
			}
		}
		return vars;
	}

	@Override
	public IWRPackage[] getAllPackages() {
		return fPackages.toArray(new IWRPackage[fPackages.size()]);
	}

	@Override
	public String[] getPackageEnvironment(IWRPackage pkg, String[] base) {
		Map<String, String> env = new LinkedHashMap<String, String>();
		if (base == null) {
			env.putAll(System.getenv());
		} else {
			putAll(env, base);
		}
		env.putAll(getVars(pkg));
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, String> entry : env.entrySet()) {
			result.add(entry.getKey() + "=" + entry.getValue()); //$NON-NLS-1$
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public IWREnvProcessFactory getProcessFactory() {
		return this;
	}

	/**
	 * Starts the command line's program itself (on Windows through <code>cmd.exe /c</code>, whose
	 * built-ins such as <code>start</code> the default shell command uses), so a program that
	 * cannot be started throws. The words are split at white space outside double or single
	 * quotes, and the quotes are dropped.
	 */
	@Override
	public Process exec(IWRPackage pkg, IPath properties, String command, String[] envp, File dir) throws IOException {
		String[] cmdArray = System.getProperty("os.name", "").startsWith("Windows") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				? new String[] { "cmd.exe", "/c", command } //$NON-NLS-1$ //$NON-NLS-2$
				: split(command);
		return start(pkg, properties, cmdArray, envp, dir);
	}

	private static String[] split(String command) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		char quote = 0;
		for (char c : command.toCharArray()) {
			if (quote != 0 && c != quote) {
				word.append(c);
			} else if (quote != 0) {
				quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
				word = word != null ? word : new StringBuilder();
			} else if (Character.isWhitespace(c)) {
				if (word != null) {
					words.add(word.toString());
				}
				word = null;
			} else {
				word = word != null ? word.append(c) : new StringBuilder().append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words.toArray(new String[words.size()]);
	}

	@Override
	public Process execBuild(IWRPlatform platform, IPath properties, String[] cmdArray, String[] envp, File dir) throws IOException {
		return start(platform, properties, cmdArray, envp, dir);
	}

	/**
	 * Starts a process in the environment of this process, with the package's variables, the
	 * settings of the project properties file (Java properties) and the given variables on top,
	 * in that order.
	 */
	private Process start(IWRPackage pkg, IPath properties, String[] cmdArray, String[] envp, File dir) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(cmdArray);
		Map<String, String> env = builder.environment();
		env.putAll(getVars(pkg));
		if (properties != null) {
			Properties settings = new Properties();
			try (InputStream in = Files.newInputStream(properties.toFile().toPath())) {
				settings.load(in);
			}
			for (String name : settings.stringPropertyNames()) {
				env.put(name, settings.getProperty(name));
			}
		}
		if (envp != null) {
			putAll(env, envp);
		}
		if (dir != null) {
			builder.directory(dir);
		}
		return builder.start();
	}

	private static void putAll(Map<String, String> env, String[] assignments) {
		for (String assignment : assignments) {
			int eq = assignment.indexOf('=');
			if (eq > 0) {
				env.put(assignment.substring(0, eq), assignment.substring(eq + 1));
			}
		}
	}
}
