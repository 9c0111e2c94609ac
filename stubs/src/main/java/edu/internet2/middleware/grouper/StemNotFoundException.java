// Stand-in for Internet2 Grouper, whose version with these classes no registry serves.
package edu.internet2.middleware.grouper;

public class StemNotFoundException extends Exception {
	public StemNotFoundException(String name) {
		super(name);
	}
}
