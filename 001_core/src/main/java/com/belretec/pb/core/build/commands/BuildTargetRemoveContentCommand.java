/*
 * Removes one content element from a build target container, identified by a name from the command
 * line. The first raw child that matches is chosen. The container's raw children are then replaced
 * with a copy that leaves it out, and the project properties and workspace are saved. An unmatched
 * name gives a "not found" error and changes nothing.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/** 
 * Remove content from a build target. 
 */
public class BuildTargetRemoveContentCommand extends AbstractBuildTargetContentCommand {
	/** the content element to remove. */
	private CmdParameter	fToRemove;
	
	/**{@inheritDoc}*/
	protected void declareModifyParameters (CmdParameterFactory factory) {
		fToRemove = factory.wildcard("<content>", true, "element to remove");
	}
	/**{@inheritDoc}*/
    public void executeTgtContentOperation (IWRBuildTargetElement.IWRBuildTargetContainer cont, IProject proj, ICommand.DoneExecute callback) {
    	String toRemove = fToRemove.getValue();
    	
        IWRBuildTargetElement elemRemove = null; 
    	Iterator<IWRBuildTargetElement> itChilds = cont.getRawChildren().iterator();
    	while (itChilds.hasNext()) {
        	IWRBuildTargetElement cld = itChilds.next();
        	IResource childRes = cld.getResource();
        	// Each child is tried three ways in turn: its resource name, its full element name,
        	// and the last path segment of its element name. For example, "lib" matches a child
        	// whose element name is "proj/lib" and which has no resource, through the third test.
        	if ((childRes != null) && (childRes.getName().equals(toRemove))) {
        		elemRemove = cld;
        		break;
        	} else if (cld.getElementName().equals(toRemove)) {
        		elemRemove = cld;
        		break;
        	} else {
    			Path fullName = new Path(cld.getElementName());
    			if (fullName.lastSegment().equals(toRemove)) {
            		elemRemove = cld;
            		break;
    			}
        	}
        }
    	
    	if (elemRemove == null) {
     		reportError (callback, "Element '" + toRemove + "' not found.");
    		return;    		
    	} 

    	// A new list is built and set back through setRawChildren instead of editing the returned
    	// list; ArrayList.remove drops only the first element equal to elemRemove.
    	ArrayList<IWRBuildTargetElement> childs = new ArrayList<IWRBuildTargetElement>(); 
    	childs.addAll(cont.getRawChildren());
    	childs.remove(elemRemove);
    	cont.setRawChildren(childs);
        
        try {
            // If saving fails the container already holds the shortened list; the error is
            // reported and the workspace save is skipped.
            WRResourcePropertyManager.getInstance().save(proj, null, null);
        } catch (CoreException e) {
 			reportError (callback, e);
			return;
        }
        saveWorkspace(); 
    	
		reportSuccess (callback, "");
	}
}
