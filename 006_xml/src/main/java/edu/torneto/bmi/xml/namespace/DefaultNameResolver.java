/*
 * Implements NameResolver without a model: each name or type lookup returns null, each attribute
 * check returns false, and getBaseType returns its argument. CQL2XPath checks for this class and
 * then writes no namespace declarations.
 */
package edu.torneto.bmi.xml.namespace;

import java.util.Set;

import org.cvrgrid.xml.namespace.domainmodel.SimpleQName;

public class DefaultNameResolver implements NameResolver {
    public DefaultNameResolver() {
    }

    public Set<SimpleQName> getQNameForTargetClass(String sourceClassName) throws NameResolverException {
        return null;
    }

    public boolean allowAttributeValue(String containingClass, String name,
                                       String attrValue) {
        return false;
    }

    public boolean hasAttribute(String containingClass, String name) {
        return false;
    }

    public Set<String> getXSITypesForClass(String className) {
        return null;
    }

    public String getAttributeType(String containingClass, String name) {
        return null;
    }

    public Set<SimpleQName> getQNameAssociation(String sourceClassName, String sourceRoleName, String targetClassName, String targetRoleName) throws NameResolverException {
        return null;
    }

    /**
     * Passing the name through means CQL2XPath's numeric-type test sees the attribute type exactly
     * as the model gave it.
     */
    public String getBaseType(String typeName) {
        return typeName;
    }
}
