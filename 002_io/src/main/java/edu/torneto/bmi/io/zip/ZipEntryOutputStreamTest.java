/*
 * Times writing 60 entries of 512 KiB random bytes into one zip through ZipEntryOutputStream, once
 * with DEFLATED and once with STORED. The shared write helper first creates the raw inputs in the
 * working directory, then streams each one into its own entry of a single ZipOutputStream and
 * prints the elapsed seconds. Any I/O failure ends the test through fail.
 */
package edu.torneto.bmi.io.zip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

/**
 * compare performance of writing out a zip file with 60 different 512k unique binary
 * entries.
 */
public class ZipEntryOutputStreamTest extends TestCase {

  private static final int BUFFER = 8192;

  public ZipEntryOutputStreamTest( String arg0 ) {
    super(arg0);
  }

  /* (non-Javadoc)
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
  }
  
  /* (non-Javadoc)
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  private void write ( String outputFilename, int method) {
    int     reps = 60;

    // 2048*256 = 524288 bytes, 512 KiB per input file.
    int     BLOCK_SIZE = 2048*256;
    
    String[] inputs = new String[reps];
    byte[]  buf = new byte[BLOCK_SIZE];

    // first create the files which will be compressed    
    try {
      for ( int i=0; i<reps; i++ ) {
        // Math.random()*126 rounded by rint gives 0 to 126, so every byte is non-negative.
        for ( int j=0; j<BLOCK_SIZE; j++ ) buf[j] = (byte) Math.rint( Math.random() * 126.0 );
        // Inputs are named 0.raw through 59.raw, relative to the working directory.
        String fn = i+".raw";
        FileOutputStream f = new FileOutputStream(fn);
        f.write(buf);
        f.close();
        inputs[i] = fn;
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // fail throws, so a failed input ends the method here.
      fail("unable to create input");
    } catch (IOException e) {
      e.printStackTrace();
      fail("unable to create input");
    }

    
    InputStream origin = null;

    FileOutputStream dest = null;
    try {
      dest = new FileOutputStream(outputFilename);
    } catch (FileNotFoundException e2) {
      e2.printStackTrace();
      fail("unable to open file for writing");
    }


    ZipOutputStream pos = 
      new ZipOutputStream(new BufferedOutputStream(dest));

    byte data[] = new byte[BUFFER];
    int bytesRead = 0;
    // Timing starts after the inputs exist, so only reading them back and writing the zip is
    // measured.
    double t1 = System.currentTimeMillis()/1000.0;
    
    try {
      for ( int i=0; i<inputs.length; i++ ) {     
        origin = new FileInputStream( inputs[i] );
        // Each input becomes one entry, named by its file name and written with the method passed
        // in.
        ZipEntryOutputStream zeos = new ZipEntryOutputStream( pos, new File( inputs[i] ).getName(), method );
        
        // Copies in 8192-byte chunks; with a nonzero length, read returns a positive count or -1.
        while((bytesRead = origin.read(data, 0, BUFFER)) > 0) {
           zeos.write( data, 0, bytesRead);
        }
        origin.close();
        
        // The entry stream is closed before the next input opens a new one on the same pos.
        zeos.close();
      }
      
      // Closing pos writes the zip's central directory and closes the buffered file stream beneath
      // it.
      pos.close();
    } catch (IOException e1) {
      e1.printStackTrace();
      fail("unable to open file for compression");
    }
    
    double t2 = System.currentTimeMillis()/1000.0;
    
    // Both stamps are milliseconds divided by 1000, so the difference is in wall-clock seconds.
    System.out.println( "elapsed time = " + ( t2 - t1 ) );
  }

  /*
   * Test method for 'edu.torneto.bmi.io.zip.ZipEntryOutputStream.write(byte[], int, int)'
   */
  public void testWriteByteArrayIntIntDeflated() {
    String     outputFilename = "deflated.zip";
    int        method = ZipOutputStream.DEFLATED;

    // Only the output name and method differ from the stored test.
    write( outputFilename, method );

  }

  /*
   * Test method for 'edu.torneto.bmi.io.zip.ZipEntryOutputStream.write(byte[], int, int)'
   */
  public void testWriteByteArrayIntIntStored() {
    String     outputFilename = "stored.zip";
    int        method = ZipOutputStream.STORED;

    write( outputFilename, method );
  }
}
