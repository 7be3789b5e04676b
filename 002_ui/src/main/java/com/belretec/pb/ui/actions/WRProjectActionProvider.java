/*
 * Adds a "Project Presentation" submenu with Structured and Flat radio actions to a navigator view
 * menu, and keeps the chosen project layout in two places. The live choice is a boolean property
 * in the navigator extension state model, and changing it refreshes the viewer. The choice is also
 * saved in the plugin preference store as an int: restoreState reads it into the state model and
 * checks the matching radio action, and saveState writes it back. init must run first, because it
 * sets the state model, the viewer and the layout action group that the other methods use.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.ui.navigator.actions.WRActionGroup;
import com.belretec.ui.navigator.actions.WRActionProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.navigator.IExtensionStateModel;

public class WRProjectActionProvider extends
        WRActionProvider {
    /**
     * Key of the state model property; true means structured layout and false means flat.
     */
    public static final String IS_PROJECT_LAYOUT_STRUCTURED = "isProjectLayoutStructured";
    /**
     * Preference store key under which the layout is saved as STRUCTURED_PROJECT_LAYOUT or
     * FLAT_PROJECT_LAYOUT.
     */
    public final static String TAG_PROJECT_LAYOUT = "com.belretec.pb.ui.views.WRProjectExplorer.projectLayout";

    /**
     * Stored preference values; restoreState treats any other stored int as structured.
     */
    private static final int STRUCTURED_PROJECT_LAYOUT = 1;
    private static final int FLAT_PROJECT_LAYOUT = 2;

    protected IExtensionStateModel fStateModel;
    protected StructuredViewer fStructuredViewer;

    private ProjectLayoutActionGroup fProjectLayoutActionGroup;

    /**
     * Set after the submenu has been added, so that later fillActionBars calls do not add it
     * again.
     */
    private boolean fViewMenuFilled = false;

    private class ProjectLayoutActionGroup extends WRActionGroup {

        private IAction fStructuredProjectLayoutAction = null;
        private IAction fFlatProjectLayoutAction = null;

        private class ProjectLayoutAction extends Action {

            /**
             * True for the Structured action and false for the Flat action; run copies this value
             * into the state model.
             */
            private final boolean fIsStructuredProjectLayout;

            public ProjectLayoutAction(boolean structuredProjectLayout,
                    String label) {
                // Radio style makes the two layout actions behave as a group in which only one is
                // checked.
                super(label, IAction.AS_RADIO_BUTTON);
                fIsStructuredProjectLayout = structuredProjectLayout;
            }

            public void run() {
                // Returns without a refresh when the chosen layout is already the current one.
                if (fStateModel
                        .getBooleanProperty(IS_PROJECT_LAYOUT_STRUCTURED) == fIsStructuredProjectLayout)
                    return;

                fStateModel.setBooleanProperty(IS_PROJECT_LAYOUT_STRUCTURED,
                        fIsStructuredProjectLayout);
                // Redraw is switched off while the viewer refreshes. The finally block turns it
                // back on even if refresh throws, so the control cannot stay frozen.
                fStructuredViewer.getControl().setRedraw(false);
                try {
                    fStructuredViewer.refresh();
                } finally {
                    fStructuredViewer.getControl().setRedraw(true);

                }
            }
        }

        public ProjectLayoutActionGroup(IViewPart part) {
            super(part);
            fStructuredProjectLayoutAction = new ProjectLayoutAction(true,
                    "Structured");
            fStructuredProjectLayoutAction
                    .setImageDescriptor(UIProjectBuildPlugin
                            .getInternalUIImageDescriptor("elcl16/hierarchicalLayout.gif"));
            fFlatProjectLayoutAction = new ProjectLayoutAction(false, "Flat");
            fFlatProjectLayoutAction
                    .setImageDescriptor(UIProjectBuildPlugin
                            .getInternalUIImageDescriptor("elcl16/flatLayout.gif"));
        }

        public void fillActionBars(IActionBars actionBars) {
            super.fillActionBars(actionBars);
            synchronized (this) {
                IMenuManager menuManager = actionBars.getMenuManager();
                // The submenu goes after the "layout" group if it exists, otherwise after
                // "additions", otherwise at the end of the menu.
                IContributionItem layoutMenu = menuManager.find("layout");
                if (layoutMenu == null) {
                    layoutMenu = menuManager.find("additions");
                }
                MenuManager layoutSubMenu = new MenuManager("Project Presentation");
                layoutSubMenu.add(fStructuredProjectLayoutAction);
                layoutSubMenu.add(fFlatProjectLayoutAction);
                if (layoutMenu != null) {
                    // Each insertAfter places its item directly after the anchor, so these three
                    // calls in reverse order give: anchor, separator, submenu, separator.
                    menuManager.insertAfter(layoutMenu.getId(),
                            new Separator());
                    menuManager.insertAfter(layoutMenu.getId(), layoutSubMenu);
                    menuManager.insertAfter(layoutMenu.getId(),
                            new Separator());
                } else {
                    menuManager.add(new Separator());
                    menuManager.add(layoutSubMenu);
                    menuManager.add(new Separator());
                }
            }
        }

        /**
         * True checks Structured and unchecks Flat; false does the opposite, so exactly one action
         * is checked.
         */
        public void setFlatLayout(boolean layout) {
            fStructuredProjectLayoutAction.setChecked(layout);
            fFlatProjectLayoutAction.setChecked(!layout);
        }
    }

    /**
     * Returns early unless the view site is a common viewer workbench site whose part is a view
     * part. In that case fStateModel, fStructuredViewer and fProjectLayoutActionGroup stay null.
     */
    public void init(ICommonActionExtensionSite aSite) {
        super.init(aSite);
        if (aSite.getViewSite() == null
                || !(aSite.getViewSite() instanceof ICommonViewerWorkbenchSite)) {
            return;
        }
        ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) aSite
                .getViewSite();
        if (workbenchSite.getPart() == null
                || !(workbenchSite.getPart() instanceof IViewPart)) {
            return;
        }
        IViewPart viewPart = (IViewPart) workbenchSite.getPart();
        setGroup(new WRProjectActionGroup(viewPart));
        fStateModel = aSite.getExtensionStateModel();
        fStructuredViewer = aSite.getStructuredViewer();

        fProjectLayoutActionGroup = new ProjectLayoutActionGroup(viewPart);

    }

    public void fillActionBars(IActionBars actionBars) {
        super.fillActionBars(actionBars);

        // The submenu is added once per provider; later calls only run the superclass step.
        if (fViewMenuFilled)
            return;

        fProjectLayoutActionGroup.fillActionBars(actionBars);
        fViewMenuFilled = true;
    }

    public void restoreState(IMemento memento) {
        super.restoreState(memento);
        IPreferenceStore store = UIProjectBuildPlugin.getDefault()
                .getPreferenceStore();
        // For example, a stored 2 gives layout false (flat), while 1 or any other value gives true
        // (structured).
        Integer layoutPreference = store
                .getInt(TAG_PROJECT_LAYOUT);
        boolean layout;
        if (layoutPreference == STRUCTURED_PROJECT_LAYOUT)
            layout = true;
        else if (layoutPreference == FLAT_PROJECT_LAYOUT)
            layout = false;
        else
            layout = true;

        // The state model and the radio check state are set from the same value, so the menu
        // matches the layout that is shown.
        fStateModel.setBooleanProperty(IS_PROJECT_LAYOUT_STRUCTURED, layout);
        fProjectLayoutActionGroup.setFlatLayout(layout);
    }

    public void saveState(IMemento memento) {
        super.saveState(memento);
        IPreferenceStore store = UIProjectBuildPlugin.getDefault()
                .getPreferenceStore();

        // A structured property of true stores 1 and false stores 2, which is the reverse of the
        // mapping in restoreState.
        if (fStateModel.getBooleanProperty(IS_PROJECT_LAYOUT_STRUCTURED))
            store.setValue(TAG_PROJECT_LAYOUT,
                    STRUCTURED_PROJECT_LAYOUT);
        else
            store.setValue(TAG_PROJECT_LAYOUT, FLAT_PROJECT_LAYOUT);
    }
}
