package com.belretec.pb.core.build.commands;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRLeveledAttributes;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.project.commands.AbstractProjectCommand;
import com.belretec.pb.core.project.model.WRProjectAttributesManager;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * This command is an abstract super class for build commands that allows to
 * specify a buildcontext.
 */
public abstract class AbstractBuildContextCommand extends AbstractProjectCommand {

	/**
	 * A simple helper class for building a context.
	 */
	protected static class BuildContext {

		/**
		 * The project where the build should take place.
		 */
		protected IProject fProject = null;

		/**
		 * The object containing the build specific settings.
		 */
		protected IWRBuildInterfaces.IBuildInfo fBuildInfo = null;

		/**
		 * The object containing the resource attributes.
		 */
		protected IWRLeveledAttributes fAttributes = null;

		/**
		 * The element or the build target for which build should take place.
		 */
		protected IWRBuildTargetElement fElem = null;
	}

	/**
	 * Creates a build context object from a given string. The string
	 * represents a path whose first element is the build target, followed by
	 * the names of nested elements of that target.
	 * 
	 * @param project
	 *            the project that contains the context
	 * @param build
	 *            the build that contains the context
	 * @param context
	 *            the string that describes the path to the context
	 * @return the build context or <code>null</code> if it cannot be calculated
	 */
	protected BuildContext getBuildContext(IProject project, IWRBuild build,
			String context) {
		// A null context means the whole project, with project level build info and attributes and
		// no element.
		BuildContext result = new BuildContext();
		result.fProject = project;
		if (context == null) {
			result.fBuildInfo = WRBuildInterfaces.getInstance().getBuildInfo(
					project);
			result.fAttributes = WRProjectAttributesManager.getInstance(
					project).getLeveledAttributes(project);
			return result;
		}

		// For example "tgt/src/a.c" names target "tgt", then child "src" of that target, then
		// child "a.c" of "src".
		String[] contexts = context.split("/");
		if (contexts.length > 0) {
			String target = contexts[0];
			IWRBuildTargetElement.IWRBuildTarget tgt = null;
			Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = (WRProjectPropertyManager
					.getInstance().getBuildTargets(project)).iterator();
			while (itTargets.hasNext() && tgt == null) {
				IWRBuildTargetElement.IWRBuildTarget buildTarget = itTargets.next();
				// The first target whose name matches wins; if no target matches, null is
				// returned.
				if (buildTarget.getName().equals(target)) {
					tgt = buildTarget;
				}
			}
			if (tgt == null) {
				return null;
			}

			IWRBuildTargetElement elem = tgt;
			for (int i = 1; i < contexts.length && elem != null; i++) {

				String elemName = contexts[i];
				Iterator<IWRBuildTargetElement> itCld = build.getChildren(elem)
						.iterator();
				// Clearing elem before the search means a missing segment leaves it null, which
				// ends the loop and makes the result null.
				elem = null;
				while (itCld.hasNext() && elem == null) {
					IWRBuildTargetElement child = itCld.next();

					IResource childRes = child.getResource();
					// A child matches on its resource name when it has a resource, otherwise on
					// its element name.
					if (childRes != null && childRes.getName().equals(elemName)) {
						elem = child;
					} else {
						if (child.getElementName().equals(elemName)) {
							elem = child;
						}
					}
				}
			}
			if (elem != null) {
				result.fElem = elem;
				result.fBuildInfo = WRBuildInterfaces.getInstance()
						.getBuildInfo(elem);
				result.fAttributes = elem.getLeveledAttributes();
				return result;
			}
		}
		return null;
	}

	/**
	 * Set the contained build options to the given build target element or
	 * buildtarget.
	 */
	protected void setBuildOptions(BuildContext buildContext) {
		// Only level 0 of the leveled attributes is saved into the build info.
		IWRAttributesStore att = buildContext.fBuildInfo
				.saveBuildInfo(buildContext.fAttributes.getAttributesOfLevel(0));
		if (buildContext.fElem == null) {
			WRProjectAttributesManager.getInstance(buildContext.fProject)
					.setAttributes(buildContext.fProject, att);
		} else {
			buildContext.fElem.setAttributes(att);
			// A virtual element is kept in its folder's raw children only while it has attributes,
			// so empty entries are dropped and non-empty ones are added once.
			if (buildContext.fElem instanceof IWRBuildTargetElement.IWRVirtualBuildTargetElement) {
				IWRBuildTargetElement.IWRBuildTargetFolder container = ((IWRBuildTargetElement.IWRVirtualBuildTargetElement) buildContext.fElem)
						.getContainingFolder();
				List<IWRBuildTargetElement> children = container
						.getRawChildren();
				boolean bContainsChild = children.contains(buildContext.fElem);
				if (!att.isEmpty() && !bContainsChild) {
					container.addContents(buildContext.fElem);
				} else if (att.isEmpty() && bContainsChild) {
					container.removeContents(buildContext.fElem);
				}
			}
		}

	}
}
