/*
 * Builds the map from schema type to SchemaClass by walking types recursively. handleType creates
 * a primitive, anonymous or named class the first time a type is met, then follows complex-content
 * particles down to element types, and also follows base types of extensions and restrictions,
 * list item types and restricted simple types. The map is changed in place and every walk method
 * passes back the same reference, so a caller may ignore the return value. handleAttributes copies
 * attributes of named complex types onto their classes, and the two filters return reduced copies.
 */
package edu.torneto.bmi.xml.schema.domainmodel;

import edu.torneto.bmi.xml.schema.domainmodel.types.AnonymousSchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.DecoratedXSType;
import edu.torneto.bmi.xml.schema.domainmodel.types.NamedSchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.PrimitiveSchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaAttribute;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClassException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.ws.jaxme.xs.XSAttributable;
import org.apache.ws.jaxme.xs.XSAttribute;
import org.apache.ws.jaxme.xs.XSComplexType;
import org.apache.ws.jaxme.xs.XSElement;
import org.apache.ws.jaxme.xs.XSGroup;
import org.apache.ws.jaxme.xs.XSParticle;
import org.apache.ws.jaxme.xs.XSSimpleType;
import org.apache.ws.jaxme.xs.XSType;
import org.xml.sax.SAXException;

public class TypeWalker
{
	protected static Logger logger= Logger.getLogger(TypeWalker.class.getName());

	/**
	 * Returns a copy without built-in types, anonymous types and simple types that restrict with
	 * at least one enumeration value, and leaves the input intact. Removing from the copy while
	 * iterating the original keys keeps the iterated set unchanged. Example: a named simple type
	 * restricting xs:string to three enumeration values is dropped, while one restricted by length
	 * only is kept.
	 */
	public static Map<DecoratedXSType, SchemaClass> filterForCaCORE(Map<DecoratedXSType, SchemaClass> classes) throws SAXException
	{
	    Map<DecoratedXSType, SchemaClass> output=new HashMap<DecoratedXSType, SchemaClass>(classes);
	    for(DecoratedXSType dt : classes.keySet())
	    {
	        XSType t=dt.getType();
	        //built-in type filter
	        if (t.isBuiltin())
	        {
	            output.remove(new DecoratedXSType(t));
	        }
	        //anonymous type filter
	        if (t.getName()==null)
	        {
	            output.remove(new DecoratedXSType(t));
	        }
	        //simple type derived from enumeration filter
	        if (t.isSimple())
	        {
	            if ((t.getSimpleType().isRestriction())&&(t.getSimpleType().getEnumerations().length>0))
	            {
	                output.remove(new DecoratedXSType(t));
	            }
	        }	            
	    }
	    return output;
	}
	
	/**
	 * Drops a built-in type's class when no element is recorded on it and no class derives from
	 * it. ElementWalker.handleElement adds each walked element to the class of its type, so this
	 * filter only tells used from unused built-ins after that walk.
	 */
	public static Map<DecoratedXSType, SchemaClass> filterOutEmptyPrimitiveClasses(Map<DecoratedXSType, SchemaClass> classes) 
	{
	    Map<DecoratedXSType, SchemaClass> output=new HashMap<DecoratedXSType, SchemaClass>(classes);
	    for(DecoratedXSType dt : classes.keySet())
	    {
	        XSType t=dt.getType();
	        if (t.isBuiltin())
	        {
	            SchemaClass c=classes.get(new DecoratedXSType(t));
	            if (c.getElements().isEmpty()&&!(c.hasDerivedClass()))
	            {
	                output.remove(new DecoratedXSType(t));
	            }
	        }
	    }
	    return output;	            	    
	}

