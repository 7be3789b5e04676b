/*
 * Toolbar action that empties the build console view: the constructor sets its label, tooltip and
 * its enabled, hover and disabled icons, and run hands the work to the view's clear method.
 */
package com.belretec.pb.ui.console;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import org.eclipse.jface.action.Action;

public class WRClearBuildConsoleAction extends Action {
	private WRBuildConsoleView fConsoleView;

	public WRClearBuildConsoleAction(WRBuildConsoleView console) {
		super(Messages.WRClearBuildConsoleAction_label);
		setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(
				PBImageRegistry.ICON_ClearBuildConsole_disabled));
		setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(
				PBImageRegistry.ICON_ClearBuildConsole));
		setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(
				PBImageRegistry.ICON_ClearBuildConsole));
		fConsoleView = console;
		setToolTipText(Messages.WRClearBuildConsoleAction_tooltip);
	}

	/**
	 * All clearing is delegated to the view given at construction; a null view there makes run
	 * throw.
	 */
	public void run() {
		fConsoleView.clear();
	}
}
