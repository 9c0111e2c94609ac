/*
 * Turns an example document into an XPath with a stylesheet read from a file. The stylesheet is
 * compiled once in the constructor. Each construct call then transforms the example, trims and
 * prints the text output, and compiles that output as the expression.
 */
package edu.emory.cci.xml.query.helpers;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * This implementation constructs a general
 * XPath expression using a XSL transform.
 * You can modify this XSL to give a more
 * (or less) specific XPath expression.
 * 
 *
 */
public class XPathQueryByExampleWithXSLT extends XPathQueryByExample {
	private Transformer transformer;
	
	public XPathQueryByExampleWithXSLT(File xsl) throws TransformerConfigurationException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		// The empty string allows no protocol for fetching external DTDs.
		tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		transformer= tFactory.newTransformer(new StreamSource(xsl));
	}

	@Override
	public XPathExpression construct(InputStream src) throws TransformerException, XPathExpressionException  {
		
		StringWriter writer = new StringWriter();
		transformer.transform(new StreamSource(src), new StreamResult(writer));
		
		
		// The whole stylesheet output becomes the expression, so it must emit exactly one XPath;
		// trim drops the whitespace around it.
		String xpath = writer.toString().trim();
		
		System.out.println(xpath);
		
		XPathFactory fact = XPathFactory.newInstance();
		return fact.newXPath().compile(xpath);
	}

}
