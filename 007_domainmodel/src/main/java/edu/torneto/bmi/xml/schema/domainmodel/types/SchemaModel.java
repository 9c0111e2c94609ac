/*
 * Holds a parsed schema's classes, keyed by DecoratedXSType so one named type maps to one class,
 * and the set of associations; both stay null until set.
 */
package edu.torneto.bmi.xml.schema.domainmodel.types;

import java.util.Map;
import java.util.Set;

/**
 * The classes of a schema, by type, and the associations between them.
 */
public class SchemaModel
{
	private Map<DecoratedXSType, SchemaClass> classes;
	private Set<SchemaAssociation> associations;

	public Map<DecoratedXSType, SchemaClass> getClasses()
	{
		return classes;
	}

	public void setClasses(Map<DecoratedXSType, SchemaClass> classes)
	{
		this.classes = classes;
	}

	public Set<SchemaAssociation> getAssociations()
	{
		return associations;
	}

	public void setAssociations(Set<SchemaAssociation> associations)
	{
		this.associations = associations;
	}
}
