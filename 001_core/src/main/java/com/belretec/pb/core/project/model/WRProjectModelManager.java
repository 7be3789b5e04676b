/*
 * Keeps one shared manager that listens for workspace POST_CHANGE events and passes each one on,
 * as a WRElementChangedEvent, to four synchronized listener lists in a fixed order, with
 * WRProjectAttributesManager and a delta processor in the middle. A fifth list hears only
 * sub-project notices, and fWRElementChangedListeners also hears permission notices. startup
 * registers the listener and touches the attribute manager of every workspace project. shutdown
 * unregisters it, clears the post-change lists and, if a save during shutdown asked for it,
 * refreshes and saves the workspace. The save methods hand containers to WRElementSaveManager and
 * report progress through an optional WRModelOperation.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.project.IWRElementChangedListener;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.pb.core.api.project.WRProjectStructureManager;
import com.belretec.pb.core.api.project.WRResourceTreeManager;
import com.belretec.pb.core.nls.Messages;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Package-private; callers reach the shared instance through getInstance, which the holder class
 * builds with the protected constructor.
 */
class WRProjectModelManager implements IResourceChangeListener {

    /**
     * Receives each POST_CHANGE delta after both pre lists and the attributes listener, and before
     * both post lists.
     */
    protected WRDeltaProcessor                  fDeltaProcessor                      = new WRDeltaProcessor();

    /**
     * Lets startup and shutdown each act only once per cycle; shutdown resets it so a later
     * startup runs again.
     */
    private boolean                             fStartupDone                         = false;

    /**
     * Set only by runOperation around save operations and read through getIgnoreNotificatons.
     */
    private boolean                             fIgnoreNotifications                 = false;

    protected WRResourceChangeContextHolder     fChangeHolder                        = new WRResourceChangeContextHolder();

    /**
     * Set by saveWRMembers only while fIsShutdown is true, then used and cleared by shutdown.
     */
    private boolean                             fNeedsRefresh                        = false;

    /**
     * True only inside shutdown's body; saveWRMembers checks it before asking for the final
     * refresh.
     */
    private boolean                             fIsShutdown                          = false;

    /**
     * Post-change listeners, notified last for each event; the synchronized wrapper is locked by
     * notifyListeners while it copies the list.
     */
    protected List<IWRElementChangedListener>   fWRElementChangedListeners           = Collections
                                                                                             .synchronizedList(new ArrayList<IWRElementChangedListener>());

    /**
     * Notified right after the delta processor and before fWRElementChangedListeners.
     */
    protected List<IWRElementChangedListener>   fFirstOrderWRElementChangedListeners = Collections
                                                                                             .synchronizedList(new ArrayList<IWRElementChangedListener>());

    /**
     * Notified after the first-order pre listeners and before the attributes listener and delta
     * processor.
     */
    protected List<IWRElementChangedListener>   fPreWRElementChangedListeners        = Collections
                                                                                             .synchronizedList(new ArrayList<IWRElementChangedListener>());

    /**
     * Notified first for every workspace event.
     */
    protected List<IWRElementChangedListener>   fFirstOrderPreWRElementChangedListeners = Collections
                                                                                       .synchronizedList(new ArrayList<IWRElementChangedListener>());

    /**
     * Reached only through postSubProjectsChanged; resourceChanged never notifies this list.
     */
    protected List<IWRElementChangedListener>   fSubProjectsChangedListeners         = Collections
                                                                                             .synchronizedList(new ArrayList<IWRElementChangedListener>());

    protected WRProjectModelManager() {
        super();
    }

    /**
     * Holder idiom: the JVM creates the instance once, thread-safely, when getInstance first loads
     * this class.
     */
    private static class LazyWRProjectModelManager {
        public static WRProjectModelManager fInstance = new WRProjectModelManager();
    }

    protected static WRProjectModelManager getInstance() {
        WRProjectModelManager pm = LazyWRProjectModelManager.fInstance;
        // On a null read the error is logged with a dump of every thread's stack, and null is
        // still returned.
        if (pm == null) {
            CorePBPlugin.getDefault().logError("Error accessing project model factory (fInstance == null)",
                    new WRProjectModelManager.FullStacktraceThrowable(getFullStackDump()));
        }
        return pm;
    }

