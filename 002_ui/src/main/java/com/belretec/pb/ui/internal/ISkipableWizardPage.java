package com.belretec.pb.ui.internal;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * This is a helper interface that allows to indicate that the page can be skiped if the predicate is not fullfilled.
 * The active state in the interface allows to set that the page has to be skiped or not.
 */

public interface ISkipableWizardPage {
	boolean isActive();
	void setActive(boolean active);
	/**
	 * Next and previous pages as they would be without skipping, so a wizard can route past pages
	 * that are not active.
	 */
	IWizardPage getOriginalNextPage();
	IWizardPage getOriginalPreviousPage();
}
