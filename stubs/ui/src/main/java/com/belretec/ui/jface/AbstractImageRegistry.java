/* Stand-in for the vendor's UI plug-in's AbstractImageRegistry: an ImageRegistry that registers images from bundle folders. */
package com.belretec.ui.jface;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * Image registry of a UI plug-in. Subclasses register their images in {@link #initialize()},
 * which {@link com.belretec.ui.activator.WRAbstractUIPlugin} calls when the registry is created.
 * Local images live in the plug-in's <code>icons/</code> folder; a key that is already registered
 * keeps its first image.
 */
public abstract class AbstractImageRegistry extends ImageRegistry {

	private static final String ICONS_FOLDER = "icons"; //$NON-NLS-1$

	private final Bundle fBundle;

	/**
	 * Creates the registry of a plug-in on the workbench display.
	 *
	 * @param plugin the owning plug-in
	 */
	protected AbstractImageRegistry(AbstractUIPlugin plugin) {
		super(getDisplay());
		fBundle = plugin.getBundle();
	}

	private static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : PlatformUI.getWorkbench().getDisplay();
	}

	/**
	 * Registers the images of the plug-in.
	 */
	public abstract void initialize();

	/**
	 * Registers an image of this plug-in, found at <code>icons/&lt;dir&gt;/&lt;name&gt;</code>
	 * (<code>icons/&lt;name&gt;</code> for an empty directory).
	 *
	 * @param key the registry key
	 * @param dir the folder below <code>icons/</code>, may be empty
	 * @param name the file name
	 */
	public void localImage(String key, String dir, String name) {
		String path = dir.length() == 0 ? ICONS_FOLDER + '/' + name : ICONS_FOLDER + '/' + dir + '/' + name;
		register(key, FileLocator.find(fBundle, new Path(path), null));
	}

	/**
	 * Registers an image of another bundle: the first of the candidate folders that holds the file
	 * wins. A missing bundle or file registers the missing-image descriptor.
	 *
	 * @param key the registry key
	 * @param bundleId symbolic name of the bundle
	 * @param dirs candidate folders in the bundle, an empty one for the bundle root
	 * @param name the file name or path below the folder
	 */
	public void externalImage(String key, String bundleId, String[] dirs, String name) {
		Bundle bundle = Platform.getBundle(bundleId);
		URL url = null;
		if (bundle != null) {
			for (int i = 0; i < dirs.length && url == null; i++) {
				String path = dirs[i].length() == 0 ? name : dirs[i] + '/' + name;
				url = FileLocator.find(bundle, new Path(path), null);
			}
		}
		register(key, url);
	}

	private void register(String key, URL url) {
		if (getDescriptor(key) == null) {
			put(key, ImageDescriptor.createFromURL(url));
		}
	}
}
