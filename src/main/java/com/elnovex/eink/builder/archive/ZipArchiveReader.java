/*
 * Adapts an EoxmlReader to ArchiveInput, so that entries can be listed and opened by name; close
 * passes straight through to the reader.
 */
package com.elnovex.eink.builder.archive;

import com.elnovex.eink.builder.ArchiveInput;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.zip.ZipEntry;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public class ZipArchiveReader implements ArchiveInput {

    private final EoxmlReader reader;

    public ZipArchiveReader(File in) {
        reader = EoxmlFactory.getReader(in);
    }

    public ZipArchiveReader(String pathName) {
        reader = EoxmlFactory.getReader(pathName);
    }

    @Override
    public InputStream openEntry(String name) {
        ZipEntry entry = reader.getEntry(name);
        // A missing entry gives null rather than an exception.
        return entry == null ? null : reader.getInputStream(entry);
    }

    @Override
    public Collection<String> listEntries() {
        // Names are copied eagerly into a new list, in the order the reader enumerates them.
        List<String> ret = new ArrayList<String>();
        Enumeration<? extends ZipEntry> iter = reader.entries();
        while (iter.hasMoreElements()) {
            ret.add(iter.nextElement().getName());
        }
        return ret;

    }

    @Override
    public void close() {
        reader.close();
    }

}
