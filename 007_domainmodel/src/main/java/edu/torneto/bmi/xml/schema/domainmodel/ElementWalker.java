/*
 * Records, on each schema class, the elements whose declared type is that class. handleElement
 * adds a SimpleSchemaElement to the class of the element's type, and handleType,
 * handleComplexType, handleParticle and handleGroup then descend into that type's particles,
 * calling handleElement again for every nested element. Every step looks classes up in the shared
 * map keyed by DecoratedXSType and changes the SchemaClass objects in it, returning the same map
 * reference. The map must already hold a class for each element type met, built-in ones included,
 * as TypeWalker.handleType creates them. handleTopLevelElement records a global element once with
 * bounds 1..1. filterForCaCORE afterwards replaces anonymous single-element wrapper types with
 * CaCORESchemaElement entries on the wrapped element's type.
 */
package edu.torneto.bmi.xml.schema.domainmodel;

import edu.torneto.bmi.xml.schema.domainmodel.types.CaCORESchemaElement;
import edu.torneto.bmi.xml.schema.domainmodel.types.DecoratedXSType;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClassException;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaElement;
import edu.torneto.bmi.xml.schema.domainmodel.types.SimpleSchemaElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.ws.jaxme.xs.XSComplexType;
import org.apache.ws.jaxme.xs.XSElement;
import org.apache.ws.jaxme.xs.XSGroup;
import org.apache.ws.jaxme.xs.XSParticle;
import org.apache.ws.jaxme.xs.XSSimpleType;
import org.apache.ws.jaxme.xs.XSType;
import org.xml.sax.SAXException;

public class ElementWalker
{
	protected static Logger logger= Logger.getLogger(ElementWalker.class.getName());
    
	/**
	 * Looks on the class of el's own type, because handleElement and handleTopLevelElement store
	 * elements there, and returns the first SimpleSchemaElement that SchemaElement.elementEquals
	 * matches. It returns null when el is null or when nothing matches, and entries of other
	 * SchemaElement kinds are skipped by the instanceof test.
	 */
	public static SimpleSchemaElement getSchemaElement(XSElement el, Map<DecoratedXSType, SchemaClass> classes)
	{
	    if (el == null)
	        return null;
	    SchemaElement se;
	    SchemaClass sc=classes.get(new DecoratedXSType(el.getType()));
	    Set<SchemaElement> ses=sc.getElements();
	    Iterator<SchemaElement> ser=ses.iterator();
	    while(ser.hasNext())
	    {
	        se=ser.next();
	        if ((se instanceof SimpleSchemaElement)&&(SchemaElement.elementEquals(se.getElement(),el)))
	        {
	            return (SimpleSchemaElement)se;
	        }
	    }
	    return null;	    
	}

