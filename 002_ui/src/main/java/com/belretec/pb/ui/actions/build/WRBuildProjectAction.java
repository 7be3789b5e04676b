/*
 * Project build action that keeps the base build behaviour and only sets its id and the workbench
 * build-project command id that key bindings use.
 */
package com.belretec.pb.ui.actions.build;

import org.eclipse.jface.window.IShellProvider;

public class WRBuildProjectAction extends WRBuildAction {
    public WRBuildProjectAction(IShellProvider provider) {
        super(provider);
        setId("projectBuild"); //$NON-NLS-1$
        setActionDefinitionId("org.eclipse.ui.project.buildProject"); //$NON-NLS-1$
    }
}
