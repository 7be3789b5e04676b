package com.belretec.pb.core.project.commands;

import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class implements a RefreshProject command.
 */
public class RefreshProjectCommand extends AbstractProjectCommand {
	// Command arguments.
	private CmdParameter fResource;

	/**
	 * Adds option bit 2 to the inherited license options for this command.
	 */
	@Override
	protected int getLicenseOptions() {
		return super.getLicenseOptions() | 2;
	}

	/**
	 * Declare the command parameters.
	 * 
	 * @param paramFactory
	 *            The parameter factory to add the parameters to.
	 */
	protected void declareParameters(CmdParameterFactory paramFactory) {
		fResource = paramFactory
				.parameter(
						"<resource>",
						false,
						"the name or directory of the resource, defaults to the current working directory, or the whole workspace");
	}

	/**
	 * Execute the command and return any result via the callback method.
	 * 
	 * @param doneCallback
	 *            The callback to be called on exit.
	 */
	public void execute(ICommand.DoneExecute doneCallback) {
		// The default is the current container, or the whole workspace root when there is none.
		IResource resource = getContainer();
		if (resource == null) {
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}
		if (fResource.hasValue()) {
			String path = fResource.getValue();
			setPath(path, true, true);
			resource = getResource();
			// A name that does not resolve as a path is looked up as a project name.
			if (resource == null) {
				resource = getProject(path);
			}
		}
		if ((resource == null) || !resource.exists()) {
			reportError(doneCallback, "Resource does not exist.");
		} else if ((resource.getProject() != null)
				&& !resource.getProject().isOpen()) {
			reportError(doneCallback, "Project is not open.");
		} else {
			try {
				resource.refreshLocal(IResource.DEPTH_INFINITE,
						new NullProgressMonitor());
				saveWorkspace();
				reportSuccess(doneCallback, ""); //$NON-NLS-1$
			} catch (CoreException e) {
				reportError(doneCallback, e);
			}
		}
	}
}
