/*
 * Handles drag and drop in a common navigator for build-target trees and workspace projects.
 * validateDrop decides whether a drop is allowed and switches insertion feedback on or off.
 * handleDrop then acts on the same selection, taken from LocalSelectionTransfer rather than from
 * the TransferData. Resources dropped on a target element become new target contents. Projects
 * dropped on an open project are added or moved as subprojects. Top-level build targets dropped on
 * another top-level target become target references. Other target elements dropped before or after
 * a sibling are reordered. Results are returned as IStatus values built by the helpers at the end,
 * and MultiStatus collects per-item warnings and errors.
 */
package com.belretec.pb.ui.dnd;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.content.build.WRVirtualBuildTargetElementNode;
import com.belretec.pb.ui.nls.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;

/**
 * getCommonDropAdapter() and getShell() come from the navigator superclass; the adapter supplies
 * the drop location (before, on, after) and the feedback switch used throughout.
 */
public class WRNavigatorDropAdapterAssistant extends CommonDropAdapterAssistant {
	
	/*
	 * The handle drop operation (that should have validated the drop) is called
	 * to actually add some items to the target. This can be also dispatched
	 * based on the currentTarget and the transferdata.
	 */
	public IStatus handleDrop(CommonDropAdapter dropAdapter, DropTargetEvent dropTargetEvent, Object target) {
		// The TransferData is only used to confirm a local selection transfer; the dragged objects
		// themselves are read from LocalSelectionTransfer's global selection.
		TransferData currentTransfer = dropAdapter.getCurrentTransfer();
		if (LocalSelectionTransfer.getTransfer().isSupportedType(currentTransfer)) {
			// getSelectedResources never returns an empty array, so a null result means no
			// selected item is, or adapts to, a resource.
			IResource[] resources = getSelectedResources(currentTransfer);
			if (resources!=null && resources.length > 0) {
				// Element nodes include target nodes, so resources dropped on a target or on one
				// of its contents both go to performTargetDrop.
				if (target instanceof WRBuildTargetElementNode) {
					return performTargetDrop(resources, (WRBuildTargetElementNode) target);
				}
				else if (target instanceof IProject) {
					return performProjectDrop(dropAdapter, resources, (IProject) target);
				}
			}
			else { // We may be dragging build targets or build target elements
				// Only these two lists are read afterwards, not the array returned by
				// getSelectedBuildTargetNodes, so whatever it added before returning decides which
				// branch runs.
				ArrayList<IWRBuildTargetElement> buildTargets = new ArrayList<IWRBuildTargetElement>();
				ArrayList<IWRBuildTargetElement> tgtCentricElements = new ArrayList<IWRBuildTargetElement>();
				getSelectedBuildTargetNodes(currentTransfer, buildTargets, tgtCentricElements);
				// If both lists were filled, the target-reference branch wins over reordering.
				if (buildTargets.size()>0) {
					return performTargetReferenceDrop(buildTargets, (WRBuildTargetNode)target);
				}
				else if (tgtCentricElements.size()>0) {
					return performTargetOrderingDrop(tgtCentricElements, (WRBuildTargetElementNode)target);
				}
			}		
		}
		// Other types of transfer are not supported.
		return Status.CANCEL_STATUS;
	}
	
	
	/*
	 * Determine if the target is acceptable before starting the drop operation
	 */
	public IStatus validateDrop(Object target, int operation, TransferData transferData) {
		// Feedback starts disabled on every validation and is re-enabled only where dropping
		// before or after a node is meaningful.
		getCommonDropAdapter().setFeedbackEnabled(false);
		if (LocalSelectionTransfer.getTransfer().isSupportedType(transferData)) {
			IResource[] resources = getSelectedResources(transferData);
			if (resources!=null) {
				if (target instanceof WRBuildTargetElementNode) {
					// Virtual nodes are a kind of element node, so they must be rejected before
					// the general element-node case.
					if (target instanceof WRVirtualBuildTargetElementNode) {
						/*
						 * Should not drop under virtual nodes.
						 */
						return Status.CANCEL_STATUS; 
					}
					// Dropping on a target node itself keeps feedback off, so the drop is shown as
					// "into the target" with no insertion line; other element nodes show insertion
					// feedback.
					if (resources.length > 0){
						// Not dropping on a target reference.
						if (!(target instanceof WRBuildTargetNode)) {
							getCommonDropAdapter().setFeedbackEnabled(true);
						}
						return Status.OK_STATUS;
					}
				}
				else if (target instanceof IProject) {
					// A closed project gives an error status with a message rather than a silent
					// cancel.
					if (!((IProject)target).isOpen()) {
						return error      (Messages.WRNavigatorDropAdapterAssistant_canNotDropIntoClosedProject); 
					}
					// Every dragged resource must be a project the target accepts as a subproject;
					// one non-project item cancels the whole drop, and the first rejected project
					// gives the error.
					for (int i = 0; i < resources.length; i++) {
						IResource source = resources[i];
						if (!(source instanceof IProject)) {
							return Status.CANCEL_STATUS;
						}
						/*
						 * The target project must be a wr project that can support building subprojects.
						 */
						if ( !WRProjectStructureManager.getInstance().canAddSubProject((IProject) target, (IProject) source)) {
							return error (Messages.WRNavigatorDropAdapterAssistant_InvalidTarget);
						}
					}
					return Status.OK_STATUS;
				}
			}
			else { // We may be dragging build targets or build target elements
				ArrayList<IWRBuildTargetElement> buildTargets = new ArrayList<IWRBuildTargetElement>();
				ArrayList<IWRBuildTargetElement> tgtCentricElements = new ArrayList<IWRBuildTargetElement>();
				getSelectedBuildTargetNodes(transferData, buildTargets, tgtCentricElements);
				if (buildTargets.size()>0) {
					if (target instanceof WRBuildTargetNode) {
						// References are accepted only on top-level targets, whose parent node is
						// the tree root.
						if (((WRBuildTargetNode)target).getParent() instanceof WRBuildTargetRootNode) {
							// Only a target reference can be dragged
							/*
							 * We need to check if the target accepts target references (for now that means that the target uses libraries)
							 * See if we have a build tool that uses libraries
							 */
							if (buildTargets.contains(((WRBuildTargetElementNode)target).getWRBuildTargetElement())) {
								// A target cannot reference itself, so dragging it onto its own
								// node is refused.
								return Status.CANCEL_STATUS;
							} else {
								// If the target's build tool never links libraries, this falls
								// through to the final cancel.
								if (checkCanAddTargetReference((WRBuildTargetNode)target)) {
									return Status.OK_STATUS;
								}
							}
						}
					}
				}
				else if (tgtCentricElements.size()>0) {
					// Reordering needs an insertion point, so dropping directly onto an element is
					// refused; only before and after locations remain.
					if (getCommonDropAdapter().getCurrentLocation()==ViewerDropAdapter.LOCATION_ON) {
						return Status.CANCEL_STATUS;
					}
					if (target instanceof WRBuildTargetElementNode) {
						getCommonDropAdapter().setFeedbackEnabled(true);
						IWRBuildTargetElement elem = ((WRBuildTargetElementNode) target).getWRBuildTargetElement();
						// The dragged elements may only move among the target element's siblings,
						// so its parent is the comparison value.
						IWRBuildTargetElement parentOfTarget = elem.getParent();
						/** Use case where roots are displayed and we're moving target elements under those targets
						 * In that case the parent is null because targets are the roots, but if we drop on a target
						 * then we really mean we're moving elements of that target (not some other target).
						 */
						if (parentOfTarget==null && (elem instanceof IWRBuildTargetElement.IWRBuildTarget &&
								getCommonDropAdapter().getCurrentLocation()==ViewerDropAdapter.LOCATION_AFTER)) {
							parentOfTarget = elem;
						}
						// getSelectedBuildTargetNodes already made all dragged nodes share one
						// parent node, so checking the first element's parent covers the whole
						// selection.
						if (!tgtCentricElements.get(0).getParent().equals(parentOfTarget)) { // Only process drops on elements with same parent
							return Status.CANCEL_STATUS;
						}
						// Cannot drop element onto itself
						if (tgtCentricElements.contains(((WRBuildTargetElementNode)target).getWRBuildTargetElement())) {
							// Dropping a selection next to one of its own members is refused.
							return Status.CANCEL_STATUS;
						}
						return Status.OK_STATUS;
					}
					else {
						// Should never drop on elements included in a target other than the build target itself
						return Status.CANCEL_STATUS;
					}
				}
			}
		}
		// Other types of transfer are not supported.
		return Status.CANCEL_STATUS;
	}

