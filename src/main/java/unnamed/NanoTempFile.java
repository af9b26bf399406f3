/*
 * Temporary file created in a given directory with an output stream opened on it. Deleting first
 * closes the stream quietly, then removes the file.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public final class NanoTempFile implements TemporaryFile {
    public final FileOutputStream out;
    public final File tempFile;

    public NanoTempFile(File tempdir) throws IOException {
        this.tempFile = File.createTempFile("NanoHTTPD-", "", tempdir);
        this.out = new FileOutputStream(this.tempFile);
    }

    @Override // unnamed.TemporaryFile
    @SneakyThrows
    public void delete() {
        StreamUtils.closeQuietly(this.out);
        // A failed delete is thrown as a checked Exception, which @SneakyThrows lets escape
        // without a throws clause.
        if (!this.tempFile.delete()) {
            throw new Exception("could not delete temporary file: " + this.tempFile.getAbsolutePath());
        }
    }
}
