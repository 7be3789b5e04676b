package com.belretec.pb.core.project.model;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRLeveledAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 ** Class implementing IWRBuildTargetElement.
 ** 
 */
public class WRBuildTargetElement implements IWRBuildTargetElement {

	protected static final String CONTENTS_TAG = "contents";
	protected static final String EXCLUDES_TAG = "excludes";
	protected static final String BUILDTARGETREFERENCE_TAG = "buildtargetreference";
	protected static final String FILE_TAG = "file";
	protected static final String FOLDER_TAG = "folder";
	protected static final String RECURSIVE_TAG = "recursive";
	protected static final String CONTAINER_TAG = "container";
	protected static final String NAME_TAG = "name";

	/**
	 ** The name of the element, could be different from the resource name.
	 */
	protected String fName;

	private WRAttributesStore fAttributes = null;

	private List<IWRBuildTargetElement> fChildren = null;

	/**
	 ** Project to which this element belongs.
	 */
	private IProject fProject;

	/**
	 * Parent of this element.
	 */
	protected IWRBuildTargetElement fParent;

	/**
	 * A IResource, can be null.
	 */
	protected IResource fResource = null;

	/**
	 * The name of the Build Tool used to configure this element (compile the
	 * resources, etc)
	 */
	private String fBuildToolName = null;

	protected WRBuildTargetElement(IProject project,
			IWRBuildTargetElement parent, String name) {
		fProject = project;
		fParent = parent;
		fName = name;
	}

	public WRBuildTargetElement(IProject project, IWRBuildTargetElement parent,
			IResource resource) {
		fProject = project;
		fParent = parent;
		fResource = resource;
		fName = resource.getFullPath().toString();
	}

	/**
	 * Get the project to which this element belongs.
	 * 
	 * @return Project to which this element belongs.
	 */
	@Override
	public IProject getProject() {
		return fProject;
	}

	/*
	 * (non-Javadoc) Method declared on IWRBuildTargetElement
	 */
	@Override
	public IResource getResource() {
		// The resource is looked up lazily by full workspace path, and only for elements that have
		// a project, a parent and a non-empty name. A root element with an empty name never
		// resolves to a resource this way.
		if (fResource == null && fProject != null && fParent != null
				&& fName != null && fName.length() > 0) {
			fResource = ResourcesPlugin.getWorkspace().getRoot().findMember(
					fName);
		}
		// A cached resource that no longer exists is dropped, so callers get null rather than a
		// stale handle, and the next call tries the lookup again.
		if (fResource != null && !fResource.exists()) {
			fResource = null;
		}
		return fResource;
	}

	/*
	 * (non-Javadoc) Method declared on IWRBuildTargetElement
	 */
	@Override
	public String getName() {
		String name = fName;
		// An empty or null name stands for the project itself, so the project name is returned
		// instead.
		if (name == null || name.length() == 0) {
			return fProject.getName();
		}
		return name;
	}

	/*
	 * (non-Javadoc) Method declared on IWRBuildTargetElement
	 */
	@Override
	public String getElementName() {
		return fName;
	}

	/*
	 * (non-Javadoc) Method declared on IWRBuildTargetElement
	 */
	@Override
	public void setElementName(String name) {
		assert false; // this method should not be called
	}

	/*
	 * (non-Javadoc) Method declared on IWRBuildTargetElement
	 */
	@Override
	public String getTargetRelativeName() {
		// The path is built from the parent chain, with each level adding only its last segment. A
		// direct child of a WRBuildTarget is rooted at "Objects", so "/p/src/a.c" under a folder
		// "/p/src" under the target becomes "Objects/src/a.c". With no parent, only the last
		// segment is returned.
		Path name = new Path(getName());
		if (fParent != null) {
			if (!(fParent instanceof WRBuildTarget)) {
				Path parentPath = new Path(fParent.getTargetRelativeName());
				return parentPath.append(name.lastSegment()).toString();
			} else {
				Path parentPath = new Path("Objects");
				return parentPath.append(name.lastSegment()).toString();
			}
		} else {
			return name.lastSegment();
		}
	}

	/*
	 * (non-Javadoc) Method declared on IWRBuildTargetElement
	 */
	@Override
	public IWRBuildTargetElement getParent() {
		return fParent;
	}

