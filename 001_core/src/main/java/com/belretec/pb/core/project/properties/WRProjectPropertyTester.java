/*
 * Answers Eclipse expression-framework property tests on projects, resolving each recognised
 * property name through the project property manager, the build manager or the platform manager.
 * The project type is matched as a regular expression, BSP presence is found by scanning top-level
 * folders and linked resources, and build and preprocessor capabilities come from the active build
 * spec or from the project type registered for the platform's sub type. Receivers that are not
 * projects, unknown property names, and the wrPlatform and projectBsp branches when they do not
 * return all fall through to the inherited test.
 */
package com.belretec.pb.core.project.properties;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryPropertyTester;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class WRProjectPropertyTester extends WRInstallRegistryPropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if(receiver instanceof IProject) {
            IProject project = (IProject) receiver;
            if("projectType".equals(property) && expectedValue instanceof String) {
                String type = WRProjectPropertyManager.getInstance().getProjectType(project);
                // A project with no recorded type never matches, whatever pattern is supplied.
                if (type == null) {
                    return false;
                }
                // The expected value is a regular expression that must match the whole type
                // string, so "lib.*" accepts "library" but not "mylib".
                Pattern pattern = Pattern.compile((String)expectedValue);
                return pattern.matcher(type).matches();
            } else if("wrPlatform".equals(property) && expectedValue instanceof String) {
                // Without a String first argument this branch returns nothing, and the call
                // reaches the superclass test at the end.
                if(args.length > 0 && args[0] instanceof String) {
                    IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
                    return doTestWRPlatform(platform, args, expectedValue);
                }
            } else if("projectBsp".equals(property)&& expectedValue instanceof String){
                // Initialize a pattern for BSP resource names:
                Pattern bspNamePattern = Pattern.compile((String)expectedValue);

                // check if at least one folder or linked resource of the
                // project matches the given pattern:
                try {
                    // Only direct members of the project are scanned, not nested folders; a
                    // CoreException, for instance on a closed project, ends the scan, and the call
                    // falls through to the superclass.
                    IResource[] resources = project.members();
                    for (IResource resource : resources) {
                        if (resource.getType() == IResource.FOLDER
                                || resource.isLinked()) {
                            if (bspNamePattern.matcher(resource.getName())
                                    .matches()) {
                                return true;
                            }
                        }
                    }
                } catch (CoreException e) {
                }
            } else if( "isManagedBuild".equals(property)){
                boolean result = false; 
                // Both build flags are judged only for the active build spec; with no build or no
                // active spec the result stays false.
                IWRBuild bld = WRBuildManager.getInstance().getBuild(project);
                if(bld != null){
                    String activeBuildSpec = bld.getActiveBuildSpec();
                    if(activeBuildSpec != null) {
                        if (bld.isManagedBuildSupportEnabled(activeBuildSpec)) {
                            result = true;
                        }
                    }
                }
                return result;
            } else if( "isUserBuild".equals(property)){
                boolean result = false; 
                IWRBuild bld = WRBuildManager.getInstance().getBuild(project);
                if(bld != null){
                    String activeBuildSpec = bld.getActiveBuildSpec();
                    if(activeBuildSpec != null) {
                        if ( bld.isUserBuildSupportEnabled(activeBuildSpec)) {
                            result = true;
                        }
                    }
                }
                return result;
            } else if( "supportsManagedPreprocessorConfiguration".equals(property)){
                boolean result = false; 
                IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
                if(platform != null){
                    String platformSubType = platform.getSubType();
                    String type = WRProjectPropertyManager.getInstance().getProjectType(project);
                    if((platformSubType != null) && (type != null)){
                        // The project type descriptor is looked up by the pair of platform sub
                        // type and project type name, so both must be known before asking.
                        WRPlatformManager.WRProjectType projectType = WRPlatformManager.getInstance().getProjectType(platformSubType,type);
                        if(projectType != null) {
                            if (projectType.supportsManagedPreprocessorConfiguration()) {
                                result = true;
                            }
                        }
                    }
                }
                return result;
            } else if( "providesManagedBuildSettingsForUserDefinedIndexerSetup".equals(property)){
                boolean result = false; 
                IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
                if(platform != null){
                    String platformSubType = platform.getSubType();
                    String type = WRProjectPropertyManager.getInstance().getProjectType(project);
                    if((platformSubType != null) && (type != null)){
                        WRPlatformManager.WRProjectType projectType = WRPlatformManager.getInstance().getProjectType(platformSubType,type);
                        if(projectType != null) {
                            if (projectType.providesManagedBuildSettings()) {
                                result = true;
                            }
                        }
                    }
                }
                /* 
                 * invert the result if the value is set to false.
                 */
                if(( expectedValue != null )&&  
                   (expectedValue instanceof Boolean) ) {
                    if(!((Boolean) expectedValue)) 
                        result = ! result;
                }
                return result;
            }
        }
        return super.test(receiver, property, args, expectedValue);
    }
}
