package com.belretec.pb.core.api.build;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.license.LicenseUtility;
import com.belretec.core.license.interfaces.ILicenseLease;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.WRCoreMessages;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourceTreeManager;
import com.belretec.pb.core.build.builder.WRBuildLauncher;
import com.belretec.pb.core.build.model.WRBuildNotificationManager;
import com.belretec.pb.core.nls.Messages;
import com.belretec.pb.core.project.commands.BuildProjectCommand;
import com.belretec.pb.core.project.extensions.WRPlatformManager;
import com.belretec.runtime.extensions.WRCoreExtensions;
import com.belretec.runtime.interfaces.extensions.IWRBuildContext;
import com.belretec.shell.core.commands.AbstractCommand;
import com.belretec.shell.core.interfaces.IShellService;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Class for invoking environment build using makefiles.
 */
@SuppressWarnings("restriction")
public abstract class WRAbstractBuilder extends IncrementalProjectBuilder {

	public static final String BUILD_MODE_KEY = "BuildMode";
	public static final String BUILD_RULE_KEY = "BuildRule";
	public static final String BUILD_CUSTOMCOMMAND_TYPE_KEY = "CustomCommand";
	public static final String BUILD_CUSTOM_REFRESH_KEY = "CustomRefresh";
	public static final String BUILD_CUSTOM_RESOURCE = "CustomResource";

	public static final String BUILD_IS_WB_BUILD = "bIsWBBuild";

	protected static final String OTHER_ERROR = Messages.WRBuilder_other_error;

	protected static final String NO_COMMAND_ERROR = Messages.WRBuilder_no_command_error;

	protected static final String EXECUTE_ERROR = Messages.WRBuilder_execute_error;

	protected static final String COMMAND_CANCELED = Messages.WRBuilder_command_canceled;

	private long fGenerationStartTime;

	private static boolean fbForceStdoutConsole = false;

	/**
	 * Subclasses for Unit Test
	 * @param bForce  if TRUE output is sent to stdout and stderr
	 *
	 */
	public static void setForceStdoutConsole(boolean bForce) {
		fbForceStdoutConsole = bForce;
	}

	/**
	 * Subclasses may do something before a build and
	 * can request whether the build has to be aborted
	 * @param resource
	 * @param console
	 * @param monitor
	 * @param bForceUpdate
	 * @return
	 */
	@SuppressWarnings("unused")
	protected boolean prepareToBuild(IProject resource, IWRConsole console, IProgressMonitor monitor, boolean bForceUpdate) {
		return true;
	}

	/**
	 * Subclasses may do something additional at the end
	 * of the build
	 * @param project
	 * @param console
	 * @param monitor
	 */
	@SuppressWarnings("unused")
	protected void handleBeforeFinish(IProject project, IWRConsole console, IProgressMonitor monitor) {
	}

	/**
	 * Subclasses can specify that to be executed with arguments
	 * May return NULL if the build fails because of missing binaries, etc.
	 *
	 * @param resource
	 * @param traceBuild   if TRUE the trace build option is specified
	 * @return  array of strings containing the command and the initial parameters
	 */
	@SuppressWarnings("unused")
	protected String[] getBuildCommand(IProject resource, boolean traceBuild) {
		return new String[] { "make" };
	}

	/**
	 * Subclasses may specify what the 'make' parameter to specify parallel jobs looks like
	 * @param iJobs
	 * @return
	 */
	protected List<String> getParallelBuildOption(int iJobs) {
		ArrayList<String> jobs = new ArrayList<String>();
		jobs.add("JOBS=" + String.valueOf(iJobs));
		return jobs;
	}

	/**
	 * Subclasses may specify a special working directory
	 * @param resource
	 * @param selection - what to build if only part of the project should be built
	 * @return
	 */
	@SuppressWarnings("unused")
	protected IPath getWorkingDirectory(IProject resource, IContainer selection) {
		IProject project = getProject();
		return project.getLocation();
	}

	/**
	 * Specify the refresh type to use for the make build.
	 *
	 * If -1 is returned, PB will attempt to figure out the appropriate refresh type.
	 * 1 refreshes one level, 2 and 4 refresh infinitely, 3 refreshes the whole project,
	 * any other value disables the refresh.
	 *
	 * @return
	 */
	@SuppressWarnings("unused")
	protected int getRefreshType(IProject project) {
		return -1;
	}

