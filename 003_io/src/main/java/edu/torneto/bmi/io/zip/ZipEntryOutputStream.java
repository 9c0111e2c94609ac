package edu.torneto.bmi.io.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipEntryOutputStream extends OutputStream {

    ZipOutputStream zos = null;

    ZipEntry entry = null;

    CRC32 crc = null;

    private long size;

    private int method;

    ByteArrayOutputStream baos = null;

    public ZipEntryOutputStream(ZipOutputStream zos, String name, int method)
            throws IOException {
        this.zos = zos;

        entry = new ZipEntry(name);

        this.method = method;
        entry.setMethod(method);
        if (this.method == ZipEntry.STORED) {
            // stored entries need size and CRC before the header is written,
            // so the data is buffered until close
            crc = new CRC32();
            size = 0;
            // The whole entry is held in memory until close; this starts at 1 MiB and grows as
            // needed.
            baos = new ByteArrayOutputStream(1024 * 1024);
        } else if (this.method == ZipEntry.DEFLATED) {
            entry.setCrc(0);
            this.zos.putNextEntry(entry);
        }
    }

    public void close() throws IOException {
        if (method == ZipEntry.STORED) {
            entry.setSize(size);
            entry.setCompressedSize(size);
            entry.setCrc(crc.getValue());
            // The header goes out only here, once size and CRC are final for the stored entry.
            zos.putNextEntry(entry);
            baos.flush();
            zos.write(baos.toByteArray());
        }
        // Only the entry is closed, so the ZipOutputStream stays open for further entries.
        zos.closeEntry();
        zos.flush();
    }

    public void flush() throws IOException {
        if (method == ZipEntry.STORED)
            baos.flush();
        else
            zos.flush();
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Counted for both methods, but only the stored path reads it.
        size += len;
        if (method == ZipEntry.STORED) {
            crc.update(b, off, len);
            baos.write(b, off, len);
        } else
            zos.write(b, off, len);
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public void write(int b) throws IOException {
        size += 1;
        if (method == ZipEntry.STORED) {
            // Only the low 8 bits are used, matching what write(int) stores.
            crc.update(b);
            baos.write(b);
        } else
            zos.write(b);
    }
}
