/*
 * Contributes two toolbar items: a push button bound to the workbench build-project command, and
 * the shared build-spec drop-down action. Both are dynamic, so their state is re-evaluated when
 * the toolbar is refreshed. Each is usable only while the active workbench part is a Project
 * Explorer. The button also needs the command's own enablement.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.services.IServiceLocator;

public class WRBuildToolbarContributionFactory extends ExtensionContributionFactory
{
	@Override
	public void createContributionItems(IServiceLocator serviceLocator,
			IContributionRoot additions) {

		String command = "org.eclipse.ui.project.buildProject"; //$NON-NLS-1$		
		ImageDescriptor icon = UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildProject);		
		ImageDescriptor iconDisabled = UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildProject_disabled);		
		String label = Messages.WRBuildActions_Build_project;
		String tooltip = Messages.WRBuildActions_Build_all_in_selected_Projects;
		int mode = CommandContributionItem.STYLE_PUSH;

		// The parameter passes no id, the enabled and disabled icons, the label, the tooltip and
		// push style, and false so that visibility does not depend on enablement.
		CommandContributionItem itemBuild = new CommandContributionItem(new CommandContributionItemParameter(
						serviceLocator, null, command, null,
						icon, iconDisabled, null, label, null, tooltip,
						mode, null, false)) {

					@Override
					public boolean isDynamic() {
						return true;
					}

					@Override
					public boolean isEnabled() {
						// The button is enabled only if the command allows it, a workbench window
						// is active and its active part is a Project Explorer; otherwise it is
						// disabled.
						if (super.isEnabled()) {
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (window != null) {
								IWorkbenchPart workbenchPart = window.getPartService().getActivePart();
								if (workbenchPart instanceof ProjectExplorer) {
									return true;
								}
							}
						}
						return false;
					}
				};
		
		additions.addContributionItem(itemBuild, null);


		WRBuildSpecDropDownAction bsAction = WRBuildActionManager.getInstance().getWRBuildSpecDropDownAction();

		ActionContributionItem item = new ActionContributionItem(bsAction) {

			@Override
			public boolean isDynamic() {
				return true;
			}

			@Override
			public boolean isEnabledAllowed() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					IWorkbenchPart workbenchPart = window.getPartService().getActivePart();
					if (workbenchPart instanceof ProjectExplorer) {
						return true;
					}
				}
				return false;
			}			
		};					

		additions.addContributionItem(item, null);
	}

}
