/* Stand-in for the vendor's install-registry plug-in's WRInstallRegistryFactory: access to the install registry. */
package com.belretec.core.installregistry;

/**
 * Access to the install registry.
 */
public class WRInstallRegistryFactory {

	private static final IWRInstallRegistry INSTANCE = new WRInstallRegistry();

	private WRInstallRegistryFactory() {
	}

	/**
	 * Returns the install registry.
	 *
	 * @return the registry, never null
	 */
	public static IWRInstallRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Parses a version string.
	 *
	 * @param version the version, e.g. <code>6.9</code>; null gives the empty (smallest) version
	 * @return the comparable version
	 */
	public static IWRInstallRegistry.IWRPackageVersion getPackageVersion(String version) {
		return new WRPackageVersion(version);
	}
}
