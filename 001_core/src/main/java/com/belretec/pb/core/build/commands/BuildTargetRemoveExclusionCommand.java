/*
 * Removes one named entry from the exclusion list of a build target folder and saves the result.
 * The validateBuildContext override accepts only IWRBuildTargetFolder contexts.
 * executeTgtContentOperation finds the first excluded entry whose getName equals the argument and
 * installs a copy of the list without it through setExcludedRawChildren. It then saves the project
 * properties and the workspace.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.shell.core.commands.CmdParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** 
 * Remove an exclusion from a build target folder.
 */
public class BuildTargetRemoveExclusionCommand extends AbstractBuildTargetContentCommand {
	/** the exclusion to remove. */
	private CmdParameter	fExcludeToRemove;
	
	/**{@inheritDoc}*/
	protected void declareModifyParameters (CmdParameterFactory factory) {
		fExcludeToRemove = factory.wildcard("<exclude>", true, "exclusion to remove");
	}
	/**{@inheritDoc}*/
    protected boolean validateBuildContext (IWRBuildTargetElement elem, ICommand.DoneExecute callback) {
		if (!(elem instanceof IWRBuildTargetElement.IWRBuildTargetFolder)) {
			reportError (callback, "Invalid context specified, folder required.");
			return false;
		}
		return true;
    }
	/**{@inheritDoc}*/
    public void executeTgtContentOperation (IWRBuildTargetElement.IWRBuildTargetContainer cont, IProject proj, ICommand.DoneExecute callback) {
    	String exclusion = fExcludeToRemove.getValue();
    	IWRBuildTargetElement.IWRBuildTargetFolder folderToList = (IWRBuildTargetElement.IWRBuildTargetFolder)cont;
    	List<IWRBuildTargetElement> childs = folderToList.getExcludedRawChildren();
    	
    	IWRBuildTargetElement toRemove = null;
		// A null exclusion list leaves toRemove null and ends in the not-found error, so the
		// addAll on childs below is reached only when the list is non-null.
		if (childs != null) {
			Iterator<IWRBuildTargetElement> itChild = childs.iterator();
			while (itChild.hasNext()) {
				IWRBuildTargetElement cld = itChild.next();
				// This is an exact, case-sensitive comparison with getName; the first equal entry
				// is chosen.
				if (cld.getName().equals(exclusion)) {
					toRemove = cld;
					break;
				}
			}
    	}
    	
    	if (toRemove == null) {
     		reportError (callback, "Element '" + exclusion + "' not found.");
    		return;    		
    	} 
    	
    	// The copy without the entry is set back on the folder instead of changing the list
    	// returned by getExcludedRawChildren.
    	ArrayList<IWRBuildTargetElement> newChilds = new ArrayList<IWRBuildTargetElement>(); 
    	newChilds.addAll(childs);
    	newChilds.remove(toRemove);
    	folderToList.setExcludedRawChildren(newChilds);
        // A failed save is reported through the callback, and saveWorkspace and the success report
        // are skipped.
        try {
            WRResourcePropertyManager.getInstance().save(proj, null, null);
        } catch (CoreException e) {
 			reportError (callback, e);
			return;
        }
        saveWorkspace(); 	

		reportSuccess (callback, "");
	}
}
