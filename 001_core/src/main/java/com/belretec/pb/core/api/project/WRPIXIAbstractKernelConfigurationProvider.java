package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Provides features specific for a kernel configuration provider. This abstract class offers
 * methods to configure a kernel configuration feature as well as query a kernel configuration
 * feature. Usage of this provider depends on the platform and the feature.
 */
public abstract class WRPIXIAbstractKernelConfigurationProvider
{
	
	/**
	 * Tries to get the kernel configuration for the given feature. If a provider is able to 
	 * provide the kernel configuration the feature is returned (there may be more than one provider
	 * that supports a kernel configuration for a feature even if this is not recommendable). 
	 * Returns null if no provider supports the kernel configuration for the given feature.
	 * 
	 * @param project 	The project.
	 * @param definition	The feature to get the kernel configuration for.
	 * 
	 * @return 			The feature with the state for the given project or 
	 * 					null if no feature was found for the provided parameters.
	 */
	public abstract WRPIXIKernelConfigurationManager.WRPIXIKernelConfigurationFeature getKernelConfigurationFeature(IProject project, WRPIXIKernelConfigurationManager.WRPIXIKernelConfigurationFeatureDefinition definition);

	/**
	 * Tries to configure the provided kernel configuration feature.
	 * 
	 * If the kernel configuration feature passed is not known to the provider it rejects to handle 
	 * it (there may be more than one provider that supports a kernel configuration for a feature 
	 * even if this is not recommendable). 
	 * 
	 * @param project 	The project.
	 * @param feature	The feature to configure.
	 * 
	 * @return 			True if the provided feature is known by this provider and the provider is
	 * 					able to configure the feature. False if the feature was not handled by this 
	 * 					provider.
	 */
	public abstract boolean configureKernelConfigurationFeature(IProject project, WRPIXIKernelConfigurationManager.WRPIXIKernelConfigurationFeature feature);
	
	/**
	 * Helper method to check if the platform matches the platform type.
	 * 
	 * @param platform 	The platform to check.
	 * @param platformType	The platform type to check with.
	 * 
	 * @return 			True if the platform matches, else false.
	 */
	protected boolean checkPlatform(IWRInstallRegistry.IWRPlatform platform, String platformType)
	{	
		// check platform variants:
		{
			// Subtypes are compared case-insensitively; a null subtype matches only an empty
			// platform type, and two nulls count as a match.
			if ( platform != null && platformType != null ) {
				if ( platform.getSubType() != null )
				{
					if ( platform.getSubType().equalsIgnoreCase(platformType) )
					{
						return true;		
					}
				}
				else
				{
					if ( "".equalsIgnoreCase( platformType ) )
					{
						return true;		
					}												
				}
			}
			else if ( platform == null && platformType == null ) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Helper method to read configuration files.
	 * 
	 * @param configFile 	The configuration file to read.
	 * 
	 * @return 				A map of a file.
	 */
	public static Map<String, String> readConfiguration(File configFile)
	{
		// Returns null for a null file or on any read error, and never a partially filled map.
		Map<String, String> configuration = null;						
		
		if (configFile != null)
		{
			configuration = new HashMap<String, String>();

			try
			{
				// Lines are trimmed; blank lines and lines starting with "#" are skipped, and
				// lines without "=" are ignored.
				BufferedReader reader = new BufferedReader(new FileReader(configFile));
				String line = null;
				try
				{				
					while ((line = reader.readLine()) != null)
					{	
						line = line.trim();
						
						if (line.length() != 0 && !line.startsWith("#")) //$NON-NLS-1$
						{
							int split = line.indexOf("="); //$NON-NLS-1$
							String feature = null;
							String state = null;
							
							if (split != -1)
							{
								// Only the first "=" splits, so "A=b=c" maps "A" to "b=c"; "A="
								// maps "A" to "", and a repeated key keeps the last value.
								feature = line.substring(0, split).trim();
								state = ""; //$NON-NLS-1$
								
								if (line.length() > (split + 1))
								{
									state = line.substring(split + 1).trim();
								}
								
								configuration.put(feature, state);
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any failure while parsing drops the whole result.
					configuration = null;
				}
				finally
				{
					// The reader is closed on every path; an IOException from close also makes the
					// result null.
					reader.close();
				}
			}
			catch (FileNotFoundException e)
			{
				configuration = null;
			}
			catch (IOException e)
			{
				configuration = null;
			}
		}
		
		return configuration;	
	}
	
	/**
	 * Helper method to get Y or N out of a map.
	 * 
	 * @param configuration The configuration.
	 * @param sFeaturName	The name of the feature.
	 * 
	 * @return 				True if Y, else false.
	 */
	public static boolean getState(Map<String, String> configuration, String sFeaturName)
	{
		boolean isEnabled = false;
						
		// A missing key or any value other than "y" or "Y" counts as disabled; a null map throws.
		if (configuration.containsKey(sFeaturName))
		{
			String isEnabledString = configuration.get(sFeaturName);
			
			if (isEnabledString.equalsIgnoreCase("y")) //$NON-NLS-1$
			{
				isEnabled = true;
			}
		}
		
		return isEnabled;
	}
	
	/**
	 * Helper method to reading values out of a given map.
	 * 
	 * @param configuration The configuration.
	 * @param sVariableName	The name of the variable.
	 * 
	 * @return 				The value if it exists, else "*".
	 */
	public static String getValue(Map<String, String> configuration, String sVariableName)
	{
		// "*" is the same marker as WRPIXIKernelConfigurationManager.DEFAULT and is returned for
		// keys that are absent.
		String result = "*";
		
		if ( configuration.containsKey(sVariableName) ) {
			result = configuration.get(sVariableName);
		}
		
		return result;
	}
}
