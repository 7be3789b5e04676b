package com.belretec.pb.core.api.project;

/**
 * <font color="#255E55">
 * TEMPORARY API - WILL CHANGE
 * <font color="#000000">
 * <p>
 * The WR project nature for a user project.
 * </p>
 * <p>
 * <b>This class should not be used by clients outside of WR.
 * </b>
 * </p>
 */
public class WRUserProjectNature extends WRAbstractProjectNature {
    
    @Override
    public String getNatureId() {
        // These IDs must match the nature and builder registered for the plug-in; changing them
        // breaks existing projects that carry them.
        return "com.belretec.ide.core.wrusernature";
    }
    
    @Override
    public String getBuilderId() {
        return "com.belretec.ide.core.user.wrbuilder";
    }
}
