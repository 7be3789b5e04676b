package com.belretec.pb.ui.errorparser;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.belretec.pb.ui.activator.UIProjectBuildPlugin;

/**
 * The error parser manager of the build console: the GNU parser turns the diagnostics of gcc and
 * g++ into problem markers on the file and line they name; the make parser follows make's
 * directory changes, against which relative file names resolve, and turns make's own errors into
 * markers. Past {@link #MAX_MARKERS} markers in one build, placeholders are created instead, which
 * the console's scan line turns into markers on request.
 */
public class WBErrorParserManager implements IWBErrorParserManager {

	/** The GNU compiler parser. */
	public static final String GNU_PARSER_ID = "com.belretec.pb.ui.WBGnuErrorParser"; //$NON-NLS-1$
	/** The make parser. */
	public static final String MAKE_PARSER_ID = "com.belretec.pb.ui.WBMakeErrorParser"; //$NON-NLS-1$
	/** Markers created in one build before placeholders are created instead. */
	public static final int MAX_MARKERS = 100;

	/** <code>file:line[:column]: kind: message</code> of gcc and g++. */
	private static final Pattern GNU = Pattern.compile("(.+?):(\\d+)(?::\\d+)?: (fatal error|error|warning|note): (.*)"); //$NON-NLS-1$
	/** make's directory change. */
	private static final Pattern MAKE_DIRECTORY = Pattern.compile(".*make(?:\\[\\d+\\])?: (Entering|Leaving) directory [`'](.*)'"); //$NON-NLS-1$
	/** <code>Makefile:line: *** message</code>, an error in a makefile. */
	private static final Pattern MAKEFILE_ERROR = Pattern.compile("(.+?):(\\d+): \\*\\*\\* (.*)"); //$NON-NLS-1$
	/** <code>make: *** message</code>, an error of make itself. */
	private static final Pattern MAKE_ERROR = Pattern.compile(".*make(?:\\[\\d+\\])?: \\*\\*\\* (.*)"); //$NON-NLS-1$

	private IProject fProject;
	private IPath fWorkingDirectory;
	/**
	 * make's directory stack, innermost on top; relative file names resolve against the top, or
	 * against fWorkingDirectory when it is empty.
	 */
	private final Deque<IPath> fMakeDirectories = new ArrayDeque<IPath>();
	private List<String> fEnabledParsers;
	/**
	 * Markers and placeholders created since setCurrentProject; once it reaches MAX_MARKERS,
	 * placeholders are created instead.
	 */
	private int fMarkerCount;
	/**
	 * Set once any placeholder was created in this build; only then are scan markers generated.
	 */
	private boolean fPlaceholders;

