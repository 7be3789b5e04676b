package com.belretec.pb.core.api.build;

import com.belretec.pb.core.WRCoreMessages;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.IWRLeveledAttributes;
import com.belretec.pb.core.api.project.WRAbstractManager;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourceTreeManager;
import com.belretec.pb.core.build.model.WRBuild;
import com.belretec.pb.core.build.model.WRBuildDefaultsImporter;
import com.belretec.pb.core.build.model.WRBuildFactory;
import com.belretec.pb.core.build.model.WRBuildInterfaces;
import com.belretec.pb.core.build.model.WRBuildNotificationManager;
import com.belretec.pb.core.build.model.WRGnuMakeGenerator;
import com.belretec.pb.core.project.model.WRAttributesStore;
import com.belretec.pb.core.project.model.WRProjectAttributesManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Managed build manager. Provide access to all the common managed build utilities.
 * This is the external interfaces for managed build implementation.
 */
public class WRBuildManager extends WRAbstractManager {
    /**
     * Build defaults directory for VxWorks platforms.
     */
    public static final String VXWORKS_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxworks6"; //$NON-NLS-1$

    /**
     * Build defaults directory for VxWorks_7 platforms.
     */
    public static final String VXWORKS7_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxworks7"; //$NON-NLS-1$

    /**
     * Build defaults directory for VxWorks653_7653 platforms.
     */
	public static final String VXWORKS7653_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vx7653";  //$NON-NLS-1$

    /**
     * Build defaults directory for VxWorks55 platforms.
     */
    public static final String VXWORKS55_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxworks55"; //$NON-NLS-1$

    /**
     * Build defaults directory for VxWorks653 platforms.
     */
    public static final String VXWORKS653_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxworks653"; //$NON-NLS-1$

    /**
     * Build defaults directory for VxWorks653 3.0 rcpl platforms.
     */
    public static final String VXWORKS653_3_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxworks653-3"; //$NON-NLS-1$

    /**
     * Build defaults directory for VxWorks Cert platforms.
     */
    public static final String VXWORKSCERT_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxworkscert"; //$NON-NLS-1$

    /**
     * Build defaults directory for VxWorks MILS653 platforms.
     */
    public static final String VXWORKSMILS_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxworksmils"; //$NON-NLS-1$

    /**
     * Build defaults directory for VxWorks MILS653-HAE platforms.
     */
    public static final String VXWORKSMILSHAE_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxworksmilshae"; //$NON-NLS-1$

    /**
     * Build defaults directory for Workbench Threads platforms.
     */
    public static final String VTHREADS_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vthreads"; //$NON-NLS-1$

    /**
     * Build defaults directory for WRHV platforms.
     */
    public static final String WRHV_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "wrhv"; //$NON-NLS-1$

    /**
     * Build defaults directory for WRHV Cert platforms.
     */
    public static final String WRHVCERT_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "wrhvcert"; //$NON-NLS-1$

    /**
     * Build defaults directory for WRLinux.
     */
    public static final String WRLINUX_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "wrlinux"; //$NON-NLS-1$

    /**
     * Build defaults directory for Linux.
     */
    public static final String LINUX_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "embeddedlinux"; //$NON-NLS-1$

    /**
     * Build defaults directory for VxMicro3.0
     */
    public static final String VXMICRO3_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "vxmicro3"; //$NON-NLS-1$

    /**
     * Build defaults directory for DIAB
     */
    public static final String DIAB_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "diab"; //$NON-NLS-1$

    /**
     * Build defaults directory for Native Linux platform.
     */
    public static final String NATIVE_PLATFORM_BUILD_DEFAULTS_DIRECTORY = "workbench"; //$NON-NLS-1$

    /**
     * Build specific property qualifier.
     */
    public static final String PROPERTY_QUALIFIER = "com.belretec.pb.core.build"; //$NON-NLS-1$

    /**
     * Indicates if the project has been built for the first time since its creation or not.
     */
    public static final String PROPERTY_FIRST_TIME_BUILD = "FirstTimeBuild"; //$NON-NLS-1$
    public static final String PROPERTY_CHECK_FOR_ISP_GENERATION = "CheckForISPGeneration"; //$NON-NLS-1$

    /**
     * Attribute for support of build specs during the build process.
     * Default value is given by the preference settings.
     */
    public static final String BUILDSUPPORTENABLED = "BuildSupportEnabled"; //$NON-NLS-1$

    /** Build type values. */
    public static final int USE_GIVEN_BUILD_TYPE = -1;
    public static final int NO_BUILD = 0;
    public static final int MANAGED_BUILD = 1;
    public static final int USER_BUILD = 2;

    /**
     * Attribute for support of specific build specs during the build process.
     * This attribute only has effect if the <code>BUILDSUPPORTENABLED</code> flag is enabled.
     * By default this attribute is not present.
     * The default setting for multiple build specs is a list of all existing build specs.
     */
    public static final String BUILDSUPPORTFORBUILDSPECS = "BuildSupportForBuildSpecs"; //$NON-NLS-1$

    /**
     * Value to set for the build spec list that indicates support for all build specs.
     */
    public static final String BUILDSUPPORTBUILDSPECS_ALL = "All"; //$NON-NLS-1$

    /**
     * Value to set for the build spec list that indicates no support build specs.
     */
    public static final String BUILDSUPPORTBUILDSPECS_NONE = "None"; //$NON-NLS-1$

