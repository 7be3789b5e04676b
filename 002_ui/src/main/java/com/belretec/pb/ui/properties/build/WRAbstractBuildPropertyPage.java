package com.belretec.pb.ui.properties.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Shared base for build property pages (preference, project, file or target scope); subclasses
 * supply the data sources and save steps, while this class holds per-page state and broadcasts to
 * the tabs in fPages.
 */
public abstract class WRAbstractBuildPropertyPage extends PropertyPage
{
	// Attributes
  protected abstract boolean isPreferenceBuildProps();
  protected abstract boolean isProjectProperties();
  protected abstract boolean isFileProperties();
  protected abstract boolean isTargetProperties();
  
  protected abstract String getFileSignature();

  // Data - PropertyPage
  protected abstract IResource getResource();
  protected abstract IWRAttributesStore getAttributes();

  // Data - Build
  protected abstract IWRBuild getBuild();
	protected abstract IWRInstallRegistry.IWRPlatform getProjectPlatform();
	protected abstract String getProjectType();

	// Target management
  protected abstract IWRBuildTargetElement getBuildTargetElement();
	
	protected abstract List<IWRBuildTargetElement> getBTERawChildren();
	protected abstract List<IWRBuildTargetElement> getBTEExcludedRawChildren();
	
	// Build Info
	protected abstract IWRBuildInterfaces.IBuildInfo getBuildInfo();

	// GUI - Stages
	/**
	 * Creates a page and its controls.
	 * This method must be called before any other controls are
	 * displayed.
	 * 
	 */
	protected abstract Control createContents(Composite parent) ;
	protected abstract boolean initializeData() ;
	protected abstract boolean checkPropertiesWritable() ;
	/**
	 * Default allows the page; subclasses may override to block it.
	 */
	protected boolean checkLicense(Composite parent)
	{
		return true ;
	}
	protected abstract boolean saveData(boolean bPropogate, boolean bSave) ;
	protected abstract void saveAttributes() ;
	protected abstract boolean saveResource(boolean bClearDirty) ;
	protected abstract boolean saveAll(boolean bClearDirty) ;
	
	// GUI - Controls
	private HashMap<String,String>	fObjectBuildToolSignatures = new HashMap<String,String>() ;
	private String fActiveBuildSpec ;
	private String fTargetBuildTool ;
	private String fTargetName ;
	private String fTargetOutputName ;
	private boolean fbPassTarget	;
	private boolean fbAnyBuildSpecEnabled ;

	protected ArrayList<WRAbstractBuildPropertyTab> fPages ;
	protected abstract void updateSelectedBuildSpecs(String[] SPECS, String activeSpec) ;

	/**
	 * Starts true, so tabs show debug icons until setDebugMode is called.
	 */
	private boolean fbDebugMode = true ;

	protected final Combo createSelectedBuildSpec(Composite composite)
	{
		Combo selectedBuildSpecList = new Combo(composite, SWT.READ_ONLY);
		selectedBuildSpecList.setVisibleItemCount(20);		
		GridData selectedBuildSpecListData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
		selectedBuildSpecListData.widthHint = 300 ;
		selectedBuildSpecList.setLayoutData(selectedBuildSpecListData);
		return selectedBuildSpecList ;
	}
	
	/**
	 * Enables the contents of all tabs.
	 * 
	 */
	public void enableAll() {
		Iterator<WRAbstractBuildPropertyTab> itPages = fPages.iterator();
		while (itPages.hasNext()) {
			WRAbstractBuildPropertyTab page = itPages.next();
			page.enableTabContents();
		}
	}

	/**
	 * Notification of property change.
	 * Updates all tablets with the build property change
	 * 
	 */
	public void fireBuildPropertyChange(int optionID, String tooltype) {
		// fPages must be filled before any broadcast; a null list throws here.
		Iterator<WRAbstractBuildPropertyTab> itPages = fPages.iterator();
		while (itPages.hasNext()) {
			WRAbstractBuildPropertyTab page = itPages.next();
			page.handleBuildPropertyChange(optionID, tooltype);
		}
	}

