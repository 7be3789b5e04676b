/*
 * Lets the user edit a build tool's command-line options, either one command line stored under the
 * key "default" or several named ones chosen from a read-only combo. A UI provider fills a page
 * area and a navigation tree, then pushes option changes through updateOptions, which rewrites the
 * read-only option text. Tree selection swaps pages in a StackLayout inside a vertically scrolled
 * composite. fCurrentEdited names the map entry that the text currently shows, and the text is
 * written back to fCommandLines when the combo switches entries and when OK is pressed.
 */
package com.belretec.pb.ui.buildtooloptions;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsUIProvider;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class implements the build tool options dialog.
 */
public class WRBuildToolOptionsDialog extends Dialog implements IWRBuildToolOptionsDialog {

	/**
	 * Read-only and created with SWT.NO_FOCUS, so its content changes only through setCommandLine
	 * and updateOptions.
	 */
	private Text fOptionText;

	/**
	 * Chooses the mode, which decides whether getCommandLine or getCommandLines returns a value
	 * and whether the combo exists.
	 */
	private boolean fMultipleCommandLines;

	protected HashMap<String, String> fCommandLines;

	private String fdefaultCMDLine;

	/**
	 * Key into fCommandLines for the text currently shown; it is set in createDialogArea once the
	 * selector exists.
	 */
	protected String fCurrentEdited;

	protected Combo fCmdSelector;
	protected ScrolledComposite fScroller = null;

	private Composite fCurrentPage;
	private StackLayout fStackLayout = new StackLayout();
	/**
	 * Starts true and becomes false only after the provider builds its content, which controls
	 * whether an OK button is created.
	 */
	private boolean fbError = true;

	protected IWRBuildToolOptionsUIProvider fUIProvider;

	/**
	 * Constructor for WRBuildToolOptionsDialog.
	 * @param parentShell
	 */
	public WRBuildToolOptionsDialog(
		Shell parentShell,
		IWRBuildToolOptionsUIProvider uiProvider,
		String commandLine) {
		super(parentShell);
		fUIProvider = uiProvider;
		fUIProvider.setParentDialog(this);
		fMultipleCommandLines = false;
		fdefaultCMDLine = ""; //$NON-NLS-1$
		fCommandLines = new HashMap<String, String>();
		// Single mode keeps its one command line under the fixed key "default", the same key
		// getCommandLine and createDialogArea use.
		fCommandLines.put("default", commandLine); //$NON-NLS-1$
	}

