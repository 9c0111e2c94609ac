/*
 * Runs a ConcurrentFileIO writer thread and reader thread at once, captures what they print to
 * standard output, and expects the reader's completion line reporting 10000.
 */
package edu.torneto.bmi.io;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class ConcurrentFileIOTest {

	@Test
	public void readerReadsAllTheWriterWrites() throws Exception {
		// d:/testfile.txt is a relative path here; Surefire runs in target/
		new File("d:").mkdirs();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Auto-flush sends each println into the buffer; the finally block restores System.out
		// even when a join is interrupted.
		System.setOut(new PrintStream(printed, true));
		try {
			ConcurrentFileIO tester = new ConcurrentFileIO();
			Thread write = tester.new WriteThread();
			Thread read = tester.new ReadThread();
			write.start();
			read.start();
			write.join();
			read.join();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("read stuff done.  read 10000"));
	}
}
