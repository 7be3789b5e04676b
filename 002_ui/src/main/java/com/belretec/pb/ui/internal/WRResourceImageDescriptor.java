/*
 * Builds an icon descriptor that draws corner overlays on a base image for workspace resources,
 * build target tree nodes and build target elements. Each of the three main constructors records
 * the base image and its size, then fills up to four corner slots with image registry ids, where
 * an empty string means no overlay. Each ends by setting a key built from the base image and all
 * four slots. The private getErrorMarkers overloads walk resources or build target children and
 * set only the bottom-left slot to a warning or error overlay. drawCompositeImage later paints the
 * base image and then each non-empty slot on top of it.
 */
package com.belretec.pb.ui.internal;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetContainer;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFile;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFolder;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetReference;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager.WRPlatformType;
import com.belretec.pb.core.project.extensions.WRPlatformManager.WRProjectType;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetContainerNode;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetFileNode;
import com.belretec.pb.ui.content.build.WRBuildTargetFolderNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRBuildTargetReferenceNode;
import com.belretec.pb.ui.content.build.WRVirtualBuildTargetElementNode;
import com.belretec.ui.jface.AbstractImageDescriptor;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * WRResourceImageDescriptor is a {@link com.belretec.ui.jface.AbstractImageDescriptor
 * AbstractImageDescriptor} descriptor for WR Workbench resources (projects, folders and files) and a
 * CompositeImageDescriptor for projects, build target elements and build target element references.
 */
public class WRResourceImageDescriptor extends AbstractImageDescriptor {

    /**
     * empty string value 
     */
    final private static String fEmpty = "";
    
    /**
     * target in overlays upper left corner or empty string 
     */
    private String fOverlayTopLeft = fEmpty;

    /**
     * target in overlays upper right corner or empty string 
     */
    private String fOverlayTopRight = fEmpty;

    /**
     * target in overlays lower left corner or empty string 
     */
    private String fOverlayBottomLeft = fEmpty;

    /**
     * target in overlays lower right corner or empty string 
     */
    private String fOverlayBottomRight = fEmpty;

    /** 
     * alternate image for base image
     */
    private Image fBaseImage;

    /** 
     * size of base image
     */
    private Point fSize;

