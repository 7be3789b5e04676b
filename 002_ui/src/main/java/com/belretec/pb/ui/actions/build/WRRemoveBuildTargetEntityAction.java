/*
 * Deletes or excludes entries shown in the target-centric build view, choosing one of three modes
 * from the current selection. updateSelection clears three pending lists, then tries whole build
 * targets, ordinary target elements and virtual elements, in that order. The first kind found
 * fills its list and sets a matching label, so at most one list is non-empty afterwards. run asks
 * for confirmation and applies each non-empty list: it removes targets through the property
 * manager, rewrites a parent's child list, or edits a folder's excluded-children list. It then
 * saves all resources through the plugin using the stored shell.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTargetFolder;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetElement;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRVirtualBuildTargetFile;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRVirtualBuildTargetElementNode;
import com.belretec.pb.ui.nls.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * An action for removing build target entities from targets in target-centric
 * mode.
 * 
 * 
 */
public class WRRemoveBuildTargetEntityAction
    extends SelectionListenerAction {
  
  /**
   * The id for registration with the keybinding service.
   */
  public static final String ID = "com.belretec.pb.ui.WRRemoveBuildTargetEntityAction"; //$NON-NLS-1$
  
  /**
   * The parent shell for the confirmation dialog.
   */
  private Shell							fShell;
  
  /**
   * The list of target-centric targets to delete, or <code>null</code> if this action
   * cannot delete a list of target-centric targets.
   */
  private ArrayList<IWRBuildTarget>		fTargetCentricTargetsToDelete;
  
  /**
   * The list of target-centric items to delete, or <code>null</code> if this action
   * cannot delete a list of target-centric items.
   */
  private ArrayList<IWRBuildTargetElement>	fTargetCentricItemsToDelete;
  
  /**
   * The list of target-centric virtual items to delete, or <code>null</code> if this action
   * cannot delete a list of target-centric virtual items.
   */
  private ArrayList<IWRVirtualBuildTargetElement> fTargetCentricVirtualItemsToDelete;
        
  /**
   * Creates a new <code>WRRemoveBuildTargetEntityAction</code> for deleting resources.
   * 
   * @param shell
   *          the shell for any dialogs
   */
  public WRRemoveBuildTargetEntityAction(Shell shell) {
    // These are the default label and tooltip. updateSelection restores them on each selection
    // change before choosing mode-specific text.
    super(Messages.WRDeleteResourceAction_text);
    setToolTipText(Messages.WRDeleteResourceAction_toolTip);
    setId(ID);
    
    setDisabledImageDescriptor(PlatformUI.getWorkbench()
                                         .getSharedImages()
                                         .getImageDescriptor("IMG_TOOL_DELETE_DISABLED")); //$NON-NLS-1$
    setImageDescriptor(PlatformUI.getWorkbench()
                                 .getSharedImages()
                                 .getImageDescriptor("IMG_TOOL_DELETE")); //$NON-NLS-1$
    
    // The null check comes after the label and icons are set. A null shell still fails
    // construction with IllegalArgumentException, so fShell is non-null whenever run or a confirm
    // dialog uses it.
    if (shell == null) {
      throw new IllegalArgumentException();
    }
    fShell = shell;
    
    //Set Action definition Id for keybinding support.
    setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
  } // WRRemoveBuildTargetEntityAction.<init>
      
  /**
   * The three lists are handled in a fixed order, each behind its own dialog, and declining one
   * dialog skips only that list. A null parent or containing folder returns from run at once,
   * which leaves later entries untouched and skips the final save.
   */
  public void run() {
    // Delete target-centric targets
    if ((fTargetCentricTargetsToDelete != null)
        && !fTargetCentricTargetsToDelete.isEmpty()) {
      // The dialog text depends on how many targets are listed, so it must be shown before the
      // list is walked.
      if (confirmDeleteTargetCentricTargets()) {
        Iterator<IWRBuildTarget> itTgt = fTargetCentricTargetsToDelete.iterator();
        while (itTgt.hasNext()) {
        	IWRBuildTarget tgtToDelete = itTgt.next();
          // Each target is removed from its own project, so targets from several projects can be
          // deleted in one run.
          WRProjectPropertyManager.getInstance().removeBuildTarget(tgtToDelete.getProject(),tgtToDelete);
        }
      } // if (confirmDeleteTargetCentricTargets)
    } // if fTargetCentricTargetsToDelete is not null
    
    // Delete target-centric items
    if ((fTargetCentricItemsToDelete != null)
        && !fTargetCentricItemsToDelete.isEmpty()) {
      if (confirmDeleteTargetCentricItems()) {
        Iterator<IWRBuildTargetElement> itTgt = fTargetCentricItemsToDelete.iterator();
        while (itTgt.hasNext()) {
          IWRBuildTargetElement itemToDelete = itTgt.next();
          // Removing an element from a target means rewriting its parent's raw child list without
          // it. An element with no parent ends the run here.
          IWRBuildTargetElement parent = itemToDelete.getParent();
          if (parent == null) {
            return;
          }
          @SuppressWarnings("unchecked")
          ArrayList<IWRBuildTargetElement> childs = new ArrayList<IWRBuildTargetElement>();
          childs.addAll(parent.getRawChildren());
          // ArrayList.remove drops only the first element equal to itemToDelete. If none is equal,
          // the unchanged copy is written back.
          childs.remove(itemToDelete);
          parent.setRawChildren(childs);
        }
      }
    }
    
    // Delete target-centric virtual items
    if ((fTargetCentricVirtualItemsToDelete != null)
        && !fTargetCentricVirtualItemsToDelete.isEmpty()) {
      if (confirmDeleteTargetCentricVirtualItems()) {
        Iterator<IWRVirtualBuildTargetElement> itTgt = fTargetCentricVirtualItemsToDelete.iterator();
        while (itTgt.hasNext()) {
          IWRVirtualBuildTargetElement itemToDelete = itTgt.next();
          // Virtual elements are never removed from a child list. Instead, exclude entries are
          // added to or taken out of the containing folder's excluded-children list.
          IWRBuildTargetFolder containingFolder = itemToDelete.getContainingFolder();
          if (containingFolder == null) {
            return;
          }
          @SuppressWarnings("unchecked")
          ArrayList<IWRBuildTargetElement> childs = new ArrayList<IWRBuildTargetElement>();
          // A null excluded list is treated as empty, so the copy starts empty.
          if (containingFolder.getExcludedRawChildren() != null) {
            childs.addAll(containingFolder.getExcludedRawChildren());
          }
          // Choosing an existing exclude entry deletes that entry, which puts the item back in the
          // target. Choosing a normal virtual item adds a new exclude entry instead.
          if (itemToDelete.isExclude()) {
            childs.remove(itemToDelete);
          } else {
            IWRVirtualBuildTargetElement newExclude = null;
            // compute relative directory name
            String relativeName = itemToDelete.getElementName();
            IResource parentElem = containingFolder.getResource();
            IResource elem = itemToDelete.getResource();
            if ((parentElem != null) && (elem != null)) {
              IPath parentPath = parentElem.getFullPath();
              IPath elemPath = elem.getFullPath();
              // For a folder at /proj/src and an item at /proj/src/sub/a.c, two leading segments
              // match, so the relative name becomes sub/a.c. Only the shared prefix is stripped.
              int iMatchingSegments = elemPath.matchingFirstSegments(parentPath);
              relativeName = elemPath.removeFirstSegments(iMatchingSegments)
                                     .toString();
            }
            // create virtual exclude item to exclude from project-centric view
            if (itemToDelete instanceof IWRVirtualBuildTargetFile) {
              newExclude = WRProjectPropertyManager.createVirtualBuildTargetFile(containingFolder,
                                                                                 containingFolder,
                                                                                 relativeName,
                                                                                 true);
            } else {
              newExclude = WRProjectPropertyManager.createVirtualBuildTargetFolder(containingFolder,
                                                                                   containingFolder,
                                                                                   relativeName,
                                                                                   true);
            }
            childs.add(newExclude);
          }
          // The excluded list is written back once per item, inside the loop.
          containingFolder.setExcludedRawChildren(childs);
        }
      }
    }
    // The save runs after all three groups whether or not any change was confirmed, unless an
    // early return above was taken.
    UIProjectBuildPlugin.saveAllResources(fShell);
  } // WRRemoveBuildTargetEntityAction.run
  
  /**
   * The returned value becomes the action's enabled state. The label and tooltip are set here, so
   * they always match the mode that run will use.
   */
  protected boolean updateSelection(IStructuredSelection selection) {
    
    // Clearing all three lists first means run cannot act on a list left over from an earlier
    // selection. Lists whose check is never reached stay null.
    fTargetCentricTargetsToDelete = null;
    fTargetCentricItemsToDelete = null;
    fTargetCentricVirtualItemsToDelete = null;
    
    setText(Messages.WRDeleteResourceAction_text);
    setToolTipText(Messages.WRDeleteResourceAction_toolTip);
    
    // Only non-resource elements are examined, so workspace resources in the selection do not
    // count toward any mode.
    List<?> nonResources = getSelectedNonResources();
    
    // The checks are tried in priority order. For example, a selection holding a target and one of
    // its files picks target deletion, and the file is ignored.
    if (canTargetCentricDelete(nonResources)) {
      return true;
    } else if (canTargetCentricItemDelete(nonResources)) {
      setText(Messages.WRDeleteResourceAction_remove_from_target_text);
      setToolTipText(Messages.WRDeleteResourceAction_remove_from_target_toolTip);
      return true;
    } else if (canTargetCentricVirtualItemDelete(nonResources)) {
      // The virtual list holds only excludes or only non-excludes, so its first element decides
      // the label for all of them.
      IWRVirtualBuildTargetElement elem = fTargetCentricVirtualItemsToDelete.get(0);
      if (!elem.isExclude()) {
        setText(Messages.WRDeleteResourceAction_exclude_from_target_text);
        setToolTipText(Messages.WRDeleteResourceAction_exclude_from_target_toolTip);
      } else {
        setText(Messages.WRDeleteResourceAction_remove_exclude_text);
        setToolTipText(Messages.WRDeleteResourceAction_remove_exclude_toolTip);
      }
      return true;
    }
    
    return false;
  } // WRRemoveBuildTargetEntityAction.updateSelection
  
  /**
   * Collects every selected target node. Other node kinds in the same selection are ignored rather
   * than disabling the action.
   */
  private boolean canTargetCentricDelete(List<?> nonResources) {
    fTargetCentricTargetsToDelete = new ArrayList<IWRBuildTarget>();

    // An empty selection returns false but leaves an empty, non-null list.
    if (nonResources.size() == 0) return false;

    // Verify that the list of non-resources are build targets
    Iterator<?> itNonRes = nonResources.iterator();
    while (itNonRes.hasNext()) {
      Object nonRes = itNonRes.next();
      if (nonRes instanceof WRBuildTargetNode) {
        // The cast relies on a target node's element being a build target.
        fTargetCentricTargetsToDelete.add((IWRBuildTarget) ((WRBuildTargetNode)nonRes).getWRBuildTargetElement());
      }
    }
    // Must be able to delete at least one target
    return !fTargetCentricTargetsToDelete.isEmpty();
  } // canTargetCentricDelete

  /**
   * Gathers plain target-element nodes. It succeeds when at least one is selected, and other kinds
   * in the selection are ignored.
   */
  private boolean canTargetCentricItemDelete(List<?> nonResources) {
    fTargetCentricItemsToDelete = new ArrayList<IWRBuildTargetElement>();
    if (nonResources.size() == 0) {
      return false;
    }
    Iterator<?> itNonRes = nonResources.iterator();
    while (itNonRes.hasNext()) {
      Object nonRes = itNonRes.next();
      // Virtual element nodes are skipped here, so they go to the exclude handling instead.
      if ((nonRes instanceof WRBuildTargetElementNode)
        && !(nonRes instanceof WRVirtualBuildTargetElementNode)) {
        fTargetCentricItemsToDelete.add(((WRBuildTargetElementNode)nonRes).getWRBuildTargetElement());
      }
    }
    return !fTargetCentricItemsToDelete.isEmpty();
  }
  
  /**
   * Returns true if the selected virtual items are either all excludes or all non-excludes.
   */
  private boolean canTargetCentricVirtualItemDelete(List<?> nonResources) {
    // The list is reset before the empty check, so a false result always leaves it empty rather
    // than null.
    fTargetCentricVirtualItemsToDelete = new ArrayList<IWRVirtualBuildTargetElement>();
    if (nonResources.size() == 0) {
      return false;
    }
    // Two excludes plus one normal virtual item fill both lists, so nothing is copied and false is
    // returned. Two excludes alone are copied, and true is returned.
    ArrayList<IWRVirtualBuildTargetElement> excludes = new ArrayList<IWRVirtualBuildTargetElement>();
    ArrayList<IWRVirtualBuildTargetElement> others = new ArrayList<IWRVirtualBuildTargetElement>();
    Iterator<?> itNonRes = nonResources.iterator();
    while (itNonRes.hasNext()) {
      Object nonRes = itNonRes.next();
      if (nonRes instanceof WRVirtualBuildTargetElementNode) {
        IWRVirtualBuildTargetElement elem = (IWRVirtualBuildTargetElement) ((WRVirtualBuildTargetElementNode) nonRes).getWRBuildTargetElement();
        if (elem.isExclude()) {
          excludes.add(elem);
        } else {
          others.add(elem);
        }
      }
    }
    // only allow for excludes or others to be selected, not both at the same time
    // excludes and others are appended so the first element of the list is of the desired type
    if (((excludes.isEmpty() && others.isEmpty()))
        || ((!excludes.isEmpty() && !others.isEmpty()))) {
      // return false if both lists contain elements which means multiple types were selected
      // or if both lists are empty, which means neither type is selected
    } else {
      // One of the two lists is empty here, so appending both copies exactly the chosen kind.
      fTargetCentricVirtualItemsToDelete.addAll(excludes);
      fTargetCentricVirtualItemsToDelete.addAll(others);
    }
    return !fTargetCentricVirtualItemsToDelete.isEmpty();
  }
  
  /**
   * With one target, the message names it. With several, the count is formatted in instead, so
   * three targets show 3.
   */
  private boolean confirmDeleteTargetCentricTargets() {
    String title;
    String msg;
    if (fTargetCentricTargetsToDelete.size() == 1) {
      title = Messages.WRDeleteResourceAction_Confirm_Build_Target_Delete;
      IWRBuildTarget tgtElem = fTargetCentricTargetsToDelete.get(0);
      msg = MessageFormat.format(Messages.WRDeleteResourceAction_Are_you_sure_you_want_to_delete,
                                 tgtElem.getElementName());
    } else {
      title = Messages.WRDeleteResourceAction_Confirm_Multiple_Build_Target_Delete;
      msg = MessageFormat.format(Messages.WRDeleteResourceAction_Are_you_sure_you_want_to_delete_these_build_targets,
                                 Integer.valueOf(fTargetCentricTargetsToDelete.size()));
    }
    
    // openQuestion returns true only for a yes answer, so closing the dialog counts as no and
    // nothing is deleted.
    return MessageDialog.openQuestion(fShell, title, msg);
  }
  
  /**
   * Same single-name or count wording as for targets, applied to the pending target elements.
   */
  private boolean confirmDeleteTargetCentricItems() {
    String title;
    String msg;
    if (fTargetCentricItemsToDelete.size() == 1) {
      title = Messages.WRDeleteResourceAction_Confirm_Build_Target_Item_Delete;
      IWRBuildTargetElement elem = fTargetCentricItemsToDelete.get(0);
      msg = MessageFormat.format(Messages.WRDeleteResourceAction_Are_you_sure_you_want_to_delete_item_from_the_Build_Target,
                                 elem.getElementName());
    } else {
      title = Messages.WRDeleteResourceAction_Confirm_Multiple_Build_Target_Item_Delete;
      msg = MessageFormat.format(Messages.WRDeleteResourceAction_Are_you_sure_you_want_to_delete_these_items_items_from_the_Build_Target,
                                 Integer.valueOf(fTargetCentricItemsToDelete.size()));
    }
    
    return MessageDialog.openQuestion(fShell, title, msg);
  }
  
  private boolean confirmDeleteTargetCentricVirtualItems() {
    String title;
    String msg;
    // The first element's exclude flag picks include or exclude wording. That choice holds for the
    // whole list because updateSelection admits only one kind.
    if (fTargetCentricVirtualItemsToDelete.size() == 1) {
      IWRVirtualBuildTargetElement elem = fTargetCentricVirtualItemsToDelete.get(0);
      if (elem.isExclude()) {
        title = Messages.WRDeleteResourceAction_Confirm_Build_Target_Exclude_Delete;
        msg = MessageFormat.format(Messages.WRDeleteResourceAction_Are_you_sure_you_want_to_include_item_for_the_Build_Target,
                                   elem.getElementName());
      } else {
        title = Messages.WRDeleteResourceAction_Confirm_Build_Target_Item_Exclude;
        msg = MessageFormat.format(Messages.WRDeleteResourceAction_Are_you_sure_you_want_to_exclude_item_exclude_item_from_the_Build_Target,
                                   elem.getElementName());
      }
    } else {
      IWRVirtualBuildTargetElement elem = fTargetCentricVirtualItemsToDelete.get(0);
      if (elem.isExclude()) {
        title = Messages.WRDeleteResourceAction_Confirm_Multiple_Build_Target_Exclude_Delete;
        msg = MessageFormat.format(Messages.WRDeleteResourceAction_Are_you_sure_you_want_to_include_these_items_for_the_Build_Target,
                                   Integer.valueOf(fTargetCentricVirtualItemsToDelete.size()));
      } else {
        title = Messages.WRDeleteResourceAction_Confirm_Multiple_Build_Target_Item_Exclude;
        msg = MessageFormat.format(Messages.WRDeleteResourceAction_Are_you_sure_you_want_to_exclude_these_items_exclude_these_items_from_the_Build_Target,
                                   Integer.valueOf(fTargetCentricVirtualItemsToDelete.size()));
      }
    }
    // The delete or exclude loop in run proceeds only when this returns true.
    return MessageDialog.openQuestion(fShell, title, msg);
  }
  
}
