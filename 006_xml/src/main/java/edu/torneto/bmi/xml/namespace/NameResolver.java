/*
 * Model lookups used when translating CQL to XPath: qualified element names for a class or for an
 * association between two roles, xsi types, attribute presence and type, allowed attribute values,
 * and base types.
 */
package edu.torneto.bmi.xml.namespace;

import java.util.Set;

import org.cvrgrid.xml.namespace.domainmodel.SimpleQName;

public interface NameResolver {
    public Set<SimpleQName> getQNameForTargetClass(String sourceClassName) throws NameResolverException ;
    public Set<SimpleQName> getQNameAssociation(String sourceClassName, String sourceRoleName, String targetClassName, String targetRoleName) throws NameResolverException ;
    public Set<String> getXSITypesForClass(String className);
    public boolean hasAttribute(String containingClass, String name);
    public String getAttributeType(String containingClass, String name);
    public boolean allowAttributeValue(String containingClass,
                                       String name,
                                       String attrValue);
    /**
     * CQL2XPath calls this only for a type name that cannot be loaded as a class, then matches the
     * result against numeric type names.
     */
    public String getBaseType(String typeName);
}