    /** 
     * Create new WRResourceImageDescriptor from WR Workbench IResource.
     * 
     * @param element WR Workbench resource
     * @param baseImage alternate image for base image
     * @param bWithErrorMarker if true overlay ERROR or WARNNG marker depending
     * on status of marker, otherwise not error ar warning markers are handled   
     */
    public WRResourceImageDescriptor(IResource element, Image baseImage, 
            boolean bWithErrorMarker) {
        // The plugin's image registry goes to the superclass; each overlay slot below holds an id
        // such as a PBImageRegistry constant, not an image.
        super(UIProjectBuildPlugin.getDefault().getImageRegistry());
        fBaseImage = baseImage;
        // baseImage must be non-null, because its bounds are read at once; this size is what
        // getSize returns.
        Rectangle bounds = fBaseImage.getBounds();
        fSize = new Point(bounds.width, bounds.height);
        
        if (element instanceof IProject) { 
            IProject project = (IProject)element;
            
            // The type string is compared with equals below, so it is expected to be non-null; an
            // empty type leaves the top-right slot empty.
            String type = WRProjectPropertyManager.getInstance().getProjectType(project);
            IWRPlatform plat = WRProjectPropertyManager.getInstance().getPlatform(project);
            
            if (plat != null)
            {
                String platformTypeID = plat.getSubType();
        	    
                // A project type contributed for the platform sub type takes precedence over the
                // built-in user and application project overlays.
                WRProjectType projType = WRPlatformManager.getInstance().getProjectType(platformTypeID,type);
        	    
        	    if (projType != null && projType.getProjectIconOverlayImage() != null)
        	    {
        	        // The id is the contributor name and the overlay image path joined with no
        	        // separator, so contributor "a.b" with path "icons/p.gif" gives
        	        // "a.bicons/p.gif".
        	        fOverlayTopRight = projType.getElement().getContributor().getName()+projType.getProjectIconOverlayImage();
        	    }
                else if (type.equals("UserProject"))
                {
                	fOverlayTopRight = PBImageRegistry.OVERLAY_USER_PROJECT_TYPE_ID;
                }
                else if (type.equals("ApplicationProject"))
                {
                	fOverlayTopRight = PBImageRegistry.OVERLAY_APP_PROJECT_TYPE_ID;
                }
        	    else if (!type.equals(fEmpty))
        	    {
        	        // Any non-empty type that matched nothing above gets the unknown-type overlay.
        	        fOverlayTopRight = PBImageRegistry.OVERLAY_UNKNOWN_PROJECT_TYPE_ID;
        	    }
    	    }
        	else
        	{
                // Without a platform, the same fallback chain applies, but no contributed overlay
                // can be used.
                if (type.equals("UserProject"))
                {
                	fOverlayTopRight = PBImageRegistry.OVERLAY_USER_PROJECT_TYPE_ID;
                }
                else if (type.equals("ApplicationProject"))
                {
                	fOverlayTopRight = PBImageRegistry.OVERLAY_APP_PROJECT_TYPE_ID;
                }
        	    else if (!type.equals(fEmpty))
        	    {
        	        fOverlayTopRight = PBImageRegistry.OVERLAY_UNKNOWN_PROJECT_TYPE_ID;
        	    }
        	}
            if (WRProjectStructureManager.getInstance().hasSuperProjects(project))
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE;
            }
            // This check runs after the super-project check, so an incomplete structure replaces
            // the reference overlay with the broken one when both are true.
            if (WRProjectStructureManager.getInstance().isStructureIncomplete(project))
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE_BROKEN;
            }
            if (bWithErrorMarker)
            {
                // DEPTH_INFINITE lets a problem anywhere inside the project raise the overlay.
                getErrorMarkers(element, IResource.DEPTH_INFINITE);
            }
        }
        else if (element instanceof IFolder) {
            IFolder folder = (IFolder)element;
            if (!WRResourcePropertyManager.getInstance().getReadOnlyAttributes(folder).isEmpty())
                fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN;
            // This runs after the read-only check, so a redirection directory's build-output
            // overlay replaces the overridden overlay.
            if (WRBuildManager.getInstance().isRedirectionDirectory(folder))
            {
                fOverlayTopRight = PBImageRegistry.OVERLAY_BUILD_OUTPUT_FOLDER;
            }
            else
            {
                // A top-level folder asks its platform type whether it is a build output directory
                // for the project type. A nested folder instead walks its ancestors.
                IContainer parent = folder.getParent();
                if (parent instanceof IProject) {
                    IWRPlatform plat = WRProjectPropertyManager.getInstance().getPlatform((IProject)parent);
                    if (plat != null)
                    {
                        String platformTypeID = plat.getSubType();
                        
                        WRPlatformType platType = WRPlatformManager.getInstance().getPlatformType(platformTypeID);
                        
                        if (platType != null)
                        {
                            if (platType.isBuildOutputDirectory(WRProjectPropertyManager.getInstance().getProjectType((IProject)parent),folder))
                            {
                                fOverlayTopRight = PBImageRegistry.OVERLAY_BUILD_OUTPUT_FOLDER;
                            }
                        }
                    }
                }
                else if (parent instanceof IFolder)
                {
                    // The walk stops at the first redirection ancestor or when the parent is no
                    // longer a folder. For a/b/c, where a is a redirection directory, c gets the
                    // build-output overlay.
                    while (parent instanceof IFolder)
                    {
                        if (WRBuildManager.getInstance().isRedirectionDirectory((IFolder)parent))
                        {
                            fOverlayTopRight = PBImageRegistry.OVERLAY_BUILD_OUTPUT_FOLDER;
                            break;
                        }
                        parent = parent.getParent();
                    }
                }
            }
            if (bWithErrorMarker)
            {
                getErrorMarkers(element, IResource.DEPTH_INFINITE);
            }
        }
        else if (element instanceof IFile) {
            IFile file = (IFile)element;
            if (!WRResourcePropertyManager.getInstance().getReadOnlyAttributes(file).isEmpty())
                fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN;
            if (bWithErrorMarker)
            {
                // A file has no children, so DEPTH_ONE covers only the file's own problem markers.
                getErrorMarkers(element, IResource.DEPTH_ONE);
            }
        }
        // Empty slots leave consecutive separators. A base image rendering as B with only a
        // top-right id X gives the key "B__X__".
        setKey(fBaseImage.toString()+"_"+fOverlayTopLeft+"_"+fOverlayTopRight+"_"+fOverlayBottomLeft+"_"+fOverlayBottomRight);
    }

    /** 
     * Create new WRResourceImageDescriptor from WR Workbench IResource,
     * including error and warning markers.
     * 
     * @param element WR Workbench resource
     * @param baseImage alternate image for base image
     */
    public WRResourceImageDescriptor(IResource element, Image baseImage) {
        // Delegates with error and warning markers enabled.
        this(element,baseImage,true);
    }

    /** 
     * Create new WRResourceImageDescriptor from a build target element node. 
     * 
     * @param targetElement WRBuildTargetElementNode element
     * @param baseImage alternate image for base image
     */
    public WRResourceImageDescriptor(WRBuildTargetElementNode targetElement, Image baseImage) {
        super(UIProjectBuildPlugin.getDefault().getImageRegistry());
        fBaseImage = baseImage;
        Rectangle bounds = fBaseImage.getBounds();
        fSize = new Point(bounds.width, bounds.height);
        
        if (targetElement instanceof WRBuildTargetFolderNode)
        {
            // A folder node backed by a project takes a shared image from a nested descriptor over
            // that project with the virtual project icon. The project's type, reference and marker
            // overlays are therefore already part of the base image. fSize still comes from the
            // passed image.
            if (targetElement.getResource() instanceof IProject)
            {
                Image image = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetProject);
                
                WRResourceImageDescriptor imageDesc = new WRResourceImageDescriptor(targetElement.getResource(),image);
                
                fBaseImage = UIProjectBuildPlugin.getDefault().getSharedImage(imageDesc);
            }
            else
            {
                if (targetElement.getResource() == null)
                {
                    // An unresolved folder chooses its icon from the shape of its element name.
                    String parentPath = targetElement.getWRBuildTargetElement().getElementName();
                    
                    if (parentPath.indexOf('/') == -1)
                    {
                        parentPath = fEmpty;
                    }
                    // Only a name whose single slash is its first character counts as a project.
                    // "/proj" gets the project icon; "/proj/sub", "proj/sub" and names without a
                    // slash get the folder icon.
                    if (parentPath.length() > 0 && parentPath.indexOf('/',1) == -1)
                    {
                        fBaseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetProject);
                    }
                    else
                    {
                        fBaseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFolder);
                    }
                }
            }
        }
        
        // Resource-backed folder, file and virtual nodes take their markers from their resource.
        // If that resource is linked, they also get a bottom-right reference overlay, or the
        // broken one when the link target does not exist.
        if ((targetElement instanceof WRBuildTargetFolderNode || targetElement instanceof WRBuildTargetFileNode || targetElement instanceof WRVirtualBuildTargetElementNode) && targetElement.getResource() != null) {
            IResource resource = targetElement.getResource();
            getErrorMarkers(resource);
            
            if (resource != null) {
                if (resource.isLinked()) {
                    if (resource.exists())
                    {
                        fOverlayBottomRight = PBImageRegistry.OVERLAY_REFERENCE;
                    }
                    else
                    {
                        fOverlayBottomRight = PBImageRegistry.OVERLAY_REFERENCE_BROKEN;
                    }
                }
            }
        }
        
        if (targetElement instanceof WRBuildTargetNode)
        {
            // A node's own read-only attributes take precedence over the marker for children with
            // specific attributes.
            if (!targetElement.getWRBuildTargetElement().getReadOnlyAttributes().isEmpty())
            {
                fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN;
                        
            }
            else
            {
                if (targetElement.getWRBuildTargetElement().hasChildsWithSpecificAttributes())
                {
                    fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN_CHILDS; 
                }
            }
            // The cast requires a target node's element to be an IWRBuildTarget.
            IWRBuildTarget target =  (IWRBuildTarget)targetElement.getWRBuildTargetElement();
            
            // A target nested under another target node, or one marked as passed, is shown as a
            // reference.
            if (targetElement.getParent() instanceof WRBuildTargetNode || (target.isTargetPassed()))
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE;
            }
            // Markers come from the target's children, not from a resource.
            getErrorMarkers(targetElement.getWRBuildTargetElement());
        }
        else if (targetElement instanceof WRBuildTargetReferenceNode)
        {
            // The target can be null. The attribute checks are then skipped, and getErrorMarkers
            // returns at once on null.
            IWRBuildTarget target = ((WRBuildTargetReferenceNode)targetElement).getWRBuildTarget();
            
            if (target != null && !target.getReadOnlyAttributes().isEmpty())
            {
                fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN;
            }
            else if (target != null && target.hasChildsWithSpecificAttributes())
            {
                fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN_CHILDS; 
            }
            // Whether the reference resolves decides between the reference and broken overlays,
            // independently of target being null.
            if (((WRBuildTargetReferenceNode)targetElement).hasReferencedTarget())
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE;
            }
            else
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE_BROKEN;
            }
            getErrorMarkers(target);
        }
        else if (targetElement instanceof WRBuildTargetFolderNode || targetElement instanceof WRBuildTargetFileNode)
        {
            // The overridden overlay needs a resource. Without one, the node still falls through
            // to the children check.
            if (targetElement.getResource() != null && !targetElement.getWRBuildTargetElement().getReadOnlyAttributes().isEmpty())
            {
                fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN;
            }
            else
            {
                if (targetElement.getWRBuildTargetElement().hasChildsWithSpecificAttributes())
                {
                    fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN_CHILDS; 
                }
            }
            
            // A folder or file node without a resource is shown as broken.
            if (targetElement.getResource() == null)
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE_BROKEN;
            }
        }
        else if (targetElement instanceof WRVirtualBuildTargetElementNode)
        {
            // Exclusion takes precedence over both overridden states.
            if (((WRVirtualBuildTargetElementNode)targetElement).isExclude())
            {
                fOverlayTopRight = PBImageRegistry.OVERLAY_EXCLUDED;
            }
            else if (!targetElement.getWRBuildTargetElement().getReadOnlyAttributes().isEmpty())
            {
                fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN;
                        
            }
            else
            {
                if (targetElement.getWRBuildTargetElement().hasChildsWithSpecificAttributes())
                {
                    fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN_CHILDS; 
                }
            }
        }
        else if (targetElement instanceof WRBuildTargetContainerNode)
        {
            if (!targetElement.getWRBuildTargetElement().getReadOnlyAttributes().isEmpty())
            {
                fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN;
            }
            else
            {
                if (targetElement.getWRBuildTargetElement().hasChildsWithSpecificAttributes())
                {
                    fOverlayTopRight = PBImageRegistry.OVERLAY_OVERRIDDEN_CHILDS; 
                }
            }
            // Containers always get the virtual overlay, and their markers come from their
            // children.
            fOverlayTopLeft = PBImageRegistry.OVERLAY_VIRTUAL;
            getErrorMarkers(targetElement.getWRBuildTargetElement());
        }
        setKey(fBaseImage.toString()+"_"+fOverlayTopLeft+"_"+fOverlayTopRight+"_"+fOverlayBottomLeft+"_"+fOverlayBottomRight);
    }

    /** 
     * Create new WRResourceImageDescriptor from a build target element. 
     * 
     * @param targetElement build target element
     * @param baseImage alternate image for base image
     */
    public WRResourceImageDescriptor(IWRBuildTargetElement targetElement, Image baseImage) {
        // Unlike the node constructor, this one never looks at problem markers, so the bottom-left
        // slot stays empty.
        super(UIProjectBuildPlugin.getDefault().getImageRegistry());
        fBaseImage = baseImage;
        Rectangle bounds = fBaseImage.getBounds();
        fSize = new Point(bounds.width, bounds.height);
        
        if ((targetElement instanceof IWRBuildTargetFolder || targetElement instanceof IWRBuildTargetFile) && targetElement.getResource() != null) {
            IResource resource = targetElement.getResource();
            
            if (resource != null) {
                if (resource.isLinked()) {
                    if (resource.exists())
                    {
                        fOverlayBottomRight = PBImageRegistry.OVERLAY_REFERENCE;
                    }
                    else
                    {
                        fOverlayBottomRight = PBImageRegistry.OVERLAY_REFERENCE_BROKEN;
                    }
                }
            }
        }

        if (targetElement instanceof IWRBuildTarget)
        {
            // Only targets nested in another target get the reference overlay.
            if (targetElement.getParent() instanceof IWRBuildTarget)
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE;
            }
        }
        else if (targetElement instanceof IWRBuildTargetReference)
        {
            // A reference whose parent is neither a target nor a reference is always shown as
            // broken.
            if (targetElement.getParent() instanceof IWRBuildTarget || targetElement.getParent() instanceof IWRBuildTargetReference)
            {
                boolean bReferenceFound = false;
                if (targetElement.getResource() instanceof IContainer)
                {
                    IContainer container = (IContainer)targetElement.getResource();
                    // Builds the list of targets defined in the project that owns the resource. A
                    // reference whose resource is not a container cannot resolve.
                    List<IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(container.getProject());
                    
                    if (targets != null && targets.size()!=0)
                    {
                        for (int i=0 ; i<targets.size() ; i++)
                        {
                            IWRBuildTarget targ = targets.get(i);
                            // Only the last segment of the reference name is compared. For
                            // example, "proj/lib" matches a target named "lib".
                            if (targ.getName().equals(new Path(targetElement.getName()).lastSegment())) {
                                bReferenceFound = true;
                                break;
                            }
                        }
                    }
                }
                if (bReferenceFound)
                {
                    fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE;
                }
                else
                {
                    fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE_BROKEN;
                }
            }
            else
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE_BROKEN;
            }
        }
        else if (targetElement instanceof IWRBuildTargetFolder || targetElement instanceof IWRBuildTargetFile)
        {
            if (targetElement.getResource() == null)
            {
                fOverlayTopLeft = PBImageRegistry.OVERLAY_REFERENCE_BROKEN;
            }
        }
        else if (targetElement instanceof IWRBuildTargetContainer)
        {
            fOverlayTopLeft = PBImageRegistry.OVERLAY_VIRTUAL;
        }
        setKey(fBaseImage.toString()+"_"+fOverlayTopLeft+"_"+fOverlayTopRight+"_"+fOverlayBottomLeft+"_"+fOverlayBottomRight);
    }
    

    /**
     * Draw overlays into descriptor's base image.
     */
	@Override
    protected void drawCompositeImage(int width, int height) {
        ImageData bg = fBaseImage.getImageData();
        if (bg == null) {
            // DEFAULT_IMAGE_DATA comes from the superclass and stands in when the base image
            // yields no data.
            bg = DEFAULT_IMAGE_DATA;
        }
        
        // The base image is drawn first at the origin, so each overlay drawn after it appears on
        // top; empty slots are skipped.
        drawImage(bg, 0, 0);

        // draw overlays
        if (fOverlayTopLeft.length()!=0) drawTopLeft(fOverlayTopLeft);
        if (fOverlayTopRight.length()!=0) drawTopRight(fOverlayTopRight,width,height); 
        if (fOverlayBottomLeft.length()!=0) drawBottomLeft(fOverlayBottomLeft,width,height); 
        if (fOverlayBottomRight.length()!=0) drawBottomRight(fOverlayBottomRight);
    }

    /**
     * Get base image of the descriptor.
     * 
     * @return base image of the descriptor 
     */
    protected Image getBaseImage() {
        return fBaseImage;
    }

    /**
     * Get size of descriptor.
     * 
     * @return size of descriptor 
     */
    protected Point getSize() {
        return fSize;
    }

    /**
     * Searches problem markers and their subtypes on the resource to the given depth. A null or
     * inaccessible resource leaves the slot unchanged.
     */
    private void getErrorMarkers(IResource resource, int depth) {
        if (resource == null || !resource.isAccessible())
        {
            return;
        }
        IMarker markers[];
        try {
            markers = resource.findMarkers(IMarker.PROBLEM, true , depth);
            if (markers != null) 
            {
                for (int i = 0; i < markers.length; i++) 
                {
                    IMarker curr= markers[i];
                    // A marker without a severity reads as -1 and matches neither case.
                    int priority= curr.getAttribute(IMarker.SEVERITY, -1);
                    if (priority == IMarker.SEVERITY_WARNING) 
                    {
                        // A warning does not stop the scan, so a later error in the same result
                        // can still replace it.
                        fOverlayBottomLeft = PBImageRegistry.OVERLAY_WARNING;
                    } 
                    else if (priority == IMarker.SEVERITY_ERROR) 
                    {
                        fOverlayBottomLeft = PBImageRegistry.OVERLAY_ERROR;
                        // The first error returns at once, so within one search an error always
                        // wins over warnings.
                        return;
                    }
                }
            }
        } 
        catch (CoreException e) {
            // A failed search is logged, and the slot keeps whatever an earlier call set.
            UIProjectBuildPlugin.getDefault().logError("WRElementImageDescriptor: getErrorMarkers",e);
        }
    }
    
    /**
     * Chooses the search depth by resource kind: files at DEPTH_ONE, other resources at
     * DEPTH_INFINITE.
     */
    private void getErrorMarkers(IResource resource) {
        if (resource == null || !resource.isAccessible())
        {
            return;
        }

        if (resource instanceof IProject)
        {
            IResource resources[] = null;
            try {
                resources = ((IProject)resource).members();
                // A project's members are searched one by one. The loop stops at the first member
                // that sets any bottom-left overlay, whether warning or error.
                for (int i=0; fOverlayBottomLeft.length()==0 && i<resources.length ; i++)
                {
                    if (resources[i] instanceof IFile)
                    {
                        getErrorMarkers(resources[i], IResource.DEPTH_ONE);
                    }
                    else
                    {
                        getErrorMarkers(resources[i], IResource.DEPTH_INFINITE);
                    }
                }
            } 
            catch (CoreException e) {
                UIProjectBuildPlugin.getDefault().logError("WRElementImageDescriptor: getErrorMarkerMembers",e);
            }
        }
        else if (resource instanceof IFile)
        {
            getErrorMarkers(resource, IResource.DEPTH_ONE);
        }
        else
        {
            getErrorMarkers(resource, IResource.DEPTH_INFINITE);
        }
    }

    /**
     * Recurses through raw children. Resource-backed folder, file and virtual elements are
     * searched through their resources, and all other elements are descended into. An element of
     * those three kinds without a resource is skipped.
     */
    private void getErrorMarkers(IWRBuildTargetElement targetNode) {
        if (targetNode == null)
        {
            return;
        }

        List<IWRBuildTargetElement> elements = targetNode.getRawChildren();
        // As in the project walk, the loop ends as soon as any bottom-left overlay is set; an
        // empty child list leaves the slot empty.
        for (int i=0; fOverlayBottomLeft.length()==0 && i<elements.size() ; i++)
        {
            if (elements.get(i) instanceof IWRBuildTargetFolder || elements.get(i) instanceof IWRBuildTargetFile || elements.get(i) instanceof IWRVirtualBuildTargetElement)
            {
                if (elements.get(i).getResource() != null)
                {
                    IResource elem = elements.get(i).getResource();
                    getErrorMarkers(elem);
                }
            }
            else
            {
                getErrorMarkers(elements.get(i));
            }
        }
    }
}
