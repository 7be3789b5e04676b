/*
 * Saves the build console's full text to a file the user picks. run opens a save dialog that
 * defaults to Build.log in the workspace root folder. It repeats until the user picks a file that
 * is new or confirmed for overwrite, then writes the text in one go. Cancelling either dialog ends
 * run without writing anything.
 */
package com.belretec.pb.ui.console;

import com.belretec.pb.ui.nls.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Implementation of the Save Output action
 * </p>
 */
public class WRSaveBuildConsoleAction extends Action {
	private WRBuildConsoleView fConsoleView;

	public WRSaveBuildConsoleAction(WRBuildConsoleView console) {
		super(Messages.WRSaveBuildConsoleAction_label);
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ETOOL_SAVEAS_EDIT));
		setHoverImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ETOOL_SAVEAS_EDIT));
		setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ETOOL_SAVEAS_EDIT_DISABLED));
		setToolTipText(Messages.WRSaveBuildConsoleAction_tooltip);
		fConsoleView = console;
	}

	public void run() {
		// get the save as dialog
		final Shell shell = fConsoleView.getSite().getShell();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(Messages.WRSaveBuildConsoleAction_Save_Build_Ouput);
		dialog.setFilterExtensions(new String[] { "*.log", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.setFilterNames(new String[] { "Build Console Log Files (*.log)", "All Files (*.*)" });  //$NON-NLS-1$ //$NON-NLS-2$
		dialog.setFileName("Build.log"); //$NON-NLS-1$
		dialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());

		// prompt for file name
		File outFile = null;
		// The loop repeats only when the user answers No to overwriting; the null file makes the
		// same save dialog open again.
		while (outFile == null) {
			String res = dialog.open();
			if (res == null) {
				return;
			}
			outFile = new File(res);
			// handle file existing
			if (outFile.exists()) {
				String[] buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
						IDialogConstants.CANCEL_LABEL };
				String question = NLS.bind(Messages.WRBuildConsoleManager_SaveAsDialog_overwriteQuestion,
						new Object[] { outFile.toString() });
				// Yes is the default button at index 0, and the switch below relies on the order
				// of the buttons array.
				MessageDialog msgDialog = new MessageDialog(shell, Messages.WRBuildConsoleManager_Question, null, question, MessageDialog.QUESTION,
						buttons, 0);
				int overwrite = msgDialog.open();
				switch (overwrite) {
				case 0: // yes
					break;
				case 1: // no
					outFile = null;
					break;
				// Cancel, or any other result from closing the question dialog, ends the save.
				default:
					return;
				}
			}
		}

		// write the file
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(outFile);
			// getBytes uses the JVM's default charset, so the file's encoding of non-ASCII console
			// text depends on the platform.
			stream.write(fConsoleView.getText().getBytes());
			stream.flush();
		} catch (FileNotFoundException e) {
			// Only a file that cannot be opened is reported to the user; an IOException while
			// writing shows no dialog, and the stream is closed in finally in both cases.
			String msg =  Messages.WRSaveBuildConsoleAction_An_error_occured_while_saving_the_Build_Ouput + e.getMessage();
			MessageDialog.openError(shell, Messages.WRSaveBuildConsoleAction_Save_Build_Ouput, msg);
		} catch (IOException e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
				}
			}
		}
	}
}
