package com.belretec.pb.ui.properties.build;

import com.belretec.cdt.core.project.WRCompilerInspectionInfoManager;
import com.belretec.cdt.core.project.WRPreprocessorInfo;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement.IWRBuildTarget;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.resources.core.substitution.SubstitutionManager;
import com.belretec.resources.core.util.Utils;
import com.belretec.sa.isp.ui.api.WRGenerateIncludesWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the WRGenerateIncludesWizard for a build and applies the chosen
 * include paths to the build info.
 */
@SuppressWarnings("nls")
public class WRGenerateIncludesWizardWrapper
    {
    private final Shell fShell;
    private final IWRBuild fBuild;
    /**
     * Create a wrapper for the WRGenerateIncludesWizard
     * @param shell the shell to display wizard in
     * @param build the build context
     */
    public WRGenerateIncludesWizardWrapper(Shell shell, IWRBuild build)
        {
        fShell = shell;
        fBuild =build;
        }
     /**
     * @return the result of dialog.open
     * @see org.eclipse.jface.dialogs.Dialog#open()
      * @see #runWizard(IBuildInfo)
      */
    public int runWizard()
        {
        return runWizard(null);
        }
    /**
     * Runs the wizard with custom build info other than the one of the build.
     * @param bldInfo
     *        a custom build info to be set to the wizard, or <code>null</code> to use the build's one
     * @return the result of dialog.open
     * @see org.eclipse.jface.dialogs.Dialog#open()
     */
    public int runWizard(IBuildInfo bldInfo)
        {
        // Get IProject
        IProject project = fBuild.getProject();
        //Get IBuildInfo
        IBuildInfo buildInfo;
        // A caller-supplied build info is used only to seed the wizard; the result is always
        // written to a copy of the build's own info.
        if (bldInfo != null)
            buildInfo = bldInfo;
        else
            buildInfo = fBuild.getBuildInfo();

        //Get list of resources
        List<IFile> resources = new ArrayList<IFile>();
        for (IWRBuildTarget buildTarget : WRProjectPropertyManager.getInstance().getBuildTargets(project))
            resources.addAll(Arrays.asList(fBuild.getTargetContents(buildTarget)));

        //Get buildspecs
        String[] buildSpecs = buildInfo.getBuildSpec();

        //Get initial include path strings
        Map<String, String> pathToIncludeOption = new HashMap<String, String>();
        // The path-to-option map is filled here from the active build spec and later lets
        // unchanged paths keep their original option prefix when written back.
        String[] includePaths = convertIncludeOptionsToPaths(buildInfo.fetchBuildInclude(fBuild.getActiveBuildSpec()), pathToIncludeOption);

        //Get compiler inspection info
        String[] compilerBuiltins = null;
        // Compiler built-in include paths are optional; when no inspection info is available the
        // wizard gets null for them.
        WRPreprocessorInfo info = WRCompilerInspectionInfoManager.getInstance().getCompilerInspectionInfo(fBuild, buildInfo, null);
        if (info != null)
            compilerBuiltins = info.getIncludePaths();

        //Get include path location hints
        String[] pathHints = getIncludePathHints(project);
        String workingDir = fBuild.getMakefileDir();
        // Substitutions are built for the active build spec only, even though the wizard may apply
        // the result to several specs.
        SubstitutionManager substitutions = new SubstitutionManager(project, false, fBuild.getActiveBuildSpec());

        //Create and configure the wizard
        WRGenerateIncludesWizard wiz = new WRGenerateIncludesWizard(project, resources, buildSpecs, buildSpecs, workingDir,
                substitutions);
        wiz.setIncludePaths(includePaths, compilerBuiltins, pathHints, pathToIncludeOption);

        //Open the wizard
        WizardDialog dlg = new WizardDialog(fShell, wiz);
        int result = dlg.open();

        if (result == Window.OK)
            {
            //Get new IBuildInfo
            IBuildInfo newBuildInfo = fBuild.getBuildInfoCopy();

            //Apply result to build and to saveBuildInfo()
            if (applyResult(wiz, newBuildInfo, pathToIncludeOption))
                {
                newBuildInfo.saveBuildInfo();
                try
                    {
                    // A failure to save resource properties is ignored; the build info is already
                    // saved and the change event still fires.
                    WRResourcePropertyManager.getInstance().save(project, fShell, null);
                    }
                catch (CoreException ignore)
                    {
                    }
                //Fire off a build properties change event
                WRBuildManager.buildPropertiesChanged(project);
                }
            }
        return result;
        }

    /**
     * @param wiz the finished wizard
     * @param newBuildInfo the build info to write the include options to
     * @param pathToIncludeOption maps include paths to their original include options
     * @return indication of whether the properties have been changed
     */
    protected boolean applyResult(WRGenerateIncludesWizard wiz, IBuildInfo newBuildInfo, Map<String, String> pathToIncludeOption)
        {

        // Nothing is written when no build spec was chosen, and the method then reports no change.
        List<String> applyToBuildSpecs = wiz.getBuildSpecsToApply();
        if (!applyToBuildSpecs.isEmpty())
            {
            //Compute new include path settings
            String[] newIncludePaths = wiz.getIncludeSearchPath(false);

            //Apply settings
            if (newBuildInfo != null)
                {

                // Runs before either branch so both the replace and the merge path see the same
                // check on the new include paths.
                WRAbstractBuildPropertyTab.checkEnvVarWindowsBackslash(newIncludePaths, newBuildInfo, fShell,
                        Messages.WRBuildPropertyTab_Incl_path_contains_backslash_title);
                if (wiz.replace())
                    {
                    String[] newIncludeOptions = convertPathsToIncludeOptions(newIncludePaths, pathToIncludeOption);
                    for (String buildSpec : applyToBuildSpecs)
                        newBuildInfo.putBuildInclude(buildSpec, newIncludeOptions);
                    return true; //Changed properties
                    }
                else
                    {
                    for (String buildSpec : applyToBuildSpecs)
                        {
                        // A fresh copy per build spec, so options read from one spec's includes do
                        // not leak into the conversion for another spec.
                        Map<String, String> optionCacheCopy = new HashMap<String, String>(pathToIncludeOption);
                        String[] oldPaths = convertIncludeOptionsToPaths(newBuildInfo.fetchBuildInclude(buildSpec), optionCacheCopy);
                        String[] mergedPaths = mergeWithoutDuplicates(newIncludePaths, oldPaths, wiz.getSubstitutionManager());
                        // An empty merge leaves the spec's include setting untouched instead of
                        // writing an empty list.
                        if (mergedPaths.length > 0)
                            newBuildInfo.putBuildInclude(buildSpec, convertPathsToIncludeOptions(mergedPaths, optionCacheCopy));
                        }
                    return true; //Changed properties
                    }
                }
            }
        return false; //Did not change properties
        }

    /**
     * Collects include path hints from the WR environment variables of the project's platform.
     */
    protected String[] getIncludePathHints(IProject project)
        {

        List<String> paths = new ArrayList<String>();

        // First, get the current project's platform as stored in
        // WRProjectPropertyManager
        IWRPlatform currentProjectPlatform = WRProjectPropertyManager.getInstance().getPlatform(project);
        if (currentProjectPlatform != null)
            {
            // There is a platform defined for this project. Now see if the WR
            // Install Manager
            // can find this platform
            Map<String, String> fWREnvVars = WRInstallRegistryFactory.getInstance().getWREnv().getVars(currentProjectPlatform);
            if (fWREnvVars != null && fWREnvVars.size() > 0)
                {
                // There are WR Env Vars defined for this platform.
                // Only the relevant variables are used, not all of them.
                String val = null;
                String defaultVariable = "WIND_ISP_BASE";
                String ipnet2FallbackVariable = "COMP_IPNET2_PATH";
                // WIND_ISP_BASE takes precedence; COMP_IPNET2_PATH is read only when WIND_ISP_BASE
                // is absent. Each value may hold several paths joined by the platform path
                // separator, and StringTokenizer drops empty entries.
                val = fWREnvVars.get(defaultVariable);
                if (val == null)
                    val = fWREnvVars.get(ipnet2FallbackVariable);
                if (val != null)
                    {
                    StringTokenizer tok = new StringTokenizer(val, File.pathSeparator);
                    while (tok.hasMoreTokens())
                        {
                        String token = tok.nextToken();
                        paths.add(token);
                        }
                    }

                // WIND_COMPONENTS_INCLUDES hints are added after the base hints, so they appear
                // later in the returned list.
                String windIncludes = "WIND_COMPONENTS_INCLUDES";
                if (fWREnvVars.get(windIncludes) != null)
                    {
                    val = fWREnvVars.get(windIncludes);
                    if (val != null)
                        {
                        StringTokenizer tok = new StringTokenizer(val, File.pathSeparator);
                        while (tok.hasMoreTokens())
                            {
                            String token = tok.nextToken();
                            paths.add(token);
                            }
                        }
                    }
                } //If fWRenvVars != null && size >0
            } //currentProjectPlatform != null
        // Returns an empty array when the project has no platform or the platform has no
        // environment variables.
        return paths.toArray(new String[paths.size()]);
        }

    /**
     * Keys both sides by the slashified, substitution-expanded path so differently written forms
     * of one directory count as equal. The result keeps the original paths in their order,
     * replaces a matching original in place with the new spelling, and appends unmatched new
     * paths. Duplicates within one input collapse to the last one in the maps, and appended paths
     * follow HashMap order, not input order.
     */
    protected String[] mergeWithoutDuplicates(String[] newPaths, String[] originalPaths, SubstitutionManager substitutionManager)
        {
        HashMap<String, String> newPathsMap = new HashMap<String, String>();
        for (String newPath : newPaths)
            {
            newPathsMap.put(Utils.slashify(substitutionManager.expandSubstitutions(newPath)), newPath);
            }
        List<String> mergedPaths = new ArrayList<String>();

        HashMap<String, String> origPathsMap = new HashMap<String, String>();
        for (String originalPath : originalPaths)
            {
            origPathsMap.put(Utils.slashify(substitutionManager.expandSubstitutions(originalPath)), originalPath);
            mergedPaths.add(originalPath);
            }

        for (Entry<String, String> newPath : newPathsMap.entrySet())
            {
            boolean newPathFoundInOrigPaths = false;
            for (Entry<String, String> origPath : origPathsMap.entrySet())
                {
                //We can use equals 'cause expandSubstitutions returns a brand
                //new string
                if (newPath.getKey().equals(origPath.getKey()))
                    {
                    // indexOf finds the first list entry equal to the original string, so it
                    // replaces that entry only.
                    int index = mergedPaths.indexOf(origPath.getValue());
                    if (index != -1)
                        mergedPaths.set(index, newPath.getValue());
                    newPathFoundInOrigPaths = true;
                    break;
                    }
                }

            if (!newPathFoundInOrigPaths)
                mergedPaths.add(newPath.getValue());
            }

        return mergedPaths.toArray(new String[mergedPaths.size()]);
        }

    /**
     * Fills the cache as a side effect, mapping each stripped path to the option it came from. If
     * two options strip to the same path, the later one wins in the cache.
     */
    protected String[] convertIncludeOptionsToPaths(String[] options, Map<String, String> cache)
        {
        String[] paths = new String[options.length];
        for (int i = 0; i < options.length; i++)
            {
            String option = options[i];
            String path = convertIncludeOptionToPath(option);
            paths[i] = path;
            cache.put(path, option);
            }
        return paths;
        }

    /**
     * Strips the first matching prefix from OPTION_PREFIXES, checked in array order; an option
     * with none of them is returned unchanged. For example "-isystem/usr/inc" gives "/usr/inc" and
     * "/opt/x" stays "/opt/x".
     */
    private String convertIncludeOptionToPath(String option)
        {
        for (String prefix : OPTION_PREFIXES)
            if (option.startsWith(prefix))
                return option.substring(prefix.length());
        return option;
        }

    /**
     * Reverses convertIncludeOptionsToPaths: a path found in the cache keeps its original option
     * form, so "-isystem" and "-iquote" entries survive a round trip; any other path becomes "-I"
     * plus the path.
     */
    protected String[] convertPathsToIncludeOptions(String[] paths, Map<String, String> optionCache)
        {
        String[] options = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
            {
            String path = paths[i];
            String option = optionCache.get(path);
            if (option == null)
                option = "-I" + path;
            options[i] = option;
            }
        return options;
        }

    /**
     * Order matters only when one prefix starts another; these three do not, so any option matches
     * at most one of them.
     */
    private static String[] OPTION_PREFIXES = { "-I", "-isystem", "-iquote" };
    }
