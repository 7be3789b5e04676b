package com.belretec.pb.ui.errorparser;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.console.WRBuildConsoleMarkerAnnotationModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Factory giving access to the error parser manager contributed through
 * the "com.belretec.pb.ui.errorParserManager" extension point, and keeping
 * track of the document offsets of the build console markers.
 *
 */
public class WRErrorParserFactory
{
    /**
     * Error parser extension point
     */
    public static final String EXTENSION_PONT_MANAGER = "com.belretec.pb.ui.errorParserManager";
    /**
     * Attribute that names the manager class; elements without it are skipped.
     */
    private static final String CLASS_TAG = "class";
    
    /*
     * Lazy loaded singleton holder class.
     */
    private static class LazyWRErrorParserFactory
    {
        /**
         * Built the first time getInstance() runs, as the JVM initializes this holder class only
         * on first use, so loading extensions waits until the factory is needed.
         */
        public static WRErrorParserFactory fInstance = new WRErrorParserFactory();
    }
    
    /**
     * Return the singleton instance of the error parser factory.
     * 
     * @return error parser factory
     */
    public static WRErrorParserFactory getInstance()
    {
        return LazyWRErrorParserFactory.fInstance;
    }
    
    /**
     * Protected constructor for user extensible error parsers factory.
     * 
     * Use getInstance() method to obtain a valid error parser factory.
     */
    protected WRErrorParserFactory()
    {
        initErrorParsers();
    }
    
    private boolean fExtensionLoaded = false;
    private IWBErrorParserManager fManager = null;

    /**
     * Guarded by fExtensionLoaded, so the extension registry is read at most once for each
     * instance.
     */
    private void initErrorParsers()
    {
        if (!fExtensionLoaded)
        {
            loadExtensions();
            fExtensionLoaded = true;
        }
    }

    private void loadExtensions()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IExtensionPoint epManager = registry.getExtensionPoint(EXTENSION_PONT_MANAGER);

