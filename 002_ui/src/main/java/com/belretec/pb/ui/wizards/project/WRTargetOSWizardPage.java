/*
 * Shows a read-only combo of target platforms keyed by label and reports each selection to the
 * owning WRProjectWizard. The candidates come from an array given to the constructor, or else from
 * the install registry: all platforms when fShowAllPlatforms is set, otherwise those matching the
 * default platform's sub-type. createControl first restores the last saved platform, then fills
 * the combo and selects that platform or the first item. It passes the result to the wizard, and
 * saveWidgetValues stores the platform name for the next run.
 */
package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.ui.nls.Messages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * New target OS page for the new project wizard pages.
 * 
 *
 */
public class WRTargetOSWizardPage extends WizardPage 
{
	/**
	 * This flag is read only when the control is created, so it must be set before then.
	 */
	protected boolean fShowAllPlatforms = false;
	/**
	 * Stays "" when no default platform is given.
	 */
	protected String fPlatformSubType = ""; //$NON-NLS-1$
	protected IWRPlatform[] fPlatformList = null;
	
	protected IWRPlatform fPlatform = null;
	/**
	 * Maps each combo label to its platform. With duplicate labels the later platform replaces the
	 * earlier one here, although both labels stay in the combo.
	 */
	protected Map<String,IWRPlatform> fPlatforms = null;

	protected Combo fPlatformCombo = null;

	private static final String  STORE_SELECTED_PLATFORM = "WRTargetOSWizardPage.STORE_SELECTED_PLATFORM";

	public WRTargetOSWizardPage (String pageName, IWRPlatform defaultPlatform)
	{
		super (pageName);
		fShowAllPlatforms = false;
		fPlatformList = null;
		fPlatform = defaultPlatform;
		if (null != fPlatform)
		{
			fPlatformSubType = fPlatform.getSubType ();
		}
		setTitle (Messages.WRTargetOSWizardPage_Title);		
		setDescription (Messages.WRTargetOSWizardPage_Description);
	}

	public WRTargetOSWizardPage (String pageName, IWRPlatform defaultPlatform, IWRPlatform [] platformList)
	{
		super (pageName);
		fShowAllPlatforms = false;
		// The list is copied, so later changes to the caller's array don't affect the page; a null
		// array throws NullPointerException.
		fPlatformList = Arrays.copyOf (platformList, platformList.length);
		fPlatform = defaultPlatform;
		if (null != fPlatform)
		{
			fPlatformSubType = fPlatform.getSubType ();
		}
		setTitle (Messages.WRTargetOSWizardPage_Title);		
		setDescription (Messages.WRTargetOSWizardPage_Description);
	}

	public void setShowAllPlatforms (boolean b)
	{
		fShowAllPlatforms = b;
	}

	public IWRPlatform getPlatform ()
	{
		return fPlatform;
	}

	/**
	 * Sets the platform and selects its label in the combo, if present.
	 * @param platform  The new platform.
	 */
	public void setPlatform (IWRPlatform platform)
	{
		// Matching is by label, so once the combo exists the platform must not be null. If several
		// items share the label, the last match stays selected; an unknown label leaves the
		// selection unchanged.
		fPlatform = platform;
		if (fPlatformCombo != null)
		{
			String [] texts = fPlatformCombo.getItems ();
			for (int i = 0; i < texts.length; ++i)
			{
				String label = texts [i];
				if (label.equals (platform.getLabel ()))
					fPlatformCombo.select (i);
			}
		}
	}

	@Override
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);
    	// Restoring comes before the combo is filled, so a saved platform replaces the
    	// constructor's default. A saved name that does not resolve to a platform sets fPlatform
    	// to null, and the first item is then chosen.
    	restoreWidgetValues();

		Composite composite= new Composite (parent, SWT.NONE);
		composite.setLayout (new GridLayout (2, false));
		composite.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
		composite.setFont (parent.getFont ());
		
		Label label = new Label (composite, SWT.NONE);
		label.setText (Messages.WRTargetOSWizardPage_Target_Operating_System);
		label.setFont (parent.getFont ());

		fPlatformCombo = new Combo (composite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		fPlatformCombo.setVisibleItemCount (10);
		fPlatformCombo.setFont (parent.getFont ());
		fPlatformCombo.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
	     
		fPlatformCombo.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e)
			{
				// Guards against events that arrive with nothing selected.
				if (fPlatformCombo.getSelectionIndex () != -1)
				{
					fPlatform = fPlatforms.get (fPlatformCombo.getText ());
					((WRProjectWizard)getWizard()).setPlatform (fPlatform);
					fPlatformCombo.setFocus ();
				}
			}
		});

		// The wizard is told the platform even when the list is empty, in which case it may be
		// null.
		initialize ();
		((WRProjectWizard)getWizard()).setPlatform (fPlatform);

		setErrorMessage (null);
		setMessage (null);
		setControl (composite);
		PlatformUI.getWorkbench ().getHelpSystem ().setHelp (composite, "com.belretec.pb.ui.target_os_wizard_page_context");
    }

	public void setVisible (boolean visible)
	{
		super.setVisible (visible);
		if (visible)
		{
			fPlatformCombo.setFocus ();
		}
	}

	private void initialize ()
	{
		fPlatforms = new HashMap<String,IWRPlatform> ();

		IWRInstallRegistry.IWRPlatform [] platformArray = null;
		if (fPlatformList != null)
		{
			platformArray = fPlatformList;
		} else if (fShowAllPlatforms)
		{
			platformArray = WRInstallRegistryFactory.getInstance().getPlatforms (null);
		} else
		{
			platformArray = WRInstallRegistryFactory.getInstance().getPlatforms (fPlatformSubType, null, false);
		}
		
		if (null != platformArray)
		{
			// The items array is sized for the full input and trimmed to count, so [A, null, B]
			// yields the combo items [A, B].
			String [] items = new String [platformArray.length];
			int count = 0;
			for (int i = 0; i < platformArray.length; ++i)
			{
				IWRPlatform platform = platformArray [i];
				if (null != platform)
				{
					String label = platform.getLabel ();
					fPlatforms.put (label, platform);
					// Null entries are skipped, so only labels reach the combo.
					items [count++] = label;
				}
			}
			fPlatformCombo.setItems (Arrays.copyOf (items, count));
		}

		if (fPlatformCombo.getItemCount () != 0)
		{
			if (fPlatform != null)
			{
				int index = fPlatformCombo.indexOf (fPlatform.getLabel ());
				if (index != -1)
					fPlatformCombo.select (index);
			}
			// When the current platform's label is absent, the first item is selected and
			// fPlatform is taken from the map to match it.
			if (fPlatformCombo.getSelectionIndex () == -1)
			{
				fPlatformCombo.select (0);
				fPlatform = fPlatforms.get (fPlatformCombo.getText ());
			}
		}
	}
	
    public void saveWidgetValues()
    {
        IDialogSettings settings = getDialogSettings();
        // The name rather than the label is stored, because restoreWidgetValues looks the package
        // up by name; nothing is saved when no platform is set.
        if (null != settings && (fPlatform != null))
        {
            settings.put (STORE_SELECTED_PLATFORM, fPlatform.getName());
        }
    }

    public void restoreWidgetValues()
    {
    	IDialogSettings settings = getDialogSettings();
        if (null != settings)
        {
            String value = settings.get (STORE_SELECTED_PLATFORM);
            if (null != value)
            {
                IWRPackage thePackage = WRInstallRegistryFactory.getInstance().getPackageByName(value);
				fPlatform = thePackage instanceof IWRPlatform ? (IWRPlatform)thePackage : null;
            }
        }
    }

}