	/**
	 * Subclasses may specify other parameters as the 'default' build rule
	 *
	 * @param project - IProject
	 * @param folder   the selection provided by build customization prior to calling super.build()
	 * @return  list of strings with rules: it may be empty but has to be non-NULL
	 * It may contain a rule "clean" therefore a parallel build (if enabled) would cause problems
	 */
	@SuppressWarnings("unused")
	protected List<String> getBuildRule(IProject project, IContainer folder) {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Subclasses may specify other parameters as the 'clean' build rule
	 *
	 * @param project - IProject
	 * @param folder   the selection provided by build customization prior to calling super.build()
	 * @return  list of strings with rules: it may be empty but has to be non-NULL
	 * It may contain a rule "clean" therefore a parallel build (if enabled) would cause problems
	 */
	@SuppressWarnings("unused")
	protected List<String> getCleanRule(IProject project, IContainer folder) {
		ArrayList<String> clean = new ArrayList<String>();
		clean.add("clean");
		return clean;
	}

	/**
	 * Subclasses may specify other parameters as the 'rebuild' build rule,
	 * which is requested to make the 'rebuild' operation behave as requested
	 *
	 * @param project - IProject
	 * @param folder   the selection provided by build customization prior to calling super.build()
	 * @return  list of strings with rules: it may be empty but has to be non-NULL
	 * It may contain a rule "clean" therefore a parallel build (if enabled) would cause problems
	 */
	@SuppressWarnings("unused")
	protected List<String> getRebuildRule(IProject project, IContainer folder) {
		ArrayList<String> rebuild = new ArrayList<String>();
		rebuild.add("clean");
		rebuild.add("all");
		return rebuild;
	}

	/**
	 * Subclasses may specify if other projects are implicitely built
	 * in order to build the given project; these subprojects are then
	 * refreshed implicitely
	 *
	 * @param project - IProject
	 * @return  list of the implicitely built subprojects: it may be empty but has to be non-NULL
	 */
	@SuppressWarnings("unused")
	protected List<IProject> getImplicitelyBuiltSubProjects(IProject project) {
		return new ArrayList<IProject>();
	}

	/**
	 * @see org.eclipse.core.internal.resources.InternalBuilder#build(int ,  Map<String, String>, IProgressMonitor)
	 */
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		// Records the project being built in a static field for getBuildProject(); every exit path
		// below sets it back to null.
		IProject project = getProject();

		setBuildProject(project);

		String customCommand = null;
		IContainer customRes = null;
		// -1 means no build mode was given in the arguments; it is resolved further down from the
		// rules or the requested kind.
		int iKind = -1;

		int iRefreshType = getRefreshType(project);

		// Check whether we are using a custom build command
		if (args != null && !args.isEmpty()) {
			// Get the custom build command
			customCommand = args.get(BUILD_CUSTOMCOMMAND_TYPE_KEY);

			// Get the custom refresh type
			String refresh = args.get(BUILD_CUSTOM_REFRESH_KEY);
			if (refresh != null) {
				try {
					// A value that is not a number keeps the type from getRefreshType(); see
					// doBuild for how each value is used.
					iRefreshType = Integer.parseInt(refresh);
				} catch (NumberFormatException e) {
					// Invalid argument, keep the default refresh type
				}
			}

			// Get the custom resource
			String customRespath = args.get(BUILD_CUSTOM_RESOURCE);
			if (customRespath != null) {
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				// A path that names a file is replaced by its parent folder, so customRes is
				// always a container or null.
				IResource res = root.findMember(customRespath);
				if (res != null) {
					if (res instanceof IFile) {
						customRes = res.getParent();
					} else if (res instanceof IContainer) {
						customRes = (IContainer) res;
					}
				}
			}

			// Get the build mode
			String kindArg = args.get(BUILD_MODE_KEY);
			if (kindArg != null) {
				try {
					iKind = Integer.parseInt(kindArg);
				} catch (NumberFormatException e) {
					// Invalid argument, use default
				}
			}
		} else {
			// build args are null, if it is called due to dependency
			if (WRProjectStructureManager.getInstance().isProjectBuiltImplicitely(project)) {
				// clear change delta to avoid implicit rebuild of the project
				forgetLastBuiltState();

				setBuildProject(null);

				IProject[] projects = { project };
				return projects;
			}
		}

		// build rules
		ArrayList<String> listRules = new ArrayList<String>();

		// Rules given in the build arguments replace the default rules
		List<String> rules = stringToRulesList(args != null ? args.get(BUILD_RULE_KEY) : null);
		// Rules passed in the arguments replace the default clean, rebuild or build rules
		// completely. They also force the mode to incremental, so bForceUpdate stays false even if
		// the request was a clean.
		if (!rules.isEmpty()) {
			iKind = IncrementalProjectBuilder.INCREMENTAL_BUILD;  // reset

			// only set rule based on parameter 'args', do not reset the rules to default
			listRules.addAll(rules);

		} else {
			// Add the default build rule based on the build type
			if (iKind == -1) {
				// With no mode in the arguments, only CLEAN_BUILD is carried over from the Eclipse
				// kind. FULL_BUILD and AUTO_BUILD both run the default build rule, not the rebuild
				// rule.
				iKind = IncrementalProjectBuilder.INCREMENTAL_BUILD;
				if (kind == IncrementalProjectBuilder.CLEAN_BUILD) {
					iKind = IncrementalProjectBuilder.CLEAN_BUILD;
				}
			}

			switch (iKind) {
				case IncrementalProjectBuilder.FULL_BUILD:
					// Add the default rebuild rule
					listRules.addAll(getRebuildRule(project, customRes));
					break;
				case IncrementalProjectBuilder.CLEAN_BUILD:
					// Add the default clean rule
					listRules.addAll(getCleanRule(project, customRes));
					break;
				default:
					// Add the default build rule
					listRules.addAll(getBuildRule(project, customRes));
					break;
			}
		}

		// Check if this is the first time build
		boolean bFirstTimeBuilt = false;
		QualifiedName firstTimeBuild = new QualifiedName("com.belretec.pb.core.build", "FirstTimeBuild");
		// The marker is cleared as soon as it is read, so only the first build after it was set
		// reports bFirstTimeBuilt as true.
		String prop = project.getPersistentProperty(firstTimeBuild);
		if (prop != null) {
			bFirstTimeBuilt = true;
			project.setPersistentProperty(firstTimeBuild, null);
		}

		// A listener that returns false cancels the build before the console is started or
		// anything else is set up.
		if (!WRBuildNotificationManager.getInstance().preBuild(project, bFirstTimeBuilt, iKind)) {
			throw new OperationCanceledException();
		}

		IPath workingDirectory = getWorkingDirectory(project, customRes);
		// A custom command runs in the selected folder rather than in the subclass's working
		// directory. Without a custom resource it keeps the default directory.
		if (customCommand != null && customRes != null) {
			workingDirectory = customRes.getLocation();
		}

		// Output to the console
		IWRConsole console = getAppropriateConsole();
		// A console that refuses to start cancels the build. checkCancel throws, so nothing after
		// this point runs.
		if (!console.start(project, workingDirectory)) {
			monitor.setCanceled(true);

			// Cancel the build
			checkCancel(monitor);
		}

		// Sniff the output
		IWRBuildOutputSniffer sniffer = getBuildOutputSniffer();
		sniffer.setProject(project);

		IWRBuildArguments bldArgs = getBuildArguments();
		ArrayList<String> userArgs = bldArgs.getUserBuildArgs();
		if (userArgs != null && !userArgs.isEmpty()) {
			// User arguments and the parallel option are added after the default rules, so they
			// follow the rules on the make command line.
			listRules.addAll(userArgs);
		}

		// Add the parallel build option if configured to use parallel jobs
		if (isParallelBuildEnabled()) {
			listRules.addAll(getParallelBuildOption(getNumberOfParallelBuildJobs()));
		}

		IWRInstallRegistry.IWRPlatform platform = WRProjectPropertyManager.getInstance().getPlatform(project);
		boolean abort = false;
		int error = 0;
		boolean cancel = false;
		Map<IResource, Integer> errorMap = new HashMap<IResource, Integer>();
		try {
			// Only a clean or a full rebuild asks prepareToBuild to force an update.
			boolean bForceUpdate = iKind == IncrementalProjectBuilder.CLEAN_BUILD
					|| iKind == IncrementalProjectBuilder.FULL_BUILD;

			if (prepareToBuild(project, console, monitor, bForceUpdate)) {
				String[] buildCommand = getBuildCommand(project, getTraceBuild());

				// Check if using a custom build command
				if (customCommand != null) {
					// The custom command is split on single spaces and all collected rules are
					// dropped, including user arguments and the parallel option. Only the words of
					// the command itself are passed to the process.
					buildCommand = customCommand.split(" ");
					listRules.clear();
				}

				// A null command from getBuildCommand skips the build without reporting an error;
				// error stays 0 and the console reports success.
				if (buildCommand != null) {
					// buildCommand[0] is the executable. The other elements become its leading
					// arguments, followed by the rules.
					String[] buildArgs = parseBuildArguments(buildCommand,
							listRules.toArray(new String[listRules.size()]));

					// Assure relative paths from pipe-lines, in make
					// log-files and so on, are interpreted correctly.
					console.setWorkingDirectory(workingDirectory);

					// Perform the Makefile build
					IResource toBuild = project;
					if (customRes != null) {
						toBuild = customRes;
					}
					error = doBuild(toBuild, platform, buildCommand[0], buildArgs, workingDirectory, console, sniffer,
							monitor, iRefreshType, iKind);
					errorMap.put(project, error);
				}
			} else {
				abort = true;
			}

			// Cancel the build if it was canceled in doBuild
			checkCancel(monitor);
		} catch (OperationCanceledException e) {
			// The flag lets postBuild and the platform type see the cancellation before the
			// exception goes on to the caller.
			cancel = true;
			throw e;
		} finally {
			setBuildProject(null);

			// Reset changes after every build or clean
			if (!ResourcesPlugin.getWorkspace().isAutoBuilding()
					|| iKind == IncrementalProjectBuilder.CLEAN_BUILD) {

				forgetLastBuiltState();
			}

			// Finish up with the console
			handleBeforeFinish(project, console, monitor);
			// An aborted build closes the console with abort() and skips the platform's finish
			// handling; postBuild still runs.
			if (abort) {
				console.abort(project);
			} else {
				if (platform != null && platform.getSubType() != null) {
					WRPlatformManager.WRPlatformType platformType = WRPlatformManager.getInstance()
							.getPlatformType(platform.getSubType());
					if (platformType != null) {
						platformType.handleBuildFinish(project, errorMap, cancel, iKind, console, monitor);
					}
				}

				console.finish(project, error);
			}
			sniffer.shutdown();

			WRBuildNotificationManager.getInstance().postBuild(project, errorMap, cancel, iKind);
		}

		// Cancel the build if it was canceled in doBuild
		checkCancel(monitor);
		setBuildProject(null);

		// Only the implicitely built subprojects are reported as further projects
		List<IProject> subProjects = getImplicitelyBuiltSubProjects(project);
		return subProjects.toArray(new IProject[subProjects.size()]);
	}

