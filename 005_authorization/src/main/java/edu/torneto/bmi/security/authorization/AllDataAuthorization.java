/*
 * Grants everything: the single-resource check returns ALL, every stem counts as existing, and the
 * set check returns the given set itself, unchanged.
 */
package edu.torneto.bmi.security.authorization;

import java.util.Set;

public class AllDataAuthorization extends DataAuthorization {

	public AllDataAuthorization() {
	}

	@Override
	public int authorize(String userIdentity, String resourceId, int permit) {
		return ALL;
	}

	@Override
	public boolean authStemExists(String stem) {
		return true;
	}

	@Override
	public Set<String> authorize(String userIdentity, Set<String> resources, int permit) {
		return resources;
	}


}
