/*
 * Builds a per-project substitution group from the project's build macros. Global macros are read
 * first, then, only when a profile is given, profile-specific macros. Each value is passed through
 * Utils.slashify before it is stored. The platform-level overload contributes nothing.
 */
package com.belretec.pb.core.build.extensions;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.build.model.WRBuild;
import com.belretec.pb.core.build.model.WRBuildFactory;
import com.belretec.pb.core.nls.Messages;
import com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider;
import com.belretec.resources.core.substitution.SubstitutionsGroup;
import com.belretec.resources.core.util.Utils;
import com.belretec.runtime.extensions.WRExecutableExtension;

import java.util.AbstractMap;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;

public class WRBuildSubstitutionsProvider extends WRExecutableExtension implements IWRSubstitutionsProvider {

	@Override
	public SubstitutionsGroup provideSubstitutions(IWRInstallRegistry.IWRPlatform platform) {
		// Don't return any global substitutions
		return null;
	}

	@Override
	public SubstitutionsGroup provideSubstitutions(IProject project, String profile) {
		// The TreeMap keeps macro names sorted. Profile macros are put after global ones, so a
		// profile macro with the same name replaces the global value.
		AbstractMap<String, String> buildMacroSubstitutions = new TreeMap<String, String>();
		
		// When the project has no build or no build info, the loops are skipped and an empty group
		// is still returned, never null.
		WRBuild bld = WRBuildFactory.getInstance(project).getWRBuild(project);
		if(null != bld) {
			IWRBuildInterfaces.IBuildInfo buildInfo = bld.getBuildInfo();
			if(buildInfo != null) {
				String[] globalBuildMacros = buildInfo.keysGlobalBuildMacro();
				if(globalBuildMacros.length > 0) {
					for(String globalMacro : globalBuildMacros){
						IWRBuildInterfaces.IGlobalBuildMacro globalBuildMacro = buildInfo.fetchGlobalBuildMacro(globalMacro);
						if(null != globalBuildMacro) {
							String valueGlobalBuildMacro = globalBuildMacro.getValue();
							valueGlobalBuildMacro = Utils.slashify(valueGlobalBuildMacro);
							buildMacroSubstitutions.put(globalMacro, valueGlobalBuildMacro);
						}
					}
				}
				// Without a profile there is no value to fetch per macro, so only global macros
				// are included.
				if(profile != null) {
					String[] buildMacros = buildInfo.keysBuildMacro();
					if(buildMacros.length > 0) {
						for(String macro : buildMacros){
							IWRBuildInterfaces.IBuildMacro buildMacro = buildInfo.fetchBuildMacro(macro);
							if(null != buildMacro) {
								String valueBuildMacro = buildMacro.fetchValue(profile);
								valueBuildMacro = Utils.slashify(valueBuildMacro);
								buildMacroSubstitutions.put(macro, valueBuildMacro);
							}
						}
					}
				}
			}
		}
		// The group name comes from the localized messages; the four flags are passed unchanged.
		return new SubstitutionsGroup(
				Messages.WRBuildSubstitutionsProvider_groupName, 
				buildMacroSubstitutions, 
				false,
				false, 
				false, 
				true
			);
	}

}
