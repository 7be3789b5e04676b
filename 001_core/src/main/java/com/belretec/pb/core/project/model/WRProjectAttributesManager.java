/*
 * Keeps in-memory attribute stores for each project and for its folders and files, together with
 * project settings (type, platform id and name, build targets, subproject references), and moves
 * them to and from an XML element through WRElementSaveManager. A static map gives one manager per
 * open project, and one shared instance serves all closed projects. A resource-delta visitor
 * reloads a project when its description file changes and drops the stores of removed resources.
 * loadAttributes fills the stores and lists from the element's children, and saveAttributes writes
 * them back in the same tag format. Setters put the project in a needs-save set that callers read
 * through needsSave. The platform is resolved lazily from the install registry and may be mapped
 * to a default platform when the named one is missing.
 */
package com.belretec.pb.core.project.model;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.nls.Messages;
import com.belretec.pb.core.project.extensions.WRPlatformManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Attributes manager at container level. Containers with attributes can be IProjects or IFolders 
 *
 */
public class WRProjectAttributesManager {


	/**
	 * 
	 * WRProjectAttributesManagerHolder 
	 * Singleton that holds the class-scope instances of the WRProjectAttributesManager
	 * 
	 */
	private static class WRProjectAttributesManagerHolder {
		/** the instances of the class, one per project */
		static final HashMap<IProject, WRProjectAttributesManager> fcInstances = new HashMap<IProject, WRProjectAttributesManager>();
		/** the shared instance used for closed projects */
		static final WRProjectAttributesManager fcClosedAttributes  = new WRProjectAttributesManager(null, true);
		
	}

    /**
     * Walks a resource delta. Project nodes that were closed or removed are pruned. A changed,
     * added or removed description file reloads the owning project's attributes. Any other removed
     * file or folder loses its stored attributes.
     */
    static class WRProjectAttributesManagerChangedListener  implements IResourceDeltaVisitor {

