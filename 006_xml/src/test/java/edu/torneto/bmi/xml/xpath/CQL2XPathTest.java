/*
 * Checks CQL2XPath's output strings for queries deserialized from XML snippets placed inside a
 * Patient target. One resolver, built in @BeforeClass from the factory defaults and the sample
 * patient schema, serves all tests. Expected strings begin with namespace declarations, then
 * //prefix:Patient and bracketed predicates. Other tests check that group flattening leaves the
 * input alone, that malformed queries throw MalformedQueryException, and the factory's two errors.
 */
package edu.torneto.bmi.xml.xpath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.torneto.bmi.xml.namespace.CreationException;
import edu.torneto.bmi.xml.namespace.NameResolver;
import edu.torneto.bmi.xml.namespace.NameResolverFactory;

import gov.nih.nci.cagrid.cqlquery.CQLQuery;
import gov.nih.nci.cagrid.data.MalformedQueryException;

import java.io.FileReader;
import java.io.StringReader;
import java.util.Properties;

import org.globus.wsrf.encoding.ObjectDeserializer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

public class CQL2XPathTest {
    private static final String SAMPLE = "src/main/resources/sample/";
    /**
     * With only the patient namespace in use, it is bound to ns0.
     */
    private static final String PATIENT = "declare namespace ns0='urn:patient';//ns0:Patient";
    private static NameResolver resolver;

    @BeforeClass
    public static void makeResolver() throws Exception {
        Properties props = NameResolverFactory.getRequiredParameters();
        // The default schema path points elsewhere, so the sample schema replaces it; the other
        // defaults stay.
        props.setProperty(NameResolverFactory.NAME_RESOLVER_SCHEMA_FILES, SAMPLE + "patient.xsd");
        resolver = NameResolverFactory.newInstance(props);
    }

    private static CQLQuery query(String target) throws Exception {
        return (CQLQuery) ObjectDeserializer.deserialize(new InputSource(new StringReader(
            "<CQLQuery><Target name='Patient'>" + target + "</Target></CQLQuery>")), CQLQuery.class);
    }

    private static String xpath(String target) throws Exception {
        String[] result = new CQL2XPath().cqlToXpath(query(target), resolver);
        // Every query here must translate to exactly one expression.
        assertEquals(1, result.length);
        return result[0];
    }

    private static String attribute(String name, String predicate, String value) throws Exception {
        // The value goes in double quotes so that one with an apostrophe survives; a null value
        // leaves the value attribute out.
        return xpath("<Attribute name='" + name + "' predicate='" + predicate + "'" + (value == null ? "" : " value=\"" + value + "\"") + "/>");
    }

    @Test
    public void attributePredicates() throws Exception {
        // Numeric comparisons wrap the value in number(), while string ones compare the result of
        // compare(...) against 0.
        assertEquals(PATIENT + "[@weight>number('30')]", attribute("weight", "GREATER_THAN", "30"));
        assertEquals(PATIENT + "[@age<=number('5')]", attribute("age", "LESS_THAN_EQUAL_TO", "5"));
        // An apostrophe in a literal is doubled: O'Brien becomes 'O''Brien'.
        assertEquals(PATIENT + "[compare(@name, 'O''Brien')!=0]", attribute("name", "NOT_EQUAL_TO", "O'Brien"));
        // LIKE becomes an anchored regex: dot and parentheses are escaped, _ becomes . and %
        // becomes .*, so a.(b)_c% gives ^a\.\(b\).c.*$.
        assertEquals(PATIENT + "[matches(@name,'^a\\.\\(b\\).c.*$')]", attribute("name", "LIKE", "a.(b)_c%"));
        assertEquals(PATIENT + "[not(@sex)]", attribute("sex", "IS_NULL", null));
        assertEquals(PATIENT + "[@sex]", attribute("sex", "IS_NOT_NULL", null));
        // _value tests the element's text, and _name tests its name.
        assertEquals(PATIENT + "[compare(text(), 'x')=0]", attribute("_value", "EQUAL_TO", "x"));
        assertEquals(PATIENT + "[compare(name(), 'x')>=0]", attribute("_name", "GREATER_THAN_EQUAL_TO", "x"));
    }

