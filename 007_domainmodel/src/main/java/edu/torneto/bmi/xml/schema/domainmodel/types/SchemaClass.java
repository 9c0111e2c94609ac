package edu.torneto.bmi.xml.schema.domainmodel.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ws.jaxme.xs.XSType;

/**
 * A class of the domain model: one schema type, the elements of that type, its attributes, its
 * parent class and the associations that lead to each of its elements.
 */
public abstract class SchemaClass
{
	private XSType type;
	private Set<SchemaElement> elements = new HashSet<SchemaElement>();
	private List<SchemaAttribute> attributes = new ArrayList<SchemaAttribute>();
	private SchemaClass parentClass;
	private Set<SchemaClass> derivedClasses = new HashSet<SchemaClass>();
	private Map<SchemaElement, Set<SchemaAssociation>> associations = new HashMap<SchemaElement, Set<SchemaAssociation>>();

	protected SchemaClass(XSType type)
	{
		this.type = type;
	}

	public Set<SchemaElement> getElements()
	{
		return elements;
	}

	public void addElement(SchemaElement element)
	{
		elements.add(element);
	}

	public List<SchemaAttribute> getAttributes()
	{
		return attributes;
	}

	public void addAttribute(SchemaAttribute attribute)
	{
		attributes.add(attribute);
	}

	public SchemaClass getParentClass()
	{
		return parentClass;
	}

	/**
	 * The old parent forgets this class and the new one learns it, for hasDerivedClass.
	 */
	public void setParentClass(SchemaClass parent)
	{
		if (parentClass != null)
			parentClass.derivedClasses.remove(this);
		parentClass = parent;
		if (parent != null)
			parent.derivedClasses.add(this);
	}

	public boolean hasDerivedClass()
	{
		return !derivedClasses.isEmpty();
	}

	public boolean getAllowableAsTarget()
	{
		return false;
	}

	/**
	 * The associations that lead to element; never null.
	 */
	public Set<SchemaAssociation> getAssociation(SchemaElement element)
	{
		Set<SchemaAssociation> result = associations.get(element);
		return result == null ? new HashSet<SchemaAssociation>() : result;
	}

	public void addSourceAssociation(SchemaAssociation association, SchemaElement element)
	{
		if (!associations.containsKey(element))
			associations.put(element, new HashSet<SchemaAssociation>());
		associations.get(element).add(association);
	}

	public String toString()
	{
		return SchemaElement.typeAsString(type) + " elements=" + elements + " attributes=" + attributes.size();
	}
}
