/*
 * Builds explorer labels on top of the workbench label provider and an optional decorator.
 * Descriptions give a project's name, with its platform and type for projects having a given
 * nature, or a build target node's own label. Images gain overlays through shared image
 * descriptors, first for anything that adapts to a resource, then for build target element nodes.
 * Foreground colors mark build target nodes and disabled or excluded elements, using system colors
 * fetched lazily on the first getForeground call.
 */
package com.belretec.pb.ui.navigator;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRBuildTargetReferenceNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.internal.WRResourceImageDescriptor;
import com.belretec.ui.navigator.content.WRDecoratingLabelProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

public class WRProjectExplorerLabelProvider extends WRDecoratingLabelProvider
		implements ICommonLabelProvider {

	/**
	 * Static, so shared by all instances. These are system colors owned by the display and are not
	 * disposed here.
	 */
	private static Color fBuildTargetColor = null;


	private static Color fBuildTargetReferenceColor = null;


	private static Color fBuildTargetDisabledColor = null;
	
	private static Color fBuildTargetExcludeColor = null;
	
	
	/**
	 * Uses Display.getCurrent, which is null off the UI thread, so it must only be called on the
	 * display thread.
	 */
	private static void initColors() {
		if (fBuildTargetColor == null) {
			fBuildTargetColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
		}
		
		if (fBuildTargetReferenceColor == null) {
			// References use the same color as ordinary build targets.
			fBuildTargetReferenceColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
		}
		
		if (fBuildTargetDisabledColor == null) {
			fBuildTargetDisabledColor = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}
		
		if (fBuildTargetExcludeColor == null) {
			fBuildTargetExcludeColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
		}
	}
	
	public WRProjectExplorerLabelProvider() {
		super(new WorkbenchLabelProvider(),null);
	}
	
	public WRProjectExplorerLabelProvider(ILabelDecorator decorator) {
		super(new WorkbenchLabelProvider(),decorator);
	}

	/*
	 * @see org.eclipse.ui.navigator.ICommonLabelProvider#init(org.eclipse.ui.navigator.ICommonContentExtensionSite)
	 */
	public void init(ICommonContentExtensionSite aConfig) {
	}

	/*
	 * @see org.eclipse.ui.navigator.IMementoAware#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento aMemento) {
	}

	/*
	 * @see org.eclipse.ui.navigator.IMementoAware#restoreState(org.eclipse.ui.IMemento)
	 */
	public void restoreState(IMemento aMemento) {
	}

	/*
	 * @see org.eclipse.ui.navigator.IDescriptionProvider#getDescription(java.lang.Object)
	 */
	public String getDescription(Object anElement) {
		// Resolves to the IResource adapter when present, so adaptable wrappers of projects get
		// the project description.
		Object element = anElement;

		if (anElement instanceof IAdaptable) {
			Object adapted = ((IAdaptable) anElement)
					.getAdapter(IResource.class);
			if (adapted != null) {
				element = adapted;
			}
		}

		if (element instanceof IProject) { 

			String msg = ((IProject) element).getName();

			try {
				// If hasNature throws a CoreException, for example for a closed project, the
				// exception is ignored and the plain name is returned.
				if (((IProject)element).hasNature("com.belretec.ide.core.wrcorenature"))
				{
					String labelText = WRProjectPropertyManager.getInstance().getPlatformDisplayName( (IProject) element);				
					// For a project "app" with platform name "P" and type name "T" the result is
					// "app (P T)"; with a null or empty platform name it stays "app".
					if (labelText != null && labelText.length() != 0) {
						labelText += " " + WRProjectPropertyManager.getInstance().getProjectTypeDisplayName((IProject)element);
						msg +=  " (" + labelText + ")";
					}
				}			
			} 
			catch (CoreException e) { 
				/* ignore any exceptions */
			}
			return msg;
		}
		else if (element instanceof WRBuildTargetRootNode) {
			return ((WRBuildTargetRootNode)element).getLabel(null);
		}
		else if (element instanceof WRBuildTargetElementNode) {
			return ((WRBuildTargetElementNode)element).getLabel(null);
		}
		else return null;
		
	}
	
	public Image getImage(Object node) {
		// Starts from the decorated workbench image, and each overlay below wraps the previous
		// result, so a node that is both adaptable and an element node gets both.
		Image baseImage = super.getImage(node);

		IResource obj = null;
		if (node instanceof IResource) obj = (IResource)node;
		else if (node instanceof IAdaptable) {
			obj = ((IAdaptable)node).getAdapter(IResource.class);
		}
		// No overlay is added when there is no base image, or when the node is neither a resource
		// nor adapts to one.
		if (baseImage != null && obj != null) {
			WRResourceImageDescriptor desc = new WRResourceImageDescriptor(obj, baseImage, false);
			baseImage = UIProjectBuildPlugin.getDefault().getSharedImage(desc);
		}
		
		if (baseImage != null && (node instanceof WRBuildTargetElementNode)) {
			WRResourceImageDescriptor desc = new WRResourceImageDescriptor((WRBuildTargetElementNode)node, baseImage);
			baseImage = UIProjectBuildPlugin.getDefault().getSharedImage(desc);
		}
		
		
	
		return baseImage;

	}

    public Color getForeground(Object element) {
    	initColors();
		
		// Disabled is checked before excluded, so a node that is both is shown in the disabled
		// color.
		if ((element instanceof WRBuildTargetElementNode)) {
			WRBuildTargetElementNode node = (WRBuildTargetElementNode)element;
			if (node.isDisabled()) return fBuildTargetDisabledColor;
			if (node.isExclude()) return fBuildTargetExcludeColor;
		}
		if (element instanceof WRBuildTargetNode || element instanceof WRBuildTargetRootNode) return fBuildTargetColor;
		else if (element instanceof WRBuildTargetReferenceNode) return fBuildTargetReferenceColor;
		
		// Null leaves the viewer's default foreground in place.
		return null;
    	
    }

}
