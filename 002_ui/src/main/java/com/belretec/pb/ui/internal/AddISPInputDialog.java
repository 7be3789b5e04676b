/*
 * An input dialog whose text field can be filled by typing or through an extra Browse button that
 * opens a directory chooser. A chosen directory is rewritten with a message-defined pattern
 * replacement, optionally prefixed, and written into the text field. Call setUsePrefixOnBrowse
 * before the user browses for it to take effect. getValue post-processes the entered text: it
 * offers to replace backslashes, then passes the result to the build tab's environment-variable
 * backslash check.
 */
package com.belretec.pb.ui.internal;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.properties.build.WRAbstractBuildPropertyTab;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class AddISPInputDialog extends InputDialog {

	private boolean fUsePrefixOnBrowse = true;//should return string be prefixed by $(WIND_ISP_BASE)
	private IWRBuildInterfaces.IBuildInfo fBuildInfo;
// return current workspace location
	private String fStartBroseLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();

	/**
	 * Offset from CLIENT_ID so the Browse id cannot clash with the standard OK and Cancel ids
	 * handled by the base dialog.
	 */
	private static final int BROWSE_ID = IDialogConstants.CLIENT_ID + 1;

	public AddISPInputDialog(Shell parentShell, String dialogTitle,	String dialogMessage, String initialValue,
			IInputValidator validator, String browseLoc, IWRBuildInterfaces.IBuildInfo buildInfo) {
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
		fBuildInfo = buildInfo;
		// A null browse location keeps the workspace root location as the chooser's starting
		// directory.
		if (browseLoc != null)
		    fStartBroseLoc = browseLoc;
	}

	/**Specifies whether returnedvalue should be prefixed by the $(WIND_ISP_BASE)
	 * @param bUse
	 */
	public void setUsePrefixOnBrowse(boolean bUse) {
		fUsePrefixOnBrowse = bUse;
	}

	/**
	 * Browse is created before calling super, so it is placed ahead of OK and Cancel in the button
	 * bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create browse button
		createButton(parent, BROWSE_ID, Messages.AddISPInputDialog_0, false);
		// create OK and Cancel buttons by default
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Return value from text widget. If it contains '\', the user is asked whether to replace them.
	 *
	 * @see org.eclipse.jface.dialogs.Dialog#getValue()
	 */
	@Override
	public String getValue() {
		String incPath = super.getValue();
		// An empty value skips both the question and the backslash check and is returned
		// unchanged.
		if (incPath.length() > 0) {
			// The question is asked only when a backslash is present; declining leaves the text as
			// typed. Every call to getValue can show this dialog again.
			if (incPath.indexOf('\\') != -1
				&& MessageDialog.openQuestion(getShell(), Messages.AddISPInputDialog_1, Messages.AddISPInputDialog_2))
				incPath = incPath.replaceAll(Messages.AddISPInputDialog_3, Messages.AddISPInputDialog_4);
			// Runs whether or not the replacement was accepted; its return value, if any, is not
			// used.
			WRAbstractBuildPropertyTab.checkEnvVarWindowsBackslash(incPath, fBuildInfo, getShell(), Messages.AddISPInputDialog_1);
		}
		return incPath;
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == BROWSE_ID) {
		    DirectoryDialog dialog = new DirectoryDialog(super.getShell());
		    dialog.setText(Messages.AddISPInputDialog_5);
		    dialog.setFilterPath(fStartBroseLoc);

		    String dir = dialog.open();
		    // The chooser returns null on cancel, so the text field is left untouched in that
		    // case.
		    if (dir != null && dir.length() != 0) {
		    	if (fUsePrefixOnBrowse)
		    		this.getText().setText(
		    			Messages.AddISPInputDialog_6 + dir.replaceAll(Messages.AddISPInputDialog_7, Messages.AddISPInputDialog_8));
		    	else
		    		this.getText().setText(
		    			dir.replaceAll(Messages.AddISPInputDialog_7, Messages.AddISPInputDialog_8));
		    }
		}
		// Also reached for Browse; the base implementation acts only on OK and Cancel, so the
		// dialog stays open.
		super.buttonPressed(buttonId);
	}
}
