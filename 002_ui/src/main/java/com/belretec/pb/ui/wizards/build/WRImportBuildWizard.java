/*
 * Imports build attributes from a source attribute store into one workspace project, or copies a
 * makefile template into it, as an Eclipse import wizard. init takes the project from a single
 * selected element, addPages builds the settings and specs pages for it, and performFinish
 * branches on the settings page's choices. The all-specs path replaces the project's "BLD::Info"
 * keys and two support flags, saves them, and can clear matching keys on every build target
 * element tree. The selected-specs path merges macros, global macros, tools and other per-spec
 * values into a build info copy, saves it, and clears overrides only for specs that already
 * existed. Both import paths run between batchNotificationStart and batchNotificationEnd.
 */
package com.belretec.pb.ui.wizards.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildDefaultsManager;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.internal.PBImageRegistry;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.runtime.jni.FileUtilities;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Import the build attributes to a build
 */
public class WRImportBuildWizard extends Wizard implements IImportWizard {

	/**
	 * first page of the wizard (for configuration) 
	 */
	private WRImportBuildSettingsPage fImportSettingsPage = null;
	/**
	 * second page of the wizard (for specs selection) 
	 */
	private WRImportBuildSpecsPage fImportSpecsPage = null;
	
	/**
	 * project into which the build attributes are imported 
	 */
	protected IProject fProject;
	
	/**
	 * @return the source attributes to import (or null if they are not available)
	 */
	public IWRAttributesStore getSourceAttributes() {
		// fImportSettingsPage stays null until addPages runs, so calling this earlier throws a
		// NullPointerException.
		return fImportSettingsPage.getSourceAttributes();
	}
	
