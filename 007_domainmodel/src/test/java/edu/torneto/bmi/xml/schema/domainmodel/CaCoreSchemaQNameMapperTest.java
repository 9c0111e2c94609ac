/*
 * Tests CaCoreSchemaQNameMapper by parsing files under src/test/resources in plain and caCORE
 * mode. Helpers turn classes, elements and attributes into sorted TreeSet strings, so assertions
 * don't depend on HashSet order; named finds a class by local name or gives null.
 */
package edu.torneto.bmi.xml.schema.domainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.torneto.bmi.xml.schema.domainmodel.types.CaCORESchemaElement;
import edu.torneto.bmi.xml.schema.domainmodel.types.DecoratedXSType;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaAssociation;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaAttribute;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaElement;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaModel;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class CaCoreSchemaQNameMapperTest {

	private static SchemaModel parse(String schema, boolean isCaCORE) throws Exception {
		return new CaCoreSchemaQNameMapper().parseSchemaModel(new File[] { new File("src/test/resources/" + schema) }, isCaCORE);
	}

	private static SchemaClass named(SchemaModel model, String localName) {
		for (Map.Entry<DecoratedXSType, SchemaClass> e : model.getClasses().entrySet()) {
			// Anonymous types have a null name and are skipped, so they can't be found this way.
			if (e.getKey().getType().getName() != null && e.getKey().getType().getName().getLocalName().equals(localName))
				return e.getValue();
		}
		return null;
	}

	private static String names(SchemaModel model) {
		TreeSet<String> names = new TreeSet<String>();
		for (DecoratedXSType t : model.getClasses().keySet())
			names.add(t.getType().getName() == null ? "anonymous" : t.getType().getName().getLocalName());
		return names.toString();
	}

	private static String elements(SchemaClass c) {
		TreeSet<String> names = new TreeSet<String>();
		for (SchemaElement e : c.getElements())
			names.add(e.getElement().getName().getLocalName() + "[" + e.getMinOccurs() + ".." + e.getMaxOccurs() + "]" + (e.isTopLevel() ? "top" : ""));
		return names.toString();
	}

	private static String attributes(SchemaClass c) {
		TreeSet<String> names = new TreeSet<String>();
		for (SchemaAttribute a : c.getAttributes())
			names.add(a.getAttribute().getName().getLocalName());
		return names.toString();
	}

	@Test
	public void parsesClassesElementsAttributesAndAssociations() throws Exception {
		SchemaModel model = parse("domain.xsd", false);
		// Plain mode keeps built-in and anonymous types as classes, unlike caCORE mode below.
		assertEquals("[Age, Patient, Person, Sex, Study, anonymous, int, string]", names(model));
		assertSame(named(model, "Person"), named(model, "Patient").getParentClass());
		assertSame(named(model, "int"), named(model, "Age").getParentClass());
		// Two patient entries: the top-level and a local declaration; both stay in the set because
		// SchemaElement equality compares declarations by identity.
		assertEquals("[patient[1..1], patient[1..1]top]", elements(named(model, "Patient")));
		// The test expects an unbounded item to show maxOccurs -1.
		assertEquals("[study[0..-1]]", elements(named(model, "Study")));
		assertEquals("[age, name, sex]", attributes(named(model, "Person")));
		assertEquals("[uid]", attributes(named(model, "Study")));
		TreeSet<String> assocs = new TreeSet<String>();
		for (SchemaAssociation a : model.getAssociations())
			assocs.add(a.getDestElement().getElement().getName().getLocalName() + (a.isBidirectional() ? "<->" : ""));
		assertEquals("[patient, studies, study]", assocs.toString());
	}

	@Test
	public void caCOREModeReplacesWrappersAndMergesPairs() throws Exception {
		SchemaModel model = parse("domain.xsd", true);
		// builtins, anonymous types and enumerations go; a plain restriction of xs:int stays, cut from its base
		assertEquals("[Age, Patient, Person, Study]", names(model));
		assertNull(named(model, "Age").getParentClass());
		SchemaClass study = named(model, "Study");
		// Study has one element, checked next, so the iterator's first is the item.
		SchemaElement item = study.getElements().iterator().next();
		assertEquals("[study[0..-1]]", elements(study));
		assertEquals("studies", ((CaCORESchemaElement) item).getAnonymousElement().getName().getLocalName());
		// The opposite pair is expected to merge into one bidirectional association sourced at
		// Patient.
		assertEquals(1, model.getAssociations().size());
		SchemaAssociation a = model.getAssociations().iterator().next();
		assertTrue(a.isBidirectional());
		assertEquals("Patient", a.getSrcType().getName().getLocalName());
		assertSame(item, a.getDestElement());
		// The merged association must be registered on both classes: Study under its item, Patient
		// under the source element.
		assertTrue(study.getAssociation(item).contains(a));
		assertTrue(named(model, "Patient").getAssociation(a.getSrcElement()).contains(a));
		// an anonymous type whose one particle is no element is skipped
		assertEquals("[Note]", names(parse("wildcard.xsd", true)));
	}

	@Test(expected = IOException.class)
	public void missingSchemaFileGivesIOException() throws Exception {
		parse("none.xsd", false);
	}
}
