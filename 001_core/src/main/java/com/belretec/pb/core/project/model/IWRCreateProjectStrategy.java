package com.belretec.pb.core.project.model;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

//Allows plugins to insert miscellaneous actions to a project after it is created.
public interface IWRCreateProjectStrategy {

	/**
	 * Called after a project is created so a plugin can add its own steps; errors are reported as
	 * InvocationTargetException.
	 */
	public void perform(IProject project, IProgressMonitor monitor) throws InvocationTargetException ;

}
