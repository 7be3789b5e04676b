/* Stand-in for the vendor's runtime plug-in's ProcessMonitor: waits for a process while collecting its output. */
package com.belretec.runtime.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Waits for external processes.
 */
public class ProcessMonitor {

	/**
	 * Receiver of process events.
	 */
	public interface ICallback {
	}

	private ProcessMonitor() {
	}

	/**
	 * Waits for a process to end while collecting its standard output and error output into the
	 * buffer. When the monitor is canceled the process is destroyed.
	 *
	 * @param process the started process
	 * @param monitor the monitor checked for cancellation, or null
	 * @param output the buffer that receives the output
	 * @return the exit value of the process
	 */
	public static int monitorProcess(Process process, IProgressMonitor monitor, StringBuffer output) {
		Thread out = collect(process.getInputStream(), output);
		Thread err = collect(process.getErrorStream(), output);
		try {
			while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
				if (monitor != null && monitor.isCanceled()) {
					process.destroy();
				}
			}
			out.join();
			err.join();
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
		}
		return process.isAlive() ? -1 : process.exitValue();
	}

	private static Thread collect(InputStream stream, StringBuffer output) {
		Thread thread = new Thread("ProcessMonitor output reader") { //$NON-NLS-1$
			@Override
			public void run() {
				char[] buffer = new char[4096];
				try (Reader reader = new InputStreamReader(stream)) {
					int count;
					while ((count = reader.read(buffer)) != -1) {
						output.append(buffer, 0, count);
					}
				} catch (IOException e) {
					// the process ended or was destroyed
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
