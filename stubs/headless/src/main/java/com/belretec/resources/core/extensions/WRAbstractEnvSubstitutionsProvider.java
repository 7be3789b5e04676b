/* Stand-in for the vendor's resources plug-in's WRAbstractEnvSubstitutionsProvider: substitutions taken from environments. */
package com.belretec.resources.core.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base of substitution providers whose macros are environment variables.
 */
public abstract class WRAbstractEnvSubstitutionsProvider implements IWRSubstitutionsProvider {

	/**
	 * Creates the provider; the extension registry needs the no-argument constructor.
	 */
	protected WRAbstractEnvSubstitutionsProvider() {
	}

	/**
	 * Builds a group from environments. Later parts override earlier ones: the process
	 * environment, then the variables of the running workbench, then those of the platform.
	 *
	 * @param platform the platform, may be null
	 * @param name the group name
	 * @param system true to include the environment of this process
	 * @param workbench true to include the variables of the running workbench package
	 * @param platformEnv true to include the variables of the platform
	 * @return the group, sorted by variable name
	 */
	protected SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform, String name,
			boolean system, boolean workbench, boolean platformEnv) {
		Map<String, String> vars = new TreeMap<String, String>();
		IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
		if (system) {
			vars.putAll(System.getenv());
		}
		if (workbench && registry.getCurrentWorkbench() != null) {
			vars.putAll(registry.getWREnv().getVars(registry.getCurrentWorkbench()));
		}
		if (platformEnv && platform != null) {
			vars.putAll(registry.getWREnv().getVars(platform));
		}
		return new SubstitutionsGroup(name, vars, false, false, false, true);
	}
}
