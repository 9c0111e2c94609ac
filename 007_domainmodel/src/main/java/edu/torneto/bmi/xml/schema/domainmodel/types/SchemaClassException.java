/*
 * Checked exception carrying only a message, passed unchanged to Exception.
 */
package edu.torneto.bmi.xml.schema.domainmodel.types;

public class SchemaClassException extends Exception
{
	public SchemaClassException(String message)
	{
		super(message);
	}
}