	/*
	 * (non-Javadoc) Method declared on IWRBuildTargetElement
	 */
	@Override
	public void setBuildToolName(String buildToolName, boolean bNeedsSave) {
		fBuildToolName = buildToolName;
		if (bNeedsSave)
			WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(
					getProject());
	}

	/*
	 * (non-Javadoc) Method declared on IWRBuildTargetElement
	 */
	@Override
	public String getBuildToolName() {
		return fBuildToolName;
	}

	/**
	 * Return the child list. If it doesn't exist yet, one is created.
	 * 
	 */
	protected List<IWRBuildTargetElement> getChildrenInternal() {
		// The list is created on first use and is synchronized for single calls. Iterating it, as
		// saveInfo does, is not covered by that lock.
		if (fChildren == null) {
			fChildren = Collections
					.synchronizedList(new ArrayList<IWRBuildTargetElement>());
		}
		return fChildren;
	}

	/**
	 * Adds a child after creation. Do not use for multiple adds since no event
	 * notification is done after add.
	 * 
	 * @param child
	 *            the child to be added.
	 */
	protected void addChild(IWRBuildTargetElement child) {
		getChildrenInternal().add(child);
	}

	/**
	 * @see IWRBuildTargetElement#getRawChildren()
	 */
	@Override
	public List<IWRBuildTargetElement> getRawChildren() {
		return getChildrenInternal();
	}

	/**
	 * @see IWRBuildTargetElement#setRawChildren(List)
	 */
	@Override
	public void setRawChildren(List<IWRBuildTargetElement> rawChildren) {
		// The list is cleared and refilled in place, so references held by earlier callers of
		// getRawChildren see the new contents.
		getChildrenInternal().clear();
		getChildrenInternal().addAll(rawChildren);
		WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(
				getProject());
	}

	/**
	 * Saves additional info related to the build target. Attributes should be
	 * saved, plus find the list of children and save as well.
	 */
	protected void saveInfo(Document doc, Element currElement, boolean addChilds) {

		if (!(getAttributesInternal().isEmpty())) {
			currElement.appendChild(getAttributesInternal().getAsElement(doc));
		}

		if (addChilds) {
			// Each child type is written under its own tag with its element name. Files write only
			// their attributes, while folders and containers also write their nested contents.
			// Children of any type not listed here are silently left out of the saved XML. Virtual
			// files and folders reuse the file and folder tags, so they load back as ordinary
			// files and folders.
			if (getRawChildren().size() > 0) {
				Element contents = doc.createElement(CONTENTS_TAG);
				for (Iterator<IWRBuildTargetElement> itChild = getRawChildren()
						.iterator(); itChild.hasNext();) {
					Element content = null;
					WRBuildTargetElement child = (WRBuildTargetElement) itChild
							.next();
					if (child instanceof WRBuildTargetReference) {
						content = doc.createElement(BUILDTARGETREFERENCE_TAG);
						content.setAttribute(NAME_TAG, child.getElementName());
						contents.appendChild(content);
					} else if (child instanceof WRBuildTargetFile) {
						content = doc.createElement(FILE_TAG);
						content.setAttribute(NAME_TAG, child.getElementName());
						child.saveInfo(doc, content, false);
						contents.appendChild(content);
					} else if (child instanceof WRBuildTargetFolder) {
						content = doc.createElement(FOLDER_TAG);
						content.setAttribute(NAME_TAG, child.getElementName());
						content.setAttribute(RECURSIVE_TAG, String
								.valueOf(((WRBuildTargetFolder) child)
										.isRecursiveContents()));
						child.saveInfo(doc, content, true);
						contents.appendChild(content);
					} else if (child instanceof WRBuildTargetContainer) {
						content = doc.createElement(CONTAINER_TAG);
						content.setAttribute(NAME_TAG, child.getElementName());
						child.saveInfo(doc, content, true);
						contents.appendChild(content);
					} else if (child instanceof WRVirtualBuildTargetFile) {
						content = doc.createElement(FILE_TAG);
						content.setAttribute(NAME_TAG, child.getElementName());
						child.saveInfo(doc, content, false);
						contents.appendChild(content);
					} else if (child instanceof WRVirtualBuildTargetFolder) {
						content = doc.createElement(FOLDER_TAG);
						content.setAttribute(NAME_TAG, child.getElementName());
						child.saveInfo(doc, content, true);
						contents.appendChild(content);
					}
					// TODO: Need to deal with other types of build target
					// elements
				}
				currElement.appendChild(contents);
			}

			// Get the list of excluded elements only for build target folder
			if (this instanceof WRBuildTargetFolder) {
				List<IWRBuildTargetElement> excludeList = ((WRBuildTargetFolder) this)
						.getExcludedRawChildren();
				if (excludeList != null && !excludeList.isEmpty()) {
					Element excludes = doc.createElement(EXCLUDES_TAG);
					for (Iterator<IWRBuildTargetElement> itChild = excludeList
							.iterator(); itChild.hasNext();) {
						Element exclude = null;
						WRBuildTargetElement child = (WRBuildTargetElement) itChild
								.next();
						if (child instanceof WRVirtualBuildTargetFile) {
							exclude = doc.createElement(FILE_TAG);
							exclude.setAttribute(NAME_TAG, child
									.getElementName());
							child.saveInfo(doc, exclude, false);
							excludes.appendChild(exclude);
						} else if (child instanceof WRVirtualBuildTargetFolder) {
							exclude = doc.createElement(FOLDER_TAG);
							exclude.setAttribute(NAME_TAG, child
									.getElementName());
							child.saveInfo(doc, exclude, false);
							excludes.appendChild(exclude);
						}
						// NOTE: We can not have non-virtual build target
						// elements
						// on the exclude list
					}
					currElement.appendChild(excludes);
				}
			}
		}
	}

