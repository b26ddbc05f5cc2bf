/*
 * Adapts an EoxmlWriter to ArchiveOutput. Each opened entry is an OutputStream that forwards one
 * whole buffer to the shared writer under the entry's name. Closing an entry stream does nothing;
 * only the archive's own close reaches the writer.
 */
package com.elnovex.eink.builder.archive;

import com.elnovex.eink.builder.ArchiveOutput;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ZipArchiveWriter implements ArchiveOutput {

    private final EoxmlWriter writer;
    /**
     * Only ever set to false, so close() forwards to the writer on every call.
     */
    private final boolean closed;
    public ZipArchiveWriter(File out, String extension) {
        writer = EoxmlFactory.getWriter(out, extension);
        closed = false;
    }

    public ZipArchiveWriter(String pathName, String extension) {
        writer = EoxmlFactory.getWriter(pathName, extension);
        closed = false;
    }

    @Override
    public OutputStream openEntry(String name) {
        return new ZipEntryOutputStream(writer, name);
    }

    @Override
    public void close() {
        if (!closed)
            writer.close();
    }

    /**
     * A caller must supply the entire entry content in one write(byte[]) or write(byte[], int,
     * int) call. A second write throws, and single-byte writes always throw.
     */
    static class ZipEntryOutputStream extends OutputStream {

        private int writeCount = 0;
        private final String entryName;
        private final EoxmlWriter writer;

        public ZipEntryOutputStream(EoxmlWriter writer, String name) {
            this.entryName = name;
            this.writer = writer;
        }

        private void checkWriteOnce() throws IOException {
            if (writeCount > 0)
                throw new IOException("only write once");
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            checkWriteOnce();
            // The count goes up before the writer is called, so even a write that fails uses up
            // the stream's single write.
            ++writeCount;
            writer.write(entryName, buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            checkWriteOnce();
            ++writeCount;
            writer.write(entryName, buffer, offset, count);
        }

        @Override
        public void write(int oneByte) throws IOException {
            throw new IOException("can't write one byte");
        }

        /**
         * Leaves the shared writer open; the archive is closed only through
         * ZipArchiveWriter.close.
         */
        @Override
        public void close() { // do nothing
        }

    }

}
