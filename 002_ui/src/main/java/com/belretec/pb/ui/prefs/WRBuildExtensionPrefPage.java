/*
 * Shows every registered build extension in a checkbox tree grouped as vendor, then type, then
 * extension, and checks those whose configuration reports itself enabled. On OK it writes, for
 * each of three known types, a semicolon-separated list of enabled extension ids and one of
 * disabled ids into the core plug-in's preferences. init must run before createContents, because
 * it fills fExtensions, the nested map that the content provider reads by reference. Tree nodes
 * are built anew on every getChildren call, so the viewer matches them by value through the
 * name-and-parent equals and hashCode in WRExtNode. performDefaults redoes the initial check pass
 * over the existing tree items.
 */
package com.belretec.pb.ui.prefs;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.build.extensions.WRBuildExtensionFactory;
import com.belretec.pb.core.build.extensions.WRBuildExtensionFactory.WRBuildExtensionConfig;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.swt.NoteCompositeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.osgi.service.prefs.Preferences;

/**
 * Preference page used to enable or disable the registered build extensions
 */
public class WRBuildExtensionPrefPage 
		extends PreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * Created in createContents; performDefaults and performOk use it, so they rely on the page
	 * contents having been built first.
	 */
	private ContainerCheckedTreeViewer fViewer = null;
	/**
	 * Maps a vendor name to a map from type name (the config's getName value) to that type's
	 * configurations; built in init and shared with the content provider.
	 */
	private HashMap<String, HashMap<String, ArrayList<WRBuildExtensionConfig>>> fExtensions;

    /**
     * A tree viewer label provider for the build extension selection
     *
     */
    private static class ExtLabelProvider 
            extends LabelProvider 
            implements IColorProvider {

        /**
         * Default constructor
         */
        public ExtLabelProvider() {
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
            // Each element the content provider returns is a WRExtNode, so this branch covers the
            // whole tree; type nodes supply a translated label and the others supply their plain
            // name.
            if (element instanceof WRExtNode) {
                 return ((WRExtNode)element).getLabel();
            }
            return super.getText(element);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
         */
        public Color getForeground(Object element) {
            // Type nodes are drawn in the system blue to set them apart from vendors and
            // extensions; Display.getCurrent only returns a display on the UI thread, where the
            // viewer calls this.
            if (element instanceof WRExtTypeNode) {
                return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
            }

            // Null tells the viewer to use the default foreground colour.
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
         */
        public Color getBackground(Object element) {
            // Null keeps the default background for every node.
            return null;
        }
    }

    /**
     * Abstract tree viewer node class
     *
     */
    private static abstract class WRExtNode extends PlatformObject {

        /**
         * Identifies the node among its siblings; together with the parent chain it drives
         * equality.
         */
        private String fName;
        /**
         * Null only for the root node; every other node keeps a reference to the node it was
         * expanded from.
         */
        private WRExtNode fParent;

        /**
         * Constructor
         * @param name The node name value
         * @param parent The parent element or null for the root node
         */
        public WRExtNode(String name, WRExtNode parent) {
            fName = name;
            fParent = parent;
        }

        /**
         * @return The parent node
         */
        public WRExtNode getParent() {
            return fParent;
        }

        /**
         * @return The node name value
         */
        public String getName() {
            return fName;
        }

        /**
         * You can overwrite this method in order to provide another value than
         * the name value to be shown in the tree view
         *
         * @return The label to display in the tree view
         */
        public String getLabel() {
            return fName;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            // The hash adds the parent's hash recursively, so it covers the whole chain up to the
            // root, which agrees with equals: nodes with equal names and equal parent chains
            // always hash alike.
            if (fParent != null) {
                return fName.hashCode() + fParent.hashCode();
            } else {
                return fName.hashCode();
            }
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof WRExtNode)) {
                return false;
            }
            // Names must match first; the subclass is not compared, only names and parents.
            if (!fName.equals(((WRExtNode)obj).fName)) {
                return false;
            }
            // Parents are compared recursively up to the root, so two freshly built nodes for the
            // same vendor and type compare equal, which lets the viewer find rebuilt elements when
            // it sets checks or expands.
            if (fParent != null) {
                if (!fParent.equals(((WRExtNode)obj).fParent)) {
                    return false;
                }
            } else if (((WRExtNode)obj).fParent != null) {
                return false;
            }

            return true;
        }
    }

    /**
     * Tree viewer root node class
     *
     */
    private static class WRExtRootNode extends WRExtNode {
        /**
         * Constructor
         */
        public WRExtRootNode() {
            // The root has no parent, so any two root nodes are equal; this is what makes a new
            // root usable as the viewer input.
            super("", null);
        }
    }

    /**
     * Vendor node class for the tree viewer
     *
     */
    private static class WRExtVendorNode extends WRExtNode {
        /**
         * Constructor
         * @param name The node name value
         * @param parent The parent element (a WRExtRootNode object)
         */
        public WRExtVendorNode(String name, WRExtRootNode parent) {
            super(name, parent);
        }
    }

    /**
     * Type node class for the tree viewer
     *
     */
    private static class WRExtTypeNode extends WRExtNode {
        /**
         * Constructor
         * @param name The node name value
         * @param parent The parent element (a WRExtVendorNode object)
         */
        public WRExtTypeNode(String name, WRExtVendorNode parent) {
            super(name, parent);
        }

        /**
         * @return The NLS label representing the type
         */
        public String getLabel() {
            // The resource key is the prefix plus the type name, e.g. type "WRBuilderContribution"
            // is looked up under "WRBuildExtensionPrefPage_WRBuilderContribution".
            return Messages.getString("WRBuildExtensionPrefPage_" + getName()); //$NON-NLS-1$
        }
    }

    /**
     * Extension node class for the tree viewer
     *
     */
    private static class WRExtensionNode extends WRExtNode {

        private WRBuildExtensionConfig fConfig;

        /**
         * Constructor
         *
         * @param config The extension configuration
         * @param parent The parent element (a WRExtTypeNode object)
         */
        public WRExtensionNode(WRBuildExtensionConfig config, WRExtTypeNode parent) {
            // The displayed and compared name is the extension's description, not its id; the id
            // stays reachable through the stored config.
            super(config.getDescription(), parent);
            fConfig = config;
        }

        /**
         * @return The unique extension identifier
         */
        public String getExtensionId() {
            // performOk matches checked nodes to configurations by comparing this id.
            return fConfig.getExtensionId();
        }

        /**
         * @return The extension configuration defined for the extension identifier
         */
        public WRBuildExtensionConfig getElement() {
            return fConfig;
        }
    }

    /**
     * The content provider used in the tree viewer
     *
     */
    private static class ExtTreeContentProvider	implements ITreeContentProvider {

        /**
         * The same map object the page built in init, not a copy, so it reflects whatever init
         * grouped.
         */
        private HashMap<String, HashMap<String, ArrayList<WRBuildExtensionConfig>>> fExtensions = null;

        /**
         * Constructor
         *
         * @param extensions All defined extensions
         */
        public ExtTreeContentProvider(HashMap<String, HashMap<String, ArrayList<WRBuildExtensionConfig>>> extensions) {
            fExtensions = extensions;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement) {
            // The root's children are one vendor node per key of the outer map; HashMap gives no
            // fixed order, so the vendor order on screen is unspecified.
            if (parentElement instanceof WRExtRootNode) {
                ArrayList<WRExtVendorNode> vendors = new ArrayList<WRExtVendorNode>();
                Iterator<String> itVendor = fExtensions.keySet().iterator();
                while (itVendor.hasNext()) {
                    String vendorName = itVendor.next();
                    vendors.add(new WRExtVendorNode(vendorName, (WRExtRootNode)parentElement));
                }
                return vendors.toArray();
            } else if (parentElement instanceof WRExtVendorNode) {
                WRExtVendorNode vendorNode = (WRExtVendorNode)parentElement;
                ArrayList<WRExtTypeNode> vendorExtensions = new ArrayList<WRExtTypeNode>();
                // Vendor nodes are only made from keys of this map, so the lookup finds an entry
                // as long as the map is not changed after the tree is built.
                Iterator<String> itTypes = fExtensions.get(vendorNode.getName()).keySet().iterator();
                while (itTypes.hasNext()) {
                    String typeName = itTypes.next();
                    vendorExtensions.add(new WRExtTypeNode(typeName, vendorNode));
                }
                return vendorExtensions.toArray();
            } else if (parentElement instanceof WRExtTypeNode) {
                // An extension list is two lookups away: the parent vendor's name selects the
                // inner map and the type name selects the list.
                WRExtTypeNode typeNode = (WRExtTypeNode)parentElement;
                WRExtVendorNode vendorNode = (WRExtVendorNode)typeNode.getParent();
                ArrayList<WRExtensionNode> typeExtensions = new ArrayList<WRExtensionNode>();
                HashMap<String, ArrayList<WRBuildExtensionConfig>> vendorExt = fExtensions.get(vendorNode.getName());
                Iterator<WRBuildExtensionConfig> itExt = vendorExt.get(typeNode.getName()).iterator();
                while (itExt.hasNext()) {
                    WRBuildExtensionConfig config = itExt.next();
                    typeExtensions.add(new WRExtensionNode(config, typeNode));
                }
                return typeExtensions.toArray();
            }

            // Extension nodes, and anything not a WRExtNode, have no children and show as leaves.
            return new Object[0];
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element) {
            if (element instanceof WRExtNode) {
                return ((WRExtNode)element).getParent();
            }
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element) {
            // Builds the full child array just to test for emptiness, so a type node with an empty
            // list would show no expand arrow.
            Object[] children = getChildren(element);
            if (children.length > 0) {
                return true;
            }
            return false;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            // The input is a WRExtRootNode, so the top-level elements are the vendor nodes.
            return getChildren(inputElement);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {

        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        // Needed before convertWidthInCharsToPixels below, which uses the font metrics gathered
        // here.
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);

        Label desc = new Label(composite, SWT.NULL);
        desc.setText(Messages.WRBuildExtensionPrefPage_WRBuild_extensions);
        desc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The container-checked viewer checks or unchecks all descendants when a parent is toggled
        // and shows a parent grayed when only some children are checked.
        fViewer = new ContainerCheckedTreeViewer(composite, SWT.BORDER);
        fViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        fViewer.setLabelProvider(new ExtLabelProvider());
        fViewer.setContentProvider(new ExtTreeContentProvider(fExtensions));
        fViewer.setInput(new WRExtRootNode());
        // Expanding everything makes the viewer create a TreeItem for every node, so
        // findSelectedItems can reach the extension leaves through the item hierarchy and read
        // their data.
        fViewer.expandAll();

        TreeItem[] items = fViewer.getTree().getItems();
        ArrayList<WRExtensionNode> selection = findSelectedItems(items);
        fViewer.setCheckedElements(selection.toArray());
        // Collapsing and then expanding two levels leaves vendors and their types visible but
        // hides the individual extensions.
        fViewer.collapseAll();
        fViewer.expandToLevel(2);

        String noteTitle = NoteCompositeHelper.NOTE_LABEL;
        String noteMessage = Messages.WRBuildExtensionPrefPage_Note;
        // The note composite holds a bold title label followed by the wrapping message label.
        Composite note = createNoteComposite(composite.getFont(), composite,
                     noteTitle, noteMessage);

        GridData data = (GridData)note.getLayoutData();
        // Adds grid data when the helper left none, then spans the note across all columns of the
        // single-column layout.
        if (data == null) {
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            note.setLayoutData(data);
        }
        data.horizontalSpan = layout.numColumns;
        // Child index 1 is the message label (index 0 is the title); a width hint of 65 characters
        // makes it wrap instead of widening the page.
        Control msgControl = note.getChildren()[1];
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = convertWidthInCharsToPixels(65);
        msgControl.setLayoutData(data);

        // Applies the dialog font to every control created above, including the tree and note.
        Dialog.applyDialogFont(composite);

        return composite;

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // Tree creation

        // Get all extensions
        ArrayList<WRBuildExtensionFactory.WRBuildExtensionConfig> all =
            WRBuildExtensionFactory.getInstance().getAllBuildExtensions();
        
        // Group them by vendor and type
        fExtensions = new HashMap<String, HashMap<String, ArrayList<WRBuildExtensionConfig>>>();
        // Groups each config under its vendor and then its type name, e.g. configs A (vendor V,
        // name WRBuilderContribution) and B (vendor V, name WRBuildInstrumentation) give {V:
        // {WRBuilderContribution: [A], WRBuildInstrumentation: [B]}}.
        Iterator<WRBuildExtensionFactory.WRBuildExtensionConfig> itAll = all.iterator();
        while (itAll.hasNext()) {
            WRBuildExtensionConfig config = itAll.next();
            HashMap<String, ArrayList<WRBuildExtensionConfig>> vendorExtensions =
                fExtensions.get(config.getVendor());
            // A vendor or type met for the first time gets a new container; the put calls below
            // store new ones and rewrite existing ones with the same object.
            if (vendorExtensions == null) {
                vendorExtensions = new HashMap<String, ArrayList<WRBuildExtensionConfig>>();
            }
            ArrayList<WRBuildExtensionConfig> typeExtensions = vendorExtensions.get(config.getName());
            if (typeExtensions == null) {
                typeExtensions = new ArrayList<WRBuildExtensionConfig>();
            }
            typeExtensions.add(config);
            vendorExtensions.put(config.getName(), typeExtensions);
            fExtensions.put(config.getVendor(), vendorExtensions);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */  
    protected void performDefaults() {
        // Clearing first makes sure extensions the user checked but whose config is not enabled
        // end up unchecked before the enabled ones are checked again.
        fViewer.setCheckedElements(new Object[0]);
        TreeItem[] items = fViewer.getTree().getItems();
        ArrayList<WRExtensionNode> selection = findSelectedItems(items);
        fViewer.setCheckedElements(selection.toArray());
        super.performDefaults();
    }

    /**
     * @param items The list of the items in the tree
     * @return The list of the selected items in the tree
     */
    private ArrayList<WRExtensionNode> findSelectedItems(TreeItem[] items) {
        // Walks the item tree depth first, visiting every item and its children; only extension
        // nodes whose config is enabled are collected, and their vendor and type ancestors take
        // their checked or grayed state from the container viewer.
        ArrayList<WRExtensionNode> selection = new ArrayList<WRExtensionNode>();
        for (int iItem = 0; iItem < items.length; iItem++) {
            Object data = items[iItem].getData();
            if (data instanceof WRExtensionNode) {
                WRBuildExtensionConfig element = ((WRExtensionNode)data).getElement();
                if (element.isEnabled()) {
                    selection.add((WRExtensionNode)data);
                }
            }
            selection.addAll(findSelectedItems(items[iItem].getItems()));
        }

        return selection;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */  
    public boolean performOk() {
        Preferences prefs = CorePBPlugin.getPreferences().node(""); //$NON-NLS-1$
        // The checked elements also include vendor and type nodes, which is why the loop below
        // skips anything that is not an extension node.
        Object[] checked = fViewer.getCheckedElements();

        StringBuffer enabledBuildInstrumentations = new StringBuffer();
        StringBuffer disabledBuildInstrumentations = new StringBuffer();
        StringBuffer enabledManagedBuildProcessExtensions = new StringBuffer();
        StringBuffer disabledManagedBuildProcessExtensions = new StringBuffer();
        StringBuffer enabledBuilderContributions = new StringBuffer();
        StringBuffer disabledBuilderContributions = new StringBuffer();

        // Get all the extensions
        ArrayList<WRBuildExtensionFactory.WRBuildExtensionConfig> all =
            WRBuildExtensionFactory.getInstance().getAllBuildExtensions();

        // Starts with nothing enabled and everything disabled; each configuration that matches a
        // checked extension node by id moves from disabled to enabled, and the break stops after
        // the first match.
        ArrayList<WRBuildExtensionFactory.WRBuildExtensionConfig> enabled =
            new ArrayList<WRBuildExtensionFactory.WRBuildExtensionConfig>();
        ArrayList<WRBuildExtensionFactory.WRBuildExtensionConfig> disabled =
            new ArrayList<WRBuildExtensionFactory.WRBuildExtensionConfig>(all);

        Iterator<WRBuildExtensionFactory.WRBuildExtensionConfig> itAll = all.iterator();
        while (itAll.hasNext()) {
            WRBuildExtensionFactory.WRBuildExtensionConfig config = itAll.next();
            for (int iChecked = 0; iChecked < checked.length; iChecked++) {
                if (!(checked[iChecked] instanceof WRExtensionNode)) {
                    continue;
                }
                WRExtensionNode node = (WRExtensionNode)checked[iChecked];
                if (config.getExtensionId().equals(node.getExtensionId())) {
                    enabled.add(config);
                    disabled.remove(config);
                    break;
                }
            }
        }

        // Store enabled build extensions settings
        Iterator<WRBuildExtensionFactory.WRBuildExtensionConfig> itEnabled = enabled.iterator();
        // Joins the enabled ids of each of the three known types with ";" placed only between
        // entries, e.g. ids a then b give "a;b"; configurations with any other type name appear in
        // no list.
        while (itEnabled.hasNext()) {
            WRBuildExtensionFactory.WRBuildExtensionConfig config = itEnabled.next();
            if (config.getName().equals("WRBuildInstrumentation")) { //$NON-NLS-1$
                if (enabledBuildInstrumentations.length() > 0) {
                    enabledBuildInstrumentations.append(";"); //$NON-NLS-1$
                }
                enabledBuildInstrumentations.append(config.getExtensionId());
            } else if (config.getName().equals("WRManagedBuildProcessExtension")) { //$NON-NLS-1$
                if (enabledManagedBuildProcessExtensions.length() > 0) {
                    enabledManagedBuildProcessExtensions.append(";"); //$NON-NLS-1$
                }
                enabledManagedBuildProcessExtensions.append(config.getExtensionId());
            } else if (config.getName().equals("WRBuilderContribution")) { //$NON-NLS-1$
                if (enabledBuilderContributions.length() > 0) {
                    enabledBuilderContributions.append(";"); //$NON-NLS-1$
                }
                enabledBuilderContributions.append(config.getExtensionId());
            }
        }

        // All three enabled keys are written every time, with an empty string when a type has no
        // enabled extension.
        prefs.put("WRBuild|enabledBuildInstrumentations", //$NON-NLS-1$
        			enabledBuildInstrumentations.toString());
        prefs.put("WRBuild|enabledManagedBuildProcessExtensions", //$NON-NLS-1$
                enabledManagedBuildProcessExtensions.toString());
        prefs.put("WRBuild|enabledBuilderContributions", //$NON-NLS-1$
                enabledBuilderContributions.toString());

        // Store disabled build extensions settings
        Iterator<WRBuildExtensionFactory.WRBuildExtensionConfig> itDisabled = disabled.iterator();
        // Builds the disabled lists with the same joining rules, so each configuration of a known
        // type ends up in exactly one of the enabled or disabled lists for its type.
        while (itDisabled.hasNext()) {
            WRBuildExtensionFactory.WRBuildExtensionConfig config = itDisabled.next();
            if (config.getName().equals("WRBuildInstrumentation")) { //$NON-NLS-1$
                if (disabledBuildInstrumentations.length() > 0) {
                    disabledBuildInstrumentations.append(";"); //$NON-NLS-1$
                }
                disabledBuildInstrumentations.append(config.getExtensionId());
            } else if (config.getName().equals("WRManagedBuildProcessExtension")) { //$NON-NLS-1$
                if (disabledManagedBuildProcessExtensions.length() > 0) {
                    disabledManagedBuildProcessExtensions.append(";"); //$NON-NLS-1$
                }
                disabledManagedBuildProcessExtensions.append(config.getExtensionId());
            } else if (config.getName().equals("WRBuilderContribution")) { //$NON-NLS-1$
                if (disabledBuilderContributions.length() > 0) {
                    disabledBuilderContributions.append(";"); //$NON-NLS-1$
                }
                disabledBuilderContributions.append(config.getExtensionId());
            }
        }

        prefs.put("WRBuild|disabledBuildInstrumentations", //$NON-NLS-1$
        			disabledBuildInstrumentations.toString());
        prefs.put("WRBuild|disabledManagedBuildProcessExtensions", //$NON-NLS-1$
        			disabledManagedBuildProcessExtensions.toString());
        prefs.put("WRBuild|disabledBuilderContributions", //$NON-NLS-1$
        			disabledBuilderContributions.toString());

        // The values have already been put into the preference node; the inherited implementation
        // supplies the return value that lets the dialog close.
        return super.performOk();
    }
}