	/**
	 * Runs a clean through build() with the workbench marker set, so the argument branch there is
	 * taken.
	 */
	protected void clean(IProgressMonitor monitor) throws CoreException {
		// Need to set the build args so we can tell it's a WB build
		HashMap<String, String> args = new HashMap<String, String>();
		args.put(WRAbstractBuilder.BUILD_IS_WB_BUILD, "true");
		this.build(IncrementalProjectBuilder.CLEAN_BUILD, args, monitor);
	}

	private int doBuild(IResource resource, IWRInstallRegistry.IWRPlatform platform, String buildCommand,
			String[] buildArgs, IPath workingDirectory, IWRConsole console, IWRBuildOutputSniffer sniffer,
			IProgressMonitor monitor, int iRefreshType, int iKind) {

		// Stays -1 if the process cannot be started or its exit value cannot be read.
		int error = -1;
		IProject project = getProject();
		SubProgressMonitor subMonitor = null;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// The executing flag is cleared while make runs and restored afterwards. The finally block
		// restores it again so that an exception does not leave it cleared.
		boolean bWasCommandExecuting = AbstractCommand.isExecuting();

		monitor.beginTask("Invoking the Wind River Builder: " + project.getName(), 4);
		try {
			// Check the license before continuing
			int options = LicenseUtility.isWRLinux(platform) ? 2 : 0;
			ILicenseLease license = LicenseUtility.pingLicense(LicenseUtility.getBasicFeature(platform),
					getLicenseDetails(project, iKind), null, options);
			// A failed license check or an unavailable platform cancels the monitor and throws.
			// The catch below does not log the cancellation, and the caller's checkCancel then
			// reports it.
			if (!license.isOk()) {
				reportProblem(console, license.getCompleteErrorMessage(), new String[0]);
				monitor.setCanceled(true);
				throw new OperationCanceledException();
			} else if (platform instanceof IWRInstallRegistry.IWRUnavailablePlatorm) {
				// The doubled single quotes are MessageFormat's escape for a literal quote, so the
				// name is shown inside '...'.
				String errorMsg = MessageFormat.format("Platform \"''{0}''\" not available.", platform.getName());
				reportProblem(console, errorMsg, new String[] { errorMsg });
				monitor.setCanceled(true);
				throw new OperationCanceledException();
			}
			monitor.worked(1);

			if (buildCommand != null && buildCommand.length() != 0) {
				subMonitor = new SubProgressMonitor(monitor, 2);
				subMonitor.beginTask("", 20);
				subMonitor.subTask("Invoking Command: " + buildCommand);

				if (bWasCommandExecuting) {
					// Remove the executing flag while the build is running
					AbstractCommand.setExecuting(false);
				}

				monitor.worked(1);

				WRBuildLauncher launcher = new WRBuildLauncher();
				Process buildProcess = launcher.execute(platform, project, buildCommand, buildArgs, workingDirectory, null);
				if (buildProcess != null) {
					// Closing stdin makes make see end of input if it tries to read from it,
					// instead of waiting forever.
					buildProcess.getOutputStream().close();
					// Status 0 means make finished normally and 1 means it was cancelled; any
					// other value is reported as an execution error.
					int status = launcher.waitAndRead(console, sniffer, project, subMonitor);

					// 0: finished normally, 1: cancelled
					if (status != 0) {
						if (status == 1) {
							reportProblem(console, COMMAND_CANCELED, new String[] { buildCommand });
						} else {
							reportProblem(console, EXECUTE_ERROR, new String[] { buildCommand });
							String err = launcher.getErrorMessage();
							if (err != null && err.length() != 0) {
								console.appendOutputLine("(" + err.trim() + ")");
							}
						}
					}

					try {
						// exitValue() throws IllegalThreadStateException while the process is
						// still running. In that case the process is destroyed and error stays -1.
						error = buildProcess.exitValue();
						if (error != 0 && !subMonitor.isCanceled()) {
							subMonitor.setCanceled(true);
						}
					} catch (IllegalThreadStateException e) {
						CorePBPlugin.getDefault().logError("Build error on process termination", e);
						buildProcess.destroy();
					}

					// If the command was cancelled, assume the build exited successfully
					if (status == 1) {
						error = 0;
					}
				} else {
					reportProblem(console, EXECUTE_ERROR, new String[] { buildCommand });
					String err = launcher.getErrorMessage();
					if (err != null && err.length() != 0) {
						console.appendOutputLine("(" + err.trim() + ")");
					}
				}

				// If the command was executing before, put the executing flag back
				AbstractCommand.setExecuting(bWasCommandExecuting);

				IWRBuild build = WRBuildManager.getInstance().getBuild(resource.getProject());
				try {
					IProgressMonitor refreshMonitor = subMonitor;
					// After a cancel the refresh still runs, but with a fresh monitor so that it
					// is not stopped by the cancelled one.
					if (monitor.isCanceled()) {
						refreshMonitor = new NullProgressMonitor();
					}
					if (build != null) {
						IResource toRefresh = resource;
						int iDepth = IResource.DEPTH_INFINITE;
						// Auto-detect refreshes the first workspace container mapped to the
						// working directory, or the resource itself if none is mapped. A project
						// file with the extension "makefile" widens the refresh to the whole
						// project.
						if (iRefreshType == -1) {
							// Auto-detect refresh type
							// Attempt to determine what the workingDirectory actually correlates to
							IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot()
									.findContainersForLocationURI(workingDirectory.toFile().toURI());

							if (containers != null && containers.length > 0) {
								toRefresh = containers[0];
							}

							// If the project contained a makefile, refresh the whole project instead
							List<IFile> prjFiles = WRResourceTreeManager.getInstance().getFiles(resource.getProject());
							for (int i = 0; i < prjFiles.size(); ++i) {
								String fileExt = prjFiles.get(i).getFileExtension();
								if (fileExt != null && fileExt.equals("makefile")) {
									toRefresh = resource.getProject();
									break;
								}
							}
						} else {
							// IResource.DEPTH_ONE is 1 and DEPTH_INFINITE is 2. The value 3
							// refreshes the whole project, 4 refreshes the resource infinitely,
							// and any other value turns the refresh off.
							switch (iRefreshType) {
								case IResource.DEPTH_ONE:
									iDepth = IResource.DEPTH_ONE;
									break;
								case IResource.DEPTH_INFINITE:
									break; // default
								case 3:
									// refresh the whole project
									toRefresh = toRefresh.getProject();
									break;
								case 4:
									iDepth = IResource.DEPTH_INFINITE;
									break;
								default:
									// no refresh
									toRefresh = null;
									break;
							}
						}

						if (toRefresh != null) {
							toRefresh.refreshLocal(iDepth, refreshMonitor);

							// Subprojects are refreshed only when the whole project was refreshed
							// to infinite depth, because make may also have written into them.
							if (toRefresh == project && iDepth == IResource.DEPTH_INFINITE) {
								// a build of a project may implicitely also build subprojects,
								// so refresh these other projects as well
								List<IProject> subProjects = getImplicitelyBuiltSubProjects(project);
								for (int i = 0; i < subProjects.size(); ++i) {
									IProject subProject = subProjects.get(i);
									subProject.refreshLocal(iDepth, refreshMonitor);
								}
							}
						}
					}
				} catch (CoreException e) {
					CorePBPlugin.getDefault().logError("Build error during refreshing locals", e);
				}
			} else {
				reportProblem(console, NO_COMMAND_ERROR, new String[] { buildCommand });
			}
		} catch (Exception e) {
			// A cancellation is not logged as an error; error keeps its value at that point.
			if (!(e instanceof OperationCanceledException)) {
				CorePBPlugin.getDefault().logError("Build error during invocation of make", e);
			}
		} finally {
			// No matter what, make sure the executing flag is restored after doBuild
			// because it's possible for exceptions to be thrown out of the try block
			AbstractCommand.setExecuting(bWasCommandExecuting);
		}

		monitor.done();

		return error;
	}

