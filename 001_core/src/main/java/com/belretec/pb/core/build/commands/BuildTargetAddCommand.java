/*
 * Creates a new named build target in a project from the command line and saves the project's
 * build properties. execute first resolves the project, using the project parameter when one is
 * given. It then rejects, in this order, a missing or closed project, an invalid or already used
 * target name and an unknown tool, each with an error and an early return. The tool decides
 * whether the target is passable, and "UserDefined" is stored as no tool at all. After the target
 * is added, the properties are saved, then the workspace, and then success is reported.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.resources.core.validators.WRBuildNameValidator;
import com.belretec.shell.core.commands.CmdFlag;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class BuildTargetAddCommand extends AbstractProjectCommand
{
	private CmdParameter fTarget;
	private CmdParameter fTool;
	private CmdFlag fDefaultContent;
	private CmdParameter fProject;

	/**
	 * Registers a required target name, a required -tool option, the -defaultContent flag and an
	 * optional project parameter; execute reads their values through the four fields.
	 */
	@Override
    protected void declareParameters(CmdParameterFactory paramFactory)
	{
		fTarget = paramFactory.wildcard("<buildtarget>", true, "the name of the build target");
		fTool = paramFactory.option("-tool","<name>",true,"the name of the build tool");
		fDefaultContent = paramFactory.flag("-defaultContent","create build target using default content");
		fProject = declareProject(paramFactory, false);
	}

	@Override
    public void execute(ICommand.DoneExecute callback) 
	{
		final String target = fTarget.getValue();
		String tool = fTool.getValue();
		
		// Starts from the command's current project. A given project path replaces it, first
		// through setPath, and if that yields nothing, by looking the path up directly.
		IProject project = getProject();
		final String projectPath = fProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		// With no current project and no path, nothing can be resolved. A path that resolves to
		// nothing falls through to the "does not exist" error below.
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}

		if (project == null || !project.exists()) 
		{
			reportError(callback, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) 
		{
			reportError(callback, "Project is not open.");
			return;
		}
		IStatus status = WRBuildNameValidator.validateBuildName(target);
		if (!status.isOK()) 
		{
			reportError(callback, status.getMessage());
			return;
		}
		IWRBuildTargetElement.IWRBuildTarget tgt = null;
		// First-match scan over the project's targets. String.equals makes the comparison case
		// sensitive, so "Debug" and "debug" count as different targets.
		Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(project).iterator();
		while (itTargets.hasNext() && tgt == null) 
		{
			IWRBuildTargetElement.IWRBuildTarget buildTarget = itTargets.next();
			if (buildTarget.getName().equals(target)) 
			{
				tgt = buildTarget;
			}
		}
		if (tgt != null)
		{
			reportError(callback, "Buildtarget already exists.");
			return;
		}
		boolean bPassTarget = false;
		// "UserDefined" is a reserved tool name: it skips tool validation, keeps bPassTarget false
		// and stores a null tool. When the project has no build, any other tool name is accepted
		// unchecked, and bPassTarget stays false.
		if (!tool.equals("UserDefined"))
		{
			IWRBuild build =  WRBuildManager.getInstance().getBuild(project);
			if (build != null)
			{
				IWRBuildInterfaces.IBuildInfo buildInfo = build.getBuildInfo();
				IWRBuildInterfaces.IBuildTool buildTool = buildInfo.fetchBuildTool(tool);
				if (buildTool == null) 
				{
					String[] buildTools = buildInfo.keysBuildTool();
					reportError(callback, "Invalid build tool " + tool + " - valid are " + Arrays.asList(buildTools).toString()+", UserDefined.");
					return;
				}
				bPassTarget = buildTool.isTargetPassAble();
			}
			
		}
		else
			tool = null;
		
		// For image projects the third argument gets a "target_" prefix, so target "kernel" passes
		// "target_kernel". Other project types pass the name unchanged.
		if (WRProjectPropertyManager.getInstance().getProjectType(project).equals("VxWorksImageProject")) // image target
		{
			tgt = WRProjectPropertyManager.getInstance().addBuildTarget(project, target, "target_"+target, tool, bPassTarget);
		}
		else
		{
			tgt = WRProjectPropertyManager.getInstance().addBuildTarget(project, target, target, tool, bPassTarget);
		}
		
		// Default content, a recursive folder element for the whole project, is added only when
		// the flag is set and a real tool was given. A UserDefined target stays empty.
		if (tgt != null && fDefaultContent.getValue() && tool != null)
		{
			IWRBuildTargetElement.IWRBuildTargetFolder newItem = WRProjectPropertyManager.createBuildTargetFolder(tgt, project, true);
			tgt.addContents(newItem);
		}
		
		// If the property save fails, the exception is reported and the workspace save and success
		// report are skipped.
		try 
		{
			WRResourcePropertyManager.getInstance().save(project, null, null);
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
