package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class WRBuildTargetReference extends WRBuildTargetElement implements IWRBuildTargetElement.IWRBuildTargetReference
{
    public WRBuildTargetReference(IWRBuildTargetElement parent, String name)
    {
        super(parent.getProject(), parent, name);
    }

    @Override
    public String toString()
    {
        return "BuildTarget Reference - " + fName;
    }

    /**
     * Resolves the referenced resource from the workspace root:
     * <ul>
     * <li> If the path has more than two segments, only its first segment is looked up. </li>
     * <li> Otherwise, the path without its last segment is looked up. </li>
     * </ul>
     * A resource that no longer exists is discarded.
     */
    @Override
    public IResource getResource()
    {
        // Resolved only once and cached; the existence check below lets it resolve again after
        // deletion.
        if (fResource == null && getProject() != null && fParent != null && fName != null && fName.length() > 0)
        {
            Path toSearch = new Path(fName);
            // For more than two segments, only the first segment (usually the project) is kept;
            // otherwise just the last segment is dropped.
            if (toSearch.segmentCount() > 2)
                fResource = ResourcesPlugin.getWorkspace().getRoot().findMember(toSearch.removeLastSegments(toSearch.segmentCount() - 1));
            else
                fResource = ResourcesPlugin.getWorkspace().getRoot().findMember(toSearch.removeLastSegments(1));
        }

        if (fResource != null && !fResource.exists())
            fResource = null;

        return fResource;
    }
}
