package com.belretec.pb.core.build.builder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import com.belretec.pb.core.api.build.IWRConsole;

/**
 * Build console contributed by the test fragment: it keeps every line the builder writes.
 */
public class RecordingConsole implements IWRConsole {

	/** Every output and error line of every build, in order. */
	public static final List<String> LINES = new ArrayList<>();

	/**
	 * Every instance writes into the one static LINES list, so a test clears it before the build
	 * whose output it inspects.
	 */
	@Override
	public boolean start(IProject project, IPath workingDirectory) {
		return true;
	}

	@Override
	public void abort(IProject project) {
		// Aborts and finishes are recorded with the project name, between the output lines, so a
		// test can see where a build ended.
		LINES.add("aborted " + project.getName()); //$NON-NLS-1$
	}

	@Override
	public void setWorkingDirectory(IPath workingDirectory) {
	}

	@Override
	public void finish(IProject project, int exitCode) {
		LINES.add("finished " + project.getName() + " " + exitCode); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void appendOutputLine(String text) {
		LINES.add(text);
	}

	@Override
	public void appendErrorLine(String text) {
		LINES.add(text);
	}

	@Override
	public void appendMarkerLine(String text, IResource resource, int lineNumber) {
		// Only the text is kept; the resource and line number are dropped.
		LINES.add(text);
	}
}
