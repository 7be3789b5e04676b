package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;

/**
 * Interface implemented by wizards and pages that uses build specific
 * attributes.
 * Mainly a build and a build-info. 
 */
public interface IBuildAttributesProvider {

    /**
     * Return the current {@link IWRBuild} instance that provides access
     * to build related information or <code>null</code>.
     */
    IWRBuild getBuild();

    /**
     * Return the current {@link IWRBuildInterfaces.IBuildInfo} instance for the current build.
     */
    IWRBuildInterfaces.IBuildInfo getBuildInfo();
}
