/*
 * Command handler that opens all shells through the terminal launcher delegate, but only when the
 * internal shell preference is on; otherwise it does nothing.
 */
package com.belretec.pb.ui.actions;

import com.belretec.ui.preferences.ShellPreferenceConstants;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class WROpenAllShellsHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		if(ShellPreferenceConstants.startInternalShell())
		{
			WROpenShellTerminalLauncherDelegate.openAllShells();
		}
		
		// The command yields no result value.
		return null;
	}

}
