/* Stand-in for the vendor's install-registry plug-in's placeholder of a platform that is not installed. */
package com.belretec.core.installregistry;

import java.util.Objects;

/**
 * Placeholder for a platform that a project names but that is not installed. Two placeholders
 * with the same name and subtype are equal.
 */
class WRUnavailablePlatform implements IWRInstallRegistry.IWRUnavailablePlatorm {

	private final String fName;
	private final String fSubType;

	WRUnavailablePlatform(String name, String subType) {
		fName = name;
		fSubType = subType;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public String getLabel() {
		return fName;
	}

	@Override
	public String getSubType() {
		return fSubType;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public String getType() {
		return fSubType;
	}

	@Override
	public String get_BDP_Dir() {
		return null;
	}

	@Override
	public String get_BDP_Type() {
		return null;
	}

	@Override
	public String get_BDP_CreationCmd() {
		return null;
	}

	@Override
	public String get_BDP_SampleCreationCmd() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WRUnavailablePlatform)) {
			return false;
		}
		WRUnavailablePlatform other = (WRUnavailablePlatform) obj;
		return Objects.equals(fName, other.fName) && Objects.equals(fSubType, other.fSubType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fName, fSubType);
	}

	@Override
	public String toString() {
		return fName;
	}
}
