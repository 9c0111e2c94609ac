/*
 * Links each schema class to the class of its base type. handleType dispatches to the complex or
 * simple handler, which sets the parent to the map's class for the extended or restricted type. A
 * parent already set is kept, so the first call for a class wins, and types that are absent from
 * the map or built in are skipped. filterForCaCORE then clears the parent of types that restrict a
 * built-in type.
 */
package edu.torneto.bmi.xml.schema.domainmodel;

import edu.torneto.bmi.xml.schema.domainmodel.types.DecoratedXSType;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClassException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.ws.jaxme.xs.XSComplexType;
import org.apache.ws.jaxme.xs.XSSimpleType;
import org.apache.ws.jaxme.xs.XSType;
import org.xml.sax.SAXException;

public class GeneralizationWalker
{
	protected static Logger logger=Logger.getLogger(GeneralizationWalker.class.getName());
	
	public static Map<DecoratedXSType, SchemaClass> handleType(XSType type, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
	{
	    // A type the type walk did not register gets no class here; it is reported and skipped.
	    if (!classes.containsKey(new DecoratedXSType(type)))
	    {
	        logger.severe("Error:  do not have type in hashmap: "+type.getName().toString());
	        System.out.println("type "+type.getName().toString()+" is not in system");
	        return classes;
	    }
		if (type.isBuiltin())
		{
			logger.fine("built in type "+type.getName());
		  return classes;
		}
		if (type.isSimple())
			return handleSimpleType(type, type.getSimpleType(), classes);
		else
		{
			return handleComplexType(type,type.getComplexType(), classes);
		}
		
	}
	   
	public static Map<DecoratedXSType, SchemaClass> filterForCaCORE(Map<DecoratedXSType, SchemaClass> classes) throws SAXException
	{
	    // The copy shares its SchemaClass objects with classes, so clearing a parent below changes
	    // both maps; no keys are removed.
	    Map<DecoratedXSType, SchemaClass> output=new HashMap<DecoratedXSType, SchemaClass>(classes);
	    SchemaClass c;
	    for (DecoratedXSType dt : classes.keySet())
	    {
	        XSType t=dt.getType();
	        // For a type that restricts a builtin, this clears the parent of t.
	        if ((t.isSimple())&&(t.getSimpleType().isRestriction())&&(t.getSimpleType().getRestrictedType().isBuiltin()))
	        {
	            c=classes.get(new DecoratedXSType(t));
	            c.setParentClass(null);
	        }
	        else if ((!t.isSimple())&&(t.getComplexType().isRestriction())&&t.getComplexType().getRestrictedType().isBuiltin())
	        {
                c=classes.get(new DecoratedXSType(t));
                c.setParentClass(null);
	        }
	    }   
        return output;            
	}
	   	
	/**
	 * Extension is tested before restriction. The base type must be registered in the map, which
	 * TypeWalker.handleComplexType does by walking base types.
	 */
	public static Map<DecoratedXSType, SchemaClass> handleComplexType(XSType parent, XSComplexType type, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
	{
		SchemaClass c=classes.get(new DecoratedXSType(parent));
		if (c.getParentClass()!=null)
		    return classes;
		if (type.isExtension())
		{
			logger.finest(" c type is extension ? "+type.isExtension());
			XSType parentType=type.getExtendedType();
			c.setParentClass(classes.get(new DecoratedXSType(parentType)));
		}
		else if (type.isRestriction())
		{
			logger.finest(" c type is restriction ? "+type.isRestriction());
    		XSType parentType=type.getRestrictedType();
    		c.setParentClass(classes.get(new DecoratedXSType(parentType)));
		}
		return classes;
	
	}
	
	/**
	 * Only restrictions get a parent; list and union types are left without one.
	 */
	public static Map<DecoratedXSType, SchemaClass> handleSimpleType(XSType parent, XSSimpleType type, Map<DecoratedXSType, SchemaClass> classes) throws SAXException
	{
		SchemaClass c=classes.get(new DecoratedXSType(parent));
		if (c.getParentClass()!=null)
		    return classes;
		if (type.isRestriction())
		{
			logger.finer(" type is restriction ? "+type.isRestriction());
		    XSType parentType=type.getRestrictedType();
		    c.setParentClass(classes.get(new DecoratedXSType(parentType)));
		}
		else if (type.isUnion())
			logger.finer(" type is union ? "+type.isUnion());
		return classes;
	}
	
}
