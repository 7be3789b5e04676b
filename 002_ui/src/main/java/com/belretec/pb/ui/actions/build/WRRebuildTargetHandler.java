/*
 * Command handler for the rebuild-target action kept by WRBuildActionManager. It reflects that
 * action's enabled flag and runs the action only when it is enabled.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * The Workbench Handler for the WRRebuildTargetAction.
 * 
 */
public class WRRebuildTargetHandler extends AbstractHandler {
  
  /**
   * Creates a new instance of WRRebuildTargetHandler.
   */
  public WRRebuildTargetHandler() {
    super();
  }
  
  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
   * .ExecutionEvent)
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The enabled test is repeated at execution, so a stale handler state cannot run a disabled
    // action. The return value is always null.
    if (WRBuildActionManager.getInstance().getWRRebuildTargetAction()
                            .isEnabled()) {
      WRBuildActionManager.getInstance().getWRRebuildTargetAction().run();
    }
    return null;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
   */
  public void setEnabled(Object evaluationContext) {
    // Enablement is taken from the shared action alone; the evaluation context is ignored.
    setBaseEnabled(WRBuildActionManager.getInstance()
                                       .getWRRebuildTargetAction()
                                       .isEnabled());
  }
}
