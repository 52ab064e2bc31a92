/*
 * Decodes a byte stream into characters, choosing the charset from a leading byte order mark. The
 * source is wrapped in a pushback stream. Nothing is read until the first read or close, and both
 * of them call init. init looks at up to four bytes, pushes back those that are not part of a
 * mark, and builds the single decoding reader that every later call uses.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reader that detects a byte order mark (UTF-8, UTF-16 BE/LE, UTF-32 BE/LE), skips it and decodes
 * with the encoding it names; without BOM the given default encoding is used.
 */
public class UnicodeReader extends Reader {

    /**
     * The longest mark (UTF-32) is four bytes. This is also the pushback capacity, so every byte
     * init reads can be returned to the stream.
     */
    private static final int BOM_SIZE = 4;

    private final PushbackInputStream internalIn;

    private final String defaultEncoding;

    /**
     * Created once by init; while it is null, no byte has been examined.
     */
    private InputStreamReader internalIn2 = null;

    public UnicodeReader(final InputStream in, final String defaultEncoding) {
        this.internalIn = new PushbackInputStream(in, BOM_SIZE);
        this.defaultEncoding = defaultEncoding;
    }

    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    // the encoding in use; null before the first read
    public String getEncoding() {
        return internalIn2 == null ? null : internalIn2.getEncoding();
    }

    // reads the BOM (if any) and creates the decoding reader
    protected void init() throws IOException {
        if (internalIn2 != null) {
            return;
        }
        final byte[] bom = new byte[BOM_SIZE];
        // An empty stream yields n = -1, so no mark matches and nothing is pushed back.
        final int n = internalIn.read(bom, 0, bom.length);
        final String encoding;
        final int bomLength;
        // UTF-32LE must be tested before UTF-16LE, because its mark FF FE 00 00 begins with the
        // UTF-16LE mark FF FE.
        if (n >= 4 && bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
            encoding = "UTF-32BE";
            bomLength = 4;
        } else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
            encoding = "UTF-32LE";
            bomLength = 4;
        } else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
            encoding = "UTF-8";
            bomLength = 3;
        } else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
            encoding = "UTF-16BE";
            bomLength = 2;
        } else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
            encoding = "UTF-16LE";
            bomLength = 2;
        } else {
            encoding = defaultEncoding;
            bomLength = 0;
        }
        // Example: EF BB BF 41 gives n = 4 and bomLength = 3, so only 41 is pushed back. Two bytes
        // 41 42 with no mark are both pushed back.
        if (n > bomLength) {
            internalIn.unread(bom, bomLength, n - bomLength);
        }
        // A null default encoding falls back to the platform default charset.
        internalIn2 = encoding == null ? new InputStreamReader(internalIn) : new InputStreamReader(internalIn, encoding);
    }

    @Override
    public int read(final char[] cbuf, final int off, final int len) throws IOException {
        init();
        return internalIn2.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        // Closing goes through the decoding reader, so init runs first if nothing has been read
        // yet.
        init();
        internalIn2.close();
    }
}
