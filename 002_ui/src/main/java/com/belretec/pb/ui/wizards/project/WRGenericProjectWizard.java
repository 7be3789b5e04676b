package com.belretec.pb.ui.wizards.project;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * The implementation of the "generic" Wind River wizard.
 */
public class WRGenericProjectWizard extends WRProjectWizard 
{
	/**
	 * The build type page.
	 */
	protected WRGenericProjectWizardBuildTypePage fBuildTypePage = null;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getProjectType() 
	{
		// This wizard has no project type of its own, so it returns an empty id.
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IWRInstallRegistry.IWRPlatform getPlatform() 
	{
		return fPlatform;
	}
	
	@Override
	protected void setPlatform(IWRInstallRegistry.IWRPlatform platform)
	{
		// only set it if there is a change
		if((fPlatform == null && platform != null) ||
				(fPlatform != null && !fPlatform.equals(platform)))
		{
			fPlatform = platform;
			
			if(fBuildTypePage != null)
			{
				// choosing a platform may result in an update to the project type selection
				// force the project type page to redraw itself
				fBuildTypePage.updatePage();
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		super.init(workbench, selection);
		setForcePreviousAndNextButtons(true);
		setWindowTitle(Messages.WRGenericProjectWizard_New_Wind_River_Workbench_Project);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createPages()
	{
		// The wizard's current platform is the default preferred choice unless a VxWorks 7
		// platform is found below.
		IWRInstallRegistry.IWRPlatform fPreferredPlatform = getPlatform();
		
		// cull out the native platforms
		ArrayList<IWRInstallRegistry.IWRPlatform> relevantPlatforms = new ArrayList<IWRInstallRegistry.IWRPlatform>();
		// Native platforms are not offered in this wizard.
		IWRInstallRegistry.IWRPlatform[] allPlatforms = WRInstallRegistryFactory.getInstance().getPlatforms(null, null, false);
		IWRInstallRegistry.IWRPlatform plt;
		for(int i=0; i<allPlatforms.length; i++)
		{
			plt = allPlatforms[i];
			// anything other than native is allowed
			if(!plt.getSubType().equals("native")) //$NON-NLS-1$
			{
				relevantPlatforms.add(plt);
				
				// Because the loop does not stop at the first match, the last matching platform
				// wins.
				if(plt.getSubType().equals("vxworks7") ||  //$NON-NLS-1$
						plt.getSubType().equals("vx7653")) //$NON-NLS-1$
				{
					// capture the last vxworks 7 platform, not just the first
					fPreferredPlatform = plt;
				}
			}			
		}
		
		
		if(!relevantPlatforms.isEmpty())
		{
			// the target OS selection page
			// if we have only one target, skip this page
			if(relevantPlatforms.size() >= 2)
			{
				fTargetOSPage = new WRTargetOSWizardPage("targetOperatingSystemPage", fPreferredPlatform); //$NON-NLS-1$
				// Enables showing all platforms whenever a preferred platform is known.
				fTargetOSPage.setShowAllPlatforms(fPreferredPlatform != null);
				
				addPage(fTargetOSPage);
			}
			else
			{
				// we have only one, set it as the platform and carry on
				setPlatform(relevantPlatforms.get(0));
			}
		}
		
		// the build type page
		fBuildTypePage = new WRGenericProjectWizardBuildTypePage("buildTypePage"); //$NON-NLS-1$
		addPage(fBuildTypePage);		
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public boolean canFinish()
	{
		// finishing is never allowed from this wizard
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean doPerformFinish()
	{
		// Widget values are saved only for pages whose controls were created. A skipped or
		// never-shown page has no control to read from.
		if(fTargetOSPage != null && fTargetOSPage.getControl() != null)
		{
			fTargetOSPage.saveWidgetValues();
		}
		if(fBuildTypePage != null && fBuildTypePage.getControl() != null)
		{
			fBuildTypePage.saveWidgetValues();
		}
		
		return true;
	}
}