    /**
     * Build info element marker
     * Note: The management of BLD::Info should be done via the build attribute settings.
     * Use the item getters and setters for these settings.
     */
    public static final String BUILDINFO = "BLD::Info"; //$NON-NLS-1$

    /**
     * Reference point to insert the file generation for an IDE build.
     * This is replaced with the generated rules by evaluating the <code>wrbuild</code> command.
     */
    public static final String MAKEFILE_GENERATION_PLACEHOLDER = "%IDE_GENERATED%"; //$NON-NLS-1$

    /**
     * Reference point to insert the file generation for an IDE build.
     * This is replaced with the generated rules by evaluating the <code>wrbuild</code> command.
     */
    public static final String MAKEFILE_CMAKE_GENERATION_PLACEHOLDER = "%IDE_CMAKE_GENERATED%"; //$NON-NLS-1$

    /**
     * Makefile base name.
     */
    public static final String MAKEFILE_NAME = "Makefile"; //$NON-NLS-1$

    /**
     * Template makefile name.
     * This file will be read from the installed Workbench directory
     * and modified to create the makefile in the project directory.
     */
    public static final String MAKEFILETEMPLATE_FILE_NAME = ".wrmakefile"; //$NON-NLS-1$

    /**
     * Template makefile name for Target Centric mode.
     * This file will be read from the installed Workbench directory
     * and modified to create the makefile in the project directory.
     */
    public static final String MAKEFILETEMPLATE_TGTCENTRIC_FILE_NAME = ".wrmakefile.TGTCentric"; //$NON-NLS-1$

    /**
     * Template makefile name for CMake projects.
     * This file will be read from the installed Workbench directory
     * and modified to create the makefile in the project directory.
     */
    public static final String MAKEFILETEMPLATE_CMAKE_FILE_NAME = ".wrmakefile.cmake"; //$NON-NLS-1$

    /**
     * Refresh depth value to set.
     */
    /** Don't do any refresh */
    public static final int REFRESH_NONE = 0;
    /** Only do a refresh of the current element */
    public static final int REFRESH_CURRENT = 1;
    /** Do a recursive refresh from the current element down. */
    public static final int REFRESH_CURRENT_RECURSIVE = 2;
    /** Do a recursive refresh of the entire project. */
    public static final int REFRESH_PROJECT = 3;
    /** Use the refresh setting as specified on the project properties */
    public static final int REFRESH_USE_PROJECT_SETTING = 4;

    /**
     * Make file generator macros.
     */
    public static final String MACRO_MODULENAME = "MODULENAME"; //$NON-NLS-1$
    public static final String MACRO_SUFFIXES = "SUFFIXES"; //$NON-NLS-1$
    public static final String MACRO_CROSS_COMPILE = "CROSS_COMPILE"; //$NON-NLS-1$
    public static final String MACRO_ARCH = "ARCH"; //$NON-NLS-1$
    public static final String MACRO_KERNELROOTDIR = "KERNELROOTDIR"; //$NON-NLS-1$
    public static final String MACRO_MODFLAGS_OTHER = "MODFLAGS_OTHER"; //$NON-NLS-1$
    public static final String MACRO_ARGUMENTS = "ARGUMENTS"; //$NON-NLS-1$
    public static final String MACRO_MAKE_ARGS = "MAKE_ARGS"; //$NON-NLS-1$

    /**
     * Constructor for managed build manager.
     */
    protected WRBuildManager() {
        super();
    }

    /**
     * Holder class for the lazy singleton implementation.
     */
    private static class LazyWRBuildManager {
        /**
         * Lazy instance of the build manager.
         */
        public static WRBuildManager fInstance = new WRBuildManager();
    }

    /**
     * Get the instance of the build manager.
     * @return the instance of the build manager
     */
    public static WRBuildManager getInstance() {
        return LazyWRBuildManager.fInstance;
    }

    /**
     * Return the build factory.
     * @param project the project to get the build factory for
     * @return the build factory for the project, <code>null</code> if project does no longer exist
     */
    protected synchronized WRBuildFactory getBuildFactory(IProject project) {
        // It returns null for a project that is missing or closed, so callers must check before
        // use.
        assert project != null;
        if ((project.exists()) && (project.isOpen())) {
            WRBuildFactory factory = WRBuildFactory.getInstance(project);
            assert factory != null;
            return factory;
        } else {
            return null;
        }
    }

    /**
     * Free up cached internal build instance for a project.
     * @param project the project to free internal build instance from
     */
    public void cleanupBuildInstance(IProject project) {
        assert project != null;
        WRBuildFactory.cleanupInstance(project);
    }

    /**
     * Get the build interface for the project.
     * @param container the project to get the build interface for
     * @return IWRBuild interface, <code>null</code> if the project does not
     * exist or is closed
     */
    public IWRBuild getBuild(IProject container) {
        WRBuildFactory factory = getBuildFactory(container);
        if (factory != null) {
            // getBuild inherits the null result of getBuildFactory for a missing or closed
            // project.
            return factory.getWRBuild(container);
        }
        return null;
    }

/*************************************************************************************************
 * Build specification support operations on the selected items.
 *************************************************************************************************/

