package com.belretec.pb.core.api.project;

import com.belretec.pb.core.CorePBPlugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Provides features specific for a kernel configuration. This is the central point for kernel
 * configuration QUERYING and CONFIGURING features.
 * 
  */
public class WRPIXIKernelConfigurationManager
{
	/**
	 * Definition of a kernel configuration feature.
	 */
	static public class WRPIXIKernelConfigurationFeatureDefinition {

		/** Name of the feature. */
		private String fName;
		
		/** Parameter the feature can support. */
		private String[] fParameters;
		
		/**
		 * Creates a kernel configuration definition with the given parameter.
		 * 
		 * @param name 	The name of the feature (cannot be null).
		 * @param parameters The parameter the feature can store.
		 */
		protected WRPIXIKernelConfigurationFeatureDefinition(String name, String[] parameters)
		{
			super();
			
			fName = name;
			fParameters = parameters;
		}
		
		/**
		 * Getter method returning the feature name.
		 * 
		 * @return 	The feature name.
		 */
		public String getName()
		{
			return fName;
		}
		
		/**
		 * Getter method returning a copy of the feature parameter.
		 * 
		 * @return 	The feature parameter.	 
		 */
		public String[] getParameters()
		{
			// A copy is returned so callers cannot change the shared definitions below; a null
			// parameter array would throw here.
			return fParameters.clone();
		}
		
		public boolean equals(Object anObject)
		{
			if (this == anObject)
			    return true;
			
			if (anObject instanceof WRPIXIKernelConfigurationFeatureDefinition)
			{
				WRPIXIKernelConfigurationFeatureDefinition other = (WRPIXIKernelConfigurationFeatureDefinition) anObject;
				// Definitions are equal by name alone, which is consistent with hashCode.
				return fName.equals(other.getName());
			}
			
			return false;
		}
		
		public int hashCode()
		{
			return fName.hashCode();
		}
	}
	
	
	/**
	 * Representation of a kernel configuration feature.
	 */
	static public class WRPIXIKernelConfigurationFeature {
		/** Name of the feature. */
		protected String fName;
		
		/** State of the feature. */
		protected boolean fState;
		
		/** Whether the feature may be changed. */
		protected boolean fChangeable;
		
		/** Parameters of the feature. */
		protected Map<String, String> fParameters;
		
		/**
		 * Creates a kernel configuration feature with the given name, state, changeable and 
		 * parameters.
		 * 
		 * @param name 	 The name of the feature.
		 * @param state	 The state of the feature.
		 * @param changeable Whether the feature may be changed.
		 * @param parameters	 The parameters of the feature.
		 */
		protected WRPIXIKernelConfigurationFeature(String name, boolean state, boolean changeable, Map<String, String> parameters)
		{
			super();
			
			fName = name;
			fState = state;
			fChangeable = changeable;
			fParameters = parameters;
		}	
		
		/**
		 * Getter method returning the feature name.
		 * 
		 * @return 	The feature name.
		 */
		public String getName()
		{
			return fName;
		}
		
		/**
		 * Getter method returning the feature state.
		 * 
		 * @return 	The feature state.
		 */
		public boolean getState()
		{
			return fState;
		}
		
		/**
		 * Getter method returning whether the feature may be changed.
		 * 
		 * @return 	True if the feature may be changed.
		 */
		public boolean isChangeable()
		{
			return fChangeable;
		}
				
		/**
		 * Getter method returning the feature parameter.
		 * 
		 * @return 	The feature parameter.
		 */
		public Map<String, String> getParameters()
		{
			// The map is returned as given, so changes to it affect the feature.
			return fParameters;
		}		
	}
	
	/** Suffix of the extension point id of the providers. */
	private static final String KEY_KERNEL_CONFIGURATION_PROVIDER = ".WRPIXIKernelConfigurationProvider"; //$NON-NLS-1$
	
	/** Name of the provider configuration element. */
	private static final String EXT_KERNEL_CONFIGURATION_PROVIDER = "WRPIXIKernelConfigurationProvider"; //$NON-NLS-1$
	
	/** Attribute holding the class name of the provider. */
	private static final String EXT_CLASS = "class"; //$NON-NLS-1$
	
	/** Value of a feature whose state is unknown. */
	static public final String DONT_KNOW = "?"; //$NON-NLS-1$	

	/** Default value of a feature. */
	static public final String DEFAULT = "*"; //$NON-NLS-1$
	
