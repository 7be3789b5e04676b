/* Stand-in for the vendor's UI plug-in's NoteCompositeHelper: builds a bold "Note:" title with a wrapped message. */
package com.belretec.ui.swt;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Creates note composites like <code>PreferencePage.createNoteComposite</code>, for any parent.
 */
public final class NoteCompositeHelper {

	/** Title of a note. */
	public static final String NOTE_LABEL = "Note:"; //$NON-NLS-1$

	private NoteCompositeHelper() {
	}

	/**
	 * Creates a composite with a bold title and a wrapped message, in a two-column grid that fills
	 * the width of the parent's grid.
	 *
	 * @param font the font of the message
	 * @param parent the parent
	 * @param title the title, usually {@link #NOTE_LABEL}
	 * @param message the message
	 * @return the composite
	 */
	public static Composite createNoteComposite(Font font, Composite parent, String title, String message) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		composite.setFont(font);

		Label titleLabel = new Label(composite, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
		titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		Label messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setFont(font);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.widthHint = 300;
		messageLabel.setLayoutData(data);
		return composite;
	}
}
