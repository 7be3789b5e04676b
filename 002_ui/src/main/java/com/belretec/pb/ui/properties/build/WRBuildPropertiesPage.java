/*
 * Shows and edits the build settings of a project, a plain file or folder, or a build target
 * element in one tabbed property page. initializeData works out what is being edited from
 * getElement(). It then loads a working attribute store with a snapshot copy, a copy of the build
 * info and the read-only state, and it must return true before any tab or spec list is built.
 * createContents and updateBuildSpecs fill the spec combo, the debug checkbox and the tabs, and
 * every tab reads this state through the protected getters. saveData and saveTGTData compare the
 * working state with the snapshot and the build model, and write changes inside a
 * batch-notification bracket. A build-data listener registered in the constructor, and removed in
 * dispose, reloads the page when the project's active spec changes while the page is hidden.
 */
package com.belretec.pb.ui.properties.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildDataAdapter;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRLeveledAttributes;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetReferenceNode;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.ui.util.ITabContainer;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

/**
 * This page provides user interface to modify WRBuild-related properties
 */
public class WRBuildPropertiesPage extends WRAbstractBuildPropertyPage
		implements ITabContainer {

	/**
	 * Current page to be visible
	 */
	private Composite fCurrentPage;

	/**
	 * Stack layout for build property tabs.
	 */
	private StackLayout fStackLayout = new StackLayout();

	/**
	 * Active build specification to select
	 */
	protected String fSelectedSpec;
	/**
	 * Control to display list of build specifications
	 */
	protected Combo fSpecsList;
	/**
	 * Control to enable debug mode
	 */
	protected Button fDebugMode;

	/** Resource we are editing */
	private IResource fResource;
	/** Build target element we are editing (possibly <code>null</code>) */
	private IWRBuildTargetElement fBTElement;
	/** Build target element properties we are editing */
	private IWRAttributesStore fAttributes;
	/**
	 * Snapshot copy of fAttributes taken at initialization. Comparing against it tells a cancel
	 * whether anything was edited and tells a resource page whether attributes must be written. It
	 * is replaced after every successful save.
	 */
	private IWRAttributesStore fOriginalAttributes;
	/** WRBuild providing access to meta-model data for this resource/target */
	private IWRBuild fBuild;
	/**
	 * Working copy of the build info obtained from fBuild. The spec list and the defaults are read
	 * from it, and saveTGTData folds it back into fAttributes. It is only set on the two paths
	 * where initializeData returns true.
	 */
	private IWRBuildInterfaces.IBuildInfo fBuildInfo;

	/** <code>true</code> when we are editing project properties */
	private boolean fProjectProperties;
	/** <code>true</code> when we are editing file (i.e. project resource file) properties */
	private boolean fFileProperties;
	/** <code>true</code> when we are editing target properties */
	private boolean fTargetProperties;

	/**
	 * True when the save location of the resource is read-only. In that state saveData writes only
	 * the active spec and the debug mode, Apply and Defaults are disabled, every message becomes
	 * the read-only warning, and an extra button offers to make the location writable.
	 */
	private boolean fbReadOnlyAttributes;

	/** Enclosing property sheet folder */
	private TabFolder fFolder;
	/** Working copy of fBTElement.getRawChildren() */
	private List<IWRBuildTargetElement> fRawChildren;
	/** Working copy of fBTElement.getExcludedRawChildren() */
	private List<IWRBuildTargetElement> fRawExcludedChildren;
	/** To listen for {@link #notifyActiveBuildSpecChanged()} */
	private WRBuildDataAdapter fWRBuildDataListener;

	/**
	 * @category Constructors
	 */
	public WRBuildPropertiesPage() {

		// Filled by createContents in the order the tabs appear. getItemCount reports its size.
		fPages = new ArrayList<WRAbstractBuildPropertyTab>();

		// Forwards only the events for the project that owns the edited resource. It reads
		// getResource(), which initializeData sets.
		fWRBuildDataListener = new WRBuildDataAdapter() {
			@Override
			public void activeBuildSpecChanged(
					final IProject project,
					final String newActiveSpec) {
				if (project.equals(WRBuildPropertiesPage.this.getResource().getProject())) {
					WRBuildPropertiesPage.this.notifyActiveBuildSpecChanged();
				}
			}
		};
		// The listener is registered with a static manager, so it stays referenced until dispose
		// removes it.
		WRBuildManager.addBuildDataListener(fWRBuildDataListener);
	}

	@Override
	public void dispose() {
		// Removes the listener added in the constructor before the page itself is torn down.
		WRBuildManager.removeBuildDataListener(fWRBuildDataListener);
		super.dispose();
	}

	@Override
	final protected String getProjectType() {
		// The project type and the platform always come from the containing project, even for file
		// and target pages.
		return WRProjectPropertyManager.getInstance().getProjectType(
				fResource.getProject());
	}

	@Override
	final protected boolean isPreferenceBuildProps() {
		return false;
	}

	@Override
	final protected boolean isProjectProperties() {
		return fProjectProperties;
	}

	@Override
	final protected boolean isFileProperties() {
		return fFileProperties;
	}

	@Override
	final protected String getFileSignature() {
		// For target elements the signature is the element name. Plain resource pages have none
		// and get null.
		if (fBTElement != null) {
			return fBTElement.getName();
		}

		return null;
	}

	@Override
	final protected boolean isTargetProperties() {
		return fTargetProperties;
	}

	@Override
	final protected IResource getResource() {
		return fResource;
	}

	@Override
	protected IWRInstallRegistry.IWRPlatform getProjectPlatform() {
		return WRProjectPropertyManager.getInstance().getPlatform(
				fResource.getProject());
	}

	@Override
	final protected IWRAttributesStore getAttributes() {
		return fAttributes;
	}

	@Override
	final protected IWRBuild getBuild() {
		return fBuild;
	}

	@Override
	final protected IWRBuildTargetElement getBuildTargetElement() {
		return fBTElement;
	}

	@Override
	final protected List<IWRBuildTargetElement> getBTERawChildren() {
		return fRawChildren;
	}

	@Override
	final protected List<IWRBuildTargetElement> getBTEExcludedRawChildren() {
		return fRawExcludedChildren;
	}

	@Override
	final protected IWRBuildInterfaces.IBuildInfo getBuildInfo() {
		return fBuildInfo;
	}

	/**
	 * Refills the combo with the full spec list. A null currentSpec falls back to the active spec
	 * held by the page. With no specs a single placeholder entry is shown and both controls are
	 * disabled. When currentSpec is not in the list, nothing gets selected.
	 */
	@Override
	protected void updateSelectedBuildSpecs(
			final String[] buildSpecs,
			final String currentSpec) {

		String selectedSpec = currentSpec;
		if (selectedSpec == null) {
			selectedSpec = getActiveBuildSpec();
		}
		fSpecsList.removeAll();

		if (buildSpecs.length == 0) {
			fSpecsList.add(Messages.WRBuildPropertyTab_None);
			fSpecsList.select(0);
			// Passes fSelectedSpec, which only the combo listener updates, rather than the local
			// selectedSpec.
			synchronizeSelectedBuildSpecsAndDebugMode(fSelectedSpec, null);
			fSpecsList.setEnabled(false);
			fDebugMode.setEnabled(false);
		} else {

			fSpecsList.setEnabled(true);
			fSpecsList.setItems(buildSpecs);
			int index = fSpecsList.indexOf(selectedSpec);
			if (index != -1) {
				fSpecsList.select(index);
				synchronizeSelectedBuildSpecsAndDebugMode(fSelectedSpec, null);
			}
			// The debug checkbox stays usable when there is no build, or when the build reports
			// managed build support as enabled.
			fDebugMode.setEnabled((fBuild == null)
					|| fBuild.isManagedBuildSupportEnabled(""));
			fDebugMode.setSelection(isDebugMode());
		}
	}

	@Override
	protected Control createContents(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		// A failed initializeData returns no contents. The message it set explains the reason to
		// the user.
		if (!initializeData()) {
			return null;
		}
		// Without a license the bare composite is returned, with no tabs, spec combo or debug
		// checkbox.
		if (!checkLicense(composite)) {
			return composite;
		}
		// Tabs are added in display order. For a project resource with no target element, this
		// yields seven tabs: Support, Tools, Paths, Defines, Libraries, Macros and Rules.
		fPages.add(new WRBuildSupportTab(this));
		if (fBTElement != null
				&& fBTElement instanceof IWRBuildTargetElement.IWRBuildTarget) {
			fPages.add(new WRTgtCentricTargetTab(this));
		}
		if (fBTElement != null
				&& fBTElement instanceof IWRBuildTargetElement.IWRBuildTargetContainer) {
			// A container that is not a folder gets the Contents tab. A folder gets the Excludes
			// tab, which edits fRawExcludedChildren.
			if (!((fBTElement instanceof IWRBuildTargetElement.IWRBuildTargetFolder))) {
				fPages.add(new WRTgtCentricContentsTab(this));
			} else {
				fPages.add(new WRTgtCentricExcludesTab(this));
			}
		}
		fPages.add(new WRBuildToolsTab(this));
		fPages.add(new WRBuildPathsTab(this));
		fPages.add(new WRBuildDefinesTab(this));
		// The Libraries tab is shown only for resource pages and for targets, not for folders or
		// files inside a target.
		if ((fBTElement == null)
				|| (fBTElement instanceof IWRBuildTargetElement.IWRBuildTarget)) {
			fPages.add(new WRBuildLibrariesTab(this));
		}
		fPages.add(new WRBuildMacrosTab(this));
		// The Rules tab appears only when a project itself is being edited.
		if (isProjectProperties()) {
			fPages.add(new WRBuildRulesTab(this));
		}
		final Group specsGroup = new Group(composite, SWT.NONE);
		specsGroup.setLayout(new GridLayout(3, false));
		specsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Label specsLabel = new Label(specsGroup, SWT.NONE);
		specsLabel.setText(Messages.WRBuildPropertyPage_Active_build_spec);
		specsLabel.setFont(specsGroup.getFont());
		fSpecsList = createSelectedBuildSpec(specsGroup);
		fSpecsList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Selections count only while the combo is visible. The chosen text becomes both
				// fSelectedSpec and the page's active spec, and the debug argument is passed as
				// null.
				if (fSpecsList.isVisible()) {
					fSelectedSpec = fSpecsList.getText();
					setActiveBuildSpec(fSelectedSpec);
					synchronizeSelectedBuildSpecsAndDebugMode(fSelectedSpec,
					null);
				}
			}
		});
		fDebugMode = new Button(specsGroup, SWT.CHECK);
		fDebugMode.setText(Messages.WRBuildPropertyTab_Debug_Mode);
		fDebugMode.setFont(parent.getFont());
		fDebugMode.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Mirrors the spec listener: the spec argument is null and only the debug flag is
				// passed.
				if (fDebugMode.isVisible()) {
					setDebugMode(fDebugMode.getSelection());
					synchronizeSelectedBuildSpecsAndDebugMode(null,
							fDebugMode.getSelection());
				}
			}
		});
		fDebugMode.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		// An empty wrapping label that serves as a spacer between the spec group and the tab
		// folder.
		new Label(composite, SWT.WRAP);
		fFolder = new TabFolder(composite, SWT.NONE);
		fFolder.setFont(composite.getFont());
		fFolder.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		// Each tab creates its own item in the folder, so the order of fPages is the order of the
		// tabs.
		final Iterator<WRAbstractBuildPropertyTab> itPages = fPages.iterator();
		while (itPages.hasNext()) {
			final WRAbstractBuildPropertyTab page = itPages.next();
			page.createTabContents(fFolder);
		}

		fFolder.pack();

		// This runs after the tabs exist, because updateBuildSpecs pushes the spec lists into
		// every tab. The same refresh and change event follow every later reinitialization.
		updateBuildSpecs();
		fireBuildPropertyChange(7, null);

		// F1 on the page opens the help context that belongs to the selected tab.
		composite.addHelpListener(new HelpListener() {

			public void helpRequested(final HelpEvent event) {
				performHelp();
			}
		});
		// Apply the font set by the user.
		applyDialogFont(composite);

		return composite;
	}

	/**
	 * Computes three things: the spec list to show, the enabled subset and the spec to select. For
	 * a target element, the parent's enabled specs, taken from the parent element or from the
	 * resource for a top-level element, can narrow the list. The element's own attributes then
	 * decide which specs are enabled. For example, with specs {A,B,C}, a parent enabling [A,B] and
	 * the element enabling ["All"], the list becomes {A,B} and the enabled subset is also {A,B}.
	 */
	private void updateBuildSpecs() {
		// Each caller reaches this only after initializeData returned true, and both success paths
		// of initializeData set fBuildInfo.
		String[] specs = getBuildInfo().getBuildSpec();
		List<String> enabled = new ArrayList<String>();
		// With build support disabled or no attributes found, the default ["All"] enables every
		// spec.
		enabled.add("All");
		if (!isDisabledBuildSupport()) {
			IWRLeveledAttributes attr = null;
			if (fBTElement != null) {
				attr = fBTElement.getReadOnlyLeveledAttributes();
				IWRLeveledAttributes parentAtt = null;
				IWRBuildTargetElement parentElem = fBTElement.getParent();
				if (parentElem != null) {
					parentAtt = parentElem.getReadOnlyLeveledAttributes();
				} else {
					parentAtt = WRResourcePropertyManager.getInstance()
							.getReadOnlyLeveledAttributes(fResource);
				}
				if (parentAtt != null) {
					List<String> parentEnabled = WRBuildManager.getInstance()
							.getEnabledBuildSpecs(parentAtt);
					String[] parentSpecs = calculateEnabledSpecs(parentEnabled,
							specs);
					// The parent narrows the list only when it leaves at least one spec. A parent
					// that resolves to none keeps the full list.
					if (parentSpecs.length > 0) {
						specs = new String[parentSpecs.length];
						System.arraycopy(parentSpecs, 0, specs, 0,
								parentSpecs.length);
					}
				}
			} else {
				attr = WRResourcePropertyManager.getInstance()
						.getReadOnlyLeveledAttributes(fResource);
			}

			if (attr != null) {
				enabled = WRBuildManager.getInstance().getEnabledBuildSpecs(attr);
			}
		}
		// Uses the narrowed list when the parent narrowed it.
		String[] enabledSpecs = calculateEnabledSpecs(enabled, specs);
		String selectedSpec = (fBuild != null) ? fBuild.getActiveBuildSpec(): null;
		// Falls back in order: the build's active spec, then the default spec of the build info,
		// then the first spec in the list.
		if (selectedSpec == null || selectedSpec.length() == 0) {
			selectedSpec = getBuildInfo().getDefaultBuildSpec();
		}
		if (selectedSpec == null || selectedSpec.length() == 0) {
			if (specs.length != 0)
				selectedSpec = specs[0];
		}
		// The combo receives the whole spec list, not only the enabled subset.
		updateSelectedBuildSpecs(specs, selectedSpec);
		// For example, when the element enables ["None"], enabledSpecs is empty and this passes
		// false.
		setAnyBuildSpecEnabled(enabledSpecs.length != 0);
		final Iterator<WRAbstractBuildPropertyTab> itPages = fPages.iterator();
		while (itPages.hasNext()) {
			final WRAbstractBuildPropertyTab page = itPages.next();
			page.updateBuildSpecs(specs, enabledSpecs, selectedSpec);
		}
	}

	/**
	 * Set currently visible page
	 * 
	 * @category SWT_Events
	 */
	public void showPage(final Composite page) {
		// A null page and the page already on top are both ignored.
		if (page == null) {
			return;
		}
		if (fCurrentPage == page) {
			return;
		}

		fCurrentPage = page;
		// Puts the page on top of the stack layout and lays out its parent so that the change
		// shows.
		fStackLayout.topControl = fCurrentPage;
		fCurrentPage.getParent().layout();
	}

	@Override
	protected void contributeButtons(final Composite parent) {
		super.contributeButtons(parent);
		// The extra button is added only for read-only locations. The grid gets one more column so
		// that the button fits in the parent's row.
		if (fbReadOnlyAttributes) {
			// Leave space for the make can write button...
			Layout layout = parent.getLayout();
			if (layout instanceof GridLayout) {
				((GridLayout) layout).numColumns++;
			}

			// Let people get back read/write access
			final Button setWriteAbleButton = new Button(parent, SWT.PUSH);
			setWriteAbleButton
					.setText(Messages.WRBuildPropertyPage_Make_writable_button_label);
			Dialog.applyDialogFont(setWriteAbleButton);
			setWriteAbleButton.setLayoutData(new GridData(
					GridData.HORIZONTAL_ALIGN_FILL));

			setWriteAbleButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					// The button is disabled only when making the location writable succeeds.
					// Either way the data is reloaded and the tabs are notified.
					if (WRResourcePropertyManager.getInstance().makeSaveLocationWritable(
							getResource(),
							getShell())) {
						setWriteAbleButton.setEnabled(false);

					}

					initializeData();
					fireBuildPropertyChange(7,null);

					// Under the setMessage override a location that is still read-only keeps
					// showing the warning. setVisible(true) then reloads the data again and resets
					// the button states.
					setMessage(null);
					setVisible(true);
				}
			});
		}
	}

	@Override
	protected boolean checkPropertiesWritable() {
		// Warns and refuses edits while the location is read-only, and accepts them otherwise.
		if (fbReadOnlyAttributes) {
			MessageDialog
					.openWarning(
							getShell(),
							getTitle(),
							Messages.WRBuildPropertyPage_Warning_Readonly_message_Buttons);
			return false;
		}
		return true;
	}

	@Override
	protected boolean initializeData() {
		// Every flag and working list is reset because this runs again on each show, on Defaults,
		// on spec-change events and after the make-writable button.
		fProjectProperties = false;
		fFileProperties = false;
		fTargetProperties = false;
		fbReadOnlyAttributes = false;
		fRawChildren = null;
		fRawExcludedChildren = null;
		final IAdaptable element = getElement();

		fBTElement = null;
		// Nodes from the build target tree take this branch. Every other element is adapted to a
		// resource further down.
		if (element instanceof WRBuildTargetElementNode) {
			fBTElement = ((WRBuildTargetElementNode) element)
					.getWRBuildTargetElement();
			// Excluded virtual elements have no properties of their own.
			if (fBTElement instanceof IWRBuildTargetElement.IWRVirtualBuildTargetElement
					&& ((IWRBuildTargetElement.IWRVirtualBuildTargetElement) fBTElement).isExclude()) {
				setMessage(Messages.WRBuildPropertyPage_NoExcludeProperties);
				return false;
			}
			// A reference node is replaced by the target it refers to, so the referenced target is
			// edited.
			if (element instanceof WRBuildTargetReferenceNode) {
				fBTElement = ((WRBuildTargetReferenceNode) element)
						.getWRBuildTarget();
			}
			if (fBTElement == null) {
				setMessage(Messages.WRBuildPropertyPage_NoProperties);
				return false;
			}
			// Non-target elements use the build tool of their top-level target.
			if (!(fBTElement instanceof IWRBuildTargetElement.IWRBuildTarget)) {
				// Climbs to the root element, whose build tool applies to this element.
				IWRBuildTargetElement target = fBTElement;
				while (target.getParent() != null) {
					target = target.getParent();
				}
				setTargetBuildTool(target.getBuildToolName());
			} else {

				// Copies the target's name, output name, tool and passed flag into page state. The
				// target tab edits these values and saveTGTData writes them back.
				fTargetProperties = true;
				setTargetName(((IWRBuildTargetElement.IWRBuildTarget)fBTElement).getName());
				setTargetOutputName(((IWRBuildTargetElement.IWRBuildTarget)fBTElement).getTargetName());
				setTargetBuildTool(fBTElement.getBuildToolName());
				setTargetPassed(((IWRBuildTargetElement.IWRBuildTarget)fBTElement).isTargetPassed());

			}

			// These working copies of the child lists are edited by the Contents and Excludes tabs
			// and compared with the element's own lists when saving.
			fRawChildren = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement>());
			fRawChildren.addAll(fBTElement.getRawChildren());
			fRawExcludedChildren = Collections.synchronizedList(new ArrayList<IWRBuildTargetElement>());
			if (fBTElement instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
			    List<IWRBuildTargetElement> excludes = ((IWRBuildTargetElement.IWRBuildTargetFolder) fBTElement)
			    .getExcludedRawChildren();
			    if (excludes != null) {
				fRawExcludedChildren.addAll(excludes);
			    }
			}

			fFileProperties = fBTElement instanceof IWRBuildTargetElement.IWRBuildTargetFile
					|| fBTElement instanceof IWRBuildTargetElement.IWRVirtualBuildTargetFile;

			// The element's project becomes fResource, so a target-element page always reports a
			// project from getResource().
			fResource = fBTElement.getProject();
			fAttributes = fBTElement.getAttributes();
			// The snapshot must be taken before any tab edits fAttributes.
			fOriginalAttributes = fAttributes.getCopy();

			fBuild = WRBuildManager.getInstance().getBuild((IProject) fResource);

			// Compute whether we're read-only
			fbReadOnlyAttributes = WRResourcePropertyManager.getInstance()
					.isSaveLocationReadOnly(fResource);

			if (fBuild != null) {
				// When user build support is enabled, this page shows no properties at all.
				if (fBuild.isUserBuildSupportEnabled("")) {
					setMessage(Messages.WRBuildPropertyPage_NoProperties);
					return false;
				}
				// The build info is copied for this element rather than for the whole project.
				fBuildInfo = fBuild.getBuildInfoCopy(fBTElement);
				generateObjectBuildToolSignatures();
				setActiveBuildSpec(fBuild.getActiveBuildSpec());
				setDebugMode(fBuild.getDebugMode());
				return true;
			} else {
				// With no build, control falls into the resource block below. That block reloads
				// the project's attributes and ends with the unmanaged message and false.
				setMessage(Messages.WRBuildPropertyPage_Unmananged_build_support);
			}

		} else {

			// Any other element counts only when it adapts to a resource. Otherwise the method
			// fails without setting a message.
			final IResource resource = element
					.getAdapter(IResource.class);
			if (resource == null) {
				return false;
			}
			fResource = resource;

			if (fResource instanceof IFile) {
				fFileProperties = true;
			}
		}
		if (fResource != null) {
			fbReadOnlyAttributes = WRResourcePropertyManager.getInstance()
					.isSaveLocationReadOnly(fResource);

			// Only a project resource can pass the check further down and return true.
			fProjectProperties = (fResource instanceof IProject);

			fAttributes = WRResourcePropertyManager.getInstance().getAttributes(
					fResource);
			fOriginalAttributes = fAttributes.getCopy();
			// The target flag is only set on the element path, which means this branch is reached
			// only by the fall-through from there.
			if (fTargetProperties) {
				fBuild = WRBuildManager.getInstance().getBuild(
						fResource.getProject());
				if (fBuild != null) {
					setMessage(Messages.WRBuildPropertyPage_NotTargetContext);
				} else {
					setMessage(Messages.WRBuildPropertyPage_Unmananged_build_support);
				}
			} else if (fFileProperties) {
				fBuild = WRBuildManager.getInstance().getBuild(
						fResource.getProject());
				if (fBuild != null) {
					setMessage(Messages.WRBuildPropertyPage_NotTargetContext);
				} else {
					setMessage(Messages.WRBuildPropertyPage_Unmananged_build_support);
				}
			} else {
				fBuild = WRBuildManager.getInstance().getBuild(
						fResource.getProject());
				// Only a project with a build gets data and returns true. A folder or file under a
				// build gets the not-target-context message instead.
				if (fBuild != null && fProjectProperties) {
					fBuildInfo = fBuild.getBuildInfoCopy();
					setActiveBuildSpec(fBuild.getActiveBuildSpec());
					setDebugMode(fBuild.getDebugMode());
					generateObjectBuildToolSignatures();
					return true;
				} else if (fBuild != null) {
					setMessage(Messages.WRBuildPropertyPage_NotTargetContext);
				} else {
					setMessage(Messages.WRBuildPropertyPage_Unmananged_build_support);
				}
			}
		}
		return false;
	}

	@Override
	protected boolean saveData(final boolean update, final boolean wasCancel) {

		// When read-only, only the active spec and the debug mode are written to the build. Both
		// are compared null-safely with the build's current values, and XOR marks the debug flag
		// as changed when exactly one side is true.
		if (fbReadOnlyAttributes) {
			if (fBuild == null) {
				return true;
			}
			String oldActiveBuildSpec = fBuild.getActiveBuildSpec();
			boolean bActiveBuildSpecChanged = ((oldActiveBuildSpec == null && getActiveBuildSpec() != null) || (oldActiveBuildSpec != null && !oldActiveBuildSpec
					.equals(getActiveBuildSpec())));
			boolean bDebugModeChanged = fBuild.getDebugMode()^isDebugMode() ;
			// On cancel with changes, answering no returns without writing. Answering yes writes
			// the changes even though the dialog was cancelled.
			if ( wasCancel
					&& ( bActiveBuildSpecChanged || bDebugModeChanged )
					&& !MessageDialog
							.openQuestion(
									getShell(),
									Messages.WRBuildPropertyPage_Cancel_with_modifications_title,
									Messages.WRBuildPropertyPage_Cancel_ROnly_with_modifications_message)) {
				return true;
			}

			// The start and end calls bracket both writes, so listeners are notified as one batch.
			WRBuildManager.batchNotificationStart(fResource.getProject());
			if (bActiveBuildSpecChanged) {
				fBuild.setActiveBuildSpec(getActiveBuildSpec());
			}
			if (bDebugModeChanged) {
				fBuild.setDebugMode(isDebugMode());
				}
			WRBuildManager.batchNotificationEnd(fResource.getProject());
			return true;
		}

		// A closed project cannot be saved. Returning false keeps the page open.
		if (fResource != null && !fResource.getProject().isOpen()) {
			MessageDialog.openError(getShell(),
					Messages.WRBuildPropertyPage_Save_Properties,
					Messages.WRBuildPropertyPage_Project_is_not_open);
			return false;
		}

		// Without all four of these there is nothing to write, and the save counts as successful.
		if (fResource != null && fAttributes != null && fBuild != null
				&& fBuildInfo != null) {
			WRBuildManager.batchNotificationStart(fResource.getProject());

			boolean result = saveTGTData(update, wasCancel);
			WRBuildManager.batchNotificationEnd(fResource.getProject());
			return result;
		}
		return true;
	}

	/**
	 * Check if the target data has been modified. If so, flush modifications
	 * into the file(s)
	 * 
	 * @param update
	 * @param wasCancel
	 * @return <code>true</code> iff saving succeeded
	 */
	private boolean saveTGTData(final boolean update, boolean wasCancel) {
		// Make sure we have a fully updated set of attributes
		if (fBuildInfo != null) {
			// Folds the tabs' build-info edits into fAttributes before anything is compared with
			// the snapshot.
			fAttributes = fBuildInfo.saveBuildInfo(fAttributes);
		}

		boolean bAttributesChanged = false;
		boolean bDefaultSpecChanged = false;
		boolean bDefaultDebugModeChanged = false;

		// The old defaults, active spec and debug mode are read before any write so that changes
		// can be detected afterwards.
		String oldDefaultBuildSpec = fBuild.getBuildInfo().getDefaultBuildSpec();
		boolean oldDefaultDebugMode = fBuild.getBuildInfo().getDefaultDebugMode();
		String oldActiveBuildSpec = fBuild.getActiveBuildSpec();
		boolean bActiveBuildSpecChanged = ((oldActiveBuildSpec == null && getActiveBuildSpec() != null) || (oldActiveBuildSpec != null && !oldActiveBuildSpec
				.equals(getActiveBuildSpec())));
		boolean bDebugModeChanged = fBuild.getDebugMode()^isDebugMode() ;

		if (wasCancel) {
			String newActiveSpec = getActiveBuildSpec();
			// A changed active spec does not count as a change on cancel when managed build
			// support is disabled.
			if (!bActiveBuildSpecChanged
					|| !fBuild.isManagedBuildSupportEnabled("")) {
				newActiveSpec = null; // Ignore if management is disabled
			}
			boolean bContentChanged = false;
			boolean bExcludesChanged = false;
			boolean bToolNameOrPassingChanged = false;
			if (fBTElement != null) {
				bContentChanged = !fRawChildren.equals(fBTElement.getRawChildren());
				if (fBTElement instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
				    List<IWRBuildTargetElement> excludes = ((IWRBuildTargetElement.IWRBuildTargetFolder) fBTElement)
				    .getExcludedRawChildren();
				    // Both sides empty or null counts as unchanged. For example, an empty working
				    // list against a null list from the folder is not a change.
				    bExcludesChanged = (!fRawExcludedChildren.isEmpty() || excludes != null)
				    ? !fRawExcludedChildren.equals(excludes) : false;
				}
				if (fTargetProperties) {
					IWRBuildTargetElement.IWRBuildTarget tgt = (IWRBuildTargetElement.IWRBuildTarget)fBTElement;
					String buildToolName = getTargetBuildTool();
					String outputName = getTargetOutputName();
					boolean bPassed = isTargetPassed();
					bToolNameOrPassingChanged =
						    (buildToolName == null && tgt.getBuildToolName()!= null) ||
						    (buildToolName != null && !buildToolName.equals(tgt.getBuildToolName())) ||
						    !outputName.equals(tgt.getTargetName()) ||
						    bPassed != tgt.isTargetPassed();
				}
			}
			// On cancel, if anything changed and the user answers yes, the method carries on as a
			// normal save. Otherwise it writes nothing.
			if (((!fOriginalAttributes.equals(fAttributes)) || newActiveSpec != null || bDebugModeChanged ||
					bContentChanged || bExcludesChanged || bToolNameOrPassingChanged) && 	MessageDialog
						    .openQuestion(
						    	getShell(),
										Messages.WRBuildPropertyPage_Cancel_with_modifications_title,
										Messages.WRBuildPropertyPage_Cancel_with_modifications_message)) {
				wasCancel = false;
			}
		}
		if (!wasCancel) {
			if (fBTElement != null) {

				fBTElement.setAttributes(fAttributes);
				// A virtual element belongs to its containing folder only while it has attributes
				// of its own. It is added when attributes appear and removed when they are
				// cleared.
				if (fBTElement instanceof IWRBuildTargetElement.IWRVirtualBuildTargetElement) {
					IWRBuildTargetElement.IWRBuildTargetFolder container = ((IWRBuildTargetElement.IWRVirtualBuildTargetElement) fBTElement)
							.getContainingFolder();
					List<IWRBuildTargetElement> children = container.getRawChildren();
					boolean bContainsChild = children.contains(fBTElement);
					if (!fAttributes.isEmpty() && !bContainsChild) {
						container.addContents(fBTElement);

					} else if (fAttributes.isEmpty() && bContainsChild) {
						container.removeContents(fBTElement);

					}
				}


				if (!fRawChildren.equals(fBTElement.getRawChildren())) {
					fBTElement.setRawChildren(fRawChildren);
				}
				if (fBTElement instanceof IWRBuildTargetElement.IWRBuildTargetFolder) {
				    List<IWRBuildTargetElement> excludes = ((IWRBuildTargetElement.IWRBuildTargetFolder)fBTElement).getExcludedRawChildren();
				    // Applies the same empty-or-null rule as the cancel check, so an empty list is
				    // not written over a null one.
				    if ((!fRawExcludedChildren.isEmpty() || excludes != null) && !fRawExcludedChildren.equals(excludes)) {
					((IWRBuildTargetElement.IWRBuildTargetFolder)fBTElement).setExcludedRawChildren(fRawExcludedChildren);
				    }
				}
				if (fTargetProperties) {
					IWRBuildTargetElement.IWRBuildTarget tgt = (IWRBuildTargetElement.IWRBuildTarget)fBTElement;
					String buildToolName = getTargetBuildTool();
					// A null tool name is always passed on, and a non-null one only when it
					// differs.
					if (buildToolName == null || !buildToolName.equals(tgt.getBuildToolName())) {
						tgt.setBuildToolName(buildToolName,true);
					}
					String outputName = getTargetOutputName();
					// An empty output name resets the target name to the element's own name.
					if (outputName.length() == 0) {
						tgt.setTargetName(tgt.getElementName());
					} else if (!outputName.equals(tgt.getTargetName())) {
						tgt.setTargetName(outputName);
					}
					tgt.setTargetPassed(isTargetPassed());
				}

			} else if (!fOriginalAttributes.equals(fAttributes)) {
				WRResourcePropertyManager.getInstance().setAttributes(fResource,
						fAttributes);
			}

			// The project store is saved first. A failed save returns false and skips both the
			// model sync and the notifications.
			if (!saveResource(update)) {
				return false;
			}

			// Make sure the build models are in sync with what we just saved.
			if (bActiveBuildSpecChanged) {
				fBuild.setActiveBuildSpec(getActiveBuildSpec());
			}
			if (bDebugModeChanged) {
				fBuild.setDebugMode(isDebugMode());
				}

			// Only project pages go on to check that the active spec is still valid.
			if (fResource instanceof IProject
					&& !fTargetProperties) {

				String activeBuildSpec = fBuild.getActiveBuildSpec();

				boolean exists = false;
				if (fBuildInfo != null) {
					final String[] buildSpecs = fBuildInfo.getBuildSpec();
					for (int i = 0; i < buildSpecs.length; i++) {
						if (buildSpecs[i].equals(activeBuildSpec)) {
							exists = true;
							break;
						}
					}

					// has the default buildspec been changed?
					bDefaultSpecChanged = ! Objects.equals(fBuildInfo.getDefaultBuildSpec(), oldDefaultBuildSpec);
					// has the default debug mode been changed?
					bDefaultDebugModeChanged = ( fBuildInfo.getDefaultDebugMode() ^ oldDefaultDebugMode);
				}
				// An empty, unknown or disabled active spec is replaced by the default spec. For
				// example, if the active spec "X" is not in the build info's spec list, the
				// default is used.
				if (activeBuildSpec == null || activeBuildSpec.length() == 0
						|| !exists
						|| !fBuild.isBuildSupportEnabled(activeBuildSpec)) {
					IWRBuildInterfaces.IBuildInfo buildInfo = getBuildInfo();
					if (buildInfo != null) {
						fBuild.setActiveBuildSpec(buildInfo.getDefaultBuildSpec());
					}
				}
				// Rebuilds the attributes with the old default spec and debug mode restored, so a
				// change to the defaults alone does not count as an attribute change. Those
				// changes are reported separately below.
				final IWRAttributesStore att = fAttributes.getCopy();
				IWRBuildInterfaces.IBuildInfo info = WRBuildManager.getBuildInfo(fResource, att);
				if (bDefaultSpecChanged) {
					// restore original value
					info.setDefaultBuildSpec(oldDefaultBuildSpec);
				}
				if (bDefaultDebugModeChanged) {
					// restore original value
					info.setDefaultDebugMode(oldDefaultDebugMode);
				}
				final IWRAttributesStore att2 = info.saveBuildInfo(att);

				bAttributesChanged = !fOriginalAttributes.equals(att2);
				if (bAttributesChanged) {
					// Check if this differs from what's in the workspace.
					IWRBuildInterfaces.IBuildInfo oldBuildInfo = WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(), fOriginalAttributes);
					oldBuildInfo.setDefaultDebugMode(oldDefaultDebugMode);
					fOriginalAttributes = oldBuildInfo.saveBuildInfo(fOriginalAttributes);
					boolean bChanged = !fOriginalAttributes.equals(att2);
					if (!bChanged) {
						bAttributesChanged = false;
					}
				}
			}
			// Record new values to be able to detect any subsequent change
			// and avoid unnecessary notifications.
			fOriginalAttributes = fAttributes.getCopy();

			// Make sure the stuff we want to be generated will be.
			if (bAttributesChanged) {
				// Tells the manager the project's build properties changed, only when the
				// attribute comparison above found a real difference.
				WRBuildManager
					.buildPropertiesChanged(fResource.getProject());
			}
			if (fBuildInfo != null) {
				if (bDefaultSpecChanged) {
					WRBuildManager.defaultBuildSpecChanged(fResource.getProject(),
						fBuildInfo.getDefaultBuildSpec());
				}
				if (bDefaultDebugModeChanged) {
					WRBuildManager.defaulDebugModeChanged(fResource.getProject(),fBuildInfo.getDefaultDebugMode());
				}
			}
		}
		// Returns true even when the cancel was kept and nothing was written.
		return true;
	}

	@Override
	protected void saveAttributes() {
		// This is only called at the leaf level.
	}

	@Override
	protected boolean saveResource(final boolean update) {
		// Always saves the owning project's store, even when a file or a target is being edited.
		final IProject toSave = fResource.getProject();
		if (toSave != null) {
			final IContainer finalToSave = toSave;
			final IRunnableWithProgress r = new IRunnableWithProgress() {

				public void run(final IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						WRResourcePropertyManager.getInstance().save(finalToSave,
								IWorkspace.VALIDATE_PROMPT, monitor);
					} catch (final CoreException e) {
						// A CoreException is wrapped so that it can leave the runnable. The catch
						// below unwraps it to show its status.
						throw new InvocationTargetException(e);
					}
				}
			};

			try {
				// Runs in a forked thread, and the user cannot cancel it.
				PlatformUI.getWorkbench().getProgressService().run(true, false,
						r);
			} catch (final InvocationTargetException e) {
				final Throwable t = e.getTargetException();
				if (t instanceof CoreException) {
					ErrorDialog.openError(
							getShell(),
							Messages.WRBuildPropertyPage_Error,
							Messages.WRBuildPropertyPage_Error_saving_project,
							((CoreException) t).getStatus());
				}
				// Every save failure is logged, whether or not a dialog was shown. Returning false
				// aborts the caller's save.
				UIProjectBuildPlugin.getDefault().logError(
						Messages.WRBuildPropertyPage_Error_saving_project, e);
				return false;
			} catch (final InterruptedException e) {
				// TODO: Handle cancellation
			}
		}
		return true;
	}

	@Override
	protected boolean saveAll(final boolean update) {
		final IRunnableWithProgress r = new IRunnableWithProgress() {

			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					// Saves the store of every project instead of just this one, and handles
					// errors the same way as saveResource.
					WRResourcePropertyManager.getInstance().saveAll(
							IWorkspace.VALIDATE_PROMPT, monitor);
				} catch (final CoreException e) {
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			PlatformUI.getWorkbench().getProgressService().run(true, false, r);
		} catch (final InvocationTargetException e) {
			final Throwable t = e.getTargetException();
			if (t instanceof CoreException) {
				ErrorDialog
						.openError(
								getShell(),
								Messages.WRBuildPropertyPage_Error,
								Messages.WRBuildPropertyPage_Error_saving_project,
								((CoreException) t).getStatus());
			}
			UIProjectBuildPlugin
					.getDefault()
					.logError(
							MessageFormat
									.format(
											Messages.WRBuildPropertyPage_Error_saving_projects,
											e.getMessage()), e);
			return false;
		} catch (final InterruptedException e) {
			// TODO: Handle cancellation
		}
		return true;
	}

	/**
	 * Handle 'help request' event
	 * 
	 * @category SWT_Events
	 */
	public void performHelp() {
		if (fFolder != null) {
			String contextId = null;
			// Chooses the help context by comparing the selected tab's localized title. A title
			// that matches none of them opens no help.
			TabItem[] items = fFolder.getSelection();
			if (items.length > 0) {
				String selectedPage = items[0].getText();
				if (selectedPage
						.equals(Messages.WRBuildPropertyPage_Build_Specs)) {
					contextId = "com.belretec.pb.ui.build_props_specstab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_Build_Tools)) {
					contextId = "com.belretec.pb.ui.build_props_toolstab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_Build_Macros)) {
					contextId = "com.belretec.pb.ui.build_props_macrostab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_Build_Paths)) {
					contextId = "com.belretec.pb.ui.build_props_pathstab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_Libraries)) {
					contextId = "com.belretec.pb.ui.build_props_librariestab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_Defines)) {
					contextId = "com.belretec.pb.ui.build_props_definestab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_Build_TargetCentricTab)) {
					contextId = "com.belretec.pb.ui.build_props_targetcentrictab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_Build_Target_Tag)) {
					contextId = "com.belretec.pb.ui.build_props_flexibletargettab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_TGT_Centric_contents)) {
					contextId = "com.belretec.pb.ui.build_props_flexiblecontenttab_context";
				} else if (selectedPage
						.equals(Messages.WRBuildPropertyPage_TGT_Centric_excludes)) {
					contextId = "com.belretec.pb.ui.build_props_flexibleexcludestab_context";
				}
			}
			if (contextId != null) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(
						contextId);
			}
		}
	}

	public boolean performOk() {
		// The result decides whether the dialog may close.
		boolean returnCode = saveData(true, false);
		return returnCode;
	}

	protected void performApply() {
		// The save result is ignored here.
		saveData(true, false);
	}

	public boolean performCancel() {
		// An invalid page skips the save check, and returning true lets the cancel go ahead.
		if (isValid()) {
			boolean returnCode = saveData(true, true);
			return returnCode;
		}
		return true;
	}

	@Override
	protected void performDefaults() {
		// Defaults applies only to non-project pages and to targets, which matches the enablement
		// of the Defaults button in setVisible.
		if (!fProjectProperties || fTargetProperties) {
			if (fBTElement != null) {

				fAttributes.clear();
				fBTElement.setAttributes(fAttributes);
				if (fBTElement instanceof IWRBuildTargetElement.IWRVirtualBuildTargetElement) {
					IWRBuildTargetElement.IWRBuildTargetFolder container = ((IWRBuildTargetElement.IWRVirtualBuildTargetElement) fBTElement)
							.getContainingFolder();
					// A virtual element with cleared attributes no longer belongs in its folder's
					// contents.
					if ((container
							.getRawChildren()).contains(fBTElement)) {
						container.removeContents(fBTElement);
					}
				}
			} else {
				fAttributes.clear();
				WRResourcePropertyManager.getInstance().setAttributes(fResource,
						fAttributes);
			}

			// Clearing is saved to disk at once, and then the page reloads from the saved state.
			saveResource(true);
			initializeData();
			fireBuildPropertyChange(7, null);
		}
	}

	@Override
	public boolean okToLeave() {
		if (isValid()) {
			// When the dialog switches pages, the cancel-style save runs, so unsaved edits lead to
			// a prompt.
			saveData(true, true);
		}
		return super.okToLeave();
	}

	protected void notifyActiveBuildSpecChanged() {
		// Only a page whose control exists and is hidden is reloaded. A visible page keeps its
		// current edits until it is shown again.
		if (isControlCreated() && !getControl().isVisible()
				&& initializeData()) {
			updateBuildSpecs();
			fireBuildPropertyChange(7, null);
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		// Each time the page is shown, the data is reloaded and the spec lists and tabs are
		// refreshed.
		if (visible && initializeData()) {
			updateBuildSpecs();
			fireBuildPropertyChange(7, null);
			// Pass the buttons settings
			final Button defaultBtn = getDefaultsButton();
			if (defaultBtn != null && !defaultBtn.isDisposed()) {
				// Defaults works only where performDefaults acts and only when the location is
				// writable.
				defaultBtn.setEnabled((!fProjectProperties || fTargetProperties)
						&& !fbReadOnlyAttributes);
				if (!fProjectProperties || fTargetProperties) {
					defaultBtn
							.setToolTipText(Messages.WRBuildPropertyPage_Clear_all_overridden_settings);
				}
			}
			final Button applyBtn = getApplyButton();
			if (applyBtn != null && !applyBtn.isDisposed()) {
				applyBtn.setEnabled(!fbReadOnlyAttributes);
			}
			if (fbReadOnlyAttributes) {
				super
						.setMessage(
								Messages.WRBuildPropertyPage_Warning_Readonly_message,
								WARNING);
			}
		}
	}

	@Override
	public void setErrorMessage(final String newMessage) {
		// While the location is read-only, error messages are dropped so that the read-only
		// warning stays.
		if (!fbReadOnlyAttributes) {
			super.setErrorMessage(newMessage);
		}
	}

	@Override
	public void setMessage(final String newMessage, final int newType) {
		// While the location is read-only, any message is replaced by the read-only warning.
		if (!fbReadOnlyAttributes) {
			super.setMessage(newMessage, newType);
		} else {
			super
					.setMessage(
							Messages.WRBuildPropertyPage_Warning_Readonly_message,
							WARNING);
		}
	}

	/**
	 * "All" returns a copy of every spec, and "None" returns an empty array. Otherwise the enabled
	 * list is returned as it is, without checking it against specs. For example, enabled [All,
	 * None] gives all specs because "All" is checked first, and enabled [B, X] with specs {A, B}
	 * gives {B, X}.
	 */
	private String[] calculateEnabledSpecs(final List<String> enabled, final String[] specs) {
		String[] enabledSpecs = new String[0];
		if (enabled.contains("All")) {
			enabledSpecs = new String[specs.length];
			for (int i = 0; i < specs.length; i++) {
				enabledSpecs[i] = specs[i];
			}
			return enabledSpecs;
		}
		if (enabled.contains("None")) {
			return enabledSpecs;
		}
		enabledSpecs = new String[enabled.size()];
		for (int i = 0; i < enabled.size(); i++) {
			enabledSpecs[i] = enabled.get(i);
		}
		return enabledSpecs;
	}

	/**
	 * Counts the tabs added by createContents.
	 */
	public int getItemCount() {
		if (fPages != null) {
			return fPages.size();
		}
		return 0;
	}

	@Override
	public void navigateTo(String id) {
		if (fFolder != null) {
			TabItem[] items = fFolder.getItems();
			if (items != null) {
				if (items.length > 0) {
					for (int j = 0; j < items.length; j++) {
						TabItem item = items[j];
						if (item != null) {
							String name = item.getText();
							if (name.equals(id)) {
								fFolder.setSelection(j);
								break;
							}
						}
					}
				}
			}
		}
	}

}
