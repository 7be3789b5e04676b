package com.belretec.pb.ui.actions;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;

/**
 * Copies workspace resources, or files and folders of the file system, into
 * a container, asking the user about name collisions and overwrites.
 */
public class WRCopyFilesAndFoldersOperation extends CopyFilesAndFoldersOperation {

	/**
	 * Creates the operation.
	 *
	 * @param shell the shell for the questions and the progress
	 */
	public WRCopyFilesAndFoldersOperation(Shell shell) {
		super(shell);
	}
}
