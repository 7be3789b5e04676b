/* Stand-in for the vendor's UI plug-in's ITabContainer: a page made of tabs that can show one of them. */
package com.belretec.ui.util;

/**
 * A page made of tabs.
 */
public interface ITabContainer {

	/**
	 * Selects a tab.
	 *
	 * @param id the id of the tab
	 */
	void navigateTo(String id);
}
