package com.belretec.pb.core.project.model;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.project.IWRAttributesStore;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents a collection of build target attributes
 * <p> 
 * Attributes are used to store option values for build target elements in package 
 * <tt>com.belretec.pb.core</tt>.
 * </p>
 * 
 * @see com.belretec.pb.core.api.project.WRResourcePropertyManager
 *  
 */
public class WRAttributesStore implements IWRAttributesStore 
{

	///////////////////////////////////////////////////////////////////////////
	// Interface attributes
	///////////////////////////////////////////////////////////////////////////
	private Map<String, Object> fAttributes = null;

	///////////////////////////////////////////////////////////////////////////
	// Internal Fields
	///////////////////////////////////////////////////////////////////////////

	private String fAttributesId = null;

	/**
	 * Name of the root element; initializeFromXML compares against it ignoring case.
	 */
	public static final String WR_ATTRIBUTES_ID = "attributes"; //$NON-NLS-1$
	private static final String MAP_KEY = "key"; //$NON-NLS-1$
	private static final String MAP_VALUE = "value"; //$NON-NLS-1$
	private static final String STRING_ATTRIBUTE = "stringAttribute"; //$NON-NLS-1$
	private static final String INT_ATTRIBUTE = "intAttribute"; //$NON-NLS-1$
	private static final String BOOL_ATTRIBUTE = "booleanAttribute"; //$NON-NLS-1$
	private static final String LIST_ATTRIBUTE = "listAttribute"; //$NON-NLS-1$
	private static final String MAP_ATTRIBUTE = "mapAttribute"; //$NON-NLS-1$
	protected static final String FILES_TAG = "files"; //$NON-NLS-1$
	protected static final String FILE_TAG = "file"; //$NON-NLS-1$
	protected static final String FOLDERS_TAG = "folders"; //$NON-NLS-1$
	protected static final String FOLDER_TAG = "folder"; //$NON-NLS-1$
	protected static final String NAME_TAG = "name"; //$NON-NLS-1$

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////

	public WRAttributesStore()
	{
		// The no-arg store gets a fixed id.
		fAttributesId = "foo"; //$NON-NLS-1$
		// Every table is a synchronized LinkedHashMap, so single calls are thread-safe and keys
		// keep insertion order, which the XML output follows.
		setAttributeTable(Collections
				.synchronizedMap(new LinkedHashMap<String, Object>()));
	}

	/**
	 * Constructor accepting the attributes store's owning resource as
	 * an argument
	 * 
	 * @param resource
	 *            The owning resource
	 */
	public WRAttributesStore(IResource resource)
	{
		// The id is the owning resource's type string.
		fAttributesId = WRResourcePropertyManager.getTypeString(resource);
		setAttributeTable(Collections
				.synchronizedMap(new LinkedHashMap<String, Object>()));
	}

	/**
	 * 
	 * @param id the attributes store id
	 */
	public WRAttributesStore(String id)
	{
		fAttributesId = id;
		setAttributeTable(Collections
				.synchronizedMap(new LinkedHashMap<String, Object>()));
	}

	///////////////////////////////////////////////////////////////////////////
	// Access
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the attributes store id.
	 */
	public String getAttributesId()
	{
		return fAttributesId;
	}

	///////////////////////////////////////////////////////////////////////////
	//	 Accessors and mutators
	///////////////////////////////////////////////////////////////////////////

	/**
	 * @return Returns the attribute table.
	 */
	protected Map<String, Object> getAttributeTable() {
		return fAttributes;
	}

	/**
	 * @param attributeTable The attribute table to set.
	 */
	private void setAttributeTable(Map<String, Object> attributeTable) {
		fAttributes = attributeTable;
	}

	/**
	 * @see com.belretec.pb.core.api.project.IWRAttributesStore#keyIterator()
	 */
	public Iterator<String> keyIterator()
	{
		// This iterates the live synchronized map without holding its lock; concurrent changes can
		// throw ConcurrentModificationException.
		return getAttributeTable().keySet().iterator();
	}

