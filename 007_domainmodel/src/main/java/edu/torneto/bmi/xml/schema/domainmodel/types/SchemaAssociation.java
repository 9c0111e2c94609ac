package edu.torneto.bmi.xml.schema.domainmodel.types;

import java.util.Objects;

import org.apache.ws.jaxme.xs.XSType;

/**
 * An association from a source type to the destination element it holds. The source element is
 * an element of the source type, or null where the type was walked without one; the destination
 * type is the destination element's type.
 */
public class SchemaAssociation
{
	private XSType srcType;
	private SchemaElement srcElement;
	private SchemaElement destElement;
	private boolean bidirectional = false;

	public SchemaAssociation(XSType srcType, SchemaElement srcElement, SchemaElement destElement)
	{
		this.srcType = srcType;
		this.srcElement = srcElement;
		this.destElement = destElement;
	}

	public XSType getSrcType()
	{
		return srcType;
	}

	public XSType getDestType()
	{
		return destElement.getType();
	}

	public SchemaElement getSrcElement()
	{
		return srcElement;
	}

	public SchemaElement getDestElement()
	{
		return destElement;
	}

	public String srcClassAsString()
	{
		return SchemaElement.typeAsString(srcType);
	}

	public String srcAsString()
	{
		return srcElement == null ? "" : srcElement.toString();
	}

	public String destAsString()
	{
		return destElement.toString();
	}

	public boolean isBidirectional()
	{
		return bidirectional;
	}

	public void setBidirectional(boolean bidirectional)
	{
		this.bidirectional = bidirectional;
	}

	/**
	 * Whether other goes the opposite way between the same two types.
	 */
	public boolean isSimilarInReverse(SchemaAssociation other)
	{
		return new DecoratedXSType(srcType).equals(new DecoratedXSType(other.getDestType()))
			&& new DecoratedXSType(getDestType()).equals(new DecoratedXSType(other.srcType));
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof SchemaAssociation))
			return false;
		SchemaAssociation other = (SchemaAssociation) o;
		return new DecoratedXSType(srcType).equals(new DecoratedXSType(other.srcType))
			&& Objects.equals(srcElement, other.srcElement) && destElement.equals(other.destElement);
	}

	public int hashCode()
	{
		return new DecoratedXSType(srcType).hashCode() * 31 + destElement.hashCode();
	}

	public String toString()
	{
		return srcClassAsString() + " " + srcAsString() + (bidirectional ? " <-> " : " -> ") + destAsString();
	}
}
