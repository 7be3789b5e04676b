/* Stand-in for the vendor's resources plug-in's IWRSubstitutionsProvider: contract of substitution providers. */
package com.belretec.resources.core.interfaces.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

import org.eclipse.core.resources.IProject;

/**
 * Provides named substitutions (macro name to value). Implementations are contributed to the
 * extension point {@link com.belretec.resources.core.substitution.SubstitutionManager#EXTENSION_POINT_ID}.
 */
public interface IWRSubstitutionsProvider {

	/**
	 * Returns the global substitutions for a platform.
	 *
	 * @param platform the platform, may be null
	 * @return the substitutions, or null if there are none
	 */
	SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform);

	/**
	 * Returns the substitutions for a project and build spec.
	 *
	 * @param project the project
	 * @param buildSpec the build spec, may be null
	 * @return the substitutions, or null if there are none
	 */
	SubstitutionsGroup provideSubstitutions(IProject project, String buildSpec);
}
