/* Stand-in for the vendor's runtime plug-in's WRExecutableExtension: base class of extension-point contributions. */
package com.belretec.runtime.extensions;

/**
 * Base class of classes that are created from extension-point contributions.
 */
public abstract class WRExecutableExtension {

	/**
	 * Creates the extension; the extension registry needs the no-argument constructor.
	 */
	protected WRExecutableExtension() {
	}
}