    /**
     * Get the list of build specs that compile this item.
     * It checks the flag <code>BUILDSUPPORTENABLED</code> for a <code>FALSE</code>
     * value to determine the return value.
     * @param attributes the leveled attributes
     * @return a list of the selected build specs
     */
    public List<String> getEnabledBuildSpecs(IWRLeveledAttributes attributes) {
        assert attributes != null;

        List<String> enabledBuildSpecs = new ArrayList<String>();

        // Without BuildSupportEnabled the result is always "None", even if a spec list exists.
        if (attributes.hasAttribute(WRBuildManager.BUILDSUPPORTENABLED)) {
            // The flag is stored as an Integer; any nonzero value counts as enabled.
            boolean bEnabled = ((Integer)attributes.getAttribute(WRBuildManager.BUILDSUPPORTENABLED)).intValue() != 0;
            // An explicit spec list wins over the flag: the list is returned as stored, even when
            // the flag is 0.
            if (attributes.hasAttribute(WRBuildManager.BUILDSUPPORTFORBUILDSPECS)) {
                List<String> specs = (List<String>)attributes.getAttribute(WRBuildManager.BUILDSUPPORTFORBUILDSPECS);
                enabledBuildSpecs.addAll(specs);
            } else {
                if (bEnabled) {
                    enabledBuildSpecs.add(WRBuildManager.BUILDSUPPORTBUILDSPECS_ALL);
                } else {
                    enabledBuildSpecs.add(WRBuildManager.BUILDSUPPORTBUILDSPECS_NONE);
                }
            }
        } else {
            enabledBuildSpecs.add(WRBuildManager.BUILDSUPPORTBUILDSPECS_NONE);
        }

        return enabledBuildSpecs;
    }

    /**
     * Check if the given buildSpec is enabled by given attibutes.
     * @param attributes the leveled attributes
     * @param buildSpec the build spec to check
     * @return <code>true</code> if the build spec is enabled, else returns <code>false<code>
     */
    public boolean isBuildSpecEnabled(IWRLeveledAttributes attributes, String buildSpec) {
        assert (attributes != null) && (buildSpec != null);

        List<String> enabledSpecs = getEnabledBuildSpecs(attributes);
        // "All" is checked before "None", so a list holding both counts as enabled for every spec.
        if (enabledSpecs.contains(WRBuildManager.BUILDSUPPORTBUILDSPECS_ALL)) {
            return true;
        } else if (enabledSpecs.contains(WRBuildManager.BUILDSUPPORTBUILDSPECS_NONE)) {
            return false;
        }
        // A plain spec name is enabled only if the list names it exactly.
        return enabledSpecs.contains(buildSpec);
    }

    /**
     * Check if the give folder is a redirection folder or not.
     * @param folder the folder to check
     * @return <code>true</code> if the folder is a redirect entry
     */
    public boolean isRedirectionDirectory(IFolder folder) {
        assert folder != null;
        WRBuildFactory factory = getBuildFactory(folder.getProject());
        // A missing or closed project is treated as having no redirection folders.
        if (factory != null) {
            return factory.isRedirectionDirectory(folder);
        } else {
            return false;
        }
    }

