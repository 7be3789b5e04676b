/*
 * Builds a property tab for editing, per selected build spec, an ordered include path list and a
 * redirection directory, plus one redirection root that takes no spec argument. Table edits,
 * double-clicks, the DEL key, buttons and text changes alter the widgets and then call
 * updateModelFromUI, which copies them into the build info from getBuildInfo(). updateUIFromModel
 * copies the other way and runs after certain property-change types and after buttons that write
 * the model directly. Both directions share the fBuildPathsInUpdate flag, so widget changes made
 * during one sync do not start the other. After each sync, enableTabContents recomputes which
 * controls are enabled, and checkRedirectionRootDir sets the page's error message and validity.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.AddISPInputDialog;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRLabelButton;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.sa.isp.ui.api.WRGenerateIncludesWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Provides UI and processing to configure build paths.
 */
public class WRBuildPathsTab extends WRAbstractBuildPropertyTab {

/**
 * Reentrancy guard shared by updateModelFromUI and updateUIFromModel. While it is set, either
 * method returns at once, so the setText calls inside updateUIFromModel fire modify listeners that
 * cannot write half-refreshed widget contents back into the model.
 */
private boolean fBuildPathsInUpdate;
private Label fRedirectionRootLabel;
/**
 * Holds the raw root text, which may contain variables. updateModelFromUI stores it only when
 * checkRedirectionRootDir accepts it.
 */
public Text fRedirectionRoot;
private Composite fRedirectionRootNote;
private Button fBrowseRedirectionRootDir;
private Group fSelectedBuildSpecBuildPathGroup;
private Label fRedirectionDirLabel;
/**
 * Per-spec value, stored under the selected spec's key. It is set to an empty string when no real
 * spec is selected.
 */
public Text fRedirectionDir;
private Button fDefaultRedirectionDir;
private Label fIncludePathsTitle;
private WRLabelButton fClearOverriddenIncludePaths;
private Composite fIncludePathsGroup;
/**
 * Single-column table whose row order, top to bottom, is the include path order written to the
 * model.
 */
public TableViewer fIncludePathList;
private Button fGenerateIncludePaths;
private Button fEditIncludePath;
private Button fAddIncludePath;
private Button fAddIncludePathToAll;
private Button fDeleteIncludePath;
private Button fDeleteIncludePathFromAll;
private Button fUpIncludePath;
private Button fDownIncludePath;


protected WRBuildPathsTab( WRAbstractBuildPropertyPage container )
	{
	super( container );
	}

/**
 * Creates the widgets top-down inside one composite and attaches it to a new tab item at the end.
 * Each button gets a numeric id that createButton or createLabelButton routes to the matching case
 * in buttonPressed. Only the root text is filled from the model here; the per-spec fields stay
 * empty until updateUIFromModel runs.
 */
@Override
protected void createTabContents(TabFolder folder)
	{
	// main container
	Composite buildPathsTab = new Composite(folder, SWT.NONE);
	buildPathsTab.setFont(folder.getFont());
	buildPathsTab.setLayout(new GridLayout());
	buildPathsTab.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// --- build paths group ---
	fSelectedBuildSpecBuildPathGroup = new Group(buildPathsTab, SWT.NONE);
	fSelectedBuildSpecBuildPathGroup.setText(Messages.WRBuildPropertyTab_Build_spec_specific_settings);
	fSelectedBuildSpecBuildPathGroup.setFont(buildPathsTab.getFont());
	GridLayout gridLayout = new GridLayout(2, false);
	fSelectedBuildSpecBuildPathGroup.setLayout(gridLayout);
	fSelectedBuildSpecBuildPathGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

	// -- include path label (group) --
	Composite includePathsLabelGroup = new Composite(fSelectedBuildSpecBuildPathGroup, SWT.NONE);
	includePathsLabelGroup.setFont(fSelectedBuildSpecBuildPathGroup.getFont());
	GridLayout includePathsLabelLayout = new GridLayout(2, false);
	includePathsLabelLayout.marginHeight = 0;
	includePathsLabelLayout.marginWidth = 0;
	includePathsLabelGroup.setLayout(includePathsLabelLayout);
	GridData includePathsLabelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
	includePathsLabelLayoutData.horizontalSpan = 2;
	includePathsLabelGroup.setLayoutData(includePathsLabelLayoutData);
	
	// clear overridden include paths
	fClearOverriddenIncludePaths = createLabelButton(includePathsLabelGroup, 1093, null);
	
	// Include path label
	fIncludePathsTitle = new Label(includePathsLabelGroup, SWT.NONE); 
	fIncludePathsTitle.setText(Messages.WRBuildPropertyTab_Include_paths);
	fIncludePathsTitle.setFont(includePathsLabelGroup.getFont());
	fIncludePathsTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	// -- build paths (group) --
	fIncludePathsGroup = new Composite(fSelectedBuildSpecBuildPathGroup, SWT.NONE);
	fIncludePathsGroup.setFont(fSelectedBuildSpecBuildPathGroup.getFont());
	GridLayout includePathsLayout = new GridLayout(2, false);
	includePathsLayout.marginHeight = 0;
	includePathsLayout.marginWidth = 0;
	fIncludePathsGroup.setLayout(includePathsLayout);
	GridData inclPathGroupData = new GridData(GridData.FILL_BOTH);
	inclPathGroupData.horizontalSpan = 2;
	fIncludePathsGroup.setLayoutData(inclPathGroupData);
	
	// TableViewer
	fIncludePathList = new TableViewer(fIncludePathsGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
	TableColumn name = new TableColumn(fIncludePathList.getTable(), SWT.LEFT, 0);
	name.setText(Messages.WRBuildPropertyTab_Include_path_Column);
	TableLayout layout = new TableLayout();
	layout.addColumnData(new ColumnWeightData( 100, 350 ));
	fIncludePathList.getTable().setLayout(layout);
	fIncludePathList.getTable().setLinesVisible(true);
	fIncludePathList.getTable().setHeaderVisible(true);
	// Inline editing starts only when exactly one row is selected and the event type is one of the
	// three accepted values. This means a multi-row selection never opens a cell editor.
	TableViewerEditor.create( fIncludePathList, null, new ColumnViewerEditorActivationStrategy( fIncludePathList )
      {
		@Override
		protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event)
          {
      	 	 boolean singleSelect = fIncludePathList.getTable().getSelectionCount() == 1;
              // activate only for a single selection and the accepted event types
              if ( singleSelect &&
            	  (event.eventType == 2 ||
            	   event.eventType == 4 ||
            	   event.eventType == 5) )
              {
                  return true;
              }
              else
              {
                  return false;
              }
          }
      }, 1 );
	fIncludePathList.setColumnProperties(new String[] {Messages.WRBuildPropertyTab_Include_path_Column});
	fIncludePathList.setCellEditors(new CellEditor[] { new TextCellEditor(fIncludePathList.getTable()) });
	// Rows are created directly as TableItem objects, not through a content provider, so the
	// modifier ignores its element argument. It works on the row index captured when editing
	// began.
	fIncludePathList.setCellModifier(new ICellModifier()
		{
		// Stays -1 until the first getValue call; modify does nothing while it is -1.
		private int fEditIndex = -1;
		
		public boolean canModify(Object element, String property)
			{
			return true;
			}

		public Object getValue(Object element, String property)
			{
			// Captured at edit start because a later selection change would make getSelectionIndex
			// point at a different row by the time modify runs.
			fEditIndex = fIncludePathList.getTable().getSelectionIndex();
			return fIncludePathList.getTable().getItem(fEditIndex).getText(0);
			}

		public void modify(Object element, String property, Object value)
			{
			// The value is trimmed before the comparison, so an edit that only adds spaces counts
			// as unchanged. For example, " inc " against the stored "inc" returns early.
			String incPath = value.toString().trim();
			if (fEditIndex == -1) return;
			String originalValue = fIncludePathList.getTable().getItem(fEditIndex).getText(0);
			if (originalValue.equals(incPath))
				return;
			// Text that is empty after trimming removes the row instead of storing a blank path.
			if (incPath.length() > 0)
				{
				// The conversion happens only if the user answers yes. The regex "\\\\" matches
				// one backslash, so a\b\c becomes a/b/c; on "no" the backslashes are kept.
				if ( (incPath.indexOf('\\') != -1) && (MessageDialog.openQuestion(getShell(), 
						Messages.WRBuildPropertyTab_Incl_path_contains_backslash_title, 
						Messages.WRBuildPropertyTab_Incl_path_contains_backslash_message)) )
					incPath = incPath.replaceAll("\\\\", "/");
				fIncludePathList.getTable().getItem(fEditIndex).setText(0, incPath);
				// Runs on the value actually stored, after any backslash conversion.
				checkEnvVarWindowsBackslash(incPath, getBuildInfo(), getShell(), Messages.WRBuildPropertyTab_Incl_path_contains_backslash_title);
				}
			else
				{	
				fIncludePathList.getTable().remove(fEditIndex);
				}
			// Syncs after either an update or a removal, so the model order always matches the
			// table.
			updateModelFromUI();
			}
		});
	// selection listener
	fIncludePathList.getTable().addSelectionListener(new SelectionAdapter()
		{
		// A selection change alters no model data; it only refreshes which buttons apply to the
		// new selection.
		public void widgetSelected(SelectionEvent e)
			{
			enableTabContents();
			}
		});
	// double click adds a new default include path
	fIncludePathList.getTable().addMouseListener(new MouseAdapter()
		{
		public void mouseDoubleClick(MouseEvent event)
			{
			// Only button 1 counts. The new row is always appended at the end, wherever the click
			// landed.
			if (event.button != 1)
				return;
			TableItem item = new TableItem(fIncludePathList.getTable(), SWT.NONE);
			item.setText(0, Messages.WRBuildPropertyTab_Default_include);
			// Selecting the new row lets the enableTabContents call inside updateModelFromUI
			// enable Edit and Remove for it at once.
			fIncludePathList.getTable().select(fIncludePathList.getTable().getItemCount() - 1);
			updateModelFromUI();
			}
		});
	// DEL key removes the selected include path
	fIncludePathList.getTable().addKeyListener(new KeyAdapter()
		{
		public void keyPressed(KeyEvent event)
			{
			// A stateMask of 0 means no modifier key was held. With no selection, nothing is
			// removed, and the sync just rewrites the same list.
			if (event.character == 127 && event.stateMask == 0)
				{
				int selIndex = fIncludePathList.getTable().getSelectionIndex();
				if (selIndex != -1)
					{
					fIncludePathList.getTable().remove(selIndex);
					}
				updateModelFromUI();
				}
			}
		});
	fIncludePathList.setUseHashlookup(false);

	fIncludePathList.getTable().setFont(fIncludePathsGroup.getFont());
	GridData buildPathData = new GridData(GridData.FILL_BOTH);
	// These hints give the list a starting size of 250 by 150 pixels; FILL_BOTH still lets it grow
	// with the dialog.
	buildPathData.widthHint = 250;
	buildPathData.heightHint = 150;
	fIncludePathList.getTable().setLayoutData(buildPathData);
	
	// buttons
	Composite includePathButtonGroup = new Composite(fIncludePathsGroup, SWT.NONE);
	includePathButtonGroup.setFont(fIncludePathsGroup.getFont());
	GridLayout includePathButtonLayout = new GridLayout();
	includePathButtonLayout.marginHeight = 0;
	includePathButtonLayout.marginWidth = 0;
	includePathButtonGroup.setLayout(includePathButtonLayout);
	includePathButtonGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
	
	// generate ISPs button
	fGenerateIncludePaths = createButton(includePathButtonGroup, SWT.PUSH, 1085, Messages.WRBuildPropertyTab_Generate_btn);
	fGenerateIncludePaths.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// edit ISPs button
	fEditIncludePath = createButton(includePathButtonGroup, SWT.PUSH, 1086, Messages.WRBuildPropertyTab_Edit_btn);
	fEditIncludePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// add ISPs button
	fAddIncludePath = createButton(includePathButtonGroup, SWT.PUSH, 1087, Messages.WRBuildPropertyTab_Add_btn);
	fAddIncludePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// add ISPs to all button
	fAddIncludePathToAll = createButton(includePathButtonGroup, SWT.PUSH, 1088, Messages.WRBuildPropertyTab_Add_to_All_btn);
	fAddIncludePathToAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// remove ISPs button
	fDeleteIncludePath = createButton(includePathButtonGroup, SWT.PUSH, 1089, Messages.WRBuildPropertyTab_Remove_btn);
	fDeleteIncludePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// remove ISPs from all button
	fDeleteIncludePathFromAll = createButton(includePathButtonGroup, SWT.PUSH, 1090, Messages.WRBuildPropertyTab_Remove_from_All_btn);
	fDeleteIncludePathFromAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// up ISPs button
	fUpIncludePath = createButton(includePathButtonGroup, SWT.PUSH, 1091, Messages.WRBuildPropertyTab_Up_btn);
	fUpIncludePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// down ISPs button
	fDownIncludePath = createButton(includePathButtonGroup, SWT.PUSH, 1092, Messages.WRBuildPropertyTab_Down_btn);
	fDownIncludePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// --- separator ---
	Label dirSeparator = new Label(fSelectedBuildSpecBuildPathGroup, SWT.NONE);
	GridData dirSeparatorData = new GridData(GridData.FILL_HORIZONTAL);
	dirSeparatorData.horizontalSpan = 2;
	dirSeparator.setLayoutData(dirSeparatorData);
	
	// -- redirection directory --
	Composite pathsGroup = new Composite(fSelectedBuildSpecBuildPathGroup, SWT.NONE);
	pathsGroup.setFont(fSelectedBuildSpecBuildPathGroup.getFont());
	GridLayout pathsLayout = new GridLayout(3, false);
	pathsLayout.marginHeight = 0;
	pathsLayout.marginWidth = 0;
	pathsGroup.setLayout(pathsLayout);
	GridData pathsData = new GridData(GridData.FILL_HORIZONTAL);
	pathsData.horizontalSpan = 2;
	pathsGroup.setLayoutData(pathsData);
	
	// -- Redirection directory --
	fRedirectionDirLabel = new Label(pathsGroup, SWT.NONE);
	fRedirectionDirLabel.setText(Messages.WRBuildPropertyTab_Redirection_directory);
	fRedirectionDirLabel.setFont(pathsGroup.getFont());
	
	fRedirectionDir = new Text(pathsGroup, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
	fRedirectionDir.setFont(pathsGroup.getFont());
	GridData redirectionDirData = new GridData(GridData.FILL_HORIZONTAL);
	redirectionDirData.widthHint = 250;
	fRedirectionDir.setLayoutData(redirectionDirData);
	// Edits reach the model only while the field is visible. setText calls made while the tab is
	// hidden are not echoed back, and the fBuildPathsInUpdate guard covers refreshes while it is
	// showing.
	fRedirectionDir.addModifyListener(new ModifyListener()
		{	
		public void modifyText(ModifyEvent e)
			{
			if (fRedirectionDir.isVisible())
				{
				updateModelFromUI();
				}
			}
		});
	// Id 1084 sets the redirection directory of the selected spec to that spec's own name.
	fDefaultRedirectionDir = createButton(pathsGroup, SWT.PUSH, 1084, Messages.WRBuildPropertyTab_Default_btn);
	fDefaultRedirectionDir.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	
	// --- redirection root directory ---
	Composite dirGroup = new Composite(buildPathsTab, SWT.NONE);
	dirGroup.setFont(buildPathsTab.getFont());
	dirGroup.setLayout(new GridLayout(3, false));
	dirGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	// -- Redirection root directory --
	fRedirectionRootLabel = new Label(dirGroup, SWT.NONE);
	fRedirectionRootLabel.setText(Messages.WRBuildPropertyTab_Redirection_root_directory);
	fRedirectionRootLabel.setFont(dirGroup.getFont());
	
	fRedirectionRoot = new Text(dirGroup, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
	// Filled here from the model because updateUIFromModel may not run before the tab is first
	// shown.
	fRedirectionRoot.setText(getBuildInfo().getRedirectionDirRoot());
	fRedirectionRoot.setFont(dirGroup.getFont());
	GridData redirectionRootData = new GridData(GridData.FILL_HORIZONTAL);
	redirectionRootData.widthHint = 250;
	fRedirectionRoot.setLayoutData(redirectionRootData);
	fRedirectionRoot.addModifyListener(new ModifyListener()
		{	
		public void modifyText(ModifyEvent e)
			{
			// Uses the same visibility check as the redirection directory field, so a hidden tab
			// never rewrites the root.
			if (fRedirectionRoot.isVisible())
				{
				updateModelFromUI();
				}
			}
		});
	
	fBrowseRedirectionRootDir = createButton(dirGroup, SWT.PUSH, 1083, Messages.WRBuildPropertyTab_Browse_btn);
	fBrowseRedirectionRootDir.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	
	String noteTitle = Messages.WRBuildPropertyTab_Note_label;
	String noteMessage = Messages.WRBuildPropertyTab_Redirection_root_directory_NOTE;
	fRedirectionRootNote = createNoteComposite(buildPathsTab.getFont(), buildPathsTab, noteTitle, noteMessage);
	fRedirectionRootNote.setFont(buildPathsTab.getFont());
	// The layout data may or may not be set by createNoteComposite, so a GridData is created only
	// when none exists. It is then widened to span every column of the tab's layout, which is one
	// column for a default GridLayout.
	GridData redirectionNote = (GridData)fRedirectionRootNote.getLayoutData();
	if (redirectionNote == null)
		{
		redirectionNote = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		fRedirectionRootNote.setLayoutData(redirectionNote);
		}
	redirectionNote.horizontalSpan = ((GridLayout)buildPathsTab.getLayout()).numColumns;

	// Set minimum message width
	Control msgControl = fRedirectionRootNote.getChildren()[1];
	redirectionNote = new GridData(GridData.FILL_HORIZONTAL);
	redirectionNote.widthHint = 300;
	msgControl.setLayoutData(redirectionNote);

    // Created after the content is complete, so setControl receives the finished composite.
    TabItem buildPathsTabItem = new TabItem(folder, SWT.NONE);
    buildPathsTabItem.setText(Messages.WRBuildPropertyPage_Build_Paths);
    buildPathsTabItem.setImage(UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildPaths));
    buildPathsTabItem.setControl(buildPathsTab);
	}

/**
 * Writes the widgets back to the model. The root is validated on every call, even when unchanged,
 * because validation also sets the page's error state. Per-spec values are written only for a real
 * spec, meaning one that is non-null, non-empty and not fNone. The include list is rebuilt
 * wholesale from the rows in order, so rows a, b give putBuildInclude(spec, {"a", "b"}).
 */
@Override
protected void updateModelFromUI()
	{
	if (fBuildPathsInUpdate)
		return;
	fBuildPathsInUpdate = true;
	String selectedSpec = getSelectedBuildSpec();
	// A root that fails validation is not stored; the model keeps its previous root while the page
	// is marked invalid.
	if (checkRedirectionRootDir(fRedirectionRoot.getText()))
		{
		getBuildInfo().setRedirectionDirRoot(fRedirectionRoot.getText());
		}

	if (selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone))
		{
		// The redirection directory is stored exactly as typed, with no validation.
		getBuildInfo().putRedirectionDir(selectedSpec, fRedirectionDir.getText());
		// build include paths
		TableItem[] includes = fIncludePathList.getTable().getItems();
		String[] includePaths = new String[includes.length];
		for (int iInc = 0; iInc < includes.length; iInc++)
			{
			TableItem item = includes[iInc];
			// getText() returns the column 0 text, which is the only column here.
			includePaths[iInc] = item.getText();
			}
		getBuildInfo().putBuildInclude(selectedSpec, includePaths);
		}

	// Update text colours
	if ((selectedSpec != null) && (selectedSpec.length() != 0) && ( ! selectedSpec.equals( fNone )))
	{
		// The color reflects whether the spec's include list is inherited after this write. It is
		// recomputed here because an edit can turn an inherited list into an overriding one.
		fIncludePathList.getTable().setForeground(getForeground(getBuildInfo().isBuildIncludeInherited(selectedSpec)));
	}
	else
	{
		// Null restores the table's default foreground when no real spec is selected.
		fIncludePathList.getTable().setForeground(null);
	}

	// handle enable/disable
	enableTabContents();
	// Cleared only after enableTabContents, so nothing triggered by the sync in between can start
	// another one.
	fBuildPathsInUpdate = false;
	}

/**
 * Refreshes the widgets from the model. The selection index is read before removeAll and restored
 * if it is still in range; otherwise row 0 is selected. For example, a saved index of 4 with 3 new
 * rows selects row 0. An empty list leaves no selection.
 */
@Override
protected void updateUIFromModel()
	{
	if (fBuildPathsInUpdate)
		return;
	fBuildPathsInUpdate = true;
	String selectedSpec = getSelectedBuildSpec();
	
	// This setText fires the root modify listener, but the guard makes its updateModelFromUI call
	// return immediately.
	fRedirectionRoot.setText(getBuildInfo().getRedirectionDirRoot());
	
	int index = fIncludePathList.getTable().getSelectionIndex();
	fIncludePathList.getTable().removeAll();
	
	if (selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone))
		{
		fRedirectionDir.setText(getBuildInfo().fetchRedirectionDir(selectedSpec));
		
		// fetchBuildInclude must return a non-null array for a real spec, because it is
		// dereferenced here. It is fetched again for each row.
		int incPathEntries = getBuildInfo().fetchBuildInclude(selectedSpec).length;
		for (int i = 0; i < incPathEntries; i++)
			{
			TableItem item = new TableItem(fIncludePathList.getTable(), SWT.NONE);
			item.setText(0, getBuildInfo().fetchBuildInclude(selectedSpec)[i]);
			}
		if (incPathEntries != 0)
			{
			if (index != -1 && index < fIncludePathList.getTable().getItemCount())
				fIncludePathList.getTable().select(index);
			else
				fIncludePathList.getTable().select(0);
			}
		}
	else
		{
		// Without a real spec the table stays empty and the redirection field is blanked.
		fRedirectionDir.setText("");
		}
	
