/*
 * Checks that closing a FlushedInputStream first reads its source to the end; the source's close
 * asserts that nothing is left.
 */
package edu.torneto.bmi.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class FlushedInputStreamTest {

	@Test
	public void closeDrainsTheSourceBeforeClosingIt() throws IOException {
		final boolean[] closed = { false };
		ByteArrayInputStream source = new ByteArrayInputStream(new byte[5000]) {
			public void close() {
				assertEquals(0, available());
				closed[0] = true;
			}
		};
		FlushedInputStream in = new FlushedInputStream(source);
		// Only 10 of the 5000 bytes are read, leaving 4990 that close must drain.
		in.read(new byte[10]);
		in.close();
		assertTrue(closed[0]);
	}
}
