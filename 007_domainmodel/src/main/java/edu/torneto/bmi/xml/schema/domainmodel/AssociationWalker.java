package edu.torneto.bmi.xml.schema.domainmodel;

import edu.torneto.bmi.xml.schema.domainmodel.types.DecoratedXSType;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaAssociation;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClassException;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.ws.jaxme.xs.XSComplexType;
import org.apache.ws.jaxme.xs.XSElement;
import org.apache.ws.jaxme.xs.XSGroup;
import org.apache.ws.jaxme.xs.XSParticle;
import org.apache.ws.jaxme.xs.XSType;
import org.xml.sax.SAXException;

/**
 * This is the class that does most of the heavy lifting for handling the 
 * associations between schema classes.  This walker will create and filter
 * associations.
 */

public class AssociationWalker {
	protected static Logger logger = Logger.getLogger(AssociationWalker.class.getName());
	
	/**
	 * Orders by the destination string alone, so a binary-search key only has to carry the right
	 * destination to match.
	 */
	private static final class AssociationDestComparator implements Comparator<SchemaAssociation>
	{
		
		public int compare(SchemaAssociation o1, SchemaAssociation o2) {
			return o1.destAsString().compareTo(o2.destAsString());
		}
		
	}
	
	/**
	 * Orders by the source class text followed by the source text, joined as one string. A search
	 * key must be built so that this joined string matches.
	 */
	private static final class AssociationSourceComparator implements Comparator<SchemaAssociation>
	{
		public int compare(SchemaAssociation o1, SchemaAssociation o2) {
			String src1String = o1.srcClassAsString() + o1.srcAsString();
			String src2String = o2.srcClassAsString() + o2.srcAsString();
			if(src1String == null)
				return src2String == null ? 0 : Integer.MAX_VALUE;
			else
				return src2String == null ? Integer.MIN_VALUE : src1String.compareTo(src2String);
		}
		
	}
	
