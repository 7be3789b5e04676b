package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * The superclass of all command relating to the contents of a build target.
 */
public abstract class AbstractBuildTargetContentCommand extends
		AbstractCommandWithProject {

	/**
	 * @see com.belretec.pb.core.build.commands.AbstractCommandWithProject#requireBuildSpec()
	 */
	protected boolean requireBuildSpec() {
		// Content commands do not declare the buildspec parameter, so buildSpec stays null.
		return false;
	}

	/**
	 * @see com.belretec.pb.core.build.commands.AbstractCommandWithProject#isContextRequired()
	 */
	protected boolean isContextRequired() {
		// The context must be given, because contents are edited on a target or a virtual folder,
		// never on the whole project.
		return true;
	}

	/**
	 * @see com.belretec.pb.core.build.commands.AbstractCommandWithProject#declareParameters(com.belretec.shell.core.commands.CmdParameterFactory)
	 */
	protected void declareParameters(CmdParameterFactory factory) {
		// Subclass parameters are declared before the shared context and project parameters.
		declareModifyParameters(factory);
		super.declareParameters(factory);
	}

	/**
	 * A hook to create parameters used for modifying build contents. Called by
	 * this class's implementation of
	 * {@link #declareParameters(CmdParameterFactory)}.
	 */
	protected void declareModifyParameters(CmdParameterFactory factory) {
	}

	/**
	 * Checks if the context is appropriate for the command.
	 * 
	 * @param elem
	 *            the element expected to be a container
	 * @param callback
	 *            the callback used to report errors
	 * @return <code>true</code> if validation is success
	 * 
	 */
	protected boolean validateBuildContext(IWRBuildTargetElement elem,
			ICommand.DoneExecute callback) {

		if (!(elem instanceof IWRBuildTargetElement.IWRBuildTargetContainer)) {
			reportError(callback,
					"Invalid context specified, buildtarget or virtual folder required.");
			return false;
		}

		return true;
	}

	/**
	 * Check if the contents already contains an entry with the given name.
	 * 
	 * @param newName
	 *            the new name to be checked
	 * @param cont
	 *            the container to be checked
	 * @return <code>true</code> if the entry exists
	 */
	protected boolean checkIfAlreadyExists(String newName,
			IWRBuildTargetElement.IWRBuildTargetContainer cont) {
		// Null children are skipped, and a match on any child kind returns at once.
		Iterator<IWRBuildTargetElement> itChilds = cont.getRawChildren()
				.iterator();
		while (itChilds.hasNext()) {
			IWRBuildTargetElement elem = itChilds.next();
			if (elem == null) {
				continue;
			}
			if (elem instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
				// Folders and plain elements are compared on the last path segment of their
				// element name, for example "src/sub" on "sub"; other containers are compared on
				// the full name.
				Path fullName = new Path(elem.getElementName());
				if (newName.equals(fullName.lastSegment())) {
					return true;
				}
			} else if (elem instanceof IWRBuildTargetElement.IWRBuildTargetContainer) {
				if (newName.equals(elem.getElementName())) {
					return true;
				}
			} else {
				Path fullName = new Path(elem.getElementName());
				if (newName.equals(fullName.lastSegment())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Retrieve the context container, validate it and run
	 * executeTgtContentOperation.
	 * </p>
	 * 
	 * @see com.belretec.pb.core.build.commands.AbstractCommandWithProject#doExecute(com.belretec.shell.core.interfaces.ICommand.DoneExecute)
	 */
	public void doExecute(ICommand.DoneExecute callback) {

		// The managed build check runs before the existence checks, so it is given project even
		// when project is null.
		if (!isManagedBuildProject(callback, project)) {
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

		IWRBuild bld = WRBuildManager.getInstance().getBuild(project);
		if (bld == null) {
			reportError(callback, new StringBuilder("No build found for '")
					.append(project).append("'.").toString());
			return;
		}
		// The empty string is passed as the build spec name, and the call decides what that means.
		if (!bld.isManagedBuildSupportEnabled("")) {
			reportError(callback, "Managed build is not enabled.");
			return;
		}

		BuildContext buildContext = getBuildContext(project, bld, context);

		// A context that resolves to no element, or that could not be resolved at all, is reported
		// the same way.
		if (buildContext == null || buildContext.fElem == null) {
			reportError(callback, "No context specified.");
			return;
		}

		/* Validate the build context */
		if (!validateBuildContext(buildContext.fElem, callback)) {
			return;
		}

		// The cast holds because validateBuildContext has accepted only containers; an override
		// that accepts more would need this cast changed too.
		executeTgtContentOperation(
				(IWRBuildTargetElement.IWRBuildTargetContainer) buildContext.fElem,
				project, callback);
	}

	/**
	 * This method is called by this class's implementation of
	 * {@link #doExecute(ICommand.DoneExecute)}.
	 */
	public abstract void executeTgtContentOperation(
			IWRBuildTargetElement.IWRBuildTargetContainer tgtElem,
			IProject project, ICommand.DoneExecute callback);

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
		try {
			WRResourcePropertyManager.getInstance().save(proj, null, null);
		} catch (CoreException e) {
			reportError(callback, e);
			return false;
		}
		saveWorkspace();
		return true;
	}
}