	// Update text colours
	if ((selectedSpec != null) && (selectedSpec.length() != 0) && ( ! selectedSpec.equals( fNone )))
	{
		fIncludePathList.getTable().setForeground(getForeground(getBuildInfo().isBuildIncludeInherited(selectedSpec)));
	}
	else
	{
		fIncludePathList.getTable().setForeground(null);
	}
	
	// handle enable/disable
	enableTabContents();
	fBuildPathsInUpdate = false;
	}

@Override
protected void handleBuildPropertyChange(int iType, String data)
	{
	// Only change types 3 and 7 refresh this tab; every other type leaves it unchanged.
	switch(iType)
		{
		case 3:
		case 7:
			{
			updateUIFromModel();
			break;
			}
		default :
			{
			break;
			}
		}
	}


/**
 * Recomputes enablement from the page context, the selected spec and the table selection. bProject
 * is true only for project properties, never for file properties. bBSPEnabled is always true in
 * file properties; elsewhere it needs at least one enabled build spec and IDE build support. The
 * clear-overrides button is enabled only when bProject is false and the real selected spec has its
 * own include list, not an inherited one.
 */
@Override
protected void enableTabContents()
	{
	// Redirection settings are not available in the file properties context
	boolean bProject = isProjectProperties();
	if (isFileProperties())
		bProject = false;
	boolean bBSPEnabled = true;
	if (!(isFileProperties()))
		bBSPEnabled = (isAnyBuildSpecEnabled() && isIDEBuildSupport());
	String selectedSpec = getSelectedBuildSpec();
	// Only null counts as no selection here, so an empty spec name or fNone still enables the list
	// and its buttons.
	boolean bSpecSelected = (selectedSpec != null);
	boolean bEnableClearIncludePaths = false;
	if (!bProject && bBSPEnabled && bSpecSelected && selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone))
		bEnableClearIncludePaths = !getBuildInfo().isBuildIncludeInherited(selectedSpec);
	int index = fIncludePathList.getTable().getSelectionIndex();
	int itemCount = fIncludePathList.getTable().getItemCount();
	boolean bSingeSelection = fIncludePathList.getTable().getSelectionCount() == 1;
	
	// Redirection

	// Element: Root label, root field, note and browse button
	// Applicable: Project properties, but not in file properties
	fRedirectionRootLabel.setEnabled(bProject && bBSPEnabled);
	fRedirectionRoot.setEnabled(bProject && bBSPEnabled);
	fRedirectionRootNote.setEnabled(bProject && bBSPEnabled);
	fBrowseRedirectionRootDir.setEnabled(bProject && bBSPEnabled);
	
	// Element: BSP group, dir label, dir field, and button
	fSelectedBuildSpecBuildPathGroup.setEnabled(bBSPEnabled);  // NO check for bSpecSelected, always enabled in property pages
	fRedirectionDirLabel.setEnabled(bProject && bBSPEnabled && bSpecSelected);
	fRedirectionDir.setEnabled(bProject && bBSPEnabled && bSpecSelected);
	fDefaultRedirectionDir.setEnabled(bProject && bBSPEnabled && bSpecSelected);

	// Include Paths

	// Element: label title, label button, group
	fIncludePathsTitle.setEnabled(bBSPEnabled && bSpecSelected);
	fClearOverriddenIncludePaths.setEnabled(bEnableClearIncludePaths);
	fIncludePathsGroup.setEnabled(bBSPEnabled && bSpecSelected);
	// Element: list
	fIncludePathList.getTable().setEnabled(bBSPEnabled && bSpecSelected);
	// Element: buttons
	fGenerateIncludePaths.setEnabled(bBSPEnabled && bSpecSelected && isProjectProperties() && !isPreferenceBuildProps());

	// Edit needs exactly one selected row, because the edit case works on getSelectionIndex alone.
	fEditIncludePath.setEnabled(bBSPEnabled && bSpecSelected && bSingeSelection && itemCount != 0 && index != -1);

	fAddIncludePath.setEnabled(bBSPEnabled && bSpecSelected);
	fAddIncludePathToAll.setEnabled(bBSPEnabled && bSpecSelected);

	// Both remove buttons need only some selection, since their cases act on every selected row.
	fDeleteIncludePath.setEnabled(bBSPEnabled && bSpecSelected && itemCount != 0 && index != -1);
	fDeleteIncludePathFromAll.setEnabled(bBSPEnabled && bSpecSelected && itemCount != 0 && index != -1);

	// With 3 rows, Up is enabled for index 1 or 2 and Down for index 0 or 1, so neither can push a
	// row past either end.
	fUpIncludePath.setEnabled(bBSPEnabled && bSpecSelected && bSingeSelection && itemCount != 0 && index > 0 && index < itemCount);
	fDownIncludePath.setEnabled(bBSPEnabled && bSpecSelected && bSingeSelection && itemCount != 0 && index >= 0 && index < itemCount - 1);
	}

