/*
 * Connects a workbench command to the clean-target action held by the WRBuildActionManager
 * singleton, so the command follows that action's enabled state and runs it on demand.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * The Workbench Handler for the WRCleanTargetAction.
 * 
 */
public class WRCleanTargetHandler extends AbstractHandler {
  
  /**
   * Creates a new instance of WRCleanTargetHandler.
   */
  public WRCleanTargetHandler() {
    super();
  }
  
  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
   * .ExecutionEvent)
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The action's enabled flag is checked again when the command runs, so a disabled action is
    // skipped even if the handler state is stale. The result is always null.
    if (WRBuildActionManager.getInstance().getWRCleanTargetAction()
                            .isEnabled()) {
      WRBuildActionManager.getInstance().getWRCleanTargetAction().run();
    }
    return null;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
   */
  public void setEnabled(Object evaluationContext) {
    // The evaluation context is ignored. Enablement is copied entirely from the shared action.
    setBaseEnabled(WRBuildActionManager.getInstance()
                                       .getWRCleanTargetAction()
                                       .isEnabled());
  }
}
