package com.belretec.pb.ui.buildtooloptions;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a build tool options file and builds its option pages. The file
 * looks like:
 *
 * <pre>
 * &lt;buildtooloptions title="Compiler Options"&gt;
 *   &lt;include file="common.xml"/&gt;
 *   &lt;page label="Code Generation"&gt;
 *     &lt;option type="check" label="Debug information" value="-g" default="-g"/&gt;
 *     &lt;option type="combo" label="Optimization"&gt;
 *       &lt;choice label="None" value=""/&gt;
 *       &lt;choice label="Level 2" value="-O2"/&gt;
 *     &lt;/option&gt;
 *     &lt;option type="text" label="Output" prefix="-o"/&gt;
 *     &lt;page label="Nested page"&gt;...&lt;/page&gt;
 *   &lt;/page&gt;
 * &lt;/buildtooloptions&gt;
 * </pre>
 *
 * An <code>include</code> is replaced by the children of the root of the
 * named file, found next to the including file or in the platform's BDP
 * directory. Each option contributes one flag to the command line
 * (<code>default</code> is the flag it has by default); element names are
 * compared case-insensitively. Each page is a composite of the content area,
 * shown through a tree item whose data is the page.
 */
public class WRBuildToolOptionsReader {

	private static final String ROOT = "buildtooloptions"; //$NON-NLS-1$
	private static final String INCLUDE = "include"; //$NON-NLS-1$
	private static final String PAGE = "page"; //$NON-NLS-1$
	private static final String OPTION = "option"; //$NON-NLS-1$
	private static final String CHOICE = "choice"; //$NON-NLS-1$

	private final IWRPlatform fPlatform;
	private IWRBuildToolOptionsDialog fParentDialog;
	private final List<Option> fOptions = new ArrayList<Option>();
	private int fPageCount;
	/** True while the widgets are set from the command line. */
	private boolean fbUpdating;

	/**
	 * Creates a reader for the options of a platform's build tools.
	 *
	 * @param platform the platform whose BDP directory holds included files, may be <code>null</code>
	 */
	public WRBuildToolOptionsReader(IWRPlatform platform) {
		fPlatform = platform;
	}

	/**
	 * Sets the dialog that receives the option changes.
	 *
	 * @param dialog the options dialog
	 */
	public void setParentDialog(IWRBuildToolOptionsDialog dialog) {
		fParentDialog = dialog;
	}

