/*
 * A drop-down action that lists the enabled build specs of the project behind the current
 * single-element selection and lets the user pick the active one or toggle debug mode.
 * updateSelection enables it only when build support is on, an active spec is set and at least one
 * spec is enabled. Each getMenu call disposes the previous menu, creates a fresh one and fills it
 * through setMenu, which filters the specs, decides whether debug mode applies to the project's
 * platform type, and hands off to addEntries. Clicking the button itself opens the full list
 * dialog through WRBuildSpecListAction, or shows an information box when build support is off.
 * fMenu holds the menu created last and is freed in dispose.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

public class WRBuildSpecDropDownAction extends SelectionListenerAction implements IMenuCreator
{
   /**
    * The menu created by the last getMenu call; the old one is disposed whenever a new one is
    * made, and dispose releases the current one.
    */
   private Menu fMenu = null;

   public WRBuildSpecDropDownAction()
   {
      super(Messages.WRBuildActions_Select_active_Build_Spec);

      setToolTipText(Messages.WRBuildSpecDropDownAction_Select_Active_Build_Spec_and_Debug_Mode);
      setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildSpecDropDown));
      setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildSpecDropDown));
      PlatformUI.getWorkbench().getHelpSystem().setHelp(this,"com.belretec.pb.ui.build_spec_action_context");
      // Registering itself as menu creator makes the action show as a drop-down whose items come
      // from getMenu.
      setMenuCreator(this);
   }

   public void dispose()
   {
      if(fMenu != null)
      {
         fMenu.dispose();
         fMenu = null;
      }
   }


   /**
    * Returns true only for a single selected element that maps to an open project whose build has
    * build support on, a non-empty active spec, and at least one spec with build support enabled;
    * a null, empty or multi-element selection returns false.
    */
   protected boolean updateSelection(IStructuredSelection selection)
   {
      if(selection != null && selection.size() == 1)
      {
         IWRBuild build = getBuild(getProject(selection));
         if(build != null && build.isBuildSupportEnabled(""))
          {
             String activeBuildSpec = build.getActiveBuildSpec();
             String[] specs = build.getBuildInfo().getBuildSpec();
             ArrayList<String> list = new ArrayList<String>(specs.length);

             // Add only enabled build specs
             for (int i=0; i<specs.length; i++)
             {
                if (build.isBuildSupportEnabled(specs[i]))
                {
                   list.add(specs[i]);
                }
             }

             // Disable if active build spec is empty or no build spec is enabled
             if(activeBuildSpec == null || activeBuildSpec.length() == 0 || list.isEmpty())
             {
                return false;
             }
             return true;
          }
      }
      return false;
   }

   @Override
   public Menu getMenu(Menu parent)
   {
      // The previous menu is disposed before a new one is created, so every opening rebuilds the
      // entries from the current selection instead of piling up old widgets.
      if(fMenu != null)
      {
         fMenu.dispose();
      }
      fMenu = new Menu(parent);

      // setMenu fills fMenu rather than its argument, so fMenu must be assigned before this call.
      setMenu(fMenu);

      return fMenu;
   }

   @Override
   public Menu getMenu(Control parent)
   {
      // Same as the other overload: the old menu goes, and a new one is built and filled for the
      // current selection.
      if(fMenu != null)
      {
         fMenu.dispose();
      }
      fMenu = new Menu(parent);

      setMenu(fMenu);

      return fMenu;
   }

   /**
    * Fills fMenu with entries for the current selection and ignores the menu passed in; it leaves
    * the menu empty when there is no project or build, or build support is off.
    */
   public void setMenu(Menu menu)
   {
      IStructuredSelection selection = getStructuredSelection();
      IProject project = getProject(selection);
      IWRBuild build = getBuild(project);

      if(project != null && build != null && build.isBuildSupportEnabled(""))
      {
         String activeBuildSpec = build.getActiveBuildSpec();
         String[] specs = build.getBuildInfo().getBuildSpec();
         ArrayList<String> list = new ArrayList<String>(specs.length);
         // Add only enabled build specs
         for (int i=0; i<specs.length; i++)
         {
            if (build.isBuildSupportEnabled(specs[i]))
            {
               list.add(specs[i]);
            }
         }

         String[] enabled = new String[list.size()];
         for (int i = 0; i < list.size(); i++)
         {
            enabled[i] = list.get(i);
         }

         // The debug entry is offered only when user build support is not enabled, and the
         // platform check below may narrow that further.
         boolean addDebug = !build.isUserBuildSupportEnabled("");

         IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
         if (platform != null)
         {
            String platformSubType = platform.getSubType();
            WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);

            if (platformType != null)
            {
               // When the project's platform type cannot do debug mode for this project type, the
               // entry is hidden and the build's debug mode is also switched off, so opening the
               // menu can change the build; with no platform or no known platform type the earlier
               // choice stands.
               if (!platformType.supportsDebugMode(WRProjectPropertyManager.getInstance().getProjectType(project)))
               {
                  addDebug = false;
                  build.setDebugMode(false);
               }
            }
         }

         // Passes only the enabled specs, so the window of entries and the active-spec search in
         // addEntries work over the filtered list.
         addEntries(fMenu,project,build,enabled,activeBuildSpec,addDebug);
      }
   }

   /**
    * Clicking the button part opens the full spec list dialog, using the same debug rule as
    * setMenu; when build support is off the user is told instead. With no project or build,
    * nothing happens.
    */
   public void run()
   {
      IStructuredSelection selection = getStructuredSelection();
      IProject project = getProject(selection);
      IWRBuild build = getBuild(project);
      if(project != null && build != null)
      {
         if(build.isBuildSupportEnabled(""))
         {
            boolean enableDebug = !build.isUserBuildSupportEnabled("");

            IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
            if (platform != null)
            {
               String platformSubType = platform.getSubType();
               WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);

               if (platformType != null)
               {
                  if (!platformType.supportsDebugMode(WRProjectPropertyManager.getInstance().getProjectType(project)))
                  {
                     enableDebug = false;
                     build.setDebugMode(false);
                  }
               }
            }

            WRBuildSpecListAction action = new WRBuildSpecListAction(build,enableDebug);
            action.run();
         }
         else
         {
            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                          Messages.WRBuildSpecDropDownAction_Select_Active_Build_Spec_and_Debug_Mode,
                                          Messages.WRBuildSpecDropDownAction_Build_Support_is_currently_not_enabled_for_this_project);
         }
      }
   }

   /**
    * Returns null for a null or closed project, otherwise whatever the build manager holds for it.
    */
   protected IWRBuild getBuild(IProject project)
   {
      IWRBuild build = null;
      if(project != null && project.isOpen())
      {
            build = WRBuildManager.getInstance().getBuild(project);
      }
      return build;
   }

   /**
    * Resolves a single selected element to its project: resources directly, build target element
    * and root nodes through their own project, and other adaptables through an IResource adapter.
    * The node checks come before the generic IAdaptable check, so those nodes use their own
    * project. Returns null for an empty or multi-element selection or an element that resolves to
    * nothing.
    */
   protected IProject getProject(IStructuredSelection selection)
   {
      if(selection != null && selection.size() == 1)
      {
         Object item = selection.getFirstElement();
         if(item instanceof IResource)
         {
            return ((IResource)item).getProject();
         }
         if(item instanceof WRBuildTargetElementNode)
         {
            IWRBuildTargetElement elem = ((WRBuildTargetElementNode)item).getWRBuildTargetElement();
            return elem.getProject();
         }
         if(item instanceof WRBuildTargetRootNode)
         {
            return ((WRBuildTargetRootNode)item).getProject();
         }
         if(item instanceof IAdaptable)
         {
            IResource res = ((IAdaptable)item).getAdapter(IResource.class);
            if(res != null)
            {
               return res.getProject();
            }
         }
      }
      return null;
   }

   /**
    * Shows at most 20 specs as check items (9 before the active one, the active one, 10 after),
    * with only the active spec checked. When there are more than 20, a "More" entry opens the full
    * dialog, and the debug toggle is appended last when addDebug is set.
    */
   protected void addEntries(Menu menu, IProject project, IWRBuild build, String[] specs, String activeSpec,boolean addDebug)
   {
      int before = 9;
      int after = 10;
      int startOffset = 0;
      int endOffset = before+1+after;

      boolean addMore = false;
      // Example with 30 specs: active at index 15 gives start 6 and end 26; active at index 5 hits
      // neither branch, so the first 20 are shown; if the active spec is not found, the first 20
      // are shown as well.
      if(specs.length > (before+1+after))
      {
         addMore = true;
         for(int i=0; i < specs.length; i++)
         {
            if(specs[i].equals(activeSpec))
            {
               // Near the end the window is pinned to the last 20 entries. With 30 specs and the
               // active one at index 25, 25 > 19, so the window is 10 to 29.
               if(i > (specs.length-after-1))
               {
                  startOffset = specs.length-before-1-after;
                  endOffset = specs.length;
                  break;
               }
               if(i > before)
               {
                  startOffset = i-before;
                  endOffset = startOffset + before + 1 + after;
               }
               break;
            }
         }
      }
      else
      {
         // With 20 specs or fewer, all are shown and no "More" entry is added.
         endOffset = specs.length;
      }

      for(int i = startOffset; i < endOffset; i++)
      {
         WRBuildSpecAction action = new WRBuildSpecAction(build,specs[i]);
         action.setChecked(specs[i].equals(activeSpec));
         PlatformUI.getWorkbench().getHelpSystem().setHelp(action,"com.belretec.pb.ui.build_spec_action_context");
         addActionToMenu(menu, action);
      }

      if(addMore)
      {
         Separator sep = new Separator();
         // Index -1 appends the separator after the spec entries.
         sep.fill(menu, -1);

         WRBuildSpecListAction listAction = new WRBuildSpecListAction(build,addDebug);
         listAction.setText(Messages.WRBuildSpecDropDownAction_More);
         PlatformUI.getWorkbench().getHelpSystem().setHelp(listAction,"com.belretec.pb.ui.build_spec_action_context");
         addActionToMenu(menu, listAction);
      }

      if(addDebug)
      {
         // The separator is only needed when spec entries sit above the debug toggle.
         if (specs.length > 0)
         {
            // This makes the debug mode menu entry appear on a different line than the last build spec menu entry
            Separator sep = new Separator();
            sep.fill(menu, -1);
         }

         WRDebugModeAction action = new WRDebugModeAction(build);
         action.setChecked(build.getDebugMode());
         action.setEnabled(addDebug);
         addActionToMenu(menu, action);
      }
   }

   /**
    * Wraps the action in a contribution item and appends it (index -1) straight to the SWT menu.
    */
   protected void addActionToMenu(Menu parent, Action action)
   {
      ActionContributionItem item = new ActionContributionItem(action);
      item.fill(parent, -1);
   }
}
