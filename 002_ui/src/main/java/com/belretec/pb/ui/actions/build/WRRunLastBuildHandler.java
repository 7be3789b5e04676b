/*
 * Command handler that reruns the most recent build through the plugin's console manager.
 * Execution and enablement both depend on the manager reporting that a last build can be run.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.console.IWRBuildConsoleManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * The Workbench Handler for the WRRunLastBuildAction.
 * 
 */
public class WRRunLastBuildHandler extends AbstractHandler {

	/**
	 * Creates a new instance of WRRunLastBuildHandler.
	 */
	public WRRunLastBuildHandler() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWRBuildConsoleManager console = UIProjectBuildPlugin.getDefault()
				.getConsoleManager();
		// The check is repeated at execution, so nothing runs when no last build is available. The
		// result is always null.
		if (console.canRunLastBuild()) {
			console.runLastBuildAction(0);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.commands.AbstractHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
	    IWRBuildConsoleManager console = UIProjectBuildPlugin.getDefault()
	        .getConsoleManager();
	    // isEnabled is overridden rather than cached, so each query asks the console manager again
	    // and also respects the base enabled flag.
	    if (super.isEnabled() && console.canRunLastBuild()) {
	      return true;
	    } else {
	      return false;
	    }
	}
}
