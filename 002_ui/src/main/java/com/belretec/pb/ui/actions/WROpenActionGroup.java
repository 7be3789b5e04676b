package com.belretec.pb.ui.actions;

import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetFileNode;
import com.belretec.pb.ui.content.build.WRVirtualBuildTargetFileNode;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.navigator.actions.WRActionGroup;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.OpenWithMenu;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Action group that adds the open action and the open with menu to the context menu.
 */
public class WROpenActionGroup extends WRActionGroup {
	private WROpenFileAction fOpenFileAction;

	/**
	 * Create a group for opening items.
	 * @param viewPart The view being considered
	 */
	public WROpenActionGroup(IViewPart viewPart) {
		super(viewPart);
		makeActions();
	}

	SelectionListenerAction getOpenAction() {
		return fOpenFileAction;
	}
	
	private void makeActions() {
		fOpenFileAction= new WROpenFileAction(getViewPart().getSite().getPage());
		// Registered with the group so the open action is updated whenever the selection changes.
		addSelectionChangedListener(fOpenFileAction);
	}
	
	/*
	 * Method declared on ActionGroup.
	 */
	public void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection= (IStructuredSelection) getContext().getSelection();
		// The Open With submenu is only added when the open action itself is enabled.
		if (fOpenFileAction.isEnabled()) {
			menu.insertAfter("group.open", fOpenFileAction); //$NON-NLS-1$
			fillOpenWithMenu(menu, selection);
		}
	}

	private void fillOpenWithMenu(IMenuManager menu, IStructuredSelection selection) {
		// Open With applies to a single element only.
		if (selection.size() != 1)
			return;
		Object element= selection.getFirstElement();
		if (!(element instanceof IAdaptable))
			return;
		
		// If build target then get the file resource associated with the element
		if (element instanceof WRBuildTargetFileNode || element instanceof WRVirtualBuildTargetFileNode) {
			// Build-target file nodes are replaced by their underlying file so editors are chosen
			// for the real resource; when there is no file the node itself is kept.
			IResource resource= ((WRBuildTargetElementNode)element).getResource();

			if ( (resource != null ) && (resource instanceof IFile) ) {
				element= resource;
			}
		}
		
		MenuManager submenu= new MenuManager(Messages.ResourceNavigator_openWith);
		submenu.add(new OpenWithMenu(getViewPart().getSite().getPage(), (IAdaptable)element));
		menu.insertAfter("group.openWith", submenu); //$NON-NLS-1$
	}	
}
