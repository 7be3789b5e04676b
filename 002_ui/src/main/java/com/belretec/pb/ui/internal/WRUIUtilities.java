/*
 * Adds a push button to a composite that opens the debug UI string variable selection dialog,
 * showing only the variables named in USABLE_VARIABLES, and inserts the chosen variable expression
 * into a text field at its caret.
 */
package com.belretec.pb.ui.internal;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WRUIUtilities {

	/**
	 * Fixed-size list of the only variable names the dialog may show; names are matched exactly
	 * and case-sensitively.
	 */
	public static final List<String>  USABLE_VARIABLES = Arrays.asList(new String[] {
		"env_var",
    	"workspace_loc",
    	"wr_build_project",
    	"WIND_HOME"
	});
	/**
	 * Creates a button that allows the insertion into a text a variable used
	 *  for a build definition
	 */
	public static Button createVariablesButtonForBuild(Composite parent, final Shell parentShell, String label, Object layoutData, final Text commandField) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label); 
		button.setFont(parent.getFont());

		button.setLayoutData(layoutData);
		

		SelectionAdapter adapterVariable= new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				
				StringVariableSelectionDialog dialog= new StringVariableSelectionDialog(parentShell);
				StringVariableSelectionDialog.VariableFilter filter = new StringVariableSelectionDialog.VariableFilter() {
					public boolean isFiltered(IDynamicVariable var) {
						// Returning true hides a variable, so every variable whose name is not in
						// the list is left out of the dialog.
						if (! USABLE_VARIABLES.contains(var.getName())) return true;
						return false;
					}
				};
				
				dialog.addVariableFilter(filter);
				
				int code=dialog.open();
				if (code==Dialog.OK) {
					String variable= dialog.getVariableExpression();
					// Insertion happens only on OK with a non-null expression, and only if the
					// text field was not disposed while the modal dialog was open.
					if (variable != null && !commandField.isDisposed()) {
						commandField.insert(variable);
					}
				}
			}
		};
		button.addSelectionListener(adapterVariable);

		return button;
	}
	


}
