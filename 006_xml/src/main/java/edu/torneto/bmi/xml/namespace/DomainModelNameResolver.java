/*
 * Answers a CQL-to-XPath translation's name questions from a schema model parsed once in the
 * constructor. Every lookup starts at findClass, which picks a class by the local name of its
 * type, and inheritance is followed by walking getParentClass links. Element names come back as
 * SimpleQName chains with an empty prefix, with a wrapper step before the element where there is
 * one. Unknown classes and associations throw NameResolverException, while attribute lookups
 * answer null, true or the name they were given.
 */
package edu.torneto.bmi.xml.namespace;

import edu.torneto.bmi.xml.schema.domainmodel.CaCoreSchemaQNameMapper;
import edu.torneto.bmi.xml.schema.domainmodel.types.CaCORESchemaElement;
import edu.torneto.bmi.xml.schema.domainmodel.types.DecoratedXSType;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaAssociation;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaAttribute;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaClass;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaElement;
import edu.torneto.bmi.xml.schema.domainmodel.types.SchemaModel;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.ws.jaxme.xs.XSElement;
import org.apache.ws.jaxme.xs.XSEnumeration;
import org.apache.ws.jaxme.xs.XSType;
import org.cvrgrid.xml.namespace.domainmodel.SimpleQName;
import org.xml.sax.SAXException;

/**
 * Resolves CQL names over the schema model of the schema files the properties name. A CQL class
 * name names the schema class whose type has that local name; a dotted name matches on its last
 * segment.
 */
public class DomainModelNameResolver implements NameResolver {
    private SchemaModel model;

