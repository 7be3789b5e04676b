/*
 * Bridges a command to the shared clean-project action: it runs the action only while the action
 * is enabled, and takes its own enablement from the action, ignoring the evaluation context.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/*
 * Handler that runs the clean project action.
 */
public class WRCleanProjectHandler extends AbstractHandler {

	/**
	 * The enablement check is repeated here, so running the command never runs a disabled action;
	 * the result is always null.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (WRBuildActionManager.getInstance().getWRCleanProjectAction().isEnabled()) {
			WRBuildActionManager.getInstance().getWRCleanProjectAction().run();
		}
		return null;
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		// call isEnabled() from ...Action().
		setBaseEnabled(WRBuildActionManager.getInstance().getWRCleanProjectAction().isEnabled());
	}
}
