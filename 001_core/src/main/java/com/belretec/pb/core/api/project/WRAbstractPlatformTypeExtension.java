/*
 * Gives every IWRPlatformTypeExtension method a fixed default, so subclasses override only the
 * hooks they need. Refactoring, both build-setting imports, build enablement and debug mode answer
 * true. Every other boolean query answers false, the default settings string is empty, and the
 * three void hooks do nothing. The class is abstract although it declares no abstract method, so
 * it can only be instantiated through a subclass.
 */
package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.IWRConsole;
import com.belretec.shell.core.interfaces.IShellService;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.protocol.IToken;

public abstract class WRAbstractPlatformTypeExtension implements IWRPlatformTypeExtension {

	public boolean canStructureProjects(final String subPlatformTypeId, final String superPlatformTypeId, final IProject subProject,
			final IProject superProject, final IWRInstallRegistry.IWRPlatform subPlatform, final IWRInstallRegistry.IWRPlatform superPlatform) {
		// Returning false means no sub/super project pair is accepted unless a subclass overrides
		// this method.
		return false;
	}
	
	public void addAdditionalTargets(final String platformTypeId, final IProject platformProject, final IWRBuildInterfaces.IBuildInfo buildInfo,
		final IWRInstallRegistry.IWRPlatform platform) {
		// default dummy implementation
	}
	
	public boolean canRefactorProject(final String platformTypeId) {
		return true;
	}
	
	/**
	 * Importing settings from a project and from defaults are both allowed by default, matching
	 * canRefactorProject.
	 */
	public boolean canImportBuildSettings(final String platformTypeId) {
		return true;
	}
	
	public boolean canImportBuildSettingsFromDefaults(final String platformTypeId) {
		return true;
	}
	
	public boolean isBuildOutputDirectory(final String platformTypeId, final IFolder directory) {
		// With false here, no folder counts as build output unless a subclass says so.
		return false;
	}
	
	public boolean isProjectThatSupportsPreprocessorSetup(final String platformTypeId) {
		return false;
	}

	public boolean isProjectBuiltImplicitely(final String platformTypeId, final String superPlatofrmTypeId,
			final IProject subProject, final IWRInstallRegistry.IWRPlatform platform, final IWRInstallRegistry.IWRPlatform superPlatform) {
		return false;
	}
	
	public boolean isWRBuildEnabled(String platformTypeId) {
		return true;
	}
	
	public boolean supportsDebugMode(String platformTypeId) {
		return true;
	}
	
	public boolean canAddTargetReferences(String subprojectTypeId, String referencingProjectTypeId) {
		return false;
	}
	
	public boolean showInBinaryContainer(String platformTypeId, IProject subProject, IWRInstallRegistry.IWRPlatform subPlatform, IPath fileLocation) {
		return false;
	}
	
	public String getDefaultBuildSettingsAsString(String platformTypeId, IProject defaultBuildSettingsProject) {
		// The default is an empty string rather than null.
		return "";
	}

	public boolean considerBuildTargetMigration(String platformTypeId, IProject platformProject) {
		return false;
	}

	public boolean canPlatformVersionsBeMapped() {
		// With false, platform versions are treated as not mappable unless a subclass overrides
		// this method.
		return false;
	}

	public void handleBuildFinish(final IProject platformProject, final Map<IResource, Integer> exitCodeMap, final boolean refreshContent,
			final int buildStatus, final IWRConsole console, final IProgressMonitor monitor) {
		// dummy
	}
	
	/**
	 * Like handleBuildFinish, this default ignores all of its arguments, including the shell
	 * service and the token.
	 */
	public void handlePostBuildCommand(final IProject platformProject, final Map<IResource, Integer> exitCodeMap, final boolean refreshContent,
			final int buildStatus, final IShellService shellService, final IToken token) {
		// dummy
	}

}
