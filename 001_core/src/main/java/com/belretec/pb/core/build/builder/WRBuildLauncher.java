package com.belretec.pb.core.build.builder;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.pb.core.api.build.IWRBuildOutputSniffer;
import com.belretec.pb.core.api.build.IWRConsole;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Launches a build command and forwards its output to a console.
 */
public class WRBuildLauncher {

    private static final String DONE_TAG = "Done:"; //$NON-NLS-1$
    private static final String BUILDING_TAG = "building"; //$NON-NLS-1$

    public static final int OK = 0;
    public static final int CANCELED = 1;
    public static final int ERROR = -1;

    /*
     * Delay between reads while waiting for content from
     * the process. Given in milliseconds.
     */
    protected static final long DELAY = 50;

    /**
     * Stores the launched process, or <code>null</code> if the
     * command could not be started.
     */
    protected Process fProcess = null;
    protected IWRInstallRegistry.IWRPlatform fPlatform = null;
    protected String[] fCommandArgs;
    protected String fWorkingDir;
    /**
     * Stores the reason of the failure when a command is not
     * launched properly. Empty String - no error
     */
    protected String fErrorMessage = ""; //$NON-NLS-1$

    public String getErrorMessage() {
        return fErrorMessage;
    }

    public void setErrorMessage( String error ) {
        fErrorMessage = error;
    }

    /**
     * Puts the command in front of its arguments, e.g. "make" with {"all","TRACE=1"} gives
     * {"make","all","TRACE=1"}.
     */
    protected String[] createCommandArray( String command, String[] commandArgs ) {

        String[] args = new String[1 + commandArgs.length];
        args[0] = command;
        System.arraycopy( commandArgs, 0, args, 1, commandArgs.length );
        return args;
    }

    /**
     * Starts the build command through the process factory of the
     * environment, using the given directory as working directory.
     * If the command cannot be started, <code>null</code> is returned
     * and the reason is available from {@link #getErrorMessage()}.
     * 
     * @param platform platform the build runs for
     * @param project project whose project properties are passed on, may be <code>null</code>
     * @param commandPath full path to executable
     * @param args command arguments
     * @param changeToDirectory where the command will be launched
     * @param envP environment
     * @return the started process, or <code>null</code>
     */
    public Process execute( IWRInstallRegistry.IWRPlatform platform, IProject project, String commandPath, String[] args,
            IPath changeToDirectory, String[] envP ) {
        try {
            fPlatform = platform;
            fCommandArgs = createCommandArray( new Path( commandPath ).toOSString(), args );

            fWorkingDir = changeToDirectory.toString();
            File workingDir = changeToDirectory.toFile();
            // Both checks throw before the factory is reached, so a null argument or a missing
            // directory ends in a null process with the exception message as the error.
            checkBuildArguments( fCommandArgs );
            checkWorkingDirectory( workingDir );

            IPath projectProperties = null;

            // The project properties file is passed only when it exists in the project; otherwise
            // the factory receives null.
            if( project != null && project.findMember( "project.properties" ) != null ) { //$NON-NLS-1$
                projectProperties = project.findMember( "project.properties" ).getLocation(); //$NON-NLS-1$
            }
            // The process factory may be absent, in which case fProcess keeps its previous value
            // and the error message is still cleared.
            IWREnvProcessFactory factory = WRInstallRegistryFactory.getInstance().getWREnv().getProcessFactory();

            if( factory != null ) {
                fProcess = factory.execBuild( platform, projectProperties, fCommandArgs, envP, workingDir );
            }
            // Reached only when nothing threw, so a successful start always clears an earlier
            // failure message.
            fErrorMessage = ""; //$NON-NLS-1$
        } catch (Exception e) {
            // error starting process
            setErrorMessage( e.getMessage() );
            // Clears any process from an earlier call so waitAndRead reports ERROR for this failed
            // start.
            fProcess = null;
        }

        return fProcess;
    }

