/*
 * Command handler for the manage-build-specs action from WRBuildActionManager. The command's
 * enablement tracks the action, and execute delegates to the action's run.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * The Workbench Handler for the Manage Build Specs Action.
 * 
 */
public class WRManageBuildSpecsHandler extends AbstractHandler {
  
  /**
   * Creates a new instance of WRManageBuildSpecsHandler.
   */
  public WRManageBuildSpecsHandler() {
    super();
  }
  
  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
   * .ExecutionEvent)
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Enablement is checked again at run time, so the action never runs while disabled, whatever
    // state the handler last recorded.
    if (WRBuildActionManager.getInstance().getWRManageBuildSpecsAction()
                            .isEnabled()) {
      WRBuildActionManager.getInstance().getWRManageBuildSpecsAction().run();
    }
    return null;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
   */
  public void setEnabled(Object evaluationContext) {
    // The argument is unused. The base enabled state is simply the action's isEnabled result.
    setBaseEnabled(WRBuildActionManager.getInstance()
                                       .getWRManageBuildSpecsAction()
                                       .isEnabled());
  }
}
