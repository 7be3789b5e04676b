/* Stand-in for the vendor's UI plug-in's WRStartShellPreferencePage: the preference page of the development shell commands. */
package com.belretec.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Edits the {@link ShellPreferenceConstants}: whether shells open in the internal terminal, the
 * shell run there, and the command that opens an external shell window.
 */
public class WRStartShellPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Creates the page.
	 */
	public WRStartShellPreferencePage() {
		super(GRID);
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, ShellPreferenceConstants.QUALIFIER));
		setDescription("Development shells open in the terminal inside the workbench or in an external window."); //$NON-NLS-1$
	}

	/**
	 * Creates the field editors.
	 */
	@Override
	protected void createFieldEditors() {
		// reading a value loads the class, which sets the defaults the editors show
		ShellPreferenceConstants.startInternalShell();
		addField(new BooleanFieldEditor(ShellPreferenceConstants.START_INTERNAL_SHELL,
				"Open shells in the &terminal inside the workbench", getFieldEditorParent())); //$NON-NLS-1$
		addField(new StringFieldEditor(ShellPreferenceConstants.EXEC_SHELL_COMMAND_INTERNAL,
				"&Shell in the internal terminal:", getFieldEditorParent())); //$NON-NLS-1$
		addField(new StringFieldEditor(ShellPreferenceConstants.EXEC_SHELL_COMMAND,
				"&External shell command ({0} = title):", getFieldEditorParent())); //$NON-NLS-1$
	}

	/**
	 * Does nothing: the page needs no workbench.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}
}
