package com.belretec.pb.core.build.extensions;

import org.eclipse.core.resources.IResource;

/**
 * The <code>IWRManagedBuildProcessExtension</code> interface is used for
 * creation of build scripts when new Makefiles are being generated.
 */
public interface IWRManagedBuildProcessExtension {

	/**
	 * A pre-build step.
	 */
	int PRE_BUILD_STEP = 0;
	/**
	 * A post-build step.
	 */
	int POST_BUILD_STEP = 1;
	/**
	 * A clean step.
	 */
	int CLEAN_STEP = 2;

	/**
	 * A method returns the same extension reference for build the same
	 * component
	 * 
	 * @param resource
	 *            The resource associated with this extension.
	 * @param step
	 *            The type of process for this extension.
	 * @return The extension reference.
	 */
	String provideExtensionReference(IResource resource, int step);


	/**
	 * Returns the implementation of an extension.
	 * 
	 * @param resource
	 *            The resource associated with this extension.
	 * @param step
	 *            The type of process for this extension.
	 * @return The extension implementation.
	 */
	String provideExtensionImplementation(IResource resource, int step);

}
