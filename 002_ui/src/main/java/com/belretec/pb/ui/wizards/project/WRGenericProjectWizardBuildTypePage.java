/*
 * Builds a wizard page that gathers build types for the current platform subtype from the platform
 * manager, lists them in a read-only combo, and turns the chosen entry into a prepared follow-on
 * wizard. initializeData fills eight parallel lists indexed alike, so one combo index selects a
 * build type's description, wizard IDs, project type, build tool, target pattern, generic flag and
 * priority together. updatePage rebuilds those lists and the combo items and selects the
 * highest-priority entry. validatePage reads the selection, fills the description and resulting
 * project type fields, and sets fIsSpecificWizard plus either fSpecificWizard or fDefaultWizard,
 * which canFlipToNextPage and getNextPage then consult. The last platform name and build type are
 * kept in dialog settings and restored only when the platform name matches.
 */
package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.WorkbenchActivityHelper;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.LegacyResourceSupport;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Wizard page that lets the user select the build type of the new project and
 * hands over to either a specific project wizard or the default project wizard.
 */
public class WRGenericProjectWizardBuildTypePage extends WizardPage {

	/**
	 * Display strings for the fallback description and the two built-in entries; BUILD_TYPE_NONE
	 * is also compared with the combo item text in validatePage to decide the build type passed to
	 * the default wizard.
	 */
	private static final String BUILD_TYPE_NO_INFO = Messages.WRGenericProjectWizardBuildTypePage_No_details_available;
	private static final String BUILD_TYPE_USER_DEFINED = Messages.WRGenericProjectWizardBuildTypePage_User_Defined;
	private static final String BUILD_TYPE_USER_DEFINED_INFO = Messages.WRGenericProjectWizardBuildTypePage_User_Defined_Info;
	private static final String BUILD_TYPE_NONE = Messages.WRGenericProjectWizardBuildTypePage_None;
	private static final String BUILD_TYPE_NONE_INFO = Messages.WRGenericProjectWizardBuildTypePage_None_Info;

	// The platform
	protected IWRInstallRegistry.IWRPlatform fPlatform = null;

	// The build type information
	private List<String> fBuildTypes = null;
	/**
	 * Parallel to fBuildTypes: element i of every list describes the build type shown at combo
	 * index i, so all eight lists must be appended in the same order and kept the same length.
	 */
	private List<String> fBuildTypeInfos = null;
	private List<String> fSpecificWizardIDs = null;
	private List<String> fProjectTypes = null;
	private List<String> fBuildToolNames = null;
	private List<String> fBuildTargetPatterns = null;
	/**
	 * fGeneric feeds the specific-versus-default decision in validatePage; fPriority decides which
	 * entry updatePage selects first.
	 */
	private List<Boolean> fGeneric = null;
	private List<Integer> fPriority = null;

	// Should a specific wizard be launched?
	protected boolean fIsSpecificWizard = false;

	// Object for specific wizard
	protected IWorkbenchWizard fSpecificWizard = null;
	// Object for default wizard
	protected WRDefaultProjectWizard fDefaultWizard = null;

	// Build type list
	protected Combo fBuildTypeList = null;
	// Description
	protected Text fDescription = null;
	// Resulting project type
	protected Text fResultingProjectType = null;

	// Keys for storing/restoring Combo selections
	private static final String STORE_SELECTED_PLATFORM = "WRGenericProjectWizardBuildTypePage.STORE_SELECTED_PLATFORM"; //$NON-NLS-1$
	/**
	 * Keys under which saveWidgetValues stores the platform name and the combo text, and from
	 * which restoreWidgetValues reads them back.
	 */
	private static final String STORE_SELECTED_BUILD_TYPE = "WRGenericProjectWizardBuildTypePage.STORE_SELECTED_BUILD_TYPE"; //$NON-NLS-1$

	// Platform subtype to wizardId filter for multi-arch project case
	private Map<String, String> PLATFORM_SUBTYPE_WIZARDFILTER;

