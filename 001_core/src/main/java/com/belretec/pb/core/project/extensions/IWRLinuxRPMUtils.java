/*
 * Declares one project-level query that returns a list of strings, takes a progress monitor, and
 * wraps failures in InvocationTargetException.
 */
package com.belretec.pb.core.project.extensions;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWRLinuxRPMUtils
{

	List<String>getRPMContentList(IProgressMonitor monitor, final IProject project)
			throws InvocationTargetException;
		
	
	}
