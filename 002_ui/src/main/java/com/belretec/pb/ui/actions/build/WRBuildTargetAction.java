package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFile;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetFile;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;

/**
 * Build Target Action
 *
 */
public class WRBuildTargetAction extends WRBuildAction
{
   /**
    * Targets found by the last isWRBuildEnabled call; getBuildArgs builds from exactly this list.
    */
   private List<IWRBuildTarget> fTgtList = new ArrayList<IWRBuildTarget>();

   /**
    * Build Target constructor.
    *
    * @param provider - shell provider
    */
   public WRBuildTargetAction(IShellProvider provider)
   {
      super(provider);
      setText(Messages.WRBuildActions_Build_Build_Target);
      setToolTipText(Messages.WRBuildActions_Build_the_selected_Build_Target);
   }

   /**
    *
    * @return false - so that non-managed build projects can be built
    */
   protected boolean requiresManagedBuild()
   {
      return false;
   }

   /**
    * Fills fTgtList as a side effect, so getBuildArgs relies on this having run for the current
    * selection.
    */
   protected boolean isWRBuildEnabled(IStructuredSelection sel, boolean bRequireManagedBuild)
   {
      fTgtList.clear();
      if (!super.isWRBuildEnabled(sel, requiresManagedBuild()))
      {
         return false;
      }

      // only one project can be built at a time
      if (getActionResources().size() != 1)
      {
         return false;
      }

      // Check if target elements are selected
      Set<IWRBuildTarget> tgts = new HashSet<IWRBuildTarget>();
      for (Object obj : getSelectedNonResources())
      {
         // Any selected non-resource that is not a build target node disables the whole action.
         if (!(obj instanceof WRBuildTargetElementNode))
         {
            return false;
         }

         IWRBuildTarget target = this.getBuildTarget(((WRBuildTargetElementNode)obj).getWRBuildTargetElement());
         if(target != null)
         {
            // only add targets to the list - duplicates are dropped via the set
            tgts.add(target);
         }
      }
      fTgtList.addAll(tgts);

      // If no target nodes were selected, it falls back to the targets that contain the selected
      // files.
      if (fTgtList.isEmpty())
      {
         for (Object obj : getSelectedResources())
         {
            if (obj instanceof IFile)
            {
               IWRBuild bld = WRBuildManager.getInstance().getBuild(((IFile)obj).getProject());
               // Assumes that a selected file's project has a build.
               IWRBuildTargetElement[] matches = bld.getBuildTargetElements((IFile)obj);
               if (matches != null && matches.length > 0)
               {
                  for (int i = 0; i < matches.length; i++)
                  {
                     IWRBuildTargetElement fileElem = matches[i];
                     if (fileElem instanceof IWRBuildTargetFile
                      || fileElem instanceof IWRVirtualBuildTargetFile)
                     {
                        // getBuildTarget can return null for an element outside a valid target.
                        // Such nulls can enter this list, and getTargetRule later skips them.
                        fTgtList.add(this.getBuildTarget(fileElem));
                     }
                  }
               }
            }
         }
      }
      return !fTgtList.isEmpty();
   }

   /**
    * @param projectList
    * @return the given list
    */
   @Override
   protected List<IProject> getRecursiveProjectsToBuildExplicit(List<IProject> projectList)
   {
      return projectList;
   }

   /**
    * Returns a valid target element, given the selected build target element
    *
    * @param elem Input build target element
    * @return If the input is valid, the top-level container is returned. Otherwise, null is returned.
    */
   protected IWRBuildTarget getBuildTarget(IWRBuildTargetElement elem)
   {
      IWRBuildTargetElement tgtElem = elem;
      while (tgtElem.getParent() != null)
      {
         tgtElem = tgtElem.getParent();
      }
      if(tgtElem instanceof IWRBuildTarget && this.isValidTarget(tgtElem))
      {
         return (IWRBuildTarget)tgtElem;
      }
      return null;
   }

   /**
    * Allow subclasses to validate target elements.
    *
    * @param tgtElem
    * @return true if valid target element
    */
   protected boolean isValidTarget(IWRBuildTargetElement tgtElem)
   {
      return true;
   }

   @Override
   protected Map<String, String> getBuildArgs()
   {
      IWRBuild bld = WRBuildManager.getInstance().getBuild(getActionResources().get(0));
      List<String> targetRules = getTargetRule(bld, fTgtList);

      Map<String, String> args = new HashMap<String, String>();
      // The rules are passed under the "BuildRule" key as one string.
      args.put("BuildRule", WRAbstractBuilder.rulesToString(targetRules));
      return args;
   }

   /**
    * Gets the make build rules for the selected targets
    * @param bld the IWRBuild
    * @param listElem the build targets
    * @return the build rules
    */
   protected List<String> getTargetRule(IWRBuild bld, List<IWRBuildTarget> listElem)
   {
      List<String> result = new ArrayList<String>();
      Iterator<IWRBuildTarget> itElem = listElem.iterator();
      while(itElem.hasNext())
      {
         // Walking to the root again drops any null entries and targets that isValidTarget now
         // rejects.
         IWRBuildTarget nextElem = itElem.next();
         IWRBuildTarget tgtElem = nextElem == null ? null : this.getBuildTarget(nextElem);
         if(tgtElem == null) continue;

         // without a build tool, or with user build support, the target names are the rules
         String tgtTool = tgtElem.getBuildToolName();
         if((tgtTool == null || tgtTool.length() == 0) || bld.isUserBuildSupportEnabled(""))
         {
            // A target name may hold several rules separated by single spaces. For example, "all
            // install" gives the two rules "all" and "install".
            result.addAll(Arrays.asList(tgtElem.getTargetName().split(" ")));
            continue;
         }

         // With a build tool, the rule is the target's output path.
         IPath target = WRPIXIBuildContextManager.getInstance().getTargetOutputPath(bld.getProject(), tgtElem.getElementName(), false);
         if(target != null) result.add(target.toString());
      }
      return result;
   }
}
