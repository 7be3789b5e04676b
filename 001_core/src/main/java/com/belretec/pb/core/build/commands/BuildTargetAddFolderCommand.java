/*
 * Adds a folder, or a whole project, to a build target container and saves the target project's
 * properties. The content comes from the target's project or from the one named by -fromProject.
 * Path resolution, the existence check and the name duplicate check run before the type check. The
 * -nonRecursive flag turns off recursion for the new folder element.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.resources.core.util.Utils;
import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BuildTargetAddFolderCommand extends AbstractBuildTargetContentCommand
{
	private CmdParameter fToAdd;
	private CmdFlag fNonRecursive;
	private CmdParameter fFromProject;

	@Override
    protected void declareModifyParameters(CmdParameterFactory paramFactory)
	{
		fToAdd = paramFactory.wildcard("<folder>", true,"path of folder to add");
		fNonRecursive = paramFactory.flag("-nonRecursive","add folder non recursive");
		fFromProject = paramFactory.option("-fromProject","<name>",false,"add content from specified project");
	}

	@Override
    public void executeTgtContentOperation(IWRBuildTargetElement.IWRBuildTargetContainer cont, IProject proj, ICommand.DoneExecute callback) 
	{
		// srcProj only locates the content. The save at the end is done for proj.
		IProject srcProj = proj;
        String fromProj = fFromProject.getValue();
        if (fromProj != null) {
            srcProj = getProject(fromProj);
            if (srcProj == null) {
                reportError(callback, "Project '" + fromProj + "' not found.");
                return;
            }
        }
        IPath toAdd = new Path(fToAdd.getValue());	
        // A relative path resolves against the source project's location on disk, so "drivers" in
        // a project at /ws/bsp becomes /ws/bsp/drivers.
        if (!toAdd.isAbsolute()) {
            toAdd = srcProj.getLocation().append(toAdd);
        }
		IResource resToAdd = Utils.getResource(toAdd);
		if (resToAdd == null)
		{
			reportError(callback, "Content '" + toAdd + "' not found.");
			return;
		}
		
		// Only the last segment is compared, so a "src" folder from any location clashes with an
		// existing "src" entry.
		if (checkIfAlreadyExists(toAdd.lastSegment(), cont))
		{
			reportError(callback, "Content already exists.");
			return;
		}
		
		// A project counts as a folder here, so a project's root can be added as content.
		if (resToAdd instanceof IFolder == false &&
		    resToAdd instanceof IProject == false)
		{
			reportError(callback, "Content '" + toAdd + "' is not a folder.");
			return;
		}
		
		// The flag is negative, so it is inverted: when it is absent, the folder is added
		// recursively.
		boolean bRecursive = !fNonRecursive.getValue();
		IWRBuildTargetElement elemToAdd = WRProjectPropertyManager.createBuildTargetFolder(cont, resToAdd, bRecursive);
		cont.addContents(elemToAdd);
		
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
