/*
 * Turns a CQL query into XPath strings, asking a NameResolver for the element names, attribute
 * names and types of the model. The query is first passed through QueryRewriter. The target class
 * is then resolved to one or more qualified names, and the target's single attribute, association
 * or group is walked recursively: attributes become predicates, associations become child paths,
 * and groups become and/or expressions. A class or association can resolve to several names, so
 * associations and groups return arrays of alternatives and the caller builds every combination.
 * One map from namespace URI to generated prefix is threaded through the walk, and each XPath is
 * preceded by the declarations it needs.
 */
package edu.torneto.bmi.xml.xpath;

import edu.torneto.bmi.xml.namespace.CreationException;
import edu.torneto.bmi.xml.namespace.DefaultNameResolver;
import edu.torneto.bmi.xml.namespace.NameResolver;
import edu.torneto.bmi.xml.namespace.NameResolverException;
import edu.torneto.bmi.xml.namespace.NameResolverFactory;
import edu.torneto.bmi.xml.xpath.queryrewrite.QueryRewriter;

import gov.nih.nci.cagrid.cqlquery.Association;
import gov.nih.nci.cagrid.cqlquery.Attribute;
import gov.nih.nci.cagrid.cqlquery.CQLQuery;
import gov.nih.nci.cagrid.cqlquery.Group;
import gov.nih.nci.cagrid.cqlquery.LogicalOperator;
import gov.nih.nci.cagrid.cqlquery.Predicate;
import gov.nih.nci.cagrid.data.MalformedQueryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.cvrgrid.xml.namespace.domainmodel.SimpleQName;
import org.globus.wsrf.encoding.DeserializationException;
import org.globus.wsrf.encoding.ObjectDeserializer;
import org.xml.sax.InputSource;

/**
 * <p>Translates a CQL query object from the XML representation to an XPath
 * query object that another XML document can use to query data out of that document
 * using XPath.</p>
 *
 * <p>CQL queries translate to XPath by class->element, attributes to symmetric tags
 * and _name and _value to names and strings repectivly. Associations in CQL go from
 * the target class to the element where as for XPath they are inclusive.</p>
 *
 */
public class CQL2XPath {

   /**
    * The separator between a namespace prefix and
    * the name of an XML element
    */
    private static final String PREFIX_SEPARATOR = ":";


    /**
     * CQL query cannot contain a NOT attribute
     * In most databases        ( IS or NOT IS NULL)
     * In most object oriented  (== or !=)
     * In Xpath                 (or/not(.))              XPath supports "not( EXPRESSION )"
     */
    public static final String OR = "or";
    public static final String AND = "and";
    /**
     * Also written twice in front of the target's path, giving //, so the target element may sit
     * at any depth of the document.
     */
    public static final String XPATH_SEPARATOR = "/";

    /**
     * how CQL handles attributes
     * In most databases        (like)
     * In most object oriented  (matches?)
     * In Xpath                 (contains/matches?)      XPath1 does not support this, try contains()
     */
    public static final String LIKE = "matches";

    /**
     * CQL has built in NULL values
     * In most databases        (NOT)
     * In most object oriented  (!/NULL)
     * In Xpath                 (not( EXPRESSION ))      XPath exists built in not
     */
    public static final String NOT = "not";

    public static final String LESS_EQUAL = "<=";
    public static final String LESS = "<";
    public static final String GREATER_EQUAL = ">=";
    public static final String GREATER = ">";
    public static final String NOT_EQUAL = "!=";
    public static final String EQUAL = "=";

    public static final String ATTRIBUTE_PREFIX = "@";

    public static final String NAME = "name()";
    public static final String TEXT = "text()";

    /**
     * CQL2 uses the _NAME and _VALUE attribute names for TEXT and NAME()
     */
    public static final String _NAME = "_name";
    public static final String _VALUE = "_value";
    public static final String VALUE_QUOTE = "'";
    public static final String PREDICATE_START = "[";
    public static final String PREDICATE_END =  "]";

