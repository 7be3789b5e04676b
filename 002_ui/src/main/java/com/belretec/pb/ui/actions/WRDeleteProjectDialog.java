package com.belretec.pb.ui.actions;

import com.belretec.pb.ui.nls.Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether to delete the given projects, and whether their contents on
 * disk are deleted too (not by default).
 */
public class WRDeleteProjectDialog extends MessageDialog {

	/**
	 * Used only for the wording of the delete-contents choice.
	 */
	private final IResource[] fProjects;
	/** Whether the contents are deleted; kept after the dialog closed. */
	private boolean fDeleteContent = false;

	/**
	 * Creates the dialog.
	 *
	 * @param parentShell the parent shell
	 * @param projects the projects to delete
	 */
	public WRDeleteProjectDialog(Shell parentShell, IResource[] projects) {
		// With one project, the title and question name it; otherwise the question gives the
		// count. Yes, at index 0, is the default button.
		super(parentShell, projects.length == 1 ? Messages.WRDeleteResourceAction_titleProject1 : Messages.WRDeleteResourceAction_titleProjectN, null,
				projects.length == 1 ? NLS.bind(Messages.WRDeleteResourceAction_confirmProject1, projects[0].getName())
						: NLS.bind(Messages.WRDeleteResourceAction_confirmProjectN, Integer.valueOf(projects.length)),
				MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
		fProjects = projects;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		Button deleteButton = new Button(composite, SWT.RADIO);
		if (fProjects.length == 1) {
			// A project without a location is named instead of a path.
			deleteButton.setText(NLS.bind(Messages.WRDeleteResourceAction_deleteContents1, fProjects[0].getLocation() == null ? fProjects[0].getName() : fProjects[0].getLocation().toOSString()));
		} else {
			deleteButton.setText(Messages.WRDeleteResourceAction_deleteContentsN);
		}
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also notifies the radio that loses the selection, so choosing keep resets
				// this to false.
				fDeleteContent = ((Button) e.widget).getSelection();
			}
		});
		Button keepButton = new Button(composite, SWT.RADIO);
		keepButton.setText(Messages.WRDeleteResourceAction_doNotDeleteContents);
		// Keep starts selected, matching the initial fDeleteContent of false.
		keepButton.setSelection(true);
		return composite;
	}

	/**
	 * Returns whether the user chose to delete the project contents on disk.
	 *
	 * @return <code>true</code> to delete the contents
	 */
	public boolean getDeleteContent() {
		return fDeleteContent;
	}
}
