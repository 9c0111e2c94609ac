/*
 * Turns a list of XML Schema files into a SchemaModel of classes and associations.
 * parseSchemaModel parses each file in turn and feeds its types and elements through the type,
 * generalization, element and association walkers. The classes map and the association set carry
 * over from one file to the next. After all files are read, the collected associations and classes
 * go through a fixed series of filters (some only in caCORE mode). Finally each association is
 * attached to its classes, and console counts are printed before and after filtering.
 */
package edu.torneto.bmi.xml.schema.domainmodel;

import edu.torneto.bmi.xml.schema.domainmodel.types.DecoratedXSType;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaAssociation;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaAttribute;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClassException;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaElement;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.ws.jaxme.xs.XSElement;
import org.apache.ws.jaxme.xs.XSParser;
import org.apache.ws.jaxme.xs.XSSchema;
import org.apache.ws.jaxme.xs.XSType;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class handles the duties of dissecting the schema file and discovering all the
 * relationshipss between the elements and the associated objects and other forms.
 */
public class CaCoreSchemaQNameMapper
{
	protected Logger logger = Logger.getLogger(CaCoreSchemaQNameMapper.class.getName());
	
	/**
	 * The parser is shared by every call and is set to non-validating once, in the constructor.
	 */
	protected XSParser xsp = new XSParser();
	/**
	 * Reset at the start of each parseSchemaModel call and then grown by the walkers across all
	 * files of that call.
	 */
	private Map<DecoratedXSType, SchemaClass> classes;
	private Set<SchemaAssociation> assocs;
	
	/**
	 * Constructor.
	 */
	public CaCoreSchemaQNameMapper()
	{
		xsp.setValidating(false);
	}
		
