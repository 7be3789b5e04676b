/*
 * Converts trees of strings, numbers, booleans, dates, byte arrays, lists, maps and other
 * Serializable values into indented XML text and back. encode clears a reused writer buffer,
 * writes the header and walks the object recursively, returning UTF-8 bytes. decode turns the
 * bytes into a string and feeds it to a reused SAX handler, which rebuilds the values on a stack
 * of open containers under a synthetic root list. Both directions share the date formatter and the
 * null sentinel string, and both public methods are synchronized because the writer and parser
 * keep per-call state in fields.
 */
package com.belretec.pb.core.project.model;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.runtime.utils.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility encoding/decoding class for model
 */
public class WRProjectXMLIO {

	 // Map of charset names
    private static final String fcXMLDefaultEncoding = "UTF8";
    /**
     * Maps Java charset names to their XML names. initXMLWriter looks up the default key "UTF8"
     * here so the header declares "UTF-8", and it falls back to the key itself for names not
     * listed.
     */
    protected static final Properties fcEncodings = new Properties();
    static {
        fcEncodings.put(fcXMLDefaultEncoding, "UTF-8");
        fcEncodings.put("ISO8859_1", "ISO-8859-1");
    }
    

    /**
     * One formatter is shared by writer and parser so dates are written and read with the same
     * pattern; it is per instance, so its lock is too.
     */
    protected Formatter fDateformat = new Formatter();
    private MyXMLParser fMyXMLParser = null;
    private MyXMLWriter fMyXMLWriter = null;

	/**
	 * Marker text standing for null: encode writes it for a null object, and the parser turns a
	 * string element with exactly this text back into null, so a real string equal to it also
	 * decodes as null.
	 */
	protected String fcXMLNullString = "__XML_NULL__";
	
	/**
	 * SimpleDateFormat keeps mutable state while formatting and parsing, so both calls are
	 * synchronized on this wrapper. The pattern keeps millisecond precision and sets no zone, so
	 * the JVM default time zone is used on both sides.
	 */
	private static class Formatter {
	    private DateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss:SSS");
	    public Formatter() { }
	    public synchronized String format(Date d) {
	        return f.format(d);
	    }
	    public synchronized Date parse(String s) throws ParseException  {
	        return f.parse(s);
	    }
	}

    /**
     * Reuses one lazily created writer; initXMLWriter clears its buffer and writes the header
     * before each call, so consecutive encodes don't accumulate output. A null argument is encoded
     * as the sentinel string.
     */
    public synchronized byte[] encode(Object obj) throws IOException {
		if(fMyXMLWriter==null)
			fMyXMLWriter = new MyXMLWriter();
		fMyXMLWriter.initXMLWriter();
		if ( obj == null )
			obj = fcXMLNullString;
		fMyXMLWriter.writeObject(obj);
		return fMyXMLWriter.toString().getBytes("UTF-8");
	}

	/**
	 * Parses the whole document into the parser's root list and returns its first element; SAX
	 * errors are rethrown as IOException carrying the SAX message text.
	 */
	public synchronized Object decode ( byte[] data ) throws IOException {
		if(fMyXMLParser==null)
			fMyXMLParser = new MyXMLParser();
		fMyXMLParser.initXMLReader();
		try {
			// The bytes are decoded as UTF-8 before parsing, so the parser reads characters and
			// the encoding named in the header does not choose the charset.
			fMyXMLParser.getXMLReader().parse ( new InputSource( new StringReader(new String(data, "UTF-8"))), fMyXMLParser );
		} catch (SAXException se) {
			throw new IOException("XML parsing failed: "+se);
		}
		if(fMyXMLParser!=null){
			Object o = fMyXMLParser.getRootContainer();
			if ( o != null && o instanceof String && ((String)o).equals(fcXMLNullString) )
				return null;
			else
				return o;
		}
		return null;
	}

	/**
	 * Builds the XML text in fBuffer; fLevel is the nesting depth, and each depth adds one tab
	 * before a start tag.
	 */
	private class MyXMLWriter {


        @Override
		public String toString() { 
			return fBuffer.toString(); 
		}
		protected MyXMLWriter() { }

