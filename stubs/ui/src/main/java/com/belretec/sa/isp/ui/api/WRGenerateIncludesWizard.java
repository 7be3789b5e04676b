/* Stand-in for the vendor's include-search-path UI plug-in's WRGenerateIncludesWizard: proposes the include search path of a build from the #include directives of its files. */
package com.belretec.sa.isp.ui.api;

import com.belretec.resources.core.substitution.SubstitutionManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard that proposes the include search path of a build. It reads the
 * <code>#include</code> directives of the build's files, and of the headers they reach, and finds
 * for every header the directory it is found in: headers next to the including file (for
 * <code>"..."</code>) or in the compiler's built-in directories need no path; otherwise the
 * current include paths, the path hints and the directories of the project's own files are
 * searched in that order. The page lists the needed directories checked, the current ones no
 * longer needed unchecked, the headers found nowhere, the build specs to update and whether the
 * result replaces the current paths or is merged into them.
 */
public class WRGenerateIncludesWizard extends Wizard {

	private static final Pattern INCLUDE = Pattern.compile("^\\s*#\\s*include\\s*([<\"])([^>\"]+)[>\"]", Pattern.MULTILINE); //$NON-NLS-1$
	private static final String PROJECT_ROOT = "$(PRJ_ROOT_DIR)"; //$NON-NLS-1$

	private final IProject fProject;
	private final List<IFile> fFiles;
	private final String[] fBuildSpecs;
	private final List<String> fSelectedBuildSpecs;
	private final String fWorkingDir;
	private final SubstitutionManager fSubstitutions;
	private String[] fIncludePaths = new String[0];
	private String[] fCompilerBuiltins = new String[0];
	private String[] fPathHints = new String[0];

	private final List<String> fResultPaths = new ArrayList<>();
	private final List<String> fBuildSpecsToApply = new ArrayList<>();
	private boolean fReplace;
	private IncludesPage fPage;

	/**
	 * Creates the wizard.
	 *
	 * @param project the project
	 * @param files the files whose includes are analysed
	 * @param buildSpecs the build specs that can be updated
	 * @param selectedBuildSpecs the build specs checked at first
	 * @param workingDir the directory the compiler runs in; relative include paths are resolved
	 *            against it
	 * @param substitutions expands the macros in paths
	 */
	public WRGenerateIncludesWizard(IProject project, List<IFile> files, String[] buildSpecs, String[] selectedBuildSpecs,
			String workingDir, SubstitutionManager substitutions) {
		fProject = project;
		fFiles = files;
		fBuildSpecs = buildSpecs;
		fSelectedBuildSpecs = Arrays.asList(selectedBuildSpecs);
		fWorkingDir = workingDir;
		fSubstitutions = substitutions;
		setWindowTitle("Generate Include Search Paths"); //$NON-NLS-1$
	}

	/**
	 * Sets the paths the analysis starts from.
	 *
	 * @param includePaths the current include paths, as written
	 * @param compilerBuiltins the compiler's built-in include directories, or null
	 * @param pathHints further directories to search, as written
	 * @param pathToIncludeOption the option each current path came from; the caller turns paths
	 *            back into options, so the wizard does not need it
	 */
	public void setIncludePaths(String[] includePaths, String[] compilerBuiltins, String[] pathHints,
			Map<String, String> pathToIncludeOption) {
		fIncludePaths = includePaths;
		fCompilerBuiltins = compilerBuiltins != null ? compilerBuiltins : new String[0];
		fPathHints = pathHints;
	}

	/**
	 * Adds the page.
	 */
	@Override
	public void addPages() {
		fPage = new IncludesPage();
		addPage(fPage);
	}

	/**
	 * Keeps the choices of the page.
	 */
	@Override
	public boolean performFinish() {
		fResultPaths.clear();
		for (TableItem item : fPage.fPathTable.getItems()) {
			if (item.getChecked()) {
				fResultPaths.add(item.getText());
			}
		}
		fBuildSpecsToApply.clear();
		for (TableItem item : fPage.fSpecTable.getItems()) {
			if (item.getChecked()) {
				fBuildSpecsToApply.add(item.getText());
			}
		}
		fReplace = fPage.fReplaceButton.getSelection();
		return true;
	}

	/**
	 * Returns the build specs to update.
	 *
	 * @return the checked build specs
	 */
	public List<String> getBuildSpecsToApply() {
		return fBuildSpecsToApply;
	}

	/**
	 * Returns the chosen include search path.
	 *
	 * @param expanded true to expand the macros in the paths
	 * @return the paths, in search order
	 */
	public String[] getIncludeSearchPath(boolean expanded) {
		String[] paths = new String[fResultPaths.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = expanded ? fSubstitutions.expandSubstitutions(fResultPaths.get(i)) : fResultPaths.get(i);
		}
		return paths;
	}

	/**
	 * Returns the macro expander of the project.
	 *
	 * @return the substitution manager given to the constructor
	 */
	public SubstitutionManager getSubstitutionManager() {
		return fSubstitutions;
	}

	/**
	 * Returns whether the result replaces the current paths.
	 *
	 * @return true to replace, false to merge
	 */
	public boolean replace() {
		return fReplace;
	}

	/** Result of the analysis: needed directories as written, and headers found nowhere. */
	private final class Analysis {
		final Set<String> fNeeded = new LinkedHashSet<>();
		final Set<String> fUnresolved = new LinkedHashSet<>();
		private final Map<String, List<File>> fProjectFiles = new HashMap<>();

