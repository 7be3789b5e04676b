package com.belretec.pb.core.api.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.project.model.WRTemplateProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper for a {@link Collection} of {@link WRTemplateProject} objects and
 * associated utility methods.
 */

public class WRTemplateSet {
	private List<IWRTemplateProject> fTemplates;

	/**
	 * Creates an wrapper around the subset of template projects which are valid
	 * for a set of given criteria.
	 * 
	 * @param templateRootDirs
	 *            The base locations to look for templates
	 * @param platformId
	 *            the platform id to validate against
	 * @param projectType
	 *            the project type to validate against
	 * @param categoryId
	 *            the category id to validate against
	 * @param version
	 *            the version to validate against
	 * @param platform
	 *            the platform used to expand the host type
	 */
	public WRTemplateSet(Collection<File> templateRootDirs,
			String platformId, String projectType, String categoryId,
			String version, IWRInstallRegistry.IWRPlatform platform) {

		Collection<File> allContents = new ArrayList<File>();
		File[] allFilesThere;
		Iterator<File> iter = templateRootDirs.iterator();
		while (iter.hasNext()) {
			// we retrieve all the sub-directories of base dirs
			allFilesThere = iter.next().listFiles();
			if (allFilesThere != null) { // may not exist
				for (int i = 0; i < allFilesThere.length; i++) {
					allContents.add(allFilesThere[i]);
				}
			}
		}

		// Expand the WIND_HOST_TYPE variable
		String hostType = WindUtils.expandPath(platform, "$WIND_HOST_TYPE");
		// expandPath returns the input unchanged when the variable is undefined; null then tells
		// isValidFor that no host type is known.
		if (hostType.equals("$WIND_HOST_TYPE")) // it is not defined
			hostType = null;

		// Get the valid templates
		Object[] files = allContents.toArray();
		fTemplates = new ArrayList<IWRTemplateProject>();

		for (int i = 0; i < files.length; i++) {
			// Every entry, plain files included, is wrapped as a template; isValidFor decides
			// which ones are kept.
			WRTemplateProject t = new WRTemplateProject((File) files[i]);
			if (t.isValidFor(platformId, projectType, categoryId, version,
					hostType)) {
				fTemplates.add(t);
			}
		}
	}

	/**
	 * Returns all templates in this wrapper sorted
	 * 
	 * @return The {@link WRTemplateProject}s in this set, sorted
	 * @see Arrays#sort(Object[])
	 */
	public IWRTemplateProject[] getTemplates() {

		// A new array on each call, so sorting it does not change the order of fTemplates.
		IWRTemplateProject[] templates = fTemplates
				.toArray(new WRTemplateProject[fTemplates.size()]);
		if (templates != null && templates.length > 1) {
			Arrays.sort(templates);
		}
		return templates;
	}

	/**
	 * Returns the template project whose name is equal (using
	 * {@link String#equals(Object)}) to the name provided, if there is such
	 * exist in this wrapper and <tt>null</tt> otherwise.
	 * 
	 * @param name
	 *            name of the template project to return
	 * @return the {@link IWRTemplateProject} whose name is equal to
	 *         <tt>name</tt>. If no such template project exists in this
	 *         wrapper, <tt>null</tt> is returned.
	 * @see String#equals(Object)
	 */
	IWRTemplateProject getTemplate(String name) {
		Iterator<IWRTemplateProject> iter = fTemplates.iterator();

		IWRTemplateProject template;
		while (iter.hasNext()) {
			template = iter.next();
			// Returns the first match in discovery order; a duplicate name shadows later
			// templates. A null name never matches.
			if (template.getName().equals(name)) {
				return template;
			}
		}

		return null;
	}
}