	/**
	 * This filters out associations for results which are not schema classes.
	 * 
	 * Replacing with elements
	 * 
	 * @param assocs
	 * @param replacements
	 * @return
	 * @throws SchemaClassException
	 */
	public static Set<SchemaAssociation> filterForCaCORE(Set<SchemaAssociation> assocs, Map<SchemaElement, SchemaElement> replacements) throws SchemaClassException
	{
		// Returns a new set and leaves the input set unchanged. Associations for which no
		// counterpart is found are dropped and only logged.
		Set<SchemaAssociation> output = new HashSet<SchemaAssociation>();
		
		// sort the list twice!  once by src and then again by dest
		// that will allow us to use binarySearch
		// where the sort is the same as string sort of the "source class" + "source prop name"
		List<SchemaAssociation> assocSortBySrc = new ArrayList<SchemaAssociation>(assocs);
		// Collections.binarySearch needs the list sorted with the same comparator that is passed
		// to the search. Each list is sorted here and never reordered afterwards.
		Collections.sort(assocSortBySrc, new AssociationSourceComparator());
		
		// where the sort is the same as string sort of the dest
		List<SchemaAssociation> assocSortByDest = new ArrayList<SchemaAssociation>(assocs);
		Collections.sort(assocSortByDest, new AssociationDestComparator());
		
		// remember the src and dest are flipped within SchemaAssociation
		// when searching the list, you have to search for an instance
		// where the src and dest are reversed
		
		for(SchemaAssociation assoc : assocs)
		{
			// A null type name marks an anonymous type, which is not a schema class.
			XSType stype = assoc.getSrcType();
			XSType dtype = assoc.getDestType();
			// make sure that both the src and dest are schema classes otherwise, find the class that has the reverse pointer assoc.
			// where the dest is not a schema class, substitute the dest with the association that has that class in the src
			if(dtype.getName() != null)  // dest is a schema class
			{
				if(stype.getName() != null) // src is also a schema class so just clone the assoc
				{
					output.add(assoc);
				} else {
					// src type is not a schema class so we should look for the association that has this src class as its dest
					SchemaAssociation srcAssoc = null;
					// The key puts this association's source element in the destination slot. Only
					// its destination string is compared, so any association pointing at that
					// element can match. If several match, binarySearch does not promise which one
					// is returned.
					SchemaAssociation key = new SchemaAssociation(assoc.getDestType(), assoc.getDestElement(), assoc.getSrcElement() );
					int location = Collections.binarySearch(assocSortByDest, key, new AssociationDestComparator());
					if(location >= 0)
					{
						srcAssoc = assocSortByDest.get(location);
						// This only warns. The found association is still used.
						if(replacements.get(srcAssoc.getSrcElement()) != null)
							System.err.println("source association with source element is actuall in the replacement list!!! " + srcAssoc.getSrcElement().toString() + " to " + replacements.get(srcAssoc.getSrcElement()).toString());
						// new src should where the src src was
						SchemaElement newSrcEl = srcAssoc.getSrcElement();
						XSType newSrcType = srcAssoc.getSrcType();
						// new dest should be where the src dest was
						SchemaElement newDestEl = replacements.get(assoc.getSrcElement());
						if(newDestEl == null)
							newDestEl = assoc.getDestElement();
						SchemaAssociation newAssoc = new SchemaAssociation(newSrcType, newSrcEl, newDestEl);
						output.add(newAssoc);
						
					} else {	
						// Flushing stdout first keeps console output in order when stdout and
						// stderr are interleaved.
						System.out.flush();
						System.err.println("source association is not found that matches " + assoc.toString());
					}
				}
			} else {
				
				if(stype.getName() != null) // src is a schema class but the dest is not so find the dest association and use it
				{
					SchemaAssociation destAssoc = null;
					SchemaAssociation key = new SchemaAssociation(assoc.getDestType(), assoc.getDestElement(), assoc.getSrcElement() );
					// This is the same reversed key as above, searched in the source-sorted list
					// with the source comparator.
					int location = Collections.binarySearch(assocSortBySrc, key, new AssociationSourceComparator());
					if(location >= 0)
					{
						destAssoc = assocSortBySrc.get(location);
						if(replacements.get(assoc.getSrcElement()) != null)
							System.err.println("source association with source element is actuall in the replacement list!!! " + assoc.getSrcElement().toString() + " to " + replacements.get(assoc.getSrcElement()).toString());
						// new src should where the dest src is but where the old type is
						SchemaElement newSrcEl = assoc.getSrcElement();
						XSType newSrcType = assoc.getSrcType();
						// new dest should be where the src dest was
						SchemaElement newDestEl = replacements.get(destAssoc.getSrcElement());
						if(newDestEl == null)
							newDestEl = destAssoc.getDestElement();
						SchemaAssociation newAssoc = new SchemaAssociation(newSrcType, newSrcEl, newDestEl);
						output.add(newAssoc);
						
					} else {
						System.out.flush();
						System.err.println("dest association is not found that matches " + assoc.toString());
					}
				} else {
					// neither src nor dest types are schema classes...  just ignore this assoc but print warning
					System.err.println("both src and dest types are null");
				}
			} 
					
			
		}
		
		// When both sides are named, the association is passed through as the same instance. Every
		// rewritten association is a new instance.
		return output;
	}
	
