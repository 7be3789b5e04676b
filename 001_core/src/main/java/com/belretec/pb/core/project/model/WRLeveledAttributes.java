package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.IWRLeveledAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a combined access to settings on several levels.
 * Settings are stored in instances of {@link IWRAttributesStore}.
 *
 */
public class WRLeveledAttributes implements IWRLeveledAttributes {

	// the list of objects on different levels (first high, last low level)
	private List<IWRAttributesStore> fLevelList = null;
	
	public WRLeveledAttributes(WRAttributesStore attributes) {
		// The public constructor starts with room for a single level because it adds at most one
		// store; a null store leaves the list empty, so every lookup then reports not found.
		fLevelList = Collections.synchronizedList(new ArrayList<IWRAttributesStore>(1));
		if (attributes != null)
			addAttributesOfLevel(attributes);
	}
	
	protected WRLeveledAttributes() {
		fLevelList = Collections.synchronizedList(new ArrayList<IWRAttributesStore>(3));
	}
	
	/**
	 * Returns the attributes store object that is associated with the given level.
	 * 
	 * @param level the level for which the attributes should be returned
	 * @return the attributes associated with the given level or <code>null</code> 
	 * 
	 */
	public IWRAttributesStore getAttributesOfLevel(int level) {
		// The list throws IndexOutOfBoundsException for a level outside 0 to getNumberOfLevels()-1
		// rather than returning null; null comes back only when a null store was placed at that
		// level.
		return fLevelList.get(level);
	}
	
	/**
	 * Sets the attributes store for the given level.
	 * 
	 * @param level the level for which the attributes should be set
	 * 
	 */
	protected void setAttributesOfLevel(int level, IWRAttributesStore attr) {
		fLevelList.set(level, attr);
	}
	
	/**
	 * Adds the given attributes store into the levels stack.
	 * 
	 */
	protected void addAttributesOfLevel(IWRAttributesStore attr) {
		fLevelList.add(attr);
	}
	
	/* (non-JavaDoc)
	 * Method declared in IWRLeveledAttributes.
	 */
	public int getNumberOfLevels() {
		return fLevelList.size();
	}
	
	/* (non-JavaDoc)
	 * Method declared in IWRLeveledAttributes.
	 */
	public int getLevelOfAttribute(String key) {
		// Levels are searched from index 0 upward, so the highest level holding the key wins; with
		// levels [A, B] and the key only in B, the result is 1.
		int level = 0;
		Iterator<IWRAttributesStore> iter = fLevelList.iterator();
		while (iter.hasNext()) {
			IWRAttributesStore attr = iter.next();
			if (attr.hasAttribute(key)) {
				return level;
			}
			level++;
		}
		// not found
		return -1;
	}
	
	/**
	 * Sets the attribute for the given level.
	 */
	protected void setAttribute(int level, String key, Object value) {
		IWRAttributesStore attr = getAttributesOfLevel(level);
		if (attr != null)
			attr.setAttribute(key, value);
	}

	/* (non-JavaDoc)
	 * Method declared in IWRAttributesStore.
	 */
	public Object getAttribute(String key) {
		// First match wins: a higher level that has the key hides every lower level, even when its
		// value is null, because the search stops there and returns that value.
		Iterator<IWRAttributesStore> iter = fLevelList.iterator();
		while (iter.hasNext()) {
			IWRAttributesStore attr = iter.next();
			if (attr.hasAttribute(key)) {
				return attr.getAttribute(key);
			}
		}
		return null;
	}

	/* (non-JavaDoc)
	 * Method declared in IWRAttributesStore.
	 */
	public Object getAttribute(int level, String key) {
		IWRAttributesStore attr = getAttributesOfLevel(level);
		if (attr != null) {
			return attr.getAttribute(key);
		}
		return null;
	}
	
	/**
	 * @return true if a non-null value is found for the attribute key
	 */
	public boolean hasAttribute(String key) {
		// A key present with a null value counts as absent here, yet getLevelOfAttribute still
		// reports its level.
		if (getAttribute(key) != null) {
			return true;
		}
		else
			return false;
	}
	
}
