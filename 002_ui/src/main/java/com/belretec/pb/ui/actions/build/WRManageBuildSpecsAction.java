package com.belretec.pb.ui.actions.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.navigator.content.WRDecoratingLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The viewer-based action to launch the manager for the build specs provided by
 * projects in the workspace.
 */
public class WRManageBuildSpecsAction extends SelectionListenerAction {

	/**
	 * The content provider for the project tree.
	 */
	private static class WRProjectTreeContentProvider implements
			ITreeContentProvider {

		/**
		 * The tree input is the workspace root, so top-level elements are the root projects,
		 * filtered the same way as any other level.
		 */
		public Object[] getElements(Object element) {
			return getChildren(element);
		}

		/**
		 * Only resources have a parent; any other element yields null, which the viewer treats as
		 * a top-level item.
		 */
		public Object getParent(Object element) {
			IResource parent = null;
			if (element instanceof IResource) {
				parent = (IResource) element;
			}
			return parent != null ? parent.getParent() : null;
		}

		public Object[] getChildren(Object element) {
			List<IProject> children = null;
			// Elements are always resources here: the input is the workspace root and every child
			// returned is a project. Any other resource type gets no children.
			IResource parent = (IResource) element;
			if (parent instanceof IWorkspaceRoot) {
				children = WRProjectStructureManager.getInstance()
						.getRootProjects();
			} else if (parent instanceof IProject) {
				children = WRProjectStructureManager.getInstance()
						.getSubProjects((IProject) parent);
			}
			// Null and empty sub-project lists both give an empty array, so the viewer never
			// receives null.
			if (children == null || 0 == children.size()) {
				return new Object[0];
			} else {
				// process the list to delete all elements that do not have a
				// valid build spec
				List<IProject> filteredChildren = new ArrayList<IProject>();
				// A child stays visible if it or any descendant has a usable build spec. This lets
				// a container project with no specs of its own still lead to the projects that
				// have them.
				for (IProject child : children) {
					if (recursivelyCheckProject(child)) {
						filteredChildren.add(child);
					}
				}
				return filteredChildren.toArray();
			}
		}

		/**
		 * This walks the whole subtree through recursivelyCheckProject, so the cost grows with the
		 * depth and width of the project hierarchy.
		 */
		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}

		public void dispose() {
			// nothing to do
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do
		}

