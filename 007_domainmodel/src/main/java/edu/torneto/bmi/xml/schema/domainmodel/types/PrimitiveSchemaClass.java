/*
 * Schema class adding nothing to SchemaClass; getAllowableAsTarget stays false here.
 */
package edu.torneto.bmi.xml.schema.domainmodel.types;

import org.apache.ws.jaxme.xs.XSType;

public class PrimitiveSchemaClass extends SchemaClass
{
	public PrimitiveSchemaClass(XSType type)
	{
		super(type);
	}
}