		Analysis() {
			collectProjectFiles();
			Deque<File> queue = new ArrayDeque<>();
			Set<File> seen = new HashSet<>();
			for (IFile file : fFiles) {
				if (file.getLocation() != null) {
					queue.add(file.getLocation().toFile());
				}
			}
			while (!queue.isEmpty()) {
				File file = queue.removeFirst();
				if (!seen.add(file)) {
					continue;
				}
				Matcher matcher = INCLUDE.matcher(read(file));
				while (matcher.find()) {
					File header = resolve(matcher.group(2).trim(), "\"".equals(matcher.group(1)), file.getParentFile()); //$NON-NLS-1$
					if (header != null) {
						queue.add(header);
					}
				}
			}
		}

		private File resolve(String name, boolean quoted, File includerDir) {
			if (quoted && new File(includerDir, name).isFile()) {
				return new File(includerDir, name);
			}
			for (String dir : fCompilerBuiltins) {
				if (new File(dir, name).isFile()) {
					// system headers are not analysed further
					return null;
				}
			}
			for (String[] paths : new String[][] { fIncludePaths, fPathHints }) {
				for (String path : paths) {
					File header = new File(toDirectory(path), name);
					if (header.isFile()) {
						fNeeded.add(path);
						return header;
					}
				}
			}
			IPath namePath = new Path(name);
			List<File> candidates = fProjectFiles.get(namePath.lastSegment());
			if (candidates != null) {
				for (File candidate : candidates) {
					IPath location = new Path(candidate.getAbsolutePath());
					if (location.removeFirstSegments(location.segmentCount() - namePath.segmentCount()).equals(namePath)) {
						fNeeded.add(toWritten(location.removeLastSegments(namePath.segmentCount())));
						return candidate;
					}
				}
			}
			fUnresolved.add(name);
			return null;
		}

		private void collectProjectFiles() {
			try {
				fProject.accept(resource -> {
					if (resource.getType() == IResource.FILE && resource.getLocation() != null) {
						fProjectFiles.computeIfAbsent(resource.getName(), k -> new ArrayList<>()).add(resource.getLocation().toFile());
					}
					return true;
				});
			}
			catch (CoreException e) {
				// a closed project has no files to offer
			}
		}
	}

	private File toDirectory(String path) {
		File dir = new File(fSubstitutions.expandSubstitutions(path));
		return dir.isAbsolute() || fWorkingDir == null ? dir : new File(fWorkingDir, dir.getPath());
	}

	private String toWritten(IPath dir) {
		IPath root = new Path(fSubstitutions.expandSubstitutions(PROJECT_ROOT));
		if (fProject.getLocation() != null && root.equals(fProject.getLocation()) && root.isPrefixOf(dir)) {
			IPath relative = dir.removeFirstSegments(root.segmentCount()).setDevice(null);
			return relative.isEmpty() ? PROJECT_ROOT : PROJECT_ROOT + '/' + relative.toString();
		}
		return dir.toString();
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		}
		catch (IOException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** The single page: proposed paths, headers not found, build specs and the merge mode. */
	private final class IncludesPage extends WizardPage {
		Table fPathTable;
		Table fSpecTable;
		Button fReplaceButton;

		IncludesPage() {
			super("includes"); //$NON-NLS-1$
			setTitle("Include Search Paths"); //$NON-NLS-1$
			setDescription("Directories the analysed files need to find their headers."); //$NON-NLS-1$
		}

		@Override
		public void createControl(Composite parent) {
			Analysis analysis = new Analysis();
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());

			new Label(composite, SWT.NONE).setText("&Include search paths (" + fFiles.size() + " files analysed):"); //$NON-NLS-1$ //$NON-NLS-2$
			fPathTable = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
			fPathTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			for (String path : analysis.fNeeded) {
				addItem(fPathTable, path, true);
			}
			for (String path : fIncludePaths) {
				if (!analysis.fNeeded.contains(path)) {
					addItem(fPathTable, path, false);
				}
			}

			if (!analysis.fUnresolved.isEmpty()) {
				new Label(composite, SWT.NONE).setText("Headers not found:"); //$NON-NLS-1$
				Text unresolved = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
				unresolved.setText(String.join("\n", analysis.fUnresolved)); //$NON-NLS-1$
				GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
				data.heightHint = unresolved.getLineHeight() * 4;
				unresolved.setLayoutData(data);
			}

			new Label(composite, SWT.NONE).setText("&Build specs to update:"); //$NON-NLS-1$
			fSpecTable = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
			fSpecTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			for (String spec : fBuildSpecs) {
				addItem(fSpecTable, spec, fSelectedBuildSpecs.contains(spec));
			}
			fSpecTable.addListener(SWT.Selection, event -> updatePageComplete());

			fReplaceButton = new Button(composite, SWT.RADIO);
			fReplaceButton.setText("&Replace the current include paths"); //$NON-NLS-1$
			Button merge = new Button(composite, SWT.RADIO);
			merge.setText("&Add to the current include paths"); //$NON-NLS-1$
			merge.setSelection(true);

			setControl(composite);
			updatePageComplete();
		}

		private void addItem(Table table, String text, boolean checked) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(text);
			item.setChecked(checked);
		}

		private void updatePageComplete() {
			boolean anySpec = false;
			for (TableItem item : fSpecTable.getItems()) {
				anySpec |= item.getChecked();
			}
			setPageComplete(anySpec);
			setErrorMessage(anySpec ? null : "Check at least one build spec."); //$NON-NLS-1$
		}
	}
}
