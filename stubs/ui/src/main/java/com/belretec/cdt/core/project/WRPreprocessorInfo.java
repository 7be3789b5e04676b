/* Stand-in for the vendor's CDT integration plug-in's WRPreprocessorInfo: what a compiler's preprocessor knows on its own. */
package com.belretec.cdt.core.project;

/**
 * Built-in settings of a compiler's preprocessor.
 */
public class WRPreprocessorInfo {

	private final String[] fIncludePaths;

	/**
	 * Creates the info.
	 *
	 * @param includePaths the built-in include directories, in search order
	 */
	public WRPreprocessorInfo(String[] includePaths) {
		fIncludePaths = includePaths;
	}

	/**
	 * Returns the built-in include directories.
	 *
	 * @return the directories, in search order
	 */
	public String[] getIncludePaths() {
		return fIncludePaths;
	}
}
