/*
 * Offers a compile-file action for one selected resource. The resource must be in an open project
 * whose build has user build support enabled and defines a build rule named exactly "compile
 * file". updateSelection caches the build, project and resource, and run hands the rule name and
 * cached resource to a new WRBuildBuildRuleAction.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.SelectionListenerAction;

public class WRBuildUDPFileAction extends SelectionListenerAction
{
	/**
	 * The rule name must match a build-rule key exactly, including case and space.
	 */
	private static final String RULE_NAME = "compile file"; //$NON-NLS-1$
	
	private IWRBuild fWRBuild = null;
	private IProject fProject = null;
	private IResource fResource = null;

	private final IShellProvider fShellProvider;
	
	public WRBuildUDPFileAction(IShellProvider provider)
	{
		super((String) null);
		fShellProvider = provider;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection)
	{
		fWRBuild = null;
		fProject = null;		
		fResource = null;
		
		if (selection.size() != 1)
			return false;
		
		Object o = selection.getFirstElement();

		// If the adapter returns null, the instanceof test below fails and the action is disabled;
		// any resource type, including folders, is accepted.
		if (o instanceof IAdaptable)
			o = ((IAdaptable)o).getAdapter(IResource.class);
		if (o instanceof IResource)
		    fResource = (IResource) o;
		else
			return false;
			
		fProject = fResource.getProject();
		
		if (fProject == null || !fProject.isOpen())
			return false;
		fWRBuild = WRBuildManager.getInstance().getBuild(fProject);
		if (fWRBuild == null || !fWRBuild.isUserBuildSupportEnabled("")) //$NON-NLS-1$
			return false;
		
		// The keys are scanned in order, and the first exact match enables the action; with no
		// match it stays disabled.
		for (String rule : fWRBuild.getBuildInfo().keysBuildRule())
		{
			if (rule.equals(RULE_NAME))
				return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run()
	{
	    // A fresh rule action is made on every run, using the resource cached by the last
	    // updateSelection.
	    WRBuildBuildRuleAction action = new WRBuildBuildRuleAction(fShellProvider, RULE_NAME, fResource); 
	    action.run();
	}
}
