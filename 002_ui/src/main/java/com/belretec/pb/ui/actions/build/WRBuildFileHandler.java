/*
 * Command handler that runs the file build action when it is enabled, otherwise runs the UDP file
 * build action if that one is enabled, and does nothing when neither is; it always returns null.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.internal.WRBuildEnabledTester;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class WRBuildFileHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Prefer the file build action; fall back to the UDP file build action.
		if(WRBuildEnabledTester.getBuildFileAction().isEnabled())
			WRBuildEnabledTester.getBuildFileAction().run();
		else if(WRBuildEnabledTester.getBuildUDPFileAction().isEnabled())
			WRBuildEnabledTester.getBuildUDPFileAction().run();
		
		return null;
	}
}
