package com.belretec.pb.core.api.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Base class of the WR project natures. It keeps the project the nature is attached to and, when
 * the nature is configured or deconfigured, adds or removes the builder named by
 * {@link #getBuilderId()} in the project's build spec.
 *
 * @see org.eclipse.core.resources.IProjectNature
 */
public abstract class WRAbstractProjectNature implements IWRProjectNature {

	/** The project this nature belongs to; set by the platform before configure is called. */
	private IProject fProject;

	/**
	 * Returns the id of the builder this nature installs in the project's build spec.
	 *
	 * @return the builder id, or <code>null</code> if the nature installs no builder
	 */
	public abstract String getBuilderId();

	/**
	 * Adds the builder of this nature at the end of the project's build spec, unless there is no
	 * builder or the build spec already contains it.
	 *
	 * @throws CoreException if the project description cannot be read or written
	 */
	@Override
	public void configure() throws CoreException {
		// A null builder id means the nature installs no builder, so the project description is
		// neither read nor written.
		String builderId = getBuilderId();
		if (builderId == null) {
			return;
		}
		IProjectDescription description = fProject.getDescription();
		ICommand[] commands = description.getBuildSpec();
		// A builder that is already present returns early, so configuring twice never adds a
		// second entry.
		for (ICommand command : commands) {
			if (builderId.equals(command.getBuilderName())) {
				return;
			}
		}
		// The builder goes at the end of the spec: with two existing commands the new array has
		// length 3 and the builder sits at index 2.
		ICommand[] newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		ICommand command = description.newCommand();
		command.setBuilderName(builderId);
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		fProject.setDescription(description, null);
	}

	/**
	 * Removes every build spec entry of this nature's builder from the project. Nothing is written
	 * when there is no builder or the build spec does not contain it.
	 *
	 * @throws CoreException if the project description cannot be read or written
	 */
	@Override
	public void deconfigure() throws CoreException {
		String builderId = getBuilderId();
		if (builderId == null) {
			return;
		}
		IProjectDescription description = fProject.getDescription();
		ICommand[] commands = description.getBuildSpec();
		// Every entry with the builder's name is dropped, duplicates included; all other commands
		// keep their order.
		List<ICommand> kept = new ArrayList<ICommand>(commands.length);
		for (ICommand command : commands) {
			if (!builderId.equals(command.getBuilderName())) {
				kept.add(command);
			}
		}
		// The description is written only when something was removed, so deconfiguring a project
		// without the builder changes nothing.
		if (kept.size() != commands.length) {
			description.setBuildSpec(kept.toArray(new ICommand[kept.size()]));
			fProject.setDescription(description, null);
		}
	}

	/**
	 * Returns the project this nature belongs to.
	 *
	 * @return the project, or <code>null</code> before {@link #setProject(IProject)} was called
	 */
	@Override
	public IProject getProject() {
		return fProject;
	}

	/**
	 * Sets the project this nature belongs to.
	 *
	 * @param project the project
	 */
	@Override
	public void setProject(IProject project) {
		fProject = project;
	}
}
