package com.belretec.pb.core.build.model;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.IWRBuildDefaultsImporter;
import com.belretec.pb.core.api.build.IWRBuildInterfaces;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.project.model.WRAttributesStore;
import com.belretec.runtime.jni.FileUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

@SuppressWarnings("restriction")
public class WRBuildDefaultsImporter implements IWRBuildDefaultsImporter {
	
	private static WRBuildDefaultsImporter importer = new WRBuildDefaultsImporter();
	
	public static WRBuildDefaultsImporter getInstance() {
		return importer;
	}
	
	private WRBuildDefaultsImporter() {
		// nothing
	}
	
	/**
	 * Checks whether the platform's build defaults type (bdp-data-type)
	 * matches the requested type.
	 * Possible values: preference, project
	 */
	private boolean checkType(IWRInstallRegistry.IWRPlatform platform, String requestedType) {
		boolean res = false;
		if (platform != null) {
			// check bdp-data-type
			String type = platform.get_BDP_Type();
			if (type != null && type.equals(requestedType)) {
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Expand potential projecttype and path variables
	 * and string with command line arguments
	 * @param cmd
	 * @param platform
	 * @param projectType
	 * @param samplePath
	 * @param param
	 * @return valid String array as accepted by exec method 
	 */
	private String[] expandCommand(String cmd, IWRInstallRegistry.IWRPlatform platform, String projectType, 
			String samplePath, String param) {
		
		String strCmd = cmd;
		
		String commandProjectType = projectType;
		// for all image project types take "VxWorksImageProject" for retrieving the build defs
		if (commandProjectType.contains("ImageProject")) {
			commandProjectType = "VxWorksImageProject";
		}
		// replace %projecttype%
		strCmd = strCmd.replaceAll("%projecttype%", commandProjectType);
		
		// expand path variables with absolute paths
		strCmd = WindUtils.expandPath(platform, strCmd);
		
		// if a parameter is provided and the command has no "%param%" token we append it
		boolean appendParam = param != null && strCmd.indexOf("%param%") == -1;
		
		// split arguments
		String[] args = strCmd.split(" ");
		
		if (appendParam) {
			String modParam = param.replace('\\', '/');
			args = Arrays.copyOf(args, args.length + 1);
			args[args.length - 1] = modParam;
		}
		
		// replace %samplepath% if provided
		if (samplePath != null) {
			// we have to use forward slashes because a single backslash
			// is interpreted as escape character for the string
			for (int i = 0; i < args.length; i++) {
				args[i] = args[i].replaceAll("%samplepath%", samplePath.replace('\\', '/'));
			}
		}
		
		// use parameter for the "%param%" argument?
		if (param != null) {
			// check for the special token '%param%' so we can replace it
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if (arg.indexOf("%param%") != -1) {
					// replace windows backslashes with forward slashes
					// which will be interpreted by the shell correctly
					String modParam = param.replace('\\', '/');
					arg = arg.replaceAll("%param%", modParam);
					args[i] = arg;
					break;
				}
			}
		}
		
		
		
		return args;
	}
	
	private String getPlatformDir(IWRInstallRegistry.IWRPlatform platform) {
		String platformDir = "workbench"; //$NON-NLS-1$
		if (platform != null) {
			platformDir = platform.getName();
		}
		
		return platformDir;
	}
	
	@Override
	public IWRAttributesStore generatePreferenceBuildDefaults(String projectType, IWRInstallRegistry.IWRPlatform platform, IProgressMonitor monitor) {

		if (!checkType(platform, "preference")) { //$NON-NLS-1$
			return null;
		}
		
		if (monitor == null) {
			// progress monitor not provided?
			monitor = new NullProgressMonitor();
		}
		
		// figure out if we have a predefined XML file with these build defaults
		String platformDir = getPlatformDir(platform);
		if (platformDir == null) {
			// could not parse platform
			CorePBPlugin.getDefault().logError("Error getting generated build data directory", null); //$NON-NLS-1$
			return null;
		}
		// The cached file lives at <state location>/<platform name>/<projectType>; if it exists
		// the tool is not run again, and a file that cannot be read gives null, not a rerun.
		File xml = CorePBPlugin.getDefault().getStateLocation().append(platformDir).append(projectType).toFile();
		if (xml.exists()) {
			// load defaults XML file and finish successfully
			WRAttributesStore attributes = new WRAttributesStore();
			try {
				String data = FileUtilities.fileToString(xml.toString());
				try {
					attributes.readFromXML(data);
					return attributes;
				} catch (CoreException e) {
					// an error occurred while reading
					CorePBPlugin.getDefault().logError("Error reading generated build data", e); //$NON-NLS-1$
				}
				
			} catch (FileNotFoundException e) {
				// we checked for its existence so this shouldn't happen
				CorePBPlugin.getDefault().logError("Error finding generated build data file", e); //$NON-NLS-1$				
			} catch (IOException e) {
				// some other IO problem
				CorePBPlugin.getDefault().logError("Error accessing generated build data file", e); //$NON-NLS-1$				
			}
			return null;
		}

		// create parent directories
		File parent = xml.getParentFile();
		// Without the cache directory the defaults cannot be stored, so nothing is generated.
		if (!parent.exists()) {
			if (!parent.mkdirs()) {
				return null;
			}
		}

		monitor.beginTask("Initializing workspace: Generating build defaults for " //$NON-NLS-1$
							+ WRProjectPropertyManager.getInstance().getProjectTypeDisplayName(projectType, platform)
							+ " (" + platform.getLabel() + ")", IProgressMonitor.UNKNOWN); //$NON-NLS-1$ //$NON-NLS-2$
		
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN);
		subMonitor.subTask("Parsing build definitions"); //$NON-NLS-1$
		monitor.worked(1);
		
		String[] cmd = expandCommand(platform.get_BDP_CreationCmd(), platform, projectType, null, null);

		WRAttributesStore attributes = parseOutput(cmd, platform, null, subMonitor);
		
		subMonitor = new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN);
		subMonitor.subTask("Saving build definitions"); //$NON-NLS-1$
		// Only a successful result is cached; a failed run is retried on the next call.
		if (attributes != null) {
			// save XML file so it is loaded on the next call
			dumpAttributes(attributes, xml);
		}
		
		subMonitor.done();
		monitor.worked(1);

		monitor.done();
		
		return attributes;
	}
	
