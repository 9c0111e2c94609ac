package edu.emory.cci.xml.query.helpers;

import java.io.InputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * This class can construct a XPath expression
 * based on an example XML document.
 * 
 *
 */
public abstract class XPathQueryByExample {
	
	/**
	 * Reads the example document from src and returns the XPath built from it.
	 */
	public abstract XPathExpression construct(InputStream src) throws TransformerException, XPathExpressionException;
	
	/**
	 * Reads the example document; malformed XML gives a TransformerException.
	 */
	protected static Document parse(InputStream src) throws TransformerException {
		DOMResult result = new DOMResult();
		TransformerFactory.newInstance().newTransformer().transform(new StreamSource(src), result);
		return (Document) result.getNode();
	}
	
}
