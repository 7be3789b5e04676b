/*
 * Builds a clean rule for each selected build target, with managed build support required. The
 * base WRBuildTargetAction uses isValidTarget and getTargetRule for this. An element qualifies
 * only if it has a build tool. Its rule is placed in the directory of its output, so the rule
 * names depend on the output paths the build context manager reports.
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
 * Builds the "&lt;target&gt;_clean" rule next to the output of each selected build target.
 */
public class WRCleanTargetAction extends WRBuildTargetAction
{
	public WRCleanTargetAction(IShellProvider provider)
	{
		super(provider);
		setText(Messages.WRBuildActions_clean_Build_Target);
		setToolTipText(Messages.WRBuildActions_clean_the_selected_Build_Target);
		setDisabledImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildCleanProject_disabled));
		setImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildCleanProject));
		setHoverImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildCleanProject));
	}

	@Override
	protected boolean requiresManagedBuild() {
		return true;
	}	
	// return false for every element that has no build tool
	protected boolean isValidTarget(IWRBuildTargetElement tgtElem)
	{
		if (tgtElem.getBuildToolName() != null)
			return true;
		return false;		
	}
	/**
	 * Each element is resolved through getBuildTarget; elements that resolve to null, lack a tool
	 * or have no output path are skipped, so the list may be empty.
	 */
	protected List<String> getTargetRule(IWRBuild bld, List<IWRBuildTargetElement.IWRBuildTarget> listElem)
	{
		List<String> result = new ArrayList<String>();
		
		Iterator <IWRBuildTargetElement.IWRBuildTarget> itElem = listElem.iterator();
		
		while (itElem.hasNext())
		{
			IWRBuildTargetElement.IWRBuildTarget tgtElem = getBuildTarget(itElem.next());
			if (tgtElem != null)
			{
				// only elements that have a build tool
				String tgtTool = tgtElem.getBuildToolName();
				if (tgtTool != null)
				{
					IPath targetName = WRPIXIBuildContextManager.getInstance().getTargetOutputPath(bld.getProject(), tgtElem.getElementName(), false);
					if (targetName != null)
					{
						// The last segment of the output path is dropped: for output
						// "out/bin/app.elf" and element "app", the rule is "out/bin/app_clean".
						IPath path = new Path(targetName.toString()).removeLastSegments(1);
						String target = path + "/" + tgtElem.getElementName() + "_clean"; //$NON-NLS-1$ //$NON-NLS-2$
						result.add(target);
					}
				}
			}
		}
		return result;
	}	
}