	/** The MIPC feature pointing to configure, query and create the feature for MIPC. */
	static public final WRPIXIKernelConfigurationFeatureDefinition FEATURE_MIPC 
					= new WRPIXIKernelConfigurationFeatureDefinition("MIPC", new String[] {"BusList", "Buffers", "Nodes", "Ports", "Events", "Sockets"}); //$NON-NLS-1$ //$NON-NLS-2$
	
	/** The MND feature pointing to configure, query and create the feature for MND. */
	static public final WRPIXIKernelConfigurationFeatureDefinition FEATURE_MND 
					= new WRPIXIKernelConfigurationFeatureDefinition("MND", new String[] {"ConfigurationString"}); //$NON-NLS-1$ //$NON-NLS-2$
	
	/** The MSD feature pointing to configure, query and create the feature for MSD. */
	static public final WRPIXIKernelConfigurationFeatureDefinition FEATURE_MSD 
					= new WRPIXIKernelConfigurationFeatureDefinition("MSD", new String[] {"ConfigurationString"}); //$NON-NLS-1$ //$NON-NLS-2$
	
	
	/**
	 * Container to store the instantiated providers.
	 */
	private Set<WRPIXIAbstractKernelConfigurationProvider> fKernelConfigurationProviderCache 
					= new HashSet<WRPIXIAbstractKernelConfigurationProvider>();
	
	/**
	 * Helper lazy instance singleton to allow transparent initialization.
	 */
	private static class LazyWRPIXIKernelConfigurationManager
	{
		// creating the singleton object - here to avoid creation in getInstance():
		public static WRPIXIKernelConfigurationManager fInstance = null;

		static {
			// Built in the holder's static initialiser, so the providers load once, on the first
			// getInstance call, with class loading giving the thread safety.
			fInstance = new WRPIXIKernelConfigurationManager();
			fInstance.initializeProviders();
		}

	} // class LazyWRPIXIKernelConfigurationManager
	
	
	/**
	 * Get the WRPIXIKernelConfigurationManager instance.
	 * 
	 * @return	The instance of the kernel configuration manager.
	 */
	static public WRPIXIKernelConfigurationManager getInstance()
	{		
		return LazyWRPIXIKernelConfigurationManager.fInstance;
	}	
	
