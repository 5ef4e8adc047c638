/*
 * Random-access file opened in read-write mode for a download's temp data, keeping its File so
 * callers can check that it still exists and report its path.
 */
package com.norvania.smartad.sdk.other;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class PartialFile extends RandomAccessFile {

    final DownloadManager owner;
    private File file;

    public PartialFile(DownloadManager owner, File file) throws FileNotFoundException {
        // rw mode creates the file if it is absent.
        super(file, "rw");
        this.owner = owner;
        this.file = file;
    }

    public boolean exists() {
        return this.file.exists();
    }

    public File getFile() {
        return this.file;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        super.write(buffer, offset, count);
    }
}
