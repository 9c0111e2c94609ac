package edu.torneto.bmi.xml.schema.domainmodel.types;

import org.apache.ws.jaxme.xs.XSType;

/**
 * Map key for a schema type: two made from the same type are equal, and named types are equal by
 * their qualified name.
 */
public class DecoratedXSType
{
	private XSType type;

	public DecoratedXSType(XSType type)
	{
		this.type = type;
	}

	public XSType getType()
	{
		return type;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof DecoratedXSType))
			return false;
		XSType other = ((DecoratedXSType) o).type;
		return type == other || (type.getName() != null && type.getName().equals(other.getName()));
	}

	public int hashCode()
	{
		return type.getName() != null ? type.getName().hashCode() : System.identityHashCode(type);
	}

	public String toString()
	{
		return SchemaElement.typeAsString(type);
	}
}
