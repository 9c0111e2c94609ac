// Stand-in for caGrid's data service query exception, which no registry serves.
package gov.nih.nci.cagrid.data;

public class MalformedQueryException extends Exception {
	public MalformedQueryException(String message) {
		super(message);
	}

	public MalformedQueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