	/**
	 * given a set of associations, will return a clone where bidirectional
	 * associations have been merged.  The source side is preserved.
	 * 
	 * @param assocs
	 * @return
	 * @throws SchemaClassException
	 */
	public static Set<SchemaAssociation> mergeBidirectionalAssociations(Set<SchemaAssociation> assocs) throws SchemaClassException
	{
		Set<SchemaAssociation> output = new HashSet<SchemaAssociation>();
		
		// An array copy lets entries be nulled or replaced while looping. Which member of a pair
		// survives depends on the set's iteration order.
		SchemaAssociation[] temp = assocs.toArray(new SchemaAssociation[0]);
		
		for(int i = 0; i < temp.length; i++)
		{
			SchemaAssociation a =  temp[i];
			
			// A merged association at a later index is marked bidirectional, so it is skipped when
			// the loop reaches it and is never merged twice.
			if(!a.isBidirectional()) // ignore any bidirectional ones
			{
				for(int j = i + 1; j < temp.length; j++)
				{
					SchemaAssociation b =  temp[j];
				
					// Only the first reverse match is merged. The break then moves on to the next
					// outer entry.
					if(a.isSimilarInReverse(b))  // they are bidirectional, remove A and replace B with a bidirectional association
					{
						temp[i] = null;
						// setup the new association
						//copy all info from the element of the association
						SchemaElement newSrcEl = a.getDestElement().invert();
						// keep the same target
						// create the new assoc
						temp[j] = new SchemaAssociation(newSrcEl.getType(), newSrcEl, b.getDestElement());
						temp[j].setBidirectional(true);
						break;
					}
				}
			}
		}
	
		// Nulled slots are the associations absorbed into a merge.
		for(int i = 0; i < temp.length; i++)
		{
			if(temp[i] != null)
			{
				output.add(temp[i]);
			}
		}
		
		return output;
	}
	
	/**
	 * This will filter out an association if it is already present on a parent class (so its a generalized association)
	 * This causes the type to use the parent association so there will be only one association on the parent class
	 * 
	 * @param assocs
	 * @param classes
	 * @return
	 */
	public static Set<SchemaAssociation> filterGeneralizedAssociations(Set<SchemaAssociation> assocs, Map<DecoratedXSType, SchemaClass> classes)
	{
		Set<SchemaAssociation> output = new HashSet<SchemaAssociation>();
		
		// An array copy lets dominated associations be nulled in place while both indices advance.
		SchemaAssociation[] temp = assocs.toArray(new SchemaAssociation[0]);

		for(int i = 0; i < temp.length; i++)
		{
			SchemaAssociation a =  temp[i];
			if(a != null)
			{
				XSType aType = a.getSrcType();
				// If the source type has no class in the map, aClass is null. Neither ancestor
				// walk can then match, so such associations are never removed.
				SchemaClass aClass = classes.get(new DecoratedXSType(aType));
				for(int j = i + 1; j < temp.length; j++)
				{
					SchemaAssociation b =  temp[j];
					if(b != null)
					{
						// B has same dest as A
						if(a.getDestElement().equals(b.getDestElement()))
						{
							// is B a child of A?
							XSType bType = b.getSrcType();
							SchemaClass bClass = classes.get(new DecoratedXSType(bType));
							SchemaClass parent = bClass;
							// Walk B's class up its parents until A's class is reached. A match
							// means B's source is A's class or a subclass of it. Equal source
							// classes also match, so of two associations with the same source
							// class and destination, the later one is dropped.
							while(parent != null && !parent.equals(aClass))
								parent = parent.getParentClass();
							if(parent != null && parent.equals(aClass))
							{
								// yes so remove B
								temp[j] = null;
							} else {
							
								// or is A a child of B?
								parent = aClass;
								while(parent != null && !parent.equals(bClass))
									parent = parent.getParentClass();
								
								if(parent != null && parent.equals(bClass))
								{
									// if yes so remove A, and break out of the inner loop
									temp[i] = null;
									// A is gone, so it is compared no further. Later entries are
									// still compared with each other in their own outer iteration.
									break;
								}
							}	
						}
					}
				}
			}
		}
		
		for(int i = 0; i < temp.length; i++)
		{
			if(temp[i] != null)
			{
				output.add(temp[i]);
			}
		}
		
		return output;
	}
	
