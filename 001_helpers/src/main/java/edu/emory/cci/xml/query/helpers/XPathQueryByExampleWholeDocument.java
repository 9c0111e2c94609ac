package edu.emory.cci.xml.query.helpers;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

/**
 * Query by example over the whole XML document.
 * Expression construction is not implemented yet
 * and always yields null.
 * 
 *
 */
public class XPathQueryByExampleWholeDocument extends XPathQueryByExample {
	Map<String, String> namespaces = new HashMap<String, String>();
	private int id = 0;
	
	protected int nextId() {
		id++;
		return id;
	}
	
	public XPathQueryByExampleWholeDocument() {
		XPathFactory fact = XPathFactory.newInstance();
		
	}
	
	@Override
	public XPathExpression construct(InputStream src) {
		StringWriter writer = new StringWriter();
		return null;
	}
	
	/**
	 * Returns the prefix for namespace, handing out ns1, ns2, ... in order of first sight; repeat
	 * calls reuse the stored prefix.
	 */
	protected String addNamespace(String namespace) {
		if(!namespaces.containsKey(namespace)) {
			String prefix = "ns" + nextId();
			namespaces.put(namespace, prefix);
		}
		return namespaces.get(namespace);
	}
	
	/**
	 * Unlike addNamespace, this never registers anything and yields null for an unseen namespace.
	 */
	protected String getPrefix(String namespace) {
		return namespaces.get(namespace);
	}

}
