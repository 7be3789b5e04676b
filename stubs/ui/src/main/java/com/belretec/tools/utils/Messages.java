/* Stand-in for the vendor's tools utility plug-in's Messages: its NLS message bundle. */
package com.belretec.tools.utils;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the tools utility plug-in, read from <code>messages.properties</code> next to this
 * class.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.belretec.tools.utils.messages"; //$NON-NLS-1$

	/** Title of the wizard page shown when no licence could be checked out. */
	public static String LicenseUtils_licenseCheckout_title;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
