package com.belretec.pb.core.build.model;

import com.belretec.pb.core.api.build.IWRBuildDataListener;
import com.belretec.pb.core.api.build.IWRBuildListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Build Notification Manager. This class is responsible for sending
 * WR build related change events to registered listeners.
 */
public class WRBuildNotificationManager
{
	/**
	 * The holder class defers creating the singleton until getInstance is first called; class
	 * initialisation makes that creation thread-safe.
	 */
	private static class LazyWRBuildNotificationManager
	{
		public static WRBuildNotificationManager fInstance = new WRBuildNotificationManager();
	}

	public static WRBuildNotificationManager getInstance()
	{
		return LazyWRBuildNotificationManager.fInstance;
	}

	protected List<IWRBuildListener>	fWRBuildListeners		= Collections.synchronizedList(new ArrayList<IWRBuildListener>());
	protected List<IWRBuildDataListener>	fWRBuildSpecListeners	= Collections.synchronizedList(new ArrayList<IWRBuildDataListener>());
	/**
	 * This flag is a plain field read without the list lock, so a change made on one thread may
	 * not be seen at once by another thread.
	 */
	private boolean	fbInProjectCreation = false;
		
	public void addBuildListener(IWRBuildListener listener){
		// The lookup and the add are two separate locked calls, so two threads adding the same
		// listener at once can still register it twice.
		if(fWRBuildListeners.indexOf(listener) < 0)
			fWRBuildListeners.add(listener);
	}

	public void removeBuildListener(IWRBuildListener listener){
		int i = fWRBuildListeners.indexOf(listener);
		if(i != -1){
			fWRBuildListeners.remove(i);
		}
	}
	
	public boolean preBuild(IProject project, boolean bFirstTimeBuilt, int kind){
		List<IWRBuildListener> listeners = null;
		// Listeners are copied under the list's own lock and called outside it, so a listener may
		// add or remove listeners during the callback without a ConcurrentModificationException or
		// deadlock.
		synchronized(fWRBuildListeners){
			listeners = new ArrayList<IWRBuildListener>(fWRBuildListeners.size());
			listeners.addAll(fWRBuildListeners);
		}
		boolean result = true;
		// The first listener that returns false vetoes the build: later listeners are not asked,
		// and false is returned. With no listeners the result is true.
		for(int i = 0; i < listeners.size() && result; i++){
			IWRBuildListener listener = listeners.get(i);
			result = listener.preBuild(project, bFirstTimeBuilt, kind);
		}
		
		return result;
	}
	
