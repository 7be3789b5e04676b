/*
 * Shows and edits the ordered list of elements a build target contains, as a three-column table
 * (icon, name, path) with buttons beside it. The table is rebuilt from the model list returned by
 * getBTERawChildren in updateUIFromModel, and rows appear in list order. The edit, add-container
 * and toggle-recursion actions change that list and then rebuild the table. Up and down move the
 * table row and the list entry together, so table row i must always hold list entry i. A boolean
 * flag, set during updateUIFromModel and updateModelFromUI, stops either from re-entering while
 * one is running.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRResourceImageDescriptor;
import com.belretec.pb.ui.internal.WRTargetCentricContentsValidator;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.build.WRTargetCentricContentWizard;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Property Tab for build target centric specification of contents.
 */
public class WRTgtCentricContentsTab extends WRAbstractBuildPropertyTab {

	/************************************************************************
	 * Member data
	 ************************************************************************/

	private boolean fTgtCentricContentsInUpdate;

	/** Contents List view */
	public TableViewer fContentsList;
   
	/** Add Button */
	private Button fAdd;
	/** Add Container Button */
	private Button fAddContainer;
	/** Up Button */
	private Button fUp;
	/** Down Button */
	private Button fDown;
	/** Recursion Toggle Button */
	private Button fToggleRecursive;
	
	
	/************************************************************************
	 * Construction
	 ************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param container The container of the build property pages.
	 */
	protected WRTgtCentricContentsTab(WRAbstractBuildPropertyPage container) {
		
		// Only forwards the owning property page; widgets are created later in createTabContents.
		super(container);
	}
	
	/************************************************************************
	 * Overrides from WRAbstractBuildPropertyTab.
	 ************************************************************************/