	/**
	 * Entrance for loading information for this build target.
	 */
	protected void loadInfo(Node targetNode) throws CoreException {
		NodeList targetAttributes = targetNode.getChildNodes();

		for (int i = 0; i < targetAttributes.getLength(); i++) {
			Node targetChildNode = targetAttributes.item(i);
			short type = targetChildNode.getNodeType();

			// Sanity check
			if (type == Node.ELEMENT_NODE) {
				if (targetChildNode.getNodeName().equalsIgnoreCase(
						"attributes")) {
					CorePBPlugin.getDefault().traceModel(
							getProject() + " loadInfo:attributes for target "
									+ fName);
					getAttributesInternal().initializeFromXML(targetChildNode);
					// Once loaded, attributes are pushed through the factory up the parent chain,
					// so ancestors know this element has specific attributes.
					propagateSpecificAttributes(false, this);
				} else if (targetChildNode.getNodeName().equalsIgnoreCase(
						CONTENTS_TAG))
					loadChildren(this, targetChildNode);
				else if (targetChildNode.getNodeName().equalsIgnoreCase(
						EXCLUDES_TAG))
					loadExcludedChildren(this, targetChildNode);
			}

		}
	}

	/**
	 * Process the contents element to find the list of children.
	 * 
	 * @param parent
	 * @param targetContentsNode
	 * @throws CoreException
	 */
	protected void loadChildren(IWRBuildTargetElement parent,
			Node targetContentsNode) throws CoreException {
		NodeList targetContents = targetContentsNode.getChildNodes();
		// Children are added to this element through addChild, even though parent is passed to
		// their constructors. Callers pass this as parent.
		IWorkspaceRoot root = parent.getProject().getWorkspace().getRoot();

		for (int i = 0; i < targetContents.getLength(); i++) {
			Node targetChildNode = targetContents.item(i);
			short type = targetChildNode.getNodeType();

			// Sanity check
			if (type == Node.ELEMENT_NODE) {
				if (targetChildNode.getNodeName().equalsIgnoreCase(
						BUILDTARGETREFERENCE_TAG)) {
					NamedNodeMap attrib = targetChildNode.getAttributes();
					// A child node without a name attribute throws a NullPointerException here.
					// The same holds for the file, folder and container branches.
					String name = attrib.getNamedItem(NAME_TAG).getNodeValue();
					WRBuildTargetReference reference = new WRBuildTargetReference(
							parent, name);
					addChild(reference);
				} else if (targetChildNode.getNodeName().equalsIgnoreCase(
						FILE_TAG)) {
					NamedNodeMap attrib = targetChildNode.getAttributes();
					String name = attrib.getNamedItem(NAME_TAG).getNodeValue();
					IResource res = root.findMember(name);
					// A file missing from the workspace is still kept under its recorded name, so
					// its saved settings are not lost.
					if (res != null) {
						WRBuildTargetFile file = new WRBuildTargetFile(parent,
								res);
						file.loadInfo(targetChildNode);
						addChild(file);
					} else {
						// The target found is no longer part of the project.
						// We create
						// a file with the name, provide details and add it.
						WRBuildTargetFile file = new WRBuildTargetFile(parent,
								name);
						file.loadInfo(targetChildNode);
						addChild(file);
						// if there are any errors they should be reported when
						// trying to build.
					}
				} else if (targetChildNode.getNodeName().equalsIgnoreCase(
						FOLDER_TAG)) {
					NamedNodeMap attrib = targetChildNode.getAttributes();
					String name = attrib.getNamedItem(NAME_TAG).getNodeValue();
					Node recursive = attrib.getNamedItem(RECURSIVE_TAG);
					// If the recursive attribute is absent, it defaults to false. Any value other
					// than "true", ignoring case, also reads as false.
					boolean bRecursive = false;
					if (recursive != null)
						bRecursive = Boolean.valueOf(recursive.getNodeValue())
								.booleanValue();
					IResource res = root.findMember(name);
					if (res != null) {
						WRBuildTargetFolder folder = new WRBuildTargetFolder(
								parent, res, bRecursive);
						folder.loadInfo(targetChildNode);
						addChild(folder);
					} else {
						// The target found is no longer part of the project.
						// We
						// create a folder with the name, provide details and
						// add it.
						WRBuildTargetFolder folder = new WRBuildTargetFolder(
								parent, name, bRecursive);
						folder.loadInfo(targetChildNode);
						addChild(folder);
						// if there are any errors they should be reported when
						// trying to build.
					}
				} else if (targetChildNode.getNodeName().equalsIgnoreCase(
						CONTAINER_TAG)) {
					NamedNodeMap attrib = targetChildNode.getAttributes();
					String name = attrib.getNamedItem(NAME_TAG).getNodeValue();
					WRBuildTargetContainer container = new WRBuildTargetContainer(
							getProject(), parent, name);
					container.loadInfo(targetChildNode);
					addChild(container);
				}
				// TODO: Need to deal with other types of build target elements
			}
		}
	}