	@Override
	public void setCurrentProject(IProject project, IPath projectBuildDirectory) {
		fProject = project;
		fWorkingDirectory = projectBuildDirectory;
		fMakeDirectories.clear();
		fMarkerCount = 0;
		fPlaceholders = false;
		// A project with parsing disabled gets an empty list, so processLine matches nothing.
		fEnabledParsers = WRErrorParserFactory.getInstance().isErrorParserDisabledForProject(project) ? Arrays.<String> asList()
				: Arrays.asList(WRErrorParserFactory.calculateEnabledParsers(project));
		try {
			// Markers and placeholders of the previous build are deleted so this build's count
			// starts from zero.
			project.deleteMarkers(WR_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
			project.deleteMarkers(WR_MODEL_PROBLEM_MARKER_PHOLDER, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			// Failing to delete is logged and the build is still parsed.
			UIProjectBuildPlugin.getDefault().logError(e.getMessage(), e);
		}
	}

	@Override
	public void setWorkingDirectory(IPath directory) {
		fWorkingDirectory = directory;
		// A new working directory discards make's directory stack.
		fMakeDirectories.clear();
	}

	@Override
	public int processLine(String strTextLine, int offset) {
		// Before setCurrentProject nothing is parsed; -1 marks a line that created no marker.
		if (fProject == null) {
			return -1;
		}
		if (fEnabledParsers.contains(MAKE_PARSER_ID)) {
			Matcher directory = MAKE_DIRECTORY.matcher(strTextLine);
			if (directory.matches()) {
				// Entering pushes, Leaving pops; a Leaving on an empty stack is ignored. Example:
				// "make[1]: Entering directory '/w/lib'" pushes /w/lib.
				if ("Entering".equals(directory.group(1))) { //$NON-NLS-1$
					fMakeDirectories.push(new Path(directory.group(2)));
				} else if (!fMakeDirectories.isEmpty()) {
					fMakeDirectories.pop();
				}
				return -1;
			}
			Matcher makefile = MAKEFILE_ERROR.matcher(strTextLine);
			if (makefile.matches()) {
				return createMarker(makefile.group(1), Integer.parseInt(makefile.group(2)), makefile.group(3), IMarker.SEVERITY_ERROR, strTextLine, offset);
			}
			Matcher make = MAKE_ERROR.matcher(strTextLine);
			if (make.matches()) {
				// make's own error names no file, so its marker goes on the project, and line -1
				// sets no line number.
				return createMarker(null, -1, make.group(1), IMarker.SEVERITY_ERROR, strTextLine, offset);
			}
		}
		if (fEnabledParsers.contains(GNU_PARSER_ID)) {
			Matcher gnu = GNU.matcher(strTextLine);
			if (gnu.matches()) {
				String kind = gnu.group(3);
				// "fatal error" and "error" give an error, "warning" a warning and "note" an info.
				int severity = kind.endsWith("error") ? IMarker.SEVERITY_ERROR //$NON-NLS-1$
						: "warning".equals(kind) ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO; //$NON-NLS-1$
				return createMarker(gnu.group(1), Integer.parseInt(gnu.group(2)), gnu.group(4), severity, strTextLine, offset);
			}
		}
		return -1;
	}

	/**
	 * Creates a marker, or past the limit a placeholder, for a file named in the output (or the
	 * project for none, or for a file outside the workspace, whose path is kept).
	 *
	 * @return the console's line type: the marker severity (0 info, 1 warning, 2 error)
	 */
	private int createMarker(String fileName, int line, String message, int severity, String fullLine, int offset) {
		IResource resource = fProject;
		String externalPath = null;
		if (fileName != null) {
			IPath path = new Path(fileName);
			if (!path.isAbsolute()) {
				// Example: base /w/b and file "src/a.c" give /w/b/src/a.c; with no base at all the
				// project location is used.
				IPath base = fMakeDirectories.isEmpty() ? fWorkingDirectory : fMakeDirectories.peek();
				path = base != null ? base.append(path) : fProject.getLocation().append(path);
			}
			// A file not found in the workspace stays on the project with its path kept as the
			// external path.
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
			if (file != null && file.exists()) {
				resource = file;
			} else {
				externalPath = path.toString();
			}
		}
		// The count grows before the marker is created, so a failed creation still counts.
		// Example: with MAX_MARKERS 100, the 101st diagnostic of a build becomes a placeholder.
		boolean placeholder = fMarkerCount >= MAX_MARKERS;
		fPlaceholders |= placeholder;
		fMarkerCount++;
		try {
			IMarker marker = resource.createMarker(placeholder ? WR_MODEL_PROBLEM_MARKER_PHOLDER : WR_MODEL_PROBLEM_MARKER);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, severity);
			// Lines of 0 or less, such as the -1 of make's own errors, set no line number.
			if (line > 0) {
				marker.setAttribute(IMarker.LINE_NUMBER, line);
			}
			marker.setAttribute(WR_MODEL_MARKER_PROJECT, fProject.getName());
			marker.setAttribute(WR_MODEL_MARKER_ERRORLINE, fullLine);
			if (externalPath != null) {
				marker.setAttribute(WR_MODEL_MARKER_EXTERNALPATH, externalPath);
			}
			WRErrorParserFactory.addOffSetChangeListener(marker, offset);
		} catch (CoreException e) {
			UIProjectBuildPlugin.getDefault().logError(e.getMessage(), e);
		}
		// The severity is returned even if creating the marker failed, so the console line type
		// does not depend on it.
		return severity;
	}

	@Override
	public boolean generateScanMarker(String strTextLine, int offsetCount) {
		// Scan markers are created only after this build created a placeholder.
		if (!fPlaceholders) {
			return false;
		}
		try {
			IMarker marker = fProject.createMarker(WR_MODEL_PROBLEM_MARKER_SCAN);
			marker.setAttribute(IMarker.MESSAGE, strTextLine);
			WRErrorParserFactory.addOffSetChangeListener(marker, offsetCount);
			return true;
		} catch (CoreException e) {
			UIProjectBuildPlugin.getDefault().logError(e.getMessage(), e);
			return false;
		}
	}

	@Override
	public void generateResourceMarker(String message, IResource resource, int nErrorLevel, int charStart) {
		// PRIORITY_HIGH gives an error, PRIORITY_NORMAL a warning, anything else info; these
		// markers never count toward MAX_MARKERS.
		int severity = nErrorLevel == IMarker.PRIORITY_HIGH ? IMarker.SEVERITY_ERROR
				: nErrorLevel == IMarker.PRIORITY_NORMAL ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO;
		try {
			IMarker marker = resource.createMarker(WR_MODEL_PROBLEM_MARKER);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, severity);
			marker.setAttribute(WR_MODEL_MARKER_PROJECT, resource.getProject().getName());
			WRErrorParserFactory.addOffSetChangeListener(marker, charStart);
		} catch (CoreException e) {
			UIProjectBuildPlugin.getDefault().logError(e.getMessage(), e);
		}
	}

	@Override
	public String[] getAllErrorParserIds() {
		return getErrorParserNameMap().keySet().toArray(new String[0]);
	}

	@Override
	public Map<String, String> getErrorParserNameMap() {
		// A LinkedHashMap keeps getAllErrorParserIds in the order GNU, make; a new map per call
		// lets callers change it freely.
		Map<String, String> names = new LinkedHashMap<String, String>();
		names.put(GNU_PARSER_ID, "GNU C/C++ Error Parser"); //$NON-NLS-1$
		names.put(MAKE_PARSER_ID, "Make Error Parser"); //$NON-NLS-1$
		return names;
	}

	@Override
	public void buildFinished(boolean success) {
		// The marker count and placeholder flag are kept until the next setCurrentProject, so scan
		// markers can still be generated after the build.
		fMakeDirectories.clear();
	}
}
