/*
 * Answers the readOnlyContent expression property. A file counts as read-only by its own flag. A
 * folder counts only when every direct child file is read-only and every subfolder passes the same
 * test recursively. Folder results are held in one lazily created shared cache. A system job
 * clears that cache one second after the most recent folder lookup.
 */
package com.belretec.pb.ui.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ResourcePropertyTester extends PropertyTester {

	/**
	 * A single shared instance, thrown from the visitor to stop traversal at the first writable
	 * entry and caught in hasReadOnlyContent.
	 */
	protected static final RuntimeException WRITEABLE = new RuntimeException();

	private static final String READ_ONLY_CONTENT = "readOnlyContent"; //$NON-NLS-1$

	private static FolderCache sFolderCache;
	
	public static final class FolderCache {

		private Map<IFolder, Boolean> fCache = new HashMap<IFolder, Boolean>();

		private Job fClearCacheJob;
		
		FolderCache() {
			fClearCacheJob = new Job("Clear read only cache") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					onClearCache(monitor);
					return Status.OK_STATUS;
				}
			};
			fClearCacheJob.setSystem(true);
		}
		
		/**
		 * If the job was cancelled by a new lookup, the cache is kept.
		 */
		protected synchronized void onClearCache(IProgressMonitor monitor) {
			if (!monitor.isCanceled()) {
				fCache.clear();
			}
		}

		public synchronized boolean hasReadOnlyContent(IFolder folder) {
			try {
				// Each lookup cancels the pending clear and the finally block reschedules it, so
				// the cache survives while lookups keep arriving.
				fClearCacheJob.cancel();

				Boolean val = fCache.get(folder);
				if (val != null) {
					return val;
				}
				// The provisional false makes a repeated request for this folder during its own
				// visit return at once instead of recursing. It also stays cached if the visit
				// fails.
				fCache.put(folder, false);
				folder.accept(new IResourceVisitor() {
					public boolean visit(IResource resource) throws CoreException {
						// DEPTH_ONE visits the folder itself first; returning true lets its direct
						// children be visited.
						if (resource == folder) {
							return true;
						} else if (resource instanceof IFolder) {
							// The recursive call re-enters this synchronized method on the same
							// thread, which Java's reentrant monitor allows.
							if (!hasReadOnlyContent((IFolder)resource)) {
								throw WRITEABLE;
							}
							return false;
						} else if (resource instanceof IFile) {
							if (!((IFile)resource).isReadOnly()) {
								throw WRITEABLE;
							}
							return false;
						} else {
							return false;
						}
					}
				}, IResource.DEPTH_ONE, IResource.NONE);
				fCache.put(folder, true);
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				fClearCacheJob.schedule(1000);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (property.equals(READ_ONLY_CONTENT)) {
			if (receiver instanceof IFile) {
				return ((IFile)receiver).isReadOnly();
			} else if (receiver instanceof IFolder) {
				return getFolderCache().hasReadOnlyContent((IFolder)receiver);
			}
		}
		return false;
	}

	private FolderCache getFolderCache() {
		// Class-level lock so concurrent testers create only one cache.
		synchronized (FolderCache.class) {
			if (sFolderCache == null) {
				sFolderCache = new FolderCache();
			}
			return sFolderCache;
		}
	}
}
