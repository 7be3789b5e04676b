/*
 * Adapts the console manager held by the UI plugin to the core IWRConsole interface. Start, abort,
 * finish and working-directory calls go straight to the manager, while output, error and marker
 * lines go to whatever console the manager returns at the time of each call.
 */
package com.belretec.pb.ui.console;

import com.belretec.pb.core.api.build.IWRConsole;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class WRGenericBuildConsole implements IWRConsole {

	/**
	 * Looked up once when the instance is created, so the plugin's default instance must already
	 * exist by then.
	 */
	IWRBuildConsoleManager fConsoleManager = UIProjectBuildPlugin.getDefault().getConsoleManager();

	public boolean start(IProject project, IPath workingDirectory) {
		return fConsoleManager.start(project, workingDirectory);
	}

	public void abort(IProject project) {
		fConsoleManager.abort(project);
	}

	public void setWorkingDirectory(IPath workingDirectory) {
		fConsoleManager.setWorkingDirectory(workingDirectory);
	}

	public void finish(IProject project, int error) {
		fConsoleManager.finish(project, error);
	}

	public void appendOutputLine(String line) {
		fConsoleManager.getConsole().appendOutputLine(line);
	}

	public void appendErrorLine(String line) {
		fConsoleManager.getConsole().appendErrorLine(line);
	}

	public void appendMarkerLine(String line, IResource markerRes, int severity) {
		fConsoleManager.getConsole().appendMarkerLine(line, markerRes,severity);
	}

}
