package com.belretec.pb.core.api.build;

import org.eclipse.core.resources.IProject;

/**
 * Class WRBuildDataAdapter is an adapter to the BuildDataListener that contains default behavior
 * for all notifications methods that can be used by clients of {@link IWRBuildDataListener} interface.
 * <p> This class can be extended by clients in order to facilitate implementation of {@link IWRBuildDataListener} interface.</p>
 */
public class WRBuildDataAdapter implements IWRBuildDataListener {
    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#batchNotificationStart(org.eclipse.core.resources.IProject)
     */
    @Override
    public void batchNotificationStart(IProject project) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#batchNotificationStartTemporary(org.eclipse.core.resources.IProject)
     */
    @Override
    public void batchNotificationStartTemporary(IProject project) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#batchNotificationStartSilent(org.eclipse.core.resources.IProject)
     */
    @Override
    public void batchNotificationStartSilent(IProject project) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#batchNotificationEnd(org.eclipse.core.resources.IProject)
     */
    @Override
    public void batchNotificationEnd(IProject project) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#activeBuildSpecChanged(org.eclipse.core.resources.IProject, java.lang.String)
     */
    @Override
    public void activeBuildSpecChanged(IProject project,
                                       String newActiveBuildSpecName) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#defaultBuildSpecChanged(org.eclipse.core.resources.IProject, java.lang.String)
     */
    @Override
    public void defaultBuildSpecChanged(IProject project,
                                        String newDefaultBuildSpecName) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#activeDebugModeChanged(org.eclipse.core.resources.IProject, boolean)
     */
    @Override
    public void activeDebugModeChanged(IProject project,
                                       boolean newActiveDebugMode) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#defaultDebugModeChanged(org.eclipse.core.resources.IProject, boolean)
     */
    @Override
    public void defaultDebugModeChanged(IProject project,
                                        boolean newDefaultDebugMode) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#buildPropertiesChanged(org.eclipse.core.resources.IProject)
     */
    @Override
    public void buildPropertiesChanged(IProject project) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#projectCreationFinished(org.eclipse.core.resources.IProject)
     */
    @Override
    public void projectCreationFinished(IProject project) {
        
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.api.build.IWRBuildDataListener#projectSaved(org.eclipse.core.resources.IProject)
     */
    @Override
    public void projectSaved(IProject project) {
        
    }

}
