/*
 * Runs one named build rule on a single workspace resource. The constructor looks the rule up in
 * the project's build info, keeps its refresh type, command flag and value, and expands %name%
 * placeholders in the value. A missing build, a missing rule, an empty value or a failed expansion
 * leaves the action disabled. getBuildArgs later packs the kept values into the build's argument
 * map.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.IShellProvider;

public class WRBuildBuildRuleAction extends WRBuildAction {
	
    /**
     * Names recognised between a pair of '%' signs in a rule value; any other name makes expansion
     * fail.
     */
    public static final String PH_WORKSPACE_LOC = "workspace_location";
    public static final String PH_PROJECT_NAME = "selected_project_name";
    public static final String PH_PROJECT_LOC = "selected_project_location";
    public static final String PH_FILE_BASENAME = "selected_file_basename";
    public static final String PH_FILE_FULLNAME = "selected_file_name";
    public static final String PH_FILE_EXT = "selected_file_ext";
    public static final String PH_SELECTED_RESOURCE_LOC = "selected_resource_location";
    public static final String PH_CONTAINER_NAME = "container_name";
    public static final String PH_CONTAINER_LOC = "container_location";    

	private IResource fResource;
	private String fRuleValue;
	private boolean fbIsCommand;
	private int fRefreshType = 4;
	private boolean fbEnabled = true; // internal enabled state, see setEnabled/isEnabled
    
    public WRBuildBuildRuleAction(IShellProvider provider, String sziRuleName, IResource resource) {    	
		super(provider);
		setEnabled(true);
		fResource = resource;
		// The project is registered for building before the rule is checked, so this happens even
		// for an action that ends up disabled.
		addProjectToBuild(fResource.getProject());
		setText(sziRuleName);
		setToolTipText(sziRuleName);
		IWRBuild bld = WRBuildManager.getInstance().getBuild(fResource.getProject());
		if (bld != null) {
			IWRBuildInterfaces.IBuildRule rule = bld.getBuildInfo().fetchBuildRule(sziRuleName);
			if (rule != null) {
				fRefreshType = rule.getRefreshType();
				fbIsCommand = rule.isCommand();
				fRuleValue = rule.getValue();
				if (fRuleValue == null || fRuleValue.length() <= 0) {
					setEnabled(false);
				} else {
					// Expansion gives null for an unclosed '%', an unknown name, or a file-only
					// name on a folder; each of these disables the action.
					fRuleValue = expandPlaceHolders(fRuleValue, resource);
					if (fRuleValue == null) {
						setEnabled(false);
					}
				}
			} else {
				setEnabled(false);
			}
		} else {
			setEnabled(false);	
		}
	}
    
	/**
	 * A command rule goes in whole under CustomCommand. Otherwise the value is split on single
	 * spaces, so "clean all" becomes [clean, all] before rulesToString turns it into BuildRule.
	 * CustomRefresh holds the refresh type as a decimal string, and CustomResource holds the
	 * resource's workspace full path.
	 */
	protected Map<String, String> getBuildArgs() {
		HashMap<String, String> args = new HashMap<String, String>();
		if (fbIsCommand) {
			args.put("CustomCommand", fRuleValue);
		} else {
			args.put("BuildRule", WRAbstractBuilder.rulesToString(Arrays.asList(fRuleValue.split(" "))));
		}
		args.put("CustomRefresh", Integer.toString(fRefreshType));
		args.put("CustomResource", fResource.getFullPath().toString());
		return args;
	}

	/**
	 * Always exactly one entry: the project that owns fResource.
	 */
	protected List<IProject> getActionResources() {
        ArrayList<IProject> projects = new ArrayList<IProject>();
        projects.add(fResource.getProject());
        return projects;
    }
    
    protected List<IProject> getRecursiveProjectsToBuildExplicit(List<IProject> projectList) {
        // no recursive build
        return projectList;
    }  

    /**
     * Returns the text with every placeholder replaced and then run through WindUtils.expandPath
     * for the project's platform, or null if any placeholder can't be resolved. Text with no '%'
     * goes straight to expandPath.
     */
    private String expandPlaceHolders(String inputString, IResource resource) {
        
    	String result = inputString;
    	
    	int iPosPH = result.indexOf('%');
    	if (iPosPH == -1) { 
    		IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(resource.getProject());
    		result = WindUtils.expandPath(platform, result);	    		
    		return result;
    	}
    	
        StringBuffer inputBuffer = new StringBuffer(result);
    	
    	// Each pass pairs the first '%' with the next one and replaces both signs together with
    	// the name between them. For "make -C %selected_project_location%" on a project at /ws/p,
    	// the signs sit at 8 and 34, and the result is "make -C /ws/p".
    	while (iPosPH != -1 ) {
    		// A lone '%' without a closing '%' cannot be resolved.
    		int iPosEnd = inputBuffer.indexOf("%",iPosPH+1);
    		if (iPosEnd == -1) {
    			return null;
    		}
    		String inPH = inputBuffer.substring(iPosPH+1,iPosEnd);
    		if ( inPH.equals(PH_WORKSPACE_LOC) ) {
    			String rep = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else if ( inPH.equals(PH_PROJECT_NAME) ) {
    			String rep = resource.getProject().getName();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else if ( inPH.equals(PH_PROJECT_LOC) ) {
    			String rep = resource.getProject().getLocation().toString();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else if ( inPH.equals(PH_FILE_FULLNAME) ) {
    			// No valid option with folder
    			if (!(resource instanceof IFile)) {
    				return null;
    			}
    			IFile file = (IFile) resource;
    			String rep = file.getFullPath().lastSegment();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else if ( inPH.equals(PH_FILE_BASENAME) ) {
    			// No valid option with folder
    			if (!(resource instanceof IFile)) {
    				return null;
    			}
    			IFile file = (IFile) resource;
    			// Only the last extension is dropped, so /p/src/main.c gives main.
    			String rep = file.getFullPath().removeFileExtension().lastSegment();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else if ( inPH.equals(PH_SELECTED_RESOURCE_LOC) ) {
    			String rep = resource.getLocation().toString();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else if ( inPH.equals(PH_FILE_EXT) ) {
    			// No valid option with folder
    			if (!(resource instanceof IFile)) {
    				return null;
    			}
    			// A file without an extension gives null here, which fails the whole expansion.
    			String rep = resource.getFileExtension();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else if ( inPH.equals(PH_CONTAINER_NAME) ) {
    			IResource container;
    			if (resource instanceof IFile) {
    				// A file's container is its parent, while a folder or project is its own
    				// container, so for /p/src %container_name% gives src.
    				container = resource.getParent();
    			} else {// must be IContainer   
    				container = resource;
    			}
    			String rep = container.getName();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else if ( inPH.equals(PH_CONTAINER_LOC) ) {
    			IResource container;
    			if (resource instanceof IFile) {
    				container = resource.getParent();
    			} else {// must be IContainer   
    				container = resource;
    			}
    			String rep = container.getLocation().toString();
    			if (rep == null) {
    				return null;
    			}
    			inputBuffer.replace(iPosPH, iPosEnd+1, rep);
    		} else {// placeholder not available
    			return null;
    		}
    		// The search restarts at the buffer's start, so a '%' inside an inserted value is read
    		// as the opening of another placeholder.
    		iPosPH = inputBuffer.indexOf("%");
    	}
		
		IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(resource.getProject());
		result = WindUtils.expandPath(platform, inputBuffer.toString());
		return result;
	}    
    
	/**
	 * The flag is kept only in fbEnabled, so isEnabled reports just what this class last set.
	 */
	public void setEnabled(boolean enabled) {
		fbEnabled = enabled;
	}

	public boolean isEnabled() {
		return fbEnabled;
	}    

}
