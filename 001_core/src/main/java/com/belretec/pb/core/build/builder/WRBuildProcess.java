/*
 * Wraps a started Process and drains its standard output and standard error on two daemon reader
 * threads, each adding type-tagged lines to one shared list that the caller polls with getLine.
 * appendLine and getLine both synchronize on the instance, so the reader threads and the polling
 * thread never touch the list at once. runNonBlocking must run first, because isAlive, terminate
 * and runBlocking use the reader threads it creates. Lines come out in arrival order; how the two
 * streams interleave depends on thread scheduling.
 */
package com.belretec.pb.core.build.builder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the output and error streams of a build process into a queue of lines.
 */

public class WRBuildProcess {
	
	public static final int STDOUT = 0;
	public static final int STDERR = 1;
	
	/**
	 * Shared by all instances and used only to number thread group names, giving WRBuilder0,
	 * WRBuilder1 and so on.
	 */
	private static int fCounter = 0;
	
	private Process fProcess;
	private ReaderThread fOutputReader=null;
	private ReaderThread fErrorReader=null;
	private ThreadGroup fGroup;
	private ArrayList<BuildOutputLine> fLines;
	
	protected static class ReaderThread extends Thread
	{
		private WRBuildProcess fParentProcess;
		private int    fType;
		private InputStream fInputStream;
		private boolean fFinished = false;
		/**
		 * Volatile so that a terminate call from another thread is seen by the run loop; the flag
		 * is only checked between readLine calls.
		 */
		private volatile boolean fTerminated = false;
		
		public ReaderThread(WRBuildProcess  process, int type,
				ThreadGroup group, String name, InputStream in)
		{
			super (group,name);
			 fParentProcess = process;
	         fType = type;
	         fInputStream = in;
	         setDaemon (true);
		}
		
		public void terminate()
		{
			fTerminated = true;
		}
		
		@Override
		public void run ()
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader (fInputStream));
            try
            {
            	String line;
            	
            	// The loop ends when the stream closes, when terminate was called, or when
            	// readLine throws.
            	while(!fTerminated && 
            			((line = reader.readLine()) != null))
            	{
            		fParentProcess.appendLine(fType,line);

            	}
            }
            catch(IOException e){
            	return;
            }
            finally
            {
            	try
            	{
            		reader.close();
            	}
            	catch(IOException e){}
            	// Runs from the finally block, so waitFor is released even when reading ended with
            	// an IOException.
            	complete();
            }
		}
		
		public synchronized boolean finished ()
		 {
			 return fFinished;
		 }
		 
		 public synchronized void waitFor()
		 {
			 // Loops on the flag so that a spurious wakeup or an interrupt does not end the wait
			 // early.
			 while(!fFinished)
			 {
				try{
					wait();
				}
				catch(InterruptedException e)
				{}
			 }
		 }
		 
		 public synchronized void complete ()
		 {
			 fFinished = true;
			 notifyAll();
		 }
		 
	}
	
	protected static class BuildOutputLine
	{
		private int fLineType;
		private String fLine;
		
		public BuildOutputLine(int type, String line)
		{
			fLineType = type;
			fLine = line;
		}
		
		public String getLine()
		{
			return fLine;
		}
		
		public int getLineType()
		{
			return fLineType;
		}
	}
	
	public WRBuildProcess(Process process)
	{
		fProcess = process;
		fLines = new ArrayList<BuildOutputLine>();
	}
	
	private static int incrementCounter()
	{
		return fCounter ++;
	}
	
	public void runNonBlocking()
	{
		fGroup = new ThreadGroup("WRBuilder"+incrementCounter()); //$NON-NLS-1$
		
		// Process.getInputStream is the child's standard output, which is why it feeds the STDOUT
		// reader.
		InputStream stdin = fProcess.getInputStream();
		InputStream stderr = fProcess.getErrorStream();
		
		fOutputReader = new ReaderThread(this,STDOUT,fGroup,"OutputReader",stdin);
		fErrorReader = new ReaderThread(this,STDERR,fGroup,"ErrorReader",stderr);
		fOutputReader.start();
		fErrorReader.start();
	}
	
	public void runBlocking()
	{
		runNonBlocking();
		
		boolean finished = false;
		
		while(!finished)
		{
			try
			{
				fProcess.waitFor();
			}catch(InterruptedException e){}
			
			try
			{
				// exitValue throws IllegalThreadStateException while the process is still running,
				// so the loop repeats until the exit is confirmed.
				fProcess.exitValue();
				finished = true;
			}catch(IllegalThreadStateException e){}
		}
		
		// Waiting for both readers makes sure every output line is queued before the references
		// are cleared.
		if(!fOutputReader.finished())
		{
			fOutputReader.waitFor();
		}
		
		if(!fErrorReader.finished())
		{
			fErrorReader.waitFor();
		}
		
		fProcess = null;
		fOutputReader = null;
		fErrorReader = null;
	}
	
	public boolean isAlive()
	{
		// The process counts as alive as long as one of the reader
		// threads is still reading its output.
		if(fProcess != null)
		{
			// Alive while either reader runs, even after the process itself has exited; once both
			// end, the references are dropped, so later calls return false at once.
			if(fOutputReader.isAlive() || fErrorReader.isAlive())
			{
				return true;
			}
			else 
			{
				fProcess = null;
				fOutputReader = null;
				fErrorReader = null;
			}
		}
		
		return false;
	}
	
	public void terminate()
	{
		if(fProcess != null)
		{
			// Readers only stop between lines; destroying the process closes its streams so a
			// blocked readLine returns. Clearing fProcess makes isAlive report false afterwards.
			fOutputReader.terminate();
			fErrorReader.terminate();
		    fProcess.destroy();
			fProcess = null;
		}
		
	}
	
	protected synchronized void appendLine(int type, String line)
	{
		fLines.add(new BuildOutputLine(type,line));
	}
	
	public synchronized BuildOutputLine getLine()
	{
		// Removes from the front, so lines are returned first in, first out; null only means the
		// queue is empty right now, not that the process ended.
		if(fLines.size() > 0)
			return fLines.remove(0);
		else
			return null;
	}
}