	/**
	 * Factory method for kernel configuration features of the given definition.
	 * Creates the feature with the given name, state, changeable and parameters if the parameters are valid.
	 * 
	 * @param definition Kernel configuration definition to relate to.
	 * @param state	The state of the feature.
	 * @param changeable	True if the kernel configuration may be changed.
	 * @param parameters	All parameters available for this kernel configuration feature.
	 * 
	 * @return A new WRPIXIKernelConfigurationFeature or null.
	 */
	public WRPIXIKernelConfigurationFeature createKernelConfigurationFeature(
		WRPIXIKernelConfigurationFeatureDefinition definition,
		boolean state,
		boolean changeable,
		Map<String, String> parameters)
	{
		if (definition == null || definition.getName() == null)
		{
			return null;
		}
		
		// A null parameter map throws here; each feature needs exactly the keys of its definition.
		if (!containsValidParameters(parameters.keySet(), definition.getParameters()))
		{
			return null;
		}		
		
		return new WRPIXIKernelConfigurationFeature(definition.getName(), state, changeable, parameters);
	}
	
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
	public WRPIXIKernelConfigurationFeature getKernelConfigurationFeature(IProject project, WRPIXIKernelConfigurationFeatureDefinition definition)
	{ 
		// Providers sit in a HashSet, so when several support a feature the one that answers first
		// is not fixed.
		for (Iterator<WRPIXIAbstractKernelConfigurationProvider> itProvider = fKernelConfigurationProviderCache.iterator();
				 itProvider.hasNext();)
		{
			WRPIXIAbstractKernelConfigurationProvider provider = itProvider.next();			
			
			WRPIXIKernelConfigurationFeature feature = provider.getKernelConfigurationFeature(project, definition);				
									
			if (feature != null)
			{
				return feature;				
			}
		}
		
		return null;
	}
	 
	
	/**
	 * Tries to configure the provided kernel configuration feature.
	 * 
	 * If the kernel configuration feature passed is not known to a provider it rejects to handle 
	 * it (there may be more than one provider that supports a kernel configuration for a feature 
	 * even if this is not recommendable). 
	 * 
	 * @param project 	The project.
	 * @param feature	The feature to configure.
	 * 
	 * @return 			True if a provider knows the provided feature and is
	 * 					able to configure it. False if the feature was not handled by any 
	 * 					provider.
	 */	
	public boolean configureKernelConfigurationFeature(IProject project, WRPIXIKernelConfigurationFeature feature)
	{		
		for (Iterator<WRPIXIAbstractKernelConfigurationProvider> itProvider = fKernelConfigurationProviderCache.iterator();
				 itProvider.hasNext();)
		{
			WRPIXIAbstractKernelConfigurationProvider provider = itProvider.next();
			// Stops at the first provider that accepts the feature; later providers are not asked.
			if (provider.configureKernelConfigurationFeature(project, feature))
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Loads the providers registered at the kernel configuration provider extension point.
	 *
	 */
	protected void initializeProviders()
	{
		// The extension point id is the plugin id with the provider suffix appended; without it
		// the cache stays empty and every query returns null or false.
		IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint("com.belretec.pb.core" + KEY_KERNEL_CONFIGURATION_PROVIDER); //$NON-NLS-1$
		
		if (extPoint == null)
		{
			CorePBPlugin.getDefault().logError("Error initializing kernel configuration manager: no extension point found", null); //$NON-NLS-1$
			
			return;
		}		
		
		IExtension[] ext = extPoint.getExtensions();	

		for (int i = 0; i < ext.length; i++)
		{
			IConfigurationElement[] confElements = ext[i].getConfigurationElements();			
			
			for (int j = 0; j < confElements.length; j++)
			{
				IConfigurationElement typeElement = confElements[j];
				
				if (EXT_KERNEL_CONFIGURATION_PROVIDER.equals(typeElement.getName()))
				{
					String providerClassName = typeElement.getAttribute(EXT_CLASS);					
														
					// Bad entries are logged and skipped so one faulty contribution does not stop
					// the others from loading.
					if (providerClassName == null || providerClassName.length() == 0)
					{
						CorePBPlugin.getDefault().logError("Error loading kernel configuration provider class: no class defined", null); //$NON-NLS-1$							
						
						continue;
					}
					
					try
					{
						// The class is loaded through the bundle that declares the extension,
						// because only that bundle's class loader can see it.
						Class<?> providerClass = Platform.getBundle(
							typeElement.getDeclaringExtension().getNamespaceIdentifier()).
								loadClass(providerClassName);						
						
						try
						{
							Object obj = providerClass.newInstance();						
							
							if (obj instanceof WRPIXIAbstractKernelConfigurationProvider)
							{									
								fKernelConfigurationProviderCache.add((WRPIXIAbstractKernelConfigurationProvider) obj);
								
								continue;
							}
							
							CorePBPlugin.getDefault().logError("Error loading kernel configuration provider class: class is of wrong type", null); //$NON-NLS-1$							
						}
						catch (Exception e)
						{
							CorePBPlugin.getDefault().logError("Error loading kernel configuration provider class: problem instantiating class", e); //$NON-NLS-1$							
						}
					}
					catch (Exception e)
					{
						CorePBPlugin.getDefault().logError("Error loading kernel configuration provider class: problem loading class", e); //$NON-NLS-1$							
					}
				}
			}
		}
	}
	
	/**
	 * Utility method for checking if the parameters match or not.
	 * 
	 * @param currentSet		The current parameters that may be a subset / superset or even any set of the available parameters. 
	 * @param availableParameter The parameters to check with (parallel to currentSet).
	 * 
	 * @return					True if the parameters match, else false.
	 */
	static protected boolean containsValidParameters(Set<String> currentSet, String[] availableParameter)
	{
		// With no defined parameters, only an empty or null set is valid.
		if (availableParameter == null || availableParameter.length == 0)
		{
			// no parameters available: none may be given
			if (currentSet != null && currentSet.size() != 0)
			{
				return false;
			}
			
			return true;
		}		
		
		// check with parameter: reject if no parameter defined
		if (currentSet == null || currentSet.size() == 0)
		{
			return false;
		}
		
		// prevent wrong size configured parameter to be accepted
		if (currentSet.size() != availableParameter.length)
		{
			return false;
		}
		
		// work on a copy so the given set stays unchanged
		Set<String> checkSet = new HashSet<String>(currentSet);
		
		// the set changes if a given parameter is not available
		if (checkSet.retainAll(Arrays.asList(availableParameter)))
		{
			return false;
		}
		
		return true;
	}
}
