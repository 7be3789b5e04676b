/*
 * Lets the user choose between user-defined and disabled build support with two radio buttons and
 * enter a build command; when the wizard is a WRProjectWizard with build type 1, a redirection
 * root directory field replaces the radio buttons. createControl builds one of the two layouts,
 * then updatePage copies the "BuildSupportEnabled" attribute and the build info into the widgets.
 * Edits call validatePage(true), which writes the command and redirection root back to
 * getBuildInfo() and sets the message and page completion. Radio selections walk the chain of
 * following build pages to activate or deactivate them. updatePage and validatePage use the
 * widgets, so createControl must run first.
 */
package com.belretec.pb.ui.wizards.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.ui.internal.WRUIUtilities;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.wizards.project.WRProjectWizard;
import com.belretec.ui.swt.NoteCompositeHelper;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page to configure build support and the build command
 */

public class WRSetupBuildSupportPage extends WRAbstractSetupBuildPage 
{
	/**
	 * buttonPressed switches on the same IDs that createButton receives with each button here.
	 */
	protected static final int BUILDSUPPORTUSER_ID        = 1026;
	protected static final int BUILDSUPPORTOFF_ID         = 1027;
	protected static final int BROWSEREDIRECTIONROOTDIR_ID= 1028;
	
	protected Button fBuildSupportUser;
	protected Button fBuildSupportOff;
	protected Label  fBuildCommandLabel;
	protected Text   fBuildCommand;
	protected Button fBuildCommandVariables;
	protected Group  fRedirectionGroup;
	protected Text   fRedirectionRoot;
	
	/**
	 * When true, only the radio buttons exist and fRedirectionGroup and fRedirectionRoot stay
	 * null; when false, only the redirection group exists and the radio fields stay null, so every
	 * use of these fields is guarded by this flag.
	 */
	protected boolean fbNeedBSPGroup = true;
	