/**
 * Dispatches on button id. The table-editing cases change rows and then call updateModelFromUI.
 * The root browse, default directory, generate and clear cases write the model first and then call
 * updateUIFromModel. Both "all" cases also update every other spec directly in the model.
 */
@Override
protected void buttonPressed(int buttonId)
	{
	switch (buttonId)
		{
		case 1083 :
			{
			// browse for the redirection root
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			String path = null;
			// The dialog's start folder is chosen in order: the typed root if it exists on disk as
			// written, with no variable expansion; else the project location if there is a
			// resource; else the workspace root.
			if (fRedirectionRoot.getText() != null && fRedirectionRoot.getText().length() != 0)
			{
				File file = new File(fRedirectionRoot.getText());
				if (file.exists())
					path = fRedirectionRoot.getText();
			}
			if ((path == null || path.length() == 0) && getResource() != null)
				path = getResource().getProject().getLocation().toOSString();
			if (path == null || path.length() == 0)
				path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
			dialog.setFilterPath(path);
			String dir = dialog.open();
			if ((dir != null) && (dir.length() != 0))
				{
				// The chosen folder is stored before validation. The refresh's setText cannot
				// trigger updateModelFromUI because of the guard, so checkRedirectionRootDir is
				// called explicitly afterwards to set the error state.
				getBuildInfo().setRedirectionDirRoot(dir);
				updateUIFromModel();
				checkRedirectionRootDir(dir);
				}
			break;
			}
		case 1084 :
			{
			// default redirection directory
			String selectedSpec = getSelectedBuildSpec();
			// The spec name becomes the directory, so spec "X" gets the redirection directory "X".
			getBuildInfo().putRedirectionDir(selectedSpec, selectedSpec);
			updateUIFromModel();
			break;
			}
		case 1085:
			{
			// generate include paths
			String activeBuildSpec = getSelectedBuildSpec();
			// Runs only with a selected spec and a resource; when the manager has no build for the
			// project, nothing happens.
			if (activeBuildSpec != null && getResource() != null)
				{
				IWRBuild build = WRBuildManager.getInstance().getBuild(getResource().getProject());
				if (build != null)
					{
					new WRGenerateIncludesWizardWrapper(getShell(), build)
						{
						@Override
						protected boolean applyResult(WRGenerateIncludesWizard wiz, IWRBuildInterfaces.IBuildInfo newBuildInfo, Map<String, String> pathToIncludeOption)
							{
							// Passes this tab's own build info in place of newBuildInfo, so the
							// wizard's results land in the page's working copy, which the refresh
							// then shows.
							super.applyResult(wiz, WRBuildPathsTab.this.getBuildInfo(), pathToIncludeOption);
							WRBuildPathsTab.this.updateUIFromModel();
							return false;
							}
						}.runWizard(getBuildInfo());
					}
				}
			break;
			}
		case 1086:
			{
			// edit include path
			int selIndex = fIncludePathList.getTable().getSelectionIndex();
			// Acts only on the first selected row, which matches the single-selection rule that
			// enables Edit.
			TableItem item = fIncludePathList.getTable().getItem(selIndex);
			String includeValue = item.getText();
			InputDialog dialog = new InputDialog(getShell(), Messages.WRBuildPropertyTab_Edit_Include_Title, Messages.WRBuildPropertyTab_New_value, includeValue, null);
			dialog.open();
			if (dialog.getReturnCode() == InputDialog.OK)
				{
				String newIncludeValue = dialog.getValue();
				// An empty value removes the row. Unlike the inline editor, this path neither
				// trims the value nor offers backslash conversion.
				if (newIncludeValue.length() > 0)
					{
					checkEnvVarWindowsBackslash(newIncludeValue, getBuildInfo(), getShell(), Messages.WRBuildPropertyTab_Incl_path_contains_backslash_title);
					item.setText(newIncludeValue);
					}
				else
					{	
					fIncludePathList.getTable().remove(selIndex);
					}
				updateModelFromUI();
				}
			break;
			}
		case 1087:
			{
			// add include path
			AddISPInputDialog dialog = new AddISPInputDialog(getShell(),
				Messages.WRBuildPropertyTab_Add_IncPath_Title,
				Messages.WRBuildPropertyTab_Value_colon, Messages.WRBuildPropertyTab_Default_include, null ,getResource() != null ? getResource().getProject().getLocation().toOSString() : null ,getBuildInfo());
			if (dialog.open() == InputDialog.OK)
				{
				String newISP = dialog.getValue();
				if (newISP.length() > 0)
					{
					// Insert after the current selection, or append
					int index = fIncludePathList.getTable().getSelectionIndex();
					if (index != -1)
						index++;
					else
						index = fIncludePathList.getTable().getItemCount();
					TableItem item = new TableItem(fIncludePathList.getTable(), SWT.NONE, index);
					item.setText(0, newISP);
					fIncludePathList.getTable().deselectAll();
					fIncludePathList.getTable().select(index);
					updateModelFromUI();
					}
				}
			break;
			}
		case 1088:
			{
			// add include path to all build specs
			AddISPInputDialog dialog = new AddISPInputDialog(getShell(),
				Messages.WRBuildPropertyTab_Add_IncPath_All_Title,
				Messages.WRBuildPropertyTab_Value_colon, Messages.WRBuildPropertyTab_Default_include, null ,getResource() != null ? getResource().getProject().getLocation().toOSString() : null ,getBuildInfo());
			if (dialog.open() == InputDialog.OK)
				{
				String selectedSpec = getSelectedBuildSpec();
				String newISP = dialog.getValue();
				if (selectedSpec != null && newISP.length() > 0)
					{
					// Add to all other build specs
					for (String currentSpec : getBuildInfo().getBuildSpec())
						{
						if (!(currentSpec.equals(selectedSpec)))
							{
							String[] inclPaths = getBuildInfo().fetchBuildInclude(currentSpec);
							String[] newInclPaths = new String[inclPaths.length + 1];
							System.arraycopy(inclPaths, 0, newInclPaths, 0, inclPaths.length);
							newInclPaths[inclPaths.length] = newISP;
							getBuildInfo().putBuildInclude(currentSpec, newInclPaths);
							}
						}
					// Append to the list of the selected spec
					int index = fIncludePathList.getTable().getItemCount();
					TableItem item = new TableItem(fIncludePathList.getTable(), SWT.NONE, index);
					item.setText(0, newISP);
					fIncludePathList.getTable().deselectAll();
					fIncludePathList.getTable().select(index);
					updateModelFromUI();
					}
				}
			break;
			}
		case 1089:
			{
			// delete selected include paths
			TableItem[] items = fIncludePathList.getTable().getSelection();
			if (items == null || items.length == 0)
				return;
			String msg = Messages.WRBuildPropertyTab_Really_remove_selected_item;
			if (items.length > 1)
				msg = Messages.WRBuildPropertyTab_Really_remove_selected_items;
			if (MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyTab_Delete_IncPath_Title, msg))
				{
				// Remove the selected items in the list
				int index = fIncludePathList.getTable().getSelectionIndex();
				for (TableItem item: items)
					{
					// indexOf is looked up again for each item, because every removal shifts the
					// indices of later rows.
					fIncludePathList.getTable().remove(fIncludePathList.getTable().indexOf(item));
					}
				if (index != -1 && fIncludePathList.getTable().getItemCount() > index)
					fIncludePathList.getTable().select(index);
				else if (fIncludePathList.getTable().getItemCount() > 0)
					fIncludePathList.getTable().select(fIncludePathList.getTable().getItemCount() - 1);
				updateModelFromUI();
				}
			break;
			}
		case 1090:
			{
			// delete selected include paths from all build specs
			TableItem[] items = fIncludePathList.getTable().getSelection();
			if (items == null || items.length == 0)
				return;
			String msg = Messages.WRBuildPropertyTab_Really_remove_selected_item;
			if (items.length > 1)
				msg = Messages.WRBuildPropertyTab_Really_remove_selected_items;
			if (MessageDialog.openQuestion(getShell(), Messages.WRBuildPropertyTab_Delete_IncPath_All_Title, msg))
				{
				String selectedSpec = getSelectedBuildSpec();
				// A null selected spec skips the other-spec updates, but the selected rows are
				// still removed from the table below.
				if (selectedSpec != null)
					{
					// Remove selected items in all other build specs
					for (String currentSpec : getBuildInfo().getBuildSpec())
						{
						if (!(currentSpec.equals(selectedSpec)))
							{
							// For each selected path, ArrayList.remove(Object) drops only the
							// first equal entry, so one duplicate copy survives. Paths that a spec
							// does not contain are skipped.
							ArrayList<String> inclPaths = new ArrayList<String>();
							inclPaths.addAll(Arrays.asList(getBuildInfo().fetchBuildInclude(currentSpec)));
	
							for (TableItem item: items)
								{
								String toRemove = item.getText();
								if (inclPaths.contains(toRemove))
										inclPaths.remove(toRemove);
								}
							// A list emptied this way is stored as null rather than an empty
							// array.
							if (inclPaths.isEmpty())
								getBuildInfo().putBuildInclude(currentSpec, null);
							else
								getBuildInfo().putBuildInclude(currentSpec, inclPaths.toArray(new String[inclPaths.size()]));
							}
						}
					}
				// remove the selected items in the list
				int index = fIncludePathList.getTable().getSelectionIndex();
				for (TableItem item: items)
					{
					fIncludePathList.getTable().remove(fIncludePathList.getTable().indexOf(item));
					}
				if (index != -1 && fIncludePathList.getTable().getItemCount() > index)
					fIncludePathList.getTable().select(index);
				else if (fIncludePathList.getTable().getItemCount() > 0)
					fIncludePathList.getTable().select(fIncludePathList.getTable().getItemCount() - 1);
				updateModelFromUI();
				}
			break;
			}
		case 1091:
			{
			// move include path up
			int index = fIncludePathList.getTable().getSelectionIndex();
			if (index != -1 && index > 0)
				{
				// The row is removed and reinserted one slot higher. For example, a, b, c with
				// index 2 becomes a, c, b with index 1 selected.
				String ref = fIncludePathList.getTable().getItem(index).getText();
				fIncludePathList.getTable().remove(index);
				--index;
				TableItem item = new TableItem(fIncludePathList.getTable(), SWT.NONE, index);
				item.setText(0, ref);
				fIncludePathList.getTable().select(index);
				updateModelFromUI();
				}
			break;
			}
		case 1092:
			{
			// move include path down
			int index = fIncludePathList.getTable().getSelectionIndex();
			if (index != -1 && index < fIncludePathList.getTable().getItemCount() - 1)
				{
				// The row is removed and reinserted one slot lower. For example, a, b, c with
				// index 0 becomes b, a, c with index 1 selected.
				String ref = fIncludePathList.getTable().getItem(index).getText();
				fIncludePathList.getTable().remove(index);
				++index;
				TableItem item = new TableItem(fIncludePathList.getTable(), SWT.NONE, index);
				item.setText(0, ref);
				fIncludePathList.getTable().select(index);
				updateModelFromUI();
				}
			break;
			}
		case 1093:
			{
			// clear overridden include paths
			String selectedSpec = getSelectedBuildSpec();
			if (selectedSpec != null && selectedSpec.length() != 0 && !selectedSpec.equals(fNone))
				{
				// Stores null for the spec's include list and then rebuilds the table from
				// whatever fetchBuildInclude now returns for that spec.
				getBuildInfo().putBuildInclude(selectedSpec, null);
				updateUIFromModel();
				}
			break;
			}
		default :
			{
			break;
			}
		}
	}

