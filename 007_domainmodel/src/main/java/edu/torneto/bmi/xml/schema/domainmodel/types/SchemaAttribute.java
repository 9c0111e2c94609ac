/*
 * Wraps one attribute declaration and answers questions about its type: its enumerations, whether
 * it is simple, a list or built in, and a name(type) string.
 */
package edu.torneto.bmi.xml.schema.domainmodel.types;

import org.apache.ws.jaxme.xs.XSAttribute;
import org.apache.ws.jaxme.xs.XSEnumeration;
import org.apache.ws.jaxme.xs.XSType;
import org.xml.sax.SAXException;

/**
 * An attribute of a class.
 */
public class SchemaAttribute
{
	private XSAttribute attribute;

	public SchemaAttribute(XSAttribute attribute)
	{
		this.attribute = attribute;
	}

	public XSAttribute getAttribute()
	{
		return attribute;
	}

	/**
	 * The enumerations of the attribute's type; empty where it has none.
	 */
	public XSEnumeration[] getEnumerations() throws SAXException
	{
		XSType t = attribute.getType();
		// Only a simple type is asked for enumerations; a complex type, or a simple one returning
		// null, ends as an empty array, which hasValueDomain reads as no domain.
		XSEnumeration[] e = t.isSimple() ? t.getSimpleType().getEnumerations() : null;
		return e == null ? new XSEnumeration[0] : e;
	}

	public boolean hasValueDomain() throws SAXException
	{
		return getEnumerations().length > 0;
	}

	public boolean isList() throws SAXException
	{
		// isSimple guards getSimpleType, so a complex type is never a list.
		return isSimple() && attribute.getType().getSimpleType().isList();
	}

	public boolean isSimple()
	{
		return attribute.getType().isSimple();
	}

	public boolean isBuiltIn()
	{
		return attribute.getType().isBuiltin();
	}

	public String toString()
	{
		return attribute.getName() + "(" + SchemaElement.typeAsString(attribute.getType()) + ")";
	}
}
