package com.belretec.pb.core.build.model;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.runtime.extensions.WRCoreExtensions;
import com.belretec.runtime.interfaces.extensions.IWRBuildContext;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public abstract class WRBuildImpl {
	/**
	 * Returns null when no build context extension is present; validateEdit then receives a null
	 * context.
	 */
	protected Object getContext() {
		Object context = null;
		IWRBuildContext buildContext = WRCoreExtensions.getBuildContext();
		if(buildContext != null) {
			context = buildContext.getContext();
		}
		return context ;
	}
	
	/**
	 * Returns true when the file is outside the workspace, because nothing is then validated.
	 */
	protected boolean validateEdit(File f) {
		Object context = getContext();
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(
				new Path(f.getAbsolutePath()).makeAbsolute()));
		// One file location can map to several workspace files through linked resources; all of
		// them are validated together.
		if (files.length != 0) {
			IStatus status = ResourcesPlugin.getWorkspace().validateEdit(files, context);
			if(!status.isOK()) {
				// A refused edit is logged and reported as false instead of throwing.
				CorePBPlugin.getDefault().logError(status.getMessage(), null);
				return false; 
			}
		}
		return true;
	}
	/**
	 * Indicate change to the .wrproject file.
	 */
	abstract void handleWRProjectFileChange();
	
	/**
	 * Indicates changes to the content of the given projects.
	 * @param changedProjects
	 */
	abstract void handleProjectContentChange(Set<IProject> changedProjects);
	
	abstract IWRBuildInterfaces.IBuildInfo getBuildInfo();
	
	abstract IWRBuildInterfaces.IBuildInfo getBuildInfoCopy();

	/**
	 * @param buildSpec
	 * @return The list of fully qualified passed targets of this build instance for the build spec
	 */
	abstract List<String> getFullQualifiedPassedTargets(String buildSpec);
	
	/**
	 * @param bAlways
	 * @param buildSpec
	 * @param buildOrder
	 */
	abstract boolean generateMakefiles(boolean bAlways, String buildSpec,
			List<IProject> buildOrder) throws CoreException;
	
	abstract List<IWRBuildTargetElement> getChildren(IWRBuildTargetElement element);
	
	abstract IFile[] getTargetContents(IWRBuildTargetElement element);
	
	abstract IWRBuild.ITargetInfo getTargetInfo(String targetName, String buildSpec);
	
	/**
	 * Returns the build target elements have this file assigned as source
	 * Look for potentially multiple elements in case the resource is an element of multiple targets
	 * 
	 * @param buildInput
	 * @return List of targets with specified file as source of the target
	 */
	abstract IWRBuildTargetElement[] getBuildTargetElements(IFile buildInput);
}