/**
 * An empty root skips all checks and passes. A non-empty root first has its string variables
 * substituted; a substitution failure keeps the raw text. It is then expanded for the project
 * platform and must be absolute, must not be an existing non-directory, and, outside the
 * preference context, must not lie inside the project location. A path that does not exist yet
 * passes. Each failure sets its own message, marks the page invalid and returns false.
 */
private boolean checkRedirectionRootDir(String dir)
	{
	String root = dir;
	if (root.length() > 0)
		{
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			root = manager.performStringSubstitution(root);
		} catch (CoreException e) {
			// ignore - we were only trying to expand eclipse variables
		}
		IPath p = new Path(WindUtils.expandPath(getProjectPlatform(), root));
		if ( !p.isAbsolute() )
			{
			setErrorMessage(Messages.WRBuildPropertyTab_Redirection_root_not_absolute);
			setValid(false);
			return false;
			}
		File realFile = p.toFile();
		if (realFile.exists() && !realFile.isDirectory())
			{
			setErrorMessage(Messages.WRBuildPropertyTab_Redirection_root_not_directory);
			setValid(false);
			return false;
			}
		if (!isPreferenceBuildProps())
			{
			// Needs a resource, since getResource() is dereferenced whenever this is not the
			// preference context.
			IPath projectLoc = getResource().getProject().getLocation();
			// isPrefixOf also matches equal paths, so with the project at /ws/p both /ws/p and
			// /ws/p/out are rejected, while /ws/q passes.
			if (projectLoc.isPrefixOf(p))
				{
				setErrorMessage(Messages.WRBuildPropertyTab_Redirection_root_underneath_project);
				setValid(false);
				return false;
				}
			}
		}
	// Reached when the root is empty or passes every check; clears any earlier error and marks the
	// page valid.
	setErrorMessage(null);
	setValid(true);
	return true;
	}
}