	/**
	 * Process the exclude element to find the list of excluded children.
	 * 
	 * @param parent
	 * @param targetContentsNode
	 */
	protected void loadExcludedChildren(IWRBuildTargetElement parent,
			Node targetContentsNode) {
		// do nothing by default
	}

	private WRAttributesStore getAttributesInternal() {
		if (fAttributes == null)
			fAttributes = new WRAttributesStore(fName);
		return fAttributes;
	}

	/**
	 ** Get the attributes for this element. The changes should be set back
	 ** using the setAttributes.
	 ** 
	 ** @return a copy of the attributes of this element.
	 */
	@Override
	public IWRAttributesStore getAttributes() {
		// Callers get a copy, so edits have no effect until they are passed back to setAttributes.
		return getAttributesInternal().getCopy();
	}

	/**
	 ** Return the attributes for this element. Modifying these 
	 ** attributes may corrupt the model; only the interface is provided.
	 ** 
	 ** @return  the attributes that are obtained from this element.
	 */
	@Override
	public IWRAttributesStore getReadOnlyAttributes() {
		return (IWRAttributesStore) getAttributesInternal();
	}

	/**
	 ** Set the attributes for this element.
	 ** 
	 ** @param attr
	 **            the new attributes for this element.
	 */
	@Override
	public void setAttributes(IWRAttributesStore attr) {
		assert (attr instanceof WRAttributesStore);
		// Nothing happens if the store is equal to the current one, so no save flag is set and
		// nothing is propagated.
		if (!getAttributesInternal().equals(attr)) {
			getAttributesInternal().setAttributes(
					((WRAttributesStore) attr).getAttributeTable());
			WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(
					getProject());
			// Propagation runs after the table is replaced. Its flag tells the factory whether
			// this element still carries specific attributes.
			propagateSpecificAttributes(attr.isEmpty(), this);
		}
	}

