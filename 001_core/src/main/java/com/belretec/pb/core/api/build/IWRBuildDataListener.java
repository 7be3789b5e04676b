package com.belretec.pb.core.api.build;

import org.eclipse.core.resources.IProject;

/**
 * Listener that will get the notification when the BuildData changed
 * 
 */
public interface IWRBuildDataListener {

  /**
   * Notification that build data is going to be changed. All following
   * notifications to this listener may be delayed.
   * @param project
   */
  public abstract void batchNotificationStart(IProject project);

  /**
   * Notification that build data is going to be changed. All following
   * notifications to this listener may be delayed. Generate the Makefile based
   * on the distributed root
   * @param project
   */
  public abstract void batchNotificationStartTemporary(IProject project);

  
  /**
   * Notification that build data is going to be changed. All following
   * notifications to this listener may be delayed. Generate the Makefile based
   * on the sibling root
   * @param project
   */
  public abstract void batchNotificationStartSilent(IProject project);  
  
  /**
   * Notification that build data changes ended.
   * Listeners need to distingush between Build data changes that have
   * been successfully changed and changes that have been rolled back.
   * @param project
   */
  public abstract void batchNotificationEnd(IProject project);

  /**
   * Notification that the active buildspec name has been changed.
   * @param project
   */
  public abstract void activeBuildSpecChanged(IProject project, String newActiveBuildSpecName);

  /**
   * Notification that the active debug mode value has been changed.
   * @param project
   */
  public abstract void activeDebugModeChanged(IProject project, boolean newActiveDebugMode);

  /**
   * Notification that the default buildspec name has been changed.
   * @param project
   * @param newDefaultBuildSpecName name of the default buildspec name
   */
  public abstract void defaultBuildSpecChanged(IProject project, String newDefaultBuildSpecName);

  /**
   * Notification that the default debug mode value has been changed.
   * @param project
   * @param newDefaultDebugMode the new default debug mode
   */
  public abstract void defaultDebugModeChanged(IProject project, boolean newDefaultDebugMode);

  /**
   * Notification that project build properties has been changed.
   * @param project
   */
  public abstract void buildPropertiesChanged(IProject project);

  /**
   * Notification that project creation is over.
   * @param project
   */

  public void projectCreationFinished(IProject project);

  /**
   * Notification that project has been saved
   * @param project
   */
  public abstract void projectSaved(IProject project);

}
