/*
 * Resolves a project's root directory from the root_dir entry of its wrlinux map attribute. A
 * missing entry or an unreadable attribute yields null.
 */
package com.belretec.pb.ui.internal;

import com.belretec.pb.core.api.project.WRResourcePropertyManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class IWRLinuxConstantsExport {
	public static final String WRLINUX_SLOT = "wrlinux"; //$NON-NLS-1$ 
	public static final String ROOT_DIR_SLOT = "root_dir"; //$NON-NLS-1$
	
	public static IPath getProjectRootDir(IProject project) {
		String rootDir = null;
		
		try {
			Map wrlinuxMap = WRResourcePropertyManager.getInstance().
					getAttributes(project).getMapAttribute(WRLINUX_SLOT, new HashMap());
			rootDir = (String) wrlinuxMap.get(ROOT_DIR_SLOT);
			if (rootDir == null)
				return null;
			IPath rootDirPath = new Path(rootDir);
			if (rootDirPath.isAbsolute())
				return rootDirPath;
			// A relative value is resolved against the directory containing the project, e.g.
			// project at /ws/proj with root_dir linux gives /ws/linux.
			return project.getLocation().removeLastSegments(1).append(rootDirPath);
		} catch (CoreException e) {
			// skip if cannot get property
		}

		return null;
	}
}