	public WRBuildToolOptionsDialog(
		Shell parentShell,
		IWRBuildToolOptionsUIProvider uiProvider,
		HashMap<String, String> commandLines,
		String defaultCMDLine) {
		super(parentShell);
		fUIProvider = uiProvider;
		fUIProvider.setParentDialog(this);
		fMultipleCommandLines = true;
		// The caller's map is stored as is, so okPressed and combo switches write edited lines
		// straight into it.
		fCommandLines = commandLines;
		fdefaultCMDLine = defaultCMDLine;
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog#getCommandLine()
	 */
	@Override
	public String getCommandLine() {
		if (!fMultipleCommandLines) {
			return fCommandLines.get("default"); //$NON-NLS-1$
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog#getCurrentCommandLine()
	 */
	@Override
	public String getCurrentCommandLine() {
		// Trimming also drops a trailing space left when updateOptions deletes an option at the
		// end of the text.
		return fOptionText.getText().trim();
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog#getCommandLines()
	 */
	@Override
	public HashMap<String, String> getCommandLines() {
		if (fMultipleCommandLines) {
			return fCommandLines;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog#openAndOk()
	 */
	@Override
	public boolean openAndOk() {
		if (open() == Window.OK)
			return true;
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog#createPageTitle(org.eclipse.swt.widgets.Composite, java.lang.String, int)
	 */
	@Override
	public void createPageTitle(Composite contents, String description, int iHorizontalSpan) {
		Composite titleArea = new Composite(contents, SWT.NONE);
		final GridLayout layoutArea = new GridLayout();
		layoutArea.marginHeight = 2;
		layoutArea.marginWidth = 2;
		layoutArea.verticalSpacing = 0;
		layoutArea.horizontalSpacing = 0;
		layoutArea.numColumns = 2;
		titleArea.setLayout(layoutArea);
		final Display display = contents.getDisplay();
		final Color background = JFaceColors.getBannerBackground(display);
		final Color foreground = JFaceColors.getBannerForeground(display);
		final GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = iHorizontalSpan;
		titleArea.setLayoutData(layoutData);
		titleArea.setBackground(background);
		final CLabel messageLabel = new CLabel(titleArea, SWT.LEFT);
		JFaceColors.setColors(messageLabel, foreground, background);
		messageLabel.setText(description);
		messageLabel.setFont(JFaceResources.getBannerFont());
		messageLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Logo
		Label titleImage = new Label(titleArea, SWT.LEFT);
		titleImage.setBackground(background);
		titleImage.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.IMAGE_CompOptions_title));
		GridData gdImage = new GridData();
		gdImage.horizontalAlignment = GridData.END;
		titleImage.setLayoutData(gdImage);
	}

	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog#updateOptions(java.util.ArrayList, java.util.ArrayList)
	 */
	@Override
	public void updateOptions(ArrayList<String> added, ArrayList<String> removed) {
		// Position of the last removal; when set, added options are inserted there rather than
		// appended.
		int iRemovePos = -1;

		StringBuffer optionValue = new StringBuffer(fOptionText.getText());

		Iterator<String> itRemoved = removed.iterator();
		while (itRemoved.hasNext()) {
			String removedOpt = itRemoved.next();
			if (removedOpt == null || removedOpt.length() <= 0) {
				continue;
			}
			// The greedy leading .* makes the group capture the last occurrence of the option that
			// is followed by a space or the end of the text, and only that one occurrence is
			// removed.
			Pattern p = Pattern.compile(".*(" + Pattern.quote(removedOpt) + ")( |$).*"); //$NON-NLS-1$ //$NON-NLS-2$
			Matcher m = p.matcher(optionValue);
			if (m.matches()) {
				int iPos = m.start(1);
				// Deletes the option plus the following space. For "-g -O1 -Wall" with "-O1", iPos
				// is 3 and chars 3 to 7 go, leaving "-g -Wall". At the very end the end index
				// passes the length and StringBuffer clamps it.
				optionValue.delete(iPos, iPos + removedOpt.length() + 1);
				iRemovePos = iPos;
			}

		}

		Iterator<String> itAdded = added.iterator();
		while (itAdded.hasNext()) {
			String addedOpt = itAdded.next();
			// An added option is skipped if it already occurs followed by a space or the end of
			// the text.
			Pattern p = Pattern.compile(".*" + Pattern.quote(addedOpt) + "( |$).*"); //$NON-NLS-1$ //$NON-NLS-2$
			Matcher m = p.matcher(optionValue);
			if (!m.matches()) {
				if (iRemovePos == -1) {
					optionValue.append(' ');
					optionValue.append(addedOpt);
				} else {
					// With "-g -Wall" and iRemovePos 3, adding "-O2" gives "-g -O2 -Wall". Every
					// added option goes to the same position, so later entries land before earlier
					// ones.
					optionValue.insert(iRemovePos, addedOpt + " "); //$NON-NLS-1$
				}
			}
		}

		fOptionText.setText(optionValue.toString());

		// With nothing removed, the caret is moved to the end, after the appended options.
		if (iRemovePos == -1) {
			iRemovePos = optionValue.length();
		}

		fOptionText.setSelection(iRemovePos, iRemovePos);
		fOptionText.showSelection();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Saves the shown text under the current key before the dialog closes, so the final edit
		// reaches fCommandLines.
		fCommandLines.put(fCurrentEdited, getCurrentCommandLine());
		super.okPressed();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(1, false));
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite cmdLineOpts = new Composite(contents, 0);
		cmdLineOpts.setLayout(new GridLayout(2, false));
		cmdLineOpts.setLayoutData(new GridData(GridData.FILL_BOTH));
		cmdLineOpts.setFont(contents.getFont());

		if (fMultipleCommandLines) {
			createMultipleCommandLines(cmdLineOpts);
		}

		// The combo has to exist before fCurrentEdited is read from it, and the option text has to
		// exist before setCommandLine fills it.
		createCmdLineOptions(cmdLineOpts);

		if (fMultipleCommandLines)
			fCurrentEdited = fCmdSelector.getText();
		else
			fCurrentEdited = "default"; //$NON-NLS-1$

		if (fCurrentEdited != null) {
			setCommandLine(fCommandLines.get(fCurrentEdited));
		}

		Composite contentwithTree = new Composite(contents, SWT.NONE);
		contentwithTree.setLayout(new GridLayout(2, false));
		contentwithTree.setLayoutData(new GridData(GridData.FILL_BOTH));

		Tree tree = createTree(contentwithTree );

		fScroller = new ScrolledComposite(contentwithTree , SWT.V_SCROLL);
		fScroller.setLayoutData(new GridData(GridData.FILL_BOTH));
		fScroller.getVerticalBar().setIncrement(20);
		fScroller.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				fScroller.getVerticalBar().setPageIncrement(fScroller.getClientArea().height);
			}
		});

		Composite contentPages = new Composite(fScroller, SWT.NONE);
		contentPages.setLayoutData(new GridData(GridData.FILL_BOTH));
		fScroller.setContent(contentPages);

		// When the provider cannot build its content, an error label replaces the pages, the tree
		// is removed and fbError stays true, so only Cancel is offered.
		if( !fUIProvider.createContent(contentPages, tree)){
			contentPages.setLayout(new GridLayout());
			Label message = new Label(contentPages, 0);
			message.setText(Messages.WRBuildToolOptionsDialog_error);

			getShell().setText(Messages.WRBuildToolOptionsDialog_title);

			tree.dispose();

			return  contents;
		}
		fbError = false;

		// Runs after createContent so the provider's controls exist when they are synced to the
		// loaded command line.
		fUIProvider.updateUIFromCommandline();

		if (fUIProvider.needTree()) {
			contentPages.setLayout(fStackLayout);
			Control[] children  = contentPages.getChildren();
			int maxWidth = 0;
			// Measures every page so the scroller's minimum width fits the widest one, letting
			// showPage size each page to the same width.
			for( int i=0; i < children.length; ++i){
				Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
				maxWidth = Math.max(size.x, maxWidth);
			}
			fScroller.setMinWidth(maxWidth);
			TreeItem[] items = tree.getItems();
			// Expands the whole tree and shows the first page found so the stack has a top control
			// at open.
			expandAndShowItems(tree, items, false);
		}
		else {
			// Without a tree, all provider controls stay visible together in a plain grid.
			contentPages.setLayout(new GridLayout());
			tree.dispose();
		}

		return contents;
	}

	protected void setCommandLine(String cmdLine) {
		if (fOptionText!=null) {
			fOptionText.setText(cmdLine);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// JFace builds the button bar after createDialogArea, so fbError already reflects whether
		// the content was created.
		if( !fbError )
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private void expandAndShowItems(Tree tree, TreeItem[] items, boolean bPageFound) {

		// The flag goes down into the recursion, but the result of a recursive call is not
		// returned to this level.
		boolean pageFound = bPageFound;
		for( int iItem =0; iItem < items.length; ++iItem){
			TreeItem item = items[iItem];
			item.setExpanded(true);
			Object data = item.getData();
			if( !pageFound && data != null && data instanceof Composite){
				pageFound = true;
				showPage((Composite)data);
				TreeItem[] selection = new TreeItem[1];
				selection[0] = item;

				tree.setSelection(selection);
				tree.showSelection();
			}
			// Recursion visits children after their parent, so nested items are expanded and
			// checked too.
			expandAndShowItems(tree, item.getItems(),pageFound);
		}
	}

	private void createMultipleCommandLines(Composite commandLines) {

		final Label descSelector = new Label(commandLines, SWT.LEFT);
		descSelector.setText(Messages.WRBuildToolOptionsDialog_label_flags_selector);
		descSelector.setFont(commandLines.getFont());

		fCmdSelector = new Combo(commandLines, SWT.READ_ONLY);
		String[] cmds = new String[0];
		// Items follow the HashMap's iteration order, not insertion order.
		cmds = fCommandLines.keySet().toArray(cmds);
		fCmdSelector.setItems(cmds);

		int iDefaultSelection = -1;
		for (int iCmd = 0; iCmd < cmds.length && iDefaultSelection == -1; iCmd++) {
			if (cmds[iCmd].equals(fdefaultCMDLine)) {
				iDefaultSelection = iCmd;
			}
		}

		// Falls back to the first entry when no key equals the requested default command line.
		if (iDefaultSelection == -1) {
			iDefaultSelection = 0;
		}

		fCmdSelector.select(iDefaultSelection);

		fCmdSelector.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		fCmdSelector.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (!fCmdSelector.isVisible()) {
					return;
				}

				// Stores the edited text under the old key before switching, so edits to each
				// entry survive moving between them.
				if (fCurrentEdited != null) {
					fCommandLines.put(fCurrentEdited,getCurrentCommandLine());
				}

				fCurrentEdited = fCmdSelector.getText();

				if (fCurrentEdited != null) {
					// Loads the selected entry and resyncs the provider's controls to it.
					setCommandLine(fCommandLines.get(fCurrentEdited));
					fUIProvider.updateUIFromCommandline();
				}
			}

		});

	}

