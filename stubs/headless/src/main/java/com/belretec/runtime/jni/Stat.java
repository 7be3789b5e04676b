/* Stand-in for the vendor's runtime plug-in's Stat: POSIX lstat through java.nio. */
package com.belretec.runtime.jni;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;

/**
 * File status of a path, without following symbolic links.
 */
public class Stat {

	private Stat() {
	}

	/**
	 * Returns the status of a path like POSIX <code>lstat</code>.
	 *
	 * @param path the path
	 * @return an array whose element 0 is <code>st_mode</code>, or null if the status cannot be
	 *         read (missing file, or a file system without unix attributes)
	 */
	public static int[] lstat(String path) {
		try {
			Object mode = Files.getAttribute(Paths.get(path), "unix:mode", LinkOption.NOFOLLOW_LINKS); //$NON-NLS-1$
			return new int[] { ((Integer) mode).intValue() };
		} catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
			return null;
		}
	}
}
