/*
 * Adds an empty, named virtual folder to a build target container, rejecting a name already
 * present there, and then saves the project's properties.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class BuildTargetAddVirtualFolderCommand extends AbstractBuildTargetContentCommand
{
	private CmdParameter fToAdd;

	@Override
    protected void declareModifyParameters(CmdParameterFactory paramFactory)
	{
		fToAdd = paramFactory.wildcard("<name>", true,"name of virtual folder to add");
	}

	@Override
    public void executeTgtContentOperation(IWRBuildTargetElement.IWRBuildTargetContainer cont, IProject proj, ICommand.DoneExecute callback) 
	{
		// The name is checked as given, the same way the file and folder commands check a
		// resource's last segment.
		if (checkIfAlreadyExists(fToAdd.getValue(), cont)) 
		{
			reportError(callback, "Content already exists.");
			return;
		}
		
		// Both proj and cont go to the factory, but the element becomes part of cont only through
		// the addContents call that follows.
		IWRBuildTargetElement elemToAdd = WRProjectPropertyManager.createBuildTargetContainer(proj, cont, fToAdd.getValue());
		cont.addContents(elemToAdd);
		
		// A failed save reports the exception and skips the workspace save.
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
