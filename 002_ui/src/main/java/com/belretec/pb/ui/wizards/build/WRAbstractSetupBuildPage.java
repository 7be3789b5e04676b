package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.ui.wizards.project.WRWizardPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Base for pages that includes buttons that use a
 * contextual access to the resources, build and build-info attributes.
 * Buttons created by {@link #createButton(Composite, int, int, String)}
 * forward their selection to {@link #buttonPressed(int)}, which
 * sub-classes override to define the associated action.
 */
abstract public class WRAbstractSetupBuildPage extends WRWizardPage {

    /**
     * Both providers are looked up lazily from the wizard and cached after the first successful
     * cast. A null field means the wizard was not yet set or does not implement the interface, so
     * the lookup is retried on each call.
     */
    private IResourceAttributesProvider fProjectAttributesProvider;
    private IBuildAttributesProvider fBuildAttributesProvider;

    /**
     * Constructor for WRAbstractSetupBuildPage.
     * 
     * @param pageName
     */
    public WRAbstractSetupBuildPage(String pageName) {
        super(pageName);
    }

    /**
     * Convenience method to return the wizard as an object responsible for access
     * to resources to be processed in the context of the wizard.
     * 
     * @return The wizard as the related interface or <code>null</code>.
     */
    protected IResourceAttributesProvider getProjectAttributesProvider() {
        // getWizard() may still be null before the page is added to a wizard. In that case nothing
        // is cached, and a later call can still find the provider.
        if (fProjectAttributesProvider == null) {
            IWizard wizard =  getWizard();
            if (wizard instanceof IResourceAttributesProvider) {
                fProjectAttributesProvider = (IResourceAttributesProvider)wizard;
            }
        }
        return fProjectAttributesProvider;
    }

    /**
     * Convenience method to return the wizard as an object responsible for access
     * to the build and build-info in the context of the wizard.
     * 
     * @return The wizard as the related interface or <code>null</code>.
     */
    protected IBuildAttributesProvider getBuildAttributesProvider() {
        if (fBuildAttributesProvider == null) {
            IWizard wizard =  getWizard();
            if (wizard instanceof IBuildAttributesProvider) {
                fBuildAttributesProvider = (IBuildAttributesProvider)wizard;
            }
        }
        return fBuildAttributesProvider;
    }

    /**
     * Use this method to access indirectly to the resource instance
     * associated with the handled page->wizard.
     * 
     * @return The resource associated with the page or <code>null</code>.
     */
    protected IResource getResource() {
        // Every accessor below returns null when the wizard does not provide the interface, so
        // callers must handle null rather than expect an exception.
        if (getProjectAttributesProvider() != null) {
            return getProjectAttributesProvider().getResource();
        }
        return null;
    }

    /**
     * Convenience to access the project containing the resource handled
     * when that resource is not the project itself.
     * 
     * @return the project instance or <code>null</code>.
     */
    protected IProject getSuperProject() {
        if (getProjectAttributesProvider() != null) {
            return getProjectAttributesProvider().getSuperProject();
        }
        return null;
    }

    /**
     * @return The name of the project containing the object processed
     * by the page or wizard or <code>null</code>. 
     */
    protected String getProjectName() {
        if (getProjectAttributesProvider() != null) {
            return getProjectAttributesProvider().getProjectName();
        }
        return null;
    }

    /**
     * Returns an API instance to handle standard and user properties items.
     * This is the contextual access to the resource handled by the page or
     * wizard.
     * <p>
     * Other contextual related information including the build or build-info
     * is not accessed by this method.
     */
    protected IWRAttributesStore getAttributes() {
        if (getProjectAttributesProvider() != null) {
            return getProjectAttributesProvider().getAttributes();
        }
        return null;
    }

  /**
    * Return the current {@link IWRBuild} instance that provides access
    * to build related information or <code>null</code>. Do not store that
    * instance for longer than the time the build page or wizard is handled.
    */
   protected IWRBuild getBuild() {
       if (getBuildAttributesProvider() != null) {
           return getBuildAttributesProvider().getBuild();
       }
       return null;
   }

   /**
    * Return the current {@link IWRBuildInterfaces.IBuildInfo} instance for the current build.
    */
   protected IWRBuildInterfaces.IBuildInfo getBuildInfo() {
       if (getBuildAttributesProvider() != null) {
           return getBuildAttributesProvider().getBuildInfo();
       }
       return null;
   }

   /**
    * Create a new button within the given parent.
    *
    * @param parent the composite to create the button in
    * @param style the style of the button
    * @param id the identifier for the button
    * @param label the label of the button
    * @return the created button
    */
   protected Button createButton(Composite parent, final int style, final int id, String label) {
       Button button = new Button(parent, style);
       // The id is stored as the button data, boxed to an Integer. The listener unboxes it again,
       // so setData must not be replaced with another object on these buttons.
       button.setData(id);
       button.setText(label);
       button.addSelectionListener(new SelectionAdapter() {
	   public void widgetSelected(SelectionEvent event) {
	       // Selection events from a hidden button are dropped, so buttonPressed only sees presses
	       // on buttons that are visible at that moment.
	       if ((event.getSource() instanceof Button) && (((Button) event.getSource()).isVisible())) {
		   buttonPressed(((Integer) event.widget.getData()).intValue());
	       }
	   };
       });
       button.setFont(parent.getFont());
       // The layout data is applied after the font is set so the button size is computed with the
       // parent's font.
       setButtonLayoutData(button);
       return button;
   }

   /**
    * Notifies that the visible button with the given id has been pressed.
    *
    * @param buttonId the id of the button that was pressed
    */
   protected void buttonPressed(int buttonId) {
       // do nothing by default
   }

}
