package com.belretec.pb.ui.internal;

import com.belretec.pb.core.api.project.IWRElementChangedEvent;
import com.belretec.pb.core.api.project.IWRElementChangedListener;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourceEventManager;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.jface.WROptionalMessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to inform the user about already mapped platforms.
 * 
 */
public class WRPlatformListDialog extends MessageDialog {
    protected boolean fbDontShowAgain = false;
    private boolean fbAddDontShowAgain = true;
    private String fPlatformWarnings = null;
    public static final String DONT_SHOW_AGAIN_PLATFORMS = "WRPlatformListDialog.hidePlatforms"; //$NON-NLS-1$

    /**
     * Dialog telling the user which Projects hold already mappings for which
     * kernel/platform.
     * 
     * @param parent
     * @param warnings
     *            - The formated text telling about the mappings
     * @param bAddDontShowAgain
     *            - flag whether a "don't show this again" is appropriate
     */
    public WRPlatformListDialog(Shell parent, String warnings, boolean bAddDontShowAgain) {
        // There is one OK button and it is the default; the list itself is added in
        // createCustomArea().
        super(parent, Messages.WRPlatformListDialog_title, null, Messages.WRPlatformListDialog_description, MessageDialog.WARNING,
                new String[] { IDialogConstants.OK_LABEL }, 0);
        fPlatformWarnings = warnings;
        fbAddDontShowAgain = bAddDontShowAgain;
    }

