/*
 * Declares the node type of a build target tree. Each node has a project, a resource, a parent, a
 * raw child list, a build tool name and attribute views. Nested subinterfaces set apart references
 * and files, containers that add, remove and rename children, and folders with a recursive flag
 * and an excluded child list. There are also build targets with a target name and passed flag, and
 * virtual elements that point back to a containing folder.
 */
package com.belretec.pb.core.api.project;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IWRBuildTargetElement {

	public IProject getProject();

	public IResource getResource();

	public String getName();
	
	public String getElementName();
	
	public void setElementName(String newName);
	
	public String getTargetRelativeName();

	public IWRBuildTargetElement getParent();

	public List<IWRBuildTargetElement> getRawChildren();

	public void setRawChildren(List<IWRBuildTargetElement> children);

	public void setBuildToolName(String buildToolName, boolean allowOverwriting);

	public String getBuildToolName();

	/**
	 * Attributes come in two views, a flat IWRAttributesStore and an IWRLeveledAttributes, each
	 * with a plain and a read-only getter, while setAttributes accepts only the flat store type.
	 */
	public IWRAttributesStore getAttributes();

	public IWRAttributesStore getReadOnlyAttributes();

	public void setAttributes(IWRAttributesStore newAttributes);

	public IWRLeveledAttributes getLeveledAttributes();

	public IWRLeveledAttributes getReadOnlyLeveledAttributes();

	/**
	 * refresh is the only method in this type that takes a progress monitor or declares
	 * CoreException.
	 */
	public void refresh(IProgressMonitor monitor) throws CoreException;

	public boolean hasChildsWithSpecificAttributes();

	public List<IWRBuildTargetElement> getChildsWithSpecificAttributes();

	// ---------------------------------------------------------------

	public interface IWRBuildTargetReference extends IWRBuildTargetElement {

	}

	// ---------------------------------------------------------------

	public interface IWRBuildTargetFile extends IWRBuildTargetElement {

	}

	// ---------------------------------------------------------------

	public interface IWRBuildTargetContainer extends IWRBuildTargetElement {

		/**
		 * addContents returns a boolean while removeContents returns nothing, so only additions
		 * report a result to the caller.
		 */
		public boolean addContents(IWRBuildTargetElement buildTargetElement);

		public void removeContents(IWRBuildTargetElement buildTargetElement);

		public void renameChild(final String oldChildName, final String newChildName);

	}

	// ---------------------------------------------------------------

	public interface IWRBuildTargetFolder extends IWRBuildTargetContainer {

		/**
		 * Folders extend containers and so also take addContents, removeContents and renameChild.
		 * Their excluded children are read and set as a whole list through a separate pair of
		 * methods, apart from getRawChildren.
		 */
		public boolean isRecursiveContents();

		public List<IWRBuildTargetElement> getExcludedRawChildren();

		public void setExcludedRawChildren(List<IWRBuildTargetElement> excludedProjectDirectories);

	}

	// ---------------------------------------------------------------

	public interface IWRBuildTarget extends IWRBuildTargetContainer {

		/**
		 * Build targets are containers too, so the same child methods apply to them alongside the
		 * target name and the passed flag.
		 */
		public String getTargetName();

		public void setTargetName(String targetName);

		public boolean isTargetPassed();

		public void setTargetPassed(boolean targetPassed);

	}

	// ---------------------------------------------------------------

	public interface IWRVirtualBuildTargetElement extends IWRBuildTargetElement {

		/**
		 * Virtual elements extend IWRBuildTargetElement directly rather than a container type, so
		 * they have no addContents or removeContents and reach a folder only through
		 * getContainingFolder.
		 */
		public boolean isExclude();

		public IWRBuildTargetFolder getContainingFolder();

	}

	// ---------------------------------------------------------------

	public interface IWRVirtualBuildTargetFile extends IWRVirtualBuildTargetElement {

	}

	// ---------------------------------------------------------------

	public interface IWRVirtualBuildTargetFolder extends IWRVirtualBuildTargetElement {

	}

	// ---------------------------------------------------------------
}
