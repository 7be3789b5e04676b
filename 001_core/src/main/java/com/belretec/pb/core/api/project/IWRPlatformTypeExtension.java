/*
 * Declares per-platform-type hooks. Most are boolean queries keyed by a platform type id, covering
 * structuring projects, refactoring, importing build settings, debug mode and build enablement.
 * Others act: they add targets, return default build settings as a string, and react when a build
 * or a post-build command finishes. WRAbstractPlatformTypeExtension gives every method a default,
 * so implementers can extend it and override only what differs.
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

public interface IWRPlatformTypeExtension {

	/**
	 * canStructureProjects receives both sides of a sub/super pair, meaning type ids, projects and
	 * platforms, so an implementation can decide from either side.
	 */
	public boolean canStructureProjects(final String subPlatformTypeId, final String superPlatformTypeId, final IProject subProject,
			final IProject superProject, final IWRInstallRegistry.IWRPlatform subPlatform, final IWRInstallRegistry.IWRPlatform superPlatform);
	
	public void addAdditionalTargets(final String platformTypeId, final IProject platformProject, final IWRBuildInterfaces.IBuildInfo buildInfo,
			final IWRInstallRegistry.IWRPlatform platform);
	
	public boolean canRefactorProject(final String platformTypeId);
	
	public boolean canImportBuildSettings(final String platformTypeId);
	
	public boolean canImportBuildSettingsFromDefaults(final String platformTypeId);
	
	public boolean isBuildOutputDirectory(final String platformTypeId, final IFolder directory);
	
	public boolean isProjectThatSupportsPreprocessorSetup(final String platformTypeId);
	
	public boolean isProjectBuiltImplicitely(final String platformTypeId, final String superPlatofrmTypeId,
			final IProject subProject, final IWRInstallRegistry.IWRPlatform platform, final IWRInstallRegistry.IWRPlatform superPlatform);
	
	public boolean isWRBuildEnabled(String platformTypeId);
	
	public boolean supportsDebugMode(String platformTypeId);
	
	public boolean canAddTargetReferences(String subprojectTypeId, String referencingProjectTypeId);

	public boolean showInBinaryContainer(String platformTypeId, IProject subProject, IWRInstallRegistry.IWRPlatform subPlatform, IPath fileLocation);
	
	public String getDefaultBuildSettingsAsString(String platformTypeId, IProject defaultBuildSettingsProject);

	public boolean considerBuildTargetMigration(String platformTypeId, IProject platformProject);

	/**
	 * canPlatformVersionsBeMapped is the only boolean query here that takes no type id, so its
	 * answer cannot vary by platform type.
	 */
	public boolean canPlatformVersionsBeMapped();
	
	/**
	 * Both completion hooks receive an exit code per resource and the overall build status.
	 * handleBuildFinish also gets a console and a progress monitor, while handlePostBuildCommand
	 * gets a shell service and a TCF token instead.
	 */
	public void handleBuildFinish(final IProject platformProject, final Map<IResource, Integer> exitCodeMap, final boolean refreshContent,
			final int buildStatus, final IWRConsole console, final IProgressMonitor monitor);
	
	public void handlePostBuildCommand(final IProject platformProject, final Map<IResource, Integer> exitCodeMap, final boolean headless_mode,
			final int buildStatus, final IShellService shellService, final IToken token);
	
}
