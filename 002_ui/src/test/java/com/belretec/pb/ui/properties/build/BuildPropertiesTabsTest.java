package com.belretec.pb.ui.properties.build;

import static com.belretec.pb.ui.properties.build.WRBuildPropertiesPageTest.show;
import static com.belretec.pb.ui.properties.build.WRBuildPropertiesPageTest.tab;
import static com.belretec.pb.ui.test.UITestSupport.APPLICATION_WIZARD;
import static com.belretec.pb.ui.test.UITestSupport.answerNextDialog;
import static com.belretec.pb.ui.test.UITestSupport.createProject;
import static com.belretec.pb.ui.test.UITestSupport.findButton;
import static com.belretec.pb.ui.test.UITestSupport.openProperties;
import static com.belretec.pb.ui.test.UITestSupport.press;
import static com.belretec.pb.ui.test.UITestSupport.read;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNodeManager;
import com.belretec.pb.ui.content.build.WRBuildTargetFolderNode;
import com.belretec.pb.ui.content.build.WRBuildTargetRootNode;
import com.belretec.pb.ui.nls.Messages;
import com.belretec.pb.ui.test.UITestSupport;

/**
 * The tabs of the Build Properties page save to .wrproject what their buttons and dialogs change:
 * build specs, build actions, libraries, build variables, build tools, include paths the Generate
 * button proposes, exclusions of a target folder and, on a build-target node, the target's tool
 * and pass flag.
 */
@RunWith(EquinoxRunner.class)
public class BuildPropertiesTabsTest {

	private static final String PAGE_ID = "com.belretec.pb.ui.properties.build.WRBuildPropertiesPage"; //$NON-NLS-1$

