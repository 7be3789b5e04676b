/* Stand-in for the vendor's install-registry plug-in's registry implementation: a registry without installed platforms. */
package com.belretec.core.installregistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Install registry of this stand-in. It knows no installed packages or platforms; its only
 * global variable is <code>WIND_HOME</code>, taken from the environment variable, else the
 * system property <code>WIND_HOME</code>, else the working directory of the process.
 */
class WRInstallRegistry implements IWRInstallRegistry, IWRInstallRegistry.IWREnv, IWREnvProcessFactory {

	private static final String WIND_HOME = "WIND_HOME"; //$NON-NLS-1$

	@Override
	public IWRWorkbench getCurrentWorkbench() {
		return null;
	}

	@Override
	public IWRPlatform getDefaultPlatform(String subType) {
		return null;
	}

	@Override
	public IWRPlatform getDefaultPlatform(String subType, boolean flag) {
		return null;
	}

	@Override
	public IWRPackage getPackageByName(String name) {
		return null;
	}

	@Override
	public IWRPlatform[] getPlatforms(String subType) {
		return new IWRPlatform[0];
	}

	@Override
	public IWRPlatform[] getPlatforms(String subType, String filter, boolean flag) {
		return new IWRPlatform[0];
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
		String windHome = System.getenv(WIND_HOME);
		if (windHome == null) {
			windHome = System.getProperty(WIND_HOME, System.getProperty("user.dir")); //$NON-NLS-1$
		}
		return windHome;
	}

	@Override
	public Map<String, String> getVars(IWRPackage pkg) {
		Map<String, String> vars = new HashMap<String, String>();
		vars.put(WIND_HOME, getWindHome());
		return vars;
	}

	@Override
	public IWRPackage[] getAllPackages() {
		return new IWRPackage[0];
	}

	@Override
	public String[] getPackageEnvironment(IWRPackage pkg, String[] base) {
		Map<String, String> env = new HashMap<String, String>();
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

	@Override
	public Process exec(IWRPackage pkg, IPath properties, String command, String[] envp, File dir) throws IOException {
		String[] shell = System.getProperty("os.name", "").startsWith("Windows") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				? new String[] { "cmd.exe", "/c", command } //$NON-NLS-1$ //$NON-NLS-2$
				: new String[] { "/bin/sh", "-c", command }; //$NON-NLS-1$ //$NON-NLS-2$
		return start(pkg, shell, envp, dir);
	}

	@Override
	public Process execBuild(IWRPlatform platform, IPath properties, String[] cmdArray, String[] envp, File dir) throws IOException {
		return start(platform, cmdArray, envp, dir);
	}

	private Process start(IWRPackage pkg, String[] cmdArray, String[] envp, File dir) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(cmdArray);
		Map<String, String> env = builder.environment();
		env.putAll(getVars(pkg));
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
