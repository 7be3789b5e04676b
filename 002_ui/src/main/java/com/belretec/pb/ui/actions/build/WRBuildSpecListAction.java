/*
 * An action that opens a modal list dialog of the build's specs that have build support enabled,
 * preselects the active spec, and can show a debug mode check box. The dialog keeps its own copy
 * of the debug mode, starting from the build's current value. Only on OK are the chosen spec and
 * that debug state written back to the build, inside one batch of property change notifications,
 * so Cancel leaves the build untouched.
 */
package com.belretec.pb.ui.actions.build;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.ui.nls.Messages;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

public class WRBuildSpecListAction extends Action
{
   private IWRBuild fWRBuild;
   /**
    * Whether the dialog shows the debug mode check box; the inner dialog reads it when its area is
    * created.
    */
   public boolean fbAddDebug;
   
   public WRBuildSpecListAction(IWRBuild build,boolean addDebug)
   {
      fWRBuild = build;
      fbAddDebug = addDebug;
   }

   /**
    * Supplies the list with the specs that have build support enabled when the input is an
    * IWRBuild, and null for any other input.
    */
   private class BuildSpecContentProvider implements IStructuredContentProvider
   {
      public Object[] getElements(Object inputElement)
      {
         if(inputElement instanceof IWRBuild)
         {
            IWRBuild build = (IWRBuild)inputElement;
            String[] specs = build.getBuildInfo().getBuildSpec();
            ArrayList<String> enabled = new ArrayList<String>(specs.length);

            // Add only enabled build specs
            for (int i=0; i<specs.length; i++)
            {
               if (build.isBuildSupportEnabled(specs[i]))
               {
                  enabled.add(specs[i]);
               }
            }

            return enabled.toArray();
         }
         return null;
      }

      public void dispose()
      {
      }

      public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
      {
      }

   }

   /**
    * A resizable ListDialog that also carries the debug mode chosen by the user until run reads it
    * after OK.
    */
   private class WRBuildSpecListDialog extends ListDialog
   {
      protected boolean fDebugMode;
      
      public WRBuildSpecListDialog(Shell parent, boolean debugMode)
      {
         super(parent);
         setShellStyle(getShellStyle()|SWT.RESIZE);
         // When no check box is shown this keeps the build's current mode, so OK writes back the
         // same value.
         fDebugMode = debugMode;
      }
      
      /**
       * Wraps the standard title-and-list area in a grid composite so the optional check box can
       * sit below the list.
       */
      @Override
      protected Control createDialogArea(Composite container)
      {
         // Wrap the list dialog area with outer composite
         Composite composite = new Composite(container, SWT.NONE);
         composite.setLayout(new GridLayout());
         composite.setLayoutData(new GridData(GridData.FILL_BOTH));
         
         // Create the list dialog area = title + list view
         super.createDialogArea(composite);

         // Add debug build button if requested
         if (fbAddDebug)
         {
            Button debugModeButton = new Button(composite, SWT.CHECK);
            debugModeButton.setText(Messages.WRBuildSpecListAction_Debug_Mode);
            debugModeButton.setSelection(fDebugMode);
            // The listener only copies the check state into fDebugMode; the build itself changes
            // later in run, and only on OK.
            debugModeButton.addSelectionListener(new SelectionListener()
            {
               public void widgetSelected(SelectionEvent e)
               {
                  // Toggle debug mode
                  fDebugMode = ((Button)e.widget).getSelection();
               }
               public void widgetDefaultSelected(SelectionEvent e)
               {
               }
            });            
         }
         
         // Add help support
         PlatformUI.getWorkbench().getHelpSystem().setHelp(container,"com.belretec.pb.ui.build_spec_dialog_context");

         return composite;
      }

      public boolean getDebugMode()
      {
         return fDebugMode;
      }

   }

   public void run()
   {
      Shell shell    = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

      // Show build spec selection dialog
      WRBuildSpecListDialog dialog = new WRBuildSpecListDialog(shell, fWRBuild.getDebugMode());
      dialog.setInput(fWRBuild);
      dialog.setContentProvider(new BuildSpecContentProvider());
      dialog.setLabelProvider(new LabelProvider());
      dialog.setTitle(Messages.WRBuildSpecListAction_Select_Active_Build_Spec_and_Debug_Mode);

      // Use current build spec as the preselected choice
      Object current[] = { fWRBuild.getActiveBuildSpec() };
      dialog.setInitialSelections(current);

      // Cancel or closing the dialog skips every update below.
      if (dialog.open() == Window.OK)
      {
         // If OK is pressed with nothing selected, the active spec is set to the empty string.
         String activeBuildSpec = "";
         Object[] results = dialog.getResult();

         // Since we're not in multi-select mode, there should be only 1
         // selection at most
         if (results != null && results.length > 0)
         {
            activeBuildSpec = (String)results[0];
         }

         // Batch build property change notifications
         WRBuildManager.batchNotificationStart(fWRBuild.getProject());

         // Update new build spec selection
         fWRBuild.setActiveBuildSpec(activeBuildSpec);

         // Set new debug mode
         fWRBuild.setDebugMode(dialog.getDebugMode());

         // End batched build property change notifications
         WRBuildManager.batchNotificationEnd(fWRBuild.getProject());
      }
   }
}
