/*
 * Checks DataAuthorization's deferral bit helpers and the fixed answers of the all-granting and
 * all-denying implementations.
 */
package edu.torneto.bmi.security.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DataAuthorizationTest {

	@Test
	public void deferredBits() {
		// Deferring READ gives 65536; 65537 carries that bit plus one more, and ALL carries no
		// deferral bit.
		assertEquals(65536, DataAuthorization.defer(DataAuthorization.READ));
		assertTrue(DataAuthorization.isDeferred(65537, DataAuthorization.READ));
		assertFalse(DataAuthorization.isDeferred(DataAuthorization.ALL, DataAuthorization.READ));
		assertFalse(DataAuthorization.hasDeferral(DataAuthorization.ALL));
		assertTrue(DataAuthorization.hasDeferral(DataAuthorization.defer(DataAuthorization.WRITE)));
	}

	@Test
	public void allGrantsAndNoDenies() {
		DataAuthorization all = new AllDataAuthorization();
		DataAuthorization no = new NoDataAuthorization();
		assertTrue(all.authorizedToRead("u", "r") && all.authorizedToWrite("u", "r") && all.authorizedToCreate("u", "r")
				&& all.authorizedToModify("u", "r") && all.authorizedToDelete("u", "r") && all.authorizedToList("u", "r"));
		assertFalse(no.authorizedToRead("u", "r") || no.authorizedToList("u", "r"));
		Set<String> resources = new HashSet<String>(Collections.singleton("r"));
		// AllDataAuthorization returns a set equal to the resources passed in.
		assertEquals(resources, all.authorize("u", resources, DataAuthorization.READ));
		// The returned set accepts additions, and they must not show in the next call's result.
		no.authorize("u", resources, DataAuthorization.READ).add("x");
		assertTrue(no.authorize("u", resources, DataAuthorization.READ).isEmpty());
	}
}
