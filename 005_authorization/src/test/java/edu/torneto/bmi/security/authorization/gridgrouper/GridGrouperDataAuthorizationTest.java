/*
 * Builds a plain-text group store in a temporary file and names it in the gridgrouper.store system
 * property. It then checks that the local and the remote-URI GridGrouperDataAuthorization derive
 * the same permissions from group membership.
 */
package edu.torneto.bmi.security.authorization.gridgrouper;

import static edu.torneto.bmi.security.authorization.DataAuthorization.NONE;
import static edu.torneto.bmi.security.authorization.DataAuthorization.READ;
import static edu.torneto.bmi.security.authorization.DataAuthorization.WRITE;
import static edu.torneto.bmi.security.authorization.DataAuthorization.CREATE;
import static edu.torneto.bmi.security.authorization.DataAuthorization.defer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.axis.types.URI.MalformedURIException;
import org.junit.BeforeClass;
import org.junit.Test;

public class GridGrouperDataAuthorizationTest {

	@BeforeClass
	public static void groupStore() throws Exception {
		File store = File.createTempFile("groups", ".txt");
		store.deleteOnExit();
		// On Data:R, alice is in Read and Write, bob in Read and ReadChildrenBlack, and carol only
		// in ReadChildrenWhite; on Data:R2, bob is in Read and ReadChildrenBlack, but there is no
		// stem line.
		Files.write(store.toPath(), Arrays.asList("stem Data:R",
				"group Data:R:Read | alice | bob", "group Data:R:ReadChildrenWhite | carol", "group Data:R:ReadChildrenBlack | bob",
				"group Data:R:Write | alice", "group Data:R2:Read | bob", "group Data:R2:ReadChildrenBlack | bob"));
		System.setProperty("gridgrouper.store", store.getPath());
	}

	private static GridGrouperDataAuthorization[] both() throws Exception {
		return new GridGrouperDataAuthorization[] { new GridGrouperDataAuthorization(null, true),
				new GridGrouperDataAuthorization(new URI("https://localhost:8443/wsrf/services/cagrid/GridGrouper"), false) };
	}

	@Test
	public void permissionsFromMembership() throws Exception {
		for (GridGrouperDataAuthorization auth : both()) {
			assertEquals(READ, auth.authorize("alice", "Data:R", READ));
			assertTrue(auth.authorizedToRead("alice", "Data:R"));
			// Read plus a deferred read, and authorizedToRead answers false for this mix, so the
			// deferred bit withholds the plain grant.
			assertEquals(READ | defer(READ), auth.authorize("bob", "Data:R", READ));
			assertFalse(auth.authorizedToRead("bob", "Data:R"));
			// ChildrenWhite membership alone gives only the deferred bit.
			assertEquals(defer(READ), auth.authorize("carol", "Data:R", READ));
			// Unlike on Data:R, bob's ChildrenBlack membership adds no deferral here, where no
			// stem exists.
			assertEquals(READ, auth.authorize("bob", "Data:R2", READ));
			assertEquals(NONE, auth.authorize("dave", "Data:R", READ));
			assertTrue(auth.authorizedToWrite("alice", "Data:R"));
			assertFalse(auth.authorizedToWrite("bob", "Data:R"));
			// The store has no Create groups, so alice gets nothing.
			assertEquals(NONE, auth.authorize("alice", "Data:R", CREATE));
			assertTrue(auth.authStemExists("Data:R"));
			assertFalse(auth.authStemExists("Data:R2"));
			// Only resources with a plain read grant are kept; Data:R drops out because bob's read
			// there is deferred.
			assertEquals(Collections.singleton("Data:R2"), auth.authorize("bob", new HashSet<String>(Arrays.asList("Data:R", "Data:R2")), READ));
		}
	}

	@Test(expected = MalformedURIException.class)
	public void remotePathNeedsAURL() throws Exception {
		// Remote mode needs a service URI, and null is refused.
		new GridGrouperDataAuthorization(null, false);
	}
}
