/*
 * Subclass whose overrides make the XML conversion and attribute-table access of WRAttributesStore
 * public, each passing straight to the superclass so tests see its behaviour unchanged.
 */
package com.belretec.pb.core.project.model;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * Exposes protected members of WRAttributesStore for testing.
 *  
 */
public class TestWrapperWRAttributesStore extends WRAttributesStore
{
	@Override
	public Element getAsElement(Document doc) {
		return super.getAsElement(doc);
	}

	@Override
	public void initializeFromXML(Node root) throws CoreException {
		super.initializeFromXML(root);
	}

	/**
	 * This is the store's live synchronized table, not a copy, so a test that edits it changes the
	 * store.
	 */
	@Override
	public Map<String, Object> getAttributeTable() {
		return super.getAttributeTable();
	}
	
	
}
