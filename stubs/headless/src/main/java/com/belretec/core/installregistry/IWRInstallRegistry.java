/* Stand-in for the vendor's install-registry plug-in's IWRInstallRegistry: the registry of installed packages and platforms. */
package com.belretec.core.installregistry;

import java.util.Map;

/**
 * The registry of installed packages and target platforms.
 */
public interface IWRInstallRegistry {

	/**
	 * An installed package.
	 */
	interface IWRPackage {

		/**
		 * Returns the unique name.
		 *
		 * @return the name
		 */
		String getName();

		/**
		 * Returns the label shown to the user.
		 *
		 * @return the label
		 */
		String getLabel();

		/**
		 * Returns the platform subtype, e.g. <code>native</code>.
		 *
		 * @return the subtype, may be null
		 */
		String getSubType();

		/**
		 * Returns the version.
		 *
		 * @return the version string, may be null
		 */
		String getVersion();
	}

	/**
	 * An installed target platform.
	 */
	interface IWRPlatform extends IWRPackage {

		/**
		 * Returns the platform type.
		 *
		 * @return the type
		 */
		String getType();

		/**
		 * Returns the directory of the build-defaults data; may contain <code>$WIND_*</code>
		 * variables.
		 *
		 * @return the directory, or null
		 */
		String get_BDP_Dir();

		/**
		 * Returns the kind of build-defaults provider.
		 *
		 * @return the kind, or null
		 */
		String get_BDP_Type();

		/**
		 * Returns the command that generates build defaults for a project type.
		 *
		 * @return the command, or null
		 */
		String get_BDP_CreationCmd();

		/**
		 * Returns the command that generates build defaults for sample projects.
		 *
		 * @return the command, or null
		 */
		String get_BDP_SampleCreationCmd();
	}

	/**
	 * A parsed, comparable package version.
	 */
	interface IWRPackageVersion extends Comparable<IWRPackageVersion> {
	}

	/**
	 * The pseudo-platform that describes the running workbench.
	 */
	interface IWRWorkbench extends IWRPlatform {
	}

	/**
	 * Placeholder for a platform that a project uses but that is not installed.
	 */
	interface IWRUnavailablePlatorm extends IWRPlatform {
	}

	/**
	 * The environment service of the registry.
	 */
	interface IWREnv {

		/**
		 * Returns the environment variables a package defines.
		 *
		 * @param pkg the package, or null for the global ones
		 * @return the variables
		 */
		Map<String, String> getVars(IWRPackage pkg);

		/**
		 * Returns all installed packages.
		 *
		 * @return the packages
		 */
		IWRPackage[] getAllPackages();

		/**
		 * Returns the full process environment for tools of a package.
		 *
		 * @param pkg the package, or null
		 * @param base the base environment as <code>NAME=value</code> strings, or null for the
		 *        environment of this process
		 * @return the environment as <code>NAME=value</code> strings
		 */
		String[] getPackageEnvironment(IWRPackage pkg, String[] base);

		/**
		 * Returns the factory that starts processes in a package's environment.
		 *
		 * @return the factory
		 */
		IWREnvProcessFactory getProcessFactory();
	}

	/**
	 * Returns the pseudo-platform of the running workbench.
	 *
	 * @return the workbench, or null if the registry does not describe it
	 */
	IWRWorkbench getCurrentWorkbench();

	/**
	 * Returns the default (newest) installed platform of a subtype.
	 *
	 * @param subType the subtype or platform name
	 * @return the platform, or null
	 */
	IWRPlatform getDefaultPlatform(String subType);

	/**
	 * Returns the default (newest) installed platform of a subtype.
	 *
	 * @param subType the subtype or platform name
	 * @param flag passed as false by all callers
	 * @return the platform, or null
	 */
	IWRPlatform getDefaultPlatform(String subType, boolean flag);

	/**
	 * Looks a package up by its unique name.
	 *
	 * @param name the name
	 * @return the package, or null if it is not installed
	 */
	IWRPackage getPackageByName(String name);

	/**
	 * Returns the installed platforms of a subtype.
	 *
	 * @param subType the subtype, or null for all
	 * @return the platforms
	 */
	IWRPlatform[] getPlatforms(String subType);

	/**
	 * Returns the installed platforms of a subtype, filtered.
	 *
	 * @param subType the subtype, or null for all
	 * @param filter passed as null by all callers
	 * @param flag passed as false by all callers
	 * @return the platforms
	 */
	IWRPlatform[] getPlatforms(String subType, String filter, boolean flag);

	/**
	 * Returns a placeholder for a platform that is not installed.
	 *
	 * @param name the platform name
	 * @param subType the platform subtype
	 * @return the placeholder
	 */
	IWRUnavailablePlatorm getUnavailablePlatform(String name, String subType);

	/**
	 * Returns the environment service.
	 *
	 * @return the environment service
	 */
	IWREnv getWREnv();

	/**
	 * Returns the installation root.
	 *
	 * @return the value of <code>WIND_HOME</code>
	 */
	String getWindHome();
}
