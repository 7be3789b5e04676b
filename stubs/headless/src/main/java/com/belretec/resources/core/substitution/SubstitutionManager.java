/* Stand-in for the vendor's resources plug-in's SubstitutionManager: expands macros through contributed substitution providers. */
package com.belretec.resources.core.substitution;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.resources.core.interfaces.extensions.IWRSubstitutionsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * Expands macros of a project and build spec. The macros come from the substitution providers
 * contributed to {@link #EXTENSION_POINT_ID}: every configuration element with a
 * {@link #CLASS_ATTRIBUTE} attribute names an {@link IWRSubstitutionsProvider}. Providers are
 * asked in registry order and the first value of a macro wins.
 * <p>
 * A macro <code>NAME</code> is written <code>$(NAME)</code> or <code>%NAME%</code>; a macro whose
 * name already has the form <code>%NAME%</code> (such as <code>%Proj-name%</code>) is replaced as
 * written. Unknown macros stay as they are.
 */
public class SubstitutionManager {

	/** Id of the extension point that substitution providers are contributed to. */
	public static final String EXTENSION_POINT_ID = "com.belretec.resources.core.substitutionsProvider"; //$NON-NLS-1$

	/** Attribute of a contribution that names the provider class. */
	public static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	/** How often a recursive expansion repeats at most, so that cyclic macros end. */
	private static final int MAX_PASSES = 10;

	private static List<IWRSubstitutionsProvider> fgProviders;

	private final IProject fProject;
	private final boolean fRecursive;
	private final String fBuildSpec;
	private Map<String, String> fSubstitutions;

	/**
	 * Creates the substitution context of a project.
	 *
	 * @param project the project, or null for the global substitutions only
	 * @param recursive true to expand macros found in substituted values as well
	 * @param buildSpec the build spec, may be null
	 */
	public SubstitutionManager(IProject project, boolean recursive, String buildSpec) {
		fProject = project;
		fRecursive = recursive;
		fBuildSpec = buildSpec;
	}

	/**
	 * Replaces the macros in a text.
	 *
	 * @param text the text
	 * @return the text with the known macros replaced
	 */
	public String expandSubstitutions(String text) {
		String result = text;
		int passes = fRecursive ? MAX_PASSES : 1;
		for (int i = 0; i < passes; i++) {
			String expanded = expandOnce(result);
			if (expanded.equals(result)) {
				break;
			}
			result = expanded;
		}
		return result;
	}

	private String expandOnce(String text) {
		String result = text;
		for (Map.Entry<String, String> entry : getSubstitutions().entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			if (value == null) {
				continue;
			}
			if (name.length() > 1 && name.startsWith("%") && name.endsWith("%")) { //$NON-NLS-1$ //$NON-NLS-2$
				result = result.replace(name, value);
			} else {
				result = result.replace("$(" + name + ")", value).replace("%" + name + "%", value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		return result;
	}

	private Map<String, String> getSubstitutions() {
		if (fSubstitutions == null) {
			fSubstitutions = new LinkedHashMap<String, String>();
			for (IWRSubstitutionsProvider provider : getProviders()) {
				SubstitutionsGroup group = fProject != null
						? provider.provideSubstitutions(fProject, fBuildSpec)
						: provider.provideSubstitutions((IWRInstallRegistry.IWRPlatform) null);
				if (group != null && group.getSubstitutions() != null) {
					for (Map.Entry<String, String> entry : group.getSubstitutions().entrySet()) {
						fSubstitutions.putIfAbsent(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		return fSubstitutions;
	}

	private static synchronized List<IWRSubstitutionsProvider> getProviders() {
		if (fgProviders == null) {
			List<IWRSubstitutionsProvider> providers = new ArrayList<IWRSubstitutionsProvider>();
			if (Platform.getExtensionRegistry() != null) {
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
					if (element.getAttribute(CLASS_ATTRIBUTE) == null) {
						continue;
					}
					try {
						providers.add((IWRSubstitutionsProvider) element.createExecutableExtension(CLASS_ATTRIBUTE));
					} catch (CoreException | ClassCastException e) {
						ILog.of(SubstitutionManager.class).error("Cannot create the substitutions provider " //$NON-NLS-1$
								+ element.getAttribute(CLASS_ATTRIBUTE) + " of " + element.getContributor().getName(), e); //$NON-NLS-1$
					}
				}
			}
			fgProviders = Collections.unmodifiableList(providers);
		}
		return fgProviders;
	}
}
