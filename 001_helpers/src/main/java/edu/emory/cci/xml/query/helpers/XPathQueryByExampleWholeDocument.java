/*
 * Builds an XPath that matches documents with the same structure and values as the parsed example.
 * writeElement walks down from the root element, writing each element's name as a step and its
 * attributes, child elements and leaf text as predicates. Namespace URIs found along the way get
 * generated prefixes through addNamespace. The NamespaceContext set up in construct reads that
 * same map back when the expression compiles, so the path has to be written before compile. The
 * map and counter persist across calls, so prefixes accumulate.
 */
package edu.emory.cci.xml.query.helpers;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Query by example over the whole XML document.
 * The expression matches the example's root element
 * only where every element, attribute and text matches.
 * 
 *
 */
public class XPathQueryByExampleWholeDocument extends XPathQueryByExample {
	Map<String, String> namespaces = new HashMap<String, String>();
	private int id = 0;
	private XPathFactory fact;
	
	protected int nextId() {
		id++;
		return id;
	}
	
	public XPathQueryByExampleWholeDocument() {
		fact = XPathFactory.newInstance();
	}
	
	@Override
	public XPathExpression construct(InputStream src) throws TransformerException, XPathExpressionException {
		StringWriter writer = new StringWriter();
		// The leading "/" anchors the path at the document root, e.g. <a x="1"><b>hi</b></a> gives
		// /a[@x='1'][b[.='hi']].
		writer.write("/");
		writeElement(parse(src).getDocumentElement(), writer);
		XPath xpath = fact.newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				for (Map.Entry<String, String> e : namespaces.entrySet()) {
					// This is a reverse lookup because the map is keyed by URI; an unknown prefix
					// falls through to no namespace.
					if (e.getValue().equals(prefix))
						return e.getKey();
				}
				return XMLConstants.NULL_NS_URI;
			}
			public String getPrefix(String namespaceURI) {
				return XPathQueryByExampleWholeDocument.this.getPrefix(namespaceURI);
			}
			public Iterator<String> getPrefixes(String namespaceURI) {
				return Collections.singletonList(getPrefix(namespaceURI)).iterator();
			}
		});
		return xpath.compile(writer.toString());
	}
	
	/**
	 * Writes the step for el, then a predicate per attribute, for non-blank leaf text and per
	 * child element.
	 */
	private void writeElement(Element el, StringWriter writer) {
		writer.write(qualifiedName(el));
		NamedNodeMap attrs = el.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			// xmlns declarations are skipped, since they are not attributes in the XPath data
			// model.
			if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()))
				continue;
			writer.write("[@" + qualifiedName(a) + "='" + a.getValue() + "']");
		}
		boolean leaf = true;
		for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				leaf = false;
				writer.write("[");
				writeElement((Element) n, writer);
				writer.write("]");
			}
		}
		// Only elements with no child elements get a text predicate. The trim only decides whether
		// the text counts; the full untrimmed text is what gets compared.
		if (leaf && el.getTextContent().trim().length() > 0)
			writer.write("[.='" + el.getTextContent() + "']");
	}
	
	private String qualifiedName(Node n) {
		// getLocalName is null for nodes built without namespace awareness, so the node name is
		// used instead.
		String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		if (n.getNamespaceURI() == null || n.getNamespaceURI().length() == 0)
			return name;
		return addNamespace(n.getNamespaceURI()) + ":" + name;
	}
	
	protected String addNamespace(String namespace) {
		// Each URI gets one prefix: the first new URI gets ns1, the next ns2, and a repeated URI
		// reuses its prefix.
		if(!namespaces.containsKey(namespace)) {
			String prefix = "ns" + nextId();
			namespaces.put(namespace, prefix);
		}
		return namespaces.get(namespace);
	}
	
	protected String getPrefix(String namespace) {
		return namespaces.get(namespace);
	}

}
