/*
 * Opens the generic project wizard in a dialog on the active workbench window's shell, as an
 * action that carries its own text, tooltip, icon and ID.
 */
package com.belretec.pb.ui.actions;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.project.WRGenericProjectWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class WRNewGenericProjectAction extends Action {
	/** This action's identifier */
	public static final String ID = "com.belretec.pb.ui.WRNewGenericProjectAction"; //$NON-NLS-1$

	/**
	 * Creates the new generic project action.
	 */
	public WRNewGenericProjectAction() {
		super(Messages.WRNewGenericProjectWizardAction_Text);
		setToolTipText(Messages.WRNewGenericProjectWizardAction_ToolTip);
		setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(
				PBImageRegistry.ICON_GenericProjectWizard));
		setId(ID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		WRGenericProjectWizard wiz = new WRGenericProjectWizard();
		
		// The wizard gets an empty selection, so it starts without the current workbench selection
		// as context.
		wiz.init(PlatformUI.getWorkbench(), new StructuredSelection());
		
		WizardDialog dlg = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wiz);
		// Opens the dialog; this action does nothing with its return code.
		dlg.open();
	}
}
