/*
 * Supplies the project-specific pieces the abstract builder asks for: preparation before a build,
 * the build command, working directory, refresh type and the build, clean and rebuild rule
 * arguments. Each method looks up the project's IWRBuild through WRBuildManager, then chooses
 * between user-defined settings and managed build support, where rules come from the superclass.
 * User rule strings are split on spaces, and each non-empty part is run through resolveVariables.
 * When the project has no build, the methods return false, null, an empty list or -1.
 */
package com.belretec.pb.core.build.builder;

import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRConsole;
import com.belretec.pb.core.api.build.WRAbstractBuilder;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.build.extensions.WRBuildExtensionFactory;
import com.belretec.resources.core.substitution.SubstitutionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

public class WRBuilder extends WRAbstractBuilder {

    @SuppressWarnings("cast")
    @Override
    protected boolean prepareToBuild( IProject project, IWRConsole console, IProgressMonitor monitor,
            boolean bForceUpdate ) {
        // Returns false when the project has no build, makefile generation fails, or a
        // CoreException occurs; in the last case the status message is logged and also reported on
        // the console as OTHER_ERROR.
        IWRBuild bld = null;
        try {
            bld = WRBuildManager.getInstance().getBuild( project );
            if( bld == null ) {
                return false;
            }
            boolean isManagedBuild = bld.isManagedBuildSupportEnabled( bld.getActiveBuildSpec() );
            if( isManagedBuild ) {
                showStartGeneratingMakefile( console, monitor );
                if( !( (IWRBuild)bld ).generateMakefiles( bForceUpdate ) ) {
                    return false;
                }
                showFinishedGeneratingMakefile( console );
            }
            // Extensions are told whether the build is managed, and they run only after any
            // makefile generation has succeeded.
            WRBuildExtensionFactory.getInstance().contributeToBuilder( project, isManagedBuild, bForceUpdate );
            return true;
        } catch (CoreException e) {
            CorePBPlugin.getDefault().logError( e.getStatus().getMessage(), e );
            // reportProblem takes its message arguments as an array, so the single status message
            // is wrapped in a one-element array.
            String[] problem = {e.getStatus().getMessage()};
            reportProblem( console, OTHER_ERROR, problem );
            return false;
        }
    }

    @Override
    protected String[] getBuildCommand( IProject project, boolean traceBuild ) {
        IWRBuild bld = WRBuildManager.getInstance().getBuild( project );
        // A null result tells the caller there is no command to run, either because the project
        // has no build or because build support is off for the active spec.
        if( bld == null || !bld.isBuildSupportEnabled( bld.getActiveBuildSpec() ) ) {
            return null;
        }
        String buildCommand = bld.getBuildCommand();
        // Tracing is tested against the empty spec string rather than the active spec. With a
        // command of "make -j4" and tracing on, the result is "make -j4 TRACE=1", split into make,
        // -j4 and TRACE=1.
        if( traceBuild && bld.isManagedBuildSupportEnabled( "" ) ) { //$NON-NLS-1$
            buildCommand += " TRACE=1"; //$NON-NLS-1$
        }
        // Unlike the rule methods, this split keeps empty entries, so two adjacent spaces give an
        // empty argument.
        return buildCommand.split( " " ); //$NON-NLS-1$
    }

    @Override
    protected IPath getWorkingDirectory( IProject project, IContainer selection ) {
        IWRBuild bld = WRBuildManager.getInstance().getBuild( project );
        IPath workingDirectory = null;
        if( bld != null ) {
            // Managed builds run in the makefile directory; user builds run in the selected
            // container only when a selection is given.
            if( bld.isManagedBuildSupportEnabled( bld.getActiveBuildSpec() ) ) {
                workingDirectory = new Path( bld.getMakefileDir() );
            } else if( bld.isUserBuildSupportEnabled( bld.getActiveBuildSpec() )
                    && ( selection != null ) ) {
                workingDirectory = selection.getLocation();
            }
        }
        // Falls back to the project location both when nothing was chosen and when the chosen path
        // is empty.
        if( workingDirectory == null || workingDirectory.isEmpty() ) {
            workingDirectory = project.getLocation();
        }
        return workingDirectory;
    }

    @Override
    protected int getRefreshType( IProject project ) {
        IWRBuild bld = WRBuildManager.getInstance().getBuild( project );
        if( bld != null ) {
            // Only user builds (checked against the empty spec string) have a configured refresh
            // type; -1 is returned in every other case.
            if( bld.isUserBuildSupportEnabled( "" ) ) { //$NON-NLS-1$
                return bld.getBuildInfo().getRefreshType();
            }
        }
        return -1;
    }