    /**
     * Generated prefixes are this text followed by the number of URIs already in the map.
     */
    private static final String NS_PREFIX = "ns";

    /**
     * Get the XPath QName that corresponds to the root of this class in the XML document
     * @param targetClassname the name of the class that this path is associated with
     * @return a qname for the root element of a document for this class
     */
    private Set<SimpleQName> targetClassToQName(String targetClassname, NameResolver resolver) throws NameResolverException {
        return resolver.getQNameForTargetClass(targetClassname);
    }

    /**
     *
     * Get the XPath QName that corresponds to the child of a class and the targetClass.
     */
    private Set<SimpleQName> associationToQName(String sourceClassName,
                                                String sourceRoleName,
                                                String targetClassName,
                                                String targetRoleName,
                                                NameResolver resolver,
                                                Map<String, String> nsDefines)
        throws NameResolverException {
        // The resolver's names are returned unchanged; the loop below only registers a prefix in
        // the shared map for each namespace URI they use, so later paths and the final
        // declarations agree on it.
        Set<SimpleQName> qns  = resolver.getQNameAssociation(sourceClassName,
                                                             sourceRoleName,
                                                             targetClassName,
                                                             targetRoleName);
        List<String> namespaces = new ArrayList<String>();
        for (SimpleQName qn: qns) {
            for (String namespace: qn.getAllNamespaceURIs(namespaces)) {
                if (!nsDefines.containsKey(namespace)){
                    // Prefix numbers come from the map size, which only grows, so two URIs never
                    // share a prefix: with ns0 taken, the next new URI gets ns1, and a URI seen
                    // before keeps its prefix.
                    String prefix = NS_PREFIX + nsDefines.size();
                    nsDefines.put(namespace, prefix);
                }
            }
        }
        return qns;
    }

    /**
     * Writes a possibly multi-step name as prefix:local steps joined by /, registering a prefix
     * for any URI not yet in the map. The namespace and xsi-type lists must hold an entry at each
     * index of the local-part list. Example: local parts [a, b], both in URI U, with an empty map
     * give ns0:a/ns0:b and map U to ns0.
     */
    private String qnameToXpathString(SimpleQName qname, Map<String, String> nsDefines){
        String result = "";
        List<String> localParts = new ArrayList<String>();
        qname.getAllLocalParts(localParts);
        List<String> namespaces = new ArrayList<String>();
        qname.getAllNamespaceURIs(namespaces);
        List<String> xsiTypes = new ArrayList<String>();
        qname.getAllXSITypes(xsiTypes);

        String prefix = null;
        for (int i = 0; i < localParts.size(); i++) {
            String namespaceURI = namespaces.get(i);
            if (!nsDefines.containsKey(namespaceURI)) {
                prefix = NS_PREFIX + nsDefines.size();
                nsDefines.put(namespaceURI, prefix);
            } else {
                prefix = nsDefines.get(namespaceURI);
            }
            if (result != null && !result.equals("")){
                result += XPATH_SEPARATOR;
            }
            result += prefix + PREFIX_SEPARATOR + localParts.get(i);
            // A non-empty xsi type string is appended to its step as it stands, with no separator
            // added.
            if ((xsiTypes.get(i) != null) && (!xsiTypes.get(i).equals(""))) {
                result += xsiTypes.get(i);
            }
        }

        return result;
    }

    /**
     * Joins the strings with the operator into a binary tree in which every join is wrapped in
     * parentheses. Null or empty input gives null and a single string is returned as is. Example:
     * [a, b, c] with and splits into [a, b] and [c] and gives ((a and b) and c).
     */
    private String grouping(String[] inputString, String logicalOp) {
        if ((inputString == null) || (inputString.length == 0)){
            return null;
        }
        
        if (inputString.length == 1) {
            return inputString[0];
        }

        /**
         * we want to divide the elements as even as possible.
         * if the group has even number of elements, e.g., 6
         * we divide them into 3/3, so that the associative law applies
         * if the group has odd number of elements, e.g., 5
         * we divide them into 3/2. Not sure if it is better than 2/3, or even 2/2 and caring
         * the extra 5th element to the level immediately above
         */
        int rightLength = inputString.length/2;
        int leftLength = inputString.length - rightLength;
        String[] left = new String[leftLength];
        for (int i=0; i<leftLength; i++) {
            left[i] = inputString[i];
        }
        String[] right = new String[rightLength];
        for (int i=0; i<rightLength; i++) {
            right[i] = inputString[leftLength+i];
        }
        return "(" + grouping(left, logicalOp) + " " + logicalOp + " " + grouping(right,logicalOp)+")";
    }