	/**
	 ** Propagates the specific attributes according to the factory.
	 ** 
	 ** @param empty
	 **            whether the attributes are empty.
	 ** @param child
	 **            the element that had the attributes modified.
	 */
	private void propagateSpecificAttributes(boolean empty,
			IWRBuildTargetElement child) {
		// The factory is told about the change at this level first, then each ancestor up to the
		// root is notified with the same child.
		WRBuildTargetAttributesFactory.getInstance(fProject)
				.updateChildsWithAttributes(!empty, this, child);
		if (fParent != null && fParent instanceof WRBuildTargetElement) {
			((WRBuildTargetElement) fParent).propagateSpecificAttributes(empty,
					child);
		}
	}

	/**
	 ** Return whether the element has any child with specific attributes.
	 ** 
	 ** @return true iff one or more childs have specific attributes
	 */
	@Override
	public boolean hasChildsWithSpecificAttributes() {
		return WRBuildTargetAttributesFactory.getInstance(fProject)
				.hasChildsWithSpecificAttributes(this);
	}

	/**
	 ** Returns a list with the childs that have specific attributes using
	 ** their own attributes.
	 ** 
	 ** @return list of child elements with specific attributes
	 */
	@Override
	public List<IWRBuildTargetElement> getChildsWithSpecificAttributes() {
		return WRBuildTargetAttributesFactory.getInstance(fProject)
				.getChildsWithSpecificAttributes(this);
	}

	/**
	 ** This returns leveled attributes for this element includes all parent
	 ** elements.
	 ** 
	 ** @return the leveled attributes
	 */
	@Override
	public IWRLeveledAttributes getLeveledAttributes() {
		WRLeveledAttributes attr = new WRLeveledAttributes();
		// Levels are added from the most specific to the least: this element, then each ancestor,
		// then the project-wide attributes last.
		attr.addAttributesOfLevel(getAttributes());

		IWRBuildTargetElement parent = getParent();
		while (parent != null) {
			attr.addAttributesOfLevel(parent.getAttributes());
			parent = parent.getParent();
		}
		attr.addAttributesOfLevel(WRProjectAttributesManager.getInstance(
				getProject()).getAttributes(getProject()));
		return attr;
	}

