/*
 * A fixed project creation input that always asks for default build targets and always names
 * "C-Linker" as the build target tool.
 */
package com.belretec.pb.core.internal.project;

import com.belretec.pb.core.api.project.WRAbstractProjectCreationInput;

public class WRDefaultProjectCreationInput extends WRAbstractProjectCreationInput {

    public WRDefaultProjectCreationInput() {
        super();
    }
    
    public boolean getCreateDefaultBuildTargets() {
        return true;
    }
    
    public String getBuildTargetToolName() {
        return "C-Linker";
    }
}
