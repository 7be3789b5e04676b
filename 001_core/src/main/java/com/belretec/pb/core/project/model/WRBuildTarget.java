/*
 * Build target element that adds a target name and a passed flag to the container state inherited
 * from WRBuildTargetContainer. Equality and hashing combine the inherited comparison with both
 * fields. Each setter also marks the owning project's attributes as needing a save, through
 * WRProjectAttributesManager.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import org.eclipse.core.resources.IProject;

/**
 * Implementation of a build target.
 * <p> 
 * Build targets are used to build a build tree as specified by
 * build rules in package <tt>com.belretec.pb.core</tt>.
 * </p>
 *  
 */
public class WRBuildTarget extends WRBuildTargetContainer implements
        IWRBuildTargetElement.IWRBuildTarget
{

    // /////////////////////////////////////////////////////////////////// //
    // Fields //

    private String fTargetName;

    /**
     * Whether the target is flagged as passed; it takes part in equals and moves hashCode by one.
     */
    private boolean fbPassed;

    // /////////////////////////////////////////////////////////////////// //
    //		 Constructor
    // /////////////////////////////////////////////////////////////////// //

    public WRBuildTarget(IProject project, String elementName,
            String targetName, String buildToolName, boolean bPassed)
    {
        super(project, null, elementName);
        // The fields are assigned directly rather than through the setters, so building a target
        // does not mark the project attributes as needing a save.
        this.fTargetName = targetName;
        this.fbPassed = bPassed;

        setBuildToolName(buildToolName, false);

    }

    // /////////////////////////////////////////////////////////////////// //
    //	 Access
    // /////////////////////////////////////////////////////////////////// //

    /**
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // The inherited comparison runs first; the target name and passed flag are compared only
        // when it matches.
        if (!super.equals(obj))
            return false;

        if (obj == null || !(obj instanceof WRBuildTarget))
            return false;

        WRBuildTarget other = (WRBuildTarget) obj;

        // Throws NullPointerException if this target's name is null; a null name on the other
        // target just compares unequal.
        if (!getTargetName().equals(other.getTargetName()))
            return false;
        if (this.isTargetPassed() != other.isTargetPassed())
            return false;

        return true;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Adds 2 when passed and 1 otherwise. For example, with an inherited hash of 10 and a name
        // hash of 5, a passed target gives 17 and a failed one gives 16.
        if (fbPassed)
            return super.hashCode() + fTargetName.hashCode() + 2;
        else
            return super.hashCode() + fTargetName.hashCode() + 1;
    }

    /**
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuilder strBldr = new StringBuilder(1000);
        // Produces text such as "BuildTarget - name / target" from the inherited fName and the
        // target name.
        strBldr.append("BuildTarget - ").append(fName).append(" / ").append( //$NON-NLS-1$ //$NON-NLS-2$
                fTargetName);
        return strBldr.toString();
    }

    // /////////////////////////////////////////////////////////////////// //

    /**
     * 
     * @see com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget#getTargetName()
     */
    public String getTargetName()
    {
        return fTargetName;
    }

    /**
     * 
     * @see com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget#setTargetName(java.lang.String)
     */
    public void setTargetName(String name)
    {
        // The save is marked after the assignment and for any value, even one equal to the old
        // name.
        this.fTargetName = name;
        
        // mark the project attributes as needing a save
		WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(getProject());
    }

    /**
     * 
     * @see com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget#isTargetPassed()
     */
    public boolean isTargetPassed()
    {
        return this.fbPassed;
    }

    /**
     * @see com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget#setTargetPassed(boolean)
     */
    public void setTargetPassed(boolean bPassed)
    {
        // The flag feeds hashCode, so a target already held in a hash-based set or as a map key
        // can no longer be found under its new hash after this call.
        this.fbPassed = bPassed;
        
        // mark the project attributes as needing a save
		WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(getProject());
    }


}
