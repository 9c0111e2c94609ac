package edu.torneto.bmi.xml.namespace;

/**
 * A class or association the resolver does not know.
 */
public class NameResolverException extends Exception {
    public NameResolverException(String message) {
        super(message);
    }
}