	/**
	 * Element 0 of buildCommand is skipped because it is the executable. Empty strings are
	 * dropped, and the remaining words are joined back across quotes by splitQuoted.
	 */
	protected String[] parseBuildArguments(String[] buildCommand, String[] buildRules) {
		ArrayList<String> list = new ArrayList<String>();
		if (buildCommand != null && buildCommand.length > 1) {
			for (int i = 1; i < buildCommand.length; i++) {
				if (buildCommand[i].length() > 0) {
					list.add(buildCommand[i]);
				}
			}
		}
		if (buildRules != null && buildRules.length > 0) {
			for (String buildRule : buildRules) {
				if (buildRule.length() > 0) {
					list.add(buildRule);
				}
			}
		}
		return splitQuoted(list);
	}

	/**
	 * Joins words that were split inside a quoted string. The opening quote and the closing quote
	 * are removed, and the words are joined by a single space. Example: ["CFLAGS=\"-O2", "-g\"",
	 * "all"] becomes ["CFLAGS=-O2 -g", "all"]. A word that contains both its opening and its
	 * closing quote is kept as it is, quotes included.
	 */
	protected final String[] splitQuoted(ArrayList<String> args) {
		ArrayList<String> quoted = new ArrayList<String>(args.size());
		StringBuffer currentArg = new StringBuffer();
		Iterator<String> itArg = args.iterator();
		int quoteChar = '"';
		boolean bConcatQuoted = false;
		while (itArg.hasNext()) {
			String arg = itArg.next();
			StringBuffer argBuffer = new StringBuffer(arg);
			if (bConcatQuoted) {
				currentArg.append(' ');
			}
			int iPosQuote = arg.indexOf(quoteChar);
			// Double quotes are looked for first. A single quote is used only when the word that
			// starts a group has no double quote.
			if (iPosQuote == -1 && quoteChar == '"' && !bConcatQuoted) {
				quoteChar = '\'';
				iPosQuote = arg.indexOf(quoteChar);
			}
			if (iPosQuote != -1) {
				if (!bConcatQuoted) {
					iPosQuote++;
					if (arg.indexOf(quoteChar, iPosQuote) == -1) {
						bConcatQuoted = true;
						argBuffer.delete(iPosQuote - 1, iPosQuote);
					}
				} else {
					bConcatQuoted = false;
					argBuffer.delete(iPosQuote, iPosQuote + 1);
					quoteChar = '\"';
				}
			}
			currentArg.append(argBuffer);
			if (!bConcatQuoted) {
				quoted.add(currentArg.toString());
				currentArg = new StringBuffer();
				quoteChar = '\"';
			}
		}
		// An opening quote that is never closed still yields the joined text as the last argument.
		if (currentArg.length() > 0) {
			quoted.add(currentArg.toString());
		}
		return quoted.toArray(new String[quoted.size()]);
	}