    /**
     * Read the contents of the default Makefile from the .wrmakefile file.
     * @param projectLocation the project location to read teh makefile from
     * @return String the makefile template contents (empty if no location is given)
     * @throws CoreException if the template is missing or cannot be read
     */
    public static String getMakefileTemplate(IPath projectLocation) throws CoreException {
        // When projectLocation is null, an empty string is returned instead of an error.
        StringBuffer makefileTemplate = new StringBuffer(2048);
        if (projectLocation != null) {
            IPath elementSavePath = projectLocation.append(MAKEFILETEMPLATE_FILE_NAME);
            // A missing template is an error, not an empty result.
            if (elementSavePath.toFile().exists() == false) {
                String errorDesc = MessageFormat.format(WRCoreMessages.WRBuild_no_makefile_template, new Object[] {MAKEFILETEMPLATE_FILE_NAME});
    			throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", //$NON-NLS-1$
    								-1, errorDesc, null));
            } else { //lets load the entire file             
                BufferedReader reader = null;
                try {
                    // The file is read with the platform default charset.
                    FileInputStream file = new FileInputStream(elementSavePath.toFile());
                    reader = new BufferedReader(new InputStreamReader(file));
                    String line;
                    // Lines are rejoined with '\n' whatever line endings the file had, and the
                    // last line also gets a trailing '\n'.
                    while ((line = reader.readLine()) != null) {
                        makefileTemplate.append(line);
                        makefileTemplate.append('\n');
                    }
                } catch (IOException e) {
                    String errorDesc = MessageFormat.format(WRCoreMessages.WRBuild_error_reading_makefile_template, new Object[] {MAKEFILETEMPLATE_FILE_NAME});
        			throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", //$NON-NLS-1$
        								-1, errorDesc, null));
                } finally {
                    // A failure to close the reader is reported with the same read error message.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            String errorDesc = MessageFormat.format(WRCoreMessages.WRBuild_error_reading_makefile_template, new Object[] {MAKEFILETEMPLATE_FILE_NAME});
                			throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", //$NON-NLS-1$
                								-1, errorDesc, null));
                        }
                    }
                }
            }
        }
        return makefileTemplate.toString();
    }

    /**
     * Modify the BLD::Info attributes based on the given search expression.
     * @param attr the attributes to be modified
     * @param searchExp the pattern to modify
     * @param replacement the new name if it replaces the original one
     * (may be <code>null</code> to indicate no replacement)
     * @param removeOriginal <code>true</code> to indicate removal of the original entry
     * @param specChange the original name if a spec change should be checked for
     * @return <code>true</code> if an entry was changed
     */
    private static boolean modifyBuildInfoAttributes(IWRAttributesStore attr, Pattern searchExp, String replacement, boolean removeOriginal, String specChange) {
        boolean bModified = false;
        // Iterate over a copy's keys because the loop adds and removes keys in attr itself;
        // walking the live store while it changes could skip or revisit entries.
        Iterator<String> itKeys = attr.getCopy().keyIterator();
        while (itKeys.hasNext()) {
            String key = itKeys.next();
            Matcher matcher = searchExp.matcher(key);
            if (matcher.matches()) {
                // Only capture group 1 (the spec, tool or macro name) is replaced, so the rest of
                // the key stays as it is. Example: key "BLD::Info|Tool|gcc|flags" with name "gcc"
                // and replacement "clang" gives "BLD::Info|Tool|clang|flags".
                int startPos = matcher.start(1);
                int endPos = matcher.end(1);
                if (replacement != null) {
                    StringBuffer newKeyBuffer = new StringBuffer(key);
                    newKeyBuffer.replace(startPos, endPos, replacement);
                    // The new key is written before the original is removed, so
                    // attr.getAttribute(key) still reads the old value here. Reversing the two
                    // steps would copy a removed value.
                    attr.setAttribute(newKeyBuffer.toString(), attr.getAttribute(key));
                    bModified = true;
                }

                // With a replacement this acts as a rename; without one it only deletes the
                // matching entry.
                if (removeOriginal) {
                    attr.setAttribute(key, null);
                    bModified = true;
                }
            }
        }

        /* check if we have to handle the multiple build specs support */
        if ((specChange != null) && (attr.hasAttribute(WRBuildManager.BUILDSUPPORTFORBUILDSPECS))) {
            List<String> specs = (List<String>)attr.getAttribute(WRBuildManager.BUILDSUPPORTFORBUILDSPECS);
            if ((specs != null) && specs.contains(specChange)) {
                // Work on a fresh list so that specs, as stored in attr, can be compared with the
                // result below.
                ArrayList<String> enabledSpecs = new ArrayList<String>();
                enabledSpecs.addAll(specs);
                // Adding the replacement is skipped if it is already listed, so the list never
                // gets duplicate entries.
                if ((replacement != null) && (!enabledSpecs.contains(replacement))) {
                    bModified = true;
                    enabledSpecs.add(replacement);
                }
                if (removeOriginal) {
                    bModified = true;
                    enabledSpecs.remove(specChange);
                }
                // The list is only written back if its contents differ. bModified may still be
                // true when the list is unchanged, for example when the replacement was already
                // present and removeOriginal is false.
                if (!specs.equals(enabledSpecs)) {
                    attr.setAttribute(WRBuildManager.BUILDSUPPORTFORBUILDSPECS, enabledSpecs);
                }
            }
        }

        return bModified;
    }

    /**
     * Modify the BLD::Info attributes based on the given search expression.
     * @param res the project to modify
     * @param searchExp the pattern to modify
     * @param replacement the new name if it replaces the original one
     * (may be <code>null</code> to indicate no replacement)
     * @param bRemoveOriginal <code>true</code> to indicate removal of the original entry
     * @param specChange the original name if a spec change should be checked for
     */
    public static void modifyBuildInfo(IResource res, Pattern searchExp, String replacement, boolean bRemoveOriginal, String specChange) {
        // Any resource other than a project is silently ignored.
        if (!(res instanceof IProject)) {
            return;
        }

        /* get all sub folders and the project itself */
        List<IContainer> folders = new ArrayList<IContainer>();
        folders.addAll(WRResourceTreeManager.getInstance().getAllSubFolders((IProject)res));
        // The project is added after its subfolders, so its own attributes are processed last.
        folders.add((IProject)res);

        modifyBuildInfo(folders, searchExp, replacement, bRemoveOriginal, specChange);    	
    }
    

    
    /**
     * Modify the BLD::Info attributes based on the given search expression for a set of resources.
     * @param allElements list of resources to be modified
     * @param searchExp the pattern to modify
     * @param replacement the new name if it replaces the original one of a build macro
     * (may be <code>null</code> to indicate no replacement)
     * @param bRemoveOriginal <code>true</code> to indicate removal of the original entry
     * @param specChange the original name if a spec change should be checked for
     */
    private static void modifyBuildInfo(List<IContainer> allElements, Pattern searchExp, String replacement, boolean bRemoveOriginal, String specChange) {
        Iterator<IContainer> itElem = allElements.iterator();
        while (itElem.hasNext()) {
            IResource res = itElem.next();

            /* don't append anything to redirection directories */ 
            if (res instanceof IFolder) {
                if (WRBuildManager.getInstance().isRedirectionDirectory((IFolder)res)) {
                    continue;
                }
            }

            IWRAttributesStore attr = WRProjectAttributesManager.getInstance(res.getProject()).getAttributes(res);
            // Resources with no attributes are skipped, so nothing is written for them.
            if (attr.isEmpty() == false) {
                boolean bNeedSave = false;
                if (modifyBuildInfoAttributes(attr, searchExp, replacement, bRemoveOriginal, specChange)) {
                    bNeedSave = true;
                }

                if (bNeedSave) {
                    WRProjectAttributesManager.getInstance(res.getProject()).setAttributes(res, attr);
                }
            }

            /* process the file children of the container */
            if (res instanceof IContainer) {
                List<IResource> children = WRResourceTreeManager.getInstance().getStructuredChildren((IContainer)res);
                /* process all children if there are any */
                for (int iChild = 0; iChild < children.size(); iChild++) {
                    IResource child = children.get(iChild);
                    if (child instanceof IFile) {
                        IWRAttributesStore attrChild = WRProjectAttributesManager.getInstance(child.getProject()).getAttributes(child);
                        if ((attrChild.isEmpty() == false) && modifyBuildInfoAttributes(attrChild, searchExp, replacement, bRemoveOriginal, specChange)) {
                            WRProjectAttributesManager.getInstance(child.getProject()).setAttributes(child, attrChild);
                        }
                    }
                }
            }

        }
     
    }

    /**
     * Modify the BLD::Info attributes based on the given search expression.
     * This accesses the build targets for a Target Centric project.
     * @param proj the Target Centric project to modify
     * @param searchExp the pattern to modify
     * @param replacement the new name if it replaces the original one
     * (may be <code>null</code> to indicate no replacement)
     * @param bRemoveOriginal <code>true</code> to indicate removal of the original entry
     * @param specChange the original name if a spec change should be checked for
     */
    private static void modifyTgtCentricInfo(IProject proj, Pattern searchExp, String replacement, boolean bRemoveOriginal, String specChange) {
        // The project's own attributes are changed first, then each build target tree.
        IWRAttributesStore attr = WRProjectAttributesManager.getInstance(proj).getAttributes(proj);
        if ((attr.isEmpty() == false) && modifyBuildInfoAttributes(attr, searchExp, replacement, bRemoveOriginal, specChange)) {
            WRProjectAttributesManager.getInstance(proj).setAttributes(proj, attr);
        }

        /* traverse all build elements */
        Iterator<IWRBuildTargetElement.IWRBuildTarget> itTargets = WRProjectPropertyManager.getInstance().getBuildTargets(proj).iterator();
        while (itTargets.hasNext()) {
            IWRBuildTargetElement target = itTargets.next();
            WRBuildManager.modifyBuildInfo(target, searchExp, replacement, bRemoveOriginal, specChange);
        }
    }

    /**
     * Modify the BLD::Info attributes based on the given search expression.
     * This accesses the build elements recursively for a Target Centric build element.
     * @param elem the Target Centric element to modify
     * @param searchExp the pattern to modify
     * @param replacement the new name if it replaces the original one
     * (may be <code>null</code> to indicate no replacement)
     * @param bRemoveOriginal <code>true</code> to indicate removal of the original entry
     * @param specChange the original name if a spec change should be checked for
     */
    private static void modifyBuildInfo(IWRBuildTargetElement elem, Pattern searchExp, String replacement, boolean bRemoveOriginal, String specChange) {
        // The attributes returned by a target element are expected to be a WRAttributesStore.
        WRAttributesStore attrChild = (WRAttributesStore)elem.getAttributes();
        if ((attrChild.isEmpty() == false) && modifyBuildInfoAttributes(attrChild, searchExp, replacement, bRemoveOriginal, specChange)) {
            elem.setAttributes(attrChild);
        }

        /* do children recursively */
        Iterator<IWRBuildTargetElement> itChildren = elem.getRawChildren().iterator();
        while (itChildren.hasNext()) {
            IWRBuildTargetElement element = itChildren.next();
            modifyBuildInfo(element, searchExp, replacement, bRemoveOriginal, specChange);
        }
    }

    /**
     * Prefix the regexp characters + - . * with a backslash.
     * @param plainExpr the plain test string
     * @return the properly converted regexp string
     */
    private static String quoteReExpChars(String plainExpr) {
        // Only + - . and * are escaped. All other characters of the name go into the pattern as
        // they are. Example: "ppc.gnu" becomes "ppc\.gnu", so the dot matches only a literal dot.
        String result = plainExpr.replaceAll("\\+", "\\\\+"); //$NON-NLS-1$ //$NON-NLS-2$
        result = result.replaceAll("\\-", "\\\\-"); //$NON-NLS-1$ //$NON-NLS-2$
        result = result.replaceAll("\\.", "\\\\."); //$NON-NLS-1$ //$NON-NLS-2$
        result = result.replaceAll("\\*", "\\\\*"); //$NON-NLS-1$ //$NON-NLS-2$
        return result;
    }

    /**
     * Replace the build spec in the selected project with the given new name.
     * If the indicated name is <code>null</code> then no replacement is performed.
     * @param res the selected project
     * @param bTgtCentric <code>true</code> for a Target Centric project
     * @param originalSpec the name of the spec to replace if this is an IResource
     * With target centric this needs to be the original unsubstituted spec
     * @param newSpec the name of the new build spec to use (may be <code>null</code>).
     * With target centric this is the post substitution spec if substition is used by the PM
     * @param bRemoveOriginal true to remove the original spec from the list
     */
    public static void modifyBuildSpec(IResource res, boolean bTgtCentric, String originalSpec, String newSpec, boolean bRemoveOriginal) {
        if (!(res instanceof IProject)) {
            return;
        }

        String convertedSpec = quoteReExpChars(originalSpec);
        // The spec must be the last '|' separated segment of a BLD::Info key. Example:
        // "BLD::Info|Macro|CFLAGS|ppc" matches spec "ppc", and group 1 covers "ppc".
        Pattern searchExp = Pattern.compile("^" + WRBuildManager.BUILDINFO + ".*\\|(" + convertedSpec + ")$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$

        if (bTgtCentric) {
            modifyTgtCentricInfo((IProject)res, searchExp, newSpec, bRemoveOriginal, originalSpec);
        } else {
            modifyBuildInfo(res, searchExp, newSpec, bRemoveOriginal, originalSpec);      	  
        }
    }

    /**
     * Replace the build spec in the attributes with the given new name.
     * If the indicated name is <code>null</code> then no replacement is performed.
     * @param attr the attributes to modify
     * @param originalSpec the name of the spec to replace
     * @param newSpec the name of the new build spec to use (may be <code>null</code>)
     * @param bRemoveOriginal true to remove the original spec from the list
     */
    public static void modifyBuildSpec(IWRAttributesStore attr, String originalSpec, String newSpec, boolean bRemoveOriginal) {
        if (attr.isEmpty()) {
            return;
        }

        String convertedSpec = quoteReExpChars(originalSpec);
        // This is the same pattern as the project variant, applied to one attribute store only.
        Pattern searchExp = Pattern.compile("^" + WRBuildManager.BUILDINFO + ".*\\|(" + convertedSpec + ")$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$//$NON-NLS-5$

        WRBuildManager.modifyBuildInfoAttributes(attr, searchExp, newSpec, bRemoveOriginal, originalSpec);
    }

    /**
     * Replace the build tool in the selected project with the given new name.
     * If the indicated name is <code>null</code> then no replacement is performed.
     * @param res the selected project
     * @param bTgtCentric <code>true</code> for a Target Centric project
     * @param originalTool the name of the tool to replace if this is an IResource
     * With target centric this needs to be the original unsubstituted tool
     * @param newTool the name of the new build tool to use (may be <code>null</code>).
     * With target centric this is the post substitution tool if substition is used by the PM
     * @param bRemoveOriginal true to remove the original tool from the list
     */
    public static void modifyBuildTool(IResource res, boolean bTgtCentric, String originalTool, String newTool, boolean bRemoveOriginal) {
        if (!(res instanceof IProject)) {
            return;
        }

        String convertedTool = quoteReExpChars(originalTool);
        // The tool name must be the segment directly after "|Tool|" and must be followed by
        // another '|'. Example: "BLD::Info|Tool|gcc|flags" matches tool "gcc".
        Pattern searchExp = Pattern.compile("^" + WRBuildManager.BUILDINFO + "\\|Tool\\|(" + convertedTool + ")\\|.*$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$

        if (bTgtCentric) {
            modifyTgtCentricInfo((IProject)res, searchExp, newTool, bRemoveOriginal, null);
        } else {
            modifyBuildInfo(res, searchExp, newTool, bRemoveOriginal, null);
        }
    }

    /**
     * Replace the build tool in the attributes with the given new name.
     * If the indicated name is <code>null</code> then no replacement is performed.
     * @param attr the attributes to modify
     * @param originalTool the name of the tool to replace
     * @param newTool the name of the new build tool to use (may be <code>null</code>)
     * @param bRemoveOriginal true to remove the original tool from the list
     */
    public static void modifyBuildTool(IWRAttributesStore attr, String originalTool, String newTool, boolean bRemoveOriginal) {
        if (attr.isEmpty()) {
            return;
        }

        String convertedTool = quoteReExpChars(originalTool);
        Pattern searchExp = Pattern.compile("^" + WRBuildManager.BUILDINFO + "\\|Tool\\|(" + convertedTool + ")\\|.*$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$

        WRBuildManager.modifyBuildInfoAttributes(attr, searchExp, newTool, bRemoveOriginal, null);
    }

    /**
     * Replace the build macro in the selected project with the given new name.
     * If the indicated name is <code>null</code> then no replacement is performed.
     * @param res the selected project
     * @param bTgtCentric <code>true</code> for a Target Centric project
     * @param originalMacro the name of the macro to replace if this is an IResource
     * With target centric this needs to be the original unsubstituted macro
     * @param newMacro the name of the new build macro to use (may be <code>null</code>).
     * With target centric this is the post substitution macro if substition is used by the PM
     * @param bRemoveOriginal true to remove the original macro from the list
     */
    public static void modifyBuildMacro(IResource res, boolean bTgtCentric, String originalMacro, String newMacro, boolean bRemoveOriginal) {
        if (!(res instanceof IProject)) {
            return;
        }

        String convertedMacro = quoteReExpChars(originalMacro);
        // The macro name must be the segment directly after "|Macro|" and must be followed by
        // another '|'.
        Pattern searchExp = Pattern.compile("^" + WRBuildManager.BUILDINFO + "\\|Macro\\|(" + convertedMacro + ")\\|.*$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$

        if (bTgtCentric) {
            modifyTgtCentricInfo((IProject)res, searchExp, newMacro, bRemoveOriginal, null);
        } else {
            modifyBuildInfo(res, searchExp, newMacro, bRemoveOriginal, null);      	  
        }
    }

    /**
     * Replace the build macro in the attributes with the given new name.
     * If the indicated name is <code>null</code> then no replacement is performed.
     * @param attr the attributes to modify
     * @param originalMacro the name of the macro to replace
     * @param newMacro the name of the new build macro to use (may be <code>null</code>)
     * @param bRemoveOriginal true to remove the original macro from the list
     */
    public static void modifyBuildMacro(IWRAttributesStore attr, String originalMacro, String newMacro, boolean bRemoveOriginal) {
        if (attr.isEmpty()) {
            return;
        }

        String convertedMacro = quoteReExpChars(originalMacro);
        Pattern searchExp = Pattern.compile("^" + WRBuildManager.BUILDINFO + "\\|Macro\\|(" + convertedMacro + ")\\|.*$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$

        WRBuildManager.modifyBuildInfoAttributes(attr, searchExp, newMacro, bRemoveOriginal, null);
    }

    /**
     * Replace the global build macro usage in the selected project with the given new name.
     * If the indicated name is <code>null</code> then no replacement is performed.
     * @param res the selected project
     * @param bTgtCentric <code>true</code> for a Target Centric project
     * @param originalMacro the name of the macro to replace if this is an IResource
     * With target centric this needs to be the original unsubstituted macro
     * @param newMacro the name of the new build macro to use (may be <code>null</code>).
     * With target centric this is the post substitution macro if substition is used by the PM
     * @param bRemoveOriginal true to remove the original macro from the list
     */
    public static void modifyGlobalBuildMacro(IResource res, boolean bTgtCentric, String originalMacro, String newMacro, boolean bRemoveOriginal) {
        if (!(res instanceof IProject)) {
            return;
        }

        String convertedMacro = quoteReExpChars(originalMacro);
        // The key must end right after the global macro name. Example:
        // "BLD::Info|GlobalMacro|DEBUG" matches macro "DEBUG" only.
        Pattern searchExp = Pattern.compile("^" + WRBuildManager.BUILDINFO + "\\|GlobalMacro\\|(" + convertedMacro + ")$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$

        if (bTgtCentric) {
            modifyTgtCentricInfo((IProject)res, searchExp, newMacro, bRemoveOriginal, null);
        } else {
            modifyBuildInfo(res, searchExp, newMacro, bRemoveOriginal, null);
        }
    }

    /**
     * Replace the global build macro usage in the attributes with the given new name.
     * If the indicated name is <code>null</code> then no replacement is performed.
     * @param attr the attributes to modify
     * @param originalMacro the name of the macro to replace
     * @param newMacro the name of the new build macro to use (may be <code>null</code>)
     * @param bRemoveOriginal true to remove the original macro from the list
     */
    public static void modifyGlobalBuildMacro(IWRAttributesStore attr, String originalMacro, String newMacro, boolean bRemoveOriginal) {
        if (attr.isEmpty()) {
            return;
        }

        String convertedMacro = quoteReExpChars(originalMacro);
        Pattern searchExp = Pattern.compile("^" + WRBuildManager.BUILDINFO + "\\|GlobalMacro\\|(" + convertedMacro + ")$"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$

        WRBuildManager.modifyBuildInfoAttributes(attr, searchExp, newMacro, bRemoveOriginal, null);
    }

    /**
     * Modify the build attributes to use a given default spec for the current operating system.
     * @param buildDefaults the attributes that hold the default settings
     */
    public static void checkForPreferredDefaultSpec(IWRAttributesStore buildDefaults) {
        /* check if the preferred default spec can be obtained from the defaults */
        if (buildDefaults.hasAttribute("BLD-PreferredDefaultSpec")) { //$NON-NLS-1$
            @SuppressWarnings("unchecked")
            Map<String, Object> defaultsMap = (Map<String, Object>)buildDefaults.getAttribute("BLD-PreferredDefaultSpec"); //$NON-NLS-1$
            if ((defaultsMap != null) && (defaultsMap.isEmpty() == false)) {
                String os = Platform.getOS();
                Object spec = defaultsMap.get(os);
                if ((spec != null) && (spec instanceof String)) {
                    buildDefaults.setAttribute("BLD::Info|defaultSpec", spec); //$NON-NLS-1$
                }
            }
            /* remove the preferred default spec attribute */
            buildDefaults.setAttribute("BLD-PreferredDefaultSpec", null); //$NON-NLS-1$
        }
    }

/*******************************************************************************
 * Defaults and other build information access
 *******************************************************************************/

    /**
     * Get the build info for the resource.
     * @param res the resource to get the build info for
     * @return a build info representation or <code>null</code> if some error occurred
     */
    public static IWRBuildInterfaces.IBuildInfo getBuildInfo(IResource res) {
        return WRBuildInterfaces.getInstance().getBuildInfo(res);
    }

    /**
     * Get the build info for the attributes of the resource.
     * The format of the string representation of the extended data is
     * [COMPILER FLAGS]|[ARCHIVER FLAGS]|[LINKER FLAGS]|[COMPILE TARGET]
     * or simply [COMPILER FLAGS]|[LINKER FLAGS] if no additional processing is done.
     * @param res the resource to get the build info for
     * @param attr the extended data to set for the build info
     * @return a build info representation or <code>null</code> if some error occurred
     */
    public static IWRBuildInterfaces.IBuildInfo getBuildInfo(IResource res, IWRAttributesStore attr) {
        return WRBuildInterfaces.getInstance().getBuildInfo(res, attr);
    }

    /**
     * Get the build info for the project.
     * @param elem the build target element for the Target Centric build
     * @return a build info representation or <code>null</code> if some error occurred
     */
    public static IWRBuildInterfaces.IBuildInfo getBuildInfo(IWRBuildTargetElement elem) {
        return WRBuildInterfaces.getInstance().getBuildInfo(elem);
    }

    /**
     * Return the build defaults importer for the requested platform.
     * @return the requested builder defaults importer or <code>null</code> if one could not be generated
     */
    public static IWRBuildDefaultsImporter getBuildDefaultsImporter() {
        return WRBuildDefaultsImporter.getInstance();
    }

/*******************************************************************************
 * Default instances creation
 *******************************************************************************/

    /**
     * Create a pattern from the string that can be checked against strings.
     * @param text the text to create the string for
     * @return the pattern representation of the string
     */
    public static Pattern createPattern(String text) {
        return WRBuild.createPattern(text);
    }

	/**
	 * Provides information on how object files and build rules for a specific file.
	 */
	public static class ObjectFileRule {
	    private List<String> fFileRule = new ArrayList<String>();
	    private String fObjectFile;

	    /**
	     * Create the object file and build rule information.
	     * @param rules the build rule lines
	     * @param object the object file name
	     */
	    public ObjectFileRule(List<String> rules, String object) {
	        // The rules are copied, so later changes to the caller's list are not seen.
	        // getFileRule returns this internal list itself.
	        fFileRule.addAll(rules);
	        fObjectFile = object;
	    }

	    /**
	     * Return the file rule.
	     * @return the file rule
	     */
	    public List<String> getFileRule() {
	        return fFileRule;
	    }

	    /**
	     * Return the object file name.
	     * @return the object file name
	     */
	    public String getObjectFile() {
	        return fObjectFile;
	    }
	}

    /**
     * Get the object file and compile rule for the selected source file.
     * @param fileElem the selected file element
     * @return the object file and compile rule
     */
    public static ObjectFileRule getObjectAndFileRule(IWRBuildTargetElement fileElem) {
        // Unlike getBuild, this does not check first whether the project exists or is open.
        return WRBuildFactory.getInstance(fileElem.getProject()).getWRBuild(fileElem.getProject()).getObjectAndFileRule(fileElem);
    }

/*************************************************************************************************
 * Build notification manager.
 *************************************************************************************************/

    /**
     * Add a build listener to the build notification.
     * @param listener the listener to add
     */
    public static void addBuildListener(IWRBuildListener listener) {
        WRBuildNotificationManager.getInstance().addBuildListener(listener);
    }

    /**
     * Remove a build listener from the build notification.
     * @param listener the listener to remove
     */
    public static void removeBuildListener(IWRBuildListener listener) {
        WRBuildNotificationManager.getInstance().removeBuildListener(listener);
    }

    /**
     * Start a batch for build object notification.
     * @param project the project that the started batching is for
     */
    public static void batchNotificationStart(IProject project) {
        WRBuildNotificationManager.getInstance().batchNotificationStart(project);
    }

    /**
     * Start a temporary batch for build object notification.
     * @param project the project that the started batching is for
     */
    public static void batchNotificationStartTemporary(IProject project) {
        WRBuildNotificationManager.getInstance().batchNotificationStartTemporary(project);
    }

    /**
     * Start a silent batch for build object notification.
     * @param project the project that the started batching is for
     */
    public static void batchNotificationStartSilent(IProject project) {
        WRBuildNotificationManager.getInstance().batchNotificationStartSilent(project);
    }

    /**
     * End a batch for build object notification.
     * @param project the project that the batching is for
     */
    public static void batchNotificationEnd(IProject project) {
        WRBuildNotificationManager.getInstance().batchNotificationEnd(project);
    }

    /**
     * Set the flag to indicate a creation of a project is currently done.
     * The creation is not yet finished.
     */
    public static void projectCreationStart() {
        WRBuildNotificationManager.getInstance().projectCreationStart();
    }

    /**
     * Remove the flag to indicate a creation of a project is currently done.
     * The creation is finished.
     * @param project the created project
     */
    public static void projectCreationEnd(IProject project) {
        WRBuildNotificationManager.getInstance().projectCreationEnd(project);
    }

    /**
     * Notify all the listeners that a project was saved.
     * @param project the saved project
     */
    public static void projectSaved(IProject project) {
        WRBuildNotificationManager.getInstance().projectSaved(project);
    }


    /**
     * Add a managed build data listener.
     * @param listener the listener to add
     */
    public static void addBuildDataListener(IWRBuildDataListener listener) {
        WRBuildNotificationManager.getInstance().addBuildDataListener(listener);
     
    }

    /**
     * Remove a managed build data listener.
     * @param listener the listener to remove
     */
    public static void removeBuildDataListener(IWRBuildDataListener listener) {
        WRBuildNotificationManager.getInstance().removeBuildDataListener(listener);
    }

    /**
     * Notify all the listeners that the default build spec changed.
     * @param project the selected project
     * @param buildSpec the new build spec to reflect internal data changes
     */
    public static void defaultBuildSpecChanged(IProject project, String buildSpec) {
        WRBuildNotificationManager.getInstance().defaultBuildSpecChanged(project, buildSpec);
    }

    /**
     * Notify all the listeners that the default debug mode changed.
     * @param project the selected project
     * @param debugMode the new debug mode to reflect internal data changes
     */
    public static void defaulDebugModeChanged(IProject project, boolean debugMode) {
        WRBuildNotificationManager.getInstance().defaulDebugModeChanged(project, debugMode);
    }

    /**
     * Notify all the listeners that general build properties changed.
     * @param project the selected project
     */
    public static void buildPropertiesChanged(IProject project) {
        WRBuildNotificationManager.getInstance().buildPropertiesChanged(project);
    }

    /**
     * Default implementation for the makefile generator interface that uses the Gmake style format.
     * @return the default makefile generator
     */
    public static IWRMakeGenerator getDefaultMakefileGenerator() {
        // A new generator is created on each call; nothing is cached.
        return new WRGnuMakeGenerator();
    }

}
