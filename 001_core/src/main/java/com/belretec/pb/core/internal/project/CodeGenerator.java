package com.belretec.pb.core.internal.project;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Handles generating folders/files
 * 
 *
 */
public class CodeGenerator {

    private boolean fForce = false;
    private IVariableProvider fVariableProvider;

    /**
     * Constructor 
     * @param variableProvider 
     * 
     */
    public CodeGenerator(IVariableProvider variableProvider) {
        // With no provider, each variable name resolves to itself, so "$name$" in a template name
        // becomes "name".
        if (variableProvider == null) {
            // Since null is provided, simply return the parameter for
            //  any variable passed in.
            variableProvider = new IVariableProvider() {
                public Object getValue(String variable) {
                    return variable;
                }
            };
        }
        this.fVariableProvider = variableProvider;
    }

    /**
     * look up a variable in the variable provider to get the string replacement.
     * 
     * @param fileName
     *            name of the file or folder being generated.
     * @param key
     *            the key to find the value of
     * @return replacement string, or the key itself if no value is found
     * 
     */
    public String getReplacementString(String fileName, String key) {
        // A null value from the provider leaves the key text in place of the variable.
        Object value = fVariableProvider.getValue(key);

        if (value == null) {
            return key;
        } else {
            return value.toString();
        }
    }

    /**
     * Dry run that walks the same template tree as generateFiles but only prints the planned
     * copies and folders.
     */
    public void analyzeFiles(File templateLocation, IContainer dest, IProgressMonitor monitor) throws CoreException {
        monitor.setTaskName("Analyzing content...");
        IWorker worker = new AnalyzingWorker();

        workOnFiles(templateLocation, dest, worker, monitor);
    }

    public void generateFiles(File templateLocation, IContainer dest, IProgressMonitor monitor) throws CoreException {
        monitor.setTaskName("Generating content...");
        IWorker worker = new Worker();

        try {
            workOnFiles(templateLocation, dest, worker, monitor);
        } finally {
            // Refresh runs even when generation fails part way, so the workspace sees whatever
            // files were already written.
            dest.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        }
    }

    /**
     * Do the work of copying the files. Basically takes the template
     * directories/files, does replacement of give variables and then adds them
     * to the new project
     * @param templateLocation 
     * @param dest 
     * @param worker 
     * @param monitor 
     * 
     */
    public void workOnFiles(File templateLocation, IContainer dest, IWorker worker, IProgressMonitor monitor) throws CoreException {
        // Every failure leaves as a CoreException: a CoreException is rethrown with its status,
        // and any other exception is wrapped with its message.
        try {
            IFileInput templateDirectory = getTemplateInput(templateLocation);

            // abort if the template does not exist
            if (!templateDirectory.exists()) {
                throw new CoreException(new CodeGenStatus(IStatus.ERROR, "Template Directory " + templateDirectory.getPath() + " does not exist!", null));
            }

            // The top call passes firstLevel true so that a top "templates" folder maps onto dest
            // itself.
            generateFiles(templateDirectory, dest, worker, true, monitor);
            // The subtask is cleared and one unit of work reported only after the whole tree
            // succeeds.
            monitor.subTask("");
            monitor.worked(1);
        } catch (CoreException ce) {
            throw new CoreException(ce.getStatus());
        } catch (Exception e) {
            throw new CoreException(new CodeGenStatus(IStatus.ERROR, e.getMessage(), e));
        }
    }

    /**
     * Worker that writes out the generated files
     * 
     * 
     */
    class Worker implements IWorker {

        public void copyFile(IFileInput file, String targetFileName, IContainer dst, IProgressMonitor monitor) throws CoreException {
            CodeGenerator.this.copyFile(file, targetFileName, dst, monitor);
        }

        public void createDirectory(IContainer dest, boolean force, IProgressMonitor monitor) throws CoreException {
            // Only folders are created; a project or workspace root passed as dest adapts to null
            // and is skipped.
            IFolder dstFolder = dest.getAdapter(IFolder.class);

            if (dstFolder != null) {
                // The force flag comes from the generator, not from the force argument.
                dstFolder.create(false, isForce(), monitor);
            }
        }
    }

    /**
     * Worker that just analyzes files/folders and prints what would be done.
     */
    static class AnalyzingWorker implements IWorker {

        public void copyFile(IFileInput file, String targetFileName, IContainer dst, IProgressMonitor monitor) throws CoreException {
            System.out.println("Copy: (" + file.getName() + ") " + file.getPath() + "-->" + dst.getFullPath() + "/" + targetFileName);
        }

        public void createDirectory(IContainer dest, boolean force, IProgressMonitor monitor) throws CoreException {
            System.out.println("Create folder: " + dest.getFullPath());
        }
    }

    /**
     * Interface to abstract files for work that operates on files
     * 
     */
    interface IWorker {

        void copyFile(IFileInput file, String targetFileName, IContainer dest, IProgressMonitor monitor) throws CoreException;

        void createDirectory(IContainer dest, boolean force, IProgressMonitor monitor) throws CoreException;
    }

    /**
     * Returns true if it is okay to create the folder based on the name of the
     * sourcefolder, false otherwise. Can be overridden to change this behavior.
     * 
     * @param sourceFolder
     *            source folder
     * @return true if it is okay to create the folder, false otherwise.
     * 
     */
    protected boolean isOkToCreateFolder(IFileInput sourceFolder) {
        // Folders named "CVS" are skipped with everything under them.
        return !sourceFolder.getName().equals("CVS"); //$NON-NLS-1$
    }

