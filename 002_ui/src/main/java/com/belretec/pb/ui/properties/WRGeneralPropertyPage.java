/*
 * Shows a project's type, its platform and the counts of its folders and files, and lets the user
 * pick another platform of the same sub type. createContents calls initialize first, which loads
 * the project, its current platform and the list of candidate platforms; createMappingGUI then
 * builds a combo from that list and records it in fMappings. performOk reads the combo index back
 * into the same list, so the combo's item order must match the list order. When a platform is
 * written, performOk saves the project properties under a progress dialog.
 */
package com.belretec.pb.ui.properties;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRUnavailablePlatorm;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.api.project.WRResourceTreeManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The WRGeneralPropertyPage is a property page for Projects that allows the user
 * to select the Platform that the Build should target.
 * 
 */
public class WRGeneralPropertyPage extends PropertyPage
{
    /**
     * Keyed by platform sub type; initialize adds at most one entry, the current platform's sub
     * type, holding the registry's platforms for it plus the current one if it is unavailable.
     */
    private Map<String, ArrayList<IWRPlatform>> fSubTypes = null;
    /**
     * Only sub types whose list has more than one platform get a combo here, so an empty map in
     * performOk means no choice was offered.
     */
    private Map<String, Combo> fMappings = null;
    private IProject fProject = null;
    /**
     * Stays null when the project has no platform, which makes createContents show a plain label
     * instead of a choice.
     */
    private String fPlatformSubType = null;
    private IWRPlatform fPlatform = null;

    /**
     * Constructor for PropertyPage.
     */
    public WRGeneralPropertyPage()
    {
        super();
        // With no Apply or Restore Defaults button, performOk is the only point where a changed
        // platform is written.
        noDefaultAndApplyButton();
    }

    /*
     * @see PreferencePage#performOk()
     */
    @Override
    public boolean performOk()
    {
        boolean bNeedSave = false;

        // Update the selected Platform on the Project
        if (fMappings.size() != 0)
        {
            Collection<String> keys = fMappings.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext())
            {
                String key = iter.next();
                // Combo items were added in list order, so the selection index indexes the same
                // ArrayList; for example, choosing the third item gives platforms.get(2).
                int selectedIndex = fMappings.get(key).getSelectionIndex();
                ArrayList<IWRPlatform> platforms = fSubTypes.get(key);
                IWRPlatform selectedOne = platforms
                        .get(selectedIndex);
                // Nothing is written when the same platform is still selected and the project
                // reports no mapped platform; any other selection, or the same one on a mapped
                // project, is set again and marks the project for saving.
                if (fPlatform.equals(selectedOne)
                        && !WRProjectPropertyManager.getInstance()
                                .isPlatformMapped(fProject))
                {
                }
                else
                {
                    // Update the selected Platform on the Project
                    WRProjectPropertyManager.getInstance().setPlatform(
                            fProject, selectedOne);
                    fPlatform = selectedOne;
                    bNeedSave = true;
                }
            }
        }
        else if (fPlatformSubType != null && !fPlatformSubType.equals(""))
        {
            ArrayList<IWRPlatform> curr = fSubTypes
                    .get(fPlatformSubType);
            Object[] allPlatforms = curr.toArray();
            IWRPlatform selectedOne = (IWRPlatform) allPlatforms[0];
            if (WRProjectPropertyManager.getInstance().isPlatformMapped(
                    fProject))
            {
                // Update the selected Platform on the Project
                WRProjectPropertyManager.getInstance().setPlatform(fProject,
                        selectedOne);
                fPlatform = selectedOne;
                bNeedSave = true;
            }
        }