    /**
     * Adds a global element to the class of its type with minOccurs and maxOccurs both 1, unless a
     * matching top-level entry is already there; a non-top-level element changes nothing. Only the
     * SchemaClass is changed, never the map itself.
     */
    public static Map<DecoratedXSType, SchemaClass> handleTopLevelElement(
            XSElement element, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException  
    {
        if (!element.isTopLevelObject())
            return classes;
        else
        {
            XSType t=element.getType();
            SchemaClass c=classes.get(new DecoratedXSType(t));
            Set<SchemaElement> sels=c.getElements();
            for(SchemaElement sel : sels)
            {
                // All three tests must hold, so an entry for the same element that is not flagged
                // top level does not stop a second, top-level entry from being added.
                if ((sel instanceof SimpleSchemaElement)&&
                        SchemaElement.elementEquals(element, sel.getElement())&&
                        (sel.isTopLevel()))
                {
                    return classes;
                }
            }
            SimpleSchemaElement sel=new SimpleSchemaElement(element, 1, 1);
            c.addElement(sel);
            return classes;
        }
    }
    
    /**
     * Named types are copied into output unchanged. An anonymous complex type whose content is a
     * sequence of exactly one element is treated as a wrapper: the wrapped element is recorded on
     * its own type's class as a CaCORESchemaElement that remembers the wrapper element. Anonymous
     * types of any other shape are reported on standard output and left out of output. The
     * returned map goes from each wrapper element to its replacement.
     */
    public static Map<SchemaElement, SchemaElement> filterForCaCORE(
            Map<DecoratedXSType, SchemaClass> classes, Map<DecoratedXSType, SchemaClass> output) throws SAXException
    {
        Map<SchemaElement, SchemaElement> elementMap=new HashMap<SchemaElement, SchemaElement>();
        XSElement tel=null;
        SchemaClass tc=null;
        SchemaElement oldTargetSE=null;
        CaCORESchemaElement newTargetSE;
        XSComplexType ctype=null;
        XSGroup group=null;
        XSParticle particle=null;
        XSParticle parts[]=null;
        SchemaElement srcElement=null;
        for(DecoratedXSType dt : classes.keySet())
        {
            XSType t=dt.getType();
            // A type without a name is anonymous and goes through the wrapper checks below.
            if (t.getName()==null)
            {
                SchemaClass c=classes.get(new DecoratedXSType(t));
                // Exactly one recorded element is required, because srcElement must be that single
                // element; zero or several throw SAXException and stop the whole pass.
                if (c.getElements().size()!=1)
                    throw new SAXException("Error:  caCORE schema should not have multiple elements defined for a single anonymous complex type");
                srcElement=c.getElements().toArray(new SchemaElement[0])[0];
                tel=null;
                if (t.isSimple())
                    System.out.println("non caCORE anonymous type - non-complex type");
                else
                {
                    ctype=t.getComplexType();
                    if (!ctype.isElementOnly())
                        System.out.println("non caCORE anonymous type - non-element only complex type");
                    else
                    {
                      particle=ctype.getParticle();
                      if (particle.isGroup())
                      {
                          group=particle.getGroup();
                          if (group.isSequence())
                          {
                              parts=group.getParticles();
                              if (parts.length!=1)
                                  System.out.println("non caCORE anonymous type - more than 1 particle");
                              else if (!parts[0].isElement())
                                  System.out.println("non caCORE anonymous type - non-element particle");
                              else
                              {
                                  // Example: for element a whose anonymous type is a sequence
                                  // holding only element b with maxOccurs 5, tel is b and tc is
                                  // the class of b's type. The new entry carries b with min 1 and
                                  // max 5, plus a as its anonymous element.
                                  tel=parts[0].getElement();
                                  tc=classes.get(new DecoratedXSType(tel.getType()));
                                  newTargetSE=new CaCORESchemaElement(tel, parts[0].getMinOccurs(), parts[0].getMaxOccurs());
                                  newTargetSE.setAnonymousElement(srcElement.getElement());
                                  // If an equal entry is already on the class, none is added, so
                                  // meeting the same wrapper again does not duplicate it.
                                  if (!tc.getElements().contains(newTargetSE))
                                      tc.addElement(newTargetSE);
                                  // Finds the plain entry that handleElement recorded for the
                                  // wrapped element, so it can be replaced by the new one.
                                  oldTargetSE=getSchemaElement(tel, classes);
                                  // Only a local wrapped element loses its plain entry, and only
                                  // then is the wrapper mapped to its replacement; a top-level
                                  // wrapped element keeps both entries.
                                  if (!tel.isTopLevelObject())
                                  {
                                      while(tc.getElements().remove(oldTargetSE)) {};
                                      elementMap.put(srcElement, newTargetSE);
                                  }
                                  // This put adds the wrapped element's type even when that type
                                  // is itself anonymous and so is not copied by the else branch.
                                  output.put(new DecoratedXSType(tel.getType()), tc);
                              }
                          }
                          else
                              System.out.println("non caCORE anonymous type - non-sequence group");                
                      }
                      else
                          System.out.println("non caCORE anonymous type - non-group particle");                
                    }
                }
            }
            else
                output.put(new DecoratedXSType(t), classes.get(new DecoratedXSType(t)));
        }   
        return elementMap;
        
    }

    /**
     * Records the element on the class of its own type with the given bounds, then walks that type
     * so nested elements are recorded too.
     */
    public static Map<DecoratedXSType, SchemaClass> handleElement(
            XSElement element,
            int minOccurs,
            int maxOccurs,
            Map<DecoratedXSType, SchemaClass> classes
            ) throws SAXException, SchemaClassException 
    {
   	 logger.fine(" contained element name is "+element.getName()); 
   	 
   	 XSType type=element.getType();
   	 // The map is expected to hold a class for this type already, as TypeWalker.handleType creates
   	 // for every type it reaches, built-in ones included.
   	 SchemaClass c=classes.get(new DecoratedXSType(type));
   	 SchemaElement el=new SimpleSchemaElement(element,minOccurs,maxOccurs);
   	 // An equal entry already present means nothing is added and the type is not walked again;
   	 // when a recursive content model brings back an equal element, this is what ends the descent.
   	 if (c.getElements().contains(el))
   	     return classes;
   	 if (element.isReference())
   	     logger.fine("element is reference? "+element.isReference());
   	 if (element.isAbstract())
   	     logger.fine("element is abstract? "+element.isAbstract());
   	 if (element.isBlockedForSubstitution())
   	     logger.fine("element is blocked for substitution? "+element.isBlockedForSubstitution());
   	 // The element is added before the descent, so the contains check above already sees it when
   	 // the walk comes back to the same element.
   	 c.addElement(el);
   	 return handleType(type, classes);
    }

 	/**
 	 * Built-in types have no content and return at once. Simple types go to handleSimpleType,
 	 * which records nothing, and complex types go to handleComplexType, which walks the particle;
 	 * the anonymous-type lines only log.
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
   		  return results;
   		}
   		if (type.isSimple())
   			results=handleSimpleType(type, type.getSimpleType(), results);
   		else
   		{
   			results=handleComplexType(type,type.getComplexType(), results);
   		}
   		if (type.getName()==null){
   			logger.finer(" contained element type is ANONYMOUS TYPE!");
   			logger.finest(" ANONYMOUS type locator public id: "+type.getLocator().getPublicId());
   			logger.finest(" ANONYMOUS type locator system id: "+type.getLocator().getSystemId());
   			logger.finest(" ANONYMOUS type locator line number "+type.getLocator().getLineNumber());
   		}
   		else
   			logger.finer(" contained element type is "+type.getName());
   		return results;
   	}

 	/**
 	 * Only element or mixed content has a particle to walk; empty and simple-content types record
 	 * nothing. Base types of extensions and restrictions are not followed here.
 	 */
 	public static Map<DecoratedXSType, SchemaClass> handleComplexType(XSType parent, XSComplexType type, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
	{
   		Map<DecoratedXSType, SchemaClass> results=classes;
   		XSParticle particle=null;
   		if (type.isEmpty())
   			logger.finest(" c type is empty ? "+type.isEmpty());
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
   		}
   		else if (type.isRestriction())
   		{
   			logger.finest(" c type is restriction ? "+type.isRestriction());
   			//generalization handled in GeneralizationWalker
   		}
   		return results;

	}

 	/**
 	 * An element particle passes its own minOccurs and maxOccurs to handleElement, and a group
 	 * particle recurses through handleGroup. Wildcard and other particles record nothing and only
 	 * print what they hold; a null particle returns the map unchanged.
 	 */
 	public static Map<DecoratedXSType, SchemaClass> handleParticle(XSParticle particle, Map<DecoratedXSType, SchemaClass> classes) throws SAXException, SchemaClassException
   	{
    	if (particle==null)
    		  return classes;
    	else if (particle.isElement())
    	{
    	  logger.finer(" type particle is element "+particle.isElement());
    	  return handleElement( particle.getElement(), particle.getMinOccurs(), particle.getMaxOccurs(), classes);
    	}
    	else if (particle.isGroup())
    	{
    		logger.finer(" type particle is group "+particle.isGroup());
    		return handleGroup( particle.getGroup(),classes);
    	}
		if (particle.getWildcard()!=null)
			System.out.println("there is non null wildcard");
		if (particle.getType()!=null)		
			System.out.println("particle type: "+particle.getType().toString());
    	logger.finer(" type particle is wildcard "+particle.isWildcard());

	return classes;
   	}

    /**
     * Sequence, choice and all groups are walked the same way, each particle in order with the map
     * threaded through, so every alternative of a choice is recorded.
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
     * Simple types carry no elements, so the map comes back untouched and the branches only log.
     */
    public static Map<DecoratedXSType, SchemaClass> handleSimpleType(XSType parent, XSSimpleType type, Map<DecoratedXSType, SchemaClass> classes) throws SAXException
   	{
   		if (type.isAtomic())
   			logger.finer(" type is atomic ? "+type.isAtomic());
   		else if (type.isList())
   			logger.finer(" type is list ? "+type.isList());
   		if (type.isRestriction())
   			logger.finer(" type is restriction ? "+type.isRestriction());
   		else if (type.isUnion())
   			logger.finer(" type is union ? "+type.isUnion());
   		return classes;
   	}

   
}
