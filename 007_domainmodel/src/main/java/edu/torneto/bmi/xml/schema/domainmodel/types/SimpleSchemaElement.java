/*
 * Schema element with no extra state; invert returns a new copy with the same declaration and
 * bounds, equal to the original.
 */
package edu.torneto.bmi.xml.schema.domainmodel.types;

import org.apache.ws.jaxme.xs.XSElement;

public class SimpleSchemaElement extends SchemaElement
{
	public SimpleSchemaElement(XSElement element, int minOccurs, int maxOccurs)
	{
		super(element, minOccurs, maxOccurs);
	}

	public SchemaElement invert()
	{
		return new SimpleSchemaElement(getElement(), getMinOccurs(), getMaxOccurs());
	}
}