	/**
	 * Make all associations counted on the destination class.  Bidirectional associations
	 * are also added to the source class.
	 * 
	 * @param assocs
	 * @param classes
	 * @throws SchemaClassException 
	 */
	public static void addAssociationsToClasses(Set<SchemaAssociation> assocs, Map<DecoratedXSType, SchemaClass> classes) throws SchemaClassException
	{
		XSType t;
		SchemaClass c;
		for(SchemaAssociation a : assocs)
		{
			// Associations are registered on the destination class. A missing class throws, and
			// associations already added to other classes stay added.
			t = a.getDestType();
			c = classes.get(new DecoratedXSType(t));
			if(c != null)
			{
				// associate from the source to this class
				c.addSourceAssociation(a, a.getDestElement());
				
				// for bidirectional associations, also store pointer on the source class
				// that way those associations will be accessible from either direction
				if(a.isBidirectional())
				{
					t = a.getSrcType();
					c = classes.get(new DecoratedXSType(t));
					if(c != null)
					{
						// associate from the source to this class
						c.addSourceAssociation(a, a.getSrcElement());
					} else {
						throw new SchemaClassException("ERROR: association target class is not in list of classes.  " + t.getName());
					}
				}
			} else {
				throw new SchemaClassException("ERROR: association target class is not in list of classes.  " + t.getName());
			}
		}
	}
	
	// start at the top of the tree, don't use pre-allocated classes like the base classes (Date, Float, String, etc) because
	// some of those do not define elements
	// if we are not handling top level objects, then the pre-alocated classes will be needed to be defined (see TypeWalker and GenealizationWalker)
	public static Set<SchemaAssociation> handleElement(XSElement current, XSType parentType, XSElement parent, Map<DecoratedXSType, SchemaClass> classes, Set<SchemaAssociation> assocs) throws SAXException, SchemaClassException
	{
		logger.fine(" element name is " + current.getName());
		
		// Top-level callers pass a null parentType. No association is made for the element itself;
		// only its type is walked.
		if(parentType != null)
		{	
			// parent is not necessarily a Schema Class.  This would be the case
			// if the current element is anonymous and the complex type description
			// is defined in this element's particle
			// then the types are actually identified by the parent elements of that
			// type.  The full path to that anonymous item will need to walked to
			// fully discover the name for it
			// There should always be an association defined from the parent 
			// if the current element type is not a simpletype
			SchemaAssociation assoc = new SchemaAssociation(parentType, ElementWalker.getSchemaElement(parent, classes), ElementWalker.getSchemaElement(current, classes) );
			// If this association was already recorded, its subtree was already walked. Returning
			// here stops endless recursion through self-referencing types.
			if(assocs.contains(assoc))
				return assocs;
			assocs.add(assoc);
		}
		
		// The current element becomes the parent of everything found inside its type.
		return AssociationWalker.handleType(current.getType(), current, classes, assocs);
	}
		
	/**
	 * parent is the element whose type this is. It is null when global types are walked directly.
	 */
	public static Set<SchemaAssociation> handleType(XSType type, XSElement parent, Map<DecoratedXSType, SchemaClass> classes, Set<SchemaAssociation> assocs) throws SAXException, SchemaClassException {

		if(!type.isGlobal())
			logger.finest("NONGLOBAL named type " + type.getName());
		if(!type.isTopLevelObject())
			logger.finest("NONTOPLEVEL named type " + type.getName());
		// Built-in types contribute no associations.
		if(type.isBuiltin()) {
			logger.fine("built in type " + type.getName());
			return assocs;
		} else if(type.getName() == null)
		{
			logger.finer( " contained element type is ANONYMOUS TYPE!");
			logger.finest(" ANONYMOUS type locator public id: " + type.getLocator().getPublicId());
			logger.finest(" ANONYMOUS type locator system id: " + type.getLocator().getSystemId());
			logger.finest(" ANONYMOUS type locator line number " + type.getLocator().getLineNumber());
		} else
		{
			logger.finer( " contained element type is " + type.getName());
		}
	
		// Simple types have no child elements, so nothing can be associated.
		if(type.isSimple())
		{
			return assocs;
		}
		
		// The type itself is the source of every child association. For an anonymous type its name
		// is null, which filterForCaCORE resolves later.
		return AssociationWalker.handleComplexType(type, type.getComplexType(), parent, classes, assocs);
		
	}
	

