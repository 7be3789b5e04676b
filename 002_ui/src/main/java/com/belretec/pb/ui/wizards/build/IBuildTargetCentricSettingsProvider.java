package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Interface implemented by wizards and pages that uses target related
 * settings, mainly for a wizard handling target manipulations, like
 * a new target wizard.
 */
public interface IBuildTargetCentricSettingsProvider {

    /**
     * Handle the low level access when the target is new in the context of
     * a new target wizard.
     * 
     * @return the WR build target instance which is currently handled in the
     *         case of new target wizard or <code>null</code>.
     */
    public IWRBuildTargetElement getTargetElement();

    /**
     * In the context of a new target wizard this contains the data for the
     * target.
     *  
     * @return Current data of the target.
     */
    public List<IWRBuildTargetElement> getCurrentContent();

    /**
     * Status of the use of default content in the target. A return value of
     * <code>true</code> means use the default content mechanism instead of
     * the content list.
     * 
     * @return <code>true</code> when use default content mechanism,
     * <code>false</code> otherwise.
     * @see #getCurrentContent()
     */
    public boolean isCreateDefaultContentUsed();

    /**
     * Set the status of the use of default content mechanism in the
     * target handled.
     * 
     * @param bDefaultContent <code>true</code> means that this target
     * will be populated with the default content mechanism.
     */
    public void setCreateDefaultContentUsed(boolean bDefaultContent);

    /**
     * Return the resource for which a target is handled.
     * 
     * @return The resource associated with the wizard or <code>null</code>.
     */
    public IResource getResource();

    /**
     * Return the element name of the target handled by this wizard.
     * 
     * @return The name of the target.
     */
    public String getElementName();

    /**
     * Return the build target name */
    public String getTargetName();

    /**
     * Return the selected tool name to build the target.
     * 
     * @return The name of the tool name that will be used to handle the target.
     */
    public String getToolName();
}