	@Override
	public IWRAttributesStore generateProjectBuildDefaults(String projectType, IWRInstallRegistry.IWRPlatform platform, IProgressMonitor monitor, 
														String param, String progressString, StringBuffer buildDefaults) {
		
		if (!checkType(platform, "project")) { //$NON-NLS-1$
			return null;
		}

		if (monitor == null) {
			// progress monitor not provided?
			monitor = new NullProgressMonitor();
		}
		// set progress monitor first task
		IProgressMonitor mon = monitor;		
		// With a caller-supplied progress string the raw monitor is passed on and no "Parsing
		// build definitions" subtask is shown.
		if (progressString != null) {
			monitor.beginTask(progressString
						+ " " //$NON-NLS-1$
						+ WRProjectPropertyManager.getInstance().getProjectTypeDisplayName(projectType, platform)
						+ " (" + platform.getLabel() + ")", IProgressMonitor.UNKNOWN); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			// default progress String
			monitor.beginTask("Initializing workspace: Generating build defaults for " //$NON-NLS-1$
						+ WRProjectPropertyManager.getInstance().getProjectTypeDisplayName(projectType, platform)
						+ " (" + platform.getLabel() + ")", IProgressMonitor.UNKNOWN); //$NON-NLS-1$ //$NON-NLS-2$
			
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN);
			subMonitor.subTask("Parsing build definitions"); //$NON-NLS-1$
			mon = subMonitor;
		}
		
		monitor.worked(1);

		// execute local BDP factory tool
		String[] cmd = expandCommand(platform.get_BDP_CreationCmd(), platform, 
									projectType, null, param);
		IWRAttributesStore attributes = parseOutput(cmd, platform, buildDefaults, mon);
		
		monitor.worked(1);

		monitor.done();

