/*
 * Command handler that runs the manager's build-enabled-specs action only when that action is
 * enabled.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class WRBuildEnabledSpecsHandler extends AbstractHandler {
    public Object execute(ExecutionEvent event) throws ExecutionException {
    	if(WRBuildActionManager.getInstance().getWRBuildEnabledSpecsAction().isEnabled()) {
    		WRBuildActionManager.getInstance().getWRBuildEnabledSpecsAction().run();
    	}
        return null;
    }
    
    public void setEnabled(Object evaluationContext) {
    	// Mirrors the action's current enabled state onto the handler whenever the framework asks.
    	setBaseEnabled(WRBuildActionManager.getInstance().getWRBuildEnabledSpecsAction().isEnabled());
    }
}
