package com.belretec.pb.ui.buildtooloptions;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsDialog;
import com.belretec.pb.ui.extensions.IWRBuildToolOptionsUIProvider;
import com.belretec.pb.ui.nls.Messages;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.w3c.dom.Element;

/**
 * Default implementation of UI Provider for WRBuildToolOptionsDialog
 */
public class WRBuildToolOptionsUIProvider implements IWRBuildToolOptionsUIProvider {

	// Reference to parent dialog
	private IWRBuildToolOptionsDialog fParentDialog = null;
	
	// Options reader
	private WRBuildToolOptionsReader fOptionsReader;
	
	// File with the options
	private File fOptFileName;

	/**
	 * Constructor.
	 */
	public WRBuildToolOptionsUIProvider(IWRPlatform platform, File optFile) {
		// Construct our reader
		fOptionsReader = new WRBuildToolOptionsReader(platform);
		
		// Save file name
		fOptFileName = optFile;
	}

	/**
	 * Set references onto other stuff.
	 */
	public void setParentDialog(IWRBuildToolOptionsDialog parent) {
		// Must be called before createContent, which sets the title through the parent dialog's
		// shell.
		fParentDialog = parent;
		// Can't forget the reader!
		fOptionsReader.setParentDialog(fParentDialog);
	}
	
	/**
	 * setToolID() was really meant for the plugin version of the options provider
	 */
	public void setToolID(String id) {
		// for the plugin-based version of the option providers only
	}
	
	/* (non-Javadoc)
	 * @see com.belretec.pb.ui.extensions.IWRBuildToolOptionsUIProvider#hasValidOptions()
	 */
	public boolean hasValidOptions() {
		// This assumes the file is non-null; the manager only builds this provider with a non-null
		// file.
		return fOptFileName.exists();
	}

	/**
	 * Update the contents of the UI based on the values in the command line.
	 */
	public void updateUIFromCommandline() {
		fOptionsReader.updateUIFromCommandline();
	}

	/**
	 * Does this UI need the tree on the left side?
	 */
	public boolean needTree() {
		return fOptionsReader.needTree();
	}
	
	/**
	 * Create the UI contents based on some options file.
	 */
	public boolean createContent(Composite contentPages, Tree tree) {
		// Returns false without touching the UI, so the dialog can tell that there is no content.
		if( fOptFileName == null )
			return false;
		
		try {
			// Read the options structure from the file
			Element configRootElement = fOptionsReader.readFromXMLAndResolveIncludes(fOptFileName);
			
			// Parse options structure to create the UI
			String title = fOptionsReader.initializeFromXML(configRootElement, contentPages, tree);
			
			// Set the title of the dialog
			fParentDialog.getShell().setText(title);

		} catch (Exception e) {
			// Any read or parse failure is logged and reported as false instead of being passed to
			// the dialog.
			UIProjectBuildPlugin.getDefault().logError(Messages.WRBuildToolOptionsDialog_error_read, e);
			return false;
		}
		return true;
	}
}