		return attributes;
	}

	@Override
	public IWRAttributesStore generateSampleBuildDefaults(String projectType, IWRInstallRegistry.IWRPlatform platform, 
														IProgressMonitor monitor, String sampleLocation, 
														String param, StringBuffer buildDefaults) {
		
		if (!checkType(platform, "project")) { //$NON-NLS-1$
			// only generate sample build defaults for project types
			return null;
		}

		if (sampleLocation == null) {
			// no sample location provided
			return null;
		}

		if (monitor == null) {
			// progress monitor not provided?
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("Initializing workspace: Generating build defaults for " //$NON-NLS-1$
							+ WRProjectPropertyManager.getInstance().getProjectTypeDisplayName(projectType, platform)
							+ " (" + platform.getLabel() + ")", IProgressMonitor.UNKNOWN); //$NON-NLS-1$ //$NON-NLS-2$
		
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN);
		subMonitor.subTask("Parsing build definitions"); //$NON-NLS-1$
		monitor.worked(1);
		
		String sampleCmd = platform.get_BDP_SampleCreationCmd();
		// if there's no dedicated command for sample projects then fallback
		if (sampleCmd == null || sampleCmd.length() == 0) {
			sampleCmd = platform.get_BDP_CreationCmd();
			
			if (sampleCmd == null || sampleCmd.length() == 0) {
				// something went wrong, we got no command
				return null;
			}
		}
		
		// execute local BDP factory tool
		String[] cmd = expandCommand(sampleCmd, platform, projectType, sampleLocation, param);
		IWRAttributesStore attributes = parseOutput(cmd, platform, buildDefaults, subMonitor);
		
		subMonitor.done();
		monitor.worked(1);

		monitor.done();

		return attributes;
	}

	private void dumpAttributes(WRAttributesStore attributes, File file) {
		java.io.FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(file);
			// getBytes uses the platform default encoding, and readFromXML later reads the text
			// via FileUtilities.
			fileStream.write(attributes.getAsXML().getBytes());
			fileStream.flush();
		} catch (IOException e) {
			CorePBPlugin.getDefault().logError("Error saving build defaults: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException ignore) {
					// nothing
				}
			}
		}
	}
	
	//**********************************************************************************************************
	
	private static class ErrorReaderThread extends Thread {
		
		private InputStream fInputStream;
		private StringBuffer fLines = null;
		private boolean fFinished = false;
		private boolean fTerminated = false;
		
		public ErrorReaderThread(String name, InputStream in) {
			super(name);
			
			fLines = new StringBuffer(100);
			fInputStream = in;
			
			// daemon hint for VM
			setDaemon(true);
		}
		
		public void terminate() {
			fTerminated = true;
		}
		
		@Override
		public void run() {
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(fInputStream));
			try {										
				String line;
				// The terminate flag is checked only between lines; a thread blocked in readLine
				// exits when the stream is closed or the process is destroyed.
				while (!fTerminated && ((line = reader.readLine())!=null)) {
					// grab error output, shouldn't be much...
					fLines.append(line + '\n');
				}
			}
			catch (IOException e) { 
				/* fall through */
			}
			finally {
				
				try {
					reader.close();
				}
				catch (IOException ignore) {
					// ignore
				}
			
				// notify that we are done
				complete();
			}
		}
		
		public synchronized boolean finished() {
			return fFinished;
		}
		
		public synchronized String getErrorOutput() {
			return fLines.toString();
		}
		
		/**
		 * Blocks until complete() has been called from run()'s finally block; interrupts are
		 * swallowed so the wait cannot end early.
		 */
		public synchronized void waitFor() {
			while (!fFinished){
				try {
					wait();
				} catch (InterruptedException e) {
					// catch this thread if forced wake up (should not happen)
				}
			}
		}

		public synchronized void complete() {
			fFinished= true;
			notifyAll();
		}
	}
	
	/**
	 * Reads the tool's stdout line by line, optionally copying it into the caller's buffer and
	 * feeding each line to a WRBuildDefaultsReader that fills the attributes store and build info.
	 */
	private static class BuildInfoReaderThread extends Thread {
	
		private Process fProcess;
		private StringBuffer fBuildDefaults;
		private InputStream fInputStream;
		private boolean fFinished = false;
		private boolean fTerminated = false;
		private WRBuildDefaultsReader fBDPReader;
		
		public BuildInfoReaderThread(String name, Process process, IWRAttributesStore attributes, 
									IWRBuildInterfaces.IBuildInfo bInfo, StringBuffer buildDefaults, 
									InputStream in, IProgressMonitor monitor) {
			super(name);
			
			fProcess = process;
			fBuildDefaults = buildDefaults;
			fInputStream = in;

			fBDPReader = new WRBuildDefaultsReader(attributes, bInfo, monitor);
			
			// daemon hint for VM
			setDaemon(true);
		}
		
		public void terminate() {
			fTerminated = true;
		}
		
		public synchronized boolean finished() {
			return fFinished;
		}
		
		public synchronized void waitFor() {
			while (!fFinished){
				try {
					wait();
				} catch (InterruptedException e) {
					// catch this thread if forced wake up (should not happen)
				}
			}
		}

		public synchronized void complete() {
			fFinished= true;
			notifyAll();
		}
		
		/**
		 * Logs the message, stops the read loop and destroys the child process so it cannot block
		 * on a full output pipe.
		 */
		private void exit(String msg) {
			CorePBPlugin.getDefault().logError(msg, null);
			terminate();
			fProcess.destroy();
		}
		
		@Override
		public void run() {
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(fInputStream));
			try {										
				String line;
				while (!fTerminated && ((line = reader.readLine())!=null)) {
					// append content to the build defaults buffer if provided
					if (fBuildDefaults != null) {
						fBuildDefaults.append(line + "\n"); //$NON-NLS-1$					
					}
					// parse line to extract the build defaults
					String error = fBDPReader.parseLine(line);
					if (error != null) {
						// A parse error stops reading and kills the process, which makes the exit
						// check in parseOutput report failure.
						exit(error);
						break;
					}
				}
			}
			catch (IOException e) { 
				/* fall through */
			}
			finally {
				
				try {
					reader.close();
				}
				catch (IOException ignore) {
					// ignore
				}
				
				// notify that we are done
				complete();
			}
		}
	}
	
	/**
	 * Executes the build defaults command line and parses the output according to the
	 * implementation method.
	 * @param cmd Command line passed to exec to retrieve build defaults, in array form, 
	 * 			  first argument is the executable, other arguments are command line arguments 
	 * @param platform Platform selected for command
	 * @param buildDefaults Buffer receiving the raw output, may be null
	 * @param monitor IProgressMonitor instance to show progress and cancel 
	 * @return IWRAttributesStore instance with build defaults or null in case of an error 
	 */
	private WRAttributesStore parseOutput(String[] cmd, IWRInstallRegistry.IWRPlatform platform, StringBuffer buildDefaults, IProgressMonitor monitor) {
		
		Process process = null;
		BuildInfoReaderThread outputReader = null;
		ErrorReaderThread errorReader = null;
		
		WRAttributesStore attributes = new WRAttributesStore();
		IWRBuildInterfaces.IBuildInfo bInfo = WRBuildInterfaces.getInstance().getBuildInfo(ResourcesPlugin.getWorkspace().getRoot());
		
		// run the build defaults factory tool 
		try {
			IWREnvProcessFactory factory = WRInstallRegistryFactory.getInstance().getWREnv().getProcessFactory();
			if (factory != null) {
				// If no process factory is available nothing runs; process stays null, the success
				// check is skipped and null is returned.
				process = factory.execBuild(platform, null, cmd, null, null);
				
				// close output stream so that the process does not
				// wait for input
				process.getOutputStream().close();
				
				// we read the output and error attributes in separate threads
				// in order to be able to terminate the process if requested by the monitor
				outputReader = new BuildInfoReaderThread("OutputReader", process, attributes, bInfo, buildDefaults, process.getInputStream(), monitor); //$NON-NLS-1$
				outputReader.start();
				
				errorReader = new ErrorReaderThread("ErrorReader", process.getErrorStream()); //$NON-NLS-1$
				errorReader.start();
				
				
				// wait for process to finish
				while (!monitor.isCanceled() && (outputReader.isAlive() || errorReader.isAlive())) {
					try {
						// we need to wait for an active thread
						Thread.sleep(50);
						monitor.worked(1);
					} catch (InterruptedException ignore) {
						// nothing
					}
				}
			}
		}
		catch (IOException e) {
			// log error and output command
			StringBuffer error = new StringBuffer();
			int iCmd = 0;
			error.append("Error generating build defaults: '" + e.getMessage() + " - Platform: " + platform.getLabel() + ", Command: "); //$NON-NLS-1$ //$NON-NLS-2$
			for (iCmd = 0; iCmd < cmd.length; iCmd++) {
				error.append(cmd[iCmd] + " "); //$NON-NLS-1$
			}
			CorePBPlugin.getDefault().logError(error.toString().trim(), e);
			return null;
		}
		
		// On cancel the readers are only flagged and the process destroyed; destroying the process
		// closes its streams so a reader blocked in readLine can return and finish.
		if (monitor.isCanceled() && process != null) {
			// terminate threads and process
			if (outputReader != null) {
				outputReader.terminate();
			}
			if (errorReader != null) {
				errorReader.terminate();
			}
			process.destroy();
			// return null on early cancel
			return null;
		}
		
		// wait for output and error readers to be done
		
		// wait for output
		if (outputReader != null && ! outputReader.finished()) {
			outputReader.waitFor();
		}
		
		// wait for error
		if (errorReader != null && ! errorReader.finished()) {
			errorReader.waitFor();
		}
		
		// wait for process to finish
		try {
			if (process != null) {
				process.waitFor();
			}
		} catch (InterruptedException ignore) {
		}
		
		// check for success
		boolean result = false;
		
		try {
			String output = ""; //$NON-NLS-1$
			if (errorReader != null) {
				output = errorReader.getErrorOutput();
			}
			
			if (process != null) {
				// Success needs both a zero exit code and an empty stderr; any non-blank error
				// output fails the run even when the exit code is 0, and then no attributes are
				// returned.
				if (process.exitValue() == 0 && output.trim().length() <= 0) {
					result = true;
				} else {
					String error = ""; //$NON-NLS-1$
					if (process.exitValue() != 0) {
						error = " " + process.exitValue(); //$NON-NLS-1$
					}
					String message = ""; //$NON-NLS-1$
					if (output.trim().length() > 0) {
						message = ": " + output; //$NON-NLS-1$
					}
					CorePBPlugin.getDefault().logError("Error generating build defaults: process returned with error" + error + message, null); //$NON-NLS-1$
				}
			}
		}
		catch (Exception e) {
			CorePBPlugin.getDefault().logError("Error generating build defaults: " + e.getMessage() , e); //$NON-NLS-1$
		}
		
		// terminate threads when done
		if (outputReader != null && ! outputReader.finished()) {
			outputReader.terminate();
		}
		if (errorReader != null && ! errorReader.finished()) {
			errorReader.terminate();
		}
		
		if (result) {
			// Post-processing runs only on success; on any failure the partially filled store is
			// dropped so callers see null rather than incomplete defaults.
			attributes = (WRAttributesStore)cleanupAndStoreAttributes(attributes, bInfo, false);
		}
		else {
			// something went wrong, do not return attributes
			attributes = null;
		}
		
		return attributes;
	}

	private IWRAttributesStore cleanupAndStoreAttributes(IWRAttributesStore attributes, IWRBuildInterfaces.IBuildInfo bInfo, boolean bSampleFile) {
		boolean bIDEBuild = false;
		// BuildSupportEnabled must be an Integer when present; 1 marks a managed build, which gets
		// an empty redirection root unless the input is a sample file.
		if (attributes.hasAttribute("BuildSupportEnabled")) { //$NON-NLS-1$
			bIDEBuild = ((Integer)attributes.getAttribute("BuildSupportEnabled")).intValue() == 1; //$NON-NLS-1$
		}
		
		if (bIDEBuild && !bSampleFile) {
			// set parent dir
			bInfo.setRedirectionDirRoot(""); //$NON-NLS-1$
		}
		
		boolean bFound = false;
		// check for valid build specs
		String[] buildSpecs = bInfo.getBuildSpec();

		if (bIDEBuild) {
			if (buildSpecs.length == 0) {
				// for managed builds we need at least one build spec!
				CorePBPlugin.getDefault().logError("Problem generating build defaults: no build specs provided for managed build!", null); //$NON-NLS-1$
			}
		}
		
		if (buildSpecs.length != 0) {
				
			// set redirection directories
			if (!bIDEBuild) {
				// add build specs with no redirection directories
				for (int iSpec = 0; iSpec < buildSpecs.length; iSpec ++) {
					String spec = buildSpecs[iSpec];
					
					// NULL value indicates that the build spec is valid,
					// however no redirection directory is set
					bInfo.putRedirectionDir(spec, null);
				}
			}

			// sort build specs
			List<String> buildSpecsSorted = Arrays.asList(buildSpecs);
			Collections.sort(buildSpecsSorted);
			buildSpecs = buildSpecsSorted.toArray(new String[buildSpecsSorted.size()]);
			bInfo.setBuildSpec(buildSpecs);
			
			// the preferred Build Specs is a regular expression, parse
			String prefSpecs = (String)attributes.getAttribute("PreferredBuildSpecs"); //$NON-NLS-1$
			if (prefSpecs != null && prefSpecs.length() > 0) {
				// PreferredBuildSpecs is a regular expression that must match a whole spec name;
				// the first match in sorted order wins over the Default attribute.
				Pattern specRegex = Pattern.compile(prefSpecs);
				for (int iSpec = 0; iSpec < buildSpecs.length && !bFound; iSpec ++) {
					// search the list of build specs for the
					// intersection of the regex and the valid build specs by the BDP
					String spec = buildSpecs[iSpec];
					Matcher m = specRegex.matcher(spec);
					if (m.matches()) {
						bFound = true;
						bInfo.setDefaultBuildSpec(spec);
					}
				}
			}
			
			Object enabledSpecs = attributes.getAttribute("Enabled"); //$NON-NLS-1$
			if (enabledSpecs != null) {
				// The Enabled list is kept as BuildSupportForBuildSpecs only when non-empty and
				// not covering every spec; otherwise all specs count as enabled.
				if(enabledSpecs instanceof List<?> && ((List<?>)enabledSpecs).size() > 0 && ((List<?>)enabledSpecs).size() != buildSpecs.length){
					attributes.setAttribute("BuildSupportForBuildSpecs", enabledSpecs); //$NON-NLS-1$
				}
			}
			
			// check for preferred default build spec by the build system
			String defaultSpec = (String)attributes.getAttribute("Default"); //$NON-NLS-1$
			if (defaultSpec != null && defaultSpec.length() > 0) {
				for (int iSpec = 0; iSpec < buildSpecs.length && !bFound; iSpec ++) {
					if (defaultSpec.equals(buildSpecs[iSpec])) {
						bFound = true;
						bInfo.setDefaultBuildSpec(buildSpecs[iSpec]);
					}
				}
			}
			
			// Sample files may leave the default unset so the current project default stays; other
			// sources fall back to the first sorted spec.
			if (!bSampleFile && !bFound && buildSpecs.length != 0) {
				// no default spec set, use first spec
				bInfo.setDefaultBuildSpec(buildSpecs[0]);
			}
		}
		
		// These helper attributes only choose defaults and are cleared before the build info is
		// saved into the store.
		attributes.setAttribute("PreferredBuildSpecs", null); //$NON-NLS-1$
		attributes.setAttribute("Enabled", null); //$NON-NLS-1$
		attributes.setAttribute("Default", null); //$NON-NLS-1$
		
		attributes = bInfo.saveBuildInfo(attributes);

		return attributes;
	}
	
	/**
	 * Load build defaults from a properties file and cleans up the settings
	 * @param runMonitor Progress monitor to use
	 * @param currentAtt Current attributes store
	 * @param propertiesFile Properties file to load data from
	 * @param ignoreKeys Collection of keys which are ignored when parsing and updating the attributes store
	 * @return New attributes store in case of success, the currentAtt object for parse errors
	 */
	@Override
	public IWRAttributesStore loadSampleBuildDefaults(IProgressMonitor runMonitor, 
			IWRAttributesStore currentAtt, File propertiesFile, List<String> ignoreKeys) {
		
		if (propertiesFile == null) {
			return currentAtt;
		}
		// Parsing writes into a copy so that any parse or IO failure can return the unchanged
		// currentAtt.
		IWRAttributesStore attributes = currentAtt.getCopy();
		
		IWRBuildInterfaces.IBuildInfo bInfo = WRBuildManager.getBuildInfo(ResourcesPlugin.getWorkspace().getRoot(), currentAtt);
		WRBuildDefaultsReader defaultsReader = 
				new WRBuildDefaultsReader(attributes, bInfo, new NullProgressMonitor(), ignoreKeys);
		
		// read defaults content
		BufferedReader reader = null;	        
        try {
            reader = new BufferedReader(new FileReader(propertiesFile));
            String line;
            String error;
            while ((line = reader.readLine()) != null) {
                error = defaultsReader.parseLine(line);
                if (error != null) {
                	CorePBPlugin.getDefault().logError(error, null);
                	return currentAtt;
                }
            }
        }
        catch (IOException x) {
            // continue with the current attributes
            attributes = currentAtt;
        } finally {
        	try {
        		if(reader != null) {
        			reader.close();
        		}
        	}catch (IOException ex) {
        		// Ignore error
        	}
        }
        // save defaults for use
		attributes = cleanupAndStoreAttributes(attributes, bInfo, true);
	
		// If saving yields no store, the caller's original attributes are returned instead of
		// null.
		if(attributes == null)
			attributes = currentAtt;
		
		return attributes;
	}
}
