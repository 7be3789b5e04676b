/*
 * Declares a string-keyed attribute store. It has raw get and set access, typed getters that fall
 * back to a default supplied by the caller, key iteration, copying, clearing, and conversion to
 * and from an XML string.
 */
package com.belretec.pb.core.api.project;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public interface IWRAttributesStore {

	public String getAttributesId();
	public IWRAttributesStore getCopy();

	public Iterator<String> keyIterator();

	public void setAttribute(String name, Object value);

	public Object getAttribute(String name);

	public boolean hasAttribute(String name);
	
	/**
	 * Each typed getter takes its own fallback value and also declares CoreException, so callers
	 * must handle that exception as well as supplying a default.
	 */
	public String getStringAttribute(String name, String defaultValue) throws CoreException;

	public int getIntAttribute(String name, int defaultValue) throws CoreException;

	public boolean getBooleanAttribute(String name, boolean defaultValue) throws CoreException;

	public List<?> getListAttribute(String name, List<?> defaultValue) throws CoreException;

	public Map<?, ?> getMapAttribute(String name, Map<?, ?> defaultValue) throws CoreException;

	public boolean isEmpty();

	public void clear();

	public void readFromXML(String xml) throws CoreException;

	public String getAsXML();

}
