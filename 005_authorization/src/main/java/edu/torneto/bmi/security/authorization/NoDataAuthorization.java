/*
 * Denies everything: the single-resource check returns NONE, no stem counts as existing, and the
 * set check returns a new empty set on each call.
 */
package edu.torneto.bmi.security.authorization;

import java.util.HashSet;
import java.util.Set;

public class NoDataAuthorization extends DataAuthorization {

	public NoDataAuthorization() {
	}

	@Override
	public int authorize(String userIdentity, String resourceId, int permit) {
		return NONE;
	}

	@Override
	public boolean authStemExists(String stem) {
		return false;
	}
	
	@Override
	public Set<String> authorize(String userIdentity, Set<String> resources, int permit) {
		return new HashSet<String>();
	}


}