	/**
	 * A new spec is added and then disabled, a library, a spec and a global variable and a build
	 * action are added; OK saves each of them.
	 */
	@Test
	public void projectTabsAddAndSave() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "tabsProject"); //$NON-NLS-1$
		PreferenceDialog dialog = open(project);
		WRBuildPropertiesPage page = (WRBuildPropertiesPage) dialog.getSelectedPage();
		WRBuildSupportTab support = tab(page, WRBuildSupportTab.class);
		// The answer is armed before the button is pressed, because the button opens a modal
		// dialog and the answer runs inside that dialog's event loop.
		answerNextDialog(shell -> enter(shell, "uiSpec")); //$NON-NLS-1$
		support.buttonPressed(WRAbstractBuildPropertyTab.NEWBUILDSPEC_ID);
		Table specs = support.fBuildSpecsList.getTable();
		// The tab holding the specs table is brought to the front before its item is changed.
		show(specs);
		// The last item is the spec just added. Unchecking it leaves only native_gnu under
		// BuildSupportForBuildSpecs.
		check(specs, specs.getItemCount() - 1, false);
		answerNextDialog(shell -> enter(shell, "-lm")); //$NON-NLS-1$
		tab(page, WRBuildLibrariesTab.class).buttonPressed(WRAbstractBuildPropertyTab.ADDLIBRARY_ID);
		WRBuildMacrosTab macros = tab(page, WRBuildMacrosTab.class);
		// Values fill the dialog's editable fields in order: name first, then value.
		answerNextDialog(shell -> enter(shell, "UI_VAR", "specValue")); //$NON-NLS-1$ //$NON-NLS-2$
		macros.buttonPressed(WRAbstractBuildPropertyTab.NEWBUILDMACRO_ID);
		answerNextDialog(shell -> enter(shell, "UI_GLOBAL", "globalValue")); //$NON-NLS-1$ //$NON-NLS-2$
		macros.buttonPressed(WRAbstractBuildPropertyTab.NEWGLOBALBUILDMACRO_ID);
		answerNextDialog(shell -> enter(shell, "uiAction", "echo ui")); //$NON-NLS-1$ //$NON-NLS-2$
		tab(page, WRBuildRulesTab.class).buttonPressed(WRAbstractBuildPropertyTab.NEWBUILDACTION_ID);
		assertTrue(page.getErrorMessage(), page.performOk());
		dialog.close();
		// Runs of whitespace are collapsed to one space, so the fragments below match whatever
		// line breaks and indentation the XML has.
		String wrproject = read(project, ".wrproject").replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The new spec is listed after the existing native_gnu.
		assertTrue(wrproject, wrproject.contains("key=\"BLD::Info|specs\"> <stringAttribute value=\"native_gnu\"/> <stringAttribute value=\"uiSpec\"/>")); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("key=\"BuildSupportForBuildSpecs\"> <stringAttribute value=\"native_gnu\"/> </listAttribute>")); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("<stringAttribute value=\"-lm\"/>")); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("key=\"BLD::Info|Macro|UI_VAR|value|uiSpec\" value=\"specValue\"")); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("key=\"BLD::Info|GlobalMacro|UI_GLOBAL\" value=\"globalValue\"")); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("key=\"BLD::Info|BuildRule|uiAction|value\" value=\"echo ui\"")); //$NON-NLS-1$
		project.delete(true, true, null);
	}

	/**
	 * The Generate button of the paths tab runs the include wizard; its Finish puts the directory
	 * of a header a source file includes into the include paths.
	 */
	@Test
	public void pathsTabGeneratesIncludes() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "tabsIncludes"); //$NON-NLS-1$
		project.getFolder("inc").create(true, true, null); //$NON-NLS-1$
		project.getFile("inc/ui.h").create(new ByteArrayInputStream(new byte[0]), true, null); //$NON-NLS-1$
		// ui.c names the header without a directory, and the header lies in inc. So inc is the
		// include path Finish is expected to add.
		project.getFile("ui.c").create(new ByteArrayInputStream("#include \"ui.h\"\n".getBytes()), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceDialog dialog = open(project);
		WRBuildPropertiesPage page = (WRBuildPropertiesPage) dialog.getSelectedPage();
		WRBuildPathsTab paths = tab(page, WRBuildPathsTab.class);
		show(paths.fIncludePathList.getTable());
		// The label is stripped of '&' because findButton strips mnemonics only from the button's
		// text.
		answerNextDialog(shell -> press(shell, label(IDialogConstants.FINISH_LABEL)));
		paths.buttonPressed(WRAbstractBuildPropertyTab.GENERATEINCLUDEPATHS_ID);
		assertTrue(page.getErrorMessage(), page.performOk());
		dialog.close();
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("/inc\"/>")); //$NON-NLS-1$
		project.delete(true, true, null);
	}

	/**
	 * A tool added and made passable on the project's tools tab can be chosen on the target tab
	 * of a build-target node, and the target is then passed.
	 */
	@Test
	public void targetTabSetsToolAndPassed() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "tabsTarget"); //$NON-NLS-1$
		PreferenceDialog dialog = open(project);
		WRBuildPropertiesPage page = (WRBuildPropertiesPage) dialog.getSelectedPage();
		WRBuildToolsTab tools = tab(page, WRBuildToolsTab.class);
		show(tools.fBuildTool);
		answerNextDialog(shell -> enter(shell, "uiLinker")); //$NON-NLS-1$
		tools.buttonPressed(WRAbstractBuildPropertyTab.NEWBUILDTOOL_ID);
		// The checkbox is searched in the whole dialog shell by its message text. click() flips
		// it, which makes the new tool passable.
		click(findButton(tools.fBuildTool.getShell(), label(Messages.WRBuildPropertyTab_Generated_build_target_can_be_passed)));
		assertTrue(page.getErrorMessage(), page.performOk());
		dialog.close();
		// The first target the project wizard created; its name is the project name.
		IWRBuildTargetElement.IWRBuildTarget target = WRProjectPropertyManager.getInstance().getBuildTargets(project).get(0);
		WRBuildTargetElementNode node = WRBuildTargetElementNodeManager.getInstance().createBuildTargetNode(target, new WRBuildTargetRootNode(project));
		dialog = open(node);
		page = (WRBuildPropertiesPage) dialog.getSelectedPage();
		WRTgtCentricTargetTab targetTab = tab(page, WRTgtCentricTargetTab.class);
		show(targetTab.fBuildTargetBuildToolList);
		// uiLinker can only be chosen here because the first dialog's OK saved it.
		select(targetTab.fBuildTargetBuildToolList, "uiLinker"); //$NON-NLS-1$
		click(findButton(targetTab.fBuildTargetBuildToolList.getShell(), label(Messages.WRBuildPropertyTab_Pass_build_target_to_next_level)));
		assertTrue(page.getErrorMessage(), page.performOk());
		dialog.close();
		// Jobs started by OK on the node are let finish before the file is read from disk.
		UITestSupport.waitForJobs();
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("key=\"BLD::Info|Tool|uiLinker|passAble\" value=\"true\"")); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("buildtool=\"uiLinker\" name=\"tabsTarget\" passed=\"true\"")); //$NON-NLS-1$
		project.delete(true, true, null);
	}

	/**
	 * On the node of a folder in a build target the excludes tab adds a file pattern that OK
	 * saves as an excluded child of the folder.
	 */
	@Test
	public void excludesTabAddsFileExclusion() throws Exception {
		IProject project = createProject(APPLICATION_WIZARD, "tabsExcludes"); //$NON-NLS-1$
		project.getFolder("src").create(true, true, null); //$NON-NLS-1$
		IWRBuildTargetElement.IWRBuildTarget target = WRProjectPropertyManager.getInstance().getBuildTargets(project).get(0);
		// The folder is added to the target's contents, so the folder node opened below belongs to
		// the target node.
		IWRBuildTargetElement.IWRBuildTargetFolder folder = WRProjectPropertyManager.createBuildTargetFolder(target, project.getFolder("src"), true); //$NON-NLS-1$
		target.addContents(folder);
		WRBuildTargetElementNode targetNode = WRBuildTargetElementNodeManager.getInstance().createBuildTargetNode(target, new WRBuildTargetRootNode(project));
		PreferenceDialog dialog = open(new WRBuildTargetFolderNode(folder, targetNode));
		WRBuildPropertiesPage page = (WRBuildPropertiesPage) dialog.getSelectedPage();
		answerNextDialog(shell -> enter(shell, "*.bak")); //$NON-NLS-1$
		tab(page, WRTgtCentricExcludesTab.class).buttonPressed(WRAbstractBuildPropertyTab.ADD_TGT_EXCLUDE_FILE_ID);
		assertTrue(page.getErrorMessage(), page.performOk());
		dialog.close();
		UITestSupport.waitForJobs();
		String wrproject = read(project, ".wrproject"); //$NON-NLS-1$
		assertTrue(wrproject, wrproject.contains("*.bak")); //$NON-NLS-1$
		project.delete(true, true, null);
	}

	/** Opens the page and waits until its dialog is the active shell the dialog answers start from. */
	private static PreferenceDialog open(IAdaptable element) {
		return openProperties(element, PAGE_ID);
	}


	/**
	 * Removes the '&' mnemonic markers, since findButton compares against the button text with
	 * them removed.
	 */
	private static String label(String text) {
		return text.replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * select() sends no Selection event in SWT, so the event is sent by hand for the tab to see
	 * the change. A missing item gives index -1, and nothing is selected.
	 */
	private static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * setSelection() sends no event either. The state is flipped first and then Selection is sent,
	 * as a user click would do.
	 */
	private static void click(Button button) {
		button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * item and detail CHECK mark the event as a click on the item's check box rather than a row
	 * selection.
	 */
	private static void check(Table table, int index, boolean checked) {
		Event event = new Event();
		event.item = table.getItem(index);
		event.detail = SWT.CHECK;
		table.getItem(index).setChecked(checked);
		table.notifyListeners(SWT.Selection, event);
	}

	/** Fills the dialog's editable text fields in order and presses OK. */
	private static void enter(Shell shell, String... values) {
		List<Text> texts = new ArrayList<Text>();
		texts(shell, texts);
		// Throws IndexOutOfBoundsException if there are more values than editable fields. Any
		// fields beyond the values keep their text.
		for (int i = 0; i < values.length; i++) {
			texts.get(i).setText(values[i]);
		}
		press(shell, IDialogConstants.OK_LABEL);
	}

	/**
	 * Collects editable text fields depth-first. Read-only ones are skipped so they don't shift
	 * which value lands in which field.
	 */
	private static void texts(Composite parent, List<Text> texts) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text && (child.getStyle() & SWT.READ_ONLY) == 0) {
				texts.add((Text) child);
			} else if (child instanceof Composite) {
				texts((Composite) child, texts);
			}
		}
	}
}
