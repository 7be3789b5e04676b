package com.belretec.pb.ui.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.IWRBuildOutputSniffer;
import com.belretec.pb.core.api.project.WRDefaultMakefileProjectCreationInput;
import com.belretec.pb.core.build.builder.WRBuildLauncher;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.actions.build.BuildUI;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.errorparser.IWBErrorParserManager;
import com.belretec.pb.ui.errorparser.WBErrorParserManager;

/**
 * Behind the licence, make started by the build launcher writes compiler and make errors into the
 * Build Console, which become problem markers the console's actions move to.
 */
@RunWith(EquinoxRunner.class)
public class WRBuildConsoleErrorsTest {

	/**
	 * The all target echoes make's enter and leave lines around a gcc error, so bad.c resolves
	 * under sub. A warning on hello.c in the project root follows. Then false fails make, which
	 * reports its own error. The many target echoes MAX_MARKERS + 1 warnings, since seq 0 N prints
	 * N + 1 numbers; $$ passes $ to the shell.
	 */
	private static final String MAKEFILE = "all:\n" //$NON-NLS-1$
			+ "\t@echo \"make[1]: Entering directory '$(CURDIR)/sub'\"\n" //$NON-NLS-1$
			+ "\t@echo \"bad.c:3:5: error: 'x' undeclared\"\n" //$NON-NLS-1$
			+ "\t@echo \"make[1]: Leaving directory '$(CURDIR)/sub'\"\n" //$NON-NLS-1$
			+ "\t@echo \"hello.c:2: warning: unused variable 'y'\"\n" //$NON-NLS-1$
			+ "\t@false\n" //$NON-NLS-1$
			+ "many:\n" //$NON-NLS-1$
			+ "\t@for i in $$(seq 0 " + WBErrorParserManager.MAX_MARKERS + "); do echo \"hello.c:1: warning: w$$i\"; done\n"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * This sniffer ignores every line, because only the console and the markers are checked.
	 */
	private static final IWRBuildOutputSniffer NO_SNIFFER = new IWRBuildOutputSniffer() {
		@Override
		public void setProject(IProject project) {
		}

		@Override
		public void processLine(String line) {
		}

		@Override
		public void shutdown() {
		}
	};

	/** Runs make with the arguments through the launcher into the contributed console. */
	private static void make(IProject project, String... args) throws Exception {
		// The console is started before make runs and finished with the launcher's result, as a
		// build does.
		WRGenericBuildConsole console = new WRGenericBuildConsole();
		console.start(project, project.getLocation());
		WRBuildLauncher launcher = new WRBuildLauncher();
		launcher.execute(WRInstallRegistryFactory.getInstance().getDefaultPlatform("native"), project, "make", args, //$NON-NLS-1$ //$NON-NLS-2$
				project.getLocation(), null);
		console.finish(project, launcher.waitAndRead(console, NO_SNIFFER, project, new NullProgressMonitor()));
		// The UI thread gets half a second before the markers and the document are read.
		BuildUI.spin(500);
	}

	private static int lineOffset(IDocument document, String text) throws Exception {
		// This gives the offset of the start of the line holding the text. Missing text gives -1,
		// which the document rejects with an exception.
		return document.getLineOffset(document.getLineOfOffset(document.get().indexOf(text)));
	}

	private static int count(IProject project, String type) throws Exception {
		// The count covers the project and everything under it, exact marker type only.
		return project.findMarkers(type, false, IResource.DEPTH_INFINITE).length;
	}

