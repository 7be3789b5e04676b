/*
 * Offers a read-only combo for choosing the active configuration when the wizard is a
 * WRProjectWizard with a build type other than 1, and deactivates itself otherwise. updatePage
 * fills the combo from the real build specs and their default, falls back to the platform's
 * compiler inspection configurations, and falls back last to a single "Default" entry.
 * validatePage records the combo text as the active configuration and activates or deactivates the
 * build pages that follow. The page starts incomplete after createControl and is marked complete
 * each time it is shown.
 */
package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.project.WRProjectWizard;
import com.belretec.ui.swt.NoteCompositeHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page to specify active configuration
 */

public class WRSetupConfigurationsPage extends WRAbstractSetupBuildPage 
{
	/**
	 * The configurations last loaded into the combo, and the combo text captured by validatePage;
	 * the latter stays null until validatePage first runs.
	 */
	protected Combo  fActiveConfigCombo = null;
	
	protected String[] fAvailableConfigs = null;
	protected String   fActiveConfig = null;
	
	public WRSetupConfigurationsPage() 
	{
		super( "setupConfigsPage" ); //$NON-NLS-1$
		setTitle( Messages.WRProjectWizard_Configurations );
		setDescription( Messages.WRProjectWizard_Select_active_configuration );
	}

	@Override
	public void createControl(Composite parent) 
	{
		initializeDialogUnits(parent);
		
		Composite container = new Composite(parent, SWT.NULL);
		container.setFont(parent.getFont());
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setControl(container);
		
		
		Composite activeConfigGroup = new Composite(container, SWT.NULL);
		activeConfigGroup.setFont(container.getFont());
		GridLayout activeSpecsButtonLayout = new GridLayout(2, false);
		activeSpecsButtonLayout.marginHeight = 0;
		activeSpecsButtonLayout.marginWidth = 0;
		activeConfigGroup.setLayout(activeSpecsButtonLayout);
		activeConfigGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label activeConfigLabel = new Label(activeConfigGroup, SWT.WRAP);
		activeConfigLabel.setText(Messages.WRSetupConfigsPage_Active_configuration);
		activeConfigLabel.setFont(container.getFont());
		
		fActiveConfigCombo = new Combo(activeConfigGroup, SWT.READ_ONLY);
		fActiveConfigCombo.setFont(container.getFont());
		GridData buildSpecData = new GridData(GridData.FILL_HORIZONTAL );
		buildSpecData.widthHint = 300;
		fActiveConfigCombo.setLayoutData( buildSpecData );
		fActiveConfigCombo.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) 
			{
				// The visibility check ignores selection events while the page is hidden.
				if(fActiveConfigCombo.isVisible())
					validatePage();
			}
		});
		fActiveConfigCombo.setVisibleItemCount(20);
		
		String noteTitle = NoteCompositeHelper.NOTE_LABEL;
		String noteMessage = Messages.WRSetupConfigsPage_Manage_configurations_note;
		NoteCompositeHelper.createNoteComposite(container.getFont(), container, noteTitle, noteMessage);
		
		// updatePage does not set completion, so the page stays incomplete until setVisible(true)
		// marks it complete.
		updatePage();
		setPageComplete(false);
	}

	/**
	 * update build configurations with IndexerCompilerConfigurations
	 */
	public void updatePage() 
	{
		if( getWizard() instanceof WRProjectWizard )
		{
			int buildType = ((WRProjectWizard)getWizard()).getBuildType();
			// Any build type other than 1 shows the list; build type 1, or a wizard that is not a
			// WRProjectWizard, falls through to setActive(false).
			if( buildType != 1 )
			{	
				fAvailableConfigs = null;
				
				String defaultConfig = null;
				
				// The warning remains only if every source below fails and the list falls back to
				// "Default"; each successful source replaces it with a plain note.
				setMessage(Messages.WRSetupConfigsPage_No_configs_note, WizardPage.WARNING);
				
				String[] realBuildSpecs = WRBuildDefaultsManager.getRealBuildSpecs(getBuildInfo());
				if( realBuildSpecs.length > 0 )
				{
					String realDefaultBuildSpec = WRBuildDefaultsManager.getRealDefaultBuildSpec(getBuildInfo());
					if (realDefaultBuildSpec != null && realDefaultBuildSpec.length() != 0)
					{
						/*
						 * Use the real build specs with their default.
						 */
						fAvailableConfigs = realBuildSpecs;
					    defaultConfig = realDefaultBuildSpec;
						setMessage(Messages.WRSetupConfigsPage_Manage_build_and_indexer_configs_note, WizardPage.NONE); 
						
						/*
						 * If there are some build configurations that cannot be used with the indexer
						 * then make that known to the user.
						 */
						List<String> compilerInspectionConfigs = Arrays.asList(WRBuildDefaultsManager.getCompilerInspectionConfigurations(
								((WRProjectWizard)getWizard()).getPlatform()));
						// With build specs {A, B} and inspection configurations {A}, B cannot be
						// used with the indexer, so the note is switched to the build-only one.
						if(!compilerInspectionConfigs.containsAll(Arrays.asList(realBuildSpecs)))
							setMessage(Messages.WRSetupConfigsPage_Manage_build_configs_note, WizardPage.NONE); 							
					}
				}
				
				// Reached when there are no real build specs or their default is empty.
				if( fAvailableConfigs == null || defaultConfig == null )
				{
					/*
					 * No usable build specs; fall back to the configurations
					 * available for indexing.
					 */
					String[] indexerSpecs = WRBuildDefaultsManager.getCompilerInspectionConfigurations(
							((WRProjectWizard)getWizard()).getPlatform());
					if( indexerSpecs.length > 0 )
					{
						String indexerDefaultSpec = WRBuildDefaultsManager.getCompilerInspectionDefaultConfiguration(
								((WRProjectWizard)getWizard()).getPlatform());
						if (indexerDefaultSpec != null && indexerDefaultSpec.length() != 0)
						{							
							fAvailableConfigs = indexerSpecs;							
							defaultConfig = indexerDefaultSpec;
							setMessage(Messages.WRSetupConfigsPage_Manage_indexer_configs_note, WizardPage.NONE); 
						}
					}
				}
				
				if( fAvailableConfigs == null || defaultConfig == null )
				{
					/*
					 * No configurations are available for this platform;
					 * keep the list populated with the "Default" configuration.
					 */
					fAvailableConfigs = new String[] { "Default" }; //$NON-NLS-1$
					defaultConfig = "Default"; //$NON-NLS-1$
				}
				
				fActiveConfigCombo.removeAll();
				fActiveConfigCombo.setItems(fAvailableConfigs);
				
				// The wizard's current active configuration replaces the default only when it is
				// non-empty and is one of the listed items.
				int idx = fActiveConfigCombo.indexOf(defaultConfig);
				
				String activeConfig = ((WRProjectWizard)getWizard()).getActiveConfig();
				if( activeConfig != null && activeConfig.length() != 0 && fActiveConfigCombo.indexOf(activeConfig) != -1 )
					idx = fActiveConfigCombo.indexOf(activeConfig);
				
				fActiveConfigCombo.select( idx );
				validatePage();
				// validatePage has already updated the following pages before this page marks
				// itself active.
				setActive(true);
				return;
			}
		}
		
		setActive(false);
	}
	
	@Override
	public void setVisible(boolean visible) 
	{
		super.setVisible(visible);
		if(visible) 
		{
			updatePage();
			setPageComplete(true);
		}
	}
	
	/**
	 * Returns a copy, or an empty array when no list has been loaded, so callers cannot change the
	 * page's array.
	 */
	public String[] getAvailableConfigs()
	{
		if(fAvailableConfigs==null || fAvailableConfigs.length==0)
			return new String[0];
		return Arrays.copyOf(fAvailableConfigs, fAvailableConfigs.length);
	}
	
	public String getActiveConfiguration()
	{
		return fActiveConfig;
	}
	
	/**
	 * Each following page in the original next-page chain, up to the first page that is not a
	 * WRAbstractSetupBuildPage, is activated when the combo holds items and deactivated when it is
	 * empty.
	 */
	protected void validatePage() 
	{
		fActiveConfig = fActiveConfigCombo.getText(); 
		
		IWizardPage page = getOriginalNextPage();
		while( page instanceof WRAbstractSetupBuildPage )
		{
			((WRAbstractSetupBuildPage)page).setActive(fActiveConfigCombo.getItems().length != 0);
			
			// get the next page without the consideration of active
			page = ((WRAbstractSetupBuildPage)page).getOriginalNextPage();
		}
	}

}
