/* Stand-in for the vendor's install-registry plug-in's IWREnvProcessFactory: starts processes in a package's environment. */
package com.belretec.core.installregistry;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * Starts processes in the environment of a package.
 */
public interface IWREnvProcessFactory {

	/**
	 * Starts a command line in a package's environment.
	 *
	 * @param pkg the package or platform, or null
	 * @param properties a project properties file, or null
	 * @param command the command line
	 * @param envp additional <code>NAME=value</code> variables, or null
	 * @param dir the working directory, or null
	 * @return the process
	 * @throws IOException if the process cannot be started
	 */
	Process exec(IWRInstallRegistry.IWRPackage pkg, IPath properties, String command, String[] envp, File dir) throws IOException;

	/**
	 * Starts a build tool in a platform's environment.
	 *
	 * @param platform the platform, or null
	 * @param properties a project properties file, or null
	 * @param cmdArray the program and its arguments
	 * @param envp additional <code>NAME=value</code> variables, or null
	 * @param dir the working directory, or null
	 * @return the process
	 * @throws IOException if the process cannot be started
	 */
	Process execBuild(IWRInstallRegistry.IWRPlatform platform, IPath properties, String[] cmdArray, String[] envp, File dir) throws IOException;
}