	public WRSetupBuildSupportPage(String pageName) 
	{
		super(pageName);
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
	
		
		// Decided once, before any widget is created; any other wizard type keeps the radio
		// layout.
		if( getWizard() instanceof WRProjectWizard )
		{
			fbNeedBSPGroup = ((WRProjectWizard) getWizard()).getBuildType() != 1;
		}
		
		if( fbNeedBSPGroup )
		{
			Group buildSupportGroup = new Group(container, SWT.NULL);
			buildSupportGroup.setText(Messages.WRSetupBuildSupportPage_Build_support);
			buildSupportGroup.setFont(container.getFont());
			buildSupportGroup.setLayout(new GridLayout());
			buildSupportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			fBuildSupportUser = createButton(buildSupportGroup, SWT.RADIO, BUILDSUPPORTUSER_ID, Messages.WRSetupBuildSupportPage_User_defined_build_____external_build_support_based_on_existing_makefiles);
			// SWT also sends a selection event to the radio button being deselected, so the
			// getSelection() argument lets only the newly selected button change the following
			// pages: user activates them, disabled deactivates them.
			fBuildSupportUser.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					setBuildPagesActive( fBuildSupportUser.getSelection(), true );
					getContainer().updateButtons();
				}
			});
			fBuildSupportUser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
			fBuildSupportOff = createButton(buildSupportGroup, SWT.RADIO, BUILDSUPPORTOFF_ID, Messages.WRSetupBuildSupportPage_Disabled);
			fBuildSupportOff.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					setBuildPagesActive( fBuildSupportOff.getSelection(), false );
					getContainer().updateButtons();
				}
			});
			fBuildSupportOff.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		Composite buildCommandGroup = new Composite(container, SWT.NULL);
		buildCommandGroup.setFont(container.getFont());
		GridLayout buildCommandLayout = new GridLayout(2, false);
		buildCommandLayout.marginHeight = 0;
		buildCommandLayout.marginWidth = 0;
		buildCommandGroup.setLayout(buildCommandLayout);
		buildCommandGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fBuildCommandLabel = new Label(buildCommandGroup, SWT.NULL);
		fBuildCommandLabel.setText(Messages.WRSetupBuildSupportPage_Build_command);
		fBuildCommandLabel.setFont(buildCommandGroup.getFont());
		fBuildCommandLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		
		fBuildCommand = new Text(buildCommandGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		fBuildCommand.setFont(buildCommandGroup.getFont());
		GridData buildCommandData = new GridData(GridData.FILL_HORIZONTAL);
		buildCommandData.widthHint = 250;
		buildCommandData.heightHint = 40;
		fBuildCommand.setLayoutData(buildCommandData);
		// The visibility check keeps the setText calls that updatePage makes while the page is
		// hidden from writing back into the build info.
		fBuildCommand.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				if( fBuildCommand.isVisible() )
					validatePage(true);
			}});


		// Spanning both columns puts the Variables button on its own row under the label and text,
		// right-aligned.
		GridData buildVarData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buildVarData.horizontalSpan = 2;
		fBuildCommandVariables = WRUIUtilities.createVariablesButtonForBuild(
				buildCommandGroup, getShell(), Messages.WRBuildPropertyTab_Variables_btn, buildVarData, fBuildCommand);
		
		
		if( !fbNeedBSPGroup )
		{
			fRedirectionGroup = new Group(container, SWT.NULL);
			fRedirectionGroup.setText(Messages.WRSetupBuildSupportPage_Build_path);
			fRedirectionGroup.setFont(container.getFont());
			// Three columns hold the label, the text field and the Browse button; the note below
			// spans all three.
			fRedirectionGroup.setLayout(new GridLayout(3, false));
			fRedirectionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Label redirectionRootLabel = new Label(fRedirectionGroup, SWT.NULL);
			redirectionRootLabel.setText(Messages.WRBuildPropertyTab_Redirection_root_directory);
			redirectionRootLabel.setFont(fRedirectionGroup.getFont());
			
			fRedirectionRoot = new Text( fRedirectionGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT );
			// setText rejects null, so the root is only set when the build info holds one.
			// updatePage repeats this assignment with the same null check.
			if( getBuildInfo().getRedirectionDirRoot() != null )
				fRedirectionRoot.setText( getBuildInfo().getRedirectionDirRoot() );
			fRedirectionRoot.setFont(fRedirectionGroup.getFont());
			GridData redirectionRootData = new GridData(GridData.FILL_HORIZONTAL);
			redirectionRootData.widthHint = 250;
			fRedirectionRoot.setLayoutData(redirectionRootData);
			fRedirectionRoot.addModifyListener(new ModifyListener()
			{
				@Override
				public void modifyText(ModifyEvent e)
				{
					if( fRedirectionRoot.isVisible() )
						validatePage(true);
				}});
		
			Button browseRedirectionRootDir = createButton(fRedirectionGroup, 
					SWT.PUSH, 
					BROWSEREDIRECTIONROOTDIR_ID, Messages.WRBuildPropertyTab_Browse_btn );
			browseRedirectionRootDir.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
			String noteTitle = NoteCompositeHelper.NOTE_LABEL;
			String noteMessage = Messages.WRBuildPropertyTab_Redirection_root_directory_NOTE;
			Composite redirectionRootNote = NoteCompositeHelper.createNoteComposite(
					fRedirectionGroup.getFont(),
					fRedirectionGroup, 
					noteTitle, 
					noteMessage);
			redirectionRootNote.setFont(fRedirectionGroup.getFont());
			// The helper may already have given the note GridData; it is reused if present,
			// otherwise a new one is set, and then it spans every column.
			GridData redirectionNote = (GridData)redirectionRootNote.getLayoutData();
			if( redirectionNote == null )
			{
				redirectionNote = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
				redirectionRootNote.setLayoutData(redirectionNote);
			}
			redirectionNote.horizontalSpan = ((GridLayout)fRedirectionGroup.getLayout()).numColumns;
			
		    // allow linefeed for note field.
		    Control msgControl = redirectionRootNote.getChildren()[1]; // 0 is the title label
			// A fixed width hint makes the message wrap inside the group instead of widening the
			// page.
			redirectionNote = new GridData(GridData.FILL_HORIZONTAL);
			redirectionNote.widthHint = 300;
		    msgControl.setLayoutData(redirectionNote);
		}
		
		// Fills the new widgets from the build info and validates without writing back.
		updatePage();
	}
	
	/**
	 * Follows getOriginalNextPage from page to page while each is a WRAbstractSetupBuildPage and
	 * stops at the first page of any other type or at null. When bSelected is false the walk
	 * changes nothing; when true every build page in the chain gets setActive(activate).
	 */
	protected void setBuildPagesActive(boolean bSelected, boolean activate )
	{
		IWizardPage page = getOriginalNextPage();
		while( page instanceof WRAbstractSetupBuildPage )
		{
			if(bSelected)
				((WRAbstractSetupBuildPage)page).setActive(activate);

			// get the next page without the consideration of active
			page = ((WRAbstractSetupBuildPage)page).getOriginalNextPage();
		}
	}

	@Override
	protected IWizardContainer getContainer()
	{
		return super.getContainer();
	}

	public void updatePage() 
	{
		// Attribute value 2 selects the user button and 0 selects disabled; any other value leaves
		// both unselected. The stored value must be an Integer for the casts.
		if(getAttributes().hasAttribute("BuildSupportEnabled") && fbNeedBSPGroup) //$NON-NLS-1$
		{
			fBuildSupportUser.setSelection(((Integer)getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 2); //$NON-NLS-1$
			fBuildSupportOff.setSelection(((Integer)getAttributes().getAttribute("BuildSupportEnabled")).intValue() == 0); //$NON-NLS-1$
		
			if( getWizard() instanceof WRProjectWizard )
				fBuildSupportUser.setEnabled( ((WRProjectWizard)getWizard()).getBuildType() == 2);
		}
		
		// setText fires the modify listener, which writes back only while the page is visible.
		if( getBuildInfo().getBuildCommand() != null )
			fBuildCommand.setText( getBuildInfo().getBuildCommand() );
		
		if( !fbNeedBSPGroup && getBuildInfo().getRedirectionDirRoot() != null )
			fRedirectionRoot.setText( getBuildInfo().getRedirectionDirRoot() );
		
		// Passing false refreshes enablement, message and completion without changing the build
		// info.
		validatePage(false);
	}
	
	@Override
	public void setVisible(boolean visible) 
	{
		// The page refreshes each time it is shown, so values changed on other pages appear again.
		super.setVisible(visible);
		if(visible) 
			updatePage();
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		switch( buttonId )
		{	
			case BUILDSUPPORTUSER_ID :
				// The deselected radio also arrives here, so the attribute is written only for the
				// button that is now selected; the wizard's active build spec is then cleared.
				if( fBuildSupportUser.getSelection() )
				{
					getAttributes().setAttribute("BuildSupportEnabled", 2); //$NON-NLS-1$
					
					validatePage(false);
					if( getWizard() instanceof WRProjectWizard )
						((WRProjectWizard)getWizard()).setActiveBuildSpec(null);
				}
				break;
			case BUILDSUPPORTOFF_ID :
				if( fBuildSupportOff.getSelection() )
				{
					getAttributes().setAttribute("BuildSupportEnabled", 0); //$NON-NLS-1$
					
					validatePage(false);
					if( getWizard() instanceof WRProjectWizard )
						((WRProjectWizard)getWizard()).setActiveBuildSpec(null);
				}
				break;
			case BROWSEREDIRECTIONROOTDIR_ID :
				// The dialog's starting folder is, in order: the text field if it names an
				// existing file, then the wizard's project location (with the project name
				// appended when the default location is used and that folder exists), then the
				// workspace root.
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				String path = null;

				// try getting the directory include the name from text
				if( fRedirectionRoot.getText() != null && fRedirectionRoot.getText().length() != 0 )
				{
					File file = new File(fRedirectionRoot.getText());
					if( file.exists() )
						path = fRedirectionRoot.getText();
				}
				
				// get it from the wizard page
				if( (path == null || path.length() == 0 ) && getWizard() instanceof WRProjectWizard )
				{
					IPath projectPath = ((WRProjectWizard)getWizard()).getLocationPath();
					if( projectPath != null )
						path = projectPath.toOSString();
					
					if( ((WRProjectWizard)getWizard()).getUseDefaultLocation() )
					{
						String name = ((WRProjectWizard)getWizard()).getProjectName();
						if( name != null && name.length() != 0 )
						{
							File file = new File(projectPath.append(name).toOSString());
							if( file.exists() )
								path = projectPath.append(name).toOSString();
						}
					}
				}
				
				// default workspace
				if( path == null || path.length() == 0 )
					path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
					
				dialog.setFilterPath(path);
				
				// open returns null when the dialog is cancelled, which leaves the field
				// unchanged.
				path = dialog.open();
				if( path != null && path.length() != 0 )
				{
					fRedirectionRoot.setText(path);
					validatePage(true);
				}
				break;
			default:
				break;
		}
		
		// Every button ID, handled here or not, is passed on to the superclass.
		super.buttonPressed(buttonId);
	}
	
	public void validatePage( boolean update )
	{
		String command = fBuildCommand.getText();
		// Newlines become spaces, and carriage returns are removed only when a newline is present:
		// "make\r\nall" becomes "make\r all" and then "make all". A command that is just "\n"
		// becomes " ", which is not empty.
		if (command.indexOf('\n') != -1) 
		{
			// replace newlines chars with spaces
			command = command.replaceAll("\\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
			if (command.indexOf('\r') != -1) 
				// remove any extraneous carriage returns
				command = command.replaceAll("\\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		boolean bRedirectionRootOk = false;
		
		// An invalid root returns early, leaving checkRedirectionRootDir's error message and
		// incomplete page in place and writing nothing to the build info.
		if( !fbNeedBSPGroup )
		{
			if( !checkRedirectionRootDir( fRedirectionRoot.getText() ) )
				return;
			bRedirectionRootOk = true;
		}	
		
		if( update )
		{
			getBuildInfo().setBuildCommand( command );
			
			// In radio mode no redirection root applies, so any stored one is cleared.
			if( fbNeedBSPGroup )
				getBuildInfo().setRedirectionDirRoot(null);
			else // validate the redirection root directory
			{
				if( !bRedirectionRootOk )
					return;
				getBuildInfo().setRedirectionDirRoot( fRedirectionRoot.getText() );
			}	
		}
		if( getWizard() instanceof WRProjectWizard && fbNeedBSPGroup )
			fBuildSupportUser.setEnabled( ((WRProjectWizard)getWizard()).getBuildType() == 2);
		
		if( fbNeedBSPGroup )
		{
			// Selecting disabled greys out the label, the command and the Variables button.
			fBuildCommandLabel.setEnabled(!fBuildSupportOff.getSelection());
			fBuildCommand.setEnabled(!fBuildSupportOff.getSelection());
			fBuildCommandVariables.setEnabled(!fBuildSupportOff.getSelection());
		}		
		
		// An empty command makes the page incomplete, except in radio mode when disabled is
		// selected; this overrides the completion that checkRedirectionRootDir set.
		boolean bEmptyCmd = command.isEmpty();
		if( fbNeedBSPGroup && bEmptyCmd )
			bEmptyCmd = !fBuildSupportOff.getSelection();
		if( bEmptyCmd )
		{
			setMessage(Messages.WRSetupBuildSupportPage_Enter_a_build_command, WizardPage.INFORMATION); 
			setPageComplete(false);
		}
		else
		{
			setMessage(null);
			setPageComplete(true);
		}		
	}
	
	// return true if the redirection root directory is valid
	private boolean checkRedirectionRootDir(String dir)
	{
		String root = dir;
		// An empty string skips every check and counts as valid. Otherwise the text goes through
		// variable substitution and platform path expansion, and the result must be absolute, must
		// be a directory if it exists, and must not lie under the project folder. Each failure
		// sets its own error message and marks the page incomplete.
		if( root.length() > 0 )
		{
			IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
			try 
			{
				// If substitution fails, the text is checked unchanged.
				root = manager.performStringSubstitution(root);
			} 
			catch (CoreException exception) { }
			
			// get corresponded platform to check the system variables.
			IWRInstallRegistry.IWRPlatform platform = null;
			
			IResource resource = getResource();

	        // The platform comes from the wizard when there is one, otherwise from the resource's
	        // project; with neither it stays null.
	        if(getWizard() instanceof WRProjectWizard)
	        {
	        	platform = ((WRProjectWizard)getWizard()).getPlatform();
	        }
			else if( resource != null )
			{
				platform = WRProjectPropertyManager.getInstance().getPlatform(resource.getProject());
			}
			
			IPath p = new Path(WindUtils.expandPath(platform , root));
						
			if( !p.isAbsolute() )
			{
				setErrorMessage(Messages.WRBuildPropertyTab_Redirection_root_not_absolute); 
				setPageComplete(false);
				return false;
			}
			
			
			File realFile = p.toFile(); 
			// a directory that does not exist yet is accepted
			if (realFile.exists()) {		
				if( !realFile.isDirectory() )
				{
					setErrorMessage(Messages.WRBuildPropertyTab_Redirection_root_not_directory); 
					setPageComplete(false);
					return false;
				}
			}
			
			if( getWizard() instanceof WRProjectWizard )
			{
				IPath projectLoc = ((WRProjectWizard)getWizard()).getLocationPath();
				if( ((WRProjectWizard)getWizard()).getUseDefaultLocation() )
				{
					String name = ((WRProjectWizard)getWizard()).getProjectName();
					if( name != null && name.length() != 0 )
						projectLoc = projectLoc.append(name);
				}
				
				// With project location /ws/p, a root of /ws/p/out is rejected because the project
				// path is a prefix of it, while /ws/out passes.
				if( projectLoc != null && projectLoc.isPrefixOf(p) )
				{
					setErrorMessage(Messages.WRBuildPropertyTab_Redirection_root_underneath_project); 
					setPageComplete(false);
					return false;
				}
			}
		}
		
		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}
}
