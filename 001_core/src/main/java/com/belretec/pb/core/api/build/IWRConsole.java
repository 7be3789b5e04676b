package com.belretec.pb.core.api.build;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Interface for WRConsole to mark bsps and projects as console that can provide
 * external build links to errors
 */
public interface IWRConsole {

    /**
     * Sets up the console so that the external builder can stream to the console.
     * @param project the project on which a build operation occurs
     * @param workingDirectory the working directory of the build
     */
    public boolean start(IProject project, IPath workingDirectory);
    
    /**
     * Aborts console output for the given project's build.
     */
    public void abort(IProject project);

    /**
     * Sets up the working directory link.
     * @param workingDirectory
     */
    public void setWorkingDirectory(IPath workingDirectory);
    
    /**
     * Called after the build has finished
     * @param project the project on which a build operation occurs
     */
    public void finish(IProject project, int exitCode);

    /**
     * Appends an output line to the console
     * @param text
     */
    public void appendOutputLine(String text);

    /**
     * Appends an error line to the console
     * @param text
     */
    public void appendErrorLine(String text);

    /**
     * Appends an marker line to the console
     * @param text
     */
    public void appendMarkerLine(String text, IResource resource, int lineNumber);

}
