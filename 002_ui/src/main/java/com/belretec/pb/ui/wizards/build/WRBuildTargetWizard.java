package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard to create build target under an existing project. The project is taken
 * from the selection, which may be a resource, a build target node or one of its
 * elements.
 */
public class WRBuildTargetWizard extends Wizard implements INewWizard, IBuildAttributesProvider, IResourceAttributesProvider, IBuildTargetCentricSettingsProvider{

    private WRSetupBuildTargetPage fPage = null;
    private WRTargetCentricContentManipulationPage fSelectPage = null;
    private IProject fProject = null;
    private IWRBuild fBuild = null;
    private IWRBuildInterfaces.IBuildInfo fBuildInfo = null;
    private ArrayList<IWRBuildTargetElement> fCurrentContent;
    /**
     * Default content starts enabled. While it stays true, finish relies on super.canFinish; once
     * cleared, the selected content list must be non-empty.
     */
    private boolean fbCreateDefaultTarget = true;
    private IWRBuildTargetElement.IWRBuildTarget fTarget = null;
    /**
     * This is set only when the user declines to make the save location writable. After that,
     * canFinish always refuses.
     */
    private boolean fbReadOnly = false;

    /**
     * Flag set to true by default. Finish is refused when it is false.
     */
    private boolean fbLicenseOk = true;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setNeedsProgressMonitor(true);
        // The content list is created here before any page can read it. canFinish and
        // performFinish call isEmpty on it without a null check.
        fCurrentContent = new ArrayList<IWRBuildTargetElement>();

        // recover the resource related to the select that initiated the wizard
        Object selItem = selection.getFirstElement();
        // The project is resolved from the first selected element only. An unknown type, or an
        // adaptable with no IResource adapter, leaves fProject null, and the wizard then has no
        // build and no content page.
        if (selItem != null) {
            if (selItem instanceof IResource) {
                fProject = ((IResource)selItem).getProject();
            } else if (selItem instanceof WRBuildTargetRootNode) {
                fProject = ((WRBuildTargetRootNode)selItem).getProject();
            } else if (selItem instanceof WRBuildTargetElementNode) {
                fProject = ((WRBuildTargetElementNode)selItem).getWRBuildTargetElement().getProject();
            } else if (selItem instanceof IAdaptable) {
                IResource res = ((IAdaptable)selItem).getAdapter(IResource.class);
                if (res != null) {
                    fProject = res.getProject();
                }
            }
        }
        initAttributesData();
        ImageDescriptor desc = UIProjectBuildPlugin.getInternalUIImageDescriptor("wizban/new_wiz.png"); //$NON-NLS-1$
        setDefaultPageImageDescriptor(desc);
        setWindowTitle(Messages.WRBuildTargetWizard_New_Build_Target);
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#getStartingPage()
     */
    public IWizardPage getStartingPage() {
        return super.getStartingPage();
    }

