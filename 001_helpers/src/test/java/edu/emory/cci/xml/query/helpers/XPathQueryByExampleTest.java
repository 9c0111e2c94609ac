/*
 * Tests the three example-to-XPath builders. Each test calls construct on an example document,
 * then evaluates the expression as a boolean against candidate documents held in strings. The XSLT
 * builder must ignore extra content and prefixes but keep values and namespaces. The
 * whole-document builder must match only an equal document, and the UID builder compares only the
 * UID paths the example holds. Every builder must report a malformed example as
 * TransformerException.
 */
package edu.emory.cci.xml.query.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XPathQueryByExampleTest {

	/**
	 * A relative path, resolved against the working directory, so the tests expect to run from the
	 * module root.
	 */
	private static final File STYLESHEET = new File("src/main/resources/query-by-example.xsl");

	private static final String EXAMPLE = "<p:Patient xmlns:p='urn:p' id='7'><p:Name>Smith</p:Name><Visit n='1'><Day>3</Day></Visit></p:Patient>";

	private static InputStream in(String xml) {
		return new ByteArrayInputStream(xml.getBytes());
	}

	/**
	 * A node-set converts to true when it is non-empty, so this says whether the expression
	 * selects anything in the candidate.
	 */
	private static boolean selects(XPathExpression expr, String xml) throws Exception {
		return (Boolean) expr.evaluate(new InputSource(in(xml)), XPathConstants.BOOLEAN);
	}

	@Test
	public void xsltBuildsAGeneralPath() throws Exception {
		XPathQueryByExample q = new XPathQueryByExampleWithXSLT(STYLESHEET);
		XPathExpression expr = q.construct(in("<Patient id='7'><Name>Smith</Name><Age> </Age></Patient>"));
		// This candidate adds attribute x and fills Age, yet must match; the two after it change
		// only id or Name and must not.
		assertTrue(selects(expr, "<Patient id='7' x='y'><Name>Smith</Name><Age>40</Age></Patient>"));
		assertEquals(false, selects(expr, "<Patient id='8'><Name>Smith</Name></Patient>"));
		assertEquals(false, selects(expr, "<Patient id='7'><Name>Jones</Name></Patient>"));
	}

	@Test
	public void xsltPathNeedsNoPrefixBinding() throws Exception {
		XPathQueryByExample q = new XPathQueryByExampleWithXSLT(STYLESHEET);
		// Puts id into the urn:p namespace as well.
		String example = EXAMPLE.replace("id=", "p:id=");
		XPathExpression expr = q.construct(in(example));
		// Swapping prefix p for q while keeping urn:p must still match, so the path goes by
		// namespace URI, not by prefix.
		assertTrue(selects(expr, example.replace("p:", "q:").replace("xmlns:p", "xmlns:q")));
		assertEquals(false, selects(expr, example.replace("Smith", "Jones")));
		assertEquals(false, selects(expr, example.replace("urn:p", "urn:q")));
	}

	@Test
	public void wholeDocumentMatchesOnlyAnEqualDocument() throws Exception {
		XPathQueryByExampleWholeDocument q = new XPathQueryByExampleWholeDocument();
		XPathExpression expr = q.construct(in(EXAMPLE));
		// The builder binds its own prefixes; urn:p, the first namespace, gets ns1.
		assertEquals("ns1", q.getPrefix("urn:p"));
		assertEquals("Patient", ((Node) expr.evaluate(new InputSource(in(EXAMPLE)), XPathConstants.NODE)).getLocalName());
		assertEquals(false, selects(expr, EXAMPLE.replace("<Day>3", "<Day>4")));
		assertEquals(false, selects(expr, EXAMPLE.replace("n='1'", "n='2'")));
		assertEquals(false, selects(expr, EXAMPLE.replace("urn:p", "urn:q")));
	}

	@Test
	public void uidsCompareOnlyTheUidsTheExampleHas() throws Exception {
		Properties props = new Properties();
		props.setProperty("patient", "/Patient/@id");
		props.setProperty("visit", "/Patient/Visit/@n");
		props.setProperty("study", "/Patient/Study/@uid");
		// The example has no Study, so the study path adds no condition.
		XPathExpression expr = new XPathQueryByExampleWithUIDs(props).construct(in("<Patient id='7'><Visit n='1'/></Patient>"));
		assertTrue(selects(expr, "<Patient id='7'><Name>Smith</Name><Visit n='1'/></Patient>"));
		assertEquals(false, selects(expr, "<Patient id='7'><Visit n='2'/></Patient>"));
	}

	@Test
	public void malformedExamplesGiveTheCheckedException() throws Exception {
		XPathQueryByExample[] all = { new XPathQueryByExampleWithXSLT(STYLESHEET),
				new XPathQueryByExampleWholeDocument(), new XPathQueryByExampleWithUIDs(new Properties()) };
		for (XPathQueryByExample q : all) {
			try {
				// The unclosed Name element makes the example malformed; the AssertionError is not
				// caught here, so a builder that returns normally fails the test.
				q.construct(in("<Patient><Name></Patient>"));
				throw new AssertionError(q.getClass().getName());
			} catch (TransformerException expected) {
			}
		}
	}
}