        /**
         * calls resource changed on WRProjectAttributesManager
         * @param delta the resource delta
         */
        public void resourceChanged(IResourceDelta delta)
        {
            // A null delta is ignored, and nothing is reloaded.
            if (delta != null) {
                try {
					// accept calls visit on this node and then on its children for as long as
					// visit returns true.
					delta.accept(this);
				} catch (CoreException e) {
				}
            }
        }

    	
    	/* (non-Javadoc)
    	 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
    	 */
    	public boolean visit(IResourceDelta delta) throws CoreException {
    		// Returning false from visit stops the walk from descending below this node; returning
    		// true lets it go on to the children.
    		IResource res = delta.getResource();
    		
    		// For a project, a CHANGED delta carrying the OPEN flag while the project is now
    		// closed means it has just been closed, so its children are skipped. A REMOVED project
    		// is skipped too. Any other project delta falls through to return true.
    		if (res instanceof IProject) {
    			// only update the attributes when the project is opened and the attribute file changed
    			if (delta.getKind() == IResourceDelta.CHANGED) {
    				// The OPEN flag is set both when a project opens and when it closes, so isOpen
    				// tells the two apart.
    				if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
    					IProject project = (IProject)res;
    					if (!project.isOpen())
    						// don't visit children on closed project
    						return false;
    				}
                } else if (delta.getKind() == IResourceDelta.REMOVED) {
	                    // project is deleted, skip its children
	                    return false;
    			}
    		} else if (res instanceof IFile || res instanceof IContainer){
    			// Content changes reload unless the model manager is ignoring notifications. Added
    			// or removed description files always reload. bForce is false in both cases, so
    			// reloadAttributes reads the file again only if its timestamp differs from the one
    			// recorded.
    			if (WRResourcePropertyManager.bIsWRProjectDescriptionFile(res)) {
    				if (delta.getKind() == IResourceDelta.CHANGED) {
    					if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
    						// Returning false here also skips any children of this node; a file
    						// has none.
    						if (WRProjectModelManager.getInstance().getIgnoreNotificatons())
    							return false;
    		   					WRProjectAttributesManager.reloadAttributes(res, false);
    					}
    					
    				}
    				if ((delta.getKind() == IResourceDelta.ADDED) || (delta.getKind() == IResourceDelta.REMOVED)) {
    					WRProjectAttributesManager.reloadAttributes(res, false);
    				}
    			} else if (delta.getKind() == IResourceDelta.REMOVED) {
    				// Any removed resource that is not a description file loses its store, and its
    				// project is marked for saving, so the next save leaves out its entry.
    				WRProjectAttributesManager.cleanupAttributes(res);
    			}
    		}
    		return true;
    	}
        	
    }
    
    /**
     *  listener used for updating attributes values;
     */
    protected final static WRProjectAttributesManagerChangedListener 	fListener = 
    	new WRProjectAttributesManagerChangedListener();

	/**
	 * Returns a class-scope Instance of the one and only Singleton
	 */
	public synchronized static WRProjectAttributesManager getInstance(IProject proj) {
        // A closed project gets the shared instance, which holds a null project and never loads
        // from disk. An open project gets a manager that is created on first request and cached
        // until cleanupInstance. The method is synchronized, so two threads cannot create two
        // managers for the same project.
        if (!proj.isOpen())
            return WRProjectAttributesManagerHolder.fcClosedAttributes;
		WRProjectAttributesManager manager = WRProjectAttributesManagerHolder.fcInstances.get(proj);
		if (manager == null) {
			WRProjectAttributesManager newInstance = new WRProjectAttributesManager(proj, false);
			WRProjectAttributesManagerHolder.fcInstances.put(proj, newInstance);
			return newInstance;
		}
		return manager;
	}
	
	/**
	 * Returns null when no manager is cached. Unlike getInstance it never creates one, so delta
	 * handling does not load attributes for projects that nobody has asked for.
	 */
	private static WRProjectAttributesManager getExistingInstance(IProject proj) {
		return WRProjectAttributesManagerHolder.fcInstances.get(proj);
	}
	
	/**
	 * is there an instance of WRProjectAttributesManager left
	 * 
	 */
	public static boolean isExistingInstanceLeft(IProject proj) {
		// Only checks the cache; it does not look at whether the project is open.
		return WRProjectAttributesManagerHolder.fcInstances.containsKey(proj);
	}
	
	/**
	 * clean up the singletons
	 */
	protected static void cleanupInstance(IProject proj) {
		// After removal, the next getInstance builds a new manager and loads it again from the
		// element file.
		WRProjectAttributesManagerHolder.fcInstances.remove(proj);
	}
	
	protected static void cleanupAttributes(IResource container) {
		if (container == null)
			return;
		// The manager is found through the resource's project. For example, removing /p/src/a.c
		// drops the store keyed by that file from p's manager, if p has one.
		WRProjectAttributesManager mgr = getExistingInstance(container.getProject());
		if (mgr != null)
			mgr.cleanupAttributesMap(container);
	}
	
	/**
	 * Whatever resource changed, its whole project is reloaded, because the manager keeps project,
	 * folder and file attributes in a single project file. getProject returns null for the
	 * workspace root, which ends the call.
	 */
	protected static void reloadAttributes(IResource res, boolean bForce) {
		IProject container = res.getProject();
		if (container == null)
			return;
		WRProjectAttributesManager mgr = getExistingInstance(container);
		if (mgr != null)
			mgr.reloadAttributes(container, bForce);
	}

    /**
     * Tag and attribute names of the element file. loadAttributes reads them ignoring case and
     * saveAttributes writes them as written here, so renaming one makes existing files unreadable.
     */
    private static final String PROPERTIES_TAG 				= "properties"; //$NON-NLS-1$
    private static final String	PROPERTIES_TAG_ROOT			= "root"; //$NON-NLS-1$	
    private static final String	PROPERTIES_TAG_TYPE			= "type"; //$NON-NLS-1$
    private static final String	PROPERTIES_TAG_PLATFORM		= "platform"; //$NON-NLS-1$
    private static final String	PROPERTIES_TAG_PLATFORM_NAME= "platform_name"; //$NON-NLS-1$

    /**
     * The files, folders, file, folder and attributes tags are written inline in loadAttributes
     * and saveAttributes rather than declared here.
     */
    private static final String BUILDTARGETS_TAG 			= "buildtargets"; //$NON-NLS-1$

    private static final String BUILDTARGET_TAG 			= "buildtarget"; //$NON-NLS-1$
    
    private static final String BUILDTARGETELEMENTNAME_TAG 	= "targetname"; //$NON-NLS-1$
   
    private static final String BUILDTARGETNAME_TAG 		= "name"; //$NON-NLS-1$
        
    private static final String BUILDTARGETBUILDTOOLNAME_TAG= "buildtool"; //$NON-NLS-1$
    
    private static final String BUILDTARGETPASSED_TAG 		= "passed"; //$NON-NLS-1$

    private static final String SUBPROJECTS_TAG 			= "subprojects"; //$NON-NLS-1$
    private static final String SUBPROJECT_TAG 				= "subproject"; //$NON-NLS-1$
    private static final String PROJECT_TAG 				= "project"; //$NON-NLS-1$
   

    /**
     * Returned when a resource has no project. These are static, so every manager hands out the
     * same objects, and a change made through one return shows through all later ones.
     */
    protected static final WRAttributesStore		fEmptyAttributesStore = new WRAttributesStore();
    protected static final WRLeveledAttributes		fEmptyLeveledAttributes = new WRLeveledAttributes(fEmptyAttributesStore);
    
	/**
	 * Appends container to the list of projects that reference missingProject, creating the list
	 * on first use. updateMissingProjects reads this map.
	 */
	private static void addMissingSubProject(IProject missingProject, IProject container) {
		ArrayList<IProject> superProjects = fcReverseMapMissingProjects	.get(missingProject);
		if (superProjects == null) {
			superProjects = new ArrayList<IProject>();
		}
		superProjects.add(container);
		fcReverseMapMissingProjects.put(missingProject, superProjects);

	}
    
    /**
     * Called when a project appears. Every project that referenced it is force-reloaded, so the
     * reference moves from the missing list to the resolved list. For example, if A and B
     * reference an absent C, the map holds C→[A,B]; when C is added the map becomes C→[] and A and
     * B reload with bForce true.
     */
    protected static void updateMissingProjects(IProject addedProject){
    	ArrayList<IProject> superProjects = fcReverseMapMissingProjects.get(addedProject);
    	if (superProjects == null)
    		return;

    	// The loop runs over a copy, and the entry is replaced by an empty list before reloading,
    	// so references that are still missing are re-registered in a fresh list during the
    	// reload.
    	ArrayList<IProject> oldSuperProjects = new ArrayList<IProject>();
    	oldSuperProjects.addAll(superProjects);
    	fcReverseMapMissingProjects.put(addedProject, new ArrayList<IProject>());
    	for(IProject proj : oldSuperProjects){
    		// getInstance creates and loads a manager here if the referencing project has none
    		// cached yet.
    		WRProjectAttributesManager.getInstance(proj).reloadAttributes(proj, true);
    	}
    }
     
   
    /**
     * Static and shared by all managers. It maps each missing project to the projects whose
     * subprojects tag names it.
     */
    static final HashMap<IProject, ArrayList<IProject>> fcReverseMapMissingProjects = 
    	new HashMap<IProject, ArrayList<IProject>>();

    /**
     * Store per resource (project, folder or file) of this project. Entries are created on demand
     * by getInternalAttributes and are also created by read-only calls.
     */
    private HashMap<IResource, WRAttributesStore>	fAttributesMap;
	/**
	 * Projects with changes that are not yet saved. Filled by setNeedsSave and emptied by
	 * resetNeedsSave when a load brings the state back in line with the file.
	 */
	private HashSet<IContainer>						fNeedSaveSet;
	/**
	 * Element-file timestamp recorded through setLastModified, which reloadAttributes compares
	 * with the file on disk.
	 */
	private HashMap<IContainer, Long>				fLastModifiedMap;
	
	/**
	 * Null for the shared closed-project instance.
	 */
	private IProject								fProject;
	
	
	/**
	 * constructor (protected because we're a singleton)
	 */
	protected WRProjectAttributesManager(IProject proj, boolean bClosedProj) {
		// Open projects are filled right away: this manager is handed to
		// WRElementSaveManager.loadAttributes along with the project.
		fProject = proj;
		fbClosedProject = bClosedProj;
		fAttributesMap = new HashMap<IResource, WRAttributesStore>();
   		fNeedSaveSet = new HashSet<IContainer>(); 
		fLastModifiedMap = new HashMap<IContainer, Long>();
		// load the element file from disk (if necessary).
		if (!fbClosedProject)
		    WRElementSaveManager.loadAttributes(fProject, this);
	}

	/**
	 * Always resolves to the resource's project, so a folder never counts as its own container.
	 * With bLoad set, the project file is loaded the first time the project has no store. Returns
	 * null only when the resource has no project, such as the workspace root.
	 */
	private synchronized IContainer getContainer(IResource resource, boolean bLoad) {
		IContainer container = null;
		// set it to the virtual project
		container = resource.getProject(); 
	
		if (bLoad && fAttributesMap.get(container) == null)
			WRElementSaveManager.loadAttributes(container, this);

		return container;
	}

	/**
	 * A missing timestamp counts as 0. The file is read again when its lastModified differs from
	 * the recorded time or when bForce is set. For example, recorded 1000 and file 1500 reloads;
	 * recorded 1000 and file 1000 does nothing unless forced. A null save location does nothing at
	 * all.
	 */
	protected synchronized void reloadAttributes(IContainer container, boolean bForce) {
		Long time = fLastModifiedMap.get(container);
		if (time == null)
			time = (long)0;

		// When the file no longer exists, the container's store and the project's build targets
		// are cleared, but the subproject lists are left as they are.
		IPath elementSavePath = WRElementSaveManager.getElementSaveLocation(container);
		if (elementSavePath != null) {
			if(elementSavePath.toFile().exists()){
				if ((elementSavePath.toFile().lastModified() != time) || bForce) {
					// The container's own store and, for projects, the build targets and subproject
					// lists are emptied first, because loading adds to what is there rather than
					// replacing it.
					getInternalAttributes(container).clear();
					if (container instanceof IProject) {
						getBuildTargetsList().clear();
						getSubProjectsList().clear();
						getMissingSubProjectsList().clear();
						WRBuildTargetAttributesFactory.cleanupInstance((IProject)container);
					}
					// re-register new attributes
					WRElementSaveManager.loadAttributes(container, this);
				}
			}else{
				getInternalAttributes(container).clear();
				if (container instanceof IProject) {
					getBuildTargetsList().clear();
					WRBuildTargetAttributesFactory.cleanupInstance((IProject)container);
				}	
			}
		}
				
	}
	
	/**
	 * Drops the resource's store and marks its project, so a save writes the project without that
	 * entry.
	 */
	private synchronized void cleanupAttributesMap(IResource res) {
		fAttributesMap.remove(res);
		setNeedsSave(res.getProject());
	}
	
	/**
	 * 
	 * @return WRAttributesStore
	 */
	private WRAttributesStore getInternalAttributes(IResource resource) {
		// Creates and caches an empty store on first access. Callers that only read therefore
		// still add map keys; saveAttributes leaves empty stores out.
		WRAttributesStore attributes = fAttributesMap.get(resource);
		if (attributes == null) {
			attributes = new WRAttributesStore(resource);
			fAttributesMap.put(resource, attributes);
		}
		return attributes;
	}
	
    protected Set<IResource> getResourcesWithInternalAttributes()
    {
    	// This is the map's live key set, not a copy. Adding a key while iterating over it would
    	// throw ConcurrentModificationException. saveAttributes only looks up keys that already
    	// exist, so no key is added.
    	return fAttributesMap.keySet();
    }
    
    
    /**
     * 
     * @return Map
     */
    protected Map<IResource, WRAttributesStore> getAttributesMap()
    {
    	return fAttributesMap;
    }
    
    // ------------------------------------------------------
    //	Attributes
	// ------------------------------------------------------

	/**
	 * Get the copy of the Attributes for the specified resource
	 * @param resource
	 * @return the attributes store
	 */
	public IWRAttributesStore getAttributes(IResource resource) {
		// Returns the result of getCopy on the live store. Changes to it are kept only when the
		// store is passed back to setAttributes, which compares it and marks the project.
		return getReadOnlyAttributes(resource).getCopy();
	}
	
	/**
	 * Get the Attributes for the specified resource
	 * @param resource
	 * @return the attributes store
	 */
	public WRAttributesStore getReadOnlyAttributes(IResource resource) {
		// The first access loads the project file, and null means the resource has no project. The
		// store returned is the live one, so changes to it bypass the needs-save tracking.
		IContainer container = getContainer(resource, true);
		
		if (container == null)
			return fEmptyAttributesStore;
		
		return getInternalAttributes(resource);
	}

	/**
	 * 
	 * @param resource
	 * @return WRLeveledAttributes
	 */
    public WRLeveledAttributes getLeveledAttributes(IResource resource) {
    	
    	// Collects one level per resource, starting with the resource itself and then each parent
    	// up to but not including the workspace root. For example, /p/src/a.c gives a.c, src, p.
    	// Each level here is a copy from getAttributes.
    	if (getContainer(resource, true) ==  null)
    		return fEmptyLeveledAttributes;

    	WRLeveledAttributes attr = new WRLeveledAttributes();
    	attr.addAttributesOfLevel(getAttributes(resource));
		IContainer parent = resource.getParent();
		while (parent != null && !(parent instanceof IWorkspaceRoot)) {
			attr.addAttributesOfLevel(getAttributes(parent));
			parent = parent.getParent();
		}
    	return attr;
    }
    
	/**
	 * 
	 * @param resource
	 * @return WRLeveledAttributes
	 */
    public WRLeveledAttributes getReadOnlyLeveledAttributes(IResource resource) {
    	
    	// Same walk as getLeveledAttributes, but each level is the live store from
    	// getReadOnlyAttributes.
    	if (getContainer(resource, true) ==  null)
    		return fEmptyLeveledAttributes;

    	WRLeveledAttributes attr = new WRLeveledAttributes();
    	attr.addAttributesOfLevel(getReadOnlyAttributes(resource));
		IContainer parent = resource.getParent();
		while (parent != null && !(parent instanceof IWorkspaceRoot)) {
			attr.addAttributesOfLevel(getReadOnlyAttributes(parent));
			parent = parent.getParent();
		}
    	return attr;
    }

	/**
	 * this method sets this attributes and sets the needs save flag
	 * @param resource
	 * @param attributesStore
	 */
	public void setAttributes(IResource resource, IWRAttributesStore attributesStore)
	{
		// The equals check keeps an unchanged store from marking the project. A null store clears
		// the resource's attributes. A non-null store must be a WRAttributesStore, because its
		// table is read through a cast. The container is always the project.
		IContainer container = getContainer(resource, true);
		if (container != null) {
			WRAttributesStore att = getInternalAttributes(resource);
			if (!att.equals(attributesStore)) {
				if (attributesStore != null) {
					att.setAttributes(((WRAttributesStore)attributesStore).getAttributeTable());
				} else {
					att.clear();
				}
				setNeedsSave(container);
			}			
		}
	}
	
	/**
	 * 
	 * @param currElement
	 * @param container
	 */
	protected synchronized void loadAttributes(Element currElement, IContainer container) {
		// The container's needs-save flag is cleared first, since the state is about to match the
		// file. Child elements are matched by name ignoring case, and unknown tags are skipped.
		// Loading adds to what is already there; reloadAttributes clears first.
		NodeList list;
		Node subNode;
		NamedNodeMap attrib;
		this.resetNeedsSave(container);
		
		list = currElement.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			subNode = list.item(i);
			short type = subNode.getNodeType();
			if (type == Node.ELEMENT_NODE) {
				// For projects only. Type and platform fields are reset before they are read, so
				// an attribute missing from the file ends up empty or null. Resetting fPlatform
				// and the mapped flag makes getPlatform resolve again. The setters are called with
				// modify false, so loading does not mark a save.
				if (subNode.getNodeName().equalsIgnoreCase(PROPERTIES_TAG) &&
						container instanceof IProject) 
				{
					// reset the toolchain because it's not contained in the attributes
					fTypeId = ""; //$NON-NLS-1$
					fPlatformId = ""; //$NON-NLS-1$
					fPlatformName = null;
					fPlatform = null;
					fPlatformErrorName = null;
					fPlatformErrorDescription = null;
					setPlatformMapped(false);
					
					attrib = subNode.getAttributes();
					Node typeNode = attrib.getNamedItem(PROPERTIES_TAG_TYPE);
					if (typeNode != null) {
						setType(typeNode.getNodeValue(), false);
					}

					Node platformNode = attrib.getNamedItem(PROPERTIES_TAG_PLATFORM);
					if (platformNode != null) {
						setProjectPlatformId(platformNode.getNodeValue(), false);
					}

					Node platformNameNode = attrib.getNamedItem(PROPERTIES_TAG_PLATFORM_NAME);
					if (platformNameNode != null) {
						setPlatformName(platformNameNode.getNodeValue(), false);
					} 
					
				} else if (subNode.getNodeName().equalsIgnoreCase("attributes")) { //$NON-NLS-1$
					try {
						// The container's own attributes. A parse failure is logged and the other
						// sections are still read.
						getInternalAttributes(container).initializeFromXML(subNode);
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("loadAttributes", e); //$NON-NLS-1$
					}
				} else if (subNode.getNodeName().equalsIgnoreCase("files")) { //$NON-NLS-1$
					try {
						NodeList files = subNode.getChildNodes();
						for (int j = 0; j < files.getLength(); j++) {
							Node fileNode = files.item(j);
							type = fileNode.getNodeType();
							if (type == Node.ELEMENT_NODE && fileNode.getNodeName().equalsIgnoreCase("file")) //$NON-NLS-1$
							{
								attrib = fileNode.getAttributes();
								String fileName = attrib.getNamedItem("name").getNodeValue(); //$NON-NLS-1$
								NodeList filesAttributes = fileNode.getChildNodes();
								for (int l = 0; l < filesAttributes.getLength(); l++) {
									Node fileAttributesNode = filesAttributes.item(l);
									type = fileAttributesNode.getNodeType();
									if (type == Node.ELEMENT_NODE && fileAttributesNode.getNodeName().equalsIgnoreCase("attributes")) { //$NON-NLS-1$
										IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(fileName);
										if (res != null && res instanceof IFile && res.exists()) {
											IFile file = (IFile)res;
											CorePBPlugin.getDefault().traceModel(container + " loadAttributes:attributes for file " + file); //$NON-NLS-1$
											getInternalAttributes(file).initializeFromXML(fileAttributesNode);
										} else {
											CorePBPlugin.getDefault().traceModel("Error in " + container + " no file with name " + fileName); //$NON-NLS-1$
											this.setNeedsSave(container);
										}
									}
								}
								
							}
							
						}
						
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("loadAttributes", e); //$NON-NLS-1$
					}
				} else if (subNode.getNodeName().equalsIgnoreCase("folders")) { //$NON-NLS-1$
					try {
						NodeList folders = subNode.getChildNodes();
						for (int j = 0; j < folders.getLength(); j++) {
							Node folderNode = folders.item(j);
							type = folderNode.getNodeType();
							if (type == Node.ELEMENT_NODE && folderNode.getNodeName().equalsIgnoreCase("folder")) //$NON-NLS-1$
							{
								attrib = folderNode.getAttributes();
								String folderName = attrib.getNamedItem("name").getNodeValue(); //$NON-NLS-1$
								NodeList foldersAttributes = folderNode.getChildNodes();
								for (int l = 0; l < foldersAttributes.getLength(); l++) {
									Node folderAttributesNode = foldersAttributes.item(l);
									type = folderAttributesNode.getNodeType();
									if (type == Node.ELEMENT_NODE && folderAttributesNode.getNodeName().equalsIgnoreCase("attributes")) { //$NON-NLS-1$
										IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(folderName);
										if (res != null && res instanceof IFolder && res.exists()) {
											IFolder folder = (IFolder)res;
											CorePBPlugin.getDefault().traceModel(container + " loadAttributes:attributes for folder " + folder); //$NON-NLS-1$
											getInternalAttributes(folder).initializeFromXML(folderAttributesNode);
										} else {
											CorePBPlugin.getDefault().traceModel("Error in " + container + " no folder with name " + folderName); //$NON-NLS-1$
											this.setNeedsSave(container);
										}
									}
								}
								
							}
							
						}
						
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("loadAttributes", e); //$NON-NLS-1$
					}
				} else if (subNode.getNodeName().equalsIgnoreCase(BUILDTARGETS_TAG) &&
						container instanceof IProject) 
				{
					try {
						NodeList files = subNode.getChildNodes();
						for (int j = 0; j < files.getLength(); j++) {
							Node targetNode = files.item(j);
							type = targetNode.getNodeType();
							
							if(type == Node.ELEMENT_NODE && targetNode.getNodeName().equalsIgnoreCase(BUILDTARGET_TAG))
							{
								attrib = targetNode.getAttributes();
								String targetElementName = attrib.getNamedItem(BUILDTARGETELEMENTNAME_TAG).getNodeValue();
								String targetName	= attrib.getNamedItem(BUILDTARGETNAME_TAG).getNodeValue();
								Node buildTool = attrib.getNamedItem(BUILDTARGETBUILDTOOLNAME_TAG);
								String buildToolName = null;
								if (buildTool != null)
									buildToolName = buildTool.getNodeValue();
								Node passed = attrib.getNamedItem(BUILDTARGETPASSED_TAG);
								boolean bPassed = false;
								if (passed != null)
									bPassed = Boolean.valueOf(passed.getNodeValue()).booleanValue();
								
                                WRBuildTarget target = new WRBuildTarget((IProject)container,targetElementName, targetName, buildToolName, bPassed);
                                target.loadInfo(targetNode);
                                if (!getBuildTargetsList().contains(target))
                                    getBuildTargetsList().add(target);
                                }// end if these are buildtargets
                            }
						// The needs-save flag is cleared again once all targets have been built.
						this.resetNeedsSave(container);
					} catch (CoreException e) {
						CorePBPlugin.getDefault().logError("loadInfo", e); //$NON-NLS-1$
					}
				} else if (subNode.getNodeName().equalsIgnoreCase(SUBPROJECTS_TAG) &&
						container instanceof IProject) {
					NodeList projects = subNode.getChildNodes();
					for (int j = 0; j < projects.getLength(); j++) {
						Node projectNode = projects.item(j);
						type = projectNode.getNodeType();

						if (type == Node.ELEMENT_NODE
								&& projectNode.getNodeName()
										.equalsIgnoreCase(SUBPROJECT_TAG)) {
							attrib = projectNode.getAttributes();
							if (attrib != null) {
								String subProjectName = attrib.getNamedItem(PROJECT_TAG).getNodeValue();
								IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(subProjectName);
								if (p != null && p.exists()){
									if (!getSubProjectsList().contains(p)) {
										getSubProjectsList().add(p);
										WRProjectStructureHandler.getInstance(p).addSuperProject((IProject)container);
									}
								} else {
									if (!getMissingSubProjectsList().contains(p)) {
										getMissingSubProjectsList().add(p);
										addMissingSubProject(p, (IProject)container);
									}
									// makeRelative removes the leading separator for the warning,
									// so a saved "/lib" is logged as "lib".
									Path path = new Path(subProjectName);
									String plainProjectName = path.makeRelative().toString();
									CorePBPlugin.getDefault().logWarning(
											container.getName()
													+ ": Project reference to " //$NON-NLS-1$
													+ plainProjectName
													+ " is unresolved. Please import the missing projects or remove the reference.", null); //$NON-NLS-1$
								}
							}
						}
					}
				}
			}

		}
			
	}
	
	/**
	 * 
	 * @param resource
	 * @param doc
	 * @param currElement
	 */
	protected synchronized void saveAttributes(IResource resource, Document doc, Element currElement) {
		// Writes the tags in this order: properties, subprojects, the container store, files,
		// folders, build targets. Project-only parts are skipped for other containers. A resource
		// without a project writes nothing. bLoad is false so that saving does not read the file.
		IContainer container = getContainer(resource, false);
		if (container == null)
			return;
		
		// write toolchain related settings to project element
		boolean bProject = (container instanceof IProject);
		if (bProject) { 
			Element rootProject = doc.createElement(PROPERTIES_TAG);
			// root is "0" when some other project lists this one as a subproject, and "1"
			// otherwise.
			rootProject.setAttribute(PROPERTIES_TAG_ROOT,(WRProjectStructureHandler.hasSuperProjects((IProject)container) ? "0" : "1")); //$NON-NLS-1$ //$NON-NLS-2$

			rootProject.setAttribute(PROPERTIES_TAG_TYPE, fTypeId); 
			rootProject.setAttribute(PROPERTIES_TAG_PLATFORM, fPlatformId);
			// The platform name is left out when the resolved platform is a workbench.
			if (fPlatformName != null && !(fPlatform instanceof IWRInstallRegistry.IWRWorkbench))
				rootProject.setAttribute(PROPERTIES_TAG_PLATFORM_NAME, fPlatformName);
			currElement.appendChild(rootProject);
			
			// The fields are tested for null before calling the getters because the getters would
			// create empty lists. The element is written only when at least one list has entries.
			// Paths are full workspace paths such as "/lib", the same form loadAttributes reads
			// back.
			if ((fSubProjects != null && getSubProjectsList().size() != 0)
					|| (fMissingSubProjects != null && getMissingSubProjectsList().size() != 0)) {
				Element projects = doc.createElement(SUBPROJECTS_TAG);
				currElement.appendChild(projects);
				for (IProject subProj : getSubProjectsList()) {
					Element proj = doc.createElement(SUBPROJECT_TAG);
					proj.setAttribute(PROJECT_TAG, subProj.getFullPath().toString());
					projects.appendChild(proj);
				}
				// Missing subprojects are written next to resolved ones so the reference survives
				// the save.
				if (fMissingSubProjects != null && getMissingSubProjectsList().size() != 0) {
					Element proj;
					for (IProject subProj : getMissingSubProjectsList()) {
						proj = doc.createElement(SUBPROJECT_TAG);
						proj.setAttribute(PROJECT_TAG, subProj.getFullPath()
								.toString());
						projects.appendChild(proj);
					}
				}
			}
		}
				
		// The project's own store is written only when it has entries.
		WRAttributesStore att = getInternalAttributes(container);
		if (!att.isEmpty()) {
			Element attributes = att.getAsElement(doc);
			currElement.appendChild(attributes);
		}
		
		// now write the file attributes 
		Iterator<IResource> itRes;
		Element files = null;
		Element folders = null;
		// Only existing files and folders with non-empty stores are written. The group element is
		// created on first need, so an empty group is left out. The order follows HashMap
		// iteration, so elements can appear in a different order from one save to the next.
		itRes = getResourcesWithInternalAttributes().iterator();
		while(itRes.hasNext()) {
			IResource res = itRes.next();
			if (!res.exists())
				continue;
			
			if (res instanceof IFile) 
			{
				IFile file = (IFile)res;
				WRAttributesStore fileAtt = getInternalAttributes(file);
				if (!fileAtt.isEmpty()) {
					if (files == null)
						files = doc.createElement("files"); //$NON-NLS-1$
					Element element = doc.createElement("file"); //$NON-NLS-1$
					element.setAttribute("name", file.getFullPath().toString()); //$NON-NLS-1$
					element.appendChild(fileAtt.getAsElement(doc));
					files.appendChild(element);
				}
			} else if (res instanceof IFolder) {
				IFolder folder = (IFolder)res;
				WRAttributesStore folderAtt = getInternalAttributes(folder);
				if (!folderAtt.isEmpty()) {
					if (folders == null)
						folders = doc.createElement("folders"); //$NON-NLS-1$
					Element element = doc.createElement("folder"); //$NON-NLS-1$
					element.setAttribute("name", folder.getFullPath().toString()); //$NON-NLS-1$
					element.appendChild(folderAtt.getAsElement(doc));
					folders.appendChild(element);
				}
			}
		}
		if (files != null)
			currElement.appendChild(files);	
		if (folders != null)
			currElement.appendChild(folders);

		// passed is written as "true" or "false", the form loadAttributes reads back. saveInfo
		// requires each target in the list to be a WRBuildTargetElement because of the cast.
		if (bProject){ 
			Element targets;
			if (fBuildTargets != null && getBuildTargetsList().size() != 0) 
            {
				targets = doc.createElement(BUILDTARGETS_TAG);

				for (Iterator<IWRBuildTargetElement.IWRBuildTarget> nextTarget = getBuildTargetsList().iterator(); nextTarget.hasNext();) 
				{
					IWRBuildTargetElement.IWRBuildTarget tgt = nextTarget.next();

					Element target = doc.createElement(BUILDTARGET_TAG);
					target.setAttribute(BUILDTARGETNAME_TAG, tgt.getTargetName());
					target.setAttribute(BUILDTARGETELEMENTNAME_TAG, tgt.getElementName());
					String buildTool = tgt.getBuildToolName();
					if (buildTool != null)
						target.setAttribute(BUILDTARGETBUILDTOOLNAME_TAG, buildTool);
					
					target.setAttribute(BUILDTARGETPASSED_TAG, String.valueOf(tgt.isTargetPassed()));
					((WRBuildTargetElement)tgt).saveInfo(doc,target, true);
					targets.appendChild(target);
				}
				currElement.appendChild(targets);
			}	
		}	
	}

	/**
	 * 
	 * set the needs save flag
	 * @param container
	 */
	protected void setNeedsSave(IContainer container) {
		// Callers pass the project, since getContainer always resolves to it.
		fNeedSaveSet.add(container);
	}
	
	/**
	 * 
	 * @param resource
	 */
	protected void resetNeedsSave(IResource resource) {
		// Maps the resource to its project without loading, then clears that project's flag.
		IContainer container = getContainer(resource, false);
		fNeedSaveSet.remove(container);
	}
	
	/**
	 * 
	 * is this the resource we need to save
	 * @param resource
	 * @return a boolean
	 */
	public boolean needsSave(IResource resource) {
		// Uses bLoad false, so asking about the save state never triggers a load.
		IContainer container = getContainer(resource, false);
		return fNeedSaveSet.contains(container);
	}
	
	/**
	 * 
	 * @param resource
	 * @return a boolean
	 */
	public synchronized boolean isDefaultValues(IResource resource) {
		// True only when the resource's store is empty and, for a project, it also has no build
		// targets, no subprojects, no missing subprojects, no type, no platform id and no platform
		// name. The store lookup adds an empty map entry as a side effect.
		WRAttributesStore att = getInternalAttributes(resource);
		if (!att.isEmpty())
			return false;
	
		if (resource instanceof IProject) {
			if (fBuildTargets != null && !getBuildTargetsList().isEmpty())
				return false;
			if (fSubProjects != null && !getSubProjectsList().isEmpty() )
				return false;
			if (fMissingSubProjects != null && !getMissingSubProjectsList().isEmpty() )
				return false;
			if (!fTypeId.equals("") || !fPlatformId.equals("") || fPlatformName != null) //$NON-NLS-1$ //$NON-NLS-2$
				return false;
		}
		
		return true;
	}
	
	/**
	 * 
	 * set last modified time
	 * @param modTime
	 * @param container
	 */
	public void setLastModified(long modTime, IContainer container) {
		// If this is never called for a container, reloadAttributes compares the file's time
		// against 0, so the first reload check always reads the file again.
		fLastModifiedMap.put(container, modTime);
	}
	
	/**
	 * 
	 * @return List
	 */
	public List<IWRBuildTargetElement.IWRBuildTarget> getBuildTargetsList() {
		// These lists stay null until their getter first runs, and each is then a synchronized
		// wrapper. Code that must not create them tests the field first, as saveAttributes and
		// isDefaultValues do.
		if (fBuildTargets == null) {
			fBuildTargets = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement.IWRBuildTarget>());
		}
		return fBuildTargets;
	}

	protected List<IProject> getSubProjectsList() {
		if (fSubProjects == null) {
			fSubProjects = Collections.synchronizedList(new ArrayList<IProject>());
		}
		return fSubProjects;
	}

	protected List<IProject> getMissingSubProjectsList() {
		if (fMissingSubProjects == null) {
			fMissingSubProjects = Collections.synchronizedList(new ArrayList<IProject>());
		}
		return fMissingSubProjects;
	}

	
	/**
	 * 
	 * @param displayName
	 * @param name
	 * @param buildToolName
	 * @param bPassed
	 * @return the new build target, or null if it already exists
	 */
	
	public WRBuildTarget addBuildTarget(String displayName, String name, String buildToolName, boolean bPassed)
	{
		// only create one target for every name!	
		WRBuildTarget target = new WRBuildTarget(fProject, displayName, name, buildToolName, bPassed);
		CorePBPlugin.getDefault().traceModel(fProject + " add build target " + target); //$NON-NLS-1$
		// Duplicates are found through contains, which uses WRBuildTarget.equals. On a match
		// nothing is added or marked and null is returned, although the target has already been
		// built and traced.
		if (getBuildTargetsList().contains(target))
		    return null;
		getBuildTargetsList().add(target);
		setNeedsSave(fProject);
		return target;
	}
	
	public void removeBuildTarget(IWRBuildTargetElement.IWRBuildTarget target)
	{
		CorePBPlugin.getDefault().traceModel(fProject + " remove build target " + target); //$NON-NLS-1$
		// The project is marked only when the target was actually in the list.
		if (getBuildTargetsList().contains(target)) {
			getBuildTargetsList().remove(target);
			setNeedsSave(fProject);
		}
			
	}
	
    
	/**
	 * 
	 * @param res
	 * @param changeContext
	 */
	protected void copyAttributes(IResource res, WRResourceChangeContextHolder.WRChangeContext changeContext) {
		// first set the resource with old attributes
		IResource original = changeContext.getOriginalResource();
		
		// Attributes come from the change context's map, which is keyed by the original resources.
		// The resource itself is set first; if the map has no entry for the original, its
		// attributes are cleared.
		setAttributes(res,changeContext.getAttributesMap().get(original));
		if (res instanceof IContainer) {
			
			// For a container, each captured descendant has the original prefix replaced by the
			// new path. For example, original /p/old, new /p/new and captured /p/old/sub/a.c give
			// relative sub/a.c and then /p/new/sub/a.c. Targets that cannot be found are skipped.
			// setDevice(null) removes any device so that append joins the paths.
			IPath oriParent = original.getFullPath();
			IPath newPath = res.getFullPath();
			
			// copy all oriParent children, replacing the prefix
			Iterator<IResource> oriResIt =  changeContext.getAttributesMap().keySet().iterator();
			while(oriResIt.hasNext()) {
				IResource oriRes = oriResIt.next();
				if (oriRes != res && oriParent.isPrefixOf(oriRes.getFullPath())) {
					IPath newRelPath = oriRes.getFullPath().removeFirstSegments(oriParent.segmentCount()).setDevice(null);
					IResource copiedRes = ResourcesPlugin.getWorkspace().getRoot().findMember(newPath.append(newRelPath));
					if (copiedRes != null)
						setAttributes(copiedRes,changeContext.getAttributesMap().get(oriRes));
				}
			}
		}
	}

	/**
	 * 
	 * @param res
	 * @param changeContext
	 */
	protected void updateBuildTargets(IResource res, WRResourceChangeContextHolder.WRChangeContext changeContext) {
		// Every target rewrites its child references from the original full path to the new one.
		// Project renames do more, as the block below shows.
		List<IWRBuildTargetElement.IWRBuildTarget> buildTargets = getBuildTargetsList();
		if (buildTargets.isEmpty())
			return;
		
		IResource original = changeContext.getOriginalResource();
		for(Iterator<IWRBuildTargetElement.IWRBuildTarget> itBuildTargets = buildTargets.iterator(); itBuildTargets.hasNext();) {
			IWRBuildTargetElement.IWRBuildTarget tgt = itBuildTargets.next();
			tgt.renameChild(original.getFullPath().toString(), res.getFullPath().toString());
		}
		// A target whose element name starts with the old project name gets the new name as
		// prefix. For example, with project old→new, "old_lib" becomes "new_lib". The rename is
		// skipped when any target already has that name.
		if (res instanceof IProject) {
			// also update target name if we're a project
			for(Iterator<IWRBuildTargetElement.IWRBuildTarget> itBuildTargets = buildTargets.iterator(); itBuildTargets.hasNext();) {
				IWRBuildTargetElement.IWRBuildTarget tgt = itBuildTargets.next();
				String name = tgt.getElementName();
				String oldName = original.getName();
				String newName = null;
				if (name.startsWith(oldName)) 
					newName = res.getName() + name.substring(oldName.length());
				// check that there's no target name equal to new name in the build targets list...
				for (int i = 0; i < buildTargets.size() && newName != null; i++) {
					IWRBuildTargetElement.IWRBuildTarget target = buildTargets.get(i);
					// if there's already a target with this name, don't rename
					if (target.getName().equals(newName))
						newName = null;
				}
				
				if (newName != null) {
					String targetName = tgt.getTargetName();
					// The target name follows only when it was equal to the old element name.
					// Dependencies in every other target are then rewritten from project path/old
					// name to project path/new name.
					if (targetName != null && targetName.length() != 0 && targetName.equals(name))
						tgt.setTargetName(newName);

					tgt.setElementName(newName);
					String oldTgtName = tgt.getProject().getFullPath().append(name).toString();
					String newTgtName = tgt.getProject().getFullPath().append(newName).toString();
					
					for(int i = 0; i <buildTargets.size(); i++) {
						IWRBuildTargetElement.IWRBuildTarget otherTarget = buildTargets.get(i);
						if (!otherTarget.equals(tgt))
							// now update dependencies in all targets
							otherTarget.renameChild(oldTgtName, newTgtName);
					}
				}
			}
		}	
	}
	
	/**
	 * 
	 * @param typeId
	 */
	public void setType(String typeId) {
		setType(typeId, true);
	}
	
	/**
	 * Changes only when the value differs. modify is false during loading, so reading a file does
	 * not mark a save.
	 */
	private synchronized void setType(String typeId, boolean modify) {
		if (!typeId.equals(fTypeId)) {
			fTypeId = typeId;
			if (modify)
				setNeedsSave(fProject);
		}
	}
	
	/**
	 * 
	 * @return a String
	 */
	public String getType() {
		return fTypeId;
	}
	
	/**
	 * 
	 * @param platformId
	 */
	public void setProjectPlatformId(String platformId) {
		setProjectPlatformId(platformId, true);
	}
	
	/**
	 * Same rule as setType: the value is set only when it differs, and the project is marked only
	 * when modify is true.
	 */
	private synchronized void setProjectPlatformId(String platformId, boolean modify) {
		if (!platformId.equals(fPlatformId)) {
			fPlatformId = platformId;
			if (modify)
				setNeedsSave(fProject);
		}
	}
	
	/**
	 * 
	 * @return a String
	 */
	public String getProjectPlatformId() {
		return fPlatformId;
	}
	
	/**
	 * 
	 * @param platformName
	 * @param modify
	 */
	protected void setPlatformName(String platformName, boolean modify) {
		// The name is set when none is stored yet, when it differs, or when the platform is mapped
		// even if the name is the same. Each of these marks a save when modify is set. For
		// example, "x"→"x" does nothing unless the platform is mapped.
		if (fPlatformName == null) {
			fPlatformName = platformName;
			if (modify)
				setNeedsSave(fProject);
		} else if (!fPlatformName.equals(platformName) || isPlatformMapped()) {
			fPlatformName = platformName;
			if (modify)
				setNeedsSave(fProject);
		}
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getPlatformName() {
		return fPlatformName;
	}
	
	/**
	 * 
	 * @return an IWRPlatform
	 */
	public synchronized IWRInstallRegistry.IWRPlatform getPlatform() {
		// Resolves only while nothing is cached and the platform is not mapped. An empty subtype
		// gives the current workbench. A stored name is looked up. With no name, the legacy name
		// for the subtype is used and the platform is always marked mapped, so an unresolved
		// result is not retried until loadAttributes or setPlatform resets the flag.
		if (fPlatform == null && !isPlatformMapped()) {
			String subType = getPlatformSubType();
			if (subType.equals("")) { //$NON-NLS-1$
				fPlatform = WRInstallRegistryFactory.getInstance().getCurrentWorkbench();
			} else {
				String platformName = getPlatformName();
				if (platformName != null) {
					getPlatform(platformName, false);
				} else {
					getPlatform(getOldPlatformName(getPlatformSubType()), true);
				}
			}
		}
		
		return fPlatform;
	}
		
	/**
	 * obtain the subtype string for the platform
	 * @return the subtype string for the platform
	 */
	private String getPlatformSubType() {
		// Turns the stored id into a lowercase subtype; setPlatform uses the inverse table. An id
		// not listed is returned unchanged, and an empty id gives an empty subtype, which
		// getPlatform reads as the workbench.
		String platformId = getProjectPlatformId();
		if (platformId.equals("VxWorks")) { //$NON-NLS-1$
			return "vxworks"; //$NON-NLS-1$
		}
        if (platformId.equals("VxWorks7")) { //$NON-NLS-1$
        	return "vxworks7"; //$NON-NLS-1$
        }  
        if (platformId.equals("VxWorks55")) { //$NON-NLS-1$
            return "vxworks55"; //$NON-NLS-1$
        }  
        if (platformId.equals("VxWorks653")) { //$NON-NLS-1$
            return "vxworks653"; //$NON-NLS-1$
        }  
        if (platformId.equals("VxWorks653-3")) { //$NON-NLS-1$
            return "vxworks653-3"; //$NON-NLS-1$
        }  
        if (platformId.equals("VxWorksCert")) { //$NON-NLS-1$
            return "vxworkscert"; //$NON-NLS-1$
        }  
        if (platformId.equals("VxWorksMILS")) { //$NON-NLS-1$
            return "vxworksmils"; //$NON-NLS-1$
        }  
        if (platformId.equals("VxWorksMILSHAE")) { //$NON-NLS-1$
            return "vxworksmilshae"; //$NON-NLS-1$
        }  
        if (platformId.equals("VThreads")) { //$NON-NLS-1$
            return "vthreads"; //$NON-NLS-1$
        }
        if (platformId.equals("WRHV")) { //$NON-NLS-1$
        	return "wrhv"; //$NON-NLS-1$
        }  
        if (platformId.equals("WRHVCert")) { //$NON-NLS-1$
            return "wrhvcert"; //$NON-NLS-1$
        }  
        if (platformId.equals("WRLinux")) { //$NON-NLS-1$
        	return "wrlinux"; //$NON-NLS-1$
        }  
        if (platformId.equals("VxMicro3")) { //$NON-NLS-1$
        	return "vxmicro3"; //$NON-NLS-1$
        }  
		if (platformId.equals("Diab")) { //$NON-NLS-1$
			return "diab"; //$NON-NLS-1$
		}  
		if (platformId.equals("Native")) { //$NON-NLS-1$
			return "native"; //$NON-NLS-1$
		}
		if (!platformId.isEmpty()) {
			return platformId;
		}
		
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * The closed-project instance never has a platform. With an empty subtype nothing is looked up
	 * and the cache ends up null. A name that is not found, or found as something other than a
	 * platform, is mapped to the subtype's default when the platform type allows it (mapped even
	 * if no default exists). Otherwise the registry's unavailable placeholder is used, and the
	 * platform is not mapped.
	 */
	private synchronized void getPlatform(String platformName, boolean bAlwaysSetMapped) {
		// closed projects have no platform associated
		if (fbClosedProject) {
			fPlatform = null;
			return;
		}
		IWRInstallRegistry.IWRPackage platform = null;
		boolean bMapped = false;
		String subType = getPlatformSubType();
		if (!subType.equals("")) { //$NON-NLS-1$
			platform = WRInstallRegistryFactory.getInstance().getPackageByName(platformName);
			if (platform == null || !(platform instanceof IWRInstallRegistry.IWRPlatform)) {
				boolean bMapPlatform = false;
		        WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(subType);
		        if (platformType != null)
					bMapPlatform = platformType.canPlatformVersionsBeMapped();
				if (bMapPlatform) {
					platform = WRInstallRegistryFactory.getInstance().getDefaultPlatform(subType, false);
					if (platform != null) {
						// The error name and description set here are what getPlatformErrorName
						// and getPlatformErrorDescription return.
						fPlatformErrorName = platformName;
						fPlatformErrorDescription = "mapped to '" + platform.getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
						CorePBPlugin.getDefault().logWarning(
							"Platform '" + platformName + "' for project '" //$NON-NLS-1$ //$NON-NLS-2$
							+ fProject.getName()
							+ "' is not installed. Using default platform '" //$NON-NLS-1$
							+ platform.getName() + "' instead.", null); //$NON-NLS-1$
					} else {
						fPlatformErrorName = platformName;
						fPlatformErrorDescription = "no default available"; //$NON-NLS-1$
						CorePBPlugin.getDefault().logWarning(
							"Platform '" + platformName + "' for project '" //$NON-NLS-1$ //$NON-NLS-2$
							+ fProject.getName()
							+ "' is not installed; no default platform of the same type is available.", null); //$NON-NLS-1$
					}
					bMapped = true;
				} else {
					fPlatformErrorName = platformName;
					fPlatformErrorDescription = "not available!"; //$NON-NLS-1$
					CorePBPlugin.getDefault().logWarning(
							"Platform '" + platformName + "' for project '" //$NON-NLS-1$ //$NON-NLS-2$
							+ fProject.getName() + "' is not installed.", null); //$NON-NLS-1$
					platform = 	WRInstallRegistryFactory.getInstance().getUnavailablePlatform(platformName, subType);
				}
			}
		}
		
		// Only platform packages are cached. Anything else leaves the cache null, and with the
		// mapped flag set, later getPlatform calls return null.
		if (platform instanceof IWRInstallRegistry.IWRPlatform)
			fPlatform = (IWRInstallRegistry.IWRPlatform)platform;
		else
			fPlatform = null;
		if (bMapped || bAlwaysSetMapped)
			setPlatformMapped(true);
	}
	
	/**
	 * Only one subtype has a legacy name. For any other subtype the assert throws when assertions
	 * are enabled, and otherwise an empty string is returned.
	 */
	private String getOldPlatformName(String subType) {
		if (subType.equals("vxworks")) { //$NON-NLS-1$
			return "vxworks-6.0"; //$NON-NLS-1$
		}
		assert(false);
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @return String
	 */
	public String getPlatformLabel() {
		// A resolved platform with a non-empty subtype shows its label, wrapped in the mapped
		// message when mapped. A workbench gives an empty string. Without a platform, a
		// not-installed message appears only when the subtype is non-empty and the platform is
		// mapped, using the stored name or the legacy one.
		String text = ""; //$NON-NLS-1$
		String platformLabel = null;
		IWRInstallRegistry.IWRPlatform platform = getPlatform();
		if (platform != null) {
			if (!platform.getSubType().equals("")) { //$NON-NLS-1$
				platformLabel = platform.getLabel();
				if (platformLabel != null) {
					if (isPlatformMapped()) {
						text += MessageFormat.format(Messages.WRProject_Platform_mapped_to, platformLabel);
					} else {
						text += platformLabel;
					}
				}
			}
		} else {
			String subType = getPlatformSubType();
			if (!subType.equals("") && isPlatformMapped()) { //$NON-NLS-1$
				String platformName = getPlatformName();
				if (platformName == null)
					platformName = getOldPlatformName(subType);
				text += MessageFormat.format(Messages.WRProject_Platform_not_installed, platformName);
			}
		}
		return text;
	}
	
	/**
	 * 
	 * @param platform
	 */
	public synchronized void setPlatform(IWRInstallRegistry.IWRPlatform platform) {
		// Null clears the name, the cache, the error fields and the mapped flag, and empties the
		// id; the name and id setters mark a save when they change a value.
		if (platform == null) {
			setPlatformName(null, true);
			fPlatform = null;
			fPlatformErrorName = null;
			fPlatformErrorDescription = null;
			setPlatformMapped(false);
			setProjectPlatformId(""); //$NON-NLS-1$
			return;
		}
		
		// The platform is cached directly, so getPlatform does not resolve it again. The error
		// fields and the mapped flag are reset, since an explicit choice replaces any earlier
		// mapping.
		fPlatform = platform;
		setPlatformName(platform.getName(), true);
		fPlatformErrorName = null;
		fPlatformErrorDescription = null;
		setPlatformMapped(false);
		
		// get the primary id out of the platform
		String platformId = ""; //$NON-NLS-1$
			
		// Inverse of getPlatformSubType, so the id and subtype convert back and forth. An unlisted
		// subtype such as "xyz" is stored as the id "xyz" and read back unchanged.
		if (platform.getSubType().equals("vxworks")) { //$NON-NLS-1$
		    platformId = "VxWorks"; //$NON-NLS-1$
		} else if (platform.getSubType().equals("vxworks7")) { //$NON-NLS-1$
			platformId = "VxWorks7"; //$NON-NLS-1$
		} else if (platform.getSubType().equals("vxworks55")) { //$NON-NLS-1$
		        platformId = "VxWorks55"; //$NON-NLS-1$
		} else if (platform.getSubType().equals("vxworks653")) { //$NON-NLS-1$
			    platformId = "VxWorks653"; //$NON-NLS-1$
		} else if (platform.getSubType().equals("vxworks653-3")) { //$NON-NLS-1$
			    platformId = "VxWorks653-3"; //$NON-NLS-1$
		} else if (platform.getSubType().equals("vxworkscert")) { //$NON-NLS-1$
			    platformId = "VxWorksCert"; //$NON-NLS-1$
		} else if (platform.getSubType().equals("vxworksmils")) { //$NON-NLS-1$
			    platformId = "VxWorksMILS"; //$NON-NLS-1$
		} else if (platform.getSubType().equals("vxworksmilshae")) { //$NON-NLS-1$
			    platformId = "VxWorksMILSHAE"; //$NON-NLS-1$
        } else if (platform.getSubType().equals("vthreads")) { //$NON-NLS-1$
        	    platformId = "VThreads"; //$NON-NLS-1$
        } else if (platform.getSubType().equals("wrhv")) { //$NON-NLS-1$
		        platformId = "WRHV"; //$NON-NLS-1$
	     } else if (platform.getSubType().equals("wrhvcert")) { //$NON-NLS-1$
		        platformId = "WRHVCert"; //$NON-NLS-1$
	     } else if (platform.getSubType().equals("wrlinux")) { //$NON-NLS-1$
	        	platformId = "WRLinux"; //$NON-NLS-1$
	     } else if (platform.getSubType().equals("vxmicro3")) { //$NON-NLS-1$
	        	platformId = "VxMicro3"; //$NON-NLS-1$
	     } else if (platform.getSubType().equals("diab")) { //$NON-NLS-1$
	        	platformId = "Diab"; //$NON-NLS-1$
	     } else if (platform.getSubType().equals("native")) { //$NON-NLS-1$
	        	platformId = "Native"; //$NON-NLS-1$
	     } else {
	        	platformId = platform.getSubType(); // for unknown platform register id as subtype
	     }
	
		setProjectPlatformId(platformId);
	}
	
	/**
	 * 
	 * @return a boolean
	 */
	public boolean isPlatformMapped() {
		return fPlatformMapped;
	}
	
	/**
	 * Not written by saveAttributes and does not mark a save. It only controls re-resolution and
	 * labels in memory.
	 */
	protected void setPlatformMapped(boolean value) {
		fPlatformMapped = value;
	
	}
	
	/**
	 * 
	 * @return String
	 */
	public synchronized String getPlatformErrorName() {
		// make sure getPlatform is called and nls error data is set properly..
		getPlatform();
		// getPlatform runs first so that the error fields are filled. getPlatformErrorDescription
		// does not do this, so it returns null until getPlatform or this method has run.
		return fPlatformErrorName;
	}

	/**
	 * 
	 * @return String
	 */
	public synchronized String getPlatformErrorDescription() {
		return fPlatformErrorDescription;
	}


	
	// our toolchain related members
	/** The currently loaded buildTargets, if any */
	private List<IWRBuildTargetElement.IWRBuildTarget>	fBuildTargets = null;
	/**
	 * Workspace projects that exist and are listed as subprojects. The missing list keeps the
	 * references to absent projects so that saving writes them back.
	 */
	private List<IProject>							fSubProjects = null;
	private List<IProject>							fMissingSubProjects = null;
	
	/**
	 * An empty string means unset. Loading only ever stores attribute values, so these stay
	 * non-null.
	 */
	private String 									fTypeId = ""; //$NON-NLS-1$
	
	private String 									fPlatformId = "";  //$NON-NLS-1$
	/**
	 * A null name means none was chosen. fPlatform caches what getPlatform resolved and is reset
	 * by loading and by setPlatform.
	 */
	private String									fPlatformName = null;
	private IWRInstallRegistry.IWRPlatform 			fPlatform = null;
	
	/**
	 * Set after a mapped or legacy resolution, and while set it keeps getPlatform from resolving
	 * again.
	 */
	private boolean									fPlatformMapped = false;
	private String									fPlatformErrorName = null;
	private String									fPlatformErrorDescription = null;
	/**
	 * True only for the shared closed-project instance.
	 */
	private boolean 								fbClosedProject = false;
}
