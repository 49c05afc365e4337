package oracle.communications.platform.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Information about the configuration of a POMS module.
 */
public class PomsModuleDescriptor {

	// §1. Section: Constants

	/** The POMS module schema target namespace. */
	public static final String POMS_MODULE_SCHEMA_NAMESPACE =
		"http://xmlns.oracle.com/communications/platform/persistence/poms-module";

	// §2. Section: Instance Fields

	/** The persistent entity class names. */
	private Collection<String> persistentEntityClasses = new HashSet<>();
	/** The type registry class names. */
	private Collection<String> typeRegistryClasses = new HashSet<>();
	/** The POMS persistence helper class names. */
	private Collection<String> persistenceHelperClasses = new HashSet<>();

	// §3. Section: Object Methods

	/**
	 * Add an name of a persistent entity class in a POMS module.
	 *
	 * @param className the name of a persistent entity class
	 */
	public void addPersistenceEntityClassName(String className) {
		persistentEntityClasses.add(className);
	}

	/**
	 * Add the names of a persistent entity classes in a POMS module.
	 *
	 * @param classNames the names of a persistent entity classes
	 */
	public void addPersistenceEntityClassNames(Collection<String> classNames) {
		persistentEntityClasses.addAll(classNames);
	}

	/**
	 * Get the names of persistent entity classes in a POMS module.
	 *
	 * @return the names of persistent entity classes
	 */
	public Collection<String> getPersistentEntityClassNames() {
		// The live set is returned, so a caller's changes alter this descriptor. HashSet iteration
		// order is unspecified.
		return persistentEntityClasses;
	}

	/**
	 * Add an name of a type registry class in a POMS module.
	 *
	 * @param className the name of a type registry class
	 */
	public void addTypeRegistryClassName(String className) {
		typeRegistryClasses.add(className);
	}

	/**
	 * Add the names of a type registry classes in a POMS module.
	 *
	 * @param classNames the names of a type registry classes
	 */
	public void addTypeRegistryClassNames(Collection<String> classNames) {
		typeRegistryClasses.addAll(classNames);
	}

	/**
	 * Get the names of type registry classes in a POMS module.
	 *
	 * @return the names of type registry classes
	 */
	public Collection<String> getTypeRegistryClassNames() {
		return typeRegistryClasses;
	}

	/**
	 * Add an name of a POMS persistence helper class in a POMS module.
	 *
	 * @param className the name of a POMS persistence helper class
	 */
	public void addPersistenceHelperClassName(String className) {
		persistenceHelperClasses.add(className);
	}

	/**
	 * Add the names of a POMS persistence helper classes in a POMS module.
	 *
	 * @param classNames the names of a POMS persistence helper classes
	 */
	public void addPersistenceHelperClassNames(Collection<String> classNames) {
		persistenceHelperClasses.addAll(classNames);
	}

	/**
	 * Get the names of POMS persistence helper classes in a POMS module.
	 *
	 * @return the names of POMS persistence helper classes
	 */
	public Collection<String> getPersistenceHelperClassNames() {
		// The order of these names decides helper priority in PomsPersistenceHelper. Because this
		// is a HashSet, that order is not the order of the file.
		return persistenceHelperClasses;
	}

	/**
	 * Initialize a POMS module descriptor.  If the context class loader is not
	 * available, the system class loader will be used.
	 *
	 * @exception IOException if unable to parse a POMS module descriptor
	 */
	public void init() throws IOException {
		// Get the context class loader
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// getContextClassLoader may return null, for example on threads whose context loader was
		// cleared.
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		if (loader == null) {
			// Not possible to discover individual resources
			return;
		}

		init(loader);
	}

