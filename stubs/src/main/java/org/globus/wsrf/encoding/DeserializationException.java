// Stand-in for the Globus WSRF bean deserializer, which no registry serves.
package org.globus.wsrf.encoding;

public class DeserializationException extends Exception {
	public DeserializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
