package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to access and manage the content associated with an individual Build Target
 * 
 *
 */
public class WRTargetCentricContentWizard extends Wizard implements IBuildTargetCentricSettingsProvider
{
	private IWRBuildTargetElement fElement;
	private IWRBuildTargetElement fTarget;
	private List<IWRBuildTargetElement> fCurrentContent;
	private boolean fbSuppressTargets;
	private String 	fBuildTool;
	private boolean fbReadOnly = false;
	private WRTargetCentricContentManipulationPage fSelectPage;
	private boolean fbLicenseOk = true;

	/**
	 * constructor
	 * 
	 * @param elem an IWRBuildTarget element or a configuration element 
	 * @param currentContent the current list of content assigned to this elemment
	 */
	public WRTargetCentricContentWizard(IWRBuildTargetElement elem, List<IWRBuildTargetElement> currentContent)
	{
		fElement = elem;
		IWRBuildTargetElement parent = elem;
		// Walks up to the root of the element tree; elem must not be null. fTarget is set only
		// when that root is an IWRBuildTarget, otherwise it stays null.
		while(parent.getParent() != null)
		{
			parent = parent.getParent();
		}
		if(parent != null && parent instanceof IWRBuildTargetElement.IWRBuildTarget)
		{
			fTarget = parent;
		}
		
		// A root that is not a build target leaves fTarget null, so the build tool name stays null
		// too.
		if(fTarget != null)
		{
			fBuildTool = fTarget.getBuildToolName();
		}
		
		// only show configuration data if the element is a configuration.
		fbSuppressTargets = !(fElement instanceof IWRBuildTargetElement.IWRBuildTarget);

		// The wizard keeps its own copy of the content list, so the caller's list is left as it
		// was. A null currentContent throws here.
		fCurrentContent = new ArrayList<IWRBuildTargetElement>();
		fCurrentContent.addAll(currentContent);
		
		setWindowTitle(Messages.WRTargetCentricContentWizard_Title);
	}
	
	@Override
    public IWizardPage getStartingPage() {
    	IWizardPage page = super.getStartingPage();
    	return page;
    }

	/**
	 * constructor
	 * 
	 * @param elem an IWRBuildTarget element or a configuration element 
	 * @param currentContent the current list of content assigned to this element
	 */
	public WRTargetCentricContentWizard(IWRBuildTargetElement elem, List<IWRBuildTargetElement> currentContent, String buildTool)
	{
		fElement = elem;
		IWRBuildTargetElement parent = elem;
		while(parent.getParent() != null)
		{
			parent = parent.getParent();
		}
		if(parent instanceof IWRBuildTargetElement.IWRBuildTarget)
		{
			fTarget = parent;
		}
		
		// This constructor takes the tool name from the caller instead of reading it from the root
		// target.
		fBuildTool = buildTool;
		
		// only show configuration data if the element is a configuration.
		fbSuppressTargets = !(fElement instanceof IWRBuildTargetElement.IWRBuildTarget);

		fCurrentContent = new ArrayList<IWRBuildTargetElement>();
		fCurrentContent.addAll(currentContent);
		
		ImageDescriptor desc = UIProjectBuildPlugin.getInternalUIImageDescriptor("wizban/new_wiz.png"); //$NON-NLS-1$
		this.setDefaultPageImageDescriptor(desc);
		setWindowTitle(Messages.WRTargetCentricContentWizard_Title);
	}

	/** {@inheritDoc}
	 */
	@Override
	public void addPages() 
	{
		// valid on the Project only				
		IProject proj = fElement.getProject();
		// If the save location is read-only and the user does not make it writable, the wizard
		// stays open but canFinish always returns false.
		if(proj != null && WRResourcePropertyManager.getInstance().isSaveLocationReadOnly(proj))
		{
			if(!WRResourcePropertyManager.getInstance().makeSaveLocationWritable(proj, getShell()))
			{
				fbReadOnly = true;
			}
		}
		
		// The page receives fbSuppressTargets, which is true whenever the edited element is not
		// itself a build target.
		fSelectPage = new WRTargetCentricContentManipulationPage("selectContents", fbSuppressTargets); //$NON-NLS-1$
		fSelectPage.setTitle(Messages.WRTargetCentricContentWizard_Title);
		addPage(fSelectPage);				
	}

	@Override
	public boolean canFinish()
	{
		// The license and read-only checks override whatever the pages report. No shown code sets
		// fbLicenseOk to false.
		if(!fbLicenseOk)
		{
			return false;
		}
		if(fbReadOnly)
		{
			return false;
		}
		
		return super.canFinish();
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public boolean performFinish() 
	{
		// everything has already been applied
		return true;
	}
	
	/** {@inheritDoc}
	 */
	public IWRBuildTargetElement getTargetElement()
	{
		return fElement;
	}
	
	/** {@inheritDoc}
	 */
	public List<IWRBuildTargetElement> getCurrentContent()
	{
		// Returns the wizard's own list rather than a copy, so changes made by callers are seen by
		// the wizard.
		return fCurrentContent;
	}
	
	/** {@inheritDoc}
	 */
	public IResource getResource()
	{
		return fElement.getProject();
	}
	
	/** {@inheritDoc}
	 */
	public String getElementName()
	{
		return fElement.getElementName();
	}

	/** {@inheritDoc}
	 */
	public String getTargetName() 
	{
		// Dereferences fTarget, so this throws when the constructor found no build-target root.
		// That root already has no parent, so the loop normally does not run.
		IWRBuildTargetElement elem = fTarget;
		while(elem.getParent() != null)
		{
			elem = elem.getParent();
		}
		if(elem instanceof IWRBuildTargetElement.IWRBuildTarget)
		{
			return elem.getElementName();
		}
		return fTarget.getElementName();
	}
	
	/** {@inheritDoc}
	 */
	public String getToolName()
	{
		return fBuildTool;
	}

	/** {@inheritDoc}
	 */
	public boolean isCreateDefaultContentUsed() 
	{
		// Default content is never used here, and the setter below ignores its argument.
		return false;
	}

	/** {@inheritDoc}
	 */
	public void setCreateDefaultContentUsed(boolean bDefaultContent)
	{
		// no-op		
	}
}
