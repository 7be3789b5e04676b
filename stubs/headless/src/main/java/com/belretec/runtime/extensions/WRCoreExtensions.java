/* Stand-in for the vendor's runtime plug-in's WRCoreExtensions: access to contributed core extensions. */
package com.belretec.runtime.extensions;

import com.belretec.runtime.interfaces.extensions.IWRBuildContext;

/**
 * Static access to the core extensions of the runtime.
 */
public class WRCoreExtensions {

	private WRCoreExtensions() {
	}

	/**
	 * Returns the contributed build context. The headless stand-in has none: the context only
	 * carries a UI object for <code>IWorkspace.validateEdit</code>, whose callers pass null on
	 * when no context exists.
	 *
	 * @return null
	 */
	public static IWRBuildContext getBuildContext() {
		return null;
	}
}
