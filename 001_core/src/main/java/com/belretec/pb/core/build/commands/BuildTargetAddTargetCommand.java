/*
 * Adds a reference to a named build target into another build target and saves the target
 * project's properties. The referenced target lives in the same project or in one given by
 * -fromProject. Checks run in order: the source project exists, the context is a build target, the
 * two projects are compatible, the named target exists in the source, and its tool allows passing.
 * The reference is stored as a path made of the source project's full path and the target's name.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class BuildTargetAddTargetCommand extends AbstractBuildTargetContentCommand
{
	private CmdParameter fToAdd;
	private CmdParameter fFromProject;

	@Override
    protected void declareModifyParameters(CmdParameterFactory paramFactory)
	{
		fToAdd = paramFactory.wildcard("<buildtarget>", true,"buildtarget to add");
		fFromProject = paramFactory.option("-fromProject","<name>",false,"add content from specified project");
	}

	@Override
    public void executeTgtContentOperation(IWRBuildTargetElement.IWRBuildTargetContainer cont, IProject proj, ICommand.DoneExecute callback) 
	{
		IProject srcProj = proj;
        String fromProj = fFromProject.getValue();
        if (fromProj != null) {
            srcProj = getProject(fromProj);
            if (srcProj == null) {
                reportError(callback, "Project '" + fromProj + "' not found.");
                return;
            }
        }
		// References can only go directly into a build target, not into folders or other
		// containers.
		if (!(cont instanceof IWRBuildTargetElement.IWRBuildTarget))
		{
			reportError(callback, "Build targets can only be added to build targets.");
			return;
		}
		boolean prjMatch = false;
		IWRInstallRegistry.IWRPlatform prjPlatform = WRProjectPropertyManager.getInstance().getPlatform(proj);
		IWRInstallRegistry.IWRPlatform srcPlatform = WRProjectPropertyManager.getInstance().getPlatform(srcProj);
		String prjType = WRProjectPropertyManager.getInstance().getProjectType(proj);
		String srcType = WRProjectPropertyManager.getInstance().getProjectType(srcProj);
		// Platforms are compared by identity, so both must be the same object or both null. A null
		// type on the target project never matches.
		if (srcPlatform == prjPlatform && prjType != null)
		{
			// A null source project type never matches a set target type.
			if (prjType.equals(srcType)) {
				prjMatch = true;
			} else if (prjPlatform != null && srcType != null) {
				// the platform type decides whether differing project types may reference each other
				String platformSubType = prjPlatform.getSubType();
		        WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);
		        // An unknown platform subtype leaves prjMatch false, which rejects the reference.
		        if (platformType != null)
		        	prjMatch = platformType.canAddTargetReferences(prjType,srcType);
			}
		}
		if (!prjMatch)
		{
			reportError(callback, "Project types don't match or prohibit adding build targets.");
			return;
		}

		// find target container
        IWRBuildTargetElement.IWRBuildTargetContainer tgtRef = findElement(srcProj, fToAdd.getValue(), callback);
        if (tgtRef == null) {
            return;
        }
        // check tool
        String buildTool = tgtRef.getBuildToolName();
        // A null or empty tool name, which is how UserDefined targets are stored, skips the check.
        // A named tool must exist in the source project's build and be target-passable.
        if (buildTool != null && buildTool.length() > 0) {
	        IWRBuild srcBuild = WRBuildManager.getInstance().getBuild(srcProj);
	        IWRBuildInterfaces.IBuildTool tgtTool = srcBuild.getBuildInfo().fetchBuildTool(buildTool);
	        if (tgtTool==null || !tgtTool.isTargetPassAble()) {
	            reportError(callback, "Specified build target cannot be added.");
	            return;
	        }
        }
		// add buildtarget reference
		IWRBuildTargetElement elemToAdd = WRProjectPropertyManager.createBuildTargetReference(cont, srcProj.getFullPath().append(tgtRef.getElementName()).toString());
	    // Duplicates are detected by addContents returning false, not by a name check beforehand.
	    if (!cont.addContents(elemToAdd)) {
	    	reportError(callback, "Content already exists.");
	    	return;
	    }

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

    /**
     * Looks up a build target by name in proj, returning the first case-sensitive match. When
     * nothing matches, it reports "Buildtarget not found." on the callback itself and returns
     * null, so callers only need to stop.
     */
    protected IWRBuildTargetElement.IWRBuildTargetContainer findElement(IProject proj, String targetName,
            ICommand.DoneExecute callback) {
        IWRBuildTargetElement.IWRBuildTargetContainer tgt = null;
        Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(proj).iterator();
        while (itTargets.hasNext() && tgt == null) {
            IWRBuildTargetElement.IWRBuildTarget buildTarget = itTargets.next();
            if (buildTarget.getName().equals(targetName)) {
                tgt = buildTarget;
            }
        }
		if (tgt == null) {
            reportError(callback, "Buildtarget not found.");
            return null;
		}
        return tgt;
    }
}