		protected void initXMLWriter()
		{
			fBuffer.setLength ( 0 );
			String encName = fcEncodings.getProperty(fcXMLDefaultEncoding, fcXMLDefaultEncoding);
			fBuffer.append("<?xml version=\"1.0\" encoding=\""+encName+"\"?>\n");
		}

		/**
		 * Only start tags are indented: scalar elements stay on one line, such as <int>5</int>,
		 * while list and map branches call indentLine themselves before their end tag.
		 */
		private void startElement(String elem) { indentLine(); fBuffer.append("<"); fBuffer.append(elem); fBuffer.append(">"); }
		private void endElement(String elem) { fBuffer.append("</"); fBuffer.append(elem); fBuffer.append(">"); }

		private void newLine() { fBuffer.append("\n"); }
		private void indentLine() { for ( int i = 0; i < fLevel; i++ ) fBuffer.append("\t");  }
		/**
		 * Escapes only & and < so the text can't be read as markup or an entity; for example a<b&c
		 * becomes a&lt;b&amp;c. Only strings pass through here; numbers, booleans, dates and
		 * Base64 go through write unescaped.
		 */
		private void chardata(String text)
		{
			int l = text.length();
			char c;
			for ( int i = 0; i < l; i++ ) {
				c = text.charAt(i);
				switch (c) {
				case '&':
					fBuffer.append("&amp;");
					break;
				case '<':
					fBuffer.append("&lt;");
					break;
				default:
					fBuffer.append(c);
				}
			}
		}
		
		private void write(String text) {
            fBuffer.append(text);
		}

		/**
		 * Branch order matters: the specific types are tested before Serializable, so String,
		 * Integer, Boolean, Double, Float, Date and byte[] get their own elements, while other
		 * Serializable values such as Long fall through to Java serialization and come back from
		 * the parser as the deserialized object.
		 */
		protected void writeObject(Object what) throws IOException
		{
			// String
			if ( what == null ) {
				// A null member of a list or map is written as the sentinel string, which the
				// parser maps back to null.
				startElement("string");
				chardata(fcXMLNullString);
				endElement("string");
				newLine();
			}  else if ( what instanceof String ) {
				startElement("string");
				chardata(what.toString());
				endElement("string");
				newLine();
			}
			// Integer
			else if ( what instanceof Integer ) {
				startElement("int");
				write(what.toString());
				endElement("int");
				newLine();
			}
			// Boolean
			else if ( what instanceof Boolean ) {
				startElement("bool");
				write(((Boolean)what).booleanValue() ? "true" : "false");
				endElement("bool");
				newLine();
			}
			// Float
			else if ( what instanceof Double || what instanceof Float ) {
				// Float is written with its own toString but read back by the parser as a Double,
				// so 1.5f returns as the Double 1.5.
				startElement("double");
				write(what.toString());
				endElement("double");
				newLine();
			}
			// Date
			else if ( what instanceof Date ) {
				// The content uses the shared Formatter pattern, and the parser reads it back with
				// the same Formatter.
				startElement("dateTime.iso8601");
				Date d = (Date) what;
                write(fDateformat.format(d));
				endElement("dateTime.iso8601");
				newLine();
			}
			// Base64 data
			else if( what instanceof byte[] ) {
				startElement("base64");
				write(Base64.encode((byte[]) what));
				endElement("base64");
				newLine();
			}
			// Lists
			else if( what instanceof List ) {
				startElement("list");
				newLine();
				List<?> v = (List<?>)what;
				for (Iterator<?> iter = v.iterator();iter.hasNext();) {
					fLevel++;
					writeObject(iter.next());
					fLevel--;
				}
				indentLine();
				endElement("list");
				newLine();
			}
			// Maps
			else if( what instanceof Map ) {
				// Each entry is a key element wrapping the key's own element, followed by the
				// value element as a sibling. At depth 0 the map {a=1} becomes <map>, tab <key>,
				// two tabs <string>a</string>, tab </key>, tab <int>1</int>, </map>, each on its
				// own line. The parser relies on this key-then-value order.
				startElement("map");
				newLine();
				Map<?, ?> h = (Map<?,?>)what;
				Iterator<?> iterator = h.entrySet().iterator();
				while (iterator.hasNext()) {
				    Map.Entry<Object, Object> entry = (Map.Entry) iterator.next();
					Object nextkey = entry.getKey();
					Object nextval = entry.getValue();
					fLevel++;
					startElement("key");
					newLine();
					fLevel++;
					writeObject(nextkey);
					fLevel--;
					indentLine();
					endElement("key");
					fLevel--;
					newLine();
					fLevel++;
					writeObject(nextval);
					fLevel--;
				}
				indentLine();
				endElement("map");
				newLine();
			}
			else if ( what instanceof Serializable ) {
				// Other Serializable objects are serialized with ObjectOutputStream, and the bytes
				// are written as a base64 element one level deeper. A NotSerializableException
				// from the object or a nested field is traced and rethrown; any other IOException
				// is logged to the plugin log and not rethrown.
				try {
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(ostream);
					oos.writeObject(what);
					oos.flush();
					ostream.close();
					fLevel++;
					writeObject(ostream.toByteArray());
					fLevel--;
				} catch (NotSerializableException x) {
					CorePBPlugin.getDefault().traceModel("Serializable failed in XMLWriter "+what+" "+x);
					throw x;
				} catch (IOException e) {
					CorePBPlugin.getDefault().logError("WRProjectXMLIO.writeObject", e);
				}
			}
			else {
				throw new IOException("XML encoding failed: cannot serialize object "+what);
			}
		}
		
