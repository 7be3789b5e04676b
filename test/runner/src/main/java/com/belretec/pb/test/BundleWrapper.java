package com.belretec.pb.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the plain jars that Eclipse's UI bundles require into bundles, under the symbolic names
 * the Eclipse manifests require: every package exported at the jar's version, and
 * <code>DynamicImport-Package: *</code>. Used by the test runner and by the launcher.
 */
public final class BundleWrapper {

	/**
	 * Keys are the file-name prefixes of the jars to wrap; a jar whose prefix is not a key is left
	 * as it is. Values become the Bundle-SymbolicName.
	 */
	private static final Map<String, String> NAMES = Map.of(
			"batik-css", "org.apache.batik.css", //$NON-NLS-1$ //$NON-NLS-2$
			"batik-util", "org.apache.batik.util", //$NON-NLS-1$ //$NON-NLS-2$
			"batik-i18n", "org.apache.batik.i18n", //$NON-NLS-1$ //$NON-NLS-2$
			"batik-constants", "org.apache.batik.constants", //$NON-NLS-1$ //$NON-NLS-2$
			"batik-shared-resources", "org.apache.batik.shared.resources", //$NON-NLS-1$ //$NON-NLS-2$
			"xmlgraphics-commons", "org.apache.xmlgraphics", //$NON-NLS-1$ //$NON-NLS-2$
			"xml-apis-ext", "org.w3c.css.sac", //$NON-NLS-1$ //$NON-NLS-2$
			"commons-jxpath", "org.apache.commons.jxpath"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The lazy prefix ends at the first hyphen followed by a digit, so
	 * "batik-shared-resources-1.14.jar" gives "batik-shared-resources" and "1.14". A version with
	 * a hyphenated qualifier does not match, and that jar is skipped.
	 */
	private static final Pattern JAR_NAME = Pattern.compile("(.+?)-(\\d[\\w.]*)\\.jar"); //$NON-NLS-1$

	private BundleWrapper() {
	}

	/**
	 * Wraps every plain jar of a folder that needs wrapping, replacing it in place.
	 *
	 * @param args the folder
	 * @throws IOException if a jar cannot be read or written
	 */
	public static void main(String[] args) throws IOException {
		// args[0] must name an existing folder. The listing is taken once, so the .wrapped files
		// written here are not visited.
		for (File jar : new File(args[0]).listFiles()) {
			File wrapped = wrap(jar, new File(args[0], jar.getName() + ".wrapped")); //$NON-NLS-1$
			// Any jar that cannot be replaced ends the whole run with an IOException.
			if (wrapped != null && (!jar.delete() || !wrapped.renameTo(jar)))
				throw new IOException("Cannot replace " + jar); //$NON-NLS-1$
		}
	}

	/**
	 * Writes a bundle made from a plain jar, if the jar is one that needs wrapping.
	 *
	 * @param jar the plain jar
	 * @param target the bundle jar to write
	 * @return the target, or <code>null</code> if the jar needs no wrapping
	 * @throws IOException if the jar cannot be read or the bundle written
	 */
	public static File wrap(File jar, File target) throws IOException {
		Matcher matcher = JAR_NAME.matcher(jar.getName());
		if (!matcher.matches() || !NAMES.containsKey(matcher.group(1)))
			return null;
		// xml-apis-ext always gets 1.3.0, whatever its file name says; every other jar gets its
		// own version with three parts.
		String version = matcher.group(1).equals("xml-apis-ext") ? "1.3.0" : osgiVersion(matcher.group(2)); //$NON-NLS-1$ //$NON-NLS-2$
		try (JarFile in = new JarFile(jar)) {
			TreeSet<String> packages = new TreeSet<>();
			for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName();
				int slash = name.lastIndexOf('/');
				// Only folders that hold classes become packages. Classes in the default package
				// and anything under META-INF are left out. The TreeSet lists each package once,
				// in sorted order.
				if (name.endsWith(".class") && slash > 0 && !name.startsWith("META-INF")) //$NON-NLS-1$ //$NON-NLS-2$
					packages.add(name.substring(0, slash).replace('/', '.') + ";version=" + version); //$NON-NLS-1$
			}
			Manifest manifest = new Manifest();
			Attributes main = manifest.getMainAttributes();
			main.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
			main.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			main.putValue("Bundle-SymbolicName", NAMES.get(matcher.group(1))); //$NON-NLS-1$
			main.putValue("Bundle-Version", version); //$NON-NLS-1$
			// A jar without classes gets no Export-Package header rather than an empty one.
			if (!packages.isEmpty())
				main.putValue("Export-Package", String.join(",", packages)); //$NON-NLS-1$ //$NON-NLS-2$
			// No Import-Package is computed, so the wrapped classes can only reach other packages
			// through this header.
			main.putValue("DynamicImport-Package", "*"); //$NON-NLS-1$ //$NON-NLS-2$
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(target), manifest)) {
				for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
					JarEntry entry = e.nextElement();
					// The manifest built above is written by the JarOutputStream constructor, so
					// the jar's own manifest would be a duplicate entry. Directory entries are
					// dropped.
					if (entry.getName().startsWith("META-INF/MANIFEST") || entry.isDirectory()) //$NON-NLS-1$
						continue;
					out.putNextEntry(new JarEntry(entry.getName()));
					try (InputStream data = in.getInputStream(entry)) {
						data.transferTo(out);
					}
				}
			}
		}
		return target;
	}

	private static String osgiVersion(String version) {
		String[] parts = version.split("\\."); //$NON-NLS-1$
		StringBuilder result = new StringBuilder(parts[0]);
		for (int i = 1; i < 3; i++)
			result.append('.').append(i < parts.length ? parts[i] : "0"); //$NON-NLS-1$
		return result.toString();
	}
}
