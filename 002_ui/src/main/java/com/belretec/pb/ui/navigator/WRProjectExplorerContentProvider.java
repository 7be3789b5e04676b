/*
 * Supplies project explorer children to the navigator pipeline. Under the workspace root it hides
 * projects that are not root projects while the structured layout is on. Under open projects it
 * adds sub-projects and a build target root node. It also expands build target nodes into their
 * targets and element nodes. init registers one listener with the resource event manager for
 * post-change and sub-project events, and dispose removes it. The listener turns each event into a
 * refresh decision plus an optional resource, which refreshViewer applies on the display thread.
 * fShowProjectStructure is shared state, updated from the extension state model and read when
 * children are built.
 */
package com.belretec.pb.ui.navigator;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRElementChangedEvent;
import com.belretec.pb.core.api.project.IWRElementChangedListener;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourceEventManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNodeManager;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;

public class WRProjectExplorerContentProvider implements
		IPipelinedTreeContentProvider {

	/**
	 * Starts true and changes only when the "isProjectLayoutStructured" property arrives with a
	 * non-null value.
	 */
	protected boolean fShowProjectStructure = true;

	/**
	 * Reacts to Wind River resource change events and updates the viewer.
	 */
	protected class WRResourceChangeListener implements
			IWRElementChangedListener, IResourceDeltaVisitor {

		/**
		 * Per-event scratch state: elementChanged sets or resets it, visit may overwrite it, and
		 * afterwards it decides whether to refresh and what to refresh.
		 */
		private boolean fRefreshViewer;

		/**
		 * Resource to refresh; null means the whole viewer is refreshed.
		 */
		private IResource fResource;

		public void elementChanged(IWRElementChangedEvent event) {
			// Permission changes take priority over sub-project changes, which refresh the whole
			// tree; other events are decided by walking the delta.
			if (event.havePermissionsChanged()) {
				// permissions changed, refresh the affected resource
				fRefreshViewer = true;
				fResource = event.getResource();
			} else if (event.haveSubProjectsChanged()) {
				fRefreshViewer = true;
				fResource = null;
			} else {
				// Reset before the walk because the same instance is reused for every event and
				// would otherwise keep the previous event's decision.
				fRefreshViewer = false;
				fResource = null;
				try {
					IResourceDelta delta = event.getDelta();
					if (delta != null) {
						// If the walk throws a CoreException it is swallowed, and the refresh
						// decision is whatever visit had set before the failure.
						event.getDelta().accept(this);
					}
				} catch (CoreException e) {
					// ignore
				}

			}

			if (fRefreshViewer) {
				refreshViewer(fResource);
			}
		}

		/**
		 * Returning false only skips this delta's children, so later sibling deltas can still
		 * overwrite fResource and the last match wins.
		 */
		public boolean visit(IResourceDelta delta) {
			IResource res = delta.getResource();

			// open, type, sync or description flags changed
			if ((delta.getFlags() & 0x9c000) != 0) {
				fRefreshViewer = true;
				fResource = res;

				return false;
			}

			// Added or removed files and folders refresh themselves, and added or removed projects
			// refresh the whole tree. Other added or removed types and all CHANGED deltas fall
			// through to the file content check below, while any other kind keeps descending.
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
			case IResourceDelta.REMOVED:
				switch (res.getType()) {

				// a file or folder has been added or deleted
				case IResource.FILE:
				case IResource.FOLDER:
					fRefreshViewer = true;
					fResource = res;
					return false;

				// a project has been added or deleted
				case IResource.PROJECT:
					fRefreshViewer = true;
					fResource = null;
					return false;
				}
				break;
			case IResourceDelta.CHANGED:
				// relevant if the element is the description file of a
				// project, if the content of the description file changed
				break;
			default:
				return true;
			}

			switch (res.getType()) {

			// a project description file (".project") may have changed
			case IResource.FILE:
				// A content change refreshes the file itself, but for a project description file
				// the refresh moves to its parent; for example, a change to p/.project refreshes
				// p.
				if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
					fRefreshViewer = true;
					fResource = res;
					String name = fResource.getName();

					// if .wrproject or .project changed
					if (WRResourcePropertyManager
							.bIsWRProjectDescriptionFile(res)
							|| name.equals(".project")
							|| name.equals(".cproject")) {
						fResource = fResource.getParent();
					}
					return false;
				}
				break;
			}
			// Every delta not handled above lets the walk continue into its children.
			return true;
		}
	}

	private WRResourceChangeListener fResourceChangeListener;

	private Viewer fViewer;

	/**
	 * Set while an asynchronous refresh is queued; until it runs, every other refreshViewer call
	 * returns at once.
	 */
	protected boolean fRefreshPending;


	/*
	 * @see org.eclipse.ui.navigator.ICommonContentProvider#init(org.eclipse.ui.navigator.ICommonContentExtensionSite)
	 */
	public void init(ICommonContentExtensionSite aConfig) {
		// Listen to changes on extension state i.e. home/work layout
		// change
		aConfig.getExtensionStateModel().addPropertyChangeListener(
				new IPropertyChangeListener() {
					public void propertyChange(final PropertyChangeEvent event) {
						if ("isProjectLayoutStructured"
								.equals(event.getProperty())
								&& event.getNewValue() != null) {

							// Only the flag changes here; the tree is not refreshed, so the new
							// layout appears when children are next fetched.
							fShowProjectStructure = ((Boolean) event
									.getNewValue()).booleanValue();
						}
					}
				});

		// One instance serves both event types, so both feed the same fRefreshViewer and fResource
		// fields.
		fResourceChangeListener = new WRResourceChangeListener();
		WRResourceEventManager.getInstance().addPostResourceChangedListener(
				fResourceChangeListener);
		WRResourceEventManager.getInstance().addSubProjectsChangedListener(
				fResourceChangeListener);

		restoreState(aConfig.getMemento());
	}

	/*
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptAdd(org.eclipse.ui.navigator.PipelinedShapeModification)
	 */
	public PipelinedShapeModification interceptAdd(
			final PipelinedShapeModification anAddModification) {
		// Add and remove modifications pass through the pipeline unchanged.
		return anAddModification;
	}

	/*
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptRemove(org.eclipse.ui.navigator.PipelinedShapeModification)
	 */
	public PipelinedShapeModification interceptRemove(
			final PipelinedShapeModification aRemoveModification) {
		return aRemoveModification;
	}

	/*
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptUpdate(org.eclipse.ui.navigator.PipelinedViewerUpdate)
	 */
	public boolean interceptUpdate(
			final PipelinedViewerUpdate anUpdateSynchronization) {
		// Returning false leaves updates and refreshes to the viewer unchanged.
		return false;
	}

	/* 
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#interceptRefresh(PipelinedViewerUpdate)
	 */
	public boolean interceptRefresh(PipelinedViewerUpdate aRefreshSynchronization) {
		return false;
	}

	/**
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedParent(java.lang.Object,
	 *      java.lang.Object)
	 */
	public Object getPipelinedParent(final Object anObject,
			final Object aSuggestedParent) {
		// Own build target nodes resolve their parent through getParent; anything else keeps the
		// parent the navigator suggested.
		Object parent = getParent(anObject);
		if (parent != null) {
			return parent;
		}
		return aSuggestedParent;
	}

	/*
	 * 
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedChildren(java.lang.Object,
	 *      java.util.Set)
	 */
	public void getPipelinedChildren(final Object aParent,
			final Set theCurrentChildren) {
		// filter out subprojects (disabled for home/work layout)
		if ((aParent instanceof IWorkspaceRoot) && (fShowProjectStructure)) {
			// Iterates over a snapshot array so children can be removed from the set inside the
			// loop. Children that do not adapt to IResource are kept.
			Object[] children = theCurrentChildren.toArray();
			for (int i = 0; i < children.length; i++) {
				Object child = children[i];
				IProject project = null;

				if (child instanceof IAdaptable) {
					IResource resource = ((IAdaptable) child)
							.getAdapter(IResource.class);
					if (resource != null) {
						project = resource.getProject();
					}

				}
				if (project != null
						&& !WRProjectStructureManager.getInstance()
								.isRootProject(project)) {
					// Non-root projects are removed only at the workspace root and only in the
					// structured layout, where they reappear under their parent project.
					theCurrentChildren.remove(child);
				}
			}
		}
		// Own children are then added for every parent; the set ignores duplicates of children
		// already present.
		theCurrentChildren.addAll(this.getChildrenInternal(aParent));
	}

	/*
	 * @see org.eclipse.ui.navigator.IPipelinedTreeContentProvider#getPipelinedElements(java.lang.Object,
	 *      java.util.Set)
	 */
	public void getPipelinedElements(Object anInput, Set theCurrentElements) {
		// Top-level elements are computed exactly like the children of the input.
		this.getPipelinedChildren(anInput, theCurrentElements);
	}

	protected Viewer getViewer() {
		return fViewer;
	}

	protected void setViewer(Viewer viewer) {
		fViewer = viewer;
	}

	/*
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Only stores the viewer; refreshViewer does nothing until this has been called.
		setViewer(viewer);
	}

	public void saveState(IMemento aMemento) {
	}

	public void restoreState(IMemento aMemento) {
	}

	public void dispose() {
		// Removes both registrations made in init, so init must have run first.
		WRResourceEventManager.getInstance().removeSubProjectsChangedListener(
				fResourceChangeListener);
		WRResourceEventManager.getInstance().removePostResourceChangedListener(
				fResourceChangeListener);
	}

	protected void refreshViewer(final IResource resource) {
		// A call made while a refresh is queued is dropped. For example, if r1 is queued from a
		// worker thread, a later call for r2 is ignored, and only r1 is refreshed.
		if (getViewer() == null || fRefreshPending) {
			return;
		}
		final Control ctrl = getViewer().getControl();
		if (ctrl == null || ctrl.isDisposed()) {
			return;
		}

		// On the display thread the refresh runs directly: only the resource's subtree for a
		// structured viewer, otherwise the whole viewer.
		if (ctrl.getDisplay().getThread() == Thread.currentThread()) {

			if (resource != null && getViewer() instanceof StructuredViewer) {
				((StructuredViewer) getViewer()).refresh(resource);
			} else {
				getViewer().refresh();
			}
			getViewer().setSelection(getViewer().getSelection());
		} else {
			// The flag is set before queuing so that further calls are dropped. The runnable
			// clears it and re-enters this method on the display thread, where the direct branch
			// runs.
			fRefreshPending = true;
			ctrl.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (fRefreshPending) {
						fRefreshPending = false;
						refreshViewer(resource);
					}
				}
			});
		}
	}

	
	/**
	 * Returns null for every other element, which getPipelinedParent treats as having no parent of
	 * its own.
	 */
	public Object getParent(Object element) {
		
		if (element instanceof WRBuildTargetRootNode) {
			return (((WRBuildTargetRootNode)element).getProject());
		}
		else if (element instanceof WRBuildTargetElementNode) {
			return (((WRBuildTargetElementNode)element).getParent());
		}
		else return null;
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		Object[] aList = getChildrenInternal(parentElement).toArray();
		return aList;

	}

	/**
	 * Returns what getChildren would return, except it returns a list instead
	 *  of an array.
	 */
	protected List getChildrenInternal(final Object parentElement) {

		// The element is the IResource adapter when there is one, otherwise the parent itself; it
		// chooses which branch below builds the children.
		Object element = null;
		List children = new ArrayList();

		element = parentElement;
		if (parentElement instanceof IAdaptable) {
			Object adapted = ((IAdaptable) parentElement)
					.getAdapter(IResource.class);
			if (adapted != null) {
				element = adapted;
			}
		}	
		
		if ((element instanceof IResource)) {
			IResource resource = null;
			if (parentElement instanceof IAdaptable) {
				resource = ((IAdaptable) parentElement)
						.getAdapter(IResource.class);
			}

			// Only projects get children in the resource branch; any other resource yields an
			// empty list.
			if (resource != null && resource instanceof IProject) {
				IProject parentProj = (IProject) resource;

				if ( fShowProjectStructure) {
					// structured layout: add the sub projects to the tree
					List<IProject> subProjects = WRProjectStructureManager
							.getInstance().getSubProjects(parentProj);
					children.addAll(subProjects);
				}
				
				// Add build target node as child if build support is enabled
				// and the project is not a CMake project.
				if (((IProject)resource).isOpen()) {
					IWRBuild bld = WRBuildManager.getInstance().getBuild(((IProject) resource));
					String prjType = WRProjectPropertyManager.getInstance().getProjectType((IProject) resource);

					// The project type must be non-null and must not start with "CMake"; for
					// example, a type of "CMake Project" gets no build root node even with build
					// support on.
					if ( prjType != null && !prjType.startsWith("CMake") ) {
						if (bld != null && bld.isBuildSupportEnabled(""))
							children.add(new WRBuildTargetRootNode((IProject) resource));
					}
				}

			}	
		}
		else if (element instanceof WRBuildTargetRootNode) {
			
			// Targets of a root node are added as they are, while element children below are
			// wrapped by the node manager.
			Object[] targets = ((WRBuildTargetRootNode)element).getChildren(null);
			for (int i = 0; i < targets.length; i++) {
				children.add(targets[i]);
			}
		}
		else if (element instanceof WRBuildTargetElementNode) {
			WRBuildTargetElementNode parentNode = (WRBuildTargetElementNode)element;
			Object [] targetElements = parentNode.getChildren(null);
			for (int i=0;i<targetElements.length;i++) {
				// Assumes every child of an element node is an IWRBuildTargetElement; any other
				// object causes a ClassCastException.
				IWRBuildTargetElement targetElement = (IWRBuildTargetElement)targetElements[i];
				Object node = WRBuildTargetElementNodeManager.getInstance().createBuildTargetElementNode(targetElement,element);
				// Elements for which the node manager returns null are left out of the tree.
				if (node != null) {
					children.add(node);
				}
			}
		}
		
		return children;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object parentElement) {
		// Projects answer without building their children: an open existing project always shows
		// an expand arrow, even if it turns out empty, and a closed one never does.
		if (parentElement instanceof IProject){
			IProject project = (IProject)parentElement;
			return (project.isAccessible());			
		}									
				
		// Other elements compute their full child list just to test whether it is empty.
		Object[] children = getChildren(parentElement);
		if (children.length > 0)
			return true;
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}
	
}