	public static Set<SchemaAssociation> handleComplexType(XSType parentType, XSComplexType type, XSElement parent, Map<DecoratedXSType, SchemaClass> classes,  Set<SchemaAssociation> assocs) throws SAXException, SchemaClassException {

		// Empty and simple-content types return the incoming set unchanged.
		Set<SchemaAssociation> results = assocs;
		
		if(type.isEmpty()){
			logger.finest(" c type is empty ? " + type.isEmpty());
		} else if(type.hasSimpleContent()) {
			logger.finest(" c type has simple content " + type.isElementOnly());
		} else {
			XSParticle particle = type.getParticle();
			results = AssociationWalker.handleParticle(particle, parentType, parent, classes, assocs);
			if(type.isElementOnly()) {
				logger.finest(" c type is element only ? " + type.isElementOnly());
			} else if (type.isMixed()) {
				logger.finest(" c type is mixed ? " + type.isMixed());
			}
		}
		
		// The derivation kind is only logged. Inherited particles are not walked here.
		if(type.isExtension()) {
			logger.finest(" c type is extension ? " + type.isExtension());
		} else if (type.isRestriction()) {// mutually exclusive
			logger.finest(" c type is restriction ? " + type.isRestriction());
		}
		
		return results;
	}
			
	public static Set<SchemaAssociation> handleParticle(XSParticle particle, XSType parentType, XSElement parent, Map<DecoratedXSType, SchemaClass> classes, Set<SchemaAssociation> assocs) throws SAXException, SchemaClassException {

		// A null particle adds nothing.
		if(particle == null)
			return assocs;
		
		if(particle.isElement()) {
			logger.finer(" type particle is element " + particle.isElement());
			return AssociationWalker.handleElement(particle.getElement(), parentType, parent, classes, assocs);
		} else if (particle.isGroup()) {
			
			logger.finer(" type particle is group " + particle.isGroup());
			return AssociationWalker.handleGroup(particle.getGroup(), parentType, parent, classes,assocs);
		} else {
			// Wildcard particles produce no associations.
			logger.finer(" type particle is wildcard " + particle.isWildcard());
		}
		

		return assocs;
	}

	public static Set<SchemaAssociation> handleGroup(XSGroup group, XSType parentType, XSElement parent, Map<DecoratedXSType, SchemaClass> classes, Set<SchemaAssociation> assocs) throws SAXException, SchemaClassException {
		
		// Sequence, choice and all groups are walked the same way. Neither the compositor nor
		// occurrence counts affect the associations produced.
		Set<SchemaAssociation> results = assocs;

		if(group.isSequence())
		{
			logger.finer(" group is sequence ? " + group.isSequence());
			XSParticle[] particles = group.getParticles();
			for(XSParticle p : particles)
			{
				results.addAll(AssociationWalker.handleParticle(p, parentType, parent, classes,  assocs));
			}
		} else if(group.isChoice()){
			logger.finer(" group is choice ? " + group.isChoice());
			XSParticle[] particles = group.getParticles();
			for(XSParticle p : particles)
			{
				results.addAll(AssociationWalker.handleParticle(p, parentType, parent, classes,  assocs));
			}
		} else {
			logger.finer(" group is all ? " + group.isAll());
			XSParticle[] particles = group.getParticles();
			for(XSParticle p : particles)
			{
				results.addAll(AssociationWalker.handleParticle(p, parentType, parent, classes, assocs));
			}
		}
		
		return results;
	}
	
}
