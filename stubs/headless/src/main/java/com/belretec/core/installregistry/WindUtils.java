/* Stand-in for the vendor's install-registry plug-in's WindUtils: expansion of variables in paths. */
package com.belretec.core.installregistry;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for paths of the installation.
 */
public class WindUtils {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z0-9_]*)\\}|\\$([A-Za-z_][A-Za-z0-9_]*)"); //$NON-NLS-1$

	private WindUtils() {
	}

	/**
	 * Expands <code>$NAME</code> and <code>${NAME}</code> references. A name is looked up in the
	 * variables of the package (see {@link IWRInstallRegistry.IWREnv#getVars}: <code>WIND_HOME</code>,
	 * <code>WIND_HOST_TYPE</code> and the package's own, e.g. <code>WIND_SAMPLES</code>), then in the
	 * process environment; unknown references stay as they are.
	 *
	 * @param pkg the package whose variables apply, or null for those of the workbench
	 * @param path the path or command
	 * @return the expanded text
	 */
	public static String expandPath(IWRInstallRegistry.IWRPackage pkg, String path) {
		return expand(path, WRInstallRegistryFactory.getInstance().getWREnv().getVars(pkg));
	}

	/**
	 * Expands references from the given variables, then from the process environment.
	 *
	 * @param text the text
	 * @param vars the variables
	 * @return the expanded text
	 */
	static String expand(String text, Map<String, String> vars) {
		Matcher matcher = VARIABLE.matcher(text);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
			String value = vars.get(name);
			if (value == null) {
				value = System.getenv(name);
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