    /**
     * Each named, non-built-in complex type gets one SchemaAttribute for each XSAttribute in its
     * attribute list. Simple, built-in and anonymous types are skipped, and an attributable that
     * is not a plain attribute is only printed; map keys stay as they are.
     */
    public static Map<DecoratedXSType, SchemaClass> handleAttributes(
        Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
    {
    	SchemaClass c;
        for(DecoratedXSType dt : classes.keySet())
        {
            XSType t=dt.getType();
            //only handle named complex types
            if ((t.getName()!=null) && (!(t.isBuiltin())) && (!(t.isSimple())))
            {
                c=classes.get(new DecoratedXSType(t));
                XSAttributable attrArray[]=t.getComplexType().getAttributes();
                for(XSAttributable attr : attrArray)
                {
                    if (attr instanceof XSAttribute)
                    {
                        XSAttribute a=(XSAttribute) attr;
                        c.addAttribute(new SchemaAttribute(a));
                    }
                    else
                        System.out.println("attributable not attribute : "+attr.toString());

                }
            }
        }
        return classes;
    }

    /**
     * Built-in types get a PrimitiveSchemaClass and are not walked further. For any other type the
     * class is put into the map before its content is walked, so a type reached again through its
     * own content returns at the containsKey check, which ends recursion on self-referencing
     * types.
     */
    public static Map<DecoratedXSType, SchemaClass> handleType(XSType type, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
   	{
   		Map<DecoratedXSType, SchemaClass> results=classes;
   		if (!type.isGlobal())
   			logger.finest("NONGLOBAL named type "+type.getName());
   		if (!type.isTopLevelObject())
   			logger.finest("NONTOPLEVEL named type "+type.getName());
   		if (type.isBuiltin())
   		{
   			logger.fine("built in type "+type.getName());
   			if (!results.containsKey(new DecoratedXSType(type)))
   			    results.put(new DecoratedXSType(type), new PrimitiveSchemaClass(type));
   		    return results;
   		}
   		if (type.getName()==null)
		{
			logger.finer(" contained element type is ANONYMOUS TYPE!");
			logger.finest(" ANONYMOUS type locator public id: "+type.getLocator().getPublicId());
			logger.finest(" ANONYMOUS type locator system id: "+type.getLocator().getSystemId());
			logger.finest(" ANONYMOUS type locator line number "+type.getLocator().getLineNumber());
   			if (results.containsKey(new DecoratedXSType(type)))
   			    return results;
   			results.put(new DecoratedXSType(type), new AnonymousSchemaClass(type));
		}
		else
		{
			logger.finer(" contained element type is "+type.getName());
   			if (results.containsKey(new DecoratedXSType(type)))
   			    return results;
   			results.put(new DecoratedXSType(type), new NamedSchemaClass(type));
		}
   		
   		if (type.isSimple())
   			results=handleSimpleType(type, type.getSimpleType(),results);
   		else
   		{
   			results=handleComplexType(type,type.getComplexType(), results);
   		}
   		
   		return results;
   	}

   	/**
   	 * Walks the content particle only to register element types, and also registers the base type,
   	 * so that GeneralizationWalker can later find it as a parent class.
   	 */
   	public static Map<DecoratedXSType, SchemaClass> handleComplexType(XSType parent, XSComplexType type, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
   	{
   		Map<DecoratedXSType, SchemaClass> results=classes;
   		XSParticle particle=null;
   		if (type.isEmpty())
   			logger.finest(" c type is empty ? "+type.isEmpty()+" containing type is "+parent.getName());
   		else if (type.hasSimpleContent())
   			logger.finest(" c type has simple content "+type.isElementOnly());
   		else
   		{
   			particle=type.getParticle();
   			results=handleParticle(particle, results);
   			if (type.isElementOnly())
   				logger.finest(" c type is element only ? "+type.isElementOnly());
   			else if (type.isMixed())
   				logger.finest(" c type is mixed ? "+type.isMixed());       		
   		}
   		if (type.isExtension())
   		{
   			logger.finest(" c type is extension ? "+type.isExtension());
   			//generalization handled by GeneralizationWalker
   			handleType(type.getExtendedType(), classes);
   		}
   		else if (type.isRestriction())
   		{
   			logger.finest(" c type is restriction ? "+type.isRestriction());
   			//generalization handled in GeneralizationWalker
   			XSType parentType=type.getRestrictedType();
   			handleType(parentType, classes);
   		}
   		return results;
	
   	}

   	/**
   	 * Occurrence bounds are ignored here, since only the element's type matters for creating
   	 * classes; wildcards register nothing.
   	 */
   	public static Map<DecoratedXSType, SchemaClass> handleParticle(XSParticle particle, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
   	{
    	if (particle==null)
    		  return classes;
    	else if (particle.isElement())
    	{
    	  logger.finer(" type particle is element "+particle.isElement());
    	  return handleElement( particle.getElement(), classes);
    	}
    	else if (particle.isGroup())
    	{
    		logger.finer(" type particle is group "+particle.isGroup());
    		return handleGroup( particle.getGroup(),classes);
    	}
    	logger.finer(" type particle is wildcard "+particle.isWildcard());
    	return classes;
   	}

   	   public static Map<DecoratedXSType, SchemaClass> handleElement(XSElement element,  Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException 
	   {
   		 logger.fine(" contained element name is "+element.getName()); 
   		 XSType type=element.getType();
   		 return handleType(type, classes);
	   }

   
   	/**
   	 * Every kind of group walks all its particles in order.
   	 */
   	public static Map<DecoratedXSType, SchemaClass> handleGroup(XSGroup group, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
   	{
   		Map<DecoratedXSType, SchemaClass> result=classes;
   		if (group.isSequence())
   		{
   			logger.finer(" group is sequence ? "+group.isSequence());
   			XSParticle particles[]=group.getParticles();
   			for(XSParticle p: particles)
   			{
   				result=handleParticle(p, result);
   			}
   			
   		}
   		else if (group.isChoice())
   		{
   			logger.finer(" group is choice ? "+group.isChoice());
   			XSParticle particles[]=group.getParticles();
   			for(XSParticle p: particles)
   			{
   				result=handleParticle(p, result);
   			}
   		}
   		else
   		{
   			logger.finer(" group is all ? "+group.isAll());
   			XSParticle particles[]=group.getParticles();
   			for(XSParticle p: particles)
   			{
   				result=handleParticle(p, result);
   			}
   		}
   		if (group.isGlobal())
   			logger.fine(" group is global ? "+group.isGlobal());
   		if (group.isTopLevelObject())
   			logger.fine(" group is toplevelObject ? "+group.isTopLevelObject());
   		return result;  
   	}
	   	
   	/**
   	 * A list registers its item type and a restriction its base type; union member types are not
   	 * walked, so they get classes only if reached some other way. Example: a named list of xs:int
   	 * already has its NamedSchemaClass from handleType, and xs:int then gets a
   	 * PrimitiveSchemaClass.
   	 */
   	public static Map<DecoratedXSType, SchemaClass> handleSimpleType(XSType parent, XSSimpleType type, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
   	{
   		if (type.isAtomic())
   			logger.finer(" type is atomic ? "+type.isAtomic());
   		else if (type.isList())
   		{
   			logger.finer(" type is list ? "+type.isList());
   			handleType(type.getListType().getItemType(), classes);
   		}
   		if (type.isRestriction())
   		{
   			logger.finer(" type is restriction ? "+type.isRestriction());
   			handleType(type.getRestrictedType(), classes);
   		}
   		else if (type.isUnion())
   			logger.finer(" type is union ? "+type.isUnion());
   		return classes;
   	}
    
}