    /**
     * Waits for the command process, forwarding its output to the console
     * and the sniffer, and returns an int indicating if the command was
     * canceled while running.
     * <p>Note: when canceled, output not yet read is not processed</p>
     * 
     * @param console Console to received messages
     * @param sniffer receives every output line
     * @param project the project being built
     * @param monitor progress monitor for cancel state
     * @return OK, CANCELED, or ERROR if no process was started
     */
    public int waitAndRead( IWRConsole console, IWRBuildOutputSniffer sniffer, IProject project,
            IProgressMonitor monitor ) {
        // The command line is printed even when no process was started, so the console shows what
        // failed to launch.
        printCommandLine( fCommandArgs, fWorkingDir, console );

        if( fProcess == null ) {
            return ERROR;
        }

        WRBuildProcess bldProcess = new WRBuildProcess( fProcess );
        bldProcess.runNonBlocking();

        WRBuildProcess.BuildOutputLine line = null;

        // Polls instead of blocking so that cancellation is noticed within about one DELAY of 50
        // ms while output is quiet.
        while( !monitor.isCanceled() && bldProcess.isAlive() ) {
            line = bldProcess.getLine();

            if( line != null ) {
                String lineText = line.getLine();

                // Check for tag parsing information 
                int idx = -1;
                // For a line such as "x Done: foo.o" the sub task becomes " foo.o", the text after
                // the tag including any leading space.
                if( ( idx = lineText.indexOf( DONE_TAG ) ) != -1 ) {
                    monitor.subTask( lineText.substring( idx + DONE_TAG.length() ) );
                    monitor.worked( 1 );
                } else if( lineText.startsWith( BUILDING_TAG ) ) {
                    monitor.subTask( lineText );
                    monitor.worked( 1 );
                }

                //This sections sorts out our error/output messages
                if( line.getLineType() == WRBuildProcess.STDOUT ) {
                    console.appendOutputLine( lineText );
                } else if( line.getLineType() == WRBuildProcess.STDERR ) {
                    console.appendErrorLine( lineText );
                }
                sniffer.processLine( lineText );

            }
            else // Nothing has been returned. Sleep until more data arrives.
            {
                try {
                    Thread.sleep( DELAY );
                } catch (InterruptedException e) {
                    // Don't care if we wake up early.
                }
            }
        }

        // The readers may have queued lines after the last poll, so the queue is drained once more
        // after they stop.
        int state = WRBuildLauncher.OK;

        // Process the remaining output unless the monitor was canceled
        while( !monitor.isCanceled() && ( ( line = bldProcess.getLine() ) != null ) ) {
            String lineText = line.getLine();

            //This sections sorts out our error/output messages
            if( line.getLineType() == WRBuildProcess.STDOUT ) {
                console.appendOutputLine( lineText );
            } else if( line.getLineType() == WRBuildProcess.STDERR ) {
                console.appendErrorLine( lineText );
            }
            sniffer.processLine( lineText );
        }

        // If we have been canceled we need to stop the process
        if( monitor.isCanceled() ) {
            // Terminating stops the readers and destroys the process before waiting, so the
            // waitFor below does not hang on a canceled build.
            bldProcess.terminate();
            state = WRBuildLauncher.CANCELED;
        }

        /**
         * Try to make sure we don't return before the process is done executing.
         */
        try {
            // Reader threads ending does not prove the process has exited, so this waits for the
            // exit before returning.
            fProcess.waitFor();
        } catch (InterruptedException e) {
            // Should have finished be now.
        }

        return state;
    }

    //Dump the command line information to the console
    protected void printCommandLine( String[] commandArgs, String workingDir, IWRConsole console ) {
        if( console != null ) {
            StringBuffer buf = new StringBuffer();
            // The platform line appears only after execute has set a platform.
            if( fPlatform != null ) {
                console.appendOutputLine( "Platform: " + fPlatform.getLabel() ); //$NON-NLS-1$                
            }
            buf.append( "Command:" ); //$NON-NLS-1$

            for( int i = 0; i < commandArgs.length; i++ ) {
                String cmd = commandArgs[i];
                // Add quotes around command args that contain spaces.
                if( cmd.indexOf( ' ' ) == -1 ) {
                    buf.append( " " ).append( cmd ); //$NON-NLS-1$
                } else {
                    buf.append( " \"" ).append( cmd ).append( '"' ); //$NON-NLS-1$
                }
            }

            console.appendOutputLine( buf.toString() );
            console.appendOutputLine( "Working Directory: " + workingDir ); //$NON-NLS-1$
        }
    }

    /**
     * This method checks the array that is used to start the buildProces and
     * throws a NullPointerException if one of the elements is null.
     * @param args, the array with all the arguments that will be used to start
     *               the buildProcess
     */
    private void checkBuildArguments( String[] args )
            throws NullPointerException {
        for( int i = 0; i < args.length; i++ ) {
            if( args[i] == null ) {
                throw new NullPointerException( "One of the arguments for the BuildProcess was null!" ); //$NON-NLS-1$
            }
        }
    }

    /**
     * This method checks that the working directory really exists. If it
     * doesn't an Exception is thrown.
     * @param file, the working directory of the build process
     */
    private void checkWorkingDirectory( File file )
            throws IOException {
        if( !file.exists() ) {
            throw new IOException( "The Working Directory of the BuildProcess doesn't exist!" ); //$NON-NLS-1$
        }
    }
}
