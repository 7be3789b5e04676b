/* Stand-in for the vendor's UI plug-in's AbstractImageDescriptor: a composite image descriptor that draws registry images as corner overlays. */
package com.belretec.ui.jface;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Point;

/**
 * Composite image made of a base image and overlays in its corners. Overlays are looked up by key
 * in an image registry. The key set with {@link #setKey(String)} names the combination, so equal
 * combinations can share one image.
 */
public abstract class AbstractImageDescriptor extends CompositeImageDescriptor {

	private final ImageRegistry fRegistry;
	private String fKey;

	/**
	 * Creates the descriptor.
	 *
	 * @param registry the registry that holds the overlay images
	 */
	protected AbstractImageDescriptor(ImageRegistry registry) {
		fRegistry = registry;
	}

	/**
	 * Sets the key naming this combination of base image and overlays.
	 *
	 * @param key the key
	 */
	public void setKey(String key) {
		fKey = key;
	}

	/**
	 * Returns the key naming this combination.
	 *
	 * @return the key, or null if none was set
	 */
	public String getKey() {
		return fKey;
	}

	/**
	 * Draws an overlay in the top left corner.
	 *
	 * @param key registry key of the overlay
	 */
	public void drawTopLeft(String key) {
		CachedImageDataProvider overlay = getOverlay(key);
		if (overlay != null) {
			drawImage(overlay, 0, 0);
		}
	}

	/**
	 * Draws an overlay in the top right corner.
	 *
	 * @param key registry key of the overlay
	 * @param width width of the composite image
	 * @param height height of the composite image
	 */
	public void drawTopRight(String key, int width, int height) {
		CachedImageDataProvider overlay = getOverlay(key);
		if (overlay != null) {
			drawImage(overlay, width - overlay.getWidth(), 0);
		}
	}

	/**
	 * Draws an overlay in the bottom left corner.
	 *
	 * @param key registry key of the overlay
	 * @param width width of the composite image
	 * @param height height of the composite image
	 */
	public void drawBottomLeft(String key, int width, int height) {
		CachedImageDataProvider overlay = getOverlay(key);
		if (overlay != null) {
			drawImage(overlay, 0, height - overlay.getHeight());
		}
	}

	/**
	 * Draws an overlay in the bottom right corner of the composite of size {@link #getSize()}.
	 *
	 * @param key registry key of the overlay
	 */
	public void drawBottomRight(String key) {
		CachedImageDataProvider overlay = getOverlay(key);
		if (overlay != null) {
			Point size = getSize();
			drawImage(overlay, size.x - overlay.getWidth(), size.y - overlay.getHeight());
		}
	}

	private CachedImageDataProvider getOverlay(String key) {
		ImageDescriptor descriptor = fRegistry.getDescriptor(key);
		return descriptor != null ? createCachedImageDataProvider(descriptor) : null;
	}
}