	@Override
	protected void createTabContents(TabFolder folder)
	{
		// Two grid columns: the table on the left and the button column on the right.
		Composite compBTC = new Composite(folder, SWT.NONE);
		compBTC.setFont(folder.getFont());
		compBTC.setLayout(new GridLayout(2, false));
		compBTC.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// SWT.MULTI allows several rows to be selected, but up, down and toggle-recursion are
		// enabled only when exactly one row is selected.
		fContentsList = new TableViewer(compBTC, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		TableColumn icon = new TableColumn(fContentsList.getTable(),SWT.LEFT,0);
		icon.setResizable(false);
		TableColumn tabName = new TableColumn(fContentsList.getTable(),SWT.LEFT,1);
		tabName.setText(Messages.WRBuildPropertyTab_ColumnName);
		TableColumn tabPath = new TableColumn(fContentsList.getTable(),SWT.LEFT,2);
		tabPath.setText(Messages.WRBuildPropertyTab_ColumnName);
		
		TableLayout globalLayout = new TableLayout();
		// The icon column is fixed at the icon's width plus 4 pixels; name and path share the
		// remaining width in a 30:60 ratio, with minimums of 60 and 100 pixels.
		int imageWidth = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFile).getBounds().width;
		globalLayout.addColumnData(new ColumnPixelData(imageWidth + 4, false));
		globalLayout.addColumnData(new ColumnWeightData(30,60));
		globalLayout.addColumnData(new ColumnWeightData(60,100));
		fContentsList.getTable().setLayout(globalLayout);
		fContentsList.getTable().setLinesVisible(true);
		fContentsList.getTable().setHeaderVisible(true);
		fContentsList.setUseHashlookup(true);
		
		// Re-evaluates button states on every selection change, but only while the table is
		// showing.
		fContentsList.addSelectionChangedListener(new ISelectionChangedListener(){
            public void selectionChanged(SelectionChangedEvent event) {
            	if(fContentsList.getTable().isVisible())
            		enableTabContents();
            }
		});
		
		fContentsList.getTable().setFont(compBTC.getFont());
		GridData dataTable = new GridData(GridData.FILL_BOTH);
		// Size hints give the table a starting size; FILL_BOTH still lets it grow with the dialog.
		dataTable.widthHint = 250;
		dataTable.heightHint = 105;
		fContentsList.getTable().setLayoutData(dataTable);
		
		// Create and initialize the Buttons group
		Composite compBTC_Buttons = new Composite(compBTC, SWT.NONE);
		compBTC_Buttons.setFont(compBTC.getFont());
		GridLayout layoutBTC_Buttons = new GridLayout();
 		layoutBTC_Buttons.marginHeight = 0;
		layoutBTC_Buttons.marginWidth = 0;
		compBTC_Buttons.setLayout(layoutBTC_Buttons);
		compBTC_Buttons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
		
		// The numeric ids passed here are the cases handled in buttonPressed: 1110 opens the
		// content wizard, 1111 adds a container, 1114 toggles recursion, 1112 moves up and 1113
		// moves down.
		fAdd = createButton(compBTC_Buttons, SWT.PUSH, 1110, Messages.WRBuildPropertyTab_Edit_btn);
		fAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fAddContainer = createButton(compBTC_Buttons, SWT.PUSH, 1111, Messages.WRBuildPropertyTab_Add_container);
		fAddContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// An empty label that puts a gap between the add buttons and the ordering buttons.
		Label separator1 = new Label(compBTC_Buttons, SWT.NONE);
		separator1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fToggleRecursive = createButton(compBTC_Buttons, SWT.PUSH, 1114, Messages.WRBuildPropertyTab_Toggle_Recursion);
		fToggleRecursive.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fUp = createButton(compBTC_Buttons, SWT.PUSH, 1112, Messages.WRBuildPropertyTab_Up_btn);
		fUp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDown = createButton(compBTC_Buttons, SWT.PUSH, 1113, Messages.WRBuildPropertyTab_Down_btn);
		fDown.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The tab is created after its control so it can be bound to the finished composite.
		TabItem buildTargetContents = new TabItem(folder,SWT.NONE);
		buildTargetContents.setText(Messages.WRBuildPropertyPage_TGT_Centric_contents);
		buildTargetContents.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildTargetContents));
        buildTargetContents.setControl(compBTC);
        
        
	}
	
	@Override
	protected void enableTabContents() 
	{
		// The whole tab is usable only when some build spec is enabled and IDE build support is
		// on.
		boolean bBSPEnabled = isAnyBuildSpecEnabled() && isIDEBuildSupport();
	
		int index = fContentsList.getTable().getSelectionIndex();
		int itemCount = fContentsList.getTable().getItemCount();
		
	    boolean bToolAvailable = false;
	    // If the target's build tool cannot be found, every control in the tab is disabled.
	    IWRBuildInterfaces.IBuildTool buildTool = getBuildInfo().fetchBuildTool(getTargetBuildTool());
	    if (buildTool != null)
	        bToolAvailable = true;
		
		// list
		fContentsList.getTable().setEnabled(bBSPEnabled && bToolAvailable);

		// buttons
		fAdd.setEnabled(bBSPEnabled && bToolAvailable);
		fAddContainer.setEnabled(bBSPEnabled && bToolAvailable);
		
		// Up needs index > 0 and down needs index < itemCount-1; with 3 rows, row 0 can only go
		// down, row 2 only up, and row 1 either way.
		boolean bSingeSelection = (fContentsList.getTable().getSelectionCount() == 1);
		fUp.setEnabled(bBSPEnabled && bToolAvailable && bSingeSelection && 
				itemCount != 0 && index > 0 && index < itemCount);
		fDown.setEnabled(bBSPEnabled && bToolAvailable && bSingeSelection && 
				itemCount != 0 && index >= 0 && index < itemCount-1);
		
		IWRBuildTargetElement.IWRBuildTargetFolder folder = null;
		// getSelectionIndex returns -1 when nothing is selected, and then no row is looked up.
		if ((itemCount != 0) && (index != -1))
		{
			TableItem oldItem = fContentsList.getTable().getItem(index);
			Object data = oldItem.getData();
			if (data instanceof IWRBuildTargetElement.IWRBuildTargetFolder)
			{
				folder = (IWRBuildTargetElement.IWRBuildTargetFolder) data;
			}
		}
		// Recursion can be toggled only for folder elements; files, references and other elements
		// leave the button disabled.
		fToggleRecursive.setEnabled(bBSPEnabled && bSingeSelection && bToolAvailable && folder != null);
	}	


	
	@Override
	protected void buttonPressed(int buttonId) 
	{
		
		// Ids not listed here fall through to the default case and do nothing.
		switch (buttonId) 
		{
		case 1110: // edit contents button
		{
			IWRBuildTargetElement elem = getBuildTargetElement();
			// The wizard receives the current child list and the build tool; on OK, its result
			// replaces the list contents.
			WRTargetCentricContentWizard wiz = new WRTargetCentricContentWizard(
				elem,
				getBTERawChildren(),
				getTargetBuildTool());
			WizardDialog dlg = new WizardDialog(getShell(), wiz);
			int result = dlg.open();
			if (result == Window.OK) 
			{
				// update the previous settings
				List<IWRBuildTargetElement> children = wiz.getCurrentContent();
				// The list is cleared and refilled in place instead of being replaced, so callers
				// holding the same list object see the new contents; the table is refreshed even
				// when nothing changed.
				if (children.equals(getBTERawChildren()) == false)
                {
                    getBTERawChildren().clear();
                    getBTERawChildren().addAll(children);
                }
				
				// Update UI
				updateUIFromModel();
			}
			break;
		}
		case 1111: // add container
		{
			// Starts with an empty name; the validator is given the existing children and checks
			// the entered name against them.
			InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Add_Container_title, Messages.WRBuildPropertyTab_Name_colon, "", //$NON-NLS-1$
					new WRTargetCentricContentsValidator(getBTERawChildren()));

			dialog.open();
			if(dialog.getReturnCode() == Window.OK) {
			   String container = dialog.getValue();
			   IWRBuildTargetElement parent = getBuildTargetElement();
			   // The new container is created under this build target's element and project and is
			   // appended at the end of the list.
			   getBTERawChildren().add(WRProjectPropertyManager.createBuildTargetContainer(parent.getProject(), parent, container));
   		   updateUIFromModel();
			}
			break;
		}			
		case 1112: // up button
		{
			int index = fContentsList.getTable().getSelectionIndex();
            // The index > 0 check also excludes -1; the top row cannot move up.
            if (index != -1 && index > 0)
            {
            	// Current
                TableItem oldItem = fContentsList.getTable().getItem(index);
                Object oldData = oldItem.getData();
                Image oldImage = oldItem.getImage(0);
                String oldText = oldItem.getText(1);
                String oldPath = oldItem.getText(2);
                
                // The row and the list entry are removed at the same index, which keeps the table
                // and the model aligned without a full rebuild.
                fContentsList.getTable().remove(index);
                getBTERawChildren().remove(index);
                
                index--;
                
                // Example: selection at 2 removes entry 2 and reinserts it at 1, so the entry
                // previously at 1 shifts to 2.
                getBTERawChildren().add(index,(IWRBuildTargetElement)oldData);
                
                // Add new one
                TableItem item = new TableItem(fContentsList.getTable(), SWT.NONE, index);
                item.setData(oldData);
                item.setImage(0, oldImage);
                item.setText(1, oldText);
                item.setText(2, oldPath);
                
                // Set correct selection
                fContentsList.getTable().select(index);
                enableTabContents();
            }
            break;
		}
		case 1113: // down button
		{
			int index = fContentsList.getTable().getSelectionIndex();
            // The bottom row cannot move down; -1 is excluded explicitly.
            if (index != -1 && index < fContentsList.getTable().getItemCount()-1)
            {
            	// Current
                TableItem oldItem = fContentsList.getTable().getItem(index);
                Object oldData = oldItem.getData();
                Image oldImage = oldItem.getImage(0);
                String oldText = oldItem.getText(1);
                String oldPath = oldItem.getText(2);
                
                fContentsList.getTable().remove(index);
                getBTERawChildren().remove(index);
                
                // Example: with 4 rows and selection at 1, entry 1 is removed and reinserted at 2;
                // after the removal the list holds 3 entries, so inserting at 2 puts it after the
                // entry that was at 2.
                index++;
                
                getBTERawChildren().add(index,(IWRBuildTargetElement)oldData);
                
                // Add new one
                TableItem item = new TableItem(fContentsList.getTable(), SWT.NONE, index);
                item.setData(oldData);
                item.setImage(0, oldImage);
                item.setText(1, oldText);
                item.setText(2, oldPath);
                
                // Set correct selection
                fContentsList.getTable().select(index);
                enableTabContents();
            }
            break;
		}		
		case 1114: // toggle recursive
		{
			int index = fContentsList.getTable().getSelectionIndex();
			// Only a folder can be toggled; for any other element the click changes nothing.
			if (index != -1 && index < fContentsList.getTable().getItemCount())
            {
                TableItem item = fContentsList.getTable().getItem(index);
                Object data = item.getData();
                
                if (data instanceof IWRBuildTargetElement.IWRBuildTargetFolder)
                {
                	IWRBuildTargetElement.IWRBuildTargetFolder folder = (IWRBuildTargetElement.IWRBuildTargetFolder) data;
                	
                    getBTERawChildren().remove(index);
                    // The folder is replaced rather than modified: a new element with the same
                    // parent and resource and the inverted recursion flag goes into the same list
                    // position.
                    IWRBuildTargetElement.IWRBuildTargetFolder newFolder = WRProjectPropertyManager.createBuildTargetFolder(folder.getParent(), folder.getResource(), !folder.isRecursiveContents());
                    getBTERawChildren().add(index, newFolder);

                	// Selecting before the rebuild makes updateUIFromModel read this index and
                	// restore the selection after it clears the table.
                	fContentsList.getTable().select(index);
                    updateUIFromModel();
                }
            }
			break;
		}
		default:
		{
			break;
		}
		} // end of switch
	}

	@Override
	protected void updateModelFromUI() 
	{
		// avoid recursive update
		if (fTgtCentricContentsInUpdate)
			return;
		// Here the model is not written at all; the only work done is re-evaluating which controls
		// are enabled.
		fTgtCentricContentsInUpdate = true;
		
		enableTabContents();
		
		fTgtCentricContentsInUpdate = false;
	}


	/**
	 * Updates UI for the tab contents.
	 */
	@Override
	protected void updateUIFromModel()
	{
		// avoid recursive update
		if (fTgtCentricContentsInUpdate)
			return;
		// Set before the rebuild so any update call made while the rows are being rebuilt returns
		// at once.
		fTgtCentricContentsInUpdate = true;
		
		List<IWRBuildTargetElement> rawChildren = getBTERawChildren();
		
		// Read before removeAll, which clears the selection, so it can be restored afterwards.
		int index = fContentsList.getTable().getSelectionIndex();
		
		// Every row is recreated from the model on each call, in list order.
		fContentsList.getTable().removeAll();
		
		WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();
		for (Iterator<IWRBuildTargetElement> itChildren = rawChildren.iterator(); itChildren.hasNext(); )
		{
			IWRBuildTargetElement child = itChildren.next();
			TableItem item = new TableItem(fContentsList.getTable(), SWT.NONE);
			
	    	Image baseImage = null;
	    	Image image = null;
	    	String desc = null;
	    	String fullPath = ""; //$NON-NLS-1$

	    	// Elements with a workspace resource take their name and path from the resource; other
	    	// elements take them from the element name.
	    	IResource elem = child.getResource();
	    	if (elem != null)
	    	{
		    	// A reference shows the last segment of the referenced target's name and uses the
		    	// build target icon, whether or not it has a resource.
		    	if (child instanceof IWRBuildTargetElement.IWRBuildTargetReference)
				{
	    			// reference to some other build target
					desc = new Path(child.getElementName()).lastSegment();
					fullPath = child.getElementName();
					baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildTargetNode);
				}
				else
				{
				    // Folders get the recursive suffix on their name when recursion is on, and a
				    // project icon when the resource is a project; any other resource uses the
				    // workbench's own icon for it.
				    desc = elem.getName();
					fullPath = elem.getFullPath().toString();
				    if (child instanceof IWRBuildTargetElement.IWRBuildTargetFolder)
					{
						if (((IWRBuildTargetElement.IWRBuildTargetFolder) child).isRecursiveContents())
							desc += Messages.WRBuildTargetFolderNode_recursive;
				    
						if (elem instanceof IProject) 
							baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetProject);					
						else 
							baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFolder);					
					}
					else
                        baseImage = labelProvider.getImage(elem);
				}
					
	    		// If no base icon was found, image stays null and the row shows no icon.
	    		if (baseImage != null)
	    		{
	    	        WRResourceImageDescriptor imageDesc = new WRResourceImageDescriptor(child, baseImage);
	    	        image = UIProjectBuildPlugin.getDefault().getSharedImage(imageDesc);
	    		}
	    	}
	    	else
			{
	    		// Example: an element named "/proj/src/x" shows "x" in the name column and
	    		// "/proj/src/x" as its path.
	    		if (child instanceof IWRBuildTargetElement.IWRBuildTargetReference)
				{
	    			// reference to some other build target
					desc = new Path(child.getElementName()).lastSegment();
					fullPath = child.getElementName();
				}
				else
				{
				    desc = new Path(child.getElementName()).lastSegment();
					fullPath = child.getElementName();
					
					if (child instanceof IWRBuildTargetElement.IWRBuildTargetFolder)
						if (((IWRBuildTargetElement.IWRBuildTargetFolder) child).isRecursiveContents())
							desc += Messages.WRBuildTargetFolderNode_recursive;
				}

	    		// Without a resource, references and files get fixed icons; any other element is
	    		// treated as a container and its path decides between the project and folder
	    		// icons.
	    		if (child instanceof IWRBuildTargetElement.IWRBuildTargetReference)
					baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildTargetNode);
	    		else if (child instanceof IWRBuildTargetElement.IWRBuildTargetFile)
					baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFile);
	    		else 
	    		{
	    			// A name with no '/' gets a blank path and the folder icon; "/proj" has no
	    			// second '/' and gets the project icon; "/proj/src" gets the folder icon.
	    			if (fullPath.indexOf('/') == -1)
	    				fullPath = ""; //$NON-NLS-1$

	    			// a single leading segment denotes a project
	    			if (fullPath.length() > 0 && fullPath.indexOf('/', 1) == -1)
						baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetProject);					
	    			else 
	    				baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFolder);					
	    		}

    	        // Unlike the resource branch, this branch always has a base icon, so an image
    	        // descriptor is always built.
    	        WRResourceImageDescriptor imageDesc = new WRResourceImageDescriptor(child, baseImage);
    	        image = UIProjectBuildPlugin.getDefault().getSharedImage(imageDesc);
			}
	    	
	    	// The row keeps the model element as its data; the enablement and button handlers read
	    	// the element type back from it.
	    	item.setData(child);
			item.setImage(0, image);
        	item.setText(1, desc);
			item.setText(2, fullPath);
		}
		
		// A still-valid earlier index is selected again; otherwise the first row is selected.
		// Example: row 4 was selected and the list shrank to 3, so row 0 is selected. An empty
		// list leaves nothing selected.
		if (rawChildren.size() > 0)
		{
			if (index != -1 && index < fContentsList.getTable().getItemCount())
				fContentsList.getTable().select(index);
			else
				fContentsList.getTable().select(0);
		}
		
		// Selection set from code does not reach the listener, so button states are recomputed
		// here.
		enableTabContents();
		
		fTgtCentricContentsInUpdate = false;
	}
	
    
    @Override
    protected void handleBuildPropertyChange(int iType, String data) 
    {
    	// Only change types 1, 4 and 7 rebuild the table; all other types are ignored.
    	switch (iType)
    	{
    	case 1:
    	case 4:
    	case 7:
    		updateUIFromModel();
    		break;
    	default:
    		break;
    	}
    }
    
}
