/*
 * An action that adds a named virtual container under the selected container node of the build
 * target tree. updateSelection stores the container element in fElem when exactly one non-folder
 * container node is selected. run then asks for a name, checks it against the existing raw
 * children, creates and adds the container, and saves all resources. Because fElem is reset on
 * every selection change, run does nothing after a selection that does not allow adding.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetContainerNode;
import com.belretec.pb.ui.content.build.WRBuildTargetFolderNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRTargetCentricContentsValidator;
import com.belretec.pb.ui.nls.Messages;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Class that represents the Add Container action.
 */
public class WRBuildTargetAddVirtualContainerAction extends SelectionListenerAction
{
   /**
    * The container picked by the last updateSelection; null when the selection does not allow
    * adding.
    */
   private IWRBuildTargetElement.IWRBuildTargetContainer fElem = null;
   /**
    * The site's shell taken at construction, used as the dialog parent and for saving.
    */
   private Shell fShell;

   /**
    * WRBuildTargetAddVirtualContainerAction - Action Constructor.
    *
    * @param site
    */
   public WRBuildTargetAddVirtualContainerAction(IWorkbenchSite site)
   {
      super(null);
      fShell = site.getShell();
      setText(Messages.WRBuildPropertyTab_Add_container);
      setToolTipText(Messages.WRBuildPropertyTab_Add_Container_title);
      setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_VirtualFolder));
   }

   /**
    * Allow container add if
    * a) selection size == 1
    * b) selected item is a target container node and not a folder node
    */
   @Override
   protected boolean updateSelection(IStructuredSelection selection)
   {
      fElem = null;
      // An empty selection also ends up false, because its first element is null and fails the
      // instanceof test.
      if (selection.size() > 1)
         return false;
      Object elem = selection.getFirstElement();
      if (elem instanceof WRBuildTargetContainerNode &&
          !(elem instanceof WRBuildTargetFolderNode))
      {
         // The cast assumes that a container node's element is an IWRBuildTargetContainer.
         fElem = (IWRBuildTargetElement.IWRBuildTargetContainer)((WRBuildTargetContainerNode)elem).getWRBuildTargetElement();
         // a build target node without a build tool does not accept containers
         if(elem instanceof WRBuildTargetNode && fElem.getBuildToolName() == null)
         {
            // Cleared so that a later run does nothing for this selection.
            fElem = null;
            return false;
         }
         return true;
      }
      return false;
   }

   /**
    * Run the action.
    */
   public void run()
   {
      if (fElem == null)
         return;
      // The new name is validated against the existing (raw) children
      InputDialog dialog = new InputDialog(fShell,
            Messages.WRBuildPropertyTab_Add_Container_title,
            Messages.WRBuildPropertyTab_Name_colon, "", //$NON-NLS-1$
            new WRTargetCentricContentsValidator(fElem.getRawChildren()));
      // The input dialog blocks until it is closed, so the return code can be checked right after.
      dialog.open();
      if (dialog.getReturnCode() == Window.OK)
      {
         String container = dialog.getValue();
         // The new container is created for fElem's project with fElem as its parent and appended
         // to its contents, after which all resources are saved with the stored shell.
         fElem.addContents(WRProjectPropertyManager.createBuildTargetContainer(
               fElem.getProject(), fElem, container));
         UIProjectBuildPlugin.saveAllResources(fShell);
      }
   }
}