	/**
	 * Parses an options file and replaces its includes by the included
	 * content.
	 *
	 * @param file the options file
	 * @return the root element
	 * @throws CoreException if the root element or an include is wrong
	 * @throws IOException if a file cannot be read
	 * @throws SAXException if a file is not well formed
	 * @throws ParserConfigurationException if no parser is available
	 */
	public Element readFromXMLAndResolveIncludes(File file) throws CoreException, IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities are not resolved; another file can be pulled in only through an
		// include element.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
		// This check also applies to every included file, since includes are read through this
		// method.
		if (!root.getNodeName().equalsIgnoreCase(ROOT)) {
			throw formatError();
		}
		resolveIncludes(root, file.getParentFile());
		return root;
	}

	private void resolveIncludes(Element element, File dir) throws CoreException, IOException, SAXException, ParserConfigurationException {
		// The children are a snapshot list, so replacing an include while looping skips nothing.
		for (Element child : getChildren(element)) {
			if (!child.getNodeName().equalsIgnoreCase(INCLUDE)) {
				// Includes inside pages and options are resolved as well.
				resolveIncludes(child, dir);
				continue;
			}
			String name = child.getAttribute("file"); //$NON-NLS-1$
			File included = new File(dir, name);
			// The platform's BDP directory is tried only when the file is not found next to the
			// including file.
			if (!included.exists() && fPlatform != null && fPlatform.get_BDP_Dir() != null) {
				included = new File(WindUtils.expandPath(fPlatform, fPlatform.get_BDP_Dir()), name);
			}
			// An empty name would resolve to the directory itself, which exists, so it is rejected
			// explicitly.
			if (name.length() == 0 || !included.exists()) {
				throw formatError();
			}
			Element includedRoot = readFromXMLAndResolveIncludes(included);
			Document document = element.getOwnerDocument();
			for (Node node = includedRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
				// Every child node of the included root, including text, goes before the include
				// in its original order; then the include is removed.
				element.insertBefore(document.importNode(node, true), child);
			}
			element.removeChild(child);
		}
	}

	/**
	 * Creates a page for every <code>page</code> element in the content
	 * composite, with a tree item for it.
	 *
	 * @param root the root element read by {@link #readFromXMLAndResolveIncludes(File)}
	 * @param contentPages the parent of the pages
	 * @param tree the navigation tree
	 * @return the dialog title
	 * @throws CoreException if an option is malformed
	 */
	public String initializeFromXML(Element root, Composite contentPages, Tree tree) throws CoreException {
		// Reading again replaces the earlier options and page count.
		fOptions.clear();
		fPageCount = 0;
		for (Element child : getChildren(root)) {
			if (child.getNodeName().equalsIgnoreCase(PAGE)) {
				// Only top-level page elements become pages; other top-level elements are ignored.
				createPage(child, contentPages, new TreeItem(tree, SWT.NONE));
			}
		}
		String title = root.getAttribute("title"); //$NON-NLS-1$
		return title.length() > 0 ? title : Messages.WRBuildToolOptionsDialog_title;
	}

	private void createPage(Element element, Composite contentPages, TreeItem item) throws CoreException {
		// Nested pages count too, so one page with a subpage still needs the tree.
		fPageCount++;
		String label = element.getAttribute("label"); //$NON-NLS-1$
		item.setText(label);
		Composite page = new Composite(contentPages, SWT.NONE);
		// Each row has three columns: a label, a widget and the default button. A check option
		// spans the first two.
		page.setLayout(new GridLayout(3, false));
		item.setData(page);
		fParentDialog.createPageTitle(page, label, 3);
		// A page holding only subpages still shows the empty-page label.
		boolean bEmpty = true;
		for (Element child : getChildren(element)) {
			if (child.getNodeName().equalsIgnoreCase(OPTION)) {
				fOptions.add(createOption(child, page));
				bEmpty = false;
			} else if (child.getNodeName().equalsIgnoreCase(PAGE)) {
				createPage(child, contentPages, new TreeItem(item, SWT.NONE));
			}
		}
		if (bEmpty) {
			Label empty = new Label(page, SWT.WRAP);
			empty.setText(Messages.WRBuildToolOptionsReader_treenode_empty_page_label);
			empty.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		}
	}

	private Option createOption(Element element, Composite page) throws CoreException {
		String type = element.getAttribute("type"); //$NON-NLS-1$
		Option option;
		if (type.equalsIgnoreCase("check")) { //$NON-NLS-1$
			option = new CheckOption(page, element);
		} else if (type.equalsIgnoreCase("combo")) { //$NON-NLS-1$
			option = new ComboOption(page, element);
		} else if (type.equalsIgnoreCase("text")) { //$NON-NLS-1$
			option = new TextOption(page, element);
		} else {
			throw formatError();
		}
		// A missing default attribute yields an empty string, meaning the option's default is no
		// flag.
		option.createDefaultButton(page, element.getAttribute("default")); //$NON-NLS-1$
		return option;
	}

	/**
	 * Returns whether the options fill more than one page, so that a tree is
	 * needed to choose among them.
	 *
	 * @return <code>true</code> if the tree is needed
	 */
	public boolean needTree() {
		return fPageCount > 1;
	}

	/**
	 * Sets every option from the dialog's current command line.
	 */
	public void updateUIFromCommandline() {
		// Flags are whole whitespace-separated tokens: "-g -O2" gives "-g" and "-O2". Leading
		// whitespace adds an empty first token.
		List<String> flags = Arrays.asList(fParentDialog.getCurrentCommandLine().split("\\s+")); //$NON-NLS-1$
		// Setting widgets fires their listeners; this flag keeps those events from editing the
		// command line.
		fbUpdating = true;
		try {
			for (Option option : fOptions) {
				option.showFlags(flags);
				// The stored flag now matches the widgets, so the next change removes the right
				// flag.
				option.fFlag = option.getFlag();
				option.updateDefaultButton();
			}
		} finally {
			fbUpdating = false;
		}
	}

	private static List<Element> getChildren(Element element) {
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				children.add((Element) nodes.item(i));
			}
		}
		return children;
	}

	private static CoreException formatError() {
		return new CoreException(new Status(IStatus.ERROR, UIProjectBuildPlugin.PLUGIN_ID, Messages.WRBuildToolOptionsReader_format_error));
	}

	/**
	 * One option: the flag it contributes to the command line and the widgets
	 * that edit it.
	 */
	private abstract class Option {

		/** The flag on the command line, empty for none. */
		String fFlag = ""; //$NON-NLS-1$
		private String fDefault;
		private Button fDefaultButton;

		/** Returns the flag the widgets show. */
		abstract String getFlag();

		/** Sets the widgets from the flags of a command line. */
		abstract void showFlags(List<String> flags);

		void createDefaultButton(Composite page, String defaultFlag) {
			fDefault = defaultFlag;
			fDefaultButton = new Button(page, SWT.PUSH);
			fDefaultButton.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_Options_default));
			fDefaultButton.setToolTipText(Messages.WRBuildToolOptionsReader_default_btn_tooltip);
			fDefaultButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					fbUpdating = true;
					try {
						// The default is shown as a one-flag command line. The listener's change
						// is suppressed here and reported once below.
						showFlags(Arrays.asList(fDefault));
					} finally {
						fbUpdating = false;
					}
					changed();
				}
			});
		}

		void updateDefaultButton() {
			// The button is enabled only while the flag differs from the default.
			fDefaultButton.setEnabled(!fDefault.equals(fFlag));
		}

		/** Passes a changed flag on to the dialog's command line. */
		void changed() {
			if (fbUpdating) {
				return;
			}
			String flag = getFlag();
			ArrayList<String> added = new ArrayList<String>();
			ArrayList<String> removed = new ArrayList<String>();
			// An empty flag is never added, but the old flag is always passed for removal, even
			// when empty.
			if (flag.length() > 0) {
				added.add(flag);
			}
			removed.add(fFlag);
			fFlag = flag;
			fParentDialog.updateOptions(added, removed);
			updateDefaultButton();
		}

		Label createLabel(Composite page, Element element) {
			Label label = new Label(page, SWT.NONE);
			label.setText(element.getAttribute("label")); //$NON-NLS-1$
			return label;
		}
	}

	/** An option that is on or off. */
	private class CheckOption extends Option {
		private final Button fButton;
		private final String fValue;

		CheckOption(Composite page, Element element) {
			fValue = element.getAttribute("value"); //$NON-NLS-1$
			fButton = new Button(page, SWT.CHECK);
			fButton.setText(element.getAttribute("label")); //$NON-NLS-1$
			fButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			fButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					changed();
				}
			});
		}

		@Override
		String getFlag() {
			// An unchecked option contributes no flag.
			return fButton.getSelection() ? fValue : ""; //$NON-NLS-1$
		}

		@Override
		void showFlags(List<String> flags) {
			// Only an exact token match checks the box.
			fButton.setSelection(flags.contains(fValue));
		}
	}

	/** An option with one of several values. */
	private class ComboOption extends Option {
		private final Combo fCombo;
		private final List<String> fValues = new ArrayList<String>();

		ComboOption(Composite page, Element element) {
			createLabel(page, element);
			fCombo = new Combo(page, SWT.READ_ONLY);
			fCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			for (Element choice : getChildren(element)) {
				if (choice.getNodeName().equalsIgnoreCase(CHOICE)) {
					fCombo.add(choice.getAttribute("label")); //$NON-NLS-1$
					fValues.add(choice.getAttribute("value")); //$NON-NLS-1$
				}
			}
			fCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					changed();
				}
			});
		}

		@Override
		String getFlag() {
			int index = fCombo.getSelectionIndex();
			// No selection contributes no flag.
			return index < 0 ? "" : fValues.get(index); //$NON-NLS-1$
		}

		@Override
		void showFlags(List<String> flags) {
			// The choice with an empty value is the fallback, or none if there is none. The first
			// choice whose non-empty value is on the command line wins. With values "" and "-O2",
			// "-O2" selects index 1, and no flag selects index 0.
			int index = fValues.indexOf(""); //$NON-NLS-1$
			for (int i = 0; i < fValues.size(); i++) {
				if (fValues.get(i).length() > 0 && flags.contains(fValues.get(i))) {
					index = i;
					break;
				}
			}
			if (index < 0) {
				fCombo.deselectAll();
			} else {
				fCombo.select(index);
			}
		}
	}

	/** An option with a free value after a prefix. */
	private class TextOption extends Option {
		private final Text fText;
		private final String fPrefix;

		TextOption(Composite page, Element element) {
			fPrefix = element.getAttribute("prefix"); //$NON-NLS-1$
			createLabel(page, element);
			fText = new Text(page, SWT.SINGLE | SWT.BORDER);
			fText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			fText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					changed();
				}
			});
		}

		@Override
		String getFlag() {
			String value = fText.getText().trim();
			// The value is trimmed and appended directly: prefix "-o" with "out.elf" gives
			// "-oout.elf". A blank value gives no flag.
			return value.length() == 0 ? "" : fPrefix + value; //$NON-NLS-1$
		}

		@Override
		void showFlags(List<String> flags) {
			String value = ""; //$NON-NLS-1$
			for (String flag : flags) {
				// A token equal to the prefix alone is skipped, and the first longer match wins:
				// "-oout.elf" shows "out.elf". With an empty prefix, the first non-empty token
				// matches.
				if (flag.length() > fPrefix.length() && flag.startsWith(fPrefix)) {
					value = flag.substring(fPrefix.length());
					break;
				}
			}
			// This fires the modify listener, which changes the command line unless the widgets
			// are being updated.
			fText.setText(value);
		}
	}
}