    /**
     * Translates the attribute data in the CQL query to an XPath predicate
     * @param attribute The CQL attribute
     * @return An XPath predicate translating the attribute data
     * @throws MalformedQueryException if the query misuses CQL
     */
    protected String cqlAttributeToXpath(String containingClass, Attribute attribute, NameResolver resolver)
            throws MalformedQueryException {
        // Check for null
        if (attribute == null) {
            // A missing attribute contributes an empty predicate rather than an error.
            return "";
        }
        // Check for name = null
        if (attribute.getName() == null) {
            throw new MalformedQueryException("CQL2XPath: attribute needs a name");
        }
        // Check for predicate = null
        if (attribute.getPredicate() == null) {
            throw new MalformedQueryException("CQL2XPath: attribute needs a predicate");
        }
        // The name is trimmed before it is matched against the special names and before the
        // resolver lookups, so surrounding spaces are ignored.
        String name = attribute.getName().trim();
        String attrName = null;
        String attrType = null;
        if (name.equals(_VALUE)) {
            attrName = TEXT;
            // For _value the containing class name itself serves as the type, and that decides
            // below whether text() is compared as a number.
            attrType = containingClass;
        } else if (name.equals(_NAME)) {
            attrName = NAME;
            // Element names are always compared as text.
            attrType = "string";
        } else if (resolver.hasAttribute(containingClass, name)) {
            attrName = ATTRIBUTE_PREFIX + name;
            attrType = resolver.getAttributeType(containingClass, name);                    
        } else {
            throw new MalformedQueryException("model does not contain attribute " + name + " in " + containingClass);
        }
        String attrValue = attribute.getValue();
        // This check runs before the predicate is examined, so the resolver can reject a value
        // even for the null tests.
        if (!resolver.allowAttributeValue(containingClass, name, attrValue)) {
            throw new MalformedQueryException("model does not support attribute " + name +
                " in " + containingClass + " with value " + attrValue);
        }

        Predicate predicate = attribute.getPredicate();
        // The null tests and LIKE return before the type is examined, so only the six comparison
        // predicates depend on whether the type is numeric. IS_NOT_NULL is a bare existence test
        // such as @id, and IS_NULL becomes not(@id).
        if (predicate.equals(Predicate.IS_NOT_NULL)) {
            return attrName;
        } else if (predicate.equals(Predicate.IS_NULL)) {
            return NOT + "(" + attrName + ")";
        } else if (predicate.equals(Predicate.LIKE)) {
            return getLikeExpression(attrName, attrValue);
        }
        
        boolean isNumber = false;
        try {
            // A type name that loads as a class counts as numeric when it is a Number subtype,
            // such as java.lang.Integer; a name that does not load goes to the catch block.
            Class c = Class.forName(attrType);
            if (c.isPrimitive()) {
                if (attrType.equals("byte")
                    || attrType.equals("short")
                    || attrType.equals("int")
                    || attrType.equals("long")
                    || attrType.equals("float")
                    || attrType.equals("double")) {
                    isNumber = true;
                }
            } else {
                isNumber = Number.class.isAssignableFrom(c);
            }
        } catch (ClassNotFoundException e) {
            // A name that cannot be loaded is reduced by the resolver to a base type and matched
            // against numeric XML Schema type names: unsignedInt, for example, counts as a number,
            // while string is compared as text.
            attrType = resolver.getBaseType(attrType);
            System.out.println("not a java instantiable class: " +  attrType);
            if (attrType.equals("byte")
                    || attrType.equals("short")
                    || attrType.equals("int")
                    || attrType.equals("long")
                    || attrType.equals("float")
                    || attrType.equals("double")) {
                isNumber = true;
            } else if (attrType.equals("decimal")
                    || attrType.equals("integer")
                    || attrType.equals("negativeInteger")
                    || attrType.equals("nonNegativeInteger")
                    || attrType.equals("nonPositiveInteger")
                    || attrType.equals("positiveInteger")
                    || attrType.equals("unsignedByte")
                    || attrType.equals("unsignedInt")
                    || attrType.equals("unsignedLong")
                    || attrType.equals("unsignedShort")) {
                isNumber = true;
            } else {
                isNumber = false;
            }
        }

        String predicateStr = null;
        // Any predicate other than the six comparisons is rejected here; LIKE and the null tests
        // never reach this point.
        if (predicate.equals(Predicate.EQUAL_TO)) {
            predicateStr = EQUAL;
        } else if (predicate.equals(Predicate.NOT_EQUAL_TO)) {
            predicateStr = NOT_EQUAL;
        } else if (predicate.equals(Predicate.GREATER_THAN)) {
            predicateStr = GREATER;
        } else if (predicate.equals(Predicate.GREATER_THAN_EQUAL_TO)) {
            predicateStr = GREATER_EQUAL;
        } else if (predicate.equals(Predicate.LESS_THAN)) {
            predicateStr = LESS;
        } else if (predicate.equals(Predicate.LESS_THAN_EQUAL_TO)) {
            predicateStr = LESS_EQUAL;
        } else {
            throw new MalformedQueryException("ERROR: CQL attribute predicates do not support " + predicate.getValue());
        }

        // Numbers are compared numerically, as in @age>number('30'). Other values go through
        // compare(), which yields -1, 0 or 1, so compare(@name, 'Bob')=0 tests equality and
        // compare(@name, 'Bob')>0 tests that the value sorts after Bob.
        if (isNumber) {
            return attrName + predicateStr + "number(" + quoteValue(attrValue) + ")";
        } else {
            return "compare(" + attrName + ", "
                + quoteValue(attrValue) + ")" + predicateStr + "0";
        }
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so O'Brien becomes
     * 'O''Brien'; a null value becomes the text null.
     */
    private String quoteValue(String value) {
        String text = String.valueOf(value);
        return VALUE_QUOTE + text.replace(VALUE_QUOTE, VALUE_QUOTE + VALUE_QUOTE) + VALUE_QUOTE;
    }

    /**
     * Backslash-escapes regular-expression metacharacters so they match literally. The backslash
     * is replaced first; if it came later, the backslashes added by the other replacements would
     * be doubled. The CQL wildcards _ and % are left untouched for getLikeExpression.
     */
    private String escapeRegExpression(String input) {
        String output = input;
        output = output.replace("\\", "\\\\");
        output = output.replace("^", "\\^");        
        output = output.replace("$", "\\$");
        output = output.replace("*", "\\*");        
        output = output.replace("+", "\\+");        
        output = output.replace("?", "\\?");
        output = output.replace("{", "\\{");        
        output = output.replace("}", "\\}");        
        output = output.replace("[", "\\[");        
        output = output.replace("]", "\\]");        
        output = output.replace("(", "\\(");        
        output = output.replace(")", "\\)");        
        output = output.replace(".", "\\.");        
        output = output.replace("|", "\\|");        
        return output;
    }
    private String getLikeExpression(String attrName, String attrValue) {
        String newValue = escapeRegExpression(attrValue);
        // After escaping, the CQL wildcards become regex: _ matches one character and % matches
        // any run, so a.b% becomes ^a\.b.*$. The anchors make matches() test the whole value.
        newValue = newValue.replace("_", ".");
        newValue = newValue.replace("%", ".*");
        return "matches("+attrName+","+quoteValue("^"+newValue+"$")+")";    
    }

    /**
     * Translate a CQL group to an XPath expression
     * @param group a CQL group
     * @return an XPath expression translating the group
     * @throws MalformedQueryException the CQL uses unsupported logic or malforms CQL
     */
    protected String[] cqlGroupToXpath(String sourceClassName,
                                       String sourceRoleName,
                                       Group group,
                                       NameResolver nameresolver,
                                       Map<String, String> nsDefines
    ) throws MalformedQueryException {
        // Check for null
        if (group == null) {
            return null;
        }
        // Check for logical operator = null
        if (group.getLogicRelation() == null) {
            // The operator is read before any member is translated, so a group without one fails
            // early.
            throw new MalformedQueryException("CQL2XPath: group needs a logical operator");
        }
        int count = 0;
        Attribute[] attributes = group.getAttribute();
        Group[] groups = group.getGroup();
        Association[] associations = group.getAssociation();
        if (attributes != null) {
            count += attributes.length;
        }
        if (associations != null) {
            count += associations.length;
        }
        if (groups != null) {
            count += groups.length;
        }
        // A group must have at least two members, counting attributes, associations and nested
        // groups together.
        if (count == 0) {
            throw new MalformedQueryException("CQL2XPath: group does not have member");
        }
        if (count == 1) {
            throw new MalformedQueryException("CQL2XPath: group has only one members");
        }

        // Map logical operator
        String logicalOp = "";
        if (group.getLogicRelation().equals(LogicalOperator.AND)) {
            logicalOp = AND;
        } else if (group.getLogicRelation().equals(LogicalOperator.OR)) {
            logicalOp = OR;
        } else {
            throw new MalformedQueryException("CQL2XPath: group logical operator " +
                group.getLogicRelation() + " is not supported.");
        }

        // Each attribute yields one predicate, while each association and nested group yields an
        // array of alternatives, because the resolver may map one association to several names.
        List<String> attrFilter = new ArrayList<String>();
        if (attributes != null && (attributes.length > 0)) {
            for (int i = 0; i < attributes.length; i++) {
                attrFilter.add(cqlAttributeToXpath(sourceClassName, attributes[i], nameresolver));
            }
        }
        List<String[]> assocFilter = new ArrayList<String[]>();
        if (associations != null && (associations.length > 0)) {
            for (int i = 0; i < associations.length; i++) {
                assocFilter.add(cqlAssociationToXpath(sourceClassName, sourceRoleName,
                    associations[i], nameresolver, nsDefines));
            }
        }
        List<String[]> groupFilter = new ArrayList<String[]>();
        if (groups != null && (groups.length > 0)) {
            for (int i = 0; i < groups.length; i++) {
                groupFilter.add(cqlGroupToXpath(sourceClassName, sourceRoleName, groups[i], nameresolver, nsDefines));
            }
        }


        // Build every combination of the alternative association and group translations
        List<String[]> results = new ArrayList<String[]>();
        // The leading slots hold the attribute predicates and the rest start null; each
        // association and then each group fills one slot, at pos, in order.
        String[] filters = new String[attrFilter.size() + assocFilter.size() + groupFilter.size()];
        filters = attrFilter.toArray(filters);
        results.add(0, filters);
        List<String[]> resultsAlso = new ArrayList<String[]>();
        int pos = attrFilter.size();
        String[] newFilter = null;
        // For a member with n alternatives, alternative 0 is written into every existing
        // combination in place and each further alternative into a copy, so the number of
        // combinations is multiplied by n. Copies collect in resultsAlso and join results only
        // after the loop, so they are not revisited while results is iterated. Example: attribute
        // A, association alternatives [x, y] and group alternative [g] give [A, x, g] and [A, y,
        // g].
        for (String[] assoc : assocFilter) {
            int size = assoc.length;
            for (int i = 0; i < size; i++ ) {
                for (String[] filter: results) {
                    if (i == 0) {
                        newFilter = filter;
                    } else {
                        newFilter = new String[filter.length];
                        System.arraycopy(filter, 0, newFilter, 0, filter.length);
                        resultsAlso.add(newFilter);
                    }
                    newFilter[pos] = assoc[i];
                }
            }
            results.addAll(resultsAlso);
            resultsAlso.clear();
            pos++;
        }
        for (String[] gr: groupFilter) {
            int size = gr.length;
            for (int i = 0; i < size; i++ ) {
                for (String[] filter: results) {
                    if (i == 0) {
                        newFilter = filter;
                    } else {
                        newFilter = new String[filter.length];
                        System.arraycopy(filter, 0, newFilter, 0, filter.length);
                        resultsAlso.add(newFilter);
                    }
                    newFilter[pos] = gr[i];
                }
            } 
            results.addAll(resultsAlso);
            resultsAlso.clear();
            pos++;
        }

        List<String> tempResult = new ArrayList<String>();
        for (String[] filter: results) {
            // With and, the combination [A, x, g] becomes ((A and x) and g).
            tempResult.add(grouping(filter, logicalOp));
        }
        return tempResult.toArray(new String[0]);
    }

    /**
     * Translate a CQL association to an XPath predicate
     * @param association the CQL representation of an association
     * @return an XPath predicate translating the assocation data
     * @throws MalformedQueryException if the query misuses CQL
     */
    protected String[] cqlAssociationToXpath(String sourceClassName,
                                             String sourceRoleName,
                                             Association association,
                                             NameResolver nameresolver,
                                             Map<String, String> nsDefines)
            throws MalformedQueryException {
        // Make sure the association is specific only enough to specify a single class
        if ((association == null) ||
                (association.getName() == null) ||
                (association.getRoleName() == null)) {
            String msg = "the input association must be non-null and have both name and roleName specified!";
            throw new MalformedQueryException(msg);
        }
        
        // The association's name is the target class and its role name the target role; both go to
        // the resolver and become the source for anything nested under this association.
        String targetClassName = association.getName();
        String targetRoleName = association.getRoleName();
        Set<SimpleQName> qnames = null;
        try {
            qnames = associationToQName(sourceClassName, sourceRoleName,
                                        targetClassName, targetRoleName, 
                                        nameresolver, nsDefines);
        } catch (NameResolverException e) {
            String msg = "Resolver could not find association as specified. " +
                         "Source class name: " + sourceClassName +
                         ", sourceRoleName: " + sourceRoleName + 
                         ", targetClassName: " + targetClassName +
                         ", targetRoleName: " + targetRoleName ;
                e.printStackTrace();
            // The resolver's exception is kept as the cause.
            throw new MalformedQueryException(msg, e);
        }

        Attribute attr = association.getAttribute();
        Association assoc = association.getAssociation();
        Group group = association.getGroup();
        
        int count = 0;
        if (attr != null) {
            count++;
        }
        if (assoc != null) {
            count++;
        }
        if (group != null) {
            count++;
        }
        
        // Zero members is allowed and yields the bare association paths; two or more are rejected.
        if (count > 1) {
            throw new MalformedQueryException("CQL2XPath: association has too many members");
        }

        // Child parts are kept in a set, so identical alternatives collapse and their order is not
        // fixed. An attribute or a group becomes a bracketed predicate evaluated against the
        // target class.
        Set<String> childString = new HashSet<String>();
        if (attr != null) {
            childString.add(PREDICATE_START + cqlAttributeToXpath(targetClassName, attr, nameresolver) + PREDICATE_END);
        } else if (assoc != null) {
            String[] temp = cqlAssociationToXpath(targetClassName, targetRoleName,
                                   assoc, nameresolver, nsDefines);
            for (int i=0; i<temp.length; i++) {
                // The nested association's paths are relative, so a / is placed in front to
                // continue from this element.
                childString.add(XPATH_SEPARATOR + temp[i]);
            }
        } else if (group != null){
            String[] temp = cqlGroupToXpath(targetClassName, targetRoleName,
                                   group, nameresolver, nsDefines);
            for (int i=0; i<temp.length; i++) {
                childString.add(PREDICATE_START + temp[i] + PREDICATE_END);
            }
        }


        Set<String> results = new HashSet<String>();
        // Each resolved name is paired with each child part, so ns0:a with [@id=number('3')] gives
        // ns0:a[@id=number('3')]. A name whose path comes out empty is dropped.
        for (SimpleQName qn: qnames) {
            String xpathString = qnameToXpathString(qn, nsDefines);
            if (childString == null || childString.isEmpty()) {
                if (xpathString != null && !xpathString.equals("")){
                    results.add(xpathString);
                }
                continue;
            }
            if (xpathString != null && !xpathString.equals("")){
                for (String childStr: childString) {
                    results.add(xpathString + childStr);
                }
            }
        }
        return results.toArray(new String[0]);
    }


    public String[] cqlToXpathNS(CQLQuery query, NameResolver nameresolver) throws MalformedQueryException {
        // QueryRewriter runs before anything is read, and the target is taken from its result.
        CQLQuery newquery = QueryRewriter.rewrite(query);
        gov.nih.nci.cagrid.cqlquery.Object target = newquery.getTarget();
        String name = target.getName();
        // Returns a flat array of pairs: each even index holds a namespace declaration string and
        // the next index holds the XPath it belongs to.
        if ( name != null && !(name.equals(""))) {
            List<String> pairs = new ArrayList<String>();
            String[] pair = cqlToXpathNSUsingRoleName(newquery, nameresolver);
            for (int i=0; i<pair.length; i++) {
                pairs.add(pair[i]);
            }
            return pairs.toArray(new String[pairs.size()]);
        }
        throw new MalformedQueryException("CQL2XPath: Target has no name");
    }

    private String[] cqlToXpathNSUsingRoleName(CQLQuery query, NameResolver nameresolver) throws MalformedQueryException {
        gov.nih.nci.cagrid.cqlquery.Object target = query.getTarget();
        String cqlSourceClassName = target.getName();
        
        Collection<SimpleQName> qnamesForTarget;
        try {
            qnamesForTarget = targetClassToQName(cqlSourceClassName, nameresolver);
        } catch (NameResolverException e) {
            String msg = "Could not find the class name: " + cqlSourceClassName;
            // The resolver's exception is not kept as the cause.
            throw new MalformedQueryException(msg);
        }
        
        Attribute attr = target.getAttribute();
        Association assoc = target.getAssociation();
        Group group = target.getGroup();

        int count = 0;
        if (attr != null) {
            count++;
        }
        if (assoc != null) {
            count++;
        }
        if (group != null) {
            count++;
        }

        if (count > 1) {
            throw new MalformedQueryException("CQL2XPath: target has too many members");
        }

        // One URI-to-prefix map serves the whole query. The children are translated first, so
        // their URIs take the lowest prefix numbers. The target has no role, so children start
        // with a null source role.
        Map<String, String> nsDefines = new HashMap<String, String>();
        String[] childString = null;
        if (attr != null) {
            // A target attribute is a single predicate on the target class itself.
            childString = new String[] {cqlAttributeToXpath(cqlSourceClassName, attr, nameresolver)};
        } else if (assoc != null) {
            childString = cqlAssociationToXpath(cqlSourceClassName, null,
                                   assoc, nameresolver, nsDefines);
        } else if (group!= null) {
            childString = cqlGroupToXpath(cqlSourceClassName, null,
                                   group, nameresolver, nsDefines);
        }

        String nsDefineString = "";
        if (nameresolver instanceof DefaultNameResolver) {
            // the DefaultNameResolver declares no namespaces
            nsDefineString = "";
        } else {
            // Builds an XQuery-style prolog, one declare namespace ns0='U'; entry for each mapped
            // URI U, in the map's iteration order.
            Set<String> keys = nsDefines.keySet();
            for (String key: keys) {
                nsDefineString += "declare namespace "+nsDefines.get(key)+"='"+key+"';";
            }
        }
        String xpathStart = "";

        List<String> results = new ArrayList<String>();
        for (SimpleQName qname: qnamesForTarget) {
            // Each target name starts from the children's prefixes, so one URI keeps one prefix
            // across the query. URIs already declared for the children are not declared a second
            // time.
            Map<String, String> nsDefinesTop = new HashMap<String,String>(nsDefines);
            String xpathBeginning  = qnameToXpathString(qname, nsDefinesTop);
            if (xpathBeginning != null && !xpathBeginning.equals("")) {
                // xpathStart is empty, so every path begins with //, as in //ns0:a.
                String xpath = xpathStart + XPATH_SEPARATOR +
                               XPATH_SEPARATOR + xpathBeginning;
                String nsDefineStringTop = "";
                if (nameresolver instanceof DefaultNameResolver){
                    // the DefaultNameResolver declares no namespaces
                    nsDefineStringTop = "";
                } else {
                    Set<String> keys = nsDefinesTop.keySet();
                    for (String key: keys) {
                        if (nsDefines.containsKey(key)) {
                            continue;
                        }
                        nsDefineStringTop += "declare namespace "+ nsDefinesTop.get(key)+"='"+key+"';";
                    }
                }
                // Results are appended in pairs, declarations first and then the path. A target
                // with several child alternatives repeats its declarations once for each, giving
                // for example //ns0:a[@id=number('3')].
                if (childString == null) {
                    
                    // Without a child the pair is the declarations and the bare target path.
                    results.add(nsDefineString + nsDefineStringTop);
                    results.add(xpath);
                } else {
                    for (String childStr: childString) {
                        results.add(nsDefineString + nsDefineStringTop);
                        results.add(xpath + "["+childStr+"]");
                    }
                }
            }
        }


        return results.toArray(new String[0]);
    }
    
   /**
    * Main function for translating a CQL query to an XPath query
    * @param query
    *  The CQL query to translate
    * @return
    *  The XPath representation of the CQL query
    * @throws MalformedQueryException
    *  If there is problems executing the translation, or if CQL contains improper or unsupported syntax
    */
    public String[] cqlToXpath(CQLQuery query, NameResolver nameresolver) throws MalformedQueryException {
       // Joins each declaration string with the XPath that follows it, which relies on
       // cqlToXpathNS returning an even-length array of pairs. Example: declare namespace ns0='U';
       // and //ns0:a give declare namespace ns0='U';//ns0:a.
       String[] results = cqlToXpathNS(query, nameresolver);
       List<String> xpathPairs = new ArrayList<String>();
       for (int i=0; i < results.length; i=i+2) {
            xpathPairs.add(results[i] + results[i+1]);
       }
       return xpathPairs.toArray(new String[xpathPairs.size()]);
    }

    /**
     * Test main for testing the logic of this translation
     * @param args
     */
    public static void main(String[] args) throws ClassCastException, CreationException {
        // Reads one CQL query file twice, once to deserialize the query with the Globus
        // ObjectDeserializer and once to print its raw text. It then translates the query with a
        // resolver built by NameResolverFactory from its required parameters and prints each
        // result.
        try {
            String path = "C:/Data/src/incubator/projects/Test/test/resources";
            String filename = path + File.separator+"attributePredicates.xml";
            FileReader reader = new FileReader(filename);
            InputSource queryInput = new InputSource(reader);
            CQLQuery query = (CQLQuery) ObjectDeserializer.deserialize(queryInput, CQLQuery.class);
            reader.close();

            FileInputStream fis = new FileInputStream(filename);
            byte[] cqlString = new byte[fis.available()];
            fis.read(cqlString);
            fis.close();
            System.out.println("cqlquery =\n"+ new String(cqlString));

            CQL2XPath c2x = new CQL2XPath();
            Properties props = NameResolverFactory.getRequiredParameters();
            NameResolver resolver = NameResolverFactory.newInstance(props);
            String[] xpath = c2x.cqlToXpath(query, resolver);
            for (int i = 0; i < xpath.length; i++ ) {
                System.out.println("xpath =\n"+ xpath[i]);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DeserializationException e) {
            e.printStackTrace();
        } catch (MalformedQueryException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


    }
}
