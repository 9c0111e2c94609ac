package edu.torneto.bmi.xml.schema.domainmodel.types;

import org.apache.ws.jaxme.xs.XSElement;

/**
 * The item of a caCORE list: an element inside the anonymous single-element sequence of a wrapper
 * element, recorded with the item's bounds and the wrapper.
 */
public class CaCORESchemaElement extends SchemaElement
{
	private XSElement anonymousElement;

	public CaCORESchemaElement(XSElement element, int minOccurs, int maxOccurs)
	{
		super(element, minOccurs, maxOccurs);
	}

	public XSElement getAnonymousElement()
	{
		return anonymousElement;
	}

	public void setAnonymousElement(XSElement anonymousElement)
	{
		this.anonymousElement = anonymousElement;
	}

	public SchemaElement invert()
	{
		CaCORESchemaElement inverted = new CaCORESchemaElement(getElement(), getMinOccurs(), getMaxOccurs());
		inverted.setAnonymousElement(anonymousElement);
		return inverted;
	}

	public boolean equals(Object o)
	{
		return super.equals(o) && elementEquals(anonymousElement, ((CaCORESchemaElement) o).anonymousElement);
	}

	public String toString()
	{
		return (anonymousElement == null ? "" : anonymousElement.getName() + "/") + super.toString();
	}
}
