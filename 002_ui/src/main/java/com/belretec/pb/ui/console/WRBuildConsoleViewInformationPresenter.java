package com.belretec.pb.ui.console;

import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * Used to present the full text of a build console line in an information
 * control
 * </p>
 */
public class WRBuildConsoleViewInformationPresenter extends InformationPresenter {

	/**
	 * Computes the console information used by the presentation control.
	 */
	private class BuildConsoleInformationProvider implements IInformationProvider, IInformationProviderExtension {

		/**
		 * Converting a null result from getInformation2 to a String throws NullPointerException.
		 */
		public String getInformation(ITextViewer textViewer, IRegion subject) {
			return getInformation2(textViewer, subject).toString();
		}

		/**
		 * The subject is always the whole document line holding the offset, so the hover shows
		 * that full line.
		 */
		public IRegion getSubject(ITextViewer textViewer, int offset) {
			if (textViewer == null)
				return null;
			
			try {
				return textViewer.getDocument().getLineInformationOfOffset(offset);
			} catch (BadLocationException ex) {
				return null;
			}
		}

		public Object getInformation2(ITextViewer textViewer, IRegion subject) {
			if (textViewer == null)
				return null;

			try {
				return textViewer.getDocument().get(subject.getOffset(), subject.getLength());
			} catch (BadLocationException ex) {
				return null;
			}
		}
	}

	/**
	 * <p>
	 * Presentation for Build information.
	 * </p>
	 */
	private static class WRBuildOutputPresenter implements DefaultInformationControl.IInformationPresenter,
			DefaultInformationControl.IInformationPresenterExtension {
		private static final String LINE_DELIM = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

		public WRBuildOutputPresenter() {
		}

		/**
		 * Display is a Drawable, so this overload just forwards to the Drawable version.
		 */
		public String updatePresentation(Display display, String hoverInfo, TextPresentation presentation, int maxWidth,
				int maxHeight) {
			return updatePresentation((Drawable) display, hoverInfo, presentation, maxWidth, maxHeight);
		}

		/**
		 * Reformat information as follow: <br>
		 * Insert a line delimiter after each <b>||</b>, <b>&&</b>, <b>;</b> outside quotes.<br>
		 * Show <b>||</b>, <b>&&</b>, <b>;</b> in bold.<br>
		 * Show quoted values in blue
		 * 
		 * @param drawable the <code>Drawable</code> inside which the displayed text
		 *        should be formatted
		 * @param hoverInfo a string containing information about
		 *        the compiler error
		 * @param presentation
		 *                       the <code>TextPresentation</code> that can be used to set the
		 *                       styles that the text will be displayed with
		 * @param maxWidth the maximal width (in pixels)
		 * @param maxHeight the maximal height (in pixels)
		 * @return the updated text, reformatted
		 */
		public String updatePresentation(Drawable drawable, String hoverInfo, TextPresentation presentation,
				int maxWidth, int maxHeight) {

			// iCurrentIndex tracks positions in formatted rather than in hoverInfo, since
			// delimiters are inserted. For example, with a two-character LINE_DELIM, "a;b" becomes
			// "a;\r\nb" and b is at index 4.
			StringBuffer formatted = new StringBuffer();
			int iLength = hoverInfo.length();
			StringBuffer quoteBuffer = new StringBuffer();
			int iStartStyle = 0;
			int iCurrentIndex = 0;
			for (int iIndex = 0; iIndex < iLength; iIndex++) {
				char ch = hoverInfo.charAt(iIndex);
				formatted.append(ch);
				switch (ch) {
				case '&':
				case '|':
					// A single & or | is copied unchanged; only a doubled one outside quotes is
					// bolded and followed by a line break.
					if (quoteBuffer.length() == 0 && iIndex < iLength - 1 && hoverInfo.charAt(iIndex + 1) == ch) {
						formatted.append(ch);
						formatted.append(LINE_DELIM);
						if (presentation != null) { // mark the char bold
							StyleRange range = new StyleRange();
							range.start = iCurrentIndex;
							range.length = 2;
							range.fontStyle = SWT.BOLD;
							presentation.addStyleRange(range);
						}
						// Skips the second operator character, which was already appended.
						iIndex++; // read the char
						// Two characters, the line delimiter and the second operator character,
						// were appended; the final +1 comes at the loop end.
						iCurrentIndex += LINE_DELIM.length() + 1; // current
						// position
					}
					break;
				case ';':
					if (quoteBuffer.length() == 0) {
						formatted.append(LINE_DELIM);
						if (presentation != null) {
							StyleRange range = new StyleRange();
							range.start = iCurrentIndex;
							range.length = 1;
							range.fontStyle = SWT.BOLD;
							presentation.addStyleRange(range);
						}
						iCurrentIndex += LINE_DELIM.length(); // current
						// position
					}
					break;
				case '"':
				case '\'':
				case '`':
					// quoteBuffer acts as a stack of open quote characters, and any nesting is
					// treated as "inside quotes".
					if (quoteBuffer.length() == 0) {
						quoteBuffer.append(ch);
						iStartStyle = iCurrentIndex;
					} else if (quoteBuffer.charAt(quoteBuffer.length() - 1) == ch) { // end
						// of
						// a
						// quote
						if (presentation != null && quoteBuffer.length() == 1) {
							StyleRange range = new StyleRange();
							range.start = iStartStyle;
							range.length = (iCurrentIndex - iStartStyle) + 1;
							range.foreground = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
							presentation.addStyleRange(range);
						}
						quoteBuffer.deleteCharAt(quoteBuffer.length() - 1);
					} else {
						quoteBuffer.append(ch);
					}
					break;
				default:
					break;
				}
				iCurrentIndex++; // one more char copied
			}
			return formatted.toString();
		}
	}

