/*
 * Subclass of WRLeveledAttributes whose overrides each pass straight to the superclass, declared
 * public so tests can add, read and set attributes by level.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.api.project.IWRAttributesStore;

/**
 * 
 * Exposes members of WRLeveledAttributes for testing.
 *  
 */
public class TestWrapperWRLeveledAttributes extends WRLeveledAttributes
{
	@Override
	public void addAttributesOfLevel(IWRAttributesStore attr) {
		super.addAttributesOfLevel(attr);
	}
	
	@Override
	public Object getAttribute(int level, String key) {
		return super.getAttribute(level, key);
	}
	
	@Override
	public void setAttribute(int level, String key, Object attr) {
		super.setAttribute(level, key, attr);
	}

	/**
	 * Replaces the store at a given level, whereas addAttributesOfLevel takes no level argument.
	 */
	@Override
	public void setAttributesOfLevel(int level, IWRAttributesStore attr) {
		super.setAttributesOfLevel(level, attr);
	}
	
}