	/**
	 * Collects resources from the selection in order, either directly or through IResource
	 * adapters, skipping duplicates. For example, a file selected both as itself and through an
	 * adaptable wrapper appears once. The transfer argument is not read.
	 */
	private IResource[] getSelectedResources(TransferData transferType) {
		ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
		if (selection == null)
			return null;

		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			ArrayList<IResource> resources = new ArrayList<IResource>();
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Iterator<?> e = structuredSelection.iterator();
			while (e.hasNext()) {
				Object next = e.next();
				if (next instanceof IResource) {
					IResource res = (IResource)next;
					if (!resources.contains(res)) {
						resources.add(res);
					}
				}
				else if (next instanceof IAdaptable) {
					Object resource = ((IAdaptable)next).getAdapter(IResource.class);
					if (resource != null) {
						IResource res = (IResource)resource;
						if (!resources.contains(res)) {
							resources.add(res);
						}
					}
				}
			}
			// Returning null instead of an empty array lets callers treat "no resources" with a
			// single null check.
			if (resources.isEmpty()) return null;
			return resources.toArray(new IResource[resources.size()]);
		}
		return null;
	}
	
	/**
	 * Sorts the selection into target nodes whose build tool is target-passable and other element
	 * nodes that share one parent node. It returns null, possibly after partly filling the lists,
	 * when it finds a virtual node or a non-element item, when the leaf parents differ, or when
	 * both kinds are mixed. Target nodes with no tool or a non-passable tool are skipped without
	 * failing.
	 */
	private IWRBuildTargetElement[] getSelectedBuildTargetNodes(TransferData transferType,
			ArrayList<IWRBuildTargetElement> buildTargets, ArrayList<IWRBuildTargetElement> tgtCentricElements) {
		ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
		if (selection == null) return null;

		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Holds the parent node of the first non-target element seen; later elements must have
			// an equal parent.
			Object parent = null; 
			for (  Iterator<?> e = structuredSelection.iterator(); e.hasNext(); ) {
				Object next = e.next();
				if (next instanceof WRVirtualBuildTargetElementNode) {
					/* Ordering of elements associated to virtual nodes 
					 * cannot be changed.
					 */
					return null;
				}
				// Any non-element item, such as a file, makes the whole selection unusable for
				// target drags.
				if (!(next instanceof WRBuildTargetElementNode)) {
					return null;
				}
				else if (next instanceof WRBuildTargetNode) {
					// Add the target to the target list
					WRBuildTargetElementNode elem = (WRBuildTargetElementNode)next;
					IWRBuildTargetElement btElem = elem.getWRBuildTargetElement();
					// A target with a null or empty tool name is left out of both lists.
					String toolName = btElem.getBuildToolName();
					if (toolName!=null && toolName.length()>0) {
						IWRBuildInterfaces.IBuildInfo bldInfo = elem.getWRBuild().getBuildInfo();
						IWRBuildInterfaces.IBuildTool buildTool = bldInfo.fetchBuildTool(toolName);
						if (buildTool!=null && buildTool.isTargetPassAble()) { // Reject invalid targets from list of valid drops in this implementation
							buildTargets.add(btElem);
						}
					}
				}
				else {
					WRBuildTargetElementNode elem = (WRBuildTargetElementNode)next;
					// Parents are compared as tree nodes here, while validateDrop compares model
					// element parents.
					if (parent!=null) {
						if (!parent.equals(elem.getParent())) {
							return null;
						}
					}
					else {
						parent = elem.getParent();
					}
					tgtCentricElements.add(elem.getWRBuildTargetElement());
				}
			}
			// Nothing usable, or a mix of targets and contents, is reported as null; the mixed
			// case leaves both lists filled.
			if (buildTargets.isEmpty() && tgtCentricElements.isEmpty()) return null;
			if (!buildTargets.isEmpty()) {
				if (!tgtCentricElements.isEmpty()){
					return null;
				}
				return buildTargets.toArray(new IWRBuildTargetElement[buildTargets.size()]);
			}
			return tgtCentricElements.toArray(new IWRBuildTargetElement[tgtCentricElements.size()]);
		}
		return null;
	}

	/**
	 * Returns true when the target's build tool has, for at least one build spec, a command
	 * containing the %Libraries% placeholder. For example, with specs A and B, if only B's command
	 * contains it, the loop returns true on B. A missing tool or empty tool name gives false.
	 */
	protected boolean checkCanAddTargetReference(WRBuildTargetNode target) {
		IWRBuild bld = target.getWRBuild();
		String targetTool = target.getWRBuildTargetElement().getBuildToolName();
		if (targetTool!=null && targetTool.length()!=0) {
			IWRBuildInterfaces.IBuildInfo bldInfo = bld.getBuildInfo();
			IWRBuildInterfaces.IBuildTool buildTool = bldInfo.fetchBuildTool(targetTool);
			if (buildTool!=null) {
				String[] specs = bldInfo.getBuildSpec();
				for (int iSpec=0; iSpec<specs.length; iSpec++) {
					String toolCommand = buildTool.fetchCommand(specs[iSpec]);
					// The tool command must link libraries in some build spec
					if (toolCommand.indexOf("%Libraries%") != -1) { //$NON-NLS-1$
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Adds the dropped resources as new contents of a target, at the drop position. Duplicates by
	 * name and files without a matching object build tool are reported as warnings, not errors.
	 * The children list is rebuilt on a copy and written back once, so nothing changes unless at
	 * least one item was created.
	 */
	private IStatus performTargetDrop(IResource[] resources, WRBuildTargetElementNode target) {
		IWRBuildTargetElement elem = target.getWRBuildTargetElement();
		IWRBuild bld = target.getWRBuild();
        IWRBuildTargetElement parent = null;
        // Dropping on a target puts the new items inside it; dropping on any other element makes
        // them that element's siblings.
        if (elem instanceof IWRBuildTargetElement.IWRBuildTarget) {
          parent = elem;
        } else {
          parent = elem.getParent();
        }
        if (parent == null) {
          // Invalid target
          return error (Messages.WRNavigatorDropAdapterAssistant_InvalidTarget);
        }
        {
          // The chain of parents must end at a build target; a tree rooted elsewhere cannot take
          // contents.
          IWRBuildTargetElement containingTarget = parent;
		  while (containingTarget.getParent()!=null) containingTarget = containingTarget.getParent();
		  if (!(containingTarget instanceof IWRBuildTargetElement.IWRBuildTarget)) {
			// Invalid target
			return error (Messages.WRNavigatorDropAdapterAssistant_InvalidTarget);
		  }
        }
        // Works on a copy of the raw children so the model is only updated by the single
        // setRawChildren call at the end.
        ArrayList<IWRBuildTargetElement> currentChildren = new ArrayList<IWRBuildTargetElement>(parent.getRawChildren().size());
        currentChildren.addAll(parent.getRawChildren());
        // Duplicate detection is by simple name only, so two files with the same name from
        // different folders count as the same content.
        ArrayList<String> currentContentNames = new ArrayList<String>();
        for (Iterator<IWRBuildTargetElement> itChilds = currentChildren.iterator(); itChilds.hasNext();) {
          IWRBuildTargetElement current = itChilds.next();
          IResource res = current.getResource();
          if (res==null || current instanceof IWRBuildTargetElement.IWRBuildTargetReference) {
              // Should never be null in a dropping case.
              // When it is null, we add the element name.
              // When looking up the target references, we used the reference name which
              // includes the full path to the reference.
              currentContentNames.add(current.getElementName());
          } else {
        	  currentContentNames.add(res.getName());
          }
        }
        // -1 means append at the end; it stays so for an on-target drop or any location other than
        // before and after.
        int indexwhereToAdd = -1;
        // Example: children a, b, c and a drop after b gives index 1, then 2, so new items go
        // between b and c. When elem is the parent target itself, indexOf is -1, so before gives 0
        // and after gives 1.
        if (getCommonDropAdapter().getCurrentLocation()==ViewerDropAdapter.LOCATION_BEFORE) {
        	indexwhereToAdd = currentChildren.indexOf(elem);
        	if (indexwhereToAdd == -1) {
        		indexwhereToAdd = 0;
        	}
        }
        else if (getCommonDropAdapter().getCurrentLocation()==ViewerDropAdapter.LOCATION_AFTER) {
        	indexwhereToAdd = currentChildren.indexOf(elem);
        	if (indexwhereToAdd == -1) {
        		indexwhereToAdd = 0;
        	}
        	if (!currentChildren.isEmpty()) {
            	indexwhereToAdd++;
        	}
    	}
        boolean bRecursive = false;
        // The recursion question is only asked when some resource is not a plain file, such as a
        // folder or project.
        boolean bNotOnlyFiles = !selectionIsOfType(resources, IResource.FILE); 
        if (bNotOnlyFiles) {
          // Ask if we need recursive copies.
          final String[] answers = new String[] {
			  Messages.WRNavigatorDropAdapterAssistant_answerRecursive, 
			  Messages.WRNavigatorDropAdapterAssistant_answerFlat, 
              IDialogConstants.CANCEL_LABEL
          };
          MessageDialog dialog = new MessageDialog (getShell(), Messages.WRNavigatorDropAdapterAssistant_titleRecursiveAdd, 
              null, Messages.WRNavigatorDropAdapterAssistant_questionRecursiveAdd, 
              MessageDialog.QUESTION, answers, 0);
          // The result is the index of the pressed button in answers: 0 is recursive, 2 is cancel,
          // and any other result continues with a flat add.
          int result = dialog.open();
          if (result == 0) {
            bRecursive = true;
          }
          else if (result == 2) {
        	  // Cancelled by user
              return error (Messages.WRNavigatorDropAdapterAssistant_cancelled);
          }
        }
        // The MultiStatus severity rises to warning as warnings are merged, and it is returned as
        // the drop result even when nothing was added.
        MultiStatus problems = new MultiStatus("com.belretec.pb.ui", IStatus.OK, Messages.WRNavigatorDropAdapterAssistant_problemAddingTargetContents, null); //$NON-NLS-1$
        final List<String> objectBuildToolSignatures = getObjectBuildToolSignatures (bld);
        ArrayList<IWRBuildTargetElement> toAdd = new ArrayList<IWRBuildTargetElement>(); 
        for (int iRes=0; iRes<resources.length; iRes++) {
          IResource res = resources[iRes];
		  IWRBuildTargetElement newItem = null;
		  if (res==null) {
			// A null entry aborts the whole drop; since the children are only written at the end,
			// nothing has been added yet.
			return error (Messages.WRNavigatorDropAdapterAssistant_problemImporting);
		  }
		  if (currentContentNames.contains(res.getName())) {
              // Target already contains that resource, we warn and do not multiply the resources.
              problems.merge (warning(MessageFormat.format(Messages.WRNavigatorDropAdapterAssistant_tgtContentAlreadyExists, res.getName())));
          }
		  else {
	          // A file is accepted only if its name ends with one of the object build tool
	          // suffixes. For example, suffixes ".o" and ".obj" accept "x.obj" and warn for
	          // "x.txt".
	          if (res instanceof IFile) {
				boolean found = false;
	            String name = res.getName();
	            for (int i = 0; i < objectBuildToolSignatures.size(); i++) {
	              String suffix = objectBuildToolSignatures.get(i);
	              if (name.endsWith(suffix)) {
	                found = true;
	                break;
				  }
				}
				if (!found) {
					problems.merge (warning(MessageFormat.format(Messages.WRNavigatorDropAdapterAssistant_noBuildTool, res.getName())));
				}
				else {
					newItem = WRProjectPropertyManager.createBuildTargetFile(parent, res);
				}
			  }
			  else if (res instanceof IFolder || res instanceof IProject) {
				// Folders and projects are added with the recursive flag chosen in the dialog.
				newItem = WRProjectPropertyManager.createBuildTargetFolder(parent, res, bRecursive);
			  }
			  // Resources that are neither files nor folders or projects produce no item and no
			  // warning.
			  if (newItem!=null) {
				toAdd.add(newItem);
			  }
			}
        }
        if (!toAdd.isEmpty()) {
          if (indexwhereToAdd==-1) {
        	currentChildren.addAll(toAdd);
          }
          else {
            // Insert at the right position
            currentChildren.addAll(indexwhereToAdd, toAdd);
          }
          // The new order is written back in one call and all resources are then saved.
          parent.setRawChildren(currentChildren);
          UIProjectBuildPlugin.saveAllResources(getShell());
        }
		return problems;
	}

	/**
	 * Adds a reference to each dragged target inside the drop target, if the project types and
	 * platforms are compatible. Each failure adds an error to the MultiStatus and processing
	 * continues with the next target.
	 */
	private IStatus performTargetReferenceDrop(ArrayList<IWRBuildTargetElement> buildTargets,
			WRBuildTargetNode target) {
		MultiStatus problems = new MultiStatus("com.belretec.pb.ui", 1, Messages.WRNavigatorDropAdapterAssistant_problemsCopying, null); //$NON-NLS-1$
		IWRBuildTargetElement.IWRBuildTarget tgtElement = (IWRBuildTargetElement.IWRBuildTarget)target.getWRBuildTargetElement(); /* Can only be a target reference if we are dropping on
		                                          a WRBuildTargetNode
		                                        */
		
		// Make sure they are the same type of projects, and the projects' types build in the same way (so they can be used
		// to produce the libraries or binary it requires to build.
	    String rootType = WRProjectPropertyManager.getInstance().getProjectType(tgtElement.getProject());
	    // Platforms are compared by identity below, so both projects must resolve to the same
	    // platform object, or both to null.
	    IWRInstallRegistry.IWRPlatform rootPlatform = WRProjectPropertyManager.getInstance().getPlatform(tgtElement.getProject());
	    for (Iterator<IWRBuildTargetElement> itToAdd = buildTargets.iterator();itToAdd.hasNext();) {
	    	IWRBuildTargetElement toAdd = itToAdd.next();
	    	String prjType = WRProjectPropertyManager.getInstance().getProjectType(toAdd.getProject());
	    	IWRInstallRegistry.IWRPlatform prjPlatform = WRProjectPropertyManager.getInstance().getPlatform(toAdd.getProject());
	    	String toAddName = toAdd.getName();
	    	// The reference name is the project's full path joined with the element name, for
	    	// example "/proj" and "lib" give "/proj/lib"; this is why performTargetDrop uses
	    	// element names for references.
	    	String name = toAdd.getProject().getFullPath().append(toAdd.getElementName()).toString();
	    	boolean bPrjMismatch = true; 
			// Mismatch is the default and is only cleared by an equal project type or a platform
			// type that accepts both types.
			if (rootPlatform==prjPlatform && prjType!=null) {
				if (rootType.equals(prjType)) {
					// Same project types can always reference each other.
					bPrjMismatch = false;
				} 
				else if (rootPlatform != null) {
					// We check at the platform level if the build types can be supported.
					String platformSubType = rootPlatform.getSubType();
					// The platform type is looked up by the root platform's subtype; an unknown
					// subtype leaves the mismatch in place.
					WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);
					if (platformType!=null) {
						// The technology package providing the platform can accept a behavior coming from
						// another project type. This requires also platforms that can support both behaviors.
						bPrjMismatch = !platformType.canAddTargetReferences(rootType, prjType);
					}
				}
			}
		    // An incompatible target is reported as an error and skipped, and the other targets
		    // are still processed.
		    if (bPrjMismatch) {
		    	String message = MessageFormat.format(Messages.WRNavigatorDropAdapterAssistant_IncompatibleTypes, 
		    	          toAddName, tgtElement.getName());
		    	problems.merge (new Status (IStatus.ERROR, "com.belretec.pb.ui", IStatus.OK, message, null)); //$NON-NLS-1$
		    	continue;
		    }
	    	IWRBuildTargetElement.IWRBuildTargetReference newRef = 
	    		      WRProjectPropertyManager.createBuildTargetReference (tgtElement, name);
	    	// A false result from addContents is treated as an existing reference to the same
	    	// target.
	    	if (!tgtElement.addContents(newRef)) {
	    		String message   = MessageFormat.format(Messages.WRNavigatorDropAdapterAssistant_AlreadyReferenced, 
	    		          toAddName, tgtElement.getName());
	        	problems.merge (new Status (IStatus.ERROR, "com.belretec.pb.ui", IStatus.OK, message, null)); //$NON-NLS-1$
	    	}
	    }
        // Resources are saved even when every reference failed.
        UIProjectBuildPlugin.saveAllResources(getShell());
		return problems;
	}

	/**
	 * Moves the dragged sibling elements to the drop position in their parent's child list,
	 * keeping their selection order. It writes and saves only when the resulting order differs
	 * from the current one.
	 */
	private IStatus performTargetOrderingDrop(ArrayList<IWRBuildTargetElement> tgtCentricElements, WRBuildTargetElementNode target) {
		IWRBuildTargetElement elem = target.getWRBuildTargetElement();
        IWRBuildTargetElement parent = tgtCentricElements.get(0).getParent();   // All leaves in a valid drag and drop selection
		                                                                            // Should be relative to the same parent
        ArrayList<IWRBuildTargetElement> currentChildren = new ArrayList<IWRBuildTargetElement>(parent.getRawChildren().size());
        currentChildren.addAll(parent.getRawChildren());
        // When elem is not among the children, for example the target itself in the after case
        // accepted by validateDrop, the moved elements go to the front.
        int indexwhereToAdd = currentChildren.indexOf(elem);
    	if (indexwhereToAdd == -1) {
    		indexwhereToAdd = 0;
    	}
	    // After a non-target element means one place further; before, or after a target, keeps the
	    // index.
	    if (!(elem instanceof IWRBuildTargetElement.IWRBuildTarget) &&
	        getCommonDropAdapter().getCurrentLocation()==ViewerDropAdapter.LOCATION_AFTER) {
			if (!currentChildren.isEmpty()) {
				indexwhereToAdd++;
			}
		}
		for (Iterator<IWRBuildTargetElement> itToAdd = tgtCentricElements.iterator();itToAdd.hasNext();) {
			IWRBuildTargetElement toAdd = itToAdd.next();
            /* Take care of the removal of elements before the insertion point
             */
			if (currentChildren.indexOf(toAdd)<indexwhereToAdd) {
				indexwhereToAdd--;
			}
			currentChildren.remove(toAdd);
			currentChildren.add(indexwhereToAdd, toAdd);
			indexwhereToAdd++;
		}
		// Comparing with the current raw children skips the save when the drop leaves the order
		// unchanged.
		if (!parent.getRawChildren().equals(currentChildren)) {
			parent.setRawChildren(currentChildren);
			UIProjectBuildPlugin.saveAllResources(getShell());
		} 
		return ok ();
	}
		
	/**
	 * Builds the list of file-name suffixes accepted for target contents. Each tool marked as
	 * target-object has its signatures split on ";" with every "*" removed, so "*.o;*.obj" yields
	 * ".o" and ".obj".
	 */
	private List<String> getObjectBuildToolSignatures(IWRBuild bld) {
		ArrayList<String> objectBuildToolSignatures = new ArrayList<String>();
		String[] buildToolNames = bld.getBuildInfo().keysBuildTool();
		for (int i = 0; i < buildToolNames.length; i++) {
			IWRBuildInterfaces.IBuildTool tool = bld.getBuildInfo().fetchBuildTool(buildToolNames[i]);
			if (tool.isTargetObject()) {
				StringTokenizer signatures = new StringTokenizer(tool.getSignatures(), ";"//$NON-NLS-1$
				);
				while (signatures.hasMoreTokens()) {
					String signature = signatures.nextToken();
					objectBuildToolSignatures.add(signature.replaceAll("\\*", "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return objectBuildToolSignatures;
	}

	/**
	 * Adds each dragged project as a subproject of the target, or moves it from its current parent
	 * project. Non-project resources are skipped. A CoreException is shown and logged for that
	 * project only, and the method still returns ok.
	 */
	private IStatus performProjectDrop(CommonDropAdapter dropAdapter, IResource[] resources, IProject target) {
		for (int i = 0; i < resources.length; i++) {
			IProject parentProject = null;
			IResource source = resources[i];
			if (source instanceof IProject) {
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				
				if ( ( selection != null ) && ( selection instanceof TreeSelection) ) {
					TreeSelection sel = (TreeSelection) selection;
					
					// A project may appear under several tree paths; the open parent project found
					// on the last path is used as the move source.
					TreePath[] paths = sel.getPathsFor(source);
				
					for (int j=0; j<paths.length;j++ ) {
						TreePath parentPath = paths[j].getParentPath();
						// A path with no parent yields no parent project, so the project is
						// treated as a copy.
						if (parentPath == null) {
							continue;
						}
						Object path = parentPath.getLastSegment();
						if ( path instanceof IAdaptable ) {
							IAdaptable projectObj = (IAdaptable) path;
							IResource parent = projectObj.getAdapter(IResource.class);
							if ( ( parent != null ) && ( parent instanceof IProject ) ) {
								if ( ((IProject)parent).isOpen() ) {
									parentProject = (IProject)parent;
								}
							}
						}
					}
				}
				try {
					final String readOnlyViewerMsg = Messages.WRNavigatorDropAdapterAssistant_Warning_Readonly_message;
					
					String info = null;
					
					// A copy operation, or a project with no known open parent, adds the
					// subproject; otherwise it is a move.
					if ( dropAdapter.getCurrentOperation() == DND.DROP_COPY || parentProject == null ) {
						
						// Copy operation, or no parent project to move from
						if ( WRResourcePropertyManager.getInstance().makeSaveLocationWritable(target, getShell()) == false ) {
							// If the target's save location cannot be made writable, the whole
							// drop stops with an error and later projects are not processed.
							return error( readOnlyViewerMsg );
						}
						// The subproject is added first, and only then is the parent's library
						// setting updated, with null meaning there is no previous parent.
						WRProjectStructureManager.getInstance().addSubProjectWithSave(target, (IProject) source, getShell());
						info = WRProjectStructureManager.getInstance().updateParentLibIfChildIsStaticLibrary(target, null, (IProject) source);
						// Refreshing one level deep lets the navigator show the changed project
						// contents.
						target.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
					} else {
						// This indicates that it was a move operation
						if (WRProjectStructureManager.getInstance().canAddSubProject(target, (IProject) source)) {
							// Both the old parent and the target must be writable before the move;
							// because of the short-circuit, the target is not checked if the
							// parent fails.
							if ( ( WRResourcePropertyManager.getInstance().makeSaveLocationWritable(parentProject, getShell()) == false ) ||
									 ( WRResourcePropertyManager.getInstance().makeSaveLocationWritable(target, getShell()) == false ) ) {
								return error( readOnlyViewerMsg );
							}

							WRProjectStructureManager.getInstance().moveSubProjectWithSave(parentProject, target, (IProject) source, getShell());
							
							// The old parent is passed here so the library update can take both
							// the source and the destination into account.
							info = WRProjectStructureManager.getInstance().updateParentLibIfChildIsStaticLibrary(target, parentProject, (IProject) source);
																				
							parentProject.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
							target.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
						}
					}
					
					// A non-empty message from the library update is shown to the user; null or
					// empty shows nothing.
					if ( ( info != null ) && ( !info.equals("") ) ) { //$NON-NLS-1$
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Update Parent Project Info", info);			 //$NON-NLS-1$
					}					
					
				} catch (CoreException e) {
					// The failure is shown in a dialog and logged, and the loop goes on with the
					// next project.
					ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
							Messages.WRBuildPropertyPage_Error,
							Messages.WRBuildPropertyPage_Error_saving_project, e.getStatus());
					UIProjectBuildPlugin.getDefault().logError(MessageFormat.format(Messages.WRBuildPropertyPage_Error_saving_projects,
							new Object [] {e.getMessage()}), e);
				}
			}
		}
		return ok ();
	}
	
	/* Status generation */
	protected final IStatus error(String message) {
		// An error status with no exception.
		return error (message, null);
	}
	
	/**
	 * Every status made here uses the plug-in id "com.belretec.pb.ui" and code IStatus.OK, so only
	 * the severity tells them apart.
	 */
	protected final IStatus error(String message, Throwable exception) {
		return new Status(IStatus.ERROR, "com.belretec.pb.ui", IStatus.OK, message, exception); //$NON-NLS-1$
	}
	
	/**
	 * Warnings are merged into MultiStatus results so that skipped items don't fail the whole
	 * drop.
	 */
	protected final IStatus warning(String message) {
		return new Status(IStatus.WARNING, "com.belretec.pb.ui", IStatus.OK, message, null); //$NON-NLS-1$
	}

	/**
	 * An OK status with a message, returned by drops that report no per-item problems.
	 */
	protected final IStatus ok() {
		return new Status(IStatus.OK, "com.belretec.pb.ui", IStatus.OK, Messages.WRNavigatorDropAdapterAssistant_ok, null); //$NON-NLS-1$
	}

	/* Selection verification tools */
	
	protected static boolean selectionIsOfType(IResource[] resources, int resourceMask) {
		// True only if every resource matches the mask; an empty array gives true.
		for (int i = 0; i < resources.length; i++) {
			IResource res = resources[i];
			if (!resourceIsType(res, resourceMask)) {
				return false;
			}
		}
		return true;
	}
	
	protected static boolean resourceIsType(IResource resource, int resourceMask) {
		// Resource types are bit flags, so a mask that combines types, such as FILE | FOLDER,
		// matches any one of them.
		if ((resource.getType() & resourceMask) != 0) return true;
		return false;
	}

}
