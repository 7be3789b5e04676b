/* Stand-in for the vendor's licence plug-in's LicenseFeature: a named licensed feature. */
package com.belretec.core.license;

/**
 * A feature that a licence may cover.
 */
public class LicenseFeature {

	/** The feature of things that need no licence. */
	public static final LicenseFeature UNPROTECTED = new LicenseFeature("unprotected"); //$NON-NLS-1$

	private final String fName;

	/**
	 * Creates a feature.
	 *
	 * @param name the feature name
	 */
	public LicenseFeature(String name) {
		fName = name;
	}

	/**
	 * Returns the feature name.
	 *
	 * @return the name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns the feature name.
	 *
	 * @return the name
	 */
	@Override
	public String toString() {
		return fName;
	}
}
