/*
 * Menu action that toggles the debug-mode flag of one build object, which it holds from
 * construction. Each run inverts the current value, so two runs restore it.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.ui.nls.Messages;

import org.eclipse.jface.action.Action;

/**
 * WRDebugModeAction
 * 
 */
public class WRDebugModeAction extends Action {
  private IWRBuild	fWRBuild;
  
  /**
   * Creates an instance of WRDebugModeAction
   * 
   * @param wrBuild
   */
  public WRDebugModeAction(IWRBuild wrBuild) {
    fWRBuild = wrBuild;
    setText(Messages.WRDebugModeAction_Debug_Mode);
    setDescription(Messages.WRDebugModeAction_Build_using_Debug_Flags);
    setToolTipText(Messages.WRDebugModeAction_Build_using_Debug_Flags);
  }
  
  public void run() {
    // The flag is read and then written, so the toggle relies on getDebugMode reporting the
    // current state.
    fWRBuild.setDebugMode(!fWRBuild.getDebugMode());
  }
}
