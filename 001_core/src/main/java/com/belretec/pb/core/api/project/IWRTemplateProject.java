package com.belretec.pb.core.api.project;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Representation for a template project.
 * 
 */
public interface IWRTemplateProject {

	/**
	 * 
	 * @return name of the template project, never <code>null</code>. Name won't change
	 *         with user preferences (i.e. unlike the name, the display name
	 *         uses substituted parameters).
	 */
	public String getName();
	
	/**
	 * 
	 * @param prefix of the default project name, defined by user preference, 
	 * such that internal and external names may vary if this method is called or not.  
	 */
	public void setProjectPrefix(final String prefix);
	
	/**
	 * 
	 * @return the project display name used in the wizard window.
	 */
	public String getDisplayName();
	
	/**
	 * 
	 * @return the type of the template project. May be null.
	 */
	public String getProjectType();
	
	/**
	 * @return the workspace resource for the template project. Never <code>null</code>.
	 */
	public IProject getProject();
	
	/**
	 * 
	 * @return the file defining the template project. Never <code>null</code>.
	 */
	public File getPropertiesFile();
	
	/**
	 * Returns the file at the given name relative to the template project location.
	 * The returned file may not exist!
	 * @param pName the name of the file to return, relative to the template project
	 * @return the file at the given name, relative to the template project location
	 */
	public File getFile(final String pName);
	
	/**
	 * 
	 * @return the directory of the template project. Never <code>null</code>.
	 */
	public File getLocation();
	
	/**
	 * 
	 * @return the README file or <code>null</code>, if the file is missing.
	 */
	public String getReadme();
	
	/**
	 * 
	 * @return list of template plug-ins. May be of length 0 but never <code>null</code>.
	 */
	public String[] getDependencies();
	
	/**
	 * 
	 * @return list of sub-templates. May be of length 0 but never <code>null</code>.
	 */
	public IProject[] getSubProjects();
	
	/**
	 * Creates project folder and generates the content from the template's files.
	 * 
	 * @param pContainer the container to create the folder under. Never <code>null</code>.
	 * @param pMonitor the progress monitor. Never <code>null</code>. 
	 * @throws CoreException
	 */
	public void generate(final IContainer pContainer, final IProgressMonitor pMonitor) throws CoreException;
	
	/**
	 * Handles the slots of the given project.
	 * 
	 * @param pProject the project
	 * @return the result of handling the slots
	 */
	public boolean handleSlots(final IProject pProject);

	/**
	 * 
	 * @return the targets to build.
	 * @see #getParameters()
	 * @see #setArguments(Map)
	 */
	public String getTargetsToBuild();
	
	/**
	 * 
	 * @return if the template project contains a command to be run in the shell after creation. 
	 * 
	 * @see #getParameters()
	 * @see #setArguments(Map)
	 */
	public boolean hasCommand();
	
	/**
	 * 
	 * @return the root parameter group, which contains all parameters. If empty,
	 *            returns an empty group.
	 * @throws WRTemplateProjectException
	 */
	public IWRTemplateProjectParameterGroup getParameters() throws WRTemplateProjectException;

	/**
	 * Initializes the argument values before creating the project.
	 * 
	 * @param map name/ value map with argument values
	 * @see #getParameters()
	 * @see #hasCommand()
	 */
	public void setArguments(final Map<String, String> map);
	
	/**
	 * Returns the value that a parameter will be substituted with.
	 * 
	 * @param parameter
	 *            the parameter. Never <code>null</code>.
	 * @return the value
	 */
	public String getValue(final IWRTemplateProjectParameter parameter);
	
	/**
	 * 
	 * @return the resolved command that will be executed after creating the project.
	 * @throws WRTemplateProjectException
	 * 
	 * @see #hasCommand()
	 * @see #getParameters()
	 * @see #setArguments(Map)
	 */
	public String getResolvedCommand() throws WRTemplateProjectException;
	
}