    @Test
    public void associationsKeepOnePrefixPerNamespace() throws Exception {
        // Study and Series share urn:study and so share one prefix; here urn:study takes ns0 and
        // urn:patient takes ns1.
        assertEquals("declare namespace ns0='urn:study';declare namespace ns1='urn:patient';//ns1:Patient[ns0:Study]",
            xpath("<Association name='Study' roleName='Study'/>"));
        // seriesCollection sits between Study and Series as a wrapper step.
        assertEquals("declare namespace ns0='urn:study';declare namespace ns1='urn:patient';"
            + "//ns1:Patient[ns0:Study/ns0:seriesCollection/ns0:Series[compare(@modality, 'CT')=0]]",
            xpath("<Association name='Study' roleName='Study'><Association name='Series' roleName='Series'>"
                + "<Attribute name='modality' predicate='EQUAL_TO' value='CT'/></Association></Association>"));
    }

    @Test
    public void nestedGroupWithTheSameOperatorIsFlattened() throws Exception {
        CQLQuery query = query("<Group logicRelation='AND'><Attribute name='weight' predicate='GREATER_THAN' value='30'/>"
            + "<Group logicRelation='AND'><Attribute name='name' predicate='IS_NULL'/><Attribute name='sex' predicate='EQUAL_TO' value='M'/></Group></Group>");
        // The inner AND's two conditions join the outer one, nested left to right in parentheses.
        assertArrayEquals(new String[] { PATIENT + "[((@weight>number('30') and not(@name)) and compare(@sex, 'M')=0)]" },
            new CQL2XPath().cqlToXpath(query, resolver));
        // The input still holds its inner group, so the rewrite leaves the query untouched.
        assertEquals(1, query.getTarget().getGroup().getGroup().length);
    }

    @Test
    public void malformedQueries() throws Exception {
        // Each target must fail: an attribute the schema lacks, an OR with one member, an
        // attribute beside an association at the top, an association without a role name, a wrong
        // role name, and a sex value outside its enumeration.
        String[] targets = {
            "<Attribute name='height' predicate='EQUAL_TO' value='1'/>",
            "<Group logicRelation='OR'><Attribute name='weight' predicate='IS_NULL'/></Group>",
            "<Attribute name='weight' predicate='IS_NULL'/><Association name='Study' roleName='Study'/>",
            "<Association name='Study'/>",
            "<Association name='Study' roleName='Series'/>",
            "<Attribute name='sex' predicate='EQUAL_TO' value='X'/>" };
        for (String target : targets) {
            try {
                xpath(target);
                fail(target);
            } catch (MalformedQueryException expected) {
            }
        }
    }

    @Test
    public void queryFileAsMainReadsIt() throws Exception {
        // Read from the sample file on disk rather than built inline.
        CQLQuery query = (CQLQuery) ObjectDeserializer.deserialize(new InputSource(new FileReader(SAMPLE + "attributePredicates.xml")), CQLQuery.class);
        assertArrayEquals(new String[] { "declare namespace ns0='urn:study';declare namespace ns1='urn:patient';//ns1:Patient"
            + "[((@weight>number('30') and matches(@name,'^Sm.th.*$')) and ns0:Study[compare(@uid, '1.2.3')=0])]" },
            new CQL2XPath().cqlToXpath(query, resolver));
    }

    @Test
    public void factoryErrors() throws Exception {
        Properties props = NameResolverFactory.getRequiredParameters();
        // String is no NameResolver, so the factory throws before constructing anything.
        props.setProperty(NameResolverFactory.NAME_RESOLVER_CLASS, "java.lang.String");
        try {
            NameResolverFactory.newInstance(props);
            fail();
        } catch (ClassCastException expected) {
        }
        props = NameResolverFactory.getRequiredParameters();
        // The resolver's constructor fails on the missing file, and the factory wraps that failure
        // as CreationException.
        props.setProperty(NameResolverFactory.NAME_RESOLVER_SCHEMA_FILES, SAMPLE + "none.xsd");
        try {
            NameResolverFactory.newInstance(props);
            fail();
        } catch (CreationException expected) {
        }
    }
}
