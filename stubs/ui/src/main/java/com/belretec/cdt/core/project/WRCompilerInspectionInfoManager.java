/* Stand-in for the vendor's CDT integration plug-in's WRCompilerInspectionInfoManager: asks a build's C compiler for its built-in include directories. */
package com.belretec.cdt.core.project;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildInfo;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildMacro;
import com.belretec.pb.core.api.build.IWRBuildInterfaces.IBuildTool;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.resources.core.substitution.SubstitutionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the built-in include directories of the C compiler of a build. The compiler is the first
 * word of the command of the build tool <code>C-Compiler</code> (else of the first tool whose name
 * contains "Compiler") for the active build spec, after <code>%placeholder%</code> words are
 * dropped and <code>$(MACRO)</code> references are expanded with the build macros; without such a
 * tool the host's <code>cc</code> is asked. The compiler runs
 * <code>&lt;compiler&gt; -E -v -x c &lt;empty input&gt;</code> in the platform's environment and
 * the directories it lists between <code>#include "..." search starts here:</code> and
 * <code>End of search list.</code> are the result.
 */
public final class WRCompilerInspectionInfoManager {

	private static final WRCompilerInspectionInfoManager INSTANCE = new WRCompilerInspectionInfoManager();

	private static final String C_COMPILER = "C-Compiler"; //$NON-NLS-1$
	private static final String COMPILER = "Compiler"; //$NON-NLS-1$
	private static final String HOST_COMPILER = "cc"; //$NON-NLS-1$
	private static final String SEARCH_START = "search starts here:"; //$NON-NLS-1$
	private static final String SEARCH_END = "End of search list."; //$NON-NLS-1$
	private static final Pattern MACRO = Pattern.compile("\\$\\(([^)]+)\\)"); //$NON-NLS-1$

	private WRCompilerInspectionInfoManager() {
	}

	/**
	 * Returns the single instance.
	 *
	 * @return the manager
	 */
	public static WRCompilerInspectionInfoManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Asks the C compiler of a build for its built-in include directories.
	 *
	 * @param build the build
	 * @param buildInfo the build settings to read the compiler from
	 * @param context unused; callers pass null
	 * @return the info, or null if the compiler cannot be run or lists no directories
	 */
	public WRPreprocessorInfo getCompilerInspectionInfo(IWRBuild build, IBuildInfo buildInfo, Object context) {
		String buildSpec = build.getActiveBuildSpec();
		String compiler = getCompiler(build, buildInfo, buildSpec);
		File input = null;
		try {
			input = File.createTempFile("inspect", ".c"); //$NON-NLS-1$ //$NON-NLS-2$
			String[] command = { compiler, "-E", "-v", "-x", "c", input.getAbsolutePath() }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(build.getProject());
			String dir = build.getMakefileDir();
			Process process = WRInstallRegistryFactory.getInstance().getWREnv().getProcessFactory().execBuild(
					platform, null, command, null, dir != null && new File(dir).isDirectory() ? new File(dir) : null);
			process.getOutputStream().close();
			List<String> paths = readSearchList(process);
			process.getInputStream().close();
			process.waitFor();
			return paths.isEmpty() ? null : new WRPreprocessorInfo(paths.toArray(new String[paths.size()]));
		}
		catch (IOException e) {
			return null;
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		finally {
			if (input != null) {
				input.delete();
			}
		}
	}

	private static List<String> readSearchList(Process process) throws IOException {
		List<String> paths = new ArrayList<>();
		boolean inList = false;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(SEARCH_END)) {
					inList = false;
				}
				else if (line.contains(SEARCH_START)) {
					inList = true;
				}
				else if (inList && line.startsWith(" ")) { //$NON-NLS-1$
					String path = line.trim();
					// framework directories of some compilers carry a trailing note
					int note = path.indexOf(" ("); //$NON-NLS-1$
					paths.add(note > 0 ? path.substring(0, note) : path);
				}
			}
		}
		return paths;
	}

	private static String getCompiler(IWRBuild build, IBuildInfo buildInfo, String buildSpec) {
		IBuildTool tool = buildInfo.fetchBuildTool(C_COMPILER);
		if (tool == null) {
			for (String name : buildInfo.keysBuildTool()) {
				if (name.contains(COMPILER)) {
					tool = buildInfo.fetchBuildTool(name);
					break;
				}
			}
		}
		String command = tool != null ? tool.fetchCommand(buildSpec) : null;
		if (command == null) {
			return HOST_COMPILER;
		}
		SubstitutionManager substitutions = new SubstitutionManager(build.getProject(), true, buildSpec);
		// The compiler is the first word of the last shell command, after e.g. an echo.
		String expanded = expandMacros(command, buildInfo, buildSpec);
		for (String word : expanded.substring(expanded.lastIndexOf(';') + 1).trim().split("\\s+")) { //$NON-NLS-1$
			if (word.length() > 0 && !(word.startsWith("%") && word.endsWith("%"))) { //$NON-NLS-1$ //$NON-NLS-2$
				return substitutions.expandSubstitutions(word);
			}
		}
		return HOST_COMPILER;
	}

	private static String expandMacros(String command, IBuildInfo buildInfo, String buildSpec) {
		String result = command;
		// macros may refer to other macros; stop after a few rounds so cycles end
		for (int round = 0; round < 10; round++) {
			Matcher matcher = MACRO.matcher(result);
			StringBuffer expanded = new StringBuffer();
			boolean changed = false;
			while (matcher.find()) {
				IBuildMacro macro = buildInfo.fetchBuildMacro(matcher.group(1));
				String value = macro != null ? macro.fetchValue(buildSpec) : null;
				changed |= value != null;
				matcher.appendReplacement(expanded, Matcher.quoteReplacement(value != null ? value : matcher.group()));
			}
			matcher.appendTail(expanded);
			result = expanded.toString();
			if (!changed) {
				break;
			}
		}
		return result;
	}
}