	/**
	 ** This returns leveled attributes for this element includes all parent
	 ** elements. Modifying these attributes may corrupt the model; only the 
	 ** interface is provided.
	 ** 
	 ** @return the leveled attributes
	 */
	@Override
	public IWRLeveledAttributes getReadOnlyLeveledAttributes() {
		WRLeveledAttributes attr = new WRLeveledAttributes();
		attr.addAttributesOfLevel(getReadOnlyAttributes());

		IWRBuildTargetElement parent = getParent();
		while (parent != null) {
			attr.addAttributesOfLevel(parent.getReadOnlyAttributes());
			parent = parent.getParent();
		}
		attr.addAttributesOfLevel(WRProjectAttributesManager.getInstance(
				getProject()).getReadOnlyAttributes(getProject()));
		return (IWRLeveledAttributes) attr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// returns true if it the same object
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (obj instanceof IWRBuildTargetElement) {
			IWRBuildTargetElement other = (IWRBuildTargetElement) obj;
			// Equality uses the element name, the project and the parent. The parents are compared
			// only when both are non-null. hashCode uses getName, which can differ from the
			// element name when that name is empty, but it still matches for equal elements
			// because the project matches too.
			if (!(getElementName().equals(other.getElementName())))
				return false;
			if (!(getProject().equals(other.getProject())))
				return false;
			if (getParent() != null && other.getParent() != null
					&& !(getParent().equals(other.getParent())))
				return false;
			// other properties should match
		} else {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// This must agree with equals. It uses only the name and the project, so elements under
		// different parents can share a hash.
		return getName().hashCode()
				+ getProject().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belretec.pb.core.api.project.IWRBuildTargetElement#refresh(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void refresh(IProgressMonitor pm) throws CoreException {
		IResource res = getResource();
		// Only direct members are refreshed, not the whole subtree.
		if (res != null)
			res.refreshLocal(IResource.DEPTH_ONE, pm);
	}

	/**
	 ** Creates a new list of raw children elements and propagate this to
	 ** all its children.
	 ** 
	 ** @param newElem     the new element for sourceElem to be copied.
	 ** @param sourceElem  the element where the children elements will be obtained.
	 */
	public static List<IWRBuildTargetElement> copyRawChildren(
			IWRBuildTargetElement newElem, IWRBuildTargetElement sourceElem) {
		List<IWRBuildTargetElement> rawChildren = sourceElem.getRawChildren();
		// The copy goes one level deep for files, folders and references. Containers are copied
		// recursively. Folder attributes and nested contents are not copied, but excluded entries
		// are recreated under the new folder. An unknown child type puts a null into the result
		// when assertions are off.
		ArrayList<IWRBuildTargetElement> newChilds = new ArrayList<IWRBuildTargetElement>(
				rawChildren.size());

		for (Iterator<IWRBuildTargetElement> itChilds = rawChildren.iterator(); itChilds
				.hasNext();) {
			IWRBuildTargetElement child = itChilds.next();
			IWRBuildTargetElement newItem = null;
			if (child instanceof WRBuildTargetFile) {
				IResource res = child.getResource();
				if (res != null) {
					newItem = new WRBuildTargetFile(newElem, res);
				} else {
					newItem = new WRBuildTargetFile(newElem, child
							.getElementName());
				}
			} else if (child instanceof WRBuildTargetFolder) {
				IResource res = child.getResource();
				if (res != null) {
					newItem = new WRBuildTargetFolder(newElem, res,
							((WRBuildTargetFolder) child)
									.isRecursiveContents());
				} else {
					newItem = new WRBuildTargetFolder(newElem, child
							.getElementName(), ((WRBuildTargetFolder) child)
							.isRecursiveContents());
				}
				List<IWRBuildTargetElement> excluded = ((WRBuildTargetFolder) child)
						.getExcludedRawChildren();
				if (excluded != null && !excluded.isEmpty()) {
					ArrayList<IWRBuildTargetElement> newExcludes = new ArrayList<IWRBuildTargetElement>(
							excluded.size());
					for (Iterator<IWRBuildTargetElement> itExcludes = excluded
							.iterator(); itExcludes.hasNext();) {
						IWRBuildTargetElement exclude = itExcludes.next();
						if (exclude instanceof WRVirtualBuildTargetFile) {
							WRVirtualBuildTargetFile file = new WRVirtualBuildTargetFile(
									((WRBuildTargetFolder) newItem), newItem,
									exclude.getElementName(), true);
							newExcludes.add(file);
						} else if (exclude instanceof WRVirtualBuildTargetFolder) {
							WRVirtualBuildTargetFolder folder = new WRVirtualBuildTargetFolder(
									((WRBuildTargetFolder) newItem), newItem,
									exclude.getElementName(), true);
							newExcludes.add(folder);
						}
					}
					((WRBuildTargetFolder) newItem)
							.setExcludedRawChildren(newExcludes);
				}
			} else if (child instanceof WRBuildTargetContainer) {
				newItem = new WRBuildTargetContainer(newElem.getProject(),
						newElem, child.getElementName());
				newItem.setRawChildren(copyRawChildren(newItem, child));
			} else if (child instanceof WRBuildTargetReference) {
				newItem = new WRBuildTargetReference(newElem, child
						.getElementName());
			} else {
				assert false;
			}
			newChilds.add(newItem);
		}

		return newChilds;
	}

	/**
	 ** Called from the parent when the element is renamed, the parent is already updated
	 ** with the new name.
	 */
	protected void rename(String from, String to) {
		// The new name keeps everything after the old prefix, so fName must start with from.
		// Renaming "/p/a" to "/p/b" turns "/p/a/x.c" into "/p/b/x.c". The cached resource is
		// dropped so getResource looks it up again by the new name.
		fName = to + fName.substring(from.length());
		fResource = null; // has been removed
		WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(
				getProject());
	}

}
