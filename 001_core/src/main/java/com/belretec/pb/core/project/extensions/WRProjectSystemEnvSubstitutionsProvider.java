package com.belretec.pb.core.project.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.nls.Messages;
import com.belretec.resources.core.substitution.SubstitutionsGroup;

import org.eclipse.core.resources.IProject;

/**
 * This is the Workbench Project Substitution implementation for provide the 
 * substitution variables
 *  
 */
public class WRProjectSystemEnvSubstitutionsProvider extends
    WRAbstractProjectEnvSubstitutionsProvider {


    /**
     * Provides the system environment substitutions of the project's platform.
     */
    public SubstitutionsGroup provideSubstitutions(final IProject project, final String buildSpec) {
        // A null project leaves the platform null, and the inherited provideSubstitutions is still
        // called with it.
        IWRInstallRegistry.IWRPlatform platform = null;
    	if(project != null)
    		 platform = WRProjectPropertyManager.getInstance().getPlatform(project);
        // Only the first flag is true here, the reverse of the platform environment provider, so
        // this group is built from the system environment.
        return provideSubstitutions(platform,
       		Messages.WRProjectSystemEnvSubstitutionsProvider_System_environment, true, false,false); 
    }

}
