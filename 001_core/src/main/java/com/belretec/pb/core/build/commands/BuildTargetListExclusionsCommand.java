/*
 * Prints the excluded entries of a build target folder, one per line, each followed by a suffix
 * saying whether it is an excluded file or an excluded folder. The validateBuildContext override
 * turns any context that is not an IWRBuildTargetFolder into an error. executeTgtContentOperation
 * casts its container to a folder.
 */
package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;

/** 
 * List the exclusions of a build target folder.
 */
public class BuildTargetListExclusionsCommand extends AbstractBuildTargetContentCommand {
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
    	IWRBuildTargetElement.IWRBuildTargetFolder folderToList = (IWRBuildTargetElement.IWRBuildTargetFolder)cont;
    	StringBuffer out = new StringBuffer();
    	List<IWRBuildTargetElement> childs = folderToList.getExcludedRawChildren();
		// A null exclusion list is handled like an empty one and reports an empty success string.
		if (childs != null) {
			Iterator<IWRBuildTargetElement> itChild = childs.iterator();
			while (itChild.hasNext()) {
				if (out.length() != 0) out.append("\n");
				IWRBuildTargetElement cld = itChild.next();
				out.append(cld.getName());
				// Entries of any other type are printed by name only, with no suffix.
				if (cld instanceof IWRBuildTargetElement.IWRVirtualBuildTargetFile) {
					out.append(" - excluded file");
				} else if (cld instanceof IWRBuildTargetElement.IWRVirtualBuildTargetFolder) {
					out.append(" - excluded folder");
				} 
			}
		}
    	reportSuccess (callback, out.toString());
    }
}