        if (epManager != null)
        {
            IExtension[] modelExtensions = epManager.getExtensions();
            // Only the first contributed extension is used; any further contributions are ignored.
            if (modelExtensions.length > 0)
            {
                IExtension currentExtension = modelExtensions[0];

                IConfigurationElement[] configElements = currentExtension
                        .getConfigurationElements();
                // Every element of that extension is tried, so when several create an
                // IWBErrorParserManager, the last one wins.
                for (int j = 0; j < configElements.length; j++)
                {
                    IConfigurationElement element = configElements[j];
                    String className = element.getAttribute(CLASS_TAG);
                    if (className != null)
                    {
                        try
                        {
                            // A failure to create the object leaves fManager as it was, possibly
                            // null, and the factory still works with empty results.
                            Object manager = element.createExecutableExtension(CLASS_TAG);

                            if (manager instanceof IWBErrorParserManager)
                            {
                                fManager = (IWBErrorParserManager) manager;
                            }
                        }
                        catch (InvalidRegistryObjectException e)
                        {
                            // Do not register the manager
                        }
                        catch (CoreException e)
                        {
                            // Do not register the manager
                        }
                    }
                }
            }
        }
    }

    /**
     * Get all the error parser ids.
     * 
     * @return array of error parser IDS, empty if no manager is registered.
     */
    public String[] getAllErrorParserIDs()
    {
        if (fManager != null)
        {
            return fManager.getAllErrorParserIds();
        }

        // With no manager, callers get an empty array rather than null.
        return new String[0];
    }

    /**
     * Get a map of error parser/name Pairs.
     * This map contains all available error parser IDs, as the key of the map and
     * the associated user friendly name as the value of the map, entry for each error parser.
     * @return Returns the error parser name map.
     */
    public Map<String, String> getErrorParserNameMap()
    {
        if (fManager != null)
        {
            return fManager.getErrorParserNameMap();
        }
        
        // A new mutable map for each call, so callers never share state when no manager exists.
        return new HashMap<String, String>();
    }
    
    /**
     * Get the registered error parser manager.
     * 
     * @return registered IWBErrorParserManager, or null if none.
     */
    public IWBErrorParserManager getErrorParserManager()
    {
        return fManager;
    }
    
    /**
     * Check if error parsing needs to be disabled based on the 
     * project platform type.
     * 
     * @param project  
     * @return <code>true</code> if error parsing should be disabled for the build of the project.
     */
    public boolean isErrorParserDisabledForProject(IProject project)
    {
        // Preference value is a ";"-separated list; an empty string yields an empty list.
        List<String> disabledProjectTypesList = new ArrayList<String>();
        IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
        String disabledProjectTypes = store.getString("wrbuild.disabled_projtype_errorparser_ids");
        if (disabledProjectTypes.length() > 0)
        {
            String[] projectTypes = disabledProjectTypes.split(";");
            disabledProjectTypesList.addAll(Arrays.asList(projectTypes));
        }
        
        boolean result = false;
        String type = "";
        
        // "Default" in the list switches the rule: the project type's own setting decides, and the
        // list's other entries are not consulted.
        final boolean bDefault = disabledProjectTypesList.contains("Default");
        
        IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
        if (platform != null)
        {
            WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platform.getSubType());
            if (platformType != null)
            {
                type = platformType.getName();
            }
            else
            {
                type = "Unknown";
            }
            
            if (bDefault)
            {
                String prjTypeName = WRProjectPropertyManager.getInstance().getProjectType(project);
                if (prjTypeName != null)
                {
                    WRPlatformManager.WRProjectType prjType = WRPlatformManager.getInstance().getProjectType(platform.getSubType(), prjTypeName);
                    // An unknown project type counts as enabled.
                    result = (prjType != null) ? prjType.hasErrorParsingDisabled() : false;
                }
            }
        }
        else
        {
            type = "Native";
            // Projects with no platform are never disabled under the "Default" rule.
            if (bDefault)
            {
                result = false;
            }
        }
        
        // The key matched in the list looks like "<platform type> - <project type display name>",
        // for example "Native - <display name>" for a project without a platform.
        type = type + " - " + WRProjectPropertyManager.getInstance().getProjectTypeDisplayName(project);
        if (!bDefault)
        {
            result = disabledProjectTypesList.contains(type);
        }
        
        return result;
    }
    
    /**
     * Maps each marker to the document offset it had when registered; shared by all builds and
     * guarded by the synchronized wrapper.
     */
    private static Map<IMarker, Integer> fOffsetChangedListeners = Collections.synchronizedMap(new HashMap<IMarker, Integer>());
    /**
     * Running total of offset shifts since the last clear; it is not synchronized.
     */
    private static int fCurrentOffSetChange = 0;
    
    /**
     * Notify all offset changed listeners
     * @param offsetChange The offset change of the marker
     */
    public static void notifyOffSetChangedListeners(int offsetChange)
    {
        // Shifts are accumulated rather than applied to each entry, so each update costs the same
        // however many markers are stored.
        fCurrentOffSetChange += offsetChange;
    }

    /**
     * Notify all offset changes listeners that the build has finished
     * @param model The associated model for the markers
     */
    public static void notifyBuildFinished(WRBuildConsoleMarkerAnnotationModel model)
    {
        List<IMarker> listeners = null;
        
        // Iterating a synchronized map's key set needs the map's lock; the snapshot lets the loop
        // below call the model without holding it.
        synchronized(fOffsetChangedListeners)
        {
            listeners = new ArrayList<IMarker>(fOffsetChangedListeners.size());
            listeners.addAll(fOffsetChangedListeners.keySet());
        }
        for(int i = 0; i < listeners.size(); ++i)
        {
            IMarker marker = listeners.get(i);
            final int currentOffset = getMarkerDocumentOffset(marker);
            // A negative offset means the marker has scrolled out of the document or was removed,
            // so its annotation is deleted.
            if (currentOffset >= 0)
            {
                model.updateMarkerAnnotation(marker);
            }
            else
            {
                fOffsetChangedListeners.remove(marker);
                model.deleteMarkerAnnotation(marker);
            }
        }
        
        // Fired once after all updates rather than once for each marker.
        model.fireModelChanged();
    }
    
    /**
     * Get the document offset of a marker after any updates
     * @param marker An IMarker created by the model
     * @return The offset of the marker within the document or -1 if the marker doesn't exist anymore
     */
    public static int getMarkerDocumentOffset(IMarker marker)
    {
        if (fOffsetChangedListeners.containsKey(marker))
        {
            // Stored offset minus the total shift, for example 500 registered with shifts of 120
            // in all gives 380. The result can be negative.
            return fOffsetChangedListeners.get(marker) - fCurrentOffSetChange;
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Get the original document offset of a marker
     * @param marker An IMarker created by the model
     * @return The offset of the marker within the document or -1 if the marker doesn't exist anymore
     */
    public static int getMarkerOffset(IMarker marker)
    {
        if (fOffsetChangedListeners.containsKey(marker))
        {
            return fOffsetChangedListeners.get(marker);
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Add a marker to be notified whenever the current offset of the marker within the document is moved
     * @param updatedMarker The marker to be notified
     * @param offSetChanged The offset of the marker
     */
    public static void addOffSetChangeListener(IMarker updatedMarker, int offSetChanged)
    {
        fOffsetChangedListeners.put(updatedMarker, offSetChanged);
    }
    
    /**
     * Set a marker to be notified whenever the current offset of the marker within the document is moved
     * @param updatedMarker The marker to be notified
     * @param offSetChanged The desired updated offset
     */
    public static void setOffSetChangeListener(IMarker updatedMarker, int offSetChanged)
    {
        // Same effect as addOffSetChangeListener; an existing entry is overwritten.
        fOffsetChangedListeners.put(updatedMarker, offSetChanged);
    }
    
    
    /**
     * Remove a marker notification
     * @param updatedMarker The marker to be removed from the notification list
     */
    public static void removeOffSetChangeListener(IMarker updatedMarker)
    {
        fOffsetChangedListeners.remove(updatedMarker);
    }
    
    /**
     * Clear All OffSet Change Listeners in anticipation of 
     * a new build session
     */
    public static void clearOffSetChangeListener()
    {
        fOffsetChangedListeners.clear();
        // Resetting the shift together with the map keeps offsets registered later from being
        // reduced by shifts from an earlier session.
        fCurrentOffSetChange = 0;
    }    
    
    
    /**
     * Get an ordered list of error parser IDs based on the user's preferences.
     * 
     * @return an ordered list of error parser IDs excluding those which have been disabled
     */
    public static String[] calculateEnabledParsers(org.eclipse.core.resources.IProject project) 
    {
        // get parsers from preference store
        IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
        ArrayList<String> enabledParsers = new ArrayList<String>();
        ArrayList<String> allErrorParsers = new ArrayList<String>();
        // Working copy of all IDs; entries are removed as they are placed, so whatever is left is
        // appended unordered at the end.
        allErrorParsers.addAll( Arrays.asList( WRErrorParserFactory.getInstance().getAllErrorParserIDs() ) );
        // identify the parsers in usage
        String errorParsers = store.getString( "wrbuild.errors_parser_ids" );
        if ( errorParsers.length() > 0 )
        {
            String[] parserIDs = errorParsers.split(";");
            for ( int iParser =0; iParser < parserIDs.length; iParser++ ) 
            {
                String orderedParser = parserIDs[iParser];
                // Preference IDs that no longer exist are dropped, and a repeated ID is only
                // placed once because it has already been removed.
                if ( allErrorParsers.contains(orderedParser) )
                {
                    enabledParsers.add(orderedParser);
                    allErrorParsers.remove(orderedParser);
                }
            }
        }
        
        // process disablement list
        final String disabledErrorParsers = store.getString( "wrbuild.disabled_errors_parser_ids" );
        if ( disabledErrorParsers.length() > 0 )
        {
            final String[] parserIDs = disabledErrorParsers.split( ";" );
            // Disabling applies to both lists, so a disabled parser is excluded whether or not it
            // was ordered.
            for ( int iParser =0; iParser < parserIDs.length; iParser++ ) 
            {
                final String disabledParser = parserIDs[iParser];
                if ( allErrorParsers.contains(disabledParser) )
                {
                    allErrorParsers.remove( disabledParser );
                }
                
                if ( enabledParsers.contains( disabledParser ) )
                {
                    enabledParsers.remove( disabledParser );
                }
            }
        }
        
        // add all unordered parsers at the end of the list
        enabledParsers.addAll(allErrorParsers);   
        
        // toArray allocates a correctly sized array whenever the one passed is too small, so the
        // size hint has no effect on the result.
        return enabledParsers.toArray(new String[allErrorParsers.size()]);
    }    
}
