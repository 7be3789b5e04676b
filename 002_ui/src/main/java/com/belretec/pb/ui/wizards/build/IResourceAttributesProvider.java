package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.project.IWRAttributesStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Interface implemented by wizards and pages that uses resource
 * attributes. The resource may be a project or folder.
 */
public interface IResourceAttributesProvider {

    /**
     * Return the resource for which this page or wizard
     * is handled.
     * 
     * @return The resource associated with the page or <code>null</code>.
     */
    public IResource getResource();

    /**
     * In the case where the page or wizard is focussed on a folder,
     * this returns the super project containing the folder handled.
     * 
     * @return the project instance or <code>null</code>.
     */
    public IProject getSuperProject();

    /**
     * @return The name of the project containing the object processed
     * by the page or wizard or <code>null</code>. 
     */
    public String getProjectName();

    /**
     * Returns an API instance to handle standard and user properties items.
     * This is the contextual access to the resource handled by the page or
     * wizard.
     */
    public IWRAttributesStore getAttributes();
}