	/**
	 * Returns true when the project type's wizard is registered in the new-wizard registry and
	 * workbench activity filtering hides it; a wizard ID with no registered descriptor is not
	 * filtered, so its project type stays listed.
	 */
	private boolean filterProjectType( WRPlatformManager.WRProjectType projectType ) {
		IWizardDescriptor descriptor = UIProjectBuildPlugin.getDefault().getWorkbench().getNewWizardRegistry().findWizard( projectType.getWizardID() );
		if ( descriptor != null ) {
			return WorkbenchActivityHelper.filterItem( descriptor );
		}
		return false;
	}

	/**
	 * Rebuilds every list from scratch on each call, so repeated updatePage calls never accumulate
	 * entries. Values are first collected in maps keyed by build type name and copied into the
	 * lists only after the names are sorted.
	 */
	protected void initializeData( IWRInstallRegistry.IWRPlatform platform ) {
		// subtype to wizardId filter for multi-arch project case
		PLATFORM_SUBTYPE_WIZARDFILTER = new HashMap<String, String>();
		// Keys are lower-cased platform subtypes; values are substrings that validatePage looks
		// for in a build type's wizard ID list to pick one of several wizards.
		PLATFORM_SUBTYPE_WIZARDFILTER.put( "vxworks7", "vxworks7" );
		PLATFORM_SUBTYPE_WIZARDFILTER.put( "vx7653", "vxw653mce4" );

		fBuildTypes = new ArrayList<String>();
		fBuildTypeInfos = new ArrayList<String>();
		fSpecificWizardIDs = new ArrayList<String>();
		fProjectTypes = new ArrayList<String>();
		fBuildToolNames = new ArrayList<String>();
		fBuildTargetPatterns = new ArrayList<String>();
		fGeneric = new ArrayList<Boolean>();
		fPriority = new ArrayList<Integer>();

		Map<String,String> buildTypeInfos = new HashMap<String,String>();
		Map<String,String> specificWizardIDs = new HashMap<String,String>();
		Map<String,String> projectTypes = new HashMap<String,String>();
		Map<String,String> buildToolNames = new HashMap<String,String>();
		Map<String,String> buildTargetPatterns = new HashMap<String,String>();
		Map<String,Boolean> generic = new HashMap<String,Boolean>();
		Map<String,Integer> priority = new HashMap<String,Integer>();

		// A null platform leaves subType null, and that null is passed as is to both platform
		// manager lookups.
		String subType = null;
		if ( platform != null ) {
			subType = platform.getSubType();
		}

		Map<String,WRPlatformManager.WRProjectType> projTypes = WRPlatformManager.getInstance().getProjectTypes( subType );
		if ( projTypes != null ) {
			Iterator<String> iterProjTypes = projTypes.keySet().iterator();
			while( iterProjTypes.hasNext() ) {
				WRPlatformManager.WRProjectType projectType = projTypes.get( iterProjTypes.next() );
				// Only add project types whose wizard is enabled
				if ( !filterProjectType( projectType ) ) {
					// Extract the build types
					Map<String, WRPlatformManager.WRBuildType> bTypes = projectType.getBuildTypes();
					if ( bTypes != null ) {
						Iterator<String> iterBuildTypes = bTypes.keySet().iterator();
						while( iterBuildTypes.hasNext() ) {
							WRPlatformManager.WRBuildType buildType = bTypes.get( iterBuildTypes.next() );
							// Build types are unique by name: when two project types offer the
							// same name, the first one reached in the map's iteration order wins
							// and its wizard ID and project type are kept; later duplicates are
							// skipped.
							if ( !fBuildTypes.contains( buildType.getName() ) ) {
								fBuildTypes.add( buildType.getName() );
								buildTypeInfos.put( buildType.getName(), buildType.getDescription() );
								specificWizardIDs.put( buildType.getName(), projectType.getWizardID() );
								projectTypes.put( buildType.getName(), projectType.getID() );
								buildToolNames.put( buildType.getName(), buildType.getBuildToolID() );
								buildTargetPatterns.put( buildType.getName(), buildType.getBuildTargetPattern() );
								generic.put( buildType.getName(), buildType.isGeneric() );
								priority.put( buildType.getName(), buildType.getPriority() );
							}
						}
					}
				}
			}
		}
		// Only the names are sorted; the remaining lists are filled afterwards by name lookup,
		// which is why the values were held in maps rather than appended directly.
		Collections.sort( fBuildTypes ); // Display the build types alphabetically
		for ( int i=0; i < fBuildTypes.size(); i++ ) {
			String buildType = fBuildTypes.get( i );
			fBuildTypeInfos.add( buildTypeInfos.get( buildType ) );
			fSpecificWizardIDs.add( specificWizardIDs.get( buildType ) );
			fProjectTypes.add( projectTypes.get( buildType ) );
			fBuildToolNames.add( buildToolNames.get( buildType ) );
			fBuildTargetPatterns.add( buildTargetPatterns.get( buildType ) );
			fGeneric.add( generic.get( buildType ) );
			fPriority.add( priority.get( buildType ) );
		}

		// Add supported default types
		WRPlatformManager.WRPlatformType platType = WRPlatformManager.getInstance().getPlatformType( subType );
		// The built-in entries are appended after sorting, so they always sit at the end of the
		// combo. They are added when there is no platform, no known platform type, or the platform
		// type both supports and provides the standard user-defined project wizard.
		if ( ( platform == null ) ||
		     ( platType == null ) ||
		     ( platType.supportsStandardUserDefinedProject() && platType.standardUserDefinedProjectWizard() ) ) {

			// Add User Defined
			fBuildTypes.add( BUILD_TYPE_USER_DEFINED );
			// Both built-in entries have a null wizard ID and a null build tool, so validatePage
			// never treats them as specific and sends them to the default wizard with project type
			// "UserProject".
			fBuildTypeInfos.add( BUILD_TYPE_USER_DEFINED_INFO );
			fSpecificWizardIDs.add( null );
			fProjectTypes.add( "UserProject" );
			fBuildToolNames.add( null );
			fBuildTargetPatterns.add( null );
			fGeneric.add( Boolean.TRUE );
			// Both priorities are above the -3 start used in updatePage, so when no other build
			// type exists User Defined (-1) is selected ahead of None (-2).
			fPriority.add( Integer.valueOf(-1) );

			// Add None
			fBuildTypes.add( BUILD_TYPE_NONE );
			fBuildTypeInfos.add( BUILD_TYPE_NONE_INFO );
			fSpecificWizardIDs.add( null );
			fProjectTypes.add( "UserProject" );
			fBuildToolNames.add( null );
			fBuildTargetPatterns.add( null );
			fGeneric.add( Boolean.TRUE );
			fPriority.add( Integer.valueOf(-2) );
		}
	}