		/**
		 * Checks recursively if the given project or one of its sub-projects
		 * is a build-enabled project with the core nature and has at least one
		 * build specification available.
		 */
		protected boolean recursivelyCheckProject(IProject project) {
			// A CoreException, for example from a closed project whose natures cannot be read, is
			// swallowed. The check then falls through to the sub-projects instead of hiding the
			// whole branch.
			try {
				if (project.hasNature("com.belretec.ide.core.wrcorenature")) { //$NON-NLS-1$
					IWRBuild build = WRBuildManager.getInstance().getBuild(
							project);
					// Build support must be enabled for the empty spec name, which the rest of
					// this class also uses as the project-wide check, and build info must be
					// present before the specs are read.
					if (build != null
							&& build
									.isBuildSupportEnabled("") //$NON-NLS-1$
							&& build.getBuildInfo() != null) {
						String[] specs = build.getBuildInfo().getBuildSpec();
						// An empty or null spec array does not qualify the project itself; only
						// its descendants can still make it visible.
						if (specs != null && specs.length != 0) {
							return true;
						}
					}
				}
			} catch (CoreException e) {
			}
			// This is reached only when the project itself does not qualify. The search stops at
			// the first qualifying descendant.
			List<IProject> projects = WRProjectStructureManager.getInstance()
					.getSubProjects(project);
			for (IProject proj : projects) {
				if (recursivelyCheckProject(proj)) {
					return true;
				}
			}
			return false;
		}

	}
	
	/** 
	 * The label provider for the project tree, extends the <code>WRDecoratingLabelProvider</code>
	 * in order to bold all the projects which are affected on changes from the dialog of this
	 * action.
	 */
	private static class WRProjectTreeLabelProvider extends
			WRDecoratingLabelProvider {

		/**
		 * This is derived from the system font in the constructor. It stays null when the system
		 * font reports no font data.
		 */
		private Font fBoldFont = null;
		/** The reference to the dialog this label provider is used in */
		private WRManageBuildSpecsDialog fDialog = null;

		/**
		 * Creates the label provider.
		 * 
		 * @param dialog
		 *            the dialog this label provider is used in
		 * @param labelProvider
		 *            the label provider
		 * @param decorator
		 *            the decorator
		 */
		public WRProjectTreeLabelProvider(WRManageBuildSpecsDialog dialog,
				ILabelProvider labelProvider, ILabelDecorator decorator) {
			super(labelProvider, decorator);
			// Only the first FontData entry is used, keeping its name and height and switching the
			// style to bold.
			Font defaultFont = Display.getDefault().getSystemFont();
			FontData[] fds = defaultFont.getFontData();
			if (fds.length > 0) {
				String name = fds[0].getName();
				int height = fds[0].getHeight();
				int style = SWT.NONE;
				style |= SWT.BOLD;
				// This font is created here, so this provider owns it and must release it in
				// dispose().
				fBoldFont = new Font(Display.getCurrent(), name, height, style);
			}
			fDialog = dialog;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.belretec.ui.navigator.content.WRDecoratingLabelProvider#dispose()
		 */
		@Override
		public void dispose() {
			// Release the font before the superclass disposes the wrapped provider and decorator.
			fBoldFont.dispose();
			fBoldFont = null;
			super.dispose();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.belretec.ui.navigator.content.WRDecoratingLabelProvider#getFont
		 * (java.lang.Object)
		 */
		@Override
		public Font getFont(Object element) {
			// Projects that an Apply would actually change are shown in bold. The set is rebuilt
			// by updateDialog() before every tree refresh.
			if (fDialog.fAffectedProjects.contains(element)) {
				return fBoldFont;
			}
			return super.getFont(element);
		}

	}

	/**
	 * Dialog to set the active build spec and the debug mode of projects.
	 */
	private class WRManageBuildSpecsDialog extends Dialog {

		/** Constant for the <i>None</i> build spec/debug mode */
		private final String NONE = Messages.WRManageBuildSpecAction_None;
		/** Constant for the <i>Debug</i> debug mode */
		private final String DEBUG = Messages.WRManageBuildSpecAction_Debug;
		/** Constant for the <i>Non-Debug</i> debug mode */
		private final String NON_DEBUG = Messages.WRManageBuildSpecAction_Non_Debug; 

		protected TreeViewer fProjectTree;
		protected Button fSetActiveBuildSpecButton;
		protected Combo fBuildSpecList;
		protected Button fShowAllAvailableButton;
		protected Button fSetDebugModeButton;
		protected Combo fDebugModeList;
		private Button fApplyButton;
		private Button fApplyRecursivelyButton;

		/**
		 * The active build spec which will be applied to all selected projects.
		 */
		private String fActiveBuildSpec = null;
		/** The debug mode which will be applied to all selected projects */
		private boolean fDebugMode = true;

		/** The selected projects which will get the active build spec and the
		 * debug mode applied */
		private ArrayList<IProject> fSelectedProjects = new ArrayList<IProject>();
		/** The selected projects and their sub-projects which will get the active build spec
		 * and the debug mode applied */
		private ArrayList<IProject> fSelectedRecursiveProjects = new ArrayList<IProject>();
		/** Indicates if sub-projects are available for the selected projects */
		private boolean fRecursiveProjectsAvailable = false;
		/** The set of build specs available for the selected projects and sub-projects */
		private HashSet<String> fBuildSpecs = new HashSet<String>();
		/** Indicates if debug mode is available for the selected projects and sub-projects */
		private boolean fDebugModeAvailable = false;
		/** The projects affected by changes to apply */
		protected HashSet<IProject> fAffectedProjects = new HashSet<IProject>();

		/**
		 * Constructor
		 * 
		 * @param shell
		 *            the active shell
		 */
		public WRManageBuildSpecsDialog(Shell shell) {
			super(shell);
			// Makes the dialog resizable so the FILL_BOTH tree can grow with it.
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell
					.setText(Messages.WRManageBuildSpecAction_Manage_active_build_specs_and_debug_modes); 
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite mainContainer = new Composite(parent, SWT.NONE);
			mainContainer.setLayout(new GridLayout());
			mainContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

			// create the label and the tree viewer

			// this composite comprises of a label and the tree viewer below
			Composite labelAndTree = new Composite(mainContainer, SWT.NONE);
			labelAndTree.setLayout(new GridLayout());
			labelAndTree.setLayoutData(new GridData(GridData.FILL_BOTH));

			Label projectLabel = new Label(labelAndTree, SWT.NONE);
			projectLabel
					.setText(Messages.WRManageBuildSpecAction_Projects); 

			// attach the tree viewer to the dialog, this is also the root
			// object of the selection
			fProjectTree = new TreeViewer(labelAndTree, SWT.MULTI
					| SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.widthHint = 400; // preferred width in pixels
			gridData.heightHint = 300; // preferred height in pixels
			fProjectTree.getControl().setLayoutData(gridData);
			// Hash lookup requires elements with stable equals/hashCode; IProject provides them.
			fProjectTree.setUseHashlookup(true);
			fProjectTree.setContentProvider(new WRProjectTreeContentProvider());
			fProjectTree
					.setLabelProvider(new WRProjectTreeLabelProvider(
							this,
							new WorkbenchLabelProvider(),
							PlatformUI.getWorkbench().getDecoratorManager()
									.getLabelDecorator()));
			/*
			 * Add a listener to change the dialog if the selection has changed.
			 */
			fProjectTree.addSelectionChangedListener(new ISelectionChangedListener() {
				// A new selection changes which projects and specs apply, so all data is
				// recalculated.
				public void selectionChanged(SelectionChangedEvent event) {
					// make sure that whenever a selection changes the dialog is updated
					updateDialog(true);
				}
			});
			/*
			 * Add a double-click listener to expand the projects the user
			 * double-clicks on. This is a convenience function to make easier
			 * it to expand the whole tree.
			 */
			fProjectTree.addDoubleClickListener(new IDoubleClickListener() {
				// Double-click toggles the expansion of the first selected element only; leaf
				// elements are ignored.
				public void doubleClick(DoubleClickEvent event) {
					IStructuredSelection selection = (IStructuredSelection) event
							.getSelection();
					Object firstElement = selection.getFirstElement();
					if (fProjectTree.isExpandable(firstElement)) {
						fProjectTree.setExpandedState(firstElement, !fProjectTree
								.getExpandedState(firstElement));
					}
				}
			});
			fProjectTree.getTree().addMouseTrackListener(
					new MouseTrackAdapter() {

						/* (non-Javadoc)
						 * @see org.eclipse.swt.events.MouseTrackAdapter#mouseHover(org.eclipse.swt.events.MouseEvent)
						 */
						@Override
						public void mouseHover(MouseEvent e) {
							// Hover events can arrive while the dialog is closing, after the tree
							// is disposed.
							if (!fProjectTree.getTree().isDisposed()) {
								Point point = new Point(e.x, e.y);
								TreeItem item = fProjectTree.getTree().getItem(
										point);
								if (item != null) {
									// get the data of the item, which is in fact
									// a project
									IProject project = (IProject) item
											.getData();
									if (project != null) {
										IWRBuild build = WRBuildManager
												.getInstance().getBuild(
														project);
										if (build != null) {
											String activeBuildSpec = build
													.getActiveBuildSpec();
											// The tooltip is set only for projects with a
											// non-empty active spec. For any other item it keeps
											// its previous text until the mouse leaves the tree.
											if (activeBuildSpec != null
													&& activeBuildSpec.length() != 0) {
												boolean debugMode = build
														.getDebugMode();
												String debugModeString = debugMode ? Messages.WRBuildTargetRootNode_debug : ""; //$NON-NLS-1$
												String toolTipText = "Current build spec: " + activeBuildSpec + debugModeString; //$NON-NLS-1$
												fProjectTree.getTree()
														.setToolTipText(
																toolTipText);
											}
										}
									}
								}
							}
						}

						/* (non-Javadoc)
						 * @see org.eclipse.swt.events.MouseTrackAdapter#mouseExit(org.eclipse.swt.events.MouseEvent)
						 */
						@Override
						public void mouseExit(MouseEvent e) {
							if (!fProjectTree.getTree().isDisposed()) {
								// Clearing the text on exit stops a stale tooltip from reappearing
								// on the next hover.
								fProjectTree.getTree().setToolTipText(null);
							}
						}

					});

			Composite buttons = new Composite(labelAndTree, SWT.NONE);
			GridLayout buttonsLayout = new GridLayout(2, true);
			buttonsLayout.marginWidth = 0;
			buttonsLayout.marginHeight = 0;
			buttons.setLayout(buttonsLayout);
			buttons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

			Button expandAll = new Button(buttons, SWT.PUSH);
			expandAll
					.setText(Messages.WRManageBuildSpecAction_Expand_All); 
			expandAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			expandAll.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (e.getSource() instanceof Button) {
						Button button = (Button) e.getSource();
						// The visibility guard ignores selection events that arrive while the
						// button is not shown.
						if (button.isVisible()) {
							fProjectTree.expandAll();
						}
					}
				}

			});

			Button collapseAll = new Button(buttons, SWT.PUSH);
			collapseAll
					.setText(Messages.WRManageBuildSpecAction_Collapse_All); 
			collapseAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			collapseAll.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (e.getSource() instanceof Button) {
						Button button = (Button) e.getSource();
						if (button.isVisible()) {
							fProjectTree.collapseAll();
						}
					}
				}

			});

			// additional content
			Composite buildSpecComposite = new Composite(mainContainer, SWT.NONE);
			buildSpecComposite.setLayout(new GridLayout(3, false));
			buildSpecComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fSetActiveBuildSpecButton = new Button(buildSpecComposite, SWT.CHECK);
			fSetActiveBuildSpecButton
					.setText(Messages.WRManageBuildSpecAction_Set_build_spec); 
			// Both "set" checkboxes start selected, so an Apply changes spec and debug mode by
			// default.
			fSetActiveBuildSpecButton.setSelection(true);
			fSetActiveBuildSpecButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (fSetActiveBuildSpecButton.isVisible()) {
						updateDialog(false);
					}
				}

			});
			fBuildSpecList = new Combo(buildSpecComposite, SWT.READ_ONLY);
			// This shows up to 20 specs before the drop-down starts to scroll.
			fBuildSpecList.setVisibleItemCount(20);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.widthHint = 150;
			fBuildSpecList.setLayoutData(gridData);
			fBuildSpecList.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (fBuildSpecList.isVisible()) {
						updateDialog(false);
					}
				}

			});
			fShowAllAvailableButton = new Button(buildSpecComposite, SWT.CHECK);
			fShowAllAvailableButton
					.setText(Messages.WRManageBuildSpecAction_Show_all_available); 
			fShowAllAvailableButton.setSelection(false);
			fShowAllAvailableButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Showing all specs changes which projects contribute specs to the combo, so
					// it needs a full recalculation rather than a re-read of the combos.
					if (fShowAllAvailableButton.isVisible()) {
						// turning this on or off has affect also on the
						// selected projects, thus we have to re-calculate the
						// selections in any case
						updateDialog(true);
					}
				}

			});
			fSetDebugModeButton = new Button(buildSpecComposite, SWT.CHECK);
			fSetDebugModeButton.setText(Messages.WRManageBuildSpecAction_Set_debug_mode);
			fSetDebugModeButton.setSelection(true);
			fSetDebugModeButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (fSetDebugModeButton.isVisible()) {
						updateDialog(false);
					}
				}

			});
			fDebugModeList = new Combo(buildSpecComposite, SWT.READ_ONLY);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			gridData.widthHint = 75;
			gridData.horizontalSpan = 2;
			fDebugModeList.setLayoutData(gridData);
			fDebugModeList.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (fDebugModeList.isVisible()) {
						updateDialog(false);
					}
				}

			});

			// handle the help features
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
					"com.belretec.pb.ui.build_spec_dialog_context"); //$NON-NLS-1$

			// fill the tree with data and enable the right buttons
			fProjectTree.setInput(ResourcesPlugin.getWorkspace().getRoot());
			updateDialog(true);

			return mainContainer;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// The custom IDs 2 and 4 are matched in buttonPressed(); changing one here means
			// changing it there too.
			fApplyButton = createButton(parent,
						2, 
						Messages.WRManageBuildSpecAction_Apply, 
						false );
			fApplyRecursivelyButton = createButton(parent, 	
						4, 
						Messages.WRManageBuildSpecAction_Apply_Recursively, 
						false );
			createButton(parent,
					IDialogConstants.OK_ID, 
					IDialogConstants.CLOSE_LABEL, 
					true);
			// The buttons exist only now, after createDialogArea has already run, so their initial
			// enablement is computed here.
			enableDialog();
		}

		/**
		 * Sets the selection of projects to be applied.
		 * Dialog is immediately enabled.
		 * @param selection the new selection
		 */
		protected void setSelection(IStructuredSelection selection) {
			// The tree exists only after create(); a selection applied earlier is dropped.
			if (fProjectTree != null) {
				fProjectTree.setSelection(selection);
				updateDialog(true);
			}
		}
		
		/**
		 * Updates the dialog to reflect the current state selected by the user
		 * before clicking on any of the buttons.
		 * 
		 * @param calculateData
		 *            if set to <code>true</code> all data will be read out
		 *            again and the combo boxes filled with content. This is
		 *            needed when another project was selected. If set to
		 *            <code>false</code> only the fetch information is updated
		 *            with the currently selected data.
		 */
		protected void updateDialog(boolean calculateData) {
			// These are reset on every call. Each branch below must set them again, or they stay
			// at "no spec" and "debug".
			fActiveBuildSpec = null;
			fDebugMode = true;

			if (calculateData) {
				// re-calculate this now
				fSelectedProjects.clear();
				fSelectedRecursiveProjects.clear();
				fRecursiveProjectsAvailable = false;
				fBuildSpecs.clear();
				fDebugModeAvailable = false;

				HashSet<IProject> projectSet = new HashSet<IProject>();
				IStructuredSelection selection = (IStructuredSelection) fProjectTree
						.getSelection();
				// The list keeps selection order and the set is used only for de-duplication.
				// Selected projects come first, then their sub-projects in discovery order.
				fSelectedProjects.addAll(selection.toList());
				projectSet.addAll(fSelectedProjects);
				fSelectedRecursiveProjects.addAll(fSelectedProjects);
				for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
					IProject project = (IProject) iter.next();
					// add all available sub-projects
					List<IProject> allSubProjects = WRProjectStructureManager
							.getInstance().getAllSubProjects(project);
					// only add projects once
					allSubProjects.removeAll(projectSet);
					projectSet.addAll(allSubProjects);
					fSelectedRecursiveProjects.addAll(allSubProjects);
				}

				// use a reference to the project list in order to perform the
				// code below for all projects and not only the currently
				// selected
				for (Iterator<?> iter = fSelectedRecursiveProjects.iterator(); iter
						.hasNext();) {
					IProject project = (IProject) iter.next();
					if (project != null && project.isOpen()) {
						IWRBuild build = WRBuildManager.getInstance().getBuild(
								project);
						if (build != null && build.getBuildInfo() != null
								&& build.isBuildSupportEnabled("")) {
							// check if there are build specs available
							String[] buildSpecs = build.getBuildInfo()
									.getBuildSpec();
							// A null spec array is treated like an empty one; the tree filter
							// only admits projects whose spec array is non-null, or that have such
							// descendants.
							if (buildSpecs != null && buildSpecs.length > 0) {
								// only enable the checkbox to show all build
								// specs when there are any available
								for (int i = 0; i < buildSpecs.length; i++) {
									if (build.isBuildSupportEnabled(buildSpecs[i])) {
										// This becomes true as soon as any unselected sub-project
										// has at least one enabled spec. It drives the "show all"
										// checkbox and the recursive Apply button.
										if (!fRecursiveProjectsAvailable
												&& !fSelectedProjects
														.contains(project)) {
											fRecursiveProjectsAvailable = true;
										}
										// do not add the build specs to the
										// combo box when the project is not
										// selected
										if (fSelectedProjects.contains(project)
												|| fShowAllAvailableButton
														.getSelection()) {
											// and store the build
											fBuildSpecs.add(buildSpecs[i]);
										} else {
											// continue with the loop as the
											// project is not selected, but all
											// projects of which the build spec
											// might be relevant are considered
											continue;
										}
										
										// Debug mode is offered if at least one contributing
										// project uses managed build, has a known platform type,
										// and that type supports debug mode for its project type.
										// The first such project stops the check.
										if (!fDebugModeAvailable && build.isManagedBuildSupportEnabled("")) {
											IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
											if (null != platform) {
												String subType = platform.getSubType();
												WRPlatformManager.WRPlatformType type = WRPlatformManager.getInstance().getPlatformType(subType);
												if (null != type) {
													String projectType = WRProjectPropertyManager.getInstance().getProjectType(project);
													if (type.supportsDebugMode(projectType)) {
														fDebugModeAvailable = true;
													}
												}
											}
										}

										// The initial combo values come from the first
										// contributing project in list order. Its debug mode is
										// read only if debug availability was already established
										// by that point.
										if (fActiveBuildSpec == null) {
											fActiveBuildSpec = build
													.getActiveBuildSpec();
											if (fDebugModeAvailable) {
												fDebugMode = build.getDebugMode();
											}
										}
									}
								}
							}
						}
					}
				}
				if (fBuildSpecList != null) {
					if (fBuildSpecs.size() > 0) {
						ArrayList<String> buildSpecList = new ArrayList<String>(fBuildSpecs);
						// The combo is sorted alphabetically and de-duplicated through the set.
						// For example, specs {b, a} from one project and {a} from another become
						// [a, b].
						Collections.sort(buildSpecList);
						String[] allBuildSpecs = new String[buildSpecList.size()];
						buildSpecList.toArray(allBuildSpecs);
						fBuildSpecList.setItems(allBuildSpecs);
					} else {
						fBuildSpecList.setItems(new String[] { NONE });
					}
					if (fActiveBuildSpec != null) {
						// now that the data has been calculated and the
						// content set, set the active build spec in the combo
						// box
						fBuildSpecList.setText(fActiveBuildSpec);
					} else if (fBuildSpecList != null) {
						fBuildSpecList.select(0);
					}
				}
				if (fDebugModeList != null) {
					if (fDebugModeAvailable) {
						fDebugModeList.setItems(new String[] { DEBUG, NON_DEBUG });
						// Index 0 is DEBUG and index 1 is NON_DEBUG, matching the items set just
						// above.
						fDebugModeList.select(fDebugMode ? 0 : 1);
					} else {
						fDebugModeList.setItems(new String[] { NONE });
						fDebugModeList.select(0);
					}
				}
			} else {
				if (fBuildSpecList != null) {
					if (fBuildSpecs.size() > 0) {
						// Combo text is read only when real specs exist; otherwise
						// fActiveBuildSpec stays null, rather than taking the NONE placeholder as
						// a spec name.
						fActiveBuildSpec = fBuildSpecList.getText();
					}
				}
				if (fDebugModeList != null) {
					if (fDebugModeAvailable) {
						fDebugMode = DEBUG.equals(fDebugModeList.getText());	
					}
				}
			}

			// check for all affected projects which will get the build spec
			// changed when the user presses on one of the buttons
			fAffectedProjects.clear();
			// Nothing can be affected unless there is a spec or debug value to apply and at least
			// one of the two "set" checkboxes is ticked.
			if (( (fActiveBuildSpec != null) || fDebugModeAvailable ) &&
				((fSetActiveBuildSpecButton != null && fSetActiveBuildSpecButton.getSelection()) 
					|| (fSetDebugModeButton != null && fSetDebugModeButton.getSelection()))) {
				for (Iterator<IProject> iter = fSelectedRecursiveProjects.iterator(); iter
						.hasNext();) {
					IProject project = iter.next();
					if (project != null && project.isOpen()) {
						IWRBuild build = WRBuildManager.getInstance().getBuild(
								project);
						if (build != null && build.getBuildInfo() != null
								&& build.isBuildSupportEnabled("")) {
							if (fActiveBuildSpec != null && 
									fSetActiveBuildSpecButton != null &&
									fSetActiveBuildSpecButton.getSelection()) {
								// A project counts as affected only if its spec would really
								// change and the target spec is enabled for it.
								if (!fActiveBuildSpec.equals(build
										.getActiveBuildSpec())) {
									// there is a chance that the project is
									// affected by changes
									if (build
											.isBuildSupportEnabled(fActiveBuildSpec)) {
										fAffectedProjects.add(project);
									}
								}
							}
							
							if (fDebugModeAvailable && 
									fSetDebugModeButton != null &&
									fSetDebugModeButton.getSelection()) {
								if (build.isManagedBuildSupportEnabled("")) {			
									IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
									if (null != platform) {
										String subType = platform.getSubType();
										WRPlatformManager.WRPlatformType type = WRPlatformManager.getInstance().getPlatformType(subType);
										if (null != type) {
											String projectType = WRProjectPropertyManager.getInstance().getProjectType(project);
											if (type.supportsDebugMode(projectType)) {
												// there is a chance that the project is
												// affected by changes
												if (fDebugMode != build.getDebugMode()) {
													fAffectedProjects.add(project);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// redraw the tree to reflect the bold fonts for all affected projects
			fProjectTree.refresh(true);
			// now normal processing, enable the buttons, etc.
			enableDialog();
		}

		/**
		 * Enables the buttons of the dialog depending on the data.
		 */
		private void enableDialog() {
			boolean projectSpecificChangePossible = false;
			// The tree and all option controls are created together in createDialogArea, so a
			// non-null tree means they all exist.
			if (fProjectTree != null) {
				fSetActiveBuildSpecButton.setEnabled(fBuildSpecs.size() > 0);
				fBuildSpecList.setEnabled(
						fSetActiveBuildSpecButton.getSelection() &&
						fBuildSpecs.size() > 0);
				projectSpecificChangePossible |=
					fSetActiveBuildSpecButton.getSelection() && 
					fBuildSpecs.size() > 0;

				fShowAllAvailableButton.setEnabled(fRecursiveProjectsAvailable);
				
				fSetDebugModeButton.setEnabled(fDebugModeAvailable);
				fDebugModeList.setEnabled(fSetDebugModeButton.getSelection() && fDebugModeAvailable);
				projectSpecificChangePossible |= fSetDebugModeButton.getSelection() && fDebugModeAvailable;
			}
			if (fApplyButton != null && fApplyRecursivelyButton != null) {
				// check if the selected projects contain affected projects
				// for which an "Apply" would change anything
				boolean directChangePossible = new ArrayList<IProject>(
						fSelectedProjects).removeAll(fAffectedProjects);
				fApplyButton.setEnabled(projectSpecificChangePossible
						&& directChangePossible);
				// check for the recursive button too
				List<IProject> recursiveProjects = new ArrayList<IProject>(
						fSelectedRecursiveProjects);
				// What remains are the sub-projects that are not themselves selected. Apply
				// Recursively is enabled only when at least one of them is affected.
				recursiveProjects.removeAll(fSelectedProjects);
				boolean recursiveChangePossible = recursiveProjects.removeAll(fAffectedProjects);
				// no need to continue checking for the pure build specs as we have
				// added already these projects to the affectedProjects during
				// updateDialog().
				fApplyRecursivelyButton.setEnabled(fRecursiveProjectsAvailable
						&& projectSpecificChangePossible
						&& recursiveChangePossible);
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
		 */
		@Override
		protected void buttonPressed(int buttonId) {
			// These are the custom IDs from createButtonsForButtonBar. Any other ID, including
			// Close, goes to the default handling.
			if (2 == buttonId) {
				updateProjects(fSelectedProjects);
				// This re-reads the combos and recomputes the affected set against the now-updated
				// projects, so applied projects lose their bold font.
				updateDialog(false);
			} else if (4 == buttonId) {
				updateProjects(fSelectedRecursiveProjects);
				updateDialog(false);
			} else {
				super.buttonPressed(buttonId);
			}
		}

		/**
		 * Applies the active build spec and the debug mode to all valid
		 * projects in the passed list.
		 * 
		 * @param selectedProjectList
		 *            the list of projects to which the active build spec and
		 *            the debug mode should be applied
		 */
		private void updateProjects(List<IProject> selectedProjectList) {
			// batch the notifications while changing the settings
			WRBuildManager.batchNotificationStart(null);
			for (Iterator<IProject> iter = selectedProjectList.iterator(); iter.hasNext();) {
				IProject project = iter.next();
				if (project != null && project.isOpen()) {
					IWRBuild build = WRBuildManager.getInstance().getBuild(
							project);
					if (build != null && build.getBuildInfo() != null
							&& build.isBuildSupportEnabled("")) {
						// Start and end for each project are paired inside the same branch, so
						// skipped projects never open a batch.
						WRBuildManager.batchNotificationStart(project);
						if (fActiveBuildSpec != null && 
								fSetActiveBuildSpecButton.getSelection() &&
								build
								.isBuildSupportEnabled(fActiveBuildSpec)) {
							// The spec is set only where the project enables it; other projects in
							// the list keep their current spec.
							build.setActiveBuildSpec(fActiveBuildSpec);
						}
					
						if (fDebugModeAvailable && fSetDebugModeButton.getSelection()) {
							IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
							if (null != platform) {
								String subType = platform.getSubType();
								WRPlatformManager.WRPlatformType type = WRPlatformManager.getInstance().getPlatformType(subType);
								if (null != type) {
									String projectType = WRProjectPropertyManager.getInstance().getProjectType(project);
									if (type.supportsDebugMode(projectType)) {
										// This uses the same platform and project-type test as
										// updateDialog(), so only projects shown as affected for
										// debug mode are changed.
										build.setDebugMode(fDebugMode);
									}
								}
							}
						}
						WRBuildManager.batchNotificationEnd(project);
					}
				}
			}
			WRBuildManager.batchNotificationEnd(null);
		}
	}

	/**
	 * Create the manager for build specs and debug modes action and configure its text.
	 */
	public WRManageBuildSpecsAction() {
		super(Messages.WRBuildActions_Manage_Active_Build_Specs);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {
		IWorkbenchWindow ww = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		Shell shell = ww.getShell();
		WRManageBuildSpecsDialog dialog = new WRManageBuildSpecsDialog(shell);
		if (dialog != null) {
			// create() builds the controls so that setSelection() can reach the tree before the
			// dialog is shown.
			dialog.create();
			// apply the current selection
			dialog.setSelection(getStructuredSelection());

			// record the current active build spec and debug mode of all
			// projects in the workspace
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
					.getProjects();
			Map<IProject, String> oldBuildSpecMap = new HashMap<IProject, String>();
			Map<IProject, Boolean> oldDebugModeMap = new HashMap<IProject, Boolean>();
			// Projects are read regardless of their open state, unlike the dialog logic, which
			// skips closed projects.
			for (IProject project : projects) {
				// read out the current active build spec and debug mode,
				// regardless of the project's state
				IWRBuild build = WRBuildManager.getInstance().getBuild(project);
				if (build != null) {
					oldBuildSpecMap.put(project, build.getActiveBuildSpec());
					oldDebugModeMap.put(project, build.getDebugMode());
				}
			}

			dialog.open();
		}
	}

}
