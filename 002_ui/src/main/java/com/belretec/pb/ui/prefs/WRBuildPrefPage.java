/*
 * Lets the user edit the build console's preferences (console-on-top level, clearing, line wrap,
 * buffer size) and its logging to file, keeping a working copy of each value in a field. init
 * loads the fields from the plugin's preference store; createContents builds SWT widgets seeded
 * from those fields, so init must have filled them first. Listeners on each widget write user
 * edits straight back into the fields, and verify listeners filter keystrokes and show warnings.
 * performDefaults refills the fields and widgets from the store's defaults, and performOk clamps
 * the numeric fields into range and writes them all back under the same keys init reads.
 */
package com.belretec.pb.ui.prefs;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Each setting pairs a value field with its widgets; only the value fields are read by performOk,
 * so every widget edit must reach its field through a listener.
 */
public class WRBuildPrefPage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Selection index of the console-on-top combo, matching the order its three items are added:
	 * 0, 1 and 2.
	 */
	protected int fBringConsoleOnTopLevel;
	protected Combo fBringConsoleOnTopLevelCombo = null;
	protected org.eclipse.swt.widgets.Label fBringConsoleOnTopLevelLabel = null;
	
	protected boolean fClearConsole;
	protected Button fClearConsoleBtn = null;
	
	/**
	 * Console size typed by the user; clamped to 20..500000 on focus loss and again on OK.
	 */
	protected int fConsoleSize;
	protected Text fConsoleSizeText = null;
	
	protected boolean fbLineWrap;
	protected Button fLineWrapBtn = null;
	/**
	 * Line wrap width; the verify listener refuses values over 5000, and focus loss and OK raise
	 * anything below 80 to 80.
	 */
	protected int fLineWrapSize;
	protected Label fLineWrapDesc = null;
	protected Text fLineWrapText = null;
	
	protected boolean fLogToFile;
	protected Button fLogToFileBtn = null;
	protected Group fLogFileSettings = null;
	protected String fLogFileLocation;
	protected Label fLogFileLocationDesc = null;
	protected Text fLogFileLocationText = null;
	protected Button fLogFileLocationBrowse = null;
	/**
	 * Maximum log file size as a long; typing is capped at 1000000, and OK raises values below 1
	 * to 1.
	 */
	protected long fMaxLogFileSize;
	protected Label fMaxLogFileSizeDesc = null;
	protected Text fMaxLogFileSizeText = null;

	@Override
	protected Control createContents(Composite parent) {
		// Sets up dialog-unit conversion from the parent's font before any widget is sized.
		initializeDialogUnits(parent);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		// Two-column row with zero margins so the label and combo line up with the rest of the
		// page's left edge.
		Composite compConsoleOnTop = new Composite(composite, SWT.NONE);
		GridLayout glcompConsoleOnTop = new GridLayout(2, false);
		glcompConsoleOnTop.marginWidth = 0;
		glcompConsoleOnTop.marginHeight = 0;
		compConsoleOnTop.setLayout(glcompConsoleOnTop);
		compConsoleOnTop.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fBringConsoleOnTopLevelLabel = new Label(compConsoleOnTop, SWT.NONE);
		fBringConsoleOnTopLevelLabel.setText(Messages.WRBuildPrefPage_Bring_console_on_top_label);
		fBringConsoleOnTopLevelCombo = new Combo(compConsoleOnTop, SWT.DROP_DOWN | SWT.READ_ONLY);
		fBringConsoleOnTopLevelCombo.add(Messages.WRBuildPrefPage_Bring_console_on_top_never, 0);
		fBringConsoleOnTopLevelCombo.add(Messages.WRBuildPrefPage_Bring_console_on_top_always, 1);
		fBringConsoleOnTopLevelCombo.add(Messages.WRBuildPrefPage_Bring_console_on_top_error, 2);
		// Uses the index loaded by init, so the combo opens showing the stored level.
		fBringConsoleOnTopLevelCombo.select(fBringConsoleOnTopLevel);
		fBringConsoleOnTopLevelCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		fBringConsoleOnTopLevelCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (event.getSource() instanceof Combo) {
					fBringConsoleOnTopLevel = fBringConsoleOnTopLevelCombo.getSelectionIndex();
				}
			}
		});
		
		fClearConsoleBtn = new Button(composite, SWT.CHECK);
		fClearConsoleBtn.setText(Messages.WRBuildPrefPage_Clear_Console);
		fClearConsoleBtn.setSelection(fClearConsole);
		fClearConsoleBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (event.getSource() instanceof Button) {
					fClearConsole = fClearConsoleBtn.getSelection();
				}
			}
		});
		fClearConsoleBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fLineWrapBtn = new Button(composite, SWT.CHECK);
		fLineWrapBtn.setText(Messages.WRBuildPrefPage_Wrap_Lines);
		fLineWrapBtn.setSelection(fbLineWrap);
		fLineWrapBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (event.getSource() instanceof Button) {
					fbLineWrap = fLineWrapBtn.getSelection();
					// The wrap-width label and text are only editable while wrapping is on; null
					// and disposed checks guard against the listener firing before those widgets
					// exist or after they are gone.
					if( fLineWrapDesc != null && !fLineWrapDesc.isDisposed() ) {
						fLineWrapDesc.setEnabled(fbLineWrap);
					}
					if( fLineWrapText != null && !fLineWrapText.isDisposed() ) {
						fLineWrapText.setEnabled(fbLineWrap);
					}
				}
			}
		});
		fLineWrapBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite compConsoleSizes = new Composite(composite, SWT.NONE);
		GridLayout glCompConsoleSizes = new GridLayout(2, false);
		glCompConsoleSizes.marginWidth = 0;
		glCompConsoleSizes.marginHeight = 0;
		compConsoleSizes.setLayout(glCompConsoleSizes);
		compConsoleSizes.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fLineWrapDesc = new Label(compConsoleSizes, SWT.NONE);
		fLineWrapDesc.setText(Messages.WRBuildPrefPage_Wrap_Lines_Text);
		fLineWrapDesc.setEnabled(fbLineWrap);
		fLineWrapDesc.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		fLineWrapText = new Text(compConsoleSizes, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
		fLineWrapText.setText(String.valueOf(fLineWrapSize));
		fLineWrapText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fLineWrapText.setEnabled(fbLineWrap);
		// Runs on every change, so the field can briefly hold a value under 80 (or 0 for an empty
		// box) until focus leaves or OK is pressed.
		fLineWrapText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String size = fLineWrapText.getText();
				if( size.length() > 0 ) {
					try {
						fLineWrapSize = Integer.parseInt(size);
					}
					catch( NumberFormatException ex ) {
						fLineWrapSize = 0;
					}
				}
				else {
					fLineWrapSize = 0;
				}
			}
		});
		// On leaving the box the text is reparsed and raised to 80 if lower; for example typing 40
		// and tabbing away shows and stores 80.
		fLineWrapText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				if ((fLineWrapText != null) && !fLineWrapText.isDisposed()) {
					String size = fLineWrapText.getText();
					if( size.length() > 0 ) {
						try {
							fLineWrapSize = Integer.parseInt(size);
						}
						catch( NumberFormatException ex ) {
							fLineWrapSize = 0;
						}
					}
					else {
						fLineWrapSize = 0;
					}
					
					if( fLineWrapSize < 80 ) {
						fLineWrapSize = 80;
						// This setText fires the modify listener, which reparses the same value,
						// so the field and the box stay equal.
						fLineWrapText.setText(String.valueOf(fLineWrapSize));
					}
				}
			}
		});
		fLineWrapText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Refuses the edit if the inserted text holds any non-digit; a pure deletion has
				// empty text and passes this loop.
				for (int i = 0; i < e.text.length(); i++) {
					if ( '0' > e.text.charAt(i) || e.text.charAt(i) > '9') {
						e.doit = false;
						return;
					}
				}
				// Builds the text as it would look after the edit by splicing the insertion over
				// start..end; for example "120" with "2" (start 1, end 2) replaced by "5" gives
				// "150".
				Text text = (Text) e.widget;
				StringBuffer fulltext = new StringBuffer(text.getText());
				fulltext.replace(e.start, e.end, e.text);
				
				// An emptied box is allowed and leaves the current message as it is.
				if( fulltext.length() > 0 ) {
					try {
						long number = Long.parseLong(fulltext.toString());
						// Values over 5000 are refused outright, while values below 80 only warn,
						// since a user typing "100" passes through "1" and "10" first.
						if (number > 5000) {
							e.doit = false;
						} 
						else {
							if( number < 80 ) {
								setMessage(Messages.WRBuildPrefPage_Error_Minimum_LineWrap_Size, IMessageProvider.WARNING);
							}
							else {
								setMessage(null);
							}
						}
					}
					catch (NumberFormatException ex) {
						// too large for a long; ignore
					}
				}
			}
		});
		
		// This label is not kept in a field, so it stays enabled whatever the wrap setting is.
		Label descSize = new Label(compConsoleSizes, SWT.NONE);
		descSize.setText(Messages.WRBuildPrefPage_Console_Size);
		
		fConsoleSizeText = new Text(compConsoleSizes, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
		fConsoleSizeText.setText(String.valueOf(fConsoleSize));
		fConsoleSizeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fConsoleSizeText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String size = fConsoleSizeText.getText();
				if( size.length() > 0 ) {
					try {
						fConsoleSize = Integer.parseInt(size);
					}
					catch( NumberFormatException ex ) {
						fConsoleSize = 0;
					}
				}
				else {
					fConsoleSize = 0;
				}
			}
		});
		// Same reparse as the modify listener, then clamps into 20..500000 and writes the clamped
		// value back to the box.
		fConsoleSizeText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if ((fConsoleSizeText != null) && !fConsoleSizeText.isDisposed()) {
					String size = fConsoleSizeText.getText();
					if( size.length() > 0 ) {
						try {
							fConsoleSize = Integer.parseInt(size);
						}
						catch( NumberFormatException e ) {
							fConsoleSize = 0;
						}
					}
					else {
						fConsoleSize = 0;
					}
					
					// For example 10 becomes 20 and 600000 becomes 500000; values already in range
					// leave the text untouched.
					if( fConsoleSize < 20 || fConsoleSize > 500000 ) {
						if( fConsoleSize > 500000 ) {
							fConsoleSize = 500000;
						}
						else {
							fConsoleSize = 20;
						}
						fConsoleSizeText.setText(String.valueOf(fConsoleSize));
					}
				}
			}
		});
		fConsoleSizeText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				for (int i = 0; i < e.text.length(); i++) {
					if ( '0' > e.text.charAt(i) || e.text.charAt(i) > '9') {
						e.doit = false;
						return;
					}
				}
				Text text = (Text) e.widget;
				StringBuffer fulltext = new StringBuffer(text.getText());
				fulltext.replace(e.start, e.end, e.text);
				
				if( fulltext.length() > 0 ) {
					try {
						long number = Long.parseLong(fulltext.toString());
						// Sizes over 500000 only warn and are clamped later, but anything above
						// Integer.MAX_VALUE is refused so the int field can always hold what the
						// box shows.
						if (number > 500000) {
							setMessage(Messages.WRBuildPrefPage_Error_Maximum_Console_Size, IMessageProvider.WARNING);
							if( number > Integer.MAX_VALUE ) {
								e.doit = false;
							}
						}
						else if (number < 20) {
							setMessage(Messages.WRBuildPrefPage_Error_Minimum_Console_Size, IMessageProvider.WARNING);
						}
						else {
							setMessage(null);
						}
					}
					catch (NumberFormatException ex) {
						// too large for a long; ignore
					}
				}
			}
		});
		
		// Empty label used as vertical space between the console settings and the log settings.
		Label sepCConsole = new Label(composite, SWT.NONE);
		sepCConsole.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fLogToFileBtn = new Button(composite, SWT.CHECK);
		fLogToFileBtn.setText(Messages.WRBuildPrefPage_Log_To_File);
		fLogToFileBtn.setSelection(fLogToFile);
		fLogToFileBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (event.getSource() instanceof Button) {
					fLogToFile = fLogToFileBtn.getSelection();
					// Switches the log settings group and each of its child widgets together with
					// the checkbox.
					if( fLogFileSettings != null && !fLogFileSettings.isDisposed() ) {
						fLogFileSettings.setEnabled(fLogToFile);
					}
					if( fLogFileLocationDesc != null && !fLogFileLocationDesc.isDisposed() ) {
						fLogFileLocationDesc.setEnabled(fLogToFile);
					}
					if( fLogFileLocationText != null && !fLogFileLocationText.isDisposed() ) {
						fLogFileLocationText.setEnabled(fLogToFile);
					}
					if( fLogFileLocationBrowse != null && !fLogFileLocationBrowse.isDisposed() ) {
						fLogFileLocationBrowse.setEnabled(fLogToFile);
					}
					if( fMaxLogFileSizeDesc != null && !fMaxLogFileSizeDesc.isDisposed() ) {
						fMaxLogFileSizeDesc.setEnabled(fLogToFile);
					}
					if( fMaxLogFileSizeText != null && !fMaxLogFileSizeText.isDisposed() ) {
						fMaxLogFileSizeText.setEnabled(fLogToFile);
					}
				}
			}
		});
		fLogToFileBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Three columns hold the location label, path text and Browse button; the size label and
		// text fill the next row.
		fLogFileSettings = new Group(composite, SWT.SHADOW_ETCHED_IN);
		fLogFileSettings.setText(Messages.WRBuildPrefPage_Console_LogFileSettings);
		fLogFileSettings.setLayout(new GridLayout(3, false));
		fLogFileSettings.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fLogFileSettings.setEnabled(fLogToFile);
		
		fLogFileLocationDesc = new Label(fLogFileSettings, SWT.NONE);
		fLogFileLocationDesc.setText(Messages.WRBuildPrefPage_Console_LogFileLocation);
		fLogFileLocationDesc.setEnabled(fLogToFile);
		
		fLogFileLocationText = new Text(fLogFileSettings, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
		fLogFileLocationText.setText(fLogFileLocation);
		fLogFileLocationText.setEnabled(fLogToFile);
		GridData gdLogFileLocationText = new GridData(GridData.FILL_HORIZONTAL);
		gdLogFileLocationText.widthHint = 150;
		fLogFileLocationText.setLayoutData(gdLogFileLocationText);
		fLogFileLocationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// A non-empty path is stored and the page is marked invalid while no file or
				// directory exists there; an emptied box changes neither the field nor the page's
				// validity.
				String location = fLogFileLocationText.getText();
				if( location.length() > 0 ) {
					fLogFileLocation = location;
					File logFileCheck = new File(fLogFileLocation);
					if( !logFileCheck.exists() ) {
						setErrorMessage(Messages.WRBuildPrefPage_Error_LogFileLocation);
						setValid(false);
					}
					else {
						setErrorMessage(null);
						setValid(true);
					}
				}
			}
		});
		
		fLogFileLocationBrowse = new Button(fLogFileSettings, SWT.PUSH);
		fLogFileLocationBrowse.setText(Messages.WRBuildPrefPage_Console_LogFileLocation_Browse);
		fLogFileLocationBrowse.setEnabled(fLogToFile);
		fLogFileLocationBrowse.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		fLogFileLocationBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (event.getSource() instanceof Button) {
					// The dialog opens at the current location; a chosen directory is put into the
					// text box, whose modify listener then stores and checks it, and a cancelled
					// dialog (null) leaves everything unchanged.
					DirectoryDialog dialog = new DirectoryDialog(WRBuildPrefPage.this.getControl().getShell());
					dialog.setMessage(Messages.WRBuildPrefPage_Console_LogFileLocation_Browse_Text);
					dialog.setFilterPath(fLogFileLocation);
					String result = dialog.open();
					if (result != null) {
						fLogFileLocationText.setText(result);
					}
				}
			}
		});
		
		fMaxLogFileSizeDesc = new Label(fLogFileSettings, SWT.NONE);
		fMaxLogFileSizeDesc.setText(Messages.WRBuildPrefPage_Console_LogFileMaxSize);
		fMaxLogFileSizeDesc.setEnabled(fLogToFile);
		
		fMaxLogFileSizeText = new Text(fLogFileSettings, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
		fMaxLogFileSizeText.setText(String.valueOf(fMaxLogFileSize));
		fMaxLogFileSizeText.setEnabled(fLogToFile);
		fMaxLogFileSizeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fMaxLogFileSizeText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Parsed as a long; the verify listener below keeps the box to digits no larger
				// than 1000000.
				String size = fMaxLogFileSizeText.getText();
				if( size.length() > 0 ) {
					fMaxLogFileSize = Long.parseLong(size);
				}
				else {
					fMaxLogFileSize = 0;
				}
			}
		});
		fMaxLogFileSizeText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				for (int i = 0; i < e.text.length(); i++) {
					if ( '0' > e.text.charAt(i) || e.text.charAt(i) > '9') {
						e.doit = false;
						return;
					}
				}
				Text text = (Text) e.widget;
				StringBuffer fulltext = new StringBuffer(text.getText());
				fulltext.replace(e.start, e.end, e.text);
				// The spliced text is checked as for the other boxes: over 1000000 is refused and
				// 0 only warns until OK raises it to 1.
				if( fulltext.length() > 0 ) {
					try {
						long number = Long.parseLong(fulltext.toString());
						if (number > 1000000) {
							e.doit = false;
						} 
						else if (number < 1) {
							setMessage(Messages.WRBuildPrefPage_Error_Maximum_File_Size, IMessageProvider.WARNING);
						}
						else {
							setMessage(null);
						}
					}
					catch (NumberFormatException ex) {
						// too large for a long; ignore
					}
				}
			}
		});

		// Applies the dialog font to every control built above, so it runs after all of them are
		// created.
		Dialog.applyDialogFont(composite);
		
		// Attaches the page's context help id to the parent so the help key opens the console
		// preferences topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.belretec.pb.ui.build_console_prefs_context");
        
		return composite;
	}
	
	/** 
	 * Computes the size of an image to be an icon-size for this window.
	 * 
	 * @param window Control
	 * @return Point
	 */
	protected Point computeImageSize(Control window) {
		// Measures the default JFace font's line height with a GC, which is disposed as soon as
		// the height is read; the width is three heights minus 6, e.g. height 16 gives a 42x16
		// point.
		GC gc = new GC(window);
		Font f = JFaceResources.getFontRegistry().get(
					JFaceResources.DEFAULT_FONT);
		gc.setFont(f);
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		Point p = new Point(height * 3 - 6, height);	
		return p;
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// Fills the working copy from the stored values; these keys must match the ones written in
		// performOk and read in performDefaults.
		IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
		
		fBringConsoleOnTopLevel = store.getInt("wrbuild.bringconsoleontoplevel");
		fClearConsole = store.getBoolean("wrbuild.clearconsole");
		fbLineWrap = store.getBoolean("wrbuild.consolelinewrap");
		fLineWrapSize = store.getInt("wrbuild.consolelinewrapsize");
		
		fConsoleSize = store.getInt("wrbuild.consolesize");
		fLogToFile = store.getBoolean("wrbuild.consolelogtofile");
		fLogFileLocation = store.getString("wrbuild.consolelogfilelocation");
		fMaxLogFileSize = store.getLong("wrbuild.consolelogfilemaxsize");
	}
	
	@Override
	protected void performDefaults() {
		// Takes the store's default values, not the stored ones, and pushes each into its widget
		// when the widget exists; null checks allow this before createContents has run.
		IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
		
		fBringConsoleOnTopLevel = store.getDefaultInt("wrbuild.bringconsoleontoplevel");
		if( fBringConsoleOnTopLevelCombo != null ) {
			fBringConsoleOnTopLevelCombo.select(fBringConsoleOnTopLevel);
		}
		
		fClearConsole = store.getDefaultBoolean("wrbuild.clearconsole");
		if( fClearConsoleBtn != null ) {
			fClearConsoleBtn.setSelection(fClearConsole);
		}
		
		fConsoleSize = store.getDefaultInt("wrbuild.consolesize");
		if( fConsoleSizeText != null ) {
			// Setting the text fires the box's modify listener, which reparses it into the same
			// field value.
			fConsoleSizeText.setText(String.valueOf(fConsoleSize));
		}
		
		fbLineWrap = store.getDefaultBoolean("wrbuild.consolelinewrap");
		if( fLineWrapBtn != null ) {
			fLineWrapBtn.setSelection(fbLineWrap);
		}
		
		// The wrap label and text follow the default wrap flag, mirroring the checkbox listener.
		if( fLineWrapDesc != null  ) {
			fLineWrapDesc.setEnabled(fbLineWrap);
		}
		
		fLineWrapSize = store.getDefaultInt("wrbuild.consolelinewrapsize");
		if( fLineWrapText != null ) {
			fLineWrapText.setText(String.valueOf(fLineWrapSize));
			fLineWrapText.setEnabled(fbLineWrap);
		}
		
		fLogToFile = store.getDefaultBoolean("wrbuild.consolelogtofile");
		if( fLogToFileBtn != null ) {
			fLogToFileBtn.setSelection(fLogToFile);
		}
		
		// The log group and its children follow the default log-to-file flag, as the checkbox
		// listener would set them.
		if( fLogFileSettings != null  ) {
			fLogFileSettings.setEnabled(fLogToFile);
		}
		
		if( fLogFileLocationDesc != null ) {
			fLogFileLocationDesc.setEnabled(fLogToFile);
		}
		
		if( fLogFileLocationBrowse != null ) {
			fLogFileLocationBrowse.setEnabled(fLogToFile);
		}
		
		fLogFileLocation = store.getDefaultString("wrbuild.consolelogfilelocation");
		if( fLogFileLocationText != null ) {
			fLogFileLocationText.setText(fLogFileLocation);
			fLogFileLocationText.setEnabled(fLogToFile);
		}
		
		fMaxLogFileSize = store.getDefaultLong("wrbuild.consolelogfilemaxsize");
		if( fMaxLogFileSizeText != null ) {
			fMaxLogFileSizeText.setText(String.valueOf(fMaxLogFileSize));
			fMaxLogFileSizeText.setEnabled(fLogToFile);
		}
		
		if( fMaxLogFileSizeDesc != null ) {
			fMaxLogFileSizeDesc.setEnabled(fLogToFile);
		}
		
		// Lets the base page finish its own default handling after all fields and widgets are
		// reset.
		super.performDefaults();
	}
	
	@Override
	public boolean performOk() {
		// Clamps each numeric value before saving so a value left in a box without focus loss
		// still lands in range; for example an emptied console box holds 0 and is saved as 20,
		// with the box updated to match. Returning true lets the dialog accept the change.
		IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
		store.setValue("wrbuild.bringconsoleontoplevel", fBringConsoleOnTopLevel);
		store.setValue("wrbuild.clearconsole", fClearConsole);
		if( fConsoleSize < 20 || fConsoleSize > 500000 ) {
			if( fConsoleSize > 500000 ) {
				fConsoleSize = 500000;
			}
			else {
				fConsoleSize = 20;
			}
			if( fConsoleSizeText != null && !fConsoleSizeText.isDisposed() ) {
				fConsoleSizeText.setText(String.valueOf(fConsoleSize));
			}
		}
		store.setValue("wrbuild.consolesize", fConsoleSize);
		store.setValue("wrbuild.consolelinewrap", fbLineWrap);
		// Only the lower bound is applied here; the 5000 ceiling comes from the verify listener.
		if( fLineWrapSize < 80 ) {
			fLineWrapSize = 80;
			if( fLineWrapText != null && !fLineWrapText.isDisposed() ) {
				fLineWrapText.setText(String.valueOf(fLineWrapSize));
			}
		}
		store.setValue("wrbuild.consolelinewrapsize", fLineWrapSize);
		store.setValue("wrbuild.consolelogtofile", fLogToFile);
		// Saves the last non-empty location typed or browsed, since an emptied box never clears
		// the field.
		store.setValue("wrbuild.consolelogfilelocation", fLogFileLocation);
		// Raises 0 to 1, which also covers an emptied box whose modify listener set the field to
		// 0.
		if( fMaxLogFileSize < 1 ) {
			fMaxLogFileSize = 1;
			if( fMaxLogFileSizeText != null && !fMaxLogFileSizeText.isDisposed() ) {
				fMaxLogFileSizeText.setText(String.valueOf(fMaxLogFileSize));
			}
		}
		store.setValue("wrbuild.consolelogfilemaxsize", fMaxLogFileSize);
		return true;
	}
}
