/*
 * Command handler for the rebuild-project action held by WRBuildActionManager. It enables the
 * command only while that action is enabled, and delegates execution to the action.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * The Workbench Handler for the WRRebuildProjectAction.
 * 
 */
public class WRRebuildProjectHandler extends AbstractHandler {
  
  /**
   * Creates a new instance of WRRebuildProjectHandler.
   */
  public WRRebuildProjectHandler() {
    super();
  }
  
  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
   * .ExecutionEvent)
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Both calls go through the singleton at call time. A disabled action is skipped and null is
    // returned either way.
    if (WRBuildActionManager.getInstance().getWRRebuildProjectAction()
                            .isEnabled()) {
      WRBuildActionManager.getInstance().getWRRebuildProjectAction().run();
    }
    return null;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
   */
  public void setEnabled(Object evaluationContext) {
    // The evaluation context is not consulted. The handler's enabled flag is a copy of the
    // action's.
    setBaseEnabled(WRBuildActionManager.getInstance()
                                       .getWRRebuildProjectAction()
                                       .isEnabled());
  }
}