	/**
	 * gcc errors and warnings become markers on their files and lines, relative to the
	 * directory make entered, and make's error on the project; go-to opens the file of a line,
	 * next and previous move between the lines; past the marker limit, the scan line turns the
	 * placeholders into markers.
	 */
	@Test
	public void outputBecomesMarkersTheActionsMoveTo() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		WRBuildConsoleView view = (WRBuildConsoleView) page.showView("com.belretec.pb.ui.console.WRBuildConsoleView"); //$NON-NLS-1$
		IProject project = BuildUI.create("errors", "UserProject", new WRDefaultMakefileProjectCreationInput()); //$NON-NLS-1$ //$NON-NLS-2$
		project.getFolder("sub").create(true, true, null); //$NON-NLS-1$
		BuildUI.file(project, "sub/bad.c", "int f(void)\n{\n    return x;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		BuildUI.file(project, "hello.c", "int main(void) {\n    int y;\n    return 0;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		BuildUI.file(project, "errors.mk", MAKEFILE); //$NON-NLS-1$
		// earlier builds have ended and written their output
		BuildUI.builds();
		// The document must hold only this run's output, because the line offsets below come from
		// it.
		UIProjectBuildPlugin.getDefault().getConsoleManager().clear(true);
		make(project, "-f", "errors.mk"); //$NON-NLS-1$ //$NON-NLS-2$

		// Depth zero takes markers on the resource alone, so the project's own markers are counted
		// apart from its files'.
		IMarker[] bad = project.getFile("sub/bad.c").findMarkers(IWBErrorParserManager.WR_MODEL_PROBLEM_MARKER, false, 0); //$NON-NLS-1$
		IMarker[] hello = project.getFile("hello.c").findMarkers(IWBErrorParserManager.WR_MODEL_PROBLEM_MARKER, false, 0); //$NON-NLS-1$
		IMarker[] make = project.findMarkers(IWBErrorParserManager.WR_MODEL_PROBLEM_MARKER, false, 0);
		assertEquals(Arrays.asList(3, IMarker.SEVERITY_ERROR, 2, IMarker.SEVERITY_WARNING, 1, IMarker.SEVERITY_ERROR),
				Arrays.asList(bad[0].getAttribute(IMarker.LINE_NUMBER, 0), bad[0].getAttribute(IMarker.SEVERITY, -1),
						hello[0].getAttribute(IMarker.LINE_NUMBER, 0), hello[0].getAttribute(IMarker.SEVERITY, -1), make.length,
						make[0].getAttribute(IMarker.SEVERITY, -1)));

		IDocument document = UIProjectBuildPlugin.getDefault().getConsoleManager().getConsoleDocument();
		int badLine = lineOffset(document, "bad.c:3"); //$NON-NLS-1$
		int helloLine = lineOffset(document, "hello.c:2"); //$NON-NLS-1$
		// make's own error comes on stderr, which the console may show before this output
		view.revealPosition(lineOffset(document, "Entering directory"), true); //$NON-NLS-1$
		assertTrue(view.fNextErrorAction.isEnabled());
		// Starting from the enter line, next reaches bad.c, then hello.c, and previous goes back
		// to bad.c.
		view.fNextErrorAction.run();
		assertEquals(badLine, view.getCaretLineOffset());
		view.fNextErrorAction.run();
		assertEquals(helloLine, view.getCaretLineOffset());
		view.fPreviousErrorAction.run();
		assertEquals(badLine, view.getCaretLineOffset());
		assertTrue(view.fGotoAction.isEnabled());
		view.fGotoAction.run();
		assertEquals(project.getFile("sub/bad.c"), ResourceUtil.getFile(page.getActiveEditor().getEditorInput())); //$NON-NLS-1$
		// Editors are closed without saving, so the second run starts with none open.
		page.closeAllEditors(false);

		make(project, "-f", "errors.mk", "many"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Past the limit, a single placeholder on the project stands in for the per-line markers.
		assertEquals(1, count(project, IWBErrorParserManager.WR_MODEL_PROBLEM_MARKER_PHOLDER));
		int scanLine = lineOffset(document, "Doubleclick here to scan Project 'errors'"); //$NON-NLS-1$
		// The action is enabled only once it has checked the annotations at the scan line.
		view.fScanAction.checkAnnotations(scanLine);
		assertTrue(view.fScanAction.isEnabled());
		view.fScanAction.run();
		// Exactly MAX_MARKERS + 1 markers means one per echoed warning, and none remain from the
		// first run. Neither placeholders nor scan markers are left.
		assertEquals(Arrays.asList(0, WBErrorParserManager.MAX_MARKERS + 1, 0), Arrays.asList(
				count(project, IWBErrorParserManager.WR_MODEL_PROBLEM_MARKER_PHOLDER), count(project, IWBErrorParserManager.WR_MODEL_PROBLEM_MARKER),
				count(project, IWBErrorParserManager.WR_MODEL_PROBLEM_MARKER_SCAN)));
	}
}
