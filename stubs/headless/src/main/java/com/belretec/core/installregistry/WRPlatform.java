/* Stand-in for the vendor's install-registry plug-in's installed packages: one package or platform described in the installation's description file. */
package com.belretec.core.installregistry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * An installed package or platform, read from the keys <code>&lt;name&gt;.*</code> of the
 * installation's description file. Its environment variables (<code>&lt;name&gt;.env.*</code>)
 * are kept unexpanded.
 */
class WRPlatform implements IWRInstallRegistry.IWRPlatform {

	private static final String ENV = ".env."; //$NON-NLS-1$

	private final String fName;
	private final Properties fProperties;
	private final Map<String, String> fEnv = new LinkedHashMap<String, String>();

	WRPlatform(String name, Properties properties) {
		fName = name;
		fProperties = properties;
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(name + ENV)) {
				fEnv.put(key.substring(name.length() + ENV.length()), properties.getProperty(key));
			}
		}
	}

	/**
	 * Returns the variables the package defines, unexpanded.
	 *
	 * @return the variables
	 */
	Map<String, String> getEnv() {
		return fEnv;
	}

	private String get(String key) {
		return fProperties.getProperty(fName + "." + key); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public String getLabel() {
		String label = get("label"); //$NON-NLS-1$
		return label != null ? label : fName;
	}

	@Override
	public String getSubType() {
		return get("subtype"); //$NON-NLS-1$
	}

	@Override
	public String getVersion() {
		return get("version"); //$NON-NLS-1$
	}

	@Override
	public String getType() {
		String type = get("type"); //$NON-NLS-1$
		return type != null ? type : getSubType();
	}

	@Override
	public String get_BDP_Dir() {
		return get("bdp.dir"); //$NON-NLS-1$
	}

	@Override
	public String get_BDP_Type() {
		return get("bdp.type"); //$NON-NLS-1$
	}

	@Override
	public String get_BDP_CreationCmd() {
		return get("bdp.creationCmd"); //$NON-NLS-1$
	}

	@Override
	public String get_BDP_SampleCreationCmd() {
		return get("bdp.sampleCreationCmd"); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return fName;
	}

	/**
	 * The package that describes the running workbench.
	 */
	static class Workbench extends WRPlatform implements IWRInstallRegistry.IWRWorkbench {

		Workbench(String name, Properties properties) {
			super(name, properties);
		}
	}
}