    @Override
    protected List<String> getBuildRule( IProject project, IContainer folder ) {
        IWRBuild bld = WRBuildManager.getInstance().getBuild( project );
        if( bld == null ) {
            return Collections.EMPTY_LIST;
        }
        if( bld.isUserBuildSupportEnabled( bld.getActiveBuildSpec() ) ) {
            // A selected folder switches to the folder-level rule instead of the project-level
            // one.
            if( folder != null ) {
                return resolveVariables( Arrays.asList( bld.getBuildInfo()
                        .getUserFolderBuildRule().split( " " ) ), //$NON-NLS-1$
                        project, bld.getActiveBuildSpec() );
            } else {
                return resolveVariables( Arrays.asList( bld.getBuildInfo()
                        .getUserBuildRule().split( " " ) ), //$NON-NLS-1$
                        project, bld.getActiveBuildSpec() );
            }
        } else if( bld.isManagedBuildSupportEnabled( bld.getActiveBuildSpec() ) ) {
            // Managed builds take their default rules from the superclass.
            return super.getBuildRule( project, folder );
        }
        // Neither user nor managed support is enabled for the active spec, so no build arguments
        // are produced.
        return Collections.EMPTY_LIST;
    }

    @Override
    protected List<String> getCleanRule( IProject project, IContainer folder ) {
        IWRBuild bld = WRBuildManager.getInstance().getBuild( project );
        if( bld == null ) {
            return Collections.EMPTY_LIST;
        }
        // Same selection logic as getBuildRule: folder clean rule when a folder is given,
        // otherwise the project clean rule.
        if( bld.isUserBuildSupportEnabled( bld.getActiveBuildSpec() ) ) {
            if( folder != null ) {
                return resolveVariables( Arrays.asList( bld.getBuildInfo()
                        .getUserFolderCleanRule().split( " " ) ), //$NON-NLS-1$
                        project, bld.getActiveBuildSpec() );
            } else {
                return resolveVariables( Arrays.asList( bld.getBuildInfo().getUserCleanRule()
                        .split( " " ) ), //$NON-NLS-1$
                        project, bld.getActiveBuildSpec() );
            }
        } else if( bld.isManagedBuildSupportEnabled( bld.getActiveBuildSpec() ) ) {
            return super.getCleanRule( project, folder );
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    protected List<String> getRebuildRule( IProject project, IContainer folder ) {
        IWRBuild bld = WRBuildManager.getInstance().getBuild( project );
        if( bld == null ) {
            return Collections.EMPTY_LIST;
        }
        // User rebuilds always use the project-level rebuild rule; the folder argument is not
        // consulted here.
        if( bld.isUserBuildSupportEnabled( bld.getActiveBuildSpec() ) ) {
            // TODO folder specific rebuild rules?
            return resolveVariables( Arrays.asList( bld.getBuildInfo().getUserRebuildRule()
                    .split( " " ) ), project, bld.getActiveBuildSpec() ); //$NON-NLS-1$
        } else if( bld.isManagedBuildSupportEnabled( bld.getActiveBuildSpec() ) ) {
            return super.getRebuildRule( project, folder );
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Empty parts, such as those produced by doubled spaces, are dropped: "make  all" splits into
     * make, an empty string and all, and only make and all are resolved and returned. Each
     * remaining part goes through project substitutions, then Eclipse string variables, then
     * platform path expansion, then backslash conversion, in that order.
     */
    protected List<String> resolveVariables( List<String> parts, IProject project, String buildSpec ) {
        List<String> resolvedParts = new ArrayList<String>();
        for( String part : parts ) {
            if( part.length() > 0 ) {
                // First expand value in string using SubstitutionManager as this is used to resolve project 
                // properties as settings
                SubstitutionManager substitutionManager = new SubstitutionManager( project, true, buildSpec );
                part = substitutionManager.expandSubstitutions( part );
                // Now expand variables using Eclipse string variable substitution
                IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
                try {
                    // If Eclipse cannot resolve a variable, the part keeps the value produced by
                    // the SubstitutionManager step and processing continues.
                    part = manager.performStringSubstitution( part );
                } catch (CoreException e) {
                    // We can ignore this, may contain something Eclipse does not understand
                }
                // Expand the path against the project's platform
                part = WindUtils.expandPath(
                        WRProjectPropertyManager.getInstance().getPlatform( project ), part );
                // Make any Windows backslashes into Unix ones
                part = part.replaceAll( "\\\\", "/" ); //$NON-NLS-1$ //$NON-NLS-2$
                // Parts are added in their original order, so argument order is preserved.
                resolvedParts.add( part );
            }
        }
        return resolvedParts;
    }
}
