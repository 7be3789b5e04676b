/*
 * Adds one file to a build target container and saves the target project's properties. The file
 * comes from the target's own project or from another project named by -fromProject. A relative
 * path is resolved against the source project's location. The resource must exist, must not clash
 * by name with an existing entry and must be a file before it is added.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.resources.core.util.Utils;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BuildTargetAddFileCommand extends AbstractBuildTargetContentCommand
{
	private CmdParameter fToAdd;
	private CmdParameter fFromProject;

	@Override
    protected void declareModifyParameters(CmdParameterFactory paramFactory)
	{
		fToAdd = paramFactory.wildcard("< file>", true,"path of file to add");
		fFromProject = paramFactory.option("-fromProject","<name>",false,"add content from specified project");
	}

	@Override
    public void executeTgtContentOperation(IWRBuildTargetElement.IWRBuildTargetContainer cont, IProject proj, ICommand.DoneExecute callback) 
	{
		// srcProj only decides where the file and relative paths come from. The properties saved
		// at the end are those of proj.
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
		if (!toAdd.isAbsolute()) {
			// A relative path is appended to the project's location on disk, so "src/main.c" in a
			// project at /ws/app becomes /ws/app/src/main.c. An absolute path is used as given.
			toAdd = srcProj.getLocation().append(toAdd);
		}
		IResource resToAdd = Utils.getResource(toAdd);
		if (resToAdd == null)
		{
			reportError(callback, "Content '" + toAdd + "' not found.");
			return;
		}
		
		// The duplicate test compares only the last segment, so a second main.c from another
		// folder is also rejected. This test runs before the file-type check.
		if (checkIfAlreadyExists(toAdd.lastSegment(), cont))
		{
			reportError(callback, "Content already exists.");
			return;
		}
		
		// A folder or project path reaches this point but is refused here, so nothing is added for
		// it.
		if (resToAdd instanceof IFile)
		{
			IWRBuildTargetElement elemToAdd = WRProjectPropertyManager.createBuildTargetFile(cont, resToAdd);
			cont.addContents(elemToAdd);
		}
		else
		{
			reportError(callback, "Content '" + toAdd + "' is not a file.");
			return;
		}
		
		// The save runs only after the element is attached, and a failure skips the workspace
		// save.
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