        if (bNeedSave)
        {
            final IContainer finalToSave = fProject;
            // The save runs inside a runnable so the progress service can show progress; a
            // CoreException is wrapped because run may only throw InvocationTargetException or
            // InterruptedException.
            IRunnableWithProgress r = new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException
                {
                    try
                    {
                        WRResourcePropertyManager.getInstance().save(
                                finalToSave, IWorkspace.VALIDATE_PROMPT,
                                monitor);
                        // Refreshes the project and its direct children so the workspace picks up
                        // files the save wrote.
                        finalToSave.refreshLocal(IResource.DEPTH_ONE, monitor);
                    }
                    catch (CoreException e)
                    {
                        throw new InvocationTargetException(e);
                    }
                }
            };
            try
            {
                // Forked and not cancelable, so the user cannot stop the save partway through.
                PlatformUI.getWorkbench().getProgressService()
                        .run(true, false, r);
            }
            catch (InvocationTargetException e)
            {
                Throwable t = e
                        .getTargetException();
                if (t instanceof CoreException)
                {
                    // Only a CoreException carries a status for the dialog; any other cause is
                    // only logged.
                    ErrorDialog.openError(getShell(), "Error",
                            "Error saving project",
                            ((CoreException) t).getStatus());
                }
                UIProjectBuildPlugin.getDefault()
                        .logError("Error saving project", e);
                // Returning false keeps the page open after a failed save.
                return false;
            }
            catch (InterruptedException e)
            {
            }
        }
        return true;
    }

    /*
     * @see PreferencePage#createContents(Composite)
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // Bind context to help in property page
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.belretec.pb.ui.project_info_property_page_context");

        // Must run before anything below, because fProject, fPlatform, fPlatformSubType and
        // fSubTypes are read further down.
        initialize();
        Font font = parent.getFont();
        Composite toBeReturned = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        // Doubles the default gap between the two groups.
        layout.verticalSpacing = 2 * layout.verticalSpacing;
        toBeReturned.setLayout(layout);
        toBeReturned.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        IResource res = getResource();
        assert (res instanceof IProject);

        // Create Group for Project Settings
        Group infoGroup = new Group(toBeReturned, SWT.NONE);
        infoGroup.setText(Messages.WRGeneralPropertyPage_1);
        layout = new GridLayout(2, false);
        infoGroup.setLayout(layout);
        infoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Project Type
        Label typeDesc = new Label(infoGroup, SWT.NONE);
        typeDesc.setText(Messages.WRGeneralPropertyPage_3);
        Label type = new Label(infoGroup, SWT.NONE);
        type
                .setText(WRProjectPropertyManager.getInstance()
                        .getProjectTypeDisplayName((IProject) res));

        boolean displayInstruction = false;
        String instructionText = "";
        // Projects linked to super or sub projects get a note, and createMappingGUI disables their
        // platform combo by the same test.
        if (WRProjectStructureManager.getInstance().hasSuperProjects(fProject)
                || WRProjectStructureManager.getInstance().hasSubProjects(
                        fProject))
        {
            displayInstruction = true;
            instructionText = Messages.WRGeneralPropertyPage_6;
        }

        // Operating System
        Label osDesc = new Label(infoGroup, SWT.NONE);
        osDesc.setText(Messages.WRGeneralPropertyPage_7);
        // fSubTypes holds only the current sub type, so this loop adds one control to the second
        // column, beside the operating system label.
        if (fPlatformSubType != null && !fPlatformSubType.equals(""))
        {
            Set<String> keySet = fSubTypes.keySet();
            Iterator<String> nextKey = keySet.iterator();
            while (nextKey.hasNext())
            {
                createMappingGUI(infoGroup, nextKey.next());
            }
        }
        else
        {
            // No platform is known, so the manager's display name is shown read-only.
            Label noOs = new Label(infoGroup, SWT.NONE);
            String text = WRProjectPropertyManager.getInstance()
                    .getPlatformDisplayName(fProject);
            noOs.setText(text);
            GridData gdNoOs = new GridData(GridData.FILL_HORIZONTAL);
            noOs.setLayoutData(gdNoOs);
        }

        if (displayInstruction)
        {
            Composite noteComposite = new Composite(infoGroup, SWT.NONE);
            GridLayout messageLayout = new GridLayout();
            messageLayout.marginWidth = 0;
            messageLayout.marginHeight = 0;
            noteComposite.setLayout(messageLayout);
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            // Spans both columns of the group so the note sits below the label rows.
            data.horizontalSpan = 2;
            noteComposite.setLayoutData(data);
            createNoteComposite(font, noteComposite,
                    Messages.WRGeneralPropertyPage_11, instructionText);
        }

        // Create Group for Project Resources
        Group resourceGroup = new Group(toBeReturned, SWT.NONE);
        resourceGroup.setText(Messages.WRGeneralPropertyPage_10);
        layout = new GridLayout(2, false);
        resourceGroup.setLayout(layout);
        resourceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Number of Directories
        Label nrFolderDesc = new Label(resourceGroup, SWT.NONE);
        nrFolderDesc.setText(Messages.WRGeneralPropertyPage_0);
        Label nrFolders = new Label(resourceGroup, SWT.NONE);
        // Both counts are the sizes of the resource tree manager's full lists, taken once when the
        // page is built.
        nrFolders.setText(Integer.toString(WRResourceTreeManager.getInstance()
                .getAllSubFolders(fProject).size()));
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        nrFolders.setLayoutData(data);

        // Number of Files
        Label nrFileDesc = new Label(resourceGroup, SWT.NONE);
        nrFileDesc.setText(Messages.WRGeneralPropertyPage_8);
        Label nrFile = new Label(resourceGroup, SWT.NONE);
        nrFile.setText(Integer.toString(WRResourceTreeManager.getInstance()
                .getAllFiles(fProject).size()));
        data = new GridData(GridData.FILL_HORIZONTAL);
        nrFile.setLayoutData(data);

        applyDialogFont(toBeReturned);
        return toBeReturned;
    }

    /**
     * Utility method to retrieve the resource being displayed
     * 
     * @return IResource
     */
    private IResource getResource()
    {
        Object element = getElement();
        if (element instanceof IResource)
            return (IResource) element;
        else
            assert (false);
        // Reached when the element isn't a resource; with assertions off, the caller gets null.
        return null;
    }

    /**
     * Utility method with conventions - great candidate for
     * TemplateMethodPattern.
     */
    private void initialize()
    {
        fSubTypes = new HashMap<String, ArrayList<IWRPlatform>>();
        fMappings = new HashMap<String, Combo>();

        IResource res = getResource();
        if (res instanceof IProject)
        {
            fProject = (IProject) res;
            // A null platform leaves fSubTypes empty and fPlatformSubType null, which later
            // selects the label-only path.
            fPlatform = WRProjectPropertyManager.getInstance().getPlatform(
                    fProject);
            if (fPlatform != null)
            {
                fPlatformSubType = fPlatform.getSubType();
                IWRPlatform[] platforms = WRInstallRegistryFactory.getInstance()
                        .getPlatforms(fPlatformSubType, null, false);
                ArrayList<IWRPlatform> value = new ArrayList<IWRPlatform>();
                for (int j = 0; j < platforms.length; j++)
                    value.add(platforms[j]);

                // Include this Platform if it is unavailable
                if (fPlatform instanceof IWRUnavailablePlatorm)
                    value.add(fPlatform);
                // The list includes the current platform when it is unavailable, so the combo can
                // still show it and keep it selected.
                fSubTypes.put(fPlatformSubType, value);
            }
        }
        else
            assert (false);
    }

    private void createMappingGUI(Composite parent, String key)
    {
        // Get the list of Platforms for this sub type
        ArrayList<IWRPlatform> curr = fSubTypes.get(key);
        // Items are read by position below, so combo item i and list entry i stay aligned.
        Object[] allPlatforms = curr.toArray();

        // Only show if there are actually more items
        if (curr.size() > 1)
        {
            Combo osCombo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
            osCombo.setVisibleItemCount(10);
            // Registered under the same sub type key that performOk uses to look the list up
            // again.
            fMappings.put(key, osCombo);
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            osCombo.setLayoutData(gridData);

            // Create the drop down list
            for (int i = 0; i < allPlatforms.length; i++)
            {
                String platformLabel = ((IWRPlatform) allPlatforms[i])
                        .getLabel();
                String platformName = ((IWRPlatform) allPlatforms[i]).getName();

                osCombo.add(platformLabel);
                // Matching is by name rather than by object, so the current platform is selected
                // even if the registry returned a different instance; if no name matches, no item
                // is selected.
                if (platformName.equals(fPlatform.getName()))
                {
                    osCombo.select(i);
                }
            }

            if (WRProjectStructureManager.getInstance()
                    .hasSuperProjects(fProject)
                    || WRProjectStructureManager.getInstance().hasSubProjects(
                            fProject))
            {
                // Disabled for linked projects, in line with the note from createContents; the
                // combo stays in fMappings, so performOk still reads its unchanged selection.
                osCombo.setEnabled(false);
            }
        }
        else
        {
            // With one platform or none there is nothing to choose, so the display name is shown
            // as a label.
            Label oneOs = new Label(parent, SWT.NONE);
            String text = WRProjectPropertyManager.getInstance()
                    .getPlatformDisplayName(fProject);
            oneOs.setText(text);
            GridData gdNoOs = new GridData(GridData.FILL_HORIZONTAL);
            oneOs.setLayoutData(gdNoOs);
        }
    }
}
