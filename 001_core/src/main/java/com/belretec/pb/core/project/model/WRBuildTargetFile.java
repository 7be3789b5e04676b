package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Node;

/**
 ** Class implementing IWRBuildTargetFile, related to builds of files.
 ** 
 */
public class WRBuildTargetFile extends WRBuildTargetElement implements
		IWRBuildTargetElement.IWRBuildTargetFile {

	/**
	 * Creates a none existent build target file with a given name
	 * 
	 * @param parent The element that will contain the file
	 * @param name The name of the virtual element
	 */
	protected WRBuildTargetFile(IWRBuildTargetElement parent, String name) {
		// The element has no resource and keeps only the name, so getResource may resolve it later
		// if the path appears in the workspace.
		super(parent.getProject(), parent, name);
	}

	public WRBuildTargetFile(IWRBuildTargetElement parent, IResource resource) {
		super(parent.getProject(), parent, resource);
	}

	/**
	 ** Utility to output build target information to string.
	 **
	 ** @return string describing this object
	 */
	@Override
	public String toString() {
		if (getResource() != null) {
			return "BuildTarget File - " + fName + " / "
					+ getResource().getName();
		} else {
			return "BuildTarget File - " + fName;
		}
	}

	/**
	 * A file cannot have children, so loading any is an error.
	 */
	@Override
	protected void loadChildren(IWRBuildTargetElement parent,
			Node targetContentsNode) throws CoreException //should throw an exception since a file should not have any children!
	{
		// Any contents element under a file aborts the load, so file nodes must never be saved
		// with children. saveInfo is called with addChilds false for files for this reason.
		throw new CoreException(new Status(IStatus.ERROR,
				"com.belretec.pb.core", -1, "Build Target file cannot contain children! " + toString(), null));
	}
}