	/**
	 * Returning false keeps the wizard open. Returning true closes it, which also happens when the
	 * user declines to overwrite an existing spec.
	 */
	public boolean performFinish() {
		// fProject stays null when init found no single project in the selection, so nothing can
		// be imported.
		if (fProject == null)
			return false;
		// The makefile template option skips the attribute import entirely, and the copy's result
		// alone decides whether the wizard closes.
		if (fImportSettingsPage.getCopyMakefileTemplate()) {
			return copyMakefileTemplate(fProject, getShell());
		} else {
			// A read-only save location is offered for making writable, with the shell used for
			// any prompt. A refusal or failure aborts before anything is changed.
			if (WRResourcePropertyManager.getInstance().isSaveLocationReadOnly(fProject)) {
				if (!WRResourcePropertyManager.getInstance().makeSaveLocationWritable(fProject, getShell())) {
					return false;
				}
			}
			IWRAttributesStore srcAtt = getSourceAttributes();
			// This check comes before batchNotificationStart, so an early return here never leaves
			// a batch open.
			if (srcAtt == null) {
				return false;
			}
	
			// importing the attributes
			try {
				// The finally block ends this batch on every exit from the try, including the
				// early returns inside it.
				WRBuildManager.batchNotificationStart(fProject);
				IWRBuild bld = WRBuildManager.getInstance().getBuild(fProject);
				if (fImportSettingsPage.getImportAllSpecs()) {
					IWRAttributesStore tgtAtt = WRResourcePropertyManager.getInstance().getAttributes(fProject);
					// Keys come from a copy so that setAttribute calls on tgtAtt during the loop
					// do not change the collection being iterated.
					Iterator<String> itKeys = tgtAtt.getCopy().keyIterator();
					while (itKeys.hasNext()) {
						String key = itKeys.next();
						// Every target key with the "BLD::Info" prefix and the two support flags
						// are nulled first, so a key the source lacks ends up null rather than
						// keeping its old target value.
						if (key.startsWith("BLD::Info")) //$NON-NLS-1$
							tgtAtt.setAttribute(key, null);
					}
					tgtAtt.setAttribute("BuildSupportEnabled", null); //$NON-NLS-1$
					tgtAtt.setAttribute("BuildSupportForBuildSpecs", null); //$NON-NLS-1$

					// Only the same key set is copied from the source. For example, with source
					// keys "BLD::Info::X" and "Other", only the first is written.
					Iterator<String> itSrcKeys = srcAtt.keyIterator();
					while (itSrcKeys.hasNext()) {
						String key = itSrcKeys.next();
						if ( key.startsWith("BLD::Info") || //$NON-NLS-1$
								key.equals("BuildSupportEnabled") || //$NON-NLS-1$
								key.equals("BuildSupportForBuildSpecs")) //$NON-NLS-1$
							tgtAtt.setAttribute(key, srcAtt.getAttribute(key));
					}
					// The store is written back before saving. The save below runs in the progress
					// service.
					WRResourcePropertyManager.getInstance().setAttributes(fProject, tgtAtt);

					try {
						// The runnable is forked and not cancelable. CoreException is wrapped in
						// InvocationTargetException to fit the runnable's signature, and
						// buildPropertiesChanged is skipped when the save throws.
						PlatformUI.getWorkbench().getProgressService().run(true, false, new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									WRResourcePropertyManager.getInstance().save(fProject, getShell(), monitor);
								} catch (CoreException e) {
									throw new InvocationTargetException(e);
								}
								WRBuildManager.buildPropertiesChanged(fProject);
							}
						});
					} catch (InvocationTargetException e) {
						// An error dialog appears only for a CoreException cause, every failure is
						// logged, and false keeps the wizard open. An InterruptedException is
						// ignored and the import continues.
						Throwable t = e.getTargetException();
						if (t instanceof CoreException) {
							ErrorDialog.openError(getShell(), Messages.WRBuildPropertyPage_Error, Messages.WRBuildPropertyPage_Error_saving_project, ((CoreException)t).getStatus());
						}
						UIProjectBuildPlugin.getDefault().logError(Messages.WRBuildPropertyPage_Error_saving_project + ": " + e.getMessage(),e); //$NON-NLS-1$
						return false;
					} catch (InterruptedException e) {
					}
					if (fImportSettingsPage.getClearOverriddenSettings()) {
						IRunnableWithProgress runnable = new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask(Messages.WRImportBuildWizard_Clearing_Overridden_Attributes, 2);
								// A null spec list makes
								// clearBuildTargetElementOverriddenAttributes null every
								// "BLD::Info" key on every target element.
								clearOverriddenAttributes(fProject,null);

								monitor.worked(1);
								try {
									// buildPropertiesChanged sits in the finally block, so it is
									// raised even when saveAll throws.
									WRResourcePropertyManager.getInstance().saveAll(getShell(),monitor);
								} catch (CoreException e) {
									throw new InvocationTargetException(e);
								} finally {
									monitor.done();
									WRBuildManager.buildPropertiesChanged(fProject);
								}
							}
						};
						try {
							PlatformUI.getWorkbench().getProgressService().run(true, false, runnable);
						} catch (InvocationTargetException ex) {
							Throwable t = ex.getTargetException();
							if (t instanceof CoreException) {
								ErrorDialog.openError(getShell(), Messages.WRBuildPropertyPage_Error, Messages.WRBuildPropertyPage_Error_saving_project, ((CoreException)t).getStatus());
							}
							UIProjectBuildPlugin.getDefault().logError(MessageFormat.format(Messages.WRBuildPropertyPage_Error_saving_projects, ex.getMessage()), ex);
							return false;
						} catch (InterruptedException ex) {
						}
					}
				} else {
					// Without a build for the project, this path changes nothing and the method
					// still returns true.
					if (bld != null) {
						ArrayList<Object> specsToImport = fImportSpecsPage.getBuildSpecsToImport();
						IWRBuildInterfaces.IBuildInfo tgtInfo = bld.getBuildInfoCopy();
						// The source build info is derived from the source attributes against the
						// workspace root, not from a project.
						IWRBuildInterfaces.IBuildInfo srcInfo = WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(), srcAtt);
						
						// These lists are snapshots taken before the spec loop. A macro created at
						// 219 for one spec is not in macros, so it is still handled as source-only
						// for later specs.
						ArrayList<String> currentTgtSpecs = new ArrayList<String>(Arrays.asList(tgtInfo.getBuildSpec()));
						ArrayList<String> macros    = new ArrayList<String>(Arrays.asList(tgtInfo.keysBuildMacro()));
						ArrayList<String> macrosSrc = new ArrayList<String>(Arrays.asList(srcInfo.keysBuildMacro()));
						ArrayList<String> globalMacros    = new ArrayList<String>(Arrays.asList(tgtInfo.keysGlobalBuildMacro()));
						ArrayList<String> globalMacrosSrc = new ArrayList<String>(Arrays.asList(srcInfo.keysGlobalBuildMacro()));
						ArrayList<String> buildTools    = new ArrayList<String>(Arrays.asList(tgtInfo.keysBuildTool()));
						ArrayList<String> buildToolsSrc = new ArrayList<String>(Arrays.asList(srcInfo.keysBuildTool()));
						
						// A target macro or tool missing from the source is blanked for each
						// imported spec below. The warning does not stop the import.
						if (!macrosSrc.containsAll(macros) || !buildToolsSrc.containsAll(buildTools))
							MessageDialog.openWarning(getContainer().getShell(), Messages.WRImportBuildWizard_Title_warning_import, Messages.WRImportBuildWizard_warning_macro_or_tool_not_found);
							
						// Only the first overwritten spec asks the user. Answering no returns true
						// before saveBuildInfo, so specs already added to tgtInfo are discarded
						// while the finally still ends the batch.
						boolean bWarnOverwritten = false;
						final ArrayList<String> overWrittenSpecs = new ArrayList<String>(); 
						Iterator<Object> itSpecs = specsToImport.iterator();
						while (itSpecs.hasNext()) {
							// specsToImport holds Objects, so a non-String element throws a
							// ClassCastException here.
							String spec = (String)itSpecs.next();
							
							// newly imported spec
							// create the spec
							if (!currentTgtSpecs.contains(spec)) {
								tgtInfo.addBuildSpec(spec);
							} else {
								overWrittenSpecs.add(spec);
								if (!bWarnOverwritten) {
									bWarnOverwritten = true;
									if (!MessageDialog.openQuestion(getContainer().getShell(), Messages.WRImportBuildWizard_Title_warning_import, Messages.WRImportBuildWizard_warning_overwrite_existing_spec))
										// cancel the import without saving the build info copy
										return true;
								}
							}
							// set macro values for the spec
							Iterator<String> itMacros = macros.iterator();
							// Each existing target macro takes the source value for this spec when
							// the source has the macro, else an empty string. For example, with
							// target {A,B} and source {A,C}, A is copied, B becomes "" and C is
							// handled by the next loop.
							while (itMacros.hasNext()) {
								String macroName = itMacros.next();
								IWRBuildInterfaces.IBuildMacro macro = tgtInfo.fetchBuildMacro(macroName);
								if (macrosSrc.contains(macroName)) {
									IWRBuildInterfaces.IBuildMacro macroSrc = srcInfo.fetchBuildMacro(macroName);
									macro.putValue(spec, macroSrc.fetchValue(spec));
								} else {
									// clear all values for that spec
									macro.putValue(spec, ""); //$NON-NLS-1$
								}
							}
							
							// copy values from source build macros which did not exist in target build for that specific spec
							Iterator<String> itMacrosSrc = macrosSrc.iterator();
							// A source-only macro is created in the target only when the source
							// has a non-null value for this spec.
							while (itMacrosSrc.hasNext()) {
								final String macroSrcName = itMacrosSrc.next();
								if (!macros.contains(macroSrcName)) {
									IWRBuildInterfaces.IBuildMacro macroSrc = srcInfo.fetchBuildMacro(macroSrcName);
									final String macroSrcValue = macroSrc.fetchValue(spec);
									if (macroSrcValue != null) {
										IWRBuildInterfaces.IBuildMacro macroDes = tgtInfo.createBuildMacro(macroSrcName);
										macroDes.putValue(spec,macroSrcValue);
									}
								}
							}
							
							// set global macro for the spec
							Iterator<String> itGlobalMacrosDes = globalMacros.iterator();
							// Global macros carry a single value rather than one per spec, so
							// every pass of the spec loop sets them from the same source values.
							while (itGlobalMacrosDes.hasNext()) {
								String globalMacroDesName = itGlobalMacrosDes.next();
								IWRBuildInterfaces.IGlobalBuildMacro globalMacroDes = tgtInfo.fetchGlobalBuildMacro(globalMacroDesName);
								if (globalMacrosSrc.contains(globalMacroDesName)) {
									IWRBuildInterfaces.IGlobalBuildMacro globalMacroSrc = srcInfo.fetchGlobalBuildMacro(globalMacroDesName);
									globalMacroDes.setValue(globalMacroSrc.getValue());
								} else {
									// clear the value
									globalMacroDes.setValue(""); //$NON-NLS-1$
								}
							}
							
							// copy values from source Global macros which did not exist in target build for that specific spec
							Iterator<String> itGlobalMacrosSrc = globalMacrosSrc.iterator();
							while (itGlobalMacrosSrc.hasNext()) {
								final String globalMacroSrcName = itGlobalMacrosSrc.next();
								if (!globalMacros.contains(globalMacroSrcName)) {
									IWRBuildInterfaces.IGlobalBuildMacro globalMacroSrc = srcInfo.fetchGlobalBuildMacro(globalMacroSrcName);
									final String globalMacroSrcValue = globalMacroSrc.getValue();
									if (globalMacroSrcValue != null) {
										IWRBuildInterfaces.IGlobalBuildMacro globalMacroDest = tgtInfo.createGlobalBuildMacro(globalMacroSrcName);
										globalMacroDest.setValue(globalMacroSrcValue);
									}
								}
							}

							// set values for each build tool
							Iterator<String> itBuildTools = buildTools.iterator();
							// Tools present in both builds copy five per-spec settings. Tools
							// missing from the source get empty strings and a "*" derived file
							// signature.
							while (itBuildTools.hasNext()) {
								String toolName = itBuildTools.next();
								IWRBuildInterfaces.IBuildTool tool = tgtInfo.fetchBuildTool(toolName);
								if (buildToolsSrc.contains(toolName)) {
									IWRBuildInterfaces.IBuildTool toolSrc = srcInfo.fetchBuildTool(toolName);
									tool.putCommand(spec,         toolSrc.fetchCommand(spec));
									tool.putToolFlags(spec,       toolSrc.fetchToolFlags(spec));
									tool.putDebugFlags(spec,      toolSrc.fetchDebugFlags(spec));
									tool.putNonDebugFlags(spec,   toolSrc.fetchNonDebugFlags(spec));
									tool.putDerivedFileSignatures(spec,toolSrc.fetchDerivedFileSignatures(spec));
								} else {
									tool.putCommand(spec, ""); //$NON-NLS-1$
									tool.putToolFlags(spec, ""); //$NON-NLS-1$
									tool.putDebugFlags(spec, ""); //$NON-NLS-1$
									tool.putNonDebugFlags(spec, ""); //$NON-NLS-1$
									tool.putDerivedFileSignatures(spec, "*"); //$NON-NLS-1$
								}
							}
							// copy any other spec related attribute
							tgtInfo.putBuildInclude(spec,      srcInfo.fetchBuildInclude(spec));
							tgtInfo.putLibraries(spec,         srcInfo.fetchLibraries(spec));
							tgtInfo.putDefines(spec,           srcInfo.fetchDefines(spec));
							tgtInfo.putRedirectionDir(spec,    srcInfo.fetchRedirectionDir(spec));
						}
						
						// flush and refresh build
						tgtInfo.saveBuildInfo();
						// The build info copy is saved just above, before the project save. Error
						// handling mirrors the all-specs path.
						try {
							PlatformUI.getWorkbench().getProgressService().run(true, false, new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									try {
										WRResourcePropertyManager.getInstance().save(fProject, getShell(), monitor);
									} catch (CoreException e) {
										throw new InvocationTargetException(e);
									}
									WRBuildManager.buildPropertiesChanged(fProject);						
								}
							});
						} catch (InvocationTargetException e) {
							Throwable t = e.getTargetException();
							if (t instanceof CoreException) {
								ErrorDialog.openError(getShell(), Messages.WRBuildPropertyPage_Error, Messages.WRBuildPropertyPage_Error_saving_project, ((CoreException)t).getStatus());
							}
							UIProjectBuildPlugin.getDefault().logError(Messages.WRBuildPropertyPage_Error_saving_project + ": " + e.getMessage(),e); //$NON-NLS-1$
							return false;
						} catch (InterruptedException e) {
						}

						if (fImportSettingsPage.getClearOverriddenSettings() && !overWrittenSpecs.isEmpty()) {
							// Only specs that already existed in the target have their element
							// overrides cleared. When that list is empty, nothing is cleared.
							final ArrayList<String> specificSpecs = overWrittenSpecs;
							IRunnableWithProgress runnable = new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									monitor.beginTask(Messages.WRImportBuildWizard_Clearing_Overridden_Attributes, 2);
									// The list is non-empty here, so the clear routine matches key
									// suffixes against these specs instead of clearing every
									// "BLD::Info" key.
									clearOverriddenAttributes(fProject, specificSpecs);

									monitor.worked(1);
									try {
										WRResourcePropertyManager.getInstance().saveAll(getShell(),monitor);
									} catch (CoreException e) {
										throw new InvocationTargetException(e);
									} finally {
										monitor.done();
									}
								}
							};
							try {
								PlatformUI.getWorkbench().getProgressService().run(true, false, runnable);
							} catch (InvocationTargetException ex) {
								Throwable t = ex.getTargetException();
								if (t instanceof CoreException) {
									ErrorDialog.openError(getShell(), Messages.WRBuildPropertyPage_Error, Messages.WRBuildPropertyPage_Error_saving_project, ((CoreException)t).getStatus());
								}
								UIProjectBuildPlugin.getDefault().logError(MessageFormat.format(Messages.WRBuildPropertyPage_Error_saving_projects, ex.getMessage()), ex);
								return false;
							} catch (InterruptedException ex) {
							}
						}
					}
				}
				// make sure that the active spec (or some other spec) is supported for the current build
				// but only if build support is enabled in the first place!
				if ((bld != null) && bld.isManagedBuildSupportEnabled("")) { //$NON-NLS-1$
					// if the active spec does not exist anymore simply switch back to the default spec
					String activeSpec = bld.getActiveBuildSpec();
					// When the active spec is not among the build's specs, the default spec is
					// made active instead.
					if (!Arrays.asList(bld.getBuildInfo().getBuildSpec()).contains(activeSpec)) {
						bld.setActiveBuildSpec(bld.getBuildInfo().getDefaultBuildSpec());
					}
					// if the active build spec is not supported anymore,
					// switch back to the default build spec
					if (!bld.isManagedBuildSupportEnabled(activeSpec)) {
						// activeSpec still holds the name read before the first check, so this
						// test uses that name even when the default spec was just made active.
						bld.setActiveBuildSpec(bld.getBuildInfo().getDefaultBuildSpec());
					}
				}
				
			} finally {
				WRBuildManager.batchNotificationEnd(fProject);
			}
		}
		// Reached also after an ignored InterruptedException, so the wizard closes in that case
		// too.
		return true;
	}

	/**
	 * A project is taken only from a one-element selection, either an IProject directly or
	 * anything adaptable to an IResource. Any other selection leaves fProject null.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.WRImportBuildWizard_Title);
		setDefaultPageImageDescriptor(UIProjectBuildPlugin.getDefault().getImageDescriptor(PBImageRegistry.ICON_BuildImportPage));
		if (selection.size() == 1) {
			Object firstElement = selection.getFirstElement();
			if (firstElement instanceof IProject) {
				this.fProject = (IProject)firstElement;
			} else
			if (firstElement instanceof IAdaptable) {
				IResource res = ((IAdaptable)firstElement).getAdapter(IResource.class);
				if (res != null) {
					this.fProject = res.getProject();
				}
			}
		}
	}

	public void addPages() {
		super.addPages();
		// Both pages get fProject, which may be null, so init has to run before this to pass a
		// project.
		this.fImportSettingsPage = new WRImportBuildSettingsPage("settingsPage", this.fProject); //$NON-NLS-1$
		addPage(this.fImportSettingsPage);
		this.fImportSpecsPage = new WRImportBuildSpecsPage("specsPage",this.fProject); //$NON-NLS-1$
		addPage(this.fImportSpecsPage);
	}

	/**
	 * In all-specs or template mode only the settings page must be complete, so the specs page can
	 * be skipped. Otherwise the default rule applies to every page.
	 */
	public boolean canFinish() {
		if (fImportSettingsPage.getImportAllSpecs() || fImportSettingsPage.getCopyMakefileTemplate())
			return fImportSettingsPage.isPageComplete();
		return super.canFinish();
	}

	/**
	 * A null or empty specificSpecs clears every "BLD::Info" key. A non-empty list clears only
	 * keys ending in one of its specs.
	 */
	public void clearOverriddenAttributes(IProject container, ArrayList<String> specificSpecs) {
		IWRBuild bld = WRBuildManager.getInstance().getBuild(container);
		// the build does not even exist => no support
		if (bld == null) {
			return;
		}
		
		// get all build targets, check whether any of them overrides the project build attributes
		clearTgtCentricOverriddenAttributes(container,specificSpecs);
	}

	/**
	 * clear all target centric attributes overridden by the containing elements or by the given 
	 * project
	 * @param container the given project which might cause attribute overrides
	 */
	private void clearTgtCentricOverriddenAttributes(IProject container, ArrayList<String> specificSpecs) {
		
		// get a list of all the build targets
		List<IWRBuildTargetElement.IWRBuildTarget> targets = WRProjectPropertyManager.getInstance().getBuildTargets(container);
		
		// Each build target is processed together with its whole element tree.
		for (int i=0; i < targets.size(); i++) {
			IWRBuildTargetElement.IWRBuildTarget target = targets.get(i);
			clearBuildTargetElementOverriddenAttributes(target,specificSpecs);
		}			
	}

	/**
	 * Clear target centric overriden attributes in the given element and its children
	 * @param element the given element
	 */
	private void clearBuildTargetElementOverriddenAttributes(IWRBuildTargetElement element, ArrayList<String> specificSpecs) {
		// An empty list counts the same as null, so it clears all matching keys rather than none.
		boolean bClearSpecificSpecs = (specificSpecs != null && specificSpecs.size() > 0);
		
		// clear all attributes with the given prefixes. 
		IWRAttributesStore elementAttr = element.getAttributes();
		if (!elementAttr.isEmpty()) {
			// a copy is iterated since elementAttr is changed in the loop
			Iterator<String> itKeys = elementAttr.getCopy().keyIterator();
			while (itKeys.hasNext()) {
				String key = itKeys.next();
				if (bClearSpecificSpecs == false) {
					if (key.startsWith("BLD::Info")) { //$NON-NLS-1$
						elementAttr.setAttribute(key, null);
					}
				} else {
					if (key.startsWith("BLD::Info")) { //$NON-NLS-1$
						boolean bFound = false;
						Iterator<String> itSpecificSpecs = specificSpecs.iterator();
						while (itSpecificSpecs.hasNext() && !bFound) {
							String spec = itSpecificSpecs.next();
							// Matching is by key suffix. For example, spec "debug" removes
							// "BLD::Info::Flags::debug".
							if (key.endsWith(spec)) {
								// remove the attribute
								elementAttr.setAttribute(key, null);
								// Once the key is cleared, the remaining specs are not checked.
								bFound = true;
							}
						}
					}
				}
			}
			// The store is written back only when it had attributes. Children are visited either
			// way.
			element.setAttributes(elementAttr);
		}
			
		// process children
		Iterator<IWRBuildTargetElement> itChildren = element.getRawChildren().iterator();
		while (itChildren.hasNext()) {
			IWRBuildTargetElement child = itChildren.next();
			clearBuildTargetElementOverriddenAttributes(child,specificSpecs);
		}
	}

	/**
	 * Static, so it can run without a wizard instance. It returns false when the build, the
	 * project location, the edit validation or the copy fails, and true when no template is found.
	 */
	public static boolean copyMakefileTemplate(final IProject proj, Shell shell) {
		// get build 
		IWRBuild bld = WRBuildManager.getInstance().getBuild(proj);
		if (bld == null) {
			UIProjectBuildPlugin.getDefault().logError(Messages.WRImportBuildWizard_Error_getting_build_instance, null);
			return false;
		}

		// get the template and destination location
		String sourceMakefileName = ".wrmakefile.TGTCentric"; //$NON-NLS-1$
		// The template is looked up by the project's platform and a fixed name. A null result
		// skips copying and still returns true.
		File sourceMakefile = WRBuildDefaultsManager.getMakefileTemplate(
				WRProjectPropertyManager.getInstance().getPlatform(proj),
				sourceMakefileName, null);
		if (sourceMakefile != null) {
			// get the project directory
			IPath projectLocation = proj.getLocation();
			if (projectLocation == null) {
				UIProjectBuildPlugin.getDefault().logError(Messages.WRImportBuildWizard_Error_getting_project_directory, null);
				return false;
			}
			IPath destPath = projectLocation.append(".wrmakefile"); //$NON-NLS-1$
			IWorkspace ws = ResourcesPlugin.getWorkspace();
			// The file is null when the location maps to no workspace file, and then edit
			// validation is skipped.
			IFile file = ws.getRoot().getFileForLocation(destPath);
			
			// make sure the destination may be edited
			if (file != null) {
				// validateEdit gives the workspace a chance to make the file writable, using the
				// shell for any prompt.
				IStatus status = ws.validateEdit(new IFile[] {file}, shell);
				if (status.isOK() == false) {
					UIProjectBuildPlugin.getDefault().logError(Messages.WRImportBuildWizard_Error_creating_makefile_template, new CoreException(status));
					return false;
				}
			}
			try {
				// create the directory if it does not exist
				if (!destPath.toFile().getParentFile().exists()) {
					// A mkdirs failure is only logged. The copy is still attempted, and any
					// exception it throws is caught below.
					if (!destPath.toFile().getParentFile().mkdirs()) {
						UIProjectBuildPlugin.getDefault().logError(Messages.WRImportBuildWizard_Error_creating_makefile_template, null);
					}
				}
				// The depth-one refresh makes the new ".wrmakefile" visible in the workspace.
				FileUtilities.copyFile(sourceMakefile, destPath.toFile());
				// refresh the project
				proj.refreshLocal(IResource.DEPTH_ONE, null);
			} catch (Exception e) {
				UIProjectBuildPlugin.getDefault().logError(Messages.WRImportBuildWizard_Error_creating_makefile_template, e);
				return false;
			}
		}

		return true;
	}
}
