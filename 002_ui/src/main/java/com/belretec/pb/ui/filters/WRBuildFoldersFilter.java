/*
 * Hides folders in a viewer when they are build redirection directories or, for folders sitting
 * directly under a project, when the project's platform type reports them as its build output
 * directory; every other element stays visible.
 */
package com.belretec.pb.ui.filters;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter for hiding the build folders
 */
public class WRBuildFoldersFilter extends ViewerFilter
{
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        // Only folders can be hidden; files, projects and other elements always fall through to
        // true.
        if (element instanceof IFolder)
        {
            if (WRBuildManager.getInstance().isRedirectionDirectory((IFolder) element))
            {
                return false;
            }
            
            // Check if it matches the platform's build output directory
            if (((IFolder) element).getParent() instanceof IProject)
            {
                // The platform comes from the owning project's properties; a project with no
                // platform keeps all its top-level folders visible.
                IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(((IFolder) element).getProject());
                if (platform != null)
                {
                    String platformSubType = platform.getSubType();
                    WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);
                    // An unrecognised platform subtype yields no platform type, so the folder is
                    // shown.
                    if (platformType != null)
                    {
                        // The platform type decides from the project type whether this folder
                        // holds build output.
                        if (platformType.isBuildOutputDirectory(WRProjectPropertyManager
                                .getInstance().getProjectType(((IFolder) element).getProject()), (IFolder) element))
                        {
                            return false;
                        }
                    }
                }
            }
        }
        
        return true;
    }
}
