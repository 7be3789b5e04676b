package com.belretec.pb.ui.errorparser;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Parses build output and creates the markers within
 * the Eclipse Problem Markers View when the build generates
 * warnings or errors.
 *
 */
public interface IWBErrorParserManager 
{
    /**
     * Problem marker for the WindBuild
     * Editor while building the project
     */
    public final static String WR_MODEL_PROBLEM_MARKER = "com.belretec.pb.ui.problem"; //$NON-NLS-1$
    /**
     * Problem marker for the WindBuild
     * Editor placeholder (all included pdep)
     */
    public final static String WR_MODEL_PROBLEM_MARKER_PHOLDER = "com.belretec.pb.ui.problem_pholder"; //$NON-NLS-1$
    /**
     * Problem marker for the WindBuild
     * Editor while scanning the project
     */
    public final static String WR_MODEL_PROBLEM_MARKER_SCAN = "com.belretec.pb.ui.scanErrorMarker"; //$NON-NLS-1$
    
    /**
     * Key that references the name
     * of the project name associated with an error
     * Property in the Eclipse error marker.
     */
    public final static String WR_MODEL_MARKER_PROJECT = "error.projectname"; //$NON-NLS-1$

    /**
     * Key that references the error line associated with an error
     * Property in the Eclipse error marker.
     */
    public final static String WR_MODEL_MARKER_ERRORLINE = "error.full_line"; //$NON-NLS-1$
    
    /**
     * Key that references the externalPath associated with an error
     * Property in the Eclipse error marker.
     */
    public final static String WR_MODEL_MARKER_EXTERNALPATH = "error.externalPath"; //$NON-NLS-1$    
   
    /**
     * Process a line of build output
     * @param strTextLine The line to analyze
     * @param offset The current offset within the document
     * @return The result of processing the line
     */
    int processLine(String strTextLine, int offset);

    /**
     * The project being built
     * @param project The current project
     * @param projectBuildDirectory The directory where the pdep is contains
     */
    void setCurrentProject(IProject project, IPath projectBuildDirectory);
    
    /**
     * The directory in which the build is running
     * @param directory The directory to use as a base for relative path resolution
     */
    void setWorkingDirectory(IPath directory);

    /**
     * A global error has occurred
     * @param strTextLine The text line containing the error message and error severity
     * @param offsetCount The current document offset
     * @return true if a marker was generated
     */
    public boolean generateScanMarker(String strTextLine, int offsetCount);

    /**
     * Generate the relevant marker within Eclipse for the current file
     * @param message the text message
     * @param resource associated resource within the workspace
     * @param nErrorLevel The severity
     * @param charStart The source character range starting offset
     */
    public void generateResourceMarker(final String message, IResource resource, final int nErrorLevel, final int charStart);
    
    /**
     * Get the list of all internal error parser IDs.
     * @return a list of error parser ids.
     */
    String[] getAllErrorParserIds();
    
    /**
     * Get a map of error parser/name Pairs.<br>
     * This map contains all available error parser IDs, as the key of the map and
     * the associated user friendly name as the value of the map, entry for each error parser.
     * @return Returns the error parser name map.
     */
    public Map<String, String> getErrorParserNameMap();
    
    /**
     * Signal that the build has finished.
     * @param success true if the build was successful
     */
    public void buildFinished(boolean success);
}
