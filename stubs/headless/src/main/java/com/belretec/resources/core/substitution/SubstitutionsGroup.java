/* Stand-in for the vendor's resources plug-in's SubstitutionsGroup: a named group of substitutions. */
package com.belretec.resources.core.substitution;

import java.util.Map;

/**
 * A named group of substitutions, macro name to value.
 */
public class SubstitutionsGroup {

	private final String fName;
	private final Map<String, String> fSubstitutions;

	/**
	 * Creates a group. The four flags are passed by the providers as
	 * <code>(false, false, false, true)</code>; their meaning is not visible to the stand-in, which
	 * treats all groups alike.
	 *
	 * @param name the group name shown to the user
	 * @param substitutions the substitutions, macro name to value; kept, not copied
	 * @param flag1 first flag
	 * @param flag2 second flag
	 * @param flag3 third flag
	 * @param flag4 fourth flag
	 */
	public SubstitutionsGroup(String name, Map<String, String> substitutions, boolean flag1, boolean flag2,
			boolean flag3, boolean flag4) {
		fName = name;
		fSubstitutions = substitutions;
	}

	/**
	 * Returns the group name.
	 *
	 * @return the name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns the substitutions.
	 *
	 * @return macro name to value; a value may be null
	 */
	public Map<String, String> getSubstitutions() {
		return fSubstitutions;
	}
}
