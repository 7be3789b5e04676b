package com.belretec.pb.core.api.build;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Listener for the build process
 */
public interface IWRBuildListener {
    /**
     * Informs listener that Build is going to start for given project
     * @param project project which will be built
     * @param isAutoBuild is the build an auto build
     * @param kind kind of the build
     * @return true if the build may proceed, false else
     */
    public boolean preBuild(IProject project, boolean isAutoBuild, int kind);

    /**
     * Informs listener that Build has end for given project
     * @param project project which has been built (finished/aborted)
     * @param resources resources that have changed
     * @param isAutoBuild is the build an auto build
     * @param kind kind of the build
     */
    public void postBuild(IProject project, Map<IResource, Integer> resources, boolean isAutoBuild, int kind);
}
