/* Stand-in for the vendor's resources plug-in's Utils: helpers for workspace resources and paths. */
package com.belretec.resources.core.util;

import java.io.File;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;

/**
 * Helpers for workspace resources and paths.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Adapts an object to a type: the object itself if it is one, else its own or a registered
	 * adapter.
	 *
	 * @param object the object to adapt, may be null
	 * @param type the type to adapt to, may be null
	 * @return the adapter, or null if there is none
	 */
	public static Object getAdapter(Object object, Class<?> type) {
		return object == null || type == null ? null : Adapters.adapt(object, type);
	}

	/**
	 * Returns the last name of a file or directory.
	 *
	 * @param file the file or directory
	 * @return its name
	 */
	public static String getBase(File file) {
		return file.getName();
	}

	/**
	 * Returns the workspace project located at a file system location.
	 *
	 * @param location the absolute location
	 * @param openOnly true to consider open projects only
	 * @return the project, or null if no project is located there
	 */
	public static IProject getProject(IPath location, boolean openOnly) {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if ((!openOnly || project.isOpen()) && location.equals(project.getLocation())) {
				return project;
			}
		}
		return null;
	}

	/**
	 * Returns the existing workspace resource at a file system location. For a location mapped by
	 * several resources (linked resources, nested projects) the one with the shortest workspace
	 * path is returned.
	 *
	 * @param location the absolute location, or null (as a command's unresolved path is)
	 * @return the resource (project, folder or file), or null if none exists there
	 */
	public static IResource getResource(IPath location) {
		if (location == null) {
			return null;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource[] candidates;
		if (location.toFile().isDirectory()) {
			IContainer[] containers = root.findContainersForLocationURI(URIUtil.toURI(location));
			candidates = containers;
		} else {
			IFile[] files = root.findFilesForLocationURI(URIUtil.toURI(location));
			candidates = files;
		}
		for (IResource candidate : candidates) {
			if (candidate.getType() != IResource.ROOT && candidate.exists()) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Converts backslashes to forward slashes.
	 *
	 * @param path the path, may be null
	 * @return the converted path, or null
	 */
	public static String slashify(String path) {
		return path == null ? null : path.replace('\\', '/');
	}
}
