/*
 * Declares attributes spread over numbered levels, each an IWRAttributesStore, read by name across
 * levels or within one level.
 */
package com.belretec.pb.core.api.project;

public interface IWRLeveledAttributes {

	public IWRAttributesStore getAttributesOfLevel(int level);

	public int getNumberOfLevels();
	
	public int getLevelOfAttribute(String attributeName);

	public Object getAttribute(String name);
	
	public Object getAttribute(int level, String name);
	
	public boolean hasAttribute(String attributeName);
	
}
