/*
 * Lets the user edit a build target's content list. A workspace tree on the left shows projects,
 * folders, object files and passable targets from compatible projects, and a table on the right
 * shows the wizard's current content list. The Add, Add Container, Remove, Up, Down and Toggle
 * Recursion buttons change the list held by the wizard (fWizard.getCurrentContent()), then bring
 * the table, the bold highlighting and the button states back in line with it. createControl must
 * run before setVisible. setVisible recomputes fbNeedObjects and fbNeedTargets before it gives the
 * tree its input, because the content provider reads those flags. The show-all-projects preference
 * and a working-set filter decide which projects the tree offers.
 */
package com.belretec.pb.ui.wizards.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.api.project.WRResourceTreeManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.internal.WRResourceImageDescriptor;
import com.belretec.pb.ui.internal.WRTargetCentricContentsValidator;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.project.WRWizardPage;
import com.belretec.ui.navigator.content.WRDecoratingLabelProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ResourceWorkingSetFilter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class WRTargetCentricContentManipulationPage extends WRWizardPage {
	
	/**
	 * Preference key for the show-all-projects checkbox. The constructor reads it and the checkbox
	 * listener in createFilterGroup writes it, so the choice carries over to later openings of the
	 * page.
	 */
	private static final String KEY_ShowAllProjects		= "WRTargetCentricContentManipulationPage.showallprojects"; //$NON-NLS-1$
	
	/**
	 * Button ids. createButton stores them as widget data, and buttonPressed switches on them, so
	 * the values only need to differ from one another.
	 */
	private static final int ADD_TGT_CONTENT_ID				= 1025;
	private static final int ADD_CONTAINER_TGT_CONTENT_ID		= 1026;
	private static final int UP_TGT_CONTENT_ID					= 1027;
	private static final int DOWN_TGT_CONTENT_ID				= 1028;
	private static final int REMOVE_TGT_CONTENT_ID				= 1029;
	private static final int TOGGLE_RECURSIVE_TGT_CONTENT_ID	= 1030;
	private static final int EXPAND_ALL_ID						= 1031;
	private static final int COLLAPSE_ALL_ID					= 1032;
	
	// --- private classes ---------------------------------------------------
	private class TargetCentricContentLabelProvider extends WRDecoratingLabelProvider {

		/**
		 * Bold copy of the system font. This provider creates it once and disposes of it in
		 * dispose(). It stays null when the system font reports no FontData.
		 */
		private Font fBoldFont								= null;
		// contains list of resources
		// OR fully qualified path of targets
		// which are included as Contents:
		private ArrayList<Object> fResourceContent			= null;
		
		/**
		 * Builds the bold font and fills the membership list before the tree paints, so getFont
		 * can answer correctly from the first paint.
		 */
		public TargetCentricContentLabelProvider(ILabelProvider labelProvider, ILabelDecorator decorator) {
			super(labelProvider, decorator);
			
			// Get Bold font only once; re-using it for all target nodes:
			Font defaultFont = Display.getDefault().getSystemFont();
	        FontData[] fds = defaultFont.getFontData();

	        // initialize bold font
	        if (fds.length > 0)
	        {
	            // Only the first FontData entry is used. Its name and height are copied so the
	            // bold font matches the size of the normal tree font.
	            String name = fds[0].getName();
	            int height = fds[0].getHeight();
	            int style = 0;            
	            style = SWT.BOLD;            
	            // Created on Display.getCurrent(), which SWT only provides on the UI thread, so
	            // this provider must be built there.
	            fBoldFont = new Font(Display.getCurrent(), name, height, style);
	        }

	        // initialize all resources which are included as contents:
	        fResourceContent = new ArrayList<Object>();
	        updateResourceContent();
		}

		/**
		 * Releases the font this provider created before delegating disposal to the superclass.
		 */
		public void dispose() {
			// dispose
			fBoldFont.dispose();
			fBoldFont = null;
			
			super.dispose();
		}

		/**
		 * Rebuilds the membership list from the wizard's current content list. It must be called
		 * after each change to that list, or the bold nodes in the tree will no longer match the
		 * table. Target references are stored as their element name string, not as a resource,
		 * because getFont matches target nodes by a path string. Null entries and elements without
		 * a resource add nothing.
		 */
		public void updateResourceContent() {
			fResourceContent.clear();
			
			// initialize all resources which are included as contents:
	        Iterator<IWRBuildTargetElement> itContent = fWizard.getCurrentContent().iterator();
	        while (itContent.hasNext()) {
	        	IWRBuildTargetElement elem = itContent.next();
	        	if (elem == null)
	        		continue;
	        	if (elem instanceof IWRBuildTargetElement.IWRBuildTargetReference) {
	        		// add name of target reference
	        		fResourceContent.add(elem.getElementName());
	        		continue;
	        	}
	        	IResource res = elem.getResource();
	        	if (res != null)
	        		fResourceContent.add(res);
	        }
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.LabelProvider#getFont(java.lang.Object)
		 */
		public Font getFont(Object element) {
			if (element != null) {
				// Resource nodes in the tree match by equality against the IResource entries.
				if (fResourceContent.contains(element))
					return fBoldFont;
				
				if (element instanceof WRBuildTargetNode) {
					IWRBuildTargetElement tgt = ((WRBuildTargetNode) element).getWRBuildTargetElement();
					// Builds the same string that getTargetContentToAdd stores for a reference.
					// For example, a target "lib.a" in project "/proj" gives "/proj/lib.a", so a
					// target added to the content is shown in bold.
					if (fResourceContent.contains(
							 tgt.getProject().getFullPath().append(tgt.getElementName()).toString()))
						return fBoldFont;
				}
			}
			// Anything that is not content falls back to the decorated default font.
			return super.getFont(element);
		}		
	};	
	
	private class TargetCentricContentProvider implements ITreeContentProvider {
		/**
		 * Project type and platform of the project being edited, read once at construction.
		 * fWizard must therefore already be set; createControl assigns it before it creates this
		 * provider.
		 */
		private String fRootType;
		private IWRInstallRegistry.IWRPlatform fRootPlatform; // type and version
		
		public TargetCentricContentProvider() {
			// get type of root project:
			fRootType = WRProjectPropertyManager.getInstance().getProjectType(fWizard.getResource().getProject());
			fRootPlatform = WRProjectPropertyManager.getInstance().getPlatform(fWizard.getResource().getProject());
		}
		
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Answers four kinds of parent. The workspace root yields projects. A project or folder
		 * yields an optional target root node plus filtered files and folders. A target root node
		 * yields passable targets. Anything else yields an empty array.
		 */
		public Object[] getChildren(Object parentElement) {
			ArrayList<Object> children = new ArrayList<Object>();
			
            if (parentElement instanceof IWorkspaceRoot) {
            	
            	// With show-all enabled, every open project is listed, and closed projects are
            	// left out. Otherwise only the wizard's own project is shown.
            	if (fbShowAllProjects) {
                	// get all open projects in workspace:
                	ArrayList<IProject> openProjects = new ArrayList<IProject>();
                	List<IResource> projects = WRResourceTreeManager.getInstance().getChildren(ResourcesPlugin.getWorkspace().getRoot());
                	Iterator<IResource> itProj = projects.iterator();
                	while (itProj.hasNext()) {
                		IProject project = (IProject) itProj.next();
                		if (project.isOpen())
                			openProjects.add(project);
                	}
                	return openProjects.toArray();
	            }
                
                // Note: add itself so that a project can contain targets that it
                // can reference!
                return new Object[] { fWizard.getResource().getProject() };
            }

            if ((parentElement instanceof org.eclipse.core.resources.IProject) ||
            	(parentElement instanceof org.eclipse.core.resources.IFolder)) {
            	
            	IContainer parent = (IContainer) parentElement;

            	// A closed project produces no children, so it shows as a leaf.
            	if (parent.getProject().isOpen()) {
            		// add contents of folder
            		IWRBuild bld = WRBuildManager.getInstance().getBuild(parent.getProject());
            		
            		// fbNeedTargets is true only when the selected tool's command uses %Libraries%
            		// and the page owner did not suppress targets; see
            		// updateNeedTargetsAndObjects.
            		if (bld != null && fbNeedTargets) {
                		// may show targets in current project:
                		boolean prjMatch = false;

                		// platform and type of the project:
                		IWRInstallRegistry.IWRPlatform prjPlatform = WRProjectPropertyManager.getInstance().getPlatform(parent.getProject());
                		String prjType = WRProjectPropertyManager.getInstance().getProjectType(parent.getProject());

                		// Platforms are compared by reference. If both are null the test passes,
                		// but then only an identical project type can match, because the
                		// cross-type lookup below needs a root platform.
                		if (fRootPlatform == prjPlatform) {
                			// Also requires the candidate project to have a type and managed build
                			// support, queried here with an empty string.
                			if (prjType != null && bld.isManagedBuildSupportEnabled("")) { //$NON-NLS-1$
                            	// get type of referenced target's project:
                        		if (fRootType.equals(prjType))
                        			prjMatch = true;
                        		else {
                        			if (fRootPlatform != null) {
                        				// check if the source project's platform supports adding
                        				// inter-target references between the two types:
                            			String platformSubType = fRootPlatform.getSubType();
                            			WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance().getPlatformType(platformSubType);
                            			if (platformType != null)
                            				prjMatch = platformType.canAddTargetReferences(fRootType, prjType);                				
                        			}
                        		}
                			}                			
                		}
                		
                		if (prjMatch) {
	                		// Only a project gets a target root node; a matching folder does not.
	                		if (parent instanceof IProject)
	                			children.add(new WRBuildTargetRootNode((IProject) parent));
                		}
            		}

	            	// Filters the container's children. Files are kept only when objects are
	            	// needed and the name ends in a cached suffix. Folders are kept unless they
	            	// are redirection directories. Other resources are dropped.
	            	List<IResource> folderChildren = WRResourceTreeManager.getInstance().getChildren(parent);
					for (int iElem=0; iElem < folderChildren.size(); iElem++) {
	                    IResource res = folderChildren.get(iElem);
						// When fbNeedObjects is false, a file falls into the else branch, fails
						// the IFolder test and is dropped, so no files show at all.
						if (res instanceof IFile && fbNeedObjects) {
							// show object files only if the currently
							// selected build tool at least expects
							// object lists:							
							String name = res.getName();
							// The suffixes come from calculateObjectSignatures with '*' removed.
							// For example, the signature "*.o" becomes ".o", so "main.o" is listed
							// and "main.c" is not.
							for (int i=0; i < fObjectBuildToolSignatures.size(); i++) {
								String suffix = fObjectBuildToolSignatures.get(i);
								if (name.endsWith(suffix)) {
									children.add(res);
									break;
								}
							}
						}
						else
							if (res instanceof IFolder) {
								// do not show project redirection directories as separate folders inside manage build components
								if (WRBuildManager.getInstance().isRedirectionDirectory((IFolder) res))
									continue;
	                    		children.add(res);
	                    		continue;
	                    	}
	                }
            	}
            	
            	return children.toArray();
            }

            // Children of a target root node are the targets of that project, filtered so that
            // only usable references remain.
            if (parentElement instanceof WRBuildTargetRootNode) {
				WRBuildTargetRootNode root = (WRBuildTargetRootNode) parentElement;
            	ArrayList<WRBuildTargetElementNode> targets = new ArrayList<WRBuildTargetElementNode>();
            	// The root node computes its own target children and is passed null here.
            	Object tgts[] = ((WRBuildTargetRootNode) parentElement).getChildren(null);
            	for (int iTgt=0; iTgt<tgts.length; iTgt++) {
            		WRBuildTargetElementNode node = (WRBuildTargetElementNode) tgts[iTgt];
            		
            		// Skips the target being edited when it shows up in its own project, so a
            		// target cannot be offered as content of itself.
            		if (root.getProject().equals(fWizard.getResource().getProject()) &&
            			node.getWRBuildTargetElement().getElementName().equals(fWizard.getTargetName()))
                		continue; // skip target in current project being added to itself
            		
            		String buildTool = node.getWRBuildTargetElement().getBuildToolName();
                	// A target with no build tool name, or whose tool is missing or not passable,
                	// is left out.
                	if (buildTool != null && buildTool.length() > 0) {
                		IWRBuildInterfaces.IBuildTool tgtTool = node.getWRBuild().getBuildInfo().fetchBuildTool(buildTool);
                		if (tgtTool != null && tgtTool.isTargetPassAble())
                			targets.add(node);
                	}
            	}                	
            	return targets.toArray();
            }            

            return children.toArray();
		}

		/**
		 * Only resources report a parent. Target root and target nodes return null, so tree
		 * operations that walk up from them stop there.
		 */
		public Object getParent(Object element) {
			IResource nodeElement = null;
			if (element instanceof IResource)
				nodeElement = (IResource) element;
			
			if (nodeElement != null)
				return nodeElement.getParent();
			
			return null;
		}

		/**
		 * Computes the full child list just to test whether it is empty, so the cost grows with
		 * the number of children.
		 */
		public boolean hasChildren(Object element) {
			// We have to check if there are any children, otherwise we can't show
			// the [+] decorator in the tree viewer.
			// This however will not scale to say an indefinite number of objects --
			// just wait for the root to expand for a few seconds...
			// Possibly we could clear the hasChildren attribute after TreeViewer has
			// been exapanded the first time for a subtree. TreeViewer won't ask again
			// for sub nodes via hasChildren then.
			Object children[] = getChildren(element);
			if (children.length > 0)
				return true;

			return false;
		}

		/**
		 * With the workspace root as input, the top level is the list of projects built in
		 * getChildren.
		 */
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}		
	};	
	
	// --- members -----------------------------------------------------------
	
	public TreeViewer fTreeViewer;
	/**
	 * Created in createControl. buttonPressed uses it to refresh the bold set after the list
	 * changes.
	 */
	private TargetCentricContentLabelProvider fLabelProvider;
	/**
	 * Row i's data is element i of the wizard's current content list. Up, Down and Toggle rely on
	 * this match between table positions and list indexes.
	 */
	public TableViewer fContentsList;
	private Button fAdd;
	private Button fAddContainer;
	private Button fUp;
	private Button fDown;
	private Button fRemove;
	private Button fToggleRecursive;
	
	/**
	 * Assigned in createControl only when the owning wizard implements
	 * IBuildTargetCentricSettingsProvider. Until then it is null.
	 */
	public IBuildTargetCentricSettingsProvider fWizard = null;	
	/**
	 * File-name suffixes of object build tools, with '*' stripped. It stays null when the edited
	 * project has no build.
	 */
	public ArrayList<String> fObjectBuildToolSignatures;
	/**
	 * Recomputed each time the page is shown. Both are read by the tree's content provider.
	 */
	public boolean fbNeedObjects;
	public boolean fbNeedTargets;
	/**
	 * When true, updateNeedTargetsAndObjects forces fbNeedTargets to false, so no target root
	 * nodes appear in the tree.
	 */
	private boolean fbSuppressTargets; // initialized from value passed
										// on creation of page.	
	
	// working sets
	public boolean fbShowAllProjects;
	public Label fDescWorkingSet;
	public Combo fWorkingSetCombo;
	/**
	 * Tree filter. With no working set selected it passes every element.
	 */
	public ResourceWorkingSetFilter fWorkingSetFilter = new ResourceWorkingSetFilter();
	
	/**
	 * Constructor for TargetCentricContentManipulationPage.
	 */
	protected WRTargetCentricContentManipulationPage(String pageName, boolean bSuppressTargets) {
		// fWizard stays null until createControl looks up the owning wizard.
		super(pageName);
				
		fWizard = null;
		fbSuppressTargets = bSuppressTargets;
		
		// working sets
		IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
		// Restores the last show-all choice, so the tree and filter controls start in the state
		// the user left them.
		fbShowAllProjects = store.getBoolean(KEY_ShowAllProjects);
	}
		
	public void createControl(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);

		// Three columns: the tree, the button column and the table. The rows are the filter group
		// plus a two-cell filler, then the three headings, then the tree, buttons and table, and
		// finally the expand/collapse buttons plus a filler.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData (new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		
		IWizard wizard = getWizard();

		// only build the page for a target-centric settings provider
		if (!(wizard instanceof IBuildTargetCentricSettingsProvider))
			return;
		
		// Must be set before calculateObjectSignatures and the content provider run, because both
		// read the wizard.
		fWizard = (IBuildTargetCentricSettingsProvider) wizard;

		// working sets
		createFilterGroup(composite);
		
		Label filler = new Label(composite, SWT.NONE);
		GridData gdFiller = new GridData(GridData.FILL_HORIZONTAL);
		gdFiller.horizontalSpan = 2;
		filler.setLayoutData(gdFiller);

		// cache signatures of all object build tools:
		calculateObjectSignatures();
		
		Label workspace = new Label(composite, SWT.NONE);
		workspace.setText(Messages.WRTargetCentricContentManipulationPage_Workspace_label);
		new Label(composite, SWT.NONE);
		
		Label content = new Label(composite, SWT.NONE);
		content.setText(Messages.WRTargetCentricContentManipulationPage_Content_label);		
		
		// source project selection
		fTreeViewer = new TreeViewer(composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// Hash lookup makes the viewer find items by the elements' equals and hashCode.
		fTreeViewer.setUseHashlookup(true);
		fTreeViewer.addFilter(fWorkingSetFilter);
		{
			GridData gdProjectTree = new GridData(GridData.GRAB_HORIZONTAL |  GridData.FILL_BOTH);
			gdProjectTree.widthHint = 280;
			gdProjectTree.heightHint = 300;
			fTreeViewer.getControl().setLayoutData(gdProjectTree);
		}
		fTreeViewer.setContentProvider(new TargetCentricContentProvider());
		fLabelProvider = new TargetCentricContentLabelProvider(new WorkbenchLabelProvider(),
																   PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
		fTreeViewer.setLabelProvider(fLabelProvider);		
		fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				enableButtons();
			}
		});
		// A double-click adds the element through the same path as the Add button, except for
		// target root nodes.
		fTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent e) {
                IStructuredSelection s = (IStructuredSelection) e.getSelection();
                // Only double-clicks on a single element add anything; a multi-selection is
                // ignored.
                if (s.size() == 1) {
                    Object o = getSelection().getFirstElement();
                    if (o instanceof WRBuildTargetRootNode)
                    {
                    	// do not add a whole project with double click
                    }            	
                    else
                    	buttonPressed(ADD_TGT_CONTENT_ID);
                }
            }
        });
		
        // add/remove buttons
		Composite buttonGroup = new Composite(composite, SWT.NONE);
		GridLayout buttonGroupLayout = new GridLayout();
		buttonGroupLayout.marginHeight = 0;
		buttonGroupLayout.marginWidth = 0;
		buttonGroup.setLayout(buttonGroupLayout);
		// we only want the buttons to take the amount of horizontal
		// space they need, not the space available:
		buttonGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		
		fAdd = createButton(buttonGroup, SWT.PUSH, ADD_TGT_CONTENT_ID, Messages.WRTargetCentricContentManipulationPage_Add_content);
		{
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			fAdd.setLayoutData(gd);
		}
		
		fAddContainer = createButton(buttonGroup, SWT.PUSH, ADD_CONTAINER_TGT_CONTENT_ID, Messages.WRTargetCentricContentManipulationPage_Add_container);
		{			  
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			fAddContainer.setLayoutData(gd);
		}
        
		Label sep = new Label(buttonGroup, SWT.NONE);
		{			  
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			sep.setLayoutData(gd);
		}
		
		fRemove = createButton(buttonGroup, SWT.PUSH, REMOVE_TGT_CONTENT_ID, Messages.WRTargetCentricContentManipulationPage_Remove);
		{			  
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			fRemove.setLayoutData(gd);
		}
		
		fToggleRecursive = createButton(buttonGroup, SWT.PUSH, TOGGLE_RECURSIVE_TGT_CONTENT_ID, Messages.WRTargetCentricContentManipulationPage_Toggle_Recursion);
		{			  
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			fToggleRecursive.setLayoutData(gd);
		}
			
		fUp = createButton(buttonGroup, SWT.PUSH, UP_TGT_CONTENT_ID, Messages.WRTargetCentricContentManipulationPage_Up);
		{			  
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			fUp.setLayoutData(gd);
		}
		
		fDown = createButton(buttonGroup, SWT.PUSH, DOWN_TGT_CONTENT_ID, Messages.WRTargetCentricContentManipulationPage_Down);
		{			 
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			fDown.setLayoutData(gd);
		}		
		
		fContentsList = new TableViewer(composite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		{ // create columns -- first column shows the image
			TableColumn image = new TableColumn(fContentsList.getTable(), SWT.CENTER, 0);
			image.setResizable(false);
			TableColumn name = new TableColumn(fContentsList.getTable(), SWT.LEFT, 1);
			name.setText(Messages.WRBuildPropertyTab_ColumnName);
			TableColumn path = new TableColumn(fContentsList.getTable(), SWT.LEFT, 2);
			path.setText(Messages.WRBuildPropertyTab_ColumnPath);

			// set table layout
			TableLayout globalLayout = new TableLayout();								
			// The image column is fixed at the icon width plus 4 pixels. For example, a 16-pixel
			// icon gives 20 pixels.
			int with = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFile).getBounds().width;
			globalLayout.addColumnData(new ColumnPixelData(with+4, false));
			// Name and path share the remaining width at 30:60, with minimums of 40 and 80 pixels.
			globalLayout.addColumnData(new ColumnWeightData(30, 40));
			globalLayout.addColumnData(new ColumnWeightData(60, 80));
			fContentsList.getTable().setLayout(globalLayout); 
		}

		fContentsList.getTable().setLinesVisible(true);
		fContentsList.getTable().setHeaderVisible(true);
		fContentsList.setUseHashlookup(true);
		fContentsList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Ignores selection events while the table is hidden.
				if (fContentsList.getTable().isVisible())
					enableButtons();
			}
		});		
		fContentsList.getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Character 127 is Delete. A stateMask of 0 means the key was pressed without
				// modifiers, so Shift+Delete and similar do nothing.
				if (event.character == 127				// Delete key
					&& event.stateMask == 0				
					&& !fContentsList.getSelection().isEmpty()) {
					buttonPressed(REMOVE_TGT_CONTENT_ID);
				}
			}
		});
		
		GridData contentsListData = new GridData(GridData.FILL_BOTH);
		{
			contentsListData.widthHint = 280;
			contentsListData.heightHint = 300;
			fContentsList.getTable().setLayoutData(contentsListData);
		}
		
		Composite buttons = new Composite(composite, SWT.NONE);
		{
			GridLayout layoutButtons = new GridLayout(2, true);
			layoutButtons.marginWidth = 0;
			layoutButtons.marginHeight = 0;
			buttons.setLayout(layoutButtons);
			GridData gdButtons = new GridData(GridData.HORIZONTAL_ALIGN_END);
			buttons.setLayoutData(gdButtons);
			
			Button expandAll = createButton(buttons, SWT.PUSH, EXPAND_ALL_ID, Messages.WRTargetCentricContentManipulationPage_ExpandAll);
			{			  
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				expandAll.setLayoutData(gd);
			}

			Button collapseAll = createButton(buttons, SWT.PUSH, COLLAPSE_ALL_ID, Messages.WRTargetCentricContentManipulationPage_CollapseAll);
			{			  
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				collapseAll.setLayoutData(gd);
			}			
		}
		
		// working sets
		filler = new Label(composite, SWT.NONE);
		gdFiller = new GridData(GridData.FILL_HORIZONTAL);
		gdFiller.horizontalSpan = 2;
		filler.setLayoutData(gdFiller);
		
		// add contents of target to contents list:
		showTargetContents();
		
		setControl(composite);

		// check for read-only settings storage or target
		if (WRResourcePropertyManager.getInstance().isSaveLocationReadOnly(fWizard.getResource()))
		{
			// disallow editing
			setErrorMessage(Messages.WRTargetCentricContentManipulationPage_Attributes_are_readonly);
			setPageComplete(false);
		}
		
		Dialog.applyDialogFont(composite);
	}

	/**
	 * The checkbox stores the show-all preference, refreshes the tree and enables the working-set
	 * label and combo. Unchecking it also resets the combo to the no-working-set entry and clears
	 * the filter.
	 */
	private void createFilterGroup(Composite composite) {
		Group filterGroup = new Group(composite, SWT.NONE);
		filterGroup.setText(Messages.WRTargetCentricContentManipulationPage_filter_group);
		filterGroup.setLayout(new GridLayout(2, false));
		filterGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		final Button showAllProjectsButton = new Button(filterGroup, SWT.CHECK);
		showAllProjectsButton.setText(Messages.WRTargetCentricContentManipulationPage_showAllProjects);
		showAllProjectsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Ignores events from a hidden checkbox.
				if (event.getSource() instanceof Button) {
					if (((Button) event.getSource()).isVisible()) {
						fbShowAllProjects = showAllProjectsButton.getSelection();
						IPreferenceStore store = UIProjectBuildPlugin.getDefault().getPreferenceStore();
						store.setValue(KEY_ShowAllProjects, fbShowAllProjects);
						
						// refresh treeview if currently shown
						if (fTreeViewer != null && fTreeViewer.getTree().isVisible())
							fTreeViewer.refresh();
						
						// update enabled state of controls depending on this setting
						if (fDescWorkingSet != null && fDescWorkingSet.isVisible() && !fDescWorkingSet.isDisposed())  
							fDescWorkingSet.setEnabled(fbShowAllProjects);
						if (fWorkingSetCombo != null && fWorkingSetCombo.isVisible() && !fWorkingSetCombo.isDisposed())  { 
							fWorkingSetCombo.setEnabled(fbShowAllProjects);
							// reset working set selection
							fWorkingSetCombo.select(0);
							setWorkingSet(null);
						}
					}
				}
			}			
		});
		showAllProjectsButton.setSelection(fbShowAllProjects);
		GridData gdShowAllBtn = new GridData(GridData.FILL_HORIZONTAL);
		gdShowAllBtn.horizontalSpan = 2;
		showAllProjectsButton.setLayoutData(gdShowAllBtn);

		fDescWorkingSet = new Label(filterGroup, SWT.NONE);
		fDescWorkingSet.setText(Messages.WRTargetCentricContentManipulationPage_WorkingSet);
		fDescWorkingSet.setEnabled(fbShowAllProjects);
		
		fWorkingSetCombo = new Combo(filterGroup, SWT.READ_ONLY);
		GridData toolData = new GridData(GridData.FILL_HORIZONTAL);
		{
			toolData.widthHint = 150;
		}
		fWorkingSetCombo.setLayoutData(toolData);
		fWorkingSetCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fWorkingSetCombo.isVisible()) {
					// apply the selected working set:
					String set = fWorkingSetCombo.getText();
					// An empty text or the no-working-set entry clears the filter. Any other text
					// is looked up by name in the workbench's working-set manager.
					if (set != null && set.length() > 0 && !set.equals(Messages.WRTargetCentricContentManipulationPage_NoWorkingSet))
						setWorkingSet(PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSet(set));
					else
						setWorkingSet(null);
				}
			}			
		});
		
		// Added before the real working sets, so it is index 0, the entry the reset logic selects.
		fWorkingSetCombo.add(Messages.WRTargetCentricContentManipulationPage_NoWorkingSet);

		IWorkingSet[] workingSets = PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSets();
		for (int iWS=0; iWS<workingSets.length; iWS++) {
			IWorkingSet set = workingSets[iWS];
			fWorkingSetCombo.add(set.getName());
		}
		fWorkingSetCombo.select(0);
		fWorkingSetCombo.setEnabled(fbShowAllProjects);
	}
	
	/**
	 * Rebuilds every table row from the wizard's list in list order, so row i holds element i. The
	 * previously selected index is kept if it is still in range; otherwise the first row is
	 * selected.
	 */
	private void showTargetContents() {
		List<IWRBuildTargetElement> rawChildren = fWizard.getCurrentContent();
		
		// get index of current selection in table to make sure
		// we re-select something after updating the list
		int index = fContentsList.getTable().getSelectionIndex();

		fContentsList.getTable().removeAll();
		
		// A plain workbench label provider, used only for the file icons of resource-backed
		// content.
		WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();
		
		Iterator<IWRBuildTargetElement> itChildren = rawChildren.iterator();
		while (itChildren.hasNext()) {
			IWRBuildTargetElement child = itChildren.next();
			TableItem item = new TableItem(fContentsList.getTable(), SWT.NONE);
			
			Image baseImage = null;
			Image image = null;
			String desc = null;
			String fullPath = ""; //$NON-NLS-1$
			
			// Three cases: a reference with a resource, a resource-backed file or folder, and an
			// element without a resource, whose element name is treated as a path.
			IResource elem = child.getResource();			
			if (elem != null) {
				if (child instanceof IWRBuildTargetElement.IWRBuildTargetReference) {
					
					// The row name is the last path segment of the reference name. For example,
					// "/proj/lib.a" shows "lib.a" with "/proj/lib.a" in the path column.
					desc		= new Path((new StringBuilder(child.getElementName())).toString()).lastSegment();
					fullPath	= child.getElementName();
					baseImage	= UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildTargetNode);
				}
				else {					
					// Resource-backed rows show the resource name and its workspace full path.
					desc = elem.getName();
					fullPath = (new StringBuilder(elem.getFullPath().toString())).toString();
					
					if (child instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
						
						// label description for content:
						if (((IWRBuildTargetElement.IWRBuildTargetFolder) child).isRecursiveContents())
							desc	   += Messages.WRBuildTargetFolderNode_recursive;
						
						// A folder element backed by a project gets the project icon; any other
						// folder element gets the folder icon.
						if (elem instanceof IProject)
							baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetProject);
						else
							baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFolder);
					}
					else {
						// use the workbench image of the resource
						baseImage = labelProvider.getImage(elem);
					}				
				}
				// The base icon is wrapped in a descriptor built from the element and taken from
				// the plugin's shared image cache. With no base icon, the image cell stays empty.
				if (baseImage != null) {
					WRResourceImageDescriptor imageDesc = new WRResourceImageDescriptor(child, baseImage);
					image = UIProjectBuildPlugin.getDefault().getSharedImage(imageDesc);							
				}
			}
			else {
				// Without a resource, the element name serves as both the path and, through its
				// last segment, the row name.
				desc = new Path((new StringBuilder(child.getElementName())).toString()).lastSegment();
				fullPath = (new StringBuilder(child.getElementName())).toString();
				
				if (child instanceof IWRBuildTargetElement.IWRBuildTargetReference)
					baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_BuildTargetNode);
				else
				if (child instanceof IWRBuildTargetElement.IWRBuildTargetFile)
					baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFile);
				else {
					if (child instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
						
						// has trailing recursive setting
						if (((IWRBuildTargetElement.IWRBuildTargetFolder) child).isRecursiveContents())
							desc	   += Messages.WRBuildTargetFolderNode_recursive;
					}
					// Classifies virtual folder names by their slashes. "cont" has no '/', so its
					// path is cleared and it gets the folder icon. "/proj" has no '/' after its
					// first character, so it gets the project icon. "/proj/dir" gets the folder
					// icon.
					if (fullPath.indexOf('/') == -1)
						fullPath = ""; //$NON-NLS-1$
					if (fullPath.length() > 0 && fullPath.indexOf('/', 1) == -1)
						baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetProject);
					else
						baseImage = UIProjectBuildPlugin.getDefault().getImageRegistry().get(PBImageRegistry.ICON_VirtualBuildTargetFolder);
				}
				WRResourceImageDescriptor imageDesc = new WRResourceImageDescriptor(child, baseImage);
				image = UIProjectBuildPlugin.getDefault().getSharedImage(imageDesc);							
			}			

            // The element is stored as row data so that Remove, Toggle and enableButtons can
            // recover it.
            item.setData(child);
            item.setImage(0, image);
            item.setText(1, desc);
            item.setText(2, fullPath);
		}
		
		// An empty list leaves the table with no selection.
		if (rawChildren.size() > 0) {
			if (index != -1 && index < fContentsList.getTable().getItemCount())
				fContentsList.getTable().select(index);
			else
				fContentsList.getTable().select(0);
		}
	}
	
	
	/**
	 * Enables the buttons depending on current selection.
	 */
	public void enableButtons() {
		// getSelectionIndex is -1 when no row is selected, which disables Remove, Up, Down and
		// Toggle.
		int index = fContentsList.getTable().getSelectionIndex();
		int itemCount = fContentsList.getTable().getItemCount();
		boolean bSingeSelection = fContentsList.getTable().getSelectionCount() == 1;
		boolean bTreeSelection = false;
		
		// enabling of the Add button depends on the selection
		// in the Tree; anything but a target root node can be added:
		Iterator<?> itSel = getSelection().iterator();
		Object elem;
		// Add is enabled as soon as one selected tree element is not a target root node; the loop
		// stops at the first such element.
		while (itSel.hasNext() && !bTreeSelection) {
			elem = itSel.next();
			
			// only enable button if we have anything but a target root node selected:
			bTreeSelection = !(elem instanceof WRBuildTargetRootNode);
		}
		
		fAdd.setEnabled(bTreeSelection);		
		fRemove.setEnabled(itemCount != 0 && index != -1);
		// Up needs a single selected row that is not the first, and Down needs one that is not the
		// last. For example, with 3 rows and row 2 selected, Up is enabled and Down is not, since
		// 2 < 2 fails.
		fUp.setEnabled(bSingeSelection && itemCount != 0 && index > 0 && index < itemCount);
		fDown.setEnabled(bSingeSelection && itemCount != 0 && index >= 0 && index < itemCount-1);
		
		IWRBuildTargetElement.IWRBuildTargetFolder folder = null;
		if (itemCount != 0 && index != -1) {
			// Reads the row at the selection index to see whether it holds a folder element, whose
			// recursion can then be toggled.
			TableItem oldItem = fContentsList.getTable().getItem(index);
			Object data = oldItem.getData();
			if (data instanceof IWRBuildTargetElement.IWRBuildTargetFolder)
				folder = (IWRBuildTargetElement.IWRBuildTargetFolder) data;
		}			
		fToggleRecursive.setEnabled(bSingeSelection && folder != null);
	}	
	
	/**
	 * Stores the id as a boxed Integer in the widget data. The listener unboxes it and passes it
	 * to buttonPressed, ignoring clicks on hidden buttons.
	 */
	private final Button createButton(Composite parent, int type, final int id, String label) {
		Button button = new Button(parent, type);
		button.setData(id);
		button.setText(label);
		button.setFont(parent.getFont());
		
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (event.getSource() instanceof Button) {
					if (((Button) event.getSource()).isVisible())
						buttonPressed((Integer) event.widget.getData());
				}
			}
		});
		
		return button;
	}
	
	/**
	 * Dispatches the button ids and finally marks the page complete exactly when the content list
	 * is non-empty. This also runs after Expand All and Collapse All.
	 */
	public void buttonPressed(int buttonId) {
		
		switch (buttonId) {
		case ADD_TGT_CONTENT_ID: {
			// Process button press resulting in contents being added to list:
			IWRBuildTargetElement parent = fWizard.getTargetElement();
			IWRBuildTargetElement toAdd;
			
			// Get the current selection in tree viewer:
			Iterator<?> itSel = getSelection().iterator();
			while (itSel.hasNext()) {
				// Converts each selected tree element. Types that cannot become content, such as
				// target root nodes, yield null and are skipped.
				toAdd = getTargetContentToAdd(parent, itSel.next());
				if (toAdd != null) {
					// A new validator is built for each element from the current list, so an
					// element added earlier in the same loop counts when later ones are checked.
					WRTargetCentricContentsValidator validator = new WRTargetCentricContentsValidator(fWizard.getCurrentContent());
					// Only the last path segment is validated. For example, "/proj/src/a.c" is
					// checked as "a.c".
					String newName = new Path(toAdd.getElementName()).lastSegment();
					String message = validator.isValid(newName, true);
					if (message == null)
						fWizard.getCurrentContent().add(toAdd);
					else
						MessageDialog.openError(getShell(), Messages.WRTargetCentricContentManipulationPage_Add_Error_title, message);
				}
			}			
			
			// The table, the bold set and the tree are refreshed once after the whole selection is
			// processed; the buttons are then updated against the new table.
			showTargetContents();
			if (fLabelProvider != null) {
				fLabelProvider.updateResourceContent();
				fTreeViewer.refresh();
			}
			enableButtons();			
			break;
		}

		case ADD_CONTAINER_TGT_CONTENT_ID: {
			// The validator makes InputDialog disable OK while the typed name is rejected, so only
			// accepted names reach the list.
			InputDialog dialog = new InputDialog(getShell(), 
											Messages.WRBuildPropertyTab_Add_Container_title,
											Messages.WRBuildPropertyTab_Name_colon, "", //$NON-NLS-1$ 
											new WRTargetCentricContentsValidator(fWizard.getCurrentContent()));
			dialog.open();
			if (dialog.getReturnCode() == Window.OK) {
				String container = dialog.getValue();
				IWRBuildTargetElement parent = fWizard.getTargetElement();
				// The container is created in the project of the target element being edited and
				// appended at the end of the list.
				fWizard.getCurrentContent().add(WRProjectPropertyManager.createBuildTargetContainer(parent.getProject(), parent, container));
				
				showTargetContents();
				if (fLabelProvider != null) { 
					fLabelProvider.updateResourceContent();
					fTreeViewer.refresh();
				}
				enableButtons();
			}
			break;
		}
		case UP_TGT_CONTENT_ID: {
			// Moves one row up by removing it and reinserting it one index earlier, in both the
			// list and the table, so the row-to-index match holds. The row's image and texts are
			// copied instead of rebuilding the whole table.
			int index = fContentsList.getTable().getSelectionIndex();
			if (index == -1 || index <= 0)
				break;
			TableItem oldItem = fContentsList.getTable().getItem(index);
			Object oldData = oldItem.getData();
			Image oldImage = oldItem.getImage(0);
			String oldText = oldItem.getText(1);
			String oldPath = oldItem.getText(2);			
			// For example, moving row 3 removes it and inserts it at 2, which shifts the former
			// row 2 down to 3.
			fContentsList.getTable().remove(index);
			fWizard.getCurrentContent().remove(index);
			index--;
			fWizard.getCurrentContent().add(index, (IWRBuildTargetElement) oldData);
			
			TableItem item = new TableItem(fContentsList.getTable(), SWT.NONE, index);
            item.setData(oldData);
            item.setImage(0, oldImage);
            item.setText(1, oldText);
            item.setText(2, oldPath);            
			
			fContentsList.getTable().select(index);
			enableButtons();
			break;
		}

		case DOWN_TGT_CONTENT_ID: { 
			int index = fContentsList.getTable().getSelectionIndex();
			// The last row cannot move down.
			if (index == -1 || index >= fContentsList.getTable().getItemCount()-1)
				break;
			TableItem oldItem = fContentsList.getTable().getItem(index);
			Object oldData = oldItem.getData();
			Image oldImage = oldItem.getImage(0);
			String oldText = oldItem.getText(1);
			String oldPath = oldItem.getText(2);			
			fContentsList.getTable().remove(index);
			fWizard.getCurrentContent().remove(index);
			// For example, in a 4-row list row 1 is removed, the old row 2 slides to 1, and
			// reinserting at 2 places the moved row after it.
			index++;
			fWizard.getCurrentContent().add(index, (IWRBuildTargetElement) oldData);
			
			TableItem item = new TableItem(fContentsList.getTable(), SWT.NONE, index);
            item.setData(oldData);
            item.setImage(0, oldImage);
            item.setText(1, oldText);
            item.setText(2, oldPath);
            
			fContentsList.getTable().select(index);
			enableButtons();
			break;
		}

		// Removes every selected row. List entries are removed by object equality, and table rows
		// by each item's current position, which changes as earlier rows are removed.
		case REMOVE_TGT_CONTENT_ID: {
			// remove the selected contents from the list:
		    TableItem[] items = fContentsList.getTable().getSelection();
		    if (items == null || items.length == 0)
		        break; // nothing selected
		    // Index of the first selected row, remembered so the same position can be selected
		    // again afterwards.
		    int index = fContentsList.getTable().getSelectionIndex();
		    for (int iItem=0; iItem < items.length; iItem++) {
		        TableItem item = items[iItem];
		        fWizard.getCurrentContent().remove(item.getData());
			    fContentsList.getTable().remove(fContentsList.getTable().indexOf(item));
		    }
		    
		    // try to select the item at the same position
		    // that was selected before deleting:
		    if (index != -1 && fContentsList.getTable().getItemCount() > index)
		        fContentsList.getTable().select(index);
		    else
		        // if that did not work than select the last element:
		        if (fContentsList.getTable().getItemCount() > 0)
		            fContentsList.getTable().select(fContentsList.getTable().getItemCount()-1);
		    
		    if (fLabelProvider != null)
		    {
		        // Removed resources must lose their bold font in the tree.
		        fLabelProvider.updateResourceContent();
		        fTreeViewer.refresh();
		    }
            enableButtons();
			break;
		}

		// Replaces the selected folder element at the same index with a new one whose recursion
		// flag is flipped.
		case TOGGLE_RECURSIVE_TGT_CONTENT_ID: {
			
			// Get current selection for recursion flag:
			int index = fContentsList.getTable().getSelectionIndex();
			if (index == -1 || index >= fContentsList.getTable().getItemCount())
				break;
			
			TableItem item = fContentsList.getTable().getItem(index);
			
			Object data = item.getData();
			if (data instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
				
				IWRBuildTargetElement.IWRBuildTargetFolder folder = (IWRBuildTargetElement.IWRBuildTargetFolder) data;
				
				// replace folder entry in list with a new object
				// that marks opposite to current recursive settings,
				// at the same position
				fWizard.getCurrentContent().remove(index);
				IWRBuildTargetElement.IWRBuildTargetFolder newFolder = WRProjectPropertyManager.createBuildTargetFolder(
																	 folder.getParent(), folder.getResource(), !folder.isRecursiveContents());
				fWizard.getCurrentContent().add(index, newFolder);
				
				// keep selection in list
				fContentsList.getTable().select(index);
				// showTargetContents reads the selection index set just before it, rebuilds the
				// rows and selects that index again, so the toggled row stays selected.
				showTargetContents();
				enableButtons();
			}
			break;
		}

		case EXPAND_ALL_ID: {
			
			fTreeViewer.expandAll();
			break;
		}
		
		case COLLAPSE_ALL_ID: {
			
			fTreeViewer.collapseAll();
			break;
		}
		}
		// Empty content keeps the wizard from moving on from this page.
		setPageComplete(!fWizard.getCurrentContent().isEmpty());
	}

	// caches signatures of all object build tools
	private void calculateObjectSignatures() {
	
		// Runs only from createControl, so the suffixes reflect the build tools present when the
		// page was created.
		if (fWizard.getResource() == null)
			return; // no resource available
		
		IWRBuild bld = WRBuildManager.getInstance().getBuild(fWizard.getResource().getProject());
		if (bld != null) {
	    	IWRBuildInterfaces.IBuildInfo bldInfo = bld.getBuildInfo();
	    			
			// collect signatures of all object tools
			// selected for this configuration:
			fObjectBuildToolSignatures = new ArrayList<String>();
			String buildToolNames[] = bldInfo.keysBuildTool();
			for (int i=0; i < buildToolNames.length; i++) {
				IWRBuildInterfaces.IBuildTool tool = bldInfo.fetchBuildTool(buildToolNames[i]);
				// Only tools flagged as target object tools contribute. Their signatures are split
				// on ';' and every '*' is removed; for example, "*.o;*.obj" yields ".o" and
				// ".obj".
				if (tool.isTargetObject()) {
					StringTokenizer signatures = new StringTokenizer(tool.getSignatures(), ";"); //$NON-NLS-1$
					while (signatures.hasMoreTokens()) {
						String signature = signatures.nextToken();
						fObjectBuildToolSignatures.add(signature.replaceAll("\\*", "")); //$NON-NLS-1$ //$NON-NLS-2$
					}						
				}
			}
		}
	}
		
	/**
	 * Checks the wizard's currently selected tool. If its command for any build spec contains
	 * %Objects%, files are needed; if it contains %Libraries%, targets are needed.
	 */
	private void updateNeedTargetsAndObjects() {
		
		if (fWizard.getResource() == null)
			return; // no resource available
		
		IWRBuild bld = WRBuildManager.getInstance().getBuild(fWizard.getResource().getProject());
		if (bld != null) {
	    	IWRBuildInterfaces.IBuildInfo bldInfo = bld.getBuildInfo();
	    	 
			// Both flags are reset only when a build exists. Without a resource the earlier return
			// leaves them at their previous values.
			fbNeedObjects = false;
			fbNeedTargets = false;
			
			// check for build tools of type library:
			String targetTool = fWizard.getToolName();
			// With no tool selected, both flags stay false, so the tree shows only folders.
			if (targetTool == null || targetTool.length() == 0)
				return;

			IWRBuildInterfaces.IBuildTool buildTool = bldInfo.fetchBuildTool(targetTool);
			if (buildTool != null) {

				// check all configurations if they need objects and/or other libraries:
				String[] specs = bldInfo.getBuildSpec();
				for (int iSpec=0; iSpec < specs.length; iSpec++) {
					// Stops scanning build specs once both placeholders have been found.
					if (fbNeedObjects && fbNeedTargets)
						break;

					String toolCommand = buildTool.fetchCommand(specs[iSpec]);
					if (toolCommand.indexOf("%Objects%") != -1) //$NON-NLS-1$
		       			fbNeedObjects = true;
					if (toolCommand.indexOf("%Libraries%") != -1) //$NON-NLS-1$
		       			fbNeedTargets = true;
				}
			}
			

			// targets are not shown when suppressed by the page owner
			if (fbSuppressTargets && fbNeedTargets)
				fbNeedTargets = false;				
		}
	}
	
	// working sets
	public void setWorkingSet(IWorkingSet workingSet) {

		// Returns without refreshing when the set is unchanged: both null, or equal.
		IWorkingSet oldSet = fWorkingSetFilter.getWorkingSet();
		if (oldSet == null && workingSet == null)
			return;
		if (oldSet != null && workingSet != null)
			if (oldSet.equals(workingSet))
				return;
		
		fWorkingSetFilter.setWorkingSet(workingSet);
		
		if (fTreeViewer != null) {
			// expand all previously expanded nodes again
			Object[] expanded = fTreeViewer.getExpandedElements();
			fTreeViewer.refresh();
			fTreeViewer.setExpandedElements(expanded);

			// reveal selection, if selected
	        ISelection selection= fTreeViewer.getSelection();
	        if (selection != null && !selection.isEmpty()) {
	            if(selection instanceof IStructuredSelection) {
	                IStructuredSelection structuredSelection= (IStructuredSelection)selection;
	                // Scrolls the first selected element into view after filtering.
	                fTreeViewer.reveal(structuredSelection.getFirstElement());
	            }
	        }
		}
	}
	
	/**
	 * Maps a tree element to a new content element under the given parent. A file becomes a file
	 * element. A folder or project becomes a recursive folder element. A target node becomes a
	 * reference named "projectFullPath/elementName", the same string getFont compares against. Any
	 * other element yields null.
	 */
	private IWRBuildTargetElement getTargetContentToAdd(IWRBuildTargetElement parent, Object item) {
	
		IWRBuildTargetElement newItem = null;

		if (item instanceof IFile)
			newItem = WRProjectPropertyManager.createBuildTargetFile(parent, (IResource) item);
		else
			if (item instanceof IFolder || item instanceof IProject)
				newItem = WRProjectPropertyManager.createBuildTargetFolder(parent, (IResource) item, true);
			else
				if (item instanceof WRBuildTargetNode) {
					IWRBuildTargetElement tgt = ((WRBuildTargetNode) item).getWRBuildTargetElement();
					newItem = WRProjectPropertyManager.createBuildTargetReference(parent,
									   tgt.getProject().getFullPath().append(tgt.getElementName()).toString());
				}
		
		return newItem;
	}
	
	public void setVisible(boolean visible) {
		
		if (visible) {
			// The description names the element being edited, inserted into the message pattern.
			setDescription(MessageFormat.format(
					Messages.WRTargetCentricContentManipulationPage_Description, new Object[] {fWizard.getElementName()}));			
			
			// Must run before setInput, because the content provider reads fbNeedObjects and
			// fbNeedTargets while the tree is built.
			updateNeedTargetsAndObjects();
			
			// init tree view:
			ISelection previousSelection = fTreeViewer.getSelection();
			fTreeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
			// Level 2 opens the workspace root so that the projects and their immediate children
			// are visible.
			fTreeViewer.expandToLevel(2);
			
			// keep previous selection if a working set is selected:
			if (fWorkingSetFilter.getWorkingSet() != null)
				fTreeViewer.setSelection(previousSelection);
			else		
				fTreeViewer.setSelection(new StructuredSelection(fWizard.getResource().getProject()));

			// On showing, the page is complete only with non-empty content. On hiding, it is
			// marked complete so it does not block the wizard.
			setPageComplete(!fWizard.getCurrentContent().isEmpty());
		}
		else
			setPageComplete(true);
		
		// Focus goes to the Add button because it exists whatever is selected.
		super.setVisible(visible);
		
		// set focus to control that is always present
		// i.e. irrespective of selection type:
		fAdd.setFocus();
	}
	
	/**
	 * Helper method to determine the current list of selected nodes in the tree
	 */
	public IStructuredSelection getSelection()
	{
		// The tree viewer's selection is cast to a structured selection, which is what
		// enableButtons, buttonPressed and the double-click listener iterate over.
		return (IStructuredSelection) fTreeViewer.getSelection();
	}	
}