	/**
	 * Notification of build specifications and debugging selcetions.
	 * Updates all tablets with the current build parameters for future compares
	 * 
	 */
	public void synchronizeSelectedBuildSpecsAndDebugMode(String selectedSpec, Boolean bDebugMode) {
		Iterator<WRAbstractBuildPropertyTab> itPages = fPages.iterator();
		while (itPages.hasNext()) {
			WRAbstractBuildPropertyTab page = itPages.next();
			page.doSynchronizeActiveBuildSpecsAndDebugMode(selectedSpec, bDebugMode);
		}
	}

	/**
	 * Determines if IDE managed build support is enabled, from the
	 * attributes if set, otherwise from the build.
	 * 
	 */
	protected final boolean isIDEBuildSupport() {
		if (getAttributes().hasAttribute("BuildSupportEnabled")) {
			// The attribute is an Integer flag: 1 means IDE managed build, 0 means disabled, any
			// other value is neither of these.
			if (((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 1) {
				return true;
			} else {
				return false;
			}
		} else if (getBuild() != null) {
			// Without the attribute, project properties are never treated as IDE managed build;
			// other scopes ask the build with an empty spec.
			if (isProjectProperties()) {
				return false;
			} else {
				return getBuild().isManagedBuildSupportEnabled("");
			}
		} 
		// No attribute and no build means not managed.
		return false;
	}

	/**
	 * Determines if build support is disabled, from the
	 * attributes if set, otherwise from the build.
	 * 
	 */
	protected final boolean isDisabledBuildSupport() {
		if (getAttributes().hasAttribute("BuildSupportEnabled")) {
			if (((Integer) getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 0) {
				return true;
			} else {
				return false;
			}
		} else if (getBuild() != null) {
			// Mirrors isIDEBuildSupport: project scope without the attribute counts as disabled,
			// and no build at all counts as disabled too.
			if (isProjectProperties()) {
				return true;
			} else {
				return !getBuild().isBuildSupportEnabled("");
			}
		} 
		return true;
	}

	/**
	 * Makes note composite creation accessible to the tabs.
	 * 
	 */
	@Override
  public Composite createNoteComposite(Font font, Composite composite, String title, String message) {
		/**
		 * Superclass and override required to allow tabs access in the absence of the build property page
		 */
		return super.createNoteComposite(font, composite, title, message) ;
  }
	/**
	 * 
	 * Determines if this Build is in Debug mode.
	 * 
	 * @return boolean - true if this Build is in Debug mode; false otherwise.
	 */
	protected final boolean isDebugMode()
	{
		return fbDebugMode ;
	}

	/**
	 * 
	 * Set this Build to Debug mode, when true the tabs display
	 * debug build icons
	 * 
	 */
	protected final void setDebugMode(boolean debugMode)
	{
		fbDebugMode = debugMode ;
	}

	/**
	 * 
	 * Determines if any Build Spec is enabled.
	 * This should always be true for Global Properties.
	 * 
	 * @return boolean - true if any Build Spec is enabled; false otherwise.
	 */
	protected final boolean isAnyBuildSpecEnabled()
	{
		return fbAnyBuildSpecEnabled	;
	}
	
	/**
	 *
	 * Sets flag true if any Build Spec is enabled.
	 * This should be forced true for Global Properties.
	 *
	 * @param boolean set to true if any Build Spec is enabled; false otherwise.
	 */
	protected final void setAnyBuildSpecEnabled(boolean bAnyEnabled)
	{
		fbAnyBuildSpecEnabled = bAnyEnabled	;
	}
	
	/**
	 * 
	 * Get the active differentiated BuildSpec.
	 * 
	 */
	protected final String getActiveBuildSpec()
	{
		return fActiveBuildSpec ;
	}

	/**
	 * 
	 * Set the active differentiated BuildSpec.
	 * 
	 * @param String - signature
	 */
	protected final void setActiveBuildSpec(String spec)
	{
		fActiveBuildSpec = spec ;	// Use null for no spec
	}
	
	/**
	 * 
	 * Get the targeted Build tool.
	 * 
	 */
	protected final String getTargetBuildTool()
	{
		return fTargetBuildTool ;
	}
	
	/**
	 * 
	 * Set the targeted Build tool.
	 * 
	 * @param String - tool
	 */
	protected final void setTargetBuildTool(String tool)
	{
		fTargetBuildTool = tool ;
	}

	/**
	 * 
	 * Get the targeted Build command.
	 * 
	 */
	protected final String getTargetName()
	{
		return fTargetName ;
	}
	
	/**
	 * 
	 * Set the targeted Build command.
	 * 
	 * @param String - targetName
	 */
	protected final void setTargetName(String name)
	{
		fTargetName = name ;
	}

	/**
	 * 
	 * Get the targeted Build output name.
	 * 
	 */
	protected final String getTargetOutputName()
	{
		return fTargetOutputName ;
	}
	
	/**
	 * 
	 * Set the targeted Build output name.
	 * 
	 * @param String - targetOutputName
	 */
	protected final void setTargetOutputName(String name)
	{
		fTargetOutputName = name ;
	}

	/**
	 * 
	 * Determines if the target has been passed to the property page
	 * 
	 * @return boolean - true | false
	 */
	protected final boolean isTargetPassed()
	{
		return fbPassTarget	;
	}
	
	/**
	 * 
	 * Set the target passed to the property page flag
	 * 
	 * @param boolean  - if target passed
	 */
	protected final void setTargetPassed(boolean bPassed)
	{
		fbPassTarget = bPassed	;
	}
	
	/**
	 * 
	 * Map the signatures of object build tools to their build tool names
	 * 
	 */
	protected final void generateObjectBuildToolSignatures()
	{
		// Rebuilt from scratch on every call, discarding earlier entries.
		fObjectBuildToolSignatures = new HashMap<String,String>() ;
		String[] buildToolNames = getBuildInfo().keysBuildTool();
		for (int i = 0; i < buildToolNames.length; i++)
		{
			IWRBuildInterfaces.IBuildTool tool = getBuildInfo().fetchBuildTool(buildToolNames[i]);
			if (tool.isTargetObject())
			{
				// Signatures are a ';'-separated list; '*' is stripped from each, so "*.o;*.a"
				// gives keys ".o" and ".a". A later tool with the same stripped signature
				// overwrites the earlier entry.
				StringTokenizer signatures = new StringTokenizer(tool.getSignatures(), ";");
				while (signatures.hasMoreTokens())
				{
					String signature = signatures.nextToken();
					fObjectBuildToolSignatures.put(signature.replaceAll("\\*", ""), buildToolNames[i]);
				}
			}
		}
	}

	/**
	 * 
	 * Get the object build tool signatures, generating them if needed
	 * 
	 */
	protected final HashMap<String,String> getObjectBuildToolSignatures()
	{
		// The field is initialised to an empty map and generateObjectBuildToolSignatures only
		// replaces it with another map, so generation here happens only if a subclass nulls it;
		// otherwise callers must call generateObjectBuildToolSignatures first.
		if (fObjectBuildToolSignatures == null)
		{
			generateObjectBuildToolSignatures() ;
		}
		return fObjectBuildToolSignatures ;
	}

	/**
	 * 
	 * Returns a boolean flag if this is IDE build.
	 * 
	 * @return true/false.
	 */
	public boolean	isIDEBuildType() 
	{
		int mode = WRBuildDefaultsManager.getBuildType(getProjectPlatform(), getProjectType()) ;
		// Only build type 1 counts as IDE build; every other value returns false.
		if (mode == 1 ) 
		{
			return true ;
		}
		else
		{
			return  false ;
		}
	}
}
