/*
 * Target-level rebuild action. It refines the parent build-target action in three ways: it demands
 * a managed build, it accepts only targets that name a build tool, and for each target it asks the
 * build-context manager for the output path. From that path it produces a clean rule and a build
 * rule. The resulting list of rule strings is what the parent passes to the build, with each
 * target's clean rule placed before its build rule.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.IShellProvider;

/**
 * WRRebuildTargetAction
 * 
 */
public class WRRebuildTargetAction extends WRBuildTargetAction {
  
  /**
   * Creates an instance of WRRebuildTargetAction
   */
  public WRRebuildTargetAction(IShellProvider shellProvider) {
    super(shellProvider);
    setText(Messages.WRBuildActions_Rebuild_Build_Target);
    setToolTipText(Messages.WRBuildActions_rebuild_the_selected_Build_Target);
    setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault()
                                                   .getImageDescriptor(PBImageRegistry.ICON_RebuildProject_disabled));
    setImageDescriptor(UIProjectBuildPlugin.getDefault()
                                           .getImageDescriptor(PBImageRegistry.ICON_RebuildProject));
    setHoverImageDescriptor(UIProjectBuildPlugin.getDefault()
                                                .getImageDescriptor(PBImageRegistry.ICON_RebuildProject));
  }
  
  /*
   * (non-Javadoc)
   * @see
   * com.belretec.pb.ui.actions.build.WRBuildAction#requiresManagedBuild()
   */
  protected boolean requiresManagedBuild() {
    // Always true, so this action is offered only where the parent treats the build as managed.
    return true;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * com.belretec.pb.ui.actions.build.WRBuildTargetAction#isValidTarget
   * (com.belretec.pb.core.api.project.IWRBuildTargetElement)
   */
  protected boolean isValidTarget(IWRBuildTargetElement tgtElem) {
    // Targets that don't have a build tool can be skipped.
    if (tgtElem.getBuildToolName() != null) {
      // A target is valid exactly when getBuildToolName is non-null. Targets without a tool are
      // left out of the rebuild.
      return true;
    }
    return false;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * com.belretec.pb.ui.actions.build.WRBuildTargetAction#getTargetRule
   * (com.belretec.pb.core.api.build.IWRBuild, java.util.List)
   */
  protected List<String> getTargetRule(IWRBuild bld,
                                       List<IWRBuildTargetElement.IWRBuildTarget> listElem) {
    // Each usable target adds two entries in order, its clean rule and then its output path.
    // Targets that fail any check add nothing, so an empty list results when none qualify.
    ArrayList<String> result = new ArrayList<String>();
    Iterator<IWRBuildTargetElement.IWRBuildTarget> itElem = listElem.iterator();
    while (itElem.hasNext()) {
      // getBuildTarget may yield null, and such entries are skipped.
      IWRBuildTargetElement.IWRBuildTarget tgtElem = getBuildTarget(itElem.next());
      if (tgtElem != null) {
        String tgtTool = tgtElem.getBuildToolName();
        // Repeats the build-tool test from isValidTarget, so entries that reach this method by
        // another path are filtered the same way.
        if (tgtTool != null) {
          // A null output path from the build-context manager drops the target from the list.
          IPath targetName = WRPIXIBuildContextManager.getInstance()
                                                      .getTargetOutputPath(bld.getProject(),
                                                                           tgtElem.getElementName(),
                                                                           false);
          if (targetName != null) {
            // The clean rule sits beside the output file. For an output path A/B/app.out and
            // element name app, the last segment is removed to give A/B, which yields
            // A/B/app_clean.
            String target = new Path(targetName.toString()).removeLastSegments(1)
                            + "/" + tgtElem.getElementName() + "_clean"; //$NON-NLS-1$ //$NON-NLS-2$
            // The clean rule is added before the output path, so for each target the clean step
            // comes first in the rule list.
            result.add(target);
            result.add(targetName.toString());
          }
        }
      }
    }
    return result;
  }
  
}
