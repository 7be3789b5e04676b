/* Stand-in for the vendor's UI plug-in's WRFormBrowser: a scrolled, read-only viewer of form text. */
package com.belretec.ui.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Read-only viewer of text. Text that starts with a tag, <code>&lt;form&gt;</code> or a paragraph, is
 * shown as form markup (paragraphs, bold, links), any other text as plain text with its URLs as
 * links.
 */
public class WRFormBrowser {

	private static final String FORM_TAG = "<form>"; //$NON-NLS-1$

	private final int fStyle;
	private ScrolledFormText fScrolledText;
	private FormText fFormText;

	/**
	 * Creates the viewer; the widget is made by {@link #createControl(Composite)}.
	 *
	 * @param style SWT style bits of the scrolled area, e.g. <code>SWT.BORDER | SWT.V_SCROLL</code>
	 */
	public WRFormBrowser(int style) {
		fStyle = style;
	}

	/**
	 * Creates the widget.
	 *
	 * @param parent the parent
	 */
	public void createControl(Composite parent) {
		fScrolledText = new ScrolledFormText(parent, fStyle, false);
		fFormText = new FormText(fScrolledText, SWT.NONE);
		fScrolledText.setFormText(fFormText);
		fScrolledText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		fFormText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	/**
	 * Returns the widget.
	 *
	 * @return the control made by {@link #createControl(Composite)}
	 */
	public Control getControl() {
		return fScrolledText;
	}

	/**
	 * Shows a text.
	 *
	 * @param text form markup or plain text
	 */
	public void setText(String text) {
		// Form markup may come without its <form> wrapper, as paragraphs.
		boolean markup = text.startsWith("<"); //$NON-NLS-1$
		fFormText.setText(markup && !text.startsWith(FORM_TAG) ? FORM_TAG + text + "</form>" : text, markup, true); //$NON-NLS-1$
		fScrolledText.reflow(true);
	}
}
