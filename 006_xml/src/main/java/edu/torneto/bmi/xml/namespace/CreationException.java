package edu.torneto.bmi.xml.namespace;

/**
 * A name resolver could not be constructed.
 */
public class CreationException extends Exception {
    public CreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