	/**
	 * This will parse, handle, and transform the schemas into classes and associations.
	 * 
	 * @param schemaFiles
	 * @param isCaCORE
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws JAXBException
	 * @throws SchemaClassException 
	 */
	public SchemaModel parseSchemaModel(File[] schemaFiles, boolean isCaCORE) throws ParserConfigurationException, SAXException, IOException, JAXBException, SchemaClassException
	{
		// Fresh state per call, so a second call does not mix results with an earlier one.
		classes = new HashMap<DecoratedXSType, SchemaClass>();
		assocs = new HashSet<SchemaAssociation>();
		SchemaModel model = new SchemaModel();
		
		Set<XSElement> toplevelEls = new HashSet<XSElement>();
		
		XSSchema schema;
		
		for( File schemaF : schemaFiles ) {
			
			// Canonicalizing resolves relative paths and links before the checks and before the
			// system id is built from the path.
			File schemaFile = schemaF.getCanonicalFile();
			
			if( !(schemaFile.exists() && schemaFile.isFile() && schemaFile.canRead()) ) {
				// A missing, non-regular or unreadable file aborts the whole call, even when
				// earlier files already parsed.
				throw new IOException("File "+schemaFile.getAbsolutePath()+" does not exist");
			}
			try (FileInputStream schemaIn = new FileInputStream(schemaFile)) {
				InputSource isource = new InputSource(schemaIn);
				// SAX uses the system id as the base URI, so relative schema includes and imports
				// resolve against this file's location.
				isource.setSystemId(schemaFile.toURL().toString());
				schema = xsp.parse(isource);
			}
			
			
			// types first, then elements
			XSType[] types = schema.getBuiltinTypes();
			for(XSType type : types)
			{
				// Builtin types are registered before the schema's own types.
				classes = TypeWalker.handleType(type, classes);
			}
			
			types = schema.getTypes();
			for(XSType type : types)
			{
				classes = TypeWalker.handleType(type, classes);
			}
			
			XSElement[] elements = schema.getElements();
			for(XSElement element : elements)
			{
				classes = TypeWalker.handleElement(element, classes);
			}
			
			classes = TypeWalker.handleAttributes(classes);
			
			logger.fine("defined types " + classes.toString().replace(",", "\n"));
			
			// Walks every class collected so far, including classes from earlier files, not just
			// this schema's types.
			for(DecoratedXSType type : classes.keySet())
			{
				classes = GeneralizationWalker.handleType(type.getType(), classes);
			}
			
			elements = schema.getElements();
			
			// keep up with the toplevel elements so that we can output them later
			for(XSElement element : elements)
			{
				toplevelEls.add(element);
				classes = ElementWalker.handleElement(element, 1, 1, classes );
			}
	
			for(DecoratedXSType type : classes.keySet())
			{
				classes = ElementWalker.handleType(type.getType(), classes);
			}			
			
			for(XSElement element : elements)
			{
				// A null parent type means no association is made for the top-level element
				// itself; only the elements nested in its type get associations.
				assocs = AssociationWalker.handleElement(element, null, null, classes, assocs);
			}
			
			// Here types holds the schema's declared types from the reassignment above, not the
			// builtin ones.
			for(XSType type : types)
			{	
				assocs = AssociationWalker.handleType(type, null, classes,  assocs);
			}

		}
		
		// Stored now only so the PREFILTER counts below report the unfiltered model; both values
		// are replaced after filtering.
		model.setAssociations(assocs);
		model.setClasses(classes);

		printCounts(model, "PREFILTER");

		if(isCaCORE)
		{
			// filter the generalizations for caCORE
			classes = GeneralizationWalker.filterForCaCORE(classes);
			
			Map<DecoratedXSType, SchemaClass> newClasses = new HashMap<DecoratedXSType, SchemaClass>();
			// Fills newClasses with the filtered classes and returns a map from old element to
			// replacement element. The association filter needs that map to redirect association
			// ends.
			Map<SchemaElement, SchemaElement> elementReplacements = ElementWalker.filterForCaCORE(classes, newClasses);
			
			classes = newClasses;
		
			// Rewrites associations whose source or destination type is anonymous by pairing each
			// with its reverse association. Associations with no match are reported and dropped.
			assocs = AssociationWalker.filterForCaCORE(assocs, elementReplacements );
			System.out.println("  caCORE Filtered association count: " + assocs.size());
	
		}
		
		// Runs in both modes and drops an association when a class related by inheritance already
		// holds one with the same destination element.
		assocs = AssociationWalker.filterGeneralizedAssociations(assocs, classes);
		
		System.out.println("  generalized association count: " + assocs.size());

		if(isCaCORE)
		{
			// Merging only after the generalization filter keeps a merged pair from being removed
			// as a duplicate of a parent's association.
			assocs = AssociationWalker.mergeBidirectionalAssociations(assocs);
			
			System.out.println("  bidirectional association count: " + assocs.size());
	
			classes = TypeWalker.filterForCaCORE(classes);
			
		}

		System.out.println("toplevel elements = " + toplevelEls.size());
		
		// handle the toplevel elements collected above
		for(XSElement element : toplevelEls)
		{
			// Top-level elements from every file are handled only after filtering, so they work
			// against the final class set.
			classes = ElementWalker.handleTopLevelElement(element, classes);
		}
	
		classes = TypeWalker.filterOutEmptyPrimitiveClasses(classes);

		
		// Must run after every class filter. It throws SchemaClassException when an association's
		// destination type is absent from classes. It also throws when a bidirectional
		// association's source type is absent.
		AssociationWalker.addAssociationsToClasses(assocs, classes);
		
		// now we are done with the components so store the assoc and classes
		model.setAssociations(assocs);
		model.setClasses(classes);
		
		
		// These totals walk each class's per-element association lists, which
		// addAssociationsToClasses just filled, so they can differ from the size of assocs.
		int associationCount = 0;
		int elementsWithoutAssociations = 0;
		int elementsWithAssociations = 0;
		for(SchemaClass c : classes.values())
		{	
			for(SchemaElement e : c.getElements())
			{
				// Each element is counted exactly once, as with or without associations, depending
				// on whether its list is empty.
				if(c.getAssociation(e).isEmpty())
					elementsWithoutAssociations++;
				else
					elementsWithAssociations++;
				
				for(SchemaAssociation a : c.getAssociation(e))
				{
					associationCount++;
				}
			}
		}
		System.out.println("number of elements without associations: " + elementsWithoutAssociations);
		System.out.println("number of elements with associations: " + elementsWithAssociations);
		System.out.println("total number of associations to elements: " + associationCount);
		printCounts(model, "caCORE FILTERED: ");
		return model;
		
	}
	