	/**
	 * Set the attribute store map to the input map
	 * in effect replacing the current map's content
	 * with the parameter map's contents.
	 * 
	 * @param map	map to be used as the internal data structure
	 */
	protected void setAttributes(Map<String, Object> map)
	{
		// A null map resets the store to an empty table instead of failing.
		if (map == null) {
			setAttributeTable(Collections.synchronizedMap(new LinkedHashMap<String, Object>()));
			return;
		}
		Set<Map.Entry<String, Object>> entrySet = map.entrySet();
		// Entries are copied into a new synchronized map, so later changes to the caller's map
		// don't reach this store; the values themselves are shared.
		Map<String, Object> attributes = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
		Iterator<Entry<String, Object>> iter = entrySet.iterator();
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			attributes.put(entry.getKey(), entry.getValue());
		}					
		setAttributeTable(attributes);
		return;
	}

	/**
	 * Returns the string value associated with the 
	 * specified key in this attributes store.
	 * 
	 * The value returned should consequently be
	 * of type String. If the key does not exist then,
	 * the specified default value is returned.
	 * An exception occurs if the value type is not
	 * compatible with the expected type.
	 * 
	 * @param key			key to look up the value in 
	 * 					the attributes store
	 * @param defaultValue	default value to return in the 
	 * 					absence of an attribute 
	 * 					association for the specified
	 * 					key.
	 */
	public String getStringAttribute(String key, String defaultValue) throws CoreException
	{
		// A stored value of the wrong type throws CoreException rather than falling back to the
		// default; only an absent key returns defaultValue.
		Object attr = getAttributeTable().get(key);
		if (attr != null) {
			if (attr instanceof String)
				return (String)attr;
			else 
				throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, "value is not of type String", null));
		}
		
		return defaultValue;
	}

	/**
	 * Returns the integer value associated with the 
	 * specified key in this attributes store.
	 * 
	 * The value returned should consequently be
	 * of type Integer. If the key does not exist then,
	 * the specified default value is returned.
	 * An exception occurs if the value type is not
	 * compatible with the expected type.
	 * 
	 * @param key			key to look up the value in 
	 * 					the attributes store
	 * @param defaultValue	default value to return in the 
	 * 					absence of an attribute 
	 * 					association for the specified
	 * 					key.
	 */
	public int getIntAttribute(String key, int defaultValue) throws CoreException
	{
		Object attr = getAttributeTable().get(key);
		if (attr != null) {
			if (attr instanceof Integer)
				return ((Integer)attr).intValue();
			else 
				throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, "value is not of type Integer" + key, null));
		}
		
		return defaultValue;
	}

	/**
	 * Returns the boolean value associated with the 
	 * specified key in this attributes store.
	 * 
	 * The value returned should consequently be
	 * of type Boolean. If the key does not exist then,
	 * the specified default value is returned.
	 * An exception occurs if the value type is not
	 * compatible with the expected type.
	 * 
	 * @param key			key to look up the value in 
	 * 					the attributes store
	 * @param defaultValue	default value to return in the 
	 * 					absence of an attribute 
	 * 					association for the specified
	 * 					key.
	 */
	public boolean getBooleanAttribute(String key, boolean defaultValue) throws CoreException
	{
		Object attr = getAttributeTable().get(key);
		if (attr != null) {
			if (attr instanceof Boolean)
				return ((Boolean)attr).booleanValue();
			else 
				throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, "value is not of type Boolean", null));
		}
		
		return defaultValue;
	}

	/**
	 * Returns the list value associated with the 
	 * specified key in this attributes store.
	 * 
	 * The value returned should consequently be
	 * a list containing values of type String,
	 * Integer, boolean, List, Map exclusively and
	 * recursively consistent with its assignment in
	 * this api.
	 * 
	 * If the key does not exist then,
	 * the specified default value is returned.
	 * An exception occurs if the value type is not
	 * compatible with the expected type.
	 * 
	 * @param key			key to look up the value in 
	 * 					the attributes store
	 * @param defaultValue	default value to return in the 
	 * 					absence of an attribute 
	 * 					association for the specified
	 * 					key.
	 */
	public List<?> getListAttribute(String key, List<?> defaultValue) throws CoreException
	{
		Object attr = getAttributeTable().get(key);
		if (attr != null) {
			// The returned list is the stored instance itself, so changes to it change this store.
			if (attr instanceof List)
				return (List<?>)attr;
			else 
				throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, "value is not of type List", null));
		}
		return defaultValue;
	}

	/**
	 * Returns the map value associated with the 
	 * specified key in this attributes store.
	 * 
	 * The value returned should consequently be
	 * a Map containing String keys to values of type String,
	 * Integer, boolean, List, Map exclusively and
	 * recursively consistent with its assignment in
	 * this api.
	 * 
	 * If the key does not exist then,
	 * the specified default value is returned.
	 * An exception occurs if the value type is not
	 * compatible with the expected type.
	 * 
	 * @param key			key to look up the value in 
	 * 					the attributes store
	 * @param defaultValue	default value to return in the 
	 * 					absence of an attribute 
	 * 					association for the specified
	 * 					key.
	 */
	public Map<?,?> getMapAttribute(String key, Map<?,?> defaultValue) throws CoreException
	{
		Object attr = getAttributeTable().get(key);
		if (attr != null) {
			// The returned map is the stored instance itself, so changes to it change this store.
			if (attr instanceof Map)
				return (Map<?, ?>)attr;
			else 
				throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, "value is not of type Map", null));
		}
		return defaultValue;
	}
	
	/** 
	 * @see com.belretec.pb.core.api.project.IWRAttributesStore#getCopy()
	 */
	public synchronized IWRAttributesStore getCopy()
	{
		WRAttributesStore copy = new WRAttributesStore(this.getAttributesId());

		Map<String, Object> copyMap= Collections.synchronizedMap(new LinkedHashMap<String, Object>());
		// This is a shallow copy: nested List and Map values are shared with the original.
		copyMap.putAll(this.fAttributes);

		copy.setAttributeTable(copyMap);
		return copy;
	}

	/**
	 * Sets the value of the attribute associated with the
	 * specified key in this attributes store.
	 * 
	 * If a null value is provided, then any association with an
	 * attribute is removed.
	 * 
	 * @param key 
	 * @param value 
	 */
	public void setAttribute(String key, Object value)
	{
		// null values will result in attribute removal
		if (value == null)
			getAttributeTable().remove(key);
		else
			getAttributeTable().put(key, value);
	}

	/**
	 * Returns the value associated with the specified 
	 * key in this attributes store. 
	 * 
	 * The value returned in this operation may vary in 
	 * type, as attributes are not typed, according to the 
	 * parameter type specified in "setAttribute".
	 * 
	 * If the key does not exist, then null is returned.
	 * 
	 * @param key key to look up the value
	 * 
	 */
	public Object getAttribute(String key)
	{
		// This returns null both for an absent key and for any key, since setAttribute never
		// stores null.
		return getAttributeTable().get(key);
	}
	
	/**
	 * Test if an attribute exists 
	 */
	public boolean hasAttribute(String key)
	{
		return getAttributeTable().containsKey(key);
	}

	/**
	 * Returns the String XML representation of this object.
	 */
	public String getAsXML() {

		try {
			// Builds a fresh document with this store as its root element; an IOException is
			// logged and yields an empty string.
			Document doc = WRElementSaveManager.getParser().newDocument();
			Element configRootElement = getAsElement(doc);
			doc.appendChild(configRootElement);

			return WRElementSaveManager.getAsXML(doc);
		} catch (IOException e) {
			CorePBPlugin.getDefault().logError("getAsXML", e);
			return ""; //$NON-NLS-1$
		}

	}

	/**
	 * Returns the String XML representation of this object.
	 */
	public String toString() {
		// toString serializes the whole store to XML, so it is costly for large stores.
		return getAsXML();
	}

	///////////////////////////////////////////////////////////////////////////
	//	 Methods (I/O)
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Load the elements of the attribute container using String XML
	 * representation.
	 * 
	 * @param xmlString			XML string containing items to set on the 
	 * 						attribute container.
	 * @throws CoreException	If specified xmlString is invalid an 
	 * 						exception describing the problem is
	 * 						thrown.
	 */
	public void readFromXML(String xmlString) throws CoreException
	{
		StringReader str = new StringReader(xmlString);
		readFromXML(new InputSource(str));
	}

	/**
	 * Load the elements of the attribute container using input source.
	 * 
	 * @param xmlSource			input source containing items to set on the 
	 * 						attribute container.
	 * @throws CoreException	If specified xmlSource is invalid an 
	 * 						exception describing the problem is
	 * 						thrown.
	 */
	public void readFromXML(InputSource xmlSource) throws CoreException
	{
		try {
			Element configRootElement = WRElementSaveManager.readFromXML(xmlSource);
			// IOException and SAXException reach the caller as CoreException, as do format
			// errors found by initializeFromXML.
			initializeFromXML(configRootElement);
		} catch (IOException | SAXException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.belretec.pb.core", -1, "error during read", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Handles writing building of the xml doc using the document and element
	 * maker.
	 * 
	 * @param doc
	 *            The document to use for creating this element.
	 * @return Element The element representing this information.
	 */
	protected Element getAsElement(Document doc) {
		Element configRootElement = doc.createElement(WR_ATTRIBUTES_ID);
		// The whole table is written as one keyless mapAttribute element under the root.
		configRootElement.appendChild(createElement(doc, null, getAttributeTable()));
		return configRootElement;
	}
	
	protected Element createKeyValueElement(Document doc, String elementType, String key, String value) {
		Element element = doc.createElement(elementType);
		if (key != null) {
			element.setAttribute(MAP_KEY, key);	
		}
		// A null key leaves the key attribute off, which is how list items and the top-level map
		// are written.
		element.setAttribute(MAP_VALUE, value);
		return element;
	}
	
	protected Element createListElement(Document doc, String elementType, String listKey, List<?> list) {
		Element listElement = doc.createElement(elementType);
		if (listKey != null) {
			listElement.setAttribute(MAP_KEY, listKey);
		}
		Iterator<?> iterator = list.iterator();
		while (iterator.hasNext()) {
			Object value = iterator.next();
			listElement.appendChild(createElement(doc, null, value));
		}
		return listElement;
		
	}
	
	/**
	 * Values of any other type give null, and appending null to an element fails in DOM, so only
	 * String, Integer, Boolean, List and Map can be stored and serialized.
	 */
	protected Element createElement(Document doc, String key, Object value) {
		Element element = null;
		String valueString = null;

		if (value instanceof String) {
			valueString = (String)value;
			element = createKeyValueElement(doc, STRING_ATTRIBUTE, key, valueString);
		} else if (value instanceof Integer) {
			valueString = ((Integer)value).toString();
			element = createKeyValueElement(doc, INT_ATTRIBUTE, key, valueString);
		} else if  (value instanceof Boolean) {
			valueString = ((Boolean)value).toString();
			element = createKeyValueElement(doc, BOOL_ATTRIBUTE, key, valueString);
		} else if (value instanceof List) {
			element = createListElement(doc, LIST_ATTRIBUTE, key, (List<?>)value);
		} else if (value instanceof Map) {
			element = createMapElement(doc, MAP_ATTRIBUTE, key, (Map<?, ?>)value);
		}
		return element;
	}
	
	@SuppressWarnings("unchecked")
	protected Element createMapElement(Document doc, String elementType, String mapKey, Map<?,?> map) {
		Element mapElement = doc.createElement(elementType);
		if (mapKey != null) {
			mapElement.setAttribute(MAP_KEY, mapKey);
		}
		Iterator<?> iterator = map.entrySet().iterator();
		
		while (iterator.hasNext()) {
			// The cast assumes String keys; a map with other key types fails here with
			// ClassCastException.
			Entry<String, Object> entry = (Entry<String, Object>)iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			mapElement.appendChild(createElement(doc, key, value));
		}

		return mapElement;
	}

	/**
	 * Handles parsing of the initial xml document.
	 * 
	 * @param root
	 *            The root xml element.
	 * @throws CoreException
	 *             if the xml structure is invalid.
	 *  
	 */
	@SuppressWarnings("unchecked")
	protected void initializeFromXML(Node root) throws CoreException {
		// The root name must match ignoring case, or a format exception is thrown before the table
		// is cleared.
		if (!root.getNodeName().equalsIgnoreCase(WR_ATTRIBUTES_ID)) {
			throw getInvalidFormatDebugException();
		}

		// The table is cleared first; each element child then replaces the whole table, so only
		// the last child takes effect.
		setAttributes(null);
		NodeList list = root.getChildNodes();
		int length = list.getLength();
		for (int i = 0; i < length; ++i) {
			Node node = list.item(i);
			short type = node.getNodeType();

			if (type == Node.ELEMENT_NODE) {
				// Each child must be a mapAttribute; any other type makes this cast throw
				// ClassCastException rather than CoreException.
				setAttributes((Map<String, Object>)readAttribute(node));				
			}
		}
	}
	
	protected Object readAttribute(Node node) throws CoreException {
		short type = node.getNodeType();
		
		if (type == Node.ELEMENT_NODE) {
			String nodeName = node.getNodeName();
			
			if (nodeName.equalsIgnoreCase(STRING_ATTRIBUTE)) {
				return setStringAttribute(node);
			} else if (nodeName.equalsIgnoreCase(INT_ATTRIBUTE)) {
				return setIntegerAttribute(node);
			} else if (nodeName.equalsIgnoreCase(BOOL_ATTRIBUTE)) {
				return setBooleanAttribute(node);
			} else if (nodeName.equalsIgnoreCase(LIST_ATTRIBUTE)) {
				return setListAttribute(node);
			} else if (nodeName.equalsIgnoreCase(MAP_ATTRIBUTE)) {
				return setMapAttribute(node);
			}
		}
		// A node with an unknown element name, or one that isn't an element, is rejected as a
		// format error.
		throw getInvalidFormatDebugException();
	}
	
	protected Object setStringAttribute(Node node) throws CoreException {
		return getValueAttribute(node);
	}
	
	protected Object setIntegerAttribute(Node node) throws CoreException {
		String value = getValueAttribute(node);
		// A non-numeric value throws NumberFormatException, which is not turned into a
		// CoreException.
		return Integer.valueOf(value);
	}
	
	protected Object setBooleanAttribute(Node node) throws CoreException {
		String value = getValueAttribute(node);
		// Any text other than "true" in any case reads as false, so "yes" becomes false.
		return Boolean.valueOf(value);
	}
	
	protected Object setListAttribute(Node node) throws CoreException {
		NodeList nodeList = node.getChildNodes();
		int entryCount = nodeList.getLength();
		List<Object> list = new ArrayList<Object>(entryCount);
		
		// Text and whitespace nodes between children are skipped; only element children become
		// list items.
		for (int i = 0; i < entryCount; i++) {
			Node subNode = nodeList.item(i);
			short type = subNode.getNodeType();
			if (type == Node.ELEMENT_NODE) {
				list.add(readAttribute(subNode));
			}
		}

		return list;
	}
	
	protected Object setMapAttribute(Node node) throws CoreException {
		NodeList nodeList = node.getChildNodes();
		int entryCount = nodeList.getLength();
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();

		for (int i = 0; i < entryCount; i++) {
			Node subNode = nodeList.item(i);
			short type = subNode.getNodeType();
			if (type == Node.ELEMENT_NODE) {
				// Every map entry element must carry a key attribute, or a format exception is
				// thrown.
				String key = getKeyAttribute(subNode);
				// A repeated key keeps its first position in the map but takes the later value.
				map.put(key, readAttribute(subNode));
			}
		}

		return map;
	}
	
	protected String getKeyAttribute(Node node) throws CoreException {
		NamedNodeMap attrib = node.getAttributes();

		Node keyNode = attrib.getNamedItem(MAP_KEY);
		String key = keyNode != null ? keyNode.getNodeValue() : null;
		
		if (key == null)	
			throw getInvalidFormatDebugException();

		return key;
	}
	
	protected String getValueAttribute(Node node) throws CoreException {
		NamedNodeMap attrib = node.getAttributes();

		Node valueNode = attrib.getNamedItem(MAP_VALUE);
		String value = valueNode != null ? valueNode.getNodeValue() : null;
		
		if (value == null)	
			throw getInvalidFormatDebugException();
		
		return value;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//	 Utilities
	///////////////////////////////////////////////////////////////////////////

	/**
	 * @return CoreException The exception with the status from this plugin.
	 */
	protected CoreException getInvalidFormatDebugException() {
		// All format errors share this one message, so the caller can't tell which node failed.
		CoreException e = new CoreException(new Status(IStatus.ERROR,
				"com.belretec.pb.core", -1, "format error during read", //$NON-NLS-1$
				null));
		return e;
	}
	
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		// Equality compares only the table contents and ignores the id, so subclass and plain
		// stores with equal contents are equal.
		if (!(obj instanceof WRAttributesStore))
			return false;

		WRAttributesStore other = (WRAttributesStore) obj;
		if (other == this)
			return true;

		
		return fAttributes.equals(other.getAttributeTable());
	}

	public int hashCode() {
		// Hashes on the table contents, matching equals.
		return fAttributes.hashCode();
	}
	
	/**
	 * @see com.belretec.pb.core.api.project.IWRAttributesStore#isEmpty()
	 */
	public boolean isEmpty() {
		if (this.getAttributeTable().size() == 0)
			return true;
		else
			return false;
	}

	public void clear()
	{
		this.getAttributeTable().clear();
	}
}
