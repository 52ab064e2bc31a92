/*
 * Builds an enrollment image from a user, a secret, a server URL and an id, then parses it as
 * little-endian bytes. The test checks that every offset and size in the header and lookup table
 * points inside the image. It also checks that each resource's SHA-1 matches its lookup entry.
 */
package com.dalvavio.mobilecontrol.server.commons.wim;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

/**
 * Reads the built enrollment image back by the WIM layout: header, lookup table, resources and XML.
 */
class WIMEnrollmentBakeryTest {

    /**
     * The top byte of each 8-byte size field holds flags (read at the >>> 56 shift below), so only
     * the low 56 bits give the length.
     */
    private static final long SIZE_MASK = 0x00FFFFFFFFFFFFFFL;

    @Test
    void imageHasValidHeaderLookupTableAndXml() throws Exception {
        final byte[] image = new WIMEnrollmentBakery().createEnrollmentImage("user@example.com", "s3cret",
                "https://mdm.example.com", "6F1E3A52-7C1B-4F0D-9E55-0F2B7C9D8A11");
        final ByteBuffer buf = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);

        // header
        final byte[] tag = new byte[8];
        buf.get(tag);
        assertArrayEquals("MSWIM\0\0\0".getBytes(StandardCharsets.US_ASCII), tag);
        assertEquals(208, buf.getInt());
        assertEquals(0x10D00, buf.getInt());
        // With this flag clear, resources are stored uncompressed. That lets the hashes, the XML
        // checks and the plain-text search for the secret below read the raw bytes directly.
        assertEquals(0, buf.getInt() & 0x2, "no compression flag");
        buf.getInt();
        buf.position(buf.position() + 16);
        assertEquals(1, buf.getShort());
        assertEquals(1, buf.getShort());
        assertEquals(1, buf.getInt());
        final long lookupSize = buf.getLong() & SIZE_MASK;
        final long lookupOffset = buf.getLong();
        buf.getLong();
        final long xmlSize = buf.getLong() & SIZE_MASK;
        final long xmlOffset = buf.getLong();
        // The XML block must start right where the lookup table ends and must run to the last byte
        // of the image.
        assertEquals(lookupOffset + lookupSize, xmlOffset);
        assertEquals(image.length, xmlOffset + xmlSize);

        // lookup table: 50 byte entries, each hash is the SHA-1 of the resource it points to
        assertEquals(0, lookupSize % 50);
        int metadataEntries = 0;
        // Each entry is 50 bytes: 8 for size and flags, 8 for offset, 8 for the original size, 2
        // for the part number, 4 for the reference count and 20 for the SHA-1.
        for (long pos = lookupOffset; pos < lookupOffset + lookupSize; pos += 50) {
            buf.position((int) pos);
            final long sizeAndFlags = buf.getLong();
            final long size = sizeAndFlags & SIZE_MASK;
            // The unsigned shift >>> keeps the flag byte from being sign-extended, so a set top
            // bit gives a value up to 255 rather than a negative int.
            final int flags = (int) (sizeAndFlags >>> 56);
            final long offset = buf.getLong();
            assertEquals(size, buf.getLong());
            assertEquals(1, buf.getShort());
            assertTrue(buf.getInt() >= 1);
            final byte[] hash = new byte[20];
            buf.get(hash);
            // The int casts assume the image is smaller than 2 GiB, which holds for this small
            // image.
            final byte[] resource = Arrays.copyOfRange(image, (int) offset, (int) (offset + size));
            assertArrayEquals(DigestUtils.sha1(resource), hash);
            // Entries with flag 0x2 are counted as metadata. Every other resource must be XML
            // text.
            if ((flags & 0x2) != 0) {
                metadataEntries++;
                // metadata starts with the empty security block: length 8, no entries
                assertEquals(8, ByteBuffer.wrap(resource).order(ByteOrder.LITTLE_ENDIAN).getInt());
            } else {
                assertTrue(new String(resource, StandardCharsets.UTF_8).contains("<?xml"));
            }
        }
        // Exactly one resource may carry the metadata flag.
        assertEquals(1, metadataEntries);

        // XML description, UTF-16LE with BOM
        final String xml = new String(image, (int) xmlOffset, (int) xmlSize, StandardCharsets.UTF_16);
        // TOTALBYTES must equal xmlOffset, which is the byte count of everything before the XML
        // block.
        assertTrue(xml.startsWith("<WIM><TOTALBYTES>" + xmlOffset + "</TOTALBYTES>"), xml);
        assertTrue(xml.contains("<FILECOUNT>7</FILECOUNT>"), xml);
        // Because nothing is compressed, the secret shows up as plain UTF-8 inside one of the
        // stored XML resources.
        assertTrue(new String(image, StandardCharsets.UTF_8).contains("<Secret>s3cret</Secret>"));
    }
}
