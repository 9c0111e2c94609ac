package edu.emory.cci.xml.query.helpers;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.xpath.XPathExpression;

public class XPathQueryByExampleWithUIDs extends XPathQueryByExample {
	private Properties props;
	
	public XPathQueryByExampleWithUIDs(Properties props) {
		this.props = props;
	}

	@Override
	public XPathExpression construct(InputStream src) {
		// Always yields null, so callers must cope with a null expression.
		return (XPathExpression)null;
	}

}
