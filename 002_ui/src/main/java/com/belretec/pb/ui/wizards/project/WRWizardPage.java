package com.belretec.pb.ui.wizards.project;

import com.belretec.pb.ui.internal.ISkipableWizardPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * This class is to act as a base wizard page implementation which will check for
 * page-active state in order to support selectively enabling page flipping
 * forward and backwards.
 */
abstract public class WRWizardPage
    extends WizardPage
    implements ISkipableWizardPage
{

	/**
	 * Pages start active; an inactive page counts as complete and is skipped during navigation.
	 */
	private boolean fActive = true;


	/**
	 * Constructor
	 * 
	 * @param pageName
	 *                the name of this page
	 */
	protected WRWizardPage(String pageName)
	{
		super(pageName);
	}


	/**
	 * Constructor
	 * 
	 * @param pageName
	 *                the name of this page
	 * @param title
	 *                the title for this wizard page, or <code>null</code> if none
	 * @param titleImage
	 *                the image descriptor for the title of this page, or <code>null</code> if none
	 */
	protected WRWizardPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}


	/**
	 * @see com.belretec.pb.ui.internal.ISkipableWizardPage#isActive()
	 */
	@Override
	public boolean isActive()
	{
		return fActive;
	}


	/**
	 * @see com.belretec.pb.ui.internal.ISkipableWizardPage#setActive(boolean)
	 */
	@Override
	public void setActive(boolean activate)
	{
		fActive = activate;
	}


	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete()
	{
		// if this page is not active, then always return true to keep wizards
		// finish button from being disabled
		if (!fActive)
		{
			return true;
		}

		return super.isPageComplete();
	}


	/**
	 * Override method to skip non active pages.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	@Override
	public IWizardPage getNextPage()
	{
		// Skip non-active pages when paging forward
		IWizardPage nextPage = super.getNextPage();
		if (nextPage != null)
		{
			// Skip non-active pages
			if (nextPage instanceof ISkipableWizardPage && (!((ISkipableWizardPage) nextPage).isActive()))
			{
				// This calls the inactive page's getNextPage, so a chain of inactive pages is
				// skipped one page at a time.
				return nextPage.getNextPage();
			}
		}

		return nextPage;
	}


	/**
	 * Override method to skip non active pages.
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#getPreviousPage()
	 */
	@Override
	public IWizardPage getPreviousPage()
	{
		// Skip non-active pages when paging backward
		IWizardPage previousPage = super.getPreviousPage();
		if (previousPage != null)
		{
			// Skip non-active pages
			if (previousPage instanceof ISkipableWizardPage && (!((ISkipableWizardPage) previousPage).isActive()))
			{
				// Same recursive skip as getNextPage, going backwards.
				return previousPage.getPreviousPage();
			}
		}

		return previousPage;
	}


	/**
	 * Helper method to obtain the page that originally followed this page,
	 * regardless of whether or not that page is active.
	 * 
	 * @return IWizardPage
	 */
	@Override
	public IWizardPage getOriginalNextPage()
	{
		return super.getNextPage();
	}


	/**
	 * Helper method to obtain the page that originally preceeded this page,
	 * regardless of whether or not that page is active.
	 * 
	 * @return IWizardPage
	 */
	@Override
	public IWizardPage getOriginalPreviousPage()
	{
		return super.getPreviousPage();
	}


	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// getControl() must already exist here, so createControl has to call setControl before the
		// page is shown.
		if (visible)
			getControl().setFocus();
	}

}
