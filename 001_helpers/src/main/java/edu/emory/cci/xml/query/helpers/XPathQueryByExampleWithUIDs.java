package edu.emory.cci.xml.query.helpers;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Each property maps a UID's name to the XPath of that UID in a document. The expression holds
 * for documents whose UIDs equal the example's; a UID the example lacks is left out.
 */
public class XPathQueryByExampleWithUIDs extends XPathQueryByExample {
	private Properties props;
	
	public XPathQueryByExampleWithUIDs(Properties props) {
		this.props = props;
	}

	@Override
	public XPathExpression construct(InputStream src) throws TransformerException, XPathExpressionException {
		Document doc = parse(src);
		XPath xpath = XPathFactory.newInstance().newXPath();
		StringBuilder expr = new StringBuilder();
		for (String name : props.stringPropertyNames()) {
			String uidPath = props.getProperty(name);
			String uid = xpath.evaluate(uidPath, doc);
			if (uid.length() == 0)
				continue;
			if (expr.length() > 0)
				expr.append(" and ");
			expr.append(uidPath).append("='").append(uid).append("'");
		}
		return xpath.compile(expr.toString());
	}

}
