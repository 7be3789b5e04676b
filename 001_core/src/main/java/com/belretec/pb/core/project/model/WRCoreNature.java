/*
 * Defines a project nature that reports a fixed nature identifier and returns null as its builder
 * identifier.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.WRAbstractProjectNature;

public class WRCoreNature extends WRAbstractProjectNature
{

    public String getNatureId()
    {
        return "com.belretec.ide.core.wrcorenature";
    }

    public String getBuilderId()
    {
        // No builder
        return null;
    }

}
