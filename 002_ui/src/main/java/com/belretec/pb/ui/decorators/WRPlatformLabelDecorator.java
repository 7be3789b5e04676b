package com.belretec.pb.ui.decorators;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;

/**
 * Appends platform, optional version and project type to an open project's label, for example " (P
 * 1.0 T)", or " (P T)" when no version is stored.
 */
public class WRPlatformLabelDecorator implements ILabelDecorator, ILightweightLabelDecorator {
	
	
	// Properties file stored in project/_build that we gather information from
	private static final String WORKBENCH_PROPERTIES_FILE = ".workbench.properties";
	
	// Attribute in properties file
	private static final String PLATFORM_VERSION_KEY = "PLATFORM_VERSION";


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image,
	 *      java.lang.Object)
	 */
	public Image decorateImage(Image image, Object element) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String,
	 *      java.lang.Object)
	 */
	public String decorateText(String text, Object element) {

		IResource res = null; // The IResource we're going to add decoration to

		// Grab IResource however we can
		if (element instanceof IResource) {
			res = (IResource) element;
		} else
			if (element instanceof IAdaptable) {
				// getAdapter may return null, which leaves res null and the text unchanged.
				res = ((IAdaptable) element).getAdapter(IResource.class);
			}

		// Nothing to decorate without a resource
		if (res == null) {
			return text;
		} else
			if (res instanceof IProject) {
				try {
					// its open! go
					IProject project = ((IProject) res);
					if (project.isOpen()) {
						String platformText = WRProjectPropertyManager.getInstance().getPlatformDisplayName(project);
						String projectType = WRProjectPropertyManager.getInstance().getProjectType(project);
						// A suffix needs a non-empty platform name, a non-null project type and a
						// non-empty type display name.
						if (platformText != null && platformText.length() != 0 && projectType != null) {
							String projectText = 
								WRProjectPropertyManager.getInstance().getProjectTypeDisplayName(project);
							if (projectText != null && projectText.length() != 0) {
								// An empty project type only passes when the project carries the
								// core nature.
								if (!projectType.equals("") ||
								project.hasNature("com.belretec.ide.core.wrcorenature")) {
									// The properties file is read from disk each time a label is
									// decorated.
									Properties workbenchProperties = getWorkbenchProperties(project);
									String versionString = workbenchProperties.getProperty(PLATFORM_VERSION_KEY);

									text += versionString == null || versionString.length() == 0 ? String.format(" (%s %s)",
											platformText, projectText) : String.format(" (%s %s %s)", platformText,
											versionString, projectText);
								}
							}
						}
					}
					// A closed project, or one failing the checks, keeps its text as is; a
					// CoreException from hasNature ends up at the same result.
					return text;
				} catch (CoreException e) {
				}
			}

		return text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ILightweightLabelDecorator#decorate(java.lang.Object,
	 * org.eclipse.jface.viewers.IDecoration)
	 */
	public void decorate(Object element, IDecoration decoration) {
		// Decorating an empty string leaves only the suffix, which is then added to the label.
		String text = decorateText("", element);
		// Nothing is added when there is no suffix, so undecorated elements get no empty suffix.
		if (null == text || text.length() == 0) {
			return;
		}
		decoration.addSuffix(text);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Loads the project workbench.properties file if it can.
	 * 
	 * @param project
	 *            Project to get workbench.properties file from within _build directory.
	 * @return Properties class, which will be empty if it was unsuccessful in looking for project.
	 */
	private Properties getWorkbenchProperties(IProject project) {
		Properties p = new Properties();
		InputStream is = null;
		if (project != null)
			try {
				IPath projectLocationPath = project.getLocation();
				if (projectLocationPath != null) {
					// The folder is the project location with "_build" appended to its name, so it
					// sits beside the project folder, not inside it.
					File f = new File(new File(projectLocationPath.removeTrailingSeparator() + "_build"),
					WORKBENCH_PROPERTIES_FILE);
					if (f.exists()) {
						is = new FileInputStream(f);
						// A missing file or a read error leaves p empty, and the caller then shows
						// no version.
						p.load(is);
					}
				}
			} catch (IOException e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		return p;
	}
}
