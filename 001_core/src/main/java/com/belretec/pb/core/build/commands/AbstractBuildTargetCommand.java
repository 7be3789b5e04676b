package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This command is an abstract super class for build target commands.
 */
public abstract class AbstractBuildTargetCommand extends AbstractProjectCommand {
	private CmdParameter fProject;
	private CmdParameter fTarget;

	/**
	 * Declares the build target and project parameters after calling the hook
	 * {@link #declareModifyParameters(CmdParameterFactory)}.
	 */
	protected void declareParameters(CmdParameterFactory factory) {
		// The -buildtarget option is required, so the target name is always set when execute runs.
		declareModifyParameters(factory);
		fTarget = factory.option("-buildtarget", "<name>", true,
				"the name of the build target");
		fProject = declareProject(factory, false);
	}

	/**
	 * A hook to create parameters used for modifying build contents. Called by
	 * this class's implementation of
	 * {@link #declareParameters(CmdParameterFactory)}.
	 */
	protected void declareModifyParameters(CmdParameterFactory factory) {
	}

	public void execute(ICommand.DoneExecute callback) {

		String target = fTarget.getValue();

		IProject project = getProject();
		String projectPath = fProject.getValue();
		if (projectPath != null) {
			setPath(projectPath, true, true);
			project = getProject();
			if (project == null) {
				project = getProject(projectPath);
			}
		}
		if (project == null && projectPath == null) {
			reportError(callback, "No project specified.");
			return;
		}

		if (project == null || !project.exists()) {
			reportError(callback, "Project does not exist.");
			return;
		}
		if (!project.isOpen()) {
			reportError(callback, "Project is not open.");
			return;
		}

		IWRBuildTargetElement.IWRBuildTarget tgt = null;
		Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = (WRProjectPropertyManager
				.getInstance().getBuildTargets(project)).iterator();
		// Target names are compared exactly, and the first match is used.
		while (itTargets.hasNext() && tgt == null) {
			IWRBuildTargetElement.IWRBuildTarget buildTarget = itTargets.next();
			if (buildTarget.getName().equals(target)) {
				tgt = buildTarget;
			}
		}
		if (tgt == null) {
			reportError(callback, "Buildtarget not found.");
			return;
		}

		executeTgtOperation(tgt, project, callback);
	}

	/**
	 * This method is called by this class's implementation of
	 * {@link #execute(ICommand.DoneExecute)}.
	 */
	public abstract void executeTgtOperation(
			IWRBuildTargetElement.IWRBuildTarget target, IProject project,
			ICommand.DoneExecute callback);

	/**
	 * Saves the project properties and the workspace.
	 * 
	 * @param proj
	 *            the build project
	 * @param callback
	 *            the callback used to report errors
	 * @return <code>true</code> if saving succeeded
	 */
	protected boolean saveProjectAndWs(IProject proj, ICommand.DoneExecute callback) {
		// Unlike the build action commands, only resource properties are saved here, not build
		// info.
		try {
			WRResourcePropertyManager.getInstance().save(proj, null, null);
		} catch (CoreException e) {
			reportError(callback, e);
			return false;
		}
		// The workspace is saved only after the properties were saved without error.
		saveWorkspace();
		return true;
	}
}
