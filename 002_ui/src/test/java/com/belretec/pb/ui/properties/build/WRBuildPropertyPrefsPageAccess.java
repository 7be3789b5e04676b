package com.belretec.pb.ui.properties.build;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.swt.widgets.Text;

/**
 * Reaches the tabs of the build properties preference page from tests in other packages.
 */
public final class WRBuildPropertyPrefsPageAccess {

	private WRBuildPropertyPrefsPageAccess() {
	}

	/**
	 * Returns the build command field of the page's build support tab.
	 *
	 * @param page the page
	 * @return the field
	 */
	public static Text buildCommand(IPreferencePage page) {
		// Throws ClassCastException for any page but WRBuildPropertyPrefsPage, and
		// IllegalStateException if it has no build support tab.
		for (WRAbstractBuildPropertyTab tab : ((WRBuildPropertyPrefsPage) page).fPages) {
			if (tab instanceof WRBuildSupportTab) {
				return ((WRBuildSupportTab) tab).fBuildCommand;
			}
		}
		throw new IllegalStateException();
	}
}
