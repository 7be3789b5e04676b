/*
 * Rebuild variant of the build action. It supplies the argument map its parent uses, with
 * BuildMode set to 6. It also sets its labels and icons, and binds to the standard rebuild-project
 * command id so that command's key binding reaches it.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.IShellProvider;

/**
 * WRRebuildAction
 * 
 */
public class WRRebuildAction extends WRBuildAction {
	
	@Override
	protected Map<String, String> getBuildArgs() {
		// A new map is built on every call, so a caller can change it without affecting later
		// builds. String.valueOf(6) stores the text "6".
		HashMap<String, String> args = new HashMap<String, String>();
		// build mode 6: clean followed by build
		args.put("BuildMode", //$NON-NLS-1$
				String.valueOf(6));
		return args;
	}
	
	/**
	 * Creates an instance of WRRebuildAction
	 */
	public WRRebuildAction(IShellProvider shellProvider) {
		super(shellProvider);
		setText(Messages.WRBuildActions_Rebuild);
		setToolTipText(Messages.WRBuildActions_Build_clean_followed_by_a_all_in_selected_Projects);
		// The disabled, normal and hover icons all come from the plugin image registry. Normal and
		// hover share the same rebuild icon.
		setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_RebuildProject_disabled));
		setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_RebuildProject));
		setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_RebuildProject));
	    //Set Action definition Id for keybinding support.
        setActionDefinitionId("org.eclipse.ui.project.rebuildProject"); //$NON-NLS-1$
	}
}
