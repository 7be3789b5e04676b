/*
 * Command handler that opens the Build Order preferences through one action instance shared by
 * every handler instance, then returns null.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class WRBuildOrderHandler extends AbstractHandler {
	
	private static WRBuildOrderAction fAction = new WRBuildOrderAction();
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		fAction.run();
		
		return null;
	}
}
