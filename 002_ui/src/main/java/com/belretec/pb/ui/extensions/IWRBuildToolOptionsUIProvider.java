package com.belretec.pb.ui.extensions;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * Implementers of this class will have the opportunity to
 * ask users to provide information about
 * options which need to be appended to the build command line.
 * 
 *
 */
public interface IWRBuildToolOptionsUIProvider 
{
	/**
	 * Set the owning dialog
	 * @param parentDialog The parent dialog
	 */
	public void setParentDialog(IWRBuildToolOptionsDialog parentDialog);
	
	/**
	 * The tool ID associated to this page
	 * @param idName The tool id
	 */
	public void setToolID(String idName);
	
	/**
	 * The command line is valid
	 * @return whether the command line is valid
	 */
	boolean hasValidOptions();
	
	/**
	 * Does this provider require a tree family?
	 * @return whether one needs to generate a tree family within the dialog to manage the parent page
	 */
	boolean needTree();
	
	/**
	 * Notify the page that the options have changed and that the dialog is reverting to its initial state
	 * Please clear any persistent information used within the dialog!
	 */
	public void updateUIFromCommandline();
	
    /**
     * Create the widget options
     * @param parent The parent UI
     * @param tree The tree associated with the family group.
     */
	public boolean createContent(Composite parent, Tree tree);
}
