package com.belretec.pb.ui.console;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;

/**
 * Image descriptors the build console borrows from the platform's console
 * plug-in. A key is the image's path in that plug-in.
 */
public class ConsoleImageRegistry {

	/** The plug-in the images are taken from. */
	private static final String CONSOLE_PLUGIN_ID = "org.eclipse.ui.console"; //$NON-NLS-1$

	/** Scroll lock, enabled. */
	public static final String EXT_ACTION_ScrollLock_enabled = "icons/full/elcl16/lock_co.png"; //$NON-NLS-1$

	/** Scroll lock, disabled. */
	public static final String EXT_ACTION_ScrollLock_disabled = "icons/full/dlcl16/lock_co.png"; //$NON-NLS-1$

	/**
	 * Holds one descriptor per key, including the missing-image descriptor, so each key is looked
	 * up in the console plug-in only once.
	 */
	private final Map<String, ImageDescriptor> fDescriptors = new HashMap<String, ImageDescriptor>();

	/**
	 * Returns the descriptor of an image; the missing-image descriptor if the
	 * console plug-in lacks it.
	 *
	 * @param key one of the <code>EXT_</code> keys
	 * @return the image descriptor
	 */
	public synchronized ImageDescriptor getDescriptor(String key) {
		// The method is synchronized because the check and the put below must not interleave on
		// the plain HashMap.
		ImageDescriptor descriptor = fDescriptors.get(key);
		if (descriptor == null) {
			// A key the console plug-in lacks maps to the missing-image descriptor, so callers
			// never get null.
			descriptor = ResourceLocator.imageDescriptorFromBundle(CONSOLE_PLUGIN_ID, key).orElse(ImageDescriptor.getMissingImageDescriptor());
			fDescriptors.put(key, descriptor);
		}
		return descriptor;
	}
}
