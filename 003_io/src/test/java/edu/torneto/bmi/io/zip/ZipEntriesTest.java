/*
 * Writes three entries through ZipEntryOutputStream into one ZipOutputStream. It then reads the
 * archive back with ZipInputStream to check names, methods, contents and CRCs, and checks that no
 * fourth entry follows.
 */
package edu.torneto.bmi.io.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipEntriesTest {

	@Test
	public void storedAndDeflatedEntriesReadBack() throws IOException {
		// A short text, 70000 mostly zero bytes and three bytes; the middle one becomes the
		// DEFLATED entry.
		byte[][] data = { "first entry".getBytes(), new byte[70000], { 1, 2, 3 } };
		data[1][500] = 9;
		int[] methods = { ZipEntry.STORED, ZipEntry.DEFLATED, ZipEntry.STORED };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		for (int i = 0; i < data.length; i++) {
			ZipEntryOutputStream out = new ZipEntryOutputStream(zos, "e" + i, methods[i]);
			// The first byte goes through write(int) and the rest through the array write, so both
			// paths reach the entry.
			out.write(data[i][0]);
			out.write(data[i], 1, data[i].length - 1);
			out.close();
		}
		zos.close();

		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (int i = 0; i < data.length; i++) {
			ZipEntry e = in.getNextEntry();
			assertEquals("e" + i, e.getName());
			assertEquals(methods[i], e.getMethod());
			assertArrayEquals(data[i], in.readAllBytes());
			CRC32 crc = new CRC32();
			crc.update(data[i]);
			// Compared after readAllBytes, once the stream has reached the end of the entry.
			assertEquals(crc.getValue(), e.getCrc());
		}
		assertNull(in.getNextEntry());
	}
}