	private void createCmdLineOptions(Composite cmdLine) {
		final Label descOption = new Label(cmdLine, SWT.LEFT);
		descOption.setText(Messages.WRBuildToolOptionsDialog_label_option);
		descOption.setFont(cmdLine.getFont());

		fOptionText = new Text(cmdLine, SWT.SINGLE | SWT.LEFT | SWT.BORDER | SWT.NO_FOCUS);
		fOptionText.setFont(cmdLine.getFont());
		fOptionText.setEditable(false);

		GridData gdText = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint keeps long command lines from setting the dialog's width.
		gdText.widthHint = 100;
		fOptionText.setLayoutData(gdText);
	}

	private Tree createTree(Composite parent) {
		Tree tree = new Tree(parent, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 150;
		tree.setLayoutData(gd);

		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if( e.item instanceof TreeItem){
					Object data = e.item.getData();
					// Only items whose data is a Composite are pages. Other items act as grouping
					// nodes and leave the current page showing.
					if( data != null && data instanceof Composite){
						showPage((Composite) data);
					}
				}
			}
		});
		return tree;
	}

	protected void showPage(Composite page) {
		if (page == null)
			return;
		// Reselecting the shown page skips the resize and relayout.
		if (fCurrentPage == page)
			return;

		fCurrentPage = page;

        fStackLayout.topControl = fCurrentPage;
        // Sizes the page container to the page's preferred height at the shared minimum width,
        // which sets the scroller's scroll range for this page.
        fCurrentPage.getParent().setSize(fCurrentPage.computeSize(fScroller.getMinWidth(), SWT.DEFAULT));
        fCurrentPage.getParent().layout();
	}

}
