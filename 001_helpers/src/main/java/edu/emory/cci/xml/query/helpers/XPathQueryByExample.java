package edu.emory.cci.xml.query.helpers;

import java.io.InputStream;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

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
	
}
