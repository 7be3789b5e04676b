/*
 * Shows the build console document held by the console manager in a read-only SourceViewer with an
 * annotation ruler, and colours and styles each line by the line type that the document reports
 * for its start offset. The constructor builds the style and colour maps and registers one
 * listener on three preference and font sources. init only keeps the memento. createPartControl
 * then creates the viewer, the actions, the context menus and the toolbar, attaches the document
 * and restores the build-argument combo. Builders read the combo through getUserBuildArgs. dispose
 * detaches the view from the manager and plugin, deactivates the handlers and releases the colours
 * it created.
 */
package com.belretec.pb.ui.console;

import com.belretec.pb.core.api.build.IWRBuildArguments;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.ui.actions.build.WRCancelBuildAction;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.ComboActionHandler;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.CursorLinePainter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.FindNextAction;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * WRBuildConsole View main implementation.
 */
public class WRBuildConsoleView 
	extends ViewPart 
	implements IWRBuildArguments
{
	/**
	 * Memento layout: a TAG_BUILDARGSVIEWSTATE child holds a TAG_BUILDARGS child. That child has
	 * one TAG_ELEMENT child per combo item, each storing the item under the key TAG_BUILDARGS, and
	 * it stores the combo text under TAG_SELECTION. saveState writes this layout and restoreState
	 * reads it.
	 */
	private static final String TAG_BUILDARGSVIEWSTATE = "buildArgsViewState"; //$NON-NLS-1$
	private static final String TAG_BUILDARGS = "buildArgs"; //$NON-NLS-1$
	private static final String TAG_SELECTION = "selection"; //$NON-NLS-1$
	private static final String TAG_ELEMENT = "element"; //$NON-NLS-1$
	/** BUNDLE_BuildConsole */
	private static final String BUNDLE_BuildConsole = "com.belretec.pb.ui.nls.WRBuildConsoleResources"; //$NON-NLS-1$
	/** Number input problem */
	protected static final String fcNoInteger = Messages.WRBuildConsoleConfigureJobsAction_Enter_a_number;
	/** Number to small input problem */	
	protected static final String fcWrongInteger = Messages.WRBuildConsoleConfigureJobsAction_Number_to_small;

	/**
	 * One listener object is registered on the plugin preference store, the JFace font registry
	 * and the editors preference store in the constructor. dispose removes it from all three and
	 * then nulls it.
	 */
	private IPropertyChangeListener fPropertyChangeListener;
	/** The text viewer */
	protected SourceViewer fTextViewer;
	/**
	 * Gray highlight colour for the cursor-line painter. The view owns it and disposes it in
	 * dispose, or when createPartControl replaces it.
	 */
	private Color fTextViewerPainterColor;
	/** Combo box with user build arguments */
	protected Combo fBuildArgs = null;
	/** Action handler to handle copy / paste text from user build args */
	protected ComboActionHandler fComboActionHandler;
	/** Edited user build arguments */
	protected String fBuildArgsText = ""; //$NON-NLS-1$
	/** Saved memento to restore view */
	protected IMemento fMemento;
	/** Width of the vertical ruler */
	protected static final int VERTICAL_RULER_WIDTH = 12;
	/** Vertical ruler */
	protected VerticalRuler fVerticalRuler;
	/** The console manager */
	protected IWRBuildConsoleManager fConsoleManager;

	// actions and handlers
	/** Action to change scroll lock state */
	protected Action fScrollLockAction;
	/** Action to open the preference page for bringing the console on top */
    protected Action fBringConsoleOnTopAction;
    /** Action to run last build action */
	protected Action fRunLastBuildAction;
	/** Action to show details for a message */
	protected WRBuildConsoleDetailsAction fShowDetailsAction;
	/** Action to cancel a build */
	protected WRCancelBuildAction fCancelBuildAction = null;
	/** Action to toggle link states between view and editor */
    protected Action fToggleLinkAction;
    /** Actions to goto next error */ 
	protected WRBuildConsoleGotoAnnotationAction fNextErrorAction;
	/** Actions to goto previous error */
	protected WRBuildConsoleGotoAnnotationAction fPreviousErrorAction;
	/** Clear build output */
	protected WRClearBuildConsoleAction fClearOutputAction;
	/** Save build output */
	protected WRSaveBuildConsoleAction fSaveAsAction;
	/** Goto action */
	protected WRBuildConsoleGotoAction fGotoAction;
	/** Scan for errors action */
	protected WRBuildConsoleScanErrorsAction fScanAction;
    /** Enable / disable usage of jobs for make */
	private Action fToggleJobsAction;
	/** Action to configure number of parallel jobs for make */
	protected Action fConfigureJobsAction;
	/** Action to enable trace build mode */
	private Action fToggleTraceBuildRunAction;
	/** Copy action */
	protected TextViewerAction fCopyAction;
	/** Select all action */
	protected TextViewerAction fSelectAllAction;
	/** Action to show in find / replace dialog */
	protected FindReplaceAction fFindAction;
	/** Search next action */
	protected FindNextAction fFindNextAction;
	/** Search previous action */
	protected FindNextAction fFindPreviousAction;

	/** Hash map of colours per known line types */
	private HashMap<String, Color> fColorMap;
	/** Hash map of styles per known line types */
	private HashMap<String, Integer> fStyleMap;
	
	/**
	 * Text colours that the view creates itself. A null value means the system default is used,
	 * because StyledText.setForeground(null) and setBackground(null) restore the widget's default
	 * colour.
	 */
	private Color fTextForegroundColor = null;
	private Color fTextBackgroundColor = null;

	/** Registered handlers for view ctxt menu actions */
	private IHandlerActivation[] fRegisteredHandlers = new IHandlerActivation[2];
	
	/**
	 * Activation of the text editor scope context, made at the end of createPartControl and
	 * deactivated in dispose only when it was set.
	 */
	private IContextActivation fRememberedContextActivation = null;
	
	/** Information presenter to display error text */
	protected WRBuildConsoleViewInformationPresenter fInformationPresenter;

	/**
	 * Control creator to add build arguments at the top of the view (as action toolbar entries)
	 *
	 */
	private class BuildArgumentsContribution 
		extends ControlContribution 
	{
		/**
		 * Standard constructor with no id.
		 */
		protected BuildArgumentsContribution () 
		{
			// The contribution has no id, so it can't be looked up by id in the toolbar manager.
			super(null);
		}
		
		/**
		 * @see org.eclipse.jface.action.ControlContribution#createControl(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createControl(Composite parent) 
		{

			// A wrapping Composite with zero margins (two pixels on the left) lets the combo get a
			// fixed width hint inside the toolbar.
			Composite buildArgsGroup = new Composite(parent, SWT.NONE);
			GridLayout buildArgsGroupLayout = new GridLayout();
			buildArgsGroupLayout.marginLeft = 2;
			buildArgsGroupLayout.marginRight = 0;
			buildArgsGroupLayout.marginHeight = 0;
			buildArgsGroupLayout.marginWidth = 0;
			buildArgsGroup.setLayout(buildArgsGroupLayout);
			
	        // The help context is attached to the whole group, so help requested on the combo
	        // resolves through its parent.
	        IWorkbenchHelpSystem help= PlatformUI.getWorkbench().getHelpSystem();
	        help.setHelp(buildArgsGroup, "com.belretec.pb.ui.build_makeargs_context"); //$NON-NLS-1$

			// The combo only exists once the toolbar renders this contribution. Until then
			// fBuildArgs stays null, which is why saveState and restoreState check it.
			fBuildArgs = new Combo(buildArgsGroup, SWT.NONE);
			fBuildArgs.setToolTipText(Messages.WRBuildConsoleView_User_Build_Arguments);
			// Ten visible items match the history cap of ten entries kept by addToHistory.
			fBuildArgs.setVisibleItemCount(10);
			GridData gdCombo = new GridData(GridData.FILL_HORIZONTAL);
			gdCombo.widthHint = 200;
			fBuildArgs.setLayoutData(gdCombo);
			fBuildArgs.setEnabled(true);
			fBuildArgs.setFont(buildArgsGroup.getFont());
			// Every edit is mirrored into fBuildArgsText, so getUserBuildArgs splits that field
			// instead of reading the widget.
			fBuildArgs.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e)
				{
					fBuildArgsText = fBuildArgs.getText();
				}
			});

			// While the combo has focus, the ComboActionHandler is bound to the view's action
			// bars, so the global edit commands act on the combo text rather than the console.
			// Losing focus unbinds it again.
			fBuildArgs.addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					IActionBars bars= getViewSite().getActionBars();
					fComboActionHandler.init(bars);
					fComboActionHandler.addCombo(fBuildArgs);
				}

				public void focusLost (FocusEvent e) {
					fComboActionHandler.removeCombo(fBuildArgs);
				}

			});

			return buildArgsGroup;
		}
	}			
	
	/**
	 * Show details action.
	 *
	 */
	private class WRBuildConsoleDetailsAction
		extends Action 
	{
		/**
		 * Start offset of the line the details refer to. -1 means that no line is selected.
		 */
		private int fOffset;

		public WRBuildConsoleDetailsAction() 
		{
			super(Messages.WRBuildConsoleDetailsAction_Text);
			setToolTipText(Messages.WRBuildConsoleDetailsAction_Tooltip);
			fOffset= -1;
		}

		protected void setOffset(int offset) 
		{
			fOffset= offset;
			if (fOffset > 0) 
			{
				fInformationPresenter.setOffset(fOffset);
				try 
				{
					setEnabled(fTextViewer.getDocument().getLineLength(fTextViewer.getTextWidget().getLineAtOffset(offset)) > 0);
				} 
				catch (BadLocationException e) 
				{ 
					setEnabled(false); 
				}
			} 
			else
			{
				setEnabled(false); 
			}
		}

		/**
		 * Shows the information for the offset last passed to the presenter through setOffset.
		 */
		public void run() 
		{
			fInformationPresenter.showInformation();
		}
	}

	/**
	 * Constructor
	 */
	public WRBuildConsoleView() 
	{
		super();

		// Dispatches on the event source. A preference store change to a highlighter key rebuilds
		// the maps and redraws, so that lineGetStyle picks up the new entries. An editor colour
		// key reapplies the foreground and background. A change to the console font in the font
		// registry reapplies the font and updates the ruler.
		fPropertyChangeListener = new IPropertyChangeListener() 
		{
						
			public void propertyChange(PropertyChangeEvent event) 
			{
				String property = event.getProperty();
				Object source = event.getSource();
								
				if (source instanceof IPreferenceStore) 
				{
					// The prefix test matches per-highlighter keys such as
					// wrbuild.outputhighlighter.NAME.color. The list key itself changes which
					// names exist.
					if (property.startsWith("wrbuild.outputhighlighter.") || property.equals("wrbuild.outputhighlighters")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						initializeStyleAndColorMaps((IPreferenceStore) event.getSource());
						// The listener is registered in the constructor, so events can arrive
						// before createPartControl has created the viewer.
						if (fTextViewer != null)
						{
							fTextViewer.getTextWidget().redraw();
						}
					} 
					else if (property.equals(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND) ||
							property.equals(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT) ||
							property.equals(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT) ||
							property.equals(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND)) 
					{
						if (fTextViewer != null)
						{
							initializeColors(fTextViewer);
						}
					}
				} 
				else if (source instanceof FontRegistry
						&& property.equals("com.belretec.pb.ui.build.console.font")) //$NON-NLS-1$
				{
					// applyWidgetFont checks for a null or disposed viewer itself, so no guard is
					// needed here.
					applyWidgetFont(fTextViewer);
					if (fVerticalRuler != null)
					{
						fVerticalRuler.update();
					}
				}
			}
			
		};
		
		// The maps are built before any widget exists. Their colours are created on
		// Display.getCurrent(), the display of the calling thread.
		IPreferenceStore store= UIProjectBuildPlugin.getDefault().getPreferenceStore();
		initializeStyleAndColorMaps(store);
		store.addPropertyChangeListener(fPropertyChangeListener);
		
		// The font registry is the source whose events carry the console font key handled above.
		JFaceResources.getFontRegistry().addListener(fPropertyChangeListener);
		
		
		
		// data listener to update the style according to user's changes in prefs
		EditorsPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(fPropertyChangeListener);
		
		// The manager owns the console document and the annotation model. The view only displays
		// them and routes actions to them.
		fConsoleManager = UIProjectBuildPlugin.getDefault().getConsoleManager();
		// The combo handler is created here, before the combo exists, so that the focus listener
		// can bind it later.
		fComboActionHandler = new ComboActionHandler();
	}

	/**
	 * Initializes the view when the view is initialized for the first time
	 * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
		// The memento is kept because the combo it restores does not exist yet. createPartControl
		// passes it to restoreState after the toolbar has been built.
		super.init(site, memento);
  		fMemento = memento;
	}

	/**
	 * Creates style and color maps for the console.
	 * @param store  current preference set
	 */
	protected void initializeStyleAndColorMaps(IPreferenceStore store) 
	{
		// clear existing
		if (fColorMap != null)
		{
			// Each Color in the previous map is disposed before the map is replaced, because
			// Colors hold native resources. Setting col to null only clears the local variable.
			Iterator<String> it = fColorMap.keySet().iterator();
			while (it.hasNext()) 
			{
				Color col = fColorMap.get(it.next());
				if (col != null)
				{
					col.dispose();
					col = null;
				}
			}
		}
		fColorMap = null;
		fStyleMap = null;

		// create new ones
		fColorMap = new HashMap<String, Color>();
		fStyleMap = new HashMap<String, Integer>();
		// STDOUT gets a style but no colour, so getConsoleLineColor returns null for it and the
		// widget's default foreground applies.
		fStyleMap.put("STDOUT", SWT.NORMAL); // STDOUT is percieved as default //$NON-NLS-1$

		/*
		 * Scan
		 */
		fColorMap.put("scan", new Color(Display.getCurrent(), new RGB(0, 0, 255))); //$NON-NLS-1$
		// The scan type is blue and uses style value 4. lineGetStyle tests for exactly that value
		// to look for an annotation starting on the line.
		fStyleMap.put("scan", 4); //$NON-NLS-1$
		
		/*
		 * Generic preference build 
		 */
		String[] allPrefHighLighters = store.getString("wrbuild.outputhighlighters").split(";"); //$NON-NLS-1$ //$NON-NLS-2$
		// The highlighters preference is a list of names separated by semicolons. For example,
		// "error;warning" reads wrbuild.outputhighlighter.error.color,
		// wrbuild.outputhighlighter.error.style and the same two keys for warning. An empty
		// preference splits into one empty name, so the loop still runs once. A name that appears
		// twice replaces the earlier map entry.
		for (int iAllHL = 0; iAllHL < allPrefHighLighters.length; iAllHL++)
		{
			String highLighterName = allPrefHighLighters[iAllHL];
			String highLighterRoot = "wrbuild.outputhighlighter." + highLighterName; //$NON-NLS-1$
			
			// Color
			String colorValue = store.getString(highLighterRoot + ".color"); //$NON-NLS-1$
			// An unparsable or missing colour value falls back to black, the default passed to
			// asRGB.
			RGB rgb = StringConverter.asRGB(colorValue, new RGB(0,0,0));
			fColorMap.put(highLighterName, new Color(Display.getCurrent(), rgb));
			
			// Style
			int style = store.getInt(highLighterRoot + ".style"); //$NON-NLS-1$
			fStyleMap.put(highLighterName, Integer.valueOf(style));
			
		}
	}

	/**
	 * Initializes colors for the given text viewer.
	 * @param viewer  text viewer to initialize colors for
	 */
	protected void initializeColors(ISourceViewer viewer) 
	{
		// This method runs again on every editor colour change, so the colours from the previous
		// call are disposed first.
		if (fTextForegroundColor != null)
		{
			fTextForegroundColor.dispose();
			fTextForegroundColor = null;
		}
		if (fTextBackgroundColor != null)
		{
			fTextBackgroundColor.dispose();
			fTextBackgroundColor = null;
		}
		StyledText styledText = viewer.getTextWidget();
		IPreferenceStore store = EditorsPlugin.getDefault().getPreferenceStore();

		// When the system-default flag is set, fTextForegroundColor stays null and the
		// setForeground call below resets the widget to its default colour. The background follows
		// the same rule.
		if (! store.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT)) 
		{
			RGB rgb = PreferenceConverter.getColor(store, AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND);
			fTextForegroundColor = new Color(styledText.getDisplay(), rgb);
		}
		styledText.setForeground(fTextForegroundColor);

		if (! store.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT)) 
		{
			RGB rgb = PreferenceConverter.getColor(store, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND);
			fTextBackgroundColor = new Color(styledText.getDisplay(), rgb);
		}
		styledText.setBackground(fTextBackgroundColor);
		
	}

	/**
	 * Creates the actions for the build console view.
	 */
	private void initializeActions() 
	{
		// Precondition: fTextViewer and fVerticalRuler must already exist, because the text
		// actions and listeners below bind to them. createPartControl calls this method only after
		// creating both.
		IActionBars actionBars = getViewSite().getActionBars();

		// The cancel action is taken only from the concrete manager class. Otherwise it stays
		// null, and the menu and toolbar code skip it.
		if (fConsoleManager instanceof WRBuildConsoleManager)
		{
			fCancelBuildAction = ((WRBuildConsoleManager) fConsoleManager).getCancelBuildAction();
		}
		/**
		 * Implements the action for launching the last build, from within
		 * the build console project.
		 *
		 */
		class WRBuildConsoleRunLastBuildAction
			extends Action
			implements IMenuCreator 
		{
			/**
			 * Dropdown menu of the build history. It is rebuilt each time it is requested and
			 * disposed together with the action.
			 */
			private Menu fMenu;
			
			/**
			 * Registering itself as the menu creator gives the toolbar button a dropdown that
			 * lists the history entries.
			 */
			public WRBuildConsoleRunLastBuildAction() 
			{
				super(Messages.WRBuildConsoleRunLastBuildAction_label);
				setToolTipText(Messages.WRBuildConsoleRunLastBuildAction_tooltip);
				setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_RunLastBuild));
				setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_RunLastBuild));
				setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_RunLastBuild_disabled));
				fMenu = null;
				
				setMenuCreator(this);
			}

			/**
			 * A plain click runs history entry 0, the first entry that setItems lists.
			 */
			public void run() 
			{
				fConsoleManager.runLastBuildAction(0);
			}

			/**
			 * Unregisters the action as the manager's executor and releases the dropdown menu.
			 */
			public void dispose() 
			{
				fConsoleManager.removeLastBuildActionExecutor();
				if (fMenu != null)
				{
					fMenu.dispose();
					fMenu = null;
				}
			}

			/**
			 * Any earlier menu is disposed first, so only one menu exists at a time and it always
			 * reflects the current history. The Control overload below follows the same steps.
			 */
			public Menu getMenu(Menu parent) 
			{
				if (fMenu != null)
				{
					fMenu.dispose();
				}
				fMenu = new Menu(parent);
				setItems(fMenu);

				return fMenu;
			}

			public Menu getMenu(Control parent) 
			{
				if (fMenu != null)
				{
					fMenu.dispose();
				}
				fMenu = new Menu(parent);
				setItems(fMenu);

				return fMenu;
			}
			
			/**
			 * Adds the run last build command history.
			 */
			private void setItems(Menu menu) 
			{
				// Each history entry becomes an Action labelled with its text. The loop index is
				// copied to a final local, so each item runs its own entry. For example, a history
				// of three entries yields items that run indexes 0, 1 and 2.
				final ArrayList<String> history = fConsoleManager.getLastBuildActionHistory();

				for (int iEntry=0; iEntry < history.size(); iEntry++)
				{
					final String entry = history.get(iEntry);
					final int iIndex = iEntry;
					Action runBuild = new Action(entry) 
					{
						public void run() 
						{
							fConsoleManager.runLastBuildAction(iIndex);
						}
					};

					addActionToMenu(menu, runBuild);
				}
            }

            private void addActionToMenu(Menu parent, Action action) 
            {
                ActionContributionItem item= new ActionContributionItem(action);
                // Index -1 appends the item at the end, so the menu keeps the order of the history
                // list.
                item.fill(parent, -1);
            }
		}

		
		// The action starts disabled and is handed to the console manager as its last-build
		// executor.
		fRunLastBuildAction = new WRBuildConsoleRunLastBuildAction();
		fRunLastBuildAction.setEnabled(false);
		fConsoleManager.setLastBuildActionExecutor(fRunLastBuildAction);
		
		class WRBuildConsoleScrollLockAction 
			extends Action 
		{
			public WRBuildConsoleScrollLockAction() 
			{
				super(Messages.WRBuildConsoleScrollLockAction_Text);
				setToolTipText(Messages.WRBuildConsoleScrollLockAction_Tooltip);
				// The scroll lock icons come from the console handler's image registry, not from
				// the plugin image registry.
				ConsoleImageRegistry registry = ConsoleHandler.getInstance().getImageRegistry();
    			setDisabledImageDescriptor(registry.getDescriptor(ConsoleImageRegistry.EXT_ACTION_ScrollLock_disabled));
    			setImageDescriptor(registry.getDescriptor(ConsoleImageRegistry.EXT_ACTION_ScrollLock_enabled));
                setHoverImageDescriptor(registry.getDescriptor(ConsoleImageRegistry.EXT_ACTION_ScrollLock_enabled)); 
			}
		}
		// Scroll lock starts unchecked. While it is checked, revealEndOfDocument returns without
		// scrolling.
		fScrollLockAction = new WRBuildConsoleScrollLockAction();
		fScrollLockAction.setChecked(false);
		
		// An offset of -1 disables the details action until a line is clicked.
		fShowDetailsAction = new WRBuildConsoleDetailsAction();
		fShowDetailsAction.setOffset(-1);
		
		class WRBuildConsoleTraceBuildRunAction extends Action
		{
			public WRBuildConsoleTraceBuildRunAction()
			{
				super(Messages.WRBuildConsoleTraceBuildRunAction_Trace_Build_Run);
				setToolTipText(Messages.WRBuildConsoleTraceBuildRunAction_Enable_Trace_Build_Run);
				setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_TraceBuild_disabled));
				setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_TraceBuild));
				setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_TraceBuild));
			}
			
			/**
			 * Every change of the check state, including the initial one, is written to the
			 * builder's static trace flag, so the toggle and the builder cannot diverge.
			 */
			public void setChecked(boolean checked)
			{
				super.setChecked(checked);
				WRAbstractBuilder.setTraceBuild(checked);
			}
		}

		/*
		 * Set trace build run action
		 */
		fToggleTraceBuildRunAction =  new WRBuildConsoleTraceBuildRunAction();
		// The initial state is read from the builder. The overridden setChecked writes that same
		// value back.
		fToggleTraceBuildRunAction.setChecked(WRAbstractBuilder.getTraceBuild());
		
		// Both goto-annotation actions share the manager's annotation model and differ only in the
		// last argument, 0 and 1.
		fNextErrorAction = new WRBuildConsoleGotoAnnotationAction(this, fConsoleManager.getAnnotationModel(), 0);
		fPreviousErrorAction = new WRBuildConsoleGotoAnnotationAction(this, fConsoleManager.getAnnotationModel(), 1);

		class WRBuildConsoleToggleLinkAction extends Action 
		{
			public WRBuildConsoleToggleLinkAction() 
			{
				super(Messages.WRBuildConsoleToggleLinkAction_Text);
				setToolTipText(Messages.WRBuildConsoleToggleLinkAction_Tooltip);
				setImageDescriptor(UIProjectBuildPlugin.getInternalUIImageDescriptor("elcl16/synced.png")); //$NON-NLS-1$
                setHoverImageDescriptor(UIProjectBuildPlugin.getInternalUIImageDescriptor("elcl16/synced.png")); //$NON-NLS-1$
            }
        }
		fToggleLinkAction = new WRBuildConsoleToggleLinkAction();
		fToggleLinkAction.setChecked(false);
        
        /**
         * Implements the toggle jobs action
         */
        class WRBuildConsoleToggleJobsAction extends Action
        {
        	public WRBuildConsoleToggleJobsAction()
        	{
				super(Messages.WRBuildConsoleToggleJobsAction_Text);
				setToolTipText(Messages.WRBuildConsoleToggleJobsAction_Tooltip);
				setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildJobs));
                setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildJobs));
        	}
        	
        	/**
        	 * A change of the check state updates the builder's parallel flag and enables or
        	 * disables the configure action. The null check is needed because the first setChecked
        	 * call, at creation below, runs before fConfigureJobsAction has been created.
        	 */
        	public void setChecked(boolean checked)
        	{
        		super.setChecked(checked);
        		WRAbstractBuilder.setParallelBuildEnabled(checked);
        		if (fConfigureJobsAction != null)
        		{
        			fConfigureJobsAction.setEnabled(checked);
        		}
        	}
        }
        
        fToggleJobsAction = new WRBuildConsoleToggleJobsAction();
        fToggleJobsAction.setChecked(WRAbstractBuilder.isParallelBuildEnabled());
        
        /**
         * Implements the settings of the number of jobs for parallel make
         */
        class WRBuildConsoleConfigureJobsAction 
        	extends Action
        {
        	public WRBuildConsoleConfigureJobsAction()
        	{
				super(Messages.WRBuildConsoleConfigureJobsAction_Text);
				setToolTipText(Messages.WRBuildConsoleConfigureJobsAction_Tooltip);
				setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildJobsConfigure));
                setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildJobsConfigure));
        	}
        	
        	public void run()
        	{
        		// The dialog is pre-filled with the builder's current number of parallel jobs.
        		InputDialog dialog = new InputDialog(getSite().getShell(),
        					Messages.WRBuildConsoleConfigureJobsAction_Dialog_title,
        					Messages.WRBuildConsoleConfigureJobsAction_Edit_Text,
        					String.valueOf(WRAbstractBuilder.getNumberOfParallelBuildJobs()),
        					new IInputValidator() 
        							{
        								// The validator returns fcNoInteger for text that is not
        								// an integer and fcWrongInteger for zero or a negative
        								// number. It returns null for valid input, which enables
        								// OK. Examples: "abc" gives fcNoInteger, "0" gives
        								// fcWrongInteger and "4" is accepted.
        								public String isValid(String newText) 
        								{
					        				int iVal = 0;
					
					        				try
					        				{
					        					iVal = Integer.parseInt(newText);
					        				}
					        				catch(NumberFormatException e)
					        				{
					        					return fcNoInteger;
					        				}
					
					        				if (iVal <= 0 )
					        				{
					        					return fcWrongInteger;
					        				}
					
					        				// Input is valid
					        				return null;
        								}
        							}
				); 
        		
        		dialog.open();
        		// The value is stored only when the dialog closes with OK. The second parse cannot
        		// fail after validation, so its catch stays empty.
        		if (dialog.getReturnCode() == Window.OK)
        		{
        			String jobs = dialog.getValue();
        			try
        			{
        				WRAbstractBuilder.setNumberOfParallelBuildJobs(Integer.parseInt(jobs));
        			}
        			catch (NumberFormatException e)
        			{
        				// Do nothing, the input was already validated
        			}
        		}
        	}
        }

        fConfigureJobsAction = new WRBuildConsoleConfigureJobsAction();
        // The enabled state is set explicitly here, because the toggle's initial setChecked ran
        // while this action did not exist yet.
        fConfigureJobsAction.setEnabled(WRAbstractBuilder.isParallelBuildEnabled());

        /**
         * Action to open the preference dialog: Build / Build Console
         *
         */
        class WRBringConsoleOnTopAction extends Action {
 	       public WRBringConsoleOnTopAction() {
 	          super(Messages.WRBuildPrefPage_Bring_console_on_top_pref_link);
 	          setToolTipText(Messages.WRBuildPrefPage_Bring_console_on_top_pref_link);
 	       }

 	       public void run() {
 	          // The preference dialog is opened on the workbench's modal dialog shell and
 	          // preselects the page with the given id.
 	          Shell shell = PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
 	          PreferencesUtil.createPreferenceDialogOn(shell, "com.belretec.pb.ui.prefs.WRBuildPrefPage", null, null).open(); //$NON-NLS-1$
 	       }
 		}

        fBringConsoleOnTopAction = new WRBringConsoleOnTopAction();

        // Clear and Save stay disabled until the text listener below sees content.
        fClearOutputAction = new WRClearBuildConsoleAction(this);
		fClearOutputAction.setEnabled(false);
		
		fSaveAsAction = new WRSaveBuildConsoleAction(this);
		fSaveAsAction.setEnabled(false);

		// The bundle supplies the labels and tooltips of the find actions through the key prefixes
		// passed to them.
		final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_BuildConsole);

		// TextViewerAction binds to fTextViewer here, so the viewer has to exist before this
		// method runs.
		fCopyAction = new TextViewerAction(fTextViewer, ITextOperationTarget.COPY);
        fCopyAction.configureAction(Messages.WRBuildConsoleView_Editor_Copy_label, Messages.WRBuildConsoleView_Editor_Copy_tooltip,null);

        fSelectAllAction = new TextViewerAction(fTextViewer, ITextOperationTarget.SELECT_ALL);
        fSelectAllAction.configureAction(Messages.WRBuildConsoleView_Editor_SelectAll_label, Messages.WRBuildConsoleView_Editor_SelectAll_tooltip, null);
		fSelectAllAction.setEnabled(false);

		fFindAction = new FindReplaceAction(bundle, "Console_Action_FindReplaceAction_", this); //$NON-NLS-1$
		fFindAction.setEnabled(false);
		
		// The Find Next and Find Previous handlers are activated under their command ids, so key
		// bindings reach them. Both activations are kept in fRegisteredHandlers, which has exactly
		// two slots, so that dispose can deactivate them.
		IHandlerService handlerService= getSite().getService(IHandlerService.class);
		
		fFindNextAction = new FindNextAction(bundle, "Console_Action_FindNextAction_", this, true); //$NON-NLS-1$
		fFindNextAction.setActionDefinitionId(ITextEditorActionDefinitionIds.FIND_NEXT);
		fFindNextAction.setEnabled(false);
		fRegisteredHandlers[0] = handlerService.activateHandler(fFindNextAction.getActionDefinitionId(), new ActionHandler(fFindNextAction));

		fFindPreviousAction = new FindNextAction(bundle, "Console_Action_FindPreviousAction_", this, false); //$NON-NLS-1$
		fFindPreviousAction.setActionDefinitionId(ITextEditorActionDefinitionIds.FIND_PREVIOUS);
		fFindPreviousAction.setEnabled(false);
		fRegisteredHandlers[1] = handlerService.activateHandler(fFindPreviousAction.getActionDefinitionId(), new ActionHandler(fFindPreviousAction));

		// The workbench's global Copy, Select All and Find commands are routed to this view's
		// actions while the view is active.
		actionBars.setGlobalActionHandler(ITextEditorActionConstants.COPY, fCopyAction);
		actionBars.setGlobalActionHandler(ITextEditorActionConstants.SELECT_ALL, fSelectAllAction);
		actionBars.setGlobalActionHandler(ITextEditorActionConstants.FIND, fFindAction);
		actionBars.setGlobalActionHandler("FindNext", fFindNextAction); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("FindPrevious", fFindPreviousAction); //$NON-NLS-1$
		
		// When the event carries a document event, the length of the whole document decides.
		// Clearing the console to length 0 therefore hides the caret and disables Clear, Save and
		// Select All. Without a document event, the decision uses the event's own text.
		fTextViewer.addTextListener(new ITextListener() 
		{
			public void textChanged(TextEvent event) 
			{
				boolean enable = false;
				if (event.getDocumentEvent() != null)
				{
					if (event.getDocumentEvent().getDocument() != null &&
						event.getDocumentEvent().getDocument().getLength() > 0)
					{
						enable = true;
					}
				}
				else if (event.getText() != null && event.getText().length() > 0)
				{
					enable = true;
				}
				fTextViewer.getTextWidget().getCaret().setVisible(enable);
				fClearOutputAction.setEnabled(enable);
				fSaveAsAction.setEnabled(enable);
				fSelectAllAction.setEnabled(enable);
				
				fFindAction.update();
				fFindNextAction.update();
				fFindPreviousAction.update();
			}
		});
		
		// A selection change can make Copy possible, and the find actions may depend on the
		// selection, so all four are updated.
		fTextViewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			public void selectionChanged(SelectionChangedEvent e) 
			{
			    fCopyAction.update();
			    
			    fFindAction.update();
				fFindNextAction.update();
				fFindPreviousAction.update();
			}
		});

		// Goto and Scan work on the same annotation model as the next and previous actions, keyed
		// by line start offsets.
		fGotoAction = new WRBuildConsoleGotoAction(fConsoleManager.getAnnotationModel(), getSite().getPage());
		fScanAction = new WRBuildConsoleScanErrorsAction(fConsoleManager.getAnnotationModel(), this);

		fTextViewer.getTextWidget().addMouseListener(new MouseAdapter()
		{

			public void mouseDown(MouseEvent e)
			{
				// The click's y coordinate is mapped to the start offset of its line. A y below
				// the last line makes the widget throw IllegalArgumentException, which gives -1.
				// Every button updates Details, Goto and Scan, and only the left button (1)
				// updates Next and Previous and may act on the click.
				int offset = -1;
				try
				{
					int line = fTextViewer.getTextWidget().getLineIndex(e.y);
					offset = fTextViewer.getTextWidget().getOffsetAtLine(line);
				}
				catch(IllegalArgumentException exception)
				{
					offset = -1;
				}

				fShowDetailsAction.setOffset(offset);
				fGotoAction.checkAnnotations(offset);
				fScanAction.checkAnnotations(offset);
				if (e.button == 1)
				{
					fNextErrorAction.checkAnnotations(offset);
					fPreviousErrorAction.checkAnnotations(offset);
					// The state mask must equal SWT.CONTROL exactly, so Ctrl+Shift+click does not
					// open the details. Without Ctrl, the click opens the editor only when linking
					// is on.
					if (e.stateMask == SWT.CONTROL && fShowDetailsAction.isEnabled())
					{
						fShowDetailsAction.run();
					}
					else if (fToggleLinkAction.isChecked() && fGotoAction.isEnabled())
					{
						fGotoAction.run();
					}
				}


			}


			/**
			 * Add goto for errors/warnings
			 * @param e  MouseEvent
			 */
			public void mouseDoubleClick(MouseEvent e)
			{
				// A double click prefers opening the related location through Goto and falls back
				// to Scan when Goto is disabled.
				if (fGotoAction.isEnabled())
				{
					fGotoAction.run();
				}
				else if (fScanAction.isEnabled())
				{
					fScanAction.run();
				}
			}

		});
		
		fTextViewer.getTextWidget().addKeyListener(new KeyAdapter()
		{

			public void keyReleased(KeyEvent e)
			{
				// The caret's line start is used, so moving with the keyboard refreshes the same
				// actions as a click. The Details and Scan actions are not updated here.
				int offset = getCaretLineOffset();
				fGotoAction.checkAnnotations(offset);
				fNextErrorAction.checkAnnotations(offset);
				fPreviousErrorAction.checkAnnotations(offset);

				if (fToggleLinkAction.isChecked() && fGotoAction.isEnabled())
				{
					/**
					 * Get the current control and set focus to it
					 * after the goto action is run. Otherwise the
					 * focus will go to the editor, preventing any
					 * further manipulation of the console with
					 * the keyboard!
					 */
					Control focus = fTextViewer.getTextWidget().getDisplay().getFocusControl();
					fGotoAction.run();

					focus.forceFocus();
				}
			}
		});

		/**
		 * Add listener to the vertical ruler.
		 */
		fVerticalRuler.getControl().addMouseListener(new MouseAdapter() 
		{
			/**
			 * Add goto for errors/warnings
			 * @param e  MouseEvent
			 */
			public void mouseDown(MouseEvent e)
			{
				// A ruler click follows the text click, but without the details update and without
				// the Ctrl shortcut.
				int offset = -1;
				try
				{
					int line = fTextViewer.getTextWidget().getLineIndex(e.y);
					offset = fTextViewer.getTextWidget().getOffsetAtLine(line);
				}
				catch(IllegalArgumentException exception)
				{
					offset = -1;
				}

				fGotoAction.checkAnnotations(offset);
				fScanAction.checkAnnotations(offset);
				if (e.button == 1)
				{
					fNextErrorAction.checkAnnotations(offset);
					fPreviousErrorAction.checkAnnotations(offset);
					if (fToggleLinkAction.isChecked() && fGotoAction.isEnabled())
					{
						fGotoAction.run();
					}
				}
			}

			/**
			 * Add goto for errors/warnings
			 * @param e  MouseEvent
			 */
			public void mouseDoubleClick(MouseEvent e)
			{
				// First try to open the related editor
				if (fGotoAction.isEnabled())
				{
					fGotoAction.run();
				}
				else // scan for errors and warnings
				if (fScanAction.isEnabled())
				{
					fScanAction.run();
				}
			}
			
		});
	}

	
	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(final Composite parent) 
	{
		// Registers this instance with the plugin, so getUserBuildArgs on other instances can
		// delegate to it. dispose clears the registration.
		UIProjectBuildPlugin.getDefault().setBuildConsoleView(this);
		// The ruler is 12 pixels wide and draws the marker annotations of the model set by
		// setDocument.
		fVerticalRuler = new VerticalRuler(VERTICAL_RULER_WIDTH, new DefaultMarkerAnnotationAccess());
		// The viewer shows multi-line text with both scroll bars. Setting it non-editable makes
		// the console read-only for the user.
		fTextViewer = new SourceViewer(parent, fVerticalRuler, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		
		fTextViewer.setEditable(false);
		
		/**
		 * Set the caret to visible if there is something in the document.
		 */
		fTextViewer.getTextWidget().getCaret().setVisible(fConsoleManager.getConsoleDocument().getLength() > 0);
		
		/*
		 * Highlight the line of the cursor
		 */
		CursorLinePainter shline = new CursorLinePainter(fTextViewer);
		// Any earlier painter colour is disposed before a new one is created, so repeated calls do
		// not leak it.
		if (fTextViewerPainterColor != null)
		{
			fTextViewerPainterColor.dispose();
			fTextViewerPainterColor = null;
		}
		// RGB 200, 200, 200 is the highlight colour of the cursor line.
		fTextViewerPainterColor = new Color(Display.getCurrent(), 200, 200, 200);  // gray
		shline.setHighlightColor(fTextViewerPainterColor);
		fTextViewer.addPainter(shline);
		
		fTextViewer.getTextWidget().addLineStyleListener(new LineStyleListener() 
		{

			public void lineGetStyle(LineStyleEvent event) 
			{
				// One StyleRange covers the whole line. Its colour and style come from the line
				// type at the line's start offset. Lines with style 4 are then matched against the
				// annotation model: the first MarkerAnnotation whose position starts exactly at
				// the line offset turns the line bold and underlined. For example, a line at
				// offset 340 with an annotation at 340 is underlined, while a style-4 line without
				// such an annotation keeps style value 4.
				StyleRange style = new StyleRange(event.lineOffset, event.lineText.length(), getConsoleLineColor(event.lineOffset), null,getConsoleLineStyle(event.lineOffset)); 
				if (style.fontStyle == 4)
				{
					/*
					 * Set underline for lines corresponding to an annotation
					 */
					Iterator<?> itAnno = fConsoleManager.getAnnotationModel().getAnnotationIterator();
					boolean bFound = false;
					while (itAnno.hasNext() && ! bFound)
					{
						Object o = itAnno.next();
						if (o instanceof MarkerAnnotation)
						{
							MarkerAnnotation a = (MarkerAnnotation) o;
							Position p = fConsoleManager.getAnnotationModel().getPosition(a);
							if (p != null && p.offset == event.lineOffset)
							{
								style.fontStyle = SWT.BOLD;
								style.underline = true;
								bFound = true; // only the first one will be shown underlined
							}
						}
					}
				}
				event.styles = new StyleRange[]{style};
			}
		});

		// The annotation model gets a back reference to this view. dispose sets it to null again.
		fConsoleManager.getAnnotationModel().setConsoleView(this);

		// Colours and font are applied before the actions and menus are attached to the widget.
		initializeColors(fTextViewer);
		applyWidgetFont(fTextViewer);

		// information presenter
		IInformationControlCreator informationControlCreator= WRBuildConsoleViewInformationPresenter.getControlCreator();
		// The details action shows its text through this presenter, so the presenter must be
		// installed before the actions are created.
		fInformationPresenter= new WRBuildConsoleViewInformationPresenter(informationControlCreator);
		fInformationPresenter.install(fTextViewer);

		// Order matters here. initializeActions needs the viewer, the ruler and the presenter. The
		// menus and the toolbar add the actions that initializeActions creates.
		initializeActions();
		initializeTextContextMenu(fTextViewer.getTextWidget());
		initializeRulerContextMenu(fVerticalRuler.getControl());
		initializeToolBar();
        
		// Attaches the manager's document and annotation model. The text listeners added by
		// initializeActions are already in place at this point.
		setDocument();

		// As a system job, the reveal job is not shown in the progress views.
		revealJob.setSystem(true);
		
		// Scrolls to the end once now and again after every text change, unless scroll lock is
		// checked.
		revealEndOfDocument();
		fTextViewer.addTextListener(new ITextListener()
		{
			 public void textChanged(TextEvent event)
			 {
				 revealEndOfDocument();
			 }
		});

		IWorkbenchHelpSystem help= PlatformUI.getWorkbench().getHelpSystem();
		help.setHelp(fTextViewer.getControl(), "com.belretec.pb.ui.build_console_context"); //$NON-NLS-1$

		// The memento is only non-null when init received one. It is restored after the toolbar
		// has been built.
		if (fMemento != null)
		{
			restoreState(fMemento);
		}

		IContextService ctxtService = getSite().getService(IContextService.class);
		// Activates the text editor key binding scope while this view is active.
		fRememberedContextActivation = ctxtService.activateContext("org.eclipse.ui.textEditorScope"); //$NON-NLS-1$
	}

	/**
	 * Redraws the console text asynchronously when the scan markers changed.
	 */
	protected void scanMarkersChanged()
	{
		// The redraw is posted to the UI thread, so callers need not be on it. The disposal check
		// covers the view closing before the runnable runs.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			 public void run()
			 {
				 if (fTextViewer != null && !fTextViewer.getTextWidget().isDisposed())
				 {
				 fTextViewer.getTextWidget().redraw();
				 }
			 }
		});
	}

	protected IDocument setDocument()
	{
		// The viewer shows the manager's document together with its annotation model. The method
		// always returns null.
		fTextViewer.setDocument(fConsoleManager.getConsoleDocument(), fConsoleManager.getAnnotationModel());
		return null;
	}

	/**
	 * Apply a font to this viewer's widget.
	 * 
	 * @param viewer
	 *            the viewer need to be reconfigured; may be <tt>null</tt>
	 */
	protected void applyWidgetFont(SourceViewer viewer) 
	{
		// Does nothing for a null or disposed viewer. The font comes from the current theme's font
		// registry under the same key that the property listener watches.
		if (viewer != null 
				&& viewer.getTextWidget() != null 
				&& !viewer.getTextWidget().isDisposed()) 
		{
			viewer.getTextWidget().setFont(
					PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(
							"com.belretec.pb.ui.build.console.font" //$NON-NLS-1$
				)
			);
		}
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() 
	{
		// Focus goes to the text control of the viewer.
		fTextViewer.getControl().setFocus();
	}


	protected void initializeTextContextMenu(Control parent) 
	{
		// Because the menu removes all items whenever it is shown, fillTextContextMenu rebuilds it
		// every time and can reflect the current state, such as showing Scan only while it is
		// enabled.
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() 
		{
			public void menuAboutToShow(IMenuManager manager) 
			{
				fillTextContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(parent);
		parent.setMenu(menu);
	}

   protected void initializeRulerContextMenu(Control parent) 
   {
      // Works like the text menu: the ruler menu is rebuilt through fillRulerContextMenu every
      // time it opens.
      MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
      menuMgr.setRemoveAllWhenShown(true);
      menuMgr.addMenuListener(new IMenuListener() 
      {
         public void menuAboutToShow(IMenuManager manager) 
         {
            fillRulerContextMenu(manager);
         }
      });
      Menu menu = menuMgr.createContextMenu(parent);
      parent.setMenu(menu);
   }


	protected void fillTextContextMenu(IMenuManager menu) 
	{
		// Copy is updated first, so its enablement matches the current selection when the menu
		// appears.
		fCopyAction.update();
		menu.add(fCopyAction);
		menu.add(fSelectAllAction);
		menu.add(new Separator());

		menu.add(fShowDetailsAction);
		menu.add(new Separator());
		menu.add(fToggleJobsAction);
		menu.add(fConfigureJobsAction);
		menu.add(new Separator());
		menu.add(fFindAction);
		menu.add(fFindNextAction);
		menu.add(fFindPreviousAction);
		menu.add(new Separator());
		// Scan appears only while it is enabled. The other annotation actions are always listed
		// and show their own enablement.
		if (fScanAction.isEnabled())
		{
			menu.add(fScanAction);
		}
		menu.add(fGotoAction);
		menu.add(fNextErrorAction);
		menu.add(fPreviousErrorAction);
		menu.add(fToggleLinkAction);
		menu.add(new Separator());
		// Marking the item dynamic makes the menu manager recreate it on each fill, so the
		// run-last-build dropdown is never taken from a cached item.
		ActionContributionItem item = new ActionContributionItem(fRunLastBuildAction) {
		     public boolean isDynamic() {
		         return true;
		     }
		};
		menu.add(item);
		// The cancel action exists only when the console manager is the concrete
		// WRBuildConsoleManager.
		if (fCancelBuildAction != null)
		{
			menu.add(fCancelBuildAction);
		}
		menu.add(new Separator());
		menu.add(fToggleTraceBuildRunAction);
		menu.add(new Separator());
		menu.add(fClearOutputAction);
		menu.add(fScrollLockAction);
		menu.add(fSaveAsAction);
	    menu.add(fBringConsoleOnTopAction);
	    
	}

	protected void fillRulerContextMenu(IMenuManager menu)
	{
		// The ruler menu has a single entry: Scan while it is enabled, otherwise Goto.
		if (fScanAction.isEnabled())
		{
			menu.add(fScanAction);
		}
		else
		{
			menu.add(fGotoAction);
		}
	}

	/**
	 * Action bar contributions.
	 */
	private void initializeToolBar() 
	{
		// Toolbar groups in order: run and cancel, then parallel jobs, then trace and the
		// build-argument combo, then error navigation, then output handling. Adding
		// BuildArgumentsContribution is what creates fBuildArgs.
		IActionBars actionBars = getViewSite().getActionBars();

		actionBars.getToolBarManager().add(fRunLastBuildAction);
		if (fCancelBuildAction != null)
		{
			actionBars.getToolBarManager().add(fCancelBuildAction);
		}
		actionBars.getToolBarManager().add(new Separator());

		actionBars.getToolBarManager().add(fToggleJobsAction);
		actionBars.getToolBarManager().add(fConfigureJobsAction);
		actionBars.getToolBarManager().add(new Separator());
		actionBars.getToolBarManager().add(fToggleTraceBuildRunAction);
		actionBars.getToolBarManager().add(new BuildArgumentsContribution());
		actionBars.getToolBarManager().add(new Separator());

		actionBars.getToolBarManager().add(fNextErrorAction);
		actionBars.getToolBarManager().add(fPreviousErrorAction);
		actionBars.getToolBarManager().add(fToggleLinkAction);
		actionBars.getToolBarManager().add(new Separator());

		actionBars.getToolBarManager().add(fClearOutputAction);
		actionBars.getToolBarManager().add(fScrollLockAction);
		actionBars.getToolBarManager().add(fSaveAsAction); 

		IMenuManager menu = actionBars.getMenuManager();
	    menu.add(fBringConsoleOnTopAction);

		// Makes the workbench apply the new toolbar, view menu and global handlers.
		actionBars.updateActionBars();
	}

	 /**
	  * Initialized when the object is created, so the job exists before createPartControl calls
	  * setSystem on it. It runs on the UI thread and, for a non-empty document, moves the caret to
	  * the last offset without triggering Goto.
	  */
	 WorkbenchJob revealJob = new WorkbenchJob("Reveal End of Build Console") { //$NON-NLS-1$
		 public IStatus runInUIThread(IProgressMonitor monitor)
		 {
			 IDocument doc = fTextViewer.getDocument();
			 if (doc != null)
			 {
				 int docLength = doc.getLength();
				 if (docLength > 0)
					 revealPosition(docLength, false);
			 }
			 return Status.OK_STATUS;
		 }
	 };

	 /**
	 * Reveals the end of the document
	 */
	protected void revealEndOfDocument() 
	{
			// While scroll lock is checked, no scrolling happens at all, not even a delayed one.
			if (fScrollLockAction.isChecked()) 
			{
				return;
			}
			
			// The reveal runs 50 ms later through the job, not directly inside the text change.
			revealJob.schedule(50);
	}

	protected void revealPosition(int offSet, boolean bGoto)
	{
		// Places the caret, sets an empty selection at the offset and scrolls it into view. With
		// bGoto set, it also refreshes the annotation actions and, when linking is on, opens the
		// related location. The ruler is updated in both cases.
		StyledText widget = fTextViewer.getTextWidget();
		widget.setCaretOffset(offSet);
		fTextViewer.setSelectedRange(offSet ,  0);
		widget.showSelection();

		if (bGoto)
		{
			fGotoAction.checkAnnotations(offSet);
			fScanAction.checkAnnotations(offSet);
			fNextErrorAction.checkAnnotations(offSet);
			fPreviousErrorAction.checkAnnotations(offSet);
			if (fToggleLinkAction.isChecked() && fGotoAction.isEnabled())
			{
				/**
				 * Get the current control and set focus to it
				 * after the goto action is run. Otherwise the
				 * focus will go to the editor, preventing any
				 * further manipulation of the console with
				 * the keyboard!
				 */
				Control focus = fTextViewer.getTextWidget().getDisplay().getFocusControl();
				fGotoAction.run();
				focus.forceFocus();

			}
		}
		fVerticalRuler.update();
	}


	/**
	 * @return returns the start offset for the current line where the caret is located
	 */
	protected int getCaretLineOffset()
	{
		// Returns -1 when the widget is gone. Callers pass the value on to the actions, as they do
		// for a click outside the text.
		if (fTextViewer.getTextWidget() == null ||
				fTextViewer.getTextWidget().isDisposed())
		{
			return -1;
		}
         try
         {
				// Maps the caret to the start of its line. For example, a caret at 57 on a line
				// that starts at 50 returns 50.
				int shiftedOffset = fTextViewer.getTextWidget().getCaretOffset();
				int line = fTextViewer.getTextWidget().getLineAtOffset(shiftedOffset);
				return fTextViewer.getTextWidget().getOffsetAtLine(line);
         }
         catch(IllegalArgumentException e)
         {
		 // In case there is a problem reading the caret or line offset, return -1
             return -1;
         }
	}


	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() 
	{
		// Base class disposal runs first. Then the back references held by the annotation model
		// and the plugin are cleared, so neither keeps calling into a closed view.
		super.dispose();
		fConsoleManager.getAnnotationModel().setConsoleView(null);
		UIProjectBuildPlugin.getDefault().setBuildConsoleView(null);
        
		
		fComboActionHandler.dispose();

		// Only the two goto-annotation actions get an explicit cleanup. The other actions are just
		// dropped.
		if (fNextErrorAction != null)
		{
			fNextErrorAction.cleanup();
			fNextErrorAction = null;
		}
		if (fPreviousErrorAction != null)
		{
			fPreviousErrorAction.cleanup();
			fPreviousErrorAction = null;
		}

		fClearOutputAction = null;
		fSaveAsAction = null;
		fGotoAction = null;
		fScanAction = null;
		fCopyAction = null;
		fSelectAllAction = null;
		fFindAction = null;
		fFindNextAction = null;
		fFindPreviousAction = null;

		IHandlerService handlerService= getSite().getService(IHandlerService.class);
		// Deactivates both handler activations made in initializeActions.
		for (int i = 0; i < fRegisteredHandlers.length; i++) {
			handlerService.deactivateHandler(fRegisteredHandlers[i]);
		}
		if (fRememberedContextActivation != null) {
			IContextService ctxService = getSite().getService(IContextService.class);
			ctxService.deactivateContext(fRememberedContextActivation);
		}
		
		// data listener to update the style according to user's changes in prefs
		if (fPropertyChangeListener != null)
		{
			// The listener is removed from the same three sources it was added to in the
			// constructor. Nulling it lets a repeated dispose skip this block.
			IPreferenceStore store= UIProjectBuildPlugin.getDefault().getPreferenceStore();
			store.removePropertyChangeListener(fPropertyChangeListener);
			
			JFaceResources.getFontRegistry().removeListener(fPropertyChangeListener);
			
			EditorsPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(fPropertyChangeListener);
			fPropertyChangeListener = null;
		}
		
		// Disposes every highlighter colour created by initializeStyleAndColorMaps.
		if (fColorMap != null)
		{
			Iterator<String> it = fColorMap.keySet().iterator();
			while (it.hasNext()) 
			{
				Color col = fColorMap.get(it.next());
				if (col != null)
				{
					col.dispose();
					col = null;
				}
			}
		}
		
		// The text colours exist only when a non-default colour was chosen. The painter colour was
		// created in createPartControl.
		if (fTextForegroundColor != null)
		{
			fTextForegroundColor.dispose();
			fTextForegroundColor = null;
		}
		if ( fTextBackgroundColor != null)
		{
			fTextBackgroundColor.dispose();
			fTextBackgroundColor = null;
		}
		if (fTextViewerPainterColor != null)
		{
			fTextViewerPainterColor.dispose();
			fTextViewerPainterColor = null;
		}

	}

	/**
	 * This method should be used in order to get the Project object of a selection
	 * @param selection  ISelection
	 * @return IProject
	 */
	IProject convertSelectionToProject(ISelection selection)
	{
		// A null selection yields null. A selection that is not an IStructuredSelection, or a
		// first element that is not IAdaptable, throws ClassCastException, which is caught and
		// also yields null. Otherwise the first element, either taken directly as an IResource or
		// adapted to one, gives its project.
		IProject project = null;
		if (selection == null)
			return project;
		//Translate to model object
		try
		{
			IStructuredSelection ssel = (IStructuredSelection) selection;
			IAdaptable input = (IAdaptable) ssel.getFirstElement();
			if (input != null)
			{
				IResource resource = null;
				if (input instanceof IResource)
					resource = (IResource) input;
				else
					//It is possible to have an adapter factory registered to convert to IResource
					resource = input.getAdapter(IResource.class);
				if (resource != null)
				{
					project = resource.getProject();
				}
			}
		}
		catch (ClassCastException e) {}
		return project;
	}

	void clear()
	{
		// Clears the manager's document, then disables Goto and Scan, because no annotated line
		// remains to act on.
		fConsoleManager.clear(true);
		fGotoAction.setEnabled(false);
		fScanAction.setEnabled(false);
	}

	/**
	 * Returns the widget text, or an empty string before the viewer exists.
	 */
	String getText(){
		if (fTextViewer != null)
		{
			return fTextViewer.getTextWidget().getText();
		}
		return ""; //$NON-NLS-1$
	}


	protected Color getConsoleLineColor(int offset)
	{
		// The line type is looked up in the concrete console document. Types without a colour,
		// such as STDOUT, return null, and the widget then uses its default foreground.
		String type =((WRBuildConsoleManager.WRBuildConsoleDocument) fConsoleManager.getConsoleDocument()).getLineType(offset);
		Color col = fColorMap.get(type);
		// the viewer already has a default color if we return null here
		return col;
	}
	
	protected int getConsoleLineStyle(int offset)
	{
		// A type missing from the map, or a null type, gives SWT.NORMAL.
		String type = ((WRBuildConsoleManager.WRBuildConsoleDocument) fConsoleManager.getConsoleDocument()).getLineType(offset);
		Integer style = fStyleMap.get(type);
		if (style == null)
		{
			return SWT.NORMAL;
		}
		return style.intValue();	
	}

	/**
	 * @see com.belretec.pb.core.api.build.IWRBuildArguments#getUserBuildArgs()
	 */
	public ArrayList<String> getUserBuildArgs()
	{
		// The builder creates its own instance of this class; the arguments are those of the open view.
		WRBuildConsoleView view = UIProjectBuildPlugin.getDefault().getBuildConsoleView();
		// Delegates to the registered view when this is another instance. Text is split on single
		// spaces and empty pieces are dropped, so "-j 4  all" gives ["-j", "4", "all"]. Empty text
		// returns an empty list and leaves the history unchanged. Otherwise the text is added to
		// the combo history later, on the UI thread.
		if (view != null && view != this)
			return view.getUserBuildArgs();
		ArrayList<String> userBuildArgs = new ArrayList<String>();
		if (fBuildArgsText.length() == 0)
		{
			return userBuildArgs;
		}
		else
		{
			String[] splitted = fBuildArgsText.split(" "); //$NON-NLS-1$
			
			for (int iArg = 0; iArg < splitted.length; iArg++)
			{
				String arg = splitted[iArg];
			    if (arg != null && arg.length() > 0)
			    {
			    	userBuildArgs.add(arg);
			    }
			}			
			
			/*
			 * Add arguments to the drop down list
			 */
			Display.getDefault().asyncExec(new Runnable() {
				public void run()
				{
					addToHistory(fBuildArgs,fBuildArgsText);					
				}
			});
		}
	    return userBuildArgs;
	}
	
	protected void addToHistory(Combo combo, String newEntry) 
	{
		// Rebuilds the combo items from a copy of its list with the new entry moved to the front,
		// then selects it. For example, items [a, b] with the new entry b become [b, a]. Empty or
		// null entries are ignored.
		if (newEntry == null || newEntry.length() == 0)
			return;
		String[] oldHistory= combo.getItems();
		int length= oldHistory.length;
		List<String> l= new ArrayList<String>(Arrays.asList(oldHistory));
		addToHistory(l, newEntry);
		// Removes all old items, indexes 0 to length-1, before the reordered list is added back.
		combo.remove(0, length - 1);
			for (Iterator<String> nextHistory = l.iterator(); nextHistory.hasNext();)
				combo.add(nextHistory.next());
		combo.select(0);
	}

	private void addToHistory(List<String> history, String newEntry) 
	{
		// Removes the first equal entry, inserts the new entry at index 0 and drops index 10, so
		// at most ten entries remain. For example, ten entries plus a new one make eleven, and the
		// eleventh is removed.
		history.remove(newEntry);
		history.add(0, newEntry);
		// remove oldest item
		if (history.size() > 10) 
			history.remove(10);
	}	
	
	/**
	 * Saves the state of the combo with the user build arguments.
	 */
	public void saveState(IMemento memento) 
	{
		// The state child is created even when the combo is missing. restoreState then finds no
		// buildArgs child under it and returns.
		IMemento buildArgsMem= memento.createChild(TAG_BUILDARGSVIEWSTATE);
		if (fBuildArgs == null || fBuildArgs.isDisposed())
			return;
		IMemento buildArgs= buildArgsMem.createChild(TAG_BUILDARGS);
		for (int i= 0; i < fBuildArgs.getItemCount(); i++) {
			IMemento element= buildArgs.createChild(TAG_ELEMENT);
			element.putString(TAG_BUILDARGS, fBuildArgs.getItem(i));
		}
		// The selection stores the current combo text, which need not be one of the items.
		buildArgs.putString(TAG_SELECTION, fBuildArgs.getText());
	}

	protected void restoreState(IMemento memento) 
	{
		// Returns quietly at each missing level. Stored items are appended to the combo in their
		// saved order, then the saved text is set on both fBuildArgsText and the combo.
		IMemento buildArgsMem= memento.getChild(TAG_BUILDARGSVIEWSTATE);
		if (buildArgsMem == null)
			return;
		IMemento buildArgs= buildArgsMem.getChild(TAG_BUILDARGS);
		if (buildArgs == null)
			return;
		if (fBuildArgs == null)
			return;
		IMemento elements[]= buildArgs.getChildren(TAG_ELEMENT);
		for (int i = 0; i < elements.length; i++) {
			IMemento element= elements[i];
			fBuildArgs.add(element.getString(TAG_BUILDARGS));
		}
		fBuildArgsText= buildArgs.getString(TAG_SELECTION);
		fBuildArgs.setText(fBuildArgsText);
	}

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) 
	{
		// The find actions were created with this view as their part, and they look up the
		// IFindReplaceTarget through this adapter. Handing out the viewer's target makes find work
		// on the console text.
		if (IFindReplaceTarget.class.equals(adapter))
			return fTextViewer.getFindReplaceTarget();
		
		return super.getAdapter(adapter);
	}
}