	protected void checkCancel(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	private boolean isHeadless() {
		// Only the value "true", in any case, turns headless mode on; a missing or other value
		// means not headless.
		if (System.getProperty("HEADLESS") != null) {
			return Boolean.valueOf(System.getProperty("HEADLESS"));
		}
		return false;
	}

	protected IWRConsole getAppropriateConsole() {
		// Uses the class of the first configuration element of the first extension that has one.
		// If none is found, or it fails to load, the fallback console below is used.
		if (!isHeadless() && !fbForceStdoutConsole) {
			try {
				IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(
						"com.belretec.pb.core.WRBuildConsole");
				if (extension != null) {
					IExtension[] extensions = extension.getExtensions();
					for (IExtension ext : extensions) {
						IConfigurationElement[] configElements = ext.getConfigurationElements();
						if (configElements.length > 0) {
							return (IWRConsole) configElements[0].createExecutableExtension("class");
						}
					}
				}
			} catch (CoreException e) {
			}
		}

		// Return a dummy console
		return new IWRConsole() {

			private long fStartTime;
			private IShellService fService;

			public boolean start(IProject project, IPath workingDirectory) {
				appendOutputLine("\n\n************************************************************");
				fStartTime = System.currentTimeMillis();

				// Get the service BEFORE showing the output
				if (BuildProjectCommand.logBuildOutput()) {
					fService = BuildProjectCommand.getService();
				}

				DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String buildRun = "Build Started in Project '" + project.getName() + "':   "
						+ f.format(new Date(fStartTime));
				appendOutputLine(buildRun);

				return true;
			}

			public void abort(IProject project) {
				long endTime = System.currentTimeMillis();
				long duration = endTime - fStartTime;
				DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String buildRun = "Build Aborted in Project '" + project.getName() + "':   ";

				buildRun += f.format(new Date(endTime));

				if (duration > 0) {
					buildRun += "   (Elapsed Time: ";
					DateFormat df = new SimpleDateFormat("mm:ss");
					// HH would wrap after 24 hours, so whole days are written in front of it.
					// Formatting in GMT keeps the time zone from shifting a duration counted from
					// the epoch.
					if (duration >= 3600000) {
						df = new SimpleDateFormat("HH:mm:ss");
					}
					if (duration >= 86400000) {
						buildRun += Long.toString(Math.abs(duration / 86400000)) + " day(s) ";
					}
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					// Adding 500 ms rounds to the nearest second, for example 3725400 ms becomes
					// "01:02:05".
					String durationString = df.format(new Date(duration + 500));
					buildRun += durationString + ")";
				}
				appendErrorLine(buildRun);
				appendOutputLine("************************************************************");
			}

			public void setWorkingDirectory(IPath workingDirectory) {
				// No need to do anything here
			}

			public void finish(IProject project, int error) {
				long endTime = System.currentTimeMillis();
				long duration = endTime - fStartTime;
				DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String buildRun = "Build Finished in Project '" + project.getName() + "':   ";
				if (error != 0) {
					buildRun = "Build Failed in Project '" + project.getName() + "' (Process Exit Value was '" + error
							+ "'):   ";
				}
				buildRun += f.format(new Date(endTime));

				if (duration > 0) {
					buildRun += "   (Elapsed Time: ";
					DateFormat df = new SimpleDateFormat("mm:ss");
					if (duration >= 3600000) {
						df = new SimpleDateFormat("HH:mm:ss");
					}
					if (duration >= 86400000) {
						buildRun += Long.toString(Math.abs(duration / 86400000)) + " day(s) ";
					}
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					String durationString = df.format(new Date(duration + 500));
					buildRun += durationString + ")";
				}
				if (error != 0) {
					appendErrorLine(buildRun);
				} else {
					appendOutputLine(buildRun);
				}
				appendOutputLine("************************************************************");
			}

			public void appendOutputLine(String line) {
				if (line.length() > 0) {
					if (fService != null) {
						fService.progress(BuildProjectCommand.getToken(), line);
					} else {
						System.out.println(line);
					}
				}
			}

			public void appendErrorLine(String line) {
				if (line.length() > 0) {
					if (fService != null) {
						fService.progress(BuildProjectCommand.getToken(), line);
					} else {
						System.err.println(line);
					}
				}
			}

			public void appendMarkerLine(String line, IResource markerRes, int severity) {
				// The marker resource is ignored, just print the line
				if (severity > 0) {
					appendErrorLine(line);
				} else {
					appendOutputLine(line);
				}
			}
		};
	}

	/**
	 * Picks an extension the same way as the console. The fallback ignores all output.
	 */
	protected IWRBuildOutputSniffer getBuildOutputSniffer() {
		try {
			IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(
					"com.belretec.pb.core.WRBuildOutputSniffer");
			if (extension != null) {
				IExtension[] extensions = extension.getExtensions();
				for (IExtension ext : extensions) {
					IConfigurationElement[] configElements = ext.getConfigurationElements();
					if (configElements.length > 0) {
						return (IWRBuildOutputSniffer) configElements[0].createExecutableExtension("class");
					}
				}
			}
		} catch (CoreException e) {
		}

		// Return a dummy sniffer
		return new IWRBuildOutputSniffer() {

			public void setProject(IProject project) {
				// No need to do anything
			}

			public void processLine(String line) {
				// No need to do anything
			}

			public void shutdown() {
				// No need to do anything
			}
		};
	}

	protected IWRBuildArguments getBuildArguments() {

		if (!isHeadless()) {
			try {
				IExtensionPoint extension = Platform.getExtensionRegistry().getExtensionPoint(
						"com.belretec.pb.core.WRBuildArguments");
				if (extension != null) {
					IExtension[] extensions = extension.getExtensions();
					for (IExtension ext : extensions) {
						IConfigurationElement[] configElements = ext.getConfigurationElements();
						if (configElements.length > 0) {
							return (IWRBuildArguments) configElements[0].createExecutableExtension("class");
						}
					}
				}
			} catch (CoreException e) {
			}
		}

		// Return a dummy argument retriever
		return new IWRBuildArguments() {

			public ArrayList<String> getUserBuildArgs() {

				// In headless mode, user arguments come from a comma-separated system property,
				// for example "V=1,DEBUG=1" becomes two arguments. Without the property there are
				// no user arguments.
				if (System.getProperty("HEADLESS_USERBUILDARGS") != null) {
					String val = System.getProperty("HEADLESS_USERBUILDARGS");
					return new ArrayList<String>(Arrays.asList(val.split(",")));
				}
				return null;
			};
		};
	}

	protected void reportProblem(IWRConsole console, String message, Object[] resourceArguments) {
		// The message is a MessageFormat pattern. Each non-empty line becomes its own error line.
		String errorDesc = MessageFormat.format(message, resourceArguments);
		String[] lines = errorDesc.split("\n");
		for (String msg : lines) {
			if (msg.length() > 0) {
				console.appendErrorLine(msg);
			}
		}
		return;
	}

	protected void showStartGeneratingMakefile(IWRConsole console, IProgressMonitor monitor) {
		fGenerationStartTime = System.currentTimeMillis();

		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN);
		subMonitor.beginTask("", IProgressMonitor.UNKNOWN);
		subMonitor.subTask(WRCoreMessages.WRBuild_generating_makefiles_progress);

		String buildRun = WRCoreMessages.WRBuild_generating_makefiles_start;
		console.appendOutputLine(buildRun);
	}

