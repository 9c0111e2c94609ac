/*
 * Builds a NameResolver by reflection from the class named under NAME_RESOLVER_CLASS. newInstance
 * loads the class and checks that it implements NameResolver. It then tries a Properties
 * constructor before a no-argument one, and wraps any construction failure in CreationException.
 * getRequiredParameters returns a Properties that holds a value for each of the three keys.
 */
package edu.torneto.bmi.xml.namespace;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/**
 * Makes the NameResolver whose class the properties name.
 */
public class NameResolverFactory {
    public static final String NAME_RESOLVER_CLASS = "nameResolverClass";
    /**
     * Comma-separated schema files for resolvers over a schema model.
     */
    public static final String NAME_RESOLVER_SCHEMA_FILES = "nameResolverSchemaFiles";
    public static final String NAME_RESOLVER_CACORE = "nameResolverCaCORE";

    public static Properties getRequiredParameters() {
        Properties prop = new Properties();
        prop.setProperty(NAME_RESOLVER_CLASS, DomainModelNameResolver.class.getName());
        prop.setProperty(NAME_RESOLVER_SCHEMA_FILES, "C:/Data/src/incubator/projects/Test/test/resources/patient.xsd");
        prop.setProperty(NAME_RESOLVER_CACORE, "true");
        return prop;
    }

    /**
     * The resolver gets the properties where it has a constructor that takes them.
     */
    public static NameResolver newInstance(Properties props) throws ClassNotFoundException, CreationException {
        Class<?> c = Class.forName(props.getProperty(NAME_RESOLVER_CLASS));
        // The type is checked before any constructor runs, so a wrong class fails here with
        // ClassCastException.
        if (!NameResolver.class.isAssignableFrom(c)) {
            throw new ClassCastException(c.getName() + " is no " + NameResolver.class.getName());
        }
        try {
            try {
                return (NameResolver) c.getConstructor(Properties.class).newInstance(props);
            } catch (NoSuchMethodException e) {
                // This is reached only when the class has no Properties constructor, so the
                // properties are not passed on.
                return (NameResolver) c.getConstructor().newInstance();
            }
        } catch (InvocationTargetException e) {
            // When a constructor throws, its own exception becomes the cause instead of the
            // reflective wrapper.
            throw new CreationException("cannot create " + c.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            // Other reflective failures land here with that exception as the cause, such as an
            // abstract class or having neither constructor.
            throw new CreationException("cannot create " + c.getName(), e);
        }
    }
}
