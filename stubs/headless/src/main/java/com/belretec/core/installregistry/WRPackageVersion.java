/* Stand-in for the vendor's install-registry plug-in's package version: a dotted version compared segment by segment. */
package com.belretec.core.installregistry;

import java.util.Arrays;

/**
 * A version such as <code>6.9.1</code>, split at dots, dashes and underscores. Segments are compared
 * numerically when both are numbers, else as text; a version that is a prefix of another is the
 * smaller one.
 */
class WRPackageVersion implements IWRInstallRegistry.IWRPackageVersion {

	private final String[] fSegments;

	WRPackageVersion(String version) {
		fSegments = version == null || version.trim().length() == 0 ? new String[0] : version.trim().split("[._-]"); //$NON-NLS-1$
	}

	@Override
	public int compareTo(IWRInstallRegistry.IWRPackageVersion o) {
		String[] other = ((WRPackageVersion) o).fSegments;
		for (int i = 0; i < Math.min(fSegments.length, other.length); i++) {
			int result;
			if (fSegments[i].matches("\\d+") && other[i].matches("\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
				result = new java.math.BigInteger(fSegments[i]).compareTo(new java.math.BigInteger(other[i]));
			} else {
				result = fSegments[i].compareTo(other[i]);
			}
			if (result != 0) {
				return result;
			}
		}
		return Integer.compare(fSegments.length, other.length);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof WRPackageVersion && compareTo((WRPackageVersion) obj) == 0;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(Arrays.stream(fSegments).map(s -> s.matches("\\d+") ? s.replaceFirst("^0+(?=\\d)", "") : s).toArray()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public String toString() {
		return String.join(".", fSegments); //$NON-NLS-1$
	}
}
