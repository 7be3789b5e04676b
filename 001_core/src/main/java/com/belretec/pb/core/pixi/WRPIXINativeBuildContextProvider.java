/*
 * Serves build-context queries for projects on the platform that checkPlatform matches as
 * "Native". initialize loads a mapping XML shipped inside the core plugin bundle and passes it to
 * the inherited parseMapping. The query methods first check the platform, either the one passed in
 * or the project's own, then delegate to inherited helpers. Otherwise they return null or false.
 */
package com.belretec.pb.core.pixi;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.WRPIXIAbstractBuildContextProvider;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager.WRBUILDCONTEXTSLOT;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;

public class WRPIXINativeBuildContextProvider extends WRPIXIAbstractBuildContextProvider
{
	@Override
    protected void initialize()
	{
        File infoFile = null;
		try
		{
	        // FileLocator turns the bundle entry into a local file path; an IOException ends
	        // initialization with no mapping parsed.
	        infoFile = new File(FileLocator.toFileURL(CorePBPlugin.getDefault().getBundle().getEntry("WRPIXI/WRPIXINativeBuildContextMapping.xml")).getFile());
		} catch (IOException e)
		{
			return;
		}

        if (infoFile.exists())
        {
            // parseMapping runs only on a successfully read Document, so an unreadable file leaves
            // the mapping empty.
            Document d = WRPIXIBuildContextManager.getInstance().readInfo(infoFile);
            if (d != null)
            {
                parseMapping(d);
            }
        }
	}

	@Override
    public boolean pathBelongsToBuild(IProject project, IPath image)
	{
		// Null inputs return false before any platform lookup.
		if (project == null || image == null) return false;

		WRProjectPropertyManager p = WRProjectPropertyManager.getInstance();

		IWRPlatform pl = p.getPlatform(project);

		if (checkPlatform(pl, "Native"))
		{
	        // For a Native project, the path belongs to the build only when it lies inside that
	        // project.
	        return WRPIXIBuildContextManager.pathResidesInProject(project, image);
		}

		return false;
	}

	@Override
    public WRPIXIBuildContextManager.WRPIXIBuildContext getBuildContext(IProject project, IPath image)
	{
		// This provider never supplies a build context, even for Native projects.
		return null;
	}

	@Override
    public String getNormalizedString(IWRPlatform platform, WRBUILDCONTEXTSLOT slot, String specificString)
	{
		if (checkPlatform(platform, "Native"))
		{
			// Delegates to the inherited slot-only overload, which uses the mapping loaded in
			// initialize.
			return getNormalizedString(slot, specificString);
		}

		return null;
	}

	@Override
    public String getSpecificString(IWRPlatform platform, WRBUILDCONTEXTSLOT slot, String normalizedString)
	{
		if (checkPlatform(platform, "Native"))
		{
			return getSpecificString(slot, normalizedString);
		}

		return null;
	}

	@Override
    public String getBSP(IProject project, IPath image)
	{
		return null;
	}

	@Override
    public String getCPU(IProject project, IPath image)
	{
		return null;
	}

	@Override
    public Map<String, IPath> getAllTargetsOutputPath(IProject project, boolean bAbsolute)
	{
		// Callers get null both for a null project and for a project on another platform.
		if (project == null) return null;

		WRProjectPropertyManager p = WRProjectPropertyManager.getInstance();

		IWRPlatform pl = p.getPlatform(project);

		if (checkPlatform(pl, "Native"))
		{
			return doGetAllTargetsOutputPath(project, bAbsolute);
		}

		return null;
	}

	@Override
    public IPath getTargetOutputPath(IProject project, String target, boolean bAbsolute)
	{
		if (project == null) return null;

		WRProjectPropertyManager p = WRProjectPropertyManager.getInstance();

		IWRPlatform pl = p.getPlatform(project);

		if (checkPlatform(pl, "Native"))
		{
			return doGetTargetOutputPath(project, target, bAbsolute);
		}

		return null;
	}
}