	/**
	 * Initialize a POMS module descriptor from all POMS module descriptors
	 * visible to the given class loader.
	 *
	 * @param loader the class loader used to find POMS module descriptors
	 * @exception IOException if unable to parse a POMS module descriptor
	 */
	public void init(ClassLoader loader) throws IOException {
		Enumeration<URL> urls;
		try {
			urls = loader.getResources("META-INF/poms-module.xml");
		}
		catch (IOException e) {
			throw e;
		}
		// Read each POMS module descriptor from the classpath
		for (URL url : Collections.list(urls)) {
			try (InputStream in = url.openStream()) {
				// Every poms-module.xml on the classpath is merged into this one descriptor, and
				// duplicate names collapse because the fields are sets. The first descriptor that
				// fails to parse ends the loop, and any names already read stay added.
				parsePOMSModuleMetadataFile(in);
			}
			catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * Parse a POMS module metadata file.
	 *
	 * @param in the input stream of a POMS module metadata file.
	 * @exception IOException if unable to parse a POMS module metadata file.
	 */
	private void parsePOMSModuleMetadataFile(InputStream in)
		throws
			IOException
	{
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is required, because getLocalName and getNamespaceURI return
			// null on a parser that is not namespace aware. Without it, every file would fail the
			// root check below.
			factory.setNamespaceAware(true);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			document = factory.newDocumentBuilder().parse(in);
		}
		catch (SAXException e){
			// Parse and configuration errors are wrapped in IOException, so callers only handle
			// one checked exception type.
			throw new IOException(e);
		}
		catch (ParserConfigurationException e) {
			throw new IOException(e);
		}

		Element rootElement = document.getDocumentElement();
		// The root must match both its local name and the schema namespace. A file with the right
		// name in no namespace is rejected.
		if (
			!"poms-module".equals(rootElement.getLocalName()) ||
			!POMS_MODULE_SCHEMA_NAMESPACE.equals(rootElement.getNamespaceURI())
		)
		{
			Logger log = Logger.getLogger("oracle.communications.platform.persistence");
			log.log(
				Level.WARNING,
				"A POMS module metadata file does not have a root element poms-module"
				+ " (namespace: " + POMS_MODULE_SCHEMA_NAMESPACE + ")."
			);
			// A file with the wrong root is skipped with a warning instead of failing, so the
			// other descriptors are still read.
			return;
		}

		NodeList childNodes = rootElement.getChildNodes();
		int childCount = childNodes.getLength();
		// Only direct children of the root are read. Unknown elements, elements in other
		// namespaces, text and comments are ignored.
		for (int i = 0; i < childCount; i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element)childNode;
				String localName = childElement.getLocalName();
				String namespace = childElement.getNamespaceURI();

				if (
					"persistent-entity-class".equals(localName) &&
					POMS_MODULE_SCHEMA_NAMESPACE.equals(namespace)
				)
				{
					// getTextContent is stored as it stands, without trimming. A value wrapped in
					// whitespace or line breaks is kept with that whitespace and will not match a
					// class name exactly.
					persistentEntityClasses.add(childElement.getTextContent());
				}
				else if (
					"type-registry-class".equals(localName) &&
					POMS_MODULE_SCHEMA_NAMESPACE.equals(namespace)
				)
				{
					typeRegistryClasses.add(childElement.getTextContent());
				}
				else if (
					"persistence-helper-class".equals(localName) &&
					POMS_MODULE_SCHEMA_NAMESPACE.equals(namespace)
				)
				{
					persistenceHelperClasses.add(childElement.getTextContent());
				}
			}
		}
	}

	/**
	 * Write the POMS module configuration in the format of a poms-module.xml file.
	 *
	 * @param out the character output stream
	 * @exception IOException if unable to write the configuration
	 */
	public void writeConfiguration(PrintWriter out)
		throws
			IOException
	{
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e) {
			throw new IOException(e);
		}

		// The "pomsmod" prefix is only a label. Readers match elements by namespace URI, which is
		// also why the parser above checks the URI.
		Element rootElement = document.createElementNS(
			POMS_MODULE_SCHEMA_NAMESPACE, "pomsmod:poms-module"
		);
		rootElement = (Element)document.appendChild(rootElement);

		for (String clazz : persistentEntityClasses) {
			Element childElement = rootElement.getOwnerDocument().createElementNS(
				POMS_MODULE_SCHEMA_NAMESPACE, "pomsmod:persistent-entity-class"
			);
			// Elements are written in field order: entity classes, then type registry classes,
			// then helper classes. Within each group the order follows HashSet iteration.
			childElement = (Element)rootElement.appendChild(childElement);
			childElement.setTextContent(clazz);
		}

		for (String clazz : typeRegistryClasses) {
			Element childElement = rootElement.getOwnerDocument().createElementNS(
				POMS_MODULE_SCHEMA_NAMESPACE, "pomsmod:type-registry-class"
			);
			childElement = (Element)rootElement.appendChild(childElement);
			childElement.setTextContent(clazz);
		}

		for (String clazz : persistenceHelperClasses) {
			Element childElement = rootElement.getOwnerDocument().createElementNS(
				POMS_MODULE_SCHEMA_NAMESPACE, "pomsmod:persistence-helper-class"
			);
			childElement = (Element)rootElement.appendChild(childElement);
			childElement.setTextContent(clazz);
		}

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		// Indent the output by 2 spaces
		transformerFactory.setAttribute("indent-number", Integer.valueOf(2));
		Transformer transformer;
		try {
			transformer = transformerFactory.newTransformer();
		}
		catch (TransformerConfigurationException e) {
			throw new IOException(e);
		}
		// Set indent to yes
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Set output method to "xml"
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		// Set media type to "text/xml"
		transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
		// Write the DOM tree to the output stream
		try {
			transformer.transform(new DOMSource(document), new StreamResult(out));
		}
		catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