    /**
     * The schema-files property is required; it is split on commas and each name trimmed, so
     * "a.xsd, b.xsd" gives two files.
     */
    public DomainModelNameResolver(Properties props) throws Exception {
        String[] names = props.getProperty(NameResolverFactory.NAME_RESOLVER_SCHEMA_FILES).split(",");
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(names[i].trim());
        }
        // parseBoolean reads anything but a case-insensitive "true", including a missing property,
        // as false.
        model = new CaCoreSchemaQNameMapper().parseSchemaModel(files,
            Boolean.parseBoolean(props.getProperty(NameResolverFactory.NAME_RESOLVER_CACORE)));
    }

    private SchemaClass findClass(String className) {
        // lastIndexOf gives -1 when there is no dot, so the whole name is kept; "x.y.Patient"
        // becomes "Patient".
        String localName = className.substring(className.lastIndexOf('.') + 1);
        for (DecoratedXSType t : model.getClasses().keySet()) {
            // Anonymous types are skipped and namespaces are not compared, so the first class
            // found with that local name is returned.
            if (t.getType().getName() != null && t.getType().getName().getLocalName().equals(localName)) {
                return model.getClasses().get(t);
            }
        }
        return null;
    }

    /**
     * Whether c is ancestor or ancestor's descendant.
     */
    private static boolean derives(SchemaClass c, SchemaClass ancestor) {
        // Compares by identity while climbing parents; a null c, as for an unknown source class,
        // gives false.
        for (; c != null; c = c.getParentClass()) {
            if (c == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the type is not one of the model's classes.
     */
    private SchemaClass classOf(XSType type) {
        return model.getClasses().get(new DecoratedXSType(type));
    }

    private static SimpleQName step(XSElement element, SimpleQName child) {
        String ns = element.getName().getNamespaceURI();
        // A missing namespace becomes ""; the prefix is left empty.
        return new SimpleQName(ns == null ? "" : ns, element.getName().getLocalName(), "", child);
    }

    /**
     * The element's name, behind its anonymous wrapper where it has one.
     */
    private static SimpleQName qname(SchemaElement element) {
        SimpleQName q = step(element.getElement(), null);
        if (element instanceof CaCORESchemaElement && ((CaCORESchemaElement) element).getAnonymousElement() != null) {
            // The wrapper step becomes the head and the element its child, so the name reads
            // wrapper first, then element.
            q = step(((CaCORESchemaElement) element).getAnonymousElement(), q);
        }
        return q;
    }

    public Set<SimpleQName> getQNameForTargetClass(String sourceClassName) throws NameResolverException {
        SchemaClass c = findClass(sourceClassName);
        if (c == null) {
            throw new NameResolverException("no class " + sourceClassName);
        }
        Set<SimpleQName> result = new HashSet<SimpleQName>();
        // Each element the class declares adds one name.
        for (SchemaElement e : c.getElements()) {
            result.add(qname(e));
        }
        return result;
    }

    /**
     * The associations from the source class, or a class it derives from, to an element named
     * after the target role and of the target class; a bidirectional one is read both ways.
     */
    public Set<SimpleQName> getQNameAssociation(String sourceClassName, String sourceRoleName, String targetClassName, String targetRoleName) throws NameResolverException {
        // Either may be null for an unknown name: a null source fails derives and a null target
        // fails leadsTo, so the result stays empty and the method throws.
        SchemaClass source = findClass(sourceClassName);
        SchemaClass target = findClass(targetClassName);
        Set<SimpleQName> result = new HashSet<SimpleQName>();
        for (SchemaAssociation a : model.getAssociations()) {
            // The association's source class may be the source class itself or any ancestor, so
            // inherited associations count.
            if (derives(source, classOf(a.getSrcType())) && leadsTo(a.getDestElement(), target, targetRoleName)) {
                result.add(qname(a.getDestElement()));
            }
            // A bidirectional association is also read from its destination end back to its source
            // element.
            if (a.isBidirectional() && derives(source, classOf(a.getDestType())) && leadsTo(a.getSrcElement(), target, targetRoleName)) {
                result.add(qname(a.getSrcElement()));
            }
        }
        if (result.isEmpty()) {
            throw new NameResolverException("no association from " + sourceClassName + " to " + targetClassName + " as " + targetRoleName);
        }
        return result;
    }

    private boolean leadsTo(SchemaElement element, SchemaClass target, String roleName) {
        // The element's local name must equal the role name, and its type's class must be the
        // target exactly; a subclass of the target does not match.
        return target != null && element.getElement().getName().getLocalName().equals(roleName) && classOf(element.getType()) == target;
    }

    public Set<String> getXSITypesForClass(String className) {
        SchemaClass c = findClass(className);
        Set<String> result = new HashSet<String>();
        for (DecoratedXSType t : model.getClasses().keySet()) {
            SchemaClass derived = model.getClasses().get(t);
            // Only strict descendants count: the class itself and anonymous types are left out,
            // and an unknown class gives an empty set.
            if (c != null && derived != c && derives(derived, c) && t.getType().getName() != null) {
                result.add(t.getType().getName().getLocalName());
            }
        }
        return result;
    }

    private SchemaAttribute findAttribute(String containingClass, String name) {
        // The class's own attributes are searched before its ancestors', so the nearest
        // declaration wins; an unknown class gives null.
        for (SchemaClass c = findClass(containingClass); c != null; c = c.getParentClass()) {
            for (SchemaAttribute a : c.getAttributes()) {
                if (a.getAttribute().getName().getLocalName().equals(name)) {
                    return a;
                }
            }
        }
        return null;
    }

    public boolean hasAttribute(String containingClass, String name) {
        return findAttribute(containingClass, name) != null;
    }

    /**
     * The local name of the attribute's type; an anonymous type is read as the type it restricts.
     */
    public String getAttributeType(String containingClass, String name) {
        SchemaAttribute a = findAttribute(containingClass, name);
        if (a == null) {
            return null;
        }
        try {
            XSType t = a.getAttribute().getType();
            // Climbs restrictions until it reaches a named type; a SAXException from the schema
            // gives null.
            while (t.getName() == null) {
                t = t.getSimpleType().getRestrictedType();
            }
            return t.getName().getLocalName();
        } catch (SAXException e) {
            return null;
        }
    }

    /**
     * False only where the attribute's type has enumerations and the value is none of them.
     */
    public boolean allowAttributeValue(String containingClass, String name, String attrValue) {
        SchemaAttribute a = findAttribute(containingClass, name);
        // An unknown attribute or a null value is let through.
        if (a == null || attrValue == null) {
            return true;
        }
        try {
            XSEnumeration[] values = a.getEnumerations();
            for (XSEnumeration e : values) {
                if (e.getValue().equals(attrValue)) {
                    return true;
                }
            }
            // With enumerations M and F, "X" matches neither and gives false; with no
            // enumerations, any value passes.
            return values.length == 0;
        } catch (SAXException e) {
            return true;
        }
    }

    /**
     * Follows a simple type's restrictions down to its builtin; a name it doesn't know comes back
     * unchanged.
     */
    public String getBaseType(String typeName) {
        // Finds the first attribute, in any class, whose type has this local name.
        for (SchemaClass c : model.getClasses().values()) {
            for (SchemaAttribute a : c.getAttributes()) {
                XSType t = a.getAttribute().getType();
                if (t.getName() != null && t.getName().getLocalName().equals(typeName)) {
                    try {
                        // Stops at a builtin or at a type that is not a restriction; a type
                        // restricting xs:string ends at "string".
                        while (!t.isBuiltin() && t.getSimpleType().isRestriction()) {
                            t = t.getSimpleType().getRestrictedType();
                        }
                    } catch (SAXException e) {
                        return typeName;
                    }
                    return t.getName().getLocalName();
                }
            }
        }
        return typeName;
    }
}