		private StringBuffer fBuffer = new StringBuffer();				
		private int fLevel = 0;
	}

	/**
	 * SAX handler that rebuilds the value tree: containers are pushed on fContainerStack when
	 * their element starts and popped when it ends, and scalars are converted when their element
	 * ends and added to the container on top. A key element pushes a temporary list; when it
	 * closes, the collected key is held in fLastName until the next value goes into the map.
	 */
	private class MyXMLParser extends DefaultHandler
	{
		@SuppressWarnings("unchecked")
		@Override
		public void startElement(String uri, String name, String qName, Attributes attributes)
		{
			if (name.equals("map")) {
				newContainer(new HashMap());
			} else if (name.equals("list")) {
				newContainer(new ArrayList());
			} else if (name.equals("key")) {
				fIsSlot=true;
				fContainerStack.push(new ArrayList());
			} else
				fLastData = "";
		}

		@SuppressWarnings("unchecked")
		@Override
        public void endElement(String uri, String name, String qName)
		{
			if (name.equals("map") || name.equals("list")) 
				fContainerStack.pop();
			else if (name.equals("key")) {
				// The first value collected in the temporary key list becomes the pending map key,
				// used by the next addMember or newContainer call.
				fLastName = ((List) fContainerStack.pop()).iterator().next();
				fIsSlot = false;
			} else if (name.equals("bool")) {
				// Any text other than exactly true reads as false.
				Boolean value = fLastData.equals("true") ? Boolean.TRUE : Boolean.FALSE;
				addMember(value);
				fLastData = "";
			} else if (name.equals("int")) {
				// Malformed numbers throw NumberFormatException; it is not a SAXException, so
				// decode does not wrap it in IOException.
				Integer value = new Integer(fLastData);
				addMember(value);
				fLastData = "";
			} else if (name.equals("string")) {
				if ( fLastData.equals(fcXMLNullString) )
					addMember(null);
				else
					addMember(fLastData);
				fLastData = "";
			} else if (name.equals("double")) {
				Double value = new Double(fLastData);
				addMember(value);
				fLastData = "";
			} else if (name.equals("base64")) {
				// The bytes are first tried as a Java serialization stream, reversing the writer's
				// Serializable branch. Bytes without a valid stream header raise
				// StreamCorruptedException and are kept as raw bytes. If a class can't be loaded
				// or another IO error occurs, the error is only traced and nothing is added.
				byte[] value = Base64.decode(fLastData);
				try {
					ByteArrayInputStream istream = new ByteArrayInputStream(value);
					ObjectInputStream in = new ObjectInputStream(istream);
					Object obj = in.readObject();
					in.close();
					addMember(obj);
					fLastData = "";
				} catch (StreamCorruptedException e) {
					// Not a serialized object stream: keep the raw bytes
					addMember(value);
				} catch (ClassNotFoundException e) { 
					CorePBPlugin.getDefault().traceModel("ClassNotFoundException "+e);
				}
				catch (IOException e) {
					CorePBPlugin.getDefault().traceModel("IOException "+e);
				}
			} else if (name.equals("dateTime.iso8601")) {
				try { 
					Date value = fDateformat.parse(fLastData);
					addMember(value); 
					fLastData = "";
				} catch (ParseException p){
					// A date that doesn't match the Formatter pattern aborts the parse with an
					// unchecked exception instead of an IOException.
					throw new RuntimeException("Exception while parsing date "+p.getMessage());
				}
			} 
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
		{
			// SAX may deliver one text node in several chunks, so chunks are appended until the
			// element ends.
			fLastData += new String(ch, start, length);
		}

		private SAXParser fParser = null;
		private Object fRootContainer = null;
		private Object fLastName = null;
		private String fLastData = "";
		private Stack<Object> fContainerStack = new Stack<Object>();
		private boolean fIsSlot = false;

		/**
		 * Turns off external general and parameter entities before the parser is created;
		 * configuration errors are only printed to standard error.
		 */
		protected MyXMLParser()
		{
			SAXParserFactory sFactory = SAXParserFactory.newInstance();
			sFactory.setNamespaceAware(true);
			sFactory.setValidating(false);       
			// do not resolve external entities
			try {
				sFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				System.err.println(e.getMessage());
			} catch (SAXException e) {
				System.err.println(e.getMessage());
			}
			try {
				fParser = sFactory.newSAXParser();
			} catch (ParserConfigurationException e) {
				System.err.println(e.getMessage());
			} catch (SAXException e) {
				System.err.println(e.getMessage());
			}
		}

		protected SAXParser getXMLReader() { return fParser; }

		/**
		 * Resets the state left by the previous parse. The fresh root list is pushed as the first
		 * container, so the document's top-level value, whether scalar or container, is added to
		 * it like a list member.
		 */
		protected void initXMLReader()
		{
			fRootContainer = null;
			fContainerStack.clear();
			//we'll always have a list as the root container
			newContainer(new ArrayList());
		}

		/**
		 * The first container becomes the root. Each later one is attached to its parent before
		 * being pushed: appended to a list parent, put into a map parent under the pending
		 * fLastName, or, while a key element is open, appended to the temporary key list so that
		 * the container itself becomes the map key.
		 */
		private void newContainer(Object nContainer)
		{
			if (fRootContainer == null) {
				fRootContainer = nContainer;
				fContainerStack.push(fRootContainer);
			} else {
				if(!fIsSlot){
					if(fLastName == null){
						@SuppressWarnings("unchecked")
						List<Object> container = (List<Object>) fContainerStack.peek();
						container.add(nContainer);
					}else{
						@SuppressWarnings("unchecked")
						Map<Object,Object> container = (Map<Object,Object>) fContainerStack.peek();
						container.put(fLastName, nContainer);
						fLastName = null;
					}
				}else{
					// inside a key slot the container becomes the key itself
					@SuppressWarnings("unchecked")
					List<Object> container = (List<Object>) fContainerStack.peek();
					container.add(nContainer);  
				}
				fContainerStack.push(nContainer);
			}
		}

		/**
		 * Lists append the value; maps store it under the pending key and clear that key, so each
		 * key is used for one value.
		 */
		@SuppressWarnings("unchecked")
		private void addMember(Object o)
		{
			Object curContainer = fContainerStack.peek();
			if ( curContainer instanceof List ) {
				List<Object> container = (List<Object>) curContainer;
				container.add(o);
			} else {
				Map<Object,Object> container = (Map<Object,Object>) curContainer;
				container.put(fLastName, o);
				fLastName = null;
			}
		}

		/**
		 * The document's top-level value is the first element of the synthetic root list.
		 */
		@SuppressWarnings("unchecked")
		protected Object getRootContainer()
		{
			Object rootContainer = null;
			if(fRootContainer!=null){
				List<Object> rVector = (List<Object>) fRootContainer;
				rootContainer = rVector.iterator().next();
			}
			return rootContainer;
		}
	}

}
