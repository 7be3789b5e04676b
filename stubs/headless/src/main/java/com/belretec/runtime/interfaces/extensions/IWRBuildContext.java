/* Stand-in for the vendor's runtime plug-in's IWRBuildContext: contributed build context. */
package com.belretec.runtime.interfaces.extensions;

/**
 * A contributed build context.
 */
public interface IWRBuildContext {

	/**
	 * Returns the opaque context object handed to <code>IWorkspace.validateEdit</code>.
	 *
	 * @return the context, may be null
	 */
	Object getContext();
}
