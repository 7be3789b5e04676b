package com.belretec.pb.ui.console;

import com.belretec.pb.core.api.build.IWRConsole;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.project.commands.BuildProjectCommand;
import com.belretec.pb.ui.actions.build.WRBuildAction;
import com.belretec.pb.ui.actions.build.WRCancelBuildAction;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.errorparser.IWBErrorParserManager;
import com.belretec.pb.ui.errorparser.WRErrorParserFactory;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.runtime.extensions.WRUserInteraction;
import com.belretec.runtime.jni.FileUtilities;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.shell.core.interfaces.IShellService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This class manages the output to the build console. 
 * It implements the interface {@link IWRBuildConsoleManager} and does all
 * necessary customizations to the build console document and to the annotation
 * model 
 *
 */

	public class WRBuildConsoleManager implements IWRBuildConsoleManager, IPropertyChangeListener, IResourceChangeListener 
	{		
		
		/**
		 * The single console instance that all build output goes through; the manager only
		 * forwards to it.
		 */
		private WRBuildConsole fWRBuildConsole;
		private Action fLastBuildExecutor;
		private ArrayList<BuildHistoryEntry> fBuildHistory;
		private WRCancelBuildAction fCancelBuildAction;
		
		/**
		 * Distinction from various build status errors based on highest error level
		 */
		private  enum WRBuildConsoleStatusEnum {
			ERROR(2), OK(1);

			private int value;

			WRBuildConsoleStatusEnum(int value) {
				this.value = value;
			}

			public int getValue() {
				return value;
			}
		};
		
		/**
		 * Temporary holder for a pending change in the console
		 * Holds the lines and the stream types (std output, std error and
		 * others  )  
		 * 
		 */
		private static class PendingChange {
			/* types for pending change. */
			final List<String> fTypes= new ArrayList<String>();
			/* text for pending change. */
			final StringBuffer fText= new StringBuffer();
			
			PendingChange() {
			}
			
			/**
			 * Every line gets its own terminating '\n', so a commit always ends on a line boundary
			 * and the line count equals fTypes.size().
			 */
			void appendLine(String type, String line) {
				fTypes.add(type);
				fText.append(line);
				fText.append('\n');
			}
			
			/**
			 * @return the accumulated length of pending changes.
			 */
			int getLength() {
				return fText.length();
			}
			
			void clear() {
				fTypes.clear();
				fText.setLength(0);
			}
		}
		
		/**
		 * Internal class for doing the actual string management
		 * Mainly it is using the java StringBuffer class
		 */
		private class WRBuildConsoleTextStore implements ITextStore {
			
			private StringBuffer fTextBuffer; 

			/**
			 * Default constructor
			 */
			public WRBuildConsoleTextStore(int bufferSize) {				
				fTextBuffer = new StringBuffer(bufferSize);
			}
			
			/* (non-Javadoc)
			 * @see org.eclipse.jface.text.ITextStore#get(int)
			 */
			@Override
			public char get(int offset) {
				return fTextBuffer.charAt(offset);
			}
			
			/* (non-Javadoc)
			 * @see org.eclipse.jface.text.ITextStore#get(int, int)
			 */
			@Override
			public String get(int offset, int length) {
				return fTextBuffer.substring(offset, offset + length);
			}
			
			/* (non-Javadoc)
			 * @see org.eclipse.jface.text.ITextStore#getLength()
			 */
			@Override
			public int getLength() {
				return fTextBuffer.length();
			}
			
			/* (non-Javadoc)
			 * @see org.eclipse.jface.text.ITextStore#replace(int, int, java.lang.String)
			 */
			@Override
			public void replace(int offset, int length, String text) {
				
				// A null replacement is treated as a pure deletion of the given range.
				if (text == null) {
					text= "";  //$NON-NLS-1$
				}
				fTextBuffer.replace(offset, (offset + length), text);
			}
			
			/* (non-Javadoc)
			 * @see org.eclipse.jface.text.ITextStore#set(java.lang.String)
			 */
			@Override
			public void set(String text) {
				fTextBuffer.replace(0, fTextBuffer.length(), text);
			}
		}
		
		/**
		 * The build console document where all the strings are added
		 *
		 */
		public class WRBuildConsoleDocument extends Document {

			/**
			 * Defined strings that are used for different styles in the console
			 */
			public static final String STDOUT = "STDOUT";
			public static final String STDERR = "Std Error";
			public static final String ERROR = "Error";
			public static final String WARNING = "Warning";
			public static final String INFO = "Info";
			public static final String SCAN_LINK = "scan";

			/**
			 * Factor that is used to limit the number of document replace
			 * operations to a still valid value while the build time is 
			 * not impacted to much 
			 *  
			 */
			private static final int BUILD_LINES_VELOCITY = 200;

			/**
			 * The maximum number of lines in the document
			 */
			private int fMaxLines;

			/**
			 * Decides if a user specified line length is set
			 */
			private boolean fbLineWrap;

			/**
			 * The predetermined length of a line
			 */
			private int fLineWrapSize;
			/**
			 * Mapping that holds the styles of all the lines in the document
			 */
			private String[] fLineTypes= null;
			/**
			 * Holds the current number of lines in the document
			 */
			private int fCurrentLine= 0;
			/**
			 * HashMap that holds the regular expressions and the names
			 * of the styles the lines should be formatted
			 */
			private HashMap<String, String> fRexpMap = null;
			/**
			 * Container for all the regular expressions that are parsed
			 * on a line base from the document
			 */
			private ArrayList<Pattern> fPatternList = null;
			/**
			 * Holds the length of the document
			 */
			private int fOutputLength = 0;
			/**
			 * Holds the summary of all pending changes;
			 */		
			private final PendingChange fPendingChange = new PendingChange();


			/**
			 * The constructor. Takes all preferences related to the
			 * appearance of the document content ( documents size, if
			 * already formatted lines should be split and how big they
			 * should be) and at the end re-initializes itself
			 */
			public WRBuildConsoleDocument() 
			{
				
				IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
				
				// The stored preference is incremented by one; propertyChange adds the same 1 so
				// both paths agree. For example, a preference of 1000 gives fMaxLines 1001.
				fMaxLines = store.getInt("wrbuild.consolesize") + 1;
				
				fbLineWrap = store.getBoolean("wrbuild.consolelinewrap");
				fLineWrapSize = store.getInt("wrbuild.consolelinewrapsize");
				
				// since the number of effective lines is only known
				// after processing the build results we need an estimated
				// number of how many lines can be appended to the document
				// until it has to be replaced
				fLineTypes= new String[fMaxLines + BUILD_LINES_VELOCITY + 20];
				
				// setup the containers for the regular expressions used in the console				
				fRexpMap = new HashMap<String, String>();
				fPatternList = new ArrayList<Pattern>();
				
				initializeHighLighters();
				
				// create the string bufer as text store
				setTextStore(new WRBuildConsoleTextStore(fMaxLines * 10));
				setLineTracker(new DefaultLineTracker());
				// Must run after the text store and line tracker are set, because Document needs
				// both before it can be used.
				completeInitialization();
			}
			
			/**
			 *  Sets up the regular expressions on the document base
			 *  it reads the preferences for the regular expressions
			 *  that match a cetain type of content in the document
			 *  and stores the values in the HashMap and ArrayList
			 *  for later use
			 */
			protected void initializeHighLighters() {
				
				// Clearing first lets this method be called again when a highlighter preference
				// changes without keeping stale patterns.
				fRexpMap.clear();
				fPatternList.clear();
				final IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();

				/*
				 * The names of the highlighters are separated by ';'.
				 */
				final String allPrefHighLighters = store.getString("wrbuild.outputhighlighters");
				final String  allHl[] = allPrefHighLighters.split(";");				
				Pattern p = null;
				for (int iAllHL = 0; iAllHL < allHl.length; ++iAllHL) {
					final String s = allHl[iAllHL];
					final String prefRoot = "wrbuild.outputhighlighter." + s;
					final String rexp = store.getString(prefRoot + ".rexp");
					// Highlighters with an empty expression are skipped. An invalid expression is
					// logged and skipped, so one bad preference does not disable the others.
					if (rexp != null && rexp.length() > 0) {
						try {
							p = Pattern.compile(rexp);
							fPatternList.add(p);
							// The map is keyed by the expression text. If two highlighters share
							// the same expression, the later name wins for both patterns.
							fRexpMap.put(rexp, s);
						} catch (final PatternSyntaxException e) {
							UIProjectBuildPlugin
									.getDefault()
									.logError(
											"Error loading regular expression for style: '" + s + "'", e);
						}
					}
				}
			}
		
			
			/**
			 * Trims the existing text to the new limit first, then resizes the type array. Entries
			 * past the new length are dropped; if the array grows, the extra slots stay null.
			 */
			public void setDocumentSize(int nLines) {
				
				fMaxLines = nLines;
				checkMaxNumberOfLines();
				String oldLineTypes[]= fLineTypes;
				fLineTypes= new String[fMaxLines + BUILD_LINES_VELOCITY + 20];
				System.arraycopy(oldLineTypes, 0, fLineTypes, 0, Math.min(oldLineTypes.length, fMaxLines + BUILD_LINES_VELOCITY + 20));
			}
			
			public void setLineWrap(boolean bWrap, int nSize) {
				fbLineWrap = bWrap;
				fLineWrapSize = nSize;
			}
			
			/**
			 * Constructor of the document
			 * @param initialContent
			 */
			public WRBuildConsoleDocument(String initialContent) {
				// This constructor skips the preference setup, so fLineTypes and the pattern
				// containers stay null. Only the no-argument constructor prepares the document for
				// appendConsoleLine.
				super(initialContent);
			}
			
			/**
			 * The pending buffer and the running output length are reset together under the lock,
			 * so a concurrent append can't leave fOutputLength out of step with the pending text.
			 */
			public void clear() {
				synchronized(fPendingChange) {
					fOutputLength = 0;
					fPendingChange.clear();
				}
				fCurrentLine = 0;
				// Offset listeners are cleared before the text is emptied, because any offsets
				// they hold refer to text that is about to disappear.
				WRErrorParserFactory.clearOffSetChangeListener();
				set("");
			}
			
			/**
			 *  The external interface to get the type or style
			 *  for a line of text parsed from the document
			 *  
			 *  @param offset the offset of the line in the document
			 *  
			 *  @return the type or style of the line as string 
			 */
			public String getLineType(int offset) {
			
				try {
					int line = getLineOfOffset(offset);
					// Lines beyond the type array, and offsets the document rejects, get ""
					// instead of an exception, so callers never have to handle a missing style.
					if (line < 0 || line >= fLineTypes.length)
						return "";  //$NON-NLS-1$
					return fLineTypes[line];
				} catch (BadLocationException e) {
					return "";  //$NON-NLS-1$
				}
			}
			
			/**
			 * Public interface to append lines of text to the document
			 * It handles the parsing of the specified line to check
			 * if it matches a particular regular expression to set
			 * the style of the line and check if the line is too
			 * long to format the line again  
			 * 
			 * @param type 		 the style of the line to be added
			 * @param line		the actual content of the line
			 */
			public void appendConsoleLine(String type, String line) {
				
				// Empty lines are dropped entirely. They never reach the pending buffer or
				// fOutputLength.
				if (line.length() <= 0)
					return;
			
				// we will put each log on one line, so translate '\n' and '\r's out of here.
				if (line.indexOf('\n') != -1) {
					// Embedded newlines become '|' so each call produces exactly one console line
					// and keeps one type entry per line. '\r' is always stripped.
					line= line.replace('\n', '|');			
				}
				if (line.indexOf('\r') != -1) {
					line = line.replaceAll("\\r", "");  //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				String realType = type;
				
				// only text from stdout is parsed for the regular
				// expressions defined in the preferences
				if (type.equals(STDOUT)) {
					boolean match = false;
					Iterator<Pattern> itPattern = fPatternList.iterator();
					while (itPattern.hasNext() && !match) {
						Pattern pat = itPattern.next();
						match = pat.matcher(line.trim()).matches();
						if (match)
							realType = fRexpMap.get(pat.pattern());
					}
				}	
				synchronized(fPendingChange) {
					// Measured inside the lock so that fOutputLength grows by exactly the
					// characters this call added, including the '\n' of each wrapped piece.
					int oldPendingLength = fPendingChange.getLength();
					// check if the line break on the line length is active
					if (fbLineWrap && line.length() > fLineWrapSize) {
						// the split the line into the desired lenght and
						// add it to the document
						// the remaining line or what is left is treated like
						// every other line text
						while (line.length() > fLineWrapSize) {
							fPendingChange.appendLine(realType, line.substring(0, fLineWrapSize));
							line = line.substring(fLineWrapSize);
						}
					}
				    fPendingChange.appendLine(realType, line);					
				    // fOutputLength counts text that is still pending as well as committed text.
				    // The error parser uses it as the offset where the next line will start,
				    // before that line actually reaches the document.
				    fOutputLength += (fPendingChange.getLength() - oldPendingLength);
				}
			}

			
			/**
			 * Overridden function since JFace will call it from
			 * replace to exchange the text. We have to check that
			 * the document maximum size is not exeeded. 
			 * 
			 *  @param offset 
			 *  @param length
			 *  @param text
			 * 
			 * @exception BadLocationException
			 *  
			 * @see org.eclipse.jface.text.Document#replace(int, int, java.lang.String)
			 */
			@Override
			public void replace(int offset, int length, String text) throws BadLocationException {
				super.replace(offset, length, text);
				// Every replace re-checks the line limit, so text inserted through the public API
				// is trimmed as well.
				checkMaxNumberOfLines();
			}

			
			/**
			 * Check if the maxims number of lines has been reached.
			 * If this is the case, the documents and the styles array
			 * will be cleared / shifted to be ready for a new batch
			 * of log lines to be added.
			 *
			 */
			private void checkMaxNumberOfLines() {
				reserveLines(0);
			}
			
			/**
			 * Trims the oldest lines once the current count plus the incoming lines exceeds
			 * fMaxLines + 10. For example, with fMaxLines 1001, fCurrentLine 1000 and 50 incoming
			 * lines: 1050 > 1011, so min(49, 1000) = 49 lines are removed and fCurrentLine becomes
			 * 951.
			 */
			private void reserveLines(int lines) {
				try { 		
					int nLines = fCurrentLine + lines;
					if (nLines > fMaxLines + 10) {
						int iRemovedLines = Math.min(nLines - fMaxLines, fCurrentLine);
						fCurrentLine -= iRemovedLines;
						if (fCurrentLine == 0) {
							// When every existing line is removed and the incoming batch alone is
							// larger than the array, the array is replaced with one sized for that
							// batch.
							if (lines > fLineTypes.length) {
								fLineTypes= new String[lines + BUILD_LINES_VELOCITY];
							}
						} else {
							// Shifts the types of the surviving lines to the front, keeping them
							// aligned with the text that remains.
							System.arraycopy(fLineTypes, iRemovedLines, fLineTypes, 0, fCurrentLine);
						}
						
						int start = getLineOffset(iRemovedLines);
						// Calls super.replace so this deletion does not re-enter the overridden
						// replace and trim again.
						super.replace(0, start, "");  //$NON-NLS-1$
						synchronized(fPendingChange) {
							fOutputLength -= start;
						}
						
						// Listeners receive the number of characters removed from the front, so
						// they can move their stored offsets back by that amount.
						WRErrorParserFactory.notifyOffSetChangedListeners(start);
					}			
				} catch (BadLocationException e) {
					//do nothing
				}
			}
			
				
			public int getOutputLength() {
				synchronized(fPendingChange) {
					return fOutputLength;
				}
			}
			
			/**
			 * Runs on the UI thread. The pending text is taken and cleared under the lock, but the
			 * document itself is changed outside it, so build threads are never blocked by
			 * document updates.
			 */
			public void commitPendingChanges() {
				String text= null;
				String[] lineTypes= null;

				synchronized(fPendingChange) {
					if (fPendingChange.getLength() > 0) {
						lineTypes= fPendingChange.fTypes.toArray(new String[fPendingChange.fTypes.size()]);
						text= fPendingChange.fText.toString();
						fPendingChange.clear();
					}
				}
				
				if (text != null) {
					// Space is reserved before the types are written, so fCurrentLine plus the
					// batch stays inside fLineTypes.
					reserveLines(lineTypes.length);
					for (String type: lineTypes) {
						fLineTypes[fCurrentLine++] = type;
					}
					try {
						// Appended at the end through the overridden replace, which runs the
						// line-limit check once more.
						replace(getLength(), 0, text);
					} catch (BadLocationException e) {
						// ignore
					}
				}
			}

		}

		/**
		 * Subclass to handle the logic for the build document view and it's
		 * edition in a higher level than the document class
		 * 
		 */
		public class WRBuildConsole implements IWRConsole, Observer {
			
			/**
			 * Defines the name of the output file to be used when
			 * logging output to the file system
			 */
			private static final String BUILD_LOGFILE_NAME = "build.log";
			
			/**
			 * The view ID of the build console
			 */
			private static final String fcBuildConsoleViewID = "com.belretec.pb.ui.console.WRBuildConsoleView"; //$NON-NLS-1$
			
			/* 
			 * The document associated with the build console 
			 */
			protected WRBuildConsoleDocument fDocument;
			
			/**
			 * The annotation model associated with the build console
			 * document
			 */
			private WRBuildConsoleMarkerAnnotationModel fAnnotationModel;
			/**
			 * The error parser returned from the error parser factory
			 */
			private IWBErrorParserManager fErrorParser;
			
			private  boolean fClearConsole;
			private boolean fLogToFile = false;
			private int fBringConsoleOnTopLevel;
			private File fLogFileLocation = null;
			private FileOutputStream fLogFileStream= null;
			private long fMaxLogFileSize;
			private long fStartTime = 0;
			private boolean fbWorkspaceBuildStart = false;
			private IShellService fService;
			/**
			 * True while a commit task is queued on the UI thread. It keeps each burst of output
			 * to a single scheduled commit, and finish and abort wait on it before notifying
			 * listeners.
			 */
			volatile boolean fCommitPending;
			private WRBuildConsoleStatus fConsoleStatus;
			
			
			public WRBuildConsole()
			{
				checkClearConsole();
				checkBringConsoleOnTop();
				checkLogToFile();
				
				fDocument = new WRBuildConsoleDocument();
				fAnnotationModel = new WRBuildConsoleMarkerAnnotationModel(ResourcesPlugin.getWorkspace());
				fErrorParser = WRErrorParserFactory.getInstance().getErrorParserManager();
			}
			
			/**
			 * @param nLines
			 */
			public void setConsoleSize(int nLines) {
				fDocument.setDocumentSize(nLines);				
			}

			/**
			 * Method that collects the configured preferences for
			 * logging the output of the build into a file on the
			 * file system
			 */
			public void checkLogToFile() {
				IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
				fLogToFile = store.getBoolean("wrbuild.consolelogtofile");
				fLogFileLocation = new File(store.getString("wrbuild.consolelogfilelocation"));
				// The preference is read as kilobytes and converted to bytes, so 1024 becomes
				// 1048576.
				fMaxLogFileSize = store.getLong("wrbuild.consolelogfilemaxsize") * 1024;
			}
			
			/**
			 * Method that collects the configured preferences for
			 * clearing the built document
			 */
			public void checkClearConsole() {
				IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
				fClearConsole = store.getBoolean("wrbuild.clearconsole");
			}
			
			/**
			 * Method that collects the configured preferences for
			 * bringing the build document on top of other views
			 * when the document content changes
			 */
			public void checkBringConsoleOnTop() {
				IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
				fBringConsoleOnTopLevel = store.getInt("wrbuild.bringconsoleontoplevel");
			}
			
			/**
			 * Used to set the line length in the document
			 * to a user specified value
			 */
			public void checkLineWrap() {
				IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
				boolean bWrap = store.getBoolean("wrbuild.consolelinewrap");
				int nSize = store.getInt("wrbuild.consolelinewrapsize");
				fDocument.setLineWrap(bWrap, nSize);
			}
			
			/**
			 * Method that collects the configured preferences for
			 * then initialization of the build console document
			 */
			public void reloadHighlighters() {
				fDocument.initializeHighLighters();
			}
			
			/**
			 * Sets the internal flag, if the next build should clear
			 * the document content or not
			 *  
			 * @param bStart
			 * 		 
			 */
			protected void setWorkspaceBuildStart(boolean bStart) {
				fbWorkspaceBuildStart = bStart;
			}
			
			@Override
			public boolean start(IProject project, IPath workingDirectory) {
				
				// A fresh status is created for every build, so the "bring to top" escalation
				// starts again from OK. appendConsoleLine relies on this having run first.
				fConsoleStatus = new WRBuildConsoleStatus();
				fConsoleStatus.addObserver(this);
				
				fErrorParser.setCurrentProject(project,workingDirectory);
				
				if (BuildProjectCommand.logBuildOutput()) {
					fService = BuildProjectCommand.getService();
				}
				
				// Check if we should log to the log file.
				if (fLogToFile) {
						
					// If the log file location does not exist create it
					fLogFileStream = null;
					// If the log directory cannot be created, file logging is turned off for this
					// and later builds until the preference is reloaded.
					if (!fLogFileLocation.exists()) {
						if (!fLogFileLocation.mkdirs()) {
							appendConsoleLine(WRBuildConsoleDocument.STDERR, Messages.WRBuildConsoleManager_Console_LogFileLocationError);
							fLogToFile = false;
						}
					}

					// Open the log file for appending.
					if (fLogToFile == true)
					{			
						File logFileName = new File(fLogFileLocation, BUILD_LOGFILE_NAME);
						try {
							// The log file is opened in append mode, so successive builds
							// accumulate in one build.log until checkLogFileLength rotates or
							// deletes it.
							fLogFileStream = new FileOutputStream(logFileName, true);
						} catch (IOException e) 
						{
							fLogFileStream = null;
							// Prompt the user if we could not open the log file:
							if (WRUserInteraction.isInteractiveMode())
							{
								UIProjectBuildPlugin.getDefault().logError(Messages.WRBuildPrefPage_Log_To_File_error, e);
								
								// The array lets the UI-thread dialog hand its result back. It
								// defaults to 0, the "continue anyway" button.
								final Integer[] resultHolder = new Integer[1];
								resultHolder[0]= 0;

								Runnable query = new Runnable() {
									@Override
									public void run() {
										Shell shell = new Shell(Display.getCurrent());
										String message = Messages.WRBuildConsoleManager_Console_LogFile_Cannot_Write;
										message += '\n' + e.getMessage();
										MessageDialog dialog = new MessageDialog(shell, 
												Messages.WRBuildConsoleManager_Console_LogFile_Cannot_Write_Title, 
												null, 
												message, 
												MessageDialog.ERROR, 
												new String[] {Messages.WRBuildConsoleManager_Console_LogFile_Cannot_Write_Continue_Anyway, IDialogConstants.CANCEL_LABEL}, 
												1);							
										
										resultHolder[0]= dialog.open();
										shell.dispose();
									}
								};	
								// Blocks the build thread until the user answers. Cancel makes
								// start return false, and nothing further is written for this
								// build.
								Display.getDefault().syncExec(query);
								
								if (resultHolder[0] == IDialogConstants.CANCEL_ID)
								{
									return false;
								}
							}
						}
					}
				}

										
				// now start the build.
				if (fbWorkspaceBuildStart)
				{
					clear(false);
					fbWorkspaceBuildStart = false;
				}
				
				Display.getDefault().asyncExec(new Runnable() {				
					@Override
					public void run() {
						bringConsoleOnTop();					
					}
				});

				// Separates this run from earlier output with a blank-looking line. The line holds
				// a single space because empty lines are dropped.
				if (fDocument.getLength() > 0) {
					appendConsoleLine(WRBuildConsoleDocument.STDOUT, " ");  //$NON-NLS-1$
				}
				
				fStartTime = System.currentTimeMillis();
				DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
				String buildRun = "Build Started in Project '" + project.getName() + "':   " + f.format(new Date(fStartTime)); //$NON-NLS-1$ //$NON-NLS-2$
				String status = "Build started for project " + project.getName() + 
					". Start time: " + f.format(new Date(fStartTime)) + "."; //$NON-NLS-1$ //$NON-NLS-2$
				appendLogFileLine(buildRun);
				appendConsoleLine(WRBuildConsoleDocument.STDOUT, buildRun);
				updateStatusLine(status);
				return true;
			}
			
			
			@Override
			public void abort(IProject project) {
				long endTime = System.currentTimeMillis();
				long duration = endTime - fStartTime;

				// The scan line is added before the summary, so its recorded offset is the current
				// output length.
				appendConsoleScanMarkerLine(project.getName(), this.fErrorParser);
								
				DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
				String buildRun = "Build Aborted" + appendJobsInfo() + " in Project '" + project.getName() + "':   "; //$NON-NLS-1$ //$NON-NLS-2$
				String status = "Build aborted";
				status += appendJobsInfo();
				status +=  " for project " + project.getName();
				status +=  ". Start time: " + f.format(new Date(fStartTime));
				status +=  ", End time: " + f.format(new Date(endTime));
				buildRun +=  f.format(new Date(endTime));
				if (duration > 0) {
					buildRun +=   "   (Elapsed Time: "; //$NON-NLS-1$

					DateFormat df = new SimpleDateFormat("mm:ss"); //$NON-NLS-1$
					// Durations are formatted as mm:ss under one hour and HH:mm:ss otherwise;
					// whole days are written as a separate prefix because HH wraps at 24.
					if (duration >= 3600000L) {
						df = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$
					}
					if (duration >= 86400000L) {
						buildRun +=  Long.toString(Math.abs(duration / 86400000L)) + " day(s) "; //$NON-NLS-1$
					}
					// any timezones starting with "GMT..." will not show a change to daylight savings for a date, so
					// is usable to display a duration
					df.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
					// Formatting in GMT lets a duration passed as a Date print as elapsed time.
					// The added 500 ms rounds to the nearest second; for example, 61700 ms prints
					// as 01:02.
					String durationString = df.format(new Date(duration + 500));
					buildRun +=  durationString + ")"; //$NON-NLS-1$
					status +=  ", Elapsed time: " + durationString + "."; //$NON-NLS-1$
				}	
				appendConsoleLine(WRBuildConsoleDocument.STDOUT, buildRun);
				appendLogFileLine(buildRun);
				appendLogFileLine("\n"); //$NON-NLS-1$
				
				updateStatusLine(status);					
			
				// close down the log file again
				if (fLogFileStream != null) 
				{
					try {
						fLogFileStream.flush();
						fLogFileStream.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
					fLogFileStream = null;
					
					// The size check runs only after the stream is closed, so the file can be
					// copied or deleted.
					checkLogFileLength();				
				}
				
				// Must run before the asynchronous notification below, which waits until all
				// pending console text has been committed.
				fErrorParser.buildFinished(true /* Build aborted */); // call this between finish and asynchronous creation of the markers!

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Re-polls every 20 ms until the last commit has run, so listeners see the
						// final document and its offsets.
						if (fCommitPending) {
							Display.getDefault().timerExec(20, this);
						} else {
							WRErrorParserFactory.notifyBuildFinished(getAnnotationModel());
						}
					}
				});
			}
			
			/**
			 * @return the parallel jobs suffix, or an empty string if parallel builds are off
			 */
			private String appendJobsInfo() {
				if (WRAbstractBuilder.isParallelBuildEnabled())
					return " with JOBS=" + String.valueOf(WRAbstractBuilder.getNumberOfParallelBuildJobs()); //$NON-NLS-1$
				else
					return ""; //$NON-NLS-1$
			}
			
			/**
			 * @return a hint about parallel builds on Windows hosts, otherwise null
			 */
			private String appendParallelBuildWarning() {
				// Only Windows hosts with parallel builds enabled get the hint; in every other
				// case this returns null and nothing is appended.
				if (!UtilityEnvironment.isWindowsHost())
					return null;
				
				if (WRAbstractBuilder.isParallelBuildEnabled())
					return "If this doesn't look like an obvious error, consider re-building with parallel builds turned OFF in the build console."; //$NON-NLS-1$
				
				return null;
			}
			
			@Override
			public void setWorkingDirectory(IPath workingDirectory) {
				fErrorParser.setWorkingDirectory(workingDirectory);
			}

			@Override
			public void finish(IProject project, int error) {
				
				long endTime = System.currentTimeMillis();
				long duration = endTime - fStartTime;
				
				appendConsoleScanMarkerLine(project.getName(), this.fErrorParser);

				DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
				String buildRun = "Build Finished" + appendJobsInfo() + " in Project '" + project.getName() + "':   "; //$NON-NLS-1$ //$NON-NLS-2$
				String status = "Build ";
				if (error != 0) {
					buildRun = "Build Failed" + appendJobsInfo() + " in Project '" + project.getName() + //$NON-NLS-1$ //$NON-NLS-2$
					"' (Process Exit Value was " + error + "):   "; //$NON-NLS-1$
					status += "failed";
				} else {
					status += "succeeded";
				}
				status += appendJobsInfo();
				status += " for project " + project.getName();
				status += ". Start time: " + f.format(new Date(fStartTime));
				status += ", End time: " + f.format(new Date(endTime));
				buildRun += f.format(new Date(endTime));
				if (duration > 0) {
					buildRun += "   (Elapsed Time: "; //$NON-NLS-1$
					
					DateFormat df = new SimpleDateFormat("mm:ss"); //$NON-NLS-1$
					if (duration >= 3600000L) {
						df = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$
					}
					if (duration >= 86400000L) {
						buildRun +=  Long.toString(Math.abs(duration / 86400000L)) + " day(s) "; //$NON-NLS-1$
					}
					// any timezones starting with "GMT..." will not show a change to daylight savings for a date, so
					// is usable to display a duration
					df.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
					String durationString = df.format(new Date(duration + 500));
					buildRun +=  durationString + ")"; //$NON-NLS-1$
					status += ", Elapsed time: " + durationString + "."; //$NON-NLS-1$
				}
				appendConsoleLine(WRBuildConsoleDocument.STDOUT, buildRun);			
				appendLogFileLine(buildRun);
				appendLogFileLine("\n"); //$NON-NLS-1$
				if (error != 0) {
					String parallelBuildWarning = appendParallelBuildWarning();
					if (parallelBuildWarning != null) {
						// This type deliberately matches none of the document's constants, so it
						// does not raise the console status to ERROR.
						appendConsoleLine(WRBuildConsoleDocument.INFO + "BuildFailed", parallelBuildWarning);			
						appendLogFileLine(parallelBuildWarning);
						appendLogFileLine("\n"); //$NON-NLS-1$
					}
				}
				updateStatusLine(status);					
			
				// close down the log file again
				if (fLogFileStream != null) 
				{
					try {
						fLogFileStream.flush();
						fLogFileStream.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
					fLogFileStream = null;
					
					checkLogFileLength();				
				}
				
				fErrorParser.buildFinished(false /* Build not aborted */); // call this between finish and asynchronous creation of the markers!

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (fCommitPending) {
							Display.getDefault().timerExec(20, this);
						} else {
							WRErrorParserFactory.notifyBuildFinished(getAnnotationModel());
						}
					}
				});
			}
			
			/**
			 * Called to handle the verivication of the builds log file size.
			 * If the limit of the maximum log file size is reached a dialog is
			 * opened to prompt the user to either select a backup file destination 
			 * for the existing file and continue adding output to a new file 
			 * or to delete the existing one or to simply ignore the fact that
			 * the size limit is reached and to continue with the same file
			 */
			private void checkLogFileLength() {

				// The check is skipped entirely without an interactive UI, so in that mode the log
				// file is never rotated.
				if(WRUserInteraction.isInteractiveMode() == false)
					return;
				
				// if we exeeded the max log file size:
				File logFileName = new File(fLogFileLocation, BUILD_LOGFILE_NAME);
				final long length = logFileName.length();
				// A limit of 0 or less makes every non-empty log file count as too large.
				if (length > fMaxLogFileSize) {
					final File finalLogFileName = logFileName;
					Runnable query = new Runnable() {
						@Override
						public void run() {
							Shell shell = new Shell(Display.getCurrent());
							
					
							String[] choices = {Messages.WRBuildConsoleManager_Console_LogFileMaxSize_Backup, Messages.WRBuildConsoleManager_Console_LogFileMaxSize_Delete,
									Messages.WRBuildConsoleManager_Console_LogFileMaxSize_Continue};
					        
							String question = Messages.WRBuildConsoleManager_Console_LogFileMaxSize_Reached;
							MessageDialog dlg = new MessageDialog(shell, Messages.WRBuildConsoleManager_Question, null, question, MessageDialog.QUESTION, choices, 0);
							int answer = dlg.open();
							// Button 0 backs up the file, 1 deletes it, and anything else
							// (including closing the dialog) keeps appending to it.
							if (answer == 0) {
								FileDialog dialog = new FileDialog(shell, SWT.SAVE);
								dialog.setText(Messages.WRBuildConsoleManager_Create_Backup_Text);
								dialog.setFileName("build.bak");  //$NON-NLS-1$
								dialog.setFilterPath(finalLogFileName.getParent());
							
								File outFile = null;
								// Loops until the user accepts a target. Answering "No" to
								// overwrite asks for another file name; cancelling either dialog
								// keeps the log untouched.
								while (outFile == null) {
									final String res = dialog.open();
									if (res == null) {
										shell.dispose();
										return;
									}
									outFile = new File(res);
									if (outFile.exists()) {
										String[] buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
										String q = NLS.bind(Messages.WRBuildConsoleManager_SaveAsDialog_overwriteQuestion, new Object[] { outFile.toString() });
										MessageDialog d = new MessageDialog(shell, Messages.WRBuildConsoleManager_Question, null, q,
												MessageDialog.QUESTION, buttons, 0);
										final int overwrite = d.open();
										switch (overwrite) {
										case 0:
											break;
										case 1:
											outFile = null;
											break;
										default:
											shell.dispose();
											return;
										}
									}
								}
								try {
									// The original is deleted only after the copy succeeds, so a
									// failed copy leaves the log in place.
									FileUtilities.copyFile(finalLogFileName, outFile);
									if (!finalLogFileName.delete())
										UIProjectBuildPlugin.getDefault().logError(Messages.WRBuildConsoleManager_Console_LogFileDeleteError, null);
								} catch (IOException e) {
									// ignore
								}
							} else if (answer == 1) {
								if (!finalLogFileName.delete())
									UIProjectBuildPlugin.getDefault().logError(Messages.WRBuildConsoleManager_Console_LogFileDeleteError, null);
							}
							shell.dispose();
						}
					};
					Display.getDefault().syncExec(query);
				}
			}
			
			@Override
			public void appendOutputLine(String line) {
				String type = WRBuildConsoleDocument.STDOUT;
				// The parser's result picks the style: -1 keeps the default, 0 is info, 1 is
				// warning, and 2 is error. The current output length is passed as the offset this
				// line will occupy.
				switch (fErrorParser.processLine(line, fDocument.getOutputLength())) {
				case -1:
					break;
				case 0:
					type = WRBuildConsoleDocument.INFO;
					break;
				case 1:
					type = WRBuildConsoleDocument.WARNING;
					break;
				case 2:
					type = WRBuildConsoleDocument.ERROR;
					break;
				}
				appendConsoleLine(type, line);
				appendLogFileLine(line);
			}

			@Override
			public void appendErrorLine(String line) {
				String type = WRBuildConsoleDocument.STDERR;

				switch (fErrorParser.processLine(line, fDocument.getOutputLength())) {
				case -1:
					break;
				case 0:
					type = WRBuildConsoleDocument.INFO;
					break;
				case 1:
					type = WRBuildConsoleDocument.WARNING;
					break;
				case 2:
					type = WRBuildConsoleDocument.ERROR;
					break;
				}						
				final String realType = type; 
				appendConsoleLine(realType, line);
				appendLogFileLine(line);		
			}

			@Override
			public void appendMarkerLine(String line, IResource markerRes, int severity) {
				String type = WRBuildConsoleDocument.STDERR;
				
				// The marker is created at the current output length, which is the offset the line
				// appended next will get.
				fErrorParser.generateResourceMarker(line, markerRes, severity, fDocument.getOutputLength());
				
				// Severities other than the three priorities keep the STDERR style.
				switch (severity) {
				case IMarker.PRIORITY_LOW:
					type = WRBuildConsoleDocument.INFO;
					break;
				case IMarker.PRIORITY_NORMAL:
					type = WRBuildConsoleDocument.WARNING;
					break;
				case IMarker.PRIORITY_HIGH:
					type = WRBuildConsoleDocument.ERROR;
					break;
				}							

				String realType = type;
				appendConsoleLine(realType, line);
				appendLogFileLine(line);
			}

			/**
			 * Public interface function to be able to add a complete
			 * line of text to the build document
			 * 
			 * @param type	the style to be applied to the line of text
			 * @param line	the actual content that should be added to
			 * 				the document
			 */
			public void appendConsoleLine(String type, String line) {
				// set the new build console status 
				if (type != null) {
					WRBuildConsoleStatusEnum newStatus = WRBuildConsoleStatusEnum.OK;
					// Only the exact ERROR type escalates the status; every other type counts as
					// OK.
					if (WRBuildConsoleDocument.ERROR.equals(type)) {
						newStatus = WRBuildConsoleStatusEnum.ERROR;
					}
					fConsoleStatus.updateStatus(newStatus);
				}
				// append the actual line of text
				fDocument.appendConsoleLine(type, line);
				
				// Only one commit is queued at a time. The first run re-arms itself with a 50 ms
				// timer so that lines arriving in that window are committed together.
				if (!fCommitPending) {
					fCommitPending = true;
					Display.getDefault().asyncExec(new Runnable() {
						boolean scheduled;
						
						@Override
						public void run() {
							if (!scheduled) {
								scheduled = true;
								Display.getCurrent().timerExec(50, this);
							} else {
								// The flag is cleared before committing, so a line appended during
								// the commit schedules a new task instead of being lost.
								fCommitPending = false;
								fDocument.commitPendingChanges();
							}
						}
					});
				}
				
				if (fService != null) {
					fService.progress(BuildProjectCommand.getToken(), line);
				}
			}


			/**
			 * Appends a clickable line that lets the user scan the project for errors.
			 * 
			 * @param name the project name
			 * @param errorParser the error parser that creates the scan marker
			 */
			protected void appendConsoleScanMarkerLine(String name, IWBErrorParserManager errorParser) {
				String scan = "Doubleclick here to scan Project '" + name + "' for errors.";  //$NON-NLS-1$ //$NON-NLS-2$
				// The line is appended only when the parser accepted the marker; otherwise the
				// build output gets no scan line.
				if (errorParser.generateScanMarker(scan, fDocument.getOutputLength())) 
					appendConsoleLine(WRBuildConsoleDocument.SCAN_LINK, scan);
			}
			
			/**
			 * Public interface function to be able to add a complete
			 * line of text to the log file if the preference was set
			 * to do this
			 * @param line	the actual content that should be added to
			 * 				the log file
			 */
			public void appendLogFileLine(String line) {
				// If we want to log to the file we only log the line itself:
				if (fLogFileStream != null) 
					try {
						// The platform default charset is used, and each line is terminated with
						// '\n'.
						fLogFileStream.write(line.getBytes());
						fLogFileStream.write('\n');
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			
			public IDocument getDocument() {
				return fDocument;
			}
			
			public WRBuildConsoleMarkerAnnotationModel getAnnotationModel() {
				return fAnnotationModel;
			}
			
			public void clear(boolean bForce) {
				// The annotations are removed on the calling thread, but the document is cleared
				// synchronously on the UI thread so no commit interleaves with the clear.
				if (fClearConsole || bForce) {
					fAnnotationModel.removeAllAnnotations();

					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							fDocument.clear();
						}
					});					
					
					// clear status line
					updateStatusLine(""); //$NON-NLS-1$

				}				
			}

			void bringConsoleOnTop()
			{
				// show the view if the build console is active
				// otherwise ignore the request
				if (UIProjectBuildPlugin.getDefault().getWorkbench() == null)
					return;
				IWorkbenchWindow window = UIProjectBuildPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
				if (window == null)
					return;
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					IViewPart buildViewInstance;
					try {
						buildViewInstance = page.findView(fcBuildConsoleViewID);
						// When the view is not open it is shown without taking focus, by
						// reactivating the part that was active before.
						if (buildViewInstance == null)
						{
							IWorkbenchPart activePart = page.getActivePart();
							page.showView(fcBuildConsoleViewID);
							page.activate(activePart);
						}
						else if ((fBringConsoleOnTopLevel != 0) && (fConsoleStatus.getCurrentStatus().getValue() >= fBringConsoleOnTopLevel)) 
						{	
							page.bringToTop(buildViewInstance);
						}
					} catch (PartInitException e) {
						 // do nothing					
					}
				}
			}
			
			private void updateStatusLine(String newMessage)
			{
				Runnable myRunnable = new WRUpdateStatusLineRunnable(newMessage);
				Display display = PlatformUI.getWorkbench().getDisplay();
				// Status updates are dropped once the display is gone, for example during
				// shutdown.
				if (!display.isDisposed())
					display.asyncExec(myRunnable);
			}
			
			private class WRUpdateStatusLineRunnable implements Runnable {
				private String fMessage = null;
				public WRUpdateStatusLineRunnable(String message) {
					fMessage = message;
				}				
				@Override
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window == null)
						return;
					IWorkbenchPage page = window.getActivePage();
					if (page == null)
						return;
					IViewPart buildViewInstance = page.findView(fcBuildConsoleViewID);
					if (buildViewInstance == null) {
						try {
							// The build console view is opened when missing, because the status
							// line belongs to that view's site.
							buildViewInstance = page.showView(fcBuildConsoleViewID);
						} catch (PartInitException ee) {
							// do nothing
						}
					}
					if (buildViewInstance != null)
						buildViewInstance.getViewSite().getActionBars().getStatusLineManager().setMessage(fMessage);
				}
				
			}

			/**
			 * Called only when the status gets worse, so the view is raised at most once per level
			 * in each build.
			 */
			@Override
			public void update(Observable o, Object arg) {
				Display.getDefault().asyncExec(new Runnable() {				
					@Override
					public void run() {
						bringConsoleOnTop();					
					}
				});				
			}

		}
		
		/**
		 * Helper class to be able to wrap the information of what
		 * is in the docuemnt at the moment to decide what actions
		 * should be taken by the console manager to bring the user
		 * to a point where some is interested in what is in the 
		 * build console document
		 * 
		 */
		private class WRBuildConsoleStatus extends Observable {
			
			private WRBuildConsoleStatusEnum currentStatus;

			public WRBuildConsoleStatus() {
				currentStatus = WRBuildConsoleStatusEnum.OK;
			}

			public WRBuildConsoleStatusEnum getCurrentStatus() {
				return currentStatus;
			}

			/**
			 * Notifies observers if new status is worse than old.
			 * @param newStatus
			 */
			public void updateStatus(WRBuildConsoleStatusEnum newStatus) {
				// Only a strictly higher value notifies observers, so repeated errors trigger a
				// single notification.
				if (newStatus.getValue() > currentStatus.getValue()) {
					currentStatus = newStatus;
					setChanged();
					notifyObservers();
				}
			}
		}
		
		/*
		 * Built history helper class declaration
		 */
		protected class BuildHistoryEntry {
			protected WRBuildAction	fLastAction  = null;
			protected List<IProject> fLastListPrj = null;
			protected Map<String, String> fLastArgs = null;
			protected int fLastKind = 0;
			protected String fDescription = null;
			
			/*
			 * (non-Javadoc)
			 * It needs to override both equals() and hashCode() so that the list will work properly.
			 */
			@Override
			public boolean equals(Object obj) {
				if (obj == null) return false;
				if (!(obj instanceof BuildHistoryEntry)) return false;
				
				if (fLastAction != null) { if (!fLastAction.equals(((BuildHistoryEntry)obj).fLastAction)) return false; }
				else { if (((BuildHistoryEntry)obj).fLastAction != null) return false; }

				if (fLastListPrj != null) { if (!fLastListPrj.equals(((BuildHistoryEntry)obj).fLastListPrj)) return false; }
				else { if (((BuildHistoryEntry)obj).fLastListPrj != null) return false; }

				if (fLastArgs != null) { if (!fLastArgs.equals(((BuildHistoryEntry)obj).fLastArgs)) return false; }
				else { if (((BuildHistoryEntry)obj).fLastArgs != null) return false; }
				
				if (fLastKind != ((BuildHistoryEntry)obj).fLastKind) return false;
				// fDescription is compared without a null check, so entries are expected to always
				// carry a description.
				if (!fDescription.equals(((BuildHistoryEntry)obj).fDescription)) return false;

				return true;
			}

			/*
			 * (non-Javadoc)
			 * It needs to override both equals() and hashCode() so that the list will work properly.
			 */
			@Override
			public int hashCode() {
				// Entries with no action fall back to identity hashing; otherwise the project list
				// and arguments are expected to be non-null.
				if (fLastAction == null) return super.hashCode();
				return (fLastAction.hashCode() + fLastListPrj.hashCode() + fLastArgs.hashCode() + fLastKind);
			}
		}

		private IWRBuildConsoleManager.IWRMarkerFileProvider fMarkerProvier = null;

		public WRBuildConsoleManager() {
			fWRBuildConsole = new WRBuildConsole();
			fBuildHistory = new ArrayList<BuildHistoryEntry>();
			fLastBuildExecutor = null;
			fCancelBuildAction = null;
		}
		
		public void shutdown() {
			UIProjectBuildPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		}
		
		public void startup() {
			UIProjectBuildPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_BUILD);
		}
		
		/**
		 * Used to return to the console user manager, the instance of the
		 * WRBuildConsole to give writing access to the build document
		 * 
		 * @return IWRConsole The console interface to write to
		 * 
		 * @see IWRConsole
		 * @see WRBuildConsole
		 * 
		 */
		@Override
		public IWRConsole getConsole() {
			return fWRBuildConsole;
		}
		
		/**
		 * Used to return to any caller, the IDocumgent representation of
		 * the build console
		 * 
		 * @return IDocument the build console document at that moment in time
		 */
		@Override
		public IDocument getConsoleDocument() {
			return fWRBuildConsole.getDocument();
		}
		
		/**
		 * Used to return to any caller, the AnnotationModel connected
		 * to the build console document
		 * 
		 * @return the annotation model associated with the
		 * 							build console document
		 */
		@Override
		public WRBuildConsoleMarkerAnnotationModel getAnnotationModel() {
			return fWRBuildConsole.getAnnotationModel();
		}		

		/**
		 * Function that is called when a preference value has changed and
		 * receives the name and the old and new value of the preference
		 * to be able to fire different events for different names and
		 * not only for changes of the value
		 * 
		 * @param event The object that has all information about the
		 * 				  change, the old and new value and the name of the
		 * 				  changed preference
		 * 
		 * @see PropertyChangeEvent
		 */
		public void propertyChange(PropertyChangeEvent event) {
			final String property = event.getProperty();
			if (property.equals("wrbuild.consolesize")) {		
				// Unchanged values are ignored. The same +1 as in the constructor is applied to
				// the new size.
				if (!event.getOldValue().equals(event.getNewValue())) {
					if (event.getNewValue() instanceof Integer)
						fWRBuildConsole.setConsoleSize(((Integer)event.getNewValue()).intValue() + 1);
				}
			} else if( property.equals("wrbuild.consolelinewrap") || property.equals("wrbuild.consolelinewrapsize") ) { 
				fWRBuildConsole.checkLineWrap();
			} else if( property.equals("wrbuild.consolelogtofile") || property.equals("wrbuild.consolelogfilelocation") 
					|| property.equals("wrbuild.consolelogfilemaxsize") ) { 
				fWRBuildConsole.checkLogToFile();
			} else if( property.equals("wrbuild.clearconsole") ) { 
				fWRBuildConsole.checkClearConsole();
			} else if (property.equals("wrbuild.bringconsoleontoplevel")) {
				fWRBuildConsole.checkBringConsoleOnTop();
			} else if (property.startsWith("wrbuild.outputhighlighter.")
					&& property.contains(".rexp")) {
				fWRBuildConsole.reloadHighlighters();
			}
		}
		
		/**
		 * Called by the build process to notify the action of
		 * the start of a build process. Disables the last build
		 * executor and starts the console.
		 * @param project the project that is going to be build
		 * @param workingDirectory the path of the build target
		 */
		@Override
		public boolean start(IProject project, IPath workingDirectory) {		
			// Disables "run last build" while a build is running; finish and abort re-enable it
			// only when there is history.
			if (fLastBuildExecutor != null)
				fLastBuildExecutor.setEnabled(false);
			return getConsole().start(project, workingDirectory);
		}
		
		/**
		 * Called by the build process to notify of the 
		 * abortion of a build process.
		 * Used to clear state and grey out the last build icon option.
		 * @param project The project that failed to be build
		 */
		@Override
		public void abort(IProject project) {
				if (fLastBuildExecutor != null)
					fLastBuildExecutor.setEnabled(!fBuildHistory.isEmpty());			
			getConsole().abort(project); 
		}
		
		@Override
		public void setWorkingDirectory(IPath workingDirectory) {
			getConsole().setWorkingDirectory(workingDirectory);
		}
		
		/**
		 * Called by the build process to notify the action of
		 * the finish of a build process. Re-enables the last build
		 * executor if there is a build history.
		 * @param project The project that finished to be build
		 * @param error The error number returned from the build process 
		 */
		@Override
		public void finish(IProject project, int error) {
			if (fLastBuildExecutor != null)
				fLastBuildExecutor.setEnabled(!fBuildHistory.isEmpty());			
			getConsole().finish(project, error);
		}
		
		/**
		 * Clears the document content
		 */
		@Override
		public void clear(boolean bForce) {
			fWRBuildConsole.clear(bForce); 
		}

		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			// Auto-builds are ignored, so only explicit workspace builds clear the console at the
			// next start.
			if (event.getSource() instanceof IWorkspace && (event.getBuildKind() != IncrementalProjectBuilder.AUTO_BUILD)) {
				if (event.getType() == IResourceChangeEvent.PRE_BUILD) fWRBuildConsole.setWorkspaceBuildStart(true);
				else fWRBuildConsole.setWorkspaceBuildStart(false);
			}
		}

		/************************************************************************************************************************************
		 * Methods implementation for IWRBuildActionsManager interface.
		 ***********************************************************************************************************************************/
		
		// Keep the build history, limited to the last 9 entries
		@Override
		public void setLastBuildAction(WRBuildAction action, String desc, List<IProject> listPrj, Map<String, String> args, int kind) {
			BuildHistoryEntry newEntry = new BuildHistoryEntry();
			newEntry.fLastAction = action;
			newEntry.fLastListPrj = listPrj;
			newEntry.fLastArgs = args;
			newEntry.fLastKind = kind;
			newEntry.fDescription = desc;

			if (fLastBuildExecutor != null) {
				fLastBuildExecutor.setEnabled(true);
				fLastBuildExecutor.setToolTipText(newEntry.fDescription);
			}
			
			// equals compares the action, projects, arguments, kind and description, so re-running
			// the same build moves its entry to the front instead of duplicating it.
			if (fBuildHistory.contains(newEntry))
				fBuildHistory.remove(newEntry);
			
			fBuildHistory.add(0, newEntry);

			// After the insert there are at most 10 entries, so removing index 9 keeps the 9
			// newest.
			if (fBuildHistory.size() > 9)
				fBuildHistory.remove(9);
		}
		
		@Override
		public void runLastBuildAction(int iIndex) {
			// Out-of-range indexes are ignored silently.
			if (iIndex >= 0 && iIndex < fBuildHistory.size()) {
				BuildHistoryEntry entry = fBuildHistory.get(iIndex);
				entry.fLastAction.runAgain(entry.fLastKind, entry.fLastListPrj, entry.fLastArgs, entry.fDescription);
			}
		}
		
		@Override
		public void buildActionDisposed(WRBuildAction action) {
			BuildHistoryEntry element = null;
			for (int i = 0; i < fBuildHistory.size(); i++) {
				element = fBuildHistory.get(i);
				if (element.fLastAction.equals(action)) {
					fBuildHistory.remove(i);
					// Steps the index back so the element that shifted into slot i is checked as
					// well.
					i--;
				}
			}
		}
		
		@Override
		public ArrayList<String> getLastBuildActionHistory() {
			ArrayList<String> result = new ArrayList<String>();
			
			BuildHistoryEntry element = null;
			for (int i = 0; i < fBuildHistory.size(); i++) {
				element = fBuildHistory.get(i);
				result.add(element.fDescription);
			}
			return result;
		}
		
		@Override
		public void setLastBuildActionExecutor(Action executor) {
			fLastBuildExecutor = executor;
		}
		
		@Override
		public boolean canRunLastBuild() {
			if (fLastBuildExecutor != null && fLastBuildExecutor.isEnabled())
				return true;
			return false;
		}

		@Override
		public void removeLastBuildActionExecutor() {
			fLastBuildExecutor = null;
		}
		
		public WRCancelBuildAction getCancelBuildAction() {
			// Created lazily and reused, so every caller gets the same action instance.
			if (fCancelBuildAction == null) {
				fCancelBuildAction = new WRCancelBuildAction(Messages.WRBuildConsoleManager_CancelBuild_label);
				fCancelBuildAction.setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_CanceBuild));
				fCancelBuildAction.setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_CanceBuild));
				fCancelBuildAction.setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_CancelBuild_disabled));
				fCancelBuildAction.setToolTipText(Messages.WRBuildConsoleManager_CancelBuild_tooltip);
			}
			return fCancelBuildAction;
		}

		@Override
		public void setMarkerFileProvider(
				IWRMarkerFileProvider provider) {
			fMarkerProvier = provider;
			
		}
		
		@Override
		public IWRMarkerFileProvider getMarkerFileProvider() {
			return fMarkerProvier;
		}

} // WRBuildConsoleManager class