    /**
     * Initialize some data used to fill pages
     */
    private void initAttributesData() {
        // A closed or missing project leaves fBuild and fBuildInfo null. performFinish then does
        // nothing and still returns true.
        if (fProject != null && fProject.isOpen()) {
            // fetch the build and build-info of an open project
            fBuild = WRBuildManager.getInstance().getBuild(fProject);
            if (fBuild != null) {
                fBuildInfo = fBuild.getBuildInfo();
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        super.addPages();
        // The read-only check runs before the pages are built. If the save location is made
        // writable, the build data is fetched again so the pages see the current configuration.
        if ((fProject != null) && (WRResourcePropertyManager.getInstance().isSaveLocationReadOnly(fProject))) {
            // try to make it writable
            if (!WRResourcePropertyManager.getInstance().makeSaveLocationWritable(fProject, getShell())) {
                // not done by user, the finish button is prevented
                fbReadOnly = true;
            } else {
                // rebuild data
                initAttributesData();
            }
        }
        fPage = new WRSetupBuildTargetPage("setupBuildTargetPage"); //$NON-NLS-1$
        fPage.setTitle(Messages.WRBuildTargetWizard_Build_Target);
        if (fProject != null) {
            fPage.setDescription(MessageFormat.format(Messages.WRBuildTargetWizard_Add_a_new_build_target_to, new Object[] { fProject.getName() }));
        } else {
            fPage.setDescription(Messages.WRBuildTargetWizard_Add_a_new_build_target);
        }

        addPage(fPage);
        // The content selection page exists only when a project is known. It is active only while
        // default content is not used.
        if (fProject != null) {
            fSelectPage = new WRTargetCentricContentManipulationPage("selectContents", false); //$NON-NLS-1$
            fSelectPage.setTitle(Messages.WRTargetCentricContentManipulationPage_Title);
            fSelectPage.setActive(!isCreateDefaultContentUsed());
            addPage(fSelectPage);
        }
    }

    /**
     * Return the resource associated with the handled wizard. In the
     * case of a new build target under a project, this resource is
     * a project.
     * 
     * @return A project resource instance or <code>null</code>.
     */
    public IResource getResource() {
        return fProject;
    }

    /**
     * The resource handled is the project itself.
     * 
     * @return <code>null</code> indicating that the resource handled is actually
     * not related to a sub-object of that project.
     */
    public IProject getSuperProject() {
        return null;
    }

    /**
     * The project name of the resource handled in the new target is naturally the name
     * of the handled resource.
     * 
     * @return The name of the project containing the object processed
     * by the page or wizard. 
     */
    public String getProjectName() {
        // This fails when no project was resolved from the selection. Callers must only use it
        // when getResource is non-null.
        return fProject.getName();
    }

    /**
     * @return The attributes store associated with the resource.
     */
    public IWRAttributesStore getAttributes() {
        return WRResourcePropertyManager.getInstance().getAttributes(fProject);
    }

    /**
    * Return the current {@link IWRBuild} instance that provides access
    * to build related information or <code>null</code>.
    */
    public IWRBuild getBuild() {
        return fBuild;
    }

    /**
     * Return the current {@link IWRBuildInterfaces.IBuildInfo} instance for the current build.
     */
    public IWRBuildInterfaces.IBuildInfo getBuildInfo() {
        return fBuildInfo;
    }

    /**
     * Return the current name of the target as set by the setup page.
     */
    public String getTargetName() {
        if (fPage != null) {
            return fPage.getTargetName();
        }
        return null;
    }

    /**
     * Return the element name of the target, which is the target name here,
     * or an empty string when no name is set.
     */
    public String getElementName() {
        String name = getTargetName();
        // For example, a null target name gives an empty string, so this method never returns
        // null.
        return name != null ? name : "";
    }

    /**
     * Return the tool identifier selected by the user for that target.
     */
    public String getToolName() {
        if (fPage != null) {
            return fPage.getToolName();
        }
        return null;
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {

        // Without both a project and a build, finish closes the wizard without creating or saving
        // anything.
        if ((fProject != null) && (fBuild != null)) {
            String name = fPage.getTargetName();
            String toolName = fPage.getToolName();
            // An empty target name skips creation but still saves the project below. An empty
            // output name does the same, skipping target creation but still saving.
            if ((name != null) && (name.length() != 0)) {
                // create the target with its relevant information.
                String outputName = fPage.getTargetOutputName();
                if ((outputName != null) && (outputName.length() != 0)) {
                    // user has entered a good output name
                    String bldTarget = outputName;

                    // check if this is an image project
                    if (WRProjectPropertyManager.getInstance().getProjectType(fProject).equals("VxWorksImageProject")) { //$NON-NLS-1$
                        // Force a prefix for image project output names
                        bldTarget = "target_" + outputName; //$NON-NLS-1$
                    }
                    IWRBuildTargetElement.IWRBuildTarget target = WRProjectPropertyManager.getInstance().addBuildTarget(fProject, name, bldTarget, toolName, fPage.getPassTarget());
                    if (target != null) {
                        // now add any default contents if required.
                        if (fbCreateDefaultTarget && toolName != null) {
                            // add the project folder to the target to provide default contents
                            IWRBuildTargetElement.IWRBuildTargetFolder newItem = WRProjectPropertyManager.createBuildTargetFolder(target, fProject, true);
                            target.addContents(newItem);
                        }
                        // Otherwise the target content is made of the selected elements.
                        else if (!fCurrentContent.isEmpty()) {
                            // add the childs to the current target
                            ArrayList<IWRBuildTargetElement> newChilds = new ArrayList<IWRBuildTargetElement>(fCurrentContent.size());
                            Iterator<IWRBuildTargetElement> itChilds = fCurrentContent.iterator();
                            while (itChilds.hasNext()) {
                                IWRBuildTargetElement child = itChilds.next();
                                IWRBuildTargetElement newItem = null;
                                if (child instanceof IWRBuildTargetElement.IWRBuildTargetFile) {
                                    // add a new file item
                                    newItem = WRProjectPropertyManager.createBuildTargetFile(target, child.getResource());
                                } else if (child instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
                                    // Add a new folder item, keeping its recursive setting.
                                    newItem = WRProjectPropertyManager.createBuildTargetFolder(target, child.getResource(), ((IWRBuildTargetElement.IWRBuildTargetFolder)child).isRecursiveContents());
                                } else if (child instanceof IWRBuildTargetElement.IWRBuildTargetContainer) {
                                    // Add a new container by picking the name
                                    newItem = WRProjectPropertyManager.createBuildTargetContainer(target.getProject(), target, child.getElementName());
                                } else if (child instanceof IWRBuildTargetElement.IWRBuildTargetReference) {
                                    // Add a new reference by picking the name
                                    newItem = WRProjectPropertyManager.createBuildTargetReference(target, child.getElementName());
                                }
                                else {
                                    // An unknown element type trips this assertion only when
                                    // assertions are enabled. Otherwise a null entry is added to
                                    // the children.
                                    assert(false);
                                }

                                newChilds.add(newItem);
                            }
                            target.setRawChildren(newChilds);
                        }
                    }
                }

                // finally save the project since it modifies
                // the project configuration content. 
                IContainer saveCont = fProject;
                try {
                    IRunnableWithProgress r = new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            try {
                                WRResourcePropertyManager.getInstance().save(saveCont, getShell(), monitor);
                            } catch (CoreException e) {
                                throw new InvocationTargetException(e);
                            }
                        }
                    };
                    // The save runs forked and cannot be cancelled. A CoreException is wrapped so
                    // it reaches the handler below.
                    PlatformUI.getWorkbench().getProgressService().run(true, false, r);
                } catch (InvocationTargetException e) {
                    Throwable t = e.getTargetException();
                    if (t instanceof CoreException) {
                        ErrorDialog.openError(getShell(), Messages.WRBuildPropertyPage_Error, Messages.WRBuildPropertyPage_Error_saving_project,
                            ((CoreException)t).getStatus());
                    }
                    UIProjectBuildPlugin.getDefault().logError(Messages.WRBuildPropertyPage_Error_saving_project + e.getMessage(), e);
                    // A failed save keeps the wizard open so the user can retry. It is logged
                    // whether or not the cause was a CoreException.
                    return false;
                } catch (InterruptedException e) {
                    // An interrupted save still closes the wizard as finished.
                    return true;
                }
            }
        }
        return true;
    }


    /**
     * Handle the low level access when the target is new in the context of
     * a new target wizard.
     * 
     * @return the WR build target instance which is currently handled in the
     *         case of new target wizard.
     */
    public IWRBuildTargetElement getTargetElement() {
        // The placeholder target is created once per wizard and reused, so pages see the same
        // instance across calls.
        if (fTarget == null) {
            fTarget = WRProjectPropertyManager.getEmptyBuildTarget(fProject);
        }
        return fTarget;
    }

    /**
     * Return the list of elements selected as content of the new target.
     *
     * @return The list of target elements.
     */
    public List<IWRBuildTargetElement> getCurrentContent() {
        return fCurrentContent;
    }

    /**
     * The finish button is allowed only if the license flag is set, the save
     * location is writable and the standard canFinish condition is true.
     *
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    public boolean canFinish() {
        // do not allow finish when license isn't ok
        if (!fbLicenseOk) {
            return false;
        }

        // do not allow finish when save will be impossible
        if (fbReadOnly) {
            return false;
        }
        // When default content is off, the content list and the setup page decide, and the other
        // page completion checks of super.canFinish are skipped.
        if (!fbCreateDefaultTarget) {
            // without default content, finish needs some selected content and a complete setup page
            return !fCurrentContent.isEmpty() && fPage.isPageComplete();
        }
        return super.canFinish();
    }

    /**
     * Does the target use the default content mechanism.
     * 
     * @see com.belretec.pb.ui.wizards.build.IBuildTargetCentricSettingsProvider#isCreateDefaultContentUsed()
     */
    public boolean isCreateDefaultContentUsed() {
        return fbCreateDefaultTarget;
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.ui.wizards.build.IBuildTargetCentricSettingsProvider#setCreateDefaultContentUsed(boolean)
     */
    public void setCreateDefaultContentUsed(boolean bDefaultContent) {
        fbCreateDefaultTarget = bDefaultContent;
    }
}