	public WRGenericProjectWizardBuildTypePage( String pageName ) {
		super( pageName );
		setTitle( Messages.WRGenericProjectWizardBuildTypePage_Build_Type );
		setDescription( Messages.WRGenericProjectWizardBuildTypePage_Select_the_build_type );
	}

	/**
	 * Create the controls
	 * @param parent The parent composite for the controls
	 */
	public void createControl( Composite parent ) {
		initializeDialogUnits( parent );

		Composite container = new Composite( parent, SWT.NONE );
		container.setFont( parent.getFont() );
		container.setLayout( new GridLayout( 2, false ) );
		container.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		// Registers the container as this page's control; the widgets below are all created inside
		// it.
		setControl( container );

		final Label buildTypeLabel = new Label( container, SWT.NONE );
		buildTypeLabel.setText( Messages.WRGenericProjectWizardBuildTypePage_Build_Type_ );
		buildTypeLabel.setFont( container.getFont() );

		fBuildTypeList = new Combo( container, SWT.READ_ONLY );
		fBuildTypeList.setVisibleItemCount( 20 );
		fBuildTypeList.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		fBuildTypeList.setFont( container.getFont() );
		fBuildTypeList.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				// Only reacts while the combo is visible; each selection change re-validates,
				// which builds a fresh wizard for the new entry.
				if ( fBuildTypeList.isVisible() ) {
					setPageComplete( validatePage() );
					fBuildTypeList.setFocus();
				}
			}
		});

		// Empty label spanning both grid columns, used as a vertical spacer.
		Label label = new Label( container, SWT.NONE );
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData( gd );

		final Label descriptionLabel = new Label( container, SWT.NONE );
		descriptionLabel.setLayoutData( new GridData(GridData.VERTICAL_ALIGN_BEGINNING) );
		descriptionLabel.setText( Messages.WRGenericProjectWizardBuildTypePage_Description );
		descriptionLabel.setFont( container.getFont() );

		fDescription = new Text( container, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY );
		gd = new GridData( GridData.FILL_BOTH );
		gd.widthHint = 250;
		fDescription.setLayoutData( gd );
		fDescription.setText( "" );
		fDescription.setFont( container.getFont() );

		label = new Label( container, SWT.NONE );
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData( gd );

		final Group creationInformation = new Group( container, SWT.NONE );
		creationInformation.setLayout( new GridLayout( 2, false ) );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = 2;
		creationInformation.setLayoutData( gd );
		creationInformation.setText( Messages.WRGenericProjectWizardBuildTypePage_Setup_information );
		creationInformation.setFont( container.getFont() );

		final Label resultingProjectTypeLabel = new Label( creationInformation, SWT.NONE );
		resultingProjectTypeLabel.setText( Messages.WRGenericProjectWizardBuildTypePage_Resulting_project_type );
		resultingProjectTypeLabel.setFont( creationInformation.getFont() );

		fResultingProjectType = new Text( creationInformation, SWT.READ_ONLY );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.widthHint = 250;
		fResultingProjectType.setLayoutData( gd );
		fResultingProjectType.setText( "" );
		fResultingProjectType.setFont( creationInformation.getFont() );

		// updatePage(true) fills the combo and picks the highest priority without validating,
		// restoreWidgetValues may then override that choice, and only after both does validatePage
		// run, so the wizard is prepared for the final selection.
		updatePage( true );
		restoreWidgetValues();
		setPageComplete( validatePage() );
	}

	/**
	 * Sets the focus to the build list selection box
	 * @param visible If true, the page will be visible
	 */
	public void setVisible( boolean visible ) {
		super.setVisible( visible );
		// Relies on createControl having created the combo before the page is shown.
		fBuildTypeList.setFocus();
	}

	/**
	 * Returns true if we can flip to the next page
	 * @return True if we can flip to the next page
	 */
	public boolean canFlipToNextPage() {
		// Blocks the Next button when the list is empty or when a specific wizard was chosen but
		// could not be created; otherwise defers to WizardPage, which also requires the page to be
		// complete.
		if ( fBuildTypeList == null || fBuildTypeList.getItemCount() == 0 ) {
			return false;
		}
		if ( fIsSpecificWizard && fSpecificWizard == null ) {
			return false;
		}
		return super.canFlipToNextPage();
	}

	/**
	 * Returns the next page dependant upon whether a specific wizard was
	 * selected or not
	 * @return The next page
	 */
	public IWizardPage getNextPage() {

		// Returns the starting page of whichever wizard the last validatePage prepared, or null
		// when none was prepared.
		if ( fIsSpecificWizard ) {
			return ( fSpecificWizard != null ) ? fSpecificWizard.getStartingPage() : null;
		} else {
			return ( fDefaultWizard != null ) ? fDefaultWizard.getStartingPage() : null;
		}
	}

	/**
	 * Updates the selections
	 */
	public void updatePage() {
		// Interactive update
		updatePage( false );
	}

	/**
	 * Updates the selections
	 */
	public void updatePage( boolean init ) {

		// The platform is refreshed only when the owning wizard is a WRGenericProjectWizard;
		// otherwise the previous fPlatform value is kept.
		if ( getWizard() instanceof WRGenericProjectWizard ) {
			fPlatform = ((WRGenericProjectWizard)getWizard()).getPlatform();
		}

		initializeData( fPlatform );

		// Update the build type list
		if ( fBuildTypeList != null ) {
			// removeAll also drops the current selection, so one is chosen again from the
			// priorities below.
			fBuildTypeList.removeAll();
			if ( fBuildTypes != null && fBuildTypes.size() > 0 ) {
				int selectItem = 0;
				// The strict comparison keeps the first of equal priorities: with priorities 5,
				// 10, 10, -1, -2 index 1 is selected, and with only the built-in entries (-1, -2)
				// index 0 is selected.
				int priority = -3;
				for ( int i=0; i < fBuildTypes.size(); i++ ) {
					fBuildTypeList.add( fBuildTypes.get(i) );
					// Choose the item with the highest priority
					int curPriority = fPriority.get(i).intValue();
					if ( curPriority > priority ) {
						selectItem = i;;
						priority = curPriority;
					}
				}
				fBuildTypeList.select( selectItem );
			}
		}

		// Initial calls skip validation because createControl validates once after restoring the
		// saved selection.
		if ( !init ) {
			setPageComplete( validatePage() );
		}
	}

	/**
	 * Validates the selected build type and prepares the matching wizard
	 * @return True if the page is complete
	 */
	protected boolean validatePage() {

		// Clear the fields in case we fail validation
		if ( fDescription != null ) {
			// Fields are cleared first so a failed validation leaves no stale description or
			// project type on screen.
			fDescription.setText( "" ); //$NON-NLS-1$
		}
		if ( fResultingProjectType != null ) {
			fResultingProjectType.setText( "" ); //$NON-NLS-1$
		}
		setErrorMessage( null );

		// -----------------------------------------------------------------
		// Find the selected build type
		String buildTypeInfo = null;
		fIsSpecificWizard = false;
		String specificWizardID = null;
		String projectType = ""; //$NON-NLS-1$
		String buildToolName = null;
		String buildTargetPattern = null;
		// -1 is passed to the default wizard for every entry except None, which gets 0.
		int buildType = -1;
		if ( fBuildTypeList != null ) {

			// Make sure we have some build types to select from
			if ( fBuildTypeList.getItemCount() == 0 ) {
				setErrorMessage( Messages.WRGenericProjectWizardBuildTypePage_No_build_types_available );
				return false;
			}

			// Get the array index of the selected build type
			int index = fBuildTypeList.getSelectionIndex();
			if ( index != -1 ) {
				buildTypeInfo = fBuildTypeInfos.get( index );

				// The wizard ID may list several wizards; pick the one
				// matching the platform subtype
				if ( fSpecificWizardIDs.get( index ) != null ) {
					// The stored wizard ID may hold several IDs separated by commas and/or spaces;
					// the first is the default, and if the lower-cased subtype has a filter entry,
					// the first ID containing its value wins. For "a.one, b.vxworks7.two" and
					// subtype "VxWorks7", the filter value "vxworks7" selects "b.vxworks7.two".
					String []st = fSpecificWizardIDs.get( index ).split("[, ]+"); //$NON-NLS-1$
					specificWizardID = st[0];
					for ( String s: st ) {
						if ( PLATFORM_SUBTYPE_WIZARDFILTER.get( fPlatform.getSubType().toLowerCase() ) != null &&
								s.contains( PLATFORM_SUBTYPE_WIZARDFILTER.get( fPlatform.getSubType().toLowerCase())) ) {
							specificWizardID = s;
							break;
						}
					}
				}
				else {
					specificWizardID = fSpecificWizardIDs.get( index );
				}
				projectType = fProjectTypes.get( index );
				buildToolName = fBuildToolNames.get( index );
				buildTargetPattern = fBuildTargetPatterns.get( index );
				// A specific wizard is used only when a wizard ID exists and the build type either
				// has no build tool or is not generic; a generic build type with a build tool goes
				// to the default wizard even if a wizard ID is set.
				fIsSpecificWizard = ( specificWizardID != null ) &&
									( ( buildToolName == null ) || !fGeneric.get( index ).booleanValue() );
				if ( fBuildTypeList.getItem( index ).equals( BUILD_TYPE_NONE ) ) {
					buildType = 0;
				}
			}
		}

		// Set the Description and Resulting Project Type
		if ( fDescription != null ) {
			if ( buildTypeInfo == null ) {
				buildTypeInfo = BUILD_TYPE_NO_INFO;
			}
			fDescription.setText( buildTypeInfo );
		}
		if ( fResultingProjectType != null ) {
			String name = Messages.WRGenericProjectWizardBuildTypePage_Unknown;
			// Shows the display name of a non-empty project type, otherwise the wizard-specific
			// text when a wizard ID exists, otherwise Unknown.
			if ( projectType != null && projectType.length() != 0 && !projectType.equals( "" ) ) { //$NON-NLS-1$
				name = WRProjectPropertyManager.getInstance().getProjectTypeDisplayName( projectType, fPlatform );
			} else if ( specificWizardID != null ) {
				name = Messages.WRGenericProjectWizardBuildTypePage_Wizard_specific;
			}
			fResultingProjectType.setText( name );
		}

		// -----------------------------------------------------------------
		// Update the wizard
		if ( fIsSpecificWizard ) {

			// Find the specific wizard
			fSpecificWizard = null;
			// fSpecificWizard was reset to null above, so any failure in this branch also keeps
			// canFlipToNextPage false.
			IWizardDescriptor descriptor = UIProjectBuildPlugin.getDefault().getWorkbench().getNewWizardRegistry().findWizard( specificWizardID );
			if ( descriptor == null ) {
				UIProjectBuildPlugin.getDefault().logError( Messages.WRGenericProjectWizardBuildTypePage_Error_finding_wizard + specificWizardID, null );
				setErrorMessage( Messages.WRGenericProjectWizardBuildTypePage_Error_finding_wizard_info );
				return false;
			}

			// Create the wizard
			try {
				// A new wizard instance is created on every validation; the one from the previous
				// selection is dropped.
				fSpecificWizard = descriptor.createWizard();
			} catch( CoreException e ) {
				UIProjectBuildPlugin.getDefault().logError( Messages.WRGenericProjectWizardBuildTypePage_Error_creating_wizard + specificWizardID, e );
				setErrorMessage( Messages.WRGenericProjectWizardBuildTypePage_Error_creating_wizard_info );
				return false;
			}
			if ( fSpecificWizard == null ) {
				UIProjectBuildPlugin.getDefault().logError( Messages.WRGenericProjectWizardBuildTypePage_Error_creating_wizard + specificWizardID, null );
				setErrorMessage( Messages.WRGenericProjectWizardBuildTypePage_Error_creating_wizard_info );
				return false;
			}

			// We won't set additional information if it is a non-WindRiver wizard
			if ( fSpecificWizard instanceof WRProjectWizard ) {
				((WRProjectWizard)fSpecificWizard).setSimpleSetup( true );
				((WRProjectWizard)fSpecificWizard).setPlatform( fPlatform );
				((WRProjectWizard)fSpecificWizard).setBuildToolName( buildToolName );
				((WRProjectWizard)fSpecificWizard).setBuildTargetPattern( buildTargetPattern );

				// Get the project type from the specific wizard
				if ( fResultingProjectType != null ) {
					// The project type reported by the specific wizard replaces the displayed
					// name, but only when it is non-empty.
					projectType = ((WRProjectWizard)fSpecificWizard).getProjectType();
					if ( projectType != null && projectType.length() != 0 && !projectType.equals( "" ) ) { //$NON-NLS-1$
						fResultingProjectType.setText( WRProjectPropertyManager.getInstance().getProjectTypeDisplayName( projectType, fPlatform ) );
					}
				}
			}

			// Initialize the wizard
			IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
			// Selection handed to the wizard: the workbench's structured selection adapted by the
			// descriptor, else the active editor's input adapted to the file class, else an empty
			// selection.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if ( window != null ) {
				ISelection selection = window.getSelectionService().getSelection();
				if( selection instanceof IStructuredSelection) {
					selectionToPass = descriptor.adaptedSelection( (IStructuredSelection) selection );
				} else {
					IWorkbenchPart part = window.getPartService().getActivePart();
					if (part instanceof IEditorPart) {
						IEditorInput input = ((IEditorPart) part).getEditorInput();
						Class<?> fileClass = LegacyResourceSupport.getFileClass();
						if ((input != null) && (fileClass != null)) {
							Object file = Utils.getAdapter(input, fileClass);
							if (file != null) {
								IStructuredSelection newSelection = new StructuredSelection( file );
								selectionToPass = newSelection;
							}
						}
					}
				}
			}
			// init must run before addPages, and the starting page's error message can only be
			// checked once the pages exist.
			fSpecificWizard.init( PlatformUI.getWorkbench(), selectionToPass );

			// Add the pages to the wizard
			fSpecificWizard.addPages();

			// Check for error
			if ( fSpecificWizard.getStartingPage() != null &&
				 fSpecificWizard.getStartingPage().getErrorMessage() != null ) {
				// An error reported by the specific wizard's starting page is shown on this page
				// and keeps it incomplete.
				setErrorMessage( fSpecificWizard.getStartingPage().getErrorMessage() );
				return false;
			}

		} else {

			// Set a default wizard if we have a valid project type
			if ( projectType != null && !projectType.equals("") ) { //$NON-NLS-1$
				// Create the wizard
				fDefaultWizard = new WRDefaultProjectWizard();
				// Like the specific wizard, the default wizard is rebuilt on every validation and
				// receives the platform, project type, build type, tool and target pattern of the
				// selected entry.
				fDefaultWizard.setSimpleSetup( true );
				fDefaultWizard.setPlatform( fPlatform );
				fDefaultWizard.setProjectType( projectType );
				fDefaultWizard.setBuildType( buildType );
				fDefaultWizard.setBuildToolName( buildToolName );
				fDefaultWizard.setBuildTargetPattern( buildTargetPattern );

				// Initialize the wizard
				IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if ( window != null ) {
					ISelection selection = window.getSelectionService().getSelection();
					if ( selection instanceof IStructuredSelection ) {
						IStructuredSelection ss = (IStructuredSelection)selection;
						// Unlike the specific-wizard branch, the structured selection is reduced
						// to the workspace resources computed by IDE.computeSelectedResources.
						selectionToPass = new StructuredSelection( IDE.computeSelectedResources( ss ) );
					} else {
						IWorkbenchPart part = window.getPartService().getActivePart();
						if ( part instanceof IEditorPart ) {
							IEditorInput input = ((IEditorPart) part).getEditorInput();
							Class<?> fileClass = LegacyResourceSupport.getFileClass();
							if ( ( input != null ) && ( fileClass != null ) ) {
								Object file = Utils.getAdapter(input, fileClass);
								if ( file != null ) {
									IStructuredSelection newSelection = new StructuredSelection( file );
									selectionToPass = newSelection;
								}
							}
						}
					}
				}
				fDefaultWizard.init( PlatformUI.getWorkbench(), selectionToPass );

				// Add the pages to the wizard
				fDefaultWizard.addPages();

				// Check for error
				if ( fDefaultWizard.getStartingPage() != null &&
					 fDefaultWizard.getStartingPage().getErrorMessage() != null ) {
					setErrorMessage( fDefaultWizard.getStartingPage().getErrorMessage() );
					return false;
				}
			} else {
				// An entry with neither a specific wizard nor a project type fails here; without a
				// combo the method falls through and returns true.
				if ( fBuildTypeList != null ) {
					setErrorMessage( Messages.WRGenericProjectWizardBuildTypePage_Error_mapping_build_type );
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Persists settings
	 */
	protected void saveWidgetValues() {

		// Get the dialog settings
		IDialogSettings settings = getDialogSettings();
		// Nothing is stored without dialog settings or before the combo exists.
		if ( settings == null || fBuildTypeList == null ) {
			return;
		}

		// Persist the selections
		if ( fPlatform != null ) {
			// The platform name is stored only when a platform is known, while the combo text is
			// stored in every case.
			settings.put( STORE_SELECTED_PLATFORM, fPlatform.getName() );
		}
		settings.put( STORE_SELECTED_BUILD_TYPE, fBuildTypeList.getText() );
	}

	/**
	 * Restores settings
	 */
	protected void restoreWidgetValues() {

		// Get the dialog settings
		IDialogSettings settings = getDialogSettings();
		if ( settings == null || fBuildTypeList == null ) {
			return;
		}

		// Select the previously selected build type only
		// if the platform matches the current platform
		String platformName = settings.get( STORE_SELECTED_PLATFORM );
		String buildTypeName = settings.get( STORE_SELECTED_BUILD_TYPE );
		// A stored build type is restored only for the same platform name, and a name no longer in
		// the combo is ignored; validation is left to the caller, as createControl does right
		// after this call.
		if ( platformName != null && buildTypeName != null && fPlatform != null && fPlatform.getName().equals( platformName ) ) {
			int index = fBuildTypeList.indexOf( buildTypeName );
			if ( index != -1 ) {
				fBuildTypeList.select( index );
			}
		}
	}
}
