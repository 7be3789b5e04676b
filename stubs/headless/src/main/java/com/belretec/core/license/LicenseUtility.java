/* Stand-in for the vendor's licence plug-in's LicenseUtility: licence checks, which this stand-in always refuses. */
package com.belretec.core.license;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.license.interfaces.ILicenseLease;

/**
 * Licence checks. No licence service is available in this stand-in, so every check is refused,
 * whatever the feature, details or options.
 */
public class LicenseUtility {

	/** Subtype of the platforms that {@link #isWRLinux} recognises. */
	private static final String LINUX_SUBTYPE = "wrlinux"; //$NON-NLS-1$

	private LicenseUtility() {
	}

	/**
	 * Returns the feature that protects a platform: it is named after the platform's subtype.
	 *
	 * @param platform the platform, or null
	 * @return the feature
	 */
	public static LicenseFeature getBasicFeature(IWRInstallRegistry.IWRPlatform platform) {
		String subType = platform != null ? platform.getSubType() : null;
		return new LicenseFeature(subType != null ? subType : "platform"); //$NON-NLS-1$
	}

	/**
	 * Returns whether the platform is a Linux target platform.
	 *
	 * @param platform the platform, or null
	 * @return true if its subtype is <code>wrlinux</code>
	 */
	public static boolean isWRLinux(IWRInstallRegistry.IWRPlatform platform) {
		return platform != null && LINUX_SUBTYPE.equals(platform.getSubType());
	}

	/**
	 * Checks a licence. The check is always refused: no licence is available.
	 *
	 * @param feature the feature to check
	 * @param details details of the use, e.g. <code>BLD_&lt;bsp&gt;</code>
	 * @param context passed as null by all callers
	 * @param options option bits
	 * @return a refused lease, never null
	 */
	public static ILicenseLease pingLicense(LicenseFeature feature, String details, Object context, int options) {
		// The text is used as a MessageFormat pattern by the builder, so quotes and braces are left
		// out of the details.
		final String message = "No license is available for the feature " + feature //$NON-NLS-1$
				+ (details != null && details.length() > 0 ? " (" + details.replaceAll("['{}]", "") + ")" : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ ". This installation has no license service."; //$NON-NLS-1$
		return new ILicenseLease() {
			@Override
			public boolean isOk() {
				return false;
			}

			@Override
			public String getCompleteErrorMessage() {
				return message;
			}
		};
	}
}
