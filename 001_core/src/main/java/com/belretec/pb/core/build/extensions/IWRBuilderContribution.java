package com.belretec.pb.core.build.extensions;

import org.eclipse.core.resources.IResource;

/**
 * The <code>IWRBuilderContribution</code> interface allows other plug-in
 * to contribute to the build phase.
 */
public interface IWRBuilderContribution {
	/**
	 * Provides a way to contribute to the build phase.
	 * 
	 * @param resource
	 *            The build process resource.
	 * @param delta
	 *            Whether the build works on the changes between two
	 *            versions of a resource.
	 * @param clean
	 *            Whether this is a clean build.
	 */
	void provideContribution(IResource resource, boolean delta, boolean clean);
}
