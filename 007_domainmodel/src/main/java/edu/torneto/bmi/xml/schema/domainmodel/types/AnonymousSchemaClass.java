/*
 * Schema class that keeps SchemaClass's default, so getAllowableAsTarget answers false.
 */
package edu.torneto.bmi.xml.schema.domainmodel.types;

import org.apache.ws.jaxme.xs.XSType;

public class AnonymousSchemaClass extends SchemaClass
{
	public AnonymousSchemaClass(XSType type)
	{
		super(type);
	}
}
