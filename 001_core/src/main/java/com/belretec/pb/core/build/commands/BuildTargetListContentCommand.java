/*
 * Lists the direct children of a build target container, one line per child, each naming the
 * element and ending with a label for its kind. The base class hands executeTgtContentOperation
 * the container and the project. The children are fetched from the project's IWRBuild, not from
 * the container's raw list. The instanceof checks are tested in order and the plain container
 * branch comes last, so an element matching an earlier type gets that earlier label.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;

/** 
 * List the direct contents within the build target.
 */
public class BuildTargetListContentCommand extends AbstractBuildTargetContentCommand {
	/**{@inheritDoc}*/
    public void executeTgtContentOperation (IWRBuildTargetElement.IWRBuildTargetContainer cont, IProject proj, ICommand.DoneExecute callback) {
    	StringBuffer out = new StringBuffer();
    	IWRBuild build = WRBuildManager.getInstance().getBuild(proj);
    	Iterator<IWRBuildTargetElement> childs = build.getChildren(cont).iterator();
    	while (childs.hasNext()) {
    		// The separator is written before the type is checked, so a later child that matches
    		// none of the branches can leave an empty line.
    		if (out.length() != 0) out.append("\n");
    		IWRBuildTargetElement cld = childs.next();
    		IResource childRes = cld.getResource();
    		
    		if (cld instanceof IWRBuildTargetElement.IWRBuildTargetReference) {
    			// Reference names are treated as paths and only the last segment is shown, so
    			// "proj/sub/tgt" prints as "tgt".
    			Path fullName = new Path(cld.getElementName());
    			out.append(fullName.lastSegment());
    			// The reference's resource identifies the project it points into; a null resource
    			// produces the "project not found!" note.
    			if (childRes != null) {
    	    		out.append(" (project: " + childRes.getProject().getName() + ")");
    			} else {
    				out.append(" (project not found!)");
    			}
    			out.append(" - buildtarget");
    		} else if (cld instanceof IWRBuildTargetElement.IWRBuildTargetFile) {
    			// An existing file shows its workspace name and file-system location; a missing
    			// one falls back to the element's own name.
    			if (childRes != null) { 
    	    		out.append(childRes.getName()); 		
    	    		out.append(" (" + childRes.getLocation().toString() + ")");
    			} else {
    				out.append(cld.getName()); 
    				out.append(" (file does not exist)");
    			}
    			out.append(" - file");
    		} else if (cld instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
    			if (childRes != null) {
    	    		out.append(childRes.getName());
    	    		out.append(" (" + childRes.getLocation().toString() + ")");    	
    			} else {
    				out.append(cld.getName()); 
    				out.append(" (folder does not exist)");
    			}
    			out.append(" - folder");              
    			// The cast holds because this branch is only reached for IWRBuildTargetFolder
    			// elements.
    			if (((IWRBuildTargetElement.IWRBuildTargetFolder)cld).isRecursiveContents()) {
    				out.append(" recursive");
    			}
    		} else if (cld instanceof IWRBuildTargetElement.IWRBuildTargetContainer) {
    			out.append(cld.getName()); 
    			out.append(" - virtual folder");       
    		}
    	}
    	reportSuccess (callback, out.toString());
    }
}
