package com.belretec.pb.core.internal.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * implementation of IFileInput for files on the file system
 * 
 *
 */
public class FileInput implements IFileInput {

    private File fFile;

    /**
     * Constructor for FileInput.
     * 
     * @param name
     */
    public FileInput(String name) {
        this(new File(name));
    }

    /**
     * Constructor for FileInput.
     * 
     * @param file
     */
    public FileInput(File file) {
        fFile = file;
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.internal.project.IFileInput#isDirectory()
     */
    public boolean isDirectory() {
        return fFile.isDirectory();
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.internal.project.IFileInput#isTemplate()
     */
    public boolean isTemplate() {
        // Plain file-system inputs never count as templates.
        return false;
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.internal.project.IFileInput#getInputStream()
     */
    public InputStream getInputStream() throws FileNotFoundException {
        // Each call opens a new stream, which the caller must close.
        return new FileInputStream(fFile);
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.internal.project.IFileInput#getName()
     */
    public String getName() {
        return fFile.getName();
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.internal.project.IFileInput#exists()
     */
    public boolean exists() {
        return fFile.exists();
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.internal.project.IFileInput#listFiles()
     */
    public IFileInput[] listFiles() {
        // listFiles returns null for a non-directory or on an I/O error; both give an empty array,
        // so walking the tree simply stops there.
        File[] files = fFile.listFiles();
        if (files != null) {
            IFileInput[] result = new IFileInput[files.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = new FileInput(files[i]);
            }
            return result;
        }
        return new IFileInput[0];
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.internal.project.IFileInput#getPath()
     */
    public String getPath() {
        return fFile.getPath();
    }

    /* (non-Javadoc)
     * @see com.belretec.pb.core.internal.project.IFileInput#close()
     */
    public void close() {
    }

}
