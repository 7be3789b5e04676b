/*
 * Edits three groups of build console preferences: how each output highlighter looks (color, bold,
 * regular expression), the order and enablement of error parsers, and which project types have
 * error parsing turned on. init reads the plugin preference store into fHighlighterSettings and
 * the parser and project-type arrays via setupHighLightersMap and updateErrorParsers.
 * createContents then builds widgets from those already-computed values, so init has to run first.
 * Widget listeners write edits straight back into the per-highlighter maps or into the viewers'
 * row order and check state. performOk serializes everything back as semicolon-separated strings,
 * and performDefaults repeats the loading path using the store's default values.
 */
package com.belretec.pb.ui.prefs;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.errorparser.WRErrorParserFactory;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for Build Errors and Warnings Options.
 * 
 */
public class WRBuildConsoleStylePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Ids stored on the buttons with setData and dispatched in buttonPressed; they run
	 * consecutively from 1025 to 1030, so every case label in the switch is distinct.
	 */
	private static final int ERROR_PARSER_UP = 1025;
	private static final int ERROR_PARSER_DOWN = ERROR_PARSER_UP + 1;
	private static final int ERROR_PARSER_ALL = ERROR_PARSER_DOWN + 1;
	private static final int ERROR_PARSER_NONE = ERROR_PARSER_ALL + 1;
	private static final int PROJECT_TYPE_ALL = ERROR_PARSER_NONE + 1;
	private static final int PROJECT_TYPE_NONE = PROJECT_TYPE_ALL + 1;

	/**
	 * Single-selection list whose items are the highlighter names in store order; its selected
	 * item becomes fSelectedHighlighter in handleListSelection.
	 */
	protected List fHighLighterList;
	protected Button fColorButton;
	/**
	 * Owned by this page rather than the button, so it is disposed by the button's dispose
	 * listener; it is repainted in place by updateColorImage.
	 */
	protected Image fColorImage;
	/**
	 * Swatch color currently painted into fColorImage; each updateColorImage disposes the previous
	 * one before creating a new one, and dispose releases the last.
	 */
	private Color fColor;
	private Point fColorButtonExtent;
	protected Button fBoldButton;
	protected Text fTextRexp;
	/**
	 * Key into fHighlighterSettings for the highlighter being edited; null while nothing is
	 * selected.
	 */
	protected String fSelectedHighlighter = null;

	/**
	 * Names split from "wrbuild.outputhighlighters"; this order fills the list and is also the
	 * order performOk writes back.
	 */
	private String[] fAllPrefHighLighters;
	/**
	 * Maps each highlighter name to an inner map with COLOR holding an RGB, STYLE an Integer of
	 * SWT font-style bits and REXP a String; listeners mutate the inner maps directly and
	 * performOk reads them.
	 */
	protected HashMap<String, HashMap<String, Object>> fHighlighterSettings = null;

	/**
	 * Keys of the inner per-highlighter maps.
	 */
	private static final String COLOR = "Color";
	private static final String STYLE = "Style"; //$NON-NLS-1$
	private static final String REXP = "Rexp"; //$NON-NLS-1$
	/**
	 * Color of the selected highlighter; null means no selection, which makes the color button and
	 * updateColorImage do nothing.
	 */
	protected RGB fCurrentRGB = null;

	/**
	 * Rows are parser id strings added directly without a content provider; the row order is what
	 * performOk saves as the parser order.
	 */
	protected CheckboxTableViewer fErrorParserList = null;
	/**
	 * Parser id to display name; its key set defines which parsers exist, and both label providers
	 * use it, falling back to the raw element text when an id has no entry.
	 */
	protected Map<String, String> fErrorParserMap;
	/**
	 * Both arrays are produced by updateErrorParsers and consumed when the error parser table is
	 * filled.
	 */
	private String[] fEnabledErrorParsers;
	private String[] fAllErrorParsers;

	private Button fErrorParserUpBtn = null;
	private Button fErrorParserDownBtn = null;
	private Button fErrorParserAllBtn = null;
	private Button fErrorParserNoneBtn = null;

	private CheckboxTableViewer fPrjTypeList = null;
	/**
	 * Labels of the form "<platform type name> - <project type name>", or with "Native" when there
	 * is no platform type.
	 */
	private String[] fAllPrjTypes;
	/**
	 * When false, performOk stores the marker "Default" instead of an explicit list; it becomes
	 * true on any manual check change, on the All/None buttons, or when the stored value was not
	 * "Default".
	 */
	protected boolean fbNonDefaultPrjTypes = false;
    private String[] fEnabledPrjTypes;

    private Button fPrjTypeAllBtn = null; 
	private Button fPrjTypeNoneBtn = null; 

    
	/**
	 * Creates the preference page's contents.
	 * 
	 * @param parent
	 *            the parent of the preference page widgets
	 * @return the control for the preference page
	 */
	protected Control createContents(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		Label descStyle = new Label(composite, SWT.LEFT);
		descStyle.setText(Messages.WRBuildPrefPage_Styles);
		descStyle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Left composite containing highlighter list, regexp, color,
		// and bold.
		Composite styleGroup = new Composite(composite, SWT.NONE);
		// Two columns: the highlighter list on the left and, to its right, a stack of five cells
		// holding the color group, bold box, spacer, regex label and regex text.
		GridLayout glStyleGroup = new GridLayout(2, false);
		glStyleGroup.marginWidth = 0;
		glStyleGroup.marginHeight = 0;
		styleGroup.setLayout(glStyleGroup);
		styleGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// List of available highlighters.
		fHighLighterList = new List(styleGroup, SWT.SINGLE | SWT.V_SCROLL
				| SWT.BORDER);
		fHighLighterList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				handleListSelection();
			}
		});
		GridData gdList = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gdList.heightHint = 100;
		gdList.widthHint = 150;
		// Spanning five rows keeps the list in the left column beside all five right-hand cells; a
		// smaller span would push later controls under the list.
		gdList.verticalSpan = 5;
		fHighLighterList.setLayoutData(gdList);

		// Right composite
		Composite colorGroup = new Composite(styleGroup, SWT.NONE);
		GridLayout glColorGroup = new GridLayout(2, false);
		glColorGroup.marginWidth = 0;
		glColorGroup.marginHeight = 0;
		colorGroup.setLayout(glColorGroup);
		colorGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Color selection widgets

		Label descColor = new Label(colorGroup, SWT.LEFT);
		descColor.setText(Messages.WRBuildPrefPage_Color);
		descColor.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		fColorButton = new Button(colorGroup, SWT.PUSH);
		// Swatch size derived from the default font height, as traced in computeImageSize.
		fColorButtonExtent = computeImageSize(composite);
		fColorImage = new Image(colorGroup.getDisplay(), fColorButtonExtent.x,
				fColorButtonExtent.y);
		// Paints the image with the button's own background so the button looks blank until a
		// highlighter is selected and updateColorImage draws a swatch.
		GC gc = new GC(fColorImage);
		gc.setBackground(fColorButton.getBackground());
		gc.fillRectangle(0, 0, fColorButtonExtent.x, fColorButtonExtent.y);
		gc.dispose();
		fColorButton.setImage(fColorImage);
		fColorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				ColorDialog colorDialog = new ColorDialog(fColorButton.getShell());
				// The dialog only opens when a highlighter is selected; a cancelled dialog returns
				// null and leaves the stored color unchanged.
				if (fCurrentRGB != null) {
					colorDialog.setRGB(fCurrentRGB);
					RGB newColor = colorDialog.open();
					if (newColor != null) {
						fCurrentRGB = newColor;
						HashMap<String, Object> fHighLighterValues = fHighlighterSettings.get(fSelectedHighlighter);
						// Stores the RGB in the selected highlighter's inner map so performOk
						// saves it, then repaints the swatch with the new color.
						fHighLighterValues.put(COLOR, fCurrentRGB);
						fHighlighterSettings.put(fSelectedHighlighter, fHighLighterValues);
						updateColorImage();
					}
				}
			}
		});
		// The button does not dispose an image set on it, so the page releases the image together
		// with the button.
		fColorButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fColorImage.dispose();
			}
		});

		// Bold button
		fBoldButton = new Button(styleGroup, SWT.CHECK);
		fBoldButton.setText(Messages.WRBuildPrefPage_Bold);
		fBoldButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Only the SWT.BOLD bit is set or cleared and other style bits are kept; for
				// example a style of SWT.BOLD | SWT.ITALIC (1 | 2 = 3) becomes 2 when the box is
				// unchecked.
				boolean bold = fBoldButton.getSelection();
				HashMap<String, Object> fHighLighterValues = fHighlighterSettings.get(fSelectedHighlighter);
				int style = (Integer) fHighLighterValues.get(STYLE);
				if (bold) {
					style |= SWT.BOLD;
				} else {
					style &= ~SWT.BOLD;
				}
				fHighLighterValues.put(STYLE, style);
				fHighlighterSettings.put(fSelectedHighlighter, fHighLighterValues);
			}
		});
		
		// Empty label filling the right-hand cell after the bold box, so the regex label and text
		// land in the following rows.
		new Label(styleGroup, SWT.NONE);
		
        // Regexp label
        Label descRexp = new Label(styleGroup, SWT.LEFT);
        descRexp.setText(Messages.WRBuildPrefPage_Regular_Expression);

        fTextRexp = new Text(styleGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
        GridData gdTextRexp = new GridData(GridData.FILL_HORIZONTAL);
        gdTextRexp.widthHint = 150;
        fTextRexp.setLayoutData(gdTextRexp);

        // Runs on every edit, including the setText in handleListSelection. A pattern that
        // compiles is stored as the selected highlighter's REXP and the page is valid again. A
        // pattern that does not compile is not stored; the page is marked invalid and the
        // highlighter list is disabled, so the selection cannot change until the text is fixed.
        fTextRexp.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String rexp = fTextRexp.getText();
                try {
                    Pattern.compile(rexp);
                    setErrorMessage(null);
                    fTextRexp.setToolTipText(""); //$NON-NLS-1$
                    fHighLighterList.setEnabled(true);
                    HashMap<String, Object> fHighLighterValues = fHighlighterSettings.get(fSelectedHighlighter);
                    fHighLighterValues.put(REXP, rexp);
                    fHighlighterSettings.put(fSelectedHighlighter, fHighLighterValues);
                    setValid(true);
                } catch (PatternSyntaxException ex) {
                    // stop typing while the rexp is invalid
                    setErrorMessage("Invalid regular expression: " + ex.getDescription()); //$NON-NLS-1$
                    fTextRexp.setToolTipText(ex.getMessage()); 
                    setValid(false);
                    fHighLighterList.setEnabled(false);
                }

            }
        });
        
        // Stays disabled until handleListSelection selects a highlighter whose expression is
        // editable.
        fTextRexp.setEnabled(false);
        
        // Separator
        Label sepErrorParser = new Label(composite, SWT.NONE);
        sepErrorParser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        
        // Error Parser label
        Label descErrorParser = new Label(composite, SWT.LEFT);
        descErrorParser.setText(Messages.WRBuildPrefPage_ErrorParsers);
        descErrorParser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Error parser list with buttons
        Composite compErrorParser = new Composite(composite, SWT.NONE);
        GridLayout glCompErrorParser = new GridLayout(2, false);
        glCompErrorParser.marginWidth = 0;
        glCompErrorParser.marginHeight = 0;
        compErrorParser.setLayout(glCompErrorParser);
        compErrorParser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Checked rows are enabled parsers and unchecked rows disabled ones; performOk reads both
        // the row order and the check state.
        fErrorParserList = CheckboxTableViewer.newCheckList(compErrorParser,
                SWT.SINGLE | SWT.BORDER);
        fErrorParserList.getTable().setFont(compErrorParser.getFont());
        fErrorParserList.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                String name = fErrorParserMap.get(element.toString());
                if (name != null) {
                    return name;
                }
                return element.toString();
            }
        });
        
        GridData errorParserListData = new GridData(GridData.FILL_BOTH);
        errorParserListData.widthHint = 250;
        errorParserListData.heightHint = 50;
        
        fErrorParserList.getTable().setLayoutData(errorParserListData);
        fErrorParserList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Button enablement follows the table selection only while the table is showing.
                if (fErrorParserList.getTable().isVisible())
                    enableErrorParserButtons();
            }
        });

        Composite compErrorParserButtons = new Composite(compErrorParser, SWT.NONE);
        GridLayout glCompErrorParserButtons = new GridLayout();
        glCompErrorParserButtons.marginWidth = 0;
        glCompErrorParserButtons.marginHeight = 0;
        compErrorParserButtons.setLayout(glCompErrorParserButtons);
        compErrorParserButtons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        
        // Each button carries its id as widget data, which createButton's listener passes to
        // buttonPressed.
        fErrorParserUpBtn = createButton(compErrorParserButtons , SWT.PUSH, ERROR_PARSER_UP , Messages.WRBuildPrefPage_ErrorParsers_Up); 
        fErrorParserUpBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        
        fErrorParserDownBtn = createButton(compErrorParserButtons , SWT.PUSH, ERROR_PARSER_DOWN, Messages.WRBuildPrefPage_ErrorParsers_Down);
        fErrorParserDownBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        fErrorParserAllBtn = createButton(compErrorParserButtons , SWT.PUSH, ERROR_PARSER_ALL, Messages.WRBuildPrefPage_ErrorParsers_SelectAll);
        fErrorParserAllBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fErrorParserNoneBtn = createButton(compErrorParserButtons , SWT.PUSH, ERROR_PARSER_NONE, Messages.WRBuildPrefPage_ErrorParsers_SelectNone);
        fErrorParserNoneBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Reads arrays that init computed before the controls exist.
        fErrorParserList.add(fAllErrorParsers);
        fErrorParserList.setCheckedElements(fEnabledErrorParsers);

        // Preselecting the first row gives Up/Down a reference point: with row 0 selected Up is
        // off, and Down is on if there is more than one row.
        if (fAllErrorParsers.length > 0)
            fErrorParserList.getTable().select(0);
        
        enableErrorParserButtons();
        
		// Update the highlighter list
		if (fAllPrefHighLighters.length > 0) {
			fHighLighterList.setItems(fAllPrefHighLighters);
			fHighLighterList.select(0);
			handleListSelection();
		}

        // Separator
        Label sepErrorParser2 = new Label(composite, SWT.NONE);
        sepErrorParser2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Parser label
        Label descErrorParser2 = new Label(composite, SWT.LEFT);
        descErrorParser2.setText(Messages.WRBuildPrefPage_ErrorParsers_ProjectType);
        descErrorParser2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Parser list with buttons
        Composite compPrjTypeParser = new Composite(composite, SWT.NONE);
        GridLayout glcompPrjTypeParser = new GridLayout(2, false);
        glcompPrjTypeParser.marginWidth = 0;
        glcompPrjTypeParser.marginHeight = 0;
        compPrjTypeParser.setLayout(glcompPrjTypeParser);
        compPrjTypeParser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Rows are the project-type labels from fAllPrjTypes; unchecked rows are saved as having
        // error parsing disabled.
        fPrjTypeList = CheckboxTableViewer.newCheckList(compPrjTypeParser,
                SWT.SINGLE | SWT.BORDER);
        fPrjTypeList.getTable().setFont(compPrjTypeParser.getFont());
        fPrjTypeList.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                String name = fErrorParserMap.get(element.toString());
                if (name != null) {
                    return name;
                }
                return element.toString();
            }
        });
        // Any manual check change means the user chose explicitly, so performOk writes the
        // unchecked labels instead of "Default".
        fPrjTypeList.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                fbNonDefaultPrjTypes = true;
            }
        });
        
        GridData fPrjTypeListData = new GridData(GridData.FILL_BOTH);
        fPrjTypeListData.widthHint = 250;
        fPrjTypeListData.heightHint = 80;
        fPrjTypeList.getTable().setLayoutData(fPrjTypeListData);
        
        Composite compPrjTypeParserButtons = new Composite(compPrjTypeParser, SWT.NONE);
        GridLayout glcompPrjTypeParserButtons = new GridLayout();
        glcompPrjTypeParserButtons.marginWidth = 0;
        glcompPrjTypeParserButtons.marginHeight = 0;
        compPrjTypeParserButtons.setLayout(glcompPrjTypeParserButtons);
        compPrjTypeParserButtons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        
        fPrjTypeAllBtn = createButton(compPrjTypeParserButtons , SWT.PUSH, PROJECT_TYPE_ALL, Messages.WRBuildPrefPage_ErrorParsers_SelectAll);
        fPrjTypeAllBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fPrjTypeNoneBtn = createButton(compPrjTypeParserButtons , SWT.PUSH, PROJECT_TYPE_NONE, Messages.WRBuildPrefPage_ErrorParsers_SelectNone);
        fPrjTypeNoneBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        fPrjTypeList.add(fAllPrjTypes);
        fPrjTypeList.setCheckedElements(fEnabledPrjTypes);
        
        // All/None are only enabled when at least one project type was found.
        fPrjTypeAllBtn.setEnabled(fAllPrjTypes.length > 0);
        fPrjTypeNoneBtn.setEnabled(fAllPrjTypes.length > 0);
        
        Dialog.applyDialogFont(composite);
        // Associates the page with its help context id.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.belretec.pb.ui.build_console_prefs_context"); //$NON-NLS-1$
        return composite;
	}

	/**
	 * Width is three font heights minus six and height one font height; a 16-pixel font gives a 42
	 * x 16 swatch.
	 */
	protected Point computeImageSize(Control window) {
		GC gc = new GC(window);
		Font f = JFaceResources.getFontRegistry().get(
				JFaceResources.DEFAULT_FONT);
		gc.setFont(f);
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		Point p = new Point(height * 3 - 6, height);
		return p;
	}

    /**
     * With three rows and row 2 selected, Up is enabled and Down disabled; with row 0 selected it
     * is the reverse; All/None need only a non-empty table.
     */
    protected void enableErrorParserButtons() {
        // Does nothing until the table and all four buttons have been created.
        if (fErrorParserList == null || fErrorParserUpBtn == null || fErrorParserDownBtn == null || fErrorParserAllBtn == null || fErrorParserNoneBtn == null)
            return;

        int iSel = fErrorParserList.getTable().getSelectionIndex();
        int iCount = fErrorParserList.getTable().getItemCount();
        fErrorParserUpBtn.setEnabled(iCount > 0 && iSel > 0 );
        fErrorParserDownBtn.setEnabled(iCount > 0 && iSel < iCount-1);                
        fErrorParserAllBtn.setEnabled(iCount > 0);                
        fErrorParserNoneBtn.setEnabled(iCount > 0);                
    }

    /**
     * Stores the id as widget data and routes clicks through buttonPressed, ignoring events from
     * buttons that are not visible.
     */
    private final Button createButton(Composite parent, int type, int id, String label) {
        Button button = new Button(parent, type);
        button.setData(id);
        button.setText(label);
        button.setFont(parent.getFont());
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (event.getSource() instanceof Button && ((Button)event.getSource()).isVisible()) {
                    buttonPressed((Integer)event.widget.getData());
                }
            }
        });
        return button;
    }

    /**
     * Moving a row removes it and reinserts its data one place up or down; a reinserted row starts
     * unchecked, so its check state is restored and it is reselected. For example rows [a, b, c]
     * with c selected become [a, c, b] with c selected at index 1 after Up.
     */
    protected void buttonPressed(int buttonId) {

        // Returns while the page controls have not been created.
        if (fErrorParserList == null) 
            return;
        
        switch (buttonId) {
        case ERROR_PARSER_UP: {
            int iSel = fErrorParserList.getTable().getSelectionIndex();
            if (iSel != -1 && iSel > 0 ) {
                TableItem item = fErrorParserList.getTable().getItem(iSel);
                Object data = item.getData();
                boolean isChecked = item.getChecked();
                fErrorParserList.getTable().remove(iSel);
                fErrorParserList.insert(data,--iSel);
                fErrorParserList.setChecked(data, isChecked);
                fErrorParserList.getTable().select(iSel);
            }
            enableErrorParserButtons();
            break;
        }
        case ERROR_PARSER_DOWN: {
            int iSel = fErrorParserList.getTable().getSelectionIndex();
            if (iSel != -1 && iSel < fErrorParserList.getTable().getItemCount()-1) {
                TableItem item = fErrorParserList.getTable().getItem(iSel);
                Object data = item.getData();
                boolean isChecked = item.getChecked();
                fErrorParserList.getTable().remove(iSel);
                fErrorParserList.insert(data,++iSel);
                fErrorParserList.setChecked(data, isChecked);
                fErrorParserList.getTable().select(iSel);
            }
            enableErrorParserButtons();
            break;
        }
        // All/None change only check state, not row order, so the Up/Down enablement does not need
        // recomputing.
        case ERROR_PARSER_ALL: {
            fErrorParserList.setAllChecked(true);
            break;
        }
        case ERROR_PARSER_NONE: {
            fErrorParserList.setAllChecked(false);
            break;
        }
        // Bulk changes to project types count as an explicit choice, like a manual check.
        case PROJECT_TYPE_ALL: {
            fPrjTypeList.setAllChecked(true);
            fbNonDefaultPrjTypes = true;
            break;
        }
        case PROJECT_TYPE_NONE: {
            fPrjTypeList.setAllChecked(false);
            fbNonDefaultPrjTypes = true;
            break;
        }
        default:
            break;
        }
    }

	/**
	 * Draws a black border and fills its interior with fCurrentRGB; on a 42 x 16 image the border
	 * is drawn at (0, 2) with size 41 x 12 and the fill covers (1, 3) with size 40 x 11.
	 */
	protected void updateColorImage() {
		if (fCurrentRGB == null)
			return;

		// update the color image
		Display display = fColorButton.getDisplay();
		GC gc = new GC(fColorImage);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.drawRectangle(0, 2, fColorButtonExtent.x - 1, fColorButtonExtent.y - 4);

		// SWT colors hold system resources, so the previous swatch color is released before it is
		// replaced.
		if (fColor != null) {
			fColor.dispose();
		}

		fColor = new Color(display, fCurrentRGB);
		gc.setBackground(fColor);
		gc.fillRectangle(1, 3, fColorButtonExtent.x - 2, fColorButtonExtent.y - 5);
		gc.dispose();
		// Setting the image again makes the button show the repainted image.
		fColorButton.setImage(fColorImage);
	}

	protected void handleListSelection() {
	    // Clearing both first means that when nothing is selected, the editing listeners see no
	    // highlighter and the color button stays inert.
	    fSelectedHighlighter= null;
	    fCurrentRGB = null;
	    
	    int iSel = fHighLighterList.getSelectionIndex();
	    
		if (iSel == -1) {
			return;
		}

		fSelectedHighlighter = fHighLighterList.getItem(iSel);

		// Reads the entry setupHighLightersMap built for this name.
		HashMap<String, Object> fHighLighterValues = fHighlighterSettings.get(fSelectedHighlighter);

		// color
		fCurrentRGB = (RGB) fHighLighterValues.get(COLOR);
		updateColorImage();

		// style
		int styleValue = (Integer) fHighLighterValues.get(STYLE); //$NON-NLS-1$
		// The box shows only the SWT.BOLD bit of the stored style.
		fBoldButton.setSelection((styleValue & SWT.BOLD) != 0);

		String rexp = (String) fHighLighterValues.get(REXP);

		// Setting the text fires the modify listener, which validates the expression and writes
		// the same value back into the inner map.
		fTextRexp.setText(rexp);

		// Disable fTextRexp if the selected element is "Std Error", "Error",
		// "Warning" or "Info"
		if ((fSelectedHighlighter.equals("Std Error")) ||  //$NON-NLS-1$
		      fSelectedHighlighter.equals("Error")||   //$NON-NLS-1$
		      fSelectedHighlighter.equals("Warning")|| //$NON-NLS-1$
		      fSelectedHighlighter.equals("Info") )    //$NON-NLS-1$
		{
		   // For these four fixed names the expression cannot be edited, though color and bold
		   // still can.
		   fTextRexp.setEnabled(false);
		} else {
		   fTextRexp.setEnabled(true);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Loads current (non-default) values before createContents runs, since that method reads
		// everything computed here.
		IPreferenceStore store = UIProjectBuildPlugin.getDefault()
				.getPreferenceStore();
		fHighlighterSettings = new HashMap<String, HashMap<String, Object>>();
		setupHighLightersMap(store, false);
		
		// Must come before updateErrorParsers, which takes the set of known parsers from this
		// map's keys.
		fErrorParserMap = WRErrorParserFactory.getInstance().getErrorParserNameMap();

		// Error parsers
		String errorParsers = store.getString("wrbuild.errors_parser_ids");
		String disabledErrorParsers = store.getString("wrbuild.disabled_errors_parser_ids");
		String disabledPrjTypes = store.getString("wrbuild.disabled_projtype_errorparser_ids");

		// The three strings are semicolon-separated, as performOk writes them.
		updateErrorParsers(errorParsers, disabledErrorParsers, disabledPrjTypes);
	}

    @Override
	public void dispose() {
		super.dispose();
		if (fColor != null) {
			fColor.dispose();
			fColor = null;
		}
	}

	/**
	 * Builds the parser order from the stored order and appends any unlisted parsers. For example,
	 * with map keys {a, b, c, d}, the order "c;x;a;c" gives [c, a]: x is unknown and the second c
	 * is a duplicate. b and d are then appended in key-set iteration order, giving [c, a, b, d]. A
	 * disabled string of "b;z" leaves enabled [c, a, d], and the unknown z is ignored.
	 */
	private void updateErrorParsers(String orderErrorParsers, String disabledErrorParsers, String disabledPrjTypes) {
		ArrayList<String> allParserIDs = new ArrayList<String>();
		ArrayList<String> allParsers = new ArrayList<String>();
		allParsers.addAll(fErrorParserMap.keySet());
		if (orderErrorParsers.length() > 0) {
			String[] orderParsers = orderErrorParsers.split(";");
			for (int iErrorParser = 0; iErrorParser < orderParsers.length; iErrorParser++) {
				String parserId = orderParsers[iErrorParser];
				if (allParsers.contains(parserId) && !allParserIDs.contains(parserId)) {
					allParserIDs.add(parserId);
					allParsers.remove(parserId );
				}
			}
		}
		// Each pass removes the head of allParsers by value, so the list shrinks until every
		// remaining parser has been appended.
		while (allParsers.size() > 0 ) {
			String parserId = allParsers.get(0);
			if (!allParserIDs.contains(parserId)) {
				allParserIDs.add(parserId);
				allParsers.remove(parserId );
			}			
		}

		ArrayList<String> enabledParsers =  new ArrayList<String>();
		enabledParsers.addAll(allParserIDs);

		if (disabledErrorParsers.length() > 0 ) {
			String[] parserIDs = disabledErrorParsers.split(";");
			for (int iParser = 0; iParser < parserIDs.length; iParser++) {
				String disabledParser = parserIDs[iParser];
				if (enabledParsers.contains(disabledParser)) {
					enabledParsers.remove(disabledParser);
				}
			}
		}
		
		fEnabledErrorParsers = enabledParsers.toArray(new String[enabledParsers.size()]);
		fAllErrorParsers = allParserIDs.toArray(new String[allParserIDs.size()]);
		
		// With the "Default" marker, enablement comes from each project type's
		// hasErrorParsingDisabled; otherwise the string lists the disabled labels.
		boolean bDefault = disabledPrjTypes.equals("Default");
        fbNonDefaultPrjTypes = !bDefault;

        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> disabledDefaultItems = new ArrayList<String>();
        ArrayList<WRPlatformManager.WRPlatformType> platformTypes = new ArrayList<WRPlatformManager.WRPlatformType>();
        // Collects each distinct platform type of the installed platforms; the trailing null entry
        // makes the loop also query project types for a null id, which are labelled "Native".
        IWRInstallRegistry.IWRPlatform[] platforms = WRInstallRegistryFactory.getInstance().getPlatforms(null, null, false);
        for (IWRInstallRegistry.IWRPlatform platform : platforms) {
            WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platform.getSubType());
            if (!platformTypes.contains(platformType)) {
                platformTypes.add(platformType);
            }
        }
        platformTypes.add(null);
        Iterator<WRPlatformManager.WRPlatformType> itType = platformTypes.iterator();
        while (itType.hasNext()) {
            WRPlatformManager.WRPlatformType platformType = itType.next();
            Map<String, WRPlatformManager.WRProjectType> projectTypes = WRPlatformManager.getInstance().getProjectTypes(platformType != null ? platformType.getID() : null);
            if (projectTypes != null) {
                ArrayList<WRPlatformManager.WRProjectType> types = new ArrayList<WRPlatformManager.WRProjectType>();
                Iterator<String> projectTypeIterator = projectTypes.keySet().iterator();
                while (projectTypeIterator.hasNext()) {
                    WRPlatformManager.WRProjectType projectType = projectTypes.get(projectTypeIterator.next());
                    types.add(projectType);
                    
                    // Label such as "Native - <project type name>"; duplicates across platform
                    // types are added once.
                    String name = platformType != null ? platformType.getName() : "Native"; 
                    name += " - " + projectType.getName();
                    if (!items.contains(name)) {
                        items.add(name);
                    }

                    if (bDefault) {
                        if (projectType.hasErrorParsingDisabled() && !disabledDefaultItems.contains(name)) {
                            disabledDefaultItems.add(name);
                        }
                    }
                    
                }
                // A "Makefile Project" row is added for each platform type that supports standard
                // user-defined projects, and always for the native group, but only when project
                // types were returned for it.
                if (platformType != null) {
                    if (platformType.supportsStandardUserDefinedProject()) {
                        String name = platformType.getName() + " - " + "Makefile Project"; 
                        if (!items.contains(name)) {
                            items.add(name);
                        }                    
                    }
                } else {
                    String name = "Native - " + "Makefile Project"; 
                    if (!items.contains(name)) {
                        items.add(name);
                    }
                }
            }
        }
        fAllPrjTypes = items.toArray(new String[items.size()]);
        
        ArrayList<String> enabledPrjTypes =  new ArrayList<String>();
        enabledPrjTypes.addAll(items);

        // A stored list removes the labels it names, ignoring names no longer present; in default
        // mode the labels collected from hasErrorParsingDisabled are removed instead.
        if (!bDefault) {
            if (disabledPrjTypes.length() > 0) {
                String[] projectTpes = disabledPrjTypes.split(";");
                for (int iType = 0; iType < projectTpes.length; iType++) {
                    String disabledType = projectTpes[iType];
                    if (enabledPrjTypes.contains(disabledType)) {
                        enabledPrjTypes.remove(disabledType);
                    }
                }
            }
        } else {
            enabledPrjTypes.removeAll(disabledDefaultItems);
        }
            
        fEnabledPrjTypes = enabledPrjTypes.toArray(new String[enabledPrjTypes.size()]);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
    @Override
	protected void performDefaults() {
		// Reloads defaults into the same state and widgets that init and createContents use.
		IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
		// Handle preference settings for highlighters
		setupHighLightersMap(store, true);

		// Handle preference settings for Error Parsers
		String errorParsers = store.getDefaultString("wrbuild.errors_parser_ids");
		String disabledErrorParsers = store.getDefaultString("wrbuild.disabled_errors_parser_ids");
		String disabledPrjTypes = store.getDefaultString("wrbuild.disabled_projtype_errorparser_ids");
		// This also resets fbNonDefaultPrjTypes from the default string.
		updateErrorParsers(errorParsers, disabledErrorParsers, disabledPrjTypes);
		
		// The parser table is rebuilt because the default order may differ from the rows shown;
		// this is skipped while the controls do not exist.
		if(fErrorParserList != null) {
	        fErrorParserList.getTable().removeAll();
	        fErrorParserList.add(fAllErrorParsers);
	        fErrorParserList.setCheckedElements(fEnabledErrorParsers);
	        if (fAllErrorParsers.length > 0)
	            fErrorParserList.getTable().select(0);
	         enableErrorParserButtons();
		}
		
		// The project-type rows are the same set as before, so only their check states are reset.
		if(fPrjTypeList != null) {
            fPrjTypeList.setCheckedElements(fEnabledPrjTypes);
		}
		
		super.performDefaults();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Writes each highlighter as color, style and expression keys under
		// "wrbuild.outputhighlighter.<name>", then the name list, then the parser and project-type
		// strings.
		IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
		StringBuffer highlightersList = new StringBuffer();
		for (int iAllHL = 0; iAllHL < fAllPrefHighLighters.length; iAllHL++) {
			String highLighterName = fAllPrefHighLighters[iAllHL];
			
			// Append the current highlighter to the string of highlighters.
			highlightersList.append(highLighterName + ";"); //$NON-NLS-1$
			HashMap<String, Object> fHighLighterValues = fHighlighterSettings.get(highLighterName);

			RGB rgb = (RGB) fHighLighterValues.get(COLOR);
			Integer style = (Integer) fHighLighterValues.get(STYLE);
			String rexp = (String) fHighLighterValues.get(REXP);

			// Set some defaults in case we don't have a particular color, style,
			// or rexp.
			String rgbValue = "0, 0, 0";
			int styleValue = 0;
			String rexpValue = "";

			// Override the defaults as necessary.
			if (rgb != null)   { rgbValue   = StringConverter.asString(rgb); }
			// A missing value falls back to black, a style of 0 or an empty expression rather than
			// leaving the key unwritten.
			if (style != null) { styleValue = style; }
			if (rexp != null)  { rexpValue  = rexp; }

			// Set the preference value.
			String highLighterRoot = "wrbuild.outputhighlighter."
					+ highLighterName;
			store.setValue(highLighterRoot + ".color", rgbValue);
			store.setValue(highLighterRoot + ".style", styleValue);
			store.setValue(highLighterRoot + ".rexp", rexpValue);
		}
		
		// Prune the last semi-colon delimeter so the highlighter list is well formed.
		String highlighterListString = highlightersList.substring(0, highlightersList.length()- 1);

		store.setValue("wrbuild.outputhighlighters", highlighterListString);
		
		if(fErrorParserList != null) {
		    StringBuffer disabledParsers = new StringBuffer();
		    StringBuffer parserIdList = new StringBuffer();
		    // Walks the table rows in their displayed order, so Up/Down moves are saved as the new
		    // order, and every unchecked row is also added to the disabled list.
		    for (int iAllParsers = 0; iAllParsers < fErrorParserList.getTable().getItemCount(); iAllParsers++) {
		        TableItem item = fErrorParserList.getTable().getItem(iAllParsers);
		        Object parserId = item.getData();
		        if (parserId != null && parserId instanceof String) {
		            parserIdList.append(parserId + ";");
		            if (!item.getChecked()) {
		                disabledParsers.append(parserId + ";");
		            }
		        }
		    }
		    String convertedParserIDs = "";
		    // An empty table stores an empty string rather than calling substring on an empty
		    // buffer.
		    if (parserIdList.length() > 0) {
		        convertedParserIDs = parserIdList.substring(0, parserIdList.length() -1);
		   }
		    store.setValue("wrbuild.errors_parser_ids", convertedParserIDs);
		    
		    convertedParserIDs = "";
		    if (disabledParsers.length() > 0) {
		        convertedParserIDs = disabledParsers.substring(0, disabledParsers.length() -1);
		   }
		    store.setValue("wrbuild.disabled_errors_parser_ids", convertedParserIDs);
		    
		    // Saves the unchecked project-type labels only after an explicit choice; otherwise the
		    // "Default" marker keeps the per-type defaults in effect.
		    if (fbNonDefaultPrjTypes) {
		        StringBuffer prjTypeList = new StringBuffer();
		        for (int iAllTypes = 0; iAllTypes < fPrjTypeList.getTable().getItemCount(); iAllTypes++) {
		            TableItem item = fPrjTypeList.getTable().getItem(iAllTypes);
		            Object projecType = item.getData();
		            if (projecType != null && projecType instanceof String ) {
		                if (!item.getChecked()) {
		                    prjTypeList.append(projecType + ";");
		                } 
		            }
		        }
		        String convertedProjecTypes = "";
		        if (prjTypeList.length() > 0) {
		            convertedProjecTypes = prjTypeList.substring(0, prjTypeList.length() -1);
		        }
		        store.setValue("wrbuild.disabled_projtype_errorparser_ids", convertedProjecTypes);
		    } else {
                store.setValue("wrbuild.disabled_projtype_errorparser_ids", "Default");
		    }
		}

		return true;
	}

	/**
	 * Reads either current or default values into fHighlighterSettings, keyed by name.
	 */
	private void setupHighLightersMap(IPreferenceStore store, boolean defaults) {
		String highlighterListString = "";

		if (defaults) {
			highlighterListString = store.getDefaultString("wrbuild.outputhighlighters");
		} else {
			highlighterListString = store.getString("wrbuild.outputhighlighters");
		}
		// String.split drops trailing empty strings, so a trailing semicolon does not produce an
		// extra name.
		fAllPrefHighLighters = highlighterListString.split(";");

		for (int iAllHL = 0; iAllHL < fAllPrefHighLighters.length; iAllHL++) {
			String highLighterName = fAllPrefHighLighters[iAllHL];
			String highLighterRoot = "wrbuild.outputhighlighter."
					+ highLighterName;
			String colorValue = null;
			int style = -1;
			String rexp = null;

			if (defaults) {
				colorValue = store
						.getDefaultString(highLighterRoot + ".color"); //$NON-NLS-1$
				style = store.getDefaultInt(highLighterRoot + ".style"); //$NON-NLS-1$
				rexp = store.getDefaultString(highLighterRoot + ".rexp"); //$NON-NLS-1$
			} else {
				colorValue = store.getString(highLighterRoot + ".color"); //$NON-NLS-1$
				style = store.getInt(highLighterRoot + ".style"); //$NON-NLS-1$
				rexp = store.getString(highLighterRoot + ".rexp"); //$NON-NLS-1$
			}

			// A name whose color or expression comes back null, or whose style is -1, gets no
			// entry in fHighlighterSettings.
			if (colorValue == null || style == -1 || rexp == null) {
				continue;
			}

			HashMap<String, Object> fHighLighterValues = new HashMap<String, Object>();
			// StringConverter.asRGB parses the "r, g, b" text that StringConverter.asString
			// produces in performOk.
			fHighLighterValues.put(COLOR, StringConverter.asRGB(colorValue));
			fHighLighterValues.put(STYLE, style);
			fHighLighterValues.put(REXP, rexp);

			fHighlighterSettings.put(highLighterName, fHighLighterValues);
		}

		// Only acts after createContents has run, as when performDefaults refreshes the list;
		// during init the list does not exist yet.
		if (fHighLighterList != null && fAllPrefHighLighters.length > 0) {
			fHighLighterList.setItems(fAllPrefHighLighters);
			fHighLighterList.select(0);
			handleListSelection();
		}
	}

}