    /**
     * @return whether the "do not show again" check box was checked.
     */
    private boolean getDontShowAgain() {
        return fbDontShowAgain;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        // Create a composite with standard margins and spacing
        Composite pltWarnings = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        Image img = getImage();
        if (img != null) {
            // Indents the list by the warning icon's width so the text lines up under the message
            // rather than the icon.
            layout.marginLeft = getImage().getBounds().width;
        }
        pltWarnings.setLayout(layout);

        Label text = new Label(pltWarnings, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setText(fPlatformWarnings);

        GridData data = new GridData(GridData.FILL_BOTH);
        text.setLayoutData(data);
        if (fbAddDontShowAgain) {
            // The check box is added to the dialog's area, not to pltWarnings, so it does not take
            // the icon indent.
            final Button dontShowAgain = new Button(parent, SWT.CHECK);
            dontShowAgain.setText(Messages.WRPlatformListDialog_dont_show_button);
            dontShowAgain.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            dontShowAgain.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    fbDontShowAgain = dontShowAgain.getSelection();
                }
            });
        }
        return pltWarnings;
    }

    /**
     * Static raw implementation for a dialog that warns against existing
     * "Platform" mappings. The hiding of entries is done by platform name.
     * 
     * The displayed data are formated like: <code>
     * "Projects missing '<platform>' [<error>]:\n"
     * "     'project1', 'project2',...\n"
     * </code>
     * 
     * @param shell
     * @param prjList
     * @param bForceShow
     */
    public static void warnMappedPlatforms(Shell shell, List<IProject> prjList, boolean bForceShow) {
        HashMap<String, HashMap<String, ArrayList<String>>> mappedProjects = new HashMap<String, HashMap<String, ArrayList<String>>>();
        Iterator<IProject> projects = prjList.iterator();

        while (projects.hasNext()) {
            IProject project = projects.next();
            String platformName = WRProjectPropertyManager.getInstance().getPlatformErrorName(project);
            String error = WRProjectPropertyManager.getInstance().getPlatformErrorDescription(project);

            // Projects missing either the platform name or the description are left out entirely.
            if (platformName != null && error != null) {
                HashMap<String, ArrayList<String>> errorDesc = mappedProjects.get(platformName);
                if (errorDesc == null) {
                    errorDesc = new HashMap<String, ArrayList<String>>();
                    mappedProjects.put(platformName, errorDesc);
                }

                ArrayList<String> prjs = errorDesc.get(error);
                if (prjs == null) {
                    prjs = new ArrayList<String>();
                    errorDesc.put(error, prjs);
                }
                prjs.add(project.getName());
            }
        }

        if (!mappedProjects.isEmpty()) {
            /*
             * Load which platforms are to be hidden as user did not want to see
             * messages for them again.
             */
            ArrayList<String> hideForPlatforms = new ArrayList<String>();
            // Hidden platforms are stored as one '|'-separated string, so a platform name
            // containing '|' could not be matched after splitting.
            String oldPltForms = WROptionalMessageDialog.getAdditionalDialogInfo(DONT_SHOW_AGAIN_PLATFORMS);
            if (oldPltForms != null && oldPltForms.length() > 0) {
                hideForPlatforms.addAll(Arrays.asList(oldPltForms.split("\\|"))); //$NON-NLS-1$
            }

            StringBuffer platformInformation = new StringBuffer();

            Iterator<String> itPlt = mappedProjects.keySet().iterator();
            while (itPlt.hasNext()) {
                String platform = itPlt.next();
                // Check whether the platform is set to be hidden.
                if (hideForPlatforms.contains(platform) && !bForceShow) {
                    continue;
                }
                Iterator<String> itErrorDesc = mappedProjects.get(platform).keySet().iterator();
                while (itErrorDesc.hasNext()) {
                    String errorDesc = itErrorDesc.next();
                    platformInformation.append(new StringBuilder("Projects missing '").append(platform).append("' [").append(errorDesc).append("]:").toString()); //$NON-NLS-1$ //$NON-NLS-3$
                    platformInformation.append('\n');
                    platformInformation.append(' ');
                    platformInformation.append(' ');
                    platformInformation.append(' ');
                    platformInformation.append(' ');
                    platformInformation.append(' ');

                    Iterator<String> itPrj = mappedProjects.get(platform).get(errorDesc).iterator();

                    /*
                     * Write project names in one line
                     * ('project1', 'project2', 'project3',...)
                     * stopping once about 70 characters are used.
                     */
                    int nChrCount = 5;
                    while (itPrj.hasNext() && nChrCount < 70) {
                        if (nChrCount > 5) {
                            platformInformation.append(", ");
                        }
                        String projDesc = itPrj.next();
                        platformInformation.append(new StringBuilder("'").append(projDesc).append("'").toString()); //$NON-NLS-1$
                        nChrCount += projDesc.length() + 2;
                    }
                    if (itPrj.hasNext()) {
                        platformInformation.append(",...\n");
                    } else {
                        platformInformation.append('\n');
                    }
                }
                /*
                 * We already shown information about that platform. Store this
                 * for a possible "do not display again".
                 */
                platformInformation.append('\n');
                if (!hideForPlatforms.contains(platform)) {
                    hideForPlatforms.add(platform);
                }
            }
            /*
             * If there are no more entries left, return here.
             */
            if (platformInformation.length() == 0)
                return;
            /*
             * Show modal dialog informing the user about the Platform
             * mappings/reservations. The dialog only offers the "Do not
             * display again" option when it is not forced to show.
             */
            final WRPlatformListDialog dialog = new WRPlatformListDialog(shell, platformInformation.toString().trim(), !bForceShow);
            // open() blocks, so the check box state is final when it is read below.
            dialog.open();
            if (dialog.getDontShowAgain() && !bForceShow) {
                /*
                 * Store information about the hidden platforms in the
                 * dialog settings.
                 */
                StringBuffer hideValue = new StringBuffer();
                Iterator<String> itHide = hideForPlatforms.iterator();
                while (itHide.hasNext()) {
                    hideValue.append(itHide.next());
                    hideValue.append('|');
                }
                /*
                 * Trim of trailing '|';
                 */
                hideValue.delete(hideValue.length() - 1, hideValue.length());
                WROptionalMessageDialog.setAdditionalDialogInfo(DONT_SHOW_AGAIN_PLATFORMS, hideValue.toString());
            }
        }
    }

    /**
     * Resource tree listener for changed resource deltas. As POST-Listener on
     * the WRResourceEventManager it receives resource updates. This class is
     * responsible to determine what has been changed
     * 
     */
    static class PLTResChgListener implements IWRElementChangedListener, IResourceDeltaVisitor {
        /**
         * Filled by visit() during a delta and cleared after the warning, so projects never carry
         * over to the next event.
         */
        protected ArrayList<IProject> fProjectsToCheck = new ArrayList<IProject>();

        /**
         * Creates a listener for added or opened projects.
         */
        public PLTResChgListener() {
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belretec.pb.core.api.project.IWRElementChangedListener#elementChanged
         * (com.belretec.pb.core.api.project.IWRElementChangedEvent)
         */
        @Override
        public void elementChanged(IWRElementChangedEvent event) {
            try {
                /*
                 * Scans the delta for "relevant" changes.
                 */
                if (event.getDelta() != null) {
                    event.getDelta().accept(this);
                }
                if (!fProjectsToCheck.isEmpty()) {
                    // syncExec runs the dialog on the UI thread and blocks the notifying thread
                    // until it closes. The shell is null and the display is forced, so the hidden
                    // list is ignored and no "don't show again" box is offered.
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            warnMappedPlatforms(null, fProjectsToCheck, true);
                            fProjectsToCheck.clear();
                        }
                    });
                }
            } catch (CoreException e) {
                // ignored
            }
        }

        /**
         * Visitor method invoked when traversing the change delta. Projects
         * that have been added, or opened and are open, are collected to be
         * checked for platform errors.
         * 
         * @see
         * org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse
         * .core.resources.IResourceDelta)
         */
        public boolean visit(IResourceDelta delta) {
            IResource res = delta.getResource();

            if (res.getType() == IResource.PROJECT) {
                /*
                 * Only added projects or projects whose open state changed
                 * and which are open now are of interest.
                 */
                if ((delta.getKind() == IResourceDelta.ADDED) || ((delta.getKind() == IResourceDelta.CHANGED)
                        && ((delta.getFlags() & IResourceDelta.OPEN) != 0) && ((IProject) res).isOpen())) {

                    fProjectsToCheck.add((IProject) res);
                    // No need to visit the children of this project
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Listener on resource delta additions.
     */
    private static PLTResChgListener fListener = new PLTResChgListener();

    /**
     * Installs the listener that will be recognizing project events.
     */
    public static void installProjectAddedListener() {
        WRResourceEventManager.getInstance().addPostResourceChangedListener(fListener);
    }

    /**
     * Removes the listener added to listen for changes to the Platform/Kernel
     * mapping.
     */
    public static void removeProjectAddedListener() {
        WRResourceEventManager.getInstance().removePostResourceChangedListener(fListener);
    }

}
