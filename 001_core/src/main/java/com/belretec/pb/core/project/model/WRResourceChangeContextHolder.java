/*
 * Keeps a list of pending move or copy records for workspace resources. Each record holds the
 * original resource, its destination path, a snapshot of attributes from its project's attributes
 * manager and, for projects, the sub and super projects at that moment. Records are added through
 * the two addChangeContext overloads and later found or removed by destination alone, because
 * WRChangeContext equality and hash code use only the destination path.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.WRProjectStructureManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public  class WRResourceChangeContextHolder {
	
	/**
	 * Kept in insertion order; several contexts with the same destination may be stored, and
	 * lookups find the earliest.
	 */
	private List<WRChangeContext> fElementList;
	
	protected WRResourceChangeContextHolder(){
		fElementList = new ArrayList<WRChangeContext>();
	}
	
	public static class WRChangeContext{

		private IPath fDestination;
		private HashMap<IResource, IWRAttributesStore> fAttrMap;
		private IProject[] fSubProjects;
		private IProject[] fSuperProjects;
		private IProject fTargetProject = null;
		private boolean fIsCopy = false;
		private IResource fOriginalRes=null;
		
		/**
		 * Stores only the file's own attributes, fetched from its project's attributes manager at
		 * construction; no target project is set.
		 */
		public WRChangeContext(IFile file, IPath destination, boolean isCopy){
			fSubProjects=new IProject[0];
			fSuperProjects=new IProject[0];
			fOriginalRes=file;
			fIsCopy=isCopy;
			fDestination=destination;
			fAttrMap=new HashMap<IResource, IWRAttributesStore>();
			fAttrMap.put(file, WRProjectAttributesManager.getInstance(file.getProject()).getAttributes(file));			
		} 
		
		public WRChangeContext(IContainer container, IPath destination, boolean isCopy, IProject targetProject){
			fSubProjects=new IProject[0];
			fSuperProjects=new IProject[0];
			fOriginalRes=container;
			fIsCopy=isCopy;
			fDestination=destination;
			fAttrMap=new HashMap<IResource, IWRAttributesStore>();			
			// putAll copies the entries into a new map, so later additions to the manager's map
			// don't appear here, though the store objects themselves are shared.
			fAttrMap.putAll(WRProjectAttributesManager.getInstance(fOriginalRes.getProject()).getAttributesMap());
			if(container instanceof IProject){
				// Sub and super projects are captured only when the container is a project;
				// otherwise both stay empty arrays.
				fSubProjects = copyArrayList(WRProjectStructureManager.getInstance().getSubProjects((IProject)fOriginalRes));
				fSuperProjects = copyArrayList(WRProjectStructureManager.getInstance().getSuperProjects((IProject)fOriginalRes));
			}
			fTargetProject=targetProject;
		} 		
		
		/**
		 * Returns an empty array for null or empty input, so the project getters never return null
		 * in any constructor.
		 */
		private IProject[] copyArrayList(List<IProject> projects){
			if(projects!=null && projects.isEmpty()==false){
				return projects.toArray(new IProject[projects.size()]);
			}else{
				return new IProject[0];
			}
		}
		
		/**
		 * Builds a lookup key holding only the destination; equals and hashCode use nothing else,
		 * so it matches any stored context with the same path.
		 */
		protected WRChangeContext(IPath destination){
			fSubProjects=new IProject[0];
			fSuperProjects=new IProject[0];
			fDestination=destination;
		}
		
	
		protected IResource getOriginalResource(){
			return fOriginalRes;
		}
		
		protected IPath getDestination(){
			return fDestination;
		}
		
		protected HashMap<IResource, IWRAttributesStore> getAttributesMap(){
			return fAttrMap;
		}
		
		protected IProject[] getSubProjects(){
			return fSubProjects;
		}
		
		protected IProject[] getSuperProjects(){
			return fSuperProjects;
		}

		protected IProject getTargetProject(){
			return fTargetProject;
		}
		
		protected boolean getIsCopy(){
			return fIsCopy;
		}
		
		@Override
		public boolean equals(Object o){
			if (this==o)
				return true;
			if (o instanceof WRChangeContext){
				// Two contexts are equal when their destination paths are equal, whatever their
				// resources, attributes or copy flag.
				return (((WRChangeContext) o).getDestination().equals(getDestination()));
			}else{
				return false;
			}
		}
		
		@Override
		public int hashCode(){
			return this.getDestination().hashCode();
		}
	}
	
	public void addChangeContext(IFile file, IPath destination, boolean isCopy){
		fElementList.add(new WRChangeContext(file, destination, isCopy));
	}
	
	public void addChangeContext(IContainer container, IPath destination, boolean isCopy, IProject targetProject){
		fElementList.add(new WRChangeContext(container, destination, isCopy, targetProject));
	}	
						
	public void removeChangeContext(WRChangeContext context){
		fElementList.remove(context);
	}
	
	public void removeChangeContext(IPath destination){
		fElementList.remove(new WRChangeContext(destination));
	}
	
	/**
	 * indexOf calls equals with the path-only key, so this returns the first context added for
	 * that destination, or null.
	 */
	public WRChangeContext getChangeContext(IPath destination){
		int idx = fElementList.indexOf(new WRChangeContext(destination));
		if (idx!=-1){
			return fElementList.get(idx);
		}else{
			return null;
		}
	}
	
	public boolean isEmpty(){
		if(fElementList.size() == 0){
			return true;
		}else{
			return false;
		}
	}
	

}