    /**
     * For each thread in the map, writes its toString and then one "\tat frame" line per stack
     * frame, in the map's iteration order.
     */
    private static final String getFullStackDump() {
        StringBuffer buf = new StringBuffer();
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        for (final Map.Entry<Thread, StackTraceElement[]> th : map.entrySet()) {
            buf.append(th.getKey().toString());
            buf.append("\n");
            for (final StackTraceElement element : th.getValue()) {
                buf.append("\tat ");
                buf.append(element.toString());
                buf.append("\n");
            }
        }
        return buf.toString();
    }

    protected void startup() {
        if (!fStartupDone) {
            // Registers the shared instance for POST_CHANGE only, so resourceChanged sees no other
            // event types.
            ResourcesPlugin.getWorkspace().addResourceChangeListener(WRProjectModelManager.getInstance(),
                    IResourceChangeEvent.POST_CHANGE);
            // A null operation means no progress is reported.
            initWRMembers(null);
            fStartupDone = true;
        }
    }

    protected void shutdown() {
        if (fStartupDone) {
            fIsShutdown = true;
            // Only the two post-change lists are cleared; the pre lists and the sub-projects list
            // keep their listeners.
            fFirstOrderWRElementChangedListeners.clear();
            fWRElementChangedListeners.clear();

            ResourcesPlugin.getWorkspace().removeResourceChangeListener(WRProjectModelManager.getInstance());
            if (fNeedsRefresh) {
                try {
                    // Refreshes the whole tree at infinite depth, then does a full workspace save;
                    // a CoreException is logged, not rethrown.
                    ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE,
                            new NullProgressMonitor());
                    ResourcesPlugin.getWorkspace().save(true, new NullProgressMonitor());
                } catch (CoreException e) {
                    CorePBPlugin.getDefault().logError("shutdown: ", e);
                }
            }
            // Clearing all three flags lets a later startup begin from a clean state.
            fStartupDone = false;
            fIsShutdown = false;
            fNeedsRefresh = false;
        }
    }

    public void resourceChanged(IResourceChangeEvent event) {
        // Events from sources other than the workspace are ignored.
        if (event.getSource() instanceof IWorkspace) {
            IResourceDelta delta = event.getDelta();
            // A null delta means nothing changed, so no listener is called.
            if (event.getType() == IResourceChangeEvent.POST_CHANGE && delta != null) {
                try {
                    // The same event object goes to all four lists.
                    WRElementChangedEvent wrevent = new WRElementChangedEvent(delta);

                    // pre-change listeners are notified first
                    notifyListeners(fFirstOrderPreWRElementChangedListeners, wrevent);
                    notifyListeners(fPreWRElementChangedListeners, wrevent);

                    // notify the rest of interested
                    WRProjectAttributesManager.fListener.resourceChanged(delta);
                    fDeltaProcessor.resourceChanged(delta);

                    notifyListeners(fFirstOrderWRElementChangedListeners, wrevent);
                    notifyListeners(fWRElementChangedListeners, wrevent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the list under its lock and calls listeners outside it. A listener can then add or
     * remove listeners during the callback without a ConcurrentModificationException, and the
     * change applies from the next event.
     */
    private void notifyListeners(List<IWRElementChangedListener> toNotifyList, WRElementChangedEvent wrevent) {
        List<IWRElementChangedListener> listeners = null;
        synchronized (toNotifyList) {
            listeners = new ArrayList<IWRElementChangedListener>(toNotifyList.size());
            listeners.addAll(toNotifyList);
        }
        for (int i = 0; i < listeners.size(); i++) {
            IWRElementChangedListener listener = listeners.get(i);
            // An exception from one listener stops the rest of this list and goes up to the
            // caller.
            listener.elementChanged(wrevent);
        }
    }

    /**
     * Builds the event from a single resource rather than a delta, marked as a sub-projects
     * change, for the sub-projects list only.
     */
    protected void postSubProjectsChanged(IResource resource) {
        WRElementChangedEvent wrevent = new WRElementChangedEvent(resource);
        wrevent.setSubProjectsChanged(true);
        notifyListeners(fSubProjectsChangedListeners, wrevent);
    }

    protected void postPermissionsChanged(IResource resource) {
        WRElementChangedEvent wrevent = new WRElementChangedEvent(resource);
        wrevent.setPermissionsChanged(true);
        // Only the plain post-change list hears permission changes; the first-order and pre lists
        // do not.
        notifyListeners(fWRElementChangedListeners, wrevent);
    }

    protected void initWRMembers(WRModelOperation operation) {
        long curr = System.currentTimeMillis();
        // getProjects returns every project in the workspace root, open or closed.
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < projects.length; i++) {
            IProject p = projects[i];
            // Called for its side effect of creating or fetching each project's manager; the
            // result is dropped.
            WRProjectAttributesManager.getInstance(p);
            if (operation != null)
                operation.worked(1);
        }
        long now = System.currentTimeMillis();
        long dur = (now - curr);
        // For example, 3 projects taking 12 ms trace "initWRMembers:12 elements=3".
        CorePBPlugin.getDefault().traceTiming("initWRMembers:" + dur + " elements=" + projects.length);
    }

    protected void saveWRMember(WRModelOperation operation, IContainer res, boolean post, Object computationContext)
            throws CoreException {

        // The task has one unit, matching the single worked(1) below.
        if (operation != null)
            operation.beginTask(Messages.WRSaveModelOperation_Save, 1);
        // If this throws, worked and done are not called on the operation.
        WRElementSaveManager.saveResource(res, post, computationContext);
        if (operation != null) {
            operation.worked(1);
            operation.done();
        }
    }

    protected void saveWRMembers(WRModelOperation operation, boolean post, Object computationContext)
            throws CoreException {

        // The total is the project count, one unit per project saved.
        if (operation != null)
            operation.beginTask(Messages.WRSaveModelOperation_Save_All, WRProjectStructureManager.getInstance()
                    .getAllProjects().size());

        boolean sendPost = false;
        for (Iterator<IProject> values = WRProjectStructureManager.getInstance().getAllProjects().iterator(); values
                .hasNext();) {
            boolean saved = false;
            IProject r = values.next();
            String rType = WRProjectPropertyManager.getInstance().getProjectType(r);
            // Projects with a null or empty type are skipped and do not call worked, so progress
            // may stop short of the total.
            if (rType != null && rType.length() != 0) {
                // The project itself is saved first, then each subfolder the tree manager returns.
                WRElementSaveManager.saveResource(r, post, computationContext);

                // Get and save subfolders
                List<IFolder> allSubfolders = WRResourceTreeManager.getInstance().getAllSubFolders(r);
                for (int iFolder = 0; iFolder < allSubfolders.size(); iFolder++) {
                    IFolder folder = allSubfolders.get(iFolder);
                    WRElementSaveManager.saveResource(folder, post, computationContext);
                }
                if (sendPost == false && saved == true) {
                    sendPost = true;
                }
                if (operation != null) {
                    // Cancellation is checked only after a project and its subfolders are saved,
                    // so a project in progress always finishes.
                    if (operation.isCanceled()) {
                        break;
                    }
                    operation.worked(1);
                }
            }
        }
        if (operation != null) {
            operation.done();
        }

        // Outside shutdown no refresh is requested here.
        if (fIsShutdown && sendPost) {
            // there are changes to save !
            fNeedsRefresh = true;
        }

    }

    protected void addFirstOrderElementChangedListener(IWRElementChangedListener listener) {

        // indexOf compares with equals, so a listener already in the list is not added again.
        if (fFirstOrderWRElementChangedListeners.indexOf(listener) < 0) {
            fFirstOrderWRElementChangedListeners.add(listener);
        }
    }

    protected void removeFirstOrderElementChangedListener(IWRElementChangedListener listener) {

        // Removing a listener that is not in the list does nothing.
        int i = fFirstOrderWRElementChangedListeners.indexOf(listener);
        if (i != -1) {
            fFirstOrderWRElementChangedListeners.remove(i);
        }
    }

    /**
     * Same add-once rule as the first-order list, for the plain post-change list.
     */
    protected void addElementChangedListener(IWRElementChangedListener listener) {

        if (fWRElementChangedListeners.indexOf(listener) < 0) {
            fWRElementChangedListeners.add(listener);
        }
    }

    protected void removeElementChangedListener(IWRElementChangedListener listener) {

        int i = fWRElementChangedListeners.indexOf(listener);
        if (i != -1) {
            fWRElementChangedListeners.remove(i);
        }
    }

    /**
     * Same add-once rule, for listeners notified before the delta processor.
     */
    protected void addPreElementChangedListener(IWRElementChangedListener listener) {

        if (fPreWRElementChangedListeners.indexOf(listener) < 0) {
            fPreWRElementChangedListeners.add(listener);
        }
    }

    protected void removePreElementChangedListener(IWRElementChangedListener listener) {

        int i = fPreWRElementChangedListeners.indexOf(listener);
        if (i != -1) {
            fPreWRElementChangedListeners.remove(i);
        }
    }

    /**
     * Same add-once rule, for the very first list notified.
     */
    protected void addFirstOrderPreElementChangedListener(IWRElementChangedListener listener) {

        if (fFirstOrderPreWRElementChangedListeners.indexOf(listener) < 0) {
            fFirstOrderPreWRElementChangedListeners.add(listener);
        }
    }

    protected void removeFirstOrderPreElementChangedListener(IWRElementChangedListener listener) {

        int i = fFirstOrderPreWRElementChangedListeners.indexOf(listener);
        if (i != -1) {
            fFirstOrderPreWRElementChangedListeners.remove(i);
        }
    }
    
    /**
     * Same add-once rule, for the list used only by postSubProjectsChanged.
     */
    protected void addSubProjectsChangedListener(IWRElementChangedListener listener) {

        if (fSubProjectsChangedListeners.indexOf(listener) < 0) {
            fSubProjectsChangedListeners.add(listener);
        }
    }

    protected void removeSubProjectsChangedListener(IWRElementChangedListener listener) {

        int i = fSubProjectsChangedListeners.indexOf(listener);
        if (i != -1) {
            fSubProjectsChangedListeners.remove(i);
        }
    }    

    /**
     * Notifications are ignored only for save operations, for as long as the workspace operation
     * runs. The flag is reset even if run throws.
     */
    protected void runOperation(WRModelOperation operation, IProgressMonitor monitor) throws CoreException {
        // The instanceof test is repeated in finally, so operations that are not saves never
        // change the flag.
        if (operation instanceof WRSaveModelOperation) {
            setIgnoreNotifications(true);
        }
        try {
            // Workspace.run batches resource changes, so listeners get one combined delta when the
            // outermost run ends.
            ResourcesPlugin.getWorkspace().run(operation, monitor);
        } finally {
            if (operation instanceof WRSaveModelOperation) {
                setIgnoreNotifications(false);
            }
        }
    }

    protected WRResourceChangeContextHolder getChangeHolder() {
        return fChangeHolder;
    }

    /**
     * The spelling of this getter is what callers use.
     */
    protected boolean getIgnoreNotificatons() {
        return fIgnoreNotifications;
    }

    private void setIgnoreNotifications(boolean val) {
        fIgnoreNotifications = val;
    }
    
    /**
     * Carries a dump of every thread's stack into the log in place of this throwable's own trace;
     * its message is empty.
     */
    static class FullStacktraceThrowable extends Throwable {

        private static final long serialVersionUID = -3042686055658047285L;

        private String fullStackDump;

        FullStacktraceThrowable(String fullStackDump) {
            super("");
            this.fullStackDump = fullStackDump;
        }

        @Override
        public void printStackTrace(PrintStream s) {
            // Locks the stream so the dump is not interleaved with other writers that lock the
            // same PrintStream.
            synchronized (s) {
                s.println(fullStackDump);
            }
        }
    }

}
