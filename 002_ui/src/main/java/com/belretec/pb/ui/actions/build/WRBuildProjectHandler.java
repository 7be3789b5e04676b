/*
 * Command handler that mirrors the enabled state of the shared project build action from
 * WRBuildActionManager and runs that action only when it is enabled.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class WRBuildProjectHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(WRBuildActionManager.getInstance().getWRBuildProjectAction().isEnabled())
			WRBuildActionManager.getInstance().getWRBuildProjectAction().run();
		
		return null;
	}
	
	@Override
	public void setEnabled(Object evaluationContext) {
		// Recomputed on each evaluation so that the command follows the action's current enabled
		// state.
		setBaseEnabled(WRBuildActionManager.getInstance().getWRBuildProjectAction().isEnabled());
	}
}
