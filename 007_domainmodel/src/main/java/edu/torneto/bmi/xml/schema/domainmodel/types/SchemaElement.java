package edu.torneto.bmi.xml.schema.domainmodel.types;

import org.apache.ws.jaxme.xs.XSElement;
import org.apache.ws.jaxme.xs.XSObject;
import org.apache.ws.jaxme.xs.XSType;
import org.xml.sax.Locator;

/**
 * An element declaration of the schema, with the bounds of the particle it occurs in; it is
 * recorded on the class of its type.
 */
public abstract class SchemaElement
{
	private XSElement element;
	private int minOccurs;
	private int maxOccurs;

	protected SchemaElement(XSElement element, int minOccurs, int maxOccurs)
	{
		this.element = element;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}

	public XSElement getElement()
	{
		return element;
	}

	public XSType getType()
	{
		return element.getType();
	}

	public int getMinOccurs()
	{
		return minOccurs;
	}

	public int getMaxOccurs()
	{
		return maxOccurs;
	}

	public boolean isTopLevel()
	{
		return element.isTopLevelObject();
	}

	/**
	 * The same element seen from the other end of an association.
	 */
	public abstract SchemaElement invert();

	/**
	 * Whether the two are the same declaration.
	 */
	public static boolean elementEquals(XSElement e1, XSElement e2)
	{
		return e1 == e2;
	}

	public boolean equals(Object o)
	{
		if (o == null || o.getClass() != getClass())
			return false;
		SchemaElement other = (SchemaElement) o;
		return elementEquals(element, other.element) && minOccurs == other.minOccurs && maxOccurs == other.maxOccurs;
	}

	public int hashCode()
	{
		return element.getName().hashCode();
	}

	public String toString()
	{
		return element.getName() + "(" + typeAsString(getType()) + ")[" + minOccurs + ".." + maxOccurs + "]" + location(element);
	}

	static String typeAsString(XSType type)
	{
		return type.getName() != null ? type.getName().toString() : "anonymous" + location(type);
	}

	private static String location(XSObject o)
	{
		Locator l = o.getLocator();
		return l == null ? "" : "@" + l.getSystemId() + ":" + l.getLineNumber() + ":" + l.getColumnNumber();
	}
}
