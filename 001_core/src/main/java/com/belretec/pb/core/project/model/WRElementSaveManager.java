package com.belretec.pb.core.project.model;

import com.belretec.pb.core.CorePBPlugin;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.project.WRResourcePropertyManager;
import com.belretec.pb.core.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads and writes the model of a project in its <code>.wrproject</code> file, and provides the
 * XML helpers the attribute stores use.
 * <p>
 * A project's file holds everything the project's {@link WRProjectAttributesManager} keeps: the
 * project properties, sub-projects, the attributes of the project, of its folders and of its
 * files, and the build targets. Folders have no file of their own; their save location is the
 * file of their project. The elements below the root are written by
 * {@link WRProjectAttributesManager#saveAttributes} and read by
 * {@link WRProjectAttributesManager#loadAttributes(Element, IContainer)}.
 * </p>
 */
public class WRElementSaveManager {

	/** Name of the root element written to a <code>.wrproject</code> file. */
	private static final String ROOT_TAG = "wrproject"; //$NON-NLS-1$

	/**
	 * No instance is ever created; every member is static.
	 */
	private WRElementSaveManager() {
		// static helpers only
	}

	/**
	 * Returns a new DOM parser that does not load external entities or DTDs.
	 *
	 * @return a new document builder
	 * @throws IOException if no parser can be configured
	 */
	public static DocumentBuilder getParser() throws IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references are kept unexpanded and no external entity or DTD is fetched, so a
		// parse reads only the given source.
		factory.setExpandEntityReferences(false);
		try {
			// A parser that does not support one of these features throws
			// ParserConfigurationException, which is reported as an IOException.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Serializes a DOM document to indented UTF-8 XML text.
	 *
	 * @param doc the document
	 * @return the XML text, with its XML declaration
	 * @throws IOException if the document cannot be serialized
	 */
	public static String getAsXML(Document doc) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// This only sets the declared encoding, because the text goes to a String;
			// saveResource encodes it as UTF-8 so the bytes match the declaration.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Parses XML and returns its root element.
	 *
	 * @param source the XML source
	 * @return the root element
	 * @throws IOException if the source cannot be read
	 * @throws SAXException if the source is not well-formed XML
	 */
	public static Element readFromXML(InputSource source) throws IOException, SAXException {
		return getParser().parse(source).getDocumentElement();
	}

	/**
	 * Returns the workspace file that holds the model of a project.
	 *
	 * @param project the project
	 * @return the <code>.wrproject</code> file directly under the project
	 */
	public static IFile getElementSaveFile(IProject project) {
		return project.getFile(WRResourcePropertyManager.PROJECT_DESCRIPTION_FILE_NAME);
	}

	/**
	 * Returns the file system location of the file that holds the model of a container: the
	 * <code>.wrproject</code> file of the container's project.
	 *
	 * @param container a project or folder
	 * @return the location, or <code>null</code> for the workspace root or a project without a
	 *         local location
	 */
	public static IPath getElementSaveLocation(IContainer container) {
		IProject project = container.getProject();
		// The workspace root has no project, so it has no save location.
		if (project == null) {
			return null;
		}
		return getElementSaveFile(project).getLocation();
	}

	/**
	 * Tells whether the save file of a resource's project exists and is read-only on disk.
	 *
	 * @param resource any resource
	 * @return true if the save file is read-only
	 */
	public static boolean isSaveLocationReadOnly(IResource resource) {
		IProject project = resource.getProject();
		IPath location = (project != null) ? getElementSaveFile(project).getLocation() : null;
		if (location == null) {
			return false;
		}
		IFileInfo info = EFS.getLocalFileSystem().getStore(location).fetchInfo();
		// A missing file does not count as read-only, so the first save of a project needs no
		// validateEdit.
		return info.exists() && info.getAttribute(EFS.ATTRIBUTE_READ_ONLY);
	}

	/**
	 * Makes the save file of a resource's project writable if it is read-only, by asking the
	 * workspace's file modification validator (team provider, user) through
	 * <code>IWorkspace.validateEdit</code>.
	 *
	 * @param resource any resource of the project
	 * @param computationContext the UI context for validateEdit (a Shell), or <code>null</code>
	 * @return true if the save file is writable or does not exist
	 */
	public static boolean makeSaveLocationWritable(IResource resource, Object computationContext) {
		if (!isSaveLocationReadOnly(resource)) {
			return true;
		}
		IFile file = getElementSaveFile(resource.getProject());
		IStatus status = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { file }, computationContext);
		// Success needs both an OK status from the validator and a file that is no longer
		// read-only on disk.
		return status.isOK() && !isSaveLocationReadOnly(resource);
	}

	/**
	 * Loads the save file of a container's project into the project's attributes manager and
	 * records the file's modification time. Nothing is loaded if the file does not exist; a file
	 * that cannot be read is logged.
	 *
	 * @param container a project or folder
	 * @param manager the attributes manager of the container's project
	 */
	public static void loadAttributes(IContainer container, WRProjectAttributesManager manager) {
		IProject project = container.getProject();
		// Folders are looked up through their project, since only the project has a save file.
		IPath location = getElementSaveLocation(project);
		if (location == null) {
			return;
		}
		File file = location.toFile();
		// A missing file leaves the manager unchanged and is not an error.
		if (!file.isFile()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			Element root = readFromXML(new InputSource(in));
			manager.loadAttributes(root, project);
			// The time is recorded only after a successful load, so a parse failure keeps the
			// previous time.
			manager.setLastModified(file.lastModified(), project);
		} catch (IOException | SAXException e) {
			CorePBPlugin.getDefault().logError("loadAttributes: " + location, e); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the model of a container's project to its save file if the project needs saving.
	 * A read-only file is first made writable through {@link #makeSaveLocationWritable}.
	 *
	 * @param container a project or folder; a folder saves its project's file
	 * @param post whether the save is announced to the build data listeners
	 *            ({@link WRBuildManager#projectSaved}); the file is always written through the
	 *            workspace, whose resource change announces it as well
	 * @param computationContext the UI context for validateEdit, or <code>null</code>
	 * @throws CoreException if the file cannot be made writable or written
	 */
	public static void saveResource(IContainer container, boolean post, Object computationContext)
			throws CoreException {
		IProject project = container.getProject();
		// A closed project or the workspace root writes nothing and announces nothing.
		if (project == null || !project.isOpen()) {
			return;
		}
		IFile file = getElementSaveFile(project);
		IPath location = file.getLocation();
		WRProjectAttributesManager manager = WRProjectAttributesManager.getInstance(project);
		// When the project is clean or has no local location, the file is left untouched and
		// projectSaved is not sent.
		if (location == null || !manager.needsSave(project)) {
			return;
		}
		if (!makeSaveLocationWritable(project, computationContext)) {
			throw new CoreException(new Status(IStatus.ERROR, CorePBPlugin.PLUGIN_ID,
					NLS.bind(Messages.WRElementSaveManager_failed_to_set_writable, location.toOSString())));
		}
		byte[] content;
		// The document is built and the project marked saved under the manager's lock, so a
		// change made meanwhile marks it dirty again; the file is written outside the lock.
		synchronized (manager) {
			try {
				Document doc = getParser().newDocument();
				Element root = doc.createElement(ROOT_TAG);
				doc.appendChild(root);
				manager.saveAttributes(project, doc, root);
				content = getAsXML(doc).getBytes(StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, CorePBPlugin.PLUGIN_ID, e.getMessage(), e));
			}
			manager.resetNeedsSave(project);
		}
		try {
			writeContent(file, content);
		} catch (CoreException e) {
			// After a failed write the project is marked dirty again, so the next save retries it.
			manager.setNeedsSave(project);
			throw e;
		}
		// Recording the time keeps the resource listener from reloading the file just written.
		manager.setLastModified(location.toFile().lastModified(), project);
		if (post) {
			// The announcement is sent only after the file was written.
			WRBuildManager.projectSaved(project);
		}
	}

	/**
	 * Writes the content of a save file through the workspace.
	 */
	private static void writeContent(IFile file, byte[] content) throws CoreException {
		if (file.exists()) {
			// KEEP_HISTORY puts the previous content into local history. FORCE writes even when
			// the workspace is out of sync with the disk.
			file.setContents(new ByteArrayInputStream(content), IResource.FORCE | IResource.KEEP_HISTORY, null);
		} else {
			file.create(new ByteArrayInputStream(content), IResource.FORCE, null);
		}
	}
}