    /**
     * Returns true if it is okay to create the file based on the name of the
     * sourceFile, false otherwise. Can be overridden to change this behavior.
     * 
     * @param sourceFile
     *            source file
     * @return true if it is okay to create the file, false otherwise.
     * 
     */
    protected boolean isOkToCreateFile(IFileInput sourceFile) {
        return true;
    }

    /**
     * Return an input that the template can be read from.
     * 
     * @param location 
     * @return file input for the template
     * 
     */
    private IFileInput getTemplateInput(File location) {
        String name = location.getAbsolutePath();
        return new FileInput(name);
    }

    /**
     * Recursively walks through src folder and creates corresponding dst
     * folders and files with appropriate processing.
     * 
     * @param src
     *            source location to copy from
     * @param dst
     *            destination location to copy to, Container cannot be null
     * @param worker
     * @param firstLevel
     *            first level
     * @param monitor
     *            progress monitor
     * @exception CoreException
     * 
     */
    private void generateFiles(IFileInput src, IContainer dst, IWorker worker, boolean firstLevel, IProgressMonitor monitor) throws CoreException {
        // Members are listed before the null check on dst, so the source is read even when dst is
        // null.
        IFileInput[] members = src.listFiles();

        if (dst == null) {
            throw new CoreException(new CodeGenStatus(IStatus.ERROR, "no folder was selected", null)); //$NON-NLS-1$
        }

        for (int i = 0; i < members.length; i++) {
            IFileInput member = members[i];
            if (member.isDirectory()) {
                IContainer dstContainer = null;

                // if the first level source folder name is "templates" then the files in there will go into
                // the top level of the dst folder instead of creating a "templates" folder.
                if (firstLevel && member.getName().equals("templates")) //$NON-NLS-1$
                {
                    // A top-level "templates" folder adds no level, and it also skips the CVS
                    // check and name substitution.
                    dstContainer = dst;
                }

                if (dstContainer == null) {
                    if (!isOkToCreateFolder(member)) {
                        continue;
                    }

                    String folderName = getProcessedString(member.getName(), member.getName());
                    // A folder name that expands to empty, such as "$x$" with an empty value,
                    // merges its contents into the parent dst.
                    if (folderName.length() == 0) {
                        dstContainer = dst;
                    } else {
                        dstContainer = (IContainer) dst.getFolder(new Path(folderName));
                    }
                }

                // Only missing IFolders are created; dst itself or an existing folder is reused.
                if (dstContainer instanceof IFolder && !dstContainer.exists()) {
                    worker.createDirectory(dstContainer, isForce(), monitor);
                }

                generateFiles(member, dstContainer, worker, false, monitor);
            } else {
                if (isOkToCreateFile(member)) {
                    String targetFileName = getProcessedString(member.getName(), member.getName());
                    // Files go into dst, the container of the current level, under their
                    // substituted name.
                    worker.copyFile(member, targetFileName, dst, monitor);
                }
            }
        }
    }

    /**
     * Copy a file to the destination location.
     * 
     * @param file
     *            file to copy from
     * @param targetFileName
     *            file name
     * @param dst
     *            destination location to copy to, Container cannot be null
     * @param monitor
     *            progress monitor
     * @exception CoreException
     * 
     */
    protected void copyFile(IFileInput file, String targetFileName, IContainer dst, IProgressMonitor monitor) throws CoreException {

        monitor.subTask(targetFileName);

        IFile dstFile = dst.getFile(new Path(targetFileName));
        try {
            InputStream stream = file.getInputStream();
            // An existing target is overwritten with force true and no local history, whatever the
            // force flag.
            if (dstFile.exists()) {
                dstFile.setContents(stream, true, false, monitor);
            } else {
                dstFile.create(stream, isForce(), monitor);
            }

            // The stream is closed only on success; if create or setContents throws, it stays
            // open.
            stream.close();
        } catch (IOException e) {
            throw new CoreException(new CodeGenStatus(IStatus.ERROR, e.getMessage(), e));
        }
    }

    /**
     * returns string after performing string replacement
     * 
     * @param fileName 
     * @param source
     *            input string
     * @return modified string
     * 
     */
    private String getProcessedString(String fileName, String source) {
        // takes a string and does replacement of the values $somevalue$ which are
        // provided by the variable provider.

        if (source.indexOf('$') == -1) {
            return source;
        }
        int loc = -1;
        StringBuffer buffer = new StringBuffer();

        boolean replacementMode = false;

        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '$') {
                if (replacementMode) {
                    // The key excludes both '$', and "$$" gives the empty key.
                    String key = source.substring(loc, i);
                    String value = getReplacementString(fileName, key);
                    buffer.append(value);
                    replacementMode = false;
                } else {
                    replacementMode = true;
                    loc = i + 1;
                }
            } else {
                if (!replacementMode) {
                    buffer.append(c);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * @param fForce
     *            The fForce to set.
     * 
     */
    protected void setForce(boolean fForce) {
        this.fForce = fForce;
    }

    /**
     * @return Returns the fForce.
     * 
     */
    protected boolean isForce() {
        return fForce;
    }
}
