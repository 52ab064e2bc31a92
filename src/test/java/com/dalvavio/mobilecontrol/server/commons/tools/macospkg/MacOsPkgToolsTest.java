/*
 * Builds a one-entry XAR archive whose PackageInfo entry holds bzip2-compressed XML, then checks
 * that MacOsPkgTools.decodePkgData reads the identifier and version attributes from it. RawEntry
 * passes XarSink bytes that are already compressed and declares them as bzip2, so the archive
 * states the encoding without the sink compressing the bytes a second time.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.macospkg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sprylab.xar.toc.model.ChecksumAlgorithm;
import com.sprylab.xar.toc.model.Encoding;
import com.sprylab.xar.writer.XarEntrySource;
import com.sprylab.xar.writer.XarSink;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import okio.Buffer;
import okio.Source;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacOsPkgToolsTest {

    private static final String PACKAGE_INFO =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><pkg-info identifier=\"com.example.tool\" version=\"1.2.3\"/>";

    @Test
    void decodesBzip2EncodedPackageInfo(@TempDir Path dir) throws Exception {
        final byte[] clear = PACKAGE_INFO.getBytes(StandardCharsets.UTF_8);
        final ByteArrayOutputStream bzip2 = new ByteArrayOutputStream();
        // Closing the compressor through try-with-resources writes the last bzip2 block and stream
        // trailer. If bzip2.toByteArray() ran before the close, it would return a truncated
        // stream.
        try (OutputStream out = new BZip2CompressorOutputStream(bzip2)) {
            out.write(clear);
        }
        final File pkg = dir.resolve("test.pkg").toFile();
        final XarSink sink = new XarSink();
        // The third argument is the uncompressed length (clear.length). The stored length comes
        // from the compressed array, so the entry's two sizes differ as they do for any encoded
        // entry.
        sink.addSource(new RawEntry("PackageInfo", bzip2.toByteArray(), clear.length));
        try (OutputStream out = Files.newOutputStream(pkg.toPath())) {
            sink.write(out);
        }

        final MacOsPkgData data = new MacOsPkgTools().decodePkgData(pkg);

        assertEquals("com.example.tool", data.getIdentifier());
        assertEquals("1.2.3", data.getVersion());
    }

    // an entry whose bytes are stored as given, declared as bzip2 encoded
    private static final class RawEntry implements XarEntrySource {
        private final String name;
        private final byte[] archived;
        private final long size;

        RawEntry(final String name, final byte[] archived, final long size) {
            this.name = name;
            this.archived = archived;
            this.size = size;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getLength() {
            // The length is the number of bytes stored in the archive, which is the compressed
            // array.
            return archived.length;
        }

        @Override
        public long getSize() {
            // The size is the number of bytes after extraction, which is the length of the plain
            // XML given to the constructor.
            return size;
        }

        @Override
        public long getLastModified() {
            return 0L;
        }

        @Override
        public String getExtractedChecksum() {
            // No checksums are supplied. This matches getChecksumAlgorithm returning NONE, so
            // neither the extracted nor the archived checksum is filled in.
            return null;
        }

        @Override
        public String getArchivedChecksum() {
            return null;
        }

        @Override
        public ChecksumAlgorithm getChecksumAlgorithm() {
            return ChecksumAlgorithm.NONE;
        }

        @Override
        public Encoding getEncoding() {
            return Encoding.BZIP2;
        }

        @Override
        public Source getSource() {
            // A new Buffer is built on each call, so the sink can read the entry's bytes more than
            // once without draining a shared source.
            return new Buffer().write(archived);
        }
    }
}
