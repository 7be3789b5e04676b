/*
 * A folder clean action that passes 15 to the WRBuildFolderAction constructor and sets
 * clean-specific label and tooltip.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.nls.Messages;

import org.eclipse.jface.window.IShellProvider;

public class WRCleanFolderAction extends WRBuildFolderAction
{
	public WRCleanFolderAction(IShellProvider provider)
	{
		super(provider, 15);
		setText(Messages.WRBuildActions_Clean_Folder);
		setToolTipText(Messages.WRBuildActions_Build_clean_in_selected_Folder);
	}
}
