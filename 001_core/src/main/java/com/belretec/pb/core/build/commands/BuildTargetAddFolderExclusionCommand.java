/*
 * Adds a folder exclusion pattern to a build target folder and saves the project's properties. The
 * pattern becomes a virtual folder element in the folder's excluded children. validateBuildContext
 * limits the context to folders. The operation then rebuilds the exclusion list with the new entry
 * appended.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class BuildTargetAddFolderExclusionCommand extends AbstractBuildTargetContentCommand
{
	private CmdParameter fToAdd;

	@Override
    protected void declareModifyParameters(CmdParameterFactory paramFactory)
	{
		fToAdd = paramFactory.wildcard("<folder>", true,"folder exclusion pattern to add");
	}

	/**
	 * @see com.belretec.pb.core.build.commands.AbstractBuildTargetContentCommand#validateBuildContext(com.belretec.pb.core.api.project.IWRBuildTargetElement, com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	@Override
    protected boolean validateBuildContext(IWRBuildTargetElement elem,ICommand.DoneExecute callback)
	{
        if (elem instanceof IWRBuildTargetElement.IWRBuildTargetFolder == false)
        {
        	reportError(callback, "Invalid context specified, folder required.");
        	return false;
        }
        return true;
	}
	
	@Override
    public void executeTgtContentOperation(IWRBuildTargetElement.IWRBuildTargetContainer cont, IProject proj, ICommand.DoneExecute callback) 
	{
		String exclusion = fToAdd.getValue();
        IWRBuildTargetElement.IWRBuildTargetFolder contextFolder = (IWRBuildTargetElement.IWRBuildTargetFolder) cont;
		// The pattern is stored exactly as typed, with no check that a matching folder exists.
		IWRBuildTargetElement.IWRVirtualBuildTargetFolder elemToAdd = WRProjectPropertyManager.createVirtualBuildTargetFolder(contextFolder, contextFolder, exclusion, true);
		// Existing exclusions are copied, the new entry is appended and the list is set back in
		// one call. A null list counts as empty.
		ArrayList<IWRBuildTargetElement> newChilds = new ArrayList<IWRBuildTargetElement>();
		List<IWRBuildTargetElement> childs =contextFolder.getExcludedRawChildren();
		if (childs != null) {
			// Elements' equals decides duplicates, so the same pattern added twice is rejected
			// without changing the folder.
			if (childs.contains(elemToAdd)) {
		    	reportError(callback, "Folder exclusion already exists.");
		    	return;
			}
			newChilds.addAll(childs);
		}
		newChilds.add(elemToAdd);
		contextFolder.setExcludedRawChildren(newChilds);

		try
		{
			WRResourcePropertyManager.getInstance().save(proj, null, null);
		}
		catch (CoreException e)
		{
			reportError(callback, e);
			return;
		}
		
		saveWorkspace();
		reportSuccess(callback,"");
	}
}
