package com.belretec.pb.core.api.build;

import org.eclipse.core.resources.IProject;

/**
 *  Interface for scanning the console output of the external builder
 */
public interface IWRBuildOutputSniffer {
    /**
     * To be called to initialize the <code>IWRBuildOutputSniffer</code>
     * @param project the project on which a build operation occurs
     */
    public void setProject(IProject project);

    /**
     * This method is called to process a line of text that is passed from
     * the builder console/output.
     *
     * @param line
     */
    public void processLine(String line);

    /**
     * Shutdown the build output sniffer
     */
    public void shutdown();
}
