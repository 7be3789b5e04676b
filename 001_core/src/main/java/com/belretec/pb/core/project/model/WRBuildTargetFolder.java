/*
 * Models a build-target folder that reads its file and folder children from XML, turns each named
 * path into a workspace resource, and places it under a chain of virtual folders that runs from
 * this folder down to the resource's parent. It also reads a list of excluded entries from XML.
 * Those names are compiled on first use into regex patterns, with files and folders cached
 * separately, and isFileExcluded and isFolderExcluded match them against names made relative to
 * this folder's resource. Each change to the excluded list must clear both caches, and
 * excludeChild and setExcludedRawChildren do so. Virtual folders are registered with the
 * per-project attributes factory, so later loads reuse the equal instance that is already
 * registered.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WRBuildTargetFolder extends WRBuildTargetContainer implements IWRBuildTargetElement.IWRBuildTargetFolder
{
    /**
     * Fixed at construction and compared in equals and hashCode, so two folders that differ only
     * in this flag are unequal.
     */
    private boolean fbRecursive = false;
    /**
     * Null means the cache is not built yet, while an empty list means it was built from no file
     * entries, so matching returns false at once.
     */
    private ArrayList<Pattern> fExcludedFilePattern = null;
    private ArrayList<Pattern> fExcludedFolderPattern = null;
    /**
     * Stays null until the first exclusion and is a synchronized list from then on; addChild
     * checks it, so an excluded entry is never added as a child.
     */
    private List<IWRBuildTargetElement> fExcludedChildren = null;

    /**
     * Takes the project from the parent, so parent must be non-null; no resource is given, only a
     * name.
     */
    protected WRBuildTargetFolder(IWRBuildTargetElement parent, String name, boolean bRecursive)
    {
        super(parent.getProject(), parent, name);
        fbRecursive = bRecursive;
    }

    public WRBuildTargetFolder(IWRBuildTargetElement parent, IResource resource, boolean bRecursive)
    {
        super(parent.getProject(), parent, resource);
        fbRecursive = bRecursive;
    }

    public boolean isRecursiveContents()
    {
        return fbRecursive;
    }

    @Override
    public void setElementName(String name)
    {
        // Renaming is rejected only when Java assertions are enabled; otherwise the call does
        // nothing.
        assert (false);
        return;
    }

    public boolean isFileExcluded(WRVirtualBuildTargetFile file)
    {
        // The first call after a reset builds the cache from the excluded entries that are virtual
        // files; folder entries are skipped here.
        if (fExcludedFilePattern == null)
        {
            fExcludedFilePattern = new ArrayList<Pattern>();
            if (fExcludedChildren != null)
            {
                Iterator<IWRBuildTargetElement> itExcludedRaw = fExcludedChildren.iterator();
                while (itExcludedRaw.hasNext())
                {
                    // The cast requires every excluded entry to be a WRVirtualBuildTargetElement.
                    WRVirtualBuildTargetElement excl = (WRVirtualBuildTargetElement) itExcludedRaw.next();
                    if (excl instanceof WRVirtualBuildTargetFile)
                        fExcludedFilePattern.add(createPattern(excl.getElementName()));
                }
            }
        }

        if (fExcludedFilePattern.isEmpty())
            return false;

        // We make a string containing the portion of the file name relative
        // to this self: '*.o' should match '**/*.o'
        String relativeName = file.getElementName();

        IResource parentElem = getResource();

        // Without a resource the element name is matched as it is.
        if (parentElem != null && relativeName != null)
        {
            IPath parentPath = parentElem.getFullPath();
            IPath elemPath = new Path(relativeName);
            // Example: this folder at /p/src and a file named /p/src/sub/a.o share two leading
            // segments, which leaves sub/a.o; the pattern .*\.o built from *.o matches it, because
            // .* also crosses slashes.
            int iMatchingSegments = elemPath.matchingFirstSegments(parentPath);
            relativeName = elemPath.removeFirstSegments(iMatchingSegments).toString();
        }

        Pattern filePattern;
        Iterator<Pattern> itPattern = fExcludedFilePattern.iterator();

        while (itPattern.hasNext())
        {
            filePattern = itPattern.next();

            // matches() requires the pattern to cover the whole relative name, not just a part of
            // it.
            if (filePattern.matcher(relativeName).matches())
                return true;
        }

        return false;
    }

    public boolean isFolderExcluded(WRVirtualBuildTargetFolder folder)
    {
        // Same lazy scheme as isFileExcluded, but only excluded folder entries go into this
        // separate cache.
        if (fExcludedFolderPattern == null)
        {
            fExcludedFolderPattern = new ArrayList<Pattern>();
            if (fExcludedChildren != null)
            {
                Iterator<IWRBuildTargetElement> itExcludedRaw = fExcludedChildren.iterator();
                while (itExcludedRaw.hasNext())
                {
                    WRVirtualBuildTargetElement excl = (WRVirtualBuildTargetElement) itExcludedRaw.next();
                    if (excl instanceof WRVirtualBuildTargetFolder)
                        fExcludedFolderPattern.add(createPattern(excl.getElementName()));
                }
            }
        }

        if (fExcludedFolderPattern.isEmpty())
            return false;

        // We make a string containing the portion of the file name relative
        // to this self: '*.o' should match '**/*.o'
        String relativeName = folder.getElementName();

        IResource parentElem = getResource();

        if (parentElem != null && relativeName != null)
        {
            IPath parentPath = parentElem.getFullPath();
            IPath elemPath = new Path(relativeName);
            int iMatchingSegments = elemPath.matchingFirstSegments(parentPath);
            relativeName = elemPath.removeFirstSegments(iMatchingSegments).toString();
        }

        Pattern filePattern;
        Iterator<Pattern> itPattern = fExcludedFolderPattern.iterator();

        while (itPattern.hasNext())
        {
            filePattern = itPattern.next();

            if (filePattern.matcher(relativeName).matches())
                return true;
        }

        return false;
    }

    @Override
    protected void loadChildren(IWRBuildTargetElement parent, Node targetContentsNode) throws CoreException
    {
        NodeList targetContents = targetContentsNode.getChildNodes();

        // Paths are resolved in the workspace of the parent's project.
        IWorkspaceRoot root = parent.getProject().getWorkspace().getRoot();

        for (int i = 0 ; i < targetContents.getLength() ; ++i)
        {
            Node targetChildNode = targetContents.item(i);
            short type = targetChildNode.getNodeType();
            if (type != Node.ELEMENT_NODE)
                continue;
            if (targetChildNode.getNodeName().equalsIgnoreCase("file"))
            {
                NamedNodeMap attrib = targetChildNode.getAttributes();
                // Every file or folder element must carry a name attribute.
                String name = attrib.getNamedItem("name").getNodeValue();
                // findMember returns null for resources that do not exist, which triggers the
                // handle-based fallback below.
                IResource res = root.findMember(name);
                // If WS root cannot find the file, try to search differently
                if (res == null)
                {
                    // get project -> get folders -> get resource
                    IPath toResolve = new Path(name);
                    IProject proj = root.getProject(toResolve.segment(0));
                    toResolve = toResolve.removeFirstSegments(1);
                    if (proj != null)
                    {
                        // Example: /p/a/b/c.c leaves a/b/c.c with three segments, giving folder a,
                        // then a/b, then file c.c; with a single segment left, the file sits
                        // directly in the project.
                        if (toResolve.segmentCount() != 1)
                        {
                            IFolder fold = proj.getFolder(toResolve.segment(0));
                            for (int iSeg = 1 ; iSeg < toResolve.segmentCount() - 1 ; ++iSeg)
                                fold = fold.getFolder(toResolve.segment(iSeg));
                            // Workspace handles are returned whether or not the resource exists,
                            // so res is non-null after this point.
                            res = fold.getFile(toResolve.lastSegment());
                        }
                        else
                            res = proj.getFile(toResolve.lastSegment());
                    }
                }

                if (res != null)
                {
                    // The child is attached under the deepest virtual folder between this folder
                    // and the resource, not directly under this folder.
                    IWRBuildTargetElement virtualParent = createVirtualParents(res);

                    // [0] create the child
                    WRVirtualBuildTargetFile file = new WRVirtualBuildTargetFile(this, virtualParent, res);

                    // [1] configure/load child
                    file.loadInfo(targetChildNode);

                    // [2] add THE copy to the tree
                    addChild(file);
                }
            }
            else if (targetChildNode.getNodeName().equalsIgnoreCase("folder"))
            {
                NamedNodeMap attrib = targetChildNode.getAttributes();
                String name = attrib.getNamedItem("name").getNodeValue();
                IResource res = root.findMember(name);
                // If WS root cannot find the folder, try to search differently
                if (res == null)
                {
                    // get project -> get folders
                    IPath toResolve = new Path(name);
                    IProject proj = root.getProject(toResolve.segment(0));
                    toResolve = toResolve.removeFirstSegments(1);
                    if (proj != null)
                    {
                        // Example: /p/a/b walks folder a and then a/b; a bare project name leaves
                        // zero segments, so res stays null and the entry is skipped.
                        if (toResolve.segmentCount() >= 1)
                        {
                            IFolder fold = proj.getFolder(toResolve.segment(0));
                            for (int iSeg = 1 ; iSeg < toResolve.segmentCount() ; ++iSeg)
                                fold = fold.getFolder(toResolve.segment(iSeg));
                            res = fold;
                        }
                    }
                }

                if (res != null)
                {
                    IWRBuildTargetElement virtualParent = createVirtualParents(res);

                    // [0] Construct the desired folder
                    WRVirtualBuildTargetFolder folder = new WRVirtualBuildTargetFolder(this, virtualParent, res);

                    // [0.bis] If the desired folder is already registered as a virtual child, use that one instead
                    List<WRVirtualBuildTargetFolder> virtualChildren = WRBuildTargetAttributesFactory.getInstance(getProject()).getVirtualChildren(this);
                    // indexOf uses equals, so an equal folder that is already registered replaces
                    // the new one and is the instance that receives the loaded information.
                    int iVirtualIndex = virtualChildren.indexOf(folder);
                    if (iVirtualIndex != -1)
                        folder = virtualChildren.get(iVirtualIndex);

                    // [1] load information
                    folder.loadInfo(targetChildNode);

                    // [2] add THE copy
                    addChild(folder);

                    // Registering the folder lets later loads and createVirtualParents find it and
                    // reuse it.
                    WRBuildTargetAttributesFactory.getInstance(getProject()).addVirtualChild(this, folder);
                }
            }
        }
    }

    /**
     * Creates virtual parents following the existing resource hierarchy
     * @param res IResource whose parents must be made virtual
     * @return the most nested virtual parent, or this folder if none was needed
     */
    private IWRBuildTargetElement createVirtualParents(IResource res)
    {
        IResource thisRes = getResource();
        IResource toCreate = res.getParent();
        ArrayList<IResource> parents = new ArrayList<IResource>();

        // Without a resource, the walk stops at the ancestor whose full path string equals this
        // folder's name; with one, it stops at that resource. If neither is met, every ancestor up
        // to and including the workspace root is collected, nearest first.
        if (thisRes == null)
        {
            while (toCreate != null)
            {
                if (toCreate.getFullPath().toString().equals(fName))
                    break;
                parents.add(toCreate);
                toCreate = toCreate.getParent();
            }
        }
        else
        {
            while (toCreate != null)
            {
                if (toCreate.equals(thisRes))
                    break;
                parents.add(toCreate);
                toCreate = toCreate.getParent();
            }
        }

        List<WRVirtualBuildTargetFolder> virtualChildren = WRBuildTargetAttributesFactory.getInstance(getProject()).getVirtualChildren(this);

        WRVirtualBuildTargetFolder virtualParent = null;

        // then we make sure all of those are present and registered as virtual children
        for (int i = parents.size() - 1 ; i >= 0 ; --i)
        {
            IResource parentRes = parents.get(i);
            if (virtualParent == null)
                virtualParent = new WRVirtualBuildTargetFolder(this, this, parentRes);
            else
                virtualParent = new WRVirtualBuildTargetFolder(this, virtualParent, parentRes);

            // An equal folder that is already registered replaces the new one, so the chain links
            // to shared instances.
            int iVirtualIndex = virtualChildren.indexOf(virtualParent);
            if (iVirtualIndex != -1)
                virtualParent = virtualChildren.get(iVirtualIndex);

            WRBuildTargetAttributesFactory.getInstance(getProject()).addVirtualChild(this, virtualParent);
        }

        // An empty chain, as for a direct child, returns this folder.
        if (virtualParent != null)
            return virtualParent;
        else
            return this;
    }

    /**
     * Excluded entries are not resolved against the workspace; only their names are kept, and the
     * pattern caches use them later.
     */
    @Override
    protected void loadExcludedChildren(IWRBuildTargetElement parent, Node targetContentsNode)
    {
        NodeList targetContents = targetContentsNode.getChildNodes();

        for (int i = 0 ; i < targetContents.getLength() ; ++i)
        {
            Node targetChildNode = targetContents.item(i);
            short type = targetChildNode.getNodeType();
            if (type != Node.ELEMENT_NODE)
                continue;
            if (targetChildNode.getNodeName().equalsIgnoreCase("file"))
            {
                NamedNodeMap attrib = targetChildNode.getAttributes();
                String name = attrib.getNamedItem("name").getNodeValue();

                // We have a virtual element
                WRVirtualBuildTargetFile file = new WRVirtualBuildTargetFile(this, this, name, true);

                // excludeChild also removes any already loaded child that is equal to this entry.
                excludeChild(file);
            }
            else if (targetChildNode.getNodeName().equalsIgnoreCase("folder"))
            {
                NamedNodeMap attrib = targetChildNode.getAttributes();
                String name = attrib.getNamedItem("name").getNodeValue();

                // We have a virtual element
                WRVirtualBuildTargetFolder folder = new WRVirtualBuildTargetFolder(this, this, name, true);

                excludeChild(folder);
            }
        }
    }

    @Override
    public String toString()
    {
        if (getResource() != null)
            return "BuildTarget Folder - " + fName + " / " + getResource().getName();
        else
            return "BuildTarget Folder - " + fName;
    }

    /**
     * Converts a wildcard list into a regex: * becomes .*, ? becomes ., ; becomes |, and regex
     * metacharacters are escaped. Example: *.o;*.a gives .*\.o|.*\.a. Each input character adds at
     * most two characters, hence the doubled buffer size.
     */
    protected static Pattern createPattern(String text)
    {
        StringBuffer searchString = new StringBuffer(text.length() * 2);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '*':
                    searchString.append(".*"); //$NON-NLS-1$
                    break;
                case '?':
                    searchString.append('.');
                    break;
                // escape special regexp-characters
                case '(':
                case ')':
                case '[':
                case ']':
                case '$':
                case '^':
                case '.':
                case '+':
                case '{':
                case '}':
                case '|':
                case '\\':
                    searchString.append('\\');
                    searchString.append(c);
                    break;
                // Since matching uses matches(), each alternative must still cover the whole name
                // on its own.
                case ';':
                    searchString.append("|");
                    break;
                default:
                    searchString.append(c);
            }
        }
        return Pattern.compile(searchString.toString());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // Adds the recursive flag to whatever the superclass already compares.
        if (!super.equals(obj))
            return false;
        if (obj == null || !(obj instanceof WRBuildTargetFolder))
            return false;
        final WRBuildTargetFolder other = (WRBuildTargetFolder) obj;
        if (isRecursiveContents() != other.isRecursiveContents())
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        // Equal folders share both the flag and the superclass hash, so the offset keeps hashCode
        // consistent with equals.
        if (fbRecursive)
            return super.hashCode() + 1;
        else
            return super.hashCode() + 2;
    }

    @Override
    protected void addChild(IWRBuildTargetElement child)
    {
        // If we try to add a child that is actually excluded, we just don't
        // do it.
        if (fExcludedChildren == null || !fExcludedChildren.contains(child))
            super.addChild(child);
    }

    protected void excludeChild(IWRBuildTargetElement child)
    {
        // Ensure to reset pattern caches when we change the exclusions
        resetExcludedPattern();

        // Remove the child (if it was there)
        if (getChildrenInternal().contains(child))
            getChildrenInternal().remove(child);

        if (fExcludedChildren == null)
            fExcludedChildren = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement>());

        // Duplicates are not checked; an entry excluded twice is stored twice and produces two
        // identical patterns.
        fExcludedChildren.add(child);
    }

    /**
     * Returns the internal list itself, or null when nothing is excluded.
     */
    public List<IWRBuildTargetElement> getExcludedRawChildren()
    {
        return fExcludedChildren;
    }

    public void setExcludedRawChildren(List<IWRBuildTargetElement> excludedrawChildren)
    {
        // Ensure to reset pattern caches when we change the exclusions
        resetExcludedPattern();

        // A null or empty argument clears all exclusions back to null.
        if (excludedrawChildren == null || excludedrawChildren.isEmpty())
            fExcludedChildren = null;
        else
        {
            if (fExcludedChildren == null)
                fExcludedChildren = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement>());
            else
            {
                // The argument is copied before the clear, so passing back the list from
                // getExcludedRawChildren keeps its contents.
                excludedrawChildren = new ArrayList<IWRBuildTargetElement>(excludedrawChildren);
                fExcludedChildren.clear();
            }
            fExcludedChildren.addAll(excludedrawChildren);
        }

        // Every call marks the project as needing a save, even when the exclusions did not change.
        WRProjectAttributesManager.getInstance(getProject()).setNeedsSave(getProject());
    }

    /**
     * Only nulls the caches; the next isFileExcluded or isFolderExcluded call rebuilds them from
     * fExcludedChildren.
     */
    protected void resetExcludedPattern()
    {
        fExcludedFilePattern = null;
        fExcludedFolderPattern = null;
    }

}
