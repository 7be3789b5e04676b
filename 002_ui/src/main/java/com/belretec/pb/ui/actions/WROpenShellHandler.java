/*
 * Command handler that passes the current selection from each execution event to a single
 * WROpenShellAction, which runs in forced selection mode.
 */
package com.belretec.pb.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class WROpenShellHandler extends AbstractHandler {

	WROpenShellAction fOpenShellAction = new WROpenShellAction();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		fOpenShellAction.run(HandlerUtil.getCurrentSelection(event));
		return null;
	}
}