	private void printCounts(SchemaModel model, String prefix)
	{
		// Prints class statistics first, then association statistics, both under the same prefix.
		printClassCounts(model.getClasses().values().toArray(new SchemaClass[0]), prefix + " ALL:");
		printAssocCounts(model, prefix + " Assoc:");
	}
	
	private void printAssocCounts(SchemaModel model, String prefix)
	{
		System.out.println(prefix + " Assoc count is " + model.getAssociations().size());
		int bidirCount = 0;
		for(SchemaAssociation assoc : model.getAssociations())
		{
			// Merged associations are the ones flagged bidirectional, so this is zero before
			// merging unless the walkers set the flag earlier.
			if(assoc.isBidirectional())
				bidirCount++;
		}
		
		System.out.println(prefix + " Bidirectional assoc count is " + bidirCount);
	}
	
	/**
	 * Gathers every class statistic in one pass over the array and prints them together at the
	 * end.
	 */
	private void printClassCounts(SchemaClass[] classes, String prefix)
	{
		int elCount = 0;
		int topLevelElCount = 0;
		int multiCount = 0;
		int emptyCount = 0;
		int generalCount = 0;
		int targetCount = 0;
		int attrCount = 0;
		int enumAttrCount = 0;
		int listAttrCount = 0;
		int builtInAttrCount = 0;
		int simpleAttrCount = 0;
		int assocCount = 0;
		
		for(SchemaClass c : classes)
		{
			elCount += c.getElements().size();
			if(c.getElements().size() == 0)
			{
				emptyCount++;
			}
			
			for(SchemaElement el : c.getElements())
			{
				if(el.isTopLevel())
					topLevelElCount++;
			}
			// Only classes holding two or more elements count here; a class with none counts as
			// empty above instead.
			if(c.getElements().size() > 1)
				multiCount++;
			
			if(c.getParentClass() != null)
				generalCount++;
			
			if(c.getAllowableAsTarget())
				targetCount++;
			
			attrCount += c.getAttributes().size();
			for(SchemaAttribute attr : c.getAttributes())
			{
				// A SAXException from one attribute skips the rest of that attribute's checks, but
				// counting continues with the next attribute.
				try {
					if(attr.hasValueDomain())
						enumAttrCount++;
					if(attr.isList())
						listAttrCount++;
					if(attr.isSimple())
						simpleAttrCount++;
					if(attr.isBuiltIn())
						builtInAttrCount++;
				} catch (SAXException e1) {
					e1.printStackTrace();
				}
			}
			for(SchemaElement e : c.getElements())
			{
				assocCount += c.getAssociation(e).size();
			}
		}
		
		System.out.println(prefix + " class count is " + classes.length);
		System.out.println(prefix + " element count is " + elCount);
		System.out.println(prefix + " toplevel element count is " + topLevelElCount);
		System.out.println(prefix + " class with multiple element count is " + multiCount);
		System.out.println(prefix + " class without element count is " + emptyCount);
		System.out.println(prefix + " derived class count is " + generalCount);
		System.out.println(prefix + " targetable class count is " + targetCount);
		System.out.println(prefix + " attribute count is " + attrCount);
		System.out.println(prefix + " builtIn attribute count is " + builtInAttrCount);
		System.out.println(prefix + " simple attribute count is " + simpleAttrCount);
		System.out.println(prefix + " list attribute count is " + listAttrCount);
		System.out.println(prefix + " attribute with valuedomain count is " + enumAttrCount);
		System.out.println(prefix + " element with association count is " + assocCount);
	}
	
	
}