	protected void showFinishedGeneratingMakefile(IWRConsole console) {

		long duration = System.currentTimeMillis() - fGenerationStartTime;
		// show at least 500ms
		if (duration < 0) {
			duration = 500;
		}

		DateFormat df = new SimpleDateFormat("mm:ss");
		if (duration >= 3600000) {
			df = new SimpleDateFormat("HH:mm:ss");
		}
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		String durationString = df.format(new Date(duration + 500));
		String buildRun = MessageFormat.format(WRCoreMessages.WRBuild_generating_makefiles_finished, durationString);
		console.appendOutputLine(buildRun);
	}

	public boolean needsCheckForBuildSupport() {
		return true;
	}

	protected Object getWRBuildContext() {
		Object context = null;
		IWRBuildContext buildContext = WRCoreExtensions.getBuildContext();
		if (buildContext != null) {
			context = buildContext.getContext();
		}
		return context;
	}

	protected boolean validateEdit(File file) {
		Object context = getWRBuildContext();
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI());
		if (files.length != 0) {
			IStatus status = ResourcesPlugin.getWorkspace().validateEdit(files, context);
			if (!status.isOK()) {
				CorePBPlugin.getDefault().logError(status.getMessage(), null);
				return false;
			}
		}
		return true;
	}

	/**
	 * The build does not use a scheduling rule.
	 */
	public ISchedulingRule getRule(int kind, Map<String, String> args) {
		// Returning null lets the build run without a scheduling rule.
		return null;
	}

	private static IProject fBuildProject = null;

	protected static IProject getBuildProject() {
		return fBuildProject;
	}

	private static void setBuildProject(IProject proj) {
		fBuildProject = proj;
	}

	private static boolean fbLoadedPrefs = false;
	private static boolean fbTraceBuild;
	private static boolean fbParallelJobsEnabled;
	private static int fNumberParallelJobs;

	private static final String PREFS_TRACEBUILDRUN = "WRBuilder.traceBuildRun";
	private static final String PREFS_USEJOBS = "WRBuilder.useJobs";
	private static final String PREFS_NUMBERJOBS = "WRBuilder.numberJobs";

	static private void loadPreferences() {
		// Preferences are read once and cached in static fields. The setters update the cache
		// directly, so later preference changes made elsewhere are not seen.
		if (!fbLoadedPrefs) {
			IEclipsePreferences prefs = CorePBPlugin.getPreferences();

			fbTraceBuild = prefs.getBoolean(PREFS_TRACEBUILDRUN, true);
			// By default, parallel jobs are turned on only when more than one processor is
			// available, and the job count equals the number of processors.
			fbParallelJobsEnabled = prefs.getBoolean(PREFS_USEJOBS, Runtime.getRuntime().availableProcessors() > 1);
			fNumberParallelJobs = prefs.getInt(PREFS_NUMBERJOBS, Runtime.getRuntime().availableProcessors());

			fbLoadedPrefs = true;
		}
	}

	public static Map<String, String> getWBBuildArgsMap() {
		Map<String, String> args = new HashMap<String, String>();

		args.put(BUILD_IS_WB_BUILD, "true");

		return args;
	}

	public static boolean getTraceBuild() {
		loadPreferences();
		return fbTraceBuild;
	}

	public static void setTraceBuild(boolean bTrace) {
		fbTraceBuild = bTrace;
		IEclipsePreferences prefs = CorePBPlugin.getPreferences();
		prefs.putBoolean(PREFS_TRACEBUILDRUN, fbTraceBuild);

		try {
			// A failure to save is ignored; the cached value still applies in this session.
			prefs.flush();
		} catch (BackingStoreException e) {
		}
	}

	public static boolean isParallelBuildEnabled() {
		loadPreferences();
		return fbParallelJobsEnabled;
	}

	public static void setParallelBuildEnabled(boolean bParallel) {
		fbParallelJobsEnabled = bParallel;
		IEclipsePreferences prefs = CorePBPlugin.getPreferences();
		prefs.putBoolean(PREFS_USEJOBS, fbParallelJobsEnabled);

		try {
			prefs.flush();
		} catch (BackingStoreException e) {
		}
	}

	public static int getNumberOfParallelBuildJobs() {
		loadPreferences();
		return fNumberParallelJobs;
	}

	public static void setNumberOfParallelBuildJobs(int iJobs) {
		fNumberParallelJobs = iJobs;
		IEclipsePreferences prefs = CorePBPlugin.getPreferences();
		prefs.putInt(PREFS_NUMBERJOBS, fNumberParallelJobs);

		try {
			prefs.flush();
		} catch (BackingStoreException e) {
		}
	}

	/*
	 * Utility method
	 * @param rules
	 * @return string representation of build rules
	 */
	public static String rulesToString(List<String> rules) {
		// Joins rules with '|', for example [clean, all] becomes "clean|all". stringToRulesList
		// reverses this only for rules that do not contain '|'.
		StringBuffer result = new StringBuffer();

		Iterator<String> itRules = rules.iterator();
		while (itRules.hasNext()) {
			result.append(itRules.next());
			if (itRules.hasNext()) {
				result.append('|');
			}
		}

		return result.toString();
	}

	public static List<String> stringToRulesList(String ruleString) {
		ArrayList<String> result = new ArrayList<String>();

		if (ruleString != null && ! ruleString.isEmpty()) {
			// tokenize ruleString
			StringTokenizer token = new StringTokenizer(ruleString, "|");
			while (token.hasMoreTokens()) {
				result.add(token.nextToken());
			}
		}
		return result;
	}

	protected int checkVersion(IWRInstallRegistry.IWRPlatform platform, String version) {
		// Returns the platform version compared with the required one: negative, zero or positive.
		// It also returns -1 when either argument is null.
		if (version != null && platform != null) {
			// compare versions
			IWRInstallRegistry.IWRPackageVersion requiredVersion = WRInstallRegistryFactory.getPackageVersion(version);
			IWRInstallRegistry.IWRPackageVersion platformVersion = WRInstallRegistryFactory
					.getPackageVersion(platform.getVersion());

			return platformVersion.compareTo(requiredVersion);
		} else {
			return -1;
		}
	}

	protected String getLicenseDetails(IProject project, int buildKind) {

		// The BSP is used first, then the CPU, then the active build spec, for example "BLD_" plus
		// the BSP name. If none of them is set, the result is just "BLD".
		String details = "BLD";
		String bsp = WRPIXIBuildContextManager.getInstance().getBSP(project, null);
		if (bsp != null) {
			details += "_" + bsp;
		} else {
			String cpu = WRPIXIBuildContextManager.getInstance().getCPU(project, null);
			if (cpu != null) {
				details += "_" + cpu;
			} else {
				IWRBuild build = WRBuildManager.getInstance().getBuild(project);
				if (build != null && build.getActiveBuildSpec() != null && build.getActiveBuildSpec().length() != 0) {
					details += "_" + build.getActiveBuildSpec();
				}
			}
		}

		return details;
	}

}
