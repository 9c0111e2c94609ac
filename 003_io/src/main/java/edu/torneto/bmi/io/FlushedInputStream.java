package edu.torneto.bmi.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {

    // drains any unread data before closing the underlying stream
    public void close() throws IOException {
        byte[] junk = new byte[1024];
        // Reads until end of stream before closing, so this blocks until the source reports -1.
        while (in.read(junk) != -1)
            ;
        super.close();
    }

    public FlushedInputStream(InputStream in) {
        super(in);
    }

}