	/**
	 * Every listener is told, whether or not the build was cancelled or vetoed in preBuild.
	 */
	public void postBuild(IProject project, Map<IResource, Integer> errorCodeMap, boolean cancel, int kind){
		List<IWRBuildListener> listeners = null;
		synchronized(fWRBuildListeners){
			listeners = new ArrayList<IWRBuildListener>(fWRBuildListeners.size());
			listeners.addAll(fWRBuildListeners);
		}
		
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildListener listener = listeners.get(i);
			listener.postBuild(project, errorCodeMap, cancel, kind);
		}
	}
	
	public void addBuildDataListener(IWRBuildDataListener listener){
		if(fWRBuildSpecListeners.indexOf(listener) < 0)
			fWRBuildSpecListeners.add(listener);
	}

	public void removeBuildDataListener(IWRBuildDataListener listener){
		int i = fWRBuildSpecListeners.indexOf(listener);
		if(i != -1){
			fWRBuildSpecListeners.remove(i);
		}
	}

	/**
	 * This method tells the system that batched notifications about WR build data changes are about to start.
	 */
	public void batchNotificationStart(IProject project)
	{
		// While a project is being created every batch and change notification is dropped;
		// listeners get a single projectCreationFinished call from projectCreationEnd instead.
		if (fbInProjectCreation)
			return;
			
		List<IWRBuildDataListener>	listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}
		
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.batchNotificationStart(project);
		}
	}

	/**
	 * This method tells the system that batched notifications about WR build data changes are about to start.
	 */
	public void batchNotificationStartTemporary(IProject project)
	{
		if (fbInProjectCreation)
			return;
			
		List<IWRBuildDataListener> listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}
			
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.batchNotificationStartTemporary(project);
		}

	}

	/**
	 * This method tells the system that batched notifications about WR build data changes are about to start.
	 */
	public void batchNotificationStartSilent(IProject project)
	{
		if (fbInProjectCreation)
			return;

		List<IWRBuildDataListener> listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}
		
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.batchNotificationStartSilent(project);
		}
	}

	/**
	 * This method tells the system that batched notifications about WR build data changes have ended.
	 */
	public void batchNotificationEnd(IProject project)
	{
		if (fbInProjectCreation)
			return;
		
		List<IWRBuildDataListener> listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}
		
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.batchNotificationEnd(project);
		}
	}

	/**
	 * This method tells the system that we are about to create a new project.
	 */
	public void projectCreationStart()
	{
		// Calls do not nest: a single projectCreationEnd clears the flag, however many start calls
		// came before it.
		fbInProjectCreation = true;
	}

	/**
	 * This method tells the system that the current creation project has finished.
	 */
	public void projectCreationEnd(IProject project)
	{
		// The flag is cleared even when project is null, but then no listener is told that
		// creation finished.
		fbInProjectCreation = false;
		if (project != null)
		{
			List<IWRBuildDataListener> listeners = null;
			synchronized(fWRBuildSpecListeners){
				listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
				listeners.addAll(fWRBuildSpecListeners);
			}
			
			for(int i = 0; i < listeners.size(); i++){
				IWRBuildDataListener listener = listeners.get(i);
				listener.projectCreationFinished(project);
			}

		}
	}

	/**
	 * This method tells the system that a project was saved.
	 */
	public void projectSaved(IProject project)
	{
		// Saves are reported even during project creation, unlike the other notifications.
		if (project != null)
		{
			List<IWRBuildDataListener> listeners = null;
			synchronized(fWRBuildSpecListeners){
				listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
				listeners.addAll(fWRBuildSpecListeners);
			}
			
			Iterator<IWRBuildDataListener> it = listeners.iterator();
			while (it.hasNext())
			{
				IWRBuildDataListener listener = it.next();
				listener.projectSaved(project);
			}
		}
	}

	/**
	 * Called when the active build spec is changed.
	 * @param buildSpecName A <tt>String</tt> representing the new active build spec name.
	 */
	protected void activeBuildSpecChanged(IProject	project, String buildSpecName)
	{
		
		// Only the creation flag filters this call. A repeated call with the same name is passed
		// on again.
		if (fbInProjectCreation)
			return;
			
		List<IWRBuildDataListener> listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}
		
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.activeBuildSpecChanged(project, buildSpecName);
		}

	}

	/**
	 * Called when the active debug mode is changed.
	 * @param bInDebug WR debug is on (true) or off (false)
	 */
	protected void activeDebugModeChanged(IProject	project, boolean bInDebug)
	{
		
		if (fbInProjectCreation)
			return;
			
		List<IWRBuildDataListener> listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}

		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.activeDebugModeChanged(project, bInDebug);
		}
	}

	/**
	 * Called when the default build spec is changed.
	 * @param buildSpecName A <tt>String</tt> representing the new default build spec name.
	 */
	public void defaultBuildSpecChanged(IProject	project, String buildSpecName)
	{
		
		if (fbInProjectCreation)
			return;
			
		List<IWRBuildDataListener> listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}
		
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.defaultBuildSpecChanged(project, buildSpecName);
		}
	}

	/**
	 * Called when the default debug mode is changed.
	 * @param bInDebug True if WR debug mode is on, false otherwise.
	 */
	public void defaulDebugModeChanged(IProject project, boolean bInDebug)
	{
		
		if (fbInProjectCreation)
			return;
			
		List<IWRBuildDataListener>	listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}
		
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.defaultDebugModeChanged(project, bInDebug);
		}
	}

	/**
	 * Called when the build properties of a project are changed.
	 */
	public void buildPropertiesChanged(IProject project)
	{
		if (fbInProjectCreation)
			return;

		List<IWRBuildDataListener>	listeners = null;
		synchronized(fWRBuildSpecListeners){
			listeners = new ArrayList<IWRBuildDataListener>(fWRBuildSpecListeners.size());
			listeners.addAll(fWRBuildSpecListeners);
		}
		
		for(int i = 0; i < listeners.size(); i++){
			IWRBuildDataListener listener = listeners.get(i);
			listener.buildPropertiesChanged(project);
		}
	}
}
