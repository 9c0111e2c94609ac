package edu.torneto.bmi.xml.schema.domainmodel.types;

import org.apache.ws.jaxme.xs.XSType;

public class NamedSchemaClass extends SchemaClass
{
	public NamedSchemaClass(XSType type)
	{
		super(type);
	}

	/**
	 * Only named types are classes a query can target.
	 */
	public boolean getAllowableAsTarget()
	{
		return true;
	}
}
