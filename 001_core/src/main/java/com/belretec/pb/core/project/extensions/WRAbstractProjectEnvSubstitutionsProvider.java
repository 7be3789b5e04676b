/*
 * Abstract base for project substitution providers; its platform-only overload yields no group, so
 * the shown subclasses supply their values through a project-based overload.
 */
package com.belretec.pb.core.project.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.resources.core.extensions.WRAbstractEnvSubstitutionsProvider;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

/**
 * 
 * Abstract implementation for provide substitution variables
 *  
 */
public abstract class WRAbstractProjectEnvSubstitutionsProvider extends
    WRAbstractEnvSubstitutionsProvider {

 
	/**
	 * Returns null for every platform, so callers of this overload need to allow for a null group.
	 */
	public SubstitutionsGroup provideSubstitutions(final IWRInstallRegistry.IWRPlatform platform) {
        return null;
    }

}
