/*
 * Builds the text of a CMake toolchain file from a build configuration (IBuildInfo) and a build
 * spec name. generateAll first writes a header through generateInitial: root directories,
 * executable suffixes, the host executable extension and every build macro as a CMake variable. It
 * then walks the build tools, writing compiler paths and flag variables, and rewrites each
 * librarian and linker make-style command into a CMake rule. Commands pass through a shared chain:
 * placeholder substitution, then $(X) macro references turned into ${X}, then environment values
 * from the install registry, then removal of leftovers, host-extension appending and
 * backslash-to-slash conversion. The workspace and source roots are static state, read once and
 * cached.
 */
package com.belretec.pb.core.build.model;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.IWRCMakeToolchainGenerator;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.runtime.jni.Env;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WRCMakeToolchainGenerator implements IWRCMakeToolchainGenerator {
    
    /**
     * generateAll compares each of these tool names for equality with the keys from
     * buildInfo.keysBuildTool(); a tool under any other key adds nothing to the output.
     */
    private static String C_COMPILER_NAME = "C-Compiler";
    private static String CXX_COMPILER_NAME = "C++-Compiler";
    private static String LINKER_NAME = "Linker";
    private static String PARTIAL_IMAGE_LINKER_NAME = "Partial Image Linker";
    private static String LIBRARIAN_NAME = "Librarian";
    private static String ASSEMBLER_NAME = "Assembler";
    private static String SHARED_LIBRARY_LINKER_NAME = "Shared Library Linker";
    private static String STATIC_LIBRARIAN_NAME = "Static Librarian";
    /**
     * Global build macro names read through getGlobalMacro, where a missing macro reads as empty
     * text.
     */
    private static String GLOBAL_MACRO_PROJECT_TYPE = "PROJECT_TYPE";
    private static String GLOBAL_MACRO_SHAREDLIB_VERSION = "SHAREDLIB_VERSION";
    /**
     * Appended after tool paths so the generated file resolves them to ".exe" on a Windows host
     * and to nothing elsewhere; generateInitial emits the set() that defines it.
     */
    private static String CMAKE_HOST_EXE_EXT_VAR = "${CMAKE_HOST_EXECUTABLE_EXTENSION}";
    /**
     * Compared with the value of the PROJECT_TYPE global macro to choose suffixes, link roles and
     * library search order.
     */
    private static String DKM_PROJECT_TYPE = "DKM";
    private static String RTP_PROJECT_TYPE = "RTP";
    private static String EMPTY = "";
    private static String SPACE = " ";
    
    /* Place holders for base CMake files commands */
    private static final String PH_BUILD = "%buildprefix%";
    /**
     * convertLinkerCommand replaces each prefix placeholder and each %instr_...% placeholder with
     * empty text.
     */
    private static final String PH_MAKE = "%makeprefix%";
    private static final String PH_BUILDTOOL = "%buildtoolprefix%";
    private static final String PH_COMPILERTOOL = "%compilertoolprefix%";
    private static final String PH_LINKERTOOL = "%linkertoolprefix%";
    private static final String PH_ARCHIVERTOOL = "%archivertoolprefix%";
    private static final String PH_ASSEMBLER = "%assemblerprefix%";
    private static final String PH_CCOMPILER = "%ccompilerprefix%";
    private static final String PH_CPPCOMPILER = "%cppcompilerprefix%";
    private static final String PH_LINKER = "%linkerprefix%";
    private static final String PH_CLINKER = "%clinkerprefix%";
    private static final String PH_CPPLINKER = "%cpplinkerprefix%";
    private static final String PH_ARCHIVER = "%archiverprefix%";
    private static final String PH_ADDINCLUDES = "%instr_includes%";
    private static final String PH_ADDLIBS = "%instr_libs%";
    private static final String PH_ADDDEFINES = "%instr_defines%";
    private static final String PH_ADDOPTIONS = "%instr_options%";
    /**
     * From here to %Objects%, convertLinkerCommand gives each placeholder a real value: flags,
     * libraries, defines, includes, or the CMake <TARGET>/<OBJECTS> tokens.
     */
    private static final String PH_TOOLFLAGS = "%ToolFlags%";
    private static final String PH_LIBRARIES = "%Libraries%";
    private static final String PH_DEBUGMODEFLAGS = "%DebugModeFlags%";
    private static final String PH_DEFINES = "%Defines%";
    private static final String PH_INCLUDES = "%Includes%";
    private static final String PH_OUTFILE = "%OutFile%";
    private static final String PH_OBJECTS = "%Objects%";

    /**
     * Filled by initializePaths the first time makePathRelative gets a non-null resource; after
     * that the roots are not reread, so a later change to SRC_ROOT_DIR is not seen.
     */
    private static boolean fbPathsInit = false;
    private static IPath fSrcRoot = null;
    private static IPath fWsRoot = null;
    /**
     * fSrcRoot stays null when SRC_ROOT_DIR is unset, which disables the source-root branch of
     * makePathRelative.
     */
    private static void initializePaths() {
        if (!fbPathsInit) {
            fWsRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
            String srcEnv = Env.getEnv("SRC_ROOT_DIR");
            if (srcEnv != null) {
                fSrcRoot = new Path(srcEnv);
            }
            fbPathsInit = true;
        }
    }
    /**
     * Given a resource 'res' and a path 'srcPath', this method will determine if the
     * path is a prefix of source root, project root, or workspace root.  If a match is
     * found, then that prefix is replaced by the respective value in the path and is
     * returned.  If no match is found, then the entire path is returned unchanged.
     * 
     * @param res the resource; NULL is a valid value.  If NULL, then the path is
     *            returned unchanged.
     * @param srcPath the source path 
     * @param bIgnorePrjRoot if TRUE, the project root prefix check is ignored
     * @return a relative path.
     */
    protected static String makePathRelative(IResource res, IPath srcPath, boolean bIgnorePrjRoot) {
        if (res == null) {
            return srcPath.toString();
        }
        initializePaths();
        IPath prjRoot = res.getProject().getLocation();
        // The source root is tested before the project and workspace roots, so a path under
        // several roots takes the first match; with SRC_ROOT_DIR=/src, /src/lib/a.c becomes
        // $(SRC_ROOT_DIR)/lib/a.c.
        if (fSrcRoot != null && fSrcRoot.isPrefixOf(srcPath)) {
            // setDevice(null) strips a drive letter from the remainder so only the relative
            // segments follow the variable.
            return "$(SRC_ROOT_DIR)" + "/" + srcPath.removeFirstSegments(srcPath.matchingFirstSegments(fSrcRoot)).setDevice(null);
        }
        else if (!bIgnorePrjRoot && prjRoot != null && prjRoot.isPrefixOf(srcPath)) {
            return "$(PRJ_ROOT_DIR)" + "/" + srcPath.removeFirstSegments(srcPath.matchingFirstSegments(prjRoot)).setDevice(null);
        }
        else if (fWsRoot != null && fWsRoot.isPrefixOf(srcPath)) {
            return "$(WS_ROOT_DIR)" + "/" + srcPath.removeFirstSegments(srcPath.matchingFirstSegments(fWsRoot)).setDevice(null);
        }
        else {
            return srcPath.toString();
        }
    }

    /*Declare variableExp, slashExp and toolpathExp Regular expression*/
    private static Pattern variableExp = Pattern.compile("[\\$][\\(][^\\$]*[\\)]");
    /**
     * Matches a backslash followed by one character that is not a quote, "|", "^" or another
     * backslash, so escaped quotes survive conversion.
     */
    private static Pattern slashExp = Pattern.compile("[\\\\]{1}[^\"|^\\\\]");
    /**
     * extExp matches the CMake form ${TOOL_PATH} after conversion and runs to the next whitespace;
     * toolpathExp matches the make form $(TOOL_PATH) before conversion.
     */
    private static Pattern extExp =  Pattern.compile("[\\$]\\{TOOL_PATH\\}[^\\s]*");
    private static Pattern toolpathExp = Pattern.compile("[\\$]\\(TOOL_PATH\\)[^\\s]*");
    
    /**
     * Kept as regex source rather than compiled: objdirExpStr is compiled inside
     * convertLinkerCommand's placeholder loop, and sonameExpStr is passed to String.replaceAll.
     */
    private static String objdirExpStr = "[\\$][\\(]OBJ_DIR[\\)][/]";
    private static String sonameExpStr = "[\\\"][\\$][\\$]SONAME[\\\"]";
    
    /**
     * Used only by extractAllRootDir, which rewrites the include paths.
     */
    private static Pattern wsRootDirExp = Pattern.compile("[\\$][\\(]WS_ROOT_DIR[\\)]");
    
    /**
     * fResource is passed to makePathRelative and to include expansion, and supplies PRJ_NAME;
     * fWRBuild provides the source directory written as PRJ_ROOT_DIR.
     */
    protected IResource fResource = null;
    protected IWRBuild fWRBuild = null;

    /**
     * Leaves both fields null; generateInitial calls fWRBuild.getSourceDir, so generateAll needs
     * an instance from the two-argument constructor.
     */
    public WRCMakeToolchainGenerator() {
    }
    
    public WRCMakeToolchainGenerator(IResource resource, IWRBuild build) {
        fResource = resource;
        fWRBuild = build;
    }
    
    /**
     * Keeps only the text before the first "&&", splits it on ";" and drops leading segments:
     * "echo x;ld -o a b && rm t" becomes "ld -o a b ". A command with a single segment comes back
     * unchanged, and null becomes empty.
     */
    private String preProcessLinkerCommand(String cmd, boolean isShared) {
    	cmd = (cmd == null) ? EMPTY : cmd;
    	cmd = cmd.split("&&")[0];
    	String[] cmds = cmd.split(";");
    	StringBuffer buf = new StringBuffer(2048);
    	
    	// Shared-library commands drop their first five segments and others drop one; when fewer
    	// segments exist, the loop does nothing and only the last one is kept.
    	for (int i = isShared ? 5 : 1; i < cmds.length - 1; i++) {
    		buf.append(cmds[i]);
    		buf.append(";");
    	}
    	
    	// The last segment is appended without a trailing ";", so the join has no empty command at
    	// the end.
    	buf.append(cmds[cmds.length - 1]);
    	cmd = buf.toString();

    	return cmd;
    }
    
    /**
     * Converts Windows separators in place: "C:\tools\bin" becomes "C:/tools/bin". In "a\\b" only
     * the second backslash qualifies, giving "a\/b".
     */
    private String replaceSlashOnly(String cmd)
    {
       Matcher m = slashExp.matcher(cmd);
       StringBuffer buf = new StringBuffer(cmd);
       
       while (m.find()) {
          // Only the backslash is replaced, one character for one, so later match positions stay
          // valid without an offset.
          buf.replace(m.start(), m.end() - 1, "/");
       }
       
       return buf.toString(); 
    }
    
    private String replaceHostExcutableExt(String cmd)
    {
       Matcher m = extExp.matcher(cmd);
       StringBuffer buf = new StringBuffer(cmd);
       int offset = 0;
       
       while (m.find()) {
          // Match positions refer to the unmodified cmd, so each earlier insertion shifts the
          // buffer by the inserted length: "${TOOL_PATH}/cc -c" becomes
          // "${TOOL_PATH}/cc${CMAKE_HOST_EXECUTABLE_EXTENSION} -c".
          buf.replace(m.start() + offset, m.end() + offset, cmd.substring(m.start(), m.end()) + CMAKE_HOST_EXE_EXT_VAR);
          offset += CMAKE_HOST_EXE_EXT_VAR.length();
       }
       
       return buf.toString();
    }
    
    /**
     * Takes only the first $(TOOL_PATH)... token of the tool command as the compiler path and
     * ignores its arguments; returns empty when the command has no such token.
     */
    private String getCompiler(IWRBuildInterfaces.IBuildTool tool, IWRBuildInterfaces.IBuildInfo buildInfo, String spec) {
       String cmd = tool.fetchCommand(spec);
       Matcher m = toolpathExp.matcher(cmd);
       
       if(m.find()) {
          // Macro values are substituted directly rather than turned into ${X}, environment
          // references are then expanded, the host extension is appended and backslashes become
          // slashes, so the compiler path is concrete.
          return replaceSlashOnly((extractAllEnv(replaceAllVar(cmd.substring(m.start(), m.end()), buildInfo, spec))+CMAKE_HOST_EXE_EXT_VAR));
       }
       else {
          return EMPTY;
       }
    }
    
    /**
     * Turns a make-style link or archive command into a CMake rule string; the flags select which
     * <TARGET>/<OBJECTS> tokens go in for librarian, RTP, partial or final link.
     */
    private String convertLinkerCommand(String cmd, IWRBuildInterfaces.IBuildTool tool, IWRBuildInterfaces.IBuildInfo buildInfo, String spec, boolean debugMode, boolean isPartial, boolean isLibrary, boolean isRTP, boolean isShared) {
        cmd = preProcessLinkerCommand(cmd, isShared);
        StringBuffer convertedCommand = new StringBuffer(cmd);
        // Placeholders are processed in array order, and text inserted for an earlier one is
        // scanned again by the later patterns.
        String[] replacements = {PH_TOOLFLAGS, PH_LIBRARIES, PH_DEBUGMODEFLAGS, PH_DEFINES, PH_INCLUDES, PH_OUTFILE, PH_OBJECTS,
                objdirExpStr, PH_BUILD, PH_MAKE, PH_BUILDTOOL, PH_COMPILERTOOL, PH_LINKERTOOL,
                PH_ARCHIVERTOOL, PH_ASSEMBLER, PH_CCOMPILER, PH_CPPCOMPILER, PH_LINKER,
                PH_CLINKER, PH_CPPLINKER, PH_ARCHIVER, PH_ADDINCLUDES, PH_ADDLIBS, PH_ADDDEFINES,
                PH_ADDOPTIONS};
        
        for (String replacement : replacements) {
            // matches() must cover the whole buffer, and the greedy ".*" makes group 1 the last
            // occurrence, so the loop replaces occurrences from right to left until none remain.
            Pattern pat = Pattern.compile(".*(" + replacement + ").*");
            Matcher matcher = pat.matcher(convertedCommand);
            
            while (matcher.matches()) {
                int startPos = matcher.start(1);
                int endPos = matcher.end(1);
                String value = EMPTY;
                
                if (PH_TOOLFLAGS.equals(replacement)) {
                    value = getToolFlags(tool, buildInfo, spec);
                }
                else if (PH_LIBRARIES.equals(replacement)) {
                    value = getLibs(buildInfo, spec);
                }
                else if (PH_DEBUGMODEFLAGS.equals(replacement)) {
                    value = debugMode ? tool.fetchDebugFlags(spec) : tool.fetchNonDebugFlags(spec);
                }
                else if (PH_DEFINES.equals(replacement)) {
                    value = getDefines(buildInfo, spec);
                }
                else if (PH_INCLUDES.equals(replacement)) {
                    value = getIncludes(buildInfo, spec);
                }
                // Handle the output file and objects arguments.  For libraries and RTPs the output file is '<TARGET>'.
                // Otherwise the partial image linker writes <TARGET>.partial.o, which the final linker then
                // takes as its objects together with <LINK_LIBRARIES>.
                // The object directory ('$(OBJ_DIR)/') is removed for the partial link and replaced by '<TARGET>.'
                // otherwise.
                else if (PH_OUTFILE.equals(replacement)) {
                    if (isLibrary) {
                        value = "<TARGET>";
                    }
                    else if (isRTP) {
                        value = "<TARGET>";
                    }
                    else {
                        value = isPartial ? "<TARGET>.partial.o" : "<TARGET>";
                    }
                }
                else if (PH_OBJECTS.equals(replacement)) {
                    if (isLibrary) {
                        value = "<OBJECTS>";
                    }
                    else if (isRTP) {
                        value = "<OBJECTS> <LINK_LIBRARIES>";
                    }
                    else {
                    	value = isPartial ? "<OBJECTS>"
                    			          : "<TARGET>.partial.o <LINK_LIBRARIES>";
                    }
                }
                else if (objdirExpStr.equals(replacement)) {
                    // The partial link drops "$(OBJ_DIR)/" entirely, while the final link turns it
                    // into "<TARGET>." so that it refers to files named after the target.
                    value = isPartial ? EMPTY : "<TARGET>.";
                }
                else {
                    // Prefix and %instr_...% placeholders fall through to here and vanish.
                    value = EMPTY;
                }
                convertedCommand.replace(startPos, endPos, value);
                // Resets the matcher over the edited buffer; without this, matches() would test
                // text that is out of date.
                matcher.reset(convertedCommand);
            }
        }
        
        // First known macros become ${X}, then environment variables are expanded, then
        // clearUnknown removes any $(X) still left.
        cmd = extractAllVar(convertedCommand.toString(), buildInfo, spec, false);
        cmd = extractAllEnv(cmd);
        cmd = extractAllVar(cmd, buildInfo, spec, true);

        // Runs after macro conversion because extExp expects the ${TOOL_PATH} form produced above.
        cmd = replaceHostExcutableExt(cmd);
        cmd = replaceSlashOnly(cmd);
        return cmd;
    }

    /**
     * Scans every key instead of doing a direct lookup, so a name that is absent simply yields
     * empty text.
     */
    private String getGlobalMacro(IWRBuildInterfaces.IBuildInfo buildInfo, String name) {
        String value = EMPTY;
        
        for(String key : buildInfo.keysGlobalBuildMacro()) {
            if(key.equals(name))
                value = buildInfo.fetchGlobalBuildMacro(key).getValue();
        }
        return value;
    }
    
    private String getProjectType(IWRBuildInterfaces.IBuildInfo buildInfo) {
        String type = EMPTY;
        
        if(!EMPTY.equals(getGlobalMacro(buildInfo, GLOBAL_MACRO_PROJECT_TYPE))) {
            type =getGlobalMacro(buildInfo, GLOBAL_MACRO_PROJECT_TYPE);
        }
        
        return type;
    }
    
    private String getShareLibVersion(IWRBuildInterfaces.IBuildInfo buildInfo) {
        String version = EMPTY;
        
        if(!EMPTY.equals(getGlobalMacro(buildInfo, GLOBAL_MACRO_SHAREDLIB_VERSION))) {
            version = getGlobalMacro(buildInfo, GLOBAL_MACRO_SHAREDLIB_VERSION);
        }
        
        return version;
    }
    
    /**
     * Returns null when the install registry, its environment or the current workbench is missing,
     * or when no package defines the variable.
     */
    private String findEnv(String variable) {
        String value = null;
        IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
        if (registry != null && registry.getWREnv() != null && registry.getCurrentWorkbench() != null) {
            // Every package is visited and the value is overwritten on each hit, so the last
            // package defining the variable wins.
            for (IWRInstallRegistry.IWRPackage pkg : registry.getWREnv().getAllPackages()) {
                Map<String, String> pkgEnv = registry.getWREnv().getVars(pkg);
                
                if (pkgEnv.containsKey(variable)) {
                    value = pkgEnv.get(variable);
                }
            }
        }
        
        return value;
    }
    
    /**
     * Global macros take precedence over spec-specific build macros; null means neither set
     * defines the name.
     */
    private String findVar(String variable, IWRBuildInterfaces.IBuildInfo buildInfo, String spec) {
        String value = null;
        for(String key : buildInfo.keysGlobalBuildMacro()) {
            if (key.equals(variable)) {
                value = buildInfo.fetchGlobalBuildMacro(variable).getValue();
                return value;
            }
        }
        
        for(String key : buildInfo.keysBuildMacro()) {
            if(key.equals(variable)) {
                value = buildInfo.fetchBuildMacro(variable).fetchValue(spec);
                return value;
            }
        }
        return value;
    }
    
    /**
     * Replaces each $(X) with the macro's value and leaves unknown references untouched.
     */
    private String replaceAllVar(String value, IWRBuildInterfaces.IBuildInfo buildInfo, String spec) {
        
        Matcher m = variableExp.matcher(value);
        
        StringBuffer buf = new StringBuffer(value);
        int offset = 0;
        
        while(m.find())
        {
          // Skips the two characters "$(" and the final ")" to get the bare macro name.
          String env = findVar(value.substring(m.start() + 2, m.end()-1), buildInfo, spec);
          if(env != null ){
             buf.replace(m.start() + offset, m.end() + offset, env);
             // Positions come from the original value, so the accumulated change in length maps
             // them into the edited buffer.
             offset += env.length() - (m.end() - m.start());
          }
        }
        return buf.toString();
    }
    
    private String extractAllVar(String value, IWRBuildInterfaces.IBuildInfo buildInfo, String spec, boolean clearUnknown) {
       return extractAllVar(value, buildInfo, spec, clearUnknown, false);
    }
    
    /**
     * Rewrites $(X) to ${X} when X is a known macro. With clearUnknown, unknown references are
     * deleted: "$(A)/$(B)" with only A known gives "${A}/". With replaceUnknown, they are
     * converted as well.
     */
    private String extractAllVar(String value, IWRBuildInterfaces.IBuildInfo buildInfo, String spec, boolean clearUnknown, boolean replaceUnknown)
    {
        
        Matcher m = variableExp.matcher(value);
        
        StringBuffer buf = new StringBuffer(value);
        int offset = 0;
        
        while(m.find())
        {
              String env = findVar(value.substring(m.start() + 2, m.end()-1), buildInfo, spec);
            if(env != null ){
               // "$(X)" and "${X}" have the same length, so the offset does not change.
               buf.replace(m.start() + offset, m.end() + offset, "${" + value.substring(m.start() + 2, m.end()-1)+"}");
            }
            else{
                if (clearUnknown) {
                    buf.replace(m.start() + offset, m.end() + offset, EMPTY);
                    // Removing the match shortens the buffer by its length, hence the negative
                    // adjustment.
                    offset += m.start() - m.end();
                }
                // generateInitial sets this flag so every reference in PRJ_ROOT_DIR and VSB_DIR
                // becomes a CMake variable.
                if (replaceUnknown) {
                    buf.replace(m.start() + offset, m.end() + offset, "${" + value.substring(m.start() + 2, m.end()-1)+"}");
                }
            }
        }
        return buf.toString();
    }
    
    /**
     * Substitutes install-registry environment values for $(X) references; references with no
     * environment value are left as they are for a later pass.
     */
    private String extractAllEnv(String value)
    {
        
        Matcher m = variableExp.matcher(value);
        
        StringBuffer buf = new StringBuffer(value);
        int fixedLength = 0;
        
        while(m.find())
        {
            String env = findEnv(value.substring(m.start() + 2, m.end()-1));
            if(env != null ){
               buf.replace(fixedLength + m.start(), fixedLength + m.end(), env);
               fixedLength += env.length() - (m.end() - m.start());
            }
        }
        return buf.toString();
    }

    /**
     * Only $(WS_ROOT_DIR) is rewritten, to ${WS_ROOT_DIR}, which generateInitial defines; the
     * replacement keeps the same length, so no offset is needed.
     */
    private String extractAllRootDir(String value)
    {
        Matcher m = wsRootDirExp.matcher(value);
        StringBuffer buf = new StringBuffer(value);

        while (m.find()) {
            buf.replace(m.start(), m.end(), "${" + value.substring(m.start() + 2, m.end()-1) + "}");
        }
        return buf.toString();
    }
    
    /**
     * Unknown references are kept here; callers that need them removed handle that later.
     */
    private String getToolFlags(IWRBuildInterfaces.IBuildTool tool, IWRBuildInterfaces.IBuildInfo buildInfo, String spec) {
        String toolFlags = tool.fetchToolFlags(spec);
        toolFlags = extractAllVar(toolFlags, buildInfo, spec, false);
        toolFlags = extractAllEnv(toolFlags);
       
        return toolFlags;
    }
    
    /**
     * The result always starts and ends with a space so it can be concatenated directly after tool
     * flags and before includes: ["-DA","-DB"] gives " -DA -DB  ", and no defines gives "  ".
     */
    private String getDefines(IWRBuildInterfaces.IBuildInfo buildInfo, String spec) {
        StringBuffer buf = new StringBuffer(2048);
        buf.append(SPACE);
        
        for (String define : buildInfo.fetchDefines(spec)) {
            buf.append(define);
            buf.append(SPACE);
        }
        
        /* Make sure we always end on a space */
        buf.append(SPACE);
        String defineStr = buf.toString();
        defineStr = extractAllVar(defineStr, buildInfo, spec, false);
        defineStr = extractAllEnv(defineStr);
        
        return defineStr;
    }
    
    private String getIncludes(IWRBuildInterfaces.IBuildInfo buildInfo, String spec) {
        StringBuffer buf = new StringBuffer(2048);
        buf.append(SPACE);
        
        // Include entries are expanded against every project known to the structure manager, with
        // fResource as both resource arguments.
        String[] includes = buildInfo.fetchBuildInclude(spec);
        List<IProject> allProjects = WRProjectStructureManager.getInstance().getAllProjects();
        try {
            String expandedIncludes = WRBuild.expandIncludes(includes, allProjects, fResource, fResource);
            buf.append(expandedIncludes);
        } catch (CoreException e) {
            // On failure the includes are left out and the result is just the leading space.
            e.printStackTrace();
        }
        
        String includeStr = buf.toString();
        includeStr = extractAllVar(includeStr, buildInfo, spec, false);
        includeStr = extractAllEnv(includeStr);
        // Workspace root references are converted last, after environment expansion, so they stay
        // symbolic in the generated file.
        includeStr = extractAllRootDir(includeStr);
        
        return includeStr;
    }
    
    /**
     * Same spacing rule as getDefines: ["-lm"] gives " -lm  ".
     */
    private String getLibs(IWRBuildInterfaces.IBuildInfo buildInfo, String spec) {
        StringBuffer buf = new StringBuffer(2048);
        buf.append(SPACE);
        
        for (String lib : buildInfo.fetchLibraries(spec)) {
            buf.append(lib);
            buf.append(SPACE);
        }
        
        /* Make sure we always end on a space */
        buf.append(SPACE);
        String libStr = buf.toString();
        libStr = extractAllVar(libStr, buildInfo, spec, false);
        libStr = extractAllEnv(libStr);
        
        return libStr;
    }
    
    /**
     * Wraps each ";"-separated command in its own sh -c '...' and joins them with " ; ": "a;b"
     * gives "sh -c 'a' ; sh -c 'b'". Empty input still yields "sh -c ''".
     */
    private String getLinkExecutable(String linkstr)
    {
        StringBuffer buf = new StringBuffer(2048);
        
        String[] commands = linkstr.split(";");
        for (int i = 0; i < commands.length; i++ )
        {
            buf.append("sh -c '");
            buf.append(commands[i]);
            buf.append("'");
            if (i < commands.length - 1)
                buf.append(" ; ");
        }
        
        return buf.toString();
    }

    /**
     * Like getLinkExecutable but quotes each command with an escaped double quote, which stays
     * inside the surrounding CMake string.
     */
    private String getLinkExecutableLLVMOnLinux(String linkstr, String compilerName)
    {
        StringBuffer buf = new StringBuffer(2048);
        String[] commands = linkstr.split(";");

        for (int i = 0; i < commands.length; i++) {
            buf.append("sh -c \\\"");
            // Only when the TOOL macro is exactly "llvm" and the command already contains a
            // backslash-quote pair is each pair rewritten as five backslashes and a quote, adding
            // a further level of escaping inside the sh -c quoting.
            if (compilerName != null && !compilerName.isEmpty() && compilerName.equals("llvm") && commands[i].contains("\\\"")) {
                // fix linker for llvm tools chain
                buf.append(commands[i].replaceAll("\\\\\"", "\\\\\\\\\\\\\\\\\\\\\""));
            }
            else {
                buf.append(commands[i]);
            }
            buf.append("\\\"");
            if (i < commands.length - 1)
                buf.append(" ; ");
        }

        return buf.toString();
    }

    /**
     * Prefixes each command with "cmd /C " and adds no quoting, so each segment must already be a
     * complete command line.
     */
    private String getLinkExecutableNinjaOnWindows(String linkstr)
    {
        StringBuffer buf = new StringBuffer(2048);
        String[] commands = linkstr.split(";");
        
        for (int i = 0; i < commands.length; i++) {
            buf.append("cmd /C ");
            buf.append(commands[i]);

            if (i < commands.length - 1)
                buf.append(" ; ");
        }
        
        return buf.toString();
    }
    
    /**
     * Flags follow the pattern debug or non-debug flags, tool flags, defines, includes, then the
     * CMake ${DEFINES}/${ADDED_*} hooks. Link rules are written after the loop because they need
     * both the partial and the final link commands.
     */
    @Override
    public String generateAll(IWRBuildInterfaces.IBuildInfo buildInfo, String spec, boolean debugMode) {
        StringBuffer buffer = new StringBuffer(2048);
        
        buffer.append(generateInitial(buildInfo, spec, debugMode));
        /*Initial ccompilercmd,cxxcompilercmd,assemblercmd,linkercmd*/
        String ccompilercmd = EMPTY;
        String cxxcompilercmd = EMPTY;
        String assemblercmd = EMPTY;
        String linkercmd = EMPTY;
        String partiallinkercmd = EMPTY;
        String librariancmd = EMPTY;
        String sharedlibrarylinkercmd = EMPTY;
        
        /*Retrieve Tool and convert command */
        String[] buildTools = buildInfo.keysBuildTool();

        for (int iBT = 0; iBT < buildTools.length; iBT++) {
            String buildToolName = buildTools[iBT];
            IWRBuildInterfaces.IBuildTool tool = buildInfo.fetchBuildTool(buildToolName);
            
    		// A key listed by keysBuildTool can still fetch null; that tool is skipped.
    		if (tool == null) {
    		    continue;
    		}
    		
            if (C_COMPILER_NAME.equals(buildToolName)) {
                ccompilercmd = getCompiler(tool, buildInfo, spec);
                buffer.append("SET(CMAKE_C_COMPILER \"" + ccompilercmd + "\")\n");
                buffer.append("SET(WIND_C_FLAGS \"" + (debugMode ? tool.fetchDebugFlags(spec) : tool.fetchNonDebugFlags(spec)) + SPACE + getToolFlags(tool, buildInfo, spec) + getDefines(buildInfo, spec) + getIncludes(buildInfo, spec) + " ${DEFINES} ${ADDED_CFLAGS} " + " ${ADDED_INCLUDES}" + "\")\n");
            }
            else if (CXX_COMPILER_NAME.equals(buildToolName)) {
                cxxcompilercmd = getCompiler(tool, buildInfo, spec);
                buffer.append("SET(CMAKE_CXX_COMPILER \"" + cxxcompilercmd + "\")\n");
                buffer.append("SET(WIND_CXX_FLAGS \"" + (debugMode ? tool.fetchDebugFlags(spec) : tool.fetchNonDebugFlags(spec)) + SPACE + getToolFlags(tool, buildInfo, spec) + getDefines(buildInfo, spec) + getIncludes(buildInfo, spec) + " ${DEFINES} ${ADDED_C++FLAGS} " + " ${ADDED_INCLUDES}" + "\")\n");
            }
            else if (ASSEMBLER_NAME.equals(buildToolName)) {
                assemblercmd = getCompiler(tool, buildInfo, spec);
                // Forces the ASM compiler and names its source extensions so CMake accepts the
                // tool without probing it.
                buffer.append("SET(ASM_DIALECT)\n");
                buffer.append("SET(CMAKE_ASM_SOURCE_FILE_EXTENSIONS s;S;asm)\n");
                buffer.append("SET(CMAKE_ASM_COMPILER_FORCED TRUE)\n");
                buffer.append("SET(CMAKE_ASM_COMPILER \"" + assemblercmd + "\")\n");
                buffer.append("SET(WIND_ASM_FLAGS \"" + ((debugMode ? tool.fetchDebugFlags(spec) : tool.fetchNonDebugFlags(spec)) + SPACE + getToolFlags(tool, buildInfo, spec) + getDefines(buildInfo, spec) + getIncludes(buildInfo, spec) + " ${DEFINES} ${ADDED_CFLAGS} " + " ${ADDED_INCLUDES}") + "\")\n");
            }
            else if (LIBRARIAN_NAME.equals(buildToolName) || STATIC_LIBRARIAN_NAME.equals(buildToolName)) {
                /* If both librarian tools are present, the last one found is used. */
                librariancmd = convertLinkerCommand(tool.fetchCommand(spec), tool, buildInfo, spec, debugMode, false, true, false, false);
            }
            else if (LINKER_NAME.equals(buildToolName)) {
                // isRTP comes from the PROJECT_TYPE macro, so RTP final links take <OBJECTS>
                // <LINK_LIBRARIES> directly instead of a partial object.
                linkercmd = convertLinkerCommand(tool.fetchCommand(spec), tool, buildInfo, spec, debugMode, false, false, getProjectType(buildInfo).equals(RTP_PROJECT_TYPE), false);
            }
            else if (PARTIAL_IMAGE_LINKER_NAME.equals(buildToolName)) {
                partiallinkercmd = convertLinkerCommand(tool.fetchCommand(spec), tool, buildInfo, spec, debugMode, true, false, false, false);
            }
            else if (SHARED_LIBRARY_LINKER_NAME.equals(buildToolName)) { 
            	// With SHAREDLIB_VERSION "1", the quoted "$$SONAME" token, quotes included,
            	// becomes <TARGET>.1; with no version it becomes <TARGET>.
            	String soname = "<TARGET>";
                sharedlibrarylinkercmd = convertLinkerCommand(tool.fetchCommand(spec), tool, buildInfo, spec, debugMode, false, true, false, true);
                
                if (!getShareLibVersion(buildInfo).equals(EMPTY)) {
                    soname = soname + "." + getShareLibVersion(buildInfo);
                }
                
                sharedlibrarylinkercmd = sharedlibrarylinkercmd.replaceAll(sonameExpStr, soname);
            }
        }
         
        // Static library rules are always written, with empty text if no librarian tool was found.
        buffer.append("SET(CMAKE_C_CREATE_STATIC_LIBRARY \"" + librariancmd + "\")\n");
        buffer.append("SET(CMAKE_CXX_CREATE_STATIC_LIBRARY \"" + librariancmd + "\")\n");
        buffer.append("SET(CMAKE_ASM_CREATE_STATIC_LIBRARY \"" + librariancmd + "\")\n");
        
        // Shared library rules appear only when a shared library linker produced a command.
        if(!sharedlibrarylinkercmd.equals(EMPTY)){
            buffer.append("SET(CMAKE_C_CREATE_SHARED_LIBRARY \"" + sharedlibrarylinkercmd + "\")\n");
            buffer.append("SET(CMAKE_CXX_CREATE_SHARED_LIBRARY \"" + sharedlibrarylinkercmd + "\")\n");
            buffer.append("SET(CMAKE_ASM_CREATE_SHARED_LIBRARY \"" + sharedlibrarylinkercmd + "\")\n");
        }  

        // TOOL must exist as a build macro; its value selects the llvm quoting in
        // getLinkExecutableLLVMOnLinux.
        String compilerName = buildInfo.fetchBuildMacro("TOOL").fetchValue(spec);
        // The host and generator tests run when CMake evaluates the file. Each branch runs the
        // partial link, which writes <TARGET>.partial.o, before the final link that consumes it.
        buffer.append("if((\"${CMAKE_HOST_SYSTEM_NAME}\" MATCHES \"Windows\"))\n");
        buffer.append("\tif((\"${CMAKE_GENERATOR}\" MATCHES \"Eclipse CDT4 - Ninja\"))\n");
        buffer.append("\t\tSET(CMAKE_C_LINK_EXECUTABLE \"" + getLinkExecutableNinjaOnWindows(partiallinkercmd) + " ; " + getLinkExecutableNinjaOnWindows(linkercmd) + "\")\n");
        buffer.append("\t\tSET(CMAKE_CXX_LINK_EXECUTABLE \"" + getLinkExecutableNinjaOnWindows(partiallinkercmd) + " ; " + getLinkExecutableNinjaOnWindows(linkercmd) + "\")\n");
        buffer.append("\telse()\n");
        buffer.append("\t\tSET(CMAKE_C_LINK_EXECUTABLE \"" + getLinkExecutable(partiallinkercmd) + " ; " + getLinkExecutable(linkercmd) + "\")\n");
        buffer.append("\t\tSET(CMAKE_CXX_LINK_EXECUTABLE \"" + getLinkExecutable(partiallinkercmd) + " ; " + getLinkExecutable(linkercmd) + "\")\n");
        buffer.append("\tendif()\n");
        buffer.append("else()\n");
        buffer.append("\tif((\"${TOOL}\" MATCHES \"llvm\") AND (\"${CMAKE_GENERATOR}\" MATCHES \"Unix Makefiles\"))\n");
        buffer.append("\t\tSET(CMAKE_C_LINK_EXECUTABLE \"" + getLinkExecutableLLVMOnLinux(partiallinkercmd, compilerName) + " ; " + getLinkExecutableLLVMOnLinux(linkercmd, compilerName) + "\")\n");
        buffer.append("\t\tSET(CMAKE_CXX_LINK_EXECUTABLE \"" + getLinkExecutableLLVMOnLinux(partiallinkercmd, compilerName) + " ; " + getLinkExecutableLLVMOnLinux(linkercmd, compilerName) + "\")\n");
        buffer.append("\telse()\n");
        buffer.append("\t\tSET(CMAKE_C_LINK_EXECUTABLE \"" + getLinkExecutable(partiallinkercmd) + " ; " + getLinkExecutable(linkercmd) + "\")\n");
        buffer.append("\t\tSET(CMAKE_CXX_LINK_EXECUTABLE \"" + getLinkExecutable(partiallinkercmd) + " ; " + getLinkExecutable(linkercmd) + "\")\n");
        buffer.append("\tendif()\n");
        buffer.append("endif()\n");
        
        return buffer.toString();
    }
    
    /**
     * Writes the variables that the later rules refer to, such as WS_ROOT_DIR, PRJ_ROOT_DIR and
     * CMAKE_HOST_EXECUTABLE_EXTENSION, plus one SET per build macro.
     */
    private String generateInitial(IWRBuildInterfaces.IBuildInfo buildInfo, String spec, boolean debugMode){
        StringBuffer buffer = new StringBuffer(2048);
         
        String wsRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
        // Spaces in the workspace path are escaped with a backslash; the path is otherwise written
        // literally.
        buffer.append("SET(WS_ROOT_DIR \"" + wsRoot.replaceAll(" ", "\\\\ ") + "\")\n");
        //<PRJ_ROOT>/<REL_PATH> may contain variables, so make it relative
        String prjRootRel = makePathRelative(fResource, fWRBuild.getSourceDir(true), true);
        buffer.append("SET(PRJ_ROOT_DIR \"" + extractAllVar(prjRootRel.replaceAll(" ", "\\\\ "), buildInfo, spec, false, true) + "\")\n");
        buffer.append("SET(CMAKE_MODULE_PATH \"${PRJ_ROOT_DIR}\")\n");
        buffer.append("SET(CMAKE_SYSTEM_NAME VxWorks)\n");
        // RTP projects produce ".vxe" executables and every other type ".out", for the generic and
        // per-language suffixes alike.
        buffer.append("SET(CMAKE_EXECUTABLE_SUFFIX \"" + (getProjectType(buildInfo).equals(RTP_PROJECT_TYPE) ? ".vxe" : ".out") + "\")\n");
        buffer.append("SET(CMAKE_EXECUTABLE_SUFFIX_C \"" + (getProjectType(buildInfo).equals(RTP_PROJECT_TYPE) ? ".vxe" : ".out") + "\")\n");
        buffer.append("SET(CMAKE_EXECUTABLE_SUFFIX_CXX \"" + (getProjectType(buildInfo).equals(RTP_PROJECT_TYPE) ? ".vxe" : ".out") + "\")\n");
        buffer.append("SET(CMAKE_EXECUTABLE_SUFFIX_ASM \"" + (getProjectType(buildInfo).equals(RTP_PROJECT_TYPE) ? ".vxe" : ".out") + "\")\n");
        buffer.append("SET(CMAKE_SHARED_LIBRARY_PREFIX \"lib\")\n");
        buffer.append("SET(CMAKE_SHARED_LIBRARY_PREFIX_C \"lib\")\n");
        buffer.append("SET(CMAKE_SHARED_LIBRARY_PREFIX_CXX \"lib\")\n");
        buffer.append("SET(CMAKE_SHARED_LIBRARY_PREFIX_ASM \"lib\")\n");
        
        // Only the DKM project type forces shared libraries off, overriding any cached value.
        if(getProjectType(buildInfo).equals(DKM_PROJECT_TYPE))
        {
        	buffer.append("SET(BUILD_SHARED_LIBS OFF CACHE BOOLEAN \"Not add share library support yet, so this is forced OFF [Read-only].\" FORCE)\n");
        }
        
        buffer.append("if(\"${CMAKE_HOST_SYSTEM_NAME}\" MATCHES \"Windows\")\n");
        buffer.append("\tset(CMAKE_HOST_EXECUTABLE_EXTENSION .exe)\n");
        buffer.append("else()\n");
        buffer.append("\tset(CMAKE_HOST_EXECUTABLE_EXTENSION)\n");
        buffer.append("endif()\n");
        
        /*
         * Create the PRJ_NAME variable in the CMake file.
         */
        String prjName = fResource == null ? "a" : fResource.getProject().getName();
        // Falls back to "a" when no resource was given.
        buffer.append("SET(PRJ_NAME \"" + prjName + "\")\n");
        
        String[] globalkeys = buildInfo.keysGlobalBuildMacro();
        
        String windBase = findEnv("WIND_BASE");
        String windHome = findEnv("WIND_HOME");
        // A missing WIND_BASE or WIND_HOME is written as an empty string, not omitted.
        buffer.append("SET(WIND_BASE \"" + replaceSlashOnly(windBase == null ? EMPTY : windBase) + "\")\n");
        buffer.append("SET(WIND_HOME \"" + replaceSlashOnly(windHome == null ? EMPTY : windHome) + "\")\n");
        
        for (String key : globalkeys) {
            // Each global macro is environment-expanded, its backslashes converted and its double
            // quotes escaped so the value fits inside the quoted SET.
            buffer.append("SET(" + key + " \"" + replaceSlashOnly(extractAllEnv(buildInfo.fetchGlobalBuildMacro(key).getValue())).replaceAll("\"", "\\\\\"") + "\")\n");
        }
        
        for (String key : buildInfo.keysBuildMacro()) {
           // VSB_DIR alone keeps its references as ${X} CMake variables instead of expanding them
           // from the environment, and its backslashes are not converted.
           if ("VSB_DIR".equals(key)) {
              buffer.append("SET(" + key + " \"" + extractAllVar(buildInfo.fetchBuildMacro(key).fetchValue(spec).replaceAll("\"", "\\\\\""), buildInfo, spec, false, true) + "\")\n");
           }
           else {
              buffer.append("SET(" + key + " \"" + replaceSlashOnly(extractAllEnv(buildInfo.fetchBuildMacro(key).fetchValue(spec))).replaceAll("\"", "\\\\\"") + "\")\n");
           }
        }
        
        buffer.append("SET(CMAKE_FIND_LIBRARY_PREFIXES \"lib\")\n");
        // DKM projects search only static ".a" libraries; other types prefer ".so" before ".a".
        buffer.append("SET(CMAKE_FIND_LIBRARY_SUFFIXES \"" + (getProjectType(buildInfo).equals(DKM_PROJECT_TYPE) ? ".a" : ".so;.a") + "\")\n");
        
        return buffer.toString();
    }
    
}
