/*
 * Bridges a command to the shared clean-folder action: it runs the action only while the action is
 * enabled, and takes its own enablement from the action, ignoring the evaluation context.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/*
 * Handler that cleans the selected folder.
 */
public class WRCleanFolderHandler extends AbstractHandler {

	/**
	 * The enablement check is repeated here, so running the command never runs a disabled action;
	 * the result is always null.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (WRBuildActionManager.getInstance().getWRCleanFolderAction().isEnabled()) {
			WRBuildActionManager.getInstance().getWRCleanFolderAction().run();
		}
		return null;
	}
	
	@Override
	public void setEnabled(Object evaluationContext) {
		// call isEnabled() from ...Action().
		setBaseEnabled(WRBuildActionManager.getInstance().getWRCleanFolderAction().isEnabled());
	}

}
