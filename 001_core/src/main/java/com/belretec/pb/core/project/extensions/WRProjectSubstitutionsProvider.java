package com.belretec.pb.core.project.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.nls.Messages;
import com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider;
import com.belretec.resources.core.substitution.SubstitutionsGroup;
import com.belretec.resources.core.util.Utils;
import com.belretec.runtime.extensions.WRExecutableExtension;

import java.util.AbstractMap;
import java.util.LinkedHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * This is the Workbench Project Substitution implementation for provide the 
 * substitution variables
 *  
 */
public class WRProjectSubstitutionsProvider extends WRExecutableExtension
implements IWRSubstitutionsProvider
{

	///////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////

	/**
	 * search is performed against this macro prefix to resolve the variable value. This 
	 * variable represent the project  name and should resolves to the corresponding
	 * project root directory value.
	 * <p>
	 * For example 
	 * <PRE>
	 *    "PRJ_ROOT_DIR=D:\builds\lnx.IT\product\custom"
	 * </PRE>
	 */
	public final static String PRJ_ROOT_DIR_VARNAME = "PRJ_ROOT_DIR"; //$NON-NLS-1$

	/**
	 * search is performed against this macro prefix to resolve the variable value. This 
	 * variable represent the workspace root
	 * <p>
	 * For example 
	 * <PRE>
	 *    "WS_ROOT_DIR=D:\builds\lnx.IT\product"
	 * </PRE>
	 */
	public final static String WS_ROOT_DIR_VARNAME = "WS_ROOT_DIR"; //$NON-NLS-1$

	/**
	 * search is performed against this macro prefix to resolve the variable value. Each
	 * open project of the workspace is available with its root folder as value.
	 * <p>
	 * For example for the projects Name1 and Name2 the following will be returned
	 * <PRE>
	 *    "%Proj-Name1%=D:\builds\lnx.IT\Name1"  
	 *    "%Proj-Name2%=D:\builds\lnx.IT\Name2"  
	 * </PRE>
	 */
	public final static String PROJECTVAR_PREFIX = "%Proj-"; //$NON-NLS-1$
	/**
	 * Closes a project variable name, so project Name1 yields the key "%Proj-Name1%".
	 */
	public final static String PROJECTVAR_POSTFIX = "%"; //$NON-NLS-1$

	/**
	 * @see com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider#provideSubstitutions(com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform)
	 */
	public SubstitutionsGroup provideSubstitutions(final IWRInstallRegistry.IWRPlatform platform)
	{
		// LinkedHashMap keeps the insertion order, so the substitutions appear in the order they
		// are added.
		LinkedHashMap<String, String> workspaceSubstitutions = new LinkedHashMap<String, String>();

		IWorkspace ws = ResourcesPlugin.getWorkspace();

		// Handle WS_ROOT_DIR
		String loc = ws.getRoot().getLocation().toFile().getPath();
		// getPath on a File does not return null, so this check always passes; a missing workspace
		// location fails earlier at toFile.
		if (loc != null) {
			String var = WS_ROOT_DIR_VARNAME;
			String value = Utils.slashify(loc.toString());
			workspaceSubstitutions.put(var, value);
		}

		// Only WS_ROOT_DIR is provided here, because there is no project to resolve PRJ_ROOT_DIR
		// or the per-project variables against.
		return new SubstitutionsGroup(Messages.WRProjectSubstitutionsProvider_groupName,
				workspaceSubstitutions, false, false, false, true);
	}

	/**
	 * Provides the project, workspace and open project root substitutions.
	 */
	public SubstitutionsGroup provideSubstitutions(final IProject project, final String buildSpec)
	{
        // Insertion order is PRJ_ROOT_DIR, then WS_ROOT_DIR, then one entry per open project.
        AbstractMap<String, String> projectSubstitutions = new LinkedHashMap<String, String>();

        IWorkspace ws = ResourcesPlugin.getWorkspace();

        // Handle project variables
        String loc = project.getLocation().toFile().getPath();
        if (loc != null) {
			String var = PRJ_ROOT_DIR_VARNAME;
        	String value = Utils.slashify(loc.toString());
			projectSubstitutions.put(var, value);
		}
        
		// Handle WS_ROOT_DIR
		loc = ws.getRoot().getLocation().toFile().getPath();
		if (loc != null) {
			String var = WS_ROOT_DIR_VARNAME;
			String value = Utils.slashify(loc.toString());
			projectSubstitutions.put(var, value);
		}
		
		// Handle reference projects variables
		IProject[] projects = ws.getRoot().getProjects();
		for (IProject proj : projects) {
		    // Closed projects are skipped, so only open projects get a %Proj-name% variable.
		    if (proj.isOpen()) {
		    	loc = proj.getLocation().toFile().getPath();
		    	if (loc != null) {
		    		// A project named like the prefix form still gets its own key; each key
		    		// contains the project name, so names can't collide with PRJ_ROOT_DIR or
		    		// WS_ROOT_DIR.
		    		String var = PROJECTVAR_PREFIX + proj.getName() + PROJECTVAR_POSTFIX;
		    		// The value comes from the IPath string rather than loc, so it is slashified
		    		// from the path form and not from the native file path.
		    		String value = Utils.slashify(proj.getLocation().toString());
		    		projectSubstitutions.put(var, value);
		    	}
		    }
		}

    	return new SubstitutionsGroup(Messages.WRProjectSubstitutionsProvider_groupName,
    			projectSubstitutions, false, false, false, true);
	}
}
