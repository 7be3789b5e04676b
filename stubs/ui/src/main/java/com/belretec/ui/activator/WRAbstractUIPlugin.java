/* Stand-in for the vendor's UI plug-in's WRAbstractUIPlugin: an AbstractUIPlugin base with logging and image helpers. */
package com.belretec.ui.activator;

import com.belretec.ui.jface.AbstractImageDescriptor;
import com.belretec.ui.jface.AbstractImageRegistry;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Base class of UI plug-in activators. Adds logging to the Eclipse log, access to the images of
 * the plug-in's image registry, and a cache of shared images made from composite descriptors.
 */
public abstract class WRAbstractUIPlugin extends AbstractUIPlugin {

	private final Map<Object, Image> fSharedImages = new HashMap<>();

	/**
	 * Creates the plug-in.
	 */
	protected WRAbstractUIPlugin() {
		super();
	}

	/**
	 * Logs an error to the Eclipse log.
	 *
	 * @param message the message
	 * @param exception the cause, or null
	 */
	public void logError(String message, Throwable exception) {
		getLog().log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), message, exception));
	}

	/**
	 * Returns the descriptor registered in the image registry under a key.
	 *
	 * @param key the registry key
	 * @return the descriptor, or null if none is registered
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	/**
	 * Returns the image registered in the image registry under a key.
	 *
	 * @param key the registry key
	 * @return the image, or null if none is registered
	 */
	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	/**
	 * Returns an image for a descriptor that is created once and shared by all callers; the
	 * plug-in disposes it when it stops. Composite descriptors are told apart by their key.
	 *
	 * @param descriptor the descriptor
	 * @return the shared image
	 */
	public Image getSharedImage(ImageDescriptor descriptor) {
		Object key = descriptor;
		if (descriptor instanceof AbstractImageDescriptor && ((AbstractImageDescriptor) descriptor).getKey() != null) {
			key = ((AbstractImageDescriptor) descriptor).getKey();
		}
		Image image = fSharedImages.get(key);
		if (image == null) {
			image = descriptor.createImage();
			fSharedImages.put(key, image);
		}
		return image;
	}

	/**
	 * Fills a registry made by {@link #createImageRegistry()}: an {@link AbstractImageRegistry}
	 * registers its images here.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		if (registry instanceof AbstractImageRegistry) {
			((AbstractImageRegistry) registry).initialize();
		}
	}

	/**
	 * Disposes the shared images and stops the plug-in.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		for (Image image : fSharedImages.values()) {
			image.dispose();
		}
		fSharedImages.clear();
		super.stop(context);
	}
}
