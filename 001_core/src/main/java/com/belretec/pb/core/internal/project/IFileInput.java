package com.belretec.pb.core.internal.project;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface to abstract how files are read
 * 
 *
 */
public interface IFileInput {
    
    /**
     * does it represent a directory?
     * @return true if this input represents a directory
     * 
     */
    boolean isDirectory();

    /**
     * does it represent a template file?
     * @return true if it represents a template file
     * 
     */
    boolean isTemplate();
    
    /**
     * Gets the contents of this file. 
     * Only valid for files.
     * @return contents of the file
     * @throws IOException 
     * 
     */
    InputStream getInputStream() throws IOException;
    
    /**
     * Gets the name of this file
     * @return name of this file
     * 
     */
    String getName();
    
    /**
     * @return the logical path of this file
     * 
     */
    String getPath();
    
    /**
     * @return true if the file exists, false otherwise
     * 
     */
    boolean exists();

    /**
     * close the file
     * 
     */
    void close();
    
    /**
     * list the files in a directory
     * @return the file input list
     * 
     */
    IFileInput[] listFiles();
}
