/*
 * Wraps a save of project model data as a model operation. execute saves the given container's
 * member through the project model manager when a container was supplied, and all members
 * otherwise. The post flag and the computation context are passed through unchanged, with the
 * operation itself as the first argument.
 */
package com.belretec.pb.core.project.model;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;

public class WRSaveModelOperation extends WRModelOperation {
	
	private IContainer fContainer;
	private boolean fPost;
	private Object fcomputationContext;

	public WRSaveModelOperation(IContainer cont, boolean post, Object computationContext) {
		fContainer = cont;
		fPost = post;
		fcomputationContext = computationContext;
	}
	
	public WRSaveModelOperation(boolean post, Object computationContext) {
		fContainer = null;
		fPost = post;
		fcomputationContext = computationContext;
	}

	@Override
	public void execute() throws CoreException {
		if(fContainer != null){
			WRProjectModelManager.getInstance().saveWRMember(this, fContainer, fPost, fcomputationContext );
		}else{
			WRProjectModelManager.getInstance().saveWRMembers(this, fPost, fcomputationContext);
		}
	}

}
