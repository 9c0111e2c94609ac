/*
 * Runs a writer thread and a reader thread on one data file at once, with a second file ending in
 * .start as the sign that writing is still going on. Building the WriteThread recreates both files
 * before either thread starts. The writer deletes the marker once its stream is closed; the reader
 * polls until the marker is gone, then drains the rest.
 */
package edu.torneto.bmi.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConcurrentFileIO {
	private static final String TESTFILE = "d:/testfile.txt";

	protected class ReadThread extends Thread {
		private File f;
		private File ftest = new File(TESTFILE + ".start");

		public ReadThread() {
			f = new File(TESTFILE);
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				sleep(100);
				FileInputStream fis = new FileInputStream(f);
				int total = 0;
				int len = 0;
				// read returns -1 at the current end of the file, not at the end of writing, so
				// this outer loop keeps polling while the marker exists.
				while (ftest.exists()) {
					System.out.println("check to see if ftest is present...");
					while ((len = fis.read(buffer)) != (-1)) {
						sleep(1000);
						System.out.println("read woke up,  read " + len);
						System.out.flush();
						total += len;
					}
				}
				// make sure to read out the rest, in case the writer writes a
				// bit at the end, after
				// the ftest file is deleted
				while ((len = fis.read(buffer)) != (-1)) {
					sleep(10);
					System.out.println("final read woke up,  read " + len);
					System.out.flush();
					total += len;
				}
				fis.close();
				System.out.println("read stuff done.  read " + total);
				System.out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected class WriteThread extends Thread {
		private File f;

		public WriteThread() {
			File testFile = new File(TESTFILE);
			testFile.delete();
			try {
				testFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			f = new File(TESTFILE + ".start");
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			try {
				sleep(1);
				FileOutputStream fos = new FileOutputStream(TESTFILE);
				for (int i = 0; i < 10000; i++) {
					// Only the low 8 bits of i are written, so byte values wrap every 256.
					fos.write(i);
					// True at i = 0, 100, ..., 9900, so the first flush comes after one byte and
					// the last 99 bytes reach the file only on close.
					if (i % 100 == 0) {
						sleep(100);
						System.out.println("write woke up, written 100.");
						System.out.flush();
						fos.flush();
					}
				}
				fos.close();
				System.out.println("written stuff done.  written 10000");
				System.out.flush();
				// The marker goes only after close, so all 10000 bytes are in the file when the
				// reader sees it vanish.
				f.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {
		ConcurrentFileIO tester = new ConcurrentFileIO();
		// Constructing the writer first creates the data file that the reader opens after its 100
		// ms sleep.
		WriteThread write = tester.new WriteThread();
		ReadThread read = tester.new ReadThread();
		write.start();
		read.start();
	}
}
