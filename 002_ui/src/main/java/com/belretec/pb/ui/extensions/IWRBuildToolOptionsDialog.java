package com.belretec.pb.ui.extensions;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Information about the build tool options dialog when building a project.
 */
public interface IWRBuildToolOptionsDialog {

    /**
     * Get the command line
     *
     * @return The command line
     */
    public String getCommandLine();
    
    /**
     * Get All Command Lines
     *
     * @return The list of command lines associated with the extensions
     */
    public HashMap<String, String> getCommandLines();    
    
    /**
     * Open the dialog
     * @return True if valid options were selected
     */
    public boolean openAndOk();
    
    /**
     * The Shell of this dialog
     * @return The shell
     */
    public Shell getShell();

    /**
     * Create the title of a page
     * @param pageArea The parent widget
     * @param title The title
     * @param colSpan The number of occupied columns
     */
    public void createPageTitle(Composite pageArea, String title, int colSpan);
    
    /**
     * The current command line
     * @return A command line
     */
    public String getCurrentCommandLine();
    
    /**
     * Update a command line
     * @param commands A string list containing the options to be added
     * @param remove The command option to be replaced
     */
    public void updateOptions(ArrayList<String> commands, ArrayList<String> remove);
    
}
