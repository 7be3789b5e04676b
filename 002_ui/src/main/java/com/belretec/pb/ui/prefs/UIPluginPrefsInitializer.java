/*
 * Supplies this plug-in's default preference values by passing the UI plug-in's preference store
 * to WRBuildPreferenceConstants.initializeDefaultValues, which registers every default.
 */
package com.belretec.pb.ui.prefs;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values
 * 
 */
public class UIPluginPrefsInitializer extends AbstractPreferenceInitializer {

	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
        WRBuildPreferenceConstants.initializeDefaultValues(
        		UIProjectBuildPlugin.getDefault().getPreferenceStore());
	}
}