	/**
	 * <p>
	 * Listens for focus events on both the subject and information controls.
	 * When either loses focus, the information control is hidden unless the
	 * focus moved into the information control.
	 * </p>
	 */
	class Closer implements AbstractInformationControlManager.IInformationControlCloser, FocusListener {

		private Control fSubjectControl = null;
		protected IInformationControl fInformationControlToClose;
		private boolean fIsActive = false;

		public void setSubjectControl(Control control) {
			fSubjectControl = control;
		}

		public void setInformationControl(IInformationControl control) {
			fInformationControlToClose = control;
		}

		/**
		 * Guarded by fIsActive so listeners are never added twice.
		 */
		public void start(Rectangle informationArea) {
			if (fIsActive) {
				return;
			}
			fIsActive = true;

			if (fSubjectControl != null && !fSubjectControl.isDisposed()) {
				fSubjectControl.addFocusListener(this);
			}

			if (fInformationControlToClose != null) {
				fInformationControlToClose.addFocusListener(this);
			}
		}

		public void stop() {
			if (!fIsActive) {
				return;
			}
			fIsActive = false;

			if (fInformationControlToClose != null) {
				fInformationControlToClose.removeFocusListener(this);
			}

			if (fSubjectControl != null && !fSubjectControl.isDisposed()) {
				fSubjectControl.removeFocusListener(this);
			}

		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent focusevent) {
			if (fSubjectControl != null) {
				Display display = fSubjectControl.getDisplay();
				display.asyncExec(new Runnable() {
					public void run() {
						// Focus moving into the information control keeps it open; any other focus
						// change hides it.
						if (fInformationControlToClose == null || !fInformationControlToClose.isFocusControl()) {
							hideInformationControl();
						}
					}
				});
			}
		}
	}

	/**
	 * Each control gets a new WRBuildOutputPresenter, which applies the operator and quote
	 * formatting.
	 */
	protected static IInformationControlCreator getControlCreator() {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, new WRBuildOutputPresenter());
			}
		};
	}

	public WRBuildConsoleViewInformationPresenter(IInformationControlCreator creator) {
		super(creator);
		setInformationProvider(new BuildConsoleInformationProvider(), IDocument.DEFAULT_CONTENT_TYPE);
		// Size limits are 120 by 10 in character units, so the popup stays a bounded text box.
		setSizeConstraints(120, 10, true, true);
		setAnchor(ANCHOR_BOTTOM);
		setMargins(4, 0);
		setCloser(new Closer());
	}

	/**
	 * Negative coordinates are clamped to 0 before and after the superclass computes the location,
	 * so the popup is never placed above or left of the origin.
	 */
	protected Point computeInformationControlLocation(Rectangle subjectArea, Point controlSize) {
		// Ensure top left x,y coordinates of subjectArea are not negative
		if (subjectArea.x < 0) {
			subjectArea.x = 0;
		}
		if (subjectArea.y < 0) {
			subjectArea.y = 0;
		}

		Point location = super.computeInformationControlLocation(subjectArea, controlSize);

		// Ensure top left x,y coordinates of computed location are not negative
		if (location.x < 0) { 
			location.x = 0;
		}
		if (location.y < 0) {
			location.y = 0;
		}

		return location;
	}
}
